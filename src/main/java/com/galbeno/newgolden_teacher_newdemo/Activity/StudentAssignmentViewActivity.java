package com.galbeno.newgolden_teacher_newdemo.Activity;

import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;

/** The students who viewed the assignment whose id is the extra "assignment_id". */
public class StudentAssignmentViewActivity extends StudentListActivity {
    @Override
    String url() {
        return ConnectionUtils.URL_STUDENT_ASSIGNMENT_VIEW;
    }
}
