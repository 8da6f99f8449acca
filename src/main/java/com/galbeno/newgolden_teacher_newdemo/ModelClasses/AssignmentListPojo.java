/*
 * Holds one assignment record as plain strings: the assignment's own id, title, detail, dates and
 * images, plus the ids and names of the standard, section and subject it belongs to. Nothing is
 * parsed or checked. Callers fill it through the setters and read it back through the getters.
 * Each accessor pair touches exactly one field, so any string, including null, is stored and
 * returned as given.
 */
package com.galbeno.newgolden_teacher_newdemo.ModelClasses;

public class AssignmentListPojo {
    /**
     * Fields are package-private, so classes in this package can also read or write them directly
     * and bypass the setters. assign_date and assignment_date are separate fields, as are
     * assignment_image and the two numbered image fields; setting one never updates the other.
     */
    String assignment_id, standard_id,section_id,assign_date, section_name,standard,subject_id, assignment_imageOne,assignment_imageTwo;
    String subject_name, assignment_date, assignment_detail, assignment_image,assignment_title;

    /**
     * Leaves every field null, so a getter returns null for anything not yet set.
     */
    public AssignmentListPojo() {

    }

    public String getAssignment_imageOne() {
        return assignment_imageOne;
    }

    public String getAssignment_imageTwo() {
        return assignment_imageTwo;
    }

    public void setAssignment_imageOne(String assignment_imageOne) {
        this.assignment_imageOne = assignment_imageOne;
    }

    public void setAssignment_imageTwo(String assignment_imageTwo) {
        this.assignment_imageTwo = assignment_imageTwo;
    }

    public String getAssign_date() {
        return assign_date;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getAssignment_title() {
        return assignment_title;
    }

    public void setAssignment_title(String assignment_title) {
        this.assignment_title = assignment_title;
    }

    public void setAssign_date(String assign_date) {
        this.assign_date = assign_date;
    }

    public String getAssignment_id() {
        return assignment_id;
    }

    public void setAssignment_id(String assignment_id) {
        this.assignment_id = assignment_id;
    }

    public String getStandard_id() {
        return standard_id;
    }

    public void setStandard_id(String standard_id) {
        this.standard_id = standard_id;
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

    public String getSubject_id() {
        return subject_id;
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

    public String getAssignment_date() {
        return assignment_date;
    }

    public void setAssignment_date(String assignment_date) {
        this.assignment_date = assignment_date;
    }

    public String getAssignment_detail() {
        return assignment_detail;
    }

    public String getAssignment_image() {
        return assignment_image;
    }

    public void setAssignment_image(String assignment_image) {
        this.assignment_image = assignment_image;
    }

    public void setAssignment_detail(String assignment_detail) {
        this.assignment_detail = assignment_detail;
    }
}
