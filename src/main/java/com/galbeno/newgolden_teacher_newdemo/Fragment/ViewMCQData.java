/*
 * Lets a teacher pick a class and then a section from local SQLite tables, fetch that section's
 * MCQ tests from the server, and list them. Tapping a test opens the question screen. The spinner
 * listeners store the chosen ids in standard_id and section_id. getTestData reads those ids, plus
 * the visible spinner labels, when Volley builds the POST body. The response fills
 * testDetailPojoslist, which TestDetailAdapter reads directly. initView must run before any query,
 * because it opens the database handles. Separately, a date picker writes the chosen day as
 * yyyy-MM-dd into et_date and TestDate.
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
import com.galbeno.newgolden_teacher_newdemo.Activity.ViewMcqQuestionActivity;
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

public class ViewMCQData extends Fragment {
View v;
    Spinner sp_section,sp_class;
    SQLiteDB sqLiteDB;
    Cursor cursor,cursor1,cursor2,cursor3;
    SQLiteDatabase sqLiteDatabaseRead;
    SQLiteDatabase sqLiteDatabaseWrite;
    Context context;
    List<String> listStandards;
    List<String> listStandardID;
    List<String> listSectionNames;
    List<String> listSectionId;
    LinearLayout ll_class,ll_section;
    /**
     * Both ids stay empty until a real class or section is chosen, and getParams sends whatever
     * they hold at request time.
     */
    String standard_id="";
    String section_id="";
    ListView lv_test_list;
    EditText et_date;
    /**
     * Holds the last date chosen in dateFunction, in yyyy-MM-dd form.
     */
    String TestDate="";
    TextView txt_error;
    /**
     * Cleared and refilled on every server response; the adapter reads this list by reference, so
     * it always shows the latest contents.
     */
    List<MCQDetailPojoOne> testDetailPojoslist;
    ProgressBar p_bar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_mcq_que_actual, container, false);
        txt_error=(TextView)v.findViewById(R.id.txt_error);
        // Must come before the query below, because initView creates sqLiteDatabaseRead and the
        // lists the loop appends to.
        initView(v);

        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateFunction();
            }
        });

        // Grouping by standard_name leaves one row per name; for a name that appears more than
        // once, SQLite returns the standard_id of one of that name's rows.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ",null);
        p_bar=(ProgressBar)v.findViewById(R.id.p_bar);

        // The placeholder is added only when at least one row came back, so an empty table leaves
        // both lists and the spinner empty.
        if(cursor.moveToFirst()){
            do{
                String std_id=cursor.getString(0);
                String std_name=cursor.getString(1);
                listStandards.add(std_name);
                listStandardID.add(std_id);
            }while(cursor.moveToNext());

            // Both lists get an entry at index 0, keeping positions aligned: with rows A and B,
            // spinner position 1 maps to A's id in listStandardID.
            listStandards.add(0,"Select Class");
            listStandardID.add(0,"select Id");
        }
        cursor.close();

        ArrayAdapter arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, listStandards);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(arrayAdapter);


        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The placeholder is detected by its label text, so position 0 hides the section
                // row and only shows a toast.
                if(!listStandards.get(position).equals("Select Class")){
                    // Replaces the section spinner's adapter, so each class change starts a fresh
                    // section choice.
                    getSectionInfo(listStandardID.get(position));
                    ll_section.setVisibility(View.VISIBLE);
                    standard_id=""+listStandardID.get(position);
                }else {
                    ll_section.setVisibility(View.GONE);
                    Toast.makeText(context, "Select Class First...", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {

            }
        });

        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a real section triggers a fetch, and every such selection sends a new
                // request.
                if(!listSectionNames.get(position).equals("Select Section")){
                    section_id=listSectionId.get(position)+"";
                    getTestData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return v;
    }

    /**
     * Clears and refills the section lists for one class, adding the "Select Section" placeholder
     * at index 0 only when rows exist, then installs a new adapter.
     */
    public void getSectionInfo(String standard_id) {
        String sql = "select section_id,section_name from sections where standard_id=? group by section_name ";
        // The class id is passed as a bound argument rather than concatenated into the SQL.
        cursor1 = sqLiteDatabaseRead.rawQuery(sql, new String[]{standard_id});

        listSectionNames.clear();
        listSectionId.clear();

        if (cursor1.moveToFirst()) {
            do {
                String section_id = cursor1.getString(0);
                String section_name = cursor1.getString(1);
                listSectionNames.add(section_name);
                listSectionId.add(section_id);
            } while (cursor1.moveToNext());

            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");
        }
        cursor1.close();
        ArrayAdapter arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, listSectionNames);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(arrayAdapter);

    }

    /**
     * Creates the lists, the database helper and both database handles, binds the views and sets
     * the screen title; onCreateView depends on all of these being ready.
     */
    public void initView(View v) {
        context=getActivity();
        listStandards=new ArrayList<>();
        listStandardID=new ArrayList<>();
        listSectionNames=new ArrayList<>();
        listSectionId=new ArrayList<>();
        testDetailPojoslist=new ArrayList<>();
        sqLiteDB=new SQLiteDB(context);
        sqLiteDatabaseWrite=sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead=sqLiteDB.getReadableDatabase();
        sp_section=(Spinner)v.findViewById(R.id.sp_section);
        sp_class=(Spinner)v.findViewById(R.id.sp_class);
        ll_class=(LinearLayout)v.findViewById(R.id.ll_class);
        ll_section=(LinearLayout)v.findViewById(R.id.ll_section);
        lv_test_list=(ListView)v.findViewById(R.id.lv_test_list);
        et_date=(EditText)v.findViewById(R.id.et_date);
        getActivity().setTitle("View Question");
    }

    /**
     * Opens a date picker preset to today and, on confirmation, converts the chosen day to
     * yyyy-MM-dd for display and storage.
     */
    public void dateFunction() {
        Calendar mcurrentDate=Calendar.getInstance();
        int mYear=mcurrentDate.get(Calendar.YEAR);
        int mMonth=mcurrentDate.get(Calendar.MONTH);
        int mDay=mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDatePicker=new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                // DatePicker months are zero-based, so day 5 with month index 2 gives "5/3/"
                // followed by the year, which the second format turns into "yyyy-03-05".
                String finalDate=selectedday+"/"+(selectedmonth+1)+"/"+selectedyear;
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy");
                Date date=null;
                try {
                    date=simpleDateFormat.parse(finalDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
                TestDate=simpleDateFormat.format(date);
                et_date.setText(TestDate);
            }
        },mYear, mMonth, mDay);
        // Setting the minimum to one second before now allows today but no earlier day.
        mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
        mDatePicker.show();
    }

    /**
     * Shows the progress bar and queues a POST for the selected class and section; the listeners
     * below hide the bar on success, parse failure or network error.
     */
    public void getTestData() {
        p_bar.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_MCQ_DETAILS1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing first means a failed parse leaves the list empty or only partly filled,
                // which the catch block pushes to any existing adapter.
                testDetailPojoslist.clear();
                try {
                    p_bar.setVisibility(View.GONE);
                    JSONObject jsonObject=new JSONObject(response);
                    Log.i("", "onResponse: "+jsonObject.toString());
                    // A response without "test_details" throws here and goes to the catch branch,
                    // which shows "Could not load tests".
                    JSONArray jsonArray=jsonObject.getJSONArray("test_details");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1=jsonArray.getJSONObject(i);
                        MCQDetailPojoOne testDetailPojoOne=new MCQDetailPojoOne();
                        testDetailPojoOne.setTest_id(jsonObject1.getString("test_id"));
                        testDetailPojoOne.setTeacher_id(jsonObject1.getString("teacher_id"));
                        testDetailPojoOne.setTeacher_name(jsonObject1.getString("teacher_name"));
                        testDetailPojoOne.setStd_id(jsonObject1.getString("std_id"));
                        testDetailPojoOne.setSec_id(jsonObject1.getString("sec_id"));
                        testDetailPojoOne.setTest_name(jsonObject1.getString("test_name"));
                        testDetailPojoOne.setNo_of_que(jsonObject1.getString("no_of_que"));
                        testDetailPojoOne.setDuration(jsonObject1.getString("duration"));
                        testDetailPojoOne.setDate_of_creation(jsonObject1.getString("date_of_creation"));
                        testDetailPojoOne.setStatus(jsonObject1.getString("status"));
                        testDetailPojoOne.setSubject_sec_id(jsonObject1.getString("subject_sec_id"));
                        // Each array entry becomes one MCQDetailPojoOne; any missing key throws
                        // and stops the loop.
                        testDetailPojoslist.add(testDetailPojoOne);
                    }
                    // An empty array shows txt_error in place of the list; otherwise a new adapter
                    // is set over the refilled list.
                    if(jsonArray.length()>0){
                        txt_error.setVisibility(View.GONE);
                        lv_test_list.setVisibility(View.VISIBLE);
                        TestDetailAdapter getTestAdapter=new TestDetailAdapter();
                        lv_test_list.setAdapter(getTestAdapter);
                    }else{
                        txt_error.setVisibility(View.VISIBLE);
                        lv_test_list.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    p_bar.setVisibility(View.GONE);
                    if (lv_test_list.getAdapter() != null) {
                        ((BaseAdapter) lv_test_list.getAdapter()).notifyDataSetChanged();
                    }
                    Toast.makeText(context, "Could not load tests", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With the retry count set to 0 below, one timeout or failure reaches this
                // listener directly.
                p_bar.setVisibility(View.GONE);
                Toast.makeText(context, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringMap = new HashMap<String, String>();
                stringMap.put("std_id", standard_id);
                stringMap.put("sec_id", section_id);
                stringMap.put("accesstoken",new PrefManager(getActivity()).getAccessToken());
                stringMap.put("sec_name", sp_section.getSelectedItem().toString());
                stringMap.put("std_name", sp_class.getSelectedItem().toString());
                stringMap.put("teacher_id", new PrefManager(getActivity()).getUserID());

                return stringMap;
            }
        };

        // Waits up to 30 seconds per attempt and makes no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Disables Volley's response cache, so every section selection fetches from the server.
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * Adapts the fragment's testDetailPojoslist to row_mcq_question rows without copying it.
     */
    public class TestDetailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return testDetailPojoslist.size();
        }

        @Override
        public MCQDetailPojoOne getItem(int position) {
            return testDetailPojoslist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, because the items expose no numeric key.
            return position;
        }

        /**
         * Caches the row's TextViews; its constructor stores itself as the view's tag, which
         * getView reads back.
         */
        class Holder {
            TextView tv_subject_name, tv_title, tv_date, tv_max_mark;

            public Holder(View v) {
                tv_subject_name = (TextView) v.findViewById(R.id.tv_subject_name);
                tv_title = (TextView) v.findViewById(R.id.tv_title);
                tv_date = (TextView) v.findViewById(R.id.tv_date);
                tv_max_mark = (TextView) v.findViewById(R.id.tv_max_mark);
                v.setTag(this);
            }
        }

        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row and attaches a Holder only when no recycled view is given; recycled
            // rows already carry their Holder in the tag.
            if(convertView==null){
                convertView=View.inflate(context, R.layout.row_mcq_question,null);
                new Holder(convertView);
            }

            final MCQDetailPojoOne item = getItem(position);
            Holder holder = (Holder) convertView.getTag();
            // The view named tv_subject_name displays the test duration.
            holder.tv_subject_name.setText(item.getDuration());
            holder.tv_title.setText(item.getTest_name());
            holder.tv_date.setText(item.getDate_of_creation());
            // A no_of_que value of "10" displays as "Question 10".
            holder.tv_max_mark.setText("Question "+item.getNo_of_que());
            item.getStatus();

            // The listener is set again on every bind, so a recycled row always opens the item at
            // its current position.
            convertView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, ViewMcqQuestionActivity.class);
                    // The intent carries no extras; the test id and subject id reach the next
                    // activity only through SessionManager, so both must be saved before
                    // startActivity.
                    new SessionManager(getActivity()).setMcqTestId(item.getTest_id());
                    new SessionManager(getActivity()).setMcqSubId(item.getSubject_sec_id());
                    startActivity(i);
                }
            });



            return convertView;
        }
    }
}
