/*
 * Lets a teacher pick a class and a section from the local SQLite tables, then posts those choices
 * to a server and lists the MCQ tests it returns. onCreateView fills the class spinner from the
 * standards table. Picking a class fills the section spinner through getSectionInfo, and picking a
 * section calls getTestData, so each request carries the ids that those earlier selections stored
 * in standard_id and section_id. The response is parsed into testDetailPojoslist, which
 * TestDetailAdapter reads to draw rows. Tapping a row saves that test's ids in the session and
 * opens the upload screen; the date picker only fills et_date and TestDate.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbeno.newgolden_teacher_newdemo.Activity.UploadMcqActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.Classes.SessionManager;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.ModelClasses.MCQDetailPojoOne;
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

public class ViewMCQQuestion extends Fragment {
    Context context;
    View v;
    Spinner sp_class, sp_section;
    /**
     * Names and ids are kept as parallel lists, so index i of listStandards names the standard
     * whose id sits at index i of listStandardID, and the same holds for the two section lists,
     * placeholder included.
     */
    List<String> listStandards, listStandardID, listSectionNames, listSectionId;
    TextView txt_error;
    ListView lv_test_list;
    EditText et_date;
    LinearLayout ll_class, ll_section;
    /**
     * These stay empty until a real class and section are chosen, and getTestData sends whatever
     * they hold at that moment.
     */
    String standard_id = "", section_id = "", TestDate = "";
    ProgressBar p_bar;
    /**
     * The response handler refills this list and TestDetailAdapter reads it for every row, so both
     * work on the same instance.
     */
    List<MCQDetailPojoOne> testDetailPojoslist;


    Cursor cursor, cursor1, cursor2, cursor3;
    SQLiteDB sqLiteDB;
    /**
     * Both handles come from the single SQLiteDB helper opened in initView and closed in
     * onDestroyView.
     */
    SQLiteDatabase sqLiteDatabaseWrite;
    SQLiteDatabase sqLiteDatabaseRead;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_mcq_que, container, false);
        txt_error = (TextView) v.findViewById(R.id.txt_error);
        // initView has to run first, because it creates the lists, opens the database and finds
        // the spinners and date field used below.
        initView(v);

        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dateFunction();
            }
        });

        // Grouping by standard_name gives one row per distinct name, so a class name stored more
        // than once shows up only once in the spinner.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        p_bar = (ProgressBar) v.findViewById(R.id.p_bar);
        if (cursor.moveToFirst()) {

            do {
                String stdId = cursor.getString(0);
                String stdName = cursor.getString(1);
                listStandards.add(stdName);
                listStandardID.add(stdId);
            } while (cursor.moveToNext());
            // The placeholder is inserted at index 0 of both lists after the loop, so every real
            // entry shifts by one in each list and the pairs stay aligned. It is only added when
            // the query returns a row, so an empty table leaves the spinner empty.
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");

        }
        cursor.close();
        ArrayAdapter aa = new ArrayAdapter(context, android.R.layout.simple_spinner_item, listStandards);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(aa);

        // Setting an adapter makes the spinner report its first position as selected, so this
        // listener also runs on the placeholder when the screen first appears, hiding the section
        // row and showing the toast.
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The placeholder is recognised by its text, not by its position.
                if (!listStandards.get(i).equals("Select Class")) {
                    getSectionInfo(listStandardID.get(i));
                    ll_section.setVisibility(View.VISIBLE);
                    // standard_id changes only on a real class, so choosing the placeholder again
                    // keeps the last real id.
                    standard_id = "" + listStandardID.get(i);
                } else {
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
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a real section starts a request; the placeholder leaves the list from the
                // previous section on screen.
                if (!listSectionNames.get(i).equals("Select Section")) {
                    section_id = "" + listSectionId.get(i);

                    getTestData();

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return v;
    }

    /**
     * Rebuilds the section lists for one standard id, clearing them first so sections of the
     * previous class do not remain. Setting a new adapter resets the selection, which runs the
     * section listener on the placeholder at index 0.
     */
    public void getSectionInfo(String std_id) {
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{std_id});
        listSectionNames.clear();
        listSectionId.clear();

        if (cursor1.moveToFirst()) {

            do {
                String secId = cursor1.getString(0);
                String secName = cursor1.getString(1);
                listSectionNames.add(secName);
                listSectionId.add(secId);

            } while (cursor1.moveToNext());
            listSectionNames.add(0, "Select Section");   //Initial placeholder Section Name
            listSectionId.add(0, "Select Section Id");  //Initial placeholder Section ID

        }
        cursor1.close();
        ArrayAdapter aa = new ArrayAdapter(context, android.R.layout.simple_spinner_item, listSectionNames);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(aa);
    }


    public void initView(View v) {

        // context is the hosting activity, and the toasts, spinner adapters and row inflation
        // below all use it.
        context = getActivity();
        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();
        testDetailPojoslist = new ArrayList<>();

        sqLiteDB = new SQLiteDB(context);
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();

        sp_section = (Spinner) v.findViewById(R.id.sp_section);
        sp_class = (Spinner) v.findViewById(R.id.sp_class);

        ll_class = (LinearLayout) v.findViewById(R.id.ll_class);
        ll_section = (LinearLayout) v.findViewById(R.id.ll_section);
        lv_test_list = (ListView) v.findViewById(R.id.lv_test_list);
        et_date = (EditText) v.findViewById(R.id.et_date);
        getActivity().setTitle("Add Question");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the helper is meant to release the read and write handles taken from it in
        // initView.
        sqLiteDB.close();
    }

    public void dateFunction() {

        // The dialog opens on today's date, read from the device clock.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // set day of month , month and year value in the edit text

                final String convertingDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                // monthOfYear is zero-based, hence the +1 above; parsing as dd/MM/yyyy and
                // printing as yyyy-MM-dd also pads single-digit days and months with a zero.
                Date date = null;
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    date = inputFormat.parse(convertingDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                TestDate = outputFormat.format(date);
                et_date.setText(TestDate);

            }
        }, mYear, mMonth, mDay);
        // The minimum sits one second before now, so earlier days cannot be picked but today still
        // can.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    public void getTestData() {

        // The bar stays visible until either the response handler or the error handler hides it.
        p_bar.setVisibility(View.VISIBLE);
        StringRequest jsonreq = new StringRequest(Request.Method.POST, ConnectionUtils.URL_MCQ_DETAILS1, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing first keeps tests from a previously chosen section out of the new
                // result.
                testDetailPojoslist.clear();
                try {
                    p_bar.setVisibility(View.GONE);
                    JSONObject object = new JSONObject(response);
                    Log.i("", "onResponse: " + object.toString());
                    // A missing test_details key, or a missing field in any entry below, throws
                    // and lands in the catch block.
                    JSONArray array = object.getJSONArray("test_details");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject test_info = array.getJSONObject(i);

                        MCQDetailPojoOne gmD = new MCQDetailPojoOne();

                        gmD.setTest_id(test_info.getString("test_id"));
                        gmD.setTeacher_id(test_info.getString("teacher_id"));
                        gmD.setTeacher_name(test_info.getString("teacher_name"));
                        gmD.setStd_id(test_info.getString("std_id"));
                        gmD.setSec_id(test_info.getString("sec_id"));
                        gmD.setTest_name(test_info.getString("test_name"));
                        gmD.setNo_of_que(test_info.getString("no_of_que"));
                        gmD.setDuration(test_info.getString("duration"));
                        gmD.setDate_of_creation(test_info.getString("date_of_creation"));
                        gmD.setStatus(test_info.getString("status"));
                        gmD.setSubject_sec_id(test_info.getString("subject_sec_id"));



                        testDetailPojoslist.add(gmD);

                    }

                    // A fresh adapter is set for each response; an empty array shows txt_error and
                    // hides the list instead.
                    if (array.length() > 0) {
                        TestDetailAdapter adapter = new TestDetailAdapter();
                        lv_test_list.setAdapter(adapter);
                        txt_error.setVisibility(View.GONE);
                        lv_test_list.setVisibility(View.VISIBLE);

                    } else {
                        txt_error.setVisibility(View.VISIBLE);
                        lv_test_list.setVisibility(View.GONE);

                    }


                } catch (Exception e) {
                    // On a parse or missing-key failure, the progress bar and the list are hidden
                    // and a message is shown.
                    p_bar.setVisibility(View.GONE);
                    lv_test_list.setAdapter(null);
                    lv_test_list.setVisibility(View.GONE);
                    Toast.makeText(context, "Could not load tests", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only the progress bar is hidden, so the list from an earlier
                // request stays visible.
                p_bar.setVisibility(View.GONE);
                Toast.makeText(context, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", volleyError.toString());
            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so these values are read
                // at send time, after getTestData has returned.
                Map<String, String> parmas = new HashMap<String, String>();
                parmas.put("std_id", standard_id);
                parmas.put("sec_id", section_id);
                parmas.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                // The visible spinner texts are sent as names alongside the ids chosen through the
                // parallel lists.
                parmas.put("sec_name", sp_section.getSelectedItem().toString());
                parmas.put("std_name", sp_class.getSelectedItem().toString());
                parmas.put("teacher_id", new PrefManager(getActivity()).getUserID());

                return parmas;
            }
        };

        // A 30 second timeout with zero retries means a slow server yields one error callback
        // rather than repeated posts.
        jsonreq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonreq.setShouldCache(false);
        //add your json request to queue
        MyApplication.getInstance().addToReqQueue(jsonreq);

    }


    /**
     * The adapter holds no copy of its data and reads testDetailPojoslist on every call, so it
     * reflects whatever the last response put there.
     */
    public class TestDetailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return testDetailPojoslist.size();
        }

        @Override
        public MCQDetailPojoOne getItem(int i) {
            return testDetailPojoslist.get(i);
        }

        @Override
        public long getItemId(int i) {
            // A row's position doubles as its id.
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // Inflation and view lookups happen only when no recycled row is passed in; a recycled
            // row already carries its Holder as the tag.
            if (view == null) {
                view = View.inflate(context, R.layout.row_mcq_question, null);
                // the Holder attaches itself to the view as its tag
                new Holder(view);
            }

            final MCQDetailPojoOne item = testDetailPojoslist.get(position);

            Holder holder = (Holder) view.getTag();
            // tv_subject_name is filled with the test's duration value.
            holder.tv_subject_name.setText(item.getDuration());
            holder.tv_title.setText(item.getTest_name());
            holder.tv_date.setText(item.getDate_of_creation());
            holder.tv_max_mark.setText("Question " + item.getNo_of_que());
            item.getStatus();
            // The click listener is reattached on every bind so that a recycled row opens the test
            // at its current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(context,UploadMcqActivity.class);
                    // The intent carries no extras, so the test id and subject id saved in the
                    // session here are what this screen hands to UploadMcqActivity.
                    new SessionManager(getActivity()).setMcqTestId(item.getTest_id());
                    new SessionManager(getActivity()).setMcqSubId(item.getSubject_sec_id());
                    startActivity(i);


                }
            });
            return view;
        }


        /**
         * Holder caches the four text views of one row so they are looked up once per inflated
         * view.
         */
        class Holder {
            TextView tv_subject_name, tv_title, tv_date, tv_max_mark;

            public Holder(View view) {
                tv_subject_name = (TextView) view.findViewById(R.id.tv_subject_name);
                tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_date = (TextView) view.findViewById(R.id.tv_date);
                tv_max_mark = (TextView) view.findViewById(R.id.tv_max_mark);
                view.setTag(this);
            }
        }
    }

}
