/*
 * Asks for a school code, posts it with the stored access token to the app-URL endpoint, and saves
 * the returned base URL under "appurl" in the default shared preferences. After saving, it calls
 * ConnectionUtils.setUrlData and moves on to SplashActivity. On creation, a saved "appurl" other
 * than the fallback "0" skips straight to SplashActivity, so a verified device does not see this
 * screen again while the value stays stored.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolVerificationActivity extends AppCompatActivity {
    EditText etschoolcode;
    Button btn_login;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_verification);


        etschoolcode = (EditText)findViewById(R.id.etschoolcode);
        btn_login= (Button) findViewById(R.id.btn_login);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();

        // "0" is the fallback for a missing key, so it stands for not yet verified. finish removes
        // this screen from the back stack, so back does not return to it.
        if (!preferences.getString("appurl","0").equals("0"))
        {
            Intent i = new Intent(getApplicationContext(),SplashActivity.class);
            startActivity(i);
            finish();
        }



        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // An empty code shows an error on the field and sends nothing; a code made only of
               // spaces counts as non-empty and is sent.
               if (etschoolcode.getText().toString().length()==0){
                   etschoolcode.setError("Not empty");
               }
               else {
                   getAppurl();
               }

            }
        });

    }


    /**
     * To get App url
     */
    public void getAppurl(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST,ConnectionUtils.URL_GETAPPURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    Log.e("xxxx",response);
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("baseurl");
                    // Each element overwrites "appurl", so if the array holds several entries the
                    // last one wins. commit writes synchronously, so the value is stored before
                    // the screen moves on.
                    for (int i =0;i<jsonArray.length();i++){

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        editor.putString("appurl",jsonObject1.getString("base_url")).commit();
                    }
                    // An empty array means the server did not recognise the code, and the user
                    // stays on this screen to retry.
                    if (jsonArray.length()==0){
                        Toast.makeText(getApplicationContext(), "School code wrong ", Toast.LENGTH_LONG)
                                .show();
                    }
                    else {
                        // Called only after "appurl" has been written and only when at least one
                        // URL came back.
                        ConnectionUtils.setUrlData();

                        Toast.makeText(getApplicationContext(), "Verify user... ", Toast.LENGTH_LONG)
                                .show();

                        Intent intent =  new Intent(getApplicationContext(),SplashActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }catch (Exception e){
                    // Reached when the body is not JSON or has no "baseurl" array; any URL already
                    // written by the loop stays saved.
                    Log.v("xxxxxxxx",""+e);
                    Toast.makeText(getApplicationContext(), "Could not verify school code", Toast.LENGTH_LONG)
                            .show();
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
                params.put("schoolcode", etschoolcode.getText().toString());
                // The access token is read from PrefManager when Volley builds the request, not
                // when the button is pressed.
                final PrefManager session = new PrefManager(SchoolVerificationActivity.this.getApplicationContext());
                params.put("accesstoken", session.getAccessToken());
                return params;
            }
        };


        // Waits up to 60 seconds with no retry, so a timeout reaches onErrorResponse once and
        // shows "Could not connect".
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        stringRequest.setShouldCache(false);
        // add the request object to the queue to be executed
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }
}
