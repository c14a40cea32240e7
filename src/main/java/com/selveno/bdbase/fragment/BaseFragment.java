/*
 * Turns a layout id into a page and calls the subclass hooks in a fixed order. onAttach keeps the
 * host when it is a BaseActivity. onViewCreated merges the arguments with the saved state, then
 * runs the setup hooks. onConfigurationChanged repeats only the screen and day/night hooks. Result
 * and permission requests use the same one-pending-callback pattern as BaseActivity. Loading calls
 * are passed to the host activity.
 */
package com.selveno.bdbase.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selveno.bdbase.activity.BaseActivity;

import java.util.Map;

import program.ProgramRefresher;

/**
 * Base of every page. Its view is inflated from getLayoutId(); then initParams gets the arguments merged
 * with the saved state, and initView, the screen hook (onWideScreen or onNarrowScreen), the day/night hook,
 * initListener and initData run in that order.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Stays null when the host is not a BaseActivity, and then showLoading and hideLoading throw
     * NullPointerException.
     */
    public BaseActivity activity;
    /**
     * Stored for subclasses; this class only holds it.
     */
    public ProgramRefresher programRefresher;
    /**
     * Starts true; CheckLoginFragment compares new values with it to detect changes.
     */
    private boolean pageVisible = true;
    /**
     * One pending callback per kind; a second launch before the first result replaces it.
     */
    private ActivityResultCallback<ActivityResult> resultCallback;
    private ActivityResultCallback<Map<String, Boolean>> permissionCallback;
    /**
     * Registered during construction, as the Activity Result API requires, before the fragment is
     * created.
     */
    private final ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // The field is cleared before the call, so each callback runs once, and a callback
                // that launches again keeps its successor.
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

    public abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments go in first and the saved state second, so a key in both takes the saved
        // value. For example, argument config "{a}" and saved config "{b}" give "{b}". The bundle
        // is never null and is empty when neither exists.
        Bundle params = new Bundle();
        if (getArguments() != null) {
            params.putAll(getArguments());
        }
        if (savedInstanceState != null) {
            params.putAll(savedInstanceState);
        }
        initParams(params);
        initView(view);
        // The screen and mode hooks run after initView, so they can change views, and before
        // initListener and initData.
        applyScreen(getResources().getConfiguration());
        initListener();
        initData();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView is null before the view is created or after it is destroyed; skipping then keeps
        // the hooks from touching missing views.
        if (getView() != null) {
            applyScreen(newConfig);
        }
    }

    private void applyScreen(Configuration configuration) {
        // Uses the current width against the height, so equal sides count as narrow; 1280×800 dp
        // is wide, 800×1280 dp narrow. This differs from BaseActivity.landscape, where a tablet
        // stays wide when held upright.
        if (configuration.screenWidthDp > configuration.screenHeightDp) {
            onWideScreen();
        } else {
            onNarrowScreen();
        }
        // The mask isolates the night bits; both "not night" and "undefined" lead to onDayMode.
        if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            onNightMode();
        } else {
            onDayMode();
        }
    }

    /**
     * Despite its name, the bundle holds the arguments merged with the saved state.
     */
    public void initParams(Bundle savedInstanceState) {
    }

    public void initView(View rootView) {
    }

    public void initListener() {
    }

    public void initData() {
    }

    public void onWideScreen() {
    }

    public void onNarrowScreen() {
    }

    public void onNightMode() {
    }

    public void onDayMode() {
    }

    /** Re-queries the page with the text searched in its host. */
    public void onSearch(String searchText) {
    }

    /** Shows the tab of the given type, where the page has tabs. */
    public void selectTabByType(int type) {
    }

    /** The host's publish button was pressed while this page shows. */
    public void onActionClick() {
    }

    /** Starts the intent and hands its result to the callback. */
    public void launchForResult(Intent intent, ActivityResultCallback<ActivityResult> callback) {
        resultCallback = callback;
        resultLauncher.launch(intent);
    }

    /** Asks for the permissions and hands the grant of each to the callback. */
    public void requestPermissionsForResult(String[] permissions, ActivityResultCallback<Map<String, Boolean>> callback) {
        permissionCallback = callback;
        permissionLauncher.launch(permissions);
    }

    public void showLoading(String message) {
        // Needs a BaseActivity host, as activity is otherwise null.
        activity.showLoading(message);
    }

    public void hideLoading() {
        activity.hideLoading();
    }

    public void setProgramRefresher(ProgramRefresher programRefresher) {
        this.programRefresher = programRefresher;
    }

    public void setPageVisible(boolean visible) {
        pageVisible = visible;
    }

    public boolean isPageVisible() {
        return pageVisible;
    }
}
