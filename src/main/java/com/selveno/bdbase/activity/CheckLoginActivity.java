/*
 * Tracks the login state in the screen itself: it reads the state once at creation, then checks it
 * again on every resume. Only a change from logged out to logged in triggers onLoginSuccess, which
 * by default rebuilds the page through initPage.
 */
package com.selveno.bdbase.activity;

import android.os.Bundle;

import com.selveno.bdconnector.data.AccountStore;

/**
 * A screen that follows the login state: after BaseActivity's hooks it runs initPage(), and when the user
 * comes back to it logged in, onLoginSuccess().
 */
public abstract class CheckLoginActivity extends BaseActivity {
    /**
     * The state at creation; after that it only ever moves from false to true, so a later logout
     * goes unnoticed here.
     */
    private boolean loggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loggedIn = AccountStore.isLoggedIn(this);
        // Runs after all of BaseActivity's hooks, because super.onCreate has returned by then.
        initPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fires once, for example when the user comes back from a login screen; further resumes
        // see loggedIn already true.
        if (!loggedIn && AccountStore.isLoggedIn(this)) {
            loggedIn = true;
            onLoginSuccess();
        }
    }

    /** The part of the page that depends on the login state. */
    public void initPage() {
    }

    public void onLoginSuccess() {
        initPage();
    }
}
