/*
 * Tests the teacher's event screens, the principal/admin event list with its calendar, and the
 * school-calendar day screens by driving them against the test server and checking the rows in
 * server.db. Create tests check the stored row, the served PNG and the notification row, which
 * appears later and is polled for. Edit, delete and forward tests seed their rows straight into
 * the event or calendar table before login. Some of them also remove a row while its screen is
 * open, to check how a missing row is handled. The static helpers at the end seed rows, find list
 * rows and alert messages, pick images and check served PNGs, and DailyActivityTest imports them
 * as well.
 */
package com.galbeno.newgolden_teacher_newdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeno.newgolden_teacher_newdemo.Activity.CalendarForwardActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.EditEventActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.EventDetailActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.EventForwardActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.HomeActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.SplashActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudentEventViewActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.ViewImageActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.Staticvars;
import com.galbeno.newgolden_teacher_newdemo.Fragment.EventsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Teacher events, principal/admin events and school-calendar days. */
public class EventTest extends AppTestBase {

    // ---------- create event ----------

    @Test
    public void createEventWithImage() throws Exception {
        HomeActivity home = login();
        View v = openDrawer(home, "Events", "Create Events").getView();
        select(v.findViewById(R.id.sp_class), "5th");
        select(v.findViewById(R.id.sp_section), "A");
        pickDate(v, R.id.et_date);
        type(v, R.id.et_Event_title, "Sports meet J29");
        type(v, R.id.et_Event_detail, "Races on the ground");
        pickImage(v, R.id.btn_select_image);
        click(v, R.id.btn_create);
        assertEquals("Event send successfully!", message());

        JSONObject e = only(server.db.where("event", "event_title", "Sports meet J29"));
        assertEquals(today(), e.getString("event_date"));
        // 5th with section A is stored as section_id "1".
        assertEquals("1", e.getString("section_id"));
        assertEquals("Races on the ground", e.getString("description"));
        // The picked file fills only the first image slot, so image_name_one stays empty.
        assertEquals("", e.getString("image_name_one"));
        assertPng(fetch(ConnectionUtils.Event_PATH + e.getString("image_name")));
        // The notification row with file "eventnotification" can lag behind the event row, so it
        // is polled for.
        waitFor(() -> hasNotification("eventnotification", "Sports meet J29"));
        // A successful create clears the title field, ready for the next event.
        assertEquals("", ((TextView) v.findViewById(R.id.et_Event_title)).getText().toString());
    }

    @Test
    public void createEventChecks() {
        HomeActivity home = login();
        View v = openDrawer(home, "Events", "Create Events").getView();
        // The row count is taken first so the test can show that the rejected create clicks add no
        // event.
        int before = server.db.table("event").size();
        assertCreateChecks(home, v, "B", R.id.et_Event_title, "Checks J29", R.id.et_Event_detail);
        settle();
        assertEquals(before, server.db.table("event").size());
    }

    // ---------- view events, detail, image ----------

    @Test
    public void viewEventDetailAndImage() throws Exception {
        HomeActivity home = login();
        ListView list = listOf(openDrawer(home, "Events", "View Teacher Events"), R.id.list_view);
        // Yoga Day is not added here, so it comes from the server's seed data.
        View row = row(list, R.id.tv_title, "Yoga Day");
        assertEquals("Standard: 5th", text(row, R.id.tv_standard));
        assertEquals("Section: A", text(row, R.id.tv_section));
        row.performClick();
        EventDetailActivity detail = next(home, EventDetailActivity.class);
        assertEquals("Event Detail", detail.getTitle().toString());
        assertEquals("Event Title:", text(detail, R.id.tv_title));
        assertEquals("Morning yoga session on the school ground.", text(detail, R.id.tv_notice_details));
        // On this event's detail screen the second image view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.iv_imageOne).getVisibility());
        click(detail, R.id.iv_image);
        ViewImageActivity image = next(detail, ViewImageActivity.class);
        String url = image.getIntent().getStringExtra("imgur");
        assertEquals(ConnectionUtils.Event_PATH + "e1.png", url);
        assertPng(fetch(url));
    }

