/*
 * Stores the fields of one MCQ test as plain strings, with no parsing or checks, so counts such as
 * no_of_que and duration reach callers exactly as they were set, null included. The fields are
 * package-private, so MCQDetailPojoOne, which extends this class in the same package, inherits
 * them and adds its own subject section id. An instance starts empty and is filled through its
 * setters one field at a time.
 */
package com.galbeno.newgolden_teacher_newdemo.ModelClasses;

/**
 * Holds one MCQ test of the teacher's list. Every field stays null until its setter is called.
 */
public class MCQDetailPojo {

    /**
     * The question count and duration are strings too: a value like "10" must be parsed by whoever
     * needs a number, and a non-numeric string is kept as given.
     */
    String test_id, teacher_id, teacher_name, std_id, sec_id, test_name, no_of_que, duration, date_of_creation, status;

    public MCQDetailPojo() {

    }

    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public void setStd_id(String std_id) {
        this.std_id = std_id;
    }

    public void setSec_id(String sec_id) {
        this.sec_id = sec_id;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getNo_of_que() {
        return no_of_que;
    }

    public void setNo_of_que(String no_of_que) {
        this.no_of_que = no_of_que;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDate_of_creation() {
        return date_of_creation;
    }

    public void setDate_of_creation(String date_of_creation) {
        this.date_of_creation = date_of_creation;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
