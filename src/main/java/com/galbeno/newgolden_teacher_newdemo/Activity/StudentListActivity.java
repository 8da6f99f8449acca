/*
 * Base screen for lists of students tied to one item. onCreate fixes the order: layout and views,
 * then the HUD, then the row-tap handler, then one POST built from url() and params(). The reply
 * array is kept in rows for taps and copied into list for the adapter in the same order, so a list
 * position is also a rows index. The static hud and post helpers take a Context, so screens that
 * do not extend this class can use them as well.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.Classes.StudentVideoView;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the students an endpoint returns under "student_details" (each row's "student_name").
 * Subclasses give the URL and, where they differ, the request param and the extra its value comes
 * from; a row tap hands that row's JSON to onRow.
 */
public abstract class StudentListActivity extends AppCompatActivity {
    ListView lv_list;
    TextView txt_error, tv_details;
    KProgressHUD hud;
    /**
     * Holds only the names shown; rows keeps the full JSON so onRow can read other fields such as
     * student_id at the same position.
     */
    List<StudentVideoView> list = new ArrayList<>();
    /**
     * Starts as an empty array rather than null, until the first reply replaces it.
     */
    JSONArray rows = new JSONArray();

    abstract String url();

    String title() {
        return "Viewed By";
    }

    String param() {
        return "assignment_id";
    }

    String extra() {
        return "assignment_id";
    }

    /**
     * Sends the intent extra named by extra() under the key named by param(). For example,
     * StudentMeetingViewActivity reads the extra "assignment_id" and sends its value as
     * "notice_id". A new map is built on every call, and post adds the token to it.
     */
    Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put(param(), getIntent().getStringExtra(extra()));
        return params;
    }

    /**
     * The default does nothing, so taps on the plain "viewed by" lists have no effect.
     */
    void onRow(JSONObject row) throws JSONException {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_view);
        setTitle(title());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lv_list = (ListView) findViewById(R.id.lv_list);
        txt_error = (TextView) findViewById(R.id.txt_error);
        tv_details = (TextView) findViewById(R.id.tv_details);
        hud = hud(this);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                try {
                    // Position i indexes rows directly, because list was filled from rows in the
                    // same order.
                    onRow(rows.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        post(this, hud, url(), params(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Cleared before refilling, so a repeated reply does not append duplicates.
                    list.clear();
                    // If the key is missing, getJSONArray throws before the assignment, so rows
                    // keeps its previous array.
                    rows = new JSONObject(response).getJSONArray("student_details");
                    for (int i = 0; i < rows.length(); i++) {
                        StudentVideoView student = new StudentVideoView();
                        student.setStudent_name(rows.getJSONObject(i).getString("student_name"));
                        list.add(student);
                    }
                    // The empty-state text is shown only when no students were read.
                    txt_error.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    lv_list.setAdapter(new StudentAdapter());
                } catch (JSONException e) {
                    // list then holds only the entries parsed before the error, or none if the
                    // reply is not JSON at all. The empty-state text and the adapter are still
                    // set, so the screen does not stay blank.
                    e.printStackTrace();
                    txt_error.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    lv_list.setAdapter(new StudentAdapter());
                }
            }
        });
    }

    /**
     * Cancellable, so the user can dismiss the spinner; nothing here cancels the request, so its
     * listener still runs when the reply arrives.
     */
    static KProgressHUD hud(Context context) {
        return KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
    }

    /** POSTs params plus the access token with the HUD shown; a failure toasts "Could not connect". */
    static void post(final Context context, final KProgressHUD hud, String url, final Map<String, String> params,
                     final Response.Listener<String> listener) {
        // Shown before queuing; the success and error listeners both dismiss it, so it is hidden
        // once the request ends either way.
        hud.show();
        // This changes the caller's map, so each call needs its own map, which params() and the
        // other callers build fresh.
        params.put("accesstoken", new PrefManager(context).getAccessToken());
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                Toast.makeText(context, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            // Volley reads the form body from getParams when it sends the request, so the body
            // includes the token added above.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // A 30 second timeout with zero retries: a POST such as a delete is sent once per call,
        // and a server slower than 30 s produces the error toast.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Replies are not cached, so each visit asks the server again.
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class StudentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public StudentVideoView getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // A recycled row view is reused, and only its name text is rewritten.
            if (view == null) {
                view = View.inflate(StudentListActivity.this, R.layout.row_student_view, null);
            }
            ((TextView) view.findViewById(R.id.tv_name)).setText(getItem(i).getStudent_name());
            return view;
        }
    }
}
