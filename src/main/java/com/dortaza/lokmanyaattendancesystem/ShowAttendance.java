/*
 * Shows how many employees are present and absent on one date and lists the absent ones, asking
 * the attendance web service for that date on each load. onCreate wires the views into static
 * fields and loads today's date. showDateFromAbsentDatePickerFragment reformats a chosen year,
 * month and day, puts the date on the date button and loads that date. downloadAttendanceData
 * blanks the counts and list, posts the date, and on a status of "2" fills the counts and hands a
 * RowItem list to AbsentAdapter. The views and context are static, so both static methods act on
 * the most recently created instance, and onCreate must run before either is called.
 */
package com.dortaza.lokmanyaattendancesystem;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dortaza.lokmanyaattendancesystem.adapter.AbsentAdapter;
import com.dortaza.lokmanyaattendancesystem.dataclass.RowItem;
import com.dortaza.lokmanyaattendancesystem.methodclasses.AbsentDatePickerFragment;
import com.dortaza.lokmanyaattendancesystem.methodclasses.AppRequestQueue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowAttendance extends AppCompatActivity {

    static String total_present = "", total_absent = "";
    /**
     * Parallel arrays rebuilt on each successful response: index i in every array describes the
     * same absent employee, in the order the server sent them.
     */
    static String[] arr_full_name, arr_employee_id, arr_area, arr_mobile, arr_leave_type, arr_leave_reason;
    static int absentCount;
    /**
     * Static so the static date callback and download method can reach them; they point at the
     * views of the last onCreate.
     */
    static TextView total_present_count, total_absent_count;
    static ListView absent_list_view;
    Bundle bundle;
    static Context context;
    static Button select_date;
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    private String date_today;
    /**
     * The last picked date in yyyy-MM-dd form, which is the form the service receives.
     */
    static  String  absent_date="";
    static List<RowItem> rowItems;

    /**
     * The month is used exactly as given, with no offset. For 2024, 3, 5 it builds "2024-3-5",
     * parses it as yyyy-MM-dd and formats it back to "2024-03-05" for the request. It then builds
     * "5-3-2024" and shows "05-03-2024" on the button.
     */
    public static void showDateFromAbsentDatePickerFragment(int year, int month, int dayOfMonth) {
        String dateString = year + "-" + month + "-" + dayOfMonth;
        SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        try {
            date1 = inFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat inFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        absent_date = inFormat1.format(date1);

        Log.e("selected_start_date", absent_date);

        String dateString1 = dayOfMonth + "-" + month + "-" + year;
        SimpleDateFormat inFormat11 = new SimpleDateFormat("dd-MM-yyyy");
        Date date11 = null;
        try {
            date11 = inFormat11.parse(dateString1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat inFormat12 = new SimpleDateFormat("dd-MM-yyyy");
        String selectedDate = inFormat12.format(date11);

        select_date.setText(selectedDate);

        // The button already shows the new date when the request goes out and the old counts are
        // cleared.
        downloadAttendanceData(absent_date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_attendance);
        // Kept static so the static download method and its callbacks can build toasts and the
        // adapter without an instance.
        context = this;
        bundle = getIntent().getExtras();

        // getExtras() is dereferenced here, so the activity must be started with extras; user_type
        // is only logged.
        Log.e("bdl", bundle.getString("user_type"));

        total_present_count = (TextView) findViewById(R.id.total_present_count);
        total_absent_count = (TextView) findViewById(R.id.total_absent_count);

        absent_list_view = (ListView) findViewById(R.id.absent_list_view);

        select_date = (Button) findViewById(R.id.select_date);

        // Opens AbsentDatePickerFragment as a dialog under the tag absent_datePicker; the click
        // itself loads nothing.
        select_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DialogFragment dialogFragment = new AbsentDatePickerFragment();
                dialogFragment.show(getSupportFragmentManager(), "absent_datePicker");
            }

        });

        // Today's date in the same yyyy-MM-dd form that picked dates take, so both paths send one
        // format.
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        date_today = dateFormat.format(calendar.getTime());
        /** Load Attendance Data **/
        downloadAttendanceData(date_today);
    }

    /**
     * Static so showDateFromAbsentDatePickerFragment can call it. The request is queued and
     * answered later, and Volley runs the listeners on the main thread, where they write into the
     * shared static views.
     */
    private static void downloadAttendanceData(final String date) {
        // Until the chosen date's answer comes, nothing of the date before stays on screen.
        total_present_count.setText("");
        total_absent_count.setText("");
        absent_list_view.setAdapter(null);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://attendance-server.example/webservices/attendance_home_mobile.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("RESPONSE_ATD", response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    // Any status other than "2" leaves the counts and list blank, as they were
                    // cleared above.
                    if (status.contentEquals("2")) {
                        total_present = jsonObj.getString("present_count");
                        total_absent = jsonObj.getString("absent_count");

                        total_present_count.setText(total_present);
                        total_absent_count.setText(total_absent);


                        JSONArray jsonArray = jsonObj.getJSONArray("absent_data");
                        // An empty absent_data array gives zero-length arrays and an adapter with
                        // no rows.
                        absentCount = jsonArray.length();

                        arr_employee_id = new String[absentCount];
                        arr_full_name = new String[absentCount];
                        arr_area = new String[absentCount];
                        arr_mobile = new String[absentCount];
                        arr_leave_type = new String[absentCount];
                        arr_leave_reason = new String[absentCount];

                        // getString throws JSONException when a key is missing, which stops the
                        // loop; the counts set above stay shown but the list stays empty.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject absent_object = jsonArray.getJSONObject(i);

                            arr_employee_id[i] = absent_object.getString("employee_id");

                            arr_full_name[i] = absent_object.getString("full_name");
                            arr_area[i] = absent_object.getString("area");
                            arr_mobile[i] = absent_object.getString("mobile");
                            arr_leave_type[i] = absent_object.getString("leave_type");
                            arr_leave_reason[i] = absent_object.getString("leave_reason");
                            Log.e("Name", arr_employee_id[i]);

                        }

                        // A fresh list each time, so rows from an earlier date are not carried
                        // over.
                        rowItems = new ArrayList<RowItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RowItem item = new RowItem(arr_employee_id[i], arr_full_name[i], arr_area[i], arr_mobile[i], arr_leave_type[i], arr_leave_reason[i]);
                            rowItems.add(item);
                        }
                        AbsentAdapter adapter = new AbsentAdapter(context, rowItems);
                        absent_list_view.setAdapter(adapter);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only a toast is shown; the views stay blank from the clearing at the top.
                Toast.makeText(context, "Could not load the attendance", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("date", date);
                return params;
            }
        };
        //getting the app's request queue
        RequestQueue requestQueue = AppRequestQueue.get(context);

        //adding the string request to request queue
        requestQueue.add(stringRequest);
    }

}
