/*
 * Chooses the detail screen by the article's numeric type and starts it with the article; only
 * types 2 and 9 go to the video screen.
 */
package helper;

import android.content.Context;

import com.renmeno.bdwenlv.activity.ArticleActivity;
import com.renmeno.bdwenlv.activity.VideoDetailActivity;
import com.renmeno.bdwenlv.entity.Article;

/**
 * Opens an article on its detail screen: the video types (2 and 9, shown as videos by the lists) on
 * VideoDetailActivity, every other article on ArticleActivity.
 */
public final class ArticleNavigator {
    private ArticleNavigator() {
    }

    public static void open(Article article, Context context) {
        if (article.getType() == 2 || article.getType() == 9) {
            VideoDetailActivity.start(context, article);
        } else {
            ArticleActivity.start(context, article);
        }
    }
}
