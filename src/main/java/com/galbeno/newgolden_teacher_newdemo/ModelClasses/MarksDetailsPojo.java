/*
 * Stores one student's marks row as five strings set one at a time through setters, with no
 * checks, so an empty or non-numeric marks value is kept exactly as given.
 */
package com.galbeno.newgolden_teacher_newdemo.ModelClasses;

/**
 * Holds one student's marks for a test. Every field stays null until its setter is called.
 */
public class MarksDetailsPojo {

    String mark_id, student_id, student_name, rool_no, marks;

    public MarksDetailsPojo() {

    }

    public void setMark_id(String mark_id) {
        this.mark_id = mark_id;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getRool_no() {
        return rool_no;
    }

    public void setRool_no(String rool_no) {
        this.rool_no = rool_no;
    }

    /**
     * Returns the marks string as stored, or null if setMarks was never called; any numeric use
     * needs parsing first.
     */
    public String getMarks() {
        return marks;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }
}
