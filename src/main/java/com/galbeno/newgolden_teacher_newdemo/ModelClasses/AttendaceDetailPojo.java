/*
 * A plain holder filled through setters. Only five values can be read back through getters: the
 * student id, name, status, roll number and total student count. The class, date, attendance id
 * and the two totals have setters only.
 */
package com.galbeno.newgolden_teacher_newdemo.ModelClasses;

/**
 * Holds one student's attendance row for a class on one date. Every field stays null (the ints 0) until its setter is called.
 */
public class AttendaceDetailPojo {

    /**
     * Package-private, so classes in ModelClasses can read them directly; total_student is kept as
     * a string, while the absent and present totals are ints.
     */
    String attendance_id, standard_id, standard, section_id, section_name, student_id, student_name, attendance_date, status, roll_no, total_student;
    /**
     * Both stay 0 until set, and nothing here checks them against total_student.
     */
    int total_absent, total_present;

    public AttendaceDetailPojo() {

    }

    public void setAttendance_id(String attendance_id) {
        this.attendance_id = attendance_id;
    }

    public void setStandard_id(String standard_id) {
        this.standard_id = standard_id;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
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

    public void setAttendance_date(String attendance_date) {
        this.attendance_date = attendance_date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRoll_no() {
        return roll_no;
    }

    public void setRoll_no(String roll_no) {
        this.roll_no = roll_no;
    }

    public String getTotal_student() {
        return total_student;
    }

    /**
     * Stored as given; nothing here turns it into a number.
     */
    public void setTotal_student(String total_student) {
        this.total_student = total_student;
    }

    public void setTotal_absent(int total_absent) {
        this.total_absent = total_absent;
    }

    public void setTotal_present(int total_present) {
        this.total_present = total_present;
    }
}
