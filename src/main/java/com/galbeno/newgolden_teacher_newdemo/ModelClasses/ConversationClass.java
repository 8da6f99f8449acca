package com.galbeno.newgolden_teacher_newdemo.ModelClasses;

/**
 * Holds one message of a conversation with a student's parent. Every field stays null until its setter is called.
 */
public class ConversationClass {

    String message, student_id, student_name, msg_by, created_on;

    public ConversationClass() {

    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getMsg_by() {
        return msg_by;
    }

    public void setMsg_by(String msg_by) {
        this.msg_by = msg_by;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }
}
