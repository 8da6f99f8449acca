/*
 * Lets a teacher pick a class and a section from the local SQLite tables standards and sections,
 * then posts that choice to the test-details endpoint and lists the tests it returns. onCreateView
 * calls initView first, which opens the database and creates the shared lists, and then fills the
 * class spinner. Choosing a class refills the section spinner through getSectionInfo, and choosing
 * a section runs getTestData. Each spinner's label list and its id list share indices, with a
 * placeholder at index 0. testDetailPojoslist belongs to the fragment and is read by
 * TestDetailAdapter, whose rows open TestMarksActivity and can post a delete request.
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
import com.galbeno.newgolden_teacher_newdemo.Activity.TestMarksActivity;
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
 * The selected class and section ids are kept as string fields, and getTestData reads them when
 * its request body is built.
 */
public class UploadMarksFragment extends Fragment {
    View v;

    /**
     * ll_section is shown once a real class is chosen and hidden when the class placeholder is
     * chosen; ll_class is only looked up.
     */
    LinearLayout ll_class, ll_section;
    ListView lv_test_list;
    /**
     * SQLite
     */
    Cursor cursor , cursor1 , cursor2 , cursor3 ;
    /**
     * Opened in initView and closed in onDestroyView, so each recreation of the view builds a new
     * helper.
     */
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;

    Context context;
    TextView tv_error_msg;
    /**
     * standard_id and section_id start empty and hold the ids of the last real class and section
     * chosen; TestDate holds the picked date as yyyy-MM-dd.
     */
    String standard_id = "",section_id = "",TestDate="";
    /**
     * Spinners
     */
    Spinner sp_class, sp_section;
    /**
     * listStandardID at index i is the id for listStandards at index i, and the same holds for
     * listSectionId and listSectionNames; index 0 of each holds a placeholder once its query
     * returns rows.
     */
    List<String> listStandardID, listStandards, listSectionId, listSectionNames;

    ProgressBar p_bar;
    /**
     * Tapping et_date opens the date picker, and it then shows the picked date.
     */
    EditText et_date;

