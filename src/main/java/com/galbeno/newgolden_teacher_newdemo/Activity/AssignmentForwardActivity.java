/*
 * Forwards an existing assignment to another class, section and subject. The assignment's id,
 * title, details, date and three image values arrive as Intent extras, and the user picks the
 * target from three spinners filled from the local SQLite tables standards, sections and subjects.
 * Picking a class reloads the section and subject spinners for that class. Each spinner's
 * positions map to a parallel id list, where index 0 holds a placeholder. The button rejects any
 * placeholder choice, then POSTs the assignment to the forward endpoint; a reply whose success
 * field is "1" shows a dialog and starts a second notification request.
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

public class AssignmentForwardActivity extends AppCompatActivity {
    /**
     * These hold the Intent extras unchanged and are sent as POST params; getStringExtra leaves a
     * field null when its extra is missing.
     */
    String a_title, a_date, desc, assignment_id, img, imgone, imgtwo;
    Button btn_create;
    Spinner sp_class, sp_section, sp_subject;
    KProgressHUD hud;
    LinearLayout ll_section, ll_subject, ll_class;
    ProgressBar p_bar;
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseRead, sqLiteDatabaseWrite;
    Cursor cursor, cursor1, cursor2, cursor3;
    /**
     * Each names list runs in parallel with its id list, so the name at position i belongs to the
     * id at position i; placeholders go in at index 0 of both to keep them aligned.
     */
    List<String> listStandards, listStandardID, listSectionId, listSectionNames, listSubjectNames, listSubjectID;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;

    /**
     * These are set only when a real, non-placeholder item is chosen, and they are what both
     * requests send; until then they stay empty.
     */
    String standard_id="";
    String section_id="";
    String subject_id="";
    String encodedProfilePhotoString="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment_forward);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Forward Assignment");
        // initView must run first because it opens sqLiteDatabaseRead and creates the lists used
        // below; onClick needs btn_create, which initView finds.
        initView();
        onClick();

        Intent intent=getIntent();
        assignment_id=intent.getStringExtra("assignment_id");
        a_date=intent.getStringExtra("date");
        img=intent.getStringExtra("image");
        imgone=intent.getStringExtra("imageOne");
        imgtwo=intent.getStringExtra("imageTwo");
        a_title=intent.getStringExtra("title");
        desc=intent.getStringExtra("details");

        //Class
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        if (cursor.moveToFirst()) {
            do {
                String std_id = cursor.getString(0);
                String std_name = cursor.getString(1);
                listStandards.add(std_name);
                listStandardID.add(std_id);

            }
            while (cursor.moveToNext());

            // Placeholders are added only when the table has at least one row; with no rows the
            // spinner is empty, getSelectedItem returns null, and the button's check throws and
            // falls into its catch.
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");
        }
        cursor.close();

        ArrayAdapter dataAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spin_item_project, listStandards);
        sp_class.setAdapter(dataAdapter);
        // The spinner reports position 0 when the adapter is first set, so the placeholder check
        // below is what stops that from loading sections and subjects.
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // This is committed before the placeholder check, so even the placeholder's id
                // "select Id" is stored under standard_id.
                editor.putString("standard_id", "" + listStandardID.get(arg2)).commit();

                if (!listStandards.get(arg2).equals("Select Class")) {
                    editor.putString("standard_id", "" + listStandardID.get(arg2));
                    standard_id = "" + listStandardID.get(arg2);
                    // Both calls replace their spinner's adapter, which resets its selection;
                    // section_id and subject_id keep any earlier values until a new real item is
                    // picked.
                    getSectionInfo(listStandardID.get(arg2));
                    getSubjectList(listStandardID.get(arg2));
                    ll_section.setVisibility(View.VISIBLE);
                    ll_subject.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // Hides the section and subject rows when the class spinner loses its selection,
                // for example when its adapter becomes empty.
                ll_section.setVisibility(View.GONE);
                ll_subject.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Select Standard First", Toast.LENGTH_SHORT).show();
            }
        });


        //Section
        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Committed before the check, the same way as standard_id, so the placeholder's id
                // can be stored too.
                editor.putString("section_id", "" + listSectionId.get(arg2)).commit();

                if (!listSectionNames.get(arg2).equals("Select Section")) {
                    editor.putString("section_id", "" + listSectionId.get(arg2));
                    section_id = ""+listSectionId.get(arg2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        //Subject
        sp_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                if (!listSubjectNames.get(arg2).equals("Select Subject")) {
                    // This put is not committed here; it stays pending on the shared editor and is
                    // written by the next commit from the class or section listener.
                    editor.putString("subject_id", "" + listSubjectID.get(arg2));
                    subject_id = ""+listSubjectID.get(arg2);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in initView, after which sqLiteDatabaseRead and
        // sqLiteDatabaseWrite must not be used.
        sqLiteDB.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow is enabled in onCreate; pressing it simply closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClick(){
        // Checks class, then section, then subject; the first failing check shows a toast and
        // returns. Each catch covers getSelectedItem returning null on an empty spinner, so an
        // empty subject list shows "Subject not assign".
        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sp_class.getSelectedItem().toString().equals("Select Class")) {
                        Toast.makeText(getApplicationContext(), "Please Select Class", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), "Please Select Class", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    if (sp_section.getSelectedItem().toString().equals("Select Section")) {
                        Toast.makeText(getApplicationContext(), "Please Select Section", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), "Please Select Section", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    if (sp_subject.getSelectedItem().toString().equals("Select Subject")) {
                        Toast.makeText(getApplicationContext(), "Please Select Subject", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), "Subject not assign", Toast.LENGTH_SHORT).show();
                    return;
                }
                createTest();
            }
        });
    }

    public void createTest() {
        // The bar stays visible until onResponse or onErrorResponse hides it.
        p_bar.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST, ConnectionUtils.URL_FORWARD_ASSIGNMENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                p_bar.setVisibility(View.GONE);
                try {
                    Log.i("", "SendAssignment: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    Log.i("", "SendAssignment1: " + jsonObject.toString());
                    // success is compared as the string "1"; any other value is reported as
                    // already assigned, and a missing field or non-JSON reply throws into the
                    // catch below.
                    if (jsonObject.getString("success").equals("1")) {
                        AssignmentForwardActivity.this.OpenDialog("Success!", "Assignement successfully Forwarded!");
                        encodedProfilePhotoString = "";

                        // sendnotification only builds a request and adds it to the Volley queue,
                        // so this thread ends right after enqueueing.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AssignmentForwardActivity.this.sendnotification();

                            }
                        }).start();
                    } else {
                        Toast.makeText(getApplicationContext(), "Test for this subject already Assign", Toast.LENGTH_SHORT).show();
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

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("assignment_id", assignment_id);
                params.put("standard_id", standard_id);
                params.put("section_id", section_id);
                // PrefManager supplies the logged-in teacher's id, name and access token.
                params.put("teacher_id", new PrefManager(getApplicationContext()).getUserID());
                params.put("teacher_name", new PrefManager(getApplicationContext()).getFirstName());
                params.put("standard", sp_class.getSelectedItem().toString());
                params.put("section_name", sp_section.getSelectedItem().toString());
                params.put("subject_id", subject_id);
                params.put("subject_name", sp_subject.getSelectedItem().toString());
                params.put("assignment_title", a_title);
                params.put("assignment_detail", desc);
                params.put("assignment_date", a_date);
                params.put("img", img);
                params.put("imgOne", imgone);
                params.put("imgTwo", imgtwo);
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());

                return params;

            }
        };
        // DefaultRetryPolicy takes timeout in ms, retry count and backoff multiplier; with 30000
        // and 0 retries the POST gets one 30 s attempt, is never resent, and a timeout reaches
        // onErrorResponse.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        // Turns off Volley's response cache so each forward goes to the server.
        sr.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(sr);
    }

    public void sendnotification() {
        // Posts the title and target class and section to the notification endpoint; the reply and
        // any error are dropped, so a failed notification does not affect the forward already
        // shown as done.
        StringRequest sr = new StringRequest(Request.Method.POST, ConnectionUtils.URL_NOTIFICATION_ON_FORWARD_ASSIGNMENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Response is ignored
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are ignored
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("assignment_title", a_title );
                params.put("standard_id", standard_id);
                params.put("section_id", section_id);

                return params;

            }
        };
        // Same single-attempt policy as createTest but with a 90000 ms (90 s) timeout.
        int socketTimeout = 90000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        sr.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(sr);
    }

    public void getSubjectList(String standardId) {
        // Cleared first so choosing another class replaces the old subjects rather than appending
        // to them.
        listSubjectNames.clear();
        listSubjectID.clear();

        // The class id is bound through the ? argument; grouping by subject_name gives one entry
        // per distinct subject name.
        cursor2 = sqLiteDatabaseRead.rawQuery("select subject_id,subject_name from subjects where standard_id=? group by subject_name", new String[]{standardId});
        if (cursor2.moveToFirst()) {
            do {
                String sub_id = cursor2.getString(0);
                String sub_name = cursor2.getString(1);
                listSubjectNames.add(sub_name);
                listSubjectID.add(sub_id);

            }
            while (cursor2.moveToNext());

            // Added only when at least one subject exists, so a class with no subjects leaves the
            // spinner empty instead of showing just a placeholder.
            listSubjectNames.add(0, "Select Subject");
            listSubjectID.add(0, "Select Subject ID");
        }
        cursor2.close();


        ArrayAdapter dataAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spin_item_project, listSubjectNames);

        sp_subject.setAdapter(dataAdapter);

    }

    /**
     * The parameter shares its name with the field list listStandardID; inside this method the
     * name means the single class id string.
     */
    public void getSectionInfo(String listStandardID) {
        listSectionNames.clear();
        listSectionId.clear();

        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{listStandardID});
        if (cursor1.moveToFirst()) {
            do {
                String sec_id = cursor1.getString(0);
                String sec_name = cursor1.getString(1);
                listSectionNames.add(sec_name);
                listSectionId.add(sec_id);

            }
            while (cursor1.moveToNext());

            // With sections present, position 0 is "Select Section" and the button's section check
            // rejects it.
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");
        }
        cursor1.close();


        // A new adapter resets the section spinner to position 0, which the section listener skips
        // as the placeholder.
        ArrayAdapter dataAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spin_item_project, listSectionNames);

        sp_section.setAdapter(dataAdapter);


    }

    public void initView() {
        hud = KProgressHUD.create(getApplicationContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        btn_create = findViewById(R.id.btn_create);
        sp_class = findViewById(R.id.sp_class);
        sp_section = findViewById(R.id.sp_section);
        sp_subject = findViewById(R.id.sp_subject);

        ll_class = findViewById(R.id.ll_class);
        ll_section = findViewById(R.id.ll_section);
        ll_subject = findViewById(R.id.ll_subject);

        // The helper is created with the application context and stays open until onDestroy closes
        // it.
        sqLiteDB = new SQLiteDB(getApplicationContext());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        p_bar = findViewById(R.id.p_bar);

        // One editor instance is shared by all three spinner listeners, so a commit from one also
        // writes puts left pending by another.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();

        listStandards = new ArrayList<String>();
        listStandardID = new ArrayList<String>();
        listSectionNames = new ArrayList<String>();
        listSectionId = new ArrayList<String>();
        listSubjectNames = new ArrayList<String>();
        listSubjectID = new ArrayList<String>();
    }

    public void OpenDialog(String title, String msg) {
        // Returns early because a dialog needs a live window; the forward reply can arrive after
        // the user has left the screen.
        if (isFinishing()) return;
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_alert_dialog);
        // Not cancelable by back or by outside touch, so btn_ok is the only way to close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvsure = dialog.findViewById(R.id.tvsure);
        TextView tv_msg = dialog.findViewById(R.id.tv_msg);
        ImageView ivalert = dialog.findViewById(R.id.ivalert);
        Button btn_ok = dialog.findViewById(R.id.btn_ok);

        // Glide loads the check-mark drawable into the icon, so the dialog always shows the
        // success image whatever title is passed.
        Glide.with(getApplicationContext()).load(R.drawable.check_mark).into(ivalert);


        tvsure.setText(title);
        tv_msg.setText(msg);
        dialog.show();

        // OK only dismisses the dialog; the activity stays open with the same selections, and
        // pressing the button again sends another forward.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
