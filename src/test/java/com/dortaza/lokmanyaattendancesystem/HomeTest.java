/*
 * Drives sign-in and the home screen against the local AttendanceServer, which is started before
 * each test. Each test signs in through App and waits for the next activity. It then checks what
 * the home screen shows, the sign-in saved in the DORTAZA_ATTENDANCE preferences, the permissions
 * requested, the branch spinner, log-out or the update notice. Server replies arrive
 * asynchronously, so checks that depend on them wait with App.idleUntil or App.idleFor instead of
 * asserting at once.
 */
package com.dortaza.lokmanyaattendancesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.AttendanceServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void startServer() throws Exception {
        AttendanceServer.start();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void signInSavesItAndOpensTheHomeScreenWrongCredentialsDoNot() {
        // A wrong password must show the refusal toast and leave NewLogin open.
        NewLogin login = App.login("ravi", "wrong");
        App.idleUntil(() -> "Wrong username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        // The right password must then save status "1", the id and the password, and open
        // MainActivity.
        App.login("ravi", "ravi@123");
        MainActivity main = App.next(MainActivity.class).get();
        SharedPreferences prefs = main.getSharedPreferences("DORTAZA_ATTENDANCE", Context.MODE_PRIVATE);
        assertEquals("1", prefs.getString("status", ""));
        assertEquals("ravi", prefs.getString("userid", ""));
        assertEquals("ravi@123", prefs.getString("password", ""));

        assertEquals("Ravi Patil", text(main, R.id.user_name));
        assertEquals("Branch Manager", text(main, R.id.designation));
        assertEquals("Branch: Pune, Maharashtra.", text(main, R.id.area));
        assertEquals("9876543210", text(main, R.id.mobile));
        assertEquals("ravi.patil@example.com", text(main, R.id.email));
        // The Super User account sees the show_attendance button; the next test expects it hidden
        // for an ordinary employee.
        assertEquals(View.VISIBLE, main.findViewById(R.id.show_attendance).getVisibility());
        // Both location and camera permissions are expected in one request, in this order, when
        // the home screen opens.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void onlyTheSuperUserSeesShowAttendanceAndGpsOffOpensTheSettings() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider switched off, the home screen is expected to open the location
        // settings.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = App.signIn("sneha", "sneha@123").get();
        assertEquals(View.GONE, main.findViewById(R.id.show_attendance).getVisibility());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void theBranchListFillsTheSpinnerAndAChoiceShowsItsPosition() {
        MainActivity main = App.signIn("sneha", "sneha@123").get();
        Spinner spinner = main.findViewById(R.id.areaspinner);
        App.idleUntil(() -> spinner.getAdapter() != null);
        assertEquals(3, spinner.getAdapter().getCount());
        // Three branches arrive from the server. Choosing index 1 must fill in that branch's
        // latitude and longitude.
        assertEquals("Nagpur", spinner.getAdapter().getItem(2));
        spinner.setSelection(1);
        App.idleUntil(() -> text(main, R.id.selected_latitude).equals("19.9975"));
        assertEquals("73.7898", text(main, R.id.selected_longitude));
    }

    @Test
    public void logOutClearsTheSignInAndReturnsToNewLogin() {
        MainActivity main = App.signIn("sneha", "sneha@123").get();
        main.findViewById(R.id.logout).performClick();
        assertTrue(main.isFinishing());
        // Log-out must finish the home screen and empty the saved preferences. The app then
        // restarts at StartActivity, which goes on to NewLogin since no sign-in is saved.
        assertTrue(main.getSharedPreferences("DORTAZA_ATTENDANCE", Context.MODE_PRIVATE).getAll().isEmpty());
        App.next(StartActivity.class);
        App.next(NewLogin.class);
    }

    @Test
    public void theUpdateNoticeComparesVersionsPartByPart() {
        ActivityController<MainActivity> main = App.signIn("sneha", "sneha@123");
        // Lets the first update check's reply land before the cases reset the toast.
        App.idleFor(1000);
        // Each case is installed version, server version, expected result. Parts compare as
        // numbers: 1.9 against 1.10 compares 9 with 10 and shows the notice, though "1.9" sorts
        // after "1.10" as text. 1.0 against 1.0.1 shows it because the extra part makes the server
        // newer. Equal or older shows nothing.
        String[][] cases = {{"1.9", "1.10", "notice"}, {"1.2.3", "1.2.10", "notice"}, {"1.0", "1.0.1", "notice"},
                {"1.10", "1.9", ""}, {"1.0", "1.0", ""}};
        for (String[] versions : cases) {
            // Changes the installed versionName in place so the next check reads the new value.
            shadowOf(main.get().getPackageManager()).getInternalMutablePackageInfo(main.get().getPackageName()).versionName = versions[0];
            AttendanceServer.version = versions[1];
            ShadowToast.reset();
            // The check is expected to run again on resume, so pausing and resuming replays it
            // with the new pair of versions.
            main.pause().resume();
            if (versions[2].isEmpty()) {
                // A silent case waits a full second so a late toast would still be caught.
                App.idleFor(1000);
                assertNull(Arrays.toString(versions), ShadowToast.getTextOfLatestToast());
            } else {
                App.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
                assertTrue(ShadowToast.getTextOfLatestToast().startsWith("New App Update is Available"));
            }
        }
    }
}
