/*
 * Lets the user pick today or an earlier day on a Caldroid month calendar hosted as a child
 * fragment, then opens AttendancePreviewActivity for that day. InitCalendar sets the calendar up,
 * and its listener stores the chosen day as a yyyy-MM-dd string in dateselected and highlights
 * that cell. The next button sends the string along with check_value "1". Calendar state is saved
 * into the outgoing Bundle under CALDROID_SAVED_STATE and restored from it when the fragment is
 * recreated.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galbeno.newgolden_teacher_newdemo.Activity.AttendancePreviewActivity;
import com.galbeno.newgolden_teacher_newdemo.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ViewAttendanceFragment extends Fragment {
    View v;
    /**
     * earlierDate and earlierView remember the last highlighted cell so the next selection can
     * undo its colors.
     */
    Date earlierDate;
    View earlierView;
    Button btn_next;
    String temp_date = "";
    /**
     * Stays null until a date is tapped, so the next button's intent carries null before any
     * selection.
     */
    String dateselected;
    private CaldroidFragment caldroidFragment;

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Attendance");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            // The key must match the one the restore calls read back in onCreateView and
            // InitCalendar.
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_view_attendance, container, false);

        getActivity().setTitle("Attendance");


        btn_next = (Button) v.findViewById(R.id.btn_next);


        // InitCalendar builds its own instance and assigns it to the same field, so the instance
        // made here is replaced before it is ever added.
        caldroidFragment = new CaldroidFragment();
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        }

        InitCalendar(savedInstanceState);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AttendancePreviewActivity.class);
                i.putExtra("attendance_date", dateselected);
                i.putExtra("check_value", "1");

                startActivity(i);
            }
        });

        return v;
    }

    private void InitCalendar(Bundle savedInstanceState) {

        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        // This is the instance that is added to the layout and receives the listener.
        caldroidFragment = new CaldroidFragment();

        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        }


        // Setup arguments
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();


        // Limits selection to the current day and earlier.
        caldroidFragment.setMaxDate(cal.getTime());


        // Calendar.MONTH counts from 0 while this argument counts from 1, so March, index 2, is
        // passed as 3.
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", true);


        // Saved state, when there is some, stands in for these first-run arguments.
        if (savedInstanceState == null || !savedInstanceState.containsKey("CALDROID_SAVED_STATE"))
            caldroidFragment.setArguments(args);

        // The child fragment manager nests the calendar inside this fragment's own view at
        // R.id.calendar1.
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();

        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {

                Calendar datecheck = Calendar.getInstance();

                datecheck.setTime(date);


                // Adding zero days leaves the date unchanged, so dateselected is the tapped date
                // itself.
                datecheck.add(Calendar.DATE, 0);

                Date startcheckdate = datecheck.getTime();


                dateselected = formatter.format(startcheckdate);
                new SimpleDateFormat("yyyy-MM-dd");

                // Shown once a date has been picked.
                btn_next.setVisibility(View.VISIBLE);


                // Only the previous cell is reset to a white background with default text, so at
                // most one cell is highlighted at a time.
                if (earlierView != null) {
                    earlierView.setBackgroundColor(getResources().getColor(R.color.White));
                    caldroidFragment.clearTextColorForDate(earlierDate);
                }

                earlierView = view;
                earlierDate = date;

                // The new cell gets a red background and its date is set to white text through
                // Caldroid.
                view.setBackgroundColor(getResources().getColor(R.color.Red));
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


                View btnLeft = caldroidFragment.getLeftArrowButton();


            }

        };

        // Setup Caldroid
        caldroidFragment.setCaldroidListener(listener);
    }


}
