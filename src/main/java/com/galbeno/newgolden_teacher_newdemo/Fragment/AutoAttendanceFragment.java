package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeno.newgolden_teacher_newdemo.Activity.StudAutoAttendActivity;

/**
 * The calendar of TakeAttendanceFragment (days up to today); "Next" opens StudAutoAttendActivity,
 * which presets each student from the "in" status, with the picked day as "attendDate".
 */
public class AutoAttendanceFragment extends TakeAttendanceFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), StudAutoAttendActivity.class);
                intent.putExtra("attendDate", dateselected);
                startActivity(intent);
            }
        });
        return view;
    }
}
