/*
 * Collects one mark per student for a single test and posts them as a JSON array. onCreate reads
 * the test and class extras, then checkForUploadedMarks asks the server whether marks already
 * exist for the test. If they do, a dialog ends the screen; otherwise getStudentList fills the
 * shared list and attaches the adapter, whose rows write each typed value back into that student's
 * StudentDetails. The upload button turns the list into one JSON object per student, checks each
 * mark against the maximum, and hands the array to UploadMarks.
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
import android.view.LayoutInflater;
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
import com.galbeno.newgolden_teacher_newdemo.ModelClasses.StudentDetails;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list, the progress HUD and the context are shared by the network callbacks, the adapter and
 * the upload button, and are all created in initView.
 */
public class TestMarksActivity extends AppCompatActivity {
    KProgressHUD hud;
    StudentDetails item;
    TestClassAdapter testClassAdapter;
    List<StudentDetails> list;
    String std_id,sec_id,subject,standard,section,test_date;
    int listPosititon;
    Map<String,String> marks_details;
    Context context;
    ListView lv_marks;
    Button btn_upload;
    String test_title,test_id,test_mark;




    /**
     * The order here matters: initView must run before checkForUploadedMarks, because the request
     * shows the HUD and its callbacks use the context and list set up there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_marks);
        initView();
        Intent intent=getIntent();
        lv_marks.setItemsCanFocus(true);

        test_id=intent.getStringExtra("test_id");
        std_id=intent.getStringExtra("std_id");
        sec_id=intent.getStringExtra("sec_id");
        standard=intent.getStringExtra("standard");
        subject=intent.getStringExtra("subject");
        section=intent.getStringExtra("section");
        test_date=intent.getStringExtra("test_date");
        test_title=intent.getStringExtra("test_title");
        test_mark=intent.getStringExtra("test_mark");


        // The adapter is built now but only attached to the ListView after the student list has
        // loaded, so it never runs against a half-filled list.
        testClassAdapter = new TestClassAdapter();

        checkForUploadedMarks();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Upload Marks");

        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array is built from the rows the ListView reports, which equals the loaded
                // students once the adapter is attached; if no adapter was ever set, the ListView
                // reports zero rows and an empty array is posted.
                JSONArray jsonArray=new JSONArray();
                for(int position=0;position<lv_marks.getCount();position++){
                    JSONObject jsonObjectdata=new JSONObject();
                    try {
                        jsonObjectdata.put("teacher_id", new PrefManager(context).getUserID());
                        jsonObjectdata.put("teacher_name", new PrefManager(context).getFirstName());
                        jsonObjectdata.put("subject",subject);
                        jsonObjectdata.put("test_id",test_id);
                        jsonObjectdata.put("test_title", test_title);
                        jsonObjectdata.put("standard_id", std_id);
                        jsonObjectdata.put("standard", standard);
                        jsonObjectdata.put("section_id",sec_id);
                        jsonObjectdata.put("section_name",section);
                        // Each student's mark comes from their StudentDetails, which the row's
                        // TextWatcher keeps in step with the text typed into that row's field.
                        jsonObjectdata.put("student_id", list.get(position).getStud_id());
                        jsonObjectdata.put("student_name", list.get(position).getName());
                        jsonObjectdata.put("mark",list.get(position).getMarks());
                        jsonObjectdata.put("test_date",test_date);
                        jsonObjectdata.put("test_mark",test_mark);

                        // A mark above the maximum stops the whole click, so nothing is sent. For
                        // example, test_mark "50" and a mark of "55" gives 50 >= 55, which is
                        // false, so the toast shows and no rows are uploaded. A value that does
                        // not parse, such as the untouched empty mark "", throws inside this try,
                        // and that row is included without the check.
                        try{
                            if(!(Double.parseDouble(test_mark)>=Double.parseDouble(list.get(position).getMarks()))){
                                Toast.makeText(context," Obtained mark can not be \ngreater than maximum marks ",Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }catch (Exception e){
                        }



                        jsonArray.put(jsonObjectdata);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                Log.i("json","jsonArray: "+jsonArray.toString());
                UploadMarks(jsonArray);

            }
        });
    }

    /**
     * Creates the shared state that the rest of the class relies on; it must run before any
     * request is made or any row is drawn.
     */
    public void initView() {
        lv_marks=findViewById(R.id.lv_marks);
        lv_marks.setItemsCanFocus(true);
        context=this;
        list=new ArrayList<>();
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        btn_upload=findViewById(R.id.btn_upload);
        // Letting the rows' EditText children take focus is what lets the teacher type inside list
        // items.
        lv_marks.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * The first step after the screen opens decides between blocking entry and loading students.
     */
    public void checkForUploadedMarks() {
        hud.show();
        StringRequest req = new StringRequest(Request.Method.POST,ConnectionUtils.URL_CHECK_UPLOADED_MARKS ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();

                        marks_details = new HashMap<>();
                        try {
                            JSONObject jObj = new JSONObject(response);

                            // A success value of "1" means marks for this test already exist, and
                            // the dialog shown then finishes the activity. Any other value goes on
                            // to load the students. A missing key throws JSONException and lands
                            // in the toast below.
                            if (jObj.getString("success").equals("1")){
                               OpenDialog("Alert","Marks Already Uploaded For This Test");
                            }
                            else{
                                getStudentList();
                            }

                        } catch (JSONException e) {
                            hud.dismiss();
                            Toast.makeText(context, "Could not check uploaded marks", Toast.LENGTH_LONG).show();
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

                Map<String, String> params = new HashMap<String, String>();

                params.put("test_id", test_id);
                // The access token is read from preferences when Volley builds the body, not when
                // the request object is created.
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                return params;
            }

        };
        // A 30 second timeout with zero retries means a slow server goes straight to the error
        // listener instead of sending the check again.
        req.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        req.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(req);
    }

    /**
     * Fills the shared list from the "student_details" array, then attaches the adapter so the
     * rows appear.
     */
    public void getStudentList() {
        hud.show();
        StringRequest req = new StringRequest(Request.Method.POST,ConnectionUtils.URL_GET_STUDENTS ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();

                        marks_details = new HashMap<>();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            JSONArray jsonArray =jObj.getJSONArray("student_details");
                            for(int i=0;i<jsonArray.length();i++){
                                StudentDetails studentDetails =new StudentDetails();
                                JSONObject jsonObject=jsonArray.getJSONObject(i);

                                studentDetails.setStud_id(jsonObject.getString("stud_id"));
                                studentDetails.setName(jsonObject.getString("name"));
                                studentDetails.setGender(jsonObject.getString("gender"));
                                studentDetails.setRoll_no(jsonObject.getString("roll_no"));
                                studentDetails.setStandard(jsonObject.getString("standard"));
                                studentDetails.setSection(jsonObject.getString("section"));
                                // Marks start as an empty string rather than null, so each field
                                // opens blank and the upload check skips any row left untouched.
                                studentDetails.setMarks("");
                                list.add(studentDetails);
                                marks_details.put("position",""+i);
                                marks_details.put("marks","");
                            }
                            // Setting the adapter only after the loop means the view type count
                            // the ListView reads now matches the number of loaded students.
                            lv_marks.setAdapter(testClassAdapter);


                        } catch (JSONException e) {
                            // A parse error partway through leaves the students added so far in
                            // the list but no adapter attached, so the screen shows no rows.
                            hud.dismiss();
                            Toast.makeText(context, "Could not load students", Toast.LENGTH_LONG).show();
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

                Map<String, String> params = new HashMap<String, String>();
                params.put("std_id", std_id );
                params.put("sec_id", sec_id);
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                return params;
            }

        };
        // Same single-attempt 30 second policy as the upload check.
        req.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        req.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(req);
    }

