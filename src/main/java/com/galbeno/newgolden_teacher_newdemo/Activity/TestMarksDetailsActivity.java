/*
 * Loads a test's students with their current marks from the server, shows them in an editable
 * list, and posts the edited marks back. onCreate reads the test, class and section details from
 * the launching Intent, then getStudentList posts them and fills the shared list that
 * TestClassAdapter both displays and writes into as the teacher types. The upload button turns
 * that same list into a JSON array with one object per row, checking each mark against the maximum
 * from the "marks" extra, and UpdateMarks posts it. A success reply opens a dialog whose OK button
 * closes the screen. The progress HUD is shown before each request and dismissed in both the
 * success and error callbacks.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.ModelClasses.MarksDetailsPojo;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestMarksDetailsActivity extends AppCompatActivity {
    KProgressHUD hud;
    ListView lv_marks;
    Context context;
    MarksDetailsPojo item;
    /**
     * Shared by three parties: getStudentList fills it, the adapter shows it and writes typed
     * marks back into it, and the upload click reads it. It is created once in initView and never
     * cleared, so each row appears once only because getStudentList runs once per onCreate.
     */
    List<MarksDetailsPojo> list;
    /**
     * marks holds the test's maximum mark as text; it is parsed as a double at upload time and
     * compared with each student's mark.
     */
    String test_id, std_id, sec_id, standard, subject, section, test_date, test_title, marks;
    TestMarksActivity.TestClassAdapter testClassAdapter;
    int listPosititon;
    Button btn_upload;
    /**
     * Rebuilt on every student-list response; each loop pass overwrites the same two keys, so
     * afterwards it holds the last row index and an empty string.
     */
    Map<String, String> marks_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_marks_details);

        // Must run before getStudentList, which uses the hud and list that initView creates.
        initView();
        Intent intent = getIntent();
        test_id = intent.getStringExtra("test_id");
        std_id = intent.getStringExtra("std_id");
        sec_id = intent.getStringExtra("sec_id");
        standard = intent.getStringExtra("standard");
        subject = intent.getStringExtra("subject");
        section = intent.getStringExtra("section");
        test_date = intent.getStringExtra("test_date");
        test_title = intent.getStringExtra("test_title");
        marks = intent.getStringExtra("marks");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("View Marks");
        getStudentList();

        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONArray jsonArray = new JSONArray();

                // lv_marks.getCount() comes from the adapter, which equals list.size(). When no
                // students came back no adapter is set, the count is 0 and an empty array is
                // posted.
                for (int i = 0; i < lv_marks.getCount(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Every row repeats the same teacher, test, class and section fields; only
                        // student_id, student_name and mark differ between rows.
                        jsonObject.put("teacher_id", new PrefManager(context).getUserID());
                        jsonObject.put("teacher_name", new PrefManager(context).getFirstName());
                        jsonObject.put("subject", subject);
                        jsonObject.put("test_id", test_id);
                        jsonObject.put("test_title", test_title);
                        jsonObject.put("standard_id", std_id);
                        jsonObject.put("standard", standard);
                        jsonObject.put("section_id", sec_id);
                        jsonObject.put("section_name", section);
                        jsonObject.put("student_id", list.get(i).getStudent_id());
                        jsonObject.put("student_name", list.get(i).getStudent_name());
                        jsonObject.put("mark", list.get(i).getMarks());
                        jsonObject.put("test_date", test_date);
                        try {
                            // Example: maximum "50" and an entered "55" gives 50 < 55, so a toast
                            // is shown and the click returns before UpdateMarks, sending nothing.
                            // An empty or non-numeric mark throws NumberFormatException, which is
                            // caught, so that row is still added with its raw text.
                            if (Double.parseDouble(marks) < Double.parseDouble(list.get(i).getMarks())) {
                                Toast.makeText(context, "Obtained marks can not\ngreater than maximum marks", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (Exception e) {
                        }
                        // Reached only for rows that passed the check or could not be parsed.
                        jsonArray.put(jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("json", "JSONException: " + e.toString());
                    }
                }
                Log.i("json", "jsonArray: " + jsonArray.toString());
                UpdateMarks(jsonArray);

            }
        });
    }

    public void initView() {
        lv_marks = (ListView) findViewById(R.id.lv_marks);
        context = this;
        list = new ArrayList<>();
        // The HUD is cancellable, so the user can dismiss it; dismissing it does not cancel the
        // running request.
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        btn_upload = (Button) findViewById(R.id.btn_upload);
        // Lets the EditText inside each row take focus ahead of the ListView itself, so marks can
        // be typed into the rows.
        lv_marks.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /******************************Download test details ->for Storing Marks **************************************************************/
    public void getStudentList() {
        hud.show();

        StringRequest sr = new StringRequest(Request.Method.POST, ConnectionUtils.getStudentMarks, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();
                marks_details = new HashMap<>();
                try {
                    Log.v("xxxx", response);
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("student_details");
                    // Each element must carry mark_id, student_id, student_name, mark and roll_no.
                    // A missing key throws JSONException and stops the loop, leaving the earlier
                    // rows in the list but no adapter set.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MarksDetailsPojo marksDetailsPojo = new MarksDetailsPojo();
                        JSONObject object = jsonArray.getJSONObject(i);
                        marksDetailsPojo.setMark_id(object.getString("mark_id"));
                        marksDetailsPojo.setStudent_id(object.getString("student_id"));
                        marksDetailsPojo.setStudent_name(object.getString("student_name"));
                        String mark = object.getString("mark");
                        marksDetailsPojo.setRool_no(object.getString("roll_no"));
                        marksDetailsPojo.setMarks(mark);
                        list.add(marksDetailsPojo);
                        marks_details.put("position", "" + i);
                        marks_details.put("marks", "");

                    }
                    // The adapter is set only for a non-empty result. This keeps getViewTypeCount,
                    // which returns the row count, at one or more, which ListView requires.
                    if (jsonArray.length() != 0) {
                        TestClassAdapter adapter = new TestClassAdapter();
                        lv_marks.setAdapter(adapter);
                    }


                } catch (JSONException e) {
                    hud.dismiss();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                Toast.makeText(context, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("std_id", std_id);
                params.put("sec_id", sec_id);
                params.put("teacher_id", new PrefManager(TestMarksDetailsActivity.this).getUserID());
                params.put("subject", subject);
                params.put("test_date", test_date);
                params.put("test_id", test_id);
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                Log.v("", "test id " + test_id);
                return params;
            }
        };
        // 30-second timeout with zero retries, so a timed-out request shows "Could not connect"
        // and is not resent.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(sr);
    }

    /******************************************Adapter class for holding details of students*******************************************/

    public class TestClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public int getViewTypeCount() {
            // Gives every position its own view type. ListView then hands a recycled row view back
            // only to the same position, so a row never shows another student's EditText state.
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public MarksDetailsPojo getItem(final int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            Holder holder;
            // The Holder constructor tags the new view with itself, so the getTag() below returns
            // a Holder for both fresh and recycled views.
            if (view == null) {
                view = View.inflate(context, R.layout.row_marks, null);
                holder = new Holder(view);
            }

            // The item field is overwritten on every bind and only reflects the most recently
            // drawn row.
            item = list.get(position);
            holder = (Holder) view.getTag();
            // Also stores the row's EditText under the et_marks key, separate from the Holder kept
            // in the plain tag.
            view.setTag(R.id.et_marks, holder.et_marks);
            holder.tvstdname.setText(item.getStudent_name());
            holder.et_marks.setText(item.getMarks());

            holder.tvrollno.setText(item.getRool_no());
            // Removes the watcher from the previous bind, so only one watcher per EditText writes
            // into the list.
            if (holder.watcher != null) {
                holder.et_marks.removeTextChangedListener(holder.watcher);
            }
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Writes every edit straight into the list entry for the captured position;
                    // the upload click reads these values, so typed marks are sent without any
                    // extra save step.
                    list.get(position).setMarks(s.toString());
                }
            };
            holder.et_marks.addTextChangedListener(holder.watcher);
            return view;
        }

        class Holder {
            TextView tvrollno, tvstdname;
            EditText et_marks;
            TextWatcher watcher;

            public Holder(View view) {
                tvrollno = (TextView) view.findViewById(R.id.tvrollno);
                tvstdname = (TextView) view.findViewById(R.id.tvstdname);
                et_marks = (EditText) view.findViewById(R.id.et_marks);
                view.setTag(this);
            }

        }
    }

    /*************************************************Function for upload marks************************************************************************/
    public void UpdateMarks(final JSONArray jsonArray) {
        hud.show();
        Log.i("datalist", jsonArray.toString());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_UPDATE_MARKS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String stringResponse) {
                        Log.i("xxxxxxxxxxx", "stringResponse" + stringResponse);
                        hud.dismiss();
                        try {
                            JSONObject object = new JSONObject(stringResponse);
                            final String success = object.getString("success");

                            // Any other value, a missing key or unparseable JSON keeps the screen
                            // open with its edits, so the upload can be pressed again.
                            if (success.equals("1")) {
                                OpenDialog("Success", "Marks Updated Successfully");
                            } else {
                                Toast.makeText(context, "Could not Updated", Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception e) {
                            hud.dismiss();
                            e.printStackTrace();
                            Log.i("exception", "" + e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        Toast.makeText(context, "Could not connect", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }

                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<>();
                MyData.put("MarksData", jsonArray.toString());
                MyData.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                Log.v("marksss", jsonArray.toString());
                return MyData;


            }
        };
        // 40-second timeout with zero retries, so a slow save is not submitted twice by Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                40000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToReqQueue(stringRequest);

    }

    /***********************************************Success Dialog*******************************************************/
    public void OpenDialog(String title, String message) {
        // The reply can arrive after the screen has started closing; in that case no dialog is
        // shown.
        if (isFinishing()) return;
        // custom dialog
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_alert_dialog);
        // The dialog cannot be dismissed by the back key or an outside tap, so OK, which also
        // finishes the activity, is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvsure = (TextView) dialog.findViewById(R.id.tvsure);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        tvsure.setText(title);
        tv_msg.setText(message);
        dialog.show();
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();

                finish();
            }
        });

        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {

            case android.R.id.home:
                // Closes this screen and returns to the one that launched it.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
