package com.dortaza.lokmanyaattendancesystem.methodclasses;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The app's one Volley queue: its dispatcher threads start once and serve every screen. */
public class AppRequestQueue {

    private static RequestQueue requestQueue;

    public static synchronized RequestQueue get(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
