/*
 * Loads school notices for the user's standard from a POST endpoint and shows them two ways: a
 * ListView of rows and a Caldroid calendar with each notice date shaded blue. onCreateView calls
 * initializeView, InitCalendar and setFragment in that order, then wires two tab labels that swap
 * which of the two views is visible. A successful response fills noticeList and datesList, writes
 * each notice to SQLiteDB, sets the list adapter and colours the calendar dates. Tapping a row
 * opens SchoolNoticeExpandFragment with that notice's fields. Tapping a calendar date stores the
 * date in SessionManager and opens School_Notice_DetailFragment.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ParseException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.SessionManager;
import com.galbeno.newgolden_teacher_newdemo.Classes.Staticvars;
import com.galbeno.newgolden_teacher_newdemo.Classes.Utils;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolMeetingFragment extends Fragment
{
    KProgressHUD hud;
    TextView txtCalendar_SchoolNotice, txtList_SchoolNotice;
    ListView ListView_SchoolNotice;
    LinearLayout SchoolNoticetCalendar;
    /**
     * noticeList backs the list adapter; datesList holds the raw date strings used to colour
     * calendar cells.
     */
    ArrayList<SchoolNotice> noticeList;
    ArrayList<String> datesList;
    /**
     * onResume reads this flag to decide whether to fetch again.
     */
    boolean flag = false;
    SQLiteDB db = null;
    CaldroidFragment caldroidFragment;
    JSONArray jsonArray;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_school_meeting, container, false);

        // initializeView creates db, hud and the lists that setFragment and the response handler
        // use, so it must come first. InitCalendar must set caldroidFragment before a response can
        // reach setCustomResourceForDates.
        initializeView(view);
        InitCalendar(savedInstanceState);
        setFragment();

        // onResume refetches only while flag is false. Setting it here, before onResume first
        // runs, stops the first display from sending the request twice.
        flag = true;
        // The screen opens on the calendar: the list is hidden and the calendar tab is highlighted
        // blue.
        ListView_SchoolNotice.setVisibility(View.GONE);
        txtCalendar_SchoolNotice.setBackgroundColor(getResources().getColor(R.color.blue));

        // The calendar tab turns itself blue, greys the list tab, and shows the calendar container
        // in place of the list.
        txtCalendar_SchoolNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtCalendar_SchoolNotice.setBackgroundColor(getResources().getColor(R.color.blue));
                txtList_SchoolNotice.setBackgroundColor(getResources().getColor(R.color.gray1));
                ListView_SchoolNotice.setVisibility(View.GONE);
                SchoolNoticetCalendar.setVisibility(View.VISIBLE);

            }
        });

        // This is the mirror of the calendar tab: the list tab turns blue and the list replaces
        // the calendar.
        txtList_SchoolNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txtList_SchoolNotice.setBackgroundColor(getResources().getColor(R.color.blue));
                txtCalendar_SchoolNotice.setBackgroundColor(getResources().getColor(R.color.gray1));
                SchoolNoticetCalendar.setVisibility(View.GONE);
                ListView_SchoolNotice.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }


    private void setFragment()
    {
        // With a connection, the local notice table is emptied before the request is sent, so it
        // is refilled only from the new response. Offline, only a toast appears, and the table and
        // the views keep what they had.
        if (new Utils(getActivity()).checkInternetConenction())
        {
            db.deleteFromSchoolnotice();
            getSchoolNoticeDetails();

        }
        else
        {
            Toast.makeText(getActivity(),"Please check internet connection...",Toast.LENGTH_SHORT).show();
        }
    }

    private void initializeView(View view)
    {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Principal/Admin Link");
        Staticvars.title = "Principal Link";
        datesList=new ArrayList<String>();
        db = new SQLiteDB(getActivity());
        // This instance is replaced by the one InitCalendar creates and attaches.
        caldroidFragment = new CaldroidFragment();

        // The progress spinner cannot be cancelled by the user. It dims the screen by half and is
        // shown for each request and dismissed on every response path.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        ListView_SchoolNotice = view.findViewById(R.id.ListView_SchoolNotice);
        SchoolNoticetCalendar = view.findViewById(R.id.SchoolNoticetCalendar);
        txtCalendar_SchoolNotice = view.findViewById(R.id.txtCalendar_SchoolNotice);
        txtList_SchoolNotice = view.findViewById(R.id.txtList_SchoolNotice);
        noticeList = new ArrayList<>();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // True once onCreateView has run, so this call is skipped unless flag has been reset.
        if (!flag)
        {
            setFragment();
        }
    }

    /**
     * Adapts noticeList to rows of school_notice_row_layout. getItem returns the position rather
     * than the notice, so callers must index the list themselves.
     */
    private class SchoolNoticeAdapter extends BaseAdapter
    {
        Context context;
        LayoutInflater inflater;
        ArrayList<SchoolNotice> noticeList;

        public SchoolNoticeAdapter(Context context, ArrayList<SchoolNotice> noticeList)
        {
            this.context = context;
            this.noticeList = noticeList;
        }

        @Override
        public int getCount() {
            return noticeList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            // Each call inflates a new row, so the passed-in view is not reused and the Holder
            // only groups the lookups for this call.
            view = View.inflate(context, R.layout.school_notice_row_layout, null);
            Holder holder = new Holder();
            holder.txtNoticeTitle = view.findViewById(R.id.txtSchoolNoticeTitle);
            holder.txtNoticeDetails = view.findViewById(R.id.txtSchoolNoticeDetails);
            holder.txtNoticeDate = view.findViewById(R.id.txtSchoolNoticeDate);

            holder.txtNoticeTitle.setText(noticeList.get(i).getNoticeTitle());
            // The "Notice : " and leading-space prefixes are added for display only; the same
            // prefixed strings are passed on to the detail screen.
            holder.txtNoticeDetails.setText("Notice : "+noticeList.get(i).getNoticeDetails());
            holder.txtNoticeDate.setText(" "+noticeList.get(i).getNoticeDate());
            String noticeDetails = noticeList.get(i).getNoticeDetails();

            // The click handler captures position i and reads the notice from the adapter's own
            // list reference when tapped. It passes title, text, date and all three image URLs in
            // a Bundle. It replaces content_frame in the activity, not this fragment's child
            // container, and adds the transaction to the back stack so Back returns here.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SchoolNoticeExpandFragment fragment = new SchoolNoticeExpandFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("txtNoticeTitle",noticeList.get(i).getNoticeTitle());
                    bundle.putString("txtNoticeDetails", "Notice : "+noticeList.get(i).getNoticeDetails());
                    bundle.putString("txtNoticeDate", " "+noticeList.get(i).getNoticeDate());
                    bundle.putString("schoolNoticeImgUrl",noticeList.get(i).getSchoolNoticeImgUrl());
                    bundle.putString("schoolNoticeImgUrlOne",noticeList.get(i).getSchoolNoticeImgUrlOne());
                    bundle.putString("schoolNoticeImgUrlTwo",noticeList.get(i).getSchoolNoticeImgUrlTwo());
                    fragment.setArguments(bundle);
                    getFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame, fragment)
                            .commit();
                }
            });
            return view;
        }

        private class Holder
        {
            TextView txtNoticeTitle,txtNoticeDetails,txtNoticeDate;
        }
    }

    /**
     * Holds one notice as strings taken from a JSON object: the date, title and description, and
     * three image URLs.
     */
    private class SchoolNotice
    {
        String noticeDate,noticeTitle,noticeDetails,schoolNoticeImgUrl,schoolNoticeImgUrlOne,schoolNoticeImgUrlTwo;

        public String getSchoolNoticeImgUrl() {
            return schoolNoticeImgUrl;
        }

        public void setSchoolNoticeImgUrl(String schoolNoticeImgUrl) {
            this.schoolNoticeImgUrl = schoolNoticeImgUrl;
        }

        public String getSchoolNoticeImgUrlOne() {
            return schoolNoticeImgUrlOne;
        }

        public void setSchoolNoticeImgUrlOne(String schoolNoticeImgUrlOne) {
            this.schoolNoticeImgUrlOne = schoolNoticeImgUrlOne;
        }

        public String getSchoolNoticeImgUrlTwo() {
            return schoolNoticeImgUrlTwo;
        }

        public void setSchoolNoticeImgUrlTwo(String schoolNoticeImgUrlTwo) {
            this.schoolNoticeImgUrlTwo = schoolNoticeImgUrlTwo;
        }

        public String getNoticeDate() {
            return noticeDate;
        }

        public void setNoticeDate(String noticeDate) {
            this.noticeDate = noticeDate;
        }

        public String getNoticeTitle() {
            return noticeTitle;
        }

        public void setNoticeTitle(String noticeTitle) {
            this.noticeTitle = noticeTitle;
        }

        public String getNoticeDetails() {
            return noticeDetails;
        }

        public void setNoticeDetails(String noticeDetails) {
            this.noticeDetails = noticeDetails;
        }
    }


    /**
     * Shows the spinner, then queues a POST through MyApplication's request queue with standard_id
     * as the only parameter. Results are applied in the listener, so callers get nothing back
     * directly.
     */
    private void getSchoolNoticeDetails()
    {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.getSchoolMeetingDetails, new Response.Listener<String>() {

            @Override
            public void onResponse(String ServerResponse) {
                // Each listener path dismisses the spinner only if it is still showing, so
                // repeated dismiss calls do no harm.
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                try {
                    JSONObject jsonObj = new JSONObject(ServerResponse);

                    // getInt throws JSONException if "success" is absent or not numeric, which
                    // sends control to the catch block below.
                    int success = jsonObj.getInt("success");
                    if (success == 1) {

                        // The table is cleared again here, so only rows from this response remain
                        // after a successful reply.
                        db.deleteFromSchoolnotice();
                        jsonArray=jsonObj.getJSONArray("schoolnoticeinfo");

                        // An empty array changes nothing on screen: noticeList, the adapter and
                        // the calendar keep their earlier state.
                        if (jsonArray.length() > 0) {

                            noticeList.clear();
                            // Each getString throws JSONException if its key is missing. A bad
                            // item stops the loop, and the notices already added stay in
                            // noticeList and the table, but the adapter is not set. For example,
                            // an array of three objects where the second lacks "img_urlTwo" leaves
                            // one notice stored.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                SchoolNotice notice = new SchoolNotice();
                                String schoolNoticeDate = jsonArray.getJSONObject(i).getString("notice_created_date");
                                String schoolNoticetitle = jsonArray.getJSONObject(i).getString("title");
                                String schoolNoticeDetails = jsonArray.getJSONObject(i).getString("description");
                                String schoolNoticeImgUrl = jsonArray.getJSONObject(i).getString("img_url");
                                String schoolNoticeImgUrlONE = jsonArray.getJSONObject(i).getString("img_urlOne");
                                String schoolNoticeImgUrlTWO = jsonArray.getJSONObject(i).getString("img_urlTwo");

                                notice.setNoticeDate(schoolNoticeDate);
                                notice.setNoticeTitle(schoolNoticetitle);
                                notice.setNoticeDetails(schoolNoticeDetails);
                                notice.setSchoolNoticeImgUrl(schoolNoticeImgUrl);
                                notice.setSchoolNoticeImgUrlOne(schoolNoticeImgUrlONE);
                                notice.setSchoolNoticeImgUrlTwo(schoolNoticeImgUrlTWO);

                                noticeList.add(notice);

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("notice_date", schoolNoticeDate);
                                contentValues.put("notice_title", schoolNoticetitle);
                                contentValues.put("notice_description", schoolNoticeDetails);
                                contentValues.put("school_notice_img", schoolNoticeImgUrl);
                                contentValues.put("school_notice_imgOne", schoolNoticeImgUrlONE);
                                contentValues.put("school_notice_imgTwo", schoolNoticeImgUrlTWO);

                                db.insertIntoSchoolNotice(contentValues);

                                // datesList is not cleared in this method, so dates from earlier
                                // fetches by this instance stay in it and are coloured again.
                                datesList.add(schoolNoticeDate);

                            }

                            // A new adapter is created on each successful load, bound to the
                            // shared noticeList.
                            ListView_SchoolNotice.setAdapter(new SchoolNoticeAdapter(getActivity(), noticeList));
                            setCustomResourceForDates();

                        }
                    } else
                    {
                        if (hud.isShowing())
                        {
                            hud.dismiss();
                        }
                        // The response can arrive after the fragment has detached, so the toast is
                        // shown only while an activity is present.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "No Notice Available", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e)
                {
                    if (hud.isShowing()) {
                        hud.dismiss();
                    }
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // A network or timeout error only hides the spinner; no message is shown and the
                // views keep their earlier content.
                if (hud.isShowing())
                {
                    hud.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The session's standard id is sent under the key "standard_id".
                String student_id = new SessionManager(getActivity()).getStandardid();

                params.put("standard_id",student_id);

                return params;
            }
        };

        // The request allows 30 seconds per attempt, and a retry count of 0 means a single
        // attempt. Caching is off, so every call reaches the server.
        int socketTimeout = 30000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }


    // Calendar
    private void InitCalendar(Bundle savedInstanceState)
    {

        // This formatter is not used below; onSelectDate builds its own with the same pattern.
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        caldroidFragment=new CaldroidFragment();
        // Saved Caldroid state is restored from the bundle under "CALDROID_SAVED_STATE" when the
        // fragment is recreated.
        if (savedInstanceState != null)
        {
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        }
        final Bundle state = new Bundle();
        final Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to pass a 1 to 12 month. For example, a
        // value of 2 is sent as 3.
        state.putInt("month", cal.get(Calendar.MONTH) + 1);
        state.putInt("year", cal.get(Calendar.YEAR));
        state.putBoolean("enableSwipe", true);
        state.putBoolean("sixWeeksInCalendar", true);
        caldroidFragment.setArguments(state);
        // The child fragment manager places the calendar inside this fragment's
        // SchoolNoticetCalendar container, so it is tied to this fragment's lifecycle.
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.SchoolNoticetCalendar, caldroidFragment);
        t.commit();
        CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {

                // Any tapped date, whether it has a notice or not, is stored as "yyyy-MM-dd" text
                // with a four-digit year and two-digit month and day. School_Notice_DetailFragment
                // then opens in content_frame with a back stack entry.
                String formatedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                new SessionManager(getActivity()).setSchoolNoticeDate(formatedDate);

                getFragmentManager().beginTransaction()
                        .addToBackStack("")
                        .replace(R.id.content_frame, new School_Notice_DetailFragment())
                        .commit();

            }

            @Override
            public void onChangeMonth(int month, int year) {

                String text = "month: " + month + " year: " + year;
            }

            @Override
            public void onLongClickDate(Date date, View view) {



            }

            @Override
            public void onCaldroidViewCreated() {
                caldroidFragment.getLeftArrowButton();

            }
        };
        caldroidFragment.setCaldroidListener(listener);
    }



    /**
     * Colours each date in datesList blue on the calendar, then redraws it.
     */
    private void setCustomResourceForDates() throws ParseException {


                for(int i=0;i<datesList.size();i++){
                    // The pattern matches the format of "notice_created_date". Extra text after a
                    // valid date is ignored by parse.
                    DateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd");

                    Date date = null;
                    try {
                        // If parsing fails, the exception is printed and date stays null, and that
                        // null is still passed to the Caldroid calls below.
                        date = DateFormat.parse(datesList.get(i));
                        String newFormat = DateFormat.format(date);
                        System.out.println(newFormat);
                    }catch(java.text.ParseException e){
                         e.printStackTrace();
                     }

                    if (caldroidFragment != null) {
                      // Errors from the Caldroid calls are caught, so one failing date does not
                      // stop the rest of the loop. The text colour is passed as a resource id, not
                      // a resolved colour.
                      try {
                            ColorDrawable colorblue = new ColorDrawable(getResources().getColor(R.color.blue));
                            caldroidFragment.setBackgroundDrawableForDate(colorblue, date);
                            caldroidFragment.setTextColorForDate(R.color.White, date);
                            caldroidFragment.refreshView();
                         } catch (Exception e) {
                              }
                         }
                }
                // A final redraw runs after the loop, including when datesList is empty.
                caldroidFragment.refreshView();
    }
}
