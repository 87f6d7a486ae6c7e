/*
 * Lets an employee mark entry or exit at a chosen branch, but only when the device's GPS position
 * is within MAX_DISTANCE metres of that branch. onCreate reads the employee, attendance type,
 * branch name and branch coordinates from the "bundle" extra. If fine location permission is held,
 * it subscribes this activity to GPS updates and seeds currentLocation from the last known fix.
 * onLocationChanged keeps currentLocation and its label current. The button checks branch,
 * position and distance in turn before markAttendance posts the device's own coordinates through
 * StatusRequest; onDestroy removes the subscription.
 */
package com.dortaza.lokmanyaattendancesystem;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dortaza.lokmanyaattendancesystem.methodclasses.StatusRequest;

import java.util.HashMap;
import java.util.Map;

public class MapsActivity extends AppCompatActivity implements LocationListener {

    /** How near to the chosen branch, in metres, the attendance may be marked. */
    private static final float MAX_DISTANCE = 100;
    Bundle bundle;
    TextView branch_location, current_location;
    Button mark_attendance_btn;
    LocationManager locationManager;
    /**
     * Null until the first fix arrives, from getLastKnownLocation or a GPS update; the button
     * sends nothing while it is null.
     */
    Location currentLocation;
    /**
     * The branch coordinates arrive as strings and are parsed only when the button is pressed.
     */
    String employee_id, attendance_type, selected_area_location, selected_area_latitude, selected_area_longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        bundle = getIntent().getBundleExtra("bundle");
        employee_id = bundle.getString("employee_id");
        attendance_type = bundle.getString("attendance_type");
        selected_area_location = bundle.getString("selected_area_location");
        selected_area_latitude = bundle.getString("selected_area_latitude");
        selected_area_longitude = bundle.getString("selected_area_longitude");

        branch_location = (TextView) findViewById(R.id.branch_location);
        current_location = (TextView) findViewById(R.id.current_location);
        mark_attendance_btn = (Button) findViewById(R.id.mark_attendance_btn);

        // Only the exact type "in" titles the screen as entry; any other value shows exit.
        setTitle(attendance_type.contentEquals("in") ? "Mark entry" : "Mark exit");
        branch_location.setText("Branch: " + selected_area_location + "\n" + selected_area_latitude + ", " + selected_area_longitude);
        current_location.setText("Your position: searching...");

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without the permission no updates are requested, so currentLocation stays null and
        // presses get no further than the position check.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Asks for a fix at most every 1000 ms with no minimum distance, so even small moves
            // refresh the position.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
            Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastKnown != null) {
                // Shows a cached fix at once instead of waiting for the first update; that fix may
                // be old.
                onLocationChanged(lastKnown);
            }
        }

        mark_attendance_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected_area_location.isEmpty()) {
                    Toast.makeText(MapsActivity.this, "Choose your branch first", Toast.LENGTH_SHORT).show();
                } else if (currentLocation == null) {
                    Toast.makeText(MapsActivity.this, "Your position is not known yet", Toast.LENGTH_SHORT).show();
                } else {
                    float[] distance = new float[1];
                    Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
                            Double.parseDouble(selected_area_latitude), Double.parseDouble(selected_area_longitude), distance);
                    // distanceBetween writes the metres into distance[0]. Example: a fix at
                    // 19.9977, 73.7899 against a branch at 19.9975, 73.7898 is about 25 m and
                    // passes; a fix at 20.0075 is about 1.1 km north and is refused.
                    if (distance[0] > MAX_DISTANCE) {
                        Toast.makeText(MapsActivity.this, "You are not within 100 m of " + selected_area_location, Toast.LENGTH_SHORT).show();
                    } else {
                        // Sends the device's measured coordinates, not the branch's.
                        markAttendance(String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()));
                    }
                }
            }
        });
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        currentLocation = location;
        current_location.setText("Your position: " + location.getLatitude() + ", " + location.getLongitude());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the LocationManager would keep this destroyed activity as a listener and
        // keep delivering fixes to it.
        locationManager.removeUpdates(this);
    }

    private void markAttendance(String latitude, String longitude) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("employee_id", employee_id);
        params.put("attendance_type", attendance_type);
        params.put("area", selected_area_location);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        StatusRequest.send(this, "https://attendance-server.example/webservices/mark_attendance.php", params,
                "Attendance marked", "Attendance not marked");
    }
}
