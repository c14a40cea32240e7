package api;

/**
 * The app's identity at the server's pages: the paths of the pages the app opens or shares (appended to
 * https://{host}), and the app id that shares are made under.
 */
public final class ApiConfig {
    /** The article page, ?id= the article. */
    public static final String ARTICLE_PATH = "/pages/article/detail";
    /** The article page as it is shared, ?id= the article &amp;divcol= its column. */
    public static final String ARTICLE_DIVCOL_PATH = "/pages/article/share";
    private static final ApiConfig INSTANCE = new ApiConfig();

    private ApiConfig() {
    }

    public static ApiConfig getInstance() {
        return INSTANCE;
    }

    /** The app id shares are made under (the one the report dialogs name too). */
    public String getToken() {
        return "1663225440690";
    }
}
