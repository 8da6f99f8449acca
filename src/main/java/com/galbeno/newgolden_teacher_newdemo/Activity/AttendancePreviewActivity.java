/*
 * Shows one day's attendance for a class and section chosen by the teacher, and lets that day's
 * record be opened for editing. Class and section choices come from the local standards and
 * sections tables. Each is loaded into parallel name and id lists whose index 0 is a placeholder.
 * Picking a real section stores its id and calls getAttendaceData, which posts the ids, names,
 * date and access token to the attendance endpoint and rebuilds attendaceDetailPojoList and the
 * present and absent counts from the JSON reply. AttendanceDetailAdapter renders that shared list.
 * The floating button passes the current selection and counts to EditAttendanceActivity when the
 * server's current date equals the viewed date.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.ModelClasses.AttendaceDetailPojo;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendancePreviewActivity extends AppCompatActivity {
    Spinner sp_class, sp_section;
    Cursor cursor, cursor1, cursor2, cursor3;
    Context context;
    /**
     * Name and id lists are kept parallel: a spinner position indexes both, so an entry added to
     * one must be added to the other at the same index.
     */
    List<String> listStandards, listStandardID, listSectionNames, listSectionId;
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;
    SQLiteDB sqLiteDB;
    LinearLayout ll_class, ll2, ll_presenty_status, ll_section, ll_streangth;
    FloatingActionButton floatingActionButton;
    ListView lv_attendance_list, lv_student_list;
    /**
     * standard_id and section_id stay empty until a class and section are picked; current_date is
     * filled only from the server reply and is compared with attendance_date to decide whether
     * editing is allowed.
     */
    String standard_id = "", section_id = "", attendance_date = "", total_student = "", current_date = "",
            check_value = "";

    TextView tv_date, tv_present, tv_absent, tv_total_student;
    /**
     * Rebuilt from each reply and passed as strings to the edit screen.
     */
    int absent = 0, present = 0;
    /**
     * Shared by the reply handler, which refills it, and the adapter, which reads it; clear and
     * notify together so the ListView never reads a size that no longer matches.
     */
    List<AttendaceDetailPojo> attendaceDetailPojoList;

    @Override
    protected void onResume() {
        super.onResume();
        if (!check_value.equals("1")) {
            getAttendaceData();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_preview);
        lv_attendance_list = (ListView) findViewById(R.id.lv_attendance_list);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.fab);
        context = this;
        Intent intent = getIntent();
        attendance_date = intent.getStringExtra("attendance_date");
        // A value of "1" suppresses the fetch that onResume would otherwise make.
        check_value = intent.getStringExtra("check_value");
        attendaceDetailPojoList = new ArrayList<AttendaceDetailPojo>();
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        ll_presenty_status = (LinearLayout) findViewById(R.id.ll_presenty_status);
        ll_streangth = (LinearLayout) findViewById(R.id.ll_streangth);

        tv_present = (TextView) findViewById(R.id.tv_present);
        tv_absent = (TextView) findViewById(R.id.tv_absent);
        tv_total_student = (TextView) findViewById(R.id.tv_total_student);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setText("Date:  " + attendance_date);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Attendance List");
        // Hidden until a reply contains at least one attendance row.
        floatingActionButton.setVisibility(View.GONE);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain string equality, so both dates must arrive in the same format; any other
                // date gets a warning dialog, whose OK button also closes this screen.
                if (current_date.equals(attendance_date)) {
                    Intent intent = new Intent(AttendancePreviewActivity.this, EditAttendanceActivity.class);
                    intent.putExtra("attendance_date", attendance_date);
                    intent.putExtra("std_id", standard_id);
                    intent.putExtra("sec_id", section_id);
                    intent.putExtra("standard", sp_class.getSelectedItem().toString());
                    intent.putExtra("section", sp_section.getSelectedItem().toString());
                    intent.putExtra("total_strength", total_student);
                    intent.putExtra("absent", absent + "");
                    intent.putExtra("present", present + "");
                    // Makes the next onResume, on return from the editor, fetch the updated
                    // record.
                    check_value = "2";
                    startActivity(intent);
                } else {
                    OpenDialog("Warning!", "Cannot update attendance of previous date ");
                }
            }
        });

        listStandards = new ArrayList<String>();
        listStandardID = new ArrayList<String>();
        listSectionNames = new ArrayList<String>();
        listSectionId = new ArrayList<String>();

        sqLiteDB = new SQLiteDB(context);
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();

        sp_section = (Spinner) findViewById(R.id.sp_section);
        sp_class = (Spinner) findViewById(R.id.sp_class);
        ll_class = (LinearLayout) findViewById(R.id.ll_class);
        ll_section = (LinearLayout) findViewById(R.id.ll_section);

        // group by standard_name keeps one row per class name, so a name stored more than once
        // shows once; SQLite takes that group's id from one of its rows.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);

        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                listStandards.add(name);
                listStandardID.add(id);

            }
            while (cursor.moveToNext());
            // The placeholder is inserted only when at least one class exists, so an empty table
            // leaves the spinner with no items. Example: rows A(1), B(2) become [Select Class, A,
            // B] and [select Id, 1, 2].
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");
        }
        cursor.close();


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listStandards);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(adapter);

        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A real class reloads the sections, which gives the section spinner a fresh
                // adapter.
                if (!listStandards.get(position).equals("Select Class")) {
                    getSectionInfo(listStandardID.get(position));
                    ll_section.setVisibility(View.VISIBLE);
                    standard_id = "" + listStandardID.get(position);

                } else {
                    // Going back to the placeholder hides the section picker and every summary
                    // panel, but leaves standard_id and section_id at their last values.
                    ll_section.setVisibility(View.GONE);
                    ll2.setVisibility(View.GONE);
                    ll_presenty_status.setVisibility(View.GONE);
                    ll_streangth.setVisibility(View.GONE);
                    Toast.makeText(context, "Select Class First...", Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A real section stores its id and fetches at once; the placeholder only hides the
                // summary panels.
                if (!listSectionNames.get(position).equals("Select Section")) {
                    ll2.setVisibility(View.VISIBLE);
                    ll_presenty_status.setVisibility(View.VISIBLE);
                    ll_streangth.setVisibility(View.VISIBLE);
                    section_id = "" + listSectionId.get(position);
                    getAttendaceData();

                } else {
                    ll2.setVisibility(View.GONE);
                    ll_presenty_status.setVisibility(View.GONE);
                    ll_streangth.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Fills the section lists for one class from the local sections table, one row per section
     * name, with the same placeholder-at-index-0 layout as the class lists, and hands them to the
     * section spinner through a new adapter. Both lists are cleared first, so a class with no
     * sections leaves the spinner empty.
     */
    public void getSectionInfo(String std_id) {
        listSectionNames.clear();
        listSectionId.clear();
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{std_id});
        if (cursor1.moveToFirst()) {
            do {
                String id = cursor1.getString(0);
                String name = cursor1.getString(1);
                listSectionNames.add(name);
                listSectionId.add(id);
            }
            while (cursor1.moveToNext());
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");
        }
        cursor1.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listSectionNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(adapter);

    }

    /**
     * Resets the totals, empties the shared list and refreshes any existing adapter before
     * sending, so old rows vanish while the request is in flight. The request goes on the app-wide
     * Volley queue, and Volley delivers both listeners on the main thread, where they update
     * views.
     */
    public void getAttendaceData() {
        total_student = "0";
        absent = 0;
        present = 0;
        attendaceDetailPojoList.clear();
        notifyAttendanceList();


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ConnectionUtils.URL_ATTENDANCE_DETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list and counters are cleared again here, because another request's
                        // response may have filled them after the reset in getAttendaceData.
                        attendaceDetailPojoList.clear();
                        absent = 0;
                        present = 0;
                        notifyAttendanceList();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.i("", "onResponse: " + jsonObject.toString());
                            JSONArray jsonArray = jsonObject.getJSONArray("attendance_details");
                            total_student = jsonObject.getString("total_student");
                            current_date = jsonObject.getString("current_date");
                            // Each row is copied field by field; a missing key throws and lands in
                            // the catch below, leaving the rows parsed so far in the list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                AttendaceDetailPojo attendaceDetailPojo = new AttendaceDetailPojo();
                                attendaceDetailPojo.setAttendance_id(object.getString("attendance_id"));
                                attendaceDetailPojo.setStandard_id(object.getString("standard_id"));
                                attendaceDetailPojo.setStandard(object.getString("standard"));
                                attendaceDetailPojo.setSection_id(object.getString("section_id"));
                                attendaceDetailPojo.setSection_name(object.getString("section_name"));
                                attendaceDetailPojo.setStudent_id(object.getString("student_id"));
                                attendaceDetailPojo.setStudent_name(object.getString("student_name"));
                                attendaceDetailPojo.setAttendance_date(object.getString("attendance_date"));
                                String status = object.getString("status");
                                attendaceDetailPojo.setStatus(status);
                                attendaceDetailPojo.setRoll_no(object.getString("roll_no"));
                                attendaceDetailPojo.setTotal_student(total_student);


                                // Only exact "AB" and "P" are counted, so another status adds to
                                // neither total. Each row stores the running totals at its
                                // position: for P, AB, P the third row holds present 2, absent 1.
                                if (status.equals("AB")) {
                                    absent++;
                                }
                                if (status.equals("P")) {
                                    present++;
                                }
                                attendaceDetailPojo.setTotal_absent(absent);
                                attendaceDetailPojo.setTotal_present(present);
                                attendaceDetailPojoList.add(attendaceDetailPojo);

                                tv_present.setText("Present: " + present);
                                tv_absent.setText("Absent: " + absent);
                            }
                            ll2.setVisibility(View.VISIBLE);
                            ll_presenty_status.setVisibility(View.VISIBLE);
                            ll_streangth.setVisibility(View.VISIBLE);

                            // The adapter is set only when there is at least one row, so
                            // getViewTypeCount, which equals the row count, is one or more when
                            // the ListView reads it. An empty reply keeps any earlier adapter, now
                            // showing the cleared list, and hides the edit button.
                            if (jsonArray.length() > 0) {
                                floatingActionButton.setVisibility(View.VISIBLE);
                                AttendanceDetailAdapter adapter = new AttendanceDetailAdapter();
                                lv_attendance_list.setAdapter(adapter);
                            } else {
                                floatingActionButton.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            // Refreshing here makes the list match whatever rows were added before
                            // the error.
                            e.printStackTrace();
                            notifyAttendanceList();
                            Toast.makeText(context, "Could not load attendance", Toast.LENGTH_LONG).show();
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The list stays empty, as it was cleared before sending.
                        Toast.makeText(context, "Could not connect", Toast.LENGTH_LONG).show();

                        Log.e("Volley", volleyError.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley sends the request, so it takes the ids and spinner selections
                // as they are at that moment; both getSelectedItem calls need their spinner to
                // hold an item.
                Map<String, String> params = new HashMap<String, String>();
                params.put("std_id", standard_id);
                params.put("sec_id", section_id);
                params.put("attendance_date", attendance_date);
                params.put("sec_name", sp_section.getSelectedItem().toString());
                params.put("std_name", sp_class.getSelectedItem().toString());
                PrefManager prefManager = new PrefManager(getApplicationContext());
                params.put("accesstoken", prefManager.getAccessToken());
                return params;
            }
        };

        //Disabling retry Policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so every call reaches the server; with the zero retry count set above, a
        // request gets a single 30-second attempt.
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }


    /**
     * Before the first non-empty reply the ListView has no adapter, so there is nothing to notify.
     */
    private void notifyAttendanceList() {
        if (lv_attendance_list.getAdapter() != null) {
            ((BaseAdapter) lv_attendance_list.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the helper that opened both the read and write handles used by the queries above.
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
     * Reads attendaceDetailPojoList directly, so it shows the list's current contents and needs
     * notifyDataSetChanged after each change.
     */
    public class AttendanceDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return attendaceDetailPojoList.size();
        }

        @Override
        public AttendaceDetailPojo getItem(int position) {
            return attendaceDetailPojoList.get(position);
        }


        /**
         * getItemViewType is not overridden, so every row still reports type 0 and views are
         * recycled across rows.
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Holder holder;
            // The Holder constructor tags the new view with itself, so the getTag call below works
            // for both fresh and recycled views.
            if (convertView == null) {
                view = View.inflate(context, R.layout.row_attendance_details, null);
                holder = new Holder(view);

            }
            AttendaceDetailPojo attendaceDetailPojo = attendaceDetailPojoList.get(position);
            holder = (Holder) view.getTag();

            holder.tvrollno.setText(attendaceDetailPojo.getRoll_no());
            holder.tvstdname.setText(attendaceDetailPojo.getStudent_name());
            // Every row carries the same total, so the strength label is rewritten with that value
            // whenever any row is drawn.
            tv_total_student.setText("Strength:  " + attendaceDetailPojo.getTotal_student());
            // Only "P" (green) and "AB" (red) are styled; any other status leaves the cell's text
            // and colours as they were.
            if (attendaceDetailPojo.getStatus().equals("P")) {
                holder.tvattendace.setText(attendaceDetailPojo.getStatus());
                holder.tvattendace.setTextColor(getResources().getColor(R.color.White));
                holder.tvattendace.setBackgroundColor(getResources().getColor(R.color.lightGreen));
            } else if (attendaceDetailPojo.getStatus().equals("AB")) {
                holder.tvattendace.setText(attendaceDetailPojo.getStatus());
                holder.tvattendace.setTextColor(getResources().getColor(R.color.White));
                holder.tvattendace.setBackgroundColor(getResources().getColor(R.color.lightRed));
            }

            return view;
        }


        /**
         * Caches the three row TextViews so recycled views skip findViewById.
         */
        class Holder {
            TextView tvrollno, tvstdname, tvattendace;

            public Holder(View view) {
                tvrollno = (TextView) view.findViewById(R.id.tvrollno);
                tvstdname = (TextView) view.findViewById(R.id.tvstdname);
                tvattendace = (TextView) view.findViewById(R.id.tvattendace);
                view.setTag(this);
            }
        }
    }

    /**
     * Shows an alert with a warning icon that cannot be cancelled by back or an outside touch; its
     * only exit is OK, which dismisses it and finishes this activity, returning to the previous
     * screen.
     */
    public void OpenDialog(String strPurpose, String strMessage) {
        // Avoids showing a window for an activity that is already closing.
        if (isFinishing()) return;
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvSure = (TextView) dialog.findViewById(R.id.tvsure);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
        ImageView ivAlert = (ImageView) dialog.findViewById(R.id.ivalert);
        Button btnDone = (Button) dialog.findViewById(R.id.btn_ok);

        Glide.with(context).load(R.drawable.warning).into(ivAlert);

        tvSure.setText(strPurpose);
        tvMsg.setText(strMessage);

        dialog.show();

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

}
