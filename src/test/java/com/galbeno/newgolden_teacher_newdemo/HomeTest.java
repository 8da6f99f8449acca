/*
 * Covers the Home activity and what it starts: the local SQLite cache filled after login, each
 * drawer entry and the screen it opens, the update and session checks, logout, password change,
 * profile screens, school messages, push notifications routed through Splash into Home, and token
 * refresh. Tests act through Robolectric shadows for dialogs, toasts, menus, notifications and the
 * main looper, and they assert against the server's tables. Tests that edit those tables restore
 * them in finally blocks, so later tests see the seeded data again. Small helpers search a
 * dialog's view tree for exact text and read SQL query results into sets of pipe-joined strings.
 */
package com.galbeno.newgolden_teacher_newdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbeno.newgolden_teacher_newdemo.Activity.ConversationLogActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.HomeActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.LoginActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.SchoolMsgShowActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.SchoolVerificationActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.SplashActivity;
import com.galbeno.newgolden_teacher_newdemo.Adaptor.SampleTO;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.Classes.Staticvars;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.Fragment.SchoolMessagesFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.SchoolNoticeFragment;
import com.galbeno.newgolden_teacher_newdemo.Services.MyFirebaseInstanceIDService;
import com.galbeno.newgolden_teacher_newdemo.Services.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Home and what it starts. */
public class HomeTest extends AppTestBase {

    @After
    public void forgetNotification() {
        Staticvars.notificationSubtitle = ""; // a static: stays set if a test stops before Home routes it
    }

    /** True if the view tree holds a TextView showing exactly text. */
    private static boolean hasText(View v, String text) {
        // Searches depth-first and needs the whole text to match; a TextView that only contains
        // the text does not count.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static Dialog waitForDialogWith(String text) {
        // Only the newest dialog is checked, and it must be showing as well as contain the text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        return ShadowDialog.getLatestDialog();
    }

    private static boolean anyDialogWith(String text) {
        // Unlike waitForDialogWith, checks every dialog shown so far and returns at once without
        // waiting.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && hasText(d.getWindow().getDecorView(), text)) return true;
        return false;
    }