    /**
     * Posts the whole array as one "MarksData" form field together with the access token. A "1"
     * success ends the screen through the dialog; any other reply only shows a toast, so the
     * teacher can retry.
     */
    public void  UploadMarks(final JSONArray jsonArray){
        hud.show();
        Log.i("datalist",jsonArray.toString());
        StringRequest req = new StringRequest(Request.Method.POST,ConnectionUtils.URL_UPLOAD_MARKS ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            if (jObj.getString("success").equals("1")){
                                OpenDialog("Success","Marks Uploaded Successfully");
                            }
                            else{
                                Toast.makeText(context,"Could not Upload",Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            hud.dismiss();
                            Toast.makeText(context,"Could not confirm upload",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            Log.i("exception",""+e);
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

                Map<String, String> params = new HashMap<String, String>();
                params.put("MarksData", jsonArray.toString());
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                return params;
            }

        };
        // The upload gets a longer 40 second timeout than the lookups, still with no retries.
        req.setRetryPolicy(new DefaultRetryPolicy(40000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToReqQueue(req);

    }

    /**
     * Shows a modal message whose only way out is its button, which also finishes the activity, so
     * both "already uploaded" and "uploaded" leave the screen.
     */
    public void OpenDialog(String titles, String messages){
        // Skipping the dialog when the activity is closing avoids showing a window on an activity
        // that is going away, for example when a network reply arrives after the user has left.
        if (isFinishing()) return;
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_alert_dialog);
        // Disabling cancel and outside touches forces the button path, so the activity always
        // finishes when the dialog closes.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // set the custom dialog components - title, message and button
        TextView title =  dialog.findViewById(R.id.tvsure);
        TextView message =  dialog.findViewById(R.id.tv_msg);
        Button dialogButton =dialog.findViewById(R.id.btn_ok);
        title.setText(titles);
        message.setText(messages);
        dialog.show();
        // if button is clicked, close the custom dialog and the activity
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();

            }
        });

        dialog.show();
    }

