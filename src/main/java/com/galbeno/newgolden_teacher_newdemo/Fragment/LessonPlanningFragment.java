/*
 * Lists the logged-in user's lesson schedule and lets the user open one row in
 * ScheduleCompletionActivity. getScheduleData POSTs the user ID from PrefManager, parses
 * "schedule_details" into SubjectSchedulePojo rows held in listSub, and binds them through
 * ScheduleDetailAdapter, which works out a Pending, Completed or Late Completion badge from the
 * row's dates. The search box filters listSub by subject name into list_search through
 * filterBySearch, both while typing and after every reload. Tapping a row's card or status button
 * saves that row's fields to the "MyPREFERENCES" shared preferences and stores its index in
 * positions, which the reload in onResume uses to scroll back.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Activity.ScheduleCompletionActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonPlanningFragment extends Fragment {

    View v;

    LinearLayout ll_subject;
    Spinner sp_subject;
    TextView tv_error;
    ListView listview;
    EditText et_searchbox;
    ProgressBar p_bar;

    List<String> listSubject;
    List<String> listSubject_id;
    /**
     * listSub is null until the first successful reply and is replaced with a new list on each
     * reply; list_search holds the current filter result and is rebuilt before each filtering.
     */
    ArrayList<SubjectSchedulePojo> listSub;
    ArrayList<SubjectSchedulePojo> list_search;
    String sub_id = "",std_id="",sec_id="";

    public LessonPlanningFragment() {
        // Required empty public constructor
    }

    KProgressHUD hud;
    /**
     * Index of the last tapped row within whichever list was shown then, filtered or not;
     * getScheduleData scrolls to it after each reload.
     */
    int positions=0;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment comes back to the foreground, for example after
        // ScheduleCompletionActivity closes, so changes made there appear in the list.
        getScheduleData();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_lesson_planning, container, false);
        // Must come before the getScheduleData call at the end of this method, because that call
        // shows the overlay created in initView.
        initView(v);

        getActivity().setTitle("Lesson Planning");

        ll_subject = (LinearLayout)v.findViewById(R.id.ll_subject);
        sp_subject = (Spinner)v.findViewById(R.id.sp_subject);
        tv_error = (TextView)v.findViewById(R.id.tv_error);
        listview = (ListView)v.findViewById(R.id.listview);
        et_searchbox = (EditText)v.findViewById(R.id.search);

        //region lisview search text change
        et_searchbox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // list_search is reset before the null check, so typing before the first reply
                // leaves an empty filter result and does nothing else.
                list_search = new ArrayList<>();
                // schedule data not loaded yet
                if (listSub == null) {
                    return;
                }
                filterBySearch();

                // An empty result clears the list and toasts on every keystroke that matches
                // nothing; clearing the box matches every row with a non-null name, since every
                // string contains the empty string.
                if(list_search.size()!=0){
                    ScheduleDetailAdapter adaptr=new ScheduleDetailAdapter(getActivity(),list_search);
                    listview.setAdapter(adaptr);
                    adaptr.notifyDataSetChanged();
                }
                else
                {
                    listview.setAdapter(null);
                    Toast.makeText(getActivity(),"Data Not Available",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        //endregion

        getScheduleData();

        return v;
    }

    /** Adds to list_search the rows of listSub whose subject name contains the search text, ignoring case. */
    private void filterBySearch() {
        // Appends without clearing, so callers must give list_search a new list first. Both sides
        // are lower-cased, so typing "MAT" matches "Mathematics"; rows with a null name are
        // skipped.
        for (SubjectSchedulePojo _subjectObj : listSub) {
            if (_subjectObj.getSubject_name() != null) {
                if (_subjectObj.getSubject_name().toLowerCase()
                        .contains(et_searchbox.getText().toString().toLowerCase()))
                    list_search.add(_subjectObj);
            }
        }
    }

    /**
     * Builds the cancellable overlay used by getScheduleData and looks up the progress bar in the
     * inflated view.
     */
    public void initView(View v){
        hud=KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        p_bar=(ProgressBar)v.findViewById(R.id.p_bar);
    }

   // region get Schedule Data,Showlist
    public void getScheduleData() {
        // POSTs the user ID as "id" to URL_getlessonPlann and rebuilds listSub from the
        // "schedule_details" array. An empty array clears the list with a toast; otherwise the
        // rows, filtered by any search text, are bound and scrolled to positions. A network
        // failure only toasts, and a parse failure only dismisses the overlay.
        hud.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, ConnectionUtils.URL_getlessonPlann,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hud.dismiss();
                            if (getActivity() == null) {
                                return;
                            }
                            // listSub is replaced before parsing, so if parsing fails partway it
                            // keeps only the rows read so far while the list view still shows the
                            // previous adapter.
                            listSub = new ArrayList<SubjectSchedulePojo>();

                            JSONObject obj = new JSONObject(response);
                            // getJSONArray and each getString throw when a key is missing, so one
                            // bad field abandons the whole reply and lands in the catch below.
                            JSONArray jarray = obj.getJSONArray("schedule_details");
                            Log.v("xxxxx", "onResponse: " + response);
                            for (int i = 0; i < jarray.length(); i++) {

                                JSONObject object = jarray.getJSONObject(i);
                                SubjectSchedulePojo subObj = new SubjectSchedulePojo();
                                subObj.setSrno(object.getString("srno"));
                                subObj.setStandard_id(object.getString("standard_id"));
                                subObj.setStandard(object.getString("standard"));
                                subObj.setSection_id(object.getString("section_id"));
                                subObj.setSection(object.getString("section"));
                                subObj.setSubject_id(object.getString("subject_id"));
                                subObj.setSubject_name(object.getString("subject_name"));
                                subObj.setChapter(object.getString("chapter"));
                                subObj.setFromdate(object.getString("from_date"));
                                subObj.setTodate(object.getString("to_date"));
                                subObj.setTeacher_from(object.getString("t_from"));
                                subObj.setTeacher_to(object.getString("t_to"));

                                listSub.add(subObj);

                            }

                            if (jarray.length()==0) {
                                listview.setAdapter(null);
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(),"Data Not Available",Toast.LENGTH_LONG).show();
                            }
                            else {
                                // Reapplying the current search text keeps a reload from showing
                                // unfiltered rows while the box still holds a query.
                                ArrayList<SubjectSchedulePojo> shown = listSub;
                                if (et_searchbox.length() != 0) {
                                    list_search = new ArrayList<>();
                                    filterBySearch();
                                    shown = list_search;
                                }
                                ScheduleDetailAdapter adapter = new ScheduleDetailAdapter(getActivity(), shown);
                                listview.setAdapter(adapter);
                                // positions is an index into the list shown when the row was
                                // tapped; if the reloaded list is shorter, the scroll target falls
                                // past its end.
                                listview.setSelection(positions);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hud.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                if (getActivity() == null) {
                    return;
                }
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The value sent as "id" comes from PrefManager's stored user ID, read when Volley
                // builds the request body.
                params.put("id", new PrefManager(getActivity()).getUserID());
                return params;
            }
        };
        // A 60-second timeout with zero retries means each reload sends the POST once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strReq.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(strReq);
    }
    //endregion



    //region show the data in row custom listpostion
    public class ScheduleDetailAdapter extends BaseAdapter {
        /**
         * Caches a row's child views; the constructor stores the holder as the row's tag, and
         * getView always reads it back from there.
         */
        class Holder {
            TextView tv_std, tv_sec, tv_sub, tv_chapter, tv_from, tv_to,tv_approval;
            Button status;
            CardView cd;
            public Holder(View v) {
                cd=(CardView)v.findViewById(R.id.card1);
                tv_approval=(TextView)v.findViewById(R.id.tv_approval);
                tv_std = (TextView) v.findViewById(R.id.tv_std);
                tv_sec = (TextView) v.findViewById(R.id.tv_sec);
                tv_sub = (TextView) v.findViewById(R.id.tv_sub);
                tv_chapter = (TextView) v.findViewById(R.id.tv_chapter);
                tv_from = (TextView) v.findViewById(R.id.tv_fromdate);
                tv_to = (TextView) v.findViewById(R.id.tv_todate);
                status = (Button) v.findViewById(R.id.status);
                v.setTag(this);
            }
        }
        /**
         * The adapter keeps the list reference it is given, not a copy, so it shows either listSub
         * or list_search as they were when it was built.
         */
        List<SubjectSchedulePojo> listPojo = null;
        Context context;

        public ScheduleDetailAdapter(Context context, List<SubjectSchedulePojo> list) {
            this.context = context;
            this.listPojo = list;
        }

        @Override
        public int getCount() {
            return listPojo.size();
        }

        @Override
        public SubjectSchedulePojo getItem(int i) {
            return listPojo.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        /**
         * Inflates a new row only when no recycled view is offered, fills the text fields, derives
         * the approval badge from four dd-MM-yyyy dates and attaches the click handlers that open
         * the completion screen.
         */
        @Override
        public View getView(final int position, View v, ViewGroup viewGroup) {
            Holder holder = null;
            if ( v == null ) {
                v = View.inflate(context, R.layout.row_lesson_plann, null);
                holder = new Holder(v);
            }

            final SubjectSchedulePojo pojo = (SubjectSchedulePojo)listPojo.get(position);
            holder = (Holder) v.getTag();
            holder.tv_std.setText(pojo.getStandard());
            holder.tv_sec.setText(pojo.getSection());
            holder.tv_sub.setText(pojo.getSubject_name());
            holder.tv_chapter.setText(pojo.getChapter());
            holder.tv_from.setText(pojo.getFromdate());
            holder.tv_to.setText(pojo.getTodate());

            // Each date starts as the current moment, and the empty catches leave it there when
            // parsing fails, so an unparsable or empty date compares as now.
            Date fromdate=new Date();
            Date todate=new Date();
            Date t_fromdate=new Date();
            Date t_todate=new Date();
            try {
                fromdate = new SimpleDateFormat("dd-MM-yyyy").parse(holder.tv_from.getText().toString());
            }
            catch (Exception e){}
            try {
                todate = new SimpleDateFormat("dd-MM-yyyy").parse(holder.tv_to.getText().toString());
            }
            catch (Exception e){}
            try {
                t_fromdate = new SimpleDateFormat("dd-MM-yyyy").parse(pojo.getTeacher_from());
            }
            catch (Exception e){}
            try {
                t_todate = new SimpleDateFormat("dd-MM-yyyy").parse(pojo.getTeacher_to());
            }
            catch (Exception e){}

            // An empty teacher end date means Pending. Otherwise matching start and end dates, or
            // a teacher end before the planned end, mean Completed, and a later end means Late
            // Completion. Example: planned end on the 10th with teacher end on the 12th of the
            // same month gives Late Completion, while the 8th gives Completed.
            if(pojo.getTeacher_to().equals("")) {
                holder.tv_approval.setBackgroundResource(R.color.lightRed);
                holder.tv_approval.setText("Pending");
            }
            else if((t_fromdate.equals(fromdate) && t_todate.equals(todate))||(t_todate.before(todate))) {
                holder.tv_approval.setBackgroundResource(R.color.lightGreen);
                holder.tv_approval.setText("Completed");
            }
            else if(t_todate.after(todate)) {
                holder.tv_approval.setBackgroundResource(R.color.lightBlue);
                holder.tv_approval.setText("Late Completion");
            }
            else if(t_todate.compareTo(todate)==0){
                holder.tv_approval.setBackgroundResource(R.color.lightGreen);
                holder.tv_approval.setText("Completed");
            }

            // The card and the status button do the same thing: remember the index, save the row's
            // fields and open ScheduleCompletionActivity. commit() writes synchronously, so the
            // values are stored before the activity starts.
            holder.cd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    positions = position;
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE).edit();
                    editor.putString("srno", pojo.getSrno());
                    editor.putString("std_id", pojo.getStandard_id());
                    editor.putString("sec_id", pojo.getSection_id());
                    editor.putString("sub_id", pojo.getSubject_id());
                    editor.putString("std", pojo.getStandard());
                    editor.putString("sec", pojo.getSection());
                    editor.putString("sub", pojo.getSubject_name());
                    editor.putString("chap", pojo.getChapter());
                    editor.putString("frdate", pojo.getFromdate());
                    editor.putString("tdate", pojo.getTodate());
                    editor.putString("t_from", pojo.getTeacher_from());
                    editor.putString("t_to", pojo.getTeacher_to());
                    editor.commit();
                    Intent intent = new Intent(getActivity(), ScheduleCompletionActivity.class);
                    startActivity(intent);
                }
            });
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    positions = position;
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE).edit();
                    editor.putString("srno", pojo.getSrno());
                    editor.putString("std_id", pojo.getStandard_id());
                    editor.putString("sec_id", pojo.getSection_id());
                    editor.putString("sub_id", pojo.getSubject_id());
                    editor.putString("std", pojo.getStandard());
                    editor.putString("sec", pojo.getSection());
                    editor.putString("sub", pojo.getSubject_name());
                    editor.putString("chap", pojo.getChapter());
                    editor.putString("frdate", pojo.getFromdate());
                    editor.putString("tdate", pojo.getTodate());
                    editor.putString("t_from", pojo.getTeacher_from());
                    editor.putString("t_to", pojo.getTeacher_to());
                    editor.commit();
                    Intent intent = new Intent(getActivity(), ScheduleCompletionActivity.class);
                    startActivity(intent);
                }
            });

            // A listener that does nothing makes the row root clickable, so taps outside the card
            // and button are consumed and nothing happens.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            return v;
        }
    }
    //endregion

    //region POJO class for subject schedule
    class SubjectSchedulePojo {
        /**
         * Every value is kept as the string received in the JSON. fromdate/todate come from
         * from_date/to_date and teacher_from/teacher_to from t_from/t_to; the adapter parses all
         * four as dd-MM-yyyy and treats an empty teacher_to as Pending.
         */
        String srno,teacher_id,teacher_name,standard_id,standard,section_id,section,subject_id,subject_name,chapter;
        String fromdate,todate,teacher_from,teacher_to;

        public String getSrno() {
            return srno;
        }

        public void setSrno(String srno) {
            this.srno = srno;
        }

        public String getTeacher_id() {
            return teacher_id;
        }

        public void setTeacher_id(String teacher_id) {
            this.teacher_id = teacher_id;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public String getStandard_id() {
            return standard_id;
        }

        public void setStandard_id(String standard_id) {
            this.standard_id = standard_id;
        }

        public String getStandard() {
            return standard;
        }

        public void setStandard(String standard) {
            this.standard = standard;
        }

        public String getSection_id() {
            return section_id;
        }

        public void setSection_id(String section_id) {
            this.section_id = section_id;
        }

        public String getSection() {
            return section;
        }

        public void setSection(String section) {
            this.section = section;
        }

        public String getSubject_id() {
            return subject_id;
        }

        public void setSubject_id(String subject_id) {
            this.subject_id = subject_id;
        }

        public String getSubject_name() {
            return subject_name;
        }

        public void setSubject_name(String subject_name) {
            this.subject_name = subject_name;
        }

        public String getChapter() {
            return chapter;
        }

        public void setChapter(String chapter) {
            this.chapter = chapter;
        }

        public String getFromdate() {
            return fromdate;
        }

        public void setFromdate(String fromdate) {
            this.fromdate = fromdate;
        }

        public String getTodate() {
            return todate;
        }

        public void setTodate(String todate) {
            this.todate = todate;
        }

        public String getTeacher_from() {
            return teacher_from;
        }

        public void setTeacher_from(String teacher_from) {
            this.teacher_from = teacher_from;
        }

        public String getTeacher_to() {
            return teacher_to;
        }

        public void setTeacher_to(String teacher_to) {
            this.teacher_to = teacher_to;
        }
    }
    //endregion

}
