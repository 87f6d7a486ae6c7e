/*
 * Acts as the splash screen and decides where the app starts from the saved sign-in state.
 * onCreate reads status, userid and password from the DORTAZA_ATTENDANCE preferences. After a one
 * millisecond delay it goes to NewLogin when status is not "1", shows an offline message, or calls
 * loginFunction with the saved credentials. loginFunction posts them to the login service: on
 * status "2" it saves the returned credentials, passes the user's profile to MainActivity as
 * extras and finishes the caller, and on any failure leaveSplash moves a splash caller on to
 * NewLogin. loginFunction writes through the static sharedPreferences, so this onCreate must have
 * run before any caller uses it.
 */
package com.dortaza.lokmanyaattendancesystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dortaza.lokmanyaattendancesystem.methodclasses.AppRequestQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {

    /**
     * Milliseconds for postDelayed, so the check runs almost at once, after onCreate returns.
     */
    private static int SPLASH_TIME_OUT = 1;
    public static SharedPreferences sharedPreferences;
    /**
     * With nothing saved, the "0" defaults make a first launch go straight to NewLogin.
     */
    String status = "0";
    AlertDialog alertDialog;
    static Context context;
    String userid = "", password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Stored statically and handed to loginFunction as its Context; leaveSplash later checks
        // that it is a StartActivity.
        context = this;
        Log.e("At", "StartActivity");

        sharedPreferences = getSharedPreferences("DORTAZA_ATTENDANCE",
                Context.MODE_PRIVATE);
        status = sharedPreferences.getString("status", "0");
        userid = sharedPreferences.getString("userid", "0");
        password = sharedPreferences.getString("password", "0");

        // Handler() binds to the main thread's looper here, so run() executes on the UI thread and
        // may start activities and show dialogs.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (status.contentEquals("1")) {
                    if (isOnline()) {
                        /** Log in again with the saved credentials **/
                        loginFunction(context, userid, password);
                    } else {
                         /*** Check Internet Connection Dialog ***/
                        alertDialog = new AlertDialog.Builder(StartActivity.this).create();
                        alertDialog.setMessage("       Connect your internet....");
                        alertDialog.show();

                    }
                } else {
                    Intent Main = new Intent(StartActivity.this, NewLogin.class);
                    startActivity(Main);
                    finish();
                }

            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Static, and its Context comes from the caller, so another screen can use it. That context
     * must be an Activity, because success casts it in order to finish it. user and pass are sent
     * as the form fields userid and password, along with submit=submit.
     */
    static void loginFunction(final Context context, final String user, final String pass) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://attendance-server.example/webservices/login_attendance.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status_flag = jsonObj.getString("status");
                    // Only status "2" counts as success; the first element of data is taken as the
                    // signed-in user.
                    if (status_flag.contentEquals("2")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        JSONObject loginObj = jsonArray.getJSONObject(0);
                        String SNO = loginObj.getString("SNO");
                        String userid = loginObj.getString("userid");
                        String password = loginObj.getString("password");
                        String first_name = loginObj.getString("fname");
                        String last_name = loginObj.getString("lname");
                        String email = loginObj.getString("email");
                        String mobile = loginObj.getString("mobile");
                        String area = loginObj.getString("area");
                        String designation = loginObj.getString("designation");
                        String attendance_id = loginObj.getString("attendance_id");
                        String full_name = loginObj.getString("full_name");
                        String employee_id = loginObj.getString("employee_id");
                        String user_type = loginObj.getString("user_type");

                        // The userid and password saved here are the ones the server returned, not
                        // the ones sent. Status "1" makes the next launch sign in again
                        // automatically.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("status", "1");
                        editor.putString("userid", userid);
                        editor.putString("password", password);
                        // commit() writes synchronously, so the saved state is stored before
                        // MainActivity starts.
                        editor.commit();

                        Intent Main = new Intent(context, MainActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("SNO", SNO);
                        extras.putString("userid", userid);
                        extras.putString("fname", first_name);
                        extras.putString("lname", last_name);
                        extras.putString("email", email);
                        extras.putString("mobile", mobile);
                        extras.putString("area", area);
                        extras.putString("designation", designation);
                        extras.putString("attendance_id", attendance_id);
                        extras.putString("full_name", full_name);
                        extras.putString("employee_id", employee_id);
                        extras.putString("user_type", user_type);
                        Main.putExtras(extras);
                        context.startActivity(Main);
                        ((Activity) context).finish();
                    } else {
                        Toast.makeText(context, "Wrong username or password", Toast.LENGTH_SHORT).show();
                        // leaveSplash does nothing when the caller is not this activity, so
                        // another screen stays put with just the toast.
                        leaveSplash(context);
                    }
                } catch (JSONException e) {
                    // A malformed reply or a missing field is treated as a failed sign-in.
                    e.printStackTrace();
                    leaveSplash(context);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, "Could not reach the server", Toast.LENGTH_SHORT).show();
                leaveSplash(context);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", user);
                params.put("password", pass);
                params.put("submit", "submit");
                return params;
            }
        };

        //getting the app's request queue
        RequestQueue requestQueue = AppRequestQueue.get(context);

        //adding the string request to request queue
        requestQueue.add(stringRequest);
    }

    /** A failed sign-in again from the splash goes on to NewLogin; on NewLogin the user stays to try again. */
    private static void leaveSplash(Context context) {
        // instanceof is false for any other Activity, so only the splash is finished.
        if (context instanceof StartActivity) {
            context.startActivity(new Intent(context, NewLogin.class));
            ((Activity) context).finish();
        }
    }

    /**
     * ***** Internet Connectivity *******
     */

    protected boolean isOnline() {
        // With no active network, NetworkInfo is null and the result is false; a network that is
        // still connecting counts as online.
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

}
