/*
 * Lets a teacher edit an existing leave request. The launching Intent fills the title, detail and
 * date fields, and tapping a date field opens a picker that writes a yyyy-MM-dd string into it.
 * The update button checks the fields and the date order, then calls updateLeave. updateLeave
 * posts the fields with the leave id, the stored user id and the access token, and shows a
 * confirmation through OpenDialog on a success reply. The date fields are plain text that the
 * check re-parses, so the picker's output format must match the one the check parses.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditLeaveActivity extends AppCompatActivity {
    EditText et_startdate,et_enddate,et_Leave_detail,et_leave_title;
    Button btn_update;
    KProgressHUD hud;
    /**
     * Kept from the Intent so the request can name the leave being edited.
     */
    String leave_id;
    /**
     * Last date chosen in either picker. Both date fields share it, and it is used only to set the
     * tapped field's text.
     */
    String startDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_leave);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Leave Edit");
        btn_update=(Button)findViewById(R.id.btn_update);
        et_enddate=(EditText)findViewById(R.id.et_enddate);
        et_startdate=(EditText)findViewById(R.id.et_startdate);
        et_Leave_detail=(EditText)findViewById(R.id.et_Leave_detail);
        et_leave_title=(EditText)findViewById(R.id.et_leave_title);
        Intent mIntent = getIntent();
        String Leave_id = mIntent.getStringExtra("leave_id");
        leave_id=Leave_id;
        String from_date = mIntent.getStringExtra("from_date");
        // Dates from the Intent are shown as given, and the check below parses them as yyyy-MM-dd.
        et_enddate.setText(mIntent.getStringExtra("to_date"));
        et_startdate.setText(from_date);
        String leave_description = mIntent.getStringExtra("leave_description");
        et_Leave_detail.setText(leave_description);
        String leave_title = mIntent.getStringExtra("leave_title");
        et_leave_title.setText(leave_title);
        hud= KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        // Tapping either date field opens a picker that overwrites that field's text.
        et_enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateFunction(et_enddate);
            }
        });
        et_startdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateFunction(et_startdate);
            }
        });
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Old error markers are cleared first so only the field failing this time is
                // flagged. Checks stop at the first empty field, in the order title, detail,
                // start, end.
                et_leave_title.setError(null);
                et_Leave_detail.setError(null);
                et_startdate.setError(null);
                et_enddate.setError(null);
                if (et_leave_title.getText().toString().length()==0){
                    et_leave_title.setError("Not empty");
                }

                else if (et_Leave_detail.getText().toString().length()==0){
                    et_Leave_detail.setError("Not empty");
                }

                else if (et_startdate.getText().toString().length()==0){
                    et_startdate.setError("Select Date");
                }

                else if (et_enddate.getText().toString().length()==0){
                    et_enddate.setError("Select Date");
                }
                else
                {
                    // Both dates start as the current moment, so text that fails to parse is
                    // compared as "now" instead of stopping the update.
                    Date date_to = new Date();
                    Date date_from = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        date_from = sdf.parse(et_startdate.getText().toString());
                    } catch (Exception e) {

                    }

                    try {
                        date_to = sdf.parse(et_enddate.getText().toString());
                    } catch (Exception e) {

                    }

                    // compareTo is positive only when the start is later than the end, so equal
                    // days pass and a one-day leave is allowed.
                    if ( date_from.compareTo(date_to)>0) {
                        Toast.makeText(getApplicationContext(),"Check To date",Toast.LENGTH_SHORT).show();
                        et_enddate.setError("Check Date");
                    } else {
                        updateLeave();
                    }

                }
            }
        });
    }

    /**
     * Opens a date picker preset to today and writes the chosen day into the given field as
     * yyyy-MM-dd.
     */
    public void dateFunction(final EditText et_text){
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date = null;

                // monthOfYear is zero-based, so 1 is added. The d/M/yyyy string is then parsed and
                // reformatted, so day 5 of month index 2 ends in -03-05.
                String tempDate = dayOfMonth + "/"+ (monthOfYear + 1) + "/" + year;
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

                try {
                    date = dateFormat.parse(tempDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                String finalDateString = newFormat.format(date);
                startDate=finalDateString;
                et_text.setText(startDate);
            }
        }, year, month, day);
        // Past days are disabled; the minimum sits one second before now, so today is the earliest
        // day offered.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
        dialog.show();
    }

    /**
     * Posts the edit as a form request, and the overlay is dismissed as soon as any reply or error
     * arrives.
     */
    public void updateLeave(){
        hud.show();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, ConnectionUtils.URL_UpdateLeave, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();
                try{
                    JSONObject jsonObject=new JSONObject(response);
                    Log.i("", "onResponse: "+jsonObject.toString());
                    // getString turns a numeric 1 into "1" as well. A reply without success throws
                    // JSONException, which is only logged.
                    String success=jsonObject.getString("success");
                    if (success.equals("1")){
                        // The activity stays open after success, and the dialog only confirms the
                        // update.
                        OpenDialog("Success!","Leave updated..!");
                    }
                    else{
                        hud.dismiss();
                        Toast.makeText(EditLeaveActivity.this, "Server Error", Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){
                    hud.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // teacher_id comes from stored preferences, not the Intent. Dates and text are
                // read from the fields at send time, unmodified.
                params.put("leave_id", leave_id.toString());
                params.put("teacher_id", new PrefManager(EditLeaveActivity.this).getUserID());
                params.put("enddate", et_enddate.getText().toString());
                params.put("startdate", et_startdate.getText().toString());
                params.put("leavedetails", et_Leave_detail.getText().toString());
                params.put("leavetitle", et_leave_title.getText().toString());
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                return params;
            }
        };

        // A 30-second timeout with no retries means the POST is sent once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }
    public void OpenDialog(String title,String Msg){
        // Skips the dialog while the activity is finishing, since the reply can arrive after the
        // user has left the screen.
        if (isFinishing()) return;
        final Dialog dialog=new Dialog(EditLeaveActivity.this);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvsure=(TextView)dialog.findViewById(R.id.tvsure);
        TextView tv_msg=(TextView)dialog.findViewById(R.id.tv_msg);
        ImageView ivalert=(ImageView) dialog.findViewById(R.id.ivalert);
        Button btn_ok=(Button)dialog.findViewById(R.id.btn_ok);
        // The icon is fixed to the check mark whatever title is passed.
        Glide.with(getApplicationContext()).load(R.drawable.check_mark).into(ivalert);
        tvsure.setText(title);
        tv_msg.setText(Msg);
        dialog.show();
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled by back or outside taps, so this button is the
                // only way to close it.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar up arrow closes the screen without sending; other items get the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
