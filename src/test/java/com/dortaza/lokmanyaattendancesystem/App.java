package com.dortaza.lokmanyaattendancesystem;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as its user does, against the stand-in of the web service. */
final class App {

    /** Runs the main looper, where Volley hands its answers, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            idleFor(10);
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("the app did not get there");
    }

    /** Runs the main looper for about that long, to let answers come that should change nothing. */
    static void idleFor(int millis) {
        for (int i = 0; i < millis; i += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start an activity of this class, and starts it as Android would. */
    static <T extends Activity> ActivityController<T> next(Class<T> activity) {
        Intent[] started = new Intent[1];
        idleUntil(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(activity, started[0]).setup();
    }

    /** Starts the app with no saved sign-in and signs in on NewLogin. */
    static NewLogin login(String userid, String password) {
        Robolectric.buildActivity(StartActivity.class).setup();
        NewLogin login = next(NewLogin.class).get();
        ((EditText) login.findViewById(R.id.userid)).setText(userid);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    static ActivityController<MainActivity> signIn(String userid, String password) {
        login(userid, password);
        return next(MainActivity.class);
    }
}