    // ---------- edit event ----------

    @Test
    public void editEventReplacesTextAndImage() throws Exception {
        // e is the object put in the table, so the later asserts on it read the changes the server
        // makes to that row.
        JSONObject e = addEvent("Edit me J31");
        HomeActivity home = login();
        ListView list = listOf(openDrawer(home, "Events", "View Teacher Events"), R.id.list_view);
        click(row(list, R.id.tv_title, "Edit me J31"), R.id.iv_edit);
        EditEventActivity edit = next(home, EditEventActivity.class);
        assertEquals("Edit me J31", text(edit, R.id.et_Event_title));
        type(edit, R.id.et_Event_title, "");
        click(edit, R.id.btn_update);
        // An empty title is refused with the R.string.empty error on the field.
        assertEquals(edit.getString(R.string.empty), error(edit.getWindow().getDecorView(), R.id.et_Event_title));
        type(edit, R.id.et_Event_title, "Edited J31");
        type(edit, R.id.et_Event_detail, "New details");
        pickImage(edit.getWindow().getDecorView(), R.id.btn_select_imageOne);
        click(edit, R.id.btn_update);
        waitForToast("Event Updated!");
        assertTrue(edit.isFinishing());
        assertEquals("Edited J31", e.getString("event_title"));
        assertEquals("New details", e.getString("description"));
        assertEquals("", e.getString("image_name"));
        assertPng(fetch(ConnectionUtils.Event_PATH + e.getString("image_name_one")));
        // an event deleted meanwhile is not updated: the screen says so and stays open
        ListView reloaded = listOf(openDrawer(home, "Events", "View Teacher Events"), R.id.list_view);
        click(row(reloaded, R.id.tv_title, "Edited J31"), R.id.iv_edit);
        EditEventActivity again = next(home, EditEventActivity.class);
        // The row is removed only after the edit screen has opened, so the update reaches a server
        // that no longer has it.
        server.db.table("event").remove(e);
        click(again, R.id.btn_update);
        waitForToast("Event could not be updated");
        assertFalse(again.isFinishing());
    }

    // ---------- delete event ----------

    @Test
    public void deleteEvent() {
        JSONObject e = addEvent("Delete me J32");
        // Added now so that it is in the loaded list, and taken out of the table later while its
        // row still shows.
        JSONObject gone = addEvent("Gone already J32");
        HomeActivity home = login();
        ListView list = listOf(openDrawer(home, "Events", "View Teacher Events"), R.id.list_view);
        click(row(list, R.id.tv_title, "Delete me J32"), R.id.iv_delete);
        // Cancelling the dialog must leave the row in the table.
        click(dialogWith(R.id.btnlogout).findViewById(android.R.id.content), R.id.btncancel);
        assertTrue(server.db.table("event").contains(e));
        click(row(list, R.id.tv_title, "Delete me J32"), R.id.iv_delete);
        click(dialogWith(R.id.btnlogout).findViewById(android.R.id.content), R.id.btnlogout);
        waitForToast("Event Deleted!");
        assertFalse(server.db.table("event").contains(e));
        // deleted elsewhere meanwhile: the server finds nothing to delete
        server.db.table("event").remove(gone);
        click(row(list, R.id.tv_title, "Gone already J32"), R.id.iv_delete);
        click(dialogWith(R.id.btnlogout).findViewById(android.R.id.content), R.id.btnlogout);
        // When the server has no row to delete, the screen shows "Server Error".
        waitForToast("Server Error");
    }

    // ---------- forward event ----------

