/*
 * Opens a WeChat mini program by passing ModuleActivity a fixed title and a text made of the
 * username, plus the path when one is given.
 */
package share;

import android.app.Activity;

import modules.ModuleActivity;

/**
 * Opens a WeChat mini program, a part of the app that is not in this project (the stand-in screen shows it).
 */
public class WxProgramOpener {
    private final Activity activity;

    public WxProgramOpener(Activity activity) {
        this.activity = activity;
    }

    public void open(String username, String path) {
        // A non-null path is joined after a single space; a null path leaves the username alone.
        ModuleActivity.open(activity, "微信小程序", username + (path == null ? "" : " " + path));
    }
}
