/*
 * Checks ShowAttendance for today, with one entry for EMP002 seeded in the server. It checks the
 * summary counts, the absent list, and the call button on each absent row. @Before seeds that
 * entry with today's date, signs in as the Super User and waits until the absent list has an
 * adapter, so each test starts with today's data loaded. call presses a row's call button and then
 * the confirm dialog, and returns any ACTION_CALL Intent that results.
 */
package com.dortaza.lokmanyaattendancesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.AttendanceServer;

@RunWith(RobolectricTestRunner.class)
public class ShowAttendanceTest {

    ShowAttendance show;
    ListView list;

    /** Sneha has come in today; the Super User opens Show attendance. */
    @Before
    public void openShowAttendance() throws Exception {
        AttendanceServer.start();
        Map<String, String> entry = new HashMap<>();
        entry.put("employee_id", "EMP002");
        // Formatted yyyy-MM-dd from the device clock, so the entry falls on the day the screen
        // opens on.
        entry.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        entry.put("attendance_type", "in");
        AttendanceServer.attendance.add(entry);
        MainActivity main = App.signIn("ravi", "ravi@123").get();
        main.findViewById(R.id.show_attendance).performClick();
        show = App.next(ShowAttendance.class).get();
        list = show.findViewById(R.id.absent_list_view);
        App.idleUntil(() -> list.getAdapter() != null);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysCountsAndAbsentEmployees() {
        // One present and two absent, which matches three employees minus the seeded EMP002.
        assertEquals("1", ((TextView) show.findViewById(R.id.total_present_count)).getText().toString());
        assertEquals("2", ((TextView) show.findViewById(R.id.total_absent_count)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // sr_no is the row number counted from 1, so position 1 shows 2.
        assertEquals("2", text(row, R.id.sr_no));
        assertEquals("EMP003", text(row, R.id.employee_id));
        assertEquals("Amit Kulkarni", text(row, R.id.full_name));
        assertEquals("Nagpur", text(row, R.id.area));
        assertEquals("24567", text(row, R.id.mobile));
    }

    /** Presses the row's call button, then ALLOW; returns the call that it starts, if any, passing over the permission request. */
    private Intent call(int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.action_call).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Drains the started Intents until a call turns up; null means no call was started.
        while ((started = shadowOf(show).getNextStartedActivity()) != null && !Intent.ACTION_CALL.equals(started.getAction())) {
        }
        return started;
    }

    @Test
    public void aCallAsksForThePermissionThenCallsAndATooShortNumberIsNotCalled() {
        // Without CALL_PHONE the first press only shows the number in a toast and requests the
        // permission.
        assertNull(call(0));
        assertEquals("9876543210", ShadowToast.getTextOfLatestToast());
        assertEquals("Start Call to Ravi Patil :", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(show).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(show.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission granted, the same row must start an ACTION_CALL to a tel: URI of
        // that number.
        Intent call = call(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9876543210", call.getDataString());

        // The second row's number is too short, so no call is made even with the permission.
        assertNull(call(1));
    }
}
