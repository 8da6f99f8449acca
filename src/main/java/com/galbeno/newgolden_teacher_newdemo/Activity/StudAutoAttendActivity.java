/*
 * Lets a teacher pick a class and section from local SQLite tables, loads that section's students
 * with each one's in/out status for a date from the server, and posts the edited present/absent
 * list back. onCreate reads the date from the launching intent and calls initView. It then fills
 * the class spinner. Choosing a class fills the section spinner, and choosing a section triggers
 * the student fetch. The fetch fills attendList and installs an AttendanceAdapter, whose row
 * switches rewrite entries of attendList. The submit button serializes attendList, posts it, then
 * queues a notification request and closes the screen on success. standard_id, section_id,
 * attendDate, attendList and the two spinners are shared state read by both server requests and
 * the submit handler.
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

public class StudAutoAttendActivity extends AppCompatActivity {


    Context context;
    View headerview;
    KProgressHUD hud;
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseRead, sqLiteDatabaseWrite;
    Cursor standardCursor;
    /**
     * Holds one entry per student from the last fetch, with status "P" or "AB". The adapter, the
     * row switches and the submit handler all read or write this same list.
     */
    List<AttendancePojo> attendList;
    Cursor studentCursor,
            sectionCursor, attendCursor;
    ListView lv_student_list;
    Button btn_submit;
    AttendanceAdapter attendanceAdapter;



    Spinner sp_class, sp_section;
    /**
     * Names and IDs are parallel lists, so index i in one matches index i in the other. After a
     * load, slot 0 of each holds a placeholder, and every real entry is shifted up by one.
     */
    List<String > listStandards, listStandardID, listSectionNames, listSectionId;
    LinearLayout ll_class, ll_section;
    /**
     * The IDs stay empty until a non-placeholder item is chosen. attendDate is null when the
     * intent carries no "attendDate" extra.
     */
    String standard_id = "", section_id = "",
            attendDate="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stud_auto_attend);
        context = StudAutoAttendActivity.this;
        Intent intent = getIntent();
        attendDate = intent.getStringExtra("attendDate");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Attendance");

        // Must run before the queries below, because it opens sqLiteDatabaseRead and creates the
        // lists they fill.
        initView();


        // Grouping by standard_name yields one row per distinct class name, so duplicate names
        // appear only once in the spinner.
        standardCursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        if(standardCursor.moveToFirst())
        {
            do
            {
                String standard_id = standardCursor.getString(0);
                String standard_name = standardCursor.getString(1);
                listStandards.add(standard_name);
                listStandardID.add(standard_id);
            }while (standardCursor.moveToNext());
            // Placeholders are inserted only when at least one row exists, which keeps names and
            // IDs aligned. With an empty table the spinner has no items at all.
            listStandards.add(0,"Select Class");
            listStandardID.add(0,"select Id");
        }
        standardCursor.close();
        ArrayAdapter spam = new ArrayAdapter(context, android.R.layout.simple_spinner_item, listStandards);
        spam.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(spam);


        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // This also runs for the initial selection of position 0, which shows the toast.
                // Example: picking position 2 takes listStandardID.get(2), the ID from the second
                // database row, because the placeholder shifted every row by one.
                if (!listStandards.get(i).equals("Select Class")) {
                    getSectionInfo(listStandardID.get(i));
                    ll_section.setVisibility(View.VISIBLE);
                    standard_id = listStandardID.get(i) + "";
                } else {
                    // Hiding the section row leaves section_id and the student list as they were.
                    ll_section.setVisibility(View.GONE);
                    Toast.makeText(context,"Select Class First..."
                            , Toast.LENGTH_SHORT).show();
                    }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // There is no else branch, so choosing the section placeholder keeps the previous
                // section_id and student list.
                if (!listSectionNames.get(i).equals("Select Section")) {
                    section_id = listSectionId.get(i) + "";
                    getStudentList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    public void getSectionInfo(String standardId)
    {

        // Clearing first makes a class change replace the sections rather than append to them. The
        // new adapter below resets the section spinner to position 0.
        listSectionNames.clear();
        listSectionId.clear();

        // Same grouping as the class query: one row per distinct section name within the chosen
        // standard.
        sectionCursor = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{String.valueOf(standardId)});

        if(sectionCursor.moveToFirst())
        {
            do
            {
                String section_id = sectionCursor.getString(0);
                String section_name = sectionCursor.getString(1);
                listSectionNames.add(section_name);
                listSectionId.add(section_id);
            }while (sectionCursor.moveToNext());
            // Same alignment rule as the class lists. With no sections for the class, the spinner
            // is empty and has no placeholder.
            listSectionNames.add(0,"Select Section");
            listSectionId.add(0,"Select Section Id");
        }
        sectionCursor.close();

        ArrayAdapter spam = new ArrayAdapter(context, android.R.layout.simple_spinner_item, listSectionNames);
        spam.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(spam);
    }

    public void getStudentList()
    {
        // Clearing and notifying the current adapter blanks the old rows at once, before the
        // request returns.
        attendList.clear();
        if (attendanceAdapter != null) {
            attendanceAdapter.notifyDataSetChanged();
        }
        hud.show();
        // The reply is either success "0", meaning a holiday on the chosen date, or success
        // holding an array of student objects.
        StringRequest request = new StringRequest(Request.Method.POST , ConnectionUtils.URL_GET_STUDNET_LIST,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    hud.dismiss();
                    JSONObject object = new JSONObject(response);
                    // getString also accepts an array value and returns its JSON text, which is
                    // never "0". The else branch then reads the same key as an array.
                    if(object.getString("success").equals("0"))
                    {
                        OpenDialog("Oops!", "There is an Holiday on Selected Date");
                    }
                    else{
                        // A success value that is neither "0" nor an array makes getJSONArray
                        // throw. The catch below handles it, and the list stays empty.
                        JSONArray feedsarray = object.getJSONArray("success");

                        for(int i=0;i<feedsarray.length();i++)
                        {
                            AttendancePojo attendancePojo = new AttendancePojo();
                            JSONObject feesobj = feedsarray.getJSONObject(i);
                            attendancePojo.setStud_id(feesobj.getString("stud_id"));
                            attendancePojo.setName(feesobj.getString("name"));
                            attendancePojo.setGender(feesobj.getString("gender"));
                            attendancePojo.setRoll_no(feesobj.getString("roll_no"));
                            attendancePojo.setStandard(feesobj.getString("standard"));
                            attendancePojo.setSection(feesobj.getString("section"));
                            // Only "in" maps to present. Any other value maps to absent. A missing
                            // key throws and abandons the rest of the parse.
                            if(feesobj.getString("presentstatus").toString().equals("in"))
                            {
                                attendancePojo.setPresenty_status("P");
                            }else{
                                attendancePojo.setPresenty_status("AB");
                            }
                            attendancePojo.setParent_id(feesobj.getString("parent_id"));


                            attendList.add(attendancePojo);
                        }

                        // A fresh adapter is needed per fetch because ListView reads
                        // getViewTypeCount only in setAdapter, and here that count equals the row
                        // count. An empty array leaves the old, now-cleared adapter in place.
                        if(feedsarray.length()>0) {
                            attendanceAdapter = new AttendanceAdapter();
                            lv_student_list.setAdapter(attendanceAdapter);
                        }
                    }


                } catch (Exception e) {
                    // Parse failures only dismiss the HUD and log the error. The user sees no
                    // message.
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

                // Volley calls this when the request is sent, so the spinner texts and IDs are
                // read at that moment, not when getStudentList was called.
                HashMap<String, String> params = new HashMap<>();

                params.put("standard", sp_class.getSelectedItem().toString());
                params.put("section", sp_section.getSelectedItem().toString());
                params.put("std_id", standard_id);
                params.put("sec_id", section_id);
                params.put("check_date", attendDate);
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());

                return params;
            }
        };

        // A 30-second timeout with zero retries, so the POST is never re-sent automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);

    }

    public void OpenDialog(String Title, String msg){
        // Responses can arrive after the activity has started closing. Showing a dialog then would
        // target a window that is going away.
        if (isFinishing()) return;

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_alert_dialog);
        // The dialog cannot be dismissed by back or outside touch. The OK button is the only way
        // out, and it also closes the activity.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // set the custom dialog components - title, message and button
        TextView tvsure = (TextView) dialog.findViewById(R.id.tvsure);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);

        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        // if ok button is clicked, close the dialog and the activity

        tvsure.setText(Title);
        tv_msg.setText(msg);
        dialog.show();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // Both the holiday message and the already-taken message end the screen this way.
                finish();
            }
        });
        dialog.show();
    }


    public void initView()
    {
        // The HUD is cancellable by the user, but cancelling it does not cancel any queued
        // request.
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        btn_submit = findViewById(R.id.btn_submit);
        attendList = new ArrayList<>();
        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();
        sqLiteDB = new SQLiteDB(context);
        // Both handles come from the same SQLiteDB helper. Only the read handle is queried in this
        // class.
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();

        lv_student_list = findViewById(R.id.lv_student_list);
        sp_section = findViewById(R.id.sp_section);
        sp_class = findViewById(R.id.sp_class);
        ll_class = findViewById(R.id.ll_class);
        ll_section = findViewById(R.id.ll_section);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {

            // The action-bar up arrow closes the screen without saving anything.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Binds rows directly from attendList and reads the activity's fields. It also owns the submit
     * and notification requests, since the submit listener is wired while rows are bound.
     */
    public class AttendanceAdapter extends BaseAdapter
    {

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
            // The position doubles as the ID, so IDs change if attendList is reordered.
            return i;
        }

        // every row is its own view type, so rows are never recycled into other positions
        @Override
        public int getItemViewType(final int position) {
            // Together with getViewTypeCount, this gives ListView one scrap pool per position. A
            // recycled view only ever comes back to its own row.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // ListView reads this once in setAdapter. getStudentList installs an adapter only when
            // there is at least one row, so this is not zero at that moment.
            return getCount();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {


            // The Holder constructor stores itself as the view's tag, so the local variable is not
            // needed afterwards.
            if(view==null)
            {
                view = View.inflate(context, R.layout.row_attendance, null);
                Holder holder = new Holder(view);
            }

            final AttendancePojo pojoClass = getItem(position);
            final Holder tag = (Holder) view.getTag();

            tag.tvrollno.setText(pojoClass.getRoll_no());
            tag.tvstdname.setText(pojoClass.getName());

            // A status other than "P" or "AB" leaves the switch in whatever state the view already
            // had.
            if(pojoClass.getPresenty_status().equals("P"))
            {
                tag.switchButton.setChecked(true);
            }else if(pojoClass.getPresenty_status().equals("AB"))
            {
                tag.switchButton.setChecked(false);
            }

            // The listener is replaced on every bind and captures this row's position. Each toggle
            // writes that entry of attendList and rebinds the list.
            tag.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if(b)
                    {
                        attendList.get(position).setPresenty_status("P");
                        notifyDataSetChanged();

                    }
                    else {
                        attendList.get(position).setPresenty_status("AB");
                        notifyDataSetChanged();
                    }
                }
            });

            // The submit listener is reassigned on every row bind, and each copy does the same
            // work. Until a row has been bound, the button has no listener.
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Builds one object per student. The date, class, section and teacher fields
                    // repeat in each object, and all values are read at click time.
                    JSONArray jsonArray = new JSONArray();
                    for(int i = 0; i<attendList.size(); i++)
                    {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("stud_id",attendList.get(i).getStud_id());
                            jsonObject.put("attendDate",attendDate);
                            jsonObject.put("Present_status",attendList.get(i).getPresenty_status());
                            jsonObject.put("standard",sp_class.getSelectedItem().toString());
                            jsonObject.put("section",sp_section.getSelectedItem().toString());
                            jsonObject.put("standard_id",standard_id);
                            jsonObject.put("section_id",section_id);
                            // A new PrefManager is created for each field and each student. These
                            // reads return the same teacher data every time.
                            jsonObject.put("teacher_id",new PrefManager(context).getUserID());
                            jsonObject.put("teacher_name",new PrefManager(context).getFirstName());
                            jsonObject.put("student_name",attendList.get(i).getName());
                            jsonObject.put("roll_no",attendList.get(i).getRoll_no());
                            jsonObject.put("parent_id",attendList.get(i).getParent_id());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    Log.i("presenty ", "array: "+jsonArray);
                    // Runs even when attendList is empty, posting an empty array.
                    sendPresentyStatus(jsonArray);


                }
            });

            return view;
        }

        class Holder
        {
            TextView tvrollno, tvstdname;
            SwitchCompat switchButton;
            public Holder(View view)
            {
                tvrollno = view.findViewById(R.id.tvrollno);
                tvstdname = view.findViewById(R.id.tvstdname);
                switchButton = view.findViewById(R.id.switchButton);
                view.setTag(this);
            }
        }

        /**
         * Fire-and-forget: both listeners are empty, so the result and any error are ignored.
         */
        public void sendnotification(final JSONArray jsonArray)
        {
            StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_NOTIFICATION_ON_ATTENDANCE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    HashMap<String , String > params = new HashMap<>();
                    // Sends the same array that was submitted for attendance.
                    params.put("presentyData", jsonArray.toString());
                    return params;
                }
            };

            // A 90-second timeout with no retries, so the POST is sent at most once.
            request.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            MyApplication.getInstance().addToReqQueue(request);
        }

        /**
         * Posts the student array together with the standard and section IDs, the date, the access
         * token and the teacher ID.
         */
        private void sendPresentyStatus(final JSONArray DataList)
        {
            hud.show();
            Log.i("datalist",DataList.toString());

            StringRequest request = new StringRequest(Request.Method.POST,ConnectionUtils.url_sendPresentyStatus, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    hud.dismiss();
                    try{
                        JSONObject object = new JSONObject(response);
                        String success = object.getString("success");
                        Log.v("xxxx", success);
                        // Only "1" counts as success. Any other value, such as "0", shows the
                        // already-taken dialog.
                        if(success.equals("1"))
                        {
                            Toast.makeText(context,"Attendance Submitted Successfully", Toast.LENGTH_SHORT).show();
                            // The notification request is queued from a new thread, and finish
                            // runs immediately. The screen closes without waiting for that
                            // request.
                            new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            sendnotification(DataList);
                                        }
                                    }
                            ).start();
                            finish();
                        }
                        else{

                           // The dialog's OK button finishes the activity, so after this message
                           // nothing is resubmitted from this screen.
                           OpenDialog("Oops!", "Attendance Already Taken");
                        }

                    }catch (Exception e)
                    {
                        // Malformed replies only dismiss the HUD and log. The activity stays open,
                        // so the user can press submit again.
                        hud.dismiss();
                        e.printStackTrace();
                        Log.i("exception", ""+e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    hud.dismiss();
                    Toast.makeText(context, "Could not connect", Toast.LENGTH_LONG).show();
                    Log.e("Volley", error.toString());
                }
            }){
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("presentyData", DataList.toString());
                    params.put("std_id", standard_id);
                    params.put("sec_id", section_id);
                    params.put("attandance_date", attendDate);
                    params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                    params.put("teacher_id", new PrefManager(getApplicationContext()).getUserID());

                    return params;
                }
            };
            // A 40-second timeout with no retries. Unlike the other two requests, caching is left
            // at Volley's default here.
            request.setRetryPolicy(new DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyApplication.getInstance().addToReqQueue(request);

        }
    }
}
