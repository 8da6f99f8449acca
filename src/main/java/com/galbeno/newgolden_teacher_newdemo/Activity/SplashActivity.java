/*
 * Shows a full-screen splash with a two-colour app title and one random tagline, asks for storage,
 * network, phone-state and camera permissions, and routes the user after a four-second countdown.
 * The route depends on three checks in order: internet connection, saved login state, and whether
 * the launching Intent looks like a plain launcher start or carries a notification "subtitle"
 * extra. A recognised subtitle opens HomeActivity and leaves a label in
 * Staticvars.notificationSubtitle. The permission prompt and the countdown run side by side, and
 * neither waits for the other.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.Classes.Staticvars;
import com.galbeno.newgolden_teacher_newdemo.Classes.Utils;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.Random;

public class SplashActivity extends Activity {
    TextView tv_slogan;
    TextView tv_splashtext;
    /**
     * BindView picks one entry at random on each launch. The index is drawn from the array length,
     * so entries can be added or removed with no other change.
     */
    String[] taglines = {"Helping your child develop and learn through fun and creativity.",
            "For a Well-Rounded Child.",
            "Fun-damentals for Bright Minds.",
            "Helping parents choose, preparing children to learn.",
            "Learning they love. learning for life.",
            "Providing an all inclusive, safe, and caring environment for children.",
            "Excellence in early childhood education."
    };

    /**
     * This listener is passed to TedPermission in onCreate. Granting does nothing further, and a
     * denial only shows a toast. Neither result changes where the countdown sends the user.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            Toast.makeText(SplashActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // The request is fired and not awaited. The countdown starts right after, so navigation
        // can happen while the permission dialog is still open or after a denial.
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
                .check();

        BindView();
        // The timer runs 4000 ms with 1000 ms ticks. Ticks are ignored, so only onFinish acts,
        // about four seconds after onCreate.
        new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {

                    // With no connection, the no-internet dialog is shown and the splash stays. If
                    // connected but not logged in, the user goes to LoginActivity. If logged in,
                    // the code checks how the activity was launched.
                    if (new Utils(SplashActivity.this).checkInternetConenction()) {
                        if (new PrefManager(SplashActivity.this).isUserLoggedIn()) {

                            {
                                Intent intent = getIntent();
                                // The launching Intent's toString text is compared with a fixed
                                // launcher-start string. Any difference in that text, such as
                                // extra fields or another component, sends control down the
                                // notification branch.
                                String value = String.valueOf(intent);
                                try {
                                    Log.v("xxxxxxx", "abc " + value);
                                    if (!value.equals("Intent { act=android.intent.action.MAIN cat=[android.intent.category.LAUNCHER] flg=0x10000000 cmp=com.galbeno.parent/.Activity.SplashActivity launchParam=MultiScreenLaunchParams { mDisplayId=0 mBaseDisplayId=0 mFlags=0 } }")) {

                                        // If the extra is absent, Subtitle is null and the first
                                        // equals call throws. The catch below then opens
                                        // HomeActivity.
                                        String Subtitle = intent.getStringExtra("subtitle");
                                        Log.v("xxxxxxx", "ad " + Subtitle);

                                        // Each recognised label opens HomeActivity, stores a label
                                        // in Staticvars.notificationSubtitle and finishes. A
                                        // subtitle that matches none of the seven labels starts
                                        // nothing, and the splash stays open.
                                        if (Subtitle.equals("Parent Message")) {
                                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                            Staticvars.notificationSubtitle = "Parent Message";
                                            finish();
                                        }
                                        if (Subtitle.equals("Subject Schedule")) {
                                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                            Staticvars.notificationSubtitle = "Subject Schedule";
                                            finish();
                                        }
                                        // Here the stored label differs from the incoming one:
                                        // "Principal/Admin Message" is saved as "Principal
                                        // Message".
                                        if (Subtitle.equals("Principal/Admin Message")) {
                                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                            Staticvars.notificationSubtitle = "Principal Message";
                                            finish();
                                        }
                                        if (Subtitle.equals("Principal/Admin Events")) {
                                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                            Staticvars.notificationSubtitle = "Principal/Admin Events";
                                            finish();
                                        }
                                        if (Subtitle.equals("Principal/Admin Video")) {
                                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                            Staticvars.notificationSubtitle = "Principal/Admin Video";
                                            finish();
                                        }
                                        if (Subtitle.equals("Principal/Admin Notice")) {
                                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                            Staticvars.notificationSubtitle = "Principal/Admin Notice";
                                            finish();
                                        }
                                        if (Subtitle.equals("Update in Schedule")) {
                                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                            Staticvars.notificationSubtitle = "Update in Schedule";
                                            finish();
                                        }
                                    } else {
                                        // A logged-in user whose Intent text equals the launcher
                                        // string is also sent to LoginActivity on this path.
                                        new Utils(SplashActivity.this).Goto(SplashActivity.this, LoginActivity.class, R.anim.fadein, R.anim.fadeout);
                                    }
                                } catch (Exception e) {
                                    new Utils(SplashActivity.this).Goto(SplashActivity.this, HomeActivity.class, R.anim.fadein, R.anim.fadeout);
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            new Utils(SplashActivity.this).Goto(SplashActivity.this, LoginActivity.class, R.anim.fadein, R.anim.fadeout);
                        }
                    } else {
                        new Utils(SplashActivity.this).shownointernetconnectiondialog();
                    }
                }

        }.start();
    }

    /**
     * Runs after setContentView so the views exist. The title is built from HTML font tags, with
     * "Teacher" in white and "App" in red followed by a period.
     */
    private void BindView() {
        tv_splashtext = (TextView) findViewById(R.id.tv_splashtext);
        tv_slogan = (TextView) findViewById(R.id.tv_slogan);
        Spanned span = Html.fromHtml("<font color='white'>Teacher" +
                "</font><font color='red'>" +
                "App" +
                "</font>.");
        tv_splashtext.setText(span, TextView.BufferType.SPANNABLE);


        Random r = new Random();
        // nextInt(length) returns 0 to length-1, so every index is valid. For example, with the
        // seven entries, 4 shows "Learning they love. learning for life.".
        int i1 = r.nextInt(taglines.length);
        CharSequence tmp = taglines[i1];
        tv_slogan.setText(tmp, TextView.BufferType.SPANNABLE);
    }


}
