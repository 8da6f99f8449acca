/*
 * Describes one class test as thirteen strings, filled through setters after the empty
 * constructor; nothing is parsed or validated. Standard, section and subject each come as an id
 * and a name set by separate calls, so a caller that sets only one half of a pair leaves the other
 * null.
 */
package com.galbeno.newgolden_teacher_newdemo.ModelClasses;

/**
 * Holds one class test of the teacher's list. Every field stays null until its setter is called.
 */
public class TestDetailPojo {

    /**
     * The fields are package-private, so code in this package can reach them directly, bypassing
     * the accessors.
     */
    String test_id, teacher_id, teacher_name, standard_id, standard, section_id, section_name, test_title, test_description, subject_id, subject_name, test_mark, test_date;

    public TestDetailPojo() {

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

    public String getStandard_id() {
        return standard_id;
    }

    public void setStandard_id(String standard_id) {
        this.standard_id = standard_id;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public String getTest_title() {
        return test_title;
    }

    public void setTest_title(String test_title) {
        this.test_title = test_title;
    }

    public void setTest_description(String test_description) {
        this.test_description = test_description;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    /**
     * The mark total is a string: a value such as "50" must be parsed before any arithmetic, and a
     * non-numeric value is stored unchanged.
     */
    public String getTest_mark() {
        return test_mark;
    }

    public void setTest_mark(String test_mark) {
        this.test_mark = test_mark;
    }

    /**
     * The test date is returned in the form it was set, so ordering tests by date needs the caller
     * to parse it.
     */
    public String getTest_date() {
        return test_date;
    }

    public void setTest_date(String test_date) {
        this.test_date = test_date;
    }
}
