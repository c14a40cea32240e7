/*
 * Holds the share app id in a single instance created when the class loads. getShareConfig returns
 * the initial value until setShareConfig runs, so start-up should set it before any share screen
 * reads it.
 */
package platform;

/**
 * Settings of the outside platforms the app hands things to: the WeChat app id that sharing
 * registers with, "" while none is configured (the WeChat share entries are then left out).
 * Whoever starts the app sets it, like AppConfig's host.
 */
public class PlatformManager {
    private static final PlatformManager INSTANCE = new PlatformManager();

    private String shareConfig = "";

    public static PlatformManager getInstance() {
        return INSTANCE;
    }

    public String getShareConfig() {
        return shareConfig;
    }

    public void setShareConfig(String appId) {
        // The id is stored as given, with no check.
        shareConfig = appId;
    }
}
