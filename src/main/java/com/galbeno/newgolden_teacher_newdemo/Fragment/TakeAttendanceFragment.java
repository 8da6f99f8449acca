/*
 * Shows a swipeable month calendar capped at today, lets the user tap one date, and hands that
 * date to StudAttendActivity. onCreateView builds the calendar through InitCalendar. The Caldroid
 * listener stores the tapped date as a yyyy-MM-dd string in dateselected, moves the red highlight
 * from the previous date to the new one, and shows the Next button. Next starts StudAttendActivity
 * with that string under the attendDate extra. Calendar state is saved under one key in
 * onSaveInstanceState and read back from it on re-creation.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galbeno.newgolden_teacher_newdemo.Activity.StudAttendActivity;
import com.galbeno.newgolden_teacher_newdemo.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TakeAttendanceFragment extends Fragment {
    View v;
    private CaldroidFragment caldroidFragment;
    Date earlierDate;
    View earlierView;
    Button btn_next;
    /**
     * dateselected stays null until the first tap on a date.
     */
    String dateselected, temp_date = "";

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Attendance");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            // Written under the same key that InitCalendar reads back, so the calendar's month and
            // settings survive re-creation.
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_take_attendance, container, false);
        getActivity().setTitle("Attendance");
        btn_next = v.findViewById(R.id.btn_next);
        caldroidFragment = new CaldroidFragment();
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        }
        InitCalendar(savedInstanceState);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), StudAttendActivity.class);
                intent.putExtra("attendDate", dateselected);
                startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Creates its own CaldroidFragment and assigns it to the field, so the listener, highlight and
     * saved-state calls all act on this instance.
     */
    private void InitCalendar(Bundle savedInstanceState) {
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        caldroidFragment = new CaldroidFragment();
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        }
        // Setup caldroid as an embedded fragment
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Today is set as the latest date the calendar allows, so future days are outside the
        // selectable range.
        caldroidFragment.setMaxDate(cal.getTime());
        // Calendar.MONTH counts from 0 while Caldroid's MONTH argument counts from 1: in March
        // Calendar gives 2, so 3 is passed.
        args.putInt(caldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(caldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(caldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(caldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
        // Saved state, when there is some, stands in for these first-run arguments.
        if (savedInstanceState == null || !savedInstanceState.containsKey("CALDROID_SAVED_STATE"))
            caldroidFragment.setArguments(args);

        // The calendar is embedded as a child fragment in the calendar1 container, so it lives and
        // is restored along with this fragment.
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();

        CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // Adding zero days leaves the tapped day unchanged, so date_new and date hold the
                // same day.
                c.add(Calendar.DATE, 0);
                Date date_new = c.getTime();
                dateselected = formatter.format(date_new);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                btn_next.setVisibility(View.VISIBLE);
                // Only one date stays highlighted: the previous cell goes back to white and its
                // text color is cleared before the new cell is marked.
                if (earlierView != null) {
                    earlierView.setBackgroundColor(getResources()
                            .getColor(R.color.White));
                    caldroidFragment.clearTextColorForDate(earlierDate);
                }
                earlierView = view;
                earlierDate = date;
                // change color of selected date
                view.setBackgroundColor(getResources()
                        .getColor(R.color.Red));
                // earlierDate now holds the tapped date, so this gives the new red cell white
                // text.
                caldroidFragment.setTextColorForDate(R.color.White, earlierDate);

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
                Button leftButton = caldroidFragment.getLeftArrowButton();

            }

        };

        caldroidFragment.setCaldroidListener(listener);
    }
}
