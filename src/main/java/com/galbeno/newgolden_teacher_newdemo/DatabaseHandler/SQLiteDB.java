/*
 * Local SQLite store "teacher.db" at schema version 2, holding standards, sections and subjects
 * tables plus school notices and school events. Fresh installs get every table from onCreate;
 * devices with an older version get only the notice and event tables added by onUpgrade. The
 * remaining methods open the database on each call and either insert a ContentValues row, delete
 * every row, or return a Cursor of rows filtered by a date string for the notice and event tables.
 */
package com.galbeno.newgolden_teacher_newdemo.DatabaseHandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDB extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on devices whose file has a lower
     * version; onCreate runs only when the file does not exist yet.
     */
    public static final int version=2;
    public static final String Database="teacher.db";


    public SQLiteDB(Context context) {
        super(context, Database, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every column is text and no table has a primary key or unique constraint, so duplicate
        // rows are stored as given.
        db.execSQL("Create table standards(standard_id text,standard_name text)");
        db.execSQL("Create table sections(section_id text,section_name text,standard_id text)");
        db.execSQL("Create table subjects(subject_id text,subject_name text,standard_id text)");
        db.execSQL("Create table  SchoolNotice(" +
                "notice_date text," +
                "notice_title text," +
                "notice_description text," +
                "school_notice_img text," +
                "school_notice_imgOne text," +
                "school_notice_imgTwo text)");

        db.execSQL("Create table if not exists SchoolEvent(" +
                "event_date text," +
                "created_on text," +
                "event_title text," +
                "event_description text," +
                "school_event_img text," +
                "school_event_imgOne text," +
                "school_event_imgTwo text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any old/new version pair and only adds the two tables when absent; existing
        // tables and their rows are kept, and nothing is dropped or altered.
        db.execSQL("Create table if not exists SchoolNotice(" +
                "notice_date text," +
                "notice_title text," +
                "notice_description text," +
                "school_notice_img text," +
                "school_notice_imgOne text," +
                "school_notice_imgTwo text)");

        db.execSQL("Create table if not exists SchoolEvent(" +
                "event_date text," +
                "created_on text," +
                "event_title text," +
                "event_description text," +
                "school_event_img text," +
                "school_event_imgOne text," +
                "school_event_imgTwo text)");
    }

    /**
     * Removes all rows but keeps the table; a null where-clause means no filter.
     */
    public void deleteFromEvents() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("SchoolEvent", null, null);
    }

    /**
     * Matches created_on, not event_date, by exact text equality, so the argument must be in the
     * same format as the stored value; the caller owns and must close the returned Cursor.
     */
    public Cursor getEventsOnDate(String eventDate) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from SchoolEvent where created_on = ?",
                new String[]{String.valueOf(eventDate)});
        return cursor;
    }

    /**
     * Keys in cv must be SchoolEvent column names; the row id that insert returns is not used.
     */
    public void insertIntoEvents(ContentValues cv) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("SchoolEvent", null, cv);
    }

    public void insertIntoSchoolNotice(ContentValues cv) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert("SchoolNotice", null, cv);
    }

    /**
     * Because only % is appended, any % or _ inside the argument also acts as a LIKE wildcard, and
     * an empty argument matches every notice.
     */
    public Cursor getSchoolNoticeOnDate(String eventDate) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Prefix match: all notices whose date starts with the given value
        Cursor cursor = db.rawQuery("select * from SchoolNotice where notice_date like ?",
                new String[]{eventDate + "%"});
        return cursor;
    }

    /**
     * Clears every notice row in one call, with no filter.
     */
    public void deleteFromSchoolnotice() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("SchoolNotice", null, null);
    }

}
