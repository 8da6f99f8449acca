/*
 * Collects one multiple-choice question with four options and the number of the correct option,
 * checks every field is filled, and posts it to the server. The submit click validates the fields
 * in order, stopping at the first empty one, and only then calls submitquestion. submitquestion
 * builds the form from the current field values and the test and section ids held by
 * SessionManager. On a success reply the text fields are cleared so another question can be
 * entered; any other reply, a parse failure or a network error shows a toast and leaves the input
 * as it was.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import com.galbeno.newgolden_teacher_newdemo.Classes.SessionManager;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadMcqActivity extends AppCompatActivity {
    Spinner sp_option;
    KProgressHUD hud;
    Button btn_submit;
    EditText et_question, et_optone, et_opttwo, et_optthree, et_optfour;
    ProgressBar p_bar;
    String text_option;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_mcq);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("Upload Question");
        initView();
        sp_option.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                text_option = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run from the question down to the fourth option. Only the first empty
                // field gets an error and focus, so a form with several blanks needs one press per
                // blank.
                if (et_question.getText().toString().length() == 0) {
                    et_question.setError(getString(R.string.empty));
                    et_question.requestFocus();
                } else if (et_optone.getText().toString().length() == 0) {
                    et_optone.setError(getString(R.string.empty));
                    et_optone.requestFocus();
                } else if (et_opttwo.getText().toString().length() == 0) {
                    et_opttwo.setError(getString(R.string.empty));
                    et_opttwo.requestFocus();
                } else if (et_optthree.getText().toString().length() == 0) {
                    et_optthree.setError(getString(R.string.empty));
                    et_optthree.requestFocus();
                } else if (et_optfour.getText().toString().length() == 0) {
                    et_optfour.setError(getString(R.string.empty));
                    et_optfour.requestFocus();
                } else if (sp_option.getSelectedItem().toString().equals("Select Option")) {
                    Toast.makeText(getApplicationContext(), "Please Select option", Toast.LENGTH_SHORT).show();
                } else {
                    submitquestion();
                }
            }
        });

    }

    public void initView() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        et_question = (EditText) findViewById(R.id.et_question);
        et_optone = (EditText) findViewById(R.id.et_optone);
        et_opttwo = (EditText) findViewById(R.id.et_opttwo);
        et_optthree = (EditText) findViewById(R.id.et_optthree);
        et_optfour = (EditText) findViewById(R.id.et_optfour);
        p_bar = (ProgressBar) findViewById(R.id.p_bar);


        sp_option = (Spinner) findViewById(R.id.sp_option);
        // The list order gives the placeholder position 0 and the option numbers positions 1 to 4;
        // the placeholder text must match the check in the submit click exactly.
        ArrayList<String> categories2 = new ArrayList<String>();
        categories2.add("Select Option");
        categories2.add("1");
        categories2.add("2");
        categories2.add("3");
        categories2.add("4");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories2);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp_option.setAdapter(dataAdapter);
    }

    public void submitquestion() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_MCQ_QUESTION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The HUD is dismissed before parsing, so it closes whether the reply reads as
                    // success or failure; the catch dismisses it again harmlessly.
                    hud.dismiss();
                    Log.i("", "SendAssignment: " + response.toString());
                    JSONObject jsonObject = new JSONObject(response);
                    Log.i("", "SendAssignment1: " + jsonObject.toString());
                    // Success is the string "1"; a missing "success" key or non-JSON text throws
                    // and lands in the catch, which shows "Failed".
                    String success = jsonObject.getString("success");
                    if (success.equals("1")) {
                        // The text fields are cleared only after a successful save. The spinner
                        // keeps its selection.
                        et_question.setText("");
                        et_optone.setText("");
                        et_opttwo.setText("");
                        et_optthree.setText("");
                        et_optfour.setText("");
                        Toast.makeText(UploadMcqActivity.this, "Question added successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(UploadMcqActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    hud.dismiss();
                    Toast.makeText(UploadMcqActivity.this, "Failed", Toast.LENGTH_SHORT).show();

                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                Toast.makeText(UploadMcqActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Both ids are read from SessionManager each time the form is built, not from this
                // screen's input.
                params.put("test_id", new SessionManager(UploadMcqActivity.this).getMcqTestId());
                params.put("sec_id", new SessionManager(UploadMcqActivity.this).getMcqSubId());
                // Every single quote is removed from the question and option texts before sending;
                // for example "it's" is sent as "its".
                params.put("que_name", et_question.getText().toString().replace("'", ""));
                params.put("option_one", et_optone.getText().toString().replace("'", ""));
                params.put("option_two", et_opttwo.getText().toString().replace("'", ""));
                params.put("option_three", et_optthree.getText().toString().replace("'", ""));
                params.put("option_four", et_optfour.getText().toString().replace("'", ""));
                // Sent as the spinner's text, "1" to "4". The placeholder cannot reach here
                // because the submit click rejects it first.
                params.put("correct_option", sp_option.getSelectedItem().toString());
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());

                return params;
            }
        };
        // 30-second timeout with zero retries, and caching is off, so each press sends exactly one
        // fresh request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {

            // The Up arrow simply finishes the screen; unsent input is discarded.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
