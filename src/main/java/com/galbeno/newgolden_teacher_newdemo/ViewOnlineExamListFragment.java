/*
 * Only inflates fragment_view_online_exam_list into the container without attaching it. It holds
 * no fields, loads no data and sets no listeners, so any content comes from the layout itself.
 */
package com.galbeno.newgolden_teacher_newdemo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewOnlineExamListFragment extends Fragment {



    public ViewOnlineExamListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_view_online_exam_list, container, false);
    }
}
