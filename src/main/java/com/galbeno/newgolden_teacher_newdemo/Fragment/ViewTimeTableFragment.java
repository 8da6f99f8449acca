/*
 * Shows an exam timetable chosen through three chained spinners: class, then section, then exam
 * type. Classes and sections come from the local SQLite tables standards and sections. The exam
 * list and the timetable rows are fetched by Volley POST requests. Each choice resets what depends
 * on it: a class reloads sections and hides the exam row, a section reloads exams and clears the
 * rows, and an exam fetches rows into testDetailPojoslist for TestDetailAdapter to draw. The
 * chosen ids live in shared fields that the requests read when they build their parameters.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.content.Context;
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
import android.widget.ImageView;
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
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewTimeTableFragment extends Fragment {
    /**
     * Label lists that feed the spinners. Each is kept index-aligned with the id list on the next
     * line, so position N in a spinner maps to id N. Once a list is filled, index 0 holds a
     * placeholder label.
     */
    List<String> listStandards,listSectionNames,listExamPaper;
    /**
     * Id lists parallel to the label lists above. Their index-0 entries are placeholders that the
     * listeners never read, because they test the label first.
     */
    List<String> listStandardID,listSectionId,listExamID;
    LinearLayout ll_class,ll_section,ll_paper;
    Spinner sp_class,sp_section,sp_paper;
    /**
     * The current selection, sent in the requests. A cleared choice writes "0"; the empty strings
     * only hold before the first selection.
     */
    String standard_id = "", section_id = "",exam_id = "";
    /**
     * Both handles come from one SQLiteDB in initView and are closed in onDestroyView.
     */
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;
    SQLiteDB sqLiteDB;
    Context context;
    ProgressBar p_bar;
    Cursor standardCursor,sectionCursor,examCursor,timeTableCursor;
    View v;
    /**
     * Rows of the shown timetable. TestDetailAdapter reads this list directly and keeps no copy,
     * so any change must be followed by a new adapter or notifyDataSetChanged.
     */
    List<TimeTablePogo> testDetailPojoslist;
    ListView lv_test_list;
    TextView txt_error;
    String TestDate = "";

    public ViewTimeTableFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_view_time_table, container, false);
        txt_error = (TextView) v.findViewById(R.id.txt_error);

        // initView must run first: it opens sqLiteDatabaseRead and creates the lists used just
        // below.
        initView(v);
        // group by standard_name returns one row per name, so a repeated class name shows once,
        // with one of its ids.
        standardCursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        p_bar = (ProgressBar) v.findViewById(R.id.p_bar);
        // The placeholder is added only when at least one class exists; with an empty table the
        // spinner stays empty.
        if (standardCursor.moveToFirst()){
            do{
                String id = standardCursor.getString(0);
                String standardName = standardCursor.getString(1);
                listStandards.add(standardName);
                listStandardID.add(id);
            }while(standardCursor.moveToNext());
            // Inserting at 0 after the loop moves every real entry up by one, so position 1 is the
            // first class. Both lists get an entry so they stay aligned.
            listStandards.add(0,"Select Class");
            listStandardID.add(0,"select Id");
        }
        standardCursor.close();
        ArrayAdapter dataAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, listStandards);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(dataAdapter);
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder is recognised by its label text, so this string must match the
                // one inserted above.
                if(!listStandards.get(position).equals("Select Class")){
                    standard_id =""+listStandardID.get(position);
                    // The paper row stays hidden until a section is chosen.
                    ll_paper.setVisibility(View.GONE);
                    // Clearing section_id before reloading sections keeps a later request from
                    // sending a section of the old class.
                    section_id = "0";
                    getSectionInfo(standard_id);
                    ll_section.setVisibility(View.VISIBLE);
                }else {
                    // Placeholder chosen: hide everything below the class, show the empty-state
                    // text, and fall both ids back to "0".
                    ll_section.setVisibility(View.GONE);
                    standard_id = "0";
                    section_id="0";
                    txt_error.setVisibility(View.VISIBLE);
                    lv_test_list.setVisibility(View.GONE);
                    ll_paper.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The same label check as the class spinner, matched against the placeholder that
                // getSectionInfo inserts.
                if(!listSectionNames.get(position).equals("Select Section")){
                    section_id =""+listSectionId.get(position);
                    // The exam list depends only on standard_id, yet it is fetched again on each
                    // section choice. Its reply also empties the timetable rows.
                    getPaperSet();
                    lv_test_list.setVisibility(View.VISIBLE);
                    ll_paper.setVisibility(View.VISIBLE);
                }else {
                    // Placeholder section: hide the rows and the exam row. exam_id keeps its old
                    // value, but nothing reads it until a real exam is picked again.
                    lv_test_list.setVisibility(View.GONE);
                    ll_paper.setVisibility(View.GONE);
                    section_id="0";

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        sp_paper.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 of a freshly loaded exam list is the placeholder, so loading exams
                // does not fetch a timetable. Picking the placeholder later leaves the shown rows
                // as they are.
                if(!listExamPaper.get(position).equals("Select Exam Type")){
                    exam_id =""+listExamID.get(position);
                    getTestData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both fields may hold the same database object, so the second one is closed only when it
        // differs.
        sqLiteDatabaseRead.close();
        if (sqLiteDatabaseWrite != sqLiteDatabaseRead) sqLiteDatabaseWrite.close();
    }
    /**
     * Reloads the section spinner for the given class from the sections table, grouped by name
     * like the class query. With no sections, both lists stay empty and the spinner gets an empty
     * adapter.
     */
    public void getSectionInfo (String standard_id){
        // The lists are reused across class changes; without clearing, sections of earlier classes
        // would pile up.
        listSectionNames.clear();
        listSectionId.clear();
        sectionCursor = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{String.valueOf(standard_id)});
        if (sectionCursor.moveToFirst()){
            do{
                String id = sectionCursor.getString(0);
                String sectionName = sectionCursor.getString(1);
                listSectionNames.add(sectionName);
                listSectionId.add(id);
            }while(sectionCursor.moveToNext());
            // Placeholders go in both lists at index 0, as for classes, keeping names and ids
            // aligned.
            listSectionNames.add(0,"Select Section");
            listSectionId.add(0,"Select Section Id");
        }
        sectionCursor.close();
        // A new adapter replaces the previous class's sections, and the spinner starts again at
        // position 0.
        ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listSectionNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(dataAdapter);

    }
    /**
     * Fetches the exam types for the current class and fills sp_paper. The lists are cleared
     * before sending, so the reply is not appended to a stale list.
     */
    public void getPaperSet() {
        listExamID.clear();
        listExamPaper.clear();
        p_bar.setVisibility(View.VISIBLE);
      StringRequest strReq = new StringRequest(Request.Method.POST, ConnectionUtils.URL_getExamPaper, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Every reply to this request clears the timetable rows, since they belonged to
                // the earlier exam choice.
                testDetailPojoslist.clear();
                lv_test_list.setAdapter(null);
                try {
                    p_bar.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    Log.i("", "onResponse: "+jsonObject.toString());
                    // A reply without the exam_info array throws into the catch, which leaves the
                    // exam lists empty.
                    JSONArray jsonArray = jsonObject.getJSONArray("exam_info");
                    // The placeholder goes in first with id "0", so real exams start at position
                    // 1.
                    listExamPaper.add("Select Exam Type");
                    listExamID.add("0");
                    for (int i= 0;i<jsonArray.length();i++){
                        jsonObject = jsonArray.getJSONObject(i);
                        listExamPaper.add(jsonObject.getString("exam_name"));
                        listExamID.add(jsonObject.getString("exam_id"));
                    }
                    // With no exams the spinner gets no adapter, even though the lists hold the
                    // placeholder, so nothing can be selected.
                    if (jsonArray.length()>0){
                        ArrayAdapter dataAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, listExamPaper);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sp_paper.setAdapter(dataAdapter);
                    }else {
                        sp_paper.setAdapter(null);
                    }
                } catch (Exception e) {
                    p_bar.setVisibility(View.GONE);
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
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams when it builds the request body, so the ids are read at
                // send time, not when the request object is created.
                Map<String, String> map = new HashMap<>();

                map.put("std_id", standard_id);
                // The user id and access token are read from PrefManager on each call.
                map.put("teacher_id", new PrefManager(getActivity()).getUserID());
                map.put("accesstoken",new PrefManager(getActivity()).getAccessToken());

                return map;
            }
        };
        // A 30000 ms timeout with 0 retries: a slow server gets one attempt, then the error
        // listener runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so each selection reaches the server.
        strReq.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(strReq);
    }
    /**
     * Fetches the timetable rows for the chosen class, section and exam, and shows them or the
     * empty-state text.
     */
    public void getTestData() {
        p_bar.setVisibility(View.VISIBLE);
        // Rows are cleared before sending, so the old exam's timetable disappears while the
        // request runs.
        testDetailPojoslist.clear();
        lv_test_list.setAdapter(null);

        StringRequest strReq = new StringRequest(Request.Method.POST, ConnectionUtils.URL_Get_timetable, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The list is cleared again on arrival, so when requests overlap each reply
                // replaces the rows instead of adding to them.
                testDetailPojoslist.clear();
                lv_test_list.setAdapter(null);
                try {
                    p_bar.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    Log.i("xxxxxxxx", "onResponse: "+jsonObject.toString());
                    // Each element needs all five keys. A missing key throws into the catch, which
                    // shows the empty-state text; rows parsed before it stay in the list with no
                    // adapter attached.
                    JSONArray jsonArray = jsonObject.getJSONArray("test_details");
                    for (int i= 0;i<jsonArray.length();i++){
                        jsonObject = jsonArray.getJSONObject(i);
                        TimeTablePogo pogo = new TimeTablePogo();
                        pogo.setEnd_time(jsonObject.getString("end_time"));
                        pogo.setExam_date(jsonObject.getString("exam_date"));
                        pogo.setStart_time(jsonObject.getString("start_time"));
                        pogo.setSubject_name(jsonObject.getString("subject_name"));
                        pogo.setTimetable_id(jsonObject.getString("timetable_id"));
                        testDetailPojoslist.add(pogo);
                    }
                    // A new adapter is built for each reply. With zero rows the list is hidden and
                    // txt_error is shown instead.
                    if (jsonArray.length()>0){
                        txt_error.setVisibility(View.GONE);
                        lv_test_list.setVisibility(View.VISIBLE);
                        TestDetailAdapter testDetailAdapter = new TestDetailAdapter();
                        lv_test_list.setAdapter(testDetailAdapter);
                        Log.v("xxxxxxx", "1");
                    }else {
                        txt_error.setVisibility(View.VISIBLE);
                        lv_test_list.setVisibility(View.GONE);
                        Log.v("xxxxxxx", "2");

                    }
                } catch (Exception e) {
                    Log.v("xxxxxxx", ""+e);
                    p_bar.setVisibility(View.GONE);
                    txt_error.setVisibility(View.VISIBLE);
                    lv_test_list.setVisibility(View.GONE);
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
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<>();

                map.put("std_id", standard_id);
                map.put("sec_id", section_id);
                map.put("teacher_id", new PrefManager(getActivity()).getUserID());
                // exam_id is only set from a real exam pick, so it is never the placeholder's "0"
                // when sent from the paper listener.
                map.put("exam_id",""+exam_id);
                map.put("accesstoken",new PrefManager(getActivity()).getAccessToken());


                return map;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strReq.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(strReq);

    }
    /**
     * Sets up the context, title, lists and view references, and opens the database. It must run
     * before anything that touches these fields.
     */
    public void initView(View v) {
        context = getActivity();
        getActivity().setTitle("View Exam TimeTable");
        listExamPaper = new ArrayList<>();
        listExamID = new ArrayList<>();
        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();
        ll_section = (LinearLayout) v.findViewById(R.id.ll_section);
        testDetailPojoslist = new ArrayList<>();

        // Both handles come from one helper; onDestroyView closes them.
        sqLiteDB = new SQLiteDB(context);
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        sp_class = (Spinner) v.findViewById(R.id.sp_class);
        ll_class = (LinearLayout) v.findViewById(R.id.ll_class);
        sp_section = (Spinner) v.findViewById(R.id.sp_section);
        sp_paper = (Spinner) v.findViewById(R.id.sp_paper);
        ll_paper = (LinearLayout) v.findViewById(R.id.ll_paper);
        lv_test_list = (ListView) v.findViewById(R.id.lv_test_list);

    }
    /**
     * One timetable row as received. Every field holds the server's string as given, with no
     * parsing of dates or times.
     */
    class TimeTablePogo{
        String timetable_id;
        String subject_name;
        String exam_date;
        String start_time;
        String end_time;

        public String getTimetable_id() {
            return timetable_id;
        }

        public void setTimetable_id(String timetable_id) {
            this.timetable_id = timetable_id;
        }

        public String getSubject_name() {
            return subject_name;
        }

        public void setSubject_name(String subject_name) {
            this.subject_name = subject_name;
        }

        public String getExam_date() {
            return exam_date;
        }

        public void setExam_date(String exam_date) {
            this.exam_date = exam_date;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }
    }
    /**
     * Draws testDetailPojoslist in place, one row per item, each with a delete icon that posts the
     * row's timetable id.
     */
    public class TestDetailAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return testDetailPojoslist.size();
        }

        @Override
        public TimeTablePogo getItem(int i) {
            return testDetailPojoslist.get(i);
        }

        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public View getView( final int position, View view, ViewGroup viewGroup) {
            Holder holder;
            // A new row view gets a Holder whose constructor stores itself as the view's tag. A
            // recycled view already carries one, so the read below works on both paths.
            if (view == null){
                view = View.inflate(context, R.layout.exam_list_row_layout,null);
                holder = new Holder(view);
            }
            final TimeTablePogo item = testDetailPojoslist.get(position);
            holder = (Holder) view.getTag();
            holder.txtExamDate_lv.setText(item.getExam_date());
            holder.txtStartTime_lv.setText(item.getStart_time());
            holder.txtEndTime_lv.setText(item.getEnd_time());
            holder.txt_subject_Name_lv.setText(item.getSubject_name());
            // A fresh click listener is set on each bind, so a delete acts on the item bound now,
            // not on the one a recycled view first showed.
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    p_bar.setVisibility(View.VISIBLE);
                    StringRequest strReq = new StringRequest(Request.Method.POST, ConnectionUtils.URL_deleteExamPaperType, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                p_bar.setVisibility(View.GONE);
                                JSONObject jsonObject = new JSONObject(response);
                                Log.i("", "onResponse: "+jsonObject.toString());
                                // success is compared as a string: "1" means deleted, "2" means
                                // not allowed, anything else a server error. A reply without the
                                // key falls to the catch.
                                if(jsonObject.getString("success").equals("1")) {
                                    // getActivity is null once the fragment is detached, so the
                                    // toast is skipped then; the list update below still runs.
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), " Exam Deleted successfully..", Toast.LENGTH_SHORT).show();
                                    // item is the row bound here, and it is removed locally only
                                    // after the server confirms.
                                    testDetailPojoslist.remove(item);
                                    // Redraws from the shared list, so the removed row disappears
                                    // without a new request.
                                    notifyDataSetChanged();
                                }else if(jsonObject.getString("success").equals("2")){
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), "You dont have authority to delete Exam", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), " Server Error..try after some time", Toast.LENGTH_SHORT).show();

                                }
                            } catch (Exception e) {
                                p_bar.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            p_bar.setVisibility(View.GONE);
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                            Log.e("Volley", error.toString());
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {

                            Map<String, String> map = new HashMap<>();

                            // The timetable id comes from the captured item, while the class and
                            // section are whatever is selected when the request is sent.
                            map.put("timetableid", item.getTimetable_id());
                            map.put("teacherid", new PrefManager(getActivity()).getUserID());
                            map.put("standardid", standard_id);
                            map.put("sectionid", section_id);
                            map.put("accesstoken",new PrefManager(getActivity()).getAccessToken());


                            return map;
                        }
                    };
                    strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    strReq.setShouldCache(false);
                    MyApplication.getInstance().addToReqQueue(strReq);

                }
            });
            return view;
        }


        @Override
        public long getItemId(int i) {
            // The row position doubles as its id; these ids are not stable across removals.
            return i;
        }
        /**
         * Caches the row's child views so a recycled row skips the findViewById lookups.
         */
        class Holder {
            TextView txtExamDate_lv, txtStartTime_lv,txtEndTime_lv, txt_subject_Name_lv;
            ImageView iv_delete;

            public Holder(View v) {
                txtExamDate_lv = (TextView) v.findViewById(R.id.txtExamDate_lv);
                txtStartTime_lv = (TextView) v.findViewById(R.id.txtStartTime_lv);
                txtEndTime_lv = (TextView) v.findViewById(R.id.txtEndTime_lv);
                txt_subject_Name_lv = (TextView) v.findViewById(R.id.txt_subject_Name_lv);
                iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
                // Storing the holder as the tag is what lets getView read it back from a recycled
                // view.
                v.setTag(this);
            }
        }
    }


}
