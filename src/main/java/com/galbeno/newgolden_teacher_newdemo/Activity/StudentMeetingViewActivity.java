package com.galbeno.newgolden_teacher_newdemo.Activity;

import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;

/** The students who viewed the lecture link whose id is the extra "assignment_id" (sent as "notice_id"). */
public class StudentMeetingViewActivity extends StudentListActivity {
    @Override
    String url() {
        return ConnectionUtils.URL_STUDENT_Meeting_VIEW;
    }

    @Override
    String param() {
        return "notice_id";
    }
}
