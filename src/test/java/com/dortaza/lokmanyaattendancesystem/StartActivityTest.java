/*
 * Checks where StartActivity goes at launch, based on what it finds in the DORTAZA_ATTENDANCE
 * preferences. With nothing saved it goes to NewLogin. A saved sign-in that the server accepts
 * leads to MainActivity, with the employee id and user type as extras. A refused sign-in or an
 * unreachable server leads to NewLogin. Without a network, a dialog asks for the internet instead.
 */
package com.dortaza.lokmanyaattendancesystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.AttendanceServer;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void startServer() throws Exception {
        AttendanceServer.start();
    }

    private static void saveSignIn(String userid, String password) {
        // commit() writes synchronously, so the sign-in is saved before StartActivity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("DORTAZA_ATTENDANCE", Context.MODE_PRIVATE).edit()
                .putString("status", "1").putString("userid", userid).putString("password", password).commit();
    }

    @Test
    public void withoutSavedSignInItOpensNewLogin() {
        Robolectric.buildActivity(StartActivity.class).setup();
        App.next(NewLogin.class);
    }

    @Test
    public void withSavedSignInItSignsInAgainAndOpensMainActivity() {
        saveSignIn("sneha", "sneha@123");
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity main = App.next(MainActivity.class).get();
        // The id and user type come from the server's reply, since only the user id and password
        // are saved.
        assertEquals("EMP002", main.getIntent().getStringExtra("employee_id"));
        assertEquals("Employee", main.getIntent().getStringExtra("user_type"));
    }

    @Test
    public void refusedSavedSignInShowsTheToastAndOpensNewLogin() {
        saveSignIn("sneha", "changed");
        Robolectric.buildActivity(StartActivity.class).setup();
        App.idleUntil(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        App.next(NewLogin.class);
    }

    @Test
    public void unreachableServerAtTheStartOpensNewLogin() {
        saveSignIn("sneha", "sneha@123");
        // With the server unreachable the start screen must still fall back to NewLogin.
        AttendanceServer.down = true;
        Robolectric.buildActivity(StartActivity.class).setup();
        App.next(NewLogin.class);
    }

    @Test
    public void offlineItAsksForTheInternet() {
        saveSignIn("sneha", "sneha@123");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device count as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(StartActivity.class).setup();
        App.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connect your internet....", shadowOf(dialog).getMessage().toString().trim());
    }
}
