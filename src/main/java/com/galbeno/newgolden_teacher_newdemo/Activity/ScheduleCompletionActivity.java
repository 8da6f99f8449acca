/*
 * Shows one schedule entry read from the "MyPREFERENCES" shared preferences, lets the teacher pick
 * actual start and end dates, and posts them to the schedule-update endpoint. onCreate fills the
 * views from preferences and wires the date fields to dateFunction and the submit button to
 * updateSchedule. It then calls getReason to load the message thread for the same srno into the
 * ll_msg layout. A successful update saves the chosen dates under "t_from" and "t_to", which
 * onCreate reads to prefill the fields next time. If the message box has text, msg_Send then posts
 * it and appends it to the thread. All three requests go through the application-wide Volley queue
 * with zero retries and caching turned off.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.galbeno.newgolden_teacher_newdemo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleCompletionActivity extends AppCompatActivity {

    TextView tv_std,tv_sec,tv_sub,tv_chapter,tv_from,tv_to;
    EditText et_start,et_end;
    SharedPreferences shared;
    /**
     * Copied from preferences once in onCreate; srno identifies the schedule entry in every
     * request, sent as "srno" by updateSchedule and getReason and as "id" by msg_Send.
     */
    String srno,std_id,sec_id,sub_id,std,sec,sub,chapter,from,to,startdate;
    KProgressHUD hud;
    EditText msg;
    Button send;
    LinearLayout linearLayout;

    /**
     * Text captured when msg_Send starts, so the line appended on success shows what was sent even
     * after the box has been cleared.
     */
    String Mesg;
    /**
     * Holds the text of the element currently being rendered by getReason's loop; it is
     * overwritten on each iteration.
     */
    String message;

    Button submit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_completion);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Schedule Details");

        linearLayout = (LinearLayout) findViewById(R.id.ll_msg);

        tv_std = (TextView) findViewById(R.id.tv_std);
        tv_sec = (TextView) findViewById(R.id.tv_sec);
        tv_sub = (TextView) findViewById(R.id.tv_sub);
        tv_chapter = (TextView) findViewById(R.id.tv_chapter);
        tv_from = (TextView) findViewById(R.id.tv_fromdate);
        tv_to = (TextView) findViewById(R.id.tv_todate);
        et_start = (EditText) findViewById(R.id.et_startdate);
        et_end = (EditText) findViewById(R.id.et_enddate);
        submit = (Button) findViewById(R.id.submit);

        msg = (EditText) findViewById(R.id.msg);

        // Missing keys fall back to empty strings, so the views show blank text rather than
        // failing.
        shared = getSharedPreferences("MyPREFERENCES",MODE_PRIVATE);
        // The HUD is cancellable, so the user can dismiss it before a response arrives; each
        // callback still calls dismiss, which covers either case.
        hud = KProgressHUD.create(ScheduleCompletionActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        srno = shared.getString("srno","");
        std_id = shared.getString("std_id","");
        sec_id = shared.getString("sec_id","");
        sub_id = shared.getString("sub_id","");
        std = shared.getString("std","");
        sec = shared.getString("sec","");
        sub = shared.getString("sub","");
        chapter = shared.getString("chap","");
        from = shared.getString("frdate","");
        to = shared.getString("tdate","");
        tv_std.setText(std);
        tv_sec.setText(sec);
        tv_sub.setText(sub);
        tv_chapter.setText(chapter);
        tv_from.setText(from);
        tv_to.setText(to);
        // Actual dates saved by updateSchedule after a confirmed update prefill the editable
        // fields; they are empty until the first success.
        et_start.setText(shared.getString("t_from",""));
        et_end.setText(shared.getString("t_to",""));


        et_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateFunction(et_start);
            }
        });

        // The end date can only be picked once a start date is present. Both pickers share the
        // same minimum, the planned from-date, rather than the chosen start date, so the order of
        // start and end is checked again at submit.
        et_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_start.getText().length()>0){
                    dateFunction(et_end);
                }
                else {
                    Toast.makeText(getApplicationContext(), "First You have to select start date", Toast.LENGTH_SHORT).show();
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each date defaults to the current moment. If its text fails to parse, for
                // example because it is empty, the catch leaves it at that default without
                // reporting anything.
                Date d1=new Date();
                Date d2 = new Date();
                Date d3 =new Date();
                Date d4 =new Date();
                SimpleDateFormat sdformat = new SimpleDateFormat("dd-MM-yyyy");
                try {

                    d1 =sdformat.parse(tv_from.getText().toString());


                } catch (Exception exc) {
                }

                SimpleDateFormat sdformat1 = new SimpleDateFormat("dd-MM-yyyy");
                try {

                    d2 =sdformat1.parse(tv_to.getText().toString());


                } catch (Exception exc) {

                }

                SimpleDateFormat  sdformat2 = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    d3 = sdformat2.parse(et_start.getText().toString());

                } catch (Exception exc) {

                }

                SimpleDateFormat sdformat4 = new SimpleDateFormat("dd-MM-yyyy");
                try {

                    d4 = sdformat4.parse(et_end.getText().toString());


                } catch (Exception exc) {
                }



                // With an end date present, the start must not be after the end. For example, a
                // start on the 10th and an end on the 5th of the same month give compareTo > 0, so
                // the end field shows an error and nothing is sent.
                if (et_end.getText().length()>0){

                    if (d3.compareTo(d4)>0)
                    {
                        String str="End date Should be same or greater than start date";
                        et_end.setError(str);
                    }

                   else
                    {
                        // Clearing the error removes a message left over from an earlier rejected
                        // attempt before the request goes out.
                        et_end.setError(null);
                        updateSchedule();
                    }


                }

                else if (msg.getText().equals("")||msg.getText().length()>0) {
                    // Without an end date, a non-empty message box still sends the update, so the
                    // message reaches the server through updateSchedule's success path.
                    updateSchedule();
                } else{
                    // Otherwise the update is sent only when a start date is chosen; with no dates
                    // and no message, the click does nothing.
                    if (et_start.getText().length()>0)
                    {
                        updateSchedule();

                    }
                }

            }
        });


        // Loads the thread once per creation. Each call appends new views without clearing ll_msg,
        // so a second call would show every line twice.
        getReason();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes this screen; other items go to the default handling.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts the chosen dates for srno. The string "1" in "success" means the server stored them;
     * any other value puts the last saved dates back into the fields.
     */
    public void updateSchedule(){
        hud.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,ConnectionUtils.URL_updateSchedule,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            Log.i("", "onResponse: "+response);
                            JSONObject jsonResponse = new JSONObject(response);
                            Log.i("", "onResponse: "+jsonResponse.toString());
                            // getString throws JSONException when "success" is absent, and that
                            // catch only dismisses the HUD and logs, leaving the fields as typed.
                            String success = jsonResponse.getString("success");
                            if(success.equals("1")){

                                Toast.makeText(getApplicationContext(), "Updated Successfully", Toast.LENGTH_SHORT)
                                        .show();
                                // Saving only after confirmation keeps the prefilled values in
                                // step with what the server accepted; apply writes to disk in the
                                // background.
                                shared.edit()
                                        .putString("t_from", et_start.getText().toString())
                                        .putString("t_to", et_end.getText().toString())
                                        .apply();
                                // msg_Send runs only after a successful update, so a message is
                                // never posted alongside a rejected update.
                                if (msg.getText().length()>0)
                                {
                                    msg_Send();
                                }
                            }
                            else{
                                hud.dismiss();

                                // Reverts the fields to the last confirmed values, or to empty if
                                // none were ever saved.
                                et_start.setText(shared.getString("t_from",""));
                                et_end.setText(shared.getString("t_to",""));

                                Toast.makeText(getApplicationContext(), "Unable to Update", Toast.LENGTH_SHORT)
                                        .show();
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
                Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG)
                        .show();
                Log.e("Volley", error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it sends the request, so the field text read here is
                // whatever the fields hold at send time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("srno", srno);
                params.put("subid", sub_id.toString());
                params.put("stdid", std_id.toString());
                params.put("t_from",et_start.getText().toString());
                params.put("t_to",et_end.getText().toString());
                return params;
            }
        };


        // A 30-second timeout with zero retries means a slow server reaches onErrorResponse once
        // and shows "Could not connect".
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        stringRequest.setShouldCache(false);
        // add the request object to the queue to be executed
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }


    /**
     * Posts the message box text for this schedule with sender code "T". No HUD is shown, so the
     * screen stays usable while it is in flight.
     */
    public void msg_Send(){
        Mesg = msg.getText().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,ConnectionUtils.URL_send_msg, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    Log.i("", "onResponse: " + jsonResponse.toString());
                    String success = jsonResponse.getString("success");
                    if (success.equals("1")) {
                        // Clearing the box means a later successful update will not post the same
                        // text again.
                        msg.setText("");


                        // The appended line uses the same "Teacher :" label, margins and colour as
                        // teacher lines built by getReason, so the thread reads consistently.
                        TextView tv = new TextView(getApplicationContext());
                        String str = "Teacher : "+"\t"+Mesg;
                        tv.setText(str);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(1, 1, 1, 1);
                        tv.setLayoutParams(params);
                        tv.setTextColor(getResources().getColor(R.color.black));

                        linearLayout.addView(tv);


                    }
                    else{
                        Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG)
                        .show();
                Log.e("Volley", error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Here the schedule is identified by the key "id" rather than "srno".
                params.put("id", srno);
                params.put("msg",msg.getText().toString());
                params.put("sendby","T");
                return params;
            }
        };


        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        stringRequest.setShouldCache(false);
        // add the request object to the queue to be executed
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }


    /**
     * Fetches the "schedule_details" array for srno. Each element's "msg" and "sendby" become one
     * TextView, appended to ll_msg in array order.
     */
    public void getReason(){
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,ConnectionUtils.URL_getmessage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing so the HUD is gone even if the body is not
                            // the expected JSON.
                            hud.dismiss();

                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("schedule_details");

                            Log.v("xxxxx", "onResponse: "+response);



                            for (int i=0;i<jsonArray.length();i++){

                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                jsonObject1.getString("id");
                                message = jsonObject1.getString("msg");
                                String sendBy = jsonObject1.getString("sendby");

                                TextView tv = new TextView(getApplicationContext());

                                // Only the code "D" is labelled Principal; "T" and any other value
                                // are shown as Teacher.
                                if (sendBy.equals("D")){
                                    String str = "Principal :"+"\t"+message;
                                    tv.setText(str);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params.setMargins(1, 1, 1, 1);
                                    tv.setLayoutParams(params);

                                }
                                else {
                                    String str = "Teacher : "+"\t"+message;
                                    tv.setText(str);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params.setMargins(1, 1, 1, 1);
                                    tv.setLayoutParams(params);

                                }

                                // Explicit black text, because TextViews built from the
                                // application context may not pick up the activity theme's text
                                // colour.
                                tv.setTextColor(getResources().getColor(R.color.black));

                                linearLayout.addView(tv);

                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            hud.dismiss();
                        }



                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG)
                        .show();
                Log.e("Volley", error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("srno", srno);
                return params;
            }
        };


        // Waits up to 60 seconds with no retry, twice the timeout of the update and message
        // requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        stringRequest.setShouldCache(false);
        // add the request object to the queue to be executed
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }



    /**
     * Opens a date picker set to today and writes the chosen day into et_text as dd-MM-yyyy. The
     * earliest selectable day is the planned from-date shown in tv_from.
     */
    public void dateFunction(final EditText et_text){

        Calendar c = Calendar.getInstance();
        int startYear = c.get(Calendar.YEAR);
        int startMonth = c.get(Calendar.MONTH);
        int startDay = c.get(Calendar.DAY_OF_MONTH);


        //create a datepicker dialog

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

                // The picker's month index is zero-based, hence +1. For example, day 5 with month
                // index 2 builds "5/3/…", which the "dd/MM/yyyy" pattern still parses without zero
                // padding, and output gives "05-03-…", the format the submit check parses.
                String dateSelect = i2+"/"+ (i1+1)+"/"+i;
                String inputPattern = "dd/MM/yyyy";
                SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
                Date date = null;
                try {
                    date = inputFormat.parse(dateSelect);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String outputPattern = "dd-MM-yyyy";
                SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);


                // startdate is shared by both pickers and holds whichever date was picked last.
                startdate =outputFormat.format(date);
                et_text.setText(startdate);

            }
        },startYear,startMonth,startDay);
        // If the planned from-date is empty or unparseable, d1 stays at the current moment, so
        // days before today cannot be picked.
        String mindate = tv_from.getText().toString();
        Date d1 = new Date();
        SimpleDateFormat sdformat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        try {
            Date d2= sdformat.parse(mindate);
            d1 =d2;
        } catch (ParseException e) {
            e.printStackTrace();
        }



        // setMinDate takes milliseconds since the epoch; the parsed from-date is midnight of that
        // day, so the day itself stays selectable.
        datePickerDialog.getDatePicker().setMinDate(d1.getTime());

        datePickerDialog.show();


    }




}
