package com.galbeno.newgolden_teacher_newdemo.Classes;

public class WebServices {
    public static final String BASE_URL = "https://quizapp.example/webdir/android_webservice/student/";

    /**
     * Parent login endpoint, built from BASE_URL when the class loads.
     */
    public static final String ParentStudent = BASE_URL + "parentlogin.php";
}
