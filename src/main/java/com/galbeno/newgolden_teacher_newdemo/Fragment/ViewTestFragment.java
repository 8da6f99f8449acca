/*
 * Lets a teacher pick a class and a section from local SQLite tables, fetch that section's tests
 * from the server and list them. Each row can open a marks screen or delete its test. onCreateView
 * fills the class spinner from the standards table. Picking a real class fills the section spinner
 * through getSectionInfo, and picking a real section stores both ids and calls getTestData.
 * getTestData posts the ids, the spinner names, the stored access token and the teacher id, then
 * rebuilds testDetailPojoslist from the reply. That list is shared: TestDetailAdapter reads it for
 * every row, and a confirmed delete removes one entry before refreshing the list view.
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbeno.newgolden_teacher_newdemo.Activity.TestMarksDetailsActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.ModelClasses.TestDetailPojo;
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

/**
 * Keeps views, database handles and selection state in fields because the spinner listeners,
 * Volley callbacks and the inner adapter all read and write them after onCreateView has returned.
 */
public class ViewTestFragment extends Fragment {

    /**
     * Set to the host activity in initView and used for adapters, toasts, row inflation and
     * intents, so it is null until initView runs.
     */
    Context context;

    ListView lv_test_list;
    /**
     * Tests from the latest reply, in the order the server sent them; it is cleared when each
     * reply arrives, read by position in TestDetailAdapter and shortened by one entry on a
     * confirmed delete.
     */
    List<TestDetailPojo> testDetailPojoslist;

    View rootView;
    SQLiteDB sqLiteDB;
    /**
     * Both handles come from the same SQLiteDB helper and are released together when onDestroyView
     * closes that helper.
     */
    SQLiteDatabase sqLiteDatabaseWrite;
    SQLiteDatabase sqLiteDatabaseRead;
    Cursor cursor;
    Cursor cursor1;
    Cursor cursor2;
    Cursor cursor3;

    Spinner sp_class, sp_section;

    LinearLayout ll_class, ll_section;

    /**
     * Parallel lists: the name at index i of listStandards belongs to the id at index i of
     * listStandardID, and index 0 of each holds a placeholder once any row exists; the two section
     * lists follow the same rule.
     */
    List<String> listStandards;
    List<String> listStandardID;
    List<String> listSectionNames;
    List<String> listSectionId;

    /**
     * Ids of the chosen class and section, posted by getTestData; they stay empty strings until a
     * real class and section are picked.
     */
    String standard_id = "";
    String section_id = "";
    String TestDate = "";

