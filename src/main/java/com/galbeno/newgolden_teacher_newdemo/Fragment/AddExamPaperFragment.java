/*
 * Drives a form for creating an exam paper by walking the user through cascading spinners: exam,
 * then class, then section, then subject. The exam list and the subject list come from server POST
 * requests through Volley, while classes and sections are read from the local SQLite tables. Each
 * spinner is backed by parallel name and id lists whose index 0 is a placeholder, and each choice
 * reveals the next layout and stores its id in a String field where "0" means nothing chosen. The
 * exam date picker is bounded by the chosen exam's from and to dates, and addPaper checks every
 * field before posting the paper to the server.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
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
import com.galbeno.newgolden_teacher_newdemo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddExamPaperFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; every widget below is looked up from it, so they are
     * only valid after onCreateView has run.
     */
    View v;

    KProgressHUD hud;
    Spinner sp_subject;
    LinearLayout ll_subject;
    Button btnadd;
    EditText et_totalMarks;
    Spinner sp_exam;
    LinearLayout ll_exam;

    Spinner sp_class, sp_section;
    LinearLayout ll_class;
    LinearLayout ll_section;

    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;

    Cursor cursor, cursor1, cursor2,cursor3;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    /**
     * Parallel to listExamName, listFromDate and listToDate: the same index in all four lists
     * describes one exam, with index 0 as the placeholder row.
     */
    List<String> listExamId;
    List<String> listExamName;

    List<String> listStandards;
    List<String> listStandardID;


    List<String> listSectionNames;
    List<String> listSectionId;

    List<String> listSubjectID;
    List<String> listSubjectName;

    /**
     * Selection ids are kept as strings, and "0" marks an unset choice; addPaper refuses to post
     * while any of them is still "0".
     */
    String standard_id = "0", ssubject_id = "0";
    String section_id = "0";
    String exam_id = "0";

    EditText et_examdate,et_StartTime,et_end_time;

    /**
     * Each exam's to_date and from_date as the server sent them; dateFunction parses them with the
     * pattern yyyy-MM-dd.
     */
    List<String> listToDate;
    List<String> listFromDate;
    /**
     * Date chosen in the picker, already reformatted to yyyy-MM-dd; it is also written into
     * et_examdate, which is the value actually posted.
     */
    String paperdate;
    String subjectname;
    /**
     * Bounds for the date picker, copied from the chosen exam; they stay empty or "0" until a real
     * exam is picked, which makes dateFunction refuse to open the picker.
     */
    String min_examdate = "",max_examdate="";
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_add_exam_paper, container, false);
        getActivity().setTitle("Add Exam Paper");

        // The progress HUD must exist before getExamType runs a few lines below, because that
        // request shows it straight away.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        sp_subject = (Spinner) v.findViewById(R.id.sp_subject);
        ll_subject = (LinearLayout) v.findViewById(R.id.ll_subject);
        btnadd = (Button) v.findViewById(R.id.btnadd);
        et_totalMarks = (EditText) v.findViewById(R.id.et_totalMarks);
        sp_exam = (Spinner) v.findViewById(R.id.sp_exam);
        ll_exam = (LinearLayout) v.findViewById(R.id.ll_exam);
        sp_class = (Spinner) v.findViewById(R.id.sp_class);
        sp_section = (Spinner) v.findViewById(R.id.sp_section);
        ll_section = (LinearLayout) v.findViewById(R.id.ll_section);
        ll_class = (LinearLayout) v.findViewById(R.id.ll_class);


        // One helper opens both handles; getStandard and getSectionInfo read only through
        // sqLiteDatabaseRead.
        sqLiteDB = new SQLiteDB(getActivity());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();

        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();

        listSubjectID = new ArrayList<>();
        listSubjectName = new ArrayList<>();

        listExamId = new ArrayList<>();
        listExamName = new ArrayList<>();

        listToDate = new ArrayList<>();
        listFromDate = new ArrayList<>();


        et_examdate = (EditText) v.findViewById(R.id.et_examdate);
        et_StartTime = (EditText) v.findViewById(R.id.et_StartTime);
        et_end_time = (EditText) v.findViewById(R.id.et_end_time);
        // Asynchronous: the exam spinner stays empty until the server answers, and the response
        // listener installs its adapter.
        getExamType();

        // Only the exam row starts visible; each later row is revealed by the listener of the
        // spinner before it.
        ll_class.setVisibility(View.GONE);
        ll_section.setVisibility(View.GONE);
        ll_subject.setVisibility(View.GONE);


        sp_exam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                {
                    // Index 0 holds the placeholder added in getExamType, so any other index is a
                    // real exam.
                    if (!listExamName.get(i).equals("Select Exam Name")) {


                        // Reloads the class spinner from SQLite each time an exam is picked, so
                        // the class choice begins again at its placeholder.
                        getStandard();
                        exam_id = ""+listExamId.get(i);

                        ll_section.setVisibility(View.GONE);
                        ll_subject.setVisibility(View.GONE);
                        ll_class.setVisibility(View.VISIBLE);
                        // listFromDate and listToDate were filled in the same loop as
                        // listExamName, so index i gives this exam's own date range.
                        min_examdate = listFromDate.get(i);
                        max_examdate = listToDate.get(i);
                        // Clearing the date forces the user to pick again inside the new exam's
                        // range.
                        paperdate="";
                        et_examdate.setText("");
                    } else {
                        ll_class.setVisibility(View.GONE);
                        ll_section.setVisibility(View.GONE);
                        ll_subject.setVisibility(View.GONE);

                        // Resetting every id to "0" makes addPaper reject the form, and min and
                        // max set to "0" make the date parse in dateFunction fail, which blocks
                        // the picker.
                        section_id="0";
                        standard_id="0";
                        exam_id ="0";
                        max_examdate ="0";
                        min_examdate ="0";
                        ssubject_id="0";
                        paperdate="";
                        et_examdate.setText("");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                ll_section.setVisibility(View.GONE);
                ll_class.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Select Standard First", Toast.LENGTH_SHORT).show();
            }
        });


        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Stored and committed for every selection, index 0 included, so the placeholder
                // row writes its own placeholder id.
                editor.putString("standard_id", "" + listStandardID.get(i)).commit();

                if (!listStandards.get(i).equals("Select Class")) {

                    editor.putString("standard_id", "" + listStandardID.get(i));
                    standard_id = "" + listStandardID.get(i);
                    // Reloads sections for the chosen standard; the subject row is hidden until a
                    // section is chosen.
                    getSectionInfo(listStandardID.get(i));
                    ll_section.setVisibility(View.VISIBLE);
                    ll_subject.setVisibility(View.GONE);
                } else {
                    // Going back to the placeholder clears the class and the subject, while
                    // section_id keeps whatever it held before.
                    standard_id = "0";
                    ll_section.setVisibility(View.GONE);
                    ll_subject.setVisibility(View.GONE);
                    ssubject_id = "0";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                ll_section.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Select Standard First", Toast.LENGTH_SHORT).show();
            }
        });

        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // As with the class spinner, this commit also runs for the placeholder row.
                editor.putString("section_id", "" + listSectionId.get(i)).commit();
                if (!listSectionNames.get(i).equals("Select Section")) {

                    editor.putString("section_id", "" + listSectionId.get(i));
                    section_id = "" + listSectionId.get(i);
                    ll_subject.setVisibility(View.VISIBLE);
                    // Uses the standard_id field set by the class listener, so the subject request
                    // always pairs the current class with this section.
                    getSubjectList(standard_id, section_id);

                } else {

                    ll_subject.setVisibility(View.GONE);
                    section_id = "0";
                    ssubject_id = "0";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                ll_subject.setVisibility(View.GONE);
                section_id = "0";
                ssubject_id = "0";
            }
        });



        sp_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                // getSubjectList swaps in new empty lists before its response arrives, while the
                // spinner still shows the old adapter, so a selection index can run past the
                // current list; this guard treats that case as no subject.
                if (i >= listSubjectName.size()) {
                    ssubject_id = "0";
                    subjectname = "";
                    return;
                }
                if (!listSubjectName.get(i).equals("Select Subject")) {

                    // subjectname is kept beside the id because addPaper posts both.
                    ssubject_id = "" + listSubjectID.get(i);
                    subjectname = "" + listSubjectName.get(i);

                } else {
                    ssubject_id = "0";
                    subjectname="";

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // The field is filled only through the date picker, and dateFunction decides whether the
        // picker may open at all.
        et_examdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dateFunction();
            }
        });


        et_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker opens on the current time in 24-hour mode.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        // Numbers are not zero-padded, so 9 hours and 5 minutes is shown and
                        // posted as "9:5".
                        et_end_time.setText(selectedHour + ":" + selectedMinute);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();


            }
        });

        et_StartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                        // Uses the same unpadded H:M text as the end time field.
                        et_StartTime.setText(selectedHour + ":" + selectedMinute);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });
        // All validation and the upload happen in addPaper; this handler only forwards the click.
        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addPaper();
            }
        });

        return v;
    }


    /**
     * Fills the class spinner from the local standards table; grouping by standard_name gives one
     * row per distinct name, and SQLite takes standard_id from one row of each group.
     */
    public void getStandard() {

        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        // The lists are cleared in place rather than replaced, so the class listener reads the
        // same list objects the new adapter shows.
        listStandards.clear();
        listStandardID.clear();
        if (cursor.moveToFirst()) {
            do {

                String std_id = cursor.getString(0);
                String std_name = cursor.getString(1);

                listStandards.add(std_name);
                listStandardID.add(std_id);

            } while (cursor.moveToNext());

            // The placeholder is inserted only when the query returned rows; with an empty table
            // both lists stay empty and the spinner has no items.
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");

        }
        cursor.close();

        ArrayAdapter stateadp = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listStandards);
        stateadp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(stateadp);

    }

    /**
     * Same pattern as getStandard, restricted to one standard through a bound query argument;
     * section names are also collapsed with group by.
     */
    public void getSectionInfo(String standardID) {


        listSectionNames.clear();
        listSectionId.clear();
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{standardID});
        if (cursor1.moveToFirst()) {
            do {

                String section_id = cursor1.getString(0);
                String section_name = cursor1.getString(1);

                listSectionNames.add(section_name);
                listSectionId.add(section_id);

            } while (cursor1.moveToNext());

            // Index 0 becomes the placeholder that the section listener tests by name.
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");
        }
        cursor1.close();
        ArrayAdapter stateadp = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listSectionNames);
        stateadp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(stateadp);

    }

    /**
     * Fetches the exam list from the server; the four lists are replaced with new instances
     * instead of being cleared, and stay empty until the response adds rows.
     */
    public void getExamType() {

        listExamId = new ArrayList<>();
        listExamName = new ArrayList<>();
        listToDate = new ArrayList<>();
        listFromDate = new ArrayList<>();
        hud.show();

        StringRequest submitRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_getExamPaper, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The placeholder row is added before parsing, so it sits at index 0 even when
                    // the JSON turns out to be malformed.
                    listExamId.add(0, "0");
                    listExamName.add(0, "Select Exam Name");
                    listToDate.add(0, "0");
                    listFromDate.add(0,"0");

                    // Dismissed before parsing so the HUD goes away on every path; the catch block
                    // dismisses it again.
                    hud.dismiss();
                    JSONObject jsonObject = new JSONObject(response);

                    Log.i("", "onResponse: " + jsonObject.toString());

                    // Each exam_info entry adds one value to all four lists, keeping them aligned;
                    // a missing key throws, and the catch leaves the spinner without an adapter.
                    JSONArray jsonArray = jsonObject.getJSONArray("exam_info");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        listExamName.add(jsonArray.getJSONObject(i).getString("exam_name"));
                        listExamId.add(jsonArray.getJSONObject(i).getString("exam_id"));
                        listToDate.add(jsonArray.getJSONObject(i).getString("to_date"));
                        listFromDate.add(jsonArray.getJSONObject(i).getString("from_date"));

                    }
                    ArrayAdapter stateadp = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listExamName);
                    stateadp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_exam.setAdapter(stateadp);


                } catch (Exception e) {
                    hud.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                // The fragment may already be detached when Volley answers, so the toast is shown
                // only while an activity is attached.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The server receives only the stored access token here.
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                return params;
            }
        };
        // A 30-second timeout with zero retries means Volley does not resend the POST after a
        // timeout; caching is turned off so each call reaches the server.
        submitRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        submitRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(submitRequest);

    }


    /**
     * std and sec are final because the anonymous request reads them later inside getParams.
     */
    public void getSubjectList(final String std, final String sec) {

        // New lists rather than cleared ones: the old adapter keeps its old list until the
        // response installs a new adapter, which is why the subject listener checks the size.
        listSubjectName = new ArrayList<>();
        listSubjectID = new ArrayList<>();
        hud.show();

        StringRequest submitRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_getSubjectList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Subject id "0" at index 0 matches the "0" sentinel that addPaper treats as
                    // no subject.
                    listSubjectID.add(0, "0");
                    listSubjectName.add(0, "Select Subject");

                    hud.dismiss();
                    JSONObject jsonObject = new JSONObject(response);

                    Log.i("", "onResponse: " + jsonObject.toString());

                    // Parsed from the subject_info array; as with exams, a missing key ends
                    // parsing without replacing the adapter.
                    JSONArray jsonArray = jsonObject.getJSONArray("subject_info");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        listSubjectName.add(jsonArray.getJSONObject(i).getString("subject_name"));

                        listSubjectID.add(jsonArray.getJSONObject(i).getString("subject_id"));
                    }
                    ArrayAdapter stateadp = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listSubjectName);
                    stateadp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_subject.setAdapter(stateadp);


                } catch (Exception e) {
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
                params.put("std", std);
                params.put("sec", sec);
                // Alongside class and section, the request carries the access token and the
                // teacher id from PrefManager.
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                params.put("teacherid", new PrefManager(getActivity()).getUserID());
                return params;
            }
        };
        submitRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        submitRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(submitRequest);

    }


    /**
     * Shows a date picker that opens on today but is clamped to the current exam's from and to
     * dates.
     */
    public void dateFunction() {

        Calendar newCalendar = Calendar.getInstance();
        int year = newCalendar.get(Calendar.YEAR);
        int month = newCalendar.get(Calendar.MONTH);
        int day = newCalendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog fromdDate = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                // The picker's month is zero-based, so it is raised by one. For day 5 of month
                // index 2 the string becomes "5/3/" plus the year; parsing with dd/MM/yyyy and
                // formatting with yyyy-MM-dd turns it into year-03-05.
                String newDate = "" + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                SimpleDateFormat datew = new SimpleDateFormat("dd/MM/yyyy");
                Date startDate = null;
                try {
                    startDate = datew.parse(newDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
                String date = newFormat.format(startDate);


                // Both the field and paperdate hold the reformatted value; addPaper posts the
                // field's text.
                paperdate = date;
                et_examdate.setText(paperdate);
            }
        }, year, month, day);

        // The picker is limited to the selected exam's date range
        SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Both bounds are parsed before the picker is shown; if no exam is chosen, min_examdate
        // and max_examdate are empty or "0", parsing throws, a toast appears and the dialog is
        // never shown.
        Date mindate = null;
        Date maxdate = null;
        try {
            mindate = formatter.parse(min_examdate);
            maxdate = formatter.parse(max_examdate);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Please exam first", Toast.LENGTH_LONG).show();
            return;
        }
        // The bounds are the millisecond times of local midnight on each date, so the whole range
        // from the first day to the last day can be picked.
        fromdDate.getDatePicker().setMinDate(mindate.getTime());
        fromdDate.getDatePicker().setMaxDate(maxdate.getTime());
        fromdDate.show();

    }


    /**
     * Checks the form in a fixed order and shows a toast for the first gap it finds; the request
     * is built only when every check passes.
     */
    public void addPaper() {

        // The four ids are tested against the "0" sentinel that the spinner listeners set for
        // placeholder rows.
        if (exam_id.equals("0")) {
            Toast.makeText(getActivity(), "Select Exam", Toast.LENGTH_LONG).show();
        } else if (standard_id.equals("0")) {
            Toast.makeText(getActivity(), "Select standard", Toast.LENGTH_LONG).show();
        } else if (section_id.equals("0")) {
            Toast.makeText(getActivity(), "Select section", Toast.LENGTH_LONG).show();
        } else if (ssubject_id.equals("0")) {
            Toast.makeText(getActivity(), "Select subject", Toast.LENGTH_LONG).show();
        } else if (et_examdate.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), "Select Exam date", Toast.LENGTH_LONG).show();
        } else if (et_StartTime.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), "Select exam time", Toast.LENGTH_LONG).show();
        } else if (et_end_time.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), "Select exam time", Toast.LENGTH_LONG).show();
        } else if (et_totalMarks.getText().toString().length() == 0) {
            Toast.makeText(getActivity(), "Enter total mark", Toast.LENGTH_LONG).show();
        } else {


            hud.show();

            // The server reply is read from its success field: "1" means created, "2" means the
            // teacher may not create it, and any other value is reported as already added.
            StringRequest submitRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_createExamPaper, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        hud.dismiss();
                          JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("success").equals("1")) {

                            // Only the text fields are cleared; the spinner choices and their ids
                            // remain, so the next paper for the same exam, class, section and
                            // subject needs only the new date, times and marks.
                            et_examdate.setText("");
                            et_StartTime.setText("");
                            et_end_time.setText("");
                            et_totalMarks.setText("");
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Exam Paper added successfully ", Toast.LENGTH_LONG).show();


                        } else if (jsonObject.getString("success").equals("2")) {
                            hud.dismiss();
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "You dont have authority to create Exam", Toast.LENGTH_SHORT).show();
                        } else {

                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Exam already added", Toast.LENGTH_LONG).show();

                        }
                    } catch (Exception e) {
                        // A reply that is not JSON or has no success field ends here with a
                        // generic server error toast.
                        hud.dismiss();
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Server error", Toast.LENGTH_LONG).show();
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

                    // getParams runs when Volley builds the request body, so it reads the fields
                    // and the text boxes as they are at that moment.
                    params.put("exam_id", exam_id);
                    params.put("standard_id", standard_id);
                    params.put("section_id", section_id);
                    params.put("subject_id", ssubject_id);
                    params.put("paper_date", et_examdate.getText().toString());
                    params.put("start_time", et_StartTime.getText().toString());
                    params.put("end_time", et_end_time.getText().toString());
                    params.put("total_marks", et_totalMarks.getText().toString());
                    // subjectname was set by the subject listener together with ssubject_id.
                    params.put("subject_name", subjectname);
                    params.put("teacherid", new PrefManager(getActivity()).getUserID());
                    params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                    return params;
                }
            };
            // The same no-retry policy as the fetches, so a slow create request is not posted
            // twice by Volley.
            submitRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            submitRequest.setShouldCache(false);
            MyApplication.getInstance().addToReqQueue(submitRequest);

        }
    }
}
