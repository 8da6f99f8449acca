/*
 * Forwards an event, passed in through the Intent, to a class and section the user picks from
 * local SQLite tables. The class spinner is filled in onCreate, and each class choice reloads the
 * section spinner from the database. The listeners store the chosen ids in the standard_id and
 * section_id fields, which the POST built in createTest reads when Volley asks for its parameters.
 * On a "success" of "1" the screen shows a confirmation dialog and starts a thread that queues a
 * second notification request. initView must run first, because it opens the database and creates
 * the lists, editor and views the rest of the code uses.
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

public class EventForwardActivity extends AppCompatActivity {
    Spinner sp_class, sp_section;
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;
    /**
     * Paired lists: position i in listStandards and listSectionNames holds the name shown in the
     * spinner, and the same position in listStandardID and listSectionId holds its database id.
     * When rows exist, position 0 of each list is a placeholder.
     */
    List<String> listStandards, listSectionNames, listStandardID, listSectionId;
    Cursor cursor, cursor1, cursor2, cursor3;
    LinearLayout ll_class, ll_section;

    Button btn_create;
    ProgressBar p_bar;


    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    KProgressHUD hud;


    /**
     * Event data copied from the launching Intent and posted unchanged to the forward endpoint.
     */
    String notice_id;
    String standard_id,a_date,img,imgone,imgtwo,a_title,desc ;
    String section_id,encodedProfilePhotoString="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Empty until the user picks a real class and section in the spinners.
        standard_id = "";
        section_id = "";
        setContentView(R.layout.activity_event_forward);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Forward Event");

        // The order matters: initView creates the database handles and lists used by the query
        // below, and onClick wires the button that relies on them.
        initView();
        onClick();

        Intent i = getIntent();
        notice_id = i.getStringExtra("id");
        a_date = i.getStringExtra("date");
        img = i.getStringExtra("image");
        imgone = i.getStringExtra("image_one");
        imgtwo = i.getStringExtra("image_two");
        a_title = i.getStringExtra("event_title");
        desc = i.getStringExtra("event_detail");

        // Grouping by standard_name gives one row per distinct class name. SQLite takes the
        // standard_id of such a row from one of the rows sharing that name.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        if (cursor.moveToFirst()) {
            do {
                String standard = cursor.getString(0);
                String section = cursor.getString(1);
                listStandards.add(section);
                listStandardID.add(standard);

            } while (cursor.moveToNext());

            // The placeholder goes in at index 0 of both lists so names and ids stay aligned. It
            // is added only when the query returned rows; with an empty table the spinner has no
            // items.
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");
        }
        cursor.close();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spin_item_project, listStandards);
        sp_class.setAdapter(adapter);
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The id at the selected position is committed to preferences on every selection,
                // including the placeholder at position 0. The field update and section reload
                // below happen only for a real class.
                editor.putString("standard_id", "" + listStandardID.get(i)).commit();
                if (!listStandards.get(i).equals("Select Class")) {
                    editor.putString("standard_id", "" + listStandardID.get(i));
                    standard_id = "" + listStandardID.get(i);
                    // Rebuilds the section spinner for the chosen class before the section row is
                    // shown.
                    getSectionInfo(listStandardID.get(i));
                    ll_section.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                ll_section.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Select Standard First", Toast.LENGTH_SHORT).show();
            }
        });

        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Same pattern as the class spinner: the id is committed for any selection, and
                // the section_id field changes only when a real section is picked.
                editor.putString("section_id", "" + listSectionId.get(i)).commit();
                if (!listSectionNames.get(i).equals("Select Section")) {
                    editor.putString("section_id", "" + listSectionId.get(i));
                    section_id = "" + listSectionId.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Closes the helper that owns both database handles opened in initView; each query cursor
        // is closed right after it is read.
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
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Validation goes by the text shown in each spinner. The catch blocks cover an empty spinner:
     * getSelectedItem returns null there and toString throws, so the user still gets the "Please
     * Select" message.
     */
    public void onClick() {
        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String spClass = sp_class.getSelectedItem().toString();
                    if (spClass.equals("Select Class")) {
                        Toast.makeText(getApplicationContext(), "Please Select Class", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Please Select Class", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    String spSection = sp_section.getSelectedItem().toString();
                    if (spSection.equals("Select Section")) {
                        Toast.makeText(getApplicationContext(), "Please Select Section", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Please Select Section", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only when both spinners show a real class and section.
                createTest();
            }
        });

    }

    /**
     * Shows the progress bar and posts the forward request. The response must be JSON whose
     * "success" field equals "1" to count as forwarded; any other value shows a toast. Unparsable
     * JSON or a missing field lands in the catch, which hides the bar and reports failure.
     */
    public void createTest() {
        p_bar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_FORWARD_EVENT,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        p_bar.setVisibility(View.GONE);
                        try {
                            Log.i("", "SendAssignment: " + response);
                            JSONObject obj = new JSONObject(response);
                            Log.i("", "SendAssignment1: " + obj.toString());
                            if (obj.getString("success").equals("1")) {
                                OpenDialog("Success!", "Event successfully Forwarded!");
                                encodedProfilePhotoString="";
                                // The new thread only builds and queues the notification request,
                                // which Volley then sends on its own. It starts after the success
                                // dialog has been requested.
                                Thread th = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendnotification();
                                    }
                                });
                                th.start();

                            } else {
                                Toast.makeText(getApplicationContext(), "Test for this subject already Assign", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            p_bar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Could not forward event", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        p_bar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("standard_id", standard_id);
                params.put("section_id", section_id);
                params.put("teacher_id", new PrefManager(getApplicationContext()).getUserID());
                params.put("teacher_name", new PrefManager(getApplicationContext()).getFirstName());
                params.put("standard", sp_class.getSelectedItem().toString());
                params.put("section_name", sp_section.getSelectedItem().toString());
                params.put("event_title", a_title);
                params.put("event_description", desc);
                params.put("event_date", a_date);
                params.put("img", img);
                params.put("imgOne", imgone);
                params.put("imgTwo", imgtwo);
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                return params;
            }
        };
        // A 30-second timeout with zero retries sends this POST once, so a slow server cannot
        // receive the same forward twice from a retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * Sends only the title and the chosen standard and section ids. Both listeners are empty, so
     * neither the result nor any error reaches the user. It allows a 90-second timeout with no
     * retries and no cache.
     */
    public void sendnotification(){
          StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_NOTIFICATION_ON_FORWARD_EVENT,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("event_title", a_title);
                params.put("standard_id",standard_id);
                params.put("section_id",section_id);

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }


    /**
     * Clears both section lists and then refills them for the standard id passed in, which is
     * bound as a query argument. A class with no sections leaves the spinner empty; the button's
     * catch then reports "Please Select Section".
     */
    public void getSectionInfo(String s) {
        listSectionNames.clear();
        listSectionId.clear();
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{s});
        if (cursor1.moveToFirst()) {
            do {
                String standard = cursor1.getString(0);
                String section = cursor1.getString(1);
                listSectionNames.add(section);
                listSectionId.add(standard);

            } while (cursor1.moveToNext());
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");
        }
        cursor1.close();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spin_item_project, listSectionNames);
        // Setting a new adapter replaces the sections shown for the previously chosen class.
        sp_section.setAdapter(adapter);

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

        sqLiteDB = new SQLiteDB(getApplicationContext());
        // Both handles come from the same SQLiteDB helper, and onDestroy closes it.
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        p_bar = (ProgressBar) findViewById(R.id.p_bar);

        // The editor is shared by both spinner listeners, which write the selected ids through it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();

        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();

        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();
    }

    /**
     * The check on isFinishing avoids opening a dialog window for an activity that is already
     * closing, which can happen if the response arrives after the user left. The dialog cannot be
     * cancelled by back or an outside touch, so only the OK button dismisses it. The check-mark
     * image is loaded no matter which title and message are passed in.
     */
    public void OpenDialog(String success, String s) {
        if (isFinishing()) return;
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvsure = (TextView) dialog.findViewById(R.id.tvsure);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);

        ImageView ivalert = (ImageView) dialog.findViewById(R.id.ivalert);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        Glide.with(getApplicationContext()).load(R.drawable.check_mark).into(ivalert);

        tvsure.setText(success);
        tv_msg.setText(s);
        dialog.show();
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
