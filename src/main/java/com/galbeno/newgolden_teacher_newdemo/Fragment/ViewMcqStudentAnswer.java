/*
 * Lets a teacher pick a class and section from the local SQLite tables, posts those choices to the
 * MCQ details endpoint, and lists the tests that come back; tapping a test stores its ids in the
 * session and opens the student-name screen. onCreateView calls initView, which creates the lists,
 * opens the database and finds the views, and then fills the class spinner from the standards
 * table. Picking a class calls getSectionInfo to refill the section spinner, and picking a section
 * calls getTestData. Its response replaces testDetailPojoslist, the list that TestDetailAdapter
 * reads. The date field opens a picker that writes the chosen day into TestDate and the field, and
 * onDestroyView closes the database helper.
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
import com.galbeno.newgolden_teacher_newdemo.Activity.StudentMcqNameActivity;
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

public class ViewMcqStudentAnswer extends Fragment {

    View rootView;
    Context context;
    /**
     * Parallel to listStandardID: index i in one matches index i in the other, including the
     * placeholder at index 0, so a spinner position can be used directly on both.
     */
    List<String> listStandards;
    List<String> listStandardID;
    Spinner sp_class;
    TextView txt_error;
    ListView lv_test_list;

    EditText et_date;

    /**
     * listSectionNames and listSectionId are parallel in the same way and are rebuilt for every
     * class picked.
     */
    List<String> listSectionNames;
    List<String> listSectionId;

    /**
     * Both handles come from sqLiteDB and are released when the helper is closed in onDestroyView.
     */
    SQLiteDatabase sqLiteDatabaseRead;
    SQLiteDatabase sqLiteDatabaseWrite;
    SQLiteDB sqLiteDB;
    LinearLayout ll_class;
    LinearLayout ll_section;
    Spinner sp_section;

    ProgressBar p_bar;

    public ViewMcqStudentAnswer() {

    }

    /**
     * standard_id and section_id hold the ids of the current spinner picks and stay empty until a
     * real class or section is chosen; getParams sends them as std_id and sec_id.
     */
    String standard_id = "";
    String section_id = "";
    /**
     * Holds the picked date as yyyy-MM-dd, or is empty until the picker is used.
     */
    String TestDate = "";

    /**
     * Created once in initView and then cleared and refilled in place, because TestDetailAdapter
     * reads this field directly.
     */
    List<MCQDetailPojoOne> testDetailPojoslist;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_mcq_student_answer, container, false);
        txt_error = (TextView) rootView.findViewById(R.id.txt_error);
        // initView must run before the code below, because it assigns et_date, the lists and
        // sqLiteDatabaseRead that the listener and the query use.
        initView(rootView);

        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateFunction();
            }
        });
        // Grouping by standard_name collapses rows that share a name into one spinner entry, and
        // SQLite takes the standard_id from one of the grouped rows.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ",null);
        p_bar = (ProgressBar) rootView.findViewById(R.id.p_bar);
        // The placeholder is added only when at least one row exists, so an empty standards table
        // leaves the spinner empty, with no placeholder.
        if(cursor.moveToFirst()){
            do {
                String standardId = cursor.getString(0);
                String standardName = cursor.getString(1);
                listStandards.add(standardName);
                listStandardID.add(standardId);
            }while (cursor.moveToNext());
            // Inserting at index 0 in both lists shifts every real entry by one and keeps them
            // aligned. For example, rows A (id 5) and B (id 7) give ["Select Class","A","B"] and
            // ["select Id","5","7"], so position 2 maps to id 7.
            listStandards.add(0,"Select Class");
            listStandardID.add(0,"select Id");
        }
        cursor.close();
        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listStandards);
        adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(adapter_state);

        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder is recognised by its text. Selecting it hides the section row
                // but leaves standard_id and section_id holding any earlier values.
                if (!listStandards.get(position).equals("Select Class")) {
                    // getSectionInfo sets a new adapter, so the section spinner falls back to its
                    // placeholder at position 0, and no tests are fetched until a real section is
                    // picked.
                    getSectionInfo(listStandardID.get(position));
                    ll_section.setVisibility(View.VISIBLE);
                    standard_id = "" + listStandardID.get(position);

                } else {
                    ll_section.setVisibility(View.GONE);
                    Toast.makeText(context, "Select Class First...", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Each pick of a real section starts a new request. The placeholder is ignored, so
                // setting a new section adapter does not trigger a fetch.
                if (!listSectionNames.get(position).equals("Select Section")) {
                    section_id = "" + listSectionId.get(position);
                    getTestData();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return  rootView;
    }


    Cursor cursor;
    Cursor sectionCursor;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the helper ends both the read and write handles. If the view is created again,
        // initView opens a new helper.
        sqLiteDB.close();
    }

    public void getSectionInfo(String standardID) {
        // The class id is bound as a query argument, and grouping by section_name shows each
        // section name once for that class.
        sectionCursor = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{String.valueOf(standardID)});
        // Clearing first stops the sections of a previously chosen class from staying in the list
        // when a new class is picked.
        listSectionNames.clear();
        listSectionId.clear();
        if(sectionCursor.moveToFirst()){
            do{
                String section_id = sectionCursor.getString(0);
                String section_name = sectionCursor.getString(1);
                listSectionNames.add(section_name);
                listSectionId.add(section_id);
            }while (sectionCursor.moveToNext());
            // As with classes, the placeholder goes in only when the class has sections, and it
            // keeps both lists aligned at index 0.
            listSectionNames.add(0,"Select Section");
            listSectionId.add(0,"Select Section Id");
        }
        sectionCursor.close();
        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, listSectionNames);
        adapter_state
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp_section.setAdapter(adapter_state);
    }

    public void initView(View v) {
        // The host activity serves as context for the adapters, the toasts, the database helper
        // and the intents.
        context = getActivity();


        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();

        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();

        testDetailPojoslist = new ArrayList<>();


        //initialize the Local DataBase
        sqLiteDB = new SQLiteDB(context);
        // Both handles are opened up front. Only the read handle is used for the queries here.
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();



        //initializing the components
        sp_section = (Spinner) v.findViewById(R.id.sp_section);
        sp_class = (Spinner) v.findViewById(R.id.sp_class);
        ll_class = (LinearLayout) v.findViewById(R.id.ll_class);
        ll_section = (LinearLayout) v.findViewById(R.id.ll_section);
        lv_test_list = (ListView) v.findViewById(R.id.lv_test_list);

        et_date =(EditText) v.findViewById(R.id.et_date);
        // Sets the host activity's title while this screen is shown.
        getActivity().setTitle("View Student Answer");

    }





    /**
     * Opens a date picker that starts on today's date and stores the chosen day in TestDate and
     * et_date.
     */
    public void dateFunction(){
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dp = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker gives monthOfYear counting from zero, so 1 is added. Day 5
                        // with monthOfYear 2 becomes "5/3/" plus the year.
                        String dateChanged = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        SimpleDateFormat spf = new SimpleDateFormat("dd/MM/yyyy");
                        Date newDate = null;
                        try {
                            // The dd/MM/yyyy parser also accepts single-digit day and month values
                            // such as "5/3".
                            newDate = spf.parse(dateChanged);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Re-formatting pads the values, so the "5/3" example becomes month 03 and
                        // day 05 in yyyy-MM-dd order.
                        spf = new SimpleDateFormat("yyyy-MM-dd");
                        TestDate = spf.format(newDate);
                        et_date.setText(TestDate);

                    }
                }, mYear, mMonth, mDay);
        // The minimum is one second before now, so earlier days cannot be picked while today stays
        // within range.
        dp.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dp.show();
    }
    public void getTestData() {

        // The progress bar is hidden again in the success path, in the parse-failure catch and in
        // the error listener.
        p_bar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ConnectionUtils.URL_MCQ_DETAILS1,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Rows are parsed into a separate list, and the shown list is replaced only
                        // after parsing succeeds, so repeated selections don't add duplicate rows.
                        // The adapter reads the shown list.
                        List<MCQDetailPojoOne> parsedList = new ArrayList<>();
                        try {
                            p_bar.setVisibility(View.GONE);
                            JSONObject jsonObject = null;
                            jsonObject = new JSONObject(response);
                            Log.i("", "onResponse: " + jsonObject.toString());
                            // A missing "test_details" array or any missing field in a row throws,
                            // which lands in the catch below with a toast.
                            JSONArray test_arr = jsonObject.getJSONArray("test_details");
                            //Adding tests to the list for setting adapter.
                            for (int i = 0; i < test_arr.length(); i++) {
                                JSONObject obj = test_arr.getJSONObject(i);
                                MCQDetailPojoOne json_details = new MCQDetailPojoOne();

                                json_details.setTest_id(obj.getString("test_id"));
                                json_details.setTeacher_id(obj.getString("teacher_id"));
                                json_details.setTeacher_name(obj.getString("teacher_name"));
                                json_details.setStd_id(obj.getString("std_id"));
                                json_details.setSec_id(obj.getString("sec_id"));
                                json_details.setTest_name(obj.getString("test_name"));
                                json_details.setNo_of_que(obj.getString("no_of_que"));
                                json_details.setDuration(obj.getString("duration"));
                                json_details.setDate_of_creation(obj.getString("date_of_creation"));
                                json_details.setStatus(obj.getString("status"));
                                json_details.setSubject_sec_id(obj.getString("subject_sec_id"));
                                parsedList.add(json_details);
                            }
                            testDetailPojoslist.clear();
                            testDetailPojoslist.addAll(parsedList);
                            // An empty array shows the txt_error message and hides the list
                            // instead of showing an empty list.
                            if(test_arr.length()>0){
                                txt_error.setVisibility(View.GONE);
                                lv_test_list.setVisibility(View.VISIBLE);
                                // A new adapter is set on each successful load. It reads
                                // testDetailPojoslist, which was just refilled.
                                TestDetailAdapter adapter = new TestDetailAdapter();
                                lv_test_list.setAdapter(adapter);
                            }else{
                                txt_error.setVisibility(View.VISIBLE);
                                lv_test_list.setVisibility(View.GONE);

                            }
                        } catch (Exception e) {
                            // Parse failures only hide the progress bar and show a toast, and the
                            // rows already shown are left unchanged.
                            p_bar.setVisibility(View.GONE);
                            Toast.makeText(context, "Could not load tests", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                p_bar.setVisibility(View.GONE);
                Toast.makeText(context, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("std_id", standard_id);
                params.put("sec_id", section_id);
                // The access token and the teacher id are read from PrefManager for each request.
                params.put("accesstoken",new PrefManager(getActivity()).getAccessToken());
                // sec_name and std_name send the visible spinner texts alongside the ids.
                String extracted_section = sp_section.getSelectedItem().toString();
                String extracted_class = sp_class.getSelectedItem().toString();

                params.put("sec_name",extracted_section );
                params.put("std_name",extracted_class );
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                return params;
            }
        };
        // The request uses a 30-second timeout and zero retries, so a slow POST is not sent again.
        // Caching is turned off so each selection gets fresh results.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strReq.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(strReq);
    }
    /**
     * Every method reads the fragment's testDetailPojoslist, so the rows shown depend on that
     * list's current contents.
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
            return i;
        }

        class Holder {
            TextView tv_subject_name, tv_title, tv_date, tv_max_mark;

            public Holder(View v) {
                tv_subject_name =(TextView) v.findViewById(R.id.tv_subject_name);
                tv_title = (TextView) v.findViewById(R.id.tv_title);
                tv_date =  (TextView) v.findViewById(R.id.tv_date);
                tv_max_mark =  (TextView) v.findViewById(R.id.tv_max_mark);

                v.setTag(this);
            }
        }

        @Override
        public int getViewTypeCount() {
            return this.getCount();
        }

        @Override
        public View getView(int i, View v, ViewGroup parent) {

            // Only newly inflated rows get a Holder, and its constructor stores it as the view's
            // tag. Recycled rows already carry that tag, so the cast below works for both.
            if (v == null) {
                v = View.inflate(context, R.layout.row_mcq_question, null);
                // the Holder attaches itself to the view as its tag
                final Holder holder = new Holder(v);
            }

            final MCQDetailPojoOne item = testDetailPojoslist.get(i);
            Holder holder = (Holder) v.getTag();
            holder.tv_subject_name.setText(item.getDuration());
            holder.tv_title.setText(item.getTest_name());
            holder.tv_date.setText(item.getDate_of_creation());
            // The question count is shown with a "Question " prefix.
            holder.tv_max_mark.setText("Question " + item.getNo_of_que());
            String status = item.getStatus();

            // The listener is set again on every bind, so a recycled row opens the test it
            // currently shows and not the one it was first built for.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, StudentMcqNameActivity.class);
                    SessionManager sessionManager = new SessionManager(getActivity());
                    // The test id and subject_sec_id are passed through SessionManager, not as
                    // intent extras, and are written before the activity starts.
                    sessionManager.setMcqTestId(item.getTest_id());
                    sessionManager.setMcqSubId(item.getSubject_sec_id());
                    startActivity(intent);
                }
            });

            return v;
        }
    }
}
