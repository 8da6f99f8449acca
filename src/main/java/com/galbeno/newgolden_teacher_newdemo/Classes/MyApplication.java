/*
 * Keeps a static handle to the running Application so any class can reach it, and builds one
 * shared Volley request queue on first use.
 */
package com.galbeno.newgolden_teacher_newdemo.Classes;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The Application: holds the one Volley queue every screen adds its requests to.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public <T> void addToReqQueue(Request<T> request) {
        // Created on the first request, from the application context rather than an activity, so
        // the queue is not tied to any one screen.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}
