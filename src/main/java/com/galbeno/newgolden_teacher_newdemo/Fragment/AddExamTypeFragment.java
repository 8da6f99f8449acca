/*
 * Form for creating an exam type: two date pickers fill the from and to fields as yyyy-MM-dd from
 * today onward, and a text field takes the exam name. The create button validates the fields in
 * order, parses both dates and sends the request only when the to-date is strictly later. addExam
 * POSTs the fields with the access token and user id from PrefManager through the shared Volley
 * queue. The server's "success" value picks the outcome: "1" clears the form and shows a success
 * dialog, "2" reports missing authority, and anything else reports a server error.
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

public class AddExamTypeFragment extends Fragment {
    Button btn_create;
    View v;
    EditText et_form_date, et_to_date, et_examtype;
    /**
     * Hold the last dates written by dateFunction; the request itself reads the EditText contents
     * instead.
     */
    String formdatel, todate;

    /**
     * Built once per view in onCreateView and shown by addExam; each response and error path
     * dismisses it.
     */
    KProgressHUD hud;


    public AddExamTypeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v=inflater.inflate(R.layout.fragment_add_exam_type, container, false);
        btn_create=(Button)v.findViewById(R.id.btn_create);
        et_form_date=(EditText)v.findViewById(R.id.et_form_date);
        et_to_date=(EditText)v.findViewById(R.id.et_to_date);
        et_examtype=(EditText)v.findViewById(R.id.et_examtype);

        // Cancellable, so back closes the spinner while the request keeps running.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        // Request code 1 routes the picked date to the from field; any other code goes to the to
        // field.
        et_form_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateFunction(1);
            }
        });

        et_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateFunction(2);
            }
        });

        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Old errors are cleared first so that after this click only the first failing
                // field shows one.
                et_examtype.setError(null);
                et_form_date.setError(null);
                et_to_date.setError(null);

                // The else-if chain stops at the first empty field, so at most one error is set
                // per click.
                if (et_examtype.getText().length() == 0) {
                    et_examtype.setError("not empty");
                } else if (et_form_date.getText().length() == 0) {
                    et_form_date.setError("not empty");
                } else if (et_to_date.getText().length() == 0) {
                    et_to_date.setError("not empty");
                } else {

                    String date1 = et_form_date.getText().toString();
                    String date2 = et_to_date.getText().toString();

                    // Picker output is already yyyy-MM-dd, so a parse failure here only comes from
                    // other text; the failing field is flagged and no request is sent.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date  startDate = null;
                    try {
                        startDate = formatter.parse(date1);
                        System.out.println(startDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        et_form_date.setError("invalid date");
                        return;
                    }

                    Date endDate = null;
                    try {
                        endDate = formatter.parse(date2);
                        System.out.println(endDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        et_to_date.setError("invalid date");
                        return;
                    }
                    // The end date must lie strictly after the start date
                    if(endDate.after(startDate)){
                        addExam();
                    }

                    else{
                        Toast.makeText(getActivity(), "To Date is greater than form date", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
        return v;
    }


    /**
     * Shows the spinner and queues a POST; the body comes from getParams, so it carries the field
     * values as they are when Volley builds the request.
     */
    public void addExam() {
        hud.show();
        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_setExamType,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissing first covers every branch below; the later dismiss calls
                        // repeat it.
                        hud.dismiss();
                        try {
                            JSONObject jsonObject    = new JSONObject(response);
                            Log.i("", "onResponse: " + jsonObject.toString());
                            // getString throws JSONException when "success" is absent, and that
                            // path only logs the stack trace with no message to the user.
                            String success = jsonObject.getString("success");
                            if (success.equals("1")) {
                                // Clearing the fields on success means a second click fails
                                // validation rather than resending the same exam.
                                et_form_date.setText("");
                                et_to_date.setText("");
                                et_examtype.setText("");
                                OpenDialog("Success!","Exam added successfully!");
                            } else if(success.equals("2")) {
                                hud.dismiss();
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "You dont have authority to create Exam", Toast.LENGTH_SHORT).show();
                            }else {
                                hud.dismiss();
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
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
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {

            // A new PrefManager is created for each value read; the keys here are the names the
            // endpoint receives.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                params.put("fromdate", et_form_date.getText().toString());
                params.put("todate", et_to_date.getText().toString());
                params.put("exam_name", et_examtype.getText().toString());
                params.put("teacherid", new PrefManager(getActivity()).getUserID());
                return params;
            }
        };
        // 90000 ms timeout with zero retries, so a slow POST is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Disables caching so each submission is a fresh network call.
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }



    /**
     * Shows a non-cancelable dialog with a check-mark image; back and outside touches are
     * disabled, so only the OK button closes it.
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
     * Opens a date picker starting on today; request selects which field and backing string
     * receive the result.
     */
    public void dateFunction(final int request) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int mYear, int mMonth, int mDay) {
                // Month from the picker is zero-based, hence +1; for day 5, month index 0 and year
                // Y this builds "5/1/Y", which re-parses with dd/MM/yyyy and formats as "Y-01-05".
                String displayresult = mDay + "/" + (mMonth + 1) + "/" + mYear;

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date date = null;
                try {
                    date = sdf.parse(displayresult);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                // Both branches format the same parsed Date and differ only in the target field.
                if (request == 1) {
                    formdatel = sdf2.format(date);
                    et_form_date.setText(formdatel);
                }
                else {
                    todate = sdf2.format(date);
                    et_to_date.setText(todate);
                }

            }

        }, year, month, day);

        // Past dates cannot be picked
        dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dpd.show();
    }

}
