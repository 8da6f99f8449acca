/*
 * Holds one student entry as four strings: name, student id, parent id and image. The constructor
 * sets all four together, and the setters can change them one at a time.
 */
package com.galbeno.newgolden_teacher_newdemo.ModelClasses;

public class ConvoLogPojo {

    /**
     * There is no no-argument constructor, so every instance must be created with all four values,
     * and any of them may be null.
     */
    public ConvoLogPojo(String stud_name, String student_id, String parent_id, String student_image) {
        this.stud_name = stud_name;
        this.student_id = student_id;
        this.parent_id = parent_id;
        this.student_image = student_image;


    }

    String stud_name, student_id, parent_id, student_image;

    public String getStud_name() {
        return stud_name;
    }

    public void setStud_name(String stud_name) {
        this.stud_name = stud_name;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getStudent_image() {
        return student_image;
    }

    public void setStudent_image(String student_image) {
        this.student_image = student_image;
    }


}
