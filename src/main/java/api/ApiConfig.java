/*
 * Holds only the relative paths of the article page and of its shared form. The private
 * constructor keeps the class from being instantiated.
 */
package api;

/**
 * Paths of the server's pages that the app opens or shares, appended to https://{host}.
 */
public final class ApiConfig {
    /** The article page, ?id= the article. */
    public static final String ARTICLE_PATH = "/pages/article/detail";
    /** The article page as it is shared, ?id= the article &amp;divcol= its column. */
    public static final String ARTICLE_DIVCOL_PATH = "/pages/article/share";

    private ApiConfig() {
    }
}
