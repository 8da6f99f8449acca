/*
 * Edits an existing video entry: it copies the entry's subject, class, date, title, details and
 * URL from the launching intent into the screen. Title, detail and URL must all be non-empty
 * before updateAssignment POSTs the edited text, the ids and the URL together with the stored
 * access token. A server answer with success "1" closes the screen, and the up arrow closes it
 * without saving.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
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
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditVideoActivity extends AppCompatActivity {
    EditText et_assignment_url,et_assignment_title,et_assignment_detail;
    Button btn_update;
    TextView tv_std,tv_section,tv_subject,tv_date;
    KProgressHUD hud;
    Uri selectedUri;
    /**
     * setData replaces assignment_id, sec_id, std_id, subject, date and image with intent values,
     * which are null for missing extras, so the empty defaults only hold before that call.
     */
    String assignment_id="",sec_id="",std_id="",subject="",date="",encodedProfilePhotoString="",image="",encodedProfilePhotoStringOne="",encodedProfilePhotoStringTwo="";
    Bitmap bitmap;
    ProgressBar p_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Video");
        // initView must come before setData, which writes into the views that initView finds.
        initView();
        setData();
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_assignment_title.getText().toString().length() == 0) {
                    et_assignment_title.setError(getString(R.string.empty));
                    et_assignment_title.requestFocus();
                    return;
                }
                if (et_assignment_detail.getText().toString().length() == 0) {
                    et_assignment_detail.setError(getString(R.string.empty));
                    et_assignment_detail.requestFocus();
                    return;
                }
                // The fields are checked in the order title, detail, URL, and only the first empty
                // one is flagged; whitespace-only text passes.
                if (et_assignment_url.getText().toString().length() == 0) {
                    et_assignment_url.setError(getString(R.string.empty));
                    et_assignment_url.requestFocus();
                    return;
                }
                updateAssignment();
            }
        });


    }

    public void initView() {
        hud = KProgressHUD.create(EditVideoActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        btn_update = (Button) findViewById(R.id.btn_update);

        et_assignment_detail = (EditText) findViewById(R.id.et_assignment_detail);
        et_assignment_url = (EditText) findViewById(R.id.et_assignment_url);
        et_assignment_title = (EditText) findViewById(R.id.et_assignment_title);
        tv_std = (TextView) findViewById(R.id.tv_std);
        tv_section = (TextView) findViewById(R.id.tv_section);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        p_bar = (ProgressBar) findViewById(R.id.p_bar);


    }

    /**
     * Copies the extras into the views. Only subject, date, image, std_id, sec_id and assignment_id
     * are kept in fields; the rest are locals. Because of the "" + value concatenation, a missing extra shows
     * as the text "null".
     */
    public void setData() {
        Intent intent = getIntent();
        subject = intent.getStringExtra("subject");
        String standard = intent.getStringExtra("standard");
        String section = intent.getStringExtra("section");
        date = intent.getStringExtra("date");
        String title = intent.getStringExtra("title");
        String details = intent.getStringExtra("details");
        image = intent.getStringExtra("image");
        std_id= intent.getStringExtra("std_id");
        sec_id= intent.getStringExtra("sec_id");
        String imageOne = intent.getStringExtra("imageOne");
        String imageTwo = intent.getStringExtra("imageTwo");
        assignment_id= intent.getStringExtra("assignment_id");
        String subject1 = intent.getStringExtra("subject");
        String date1 = intent.getStringExtra("date");

        tv_std.setText("Standard: "+standard);
        tv_section.setText("Section: "+section);
        tv_date.setText("" + date1);
        tv_subject.setText("" + subject1);
        et_assignment_detail.setText("" + details);
        et_assignment_title.setText("" + title);
        et_assignment_url.setText("" + image);

    }

    /**
     * Shows the HUD and queues a POST; both listeners dismiss it, and a success value of "1" shows
     * a toast and closes the screen.
     */
    public void updateAssignment() {
        hud.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_UPDATE_VIDEO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    hud.dismiss();
                    Log.i("", "SendAssignment: " + response.toString());
                    JSONObject object = new JSONObject(response);
                    Log.i("", "SendAssignment1: " + object.toString());
                    if (object.getString("success").equals("1")) {
                        Toast.makeText(EditVideoActivity.this, "Video Updated!", Toast.LENGTH_SHORT).show();
                        finish();

                    } else {
                        Toast.makeText(EditVideoActivity.this, "Video Updated", Toast.LENGTH_SHORT).show();

                    }


                } catch (Exception e) {
                    // A body that is not JSON or has no "success" key ends here; the HUD is
                    // dismissed with no message and the screen stays open.
                    hud.dismiss();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                Toast.makeText(EditVideoActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // assignment_date is the shown date text, so a missing date extra is sent as
                // "null", while assign_date sends the date field itself.
                params.put("assignment_date", tv_date.getText().toString());
                // Apostrophes are removed from detail and title, so "Don't" is sent as "Dont".
                params.put("assignment_detail", et_assignment_detail.getText().toString().replace("'", ""));
                params.put("assignment_title", et_assignment_title.getText().toString().replace("'", ""));
                params.put("assignment_id", assignment_id);
                params.put("std_id", std_id);
                params.put("sec_id", sec_id);
                // The URL typed in et_assignment_url goes out under the encoded_string key;
                // setData filled this box from the image extra.
                params.put("encoded_string", et_assignment_url.getText().toString());
                params.put("subject", subject);
                params.put("assign_date",  date);
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                params.put("encoded_stringOne", encodedProfilePhotoStringOne);
                params.put("encoded_stringTwo", encodedProfilePhotoStringTwo);


                return params;
            }
        };
        // With a 30-second timeout and zero retries, a slow answer goes straight to the error
        // listener, and caching is off so each update is sent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The up arrow enabled in onCreate only finishes this screen; nothing is sent.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
