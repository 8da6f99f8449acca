/*
 * Robolectric tests for the notice screens in the drawer's Notice group, plus helpers that
 * MeetingTest also uses. Tests create uniquely titled notices through the form, optionally with a
 * generated PNG chosen through the app's file picker. They then find the notice's row in the
 * reloaded View Notice list to view, edit, delete, forward or list its viewers, and check the fake
 * server's notice and notification tables and uploaded files. Native graphics mode is used so that
 * bitmaps are actually encoded and decoded, which the PNG byte checks and the waits for a loaded
 * image rely on. The principal/admin tests also drive the Caldroid calendar to reach a day's list.
 */
package com.galbeno.newgolden_teacher_newdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeno.newgolden_teacher_newdemo.Activity.EditNoticeActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.HomeActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.NoticeDetailActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.NoticeForwardActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudentNoticeViewActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.ViewImageActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.Staticvars;
import com.galbeno.newgolden_teacher_newdemo.Fragment.SchoolNoticeExpandFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.SchoolNoticeFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.School_Notice_DetailFragment;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;
import com.roomorama.caldroid.DateGridFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Notices, through the drawer's Notice group. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticeTest extends AppTestBase {

    @Test
    public void createNoticeWithImage() throws Exception {
        HomeActivity home = login();
        String title = "Picnic " + System.nanoTime();
        // Filled with a first image, so the upload path is exercised.
        View v = fillNotice(home, title, true);
        click(v, R.id.btn_create);
        waitForMessage("Notice send successfully!");
        JSONObject row = server.db.find("notice", "notice_title", title);
        assertEquals("1", row.getString("standard_id"));
        assertEquals("2", row.getString("section_id"));
        // The section's name is stored alongside its id.
        assertEquals("B", row.getString("section_name"));
        assertEquals("Details of " + title, row.getString("notice_description"));
        // Only the first image was picked, so the other image field is an empty string.
        assertEquals("", row.getString("notice_imageOne"));
        // Downloads the uploaded file from the server's notice path; a PNG signature starts with
        // byte 0x89 followed by 'P'.
        byte[] png = fetch(ConnectionUtils.NOTICE_PATH + row.getString("notice_image"));
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        // The notification row is written asynchronously after the reply.
        waitFor(() -> !server.db.where("notification", "title", title).isEmpty());
        assertEquals("noticenotification", server.db.find("notification", "title", title).getString("file"));
        // After a successful send the form is cleared.
        assertEquals("", ((TextView) v.findViewById(R.id.et_notice_title)).getText().toString());
    }

    @Test
    public void createNoticeChecks() {
        HomeActivity home = login();
        View v = openDrawer(home, "Notice", "Create Notice").getView();
        // Records the table size so the test can prove that the refused submits stored nothing.
        int before = server.db.table("notice").size();
        click(v, R.id.btn_create);
        assertEquals("Please Select Class", ShadowToast.getTextOfLatestToast());
        select(v.findViewById(R.id.sp_class), "5th");
        click(v, R.id.btn_create);
        assertEquals("Please Select Section", ShadowToast.getTextOfLatestToast());
        select(v.findViewById(R.id.sp_section), "A");
        type(v, R.id.et_notice_title, "T");
        type(v, R.id.et_notice_detail, "D");
        // Title and details are filled, yet the missing date is still reported, on the date field.
        click(v, R.id.btn_create);
        assertEquals(home.getString(R.string.date_error), error(v, R.id.et_date));
        pickToday(v);
        // With the date set, emptying the title gives the title error; then an empty details field
        // gives the details error.
        type(v, R.id.et_notice_title, "");
        click(v, R.id.btn_create);
        assertEquals(home.getString(R.string.empty), error(v, R.id.et_notice_title));
        type(v, R.id.et_notice_title, "T");
        type(v, R.id.et_notice_detail, "");
        click(v, R.id.btn_create);
        assertEquals(home.getString(R.string.empty), error(v, R.id.et_notice_detail));
        // Lets any stray request finish before the count is compared.
        settle();
        assertEquals(before, server.db.table("notice").size());
    }

    @Test
    public void viewNoticeDetailAndImage() throws Exception {
        HomeActivity home = login();
        ListView list = noticeList(home);
        List<JSONObject> mine = server.db.where("notice", "teacher_id", "1");
        // The list shows every notice of teacher_id 1.
        assertEquals(mine.size(), list.getAdapter().getCount());
        // The first row is the last row stored, so the list shows the newest notice first.
        assertEquals(mine.get(mine.size() - 1).getString("notice_title"), text(list.getAdapter().getView(0, null, list), R.id.tv_title));
        View row = row(list, "Parent-teacher meeting");
        assertEquals("Standard: 5th", ((TextView) row.findViewById(R.id.tv_standard)).getText().toString());
        assertTrue(row.performClick());
        NoticeDetailActivity detail = next(home, NoticeDetailActivity.class);
        assertEquals("Notice Detail", detail.getTitle().toString());
        assertEquals("Parents of 5th A are invited on Saturday at 10 am.", text(detail, R.id.tv_notice_details));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_image).getVisibility());
        // A missing second image leaves its view INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.iv_imageOne).getVisibility());
        click(detail, R.id.iv_image);
        ViewImageActivity image = next(detail, ViewImageActivity.class);
        // The image screen gets the full file URL in the "imgur" extra, made of NOTICE_PATH and
        // the file name.
        assertEquals(ConnectionUtils.NOTICE_PATH + "n1.png", image.getIntent().getStringExtra("imgur"));
        // The image loads asynchronously, so the test waits for a drawable.
        waitFor(() -> shown(image).getDrawable() != null);
    }

    @Test
    public void editNotice() throws Exception {
        HomeActivity home = login();
        String title = "Edit me " + System.nanoTime();
        createNotice(home, title, false);
        click(row(noticeList(home), title), R.id.iv_edit);
        EditNoticeActivity edit = next(home, EditNoticeActivity.class);
        // The edit screen shows the notice's section as created by fillNotice.
        assertEquals("Section: B", text(edit, R.id.tv_section));
        type(edit, R.id.et_notice_title, title + " v2");
        type(edit, R.id.et_notice_detail, "Changed");
        // Picks a file through the second image button, which is stored as notice_imageTwo.
        pickImage(edit.findViewById(android.R.id.content), R.id.btn_select_imageTwo);
        click(edit, R.id.btn_update);
        waitForToast("Notice Updated!");
        assertTrue(edit.isFinishing());
        JSONObject row = server.db.find("notice", "notice_title", title + " v2");
        assertEquals("Changed", row.getString("notice_description"));
        // The notice was created without an image, so the first image field stays empty after the
        // edit.
        assertEquals("", row.getString("notice_image"));
        assertEquals((byte) 0x89, fetch(ConnectionUtils.NOTICE_PATH + row.getString("notice_imageTwo"))[0]);
        assertNotNull(row(noticeList(home), title + " v2"));
    }

    @Test
    public void deleteNotice() throws Exception {
        HomeActivity home = login();
        String title = "Delete me " + System.nanoTime();
        createNotice(home, title, false);
        ListView list = noticeList(home);
        int count = list.getAdapter().getCount();
        click(row(list, title), R.id.iv_delete);
        Dialog confirm = waitForDialog();
        assertEquals("Delete?", ((TextView) confirm.findViewById(R.id.tvsure)).getText().toString());
        assertTrue(confirm.findViewById(R.id.btnlogout).performClick());
        waitForToast("Notice Deleted!");
        assertNull(server.db.find("notice", "notice_title", title));
        waitFor(() -> list.getAdapter().getCount() == count - 1);
        assertNull(row(list, title));
    }

    @Test
    public void forwardNotice() throws Exception { // also forwarding the same notice twice
        HomeActivity home = login();
        String title = "Forward me " + System.nanoTime();
        createNotice(home, title, true);
        // Keeps the stored image name so the forwarded copy can be compared with it.
        String image = server.db.find("notice", "notice_title", title).getString("notice_image");
        click(row(noticeList(home), title), R.id.iv_forward);
        NoticeForwardActivity forward = next(home, NoticeForwardActivity.class);
        View v = forward.findViewById(android.R.id.content);
        click(v, R.id.btn_create);
        // The forward screen checks class and then section before sending, by toast.
        assertEquals("Please Select Class", ShadowToast.getTextOfLatestToast());
        select(v.findViewById(R.id.sp_class), "6th");
        click(v, R.id.btn_create);
        assertEquals("Please Select Section", ShadowToast.getTextOfLatestToast());
        select(v.findViewById(R.id.sp_section), "A");
        click(v, R.id.btn_create);
        waitForMessage("Notice successfully Forwarded!");
        JSONObject copy = null;
        for (JSONObject o : server.db.where("notice", "notice_title", title))
            if (o.getString("standard_id").equals("2")) copy = o;
        assertEquals("3", copy.getString("section_id"));
        // The copy points at the same image file instead of uploading a new one.
        assertEquals(image, copy.getString("notice_image"));
        // Waits for both the forward's own notification tag and a second notification under the
        // title.
        waitFor(() -> !server.db.where("notification", "file", "forwardnoticenotification").isEmpty()
                && server.db.where("notification", "title", title).size() == 2);
        click(v, R.id.btn_create);
        waitForToast("Test for this subject already Assign");
        ListView list = noticeList(home);
        assertEquals(1, rowsUnder(list, title, "Standard: 6th"));
    }

    @Test
    public void viewedBy() throws Exception { // also a notice nobody viewed
        HomeActivity home = login();
        click(row(noticeList(home), "Parent-teacher meeting"), R.id.iv_view);
        StudentNoticeViewActivity viewed = next(home, StudentNoticeViewActivity.class);
        ListView students = viewed.findViewById(R.id.lv_list);
        waitFor(() -> students.getAdapter() != null);
        // The seeded notice has two viewers, with the first of them listed first.
        assertEquals(2, students.getAdapter().getCount());
        assertEquals("Aarav Kulkarni", text(students.getAdapter().getView(0, null, students), R.id.tv_name));
        assertEquals(View.GONE, viewed.findViewById(R.id.txt_error).getVisibility());

        // A fresh notice has no viewers, which covers the empty case.
        String title = "Unread " + System.nanoTime();
        createNotice(home, title, false);
        click(row(noticeList(home), title), R.id.iv_view);
        StudentNoticeViewActivity none = next(home, StudentNoticeViewActivity.class);
        ListView empty = none.findViewById(R.id.lv_list);
        waitFor(() -> empty.getAdapter() != null);
        assertEquals(0, empty.getAdapter().getCount());
        // An empty viewer list shows the error text instead.
        assertEquals(View.VISIBLE, none.findViewById(R.id.txt_error).getVisibility());
    }

    @Test
    public void principalNotices() throws Exception {
        // Setting this subtitle before login makes the home screen open the principal/admin notice
        // list directly, as the next assertions check.
        Staticvars.notificationSubtitle = "Principal/Admin Notice";
        HomeActivity home;
        try {
            home = login();
        } finally {
            // Reset in finally so later logins open the normal screen even if login throws.
            Staticvars.notificationSubtitle = "";
        }
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof SchoolNoticeFragment);
        View v = shown.getView();
        ListView list = v.findViewById(R.id.ListView_SchoolNotice);
        waitFor(() -> list.getAdapter() != null);
        // The list is hidden until its label is tapped, and the calendar is hidden once the list
        // is shown.
        assertEquals(View.GONE, list.getVisibility());
        click(v, R.id.txtList_SchoolNotice);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.SchoolNoticetCalendar).getVisibility());
        // The list holds every school_notice row.
        assertEquals(server.db.table("school_notice").size(), list.getAdapter().getCount());
        // School rows title their items in txtSchoolNoticeTitle, so EventTest's row lookup with an
        // explicit id is used instead of the tv_title one here.
        assertTrue(EventTest.row(list, R.id.txtSchoolNoticeTitle, "School reopens").performClick());
        settle();
        Fragment expand = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(expand instanceof SchoolNoticeExpandFragment);
        assertEquals("Notice : The new term starts on 10 June.", text(expand.getView(), R.id.txtNoticeDetails1));
        assertEquals(View.VISIBLE, expand.getView().findViewById(R.id.imgTeacherNotice).getVisibility());
        // Only the first image is set, so the second image view is INVISIBLE.
        assertEquals(View.INVISIBLE, expand.getView().findViewById(R.id.imgTeacherNoticeOne).getVisibility());
        click(expand.getView(), R.id.imgTeacherNotice);
        ViewImageActivity image = next(home, ViewImageActivity.class);
        // School notice images are served from schoolNoticeImageUrl, not from NOTICE_PATH.
        assertEquals(ConnectionUtils.schoolNoticeImageUrl + "sn1.png", image.getIntent().getStringExtra("imgur"));
        waitFor(() -> shown(image).getDrawable() != null);

        // the calendar: a marked date opens that day's notices
        assertMarkedDayLists(openDrawer(home, "Notice", "Principal/Admin Notice"), "2024-06-05", "School reopens");
    }

    // ---- helpers ----

    /** On a principal/admin list's calendar, the date is marked and a tap lists that day's only item, title. */
    static void assertMarkedDayLists(Fragment screen, String date, String title) throws Exception {
        // Waits until the list has loaded, which is when the calendar is expected to carry its
        // marks.
        waitFor(() -> ((ListView) screen.getView().findViewById(R.id.ListView_SchoolNotice)).getAdapter() != null);
        HomeActivity home = (HomeActivity) screen.getActivity();
        // The calendar is a child fragment of the screen, held in the SchoolNoticetCalendar
        // container.
        CaldroidFragment calendar = (CaldroidFragment) screen.getChildFragmentManager().findFragmentById(R.id.SchoolNoticetCalendar);
        Date day = new SimpleDateFormat("yyyy-MM-dd").parse(date);
        // A marked date has a background in the calendar's map, keyed by the DateTime that
        // CalendarHelper makes from the Date.
        assertNotNull(calendar.getBackgroundForDateTimeMap().get(CalendarHelper.convertDateToDateTime(day)));
        clickDate(calendar, day);
        settle();
        // Tapping a marked day replaces content_frame with the day's detail list.
        Fragment detail = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(detail instanceof School_Notice_DetailFragment);
        ListView dayList = detail.getView().findViewById(R.id.lv_notice_list);
        // The day holds exactly one item, whose title must match the one given.
        assertEquals(1, dayList.getAdapter().getCount());
        assertEquals(title, text(dayList.getAdapter().getView(0, null, dayList), R.id.txtSchoolNoticeTitle));
    }

    /** Moves the calendar to day's month and taps that day's cell. */
    static void clickDate(CaldroidFragment calendar, Date day) {
        // Moves the pager to the day's month; settle lets the page rebind.
        calendar.moveToDate(day);
        settle();
        // The pager cycles through NUMBER_OF_PAGES grid fragments, so the current item modulo that
        // count gives the shown page; with 4 pages, for example, item 1001 maps to fragment 1.
        DateGridFragment page = calendar.getFragments().get(calendar.getDateViewPager().getCurrentItem() % CaldroidFragment.NUMBER_OF_PAGES);
        GridView grid = page.getGridView();
        CaldroidGridAdapter cells = (CaldroidGridAdapter) grid.getAdapter();
        // The grid can include days of the months around it, so the position comes from the cell
        // list, not from the day number.
        int pos = cells.getDatetimeList().indexOf(CalendarHelper.convertDateToDateTime(day));
        // performItemClick returns true only when the grid has an item click listener, so this
        // also proves the calendar reacts to taps.
        assertTrue(grid.performItemClick(cells.getView(pos, null, grid), pos, pos));
    }

    static ImageView shown(ViewImageActivity a) {
        // The image screen's first content child is the ImageView that shows the loaded image.
        return (ImageView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Opens Create Notice and fills 5th B, today, title, details and (optionally) a first image. */
    static View fillNotice(HomeActivity home, String title, boolean image) {
        View v = openDrawer(home, "Notice", "Create Notice").getView();
        select(v.findViewById(R.id.sp_class), "5th");
        select(v.findViewById(R.id.sp_section), "B");
        pickToday(v);
        type(v, R.id.et_notice_title, title);
        type(v, R.id.et_notice_detail, "Details of " + title);
        // Only when requested; editNotice and the plain createNotice calls leave the image out.
        if (image) pickImage(v, R.id.btn_select_image);
        return v;
    }

    static void createNotice(HomeActivity home, String title, boolean image) {
        click(fillNotice(home, title, image), R.id.btn_create);
        // Waits for the confirmation message so the notice is stored before the caller opens the
        // list.
        waitForMessage("Notice send successfully!");
    }

    /** Opens View Notice and waits for its list. */
    static ListView noticeList(HomeActivity home) {
        // Opens the drawer entry again so the list is rebuilt from the current server rows.
        return listOf(openDrawer(home, "Notice", "View Notice"), R.id.lv_notice_list);
    }

    /** The bound row whose title is the given one, or null. */
    static View row(ListView list, String title) {
        // Binds each row fresh with a null convertView and returns the first row whose tv_title
        // matches.
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            if (title.equals(text(row, R.id.tv_title))) return row;
        }
        return null;
    }

    /** How many rows are titled title and show standard (a forward adds one row per class). */
    static int rowsUnder(ListView list, String title, String standard) {
        int n = 0;
        // Counts matches on both title and standard label, because a forward adds a second row
        // with the same title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(text(row, R.id.tv_title)) && text(row, R.id.tv_standard).equals(standard)) n++;
        }
        return n;
    }

    static void pickToday(View root) {
        // Picks a date on the date field, then checks that it shows today in yyyy-MM-dd form.
        pickDate(root, R.id.et_date);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(root, R.id.et_date));
    }

    /** Puts a PNG in Pictures, grants storage, and picks it through the image button's picker. */
    static void pickImage(View root, int button) {
        // Grants storage access, which the picker needs before it lists the Pictures folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The nanoTime name keeps each picked file distinct from files left by earlier calls.
        File png = new File(dir, "photo" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xFF3366CC);
            // PNG is lossless, so the quality argument does not change the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Dating the file a minute ahead makes it the newest, and the picker lists it first, as
        // the next assertion checks.
        png.setLastModified(System.currentTimeMillis() + 60000);
        click(root, button);
        AlertDialog picker = (AlertDialog) waitForDialog();
        ListView items = picker.getListView();
        assertEquals(png.getName(), items.getAdapter().getItem(0));
        // Tapping the first item opens a confirm dialog, whose OK button attaches the file to the
        // form.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Dialog confirm = waitForDialog();
        assertTrue(confirm.findViewById(R.id.dgBtnOk).performClick());
        // Lets the picked image be applied to the form before the caller continues.
        settle();
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            byte[] all = in.readAllBytes();
            // An empty body fails here, so callers can index the first bytes safely.
            assertTrue(all.length > 0);
            return all;
        }
    }
}