    @Test
    public void forwardEvent() throws Exception {
        // addEvent returns the stored object, so this put sets image_name on the server's row; the
        // forwarded copy must keep it.
        addEvent("Forward me J33").put("image_name", "e1.png");
        HomeActivity home = login();
        ListView list = listOf(openDrawer(home, "Events", "View Teacher Events"), R.id.list_view);
        click(row(list, R.id.tv_title, "Forward me J33"), R.id.iv_forward);
        EventForwardActivity fwd = next(home, EventForwardActivity.class);
        assertEquals("Forward Event", fwd.getTitle().toString());
        View v = fwd.getWindow().getDecorView();
        click(v, R.id.btn_create);
        // Class is checked before section, and each missing choice is reported by a toast.
        waitForToast("Please Select Class");
        select(v.findViewById(R.id.sp_class), "6th");
        click(v, R.id.btn_create);
        waitForToast("Please Select Section");
        select(v.findViewById(R.id.sp_section), "A");
        click(v, R.id.btn_create);
        assertEquals("Event successfully Forwarded!", message());
        JSONObject copy = null;
        // Forwarding adds a second row with the same title; the copy is the one with standard_id
        // "2" (6th), because the original has "1".
        for (JSONObject o : server.db.where("event", "event_title", "Forward me J33"))
            if (o.getString("standard_id").equals("2")) copy = o;
        assertNotNull(copy);
        // Section A of 6th is stored as section_id "3".
        assertEquals("3", copy.getString("section_id"));
        assertEquals("e1.png", copy.getString("image_name"));
        waitFor(() -> hasNotification("forwardeventnotification", "Forward me J33"));
        click(v, R.id.btn_create);
        // A second forward to the same class and section is refused by the server, with this toast
        // text.
        waitForToast("Test for this subject already Assign");
    }

    // ---------- viewed by ----------

    @Test
    public void eventViewedBy() {
        addEvent("Nobody saw J34");
        HomeActivity home = login();
        ListView list = listOf(openDrawer(home, "Events", "View Teacher Events"), R.id.list_view);
        // The seeded Yoga Day has exactly one viewer.
        click(row(list, R.id.tv_title, "Yoga Day"), R.id.iv_view);
        StudentEventViewActivity seen = next(home, StudentEventViewActivity.class);
        ListView students = seen.findViewById(R.id.lv_list);
        // The adapter is set only once the viewers have loaded, so it is polled before rows are
        // read.
        waitFor(() -> students.getAdapter() != null);
        assertEquals("Diya Joshi", text(row(students, R.id.tv_name, "Diya Joshi"), R.id.tv_name));
        assertEquals(1, students.getAdapter().getCount());
        // The earlier list still works because row builds views from its adapter with their
        // listeners bound.
        click(row(list, R.id.tv_title, "Nobody saw J34"), R.id.iv_view);
        StudentEventViewActivity none = next(home, StudentEventViewActivity.class);
        waitFor(() -> ((ListView) none.findViewById(R.id.lv_list)).getAdapter() != null);
        // An event nobody has viewed shows txt_error once loading ends.
        assertEquals(View.VISIBLE, none.findViewById(R.id.txt_error).getVisibility());
    }

    // ---------- principal/admin events ----------

