/*
 * Fetches the event list once when the view is created, rewrites the local event table from the
 * response, and feeds the same rows to both the calendar marks and the list tab. The calendar and
 * list are two views over one layout, switched by the tab labels. The list tab is filled straight
 * from the response. A calendar tap goes through the stored event date and the Day subclass, which
 * reads the rows back from the table. Day and Expand reuse the notice detail and notice expand
 * screens, overriding only the title, row source, event flag and image URL base.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.galbeno.newgolden_teacher_newdemo.Activity.ViewImageActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.SessionManager;
import com.galbeno.newgolden_teacher_newdemo.Classes.Utils;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.R;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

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
 * Principal/admin events (getEvents) as a month calendar or a list, like SchoolNoticeFragment does
 * for notices. The events are kept in the local SchoolEvent table; their created_on days are marked,
 * and a tapped day (kept as SessionManager's event date) lists that day's events.
 */
public class EventsFragment extends Fragment {
    /** The SchoolEvent columns a row shows: {title, details, date, image, imageOne, imageTwo}. */
    static final String[] ROW = {"event_title", "event_description", "event_date",
            "school_event_img", "school_event_imgOne", "school_event_imgTwo"};
    /**
     * The widget names come from the notice layout fragment_school_notice, which this fragment
     * inflates unchanged.
     */
    ListView ListView_SchoolNotice;
    LinearLayout SchoolNoticetCalendar;
    TextView txtCalendar_SchoolNotice, txtList_SchoolNotice;
    /**
     * Created in InitCalendar before getEvents runs, so the response handler always has a calendar
     * to mark.
     */
    CaldroidFragment caldroidFragment;
    KProgressHUD hud;
    /**
     * Opened in onCreateView; the response handler clears and refills its event table.
     */
    SQLiteDB db;
    /**
     * Both parses created_on days for marking and formats a tapped date for SessionManager, so
     * stored and marked days share the yyyy-MM-dd form.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    public EventsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_notice, container, false);
        getActivity().setTitle("School Event");
        db = new SQLiteDB(getActivity());
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..").setCancellable(false)
                .setAnimationSpeed(1).setDimAmount(.5f);
        ListView_SchoolNotice = view.findViewById(R.id.ListView_SchoolNotice);
        SchoolNoticetCalendar = view.findViewById(R.id.SchoolNoticetCalendar);
        txtCalendar_SchoolNotice = view.findViewById(R.id.txtCalendar_SchoolNotice);
        txtList_SchoolNotice = view.findViewById(R.id.txtList_SchoolNotice);
        // The calendar must exist before getEvents, because the response marks days on
        // caldroidFragment; the calendar tab is shown first.
        InitCalendar(savedInstanceState);
        showCalendar(true);
        txtCalendar_SchoolNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendar(true);
            }
        });
        txtList_SchoolNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalendar(false);
            }
        });
        // Without a connection nothing is fetched: the calendar shows no marks, the list gets no
        // adapter, and the table keeps what it had.
        if (new Utils(getActivity()).checkInternetConenction()) {
            getEvents();
        } else {
            Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    /** The selected tab is blue and the other gray1. */
    private void showCalendar(boolean calendar) {
        txtCalendar_SchoolNotice.setBackgroundColor(getResources().getColor(calendar ? R.color.blue : R.color.gray1));
        txtList_SchoolNotice.setBackgroundColor(getResources().getColor(calendar ? R.color.gray1 : R.color.blue));
        SchoolNoticetCalendar.setVisibility(calendar ? View.VISIBLE : View.GONE);
        ListView_SchoolNotice.setVisibility(calendar ? View.GONE : View.VISIBLE);
    }

