/*
 * Fragment that only inflates the attendance preview list layout, with no data loading, listeners
 * or state of its own.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeno.newgolden_teacher_newdemo.R;

public class AttendancePreviewListFragment extends Fragment {

    /**
     * Empty public constructor so the framework can recreate the fragment.
     */
    public AttendancePreviewListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attendance_preview_list, container, false);
    }

}
