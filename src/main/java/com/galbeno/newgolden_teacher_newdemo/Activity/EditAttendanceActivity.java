/*
 * Loads the saved attendance of one class section for one date from the server, shows each student
 * as a row with a present/absent switch, and posts the edited list back. onCreate reads the class
 * and date from the launching Intent, builds the views, then getPresentyData posts them to the
 * details endpoint. Its response fills attendaceDetailPojoList, which the inner adapter both
 * displays and changes as switches flip. The update button, wired by the adapter, turns that same
 * list into a JSON array that UpdateAttendance posts. Both requests go through the
 * application-wide Volley queue, with the one progress HUD shown while each is in flight.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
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
import com.galbeno.newgolden_teacher_newdemo.ModelClasses.AttendaceDetailPojo;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for editing one day's attendance of a single standard and section; all state lives in the
 * fields below and is shared with the inner adapter.
 */
public class EditAttendanceActivity extends AppCompatActivity {

    TextView tv_date, tv_absent, tv_present, tv_total_student;
    ListView lv_attendance;
    Button btn_update;
    /**
     * Values copied from the launching Intent in onCreate; the ids, names and date are sent with
     * both requests, and total_strength is only shown in the header.
     */
    String attendance_date = "", std_id = "", sec_id = "", standard = "", section = "",
            total_strength = "", absent = "", present = "";
    /**
     * Rows from the last details response, in server order; the adapter reads and edits this list
     * directly, so it is the source for the update payload.
     */
    List<AttendaceDetailPojo> attendaceDetailPojoList;
   /**
    * One HUD reused for both requests: shown before each request is queued and dismissed in every
    * response and error path.
    */
   KProgressHUD hud;
   Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_attendance);

        // The home arrow is handled in onOptionsItemSelected, where it closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Attendance");

        // getStringExtra returns null for any extra the caller did not set, and that null is then
        // passed on in the request parameters.
        Intent i = getIntent();
        attendance_date = i.getStringExtra("attendance_date");
        std_id = i.getStringExtra("std_id");
        sec_id = i.getStringExtra("sec_id");
        standard = i.getStringExtra("standard");
        section = i.getStringExtra("section");
        total_strength = i.getStringExtra("total_strength");
        absent = i.getStringExtra("absent");
        present = i.getStringExtra("present");

        context=this;
        // initView must run before getPresentyData, which uses hud, the list and the views it
        // assigns.
        initView();

        getPresentyData();


    }

    public void initView() {

        // Cancellable means Back hides the spinner, but the queued request still runs and its
        // callback still updates the screen.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        // Created here once; getPresentyData clears and refills this same instance rather than
        // replacing it.
        attendaceDetailPojoList=new ArrayList<>();

        lv_attendance=findViewById(R.id.lv_attendance);
        tv_total_student=findViewById(R.id.tv_total_student);
        tv_date=findViewById(R.id.tv_date);
        tv_absent=findViewById(R.id.tv_absent);
        tv_present=findViewById(R.id.tv_present);
        btn_update=findViewById(R.id.btn_update);
    }


    /**
     * Posts the class, section and date and rebuilds attendaceDetailPojoList from the reply; the
     * adapter is attached only when at least one row comes back.
     */
    public void getPresentyData() {

        hud.show();

        // Cleared before the request so a reload cannot append to rows from an earlier response.
        attendaceDetailPojoList.clear();
        StringRequest myReq = new StringRequest(Request.Method.POST,
                ConnectionUtils.URL_ATTENDANCE_DETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            Log.i("", "onResponse: " + jsonObject.toString());
                            // getJSONArray and getString throw JSONException when the key is
                            // missing, which lands in the catch below with nothing shown.
                            JSONArray jsonArray = jsonObject.getJSONArray("attendance_details");
                            // The response must contain total_student for parsing to go on; the
                            // header strength is taken from the total_strength extra instead.
                            jsonObject.getString("total_student");

                            // Running counts over the rows, also used for the Absent and Present
                            // labels after the loop.
                            int total_absent = 0;
                            int total_Presnet = 0;

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject data = jsonArray.getJSONObject(i);

                                AttendaceDetailPojo attendaceDetailPojo = new AttendaceDetailPojo();
                                attendaceDetailPojo.setAttendance_id(data.getString("attendance_id"));
                                attendaceDetailPojo.setStandard_id(data.getString("standard_id"));
                                attendaceDetailPojo.setStandard(data.getString("standard"));
                                attendaceDetailPojo.setSection_id(data.getString("section_id"));
                                attendaceDetailPojo.setSection_name(data.getString("section_name"));
                                attendaceDetailPojo.setStudent_id(data.getString("student_id"));
                                attendaceDetailPojo.setStudent_name(data.getString("student_name"));
                                attendaceDetailPojo.setAttendance_date(data.getString("attendance_date"));
                                String stateus = data.getString("status");
                                attendaceDetailPojo.setStatus(stateus);
                                attendaceDetailPojo.setRoll_no(data.getString("roll_no"));

                                // Only the exact codes "AB" and "P" are counted; any other status
                                // is stored but adds to neither total.
                                if (stateus.equals("AB")) {
                                    total_absent = total_absent + 1;
                                }

                                if (stateus.equals("P")) {
                                    total_Presnet = total_Presnet + 1;
                                }

                                // Each row stores the counts up to and including itself; for
                                // statuses P, AB, P the rows hold present 1, 1, 2 and absent 0, 1,
                                // 1.
                                attendaceDetailPojo.setTotal_absent(total_absent);
                                attendaceDetailPojo.setTotal_present(total_Presnet);
                                attendaceDetailPojoList.add(attendaceDetailPojo);


                            }


                            // With an empty array no adapter is set, so the list shows nothing and
                            // the update button stays hidden.
                            if (jsonArray.length() > 0) {
                                AttendanceDetailAdapter adapter1=new AttendanceDetailAdapter();
                                lv_attendance.setAdapter(adapter1);
                                btn_update.setVisibility(View.VISIBLE);

                                tv_absent.setText("Absent: " + String.valueOf(total_absent));
                                tv_present.setText("Present: " + String.valueOf(total_Presnet));
                                // The header totals are set only here; flipping switches later
                                // changes row statuses but not these labels.
                                tv_total_student.setText("Strength:  " + total_strength);
                                tv_date.setText("Date: " + attendance_date);
                            }

                            else {

                                // Hidden because the button's click listener is attached by the
                                // adapter, which does not exist when there are no rows.
                                btn_update.setVisibility(View.GONE);
                            }


                        } catch (Exception e) {
                            // The HUD was already dismissed at the top of onResponse; dismissing
                            // again here has no further effect.
                            hud.dismiss();
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure or timeout: the list stays empty and the update button keeps its
                // layout visibility.
                hud.dismiss();
                Toast.makeText(context, "Could not connect" , Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());

            }

        }) {
            // Volley calls getParams when it builds the POST body, so the access token is read
            // from PrefManager at send time rather than when the request is queued.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("std_id", std_id);
                params.put("sec_id", sec_id);
                params.put("attendance_date", attendance_date);
                params.put("sec_name", section);
                params.put("std_name", standard);
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());

                return params;

            }
        };


        // 30000 ms timeout with zero retries, so the POST is tried once and a slow server gives
        // the error toast rather than a second request.
        myReq.setRetryPolicy(new DefaultRetryPolicy( 30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Keeps Volley from storing this reply, so every load of the screen asks the server again.
        myReq.setShouldCache(false);
        // Adding request to request queue
        MyApplication.getInstance().addToReqQueue(myReq);
    }



    /**
     * Shows the custom alert layout with the given title and message; it cannot be cancelled by
     * Back or an outside touch, so OK is the only way out and it closes the activity.
     */
    public void OpenDialog(String title,String msg)
    {
        // Skips the dialog when the activity is already finishing, since showing a Dialog there
        // can fail.
        if (isFinishing()) return;
        final Dialog dialog=new Dialog(context);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tv_title=(TextView)dialog.findViewById(R.id.tvsure);
        TextView tv_msg=(TextView)dialog.findViewById(R.id.tv_msg);
        Button btn_ok=(Button)dialog.findViewById(R.id.btn_ok);


        tv_title.setText(title);
        tv_msg.setText(msg);
        dialog.show();
        // finish returns to the previous screen after the user confirms.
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
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Binds attendaceDetailPojoList to rows with a roll number, name and switch; switches write
     * back into the list and getView also wires the update button.
     */
    public class AttendanceDetailAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return attendaceDetailPojoList.size();
        }

        @Override
        public AttendaceDetailPojo getItem(int i) {
            return attendaceDetailPojoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Each position is its own view type, so ListView only ever hands back a convertView that
         * was built for the same position.
         */
        @Override
        public int getItemViewType(int i) {
            return i;
        }

        /**
         * Must be at least one more than the largest type from getItemViewType; with types 0 to
         * count-1 this equals the row count, and the count was fixed when setAdapter ran.
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // A new row view stores its Holder as its tag in the Holder constructor, so the tag
            // lookup below works for new and recycled views alike.
            Holder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.row_edit_attendance, null);
                holder = new Holder(convertView);
            }


            AttendaceDetailPojo attendaceDetailPojo=attendaceDetailPojoList.get(position);
            holder = (AttendanceDetailAdapter.Holder) convertView.getTag();


            holder.tvrollno.setText(attendaceDetailPojo.getRoll_no());
            holder.tvstdname.setText(attendaceDetailPojo.getStudent_name());

            // Any status other than "P" or "AB" leaves the switch in whatever state the view last
            // had.
            if (attendaceDetailPojo.getStatus().equals("P"))
            {
                 holder.switchButton.setChecked(true);
            }

            else if (attendaceDetailPojo.getStatus().equals("AB"))
            {
                holder.switchButton.setChecked(false);
            }

            // Replaces the listener from the previous bind; as setChecked above runs first, the
            // old listener, which writes to this same position, gets any change it fires.
            holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if (b)
                    {
                        attendaceDetailPojoList.get(position).setStatus("P");
                        // Redraws the rows from the list so the switch matches the stored status.
                        notifyDataSetChanged();
                    }

                    else
                    {
                        attendaceDetailPojoList.get(position).setStatus("AB");
                        notifyDataSetChanged();
                    }
                }
            });



            // Set again on every row bind, each with the same behaviour, since the click reads the
            // whole shared list rather than this row.
            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    JSONObject obj=null;
                    JSONArray array=new JSONArray();

                    // One JSON object per student in list order, carrying the current switch
                    // status and the class details from the Intent.
                    for (int i=0;i<attendaceDetailPojoList.size();i++)
                    {
                        obj=new JSONObject();
                        try {
                            obj.put("stud_id",attendaceDetailPojoList.get(i).getStudent_id());
                            obj.put("attendDate",attendance_date);
                            obj.put("Present_status",attendaceDetailPojoList.get(i).getStatus());
                            obj.put("standard",standard);
                            obj.put("section",section);
                            obj.put("standard_id",std_id);
                            obj.put("section_id",sec_id);
                            // PrefManager is built fresh per call; teacher id and first name are
                            // read from stored preferences each time.
                            obj.put("teacher_id" , new PrefManager(context).getUserID());
                            obj.put("teacher_name" , new PrefManager(context).getFirstName());
                            obj.put("student_name" , attendaceDetailPojoList.get(i).getStudent_name());
                            obj.put("roll_no" , attendaceDetailPojoList.get(i).getRoll_no());
                            array.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The array is posted as a string in the presentyData parameter.
                    UpdateAttendance(array);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's views; tvattendace is never assigned here.
         */
        class Holder {
            TextView tvattendace,tvstdname,tvrollno;
            SwitchCompat switchButton;

            public Holder(View convertView) {
                tvrollno=(TextView) convertView.findViewById(R.id.tvrollno);
                tvstdname=(TextView) convertView.findViewById(R.id.tvstdname);
                switchButton = (SwitchCompat) convertView.findViewById(R.id.switchButton);
                // Storing the holder on the view is what lets getView fetch it from a recycled
                // convertView.
                convertView.setTag(this);
            }
        }


        /**
         * Posts the edited statuses with the teacher id, access token and class ids, then reports
         * the server's success code.
         */
        public void UpdateAttendance(final JSONArray datalist) {

            hud.show();

            Log.i("datalist",datalist.toString());
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    ConnectionUtils.URL_UPDATE_PRESENTY,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hud.dismiss();

                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                // success is read as a string, so a missing key throws and reaches
                                // the catch, which shows the exception text as a toast.
                                String success = jsonObject.getString("success");

                                // "1" shows the success message, and "3" shows that only the class
                                // teacher may update. Either dialog closes the screen when OK is
                                // pressed. Any other code leaves the screen open, edits kept.
                                if (success.equals("1"))
                                {
                                    OpenDialog("Success","Attendance Updated Successfully");
                                }

                                else if (success.equals("3"))

                                {
                                    OpenDialog("Sorry","Only class teacher can update Attendance");
                                }

                                else
                                {
                                    Toast.makeText(context, "Attendance could not be updated", Toast.LENGTH_LONG).show();
                                }

                            } catch (Exception e) {
                                // The toast shows the exception's toString, for example a
                                // JSONException when the reply is not a JSON object.
                                hud.dismiss();
                                e.printStackTrace();
                                Log.i("exception", "" + e);
                                Toast.makeText(context, "" + e, Toast.LENGTH_SHORT).show();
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

                    // The whole array travels as one form field holding its JSON text.
                    params.put("presentyData", datalist.toString());
                    params.put("teacher_id", new PrefManager(getApplicationContext()).getUserID());
                    params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                    params.put("std_id", std_id);
                    params.put("sec_id", sec_id);

                    return params;
                }
            };
            // 40000 ms timeout and zero retries, so the update is posted at most once per click.
            myReq.setRetryPolicy(new DefaultRetryPolicy(40000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // adding request to request queue
            MyApplication.getInstance().addToReqQueue(myReq);
        }


        /**
         * Calls to OpenDialog inside the adapter use this copy; finish refers to the enclosing
         * activity, so OK closes the whole screen.
         */
        public void OpenDialog(String title,String msg)
        {
            if (isFinishing()) return;
            final Dialog dialog=new Dialog(context);
            dialog.setContentView(R.layout.custom_alert_dialog);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView tv_title=(TextView)dialog.findViewById(R.id.tvsure);
            TextView tv_msg=(TextView)dialog.findViewById(R.id.tv_msg);
            Button btn_ok=(Button)dialog.findViewById(R.id.btn_ok);


            tv_title.setText(title);
            tv_msg.setText(msg);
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



    }
}
