/*
 * Holds one shared, immutable settings object for article lists; the title line limit is fixed at
 * 2 and cannot be changed at run time.
 */
package com.selveno.bdarticles;

/**
 * Settings of the article lists: a title shows at most maxLines lines.
 */
public class ArticleSdkConfig {
    private static final ArticleSdkConfig INSTANCE = new ArticleSdkConfig();
    private final int maxLines = 2;

    public static ArticleSdkConfig getInstance() {
        return INSTANCE;
    }

    public int getMaxLines() {
        return maxLines;
    }
}
