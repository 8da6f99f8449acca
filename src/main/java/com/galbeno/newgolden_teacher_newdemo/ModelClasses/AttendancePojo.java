/*
 * A holder filled through setters, whose readable values are the student id, name, roll number,
 * presence status and parent id; gender, standard and section have setters only.
 */
package com.galbeno.newgolden_teacher_newdemo.ModelClasses;

/**
 * Holds one student row of the attendance list. Every field stays null until its setter is called.
 */
public class AttendancePojo {

    /**
     * Package-private strings, the presence status among them; each setter stores its value as
     * given.
     */
    String stud_id, name, gender, roll_no, standard, section, presenty_status, parent_id;

    public AttendancePojo() {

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

    public String getPresenty_status() {
        return presenty_status;
    }

    public void setPresenty_status(String presenty_status) {
        this.presenty_status = presenty_status;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }
}
