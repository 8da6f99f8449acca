/*
 * Leave request form with title, detail and start and end dates, where both date fields use one
 * picker that writes yyyy-MM-dd from today onward. The create button checks the four fields in
 * order, then compares the parsed dates and sends only when the start is not after the end, so a
 * single-day leave is accepted. createEvent POSTs the form with the teacher id and access token
 * from PrefManager through the shared Volley queue. A "success" of "1" clears the form and shows a
 * dialog; other values or unreadable JSON show "Server Error", and network failures show "Could
 * not connect".
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class AddLeaveFragment extends Fragment {
    Button btn_create;
    View v;
    KProgressHUD hud;
    EditText et_startdate, et_enddate, et_Leave_title, et_Leave_detail;

    /**
     * dateFunction writes startDate for whichever field was picked, so it holds the most recent
     * pick, not necessarily the start field.
     */
    String startDate = "", endate ="";

    public AddLeaveFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v =  inflater.inflate(R.layout.fragment_add_leave, container, false);

        // Shown by createEvent and dismissed in every response and error path; cancellable, so
        // back hides it while the request continues.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        btn_create = (Button) v.findViewById(R.id.btn_create);
        et_enddate = (EditText) v.findViewById(R.id.et_enddate);
        et_startdate = (EditText) v.findViewById(R.id.et_startdate);
        et_Leave_title = (EditText) v.findViewById(R.id.et_Leave_title);
        et_Leave_detail = (EditText) v.findViewById(R.id.et_Leave_detail);

        // Both date fields share dateFunction, which receives the field that should get the chosen
        // date.
        et_startdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateFunction(et_startdate);
            }
        });

        et_enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateFunction(et_enddate);
            }
        });

        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing all four errors first leaves only the newly failing field marked.
                et_Leave_title.setError(null);
                et_Leave_detail.setError(null);
                et_startdate.setError(null);
                et_enddate.setError(null);
                // Fields are checked top to bottom and the first empty one stops the chain, so at
                // most one error is set per click.
                if (et_Leave_title.getText().toString().length() == 0) {
                    et_Leave_title.setError("Not empty");
                }else if (et_Leave_detail.getText().toString().length() == 0) {
                    et_Leave_detail.setError("Not empty");
                }else if (et_startdate.getText().toString().length() == 0) {
                    et_startdate.setError("Select Date");
                }else if (et_enddate.getText().toString().length() == 0) {
                    et_enddate.setError("Select Date");
                }
                else {

                    // Both dates start as the current instant; the empty catch blocks leave that
                    // value in place when a field's text does not parse, and the comparison then
                    // uses it.
                    Date strDate = new Date();
                    Date enDate = new Date();

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        strDate = sdf.parse(et_startdate.getText().toString());
                    } catch (Exception e) { }

                    try {
                        enDate = sdf.parse(et_enddate.getText().toString());
                    } catch (Exception e) { }

                    // compareTo is negative when the start is earlier, zero when equal and
                    // positive when later; equal dates give 0 and still reach createEvent.
                    int result = strDate.compareTo(enDate);

                    // The start date must not lie after the end date
                    if (result > 0) {
                        Toast.makeText(getActivity(), "Check To date", Toast.LENGTH_SHORT).show();
                        // The end field is flagged because it is the one compared against the
                        // start.
                        et_enddate.setError("Check Date");
                    } else {
                        createEvent();
                    }

                }


            }
        });
        return v;

    }

    /**
     * Shows the spinner and queues the leave POST; the body is built from the current field values
     * in getParams.
     */
    public void createEvent() {
        hud.show();

        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_AddLeave,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        // Once the fragment is detached the response is dropped after hiding the
                        // spinner, so no views or dialogs are touched.
                        if (getActivity() == null) return;
                        try {
                            JSONObject jsonObject    = new JSONObject(response);
                            Log.i("", "onResponse: " + jsonObject.toString());
                            // A missing "success" key throws JSONException and lands in the catch
                            // below, which shows the same "Server Error" toast.
                            String success = jsonObject.getString("success");
                            if(success.equals("1")) {
                                // Clearing the form on success means a repeat click fails
                                // validation instead of resending.
                                et_enddate.setText("");
                                et_startdate.setText("");
                                et_Leave_title.setText("");
                                et_Leave_detail.setText("");
                                OpenDialog("Success!", "Leave added successfully!");
                            }
                            else {
                                hud.dismiss();
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            hud.dismiss();
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                if (getActivity() != null) Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The teacher id and access token are read from a new PrefManager on each call.
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                params.put("startdate", et_startdate.getText().toString());
                params.put("enddate", et_enddate.getText().toString());
                params.put("leavetitle", et_Leave_title.getText().toString());
                params.put("leavedetails", et_Leave_detail.getText().toString());

                return params;
            }
        };
        // 30000 ms timeout with zero retries, so a timed-out POST is not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);

    }

    /**
     * Non-cancelable dialog with a check-mark image; only the OK button closes it because back and
     * outside touches are disabled.
     */
    public void OpenDialog(String title, String msg) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvsure = (TextView) dialog.findViewById(R.id.tvsure);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
        ImageView ivalert = (ImageView) dialog.findViewById(R.id.ivalert);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);

        Glide.with(getActivity()).load(R.drawable.check_mark).into(ivalert);

        tvsure.setText(title);
        tvMsg.setText(msg);
        dialog.show();


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Opens a picker starting on today and writes the chosen date into editText as yyyy-MM-dd.
     */
    public void dateFunction(final EditText editText) {

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int mYear, int mMonth, int mDay) {
                // The picker month is zero-based, hence +1; day 5, month index 0 and year Y give
                // "5/1/Y", which becomes "Y-01-05" after the round trip below.
                String displayresult = mDay + "/" + (mMonth + 1) + "/" + mYear;
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date date = null;
                try {
                    date = sdf.parse(displayresult);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                // Stored in startDate whichever field was clicked, then copied into the target
                // field.
                startDate = sdf2.format(date);


                editText.setText(startDate);
            }

        }, year, month, day);

        // Past dates cannot be picked
        dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dpd.show();

    }

}
