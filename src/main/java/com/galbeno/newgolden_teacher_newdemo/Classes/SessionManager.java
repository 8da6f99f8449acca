/*
 * Stores test, notice, MCQ and student session values as strings in a private preferences file
 * separate from PrefManager's. The two never overwrite each other even where a key name matches,
 * such as language. The constructor opens the file and one Editor that every setter and both clear
 * methods reuse. Each setter chains put and commit, so the value is persisted before it returns.
 * Every getter falls back to an empty string when its key is absent, so a caller cannot tell an
 * unset value from one saved as empty.
 */
package com.galbeno.newgolden_teacher_newdemo.Classes;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    Context context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = 0;

    public SessionManager(Context context) {
        this.context = context;
        String PREF_NAME = "ParentApp";
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public String getTest_name() {
        // Getter and setter each repeat the key as a literal. Both must change together, or the
        // getter reads an absent key and returns an empty string.
        String id_value = pref.getString("test_name",  "");
        return id_value;
    }

    public void setTest_name(String test_name) {
        editor.putString("test_name", test_name).commit();
    }
    public String getNo_que() {
        String id_value = pref.getString("no_of_que",  "");
        return id_value;
    }

    public void setNo_que(String no_que) {
        editor.putString("no_of_que", no_que).commit();
    }

    public String getDuration() {
        String id_value = pref.getString("duration",  "");
        return id_value;
    }

    public void setDuration(String duration) {
        editor.putString("duration", duration).commit();
    }
    public String getDate_creation() {
        String id_value = pref.getString("date_creation",  "");
        return id_value;
    }

    public void setDate_creation(String date_creation) {
        editor.putString("date_creation", date_creation).commit();
    }

    //setStandard Id

    public void setStandardId(String standardid) {
        // Key spelled standardId; getStandardid reads this same spelling.
        editor.putString("standardId", standardid).commit();
    }

    public String getStandardid() {
        String standardid = pref.getString("standardId", "");
        return standardid;
    }

    //Set Events Date

    public void setEventDate(String eventDate) {
        editor.putString("eventDate", eventDate).commit();
    }

    public String getEventDate() {
        String eventDate = pref.getString("eventDate", "");
        return eventDate;
    }

    //School Notice

    public void setSchoolNoticeDate(String eventDate) {
        // Stored under schoolNoticeDate, apart from the eventDate key, although the parameter has
        // the same name.
        editor.putString("schoolNoticeDate", eventDate).commit();
    }

    public String getSchoolNoticeDate() {
        String eventDate = pref.getString("schoolNoticeDate", "");
        return eventDate;
    }



    //setMcqTestId

    public void setMcqTestId(String McqTestId) {
        editor.putString("mcqtestid", McqTestId).commit();
    }

    public String getMcqTestId() {
        String McqTestId = pref.getString("mcqtestid", "");
        return McqTestId;
    }

    //setMcqSubId

    public void setMcqSubId(String mcqSubId) {
        editor.putString("mcqSubId", mcqSubId).commit();
    }

    public String getMcqSubId() {
        String mcqSubId = pref.getString("mcqSubId", "");
        return mcqSubId;
    }



    // Parent Login
    // Parentid
    public void setstudentid(String parentId) {
        // The value passed as parentId is stored under studentid and returned by getstudentid.
        editor.putString("studentid", parentId).commit();
    }

    public String getstudentid() {
        String parentId = pref.getString("studentid", "");
        return parentId;
    }

    // Student Name

    public void setstudentname(String studentname) {
        editor.putString("studentname", studentname).commit();
    }

    public String getstudentname() {
        String studentname = pref.getString("studentname", "");
        return studentname;
    }



    // Student Mobile no

    public void setstudentmobileno(String mobileno) {
        editor.putString("studentmobileno", mobileno).commit();
    }

    public String getstudentmobileno() {
        String mobileno = pref.getString("studentmobileno", "");
        return mobileno;
    }


    // Student Email

    public void setstudentemail(String email) {
        editor.putString("studentemail", email).commit();
    }

    public String getstudentemail() {
        String email = pref.getString("studentemail", "");
        return email;
    }


    // SetStudent Password

    public void setstudentpassword(String password) {
        editor.putString("studentpassword", password).commit();
    }

    public String getstudentpassword() {
        String password = pref.getString("studentpassword", "");
        return password;
    }



    // Student Language Id

    public void setlanguageId(String languageId) {
        editor.putString("languageId", languageId).commit();
    }

    public String getlanguageId() {
        String languageId = pref.getString("languageId", "");
        return languageId;
    }


    // Student Language

    public void setlanguage(String language) {
        // The language key here is independent of PrefManager's language key because the files
        // differ.
        editor.putString("language", language).commit();
    }

    public String getlanguage() {
        String language = pref.getString("language", "");
        return language;
    }


    // SetCategory


    public void setCategory(String category) {
        editor.putString("category", category).commit();
    }

    public String getCategory() {
        String category = pref.getString("category", "");
        return category;
    }


    //SetStepType

    public void setStepType(String stepType) {
        editor.putString("steptype", stepType).commit();
    }

    public String getStepType() {
        String stepType = pref.getString("steptype", "");
        return stepType;
    }


    public boolean clearDriverrevertfare() {
        // Removes only driverrevertfare, which no setter in this class writes, and returns true
        // regardless of commit's result.
        editor.remove("driverrevertfare");
        editor.commit();
        return true;
    }

    public boolean clearPreference() {
        // Clears every key in this file, including the student login values. Other preference
        // files are untouched. Returns true regardless of commit's result.
        editor.clear().commit();
        return true;
    }
}
