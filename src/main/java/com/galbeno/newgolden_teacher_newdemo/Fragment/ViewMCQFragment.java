/*
 * Lets a teacher pick a class and then a section from the local SQLite tables, fetches the MCQ
 * tests for that pair from the server, and lists them. The class spinner's selection loads that
 * class's sections. A section selection calls getTestData, which fills testDetailPojoslist; the
 * inner adapter reads that same list. Each row can flip the test's enabled status, delete the test
 * after confirmation, or store its details in SessionManager and open MCQForwardActivity. initView
 * must run before any query or listener because it creates the lists and opens the database, and
 * onDestroyView closes that database again.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.galbeno.newgolden_teacher_newdemo.Activity.MCQForwardActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.Classes.SessionManager;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.ModelClasses.MCQDetailPojo;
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

public class ViewMCQFragment extends Fragment {

    View v;
    Context context;
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite;
    SQLiteDatabase sqLiteDatabaseRead;
    /**
     * Only cursor (standards) and cursor1 (sections) are assigned in this class; each is closed
     * right after its rows are copied into the lists.
     */
    Cursor cursor,cursor1,cursor2,cursor3;
    /**
     * listStandards and listStandardID are parallel: index i of the names matches index i of the
     * ids. Once any row exists, index 0 of both holds a placeholder.
     */
    List<String> listStandards;
    List<String> listStandardID;
    /**
     * Same pairing rule as the standard lists; getSectionInfo rebuilds both lists each time a
     * class is chosen.
     */
    List<String> listSectionNames;
    List<String> listSectionId;
    Spinner sp_section;
    Spinner sp_class;
    LinearLayout ll_class,ll_section;
    /**
     * These hold the ids of the last real class and section chosen and are sent as std_id and
     * sec_id; both stay empty until a real item is picked.
     */
    String standard_id="",section_id="";
    ListView lv_test_list;
    /**
     * Shared state: getTestData's response fills it, TestDetailAdapter renders straight from it,
     * and deleteTest removes entries from it.
     */
    List<MCQDetailPojo> testDetailPojoslist;
    EditText et_date;
    /**
     * Holds the picked date in yyyy-MM-dd form; dateFunction writes it and copies it into et_date.
     */
    String TestDate="";
    TextView txt_error;
    ProgressBar p_bar;

    public ViewMCQFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v= inflater.inflate(R.layout.fragment_view_mcq, container, false);
        txt_error=(TextView)v.findViewById(R.id.txt_error);
        // initView has to come first, since it sets context, the lists, the database handles and
        // et_date used just below.
        initView(v);

        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateFunction();
            }
        });

        // Grouping by standard_name collapses standards that share a name into one row, so each
        // name appears once in the class spinner.
        cursor=sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ",null);
        // p_bar is looked up here rather than in initView; getTestData and the adapter's requests
        // depend on it being set by now.
        p_bar=(ProgressBar)v.findViewById(R.id.p_bar);
        // The placeholder is inserted only when the query returned rows, so an empty standards
        // table leaves both lists and the spinner empty.
        if(cursor.moveToFirst()){

            do{

                String ID=cursor.getString(0);
                String name=cursor.getString(1);
                listStandards.add(name);
                listStandardID.add(ID);
            } while (cursor.moveToNext());
            // Inserting at 0 in both lists keeps the positions aligned: rows (5,"V") and (6,"VI")
            // become ["Select Class","V","VI"] and ["select Id","5","6"], so spinner position 2
            // maps to id 6.
            listStandards.add(0,"Select Class");
            listStandardID.add(0,"select Id");
        }
        cursor.close();

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item, listStandards);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(dataAdapter2);
        // A real class reloads the section spinner and records its id. The placeholder hides the
        // section row and prompts, and it leaves standard_id at its previous value.
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                // The placeholder is recognised by its text, not by position 0, so the check
                // depends on the string matching the one inserted above.
                if(!listStandards.get(i).equals("Select Class")) {
                    // getSectionInfo gives sp_section a new adapter, which resets the section
                    // selection for the newly chosen class.
                    getSectionInfo(listStandardID.get(i));
                    ll_section.setVisibility(View.VISIBLE);
                    standard_id=""+listStandardID.get(i);
                }
                else {
                    ll_section.setVisibility(View.GONE);
                    Toast.makeText(context,"Select Class First...",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Only a real section triggers a fetch. Picking the placeholder does nothing, so
        // section_id keeps its last value.
        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {

                if(!listSectionNames.get(i).equals("Select Section")) {
                    section_id=""+listSectionId.get(i);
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
     * The helper owns both database handles opened in initView. Since onCreateView calls initView
     * each time, every new view opens its own helper, and that helper is closed here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sqLiteDB.close();
    }

    /**
     * Clears both section lists before refilling them, so switching class replaces the sections
     * instead of appending to them. It applies the same placeholder rule as the class spinner and
     * installs a fresh adapter every call.
     */
    public void getSectionInfo(String standardID) {

        // Grouping by section_name keeps one row per section name within the chosen standard.
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{String.valueOf(standardID)});
        listSectionNames.clear();
        listSectionId.clear();
        if (cursor1.moveToFirst()) {
            do {
                String Id = cursor1.getString(0);
                String Name = cursor1.getString(1);
                listSectionNames.add(Name);
                listSectionId.add(Id);

            } while (cursor1.moveToNext());
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");
        }
        cursor1.close();
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listSectionNames);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(dataAdapter2);

    }

    public void initView(View v) {
        // context comes from the hosting activity and is used for the database helper, adapters,
        // toasts and row inflation.
        context=getActivity();
        listStandards=new ArrayList<>();
        listStandardID=new ArrayList<>();
        listSectionNames=new ArrayList<>();
        listSectionId=new ArrayList<>();
        testDetailPojoslist=new ArrayList<>();
        // Both the writable and the readable handle come from the same helper, which onDestroyView
        // closes.
        sqLiteDB=new SQLiteDB(context);
        sqLiteDatabaseWrite=sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead=sqLiteDB.getReadableDatabase();
        sp_section=(Spinner) v.findViewById(R.id.sp_section);
        sp_class=(Spinner) v.findViewById(R.id.sp_class);
        ll_class=(LinearLayout)v.findViewById(R.id.ll_class);
        ll_section=(LinearLayout)v.findViewById(R.id.ll_section);
        lv_test_list=(ListView)v.findViewById(R.id.lv_test_list);
        et_date=(EditText)v.findViewById(R.id.et_date);
        getActivity().setTitle("View MCQ");
    }

    /**
     * Opens a date picker that starts on today's date, taken from the device calendar.
     */
    public void dateFunction() {

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day=now.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                // DatePicker months are zero-based, hence month+1. For example, day 5, month index
                // 2 and year Y give "5/3/Y", which parses with dd/MM/yyyy and is reformatted as
                // "Y-03-05".
                String YourDate= day+"/"+(month+1)+"/"+year;
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date convertedDate = null;
                try
                {
                    convertedDate = dateFormat.parse(YourDate);
                } catch (ParseException e)
                {
                    e.printStackTrace();
                }

                SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy-MM-dd");
                String strMaxDate = sdf5.format(convertedDate);
                TestDate=strMaxDate;
                et_date.setText(TestDate);
            }
        }, year,month,day);

        // Setting the minimum date a second before now blocks earlier days while keeping today
        // selectable.
        dpd.getDatePicker().setMinDate(System.currentTimeMillis()
                - 1000);
        dpd.show();
    }


    /**
     * Shows the progress bar, then posts the chosen class and section to URL_MCQ_DETAILS. The
     * response is parsed into testDetailPojoslist, and either the list or txt_error is shown.
     */
    public void getTestData(){
        p_bar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ConnectionUtils.URL_MCQ_DETAILS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // The list is emptied before parsing. If parsing throws, it stays empty, the
                // adapter already on the list view is told about it and the error text is shown.
                testDetailPojoslist.clear();
                try {
                    p_bar.setVisibility(View.GONE);
                    JSONObject jObj = new JSONObject(response);
                    Log.i("", "onResponse: "+jObj.toString());
                    // If test_details is missing, getJSONArray throws and control goes to the
                    // catch branch.
                    JSONArray jsonArray=jObj.getJSONArray("test_details");

                    // Every field is read with getString, so a test object missing any of these
                    // keys throws and stops the loop.
                    for(int i=0;i<jsonArray.length();i++) {

                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        MCQDetailPojo testDetailPojo=new MCQDetailPojo();
                        testDetailPojo.setTest_id(jsonObject.getString("test_id"));
                        testDetailPojo.setTeacher_id(jsonObject.getString("teacher_id"));
                        testDetailPojo.setTeacher_name(jsonObject.getString("teacher_name"));
                        testDetailPojo.setStd_id(jsonObject.getString("std_id"));
                        testDetailPojo.setSec_id(jsonObject.getString("sec_id"));
                        testDetailPojo.setTest_name(jsonObject.getString("test_name"));
                        testDetailPojo.setNo_of_que(jsonObject.getString("no_of_que"));
                        testDetailPojo.setDuration(jsonObject.getString("duration"));
                        testDetailPojo.setDate_of_creation(jsonObject.getString("date_of_creation"));
                        testDetailPojo.setStatus(jsonObject.getString("status"));
                        testDetailPojoslist.add(testDetailPojo);
                    }

                    // A new adapter is attached after each non-empty response. An empty array
                    // hides the list and shows txt_error instead.
                    if(jsonArray.length()>0){
                        txt_error.setVisibility(View.GONE);
                        lv_test_list.setVisibility(View.VISIBLE);
                        TestDetailAdapter testDetailAdapter=new TestDetailAdapter();
                        lv_test_list.setAdapter(testDetailAdapter);
                    }
                    else {
                        txt_error.setVisibility(View.VISIBLE);
                        lv_test_list.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // On any parse failure the progress bar is hidden and the error text replaces
                    // the list.
                    p_bar.setVisibility(View.GONE);
                    if (lv_test_list.getAdapter() != null) {
                        ((BaseAdapter) lv_test_list.getAdapter()).notifyDataSetChanged();
                    }
                    txt_error.setVisibility(View.VISIBLE);
                    lv_test_list.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // A network failure only hides the progress bar and shows a toast; the list keeps
            // whatever it showed before.
            @Override
            public void onErrorResponse(VolleyError error) {
                p_bar.setVisibility(View.GONE);
                Toast.makeText(context,"Could not connect",Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("std_id", standard_id);
                params.put("sec_id", section_id);
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                params.put("sec_name",sp_section.getSelectedItem().toString());
                params.put("std_name",sp_class.getSelectedItem().toString());
                params.put("teacher_id",new PrefManager(getActivity()).getUserID());
                return params;
            }
        };
        // The arguments are a 30 second timeout, zero retries and the default backoff multiplier,
        // so a slow server fails once after 30 seconds with no second attempt.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is turned off so each section choice goes to the server.
        strReq.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(strReq);
    }

    /**
     * Has no list of its own: it reads the outer testDetailPojoslist, so any change to that list
     * appears after notifyDataSetChanged.
     */
    public class TestDetailAdapter extends BaseAdapter {

        public TestDetailAdapter() {
        }

        @Override
        public int getCount() {
            return testDetailPojoslist.size();
        }

        @Override
        public MCQDetailPojo getItem(int i) {
            return testDetailPojoslist.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        /**
         * Inflates row_mcq_details when no view is recycled. The Holder constructor stores itself
         * as the view's tag, so getTag returns the holder for both new and recycled rows.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            Holder holder = null;
            if (view == null) {
                view = View.inflate(context, R.layout.row_mcq_details, null);
                holder = new Holder(view);
            }
            final MCQDetailPojo item = testDetailPojoslist.get(position);
            holder = (Holder) view.getTag();
            // tv_subject_name shows the test's duration, not a subject.
            holder.tv_subject_name.setText(item.getDuration());
            holder.tv_title.setText(item.getTest_name());
            holder.tv_date.setText(item.getDate_of_creation());
            holder.tv_max_mark.setText("Question "+item.getNo_of_que());

            // A status of "0" shows a red Enable button; any other value shows a green Disable
            // button.
            if(item.getStatus().equals("0")){
                holder.btnenable.setText("Enable");
                holder.btnenable.setBackgroundColor(getResources().getColor(R.color.Red));
            }
            else{
                holder.btnenable.setText("Disable");
                holder.btnenable.setBackgroundColor(getResources().getColor(R.color.Green));
            }
            // Forward writes five of the test's values into SessionManager, using a new
            // SessionManager for each call, and then starts MCQForwardActivity.
            holder.iv_forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,MCQForwardActivity.class);
                    new SessionManager(getActivity()).setMcqTestId(item.getTest_id());
                    new SessionManager(getActivity()).setTest_name(item.getTest_name());
                    new SessionManager(getActivity()).setNo_que(item.getNo_of_que());
                    new SessionManager(getActivity()).setDuration(item.getDuration());
                    new SessionManager(getActivity()).setDate_creation(item.getDate_of_creation());
                    startActivity(intent);
                }
            });
            // This listener does nothing, so tapping the row body itself has no effect; only the
            // buttons act.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            holder.btnenable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the opposite status: "0" becomes "1", and anything else becomes "0".
                    if(item.getStatus().equals("0")){
                        enableTest(item.getTest_id(), position,"1");
                    }
                    else{
                        enableTest(item.getTest_id(), position,"0");
                    }
                }
            });

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteTest(item.getTest_id(), position);
                }
            });
            return view;
        }

        /**
         * Looks up the row's widgets once and attaches itself to the row view as its tag.
         */
        class Holder {
            TextView tv_title, tv_date, tv_max_mark, tv_subject_name;
            Button btnenable;
            ImageView iv_delete;
            ImageView iv_forward;
            public Holder(View v) {
                tv_subject_name = (TextView) v.findViewById(R.id.tv_subject_name);
                btnenable = (Button) v.findViewById(R.id.btn_enable);
                tv_title = (TextView) v.findViewById(R.id.tv_title);
                tv_date = (TextView) v.findViewById(R.id.tv_date);
                tv_max_mark = (TextView) v.findViewById(R.id.tv_max_mark);
                iv_delete=(ImageView)v.findViewById(R.id.iv_delete);
                iv_forward=(ImageView)v.findViewById(R.id.iv_forward);
                v.setTag(this);
            }
        }

        /**
         * Posts the new status for test_id to URL_ENABLE_MCQ. The row is not patched in place: on
         * success the whole screen is rebuilt.
         */
        public void enableTest(final String test_id, final int positon, final String status){

            p_bar.setVisibility(View.VISIBLE);
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    ConnectionUtils.URL_ENABLE_MCQ, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        p_bar.setVisibility(View.GONE);
                        Log.i("", "SendAssignment: "+response.toString());
                        JSONObject jObj = new JSONObject(response);
                        Log.i("", "SendAssignment1: "+jObj.toString());
                        // Success is the string "1". If the key is missing, the call throws and
                        // the catch branch only hides the progress bar.
                        if (jObj.getString("success").equals("1")) {

                            // Pops the back stack and then swaps content_frame for a new
                            // ViewMCQFragment, so the user starts again from the class spinner.
                            getFragmentManager().popBackStack();
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Test Status Changed", Toast.LENGTH_SHORT).show();
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,new ViewMCQFragment()).commit();

                        } else {
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Could Not Delete", Toast.LENGTH_SHORT).show();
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
                        Toast.makeText(getActivity(),"Could not connect",Toast.LENGTH_LONG).show();
                    Log.e("Volley", error.toString());
                }
            })
            {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("test_id", test_id);
                    params.put("status", status);
                    // The access token is read from PrefManager when the body is built, the same
                    // way as in getTestData.
                    params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                    return params;
                }
            };
            strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            strReq.setShouldCache(false);
            MyApplication.getInstance().addToReqQueue(strReq);
        }

        /**
         * Shows the progress bar before asking for confirmation. Cancel hides it; Sure sends the
         * delete request, and that request's callbacks hide it.
         */
        public void deleteTest(final String test_id, final int position){

            p_bar.setVisibility(View.VISIBLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Delete Test?");
            // The dialog cannot be dismissed by tapping outside it, so one of its two buttons must
            // be pressed and one of them hides the progress bar.
            builder.setCancelable(false);
            builder.setPositiveButton("Sure",new DialogInterface.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    StringRequest strReq = new StringRequest(Request.Method.POST,
                            ConnectionUtils.URL_DELETE_MCQ, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                p_bar.setVisibility(View.GONE);
                                Log.i("", "SendAssignment: "+response.toString());
                                JSONObject jObj = new JSONObject(response);
                                Log.i("", "SendAssignment1: "+jObj.toString());
                                if (jObj.getString("success").equals("1")) {
                                    // The item with this test_id is removed only after the
                                    // server reports success "1", and then the list is refreshed.
                                    for (int k = 0; k < testDetailPojoslist.size(); k++) {
                                        // Matches on test_id rather than the captured position, so
                                        // the right entry is removed even if the list has shifted;
                                        // only the first match is removed.
                                        if (test_id.equals(testDetailPojoslist.get(k).getTest_id())) {
                                            testDetailPojoslist.remove(k);
                                            break;
                                        }
                                    }
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), "Test Deleted!", Toast.LENGTH_SHORT).show();
                                    ((BaseAdapter) lv_test_list.getAdapter()).notifyDataSetChanged();

                                } else {
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), "Could Not Delete", Toast.LENGTH_SHORT).show();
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
                                Toast.makeText(getActivity(),"Could not connect",Toast.LENGTH_LONG).show();
                            Log.e("Volley", error.toString());
                        }
                    })
                    {
                        @Override
                        protected Map<String, String> getParams() {

                            Map<String, String> params = new HashMap<String, String>();
                            params.put("test_id", test_id);
                            params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                            return params;
                        }
                    };
                    strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    strReq.setShouldCache(false);
                    MyApplication.getInstance().addToReqQueue(strReq);
                    // The dialog closes as soon as the request is queued; the response arrives
                    // later in the listener above.
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    p_bar.setVisibility(View.GONE);
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            // The buttons are styled in onShow, once the dialog is displayed and getButton can
            // return them.
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onShow(DialogInterface dialog) {
                    AlertDialog ad = (AlertDialog) dialog;
                    Button btnNeutral = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
                    Button btnPositive = ad.getButton(AlertDialog.BUTTON_POSITIVE);
                    // The positive button gets a colorPrimaryDark background with white text; the
                    // negative button gets colorAccent with black text.
                    int colorPrimary=getResources().getColor(R.color.colorPrimaryDark);
                    int colorAccent=getResources().getColor(R.color.colorAccent);
                    int white=getResources().getColor(R.color.White);
                    int black=getResources().getColor(R.color.black);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btnPositive.setBackgroundColor(colorPrimary);
                        btnNeutral.setBackgroundColor(colorAccent);
                        btnPositive.setTextColor(white);
                        btnNeutral.setTextColor(black);
                    } else {
                        btnPositive.setBackgroundColor(colorPrimary);
                        btnNeutral.setBackgroundColor(colorAccent);
                        btnPositive.setTextColor(white);
                        btnNeutral.setTextColor(black);
                    }
                    // The buttons are redrawn so the new colors appear right away.
                    btnNeutral.invalidate();
                    btnPositive.invalidate();
                }
            });
            alert.show();
        }
    }
}
