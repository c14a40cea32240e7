package com.selveno.bdbase.fragment;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.selveno.bdconnector.data.AccountStore;

import java.util.Map;

/**
 * A page that follows the login state and its own visibility: refreshLoginState() runs when it is resumed
 * with another login state than before, onVisibleChanged(boolean) when its visibility changes, and
 * onLoginCancelled() when the login screen it opened returns without a login.
 */
public abstract class CheckLoginFragment extends BaseFragment {
    public boolean isLandscape;
    private boolean loggedIn;
    private ActivityResultCallback<ActivityResult> resultCallback;
    private ActivityResultCallback<Map<String, Boolean>> permissionCallback;
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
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
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        isLandscape = activity != null && activity.landscape;
        loggedIn = AccountStore.isLoggedIn(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean now = AccountStore.isLoggedIn(requireContext());
        if (now != loggedIn) {
            loggedIn = now;
            refreshLoginState();
        }
    }

    @Override
    public void setPageVisible(boolean visible) {
        boolean changed = visible != isPageVisible();
        super.setPageVisible(visible);
        if (changed) {
            onVisibleChanged(visible);
        }
    }

    /** Opens the login screen; coming back without a login calls onLoginCancelled(). */
    public void startLogin(Intent loginIntent) {
        startForResult(loginIntent, result -> {
            if (!AccountStore.isLoggedIn(requireContext())) {
                onLoginCancelled();
            }
        });
    }

    public void startForResult(Intent intent, ActivityResultCallback<ActivityResult> callback) {
        resultCallback = callback;
        resultLauncher.launch(intent);
    }

    public void requestPermissionsForResult(String[] permissions, ActivityResultCallback<Map<String, Boolean>> callback) {
        permissionCallback = callback;
        permissionLauncher.launch(permissions);
    }

    public void onVisibleChanged(boolean visible) {
    }

    public void refreshLoginState() {
    }

    public void onLoginCancelled() {
    }
}
