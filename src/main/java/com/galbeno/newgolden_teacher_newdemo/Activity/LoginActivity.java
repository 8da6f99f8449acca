/*
 * Signs a teacher in by mobile number with an SMS one-time code. Tapping login checks the number
 * has ten characters, then ValidNumber asks the server whether it belongs to a teacher. On success
 * generateOTP makes a four-digit code, sends it by SMS gateway and opens the OTP dialog, where
 * OpenOtpDialog compares the typed code with the shared otp field. A match calls Login, which
 * stores the returned teacher profile in PrefManager and moves on to HomeActivity. The OTPListener
 * callback can fill the dialog's field from an incoming SMS, and checklogin posts mobile and
 * password to a separate student login endpoint.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.galbeno.newgolden_teacher_newdemo.Classes.SessionManager;
import com.galbeno.newgolden_teacher_newdemo.Classes.SharedPrefFireBaseId;
import com.galbeno.newgolden_teacher_newdemo.Classes.Utils;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import swarajsaaj.smscodereader.interfaces.OTPListener;
import swarajsaaj.smscodereader.receivers.OtpReader;

public class LoginActivity extends Activity implements OTPListener {

    /**
     * Set to this activity in bindviews and passed to Utils when Login navigates to HomeActivity.
     */
    Context ctx;
    /**
     * Progress overlay built once in bindviews, then shown and dismissed around each server
     * request.
     */
    KProgressHUD hud;
    PrefManager prefManager;
    Button btn_login,btn_forgotpassword;
    EditText etmobileno,etpassword;
    int check=0;
    /**
     * Stays null until OpenOtpDialog inflates the dialog, so otpReceived ignores codes that arrive
     * earlier.
     */
    EditText edt_OTP;
    /**
     * Holds the code from the latest generateOTP call; each new call overwrites it, so only the
     * last code sent is accepted.
     */
    String otp="";

    @Override
    public void otpReceived(String messageText) {
        // Takes the last four characters of the SMS text as the code, so it relies on the message
        // ending with the four digits that generateOTP formats.
        if(edt_OTP!=null)
            edt_OTP.setText(messageText.substring(messageText.length() - 4));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Registers this activity with OtpReader as the listener for incoming code messages,
        // passing "SCHOOL" to the reader.
        OtpReader.bind(this, "SCHOOL");
        // Must run before onclick, which attaches listeners to the buttons looked up here, and
        // before any request that shows hud.
        bindviews();

        prefManager = new PrefManager(this);
        // A stored logged-in flag, set by Login, skips this screen; finish() does not return, so
        // the connectivity check and listener setup below still run.
        if (prefManager.isUserLoggedIn()) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            finish();
        }
        if (!(new Utils(LoginActivity.this).checkInternetConenction()))
            new Utils(LoginActivity.this).shownointernetconnectiondialog();
        onclick();

    }



    private void onclick()
    {

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The only check on the number is its length, so "12345abcde" passes but
                // "+911234567890" does not.
                if(etmobileno.getText().length()!=10)
                {
                    etmobileno.setError("Please check mobile no.");
                    return;
                }
                else
                {

                    ValidNumber();
                }

            }
        });


        btn_forgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              startActivity(new Intent(getApplicationContext(),ForgetPasswordActivity.class));
            }
        });

    }



    /**
     * Kicks off the flow; generateOTP only runs when the server answers with success "1".
     */
    public void ValidNumber() {
        hud.show();
        StringRequest strreq = new StringRequest(Request.Method.POST,
                ConnectionUtils.URL_TEACHER_VALID,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        String stringStatus="";
                        try {
                            Log.v("xxxxxxx ", response);
                            // The overlay is dismissed before generateOTP, so nothing is shown
                            // while the SMS request is in flight.
                            hud.dismiss();
                            JSONObject json_obj = new JSONObject(response);
                            // getString throws when "success" is missing or the body is not JSON,
                            // which lands in the catch and shows the verification error.
                            stringStatus = json_obj.getString("success");
                            if(stringStatus.equals("1"))
                            {

                                generateOTP();

                            }else {

                                hud.dismiss();
                                Toast.makeText(LoginActivity.this,"Invalid Credentials",Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                            hud.dismiss();
                            Toast.makeText(LoginActivity.this,"Could not verify mobile number",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        Toast.makeText(LoginActivity.this,"Could not connect",Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p1 = new HashMap<String, String>();
                p1.put("mobile_no", etmobileno.getText().toString());
                // The number check sends an empty token; only Login sends the real Firebase id.
                p1.put("fb_token", "");
                return p1;
            }
        };
        // A 30-second timeout with zero retries means a timed-out POST is reported once through
        // the error listener and never re-sent.
        strreq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strreq.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(strreq);

    }

    /**
     * Called only after the typed code matches otp; the server is given the mobile number and
     * device token, not the code.
     */
    public void Login() {
        hud.show();
        StringRequest strreq = new StringRequest(Request.Method.POST,
                ConnectionUtils.URL_TEACHER_LOGIN,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        String stringStatus="";
                        try {
                            hud.dismiss();
                            JSONObject json_obj = new JSONObject(response);
                            stringStatus = json_obj.getString("success");
                            if(stringStatus.equals("1"))
                            {
                                // Every entry's values are written to the same preference keys, so
                                // with several entries the last one wins; an empty array writes
                                // nothing yet still navigates below.
                                JSONArray response_array = json_obj.getJSONArray("teacher_detail");

                                    for (int i = 0; i < response_array.length(); i++) {
                                        JSONObject obj_data = response_array.getJSONObject(i);
                                        String teacher_id = obj_data.getString("teacher_id");
                                        String teacher_full_name = obj_data.getString("teacher_full_name");
                                        String teacher_mobile = obj_data.getString("mobile_no");
                                        String teacher_gender = obj_data.getString("gender");
                                        String teacher_image = obj_data.getString("image");
                                        String teacher_address = obj_data.getString("address");
                                        String teacher_email = obj_data.getString("email_id");
                                        // A missing key in any entry makes getString throw,
                                        // aborting the loop, possibly after earlier entries were
                                        // saved, and showing the server-response toast instead of
                                        // navigating.
                                        String teacher_access_token = obj_data.getString("access_token");
                                        prefManager.setAccessToken(teacher_access_token);
                                        prefManager.setUserID(teacher_id);
                                        // This flag is what onCreate checks on the next launch to
                                        // go straight to HomeActivity.
                                        prefManager.setIsUserLoggedIn(true);
                                        prefManager.setFirstName(teacher_full_name);
                                        prefManager.setMobile(teacher_mobile);
                                        prefManager.setAdd1(teacher_address);
                                        prefManager.setEmail(teacher_email);
                                        prefManager.setGender(teacher_gender);
                                        prefManager.setImage(teacher_image);

                                    }
                                // Navigation goes through Utils.Goto with the slide animations
                                // rather than a plain startActivity.
                                new Utils(ctx).Goto(ctx,
                                        HomeActivity.class, R.anim.pull_in_right,
                                        R.anim.push_out_left);

                            }else {

                                hud.dismiss();
                                Toast.makeText(LoginActivity.this,"Invalid Credentials",Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            hud.dismiss();
                            Toast.makeText(LoginActivity.this,"Could not read server response",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        Toast.makeText(LoginActivity.this,"Could not connect",Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p1 = new HashMap<String, String>();
                p1.put("mobile_no", etmobileno.getText().toString());
                // Reads the stored Firebase id at send time, since Volley calls getParams when it
                // builds the body.
                p1.put("fb_token", new SharedPrefFireBaseId(LoginActivity.this).getFirebaseId());
                return p1;
            }
        };
        strreq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strreq.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(strreq);

    }


    /**
     * Student login: posts mobile and password and, when success is 1, copies each studentinfo
     * entry into SessionManager, one new SessionManager per setter call.
     */
    private void checklogin() {
        hud.show();
        StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST,
                "https://quizapp.example/webdir/android_webservice/student/parentlogin.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            JSONObject json_obj = new JSONObject(response);
                            // Unlike the teacher requests, success is read as an int here, so a
                            // JSON string "1" is converted by getInt before the comparison.
                            int success = json_obj.getInt("success");
                            if (success == 1) {
                                JSONArray jarray = json_obj.getJSONArray("studentinfo");
                                // An empty studentinfo array with success 1 leaves the session
                                // untouched and shows no toast.
                                if (jarray.length() > 0) {
                                    for (int i = 0; i < jarray.length(); i++) {

                                        String srno = jarray.getJSONObject(i).getString("srno");
                                        String name = jarray.getJSONObject(i).getString("name");
                                        String mobile = jarray.getJSONObject(i).getString("mobile");
                                        String email = jarray.getJSONObject(i).getString("email");
                                        String password = jarray.getJSONObject(i).getString("password");

                                        new SessionManager(LoginActivity.this).setstudentid(srno);
                                        new SessionManager(LoginActivity.this).setstudentname(name);
                                        new SessionManager(LoginActivity.this).setstudentmobileno(mobile);
                                        new SessionManager(LoginActivity.this).setstudentemail(email);
                                        new SessionManager(LoginActivity.this).setstudentpassword(password);

                                        // The toast is raised once per entry, so several entries
                                        // produce several toasts.
                                        Toast.makeText(LoginActivity.this, "Student Login Successfully", Toast.LENGTH_SHORT).show();

                                    }

                                }

                            } else {

                                hud.dismiss();
                                Toast.makeText(LoginActivity.this, "Check Login Credentials", Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        Toast.makeText(LoginActivity.this,"Could not connect",Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                //add parameters
                Map<String, String> parameters = new HashMap();
                // The empty-string prefix only forces String concatenation; the text is sent as
                // typed.
                parameters.put("studentmobileno", "" + etmobileno.getText().toString());
                parameters.put("studentpassword",  "" + etpassword.getText().toString());
                return parameters;
            }
        };


        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // this stops the reuses of volley request
        postRequest.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(postRequest);


    }

    private void bindviews() {


        ctx = this;
        // Cancellable lets the user dismiss the overlay with back, though the underlying request
        // keeps running.
        hud = KProgressHUD.create(ctx).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setDetailsLabel("Login in progress")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        btn_login=(Button)findViewById(R.id.btn_login);
        btn_forgotpassword=(Button)findViewById(R.id.btn_forgotpassword);
        etmobileno=(EditText) findViewById(R.id.etmobileno);
        etpassword=(EditText) findViewById(R.id.etpassword);
        // Masks the password field; only checklogin reads its value.
        etpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

    }

    private void generateOTP() {
            // nextInt(10000) yields 0 to 9999 and %04d pads it, e.g. 42 becomes "0042", so the
            // code is always four characters and leading zeros survive the string comparison in
            // OpenOtpDialog.
            otp=String.format("%04d", new SecureRandom().nextInt(10000));
           String strr= "Your OTP for login is "+otp;
      // The gateway base comes from the school.sms_gateway system property with a built-in
      // default; the mobile number is appended unencoded, while the message goes through
      // base64Decode, so "Your OTP for login is 0042" is sent as "Your+OTP+for+login+is+0042".
      String    next=System.getProperty("school.sms_gateway", "https://smsapi.24x7sms.com/api_2.0/SendSMS.aspx")+"?APIKEY=YOUR_API_KEY&MobileNo="+etmobileno.getText().toString()+"&SenderID=YOUR_SENDER_ID&Message="+base64Decode(strr)+"&ServiceName=TEMPLATE_BASED";
            StringRequest postRequest = new StringRequest(com.android.volley.Request.Method.POST,
                    next,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Any successful HTTP response opens the dialog; the response body is
                            // not inspected.
                            OpenOtpDialog();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // On failure no dialog opens, so the user has to tap login again,
                            // which also generates a new code.
                            Toast.makeText(LoginActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                            Log.e("Volley", error.toString());
                        }
                    }

            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap();
                    // All data travels in the query string built above, so the POST body is empty.
                    return parameters;
                }
            };


            // Allows 60 seconds, twice the server calls, with no retry, so one failure reaches the
            // error listener without a second SMS being sent.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // this stops the reuses of volley request
            postRequest.setShouldCache(false);

            // start the request
            MyApplication.getInstance().addToReqQueue(postRequest);
        }

    private void OpenOtpDialog() {
        final Dialog dialog = new Dialog(LoginActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.otpconfirmation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Back dismisses the dialog but outside touches do not, keeping accidental taps from
        // losing the entry field.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // Publishing the field here lets otpReceived fill it when the SMS arrives.
        edt_OTP = (EditText)dialog.findViewById(R.id.edt_OTP);
        Button btn_SubmitOTP=(Button)dialog.findViewById(R.id.btn_SubmitOTP);
        TextView tvotpmobile = (TextView) dialog.findViewById(R.id.tvotpmobile);
        // Shows the number the code was sent to, read again from the main input.
        tvotpmobile.setText(etmobileno.getText().toString());
        btn_SubmitOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connection is checked first because a matching code immediately triggers the
                // Login request.
                if(!new Utils(LoginActivity.this).checkInternetConenction())
                    Toast.makeText(LoginActivity.this,"Please check internet connection...",Toast.LENGTH_SHORT).show();
                else
                {
                    // Exact string match against the last generated code, so "42" does not match
                    // "0042".
                    if (edt_OTP.getText().toString().equals(otp)) {
                        Login();
                        // The dialog closes after Login is queued, not after it completes;
                        // failures surface as toasts on the activity.
                        dialog.dismiss();
                    } else {
                        Toast.makeText(LoginActivity.this,"Incorrect OTP",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        dialog.show();
    }

    // URL-encodes the message as UTF-8; returns "" on failure
    public String base64Decode(String strMsg)
    {
        String strReturn="";
        try
        {
            // URLEncoder applies form encoding: spaces become '+', letters and digits stay, and
            // other characters become %XX escapes of their UTF-8 bytes.
            strReturn = URLEncoder.encode(strMsg, "utf-8");
        }
        catch (Exception ex)
        {

        }
        // If encoding throws, the empty default is returned, so the gateway would receive an empty
        // Message parameter.
        return  strReturn;
    }
}
