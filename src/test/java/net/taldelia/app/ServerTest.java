package net.taldelia.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import net.taldelia.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import login.LoginActivity;
import router.AccountRouter;

/**
 * Base of the tests that run the app against the server stand-in: each test starts its own, with an empty store.
 */
public abstract class ServerTest {
    protected StandInServer server;
    protected Application context;
    /** What the callbacks received, in order. */
    protected final List<Object> calls = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Runs the main looper (where the results arrive) until done holds. */
    protected void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("no answer; calls so far: " + calls);
    }

    /** Waits until the callbacks have been called n times in all, and returns the last call. */
    protected Object awaitCalls(int n) throws InterruptedException {
        await(() -> calls.size() >= n);
        return calls.get(calls.size() - 1);
    }

    /** Adds a user and signs in as that user on the login screen that AccountRouter opens; returns the user's id. */
    protected String signIn(String name) throws InterruptedException {
        String id = server.add("user", "name", name, "password", "pw-" + name, "photo", name + ".png");
        AccountRouter.toLogin(context);
        Intent intent = shadowOf(context).getNextStartedActivity();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText("pw-" + name);
        form.getChildAt(2).performClick();
        await(screen::isFinishing);
        return id;
    }
}