    @Test
    public void schoolEventsFromDrawer() throws Exception {
        HomeActivity home = login();
        // openDrawer returns the fragment it shows, which here is an EventsFragment.
        EventsFragment f = (EventsFragment) openDrawer(home, "Events", "Principal/Admin Events");
        ListView list = f.getView().findViewById(R.id.ListView_SchoolNotice);
        waitFor(() -> list.getAdapter() != null);
        // txtList_SchoolNotice switches the fragment to list mode, which makes the list visible.
        click(f.getView(), R.id.txtList_SchoolNotice);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The date text carries a leading space before the date.
        assertEquals(" 2024-12-20", text(row(list, R.id.txtSchoolNoticeTitle, "Annual Day"), R.id.txtSchoolNoticeDate));
        // a tap on the calendar's day lists that day's events from the SQLite copy
        click(f.getView(), R.id.txtCalendar_SchoolNotice);
        // The calendar is a child fragment; the Caldroid listener is called directly with
        // 2024-06-01 and a null view, as a tap on that day would be.
        Fragment cal = f.getChildFragmentManager().findFragmentById(R.id.SchoolNoticetCalendar);
        ((com.roomorama.caldroid.CaldroidFragment) cal).getCaldroidListener()
                .onSelectDate(new SimpleDateFormat("yyyy-MM-dd").parse("2024-06-01"), null);
        // The looper is idled so that the fragment change to EventsFragment.Day runs before
        // content_frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment day = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(day instanceof EventsFragment.Day);
        row(listOf(day, R.id.lv_notice_list), R.id.txtSchoolNoticeTitle, "Annual Day").performClick();
        // Tapping a row replaces the content with a detail fragment, which runs only after the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment expand = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("Event : Cultural programme in the main hall.", text(expand.getView(), R.id.txtNoticeDetails1));
        ImageView img = expand.getView().findViewById(R.id.imgTeacherNotice);
        assertEquals(View.VISIBLE, img.getVisibility());
        // The event image loads asynchronously, so its drawable is polled before the click.
        waitFor(() -> img.getDrawable() != null);
        assertTrue(img.performClick());
        ViewImageActivity image = next(home, ViewImageActivity.class);
        assertEquals(ConnectionUtils.schoolEventImageUrl + "se1.png", image.getIntent().getStringExtra("imgur"));
        assertPng(fetch(image.getIntent().getStringExtra("imgur")));
    }

