/*
 * Lets a teacher pick a class and section from the local SQLite tables, choose a date and enter a
 * title and details, then posts the entry to the server as a calendar day. onCreateView must call
 * initView first, since that opens the database and creates the lists, views and progress HUD that
 * everything else uses. The spinner listeners store the chosen ids in the standard_id and
 * section_id fields, and createNotice and sendnotification read them later inside their request
 * parameters. After a successful create, the form is cleared and a second, fire-and-forget request
 * is sent. getStudentList fills the student spinners from a server response.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ixrerix.widget.MultiSpinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCalendarFragment extends Fragment {
    View v;
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;
    Cursor cursor, cursor1, cursor2, cursor3;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Bitmap bitmap;
    Uri selectedUri;
    /**
     * These lists are used as parallel pairs (names with ids), so a spinner position indexes both
     * lists of a pair; any insert must be made at the same index in both.
     */
    List<String> listStandards, listStandardID, listSectionNames, listSectionId, listStudentName, listStudentId;
    Spinner sp_class, sp_section, sp_student_list;
    Button btn_create;
    EditText et_notice_title, et_notice_detail, et_date;
    String standard_id, section_id, student_id;
    LinearLayout ll_section, ll_student_list, ll_class;
    KProgressHUD hud;
    /**
     * NoticeDate holds the picked date as yyyy-MM-dd. co_title keeps the submitted title so the
     * follow-up notification still has it after the form is cleared.
     */
    String NoticeDate = "", co_title = "";
    private ArrayAdapter<String> adapter;
    private MultiSpinner spinner;
    /**
     * Receives one flag per adapter row, so index 0 is the "Select Student" placeholder when the
     * adapter is filled by getStudentList.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {
        @Override
        public void onItemsSelected(boolean[] selected) {

            StringBuilder builder = new StringBuilder();

            // Example: flags [false,true,true] over rows ["Select Student","A","B"] build "A B ",
            // with a trailing space, which is shown as a toast.
            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    builder.append(adapter.getItem(i)).append(" ");
                }
            }
            Toast.makeText(getActivity(), builder.toString(), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_create_calendar, container, false);
        // Must run before the query below, because it opens sqLiteDatabaseRead and creates the
        // lists that the query fills.
        initView(v);

        spinner = (MultiSpinner) v.findViewById(R.id.spinnerMulti);

        // GROUP BY standard_name returns one row per distinct class name, so the spinner shows no
        // duplicate names.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ",
                null);
        if (cursor.moveToFirst()) {

            do {
                String standardId = cursor.getString(0);
                String standardName = cursor.getString(1);
                listStandards.add(standardName);
                listStandardID.add(standardId);

            } while (cursor.moveToNext());

            // The placeholder is inserted at index 0 of both lists to keep them aligned. Example:
            // rows (7,"I") and (8,"II") give names ["Select Class","I","II"] and ids ["select
            // Id","7","8"], so position 2 maps to id 8. If the table is empty, no placeholder is
            // added and the spinner stays empty.
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");
        }
        cursor.close();
        ArrayAdapter aa = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listStandards);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        sp_class.setAdapter(aa);

        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This commits whatever id sits at the position, including the "select Id"
                // placeholder when row 0 is chosen. The put inside the if below is only written by
                // a later commit.
                editor.putString("standard_id", "" + listStandardID.get(position)).commit();

                // The check compares the label text rather than the position, so a real class
                // named "Select Class" would also be treated as no choice.
                if (!listStandards.get(position).equals("Select Class")) {
                    editor.putString("standard_id", "" + listStandardID.get(position));
                    standard_id = "" + listStandardID.get(position);
                    // Rebuilds the section spinner for the chosen class. The old section list is
                    // cleared first, so a section from the previous class cannot stay selected.
                    getSectionInfo(listStandardID.get(position));
                    ll_section.setVisibility(View.VISIBLE);
                } else {
                    ll_section.setVisibility(View.GONE);
                    ll_student_list.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ll_section.setVisibility(View.GONE);
                ll_student_list.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Select Standard First", Toast.LENGTH_SHORT).show();
            }
        });

        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern as the class spinner: the id at the position is committed even for
                // the placeholder, and section_id is only set for a real section.
                editor.putString("section_id", "" + listSectionId.get(position)).commit();

                if (!listSectionNames.get(position).equals("Select Section")) {
                    editor.putString("section_id", "" + listSectionId.get(position));
                    section_id = ("" + listSectionId.get(position));
                } else {
                    ll_student_list.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ll_student_list.setVisibility(View.GONE);
            }
        });

        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date field is filled only through the picker, which writes NoticeDate and
                // the field text.
                dateFunction();
            }
        });

        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getSelectedItem returns null when the spinner has no items, and calling toString
                // on it then throws. The catch turns that case into the same prompt as choosing
                // the placeholder.
                try {
                    if (sp_class.getSelectedItem().toString().equals("Select Class")) {
                        Toast.makeText(getActivity(), "Please Select Class", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Please Select Class", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The section spinner has no adapter until a class is picked, so the catch also
                // covers submitting before any class was chosen.
                try {
                    if (sp_section.getSelectedItem().toString().equals("Select Section")) {
                        Toast.makeText(getActivity(), "Please Select Section", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Please Select Section", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Checks run in screen order: class, section, date, title, details. Only the first
                // failing field gets an error and focus, and createNotice runs only when every
                // check passes.
                if (et_date.getText().toString().length() == 0) {
                    et_date.setError(getString(R.string.date_error));
                    et_date.requestFocus();
                    return;
                }

                if (et_notice_title.getText().toString().length() == 0) {
                    et_notice_title.setError(getString(R.string.empty));
                    et_notice_title.requestFocus();
                    return;
                }
                if (et_notice_detail.getText().toString().length() == 0) {
                    et_notice_detail.setError(getString(R.string.empty));
                    et_notice_detail.requestFocus();
                    return;
                } else {
                    createNotice();
                }
            }
        });


        return v;
    }


    /**
     * Loads the sections of one class into sp_section. The id is bound as a query argument, and
     * rows are grouped by name so each section name appears once.
     */
    public void getSectionInfo(String id) {
        listSectionNames.clear();
        listSectionId.clear();

        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ",
                new String[]{String.valueOf(id)});

        if (cursor1.moveToFirst()) {
            do {
                String sectionId = cursor1.getString(0);
                String sectionName = cursor1.getString(1);
                listSectionNames.add(sectionName);
                listSectionId.add(sectionId);

            } while (cursor1.moveToNext());

            // As with classes, the placeholder is added only when rows exist. A class with no
            // sections leaves both lists empty, and the Create button then reports "Please Select
            // Section" through the null-item catch.
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");
        }
        cursor1.close();
        // A new adapter is built on each call, so sp_section always reflects the lists just
        // cleared and refilled above.
        ArrayAdapter aa = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listSectionNames);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        sp_section.setAdapter(aa);
    }

    /**
     * Posts the class and section ids with the stored access token, then fills both the
     * single-choice student spinner and the multi-select spinner from the "student_details" array.
     */
    public void getStudentList(final String std_id, final String sec_id) {

        hud.show();
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_GET_STUDENTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();
                // Volley delivers the response after the request completes, by which time the
                // fragment may be detached. Without an activity, the adapters below could not be
                // built.
                if (getActivity() == null) {
                    return;  // the screen has closed
                }
                listStudentName.clear();
                listStudentId.clear();

                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray array = obj.getJSONArray("student_details");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        // getString throws JSONException when a key is missing, so one student
                        // without any of these six keys stops the loop, and neither spinner gets a
                        // new adapter.
                        String id = object.getString("stud_id");
                        String name = object.getString("name");
                        object.getString("gender");
                        object.getString("roll_no");
                        object.getString("standard");
                        object.getString("section");

                        listStudentName.add(name);
                        listStudentId.add(id);
                    }

                    // Unlike the sections, the placeholder is added even when the array is empty,
                    // so the spinner always has at least the "Select Student" row.
                    listStudentName.add(0, "Select Student");
                    listStudentId.add(0, "Select Student Id");
                    ArrayAdapter aa = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listStudentName);
                    aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    //Setting the ArrayAdapter data on the Spinner
                    adapter = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_item, listStudentName);

                    spinner.setSelected(true);
                    // The multi-select spinner shares listStudentName with the plain spinner. Its
                    // rows therefore include the placeholder at index 0, which onSelectedListener
                    // counts as a selectable item.
                    spinner.setAdapter(adapter, false, onSelectedListener);

                    sp_student_list.setAdapter(aa);

                } catch (JSONException e) {
                    hud.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("std_id", std_id);
                params.put("sec_id", sec_id);
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());

                return params;
            }
        };
        // 30000 ms timeout with zero retries, so a slow server produces a single error callback
        // rather than a repeated POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so every call reads the current student list from the server.
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    public void dateFunction() {
        // The picker opens on today's date in the device's default time zone.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // Example: day 5 and monthOfYear 2 (zero-based, so March) give "5/3/" plus
                        // the year. dd/MM/yyyy parses this with lenient widths, and yyyy-MM-dd
                        // reformats it as the year followed by -03-05.
                        String str = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        Date date = null;
                        try {
                            date = simpleDateFormat.parse(str);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
                        // NoticeDate and the field text are the same string, and createNotice
                        // later sends the field text as notice_date.
                        NoticeDate = simpleDateFormat2.format(date);
                        et_date.setText(NoticeDate);

                    }
                }, mYear, mMonth, mDay);

        // Sets the minimum to one second before now, which blocks earlier days while leaving today
        // selectable.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * Sends the calendar entry, then on success clears the form and triggers sendnotification.
     */
    public void createNotice() {
        // Captured before the request because sendnotification runs after the title field has been
        // cleared and reads co_title instead of the field.
        co_title = et_notice_title.getText().toString().replace("'", "");// without quotes.

        hud.show();
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_CREATE_CALANDER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();
                try {
                    JSONObject obj = new JSONObject(response);
                    Log.i("", "onResponse: " + obj.toString());
                    String message = obj.getString("success");
                    // Only a "success" value of exactly "1" counts as created. Any other value, or
                    // a reply that is not JSON or lacks the key, leads to the "Server Error"
                    // toast.
                    if (message.equals("1")) {

                        OpenDialog("Success!", "Day created successfully!");
                        // Clearing the fields here does not affect the notification, whose
                        // parameters come from standard_id, section_id and co_title, not from the
                        // views.
                        et_notice_title.setText("");
                        et_notice_detail.setText("");
                        et_date.setText("");
                        new Thread(new Runnable() {
                            @Override

                            public void run() {

                                sendnotification();
                            }
                        }).start();

                    } else {
                        hud.dismiss();
                        // The toast needs an activity, because the reply can arrive after the
                        // fragment has been detached.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    hud.dismiss();
                    e.printStackTrace();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, after this method
                // returns. The values therefore come from the views and fields at that moment,
                // which is still before the success handler clears them.
                Map<String, String> params = new HashMap<>();
                // Both the ids and the visible names of class and section are sent. The names come
                // from the spinners' current selection, and the ids come from the fields set by
                // their listeners.
                params.put("standard_id", standard_id);
                params.put("standard", sp_class.getSelectedItem().toString());
                params.put("section_id", section_id);
                params.put("section_name", sp_section.getSelectedItem().toString());
                params.put("notice_date", et_date.getText().toString());
                // Apostrophes are stripped from title and description, so the stored title matches
                // co_title, which is stripped the same way.
                params.put("notice_title", et_notice_title.getText().toString().replace("'", ""));// without quotes.
                params.put("notice_description", et_notice_detail.getText().toString().replace("'", ""));// without quotes.
                // Teacher id, first name and access token are read from PrefManager each time the
                // body is built.
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("teacher_name", new PrefManager(getActivity()).getFirstName());
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * Fire-and-forget: the reply is only logged and errors are ignored, so a failure here never
     * reaches the user or undoes the created entry.
     */
    public void sendnotification() {

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_NOTIFICATION_ON_CALENDAR,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.v("gggggg", "hhhgggggggg");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("standard_id", standard_id);
                params.put("section_id", section_id);
                params.put("notice_title", co_title);

                //returning parameters
                return params;
            }
        };

        // Allows up to 90000 ms for this request, three times the create call's limit, still with
        // no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    public void initView(View v) {
        // The HUD is cancellable, so the user can dismiss it by hand. Every response and error
        // path also dismisses it.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);


        btn_create = (Button) v.findViewById(R.id.btn_create);
        et_notice_title = (EditText) v.findViewById(R.id.et_notice_title);
        et_notice_detail = (EditText) v.findViewById(R.id.et_notice_detail);
        et_date = (EditText) v.findViewById(R.id.et_date);
        sp_student_list = (Spinner) v.findViewById(R.id.sp_student_list);
        sp_class = (Spinner) v.findViewById(R.id.sp_class);
        sp_section = (Spinner) v.findViewById(R.id.sp_section);
        ll_section = (LinearLayout) v.findViewById(R.id.ll_section);
        ll_student_list = (LinearLayout) v.findViewById(R.id.ll_student_list);
        ll_class = (LinearLayout) v.findViewById(R.id.ll_class);

        // One helper provides both handles. sqLiteDatabaseRead serves all the spinner queries, and
        // onDestroyView closes the helper.
        sqLiteDB = new SQLiteDB(getActivity());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        // Fresh lists are created each time the view is inflated, so a returning view does not
        // keep the previous view's classes or sections.
        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();
        listStudentName = new ArrayList<>();
        listStudentId = new ArrayList<>();

        getActivity().setTitle("Create Calendar");
    }

    /**
     * Closes the database helper together with the view. All cursors are already closed right
     * after each query, so none is left open here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sqLiteDB != null) {
            sqLiteDB.close();
        }
    }

    /**
     * Shows a non-cancelable dialog with a check-mark image loaded by Glide. Only the OK button
     * closes it, since back presses and outside taps are disabled.
     */
    public void OpenDialog(String Title, String message) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // These ids must exist in custom_alert_dialog, or findViewById returns null and the
        // setText calls below throw.
        TextView tvSure = (TextView) dialog.findViewById(R.id.tvsure);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
        ImageView ivAlert = (ImageView) dialog.findViewById(R.id.ivalert);
        Button ok = (Button) dialog.findViewById(R.id.btn_ok);
        Glide.with(getActivity())
                .load(R.drawable.check_mark)
                .into(ivAlert);
        tvSure.setText(Title);
        tvMsg.setText(message);
        dialog.show();

        // The OK listener is attached after show, which is fine because no click can happen before
        // this handler returns on the main thread.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
