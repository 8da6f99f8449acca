/*
 * Checks only that the field holds exactly 10 characters, then sends it through
 * StudentListActivity.post, which adds the stored access token and shows and hides the shared
 * loading HUD around the request. The reply's "message" is toasted whatever the outcome, and its
 * "success" field alone decides whether the screen closes.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the teacher's 10-digit mobile number to forgetPassword.php and shows the server's message;
 * on success the screen closes.
 */
public class ForgetPasswordActivity extends AppCompatActivity {
    EditText etmobileno;
    Button btn_submit;
    KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        setTitle("Forgot Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        etmobileno = (EditText) findViewById(R.id.etmobileno);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        // Built once and reused for every submit; post shows it before each request and dismisses
        // it in both the success and error paths.
        hud = StudentListActivity.hud(this);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the length is checked, so any 10 characters pass; a shorter or longer entry
                // marks the field with an error and sends nothing.
                if (etmobileno.getText().length() != 10) {
                    etmobileno.setError("Please check mobile no.");
                } else {
                    forgetPassword();
                }
            }
        });
    }

    public void forgetPassword() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile_no", etmobileno.getText().toString());
        StudentListActivity.post(this, hud, ConnectionUtils.URL_forgetPassword, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    Toast.makeText(ForgetPasswordActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    // success is compared as a string, so a reply of "1" closes the screen and any
                    // other value keeps it open for another try. A reply without "message" throws
                    // before any toast and is only logged.
                    if (object.getString("success").equals("1")) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow just finishes, returning to whichever screen started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
