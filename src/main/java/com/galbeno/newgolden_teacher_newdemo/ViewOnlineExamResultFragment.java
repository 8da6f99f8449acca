/*
 * Lets the user pick a class and then a section from local SQLite tables, then lists the online
 * tests for that pair fetched from the server. onCreateView fills the class spinner. Choosing a
 * real class calls getSectionInfo, which refills the section spinner and shows its row, and
 * choosing a real section calls getExamData. getExamData POSTs both ids through the app-wide
 * Volley queue and sets a new ExamAdapter over the parsed list. Tapping a test opens
 * ViewOnlineExamActivity with its test id, and that activity reads the section id this fragment
 * committed under Section_Id.
 */
package com.galbeno.newgolden_teacher_newdemo;

import android.content.Context;
import android.content.Intent;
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
import android.widget.BaseAdapter;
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
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewOnlineExamResultFragment extends Fragment {

    Spinner sp_class,sp_section;
    ListView list_view;
    LinearLayout ll_class,ll_section,ll_exam;
    SQLiteDatabase sqLiteDatabaseWrite,sqLiteDatabaseRead;
    SQLiteDB sqLiteDB;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    View v;
    TextView tv_error;
    /**
     * Parallel lists: index i of a name list and index i of its id list describe the same spinner
     * entry, including the placeholder at index 0 when one was added.
     */
    List<String> listStandards,listStandardID,listSectionNames,listSectionId;
    /**
     * standard_id holds the id of the last chosen class, or "0" when the placeholder is chosen,
     * and is passed to getExamData.
     */
    String standard_id,section_id;
    Cursor cursor,cursor1;
    KProgressHUD hud;
    /**
     * Replaced whole after each fully parsed response and read directly by ExamAdapter.
     */
    List<ExamPojo> list;

    public ViewOnlineExamResultFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.fragment_view_online_exam_result, container, false);

        list_view= (ListView) v.findViewById(R.id.list_view);
        tv_error= (TextView) v.findViewById(R.id.tv_error);
        getActivity().setTitle("MCQ Result");

        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        sp_class= (Spinner) v.findViewById(R.id.sp_class);
        sp_section= (Spinner) v.findViewById(R.id.sp_section);

        ll_section= (LinearLayout) v.findViewById(R.id.ll_section);
        ll_class= (LinearLayout) v.findViewById(R.id.ll_class);

        // Opens the local database through the SQLiteDB helper. The class and section queries
        // below read through sqLiteDatabaseRead.
        sqLiteDB = new SQLiteDB(getActivity());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        listStandards = new ArrayList<String>();
        listStandardID = new ArrayList<String>();
        listSectionNames = new ArrayList<String>();
        listSectionId = new ArrayList<String>();

        // group by standard_name merges classes with the same name into one entry. SQLite takes
        // standard_id from one row of each group.
        cursor = sqLiteDatabaseRead.rawQuery("select " +
                "standard_id," +
                "standard_name from standards group by standard_name ", null);
        listStandards.clear();
        listStandardID.clear();

        // The placeholders are added only when at least one row exists. With an empty table both
        // lists stay empty and the spinner has no prompt.
        if (cursor.moveToFirst()) {
            do {

                String std_id = cursor.getString(0);
                String std_name = cursor.getString(1);

                listStandards.add(std_name);
                listStandardID.add(std_id);
            } while (cursor.moveToNext());

            // Inserted at index 0 after the loop so both lists stay aligned. For example, rows
            // (5,"A") and (7,"B") give names [Select Class, A, B] and ids [select Id, 5, 7].
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");

        }
        cursor.close();
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listStandards);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(adapter);

        // A Spinner reports its first selection after the adapter is set, so the placeholder
        // branch runs at startup and hides the section row.
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Commits before the check, so choosing the placeholder also stores its
                // placeholder id under standard_id.
                editor.putString("standard_id", "" + listStandardID.get(i)).commit();
                // The placeholder is recognised by its label text, not by its position.
                if (!listStandards.get(i).equals("Select Class")) {
                    editor.putString("standard_id", "" + listStandardID.get(i));
                    standard_id = "" + listStandardID.get(i);
                    // Refills the section spinner for this class. Setting its new adapter leads to
                    // the section listener's own selection callback.
                    getSectionInfo(listStandardID.get(i));
                    ll_section.setVisibility(View.VISIBLE);

                } else {
                    // "0" marks that no class is chosen.
                    standard_id = "0";
                    ll_section.setVisibility(View.GONE);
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
                // Commits the chosen section id under Section_Id, which ViewOnlineExamActivity
                // later sends. The placeholder id is stored too.
                editor.putString("Section_Id", "" + listSectionId.get(i)).commit();
                if (!listSectionNames.get(i).equals("Select Section")) {
                    // Dismisses any dialog still showing before getExamData shows it again.
                    hud.dismiss();
                    getExamData(standard_id, listSectionId.get(i));
                } else {
                    hud.dismiss();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(getActivity(), "Select Standard First", Toast.LENGTH_SHORT).show();
            }
        });
        return v;
    }

    /**
     * Clears both section lists in place and sets a new adapter, so indexes from a previously
     * chosen class never mix with the new ones. If the class has no sections, both lists stay
     * empty and no placeholder is added.
     */
    public void getSectionInfo(String std_id) {

        listSectionNames.clear();
        listSectionId.clear();

        // The class id is bound as a query argument, and group by section_name merges duplicate
        // section names within that class.
        cursor1 = sqLiteDatabaseRead.rawQuery("select " +
                "section_id," +
                "section_name from sections where standard_id=?" +
                " group by section_name ", new String[]{String.valueOf(std_id)});

        if (cursor1.moveToFirst()) {
            do {

                String sec_id = cursor1.getString(0);
                String sec_name = cursor1.getString(1);

                listSectionNames.add(sec_name);
                listSectionId.add(sec_id);
            } while (cursor1.moveToNext());

            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");

        }
        cursor1.close();
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listSectionNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(adapter);
    }

    /**
     * Unlike the activity's version, this takes both ids as arguments and keeps them as finals for
     * getParams instead of reading preferences.
     */
    public void getExamData(final String stdid, final String secid){
        hud.show();
        Log.v("xxxxxxxxxx","stdid "+stdid);
        Log.v("xxxxxxxxxx","secid "+secid);
        StringRequest req=new StringRequest(Request.Method.POST, ConnectionUtils.URL_getOnlineExamData, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();
                try{

                    // Rows are parsed into a local list and assigned to the field only after every
                    // row succeeds. A bad response leaves the previous list and adapter on screen.
                    List<ExamPojo> newList=new ArrayList<ExamPojo>();
                    Log.v("xxxxxxxxxx",response);
                    JSONObject object=new JSONObject(response);
                    JSONArray array=object.getJSONArray("get_details");
                    for (int i=0;i<array.length();i++){
                        String test_id = array.getJSONObject(i).getString("test_id");
                        String test_name = array.getJSONObject(i).getString("test_name");
                        String no_of_que = array.getJSONObject(i).getString("no_of_que");
                        String duration = array.getJSONObject(i).getString("duration");
                        String date_of_creation = array.getJSONObject(i).getString("date_of_creation");

                        newList.add(new ExamPojo(test_id,test_name,no_of_que,duration,date_of_creation));
                    }

                    // Both branches set visibility, so a later non-empty result brings back a list
                    // that an earlier empty result hid.
                    if (array.length()==0){
                        tv_error.setVisibility(View.VISIBLE);
                        list_view.setVisibility(View.GONE);
                    } else {
                        tv_error.setVisibility(View.GONE);
                        list_view.setVisibility(View.VISIBLE);
                    }

                    // The field is assigned before the new adapter is set, because ExamAdapter
                    // reads list as soon as it is attached.
                    list=newList;
                    list_view.setAdapter(new ExamAdapter());
                }catch (Exception ex){
                    ex.printStackTrace();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Could not load tests", Toast.LENGTH_LONG).show();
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
        }){
            protected Map<String,String> getParams(){
                Map<String,String> params=new HashMap<String,String>();

                // The server receives these as the section_id and standard_id form fields of the
                // POST.
                params.put("section_id", secid);
                params.put("standard_id", stdid);

                return params;
            }
        };

        // One 30-second attempt with no retries, and the response cache is skipped, so each
        // selection reaches the server.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        req.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(req);
    }


    /**
     * Reads the fragment's list field on every call, so list must be set before this adapter is
     * attached.
     */
    class ExamAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Follows the same row-recycling pattern as the activity's adapter, with its
            // ViewHolder cached in the row's tag.
            ViewHolder holder=null;
            if (view==null){
                // Needs the fragment to be attached, because the inflater comes from its activity.
                LayoutInflater inflater= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view=inflater.inflate(R.layout.online_exam_layout,null);
                holder=new ViewHolder();

                holder.tv_duration= (TextView) view.findViewById(R.id.tv_duration);
                holder.tv_no_ofque= (TextView) view.findViewById(R.id.tv_no_ofque);
                holder.tv_testname= (TextView) view.findViewById(R.id.tv_testname);
                view.setTag(holder);
            }else {
                holder= (ViewHolder) view.getTag();
            }
            final ExamPojo pogo=list.get(i);
            holder.tv_duration.setText(pogo.getDuration());
            // The question count and the duration are shown as raw server strings, with no
            // formatting.
            holder.tv_no_ofque.setText(pogo.getNo_of_que());
            holder.tv_testname.setText(pogo.getTest_name());
            // A new click listener is set on every bind, whether the row is new or reused, so each
            // row opens the test it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getActivity(),ViewOnlineExamActivity.class);
                    // This key must match the "testid" extra that ViewOnlineExamActivity reads in
                    // onCreate.
                    intent.putExtra("testid",pogo.getTest_id());
                    startActivity(intent);
                }
            });
            return view;
        }
        class ViewHolder{
            TextView tv_duration,tv_no_ofque,tv_testname;
        }
    }

    /**
     * One parsed test row. test_id drives the row click, test_name, no_of_que and duration are
     * displayed, and date_of_creation is only stored.
     */
    class ExamPojo {


        String test_id;
        String test_name;
        String no_of_que;
        String duration;
        String date_of_creation;

        public ExamPojo(String test_id, String test_name, String no_of_que, String duration, String date_of_creation) {
            this.test_id = test_id;
            this.test_name = test_name;
            this.no_of_que = no_of_que;
            this.duration = duration;
            this.date_of_creation = date_of_creation;
        }

        public String getTest_id() {
            return test_id;
        }

        public void setTest_id(String test_id) {
            this.test_id = test_id;
        }

        public String getTest_name() {
            return test_name;
        }

        public void setTest_name(String test_name) {
            this.test_name = test_name;
        }

        public String getNo_of_que() {
            return no_of_que;
        }

        public void setNo_of_que(String no_of_que) {
            this.no_of_que = no_of_que;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getDate_of_creation() {
            return date_of_creation;
        }

        public void setDate_of_creation(String date_of_creation) {
            this.date_of_creation = date_of_creation;
        }
    }
}
