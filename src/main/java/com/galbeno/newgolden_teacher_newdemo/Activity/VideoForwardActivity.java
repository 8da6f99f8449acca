/*
 * Lets a teacher forward an existing video item to a class, section and subject picked from
 * spinners filled from the local SQLite database. onCreate reads the item's fields from the
 * launching Intent and loads the class list. Picking a class reloads the section and subject
 * spinners for that class. The button checks that all three spinners hold a real choice, then
 * createTest posts the item and the choices through the app's Volley queue. When the reply's
 * "success" is "1", a confirmation dialog appears and sendnotification posts a second request; the
 * selected ids sit in fields shared by the listeners and both request builders.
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

public class VideoForwardActivity extends AppCompatActivity {

    /**
     * Wrapper rows for the spinners; the section and subject rows are made visible once a real
     * class is picked.
     */
    LinearLayout ll_class,ll_section,ll_subject;
    Spinner sp_class,sp_section,sp_subject;
    Button btn_create;
    KProgressHUD hud;
    /**
     * Each name list runs parallel to the id list below it, so index i of a name matches index i
     * of its id. Once rows are loaded, index 0 holds a placeholder in both lists.
     */
    List<String> listStandards;
    List<String> listStandardID;
    List<String> listSectionNames;
    List<String> listSectionId;
    List<String> listSubjectNames;
    List<String> listSubjectID;
    /**
     * Only the read handle is queried in this class; both handles come from the same helper in
     * initView.
     */
    SQLiteDatabase sqLiteDatabaseRead,sqLiteDatabaseWrite;
    SQLiteDB sqLiteDB;
    /**
     * Stored as fields, but each cursor is closed right after its loop.
     */
    Cursor cursor,cursor1, cursor2,cursor3;
    /**
     * Selected ids start empty and are sent as request parameters. Choosing a placeholder leaves
     * the previous value in place.
     */
    String standard_id = "";
    String section_id = "";
    String subject_id = "";
    /**
     * Copied from Intent extras in onCreate; getStringExtra yields null for any extra that is
     * absent.
     */
    String a_title, desc, a_date, img, imgone, imgtwo,video_id;

    /**
     * Shown while the forward request is in flight and hidden on every reply path.
     */
    ProgressBar p_bar;
    String encodedProfilePhotoString = "";

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_forward);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Forward Video");
        // initView must run first, because the queries and listeners below use the views, database
        // handles, lists and editor it creates.
        initView();
        onClick();

        Intent intent = getIntent();
        video_id = intent.getStringExtra("video_id");
        a_date = intent.getStringExtra("date");
        img = intent.getStringExtra("image");
        imgone = intent.getStringExtra("imageOne");
        imgtwo = intent.getStringExtra("imageTwo");
        a_title = intent.getStringExtra("title");
        desc = intent.getStringExtra("details");

        // Grouping by standard_name keeps one row per name, so duplicate class names appear once
        // in the spinner.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards " +
                "group by standard_name ", null);
        // The placeholder is added only when at least one row exists. With an empty table the
        // spinner stays empty, and the button's null check reports it.
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                listStandards.add(name);
                listStandardID.add(id);
            } while (cursor.moveToNext());
            // Inserting at index 0 in both lists shifts every entry by one, so the spinner
            // position maps straight to an id. Rows (5,"Class 1") and (6,"Class 2") give names
            // [Select Class, Class 1, Class 2] and ids [select Id, 5, 6]; position 2 yields "6".
            listStandards.add(0,"Select Class");
            listStandardID.add(0, "select Id");
        }
        cursor.close();
        ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spin_item_project, listStandards);
        sp_class.setAdapter(arrayAdapter);

        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Committed before the placeholder check, so picking "Select Class" also stores
                // the placeholder id "select Id" in preferences.
                editor.putString("standard_id", "" + listStandardID.get(position)).commit();
                if (!listStandards.get(position).equals("Select Class")) {
                    // This put is not committed here; it is written by the next commit made on the
                    // same shared editor.
                    editor.putString("standard_id", "" + listStandardID.get(position));
                    standard_id = "" + listStandardID.get(position);
                    // Reloading sections and subjects gives both spinners new adapters, so their
                    // old choices are dropped and the user must pick again.
                    getSectionInfo(listStandardID.get(position));
                    getSubjectList(listStandardID.get(position));
                    ll_section.setVisibility(View.VISIBLE);
                    ll_subject.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ll_section.setVisibility(View.GONE);
                ll_subject.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Select Standard First",
                        Toast.LENGTH_SHORT).show();
            }
        });
        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // As with class, the id at any position is committed, including the placeholder id
                // "Select Section Id".
                editor.putString("section_id", "" + listSectionId.get(position)).commit();
                if (!listSectionNames.get(position).equals("Select Section")) {
                    editor.putString("section_id", "" + listSectionId.get(position));
                    section_id = "" + listSectionId.get(position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!listSubjectNames.get(position).equals("Select Subject")) {
                    // Not committed here; it is written by the next commit on the shared editor.
                    editor.putString("subject_id", "" + listSubjectID.get(position));
                    subject_id = "" + listSubjectID.get(position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closing the helper ends the database handles opened in initView.
        sqLiteDB.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemid = item.getItemId();
        switch (itemid) {
            // The action bar Up arrow closes this screen; returning true marks the event as
            // handled.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void onClick() {
        // Each check reads the spinner's current text. getSelectedItem returns null when the
        // spinner has no adapter yet, or an empty one, and toString then throws; the catch shows a
        // prompt instead of crashing.
        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sp_class.getSelectedItem().toString().equals("Select Class")) {
                        Toast.makeText(getApplicationContext(), "Please Select Class", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Please Select Class", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    if (sp_section.getSelectedItem().toString().equals("Select Section")) {
                        Toast.makeText(getApplicationContext(), "Please Select Section", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Please Select Section", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    if (sp_subject.getSelectedItem().toString().equals("Select Subject")) {
                        Toast.makeText(getApplicationContext(), "Please Select Subject", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Subject not assign", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Runs only after all three spinners hold a non-placeholder item.
                createTest();
            }
        });
    }

    public void createTest() {
        p_bar.setVisibility(View.VISIBLE);
        // Posts the forward; the progress bar stays visible until one of the listeners below hides
        // it.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ConnectionUtils.URL_FORWARD_VIDEO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                p_bar.setVisibility(View.GONE);
                try {
                    Log.i("", "SendAssignment: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    Log.i("", "SendAssignment1: " + jsonObject.toString());
                    // getString throws if "success" is missing or the body is not JSON, which
                    // drops into the catch below.
                    if (jsonObject.getString("success").equals("1")) {
                        OpenDialog("Success!","Video successfully Forwarded!");
                        encodedProfilePhotoString = "";
                        // The notification request is only queued here, after a confirmed forward,
                        // so notices go out only for forwards the server accepted.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendnotification();
                            }
                        });
                        thread.start();
                    } else {
                        Toast.makeText(getApplicationContext(), "Test for this subject already " +
                                "Assign", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    p_bar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Could not read server response", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                p_bar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("standard_id", standard_id);
                param.put("section_id", section_id);
                param.put("teacher_id", new PrefManager(getApplicationContext()).getUserID());
                param.put("teacher_name", new PrefManager(getApplicationContext()).getFirstName());
                param.put("standard", sp_class.getSelectedItem().toString());
                param.put("section_name", sp_section.getSelectedItem().toString());
                param.put("subject_id", subject_id);
                param.put("subject_name", sp_subject.getSelectedItem().toString());
                param.put("assignment_title", a_title);
                param.put("assignment_detail", desc);
                param.put("assignment_date", a_date);
                param.put("img",img);
                param.put("imgOne",imgone);
                param.put("imgTwo",imgtwo);
                param.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                return param;
            }
        };
        // A 30-second timeout with 0 retries, so a timed-out forward is not sent again by Volley.
        // The backoff multiplier has no effect when there are no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is turned off because a POST reply must not be reused.
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * Sends and forgets: both listeners are empty, so the user is never told whether the
     * notification request succeeded or failed.
     */
    public void sendnotification() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ConnectionUtils.URL_NOTIFICATION_ON_FORWARD_VIDEO,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("assignment_title", a_title);
                param.put("standard_id", standard_id);
                param.put("section_id", section_id);
                param.put("teacher_name", new PrefManager(getApplicationContext()).getFirstName());
                param.put("subject_name", sp_subject.getSelectedItem().toString());
                return param;
            }
        };
        // A longer 90-second timeout, still with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    public void getSubjectList(String sId) {
        // Both lists are cleared together to keep them parallel before the new class's rows are
        // added.
        listSubjectNames.clear();
        listSubjectID.clear();
        // Grouping by subject_name keeps one row per subject name within the chosen class.
        cursor2 = sqLiteDatabaseRead.rawQuery("select subject_id,subject_name from subjects where " +
                "standard_id=? group by subject_name", new String[]{sId});
        if (cursor2.moveToFirst()) {
            do {
                String id = cursor2.getString(0);
                String name = cursor2.getString(1);
                listSubjectNames.add(name);
                listSubjectID.add(id);
            } while (cursor2.moveToNext());
            // Added only when rows exist. With no subjects, both lists stay empty and the empty
            // adapter triggers the "Subject not assign" path in the button listener.
            listSubjectNames.add(0, "Select Subject");
            listSubjectID.add(0, "Select Subject ID");
        }
        cursor2.close();
        // A new adapter is set on each class change rather than refreshing the old one.
        ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spin_item_project, listSubjectNames);
        sp_subject.setAdapter(arrayAdapter);
    }

    public void getSectionInfo(String SID) {
        // Same pattern as getSubjectList: clear both lists, load the rows, then put the
        // placeholder at index 0 only when rows were found.
        listSectionNames.clear();
        listSectionId.clear();
        // The class id is passed as a bound argument instead of being joined into the SQL text.
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where " +
                "standard_id=? group by section_name ", new String[]{SID});
        if (cursor1.moveToFirst()) {
            do {
                String id = cursor1.getString(0);
                String name = cursor1.getString(1);
                listSectionNames.add(name);
                listSectionId.add(id);
            }
            while (cursor1.moveToNext());
            // With this placeholder, position 0 maps to "Select Section Id", and a row (12,"A")
            // ends up at position 1.
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");
        }
        cursor1.close();
        ArrayAdapter arrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spin_item_project, listSectionNames);
        sp_section.setAdapter(arrayAdapter);
    }

    public void initView() {
        // Builds a cancellable spinning progress HUD that dims the background by half.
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
        sp_subject = (Spinner) findViewById(R.id.sp_subject);
        ll_class = (LinearLayout) findViewById(R.id.ll_class);
        ll_section = (LinearLayout) findViewById(R.id.ll_section);
        ll_subject = (LinearLayout) findViewById(R.id.ll_subject);

        // One helper supplies both handles; onDestroy closes it.
        sqLiteDB = new SQLiteDB(getApplicationContext());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();

        p_bar = (ProgressBar) findViewById(R.id.p_bar);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A single editor instance is shared by all spinner listeners, so puts left pending in one
        // listener are written by a commit in another.
        editor = preferences.edit();

        // Created empty here; onCreate and the loaders fill them.
        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();
        listSubjectNames = new ArrayList<>();
        listSubjectID = new ArrayList<>();
    }

    public void OpenDialog(String header, String msg){
        // A reply can arrive after the activity has begun closing; returning early avoids showing
        // a dialog for a screen that is going away.
        if (isFinishing()) return;
        // Built with the activity as its context, since a dialog needs an activity window to
        // attach to.
        final Dialog dialogCustom = new Dialog(VideoForwardActivity.this);
        dialogCustom.setContentView(R.layout.custom_alert_dialog);
        // Neither back nor an outside tap closes it, so only the OK button dismisses it.
        dialogCustom.setCancelable(false);
        dialogCustom.setCanceledOnTouchOutside(false);
        TextView tvHeader = (TextView)dialogCustom.findViewById(R.id.tvsure);
        TextView tvMsg = (TextView)dialogCustom.findViewById(R.id.tv_msg);
        ImageView ivAlert = (ImageView)dialogCustom.findViewById(R.id.ivalert);
        Button btnOK = (Button)dialogCustom.findViewById(R.id.btn_ok);

        // The check-mark image is loaded through Glide into the dialog's icon view.
        Glide.with(getApplicationContext()).load(R.drawable.check_mark).into(ivAlert);
        tvHeader.setText(header);
        tvMsg.setText(msg);
        dialogCustom.show();

        // The OK button only closes the dialog; the user stays on this screen and can forward
        // again.
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCustom.dismiss();
            }
        });

        dialogCustom.show();

    }

}