    /**
     * Binds one editable mark row per student and feeds edits straight back into the shared list.
     */
    public class TestClassAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        /**
         * Caches the row's views and the one TextWatcher currently attached to its EditText, so
         * that watcher can be removed before the row is bound again.
         */
        class Holder {
            TextView tvrollno;
            TextView tvstdname;
            EditText et_marks;
            TextWatcher watcher;

        }

        public TestClassAdapter() {
            // The inflater comes from the activity's system service, so the adapter depends on the
            // enclosing activity's context.
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            notifyDataSetChanged();
        }

        public int getCount() {
            return list.size();
        }

        public StudentDetails getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Giving every position its own view type means the ListView only hands back a recycled
         * view built for the same position, so a row's EditText is never reused for another
         * student. Math.max keeps the count at least 1, because a view type count of zero is not
         * allowed.
         */
        @Override
        public int getViewTypeCount() {
            return Math.max(1, getCount());
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Restores the row's texts from the list each time it is bound, so what is shown always
         * follows the stored mark and not leftover text in a reused view.
         */
        public View getView(final int position, View convertView, ViewGroup arg2) {
            lv_marks.setItemsCanFocus(true);
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.row_test_marks, null);
                holder.tvrollno = convertView.findViewById(R.id.tvrollno);
                holder.tvstdname =  convertView.findViewById(R.id.tvstdname);
                holder.et_marks = convertView.findViewById(R.id.et_marks);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            item=list.get(position);
            // The EditText's id is set to the row position.
            holder.et_marks.setId(position);
            holder.tvrollno.setText(item.getRoll_no());
            holder.tvstdname.setText(item.getName());

            // A rebound row drops the watcher it had before, so each EditText holds one watcher,
            // for its own position.
            if (holder.watcher != null) {
                holder.et_marks.removeTextChangedListener(holder.watcher);
            }
            // The watcher captures the final position, so edits in this field update only that
            // student. For example, typing "42" in row 3 stores "42" as the marks of list element
            // 3.
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    list.get(position).setMarks(s.toString());

                }
            };
            // The watcher is attached before setText below, so restoring the text also writes the
            // same value back into the list, which leaves it unchanged.
            holder.et_marks.addTextChangedListener(holder.watcher);


            // Loaded students always have a non-null mark, starting at "", so the "0" branch only
            // applies to a StudentDetails whose marks were never set.
            if (list.get(position).getMarks() != null) {
                holder.et_marks.setText(list.get(position).getMarks());
            } else {
                holder.et_marks.setText("0");
            }
            return convertView;

        }
    }



    /**
     * The action-bar up arrow enabled in onCreate closes the screen directly.
     */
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

}
