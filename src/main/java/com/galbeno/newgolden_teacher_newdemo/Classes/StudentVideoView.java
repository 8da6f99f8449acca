/*
 * Plain data holder for one student name, read and written through its getter and setter.
 */
package com.galbeno.newgolden_teacher_newdemo.Classes;

public class StudentVideoView {

    String student_name;

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }
}
