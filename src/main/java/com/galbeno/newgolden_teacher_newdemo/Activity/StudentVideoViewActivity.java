package com.galbeno.newgolden_teacher_newdemo.Activity;

import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;

/** The students who viewed the video whose id is the extra "assignment_id". */
public class StudentVideoViewActivity extends StudentListActivity {
    @Override
    String url() {
        return ConnectionUtils.URL_STUDENT_VIDEO_VIEW;
    }
}
