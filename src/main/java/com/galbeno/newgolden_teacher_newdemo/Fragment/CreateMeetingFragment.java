/*
 * Lets a teacher pick a class and section from the local SQLite tables, enter a date, title and
 * description, and post them to the server as a meeting through Volley. The class spinner is
 * filled when the view is created; choosing a real class loads that class's sections, and choosing
 * a real section records its id. The create button checks the spinners and fields in order, then
 * createNotice posts the form. On success it clears the inputs, shows a dialog and starts
 * sendnotification, which posts standard_id, section_id and at_title. Those three fields are
 * shared between the listeners and the requests and hold whatever was last chosen or captured, and
 * initView must run first because it builds the lists, database handles, editor and progress HUD
 * that everything else uses.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

public class CreateMeetingFragment extends Fragment {
    View v;
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Set by the date picker to the yyyy-MM-dd form of the chosen day; the same text is written
     * into et_date, which is what createNotice actually sends.
     */
    String NoticeDate = "";
    /**
     * Title with apostrophes removed, captured in createNotice before the request so
     * sendnotification can still send it after the title field is cleared on success.
     */
    String at_title = "";

    Spinner sp_student_list, sp_class, sp_section;
    EditText et_notice_title, et_notice_detail, et_date;
    /**
     * Each name list is parallel to its id list: index i of one matches index i of the other,
     * including the placeholder at index 0.
     */
    List<String> listStandards, listStandardID, listSectionNames, listSectionId, listStudentName, listStudentId;
    LinearLayout ll_section, ll_student_list, ll_class;
    Cursor cursor, cursor1, cursor2, cursor3;
    /**
     * standard_id and section_id are assigned only when a non-placeholder item is chosen, and are
     * read later by the getParams of both outgoing requests.
     */
    String standard_id, section_id, student_id;
    Button btn_create;
    KProgressHUD hud;
    /**
     * Multi-select student spinner, filled by getStudentList; adapter is the same list's adapter,
     * used by onSelectedListener to turn checked flags back into names.
     */
    private MultiSpinner spinner;
    private ArrayAdapter<String> adapter;

    /**
     * Joins the names of checked items with trailing spaces, e.g. flags [false, true, true] over
     * ["Select Student", "A", "B"] toast "A B "; index 0 is the placeholder and can be checked
     * like any other item.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {

        @Override
        public void onItemsSelected(boolean[] selected) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    stringBuilder.append(adapter.getItem(i)).append(" ");
                }
            }
            Toast.makeText(getActivity(), stringBuilder.toString(), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_create_meeting, container, false);
        initView(v);

        spinner = (MultiSpinner) v.findViewById(R.id.spinnerMulti);

        // Grouping by standard_name gives one row per distinct name, so duplicate names show once
        // and the id shown comes from one of the grouped rows.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        if (cursor.moveToFirst()) {
            do {
                String ID = cursor.getString(0);
                String Name = cursor.getString(1);
                listStandards.add(Name);
                listStandardID.add(ID);
            } while (cursor.moveToNext());
            // Placeholders are inserted only when the query returned rows; an empty table leaves
            // the spinner empty, and the create button then lands in its catch and asks for a
            // class.
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");
        }
        cursor.close();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listStandards);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        sp_class.setAdapter(dataAdapter);

        // Android fires onItemSelected for the initial position 0 as well, so the placeholder path
        // runs once on layout and keeps the section row hidden.
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Stores the id and commits at once, even for the placeholder, where the stored
                // value is "select Id".
                editor.putString("standard_id", "" + listStandardID.get(position)).commit();

                if (!listStandards.get(position).equals("Select Class")) {
                    editor.putString("standard_id", "" + listStandardID.get(position));
                    standard_id = "" + listStandardID.get(position);
                    // Loading sections swaps sp_section's adapter, which re-fires the section
                    // listener for its new position 0.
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
                // Same pattern as the class spinner: committed even for the placeholder "Select
                // Section Id".
                editor.putString("section_id", "" + listSectionId.get(position)).commit();

                // A real section only records section_id; the student list is never shown from
                // here, only hidden for the placeholder.
                if (!listSectionNames.get(position).equals("Select Section")) {
                    editor.putString("section_id", "" + listSectionId.get(position));
                    section_id = "" + listSectionId.get(position);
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
            public void onClick(View v) {
                dateFunction();
            }
        });

        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getSelectedItem is null when the spinner has no items, so toString throws
                    // and the catch gives the same message as the placeholder case.
                    if (sp_class.getSelectedItem().toString().equals("Select Class")) {
                        Toast.makeText(getActivity(), "Please Select Class", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Please Select Class", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    if (sp_section.getSelectedItem().toString().equals("Select Section")) {
                        Toast.makeText(getActivity(), "Please Select Section", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Please Select Section", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The else-if chain flags only the first empty field, in the order date, title,
                // description; createNotice runs only when all three are non-empty.
                if (et_date.getText().toString().length() == 0) {
                    et_date.setError(getString(R.string.date_error));
                    et_date.requestFocus();
                } else if (et_notice_title.getText().toString().length() == 0) {
                    et_notice_title.setError(getString(R.string.empty));
                    et_notice_title.requestFocus();
                } else if (et_notice_detail.getText().toString().length() == 0) {
                    et_notice_detail.setError(getString(R.string.empty));
                    et_notice_detail.requestFocus();
                } else {
                    createNotice();
                }
            }
        });


        return v;
    }


    /**
     * Rebuilds the section spinner for one class; both lists are cleared first so sections from a
     * previously chosen class don't remain.
     */
    public void getSectionInfo(String standard_id) {
        listSectionNames.clear();
        listSectionId.clear();
        // Grouping by section_name collapses duplicate names within the class, as the class query
        // does.
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{String.valueOf(standard_id)});
        if (cursor1.moveToFirst()) {
            do {
                String ID = cursor1.getString(0);
                String Name = cursor1.getString(1);
                listSectionNames.add(Name);
                listSectionId.add(ID);
            } while (cursor1.moveToNext());
            // A class with no sections leaves the lists empty with no placeholder, which the
            // create button's null catch handles.
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");
        }
        cursor1.close();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listSectionNames);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        sp_section.setAdapter(dataAdapter);
    }

    /**
     * Posts std_id, sec_id and the stored access token, then rebuilds the student lists from
     * "student_details" and binds them to both sp_student_list and the multi spinner.
     */
    public void getStudentList(String std_id, String sec_id) {
        hud.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_GET_STUDENTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();
                // Cleared only when a response arrives, so the lists always reflect the latest
                // successful reply, not a merge of several.
                listStudentName.clear();
                listStudentId.clear();

                try {

                    JSONObject jsonObject = new JSONObject(response.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("student_details");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        // A missing key here or in the required-field reads below throws
                        // JSONException and jumps to the catch: students parsed so far stay in the
                        // lists, but no adapter is rebound.
                        String stud_id = jsonObject1.getString("stud_id");
                        String name1 = jsonObject1.getString("name");
                        // the remaining fields are required in every entry
                        jsonObject1.getString("gender");
                        jsonObject1.getString("roll_no");
                        jsonObject1.getString("standard");
                        jsonObject1.getString("section");

                        listStudentName.add(name1);
                        listStudentId.add(stud_id);

                    }


                    listStudentName.add(0, "Select Student");
                    listStudentId.add(0, "Select Student Id");

                    // The fragment may have been detached while the request was in flight; without
                    // an activity no adapter can be built, so binding is skipped.
                    if (getActivity() == null) return;
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listStudentName);
                    // Drop down layout style - list view with radio button
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    // Both adapters wrap the same listStudentName list, so the single spinner and
                    // the multi spinner show identical entries, placeholder included.
                    adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listStudentName);

                    spinner.setSelected(true);
                    spinner.setAdapter(adapter, false, onSelectedListener);

                    // attaching data adapter to spinner
                    sp_student_list.setAdapter(dataAdapter);
                } catch (JSONException e) {
                    hud.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                }
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("std_id", std_id);
                params.put("sec_id", sec_id);
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                return params;
            }
        };
        // 30-second timeout with zero retries, so a timed-out POST is not sent a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);

    }

    /**
     * Opens a date picker starting at today; the chosen date is normalised and written to
     * NoticeDate and et_date.
     */
    public void dateFunction() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1; day 5 and monthOfYear 2 give "5/3/"
                // plus the year, which is re-emitted as year-03-05, zero-padded and in ISO order.
                String selectedDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date date = null;
                try {
                    date = sdf.parse(selectedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                NoticeDate = newFormat.format(date);
                et_date.setText(NoticeDate);

            }
        }, year, month, day);
        // Subtracting one second keeps today selectable while blocking every earlier day.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();

    }

    /**
     * Sends the meeting; the title is stripped of apostrophes into at_title first so the follow-up
     * notification uses the same text that is posted.
     */
    public void createNotice() {

        at_title = et_notice_title.getText().toString().replace("'", "");
        hud.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_CREATE_MEETING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    Log.i("", "onResponse: " + jsonObject.toString());

                    // Success is detected only by the "success" field being the string "1"; any
                    // other value or a missing field is reported as "Server Error".
                    if (jsonObject.getString("success").equals("1")) {

                        if (getActivity() != null) {
                            OpenDialog("Success!", "Link send successfully!");
                        }
                        // The inputs are cleared before the notification runs; it does not read
                        // them, relying on standard_id, section_id and at_title instead.
                        et_notice_title.setText("");
                        et_notice_detail.setText("");
                        et_date.setText("");


                        // The thread only enqueues the notification request; the network work
                        // itself runs on Volley's own threads.
                        new Thread(new Runnable() {
                            public void run() {
                                sendnotification();
                            }
                        }).start();

                    } else {
                        hud.dismiss();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    hud.dismiss();
                    e.printStackTrace();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                }
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the spinner and field values
                // are read then, not at the moment the button was pressed.
                HashMap<String, String> params = new HashMap<>();
                params.put("standard_id", standard_id);
                params.put("standard", sp_class.getSelectedItem().toString());
                params.put("section_id", section_id);
                params.put("section_name", sp_section.getSelectedItem().toString());
                // The picker fills et_date in yyyy-MM-dd, so that is the format the server
                // receives.
                params.put("notice_date", et_date.getText().toString());
                params.put("notice_title", et_notice_title.getText().toString().replace("'", ""));
                params.put("notice_description", et_notice_detail.getText().toString().replace("'", ""));
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("teacher_name", new PrefManager(getActivity()).getFirstName());
                // The three encoded_string fields are always sent empty.
                params.put("encoded_string", "");
                params.put("encoded_stringOne", "");
                params.put("encoded_stringTwo", "");
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * Fire-and-forget notification for the chosen class and section: the response only logs,
     * errors are ignored, and nothing is shown to the user.
     */
    public void sendnotification() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_NOTIFICATION_ON_MEETING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    Log.v("gggggg", "hhhgggggggg");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("standard_id", standard_id);
                params.put("section_id", section_id);
                params.put("notice_title", at_title);

                return params;
            }
        };

        // Allows up to 90 seconds with zero retries, longer than the 30 seconds given to the other
        // two requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }


    /**
     * Must be called before any query or listener in onCreateView, since the lists, database
     * handles, preference editor and HUD are all created here.
     */
    public void initView(View view) {
        // The HUD is cancellable, so the user can close it mid-request; each response and error
        // path still calls dismiss.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        btn_create = (Button) view.findViewById(R.id.btn_create);
        et_notice_title = (EditText) view.findViewById(R.id.et_notice_title);
        et_notice_detail = (EditText) view.findViewById(R.id.et_notice_detail);
        et_date = (EditText) view.findViewById(R.id.et_date);
        sp_student_list = (Spinner) view.findViewById(R.id.sp_student_list);
        sp_class = (Spinner) view.findViewById(R.id.sp_class);
        sp_section = (Spinner) view.findViewById(R.id.sp_section);
        ll_section = (LinearLayout) view.findViewById(R.id.ll_section);
        ll_student_list = (LinearLayout) view.findViewById(R.id.ll_student_list);
        ll_class = (LinearLayout) view.findViewById(R.id.ll_class);

        // Both handles come from the same SQLiteDB helper; only the readable one is queried here.
        sqLiteDB = new SQLiteDB(getActivity());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();

        // The editor is kept as a field so both spinner listeners write through one shared
        // instance.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();
        listStudentName = new ArrayList<>();
        listStudentId = new ArrayList<>();

        getActivity().setTitle("Create Meeting");

    }

    /**
     * Shows a non-cancelable dialog with the given title and message; only the OK button closes
     * it.
     */
    public void OpenDialog(String title, String message) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvsure = (TextView) dialog.findViewById(R.id.tvsure);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
        ImageView ivalert = (ImageView) dialog.findViewById(R.id.ivalert);

        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

        // The check-mark image is loaded into the icon whatever title and message are passed.
        Glide.with(getActivity()).load(R.drawable.check_mark).into(ivalert);

        tvsure.setText(title);
        tv_msg.setText(message);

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
