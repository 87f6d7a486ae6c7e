/*
 * Checks leave requests end to end. A filled form is posted, the screen closes with the done
 * toast, and the leave then appears in the absent list for its date on ShowAttendance. A blank
 * reason must send nothing. fill opens LeaveActivity from the home screen, sets the picker and
 * both fields, and presses apply, so each test starts from a signed-in MainActivity.
 */
package com.dortaza.lokmanyaattendancesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AttendanceServer;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    @Before
    public void startServer() throws Exception {
        AttendanceServer.start();
    }

    private static LeaveActivity fill(MainActivity main, String type, String reason) {
        main.findViewById(R.id.leave_btn).performClick();
        LeaveActivity leave = App.next(LeaveActivity.class).get();
        ((DatePicker) leave.findViewById(R.id.leave_date)).updateDate(2027, 0, 5);
        ((EditText) leave.findViewById(R.id.leave_type)).setText(type);
        ((EditText) leave.findViewById(R.id.leave_reason)).setText(reason);
        leave.findViewById(R.id.apply_leave_btn).performClick();
        return leave;
    }

    @Test
    public void anAppliedLeaveShowsInTheAbsentListOfItsDate() {
        MainActivity main = App.signIn("ravi", "ravi@123").get();
        LeaveActivity leave = fill(main, "Casual", "Family function");
        // Only a status of "2" finishes the activity, so waiting for isFinishing waits for the
        // accepted reply.
        App.idleUntil(leave::isFinishing);
        assertEquals("Leave applied", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.show_attendance).performClick();
        ShowAttendance show = App.next(ShowAttendance.class).get();
        show.findViewById(R.id.select_date).performClick();
        // Runs the main looper so the date dialog is shown before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePickerDialog) picker).updateDate(2027, 0, 5);
        ((DatePickerDialog) picker).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The chosen day is expected back on the button as day-month-year with zero padding, after
        // AbsentDatePickerFragment adds 1 to the month index.
        assertEquals("05-01-2027", ((TextView) show.findViewById(R.id.select_date)).getText().toString());

        ListView list = show.findViewById(R.id.absent_list_view);
        // The list for that date is expected to hold three rows with the applied leave first. The
        // wait also covers a reply that arrives after the list is first filled.
        App.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3
                && ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.leave_type)).getText().toString().equals("Casual"));
        assertEquals("Family function", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.leave_reason)).getText().toString());
    }

    @Test
    public void anEmptyReasonSendsNothing() {
        LeaveActivity leave = fill(App.signIn("ravi", "ravi@123").get(), "Casual", " ");
        assertEquals("Enter the leave type and reason", ShadowToast.getTextOfLatestToast());
        // Gives any stray request half a second to reach the server before checking that no leave
        // was recorded.
        App.idleFor(500);
        assertTrue(AttendanceServer.leaves.isEmpty());
    }
}
