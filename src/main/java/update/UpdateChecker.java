/*
 * Requests the latest release through WebApi inside a BasePresenter created on the main thread,
 * then compares the release's versionCode with the installed one. A failed request shows the
 * server's message as a toast. A higher code opens a dialog whose download button hands the
 * release url to the system as a view intent. The no-update callback is static and shared by every
 * check, so setting it replaces the previous one for all callers.
 */
package update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.lifecycle.LifecycleOwner;

import com.selveno.bdconnector.entity.Result;
import com.selveno.bdviews.dialog.MyAlertDialog;

import api.WebApi;
import b3.ApiClient;
import e3.BasePresenter;
import toast.ToastUtils;

/**
 * Compares the app with the latest release on the server. A newer release is offered for download (the system
 * opens its address); with reportLatest, an app that is up to date runs the no-update callback.
 */
public final class UpdateChecker {
    /**
     * Runs only when reportLatest is true and the release is not newer; it is skipped while null.
     */
    private static Runnable noUpdateCallback;

    public static class Release {
        /**
         * Read from the response data and compared as a long with the installed version code.
         */
        private long versionCode;
        private String url;
    }

    private UpdateChecker() {
    }

    public static void setNoUpdateCallback(Runnable callback) {
        noUpdateCallback = callback;
    }

    /** Runs on the main thread whichever thread calls it (a page calls on its own), as the request binds to the activity. */
    public static void check(Activity activity, boolean reportLatest) {
        // The cast requires the activity to be a LifecycleOwner; any other activity throws here on
        // the main thread.
        activity.runOnUiThread(() -> new BasePresenter(activity, (LifecycleOwner) activity) {
            @Override
            public void onResult(Result result) {
                // Any code other than 200 ends here with a toast, so neither the dialog nor the
                // callback runs.
                if (result.getCode() != 200) {
                    ToastUtils.show(result.getMsg());
                    return;
                }
                Release release = (Release) result.getData();
                // The comparison is strict, so an equal code counts as up to date: a release of 12
                // against an installed 12 falls through to the callback branch.
                if (release.versionCode > installedVersion(activity)) {
                    new MyAlertDialog.AlertBuilder(activity)
                            .setTitle("发现新版本")
                            .setPositiveButton("下载", v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(release.url))))
                            .setNegativeButton("取消", null)
                            .create()
                            .show();
                } else if (reportLatest && noUpdateCallback != null) {
                    noUpdateCallback.run();
                }
            }

            // Closing the request needs no action here.
            @Override
            public void onClose() {
            }
        }.subscribe(ApiClient.getInstance(activity).getRetrofit().create(WebApi.class).getLatestRelease()));
    }

    private static long installedVersion(Activity activity) {
        try {
            // getLongVersionCode gives the full long version code, which matches the long
            // versionCode of the release.
            return PackageInfoCompat.getLongVersionCode(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            // A package that can't be found counts as version 0, so any release code above 0 is
            // offered.
            return 0;
        }
    }
}
