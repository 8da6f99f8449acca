/*
 * Takes one day's attendance for a class. Classes and sections are read from the local SQLite
 * tables standards and sections. Choosing a section posts the class, the section and the
 * "attendDate" Intent extra to the server, which returns the students, each defaulting to present.
 * The inner AttendanceAdapter shows a roll number, name and switch per student and writes each
 * toggle back into attendList. The submit button sends the whole list as a JSON array; on success
 * it queues a separate notification request and closes. The spinner listeners, the request
 * parameters and the submit payload all share standard_id, section_id and attendList, and initView
 * must run before any database query.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.ModelClasses.AttendancePojo;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudAttendActivity extends AppCompatActivity {
    Context context;
    LinearLayout ll_class;
    LinearLayout ll_section;
    Spinner sp_class, sp_section;
    ListView lv_student_list;
    /**
     * Holds the students for the chosen class and section. The adapter draws from it, and the
     * switches change presenty_status in place.
     */
    List<AttendancePojo> attendList;
    /**
     * Parallel to listStandardID: index i names the class whose id sits at index i there. Index 0
     * holds the placeholder.
     */
    List<String> listStandards;
    View headerview;
    /**
     * Parallel to listSectionId in the same way, with "Select Section" at index 0.
     */
    List<String> listSectionNames;
    List<String> listSectionId;
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;
    Cursor cursor, cursor1, cursor2, cursor3;
    List<String> listStandardID;
    /**
     * Set by the spinner listeners and sent with both the student request and the submit payload.
     * Both stay empty until a class and a section are chosen.
     */
    String standard_id = "", section_id = "";
    Button btn_submit;
    KProgressHUD hud;
    AttendanceAdapter attendanceAdapter;
    /**
     * Filled from the launching Intent's "attendDate" extra. It is sent as check_date, inside
     * every submitted row, and as attandance_date.
     */
    String attendDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stud_attend);
        context = this;

        Intent intent = getIntent();
        attendDate = intent.getStringExtra("attendDate");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Attendance");
        // initView opens the database and creates the lists, so it must run before the query below
        // reads sqLiteDatabaseRead.
        initView();
        context = this;

        // Grouping by name gives one row per class name. The placeholder is added only when at
        // least one row exists, so an empty table leaves the class spinner with no items.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        if (cursor.moveToFirst()) {
            do {

                String standard_id = cursor.getString(0);
                String standard_name = cursor.getString(1);
                listStandards.add(standard_name);
                listStandardID.add(standard_id);
            } while (cursor.moveToNext());
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");

        }
        cursor.close();
        final ArrayAdapter adapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listStandards);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(adapter1);
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder label. Picking it hides the section row and keeps
                // the previous standard_id. A class drops the students and section shown before.
                if (!listStandards.get(i).equals("Select Class")) {
                    getSectionInfo(listStandardID.get(i));
                    ll_section.setVisibility(View.VISIBLE);
                    attendList.clear();
                    section_id = "";
                    if (attendanceAdapter != null) attendanceAdapter.notifyDataSetChanged();
                    // Stored as a string, and read later by getParams and by the submit button.
                    standard_id = "" + listStandardID.get(i);

                } else {
                    ll_section.setVisibility(View.GONE);
                    Toast.makeText(context, "Select Class First...", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The placeholder row does nothing, so section_id keeps its last value. A real
                // choice, such as index 2, stores listSectionId.get(2) and reloads the students.
                if (!listSectionNames.get(i).equals("Select Section")) {
                    section_id = "" + listSectionId.get(i);

                    getStudentList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    /**
     * Rebuilds the section lists for one class, using a bound query parameter and keeping one row
     * per section name. It then puts the placeholder first and installs a fresh adapter. If the
     * class has no sections, both lists stay empty and the spinner shows nothing.
     */
    public void getSectionInfo(String std_id) {
        listSectionNames.clear();
        listSectionId.clear();
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{String.valueOf(std_id)});
        if (cursor1.moveToFirst()) {
            do {

                String sec_id = cursor1.getString(0);
                String sec_name = cursor1.getString(1);
                listSectionNames.add(sec_name);
                listSectionId.add(sec_id);
            } while (cursor1.moveToNext());
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");
        }
        cursor1.close();

        ArrayAdapter adapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listSectionNames);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(adapter1);
    }

    /**
     * Clears the shown rows first so nothing stale is visible while the request runs, then posts
     * to URL_CHECK_HOLIDAY. Every callback path dismisses the HUD shown here.
     */
    public void getStudentList() {
        attendList.clear();
        if (attendanceAdapter != null) {
            attendanceAdapter.notifyDataSetChanged();
        }

        this.hud.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_CHECK_HOLIDAY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            hud.dismiss();
                            JSONObject object = new JSONObject(response);
                            // The value is discarded; the call only throws when the key is
                            // missing, which sends control to the catch.
                            object.getString("success");

                            // The students are expected as an array under "success". If that value
                            // is not an array, or a row lacks a field read below, the loop stops
                            // there. The rows already added stay in attendList, and the adapter
                            // set-up below is skipped.
                            JSONArray jsonArray = object.getJSONArray("success");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                AttendancePojo attendancePojo = new AttendancePojo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                attendancePojo.setStud_id(jsonObject.getString("stud_id"));
                                attendancePojo.setName(jsonObject.getString("name"));
                                attendancePojo.setGender(jsonObject.getString("gender"));
                                attendancePojo.setRoll_no(jsonObject.getString("roll_no"));
                                attendancePojo.setStandard(jsonObject.getString("standard"));
                                attendancePojo.setSection(jsonObject.getString("section"));
                                // Every student starts as present ("P"). The switch changes this
                                // to "AB" for absent.
                                attendancePojo.setPresenty_status("P");
                                attendancePojo.setParent_id(jsonObject.getString("parent_id"));
                                attendList.add(attendancePojo);
                            }

                            // With zero students no new adapter is made, and any earlier adapter
                            // keeps showing the list cleared above.
                            if (jsonArray.length() > 0) {
                                attendanceAdapter = new AttendanceAdapter();
                                lv_student_list.setAdapter(attendanceAdapter);
                            }


                        } catch (Exception e) {
                            hud.dismiss();
                            e.printStackTrace();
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
                Map<String, String> params = new HashMap<String, String>();
                // The spinners' visible labels are sent as well as the ids.
                params.put("standard", sp_class.getSelectedItem().toString());
                params.put("section", sp_section.getSelectedItem().toString());
                params.put("std_id", standard_id);
                params.put("sec_id", section_id);
                params.put("check_date", attendDate);
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                return params;
            }


        };
        // Uses a 30-second timeout and zero retries, so a slow reply reaches the error listener
        // instead of being posted again. Responses are not cached.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(postRequest);
    }

    /**
     * Posts the submitted rows to the notification endpoint. Both listeners are empty, so the
     * result is never shown to the user. It uses a 90-second timeout with no retries.
     */
    public void sendnotification(final JSONArray data) {

        StringRequest postRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_NOTIFICATION_ON_ATTENDANCE,
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {

                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("presentyData", data.toString());
                return params;
            }
        };
        int socketTimeout = 90000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        postRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(postRequest);

    }

    /**
     * Shows a dialog that cannot be cancelled. OK is the only way out, and it also closes the
     * activity. The isFinishing check keeps a dialog from being shown on an activity that is
     * already closing.
     */
    public void OpenDialog(String message, String msg) {
        if (isFinishing()) return;
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvsure = (TextView) dialog.findViewById(R.id.tvsure);
        TextView tvmsg = (TextView) dialog.findViewById(R.id.tv_msg);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        tvsure.setText(message);
        tvmsg.setText(msg);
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

    public void initView() {
        // The HUD can be cancelled, so the user can hide it while a request is still pending. The
        // callbacks then dismiss it again.
        this.hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        attendList = new ArrayList<>();
        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();
        sqLiteDB = new SQLiteDB(context);
        // Both handles come from one helper, and onDestroy closes that helper.
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        lv_student_list = (ListView) findViewById(R.id.lv_student_list);
        sp_section = (Spinner) findViewById(R.id.sp_section);
        sp_class = (Spinner) findViewById(R.id.sp_class);
        ll_class = (LinearLayout) findViewById(R.id.ll_class);
        ll_section = (LinearLayout) findViewById(R.id.ll_section);
    }

    @Override
    protected void onDestroy() {
        // Closing the helper releases both handles opened in initView.
        sqLiteDB.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Binds attendList to row_attendance rows. getView also installs the submit handler, so
     * btn_submit does nothing until at least one row has been drawn.
     */
    public class AttendanceAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return attendList.size();
        }

        @Override
        public AttendancePojo getItem(int i) {

            return attendList.get(i);
        }

        @Override
        public long getItemId(int i) {

            return i;
        }

        /**
         * Each position has its own view type. A recycled rowView therefore always comes from the
         * same position, and any switch listener already on it targets the same student. For 25
         * students the list keeps 25 types.
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View rowView, final ViewGroup viewGroup) {
            Holder holder;
            // The Holder constructor stores itself as the view's tag, so the getTag below works
            // for new and recycled rows alike.
            if (rowView == null) {
                rowView = View.inflate(context, R.layout.row_attendance, null);
                holder = new Holder(rowView);
            }

            final AttendancePojo data = attendList.get(position);
            holder = (Holder) rowView.getTag();
            holder.tvrollno.setText(data.getRoll_no());
            holder.tvstdname.setText(data.getName());
            // Any status other than "P" or "AB" leaves the switch as it was.
            if (data.getPresenty_status().equals("P"))
                holder.switchButton.setChecked(true);
            else if (data.getPresenty_status().equals("AB"))
                holder.switchButton.setChecked(false);


            // Attached after setChecked, so restoring the state above does not pass through this
            // listener. A toggle writes the status straight into attendList, which the submit
            // reads.
            holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        attendList.get(position).setPresenty_status("P");
                        notifyDataSetChanged();
                    } else {
                        attendList.get(position).setPresenty_status("AB");
                        notifyDataSetChanged();
                    }
                }
            });

            // This handler is reassigned on every getView call. Each copy builds the same payload
            // from the whole attendList, so whichever was set last is the one that runs.
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONArray array = new JSONArray();
                    JSONObject object;
                    for (int i = 0; i < attendList.size(); i++) {
                        // Each student's object repeats the shared class, section, date and
                        // teacher fields. A JSONException leaves out only that student.
                        object = new JSONObject();
                        try {
                            object.put("stud_id", attendList.get(i).getStud_id());
                            object.put("attendDate", attendDate);
                            object.put("Present_status", attendList.get(i).getPresenty_status());
                            object.put("standard", sp_class.getSelectedItem().toString());
                            object.put("section", sp_section.getSelectedItem().toString());
                            object.put("standard_id", standard_id);
                            object.put("section_id", section_id);
                            object.put("teacher_id", new PrefManager(context).getUserID());
                            object.put("teacher_name", new PrefManager(context).getFirstName());
                            object.put("student_name", attendList.get(i).getName());
                            object.put("roll_no", attendList.get(i).getRoll_no());
                            object.put("parent_id", attendList.get(i).getParent_id());
                            array.put(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("presenty ", "array: " + array);
                    sendPresentyStatus(array);

                }

            });


            return rowView;
        }

        /**
         * Posts the payload with the ids, date, teacher id and token, using a 40-second timeout
         * and no retries. Only the string "1" under "success" counts as saved. Any other value is
         * shown as attendance already taken, in a dialog whose OK closes the screen.
         */
        private void sendPresentyStatus(final JSONArray array) {
            hud.show();
            Log.i("datalist", array.toString());
            StringRequest postRequest = new StringRequest(Request.Method.POST, ConnectionUtils.url_sendPresentyStatus,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hud.dismiss();

                            try {
                                Log.v("xxxx", "" + response);
                                JSONObject jsonObject = new JSONObject(response);
                                String success = jsonObject.getString("success");
                                if (success.equals("1")) {
                                    Toast.makeText(context, "Attendance Submitted Successfully", Toast.LENGTH_SHORT).show();
                                    // The notification request is queued from a separate thread,
                                    // and finish runs without waiting for it.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendnotification(array);
                                        }
                                    }).start();
                                    finish();
                                } else {
                                    OpenDialog("Oops!", "Attendance Already Taken");
                                }

                            } catch (Exception e) {
                                // Reached when the response cannot be parsed or lacks "success".
                                // No message is shown, and the screen stays open.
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
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("presentyData", array.toString());
                    params.put("std_id", standard_id);
                    params.put("sec_id", section_id);
                    params.put("attandance_date", attendDate);
                    params.put("teacher_id", new PrefManager(getApplicationContext()).getUserID());
                    params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                    return params;
                }
            };
            postRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyApplication.getInstance().addToReqQueue(postRequest);

        }

        class Holder {
            SwitchCompat switchButton;
            TextView tvrollno, tvstdname;

            /**
             * Looks up the row's three views once and attaches itself as the tag so getView can
             * reuse it.
             */
            public Holder(View view) {
                tvrollno = (TextView) view.findViewById(R.id.tvrollno);
                tvstdname = (TextView) view.findViewById(R.id.tvstdname);
                switchButton = (SwitchCompat) view.findViewById(R.id.switchButton);
                view.setTag(this);
            }

        }
    }
}