    /**
     * Overrides
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_upload_marks, container, false);
        tv_error_msg = (TextView) v.findViewById(R.id.tv_error_msg);
        tv_error_msg.setVisibility(View.GONE);
        // initView must run before the code below, because it opens sqLiteDatabaseRead, creates
        // the lists and looks up et_date, sp_class and sp_section, all used next.
        initView(v);


        // p_bar stays null until this line, and getTestData and deleteTest rely on it.
        p_bar = (ProgressBar) v.findViewById(R.id.p_bar);

        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateFunction();
            }
        });


        // group by standard_name yields one row per distinct class name, so a name stored under
        // several ids appears once, with whichever id SQLite takes for that group.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        if (cursor.moveToFirst()) {
            do {
                String std_id = cursor.getString(0);
                String std_name = cursor.getString(1);
                listStandards.add(std_name);
                listStandardID.add(std_id);
            } while (cursor.moveToNext());
            // The placeholders are added only when at least one row came back; with an empty table
            // both lists and the class spinner stay empty.
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");
        }
        cursor.close();


        // The adapter wraps listStandards itself, so the spinner position indexes straight into
        // both parallel lists.
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listStandards);
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(stringArrayAdapter);

        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0, the placeholder, hides the section row and shows a toast instead of
                // loading sections, and standard_id keeps its previous value.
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
        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a real section triggers a fetch; choosing the placeholder again leaves
                // section_id and the listed tests as they were.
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

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and replaces the "Upload Marks" title set in initView.
        getActivity().setTitle("Class Test");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the open in initView, which runs again when the view is recreated.
        sqLiteDB.close();
    }

    public void getSectionInfo(String standard_id) {
        // Same grouping as for classes, filtered by the chosen standard id, which is passed as a
        // bound argument.
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{standard_id});
        // The lists are cleared before refilling so sections of the previously chosen class don't
        // linger; the adapter below wraps these same list objects.
        listSectionNames.clear();
        listSectionId.clear();
        if (cursor1.moveToFirst()) {
            do {
                String section_id = cursor1.getString(0);
                String section_name = cursor1.getString(1);
                listSectionNames.add(section_name);
                listSectionId.add(section_id);
            } while (cursor1.moveToNext());
            // A class with no sections gets no placeholder and an empty spinner, so getTestData,
            // which the section listener calls only for a real section, is not reached.
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");

        }
        cursor1.close();
        /**
         * Spinner Adapter
         */
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listSectionNames);
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A new adapter is set on each call, which replaces the section spinner's previous entries
        // and selection.
        sp_section.setAdapter(stringArrayAdapter);


    }

    /**
     * Methods
     */

    public void initView(View view) {
        // The context stored here is used later by the spinner and list adapters, the toasts and
        // the delete dialog.
        context = getActivity();
        getActivity().setTitle("Upload Marks");
        // initialize array list
        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();
        // testDetailPojoslist is created here, before any response can clear or fill it.
        testDetailPojoslist = new ArrayList<>();
        /**
         * Database used
         */
        sqLiteDB = new SQLiteDB(context);
        /**
         * Database open
         */
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        /**
         * sections
         */
        sp_section = (Spinner) view.findViewById(R.id.sp_section);
        /**
         * classes
         */
        sp_class = (Spinner) view.findViewById(R.id.sp_class);

        ll_class = (LinearLayout) view.findViewById(R.id.ll_class);
        ll_section = (LinearLayout) view.findViewById(R.id.ll_section);

        lv_test_list = (ListView) view.findViewById(R.id.lv_test_list);
        et_date = (EditText) view.findViewById(R.id.et_date);

    }

    public void dateFunction() {
        DatePickerDialog mdiDialog;

        // The picker opens on the current day.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day


        mdiDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int mYear, int mMonth, int mDay){

                // Builds the date as unpadded day/month/year, adding 1 because DatePicker months
                // start at 0; day 5 with month index 2 gives "5/3/" followed by the year.
                String dateString = mDay + "/"+ (mMonth+1) + "/" + mYear;

                // SimpleDateFormat parsing accepts single-digit values for dd and MM, so the
                // unpadded string parses; the reformat below turns the example into the year
                // followed by "-03-05".
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date convertedDate = null;
                try {
                    convertedDate = sdf.parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                TestDate = sdfDate.format(convertedDate);
                et_date.setText(TestDate);

            }
        }, mYear, mMonth, mDay);

        // earliest selectable date is the present day
        mdiDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        mdiDialog.show();

    }

    /**
     * created list for retrive data from server
     */
    List<TestDetailPojo> testDetailPojoslist;

    /**
     * Shows the progress bar, captures the selected labels, and posts them with the ids, the
     * access token and the user id; a response replaces testDetailPojoslist and sets a new
     * adapter.
     */
    public void getTestData() {
        p_bar.setVisibility(View.VISIBLE);
        final PrefManager prefManager = new PrefManager(getActivity());
        // The labels are read now, but standard_id and section_id are read later, in getParams,
        // when Volley builds the request body.
        final String secName = sp_section.getSelectedItem().toString();
        final String stdName = sp_class.getSelectedItem().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_TEST_DETAILS
                , new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                // Clearing first means that neither a full response nor a failed parse leaves
                // earlier tests mixed in with new ones.
                testDetailPojoslist.clear();
                try {
                    p_bar.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    Log.i("", "onResponse: " + jsonObject.toString());
                    // A missing "test_details" key, or a missing field in any entry, throws. The
                    // catch below then empties the list and shows tv_error_msg.
                    JSONArray jsonArray = jsonObject.getJSONArray("test_details");
                    // Every field is read with getString, so each entry must carry all of them.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        TestDetailPojo testDetailPojo = new TestDetailPojo();
                        testDetailPojo.setTest_id(object.getString("test_id"));
                        testDetailPojo.setTeacher_id(object.getString("teacher_id"));
                        testDetailPojo.setTeacher_name(object.getString("teacher_name"));
                        testDetailPojo.setStandard_id(object.getString("standard_id"));
                        testDetailPojo.setStandard(object.getString("standard"));
                        testDetailPojo.setSection_id(object.getString("section_id"));
                        testDetailPojo.setSection_name(object.getString("section_name"));
                        testDetailPojo.setTest_title(object.getString("test_title"));
                        testDetailPojo.setTest_description(object.getString("test_description"));
                        testDetailPojo.setSubject_id(object.getString("subject_id"));
                        testDetailPojo.setSubject_name(object.getString("subject_name"));

                        // test_date is stored exactly as sent, and the row shows it unchanged.
                        String unformattedDate = object.getString("test_date");
                        testDetailPojo.setTest_mark(object.getString("test_mark"));
                        testDetailPojo.setTest_date(unformattedDate);

                        testDetailPojoslist.add(testDetailPojo);


                    }


                    // An empty array hides the list and shows tv_error_msg, the same outcome as a
                    // parse failure.
                    if (jsonArray.length() > 0) {
                        p_bar.setVisibility(View.GONE);
                        lv_test_list.setVisibility(View.VISIBLE);
                        tv_error_msg.setVisibility(View.GONE);


                        // A new adapter is made after each successful response; it reads the
                        // shared list rather than a copy.
                        TestDetailAdapter testDetailAdapter = new TestDetailAdapter();
                        lv_test_list.setAdapter(testDetailAdapter);
                    } else {
                        p_bar.setVisibility(View.GONE);

                        lv_test_list.setVisibility(View.GONE);
                        tv_error_msg.setVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    p_bar.setVisibility(View.GONE);
                    testDetailPojoslist.clear();
                    // The existing adapter is notified because the list it reads was just emptied,
                    // so its row count matches again.
                    if (lv_test_list.getAdapter() != null) {
                        ((BaseAdapter) lv_test_list.getAdapter()).notifyDataSetChanged();
                    }
                    lv_test_list.setVisibility(View.GONE);
                    tv_error_msg.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }

        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure only the progress bar and a toast change, and any
                        // previously listed tests stay on screen.
                        p_bar.setVisibility(View.GONE);
                        Toast.makeText(context, "Could not connect", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }) {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                // These are the field values at the moment the body is built, not at the moment
                // getTestData was called.
                parameters.put("std_id", standard_id);
                parameters.put("sec_id", section_id);
                parameters.put("accesstoken", prefManager.getAccessToken());
                parameters.put("sec_name", secName);
                parameters.put("std_name", stdName);
                parameters.put("teacher_id", prefManager.getUserID());


                return parameters;
            }

        };
        // 30-second timeout with zero retries, so a slow request fails once instead of being sent
        // again.
        stringRequest
                .setRetryPolicy(
                        new DefaultRetryPolicy(
                                30000,
                                0,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Caching is off, so each selection goes to the server.
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * Rows read testDetailPojoslist by index; the fragment replaces its contents and deleteTest
     * removes entries from it.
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
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A recycled view already carries its Holder as its tag, so only a newly inflated view
            // needs one.
            if (view == null) {
                view = View.inflate(context, R.layout.row_test_details, null);
                // the holder attaches itself to the view as its tag
                new Holder(view);
            }
            final TestDetailPojo testDetailPojo = testDetailPojoslist.get(position);
            Holder holder = (Holder) view.getTag();
            holder.tv_subject_name.setText(testDetailPojo.getSubject_name());
            holder.tv_title.setText(testDetailPojo.getTest_title());
            holder.tv_date.setText(testDetailPojo.getTest_date());
            // Shown as "Marks " followed by the raw test_mark string.
            holder.tv_max_mark.setText("Marks "+testDetailPojo.getTest_mark());

            // The listener is set again on every bind, so a recycled view opens the test now at
            // this position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the test's ids, names, date, title and mark as string extras.
                    Intent i = new Intent(context, TestMarksActivity.class);
                    i.putExtra("test_id", testDetailPojo.getTest_id());
                    i.putExtra("subject", testDetailPojo.getSubject_name());
                    i.putExtra("std_id", testDetailPojo.getStandard_id());
                    i.putExtra("sec_id", testDetailPojo.getSection_id());
                    i.putExtra("standard", testDetailPojo.getStandard());
                    i.putExtra("section", testDetailPojo.getSection_name());
                    i.putExtra("test_date", testDetailPojo.getTest_date());
                    i.putExtra("test_title", testDetailPojo.getTest_title());
                    i.putExtra("test_mark", testDetailPojo.getTest_mark());
                    startActivity(i);
                }
            });

            holder.iv_delete.setVisibility(View.GONE);

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured at bind time, and deleteTest removes that index
                    // when the delete succeeds.
                    deleteTest(testDetailPojo.getTest_id(), position);
                }
            });

            return view;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are list positions, so they shift after a delete.
            return position;
        }

        class Holder {
            TextView tv_title, tv_subject_name, tv_date,tv_max_mark;
            ImageView iv_delete;

            public Holder(View v) {
                tv_subject_name = (TextView) v.findViewById(R.id.tv_subject_name);
                tv_title = (TextView) v.findViewById(R.id.tv_title);
                tv_date = (TextView) v.findViewById(R.id.tv_date);
                tv_max_mark = (TextView) v.findViewById(R.id.tv_max_mark);
                iv_delete = (ImageView)v.findViewById(R.id.iv_delete);
                // Storing the holder as the tag lets getView read it back with getTag.
                v.setTag(this);

            }
        }

        /**
         * Shows the progress bar, then asks for confirmation; "Sure" posts the test id and access
         * token to the delete endpoint.
         */
        public void deleteTest(final String test_id, final int position) {
            p_bar.setVisibility(View.VISIBLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Delete Test?");
            builder.setCancelable(false);

            builder.setPositiveButton(
                    "Sure",
                    new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(final DialogInterface dialog, int id) {

                            // The request is built and queued only after the user confirms.
                            StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_DELETE_TEST
                                    , new Response.Listener<String>()
                            {
                                @Override
                                public void onResponse(String response) {
                                    p_bar.setVisibility(View.GONE);
                                    /**
                                     * below code executed when the server responds
                                     */

                                    try {
                                        Log.i("", "SendAssignment: " + response);
                                        JSONObject jsonObject = new JSONObject(response);
                                        Log.i("", "SendAssignment1: " + jsonObject.toString());
                                        // success is compared as the string "1"; any other value
                                        // keeps the row and shows "Could Not Delete".
                                        if (jsonObject.getString("success").equals("1")) {
                                            // Removing at the bound position and then notifying
                                            // moves every later row up by one.
                                            testDetailPojoslist.remove(position);
                                            // getActivity() returns null once the fragment is
                                            // detached, so the toast is skipped if the response
                                            // arrives after that.
                                            if (getActivity() != null)
                                                Toast.makeText(getActivity(), "Test Deleted!", Toast.LENGTH_SHORT).show();
                                            notifyDataSetChanged();
                                        } else {
                                            p_bar.setVisibility(View.GONE);

                                            if (getActivity() != null)
                                                Toast.makeText(getActivity(), "Could Not Delete", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        // A response that isn't valid JSON or lacks "success" is
                                        // only logged, and the row stays.
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    /**
                                     * below code executed when volley error occurred
                                     */
                                    p_bar.setVisibility(View.GONE);
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                                    Log.e("Volley", error.toString());
                                }
                            })
                            {
                                //adding parameters to send
                                @Override
                                protected Map<String, String> getParams() {
                                    // The progress bar is hidden here, when Volley builds the
                                    // body, which is before any response arrives.
                                    p_bar.setVisibility(View.GONE);
                                    Map<String, String> parameters = new HashMap<>();
                                    parameters.put("test_id", test_id);
                                    parameters.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                                    return parameters;
                                }

                            };
                            // Same policy as the fetch: 30-second timeout and no retries.
                            stringRequest
                                    .setRetryPolicy(
                                            new DefaultRetryPolicy(
                                                    30000,
                                                    0,
                                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                            stringRequest.setShouldCache(false);
                            MyApplication.getInstance().addToReqQueue(stringRequest);
                            // The dialog closes right after queuing, and the listeners above
                            // handle the outcome.
                            dialog.cancel();
                        }
                    });

            builder.setNegativeButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel only closes the dialog.
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            // Colors are applied in onShow because AlertDialog.getButton returns the buttons only
            // once the dialog has been shown.
            alert.setOnShowListener(new DialogInterface.OnShowListener() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onShow(DialogInterface dialog) {
                    AlertDialog alertDialog = (AlertDialog) dialog;
                    final Button cancel = (Button) alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    Button ok = (Button) alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

                    // The positive button gets the dark primary background with white text, and
                    // the negative button gets the accent background with black text.
                    int colorPrimary = getResources().getColor(R.color.colorPrimaryDark);
                    int green = getResources().getColor(R.color.colorAccent);
                    int White = getResources().getColor(R.color.White);
                    int black = getResources().getColor(R.color.black);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                        ok.setBackgroundColor(colorPrimary);
                        cancel.setBackgroundColor(green);
                        ok.setTextColor(White);
                        cancel.setTextColor(black);
                    } else {

                        ok.setBackgroundColor(colorPrimary);
                        cancel.setBackgroundColor(green);
                        ok.setTextColor(White);
                        cancel.setTextColor(black);
                    }

                    // invalidate makes both buttons redraw with their new colors.
                    cancel.invalidate();
                    ok.invalidate();
                }
            });
            alert.show();


        }

    }}
