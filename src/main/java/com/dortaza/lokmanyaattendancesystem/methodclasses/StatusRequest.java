/*
 * Sends one form POST through the shared AppRequestQueue and reacts to the JSON reply, which
 * Volley delivers on the main thread. getParams hands Volley the caller's map as the form body.
 * The reply is parsed for a status field. A body that is not JSON or lacks that field only prints
 * a stack trace, with no toast, and a network error does nothing, so in both cases the screen
 * stays open.
 */
package com.dortaza.lokmanyaattendancesystem.methodclasses;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Posts a form to a web service that answers with a status: "2" shows done and closes the screen, another status shows refused. */
public class StatusRequest {

    public static void send(final Activity activity, String url, final Map<String, String> params, final String done, final String refused) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("RESPONSE_STATUS", response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.getString("status");
                    // Exact string match: a numeric 2 in the JSON still matches because getString
                    // converts it to text, but "02" does not.
                    if (status.contentEquals("2")) {
                        Toast.makeText(activity, done, Toast.LENGTH_SHORT).show();
                        // Closes the calling screen; success reaches the caller only as this
                        // finish and the toast.
                        activity.finish();
                    } else {
                        Toast.makeText(activity, refused, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returned as is, and Volley encodes it as the form body.
                return params;
            }
        };
        RequestQueue requestQueue = AppRequestQueue.get(activity);
        requestQueue.add(stringRequest);
    }
}
