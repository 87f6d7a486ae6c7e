/*
 * Checks marking attendance from the home screen through MapsActivity against the local
 * AttendanceServer. Fine location permission is granted before each test, so MapsActivity
 * subscribes to GPS. openAtNashik signs in, picks the second branch and presses entry or exit, and
 * moveTo feeds one GPS fix. One test sends an entry from near the branch and sees it counted as
 * present. The other is refused first for lacking a position and then for distance, and nothing
 * reaches the server.
 */
package com.dortaza.lokmanyaattendancesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AttendanceServer;

@RunWith(RobolectricTestRunner.class)
public class MarkAttendanceTest {

    @Before
    public void startServer() throws Exception {
        AttendanceServer.start();
        // Granted before any activity starts, since MapsActivity checks the permission only in
        // onCreate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Signs in as the Super User, chooses Nashik (19.9975, 73.7898) and presses the button. */
    private static MainActivity openAtNashik(int button) {
        MainActivity main = App.signIn("ravi", "ravi@123").get();
        Spinner spinner = main.findViewById(R.id.areaspinner);
        App.idleUntil(() -> spinner.getAdapter() != null);
        spinner.setSelection(1);
        // Waits for the branch latitude to show, so the button press carries the chosen branch
        // rather than an empty one.
        App.idleUntil(() -> ((TextView) main.findViewById(R.id.selected_latitude)).getText().toString().equals("19.9975"));
        main.findViewById(button).performClick();
        return main;
    }

    private static void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
        // Delivers the simulated fix to the listeners on the main looper before the next step
        // runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void entryAtTheBranchIsRecordedAndCountsPresent() {
        MainActivity main = openAtNashik(R.id.entry_attendance_btn);
        MapsActivity maps = App.next(MapsActivity.class).get();
        // About 22 m north and 10 m east of the branch, well inside 100 m.
        moveTo(19.9977, 73.7899);
        maps.findViewById(R.id.mark_attendance_btn).performClick();
        App.idleUntil(maps::isFinishing);
        assertEquals("Attendance marked", ShadowToast.getTextOfLatestToast());
        // The server must record the signed-in employee, the type "in" and the branch name.
        assertEquals("EMP001", AttendanceServer.attendance.get(0).get("employee_id"));
        assertEquals("in", AttendanceServer.attendance.get(0).get("attendance_type"));
        assertEquals("Nashik", AttendanceServer.attendance.get(0).get("area"));

        main.findViewById(R.id.show_attendance).performClick();
        ShowAttendance show = App.next(ShowAttendance.class).get();
        TextView present = show.findViewById(R.id.total_present_count);
        // The new entry must count as one present employee in today's summary.
        App.idleUntil(() -> present.getText().toString().equals("1"));
    }

    @Test
    public void exitWithoutPositionOrFarFromTheBranchSendsNothing() {
        openAtNashik(R.id.exit_attendance_btn);
        MapsActivity maps = App.next(MapsActivity.class).get();
        // No fix has been fed yet and there is no last known one, so this press stops at the
        // position check.
        maps.findViewById(R.id.mark_attendance_btn).performClick();
        assertEquals("Your position is not known yet", ShadowToast.getTextOfLatestToast());

        // 0.01° of latitude north is about 1.1 km from the branch, so the distance check refuses.
        moveTo(20.0075, 73.7898);
        maps.findViewById(R.id.mark_attendance_btn).performClick();
        assertEquals("You are not within 100 m of Nashik", ShadowToast.getTextOfLatestToast());
        App.idleFor(500);
        // Neither press may send, so the screen stays open and the server's list stays empty.
        assertFalse(maps.isFinishing());
        assertTrue(AttendanceServer.attendance.isEmpty());
    }
}
