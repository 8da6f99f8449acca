package com.galbeno.newgolden_teacher_newdemo.ModelClasses;

/**
 * Holds one MCQ test together with its subject section id. Every field stays null until its setter is called.
 */
public class MCQDetailPojoOne extends MCQDetailPojo {

    String subject_sec_id;

    public MCQDetailPojoOne() {
    }

    public String getSubject_sec_id() {
        return subject_sec_id;
    }

    public void setSubject_sec_id(String subject_sec_id) {
        this.subject_sec_id = subject_sec_id;
    }
}