    private void getEvents() {
        // The HUD is not cancellable, so it covers the screen until one of the two listeners
        // dismisses it.
        hud.show();
        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.getEvents,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the spinner clears even if the parsing
                        // below throws.
                        hud.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A success other than 1 leaves the table and marks untouched; a
                            // missing success key makes getInt throw into the catch below.
                            if (jsonObject.getInt("success") != 1) {
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "No Event Available", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The whole table is cleared before refilling, so events the server no
                            // longer returns also vanish from the Day screens.
                            db.deleteFromEvents();
                            JSONArray jsonArray = jsonObject.getJSONArray("school_event_details");
                            List<String[]> events = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject o = jsonArray.getJSONObject(i);
                                // created_on is the day the calendar lists the event under, and
                                // getEventsOnDate matches it whole, so a time after the day is left out.
                                String day = o.getString("created_on");
                                // A created_on longer than 10 characters, such as a date followed
                                // by a space and a time, keeps only its first 10; a value of 10 or
                                // fewer characters is kept whole.
                                day = day.length() > 10 ? day.substring(0, 10) : day;
                                ContentValues cv = new ContentValues();
                                cv.put("event_date", o.getString("event_date"));
                                cv.put("created_on", day);
                                cv.put("event_title", o.getString("event_title"));
                                // The server's description key is stored under event_description,
                                // the column that ROW reads back.
                                cv.put("event_description", o.getString("description"));
                                cv.put("school_event_img", o.getString("image_name"));
                                cv.put("school_event_imgOne", o.getString("image_name_one"));
                                cv.put("school_event_imgTwo", o.getString("image_name_two"));
                                db.insertIntoEvents(cv);
                                // The list row is built from the same ContentValues in ROW order,
                                // so the list tab and the Day screen show the same fields.
                                String[] row = new String[ROW.length];
                                for (int k = 0; k < ROW.length; k++) {
                                    row[k] = cv.getAsString(ROW[k]);
                                }
                                events.add(row);
                                // Each day is marked as it is read; when several events share a
                                // day, the same day is simply marked again.
                                markDate(day);
                            }
                            // The new colors only appear after a refresh, so it runs once after
                            // the loop rather than once per event.
                            caldroidFragment.refreshView();
                            // Reuses the notice detail adapter with events set to true, so the
                            // rows read "Event : " and a tap opens Expand.
                            ListView_SchoolNotice.setAdapter(new School_Notice_DetailFragment.Rows(EventsFragment.this, events, true));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only clears the spinner; no message is shown and the table
                // stays unchanged.
                hud.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Events are requested for the standard id stored in the session.
                params.put("standard_id", new SessionManager(getActivity()).getStandardid());
                return params;
            }
        };
        // A 30-second timeout with zero retries, so a slow request fails once instead of being
        // resent.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }

    /** Marks one yyyy-MM-dd day blue with white text. */
    private void markDate(String day) {
        try {
            Date date = formatter.parse(day);
            caldroidFragment.setBackgroundDrawableForDate(new ColorDrawable(getResources().getColor(R.color.blue)), date);
            // The text color is passed as a resource id, while the background above is a resolved
            // color inside a drawable.
            caldroidFragment.setTextColorForDate(R.color.White, date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void InitCalendar(Bundle savedInstanceState) {
        caldroidFragment = new CaldroidFragment();
        // Restores Caldroid's saved state on recreation; the arguments below still set the current
        // month and year.
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        }
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, while Caldroid's MONTH counts from 1, so January's 0
        // becomes 1.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
        caldroidFragment.setArguments(args);
        // Added through the child fragment manager into the calendar container, so it lives and
        // dies with this fragment.
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.SchoolNoticetCalendar, caldroidFragment);
        t.commit();

        caldroidFragment.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                // The tapped day is passed through SessionManager rather than through arguments;
                // Day reads it back with getEventDate.
                new SessionManager(getActivity()).setEventDate(formatter.format(date));
                // Any day can be tapped, marked or not; a day with no events opens Day showing its
                // empty-state text. Back returns here through the back stack.
                getFragmentManager().beginTransaction().addToBackStack("").replace(R.id.content_frame, new Day()).commit();
            }
        });
    }

    /** The school events of the day kept by setEventDate, from the SchoolEvent table. */
    public static class Day extends School_Notice_DetailFragment {
        @Override
        String title() { return "School Event"; }

        @Override
        List<String[]> rows(SQLiteDB db) {
            // The stored date is read at view creation, so Day shows the table as getEvents last
            // filled it.
            return read(db.getEventsOnDate(new SessionManager(getActivity()).getEventDate()), ROW);
        }

        @Override
        boolean events() { return true; }
    }

    /** One school event, shown by SchoolNoticeExpandFragment with its images, which live under schoolEventImageUrl. */
    public static class Expand extends SchoolNoticeExpandFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Runs the parent's onCreateView first, because the three image views used below
            // belong to the parent.
            View v = super.onCreateView(inflater, container, savedInstanceState);
            ImageView[] images = {imgTeacherNotice, imgTeacherNoticeOne, imgTeacherNoticeTwo};
            // These keys match the ones Rows puts in the bundle, in the order image, imageOne,
            // imageTwo.
            String[] keys = {"schoolNoticeImgUrl", "schoolNoticeImgUrlOne", "schoolNoticeImgUrlTwo"};
            for (int i = 0; i < 3; i++) {
                // The url is built before the empty check, so every slot gets a click target
                // whether or not an image was loaded.
                final String url = ConnectionUtils.schoolEventImageUrl + getArguments().getString(keys[i]);
                // An empty name skips the Glide load for that slot.
                if (!getArguments().getString(keys[i]).equals("")) {
                    Glide.with(this).load(url).into(images[i]);
                }
                images[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ViewImageActivity receives the full URL under the extra imgur.
                        Intent intent = new Intent(getActivity(), ViewImageActivity.class);
                        intent.putExtra("imgur", url);
                        startActivity(intent);
                    }
                });
            }
            return v;
        }
    }
}