    ProgressBar p_bar;
    EditText et_date;
    TextView txt_error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_view_test, container, false);
        txt_error = (TextView) rootView.findViewById(R.id.txt_error);

        initView(rootView);


        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateFunction();
            }
        });


        // Grouping by standard_name yields one row per distinct class name, so a repeated name
        // appears once in the spinner and SQLite supplies the id from one row of that group.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        p_bar = (ProgressBar) rootView.findViewById(R.id.p_bar);

        // The placeholders go in at index 0 only after at least one row was read, which keeps both
        // lists aligned; with no rows both lists stay empty and the spinner has no items.
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                listStandards.add(name);
                listStandardID.add(id);
            } while (cursor.moveToNext());
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");
        }
        cursor.close();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listStandards);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(dataAdapter);
        // The placeholder text at index 0 hides the section row and prompts for a class, while any
        // other index loads that class's sections and records its id. For example, rows (7, A) and
        // (9, B) give [Select Class, A, B] and [select Id, 7, 9], so choosing index 2 sets
        // standard_id to 9.
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                if (!listStandards.get(i).equals("Select Class")) {

                    getSectionInfo(listStandardID.get(i));
                    ll_section.setVisibility(View.VISIBLE);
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

        // Only a real section starts a fetch, and each such pick fetches again; choosing the
        // placeholder leaves section_id and the shown list as they were. After a class change,
        // section_id keeps the previous section's id until a new section is chosen.
        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                if (!listSectionNames.get(i).equals("Select Section")) {

                    section_id = "" + listSectionId.get(i);
                    getTestData();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        return rootView;
    }

    /**
     * initView opens a new SQLiteDB on each onCreateView, so closing it here keeps exactly one
     * helper open per view lifecycle.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sqLiteDB.close();
    }

    /**
     * Rebuilds the section lists for class id std and gives the section spinner a new adapter;
     * clearing first drops the previous class's sections. As with classes, grouping by
     * section_name shows each name once, and the placeholder is added only when at least one
     * section exists, so a class with no sections leaves the spinner empty.
     */
    public void getSectionInfo(String std) {

        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{std});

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

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listSectionNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(dataAdapter);
    }

    /**
     * Must run before onCreateView queries the database or fills any list, since it creates the
     * four spinner lists and the test list, opens the database and binds the views found under the
     * given root.
     */
    public void initView(View rootView) {
        context = getActivity();
        getActivity().setTitle("View Test");
        listStandards = new ArrayList<String>();
        listStandardID = new ArrayList<String>();
        listSectionNames = new ArrayList<String>();
        listSectionId = new ArrayList<String>();
        testDetailPojoslist = new ArrayList<TestDetailPojo>();
        sqLiteDB = new SQLiteDB(context);
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        sp_section = (Spinner) rootView.findViewById(R.id.sp_section);
        sp_class = (Spinner) rootView.findViewById(R.id.sp_class);
        ll_class = (LinearLayout) rootView.findViewById(R.id.ll_class);
        ll_section = (LinearLayout) rootView.findViewById(R.id.ll_section);
        lv_test_list = (ListView) rootView.findViewById(R.id.lv_test_list);
        et_date = (EditText) rootView.findViewById(R.id.et_date);
    }

    /**
     * Opens a date picker on today's date and, once a day is chosen, writes it into et_date in
     * yyyy-MM-dd form and keeps the same text in TestDate.
     */
    public void dateFunction() {
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear,
                                  int selectedmonth, int selectedday) {
                // The picker's month is zero-based, hence the +1. Day 5, month index 2 and year Y
                // build "5/3/Y", which the dd/MM/yyyy pattern parses and the yyyy-MM-dd pattern
                // turns into "Y-03-05".
                String date = selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear;
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

                Date date1 = null;
                try {
                    date1 = dateFormat.parse(date);


                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat dateFormatSQL = new SimpleDateFormat("yyyy-MM-dd");
                TestDate = dateFormatSQL.format(date1);

                et_date.setText(TestDate);

            }
        }, mYear, mMonth, mDay);
        // A minimum one second before now keeps today selectable while every earlier day is
        // blocked.
        mDatePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        mDatePicker.show();
    }

    /**
     * Shows the progress bar and queues a POST for the chosen section's tests; the reply or error
     * handler hides the bar again and decides what the list shows.
     */
    public void getTestData() {
        p_bar.setVisibility(View.VISIBLE);


        StringRequest postRequest = new StringRequest(
                Request.Method.POST, ConnectionUtils.URL_TEST_DETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list is emptied before parsing, so a reply that fails partway keeps
                        // only the entries parsed before the failure, and the catch block then
                        // hides the list view.
                        testDetailPojoslist.clear();
                        try {

                            p_bar.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(response);
                            Log.i("", "onResponse: " + jsonObject.toString());
                            // getJSONArray and every getString throw when a key is missing, which
                            // jumps to the catch block before the current entry is added.
                            JSONArray arrayData = jsonObject.getJSONArray("test_details");

                            for (int i = 0; i < arrayData.length(); i++) {
                                JSONObject object = arrayData.getJSONObject(i);

                                TestDetailPojo pojo = new TestDetailPojo();
                                pojo.setTest_id(object.getString("test_id"));
                                pojo.setTeacher_id(object.getString("teacher_id"));
                                pojo.setTeacher_name(object.getString("teacher_name"));
                                pojo.setStandard_id(object.getString("standard_id"));
                                pojo.setStandard(object.getString("standard"));
                                pojo.setSection_id(object.getString("section_id"));
                                pojo.setSection_name(object.getString("section_name"));
                                pojo.setTest_title(object.getString("test_title"));
                                pojo.setTest_description(object.getString("test_description"));
                                pojo.setSubject_id(object.getString("subject_id"));
                                pojo.setSubject_name(object.getString("subject_name"));

                                String testDate = object.getString("test_date");
                                pojo.setTest_mark(object.getString("test_mark"));

                                pojo.setTest_date(testDate);

                                testDetailPojoslist.add(pojo);
                            }


                            // Each non-empty reply attaches a fresh adapter over the rebuilt list;
                            // an empty array shows txt_error instead and hides the list.
                            if (arrayData.length() > 0) {
                                txt_error.setVisibility(View.GONE);
                                lv_test_list.setVisibility(View.VISIBLE);
                                TestDetailAdapter adapter = new TestDetailAdapter();
                                lv_test_list.setAdapter(adapter);
                            } else {
                                txt_error.setVisibility(View.VISIBLE);
                                lv_test_list.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            p_bar.setVisibility(View.GONE);
                            txt_error.setVisibility(View.VISIBLE);
                            lv_test_list.setVisibility(View.GONE);
                            Toast.makeText(context, "Could not load tests", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only hides the bar and shows a toast; the list and
                        // txt_error keep whatever visibility they had before.
                        p_bar.setVisibility(View.GONE);
                        Toast.makeText(context, "Could not connect", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }
        ) {
            // Volley calls this when it builds the request body, so the spinner texts and the two
            // PrefManager values are read at that moment rather than when getTestData ran. The
            // names sent are the visible texts of the current spinner selections.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("std_id", standard_id);
                params.put("sec_id", section_id);
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                params.put("sec_name", sp_section.getSelectedItem().toString());
                params.put("std_name", sp_class.getSelectedItem().toString());
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                return params;
            }
        };
        // A retry count of 0 means a single attempt, so the backoff multiplier never applies;
        // turning off caching makes every fetch go to the server instead of reusing an earlier
        // reply.
        int socketTimeout = 30000;//30 seconds, no retries
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        postRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(postRequest);
    }


    /**
     * Reads testDetailPojoslist directly, so any change to that list must be followed by
     * notifyDataSetChanged; row ids are simply positions.
     */
    public class TestDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return testDetailPojoslist.size();
        }

        @Override
        public TestDetailPojo getItem(int position) {
            return testDetailPojoslist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder tag;

            // A recycled row already carries its Holder, so inflation and the five view lookups
            // happen only for newly created rows.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.row_test_details, null);
                // the Holder stores itself as the view's tag
                new Holder(convertView);
            }

            final TestDetailPojo item = getItem(position);
            // The position is captured and passed on; the delete callback removes the row by its test id.
            final int iPos = position;
            tag = (Holder) convertView.getTag();

            tag.tv_subject_name.setText(item.getSubject_name());
            tag.tv_title.setText(item.getTest_title());
            tag.tv_date.setText(item.getTest_date());
            tag.tv_max_mark.setText("Marks " + item.getTest_mark());

            // Both listeners are set again on every bind because a recycled row would otherwise
            // keep the listeners of the test it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses item captured for this binding, so the row opens the test it currently
                    // shows and passes that test's id, subject, class, section, date, title and
                    // marks as extras.
                    Intent intent = new Intent(context, TestMarksDetailsActivity.class);
                    intent.putExtra("test_id", item.getTest_id());

                    intent.putExtra("subject", item.getSubject_name());
                    intent.putExtra("std_id", item.getStandard_id());
                    intent.putExtra("sec_id", item.getSection_id());
                    intent.putExtra("standard", item.getStandard());
                    intent.putExtra("section", item.getSection_name());
                    intent.putExtra("test_date", item.getTest_date());
                    intent.putExtra("test_title", item.getTest_title());
                    intent.putExtra("marks", item.getTest_mark());
                    startActivity(intent);
                }
            });

            tag.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteTest(item.getTest_id(), iPos);
                }
            });


            return convertView;
        }

        /**
         * Asks for confirmation, then posts the test id and access token to the delete endpoint.
         * The progress bar is shown as the dialog opens and stays until Cancel or a reply hides
         * it. The dialog cannot be dismissed by touching outside it, so one of its two buttons
         * closes it.
         */
        public void deleteTest(final String test_id, final int position) {
            p_bar.setVisibility(View.VISIBLE);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setMessage("Delete Test?");


            builder1.setCancelable(false);

            builder1.setPositiveButton("Sure",
                    new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(final DialogInterface dialog, int id) {
                            // The request is queued and the dialog closed right away; Volley
                            // delivers the reply later on the main thread, when the fragment may
                            // already be detached, which is why the toasts below check getActivity
                            // first.
                            StringRequest postRequest = new StringRequest(
                                    Request.Method.POST, ConnectionUtils.URL_DELETE_TEST,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {

                                                p_bar.setVisibility(View.GONE);
                                                Log.i("", "SendAssignment: " + response);

                                                JSONObject jsonObject = new JSONObject(response);

                                                Log.i("", "SendAssignment1: " + jsonObject.toString());

                                                // Success is the string "1" in the success field.
                                                // Any other value is reported as a failed delete and
                                                // leaves the list unchanged, and so is a missing
                                                // field, through the catch block.
                                                String success = jsonObject.getString("success");

                                                if (success.equals("1")) {
                                                    // Removal looks the test up by its id, so it still
                                                    // matches when the list changed before the reply.
                                                    for (int k = 0; k < testDetailPojoslist.size(); k++) {
                                                        if (test_id.equals(testDetailPojoslist.get(k).getTest_id())) {
                                                            testDetailPojoslist.remove(k);
                                                            break;
                                                        }
                                                    }
                                                    // The toast is skipped once the fragment is
                                                    // detached, but the entry is still removed and the
                                                    // adapter told to redraw.
                                                    if (getActivity() != null)
                                                        Toast.makeText(getActivity(), "Test Deleted!", Toast.LENGTH_SHORT).show();
                                                    ((BaseAdapter) lv_test_list.getAdapter()).notifyDataSetChanged();

                                                } else {
                                                    if (getActivity() != null)
                                                        Toast.makeText(getActivity(), "Could Not Delete", Toast.LENGTH_SHORT).show();
                                                }

                                            } catch (Exception e) {
                                                p_bar.setVisibility(View.GONE);
                                                if (getActivity() != null)
                                                    Toast.makeText(getActivity(), "Could Not Delete", Toast.LENGTH_SHORT).show();
                                                e.printStackTrace();

                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            p_bar.setVisibility(View.GONE);
                                            if (getActivity() != null)
                                                Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                                            Log.e("Volley", error.toString());
                                        }
                                    }
                            ) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<String, String>();

                                    params.put("test_id", test_id);
                                    params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                                    return params;
                                }
                            };
                            int socketTimeout = 30000;//30 seconds, no retries
                            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                            postRequest.setRetryPolicy(policy);
                            postRequest.setShouldCache(false);
                            MyApplication.getInstance().addToReqQueue(postRequest);
                            dialog.cancel();
                        }
                    }
            );

            builder1.setNegativeButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel must hide the bar that deleteTest showed, since no request
                            // will run to hide it.
                            p_bar.setVisibility(View.GONE);
                            dialog.cancel();
                        }
                    }
            );

            final AlertDialog alert11 = builder1.create();
            // getButton only returns the buttons once the dialog is shown, so colors are applied
            // here: the positive button gets the dark primary background with white text, the
            // negative one the accent background with black text.
            alert11.setOnShowListener(new DialogInterface.OnShowListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onShow(DialogInterface arg0) {
                    Button b = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
                    Button c = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
                    int pos = getResources().getColor(R.color.colorPrimaryDark);
                    int neg = getResources().getColor(R.color.colorAccent);
                    int posText = getResources().getColor(R.color.White);
                    int negText = getResources().getColor(R.color.black);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        c.setBackgroundColor(pos);
                        b.setBackgroundColor(neg);
                        c.setTextColor(posText);
                        b.setTextColor(negText);
                    } else {
                        c.setBackgroundColor(pos);
                        b.setBackgroundColor(neg);
                        c.setTextColor(posText);
                        b.setTextColor(negText);

                    }
                    b.invalidate();
                    c.invalidate();

                }
            });
            alert11.show();
        }

        /**
         * Finds the row's four text views and its delete icon once and attaches itself as the
         * row's tag, so getView can read them back with getTag on later binds.
         */
        class Holder {
            TextView tv_subject_name, tv_title, tv_date, tv_max_mark;
            ImageView iv_delete;

            public Holder(View convertView) {
                tv_subject_name = (TextView) convertView.findViewById(R.id.tv_subject_name);
                tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                tv_max_mark = (TextView) convertView.findViewById(R.id.tv_max_mark);
                iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(Holder.this);
            }

        }
    }
}
