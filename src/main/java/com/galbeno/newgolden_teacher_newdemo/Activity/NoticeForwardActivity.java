/*
 * Lets a teacher forward an existing notice to one class and section. onCreate reads the notice
 * fields from the intent and loads the class list from the local standards table. Choosing a class
 * reloads the section spinner through getSectionInfo. The create button checks both spinners and
 * then calls createTest, which posts the notice with the chosen ids and saved teacher data. Only
 * after a success reply does it trigger the notification request in sendnotification. Each
 * spinner's name list and id list must stay aligned by index, since both carry a placeholder at
 * index 0.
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

public class NoticeForwardActivity extends AppCompatActivity {

    Button btn_create;
    Spinner sp_class;
    /**
     * listStandards and listStandardID are parallel lists: the name at index i belongs to the id
     * at index i, including the placeholder at 0.
     */
    List<String> listStandards;
    /**
     * standard_id and section_id start empty and change only when a real entry, not the
     * placeholder, is picked; createTest sends whatever they hold at that moment.
     */
    String standard_id = "";
    List<String> listSectionNames, listSectionId;
    List<String> listStandardID;
    Cursor cursor, cursor1, cursor2, cursor3;
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;

    String section_id = "";
    Spinner sp_section;
    LinearLayout ll_class, ll_section;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    String encodedProfilePhotoString = "";
    KProgressHUD hud;

    ProgressBar p_bar;

    /**
     * Notice fields copied from the launching intent in onCreate and sent unchanged by createTest;
     * getStringExtra gives null for any extra that is absent.
     */
    String notice_id;
    String a_date, img, imgone, imgtwo, a_title, desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_forward);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Forward Notice");

        initView();
        onClick();

        Intent intent = getIntent();
        notice_id = intent.getStringExtra("id");
        a_date = intent.getStringExtra("date");
        img = intent.getStringExtra("image");
        imgone = intent.getStringExtra("image_one");
        imgtwo = intent.getStringExtra("image_two");
        a_title = intent.getStringExtra("notice_title");
        desc = intent.getStringExtra("notice_detail");

        // group by standard_name returns one row per class name, so a name stored under several
        // ids shows only once in the spinner.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                listStandards.add(name);
                listStandardID.add(id);
            } while (cursor.moveToNext());
            // Placeholders are inserted after the loop at index 0 of both lists so the lists stay
            // aligned. With rows (1, I) and (2, II) the lists become [Select Class, I, II] and
            // [select Id, 1, 2], so spinner position 2 maps to id 2. With no rows nothing is added
            // and the spinner stays empty.
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");
        }
        cursor.close();
        ArrayAdapter arr_sp = new ArrayAdapter(getApplicationContext(), R.layout.spin_item_project, listStandards);
        sp_class.setAdapter(arr_sp);

        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection, the placeholder included, is first committed to shared
                // preferences under standard_id. Only a real class then sets the field, reloads
                // the sections and shows the section row. The spinner also reports position 0 once
                // after its adapter is laid out, and the name check ignores that call.
                editor.putString("standard_id", listStandardID.get(position) + "").commit();
                if (!listStandards.get(position).equals("Select Class")) {
                    editor.putString("standard_id", listStandardID.get(position) + "");
                    standard_id = listStandardID.get(position) + "";
                    getSectionInfo(listStandardID.get(position));
                    ll_section.setVisibility(View.VISIBLE);
                }
            }

            // Hides the section row so no section can be picked without a class.
            public void onNothingSelected(AdapterView<?> parent) {
                ll_section.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Select Standard First", Toast.LENGTH_SHORT).show();
            }
        });

        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern as the class spinner: the preference is written for every position,
                // but the section_id field changes only for a real section.
                editor.putString("section_id", listSectionId.get(position) + "").commit();
                if (!listSectionNames.get(position).equals("Select Section")) {
                    editor.putString("section_id", listSectionId.get(position) + "");
                    section_id = listSectionId.get(position) + "";
                }
            }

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
        //respond to menu item selection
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
            public void onClick(View view) {
                // getSelectedItem returns null when a spinner has no items, and calling toString
                // on null throws. The catch turns that into the same prompt, so an empty list
                // blocks the request just like the placeholder does.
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

                // Reached only when both spinners hold a real selection.
                createTest();
            }
        });

    }

    /**
     * Sends the forward request. Only a "success" value of the string "1" counts as success. Any
     * other value shows a toast. A response that cannot be parsed hides the progress bar and shows
     * a toast.
     */
    public void createTest() {
        p_bar.setVisibility(View.VISIBLE);
        // Volley delivers both listeners on the main thread, so they update the progress bar and
        // show toasts directly.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_FORWARD_NOTICE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                p_bar.setVisibility(View.GONE);


                JSONObject resultjsonObject = null;
                try {
                    Log.i("", "SendAssignment: " + response);
                    resultjsonObject = new JSONObject(response);
                    Log.i("", "SendAssignment1: " + resultjsonObject.toString());

                    // success must be the string 1. JSONObject.getString throws when the key is
                    // missing, and that case lands in the catch below.
                    if (resultjsonObject.getString("success").equals("1")) {
                        OpenDialog("Success!", "Notice successfully Forwarded!");
                        encodedProfilePhotoString = "";

                        // The notification is requested only after the forward succeeds. The new
                        // thread just calls sendnotification, which builds the request and adds it
                        // to the shared queue.
                        Thread sync_thread = new Thread(new Runnable() {
                            public void run() {
                                sendnotification();
                            }
                        });
                        sync_thread.start();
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
                // Volley calls getParams when it builds the request body, so the spinner items and
                // fields are read at send time rather than when the button was clicked.
                Map<String, String> params = new HashMap<String, String>();

                params.put("standard_id", standard_id);
                params.put("section_id", section_id);
                params.put("teacher_id", new PrefManager(getApplicationContext()).getUserID());
                params.put("teacher_name", new PrefManager(getApplicationContext()).getFirstName());

                // Display names go along with the ids; both spinners are non-empty here because
                // the click handler checked them before calling createTest.
                params.put("standard", sp_class.getSelectedItem().toString());
                params.put("section_name", sp_section.getSelectedItem().toString());
                params.put("notice_title", a_title);
                params.put("notice_description", desc);
                params.put("notice_date", a_date);
                params.put("img", img);
                params.put("imgOne", imgone);
                params.put("imgTwo", imgtwo);

                // The access token is read from PrefManager for each request, like the teacher id
                // and name above.
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());

                return params;
            }
        };
        // A 30 second timeout with zero retries means the POST is attempted once, so a timeout
        // shows the connect error instead of sending the forward again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(jsonObjectRequest);

    }

    public void sendnotification() {

        // Both listeners are empty, so neither the reply nor a failure of this notification
        // request reaches the user.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_NOTIFICATION_ON_FORWARD_NOTICE, new Response.Listener<String>() {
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

                // Only the title and the selected standard and section ids are sent to the
                // notification endpoint.
                Map<String, String> params = new HashMap<String, String>();

                params.put("notice_title", a_title);
                params.put("standard_id", standard_id);
                params.put("section_id", section_id);

                return params;
            }
        };
        // A 90 second timeout with a single attempt, and the request bypasses the cache.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(jsonObjectRequest);

    }

    public void getSectionInfo(String standardId) {

        // The lists are cleared first because each new adapter is built over the same list
        // objects. A class with no sections leaves both lists, and so the spinner, empty.
        listSectionNames.clear();
        listSectionId.clear();
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{standardId});
        if (cursor1.moveToFirst()) {
            do {
                String id1 = cursor1.getString(0);
                String name1 = cursor1.getString(1);
                listSectionNames.add(name1);
                listSectionId.add(id1);
            } while (cursor1.moveToNext());
            // Index 0 placeholders mirror the class spinner. For sections (5, A) and (6, B) the
            // names become [Select Section, A, B] and the ids [Select Section Id, 5, 6].
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");
        }
        cursor1.close();
        ArrayAdapter arr_sp1 = new ArrayAdapter(getApplicationContext(), R.layout.spin_item_project, listSectionNames);
        sp_section.setAdapter(arr_sp1);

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

        // The database helper opens here, and onCreate queries sqLiteDatabaseRead right after
        // initView returns, so initView must run first; onDestroy closes the helper.
        sqLiteDB = new SQLiteDB(getApplicationContext());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        p_bar = (ProgressBar) findViewById(R.id.p_bar);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();

        // The four lists are created empty here and filled by onCreate and getSectionInfo.
        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();

    }

    public void OpenDialog(String title, String msg) {
        // Returns early when the activity is finishing, because the network reply can arrive after
        // the user has left the screen.
        if (isFinishing()) return;
        final Dialog dialog = new Dialog(NoticeForwardActivity.this);
        dialog.setContentView(R.layout.custom_alert_dialog);
        // The dialog cannot be cancelled by back or an outside touch, so the OK button is the only
        // way to close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvSure = (TextView) dialog.findViewById(R.id.tvsure);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
        ImageView ivAlert = (ImageView) dialog.findViewById(R.id.ivalert);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);

        Glide.with(getApplicationContext()).load(R.drawable.check_mark).into(ivAlert);

        tvSure.setText(title);
        tvMsg.setText(msg);

        dialog.show();

        // OK only dismisses the dialog; the activity stays open on the forward form.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });

        dialog.show();

    }

}
