/*
 * Reacts to three events: a change in login state seen on resume, a change in visibility through
 * setPageVisible, and the return of a login screen opened with startLogin. The baseline login
 * state and the wide-screen flag are read in onAttach, after BaseFragment has set activity.
 */
package com.selveno.bdbase.fragment;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.selveno.bdconnector.data.AccountStore;

/**
 * A page that follows the login state and its own visibility: refreshLoginState() runs when it is resumed
 * with another login state than before, onVisibleChanged(boolean) when its visibility changes, and
 * onLoginCancelled() when the login screen it opened returns without a login.
 */
public abstract class CheckLoginFragment extends BaseFragment {
    public boolean isLandscape;
    private boolean loggedIn;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Must come after super.onAttach, which sets activity; false when the host is not a
        // BaseActivity.
        isLandscape = activity != null && activity.landscape;
        // Baseline for onResume, taken when the fragment is attached.
        loggedIn = AccountStore.isLoggedIn(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean now = AccountStore.isLoggedIn(requireContext());
        // Fires on a change either way, for example a logout on another screen followed by a
        // return here.
        if (now != loggedIn) {
            loggedIn = now;
            refreshLoginState();
        }
    }

    @Override
    public void setPageVisible(boolean visible) {
        // Worked out before super changes the stored value; setting the same value again gives no
        // callback.
        boolean changed = visible != isPageVisible();
        super.setPageVisible(visible);
        if (changed) {
            onVisibleChanged(visible);
        }
    }

    /** Opens the login screen; coming back without a login calls onLoginCancelled(). */
    public void startLogin(Intent loginIntent) {
        // The result code is ignored: only whether a token exists now decides, so a login
        // completed in some other way counts as success.
        launchForResult(loginIntent, result -> {
            if (!AccountStore.isLoggedIn(requireContext())) {
                onLoginCancelled();
            }
        });
    }

    public void onVisibleChanged(boolean visible) {
    }

    public void refreshLoginState() {
    }

    public void onLoginCancelled() {
    }
}
