/*
 * Lets a teacher choose a class and section from the local SQLite tables, then post a notice's
 * details (received through the launching Intent) to the forward-meeting endpoint. onCreate calls
 * initView before onClick and before any query, because the views, database handles and lists that
 * initView sets up are used by everything after it. Picking a class refills the section spinner
 * through getSectionInfo. The button checks both spinners before createTest posts the request.
 * When the server replies with success "1", a dialog is shown and sendnotification is queued. The
 * chosen standard_id and section_id live in fields that both requests read, and they are also
 * written to the default SharedPreferences.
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

public class MeetingForwardActivity extends AppCompatActivity{

    /**
     * Helper created in initView and closed in onDestroy; only the read handle is queried in this
     * class.
     */
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;

    ProgressBar p_bar;
    Button btn_create;
    Spinner sp_class, sp_section;
    LinearLayout ll_class, ll_section;
    Cursor cursor, cursor1, cursor2, cursor3;
    SharedPreferences preferences;
    /**
     * Set only by the spinner listeners when a real row, not a placeholder, is picked; createTest
     * and sendnotification both send them as they stand.
     */
    String standard_id = "", section_id = "";
    /**
     * Parallel lists: index i of a name list matches index i of its id list, including the
     * placeholder that both loaders insert at index 0.
     */
    List<String> listStandards, listStandardID, listSectionNames, listSectionId;

    SharedPreferences.Editor editor;
    KProgressHUD hud;
    /**
     * The notice fields are copied from Intent extras in onCreate and posted unchanged by
     * createTest; an extra that is absent leaves its field null.
     */
    String a_date, a_title, desc, notice_id, img, imgone, imgtwo, encodedProfilePhotoString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_forward);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Forward Lecture Link");

        // initView has to run first, since it creates the lists and database handles that the
        // query below and both spinner listeners use.
        initView();
        onClick();

        /* get notice detail data from previous activity */
        Intent intent = getIntent();
        notice_id = intent.getStringExtra("id");
        a_date = intent.getStringExtra("date");
        img = intent.getStringExtra("image");
        imgone = intent.getStringExtra("image_one");
        imgtwo = intent.getStringExtra("image_two");
        a_title = intent.getStringExtra("notice_title");
        desc = intent.getStringExtra("notice_detail");

        // group by standard_name folds standards that share a name into one row, so each class
        // name appears once; for such a group SQLite does not fix which standard_id comes back.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                listStandards.add(name);
                listStandardID.add(id);
            } while (cursor.moveToNext());
            // The placeholder is inserted only when at least one row was read. With an empty table
            // the spinner has no items, getSelectedItem returns null, and the button's catch shows
            // the class toast.
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");

        }
        cursor.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spin_item_project, listStandards);
        sp_class.setAdapter(dataAdapter);

        // Android can fire this for the initial position 0 as soon as the adapter is laid out,
        // which is why the placeholder case does nothing beyond recording its id.
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id at the chosen position, placeholder included, is committed first; only a
                // real class goes on to update standard_id and load its sections.
                editor.putString("standard_id", "" + listStandardID.get(position)).commit();
                // Example: names ["Select Class","V","VI"] and ids ["select Id","3","4"]; picking
                // position 2 sets standard_id to "4" and loads the sections where standard_id =
                // '4'.
                if (listStandards.get(position).equals("Select Class")) {
                } else {

                    editor.putString("standard_id", "" + listStandardID.get(position));
                    standard_id = "" + listStandardID.get(position);
                    getSectionInfo(listStandardID.get(position));
                    ll_section.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Reached when the adapter loses its selection, for example when it holds no
                // items, so the section row is hidden again.
                ll_section.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Select Standard First", Toast.LENGTH_SHORT).show();
            }
        });
        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                editor.putString("section_id", "" + listSectionId.get(position)).commit();
                // Choosing the placeholder keeps section_id at its earlier value; the button check
                // stops that value from being sent while the placeholder is shown.
                if (listSectionNames.get(position).equals("Select Section")) {

                } else {
                    editor.putString("section_id", "" + listSectionId.get(position));
                    section_id = "" + listSectionId.get(position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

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
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClick() {

        // Each check compares the displayed text with its placeholder; the catch covers an empty
        // spinner, where getSelectedItem returns null and toString throws.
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
                createTest();

            }
        });
    }

    /**
     * Sends the forward request. Success only when the "success" field is the string "1"; any
     * other value shows the "already assigned" toast. A parse failure hides the progress bar and
     * shows a toast.
     */
    public void createTest() {
        // The bar is hidden again on each path: a parsed response, a parse failure, and a Volley
        // error.
        p_bar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ConnectionUtils.URL_FORWARD_MEETING,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        p_bar.setVisibility(View.GONE);
                        try {
                            Log.i("", "SendAssignment: " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            Log.i("", "SendAssignment1: " + jsonObject.toString());
                            // getString throws when the key is missing, and that lands in the
                            // catch below. Android's getString also turns a numeric 1 into "1", so
                            // {"success":1} counts as success too.
                            if (jsonObject.getString("success").equals("1")) {
                                OpenDialog("Success!", "Link successfully Forwarded!");
                                encodedProfilePhotoString ="";

                                // Runs only after a confirmed success, so a notification is
                                // requested only for links that were forwarded; its reply and
                                // errors are ignored.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        sendnotification();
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        p_bar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("standard_id", standard_id);
                params.put("section_id", section_id);
                params.put("teacher_id", new PrefManager(getApplicationContext()).getUserID());
                params.put("teacher_name", new PrefManager(getApplicationContext()).getFirstName());
                params.put("standard", sp_class.getSelectedItem().toString());
                params.put("section_name", sp_section.getSelectedItem().toString());
                params.put("notice_title", a_title);
                params.put("notice_description", desc);
                params.put("notice_date", a_date);
                params.put("img", img);
                params.put("imgOne", imgone);
                params.put("imgTwo", imgtwo);
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                return params;
            }
        };
        // 30-second timeout with 0 retries, so Volley does not resend a POST that timed out; the
        // error listener then shows "Could not connect".
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }


    /**
     * Posts the title, standard_id and section_id to the notification endpoint with a 90-second
     * timeout and no retries. Nothing is done with the outcome.
     */
    public void sendnotification() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ConnectionUtils.URL_NOTIFICATION_ON_FORWARD_MEETING,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("notice_title", a_title);
                params.put("standard_id", standard_id);
                params.put("section_id", section_id);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * Clears both section lists and refills them for the given standard, then sets a fresh
     * adapter. A class with no sections leaves the spinner empty, and the button then shows the
     * section toast.
     */
    public void getSectionInfo(String standard_id) {
        listSectionNames.clear();
        listSectionId.clear();
        // The standard id is bound through the ? placeholder rather than joined into the SQL;
        // grouping by section_name shows each name once, as for standards.
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=?" +
                " group by section_name ", new String[]{standard_id});
        if (cursor1.moveToFirst()) {
            do {
                String id = cursor1.getString(0);
                String name = cursor1.getString(1);
                listSectionNames.add(name);
                listSectionId.add(id);
            } while (cursor1.moveToNext());
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");
        }
        cursor1.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spin_item_project,
                listSectionNames);
        sp_section.setAdapter(dataAdapter);

    }

    /**
     * Binds the views, opens the database handles on the application context, and creates the four
     * lists empty; everything else in the class reads these.
     */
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
        sqLiteDB = new SQLiteDB(getApplicationContext());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        p_bar = (ProgressBar) findViewById(R.id.p_bar);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();
    }

    /**
     * Returns without showing anything if the activity is finishing, since a network reply can
     * arrive after the user has left the screen.
     */
    public void OpenDialog(String title, String Msg) {
        if (isFinishing()) return;

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_alert_dialog);
        // With both cancel routes off, the OK button is the only way to close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tvsure);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
        ImageView iv = (ImageView) dialog.findViewById(R.id.ivalert);
        Button btn_yes = (Button) dialog.findViewById(R.id.btn_ok);

        Glide.with(getApplicationContext()).load(R.drawable.check_mark).into(iv);
        tv_title.setText(title);
        tv_msg.setText(Msg);
        dialog.show();

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();
    }

}
