/*
 * Gives every screen a fixed start-up order, lazily shared loading dialog and callback-style
 * wrappers over the Activity Result API. onCreate first records whether the screen is wide, then
 * calls the empty hooks that subclasses override. launchForResult and requestPermissionsForResult
 * each keep one pending callback in a field. The matching launcher hands the result to that
 * callback once and clears it. Permission results that come through onRequestPermissionsResult are
 * also passed to EasyPermissions, which reports back through onPermissionsGranted and
 * onPermissionsDenied.
 */
package com.selveno.bdbase.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.selveno.bdviews.loading.CenterLoadingDialog;

import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;
import toast.ToastUtils;

/**
 * Base of every screen. onCreate runs the hooks in this order: initView, the orientation hook
 * (setPortraitOrientation on a phone, setSensorOrientation on a wide screen), initListener, initData, loadData.
 */
public abstract class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /** True on a wide screen, where the screen follows the sensor. */
    public boolean landscape;
    /**
     * Created on the first showLoading and reused after that, so repeated calls update one dialog
     * instead of stacking new ones.
     */
    private CenterLoadingDialog loadingDialog;
    /**
     * Only one request of each kind can be pending: a second launch before the first result
     * replaces the callback, and the first result then goes to the newer callback.
     */
    private ActivityResultCallback<ActivityResult> resultCallback;
    private ActivityResultCallback<Map<String, Boolean>> permissionCallback;
    /**
     * Registered as a field initializer, that is before onCreate, because the Activity Result API
     * only accepts registrations made before the activity is started.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // The field is cleared before the call, so each callback runs at most once. A
                // callback that launches again can set its successor without it being wiped
                // afterwards.
                ActivityResultCallback<ActivityResult> callback = resultCallback;
                resultCallback = null;
                if (callback != null) {
                    callback.onActivityResult(result);
                }
            });
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                ActivityResultCallback<Map<String, Boolean>> callback = permissionCallback;
                permissionCallback = null;
                if (callback != null) {
                    callback.onActivityResult(result);
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtils.init(this);
        // Based on the smallest width, which does not change on rotation: a 411 dp phone is narrow
        // in either orientation, and an 800 dp tablet is wide even when held upright.
        landscape = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        // initView runs before the orientation hook and the other hooks, so subclasses can rely on
        // their views existing there.
        initView();
        if (landscape) {
            setSensorOrientation();
        } else {
            setPortraitOrientation();
        }
        initListener();
        initData();
        // loadData runs last, after listeners and data are set up, so loaded results can be shown
        // right away.
        loadData();
    }

    public void initView() {
    }

    public void initListener() {
    }

    public void initData() {
    }

    public void loadData() {
    }

    /** Phone screens: the subclass locks its orientation. */
    public void setPortraitOrientation() {
    }

    /** Wide screens: the subclass lets the sensor turn it. */
    public void setSensorOrientation() {
    }

    /** Starts the intent and hands its result to the callback. */
    public void launchForResult(Intent intent, ActivityResultCallback<ActivityResult> callback) {
        resultCallback = callback;
        resultLauncher.launch(intent);
    }

    /** Shows a message that work is under way until hideLoading. */
    public void showLoading(String message) {
        // The message is used only on the first call to build the dialog; later calls change the
        // message of the existing dialog.
        if (loadingDialog == null) {
            loadingDialog = new CenterLoadingDialog.Builder(this).setMessage(message).build();
        } else {
            loadingDialog.setMessage(message);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        // Calling this before any showLoading does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /** Tells the user that this needs the location (GPS) turned on. */
    public void showLocationTip() {
        ToastUtils.show("请先打开定位服务");
    }

    /** Asks for the permissions and hands the grant of each to the callback. */
    public void requestPermissionsForResult(String[] permissions, ActivityResultCallback<Map<String, Boolean>> callback) {
        permissionCallback = callback;
        permissionLauncher.launch(permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }
}
