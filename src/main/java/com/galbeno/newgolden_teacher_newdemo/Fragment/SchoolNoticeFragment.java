/*
 * Shows a class's school notices, fetched by a POST request for the standard id held in the
 * session, in two views the user toggles between: a month calendar with notice dates highlighted
 * and a list of notice rows. onCreateView binds the views, builds the calendar and then calls
 * setFragment, which, when online, clears the local notice table and starts the request. The
 * response handler refills noticeList, writes each notice to the local table, appends its date to
 * datesList, attaches the list adapter and colours those dates on the calendar. Tapping a list row
 * opens SchoolNoticeExpandFragment with that notice's fields. Tapping a calendar date stores the
 * date in the session and opens School_Notice_DetailFragment.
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

public class SchoolNoticeFragment extends Fragment {
    /**
     * Notices from the last successful response, filled in onResponse and handed by reference to
     * the list adapter.
     */
    ArrayList<SchoolNotice> noticeList;
    /**
     * Date strings of loaded notices, in the yyyy-MM-dd form that setCustomResourceForDates
     * parses; appended to on each load.
     */
    ArrayList<String> datesList;
    ListView ListView_SchoolNotice;
    KProgressHUD hud;
    SQLiteDB db = null;
    CaldroidFragment caldroidFragment;
    TextView txtCalendar_SchoolNotice, txtList_SchoolNotice;
    LinearLayout SchoolNoticetCalendar;
    /**
     * Holds the notice array of the latest response; read only inside onResponse.
     */
    JSONArray jsonArray;
    /**
     * Set true in onCreateView before the first onResume, so onResume does not start a second
     * fetch right after the one setFragment already began.
     */
    boolean flag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_school_notice, container, false);
        // Must run first: it creates db, hud, the lists and the view references that setFragment
        // and the response handler use.
        initializeView(view);
        // Replaces the CaldroidFragment made in initializeView with the one actually attached as a
        // child, which is the instance setCustomResourceForDates colours.
        InitCalendar(savedInstanceState);
        setFragment();
        flag = true;
        // The calendar tab is the default: the list is hidden and the calendar tab is highlighted
        // blue.
        ListView_SchoolNotice.setVisibility(View.GONE);
        txtCalendar_SchoolNotice.setBackgroundColor(getResources().getColor(
                R.color.blue));

        // Each tab highlights itself blue, greys the other tab and swaps which of the calendar
        // container and the list is visible.
        txtCalendar_SchoolNotice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                txtCalendar_SchoolNotice
                        .setBackgroundColor(getResources().getColor(
                                R.color.blue));
                txtList_SchoolNotice.setBackgroundColor(getResources()
                        .getColor(R.color.gray1));

                ListView_SchoolNotice.setVisibility(View.GONE);
                SchoolNoticetCalendar.setVisibility(View.VISIBLE);
            }
        });
        txtList_SchoolNotice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                txtList_SchoolNotice.setBackgroundColor(getResources().getColor(
                        R.color.blue));
                txtCalendar_SchoolNotice.setBackgroundColor(getResources()
                        .getColor(R.color.gray1));

                SchoolNoticetCalendar.setVisibility(View.GONE);
                ListView_SchoolNotice.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }

    /**
     * Offline, nothing is cleared or fetched, so the calendar stays uncoloured and the list stays
     * empty.
     */
    private void setFragment() {
        if (new Utils(getActivity()).checkInternetConenction()) {
            // Clears the local notice table before requesting; if the request then fails, the
            // table stays empty.
            db.deleteFromSchoolnotice();
            getSchoolNoticeDetails();
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
    }

    private void initializeView(View view) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("School Notice");
        Staticvars.title = "School Notice";

        datesList = new ArrayList<String>();
        db = new SQLiteDB(getActivity());
        caldroidFragment = new CaldroidFragment();
        // Non-cancellable spinner, so the user waits until the response or error listener
        // dismisses it.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..").setCancellable(false)
                .setAnimationSpeed(1).setDimAmount(.5f);
        ListView_SchoolNotice = (ListView) view.findViewById(R.id.ListView_SchoolNotice);
        SchoolNoticetCalendar = (LinearLayout) view.findViewById(R.id.SchoolNoticetCalendar);
        txtCalendar_SchoolNotice = (TextView) view.findViewById(R.id.txtCalendar_SchoolNotice);
        txtList_SchoolNotice = (TextView) view.findViewById(R.id.txtList_SchoolNotice);
        noticeList = new ArrayList<SchoolNotice>();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!flag)
            setFragment();
    }

    /**
     * Posts standard_id and expects JSON with a success value and a schoolnoticeinfo array; Volley
     * delivers both callbacks on the main thread, so they can touch views directly.
     */
    private void getSchoolNoticeDetails() {
        hud.show();
        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.getSchoolNoticeDetails,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any success value other than 1 is reported as no notices; a missing
                            // success key throws JSONException, which only dismisses the HUD.
                            if (jsonObject.getInt("success") == 1) {

                                // Cleared a second time so the table holds exactly this response's
                                // rows.
                                db.deleteFromSchoolnotice();
                                jsonArray = jsonObject.getJSONArray("schoolnoticeinfo");
                                // An empty array leaves noticeList, the adapter and the calendar
                                // as they were.
                                if (jsonArray.length() > 0) {
                                    noticeList.clear();
                                    // getString throws on any missing key; notices read before
                                    // that one stay in noticeList, datesList and the table, but
                                    // the adapter is not attached and no dates are coloured.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        SchoolNotice notice = new SchoolNotice();
                                        String noticedate = jsonArray.getJSONObject(i).getString("notice_created_date");
                                        String noticetitle = jsonArray.getJSONObject(i).getString("title");
                                        String noticedetails = jsonArray.getJSONObject(i).getString("description");
                                        String schoolNoticeImgUrl = jsonArray.getJSONObject(i).getString("img_url");
                                        String schoolNoticeImgUrlOne = jsonArray.getJSONObject(i).getString("img_urlOne");
                                        String schoolNoticeImgUrlTwo = jsonArray.getJSONObject(i).getString("img_urlTwo");

                                        notice.setNoticeDate(noticedate);
                                        notice.setNoticeTitle(noticetitle);
                                        notice.setNoticeDetails(noticedetails);
                                        notice.setSchoolNoticeImgUrl(schoolNoticeImgUrl);
                                        notice.setSchoolNoticeImgUrlOne(schoolNoticeImgUrlOne);
                                        notice.setSchoolNoticeImgUrlTwo(schoolNoticeImgUrlTwo);
                                        noticeList.add(notice);

                                        // The same six fields are written to the local table under
                                        // its column names.
                                        ContentValues cv = new ContentValues();
                                        cv.put("notice_date", noticedate);
                                        cv.put("notice_title", noticetitle);
                                        cv.put("notice_description", noticedetails);
                                        cv.put("school_notice_img", schoolNoticeImgUrl);
                                        cv.put("school_notice_imgOne", schoolNoticeImgUrlOne);
                                        cv.put("school_notice_imgTwo", schoolNoticeImgUrlTwo);

                                        db.insertIntoSchoolNotice(cv);
                                        datesList.add(noticedate);
                                    }

                                    // A new adapter is built on each successful load, wrapping the
                                    // refilled noticeList.
                                    ListView_SchoolNotice.setAdapter(new SchoolNoticeAdapter(getActivity(), noticeList));
                                    // Runs after the loop so every date in datesList is coloured
                                    // before the final refresh.
                                    setCustomResourceForDates();
                                }
                            } else {
                                if (hud.isShowing()) {
                                    hud.dismiss();
                                }
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "No Notice Available", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            if (hud.isShowing()) {
                                hud.dismiss();
                            }
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Unable to load notices, please try again...", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                SessionManager session = new SessionManager(getActivity());
                String standardId = session.getStandardid();
                params.put("standard_id", standardId);
                return params;
            }
        };
        // 30 s timeout and zero retries: a slow server gives one error callback and the toast
        // instead of a repeated POST.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }

    /**
     * Builds one row per notice; each call inflates a fresh row and ignores convertView, so no
     * Holder is ever reused.
     */
    private class SchoolNoticeAdapter extends BaseAdapter {
        ArrayList<SchoolNotice> noticeList;
        LayoutInflater inflater;
        Context context;

        public SchoolNoticeAdapter(Context c,
                                   ArrayList<SchoolNotice> notice) {
            this.context = c;
            this.noticeList = notice;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            View view = View.inflate(context,
                    R.layout.school_notice_row_layout, null);
            holder = new Holder();
            holder.txtNoticeTitle = (TextView) view
                    .findViewById(R.id.txtSchoolNoticeTitle);
            holder.txtNoticeDetails = (TextView) view
                    .findViewById(R.id.txtSchoolNoticeDetails);
            holder.txtNoticeDate = (TextView) view
                    .findViewById(R.id.txtSchoolNoticeDate);
            holder.txtNoticeTitle.setText(noticeList.get(position)
                    .getNoticeTitle());
            holder.txtNoticeDetails.setText("Notice : "
                    + noticeList.get(position).getNoticeDetails());
            holder.txtNoticeDate.setText(" "
                    + noticeList.get(position).getNoticeDate());
            String determine = noticeList.get(position).getNoticeDetails();

            // Row click copies the notice into a Bundle; title, details and date carry the same
            // prefixes the row shows, plus the three image URLs.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SchoolNoticeExpandFragment fragment = new SchoolNoticeExpandFragment();
                    Bundle b = new Bundle();
                    b.putString("txtNoticeTitle", noticeList.get(position)
                            .getNoticeTitle());
                    b.putString("txtNoticeDetails", "Notice : "
                            + noticeList.get(position).getNoticeDetails());
                    b.putString("txtNoticeDate", " "
                            + noticeList.get(position).getNoticeDate());
                    b.putString("schoolNoticeImgUrl", noticeList.get(position).getSchoolNoticeImgUrl());
                    b.putString("schoolNoticeImgUrlOne", noticeList.get(position).getSchoolNoticeImgUrlOne());
                    b.putString("schoolNoticeImgUrlTwo", noticeList.get(position).getSchoolNoticeImgUrlTwo());
                    fragment.setArguments(b);
                    // Replaces content_frame and adds the change to the back stack, so Back
                    // returns to this fragment.
                    getFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame, fragment).commit();
                }
            });

            return view;
        }
    }

    private class Holder {
        TextView txtNoticeTitle, txtNoticeDetails, txtNoticeDate;
    }

    /**
     * Plain holder of one notice's six string fields as read from the JSON.
     */
    private class SchoolNotice {
        String noticeTitle, noticeDetails, noticeDate, schoolNoticeImgUrl, schoolNoticeImgUrlOne, schoolNoticeImgUrlTwo;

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
     * Opens on the current month; Calendar.MONTH counts from 0 while Caldroid's MONTH argument
     * counts from 1, so March gives 2 + 1 = 3.
     */
    private void InitCalendar(Bundle savedInstanceState) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        caldroidFragment = new CaldroidFragment();
        // When the fragment is recreated, Caldroid's saved state is restored onto the new instance
        // before it is attached.
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        }

        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
        caldroidFragment.setArguments(args);
        // Attached as a child fragment inside the SchoolNoticetCalendar container, which the
        // calendar tab shows and hides.
        FragmentTransaction t = this.getChildFragmentManager().beginTransaction();
        t.replace(R.id.SchoolNoticetCalendar, caldroidFragment);
        t.commit();

        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                String ss = formatter.format(date);
                SessionManager session = new SessionManager(getActivity());
                session.setSchoolNoticeDate(ss);

                getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.content_frame, new School_Notice_DetailFragment()).commit();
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
     * Parses each stored date and gives it a blue background and white text on the calendar.
     * Exceptions from colouring a date are caught and ignored, so one bad date does not stop the
     * rest.
     */
    private void setCustomResourceForDates() throws ParseException {
        for (int i = 0; i < datesList.size(); i++) {
            Date date = null;
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                date = format.parse(datesList.get(i));
                // The parse and re-format round trip only prints the date to standard output.
                String output = format.format(date);
                System.out.println(output);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
            if (caldroidFragment != null) {
                try {
                    ColorDrawable yellow = new ColorDrawable(getResources()
                            .getColor(R.color.blue));
                    caldroidFragment.setBackgroundDrawableForDate(yellow, date);
                    caldroidFragment.setTextColorForDate(R.color.White, date);
                    caldroidFragment.refreshView();
                } catch (Exception e) {
                }
            }
        }
        // Final refresh after the loop; with an empty datesList this is the only refresh.
        caldroidFragment.refreshView();
    }

}
