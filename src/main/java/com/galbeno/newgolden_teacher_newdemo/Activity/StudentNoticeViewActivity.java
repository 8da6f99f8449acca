package com.galbeno.newgolden_teacher_newdemo.Activity;

import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;

/** The students who viewed the notice whose id is the extra "assignment_id" (sent as "notice_id"). */
public class StudentNoticeViewActivity extends StudentListActivity {
    @Override
    String url() {
        return ConnectionUtils.URL_STUDENT_Notice_VIEW;
    }

    @Override
    String param() {
        return "notice_id";
    }
}
