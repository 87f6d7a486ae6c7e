/*
 * Shows a leave form with a date picker and two text fields, and sends a leave request only when
 * both texts are non-blank. The request carries the employee id and goes out through
 * StatusRequest. The employee id comes from the Bundle stored under "bundle" in the starting
 * Intent: onCreate keeps it, and it is read only when the request is built. A status of "2" closes
 * this screen; another status shows a refusal toast and leaves the form open for another try.
 */
package com.dortaza.lokmanyaattendancesystem;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dortaza.lokmanyaattendancesystem.methodclasses.StatusRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LeaveActivity extends AppCompatActivity {

    /**
     * Extras from the caller; applyLeave reads employee_id from it, so the starting Intent must
     * carry this Bundle with that key.
     */
    Bundle bundle;
    DatePicker leave_date;
    EditText leave_type, leave_reason;
    Button apply_leave_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);
        setTitle("Apply for leave");

        bundle = getIntent().getBundleExtra("bundle");

        leave_date = (DatePicker) findViewById(R.id.leave_date);
        leave_type = (EditText) findViewById(R.id.leave_type);
        leave_reason = (EditText) findViewById(R.id.leave_reason);
        apply_leave_btn = (Button) findViewById(R.id.apply_leave_btn);

        apply_leave_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = leave_type.getText().toString().trim();
                String reason = leave_reason.getText().toString().trim();
                // Both texts are trimmed first, so a reason of only spaces counts as empty and
                // nothing is sent.
                if (type.isEmpty() || reason.isEmpty()) {
                    Toast.makeText(LeaveActivity.this, "Enter the leave type and reason", Toast.LENGTH_SHORT).show();
                } else {
                    // getMonth() counts from 0, hence the +1: a picker on month index 0, day 5
                    // gives a string ending in -01-05. Locale.US keeps the digits ASCII whatever
                    // the device language.
                    String date = String.format(Locale.US, "%04d-%02d-%02d",
                            leave_date.getYear(), leave_date.getMonth() + 1, leave_date.getDayOfMonth());
                    applyLeave(date, type, reason);
                }
            }
        });
    }

    private void applyLeave(String date, String type, String reason) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("employee_id", bundle.getString("employee_id"));
        params.put("leave_date", date);
        params.put("leave_type", type);
        params.put("leave_reason", reason);
        StatusRequest.send(this, "https://attendance-server.example/webservices/apply_leave.php", params,
                "Leave applied", "Leave not applied");
    }
}
