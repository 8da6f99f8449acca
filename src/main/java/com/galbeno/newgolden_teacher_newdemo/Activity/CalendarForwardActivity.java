/*
 * Lets a teacher forward a calendar notice, passed in through Intent extras, to a class and
 * section picked from the local SQLite tables. The class spinner is filled in onCreate, and each
 * real class choice refills the section spinner through getSectionInfo. The button checks both
 * spinners and then createTest posts the selected ids and names with the notice fields. A reply
 * whose "success" is "1" shows a dialog and starts a second, fire-and-forget notification request
 * through sendnotification. initView has to run before anything else in onCreate, because it opens
 * the database and creates the lists, and onDestroy closes that database.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CalendarForwardActivity extends AppCompatActivity {
    KProgressHUD hud;


    Spinner sp_class, sp_section;
    LinearLayout ll_class, ll_section;

    Button btn_create;

    /**
     * Ids of the last real (non-placeholder) choices. They start empty and are read by both
     * requests when their bodies are built.
     */
    String standard_id = "";
    String section_id = "";

    /**
     * Parallel lists in which index i of a name list matches index i of its id list. When the
     * query returned rows, index 0 of each list is a placeholder.
     */
    List<String> listStandards, listStandardID, listSectionNames, listSectionId;
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseRead, sqLiteDatabaseWrite;
    Cursor cursor, cursor1, cursor2, cursor3;

    ProgressBar p_bar;
    /**
     * Notice fields taken from the launching Intent. Only the request params read them, so
     * whatever the Intent carried, including null for a missing extra, is what gets sent.
     */
    String notice_id, a_date, a_title, desc;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_forward);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("Forward Day");
        // Must come first, since it creates sqLiteDatabaseRead, the four lists and btn_create,
        // which the query below and onClick use.
        initView();
        onClick();
        Intent intent = getIntent();
        notice_id = intent.getStringExtra("id");
        a_date = intent.getStringExtra("date");
        a_title = intent.getStringExtra("notice_title");
        desc = intent.getStringExtra("notice_detail");

        // Grouping by standard_name yields one row per name, so a class name stored under several
        // ids appears only once in the spinner.
        cursor = sqLiteDatabaseRead.rawQuery(
                "select standard_id,standard_name from standards group by standard_name ", null);
        if (cursor.moveToFirst()) {
            do {
                String standard_id = cursor.getString(0);

                String standard_name = cursor.getString(1);
                listStandards.add(standard_name);
                listStandardID.add(standard_id);

            } while (cursor.moveToNext());
            // The placeholders are added only when rows exist, at index 0 of both lists, so names
            // and ids stay aligned. With an empty table the adapter is empty, and the button
            // handler then falls into its "Please Select Class" path.
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");
        }
        cursor.close();

        ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spin_item_project, listStandards);
        sp_class.setAdapter(arrayAdapter);

        sp_class.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int pos, long id) {
                        // Every selection is committed to the default preferences under
                        // "standard_id", the placeholder id included.
                        editor.putString("standard_id", "" + listStandardID.get(pos)).commit();

                        // The placeholder is recognised by its text. Picking "Select Class" leaves
                        // standard_id and the current section list unchanged.
                        if (!listStandards.get(pos).equals("Select Class")) {
                            editor.putString("standard_id", "" + listStandardID.get(pos));

                            standard_id = listStandardID.get(pos) + "";


                            // Reloads the section spinner for this class and replaces its adapter,
                            // so an earlier section choice is no longer shown.
                            getSectionInfo(listStandardID.get(pos));

                            ll_section.setVisibility(View.VISIBLE);

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                        // Hides the section row whenever the class spinner reports no selection.
                        ll_section.setVisibility(View.GONE);

                        Toast.makeText(getApplicationContext(), "Select Standard First", Toast.LENGTH_SHORT).show();
                    }
                });

        sp_section.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int pos, long id) {
                        // Every section selection, placeholder included, is committed to
                        // preferences under "section_id".
                        editor.putString("section_id", "" + listSectionId.get(pos)).commit();

                        // Only a real section updates section_id, so choosing "Select Section"
                        // keeps the previous value.
                        if (!listSectionNames.get(pos).equals("Select Section")) {
                            editor.putString("section_id", "" + listSectionId.get(pos));

                            section_id = listSectionId.get(pos) + "";

                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });


    }

    @Override
    protected void onDestroy() {
        sqLiteDB.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    public void onClick() {
        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getSelectedItem returns null when the spinner has no items. The resulting
                // exception from toString is caught and shown as the same "Please Select Class"
                // message.
                try {
                    if (sp_class.getSelectedItem().toString().equals("Select Class")) {
                        Toast.makeText(getApplicationContext(), "Please Select Class", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Please Select Class", Toast.LENGTH_SHORT).show();

                    return;
                }

                // Before any class has been chosen the section spinner has no adapter, so this
                // check fails and the request is not sent.
                try {
                    if (sp_section.getSelectedItem().toString().equals("Select Section")) {
                        Toast.makeText(getApplicationContext(), "Please Select Section", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Please Select Section", Toast.LENGTH_SHORT).show();

                    return;
                }

                // Reached only when both spinners show real entries.
                createTest();
            }


        });

    }

    /**
     * Shows the progress bar and queues one POST. Both callbacks hide the bar again, so it stays
     * visible only while the request is pending.
     */
    public void createTest() {
        p_bar.setVisibility(View.VISIBLE);
        StringRequest postRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_FORWARD_CALENDAR,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        p_bar.setVisibility(View.GONE);
                        try {
                            Log.i("", "SendAssignment: " + response);
                            JSONObject object = new JSONObject(response);
                            Log.i("", "SendAssignment1: " + object.toString());

                            // getString throws if "success" is absent. The catch then hides the
                            // progress bar and shows a message.
                            if (object.getString("success").equals("1")) {

                                OpenDialog("Success!", "Day successfully Forwarded!");


                                // The thread only builds and queues the notification request. That
                                // request's listeners are empty, so its result is never shown to
                                // the user.
                                new Thread(new Runnable() {
                                    public void run() {
                                        sendnotification();
                                    }
                                }).start();

                            } else {
                                // Any "success" value other than "1" gets a short toast and no
                                // dialog.
                                Toast.makeText(getApplicationContext(), "Sorry", Toast.LENGTH_SHORT).show();

                            }
                        } catch (Exception exception) {
                            p_bar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Could not read server response", Toast.LENGTH_LONG).show();

                            exception.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        p_bar.setVisibility(View.GONE);

                        Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG).show();

                        Log.e("Volley", error.toString());

                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, not when the request object
                // is created. It therefore sends the ids and spinner texts as they are at that
                // moment.
                Map<String, String> params = new HashMap<String, String>();

                params.put("standard_id", standard_id);
                params.put("section_id", section_id);
                params.put("teacher_id", new PrefManager(getApplicationContext()).getUserID());
                params.put("teacher_name", new PrefManager(getApplicationContext()).getFirstName());

                // The shown class and section names are sent alongside their ids.
                params.put("standard", sp_class.getSelectedItem().toString());
                params.put("section_name", sp_section.getSelectedItem().toString());
                params.put("notice_title", a_title);
                params.put("notice_description", desc);
                params.put("notice_date", a_date);
                params.put("accesstoken",  new PrefManager(getApplicationContext()).getAccessToken());

                return params;
            }
        };

        // A 30 000 ms timeout with 0 retries means the POST is attempted once. A slow server leads
        // to the "Could not connect" toast rather than a repeated forward.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        postRequest.setShouldCache(false);


        MyApplication.getInstance().addToReqQueue(postRequest);

    }

    /**
     * A second POST carrying only the title and the selected ids. It uses a 90 000 ms timeout and
     * no retries, and ignores both the reply and any error.
     */
    public void sendnotification() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_NOTIFICATION_ON_FORWARD_CALENDAR,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("notice_title", a_title);
                params.put("standard_id", standard_id);
                params.put("section_id", section_id);

                return params;
            }
        };

        int socketTimeout = 90000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        postRequest.setShouldCache(false);


        MyApplication.getInstance().addToReqQueue(postRequest);

    }

    /**
     * Clears both section lists first so that sections from the previously chosen class do not
     * remain. The class id is then passed as a bound query argument.
     */
    public void getSectionInfo(String standard_id) {

        listSectionNames.clear();
        listSectionId.clear();

        cursor1 = sqLiteDatabaseRead.rawQuery(
                "select section_id,section_name from sections where standard_id=? group by section_name ",
                new String[]{String.valueOf(standard_id)});

        // One row per section_name within this standard, each name added with its id.
        if (cursor1.moveToFirst()) {
            do {
                String role_id = cursor1.getString(0);
                String role_name = cursor1.getString(1);
                listSectionNames.add(role_name);
                listSectionId.add(role_id);
            } while (cursor1.moveToNext());
            // As with classes, the placeholders are added only when rows exist. A class with no
            // sections leaves the spinner empty, and the button then reports "Please Select
            // Section".
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");
        }
        cursor1.close();

        ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spin_item_project, listSectionNames);
        // A fresh adapter is set on each call, so the spinner starts again from index 0.
        sp_section.setAdapter(arrayAdapter);

    }


    public void initView() {
        hud = KProgressHUD.create(getApplicationContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        btn_create = (Button) findViewById(R.id.btn_create);
        sp_class = (Spinner) findViewById(R.id.sp_class);
        sp_section = (Spinner) findViewById(R.id.sp_section);
        ll_class = (LinearLayout) findViewById(R.id.ll_class);
        ll_section = (LinearLayout) findViewById(R.id.ll_section);


        // The helper opened here is closed in onDestroy. Both database handles come from it, and
        // onCreate and getSectionInfo read through sqLiteDatabaseRead.
        sqLiteDB = new SQLiteDB(getApplicationContext());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        p_bar = (ProgressBar) findViewById(R.id.p_bar);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // One editor is shared by both spinner listeners for their preference writes.
        editor = preferences.edit();


        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();

    }

    //////////////////////////Custom Dialog
    public void OpenDialog(String title, String msg) {
        // The server reply can arrive after the activity has begun finishing. Returning here
        // avoids showing a dialog for a closing activity.
        if (isFinishing()) return;
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_alert_dialog);
        // The dialog can be closed only with its OK button, not by back or an outside touch.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvsure = (TextView) dialog.findViewById(R.id.tvsure);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
        ImageView ivalert = (ImageView) dialog.findViewById(R.id.ivalert);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

        // Always shows the check-mark image, whatever title and message are passed in.
        Glide.with(getApplicationContext()).load(R.drawable.check_mark).into(ivalert);

        tvsure.setText(title);
        tv_msg.setText(msg);
        dialog.show();

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
