/*
 * Lets a teacher mark exit attendance for a date passed in the launching Intent. Classes are read
 * from the local SQLite `standards` table, and choosing one loads its sections from the `sections`
 * table. Choosing a section posts to the server to fetch the students for that date, and each
 * student is shown in a list with a present/absent switch. Tapping submit turns the list into a
 * JSON array and posts it back. On start, a separate request checks whether the feature is enabled
 * for the access token. Both requests share `standard_id`, `section_id`, `attendDate`,
 * `attendList` and the one progress HUD.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.ModelClasses.AttendancePojo;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudExitAttendsActivity extends AppCompatActivity {
    Spinner sp_section, sp_class;
    Context context;
    ListView lv_student_list;
    AttendanceAdapter attendanceAdapter;
    SQLiteDB sqLiteDB;
    KProgressHUD hud;
    /**
     * Only `cursor` and `cursor1` are read here, each closed as soon as its rows are copied into
     * the lists.
     */
    Cursor cursor, cursor1, cursor2, cursor3;
    LinearLayout ll_class, ll_section;
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;
    /**
     * Parallel lists: index i of a name list matches index i of its ID list, and once any rows
     * exist index 0 holds a placeholder in both.
     */
    List<String> listStandards, listSectionNames;
    List<String> listStandardID, listSectionId;
    /**
     * Empty until a selection is made, "0" after a placeholder is chosen, otherwise the ID string
     * read from the local database.
     */
    String standard_id = "", section_id = "";
    /**
     * The rows shown in the list, read directly by the adapter. Each item's status is kept as "P"
     * or "AB" so the switch can map it to checked or unchecked.
     */
    List<AttendancePojo> attendList;
    /**
     * `getStringExtra` returns null when the extra is absent. The value is sent as `check_date`
     * when fetching and as `attandance_date` and `attendDate` when submitting.
     */
    String attendDate = "";
    View headerview;
    Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stud_exit_attends);
        context = this;
        Intent intent = getIntent();
        attendDate = intent.getStringExtra("attendDate");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Exit Attendance");

        // `initView` must run before the query below because it opens the databases and creates
        // the lists it fills.
        initView();
        context = this;
        // Grouping by `standard_name` gives one spinner entry per distinct class name.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id," +
                "standard_name from standards group by standard_name ", null);
        String standard_id_t, standard_name;
        if (cursor.moveToFirst()) {
            do {
                standard_id_t = cursor.getString(0);
                standard_name = cursor.getString(1);
                listStandards.add(standard_name);
                listStandardID.add(standard_id_t);
            } while (cursor.moveToNext());
            // Placeholders go in at index 0 after the loop so both lists stay aligned. For
            // example, rows (5, A) and (7, B) become ["Select Class", A, B] and ["select Id", "5",
            // "7"], so position 2 maps to ID "7". With no rows, no placeholder is added and the
            // spinner is empty.
            listStandards.add(0,"Select Class");
            listStandardID.add(0,"select Id");
        }
        cursor.close();

        ArrayAdapter studentArrayAdapter = new ArrayAdapter(
                context, android.R.layout.simple_spinner_item, listStandards);
        studentArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // After layout the Spinner reports its initial selection, so position 0 (the placeholder)
        // reaches the listener below on start.
        sp_class.setAdapter(studentArrayAdapter);
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                attendList.clear();  // the students shown belong to the class before
                if (attendanceAdapter != null) attendanceAdapter.notifyDataSetChanged();
                // The placeholder is recognised by its text, not by its position.
                if (!listStandards.get(position).equals("Select Class")) {
                    // `getSectionInfo` installs a new section adapter, which selects that
                    // spinner's placeholder again and so sets `section_id` back to "0".
                    getSectionInfo(listStandardID.get(position));
                    ll_section.setVisibility(View.VISIBLE);
                    standard_id = "" + listStandardID.get(position);
                } else {
                    // Choosing the placeholder resets both IDs to "0", so later requests never
                    // carry a stale selection; the list was cleared above.
                    section_id = "0";
                    standard_id = "0";
                    ll_section.setVisibility(View.GONE);
                    Toast.makeText(context, "Select Class First...", Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Only a real section starts a fetch. Choosing the placeholder just resets
                // `section_id` and leaves the list as it is.
                if (!listSectionNames.get(position).equals("Select Section")) {
                    section_id = "" + listSectionId.get(position);

                    getStudentList();
                } else {
                    section_id = "0";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Runs alongside the spinner setup and uses the same HUD as the student fetch.
        checkSmsService();

    }

    /**
     * Rebuilds both section lists for one class using a bound parameter, with the same index-0
     * placeholder alignment as the class lists. If the class has no sections, the lists stay
     * empty.
     */
    public void getSectionInfo(String std_id) {
        listSectionNames.clear();
        listSectionId.clear();
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id," +
                "section_name from sections where standard_id=?" +
                " group by section_name ", new String[]{std_id});
        String section_id_t, section_name;
        if (cursor1.moveToFirst()) {
            do {
                section_id_t = cursor1.getString(0);
                section_name = cursor1.getString(1);
                listSectionNames.add(section_name);
                listSectionId.add(section_id_t);
            } while (cursor1.moveToNext());
            listSectionNames.add(0,"Select Section");
            listSectionId.add(0,"Select Section Id");
        }
        cursor1.close();

        ArrayAdapter sectionNamesArAdapter = new ArrayAdapter(context,
                android.R.layout.simple_spinner_item, listSectionNames);
        sectionNamesArAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A fresh adapter resets the section spinner to position 0.
        sp_section.setAdapter(sectionNamesArAdapter);
    }

    /**
     * Clears the current rows at once so old students never show under a new selection, then posts
     * the selection and date. The response either reports a holiday or carries the students.
     */
    public void getStudentList() {
        attendList.clear();
        if (attendanceAdapter != null) {
            attendanceAdapter.notifyDataSetChanged();
        }
        // The HUD stays up until one of the two callbacks below dismisses it.
        hud.show();

        StringRequest request = new StringRequest(Request.Method.POST,
                ConnectionUtils.URL_getExitAttendecList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            hud.dismiss();
                            JSONObject jsonObject = new JSONObject(response);

                            // "success" holds either the status "0" or the student array.
                            // `getString` on an array yields its JSON text, which never equals
                            // "0", so only the holiday case takes this branch.
                            if (jsonObject.getString("success").equals("0")) {
                                // The dialog's OK button closes the activity, so a holiday date
                                // ends the screen.
                                OpenDialog("Oops!", "There is an Holiday on Selected Date");

                            } else {
                                JSONArray array = jsonObject.getJSONArray("success");
                                for (int i = 0; i < array.length(); i++) {
                                    AttendancePojo attendancePojo = new AttendancePojo();
                                    // Reuses `jsonObject` for each element because the outer
                                    // object is no longer needed.
                                    jsonObject = array.getJSONObject(i);
                                    attendancePojo.setStud_id(jsonObject.getString("stud_id"));
                                    attendancePojo.setName(jsonObject.getString("name"));
                                    attendancePojo.setGender(jsonObject.getString("gender"));
                                    attendancePojo.setRoll_no(jsonObject.getString("roll_no"));
                                    attendancePojo.setStandard(jsonObject.getString("standard"));
                                    attendancePojo.setSection(jsonObject.getString("section"));
                                    String presentyStatus = jsonObject.getString("presentystatus");

                                    // Normalises any status other than "P" or "AB", such as "" or
                                    // "L", to "AB", so the switch starts unchecked.
                                    if (presentyStatus.equals("P") || presentyStatus.equals("AB")) {
                                        attendancePojo.setPresenty_status(presentyStatus);
                                    } else {
                                        attendancePojo.setPresenty_status("AB");
                                    }
                                    attendancePojo.setParent_id(jsonObject.getString("parent_id"));

                                    attendList.add(attendancePojo);
                                }
                                // With an empty array the previous adapter is kept; it now shows
                                // nothing because `attendList` was cleared and notified above.
                                if (array.length() > 0) {
                                    attendanceAdapter = new AttendanceAdapter();
                                    lv_student_list.setAdapter(attendanceAdapter);
                                }
                            }
                        } catch (Exception e) {
                            hud.dismiss();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                Toast.makeText(context,
                        "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // `getParams` runs when the request is sent, so it uses whatever the spinners and
                // IDs hold at that moment. The display texts go alongside the IDs.
                params.put("standard", sp_class.getSelectedItem().toString());
                params.put("section", sp_section.getSelectedItem().toString());
                params.put("std_id", standard_id);
                params.put("sec_id", section_id);
                params.put("check_date", attendDate);
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());

                return params;
            }

        };
        // 30 s timeout with 0 retries, so the POST is never resent automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);

    }


    /**
     * Shows a dialog that can only be left through OK, which also finishes the activity. It is
     * skipped when the activity is already finishing, since the dialog needs a live window.
     */
    public void OpenDialog(String title, String message) {
        if (isFinishing()) return;
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_alert_dialog);
        // Neither back nor an outside touch dismisses it, which forces the OK path.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvSure = (TextView) dialog.findViewById(R.id.tvsure);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        tvSure.setText(title);
        tvMsg.setText(message);
        dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                finish();
            }
        });

        dialog.show();

    }


    /**
     * Creates the HUD, lists, database handles and views; every other method relies on these
     * existing. The HUD is cancellable, so the user can hide it while a request is running.
     */
    public void initView() {
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        attendList = new ArrayList<>();
        listStandards = new ArrayList<String>();
        listStandardID = new ArrayList<String>();
        listSectionNames = new ArrayList<String>();
        listSectionId = new ArrayList<String>();
        sqLiteDB = new SQLiteDB(context);
        // Both handles come from the one helper, which `onDestroy` closes.
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        lv_student_list = (ListView) findViewById(R.id.lv_student_list);
        sp_section = (Spinner) findViewById(R.id.sp_section);
        sp_class = (Spinner) findViewById(R.id.sp_class);
        ll_class = (LinearLayout) findViewById(R.id.ll_class);
        ll_section = (LinearLayout) findViewById(R.id.ll_section);
    }


    @Override
    protected void onDestroy() {
        // Closes the helper and the databases it opened before the activity is torn down.
        sqLiteDB.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow simply finishes, the same as back.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds `attendList` rows to `row_attendance` views and owns the submit path. It reads the
     * activity's list directly, so changes to that list show after `notifyDataSetChanged`.
     */
    public class AttendanceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return attendList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public AttendancePojo getItem(int position) {
            return attendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                // Inflated without a parent, so the layout's root layout params are not applied.
                convertView = View.inflate(context, R.layout.row_attendance, null);
                // Holder attaches itself to the view as its tag
                new Holder(convertView);
            }
            final AttendancePojo lead = attendList.get(position);
            final Holder holder = (Holder) convertView.getTag();

            holder.tvrollno.setText(lead.getRoll_no());
            holder.tvstdname.setText(lead.getName());

            // Any listener from an earlier binding is still attached when `setChecked` runs here.
            // Because views are per position, it belongs to the same row and writes the same
            // status back.
            if (lead.getPresenty_status().equals("P")) {
                holder.switchButton.setChecked(true);
            } else if (lead.getPresenty_status().equals("AB")) {
                holder.switchButton.setChecked(false);
            }

            // A toggle writes "P" or "AB" into the model and rebinds, so model and switch stay in
            // step.
            holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        attendList.get(position).setPresenty_status("P");
                        notifyDataSetChanged();
                    } else {
                        attendList.get(position).setPresenty_status("AB");
                        notifyDataSetChanged();
                    }
                }
            });


            // The submit listener is set again on every bind, each replacing the last. It reads
            // the whole `attendList` at click time, so it covers all rows once any single row has
            // been shown.
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds one JSON object per student, repeating the class, section, date and
                    // teacher fields in each object.
                    JSONArray array = new JSONArray();

                    for (int i = 0; i < attendList.size(); i++) {
                        JSONObject obj = new JSONObject();


                        try {
                            obj.put("stud_id", attendList.get(i).getStud_id());
                            obj.put("attendDate", attendDate);
                            obj.put("Present_status", attendList.get(i).getPresenty_status());
                            obj.put("standard", sp_class.getSelectedItem().toString());
                            obj.put("section", sp_section.getSelectedItem().toString());
                            obj.put("standard_id", standard_id);
                            obj.put("section_id", section_id);
                            // Teacher ID and name are read from preferences for every row.
                            obj.put("teacher_id", new PrefManager(context).getUserID());
                            obj.put("teacher_name", new PrefManager(context).getFirstName());
                            obj.put("student_name", attendList.get(i).getName());
                            obj.put("roll_no", attendList.get(i).getRoll_no());
                            obj.put("parent_id", attendList.get(i).getParent_id());
                            array.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.i("presenty ", "array: " + array);
                    sendPresentyStatus(array);
                }
            });


            return convertView;
        }

        /**
         * Posts the whole array as one form field along with the top-level IDs. Result "1" shows a
         * toast and closes, "3" means the teacher is not the class teacher, and any other value is
         * reported as already taken. Each dialog path also closes the screen through OK.
         */
        private void sendPresentyStatus(final JSONArray datalist) {
            hud.show();
            Log.i("datalist", datalist.toString());
            StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_exitAttendance,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hud.dismiss();
                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                String res = jsonObject.getString("success");
                                if (res.equals("1")) {
                                    Toast.makeText(context, "Attendance Submitted Successfully", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if (res.equals("3")) {
                                    OpenDialog("Sorry!", "Only class teacher can take Attendances");

                                } else {
                                    OpenDialog("Oops!", "Attendance Already Taken");

                                }
                            } catch (Exception e) {
                                hud.dismiss();
                                e.printStackTrace();
                                Log.i("exception", ""+e);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hud.dismiss();
                    Toast.makeText(context, "Could not connect", Toast.LENGTH_LONG).show();
                    Log.e("Volley", error.toString());
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("presentyData", datalist.toString());
                    params.put("std_id", standard_id);
                    params.put("sec_id", section_id);
                    params.put("attandance_date", attendDate);
                    params.put("teacher_id", new PrefManager(getApplicationContext()).getUserID());
                    params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                    return params;
                }

            };
            // 90 s timeout, longer than the fetch because the whole class is sent at once, with 0
            // retries.
            request.setRetryPolicy(new DefaultRetryPolicy(90 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            MyApplication.getInstance().addToReqQueue(request);

        }

        /**
         * Caches a row's three views. The constructor stores itself as the view's tag, and
         * `getView` reads it back through `getTag`.
         */
        class Holder {
            TextView tvrollno, tvstdname;
            SwitchCompat switchButton;


            public Holder(View v) {
                tvrollno = (TextView) v.findViewById(R.id.tvrollno);
                tvstdname = (TextView) v.findViewById(R.id.tvstdname);
                switchButton = (SwitchCompat) v.findViewById(R.id.switchButton);

                v.setTag(this);
            }
        }

    }

    /**
     * Asks the server whether this feature is enabled for the stored access token. A reply other
     * than "ON", an unparsable reply, or a network error each open the blocking dialog whose OK
     * closes the activity.
     */
    public void checkSmsService() {
        hud.show();
        StringRequest request = new StringRequest(Request.Method.POST,
                ConnectionUtils.URL_GETSmsService,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("xxxx", "" + response.toString());
                        try {
                            hud.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("success");

                            // The comparison is exact and case-sensitive, so "on" or "1" also
                            // count as not permitted.
                            if (!success.equals("ON")) {
                                OpenDialog("Sorry!", "You dont have\n permission to used this features.!");

                            }
                        } catch (Exception e) {
                            hud.dismiss();
                            OpenDialog("Sorry!", "You dont \nhave permission to used this features.!");

                            e.printStackTrace();
                            Log.v("xxxx", "" + e.toString());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                // A network error shows both the dialog and a toast.
                OpenDialog("Opps!", "Please check Internet connections");
                Toast.makeText(getApplicationContext(),
                        "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("accesstoken", new PrefManager(getApplicationContext())
                        .getAccessToken());
                return params;
            }

        };

        // Same 30 s timeout, no retry and no cache as the student fetch.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);


    }

}
