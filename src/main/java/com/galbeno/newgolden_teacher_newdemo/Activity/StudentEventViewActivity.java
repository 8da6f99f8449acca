package com.galbeno.newgolden_teacher_newdemo.Activity;

import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;

/** The students who viewed the event whose id is the extra "event_id". */
public class StudentEventViewActivity extends StudentListActivity {
    @Override
    String url() {
        return ConnectionUtils.URL_STUDENT_Event_VIEW;
    }

    @Override
    String param() {
        return "event_id";
    }

    @Override
    String extra() {
        return "event_id";
    }
}
