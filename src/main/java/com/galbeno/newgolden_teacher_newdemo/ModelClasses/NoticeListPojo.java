/*
 * Carries one notice-like record as fifteen strings, filled through setters after the no-argument
 * constructor, with no checks on any value. Standard and section are each held twice, once as an
 * id and once as a name. The two halves of each pair are set by separate calls, so nothing keeps
 * an id and its name in step.
 */
package com.galbeno.newgolden_teacher_newdemo.ModelClasses;

/**
 * Holds one notice, meeting or calendar entry. Every field stays null until its setter is called.
 */
public class NoticeListPojo {

    /**
     * The fifteen fields share one declaration and are package-private, so other classes in this
     * package can read and write them without going through the accessors.
     */
    String student_name, student_id, standard_id, standard, section_id, section_name, notice_date, notice_title, notice_description, teacher_id, teacher_name, notice_image, teacher_notice_id, notice_imageOne, notice_imageTwo;

    public NoticeListPojo() {

    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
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

    /**
     * The date is kept as a string in whatever form it was set, so sorting or comparing notices by
     * date needs parsing by the caller.
     */
    public String getNotice_date() {
        return notice_date;
    }

    public void setNotice_date(String notice_date) {
        this.notice_date = notice_date;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public void setNotice_title(String notice_title) {
        this.notice_title = notice_title;
    }

    public String getNotice_description() {
        return notice_description;
    }

    public void setNotice_description(String notice_description) {
        this.notice_description = notice_description;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    /**
     * The three image slots, notice_image, notice_imageOne and notice_imageTwo, are independent:
     * setting one does not touch the others, and each stays null until it is set.
     */
    public String getNotice_image() {
        return notice_image;
    }

    public void setNotice_image(String notice_image) {
        this.notice_image = notice_image;
    }

    /**
     * The notice id is a string like every other field, so compare it with equals rather than as a
     * number.
     */
    public String getTeacher_notice_id() {
        return teacher_notice_id;
    }

    public void setTeacher_notice_id(String teacher_notice_id) {
        this.teacher_notice_id = teacher_notice_id;
    }

    public String getNotice_imageOne() {
        return notice_imageOne;
    }

    public void setNotice_imageOne(String notice_imageOne) {
        this.notice_imageOne = notice_imageOne;
    }

    public String getNotice_imageTwo() {
        return notice_imageTwo;
    }

    public void setNotice_imageTwo(String notice_imageTwo) {
        this.notice_imageTwo = notice_imageTwo;
    }
}
