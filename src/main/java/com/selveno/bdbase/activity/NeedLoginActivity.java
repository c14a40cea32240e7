/*
 * Lets only logged-in users use the screen. On creation it starts the login screen when there is
 * no token, then on each resume checks the token again and calls connectSocket once, the first
 * time a login is seen.
 */
package com.selveno.bdbase.activity;

import android.os.Bundle;

import com.selveno.bdconnector.data.AccountStore;

import router.AccountRouter;

/**
 * A screen for logged-in users: a user who is not logged in is sent to the login screen, and
 * connectSocket(), the screen's gated step, runs once the user is logged in.
 */
public abstract class NeedLoginActivity extends BaseActivity {
    private boolean connected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AccountStore.isLoggedIn(this)) {
            // The screen is not finished: it stays under the login screen, and its onResume runs
            // connectSocket after the user comes back logged in.
            AccountRouter.toLogin(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag keeps connectSocket to at most one call per instance, however many times the
        // screen resumes.
        if (!connected && AccountStore.isLoggedIn(this)) {
            connected = true;
            connectSocket();
        }
    }

    public void connectSocket() {
    }
}
