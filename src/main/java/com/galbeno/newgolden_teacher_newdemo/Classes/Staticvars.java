/*
 * Process-wide mutable static strings, shared by any code that reads or assigns them.
 */
package com.galbeno.newgolden_teacher_newdemo.Classes;

public class Staticvars {
    public static String title = "Home";
    public static String notificationSubtitle = "";
}
