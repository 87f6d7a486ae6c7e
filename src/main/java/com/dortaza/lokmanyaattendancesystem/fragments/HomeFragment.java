/*
 * Shows the signed-in employee's profile and acts as the launch point for attendance, leave,
 * attendance reports and logout. onCreateView copies the user's fields from the fragment arguments
 * into views, wires the buttons, asks for location and camera permission and queues two Volley
 * requests: one loads branch locations into a spinner and the other fetches the published app
 * version. The spinner's choice is kept in three string fields. The entry and exit buttons add
 * those fields to the shared arguments bundle before opening the map screen with an "in" or "out"
 * attendance type. Branch data lives in static arrays, so every instance of the class reads the
 * most recently loaded list, and onStart sends the user to location settings whenever GPS is off.
 */
package com.dortaza.lokmanyaattendancesystem.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dortaza.lokmanyaattendancesystem.LeaveActivity;
import com.dortaza.lokmanyaattendancesystem.MapsActivity;
import com.dortaza.lokmanyaattendancesystem.R;
import com.dortaza.lokmanyaattendancesystem.ShowAttendance;
import com.dortaza.lokmanyaattendancesystem.StartActivity;
import com.dortaza.lokmanyaattendancesystem.methodclasses.AppRequestQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {


    View view;
    Context context;
    TextView tvuserName,tvdesignation,tvemail,tvmobile,tvarea,selected_latitude,selected_longitude;
    String SNO,userid,fname,lname,email,mobile,area,designation,attendance_id,full_name,employee_id,user_type;
    Button entry_attendance_btn,exit_attendance_btn,show_attendance,logout,leave_btn;
    Spinner areaspinner_view;
    /**
     * These stay empty until the spinner reports a selection, and the entry and exit buttons pass
     * whatever is here to MapsActivity, even empty strings.
     */
    String selected_area_location = "";
    String selected_area_latitude = "";
    String selected_area_longitude = "";
    Bundle bundle;
    // Branch locations loaded from the server
    static int locationCount;
    /**
     * locationCount is still 0 when these initializers run, so all four arrays start empty.
     * LoadAreaLocations later replaces them with arrays sized to the server's list, and the four
     * stay index-aligned: entry i of each describes the same branch.
     */
    static String[] SNOlv = new String[locationCount];
    static String[] arealv = new String[locationCount];
    static String[] latitudelv = new String[locationCount];
    static String[] longitudelv = new String[locationCount];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        context = view.getContext();
        // getArguments() must return a non-null Bundle. This same object is later changed by the
        // entry and exit buttons and passed on to the other screens.
        bundle = this.getArguments();
        SNO = bundle.getString("SNO");
        userid = bundle.getString("userid");
        fname = bundle.getString("fname");
        lname = bundle.getString("lname");
        email = bundle.getString("email");
        mobile = bundle.getString("mobile");
        area = bundle.getString("area");
        designation = bundle.getString("designation");
        attendance_id = bundle.getString("attendance_id");
        full_name = bundle.getString("full_name");
        employee_id = bundle.getString("employee_id");
        user_type = bundle.getString("user_type");
        tvuserName=(TextView) view.findViewById(R.id.user_name);
        tvdesignation=(TextView) view.findViewById(R.id.designation);
        tvarea=(TextView) view.findViewById(R.id.area);
        tvmobile=(TextView) view.findViewById(R.id.mobile);
        tvemail=(TextView) view.findViewById(R.id.email);
        areaspinner_view=(Spinner) view.findViewById(R.id.areaspinner);
        selected_latitude=(TextView) view.findViewById(R.id.selected_latitude);
        selected_longitude=(TextView) view.findViewById(R.id.selected_longitude);
        entry_attendance_btn=(Button) view.findViewById(R.id.entry_attendance_btn);
        exit_attendance_btn=(Button) view.findViewById(R.id.exit_attendance_btn);
        leave_btn=(Button) view.findViewById(R.id.leave_btn);
        logout=(Button) view.findViewById(R.id.logout);
        show_attendance=(Button) view.findViewById(R.id.show_attendance);
        // The button is hidden by default and shown only on an exact, case-sensitive match of
        // "Super User". user_type must therefore be non-null.
        show_attendance.setVisibility(View.GONE);
        if (user_type.contentEquals("Super User"))
        {
            show_attendance.setVisibility(View.VISIBLE);
        }
        else
        {
            show_attendance.setVisibility(View.GONE);
        }
        show_attendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context,ShowAttendance.class);
                // putExtras copies the bundle's keys straight into the intent's extras, whereas
                // the other buttons nest the whole bundle under the key "bundle", so each receiver
                // must read them in the matching way.
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // clear() removes every key in the "DORTAZA_ATTENDANCE" file. commit() writes
                // synchronously, so the data is gone before StartActivity launches.
                SharedPreferences sharedPref = context.getSharedPreferences("DORTAZA_ATTENDANCE",Context.MODE_PRIVATE);
                SharedPreferences.Editor ed=sharedPref.edit();
                ed.clear();
                ed.commit();
                Intent intent = new Intent(getActivity(), StartActivity.class);
                startActivity(intent);
                // Finishing the host activity keeps Back from returning to this screen after the
                // stored data has been cleared.
                getActivity().finish();

            }
        });
        // Only the first letter is upper-cased, so "abc" becomes "Abc" and the rest is left as is.
        // Both names need at least one character for substring(0, 1).
        String capital_fname = fname.substring(0, 1).toUpperCase() + fname.substring(1);
        String capital_lname = lname.substring(0, 1).toUpperCase() + lname.substring(1);
        tvuserName.setText(capital_fname+" "+capital_lname);
        tvdesignation.setText(designation);
        tvarea.setText("Branch: "+area+", Maharashtra.");
        tvmobile.setText(mobile);
        tvemail.setText(email);
        Log.e("Check permission","1");

        // The request runs asynchronously and the spinner is filled later, in the response
        // callback. The buttons wired below can therefore be pressed before any branch is chosen.
        LoadAreaLocations();

        Log.e("Check permission","2");

        entry_attendance_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("select",selected_area_location+"/"+selected_area_latitude+"/"+selected_area_longitude);
                Intent intent = new Intent(getActivity(), MapsActivity.class);
                // These keys are written into the fragment's own arguments bundle, so they stay in
                // it and are also carried to screens opened later from this fragment, such as
                // LeaveActivity and ShowAttendance.
                bundle.putString("selected_area_location",selected_area_location);
                bundle.putString("selected_area_latitude",selected_area_latitude);
                bundle.putString("selected_area_longitude",selected_area_longitude);
                // Entry and exit differ only in this value: "in" here and "out" in the exit
                // handler.
                bundle.putString("attendance_type","in");
                intent.putExtra("bundle", bundle);
                getActivity().startActivity(intent);

            }
        });
        exit_attendance_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("select",selected_area_location+"/"+selected_area_latitude+"/"+selected_area_longitude);
                Intent intent = new Intent(getActivity(), MapsActivity.class);
                bundle.putString("selected_area_location",selected_area_location);
                bundle.putString("selected_area_latitude",selected_area_latitude);
                bundle.putString("selected_area_longitude",selected_area_longitude);
                bundle.putString("attendance_type","out");
                intent.putExtra("bundle", bundle);
                getActivity().startActivity(intent);

            }
        });
        leave_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), LeaveActivity.class);
                intent.putExtra("bundle", bundle);
                startActivity(intent);

            }
        });

        Log.e("Check permission","3");

        // When fine location is already granted, nothing is requested. Otherwise both branches
        // request fine location and camera together under request code 1023, which
        // onRequestPermissionsResult matches, so the rationale check changes only which line is
        // logged.
        int locationPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);

        if (locationPermission == PackageManager.PERMISSION_GRANTED) {
            Log.e("Check permission","4");

        } else {
            Log.e("Check permission","5");
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CAMERA
                        },
                        1023);
                Log.e("Check permission","6");


            } else {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CAMERA},
                        1023);
                Log.e("Check permission","7");

            }

        }


        // Reads this app's own versionName and compares it with the server's. A
        // NameNotFoundException is only logged, and the check is skipped.
        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            String currVersion = pInfo.versionName;
            checkForUpdate(currVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return view;
    }

    @Override
    public void onResume() {
        // Repeats the version check each time the fragment resumes, so returning from another
        // screen queries the server again.
        super.onResume();
        PackageManager pm = context.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pm.getPackageInfo(getActivity().getPackageName(), 0);
            String currVersion = pInfo.versionName;
            checkForUpdate(currVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts submit=submit and, when the reply has status "1", compares its version with the
     * installed one and shows a long toast if the installed one is older. Network errors are
     * ignored, and malformed JSON is only logged.
     */
    private void checkForUpdate(final String version) {
        String url="https://attendance-api.example/webservices/check_version.php";
        StringRequest stringRequest =new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESPONSE_AU",response);

                        try {
                            JSONObject jsonObject =new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.contentEquals("1")){
                                String online_version = jsonObject.getString("version");
                                Log.e("Version Check",version+"/"+online_version);
                                // Both versions are compared part by part as whole numbers, so
                                // "1.10" ranks above "1.9" and "1.2.3" reads too.
                                if (isOlderVersion(version, online_version)) {
                                    Toast.makeText(context,"New App Update is Available Download \n From Playstore",Toast.LENGTH_LONG).show();
                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> params =new HashMap<>();

                params.put("submit","submit");



                return params;
            }
        };



        // Every call shares the app's one RequestQueue.
        RequestQueue requestQueue = AppRequestQueue.get(context);
        requestQueue.add(stringRequest);

    }

    /** True when version ranks below online_version, a missing part counting as 0. */
    private static boolean isOlderVersion(String version, String online_version) {
        String[] current = version.split("\\.");
        String[] online = online_version.split("\\.");
        // The loop walks to the longer of the two lengths. For "1.9" against "1.10", the first
        // parts are both 1, then 9 < 10 gives true. For "1.2" against "1.2.0", the missing part is
        // padded with 0, all parts are equal, and the result is false.
        for (int i = 0; i < Math.max(current.length, online.length); i++) {
            // Every part must parse as an int, otherwise Integer.parseInt throws
            // NumberFormatException.
            int currentPart = i < current.length ? Integer.parseInt(current[i]) : 0;
            int onlinePart = i < online.length ? Integer.parseInt(online[i]) : 0;
            if (currentPart != onlinePart) {
                // The first differing part decides the result, and later parts are not read.
                return currentPart < onlinePart;
            }
        }
        return false;
    }

    /**
     * Posts submit=submit and expects status "2" together with a branch_location array whose
     * objects carry SNO, area, latitude and longitude as strings.
     */
    private void LoadAreaLocations() {
        String url="https://attendance-api.example/webservices/get_branch_location.php";
        StringRequest stringRequest =new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESPONSE2",response);

                        try {
                            JSONObject jsonObject =new JSONObject(response);
                            String status = jsonObject.getString("status");
                            // This is read before the status check, so any reply lacking
                            // branch_location throws JSONException, which is only logged, and no
                            // toast is shown.
                            JSONArray jsonArray =jsonObject.getJSONArray("branch_location");




                            if (status.contentEquals("2")){
                                // The arrays below take their size from the lists rather than from
                                // this count.
                                locationCount = jsonArray.length();
                                ArrayList<String> SNO_lv = new ArrayList<String>();
                                ArrayList<String> area_lv = new ArrayList<String>();
                                ArrayList<String> latitude_lv = new ArrayList<String>();
                                ArrayList<String> longitude_lv = new ArrayList<String>();

                                for (int i = 0; i< jsonArray.length(); i++){
                                    JSONObject json = jsonArray.getJSONObject(i);

                                    SNO_lv.add(json.getString("SNO"));
                                    area_lv.add(json.getString("area"));
                                    latitude_lv.add(json.getString("latitude"));
                                    longitude_lv.add(json.getString("longitude"));

                                }

                                // toArray() returns Object[]; copyOf with String[].class yields
                                // real String[] arrays that the adapter and the selection listener
                                // can index.
                                SNOlv = Arrays.copyOf(SNO_lv.toArray(), SNO_lv.size(), String[].class);
                                arealv = Arrays.copyOf(area_lv.toArray(), area_lv.size(), String[].class);
                                latitudelv = Arrays.copyOf(latitude_lv.toArray(), latitude_lv.size(), String[].class);
                                longitudelv = Arrays.copyOf(longitude_lv.toArray(), longitude_lv.size(), String[].class);
                                // The adapter lists arealv in server order, so a spinner position
                                // is also the index into latitudelv and longitudelv.
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                                        android.R.layout.simple_spinner_item,arealv);
                                adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                                // Each successful reply sets a new adapter, replacing the previous
                                // list.
                                areaspinner_view.setAdapter(adapter);


                                areaspinner_view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        Log.e("AreaSelect","-"+String.valueOf(position));
                                        // Position 2, for example, picks the third branch's name
                                        // and coordinates. They are shown in the two text views
                                        // and kept for the attendance buttons.
                                        selected_area_location=arealv[position];
                                        selected_area_latitude=latitudelv[position];
                                        selected_area_longitude=longitudelv[position];
                                        selected_latitude.setText(selected_area_latitude);
                                        selected_longitude.setText(selected_area_longitude);

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });


                            }else {

                                // Any status other than "2" reaches this branch and shows this
                                // message.
                                Toast.makeText(context,"Wrong username or password",Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure only shows this short toast; the spinner keeps
                // whatever it held before.
                Toast.makeText(context,"Could not load the branches",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> params =new HashMap<>();

                params.put("submit","submit");



                return params;
            }
        };



        RequestQueue requestQueue = AppRequestQueue.get(context);
        requestQueue.add(stringRequest);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.e("Check permission","55");
        // Only request code 1023, the one used in onCreateView, is handled, and either outcome is
        // only logged.
        switch (requestCode) {
            case 1023 : {
                // The result counts as granted only when exactly one permission came back and it
                // was fine location. The length test keeps permissions[0] in range.
                if (permissions.length == 1
                        && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("Check permission","8");
                }else {
                    Log.e("Check permission","9");
                }
            }
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        Log.e("Home_Frag_Onstart","1");
        // context is set in onCreateView, which runs before onStart.
        final LocationManager locationManager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
        // Only the GPS provider is checked. With GPS off, the settings screen opens on every start
        // of the fragment, including each return to this screen.
        if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            Log.e("GPS Enabled","1");
            enableLocationSettings();
        }

    }



    private void enableLocationSettings() {
        // Opens the system location settings without waiting for a result; onStart checks GPS
        // again when the user comes back.
        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(settingsIntent);
    }

}
