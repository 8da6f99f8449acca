/*
 * Holds the C2D_MESSAGE permission name as one string constant for code.
 */
package com.galbeno.newgolden_teacher_newdemo;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.galbeno.newgolden_teacher_newdemo.permission.C2D_MESSAGE";
    }
}