    /**
     * Each row becomes its column values, each followed by '|', so "5" and "5th" give "5|5th|",
     * and a null column gives "null|". Since the result is a set, duplicate rows collapse.
     */
    private static Set<String> rows(Context c, String sql) {
        Set<String> out = new HashSet<>();
        SQLiteDB db = new SQLiteDB(c);
        try (Cursor cur = db.getReadableDatabase().rawQuery(sql, null)) {
            while (cur.moveToNext()) {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < cur.getColumnCount(); i++) b.append(cur.getString(i)).append('|');
                out.add(b.toString());
            }
        } finally {
            // The helper is closed in finally, so a failed query does not leave it open.
            db.close();
        }
        return out;
    }

    @Test
    public void homeSyncsClassesSectionsSubjects() throws Exception {
        HomeActivity home = login();
        Set<String> sections = new HashSet<>(), standards = new HashSet<>(), subjects = new HashSet<>();
        // Builds the expected sets from the server for teacher 1, in the same pipe form that rows
        // produces.
        for (JSONObject tc : server.db.where("teacher_class", "teacher_id", "1")) {
            String std = tc.getString("standard_id");
            JSONObject sec = server.db.find("section", "section_id", tc.getString("section_id"));
            standards.add(std + "|" + server.db.find("standard", "standard_id", std).getString("standard") + "|");
            sections.add(sec.getString("section_id") + "|" + sec.getString("section_name") + "|" + std + "|");
            for (JSONObject s : server.db.where("subject", "standard_id", std))
                subjects.add(s.getString("subject_id") + "|" + s.getString("subject_name") + "|" + std + "|");
        }
        // The sync runs after login, so the code waits until the subjects table reaches the
        // expected size and then compares all three tables.
        waitFor(() -> rows(home, "select * from subjects").size() == subjects.size());
        assertEquals(standards, rows(home, "select distinct standard_id, standard_name from standards"));
        assertEquals(sections, rows(home, "select section_id, section_name, standard_id from sections"));
        assertEquals(subjects, rows(home, "select subject_id, subject_name, standard_id from subjects"));
    }

    /** Every drawer group and child, and the screen it must open. */
    private static final String[][] ROUTES = {
            {"School Messages", null, "SchoolMessagesFragment"},
            {"Assignment", "Create", "CreateAssignmentFragment"},
            {"Assignment", "View", "ViewAssignmentFragment"},
            {"Assignment", "View Class Wise", "ViewAssignmentClassWiseFragment"},
            {"Attendance", "Manual Attendance", "TakeAttendanceFragment"},
            {"Attendance", "View/Edit Attendance", "ViewAttendanceFragment"},
            {"Attendance", "Auto Attendance", "AutoAttendanceFragment"},
            {"Attendance", "Exit Attendance", "ExitAttendeceFragment"},
            {"Video", "Upload Video", "CreateVideoFragment"},
            {"Video", "View Video", "ViewVideoFragment"},
            {"Video", "View Class Wise", "ViewVideoClassWiseFragment"},
            {"Video", "Principal/Admin Video", "SchoolVideoFragment"},
            {"Notice", "Create Notice", "CreateNoticeFragment"},
            {"Notice", "View Notice", "ViewNoticeFragment"},
            {"Notice", "Principal/Admin Notice", "SchoolNoticeFragment"},
            {"Live Lecture", "Create Lect. Link", "CreateMeetingFragment"},
            {"Live Lecture", "View Lect. Link", "ViewMeetingFragment"},
            {"Live Lecture", "Principal/Admin Link", "SchoolMeetingFragment"},
            {"Daily Activity", "Upload Activity Photos", "CreateDailyFragment"},
            {"Daily Activity", "View Activity Photos", "ViewDailyFragment"},
            {"Daily Activity", "Upload Activity Videos", "CreateDailyVideoFragment"},
            {"Daily Activity", "View Activity Videos", "ViewDailyVideoFragment"},
            {"School Calendar", "Create Calendar", "CreateCalendarFragment"},
            {"School Calendar", "View Calendar", "ViewCalendarFragment"},
            {"Online MCQ Exam", "Add MCQ Test", "CreateMcqFragment"},
            {"Online MCQ Exam", "Add Question", "ViewMCQQuestion"},
            {"Online MCQ Exam", "View Question", "ViewMCQData"},
            {"Online MCQ Exam", "View/Enable Test", "ViewMCQFragment"},
            {"Online MCQ Exam", "View Result", "ViewOnlineExamResultFragment"},
            {"Online MCQ Exam", "View MCQ Student Answer", "ViewMcqStudentAnswer"},
            {"Class Test", "Alert Test", "CreateTestFragment"},
            {"Class Test", "Upload Marks", "UploadMarksFragment"},
            {"Class Test", "View Test", "ViewTestFragment"},
            {"Exam Time Table", "Add Exam Paper", "AddExamPaperFragment"},
            {"Exam Time Table", "View Exam Paper", "ViewTimeTableFragment"},
            {"Exam Time Table", "Add Exam Type", "AddExamTypeFragment"},
            {"Exam Time Table", "View Exam Type", "ViewExamTypeFragment"},
            {"Events", "Create Events", "AddEventFragment"},
            {"Events", "View Teacher Events", "ViewEventFragment"},
            {"Events", "Principal/Admin Events", "EventsFragment"},
            {"Message", "View Messages", "ConversationLogActivity"},
            {"Message", "Send Message", "AddNewChatActivity"},
            {"Lesson Planning", null, "LessonPlanningFragment"},
            {"Leave", "Add Leave", "AddLeaveFragment"},
            {"Leave", "View Leave", "ViewLeaveFragment"},
            {"Student Profile", null, "SetStundentProfileFragment"},
            {"Profile", null, "ProfileFragment"},
    };

    @Test
    @SuppressWarnings("unchecked")
    public void drawerHeaderAndEveryEntryOpensItsScreen() throws Exception {
        HomeActivity home = login();
        assertEquals("Welcome, Asha Patil", ((TextView) home.findViewById(R.id.tv_welcome)).getText().toString());
        // Home opens on the School Messages fragment before any drawer entry is chosen.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SchoolMessagesFragment);

        Map<String, String> expected = new LinkedHashMap<>();
        // Keys are "group/child", with "null" for a group that has no children, such as
        // "Profile/null". LinkedHashMap keeps the order of ROUTES so the keys can be compared in
        // order with the drawer.
        for (String[] r : ROUTES) expected.put(r[0] + "/" + r[1], r[2]);
        List<String> entries = new ArrayList<>();
        android.widget.ExpandableListAdapter a = ((android.widget.ExpandableListView) home.findViewById(R.id.nav_left_drawer)).getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            String group = ((SampleTO) a.getGroup(g)).getTitle();
            // Logout opens a confirmation dialog rather than a screen, so it is left out here.
            if (group.equals("Logout")) continue;
            if (a.getChildrenCount(g) == 0) entries.add(group + "/null");
            for (int c = 0; c < a.getChildrenCount(g); c++) entries.add(group + "/" + a.getChild(g, c));
        }
        // The drawer must hold exactly these groups and children, in this order. An entry that is
        // added, removed or moved fails here.
        assertEquals(new ArrayList<>(expected.keySet()), entries);

        for (String e : entries) {
            // The limit of 2 keeps a child containing "/", such as "View/Edit Attendance", in one
            // piece.
            String[] gc = e.split("/", 2);
            Fragment shown = openDrawer(home, gc[0], gc[1].equals("null") ? null : gc[1]);
            String screen = expected.get(e);
            // Routes ending in Activity must start that activity. Any other route must show that
            // fragment, with its view created.
            if (screen.endsWith("Activity")) {
                next(home, (Class<? extends Activity>) Class.forName("com.galbeno.newgolden_teacher_newdemo.Activity." + screen));
            } else {
                assertEquals(e, screen, shown.getClass().getSimpleName());
                assertNotNull(e, shown.getView());
            }
            long end = System.currentTimeMillis() + 600; // its loading HUD gone, or 0.6 s
            waitFor(() -> System.currentTimeMillis() > end || ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        }
    }

    private static void setVersion(String code) throws Exception {
        // The version code is stored as text in the server's row for this package.
        server.db.find("app_version", "package", "com.galbeno.newgolden_teacher_newdemo").put("versioncode", code);
    }

    @Test
    public void updateCheckShowsDialogOnlyForNewerVersion() throws Exception {
        login();
        settle();
        // With the seeded version, no update dialog appears.
        assertFalse(anyDialogWith("New Update available"));
        setVersion("999");
        try {
            // A new Home runs the version check during setup, now against version 999.
            Robolectric.buildActivity(HomeActivity.class).setup();
            Dialog d = waitForDialogWith("New Update available");
            assertTrue(hasText(d.getWindow().getDecorView(), "Please update your app ..!"));
        } finally {
            // Version 1 is set back in finally, so later tests do not get the update dialog.
            setVersion("1");
        }
    }

    @Test
    public void sessionCheckLogsOutWhenTokenReplaced() throws Exception {
        HomeActivity home = login();
        settle();
        assertFalse(anyDialogWith("Session Expired, Please login again ...!"));
        // Changing the token stored on the server makes the app's saved token stale for the next
        // Home's check.
        server.db.find("teacher", "mobile_no", MOBILE).put("access_token", "signed-in-elsewhere");
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog d = waitForDialogWith("Session Expired, Please login again ...!");
        // The dialog is the support-library AlertDialog, so it is cast to that class to reach its
        // positive button.
        assertTrue(((android.support.v7.app.AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Session Expire, please LOGIN", ShadowToast.getTextOfLatestToast());
        PrefManager p = new PrefManager(home);
        // Confirming clears both the logged-in flag and the stored token, and finishes the new
        // Home.
        assertFalse(p.isUserLoggedIn());
        assertEquals("", p.getAccessToken());
        assertTrue(again.isFinishing());
    }

    @Test
    public void logoutFromMenuAndDrawer() throws Exception {
        HomeActivity home = login();
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_logout));
        Dialog d = waitForDialogWith("Do you really want to logout?");
        // Cancel only closes the dialog; the user stays logged in.
        click(d.findViewById(android.R.id.content), R.id.btncancel);
        assertFalse(d.isShowing());
        assertTrue(new PrefManager(home).isUserLoggedIn());

        // The drawer's Logout group leads to the same dialog as the menu.
        openDrawer(home, "Logout", null);
        d = waitForDialogWith("Do you really want to logout?");
        click(d.findViewById(android.R.id.content), R.id.btnlogout);
        next(home, LoginActivity.class);
        // Logging out clears both the access token and the Firebase token on the server.
        JSONObject t = server.db.find("teacher", "mobile_no", MOBILE);
        assertEquals("", t.getString("access_token"));
        assertEquals("", t.getString("fb_token"));
        assertFalse(new PrefManager(home).isUserLoggedIn());
        assertEquals("", new PrefManager(home).getUserID());
        assertTrue(home.isFinishing());
    }

    @Test
    public void changePasswordFromMenu() throws Exception {
        HomeActivity home = login();
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_change_password));
        Dialog d = dialogWith(R.id.btn_update);
        View root = d.findViewById(android.R.id.content);
        EditText old = d.findViewById(R.id.oldpassword), confirm = d.findViewById(R.id.et_confrimnewpassword);
        // An empty submit must put an error on the old-password field.
        click(root, R.id.btn_update);
        assertEquals("not empty", old.getError().toString());
        String current = server.db.find("teacher", "mobile_no", MOBILE).getString("password");
        String fresh = "pw" + System.nanoTime();
        type(root, R.id.oldpassword, current);
        type(root, R.id.et_new_password, fresh);
        // A confirmation that differs by one character must be refused before anything is sent.
        type(root, R.id.et_confrimnewpassword, fresh + "x");
        click(root, R.id.btn_update);
        assertEquals("password not match", confirm.getError().toString());

        // A wrong old password is reported inside the dialog, and the server's password stays
        // unchanged.
        type(root, R.id.oldpassword, current + "wrong");
        type(root, R.id.et_confrimnewpassword, fresh);
        click(root, R.id.btn_update);
        TextView err = d.findViewById(R.id.tv_errormsg);
        waitFor(() -> "Old password wrong".equals(err.getText().toString()));
        assertEquals(current, server.db.find("teacher", "mobile_no", MOBILE).getString("password"));

        // The correct old password with a matching confirmation changes the password and closes
        // the dialog.
        type(root, R.id.oldpassword, current);
        click(root, R.id.btn_update);
        waitForToast("Password change successfully");
        assertFalse(d.isShowing());
        assertEquals(fresh, server.db.find("teacher", "mobile_no", MOBILE).getString("password"));
    }

    @Test
    public void profileShowsStoredTeacher() throws Exception {
        HomeActivity home = login();
        View v = openDrawer(home, "Profile", null).getView();
        JSONObject t = server.db.find("teacher", "mobile_no", MOBILE);
        assertEquals("Welcome Teacher, " + t.getString("teacher_full_name"), ((TextView) v.findViewById(R.id.tv_welcome_text)).getText().toString());
        assertEquals(t.getString("teacher_full_name"), ((TextView) v.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(t.getString("mobile_no"), ((TextView) v.findViewById(R.id.tv_mobile_no)).getText().toString());
        assertEquals(t.getString("email_id"), ((TextView) v.findViewById(R.id.tv_mail)).getText().toString());
        assertEquals(t.getString("gender"), ((TextView) v.findViewById(R.id.tv_gender)).getText().toString());
        assertEquals("Profile", home.getTitle().toString());
    }

    @Test
    public void studentProfilePhotoIsStoredAndServed() throws Exception {
        HomeActivity home = login();
        // Waits until the sync has stored sections before opening the screen that offers them.
        waitFor(() -> !rows(home, "select * from sections").isEmpty());
        View v = openDrawer(home, "Student Profile", null).getView();
        Spinner cls = v.findViewById(R.id.sp_class), sec = v.findViewById(R.id.sp_section), stu = v.findViewById(R.id.sp_student);
        // Each press of Send with a missing choice must give the toast for the first choice still
        // missing.
        click(v, R.id.btn_send);
        assertEquals("Please Select Standard ", ShadowToast.getTextOfLatestToast());
        select(cls, "5th");
        click(v, R.id.btn_send);
        assertEquals("Please Select section ", ShadowToast.getTextOfLatestToast());
        select(sec, "A");
        settle(); // both student-list answers
        waitFor(() -> stu.getCount() > 1);
        click(v, R.id.btn_send);
        assertEquals("Please select student", ShadowToast.getTextOfLatestToast());
        select(stu, "Diya Joshi");

        // A 40×40 PNG is written into the public Pictures directory before the photo is chosen.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertTrue(pictures.isDirectory() || pictures.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "diya.png"))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The storage permission is granted so the app does not stop to ask for it.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTasks run at once on the calling thread, so the image work is done by the time the
        // next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(v, R.id.btn_select_image);
        // Chooses the first entry of the photo-source dialog, then confirms with the dialog's OK
        // button.
        shadowOf((AlertDialog) waitForDialogWith("Select Profile Photo")).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.dgBtnOk);
        shadowOf(Looper.getMainLooper()).idle();

        click(v, R.id.btn_send);
        waitForToast("Profile image update..!");
        String image = server.db.find("students", "stud_id", "2").getString("student_image");
        // The server must give the photo a new .png name, different from the seeded s2.png.
        assertTrue(image, image.endsWith(".png") && !image.equals("s2.png"));
        // The stored image must be served over HTTP with status 200, type image/png and a body
        // that is not empty.
        HttpURLConnection c = (HttpURLConnection) new URL(ConnectionUtils.STUDENT_IMAGE_PATH + image).openConnection();
        try (InputStream in = c.getInputStream()) {
            assertEquals(200, c.getResponseCode());
            assertEquals("image/png", c.getContentType());
            assertTrue(in.read() >= 0);
        }
        select(stu, "Kabir Shah");  // no new photo: Diya's is not sent again
        click(v, R.id.btn_send);
        waitForToast("Profile image not updated");
        assertEquals("s3.png", server.db.find("students", "stud_id", "3").getString("student_image"));
    }

    @Test
    public void schoolMessagesListOpenAndEmpty() throws Exception {
        HomeActivity home = login();
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject m : server.db.table("school_message"))
            if (m.getString("teacher_id").equals("1") || m.getString("teacher_id").equals("0")) mine.add(m);
        ListView list = home.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == mine.size());
        assertEquals("School Messages", home.getTitle().toString());
        // Makes the ListView create its row views, so getChildAt returns rows.
        shadowOf(list).populateItems();
        View row = list.getChildAt(1);
        assertEquals("Messages : " + mine.get(1).getString("messages"), ((TextView) row.findViewById(R.id.msg)).getText().toString());
        assertTrue(row.performClick());
        SchoolMsgShowActivity show = next(home, SchoolMsgShowActivity.class);
        assertEquals("Messages : " + mine.get(1).getString("messages"), ((TextView) show.findViewById(R.id.msg)).getText().toString());
        assertEquals(mine.get(1).getString("create_date_time"), ((TextView) show.findViewById(R.id.txtDate)).getText().toString());

        // The messages are cleared in place so the screen gets an empty answer, and they are put
        // back in finally.
        List<JSONObject> saved = new ArrayList<>(server.db.table("school_message"));
        server.db.table("school_message").clear();
        try {
            View v = openDrawer(home, "School Messages", null).getView();
            waitFor(() -> v.findViewById(R.id.tv_Error).getVisibility() == View.VISIBLE);
            // An empty answer shows the error view and hides the list.
            assertEquals(View.GONE, v.findViewById(R.id.listview).getVisibility());
        } finally {
            server.db.table("school_message").addAll(saved);
        }
    }

    /** The message Firebase would hand the service, its notification's tap, and where Splash/Home route it. */
    private static Intent notificationTap(Context c, String subtitle) {
        // The data payload that the service reads its title, message and subtitle from.
        Map<String, String> data = new HashMap<>();
        data.put("title", "School");
        data.put("message", "Something new: " + subtitle);
        data.put("subtitle", subtitle);
        // the default notification sound the service plays, as a device has it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo());
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // The count before the message is kept, so exactly one new notification must appear.
        int before = shadowOf(nm).size();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(before + 1, all.size());
        Notification n = null;
        // Picks the notification whose big text is this message; if several match, the last one
        // wins.
        for (Notification each : all) {
            if (("Something new: " + subtitle).equals(String.valueOf(shadowOf(each).getBigText()))) n = each;
        }
        assertNotNull(n);
        assertEquals("School", shadowOf(n).getContentTitle().toString());
        // The service records "1" under "notification" in the default preferences.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(c).getString("notification", ""));
        // The intent saved in the notification's content PendingIntent is the intent a tap would
        // send.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private static HomeActivity splashToHome(Intent tap) {
        // A tap must open Splash, which then passes the subtitle on to Home.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // Moves the clock five seconds ahead so Splash's delayed start of Home runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return next(splash, HomeActivity.class);
    }

    @Test
    public void pushNotificationRoutesThroughSplashAndHome() {
        HomeActivity first = login();
        HomeActivity home = splashToHome(notificationTap(first, "Principal/Admin Notice"));
        // The "Principal/Admin Notice" subtitle opens Home on the school notice fragment.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SchoolNoticeFragment);
        // A normal launch after that routed tap opens School Messages, which shows that the
        // subtitle was used once and then cleared.
        SplashActivity fromLauncher = next(Robolectric.setupActivity(SchoolVerificationActivity.class), SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        HomeActivity later = next(fromLauncher, HomeActivity.class);
        assertTrue(later.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SchoolMessagesFragment);

        HomeActivity home2 = splashToHome(notificationTap(first, "Parent Message"));
        // The "Parent Message" subtitle leads Home on to the conversation log.
        next(home2, ConversationLogActivity.class);
    }

    /** The stand-in's instance id has no token (none comes without Google): give it one, as Firebase would. */
    private static void setFirebaseInstanceId(FirebaseInstanceId iid) throws Exception {
        // The static INSTANCE field is private, so it is set by reflection; after that,
        // getInstance returns the replacement.
        Field instance = FirebaseInstanceId.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, iid);
    }

    @Test
    public void refreshedTokenIsSentAtNextLogin() throws Exception {
        String token = "fcm-" + System.nanoTime();
        FirebaseInstanceId real = FirebaseInstanceId.getInstance();
        // An anonymous subclass whose getToken always returns the fixed token.
        setFirebaseInstanceId(new FirebaseInstanceId() {
            @Override
            public String getToken() {
                return token;
            }
        });
        try {
            // The refresh only records the token; the assertion below shows that it reaches the
            // server at the next login.
            Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        } finally {
            // The real instance is put back in finally, so other tests are not affected.
            setFirebaseInstanceId(real);
        }
        login();
        // Logging in must send the refreshed token, which then becomes the teacher's fb_token.
        assertEquals(token, server.db.find("teacher", "mobile_no", MOBILE).getString("fb_token"));
    }
}
