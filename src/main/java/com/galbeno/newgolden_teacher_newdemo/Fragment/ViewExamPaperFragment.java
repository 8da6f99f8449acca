/*
 * Inflates the fragment_view_exam_paper layout and returns it, with no data loading, listeners or
 * state of its own.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeno.newgolden_teacher_newdemo.R;

public class ViewExamPaperFragment extends Fragment {

    View v;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container.
        return inflater.inflate(R.layout.fragment_view_exam_paper, container, false);
    }
}
