/*
 * Holds one student row as seven strings set one at a time, without checks. The marks field sits
 * beside the identity fields, so one object carries both the student and a score.
 */
package com.galbeno.newgolden_teacher_newdemo.ModelClasses;

/**
 * Holds one student row of the marks entry list. Every field stays null until its setter is called.
 */
public class StudentDetails {

    String stud_id, name, gender, roll_no, standard, section, marks;

    public StudentDetails() {

    }

    public String getStud_id() {
        return stud_id;
    }

    public void setStud_id(String stud_id) {
        this.stud_id = stud_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRoll_no() {
        return roll_no;
    }

    public void setRoll_no(String roll_no) {
        this.roll_no = roll_no;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Returns marks exactly as set, or null if setMarks was never called, so a row not yet given
     * marks reads as null rather than as an empty string.
     */
    public String getMarks() {
        return marks;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }
}
