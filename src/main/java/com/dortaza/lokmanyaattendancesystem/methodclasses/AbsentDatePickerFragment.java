/*
 * Shows a date dialog opened on today's date and, when the user confirms, passes the chosen year,
 * month and day to a static method of ShowAttendance. The fragment keeps no state of its own and
 * returns nothing to its host activity.
 */
package com.dortaza.lokmanyaattendancesystem.methodclasses;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.dortaza.lokmanyaattendancesystem.ShowAttendance;

import java.util.Calendar;

public class AbsentDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.getInstance() uses the device's time zone, so the dialog opens on the local
        // date.
        final Calendar calendar = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker counts months from 0; ShowAttendance reads them from 1.
        ShowAttendance.showDateFromAbsentDatePickerFragment(year, month + 1, dayOfMonth);
    }
}