    @Test
    public void schoolEventsFromNotification() {
        login();
        // A notification tap is modelled as a splash intent carrying the subtitle extra
        // "Principal/Admin Events".
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("subtitle", "Principal/Admin Events");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // The splash routes after a delay, so five seconds of virtual time are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        try {
            HomeActivity home = next(splash, HomeActivity.class);
            Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(f instanceof EventsFragment);
            waitFor(() -> ((ListView) f.getView().findViewById(R.id.ListView_SchoolNotice)).getAdapter() != null);
        } finally {
            // Staticvars.notificationSubtitle is a static field, so it is reset in finally whether
            // or not the asserts pass.
            Staticvars.notificationSubtitle = "";
        }
    }

    // ---------- school calendar ----------

    @Test
    public void createCalendarDay() throws Exception {
        HomeActivity home = login();
        View v = openDrawer(home, "School Calendar", "Create Calendar").getView();
        assertEquals("Create Calendar", home.getTitle().toString());
        assertCreateChecks(home, v, "B", R.id.et_notice_title, "Holiday J37", R.id.et_notice_detail);
        // assertCreateChecks leaves only the details empty, so typing them lets the create
        // succeed.
        type(v, R.id.et_notice_detail, "School closed");
        click(v, R.id.btn_create);
        assertEquals("Day created successfully!", message());
        JSONObject d = only(server.db.where("calendar", "notice_title", "Holiday J37"));
        // 5th with section B is stored as section_id "2" and section_name "B".
        assertEquals("2", d.getString("section_id"));
        assertEquals("B", d.getString("section_name"));
        assertEquals(today(), d.getString("notice_date"));
        waitFor(() -> hasNotification("calendarnotification", "Holiday J37"));
    }

    @Test
    public void viewCalendarDays() {
        addDay("Exam day J38", "Timetable: https://school.example/timetable");
        HomeActivity home = login();
        ListView list = listOf(openDrawer(home, "School Calendar", "View Calendar"), R.id.lv_notice_list);
        assertEquals("Day Of Calendar", home.getTitle().toString());
        View row = row(list, R.id.tv_title, "Exam day J38");
        assertEquals("Standard: 5th", text(row, R.id.tv_standard));
        assertEquals("Section: A", text(row, R.id.tv_section));
        // The row shows notice_date exactly as stored, which addDay sets to 2030-01-15.
        assertEquals("2030-01-15", text(row, R.id.tv_date));
        assertEquals(1, ((TextView) row.findViewById(R.id.tv_desc)).getUrls().length);
    }

    @Test
    public void deleteCalendarDay() {
        JSONObject d = addDay("Delete me J39", "No school");
        HomeActivity home = login();
        ListView list = listOf(openDrawer(home, "School Calendar", "View Calendar"), R.id.lv_notice_list);
        // The count is captured before deleting so the test can require exactly one fewer row
        // afterwards.
        int count = list.getAdapter().getCount();
        click(row(list, R.id.tv_title, "Delete me J39"), R.id.iv_delete);
        click(dialogWith(R.id.btnlogout).findViewById(android.R.id.content), R.id.btnlogout);
        waitForToast("Day Deleted!");
        assertFalse(server.db.table("calendar").contains(d));
        waitFor(() -> list.getAdapter().getCount() == count - 1);
    }

    @Test
    public void forwardCalendarDay() throws Exception {
        // The day is seeded in 5th/A (section_id "1") and forwarded to 5th/B, so the copy is the
        // row with section_id "2".
        addDay("Sports day J40", "Wear white");
        HomeActivity home = login();
        ListView list = listOf(openDrawer(home, "School Calendar", "View Calendar"), R.id.lv_notice_list);
        click(row(list, R.id.tv_title, "Sports day J40"), R.id.iv_forward);
        CalendarForwardActivity fwd = next(home, CalendarForwardActivity.class);
        View v = fwd.getWindow().getDecorView();
        select(v.findViewById(R.id.sp_class), "5th");
        select(v.findViewById(R.id.sp_section), "B");
        click(v, R.id.btn_create);
        assertEquals("Day successfully Forwarded!", message());
        JSONObject copy = null;
        for (JSONObject o : server.db.where("calendar", "notice_title", "Sports day J40"))
            if (o.getString("section_id").equals("2")) copy = o;
        assertNotNull(copy);
        // The copy keeps the original date and description.
        assertEquals("2030-01-15", copy.getString("notice_date"));
        assertEquals("Wear white", copy.getString("notice_description"));
        waitFor(() -> hasNotification("forwardcalendarnotification", "Sports day J40"));
        click(v, R.id.btn_create);
        // A second forward to the same section is refused with the "Sorry" toast.
        waitForToast("Sorry");
    }

    // ---------- rows the screens list (preconditions), and helpers ----------

    static JSONObject addEvent(String title) {
        // Builds an event row for teacher 1 with fixed values: class 5th and section A (both ids
        // "1"), date 2030-01-10, and three empty image slots. It adds that same object to the
        // event table and returns it. Unlike addActivity, the id is stored as a string.
        try {
            String id = String.valueOf(server.db.nextId("event"));
            JSONObject o = new JSONObject().put("id", id).put("eventid", id).put("teacher_id", "1").put("teacher_name", "Asha Patil")
                    .put("standard_id", "1").put("standard_name", "5th").put("section_id", "1").put("section_name", "A")
                    .put("event_date", "2030-01-10").put("event_title", title).put("description", "About " + title)
                    .put("created_on", "2030-01-01 10:00:00").put("image_name", "").put("image_name_one", "").put("image_name_two", "");
            server.db.table("event").add(o);
            return o;
        } catch (Exception e) {
            // JSONObject.put declares JSONException, so it is rethrown unchecked and callers need
            // no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a calendar row for teacher 1 in 5th/A with notice_date 2030-01-15, empty student
     * fields and empty image slots. It adds that object to the calendar table and returns it.
     */
    static JSONObject addDay(String title, String description) {
        try {
            String id = String.valueOf(server.db.nextId("calendar"));
            JSONObject o = new JSONObject().put("id", id).put("teacher_notice_id", id).put("teacher_id", "1")
                    .put("teacher_name", "Asha Patil").put("standard_id", "1").put("standard", "5th").put("section_id", "1")
                    .put("section_name", "A").put("notice_date", "2030-01-15").put("notice_title", title)
                    .put("notice_description", description).put("student_id", "").put("student_name", "")
                    .put("notice_image", "").put("notice_imageOne", "").put("notice_imageTwo", "");
            server.db.table("calendar").add(o);
            return o;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Scans the notification rows whose file matches and returns true on the first one with this
     * title; optString keeps a row without a title from throwing.
     */
    static boolean hasNotification(String file, String title) {
        for (JSONObject n : server.db.where("notification", "file", file))
            if (n.optString("title").equals(title)) return true;
        return false;
    }

    static String today() {
        // Uses the default time zone in yyyy-MM-dd form, the same form the stored dates are
        // compared in after pickDate.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The message of the custom_alert_dialog a screen shows. */
    static String message() {
        // The dialog is found through its btn_ok button, which keeps it apart from other dialogs
        // that may be showing.
        return text(dialogWith(R.id.btn_ok).findViewById(android.R.id.content), R.id.tv_msg);
    }

    /** A small PNG in the external Pictures folder, picked from the picker dialog and confirmed. */
    static void pickImage(View root, int buttonId) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File png = new File(dir, "photo.png");
        // Files.copy throws when the target already exists, so the seed image is copied only once.
        if (!png.exists()) Files.copy(Paths.get("stubs/seed/media/images/teachers/t1.png"), png.toPath());
        // Storage permission is granted before the click so that the picker can open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(root, buttonId);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(picker);
        // The picker's first item is chosen, and the looper is idled so that its result opens the
        // confirm dialog.
        shadowOf(picker).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        click(confirm.findViewById(android.R.id.content), R.id.dgBtnOk);
        // Idling after dgBtnOk lets the confirm's work finish before the caller clicks create.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view (as the adapter builds it, listeners set) whose TextView id shows text. */
    static View row(ListView list, int id, String text) {
        waitFor(() -> list.getAdapter() != null);
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row each time, with its
            // listeners bound, so clicks on it reach the screen.
            View row = a.getView(i, null, list);
            // The id must name a TextView in every row, since the cast is made before the text is
            // compared.
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) return row;
        }
        // Reaching here means no row showed the text, so the test fails with the text it looked
        // for.
        throw new AssertionError("no row " + text);
    }

    static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The URL is fetched over plain HTTP, and a status other than 200 or a content type other
        // than image/png fails the test.
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("image/png"));
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, so the loop copies 4096-byte chunks until
            // then.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    static void assertPng(byte[] bytes) {
        // A PNG starts with an 8-byte signature, so the file must be longer than that; the first
        // four bytes are then checked.
        assertTrue(bytes.length > 8);
        // The cast is needed because 0x89 is 137 as an int, but the byte it should match reads as
        // -119.
        assertEquals((byte) 0x89, bytes[0]);
        assertEquals('P', bytes[1]);
        assertEquals('N', bytes[2]);
        assertEquals('G', bytes[3]);
    }

    /**
     * The create form's checks in the order the screens make them: class, section (then picks 5th and
     * section), date (then picks one), title (then types title), details.
     */
    static void assertCreateChecks(HomeActivity home, View v, String section, int titleId, String title, int detailId) {
        // Each create click stops at the next unmet check, so the fields are filled one by one.
        // Class 5th, then the given section, then a date and then the title are set. The form is
        // left with the details empty, which callers rely on to finish or to prove that nothing
        // was stored.
        click(v, R.id.btn_create);
        waitForToast("Please Select Class");
        select(v.findViewById(R.id.sp_class), "5th");
        click(v, R.id.btn_create);
        waitForToast("Please Select Section");
        select(v.findViewById(R.id.sp_section), section);
        click(v, R.id.btn_create);
        assertEquals(home.getString(R.string.date_error), error(v, R.id.et_date));
        pickDate(v, R.id.et_date);
        click(v, R.id.btn_create);
        assertEquals(home.getString(R.string.empty), error(v, titleId));
        type(v, titleId, title);
        click(v, R.id.btn_create);
        assertEquals(home.getString(R.string.empty), error(v, detailId));
    }

}
