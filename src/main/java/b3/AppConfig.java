/*
 * A single eagerly created instance holds the host and the user id as plain mutable fields.
 * ApiClient reads getServerUrl on each getRetrofit call, which is why a host change takes effect
 * at its next call.
 */
package b3;

/**
 * 应用配置：服务器地址（host[:port]，接口和网页都以 https://host 访问）、当前用户id、FileProvider 的 authority。
 * The host is set by whoever starts the app (the host stand-in, the tests) before the first request.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    private String host = "";
    private String userId = "";

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * The server's address as the web pages are given it.
     */
    public String getServerUrl() {
        return "https://" + host;
    }

    /**
     * Gives exactly the same value as getServerUrl.
     */
    public String getUrl() {
        return getServerUrl();
    }

    /**
     * The logged-in user's id, "" when nobody is logged in.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The application id, which prefixes the FileProvider authority.
     */
    public String getAuthority() {
        // Returns a fixed string that does not depend on the host.
        return "net.taldelia.app";
    }
}
