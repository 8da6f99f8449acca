/*
 * Robolectric tests for the live-lecture link screens in the drawer's Live Lecture group:
 * creating, validating, viewing, editing, deleting, forwarding, listing viewers, and the
 * principal/admin link list with its calendar. Most tests create their own uniquely titled link
 * through the form with createLink, then find its row again in the View Lect. Link list, which is
 * rebuilt from the server each time linkList opens it. Row lookup, date picking, forward counting
 * and the calendar check are borrowed from NoticeTest, because these screens use the same row and
 * list ids as the notice screens. Results are checked both on screen and in the fake server's
 * meeting and notification tables.
 */
package com.galbeno.newgolden_teacher_newdemo;

import static com.galbeno.newgolden_teacher_newdemo.NoticeTest.assertMarkedDayLists;
import static com.galbeno.newgolden_teacher_newdemo.NoticeTest.pickToday;
import static com.galbeno.newgolden_teacher_newdemo.NoticeTest.row;
import static com.galbeno.newgolden_teacher_newdemo.NoticeTest.rowsUnder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeno.newgolden_teacher_newdemo.Activity.EditMeetingActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.HomeActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.MeetingDetailActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.MeetingForwardActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudentMeetingViewActivity;
import com.galbeno.newgolden_teacher_newdemo.Fragment.SchoolMeetingFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.SchoolNoticeExpandFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.SchoolNoticeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


/** Live lecture links, through the drawer's Live Lecture group. */
public class MeetingTest extends AppTestBase {

    @Test
    public void createLink() throws Exception {
        HomeActivity home = login();
        String title = "Algebra live " + System.nanoTime();
        // fillLink sets 5th B, today's date, the title, and link text built from the title's
        // length.
        View v = fillLink(home, title);
        click(v, R.id.btn_create);
        waitForMessage("Link send successfully!");
        JSONObject row = server.db.find("meeting", "notice_title", title);
        assertEquals("1", row.getString("standard_id"));
        // Section B of 5th is stored as section_id 2.
        assertEquals("2", row.getString("section_id"));
        // The stored description is the typed link text; a title of 20 characters, for example,
        // ends it in "/20".
        assertEquals("https://meet.example/" + title.length(), row.getString("notice_description"));
        // The notification row is written asynchronously after the reply, so the test waits for it
        // before reading its file tag.
        waitFor(() -> !server.db.where("notification", "title", title).isEmpty());
        assertEquals("meetingnotification", server.db.find("notification", "title", title).getString("file"));
    }

    @Test
    public void createLinkChecks() {
        HomeActivity home = login();
        View v = openDrawer(home, "Live Lecture", "Create Lect. Link").getView();
        // Records the table size so the test can later prove that no refused submit stored a row.
        int before = server.db.table("meeting").size();
        click(v, R.id.btn_create);
        // Class and section are checked first and reported by toast; the later checks set an error
        // on the field instead.
        assertEquals("Please Select Class", ShadowToast.getTextOfLatestToast());
        select(v.findViewById(R.id.sp_class), "5th");
        click(v, R.id.btn_create);
        assertEquals("Please Select Section", ShadowToast.getTextOfLatestToast());
        select(v.findViewById(R.id.sp_section), "A");
        click(v, R.id.btn_create);
        // With class and section chosen, the missing date is the next error, then the empty title,
        // then the empty details.
        assertEquals(home.getString(R.string.date_error), error(v, R.id.et_date));
        pickToday(v);
        click(v, R.id.btn_create);
        assertEquals(home.getString(R.string.empty), error(v, R.id.et_notice_title));
        type(v, R.id.et_notice_title, "T");
        click(v, R.id.btn_create);
        assertEquals(home.getString(R.string.empty), error(v, R.id.et_notice_detail));
        // Lets any stray request finish before the count is compared.
        settle();
        assertEquals(before, server.db.table("meeting").size());
    }

    @Test
    public void viewLinkDetail() {
        HomeActivity home = login();
        ListView list = linkList(home);
        // The list holds every meeting row stored for teacher_id 1.
        assertEquals(server.db.where("meeting", "teacher_id", "1").size(), list.getAdapter().getCount());
        assertTrue(row(list, "Mathematics live class").performClick());
        MeetingDetailActivity detail = next(home, MeetingDetailActivity.class);
        assertEquals("Lecture Detail", detail.getTitle().toString());
        assertEquals("Lecture Details:", text(detail, R.id.tv_desc));
        TextView link = detail.findViewById(R.id.tv_notice_details);
        // The details are linkified, so the link text carries a URLSpan whose target is checked.
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals("https://meet.example/5a-maths", spans[0].getURL());
        // A lecture link has no image, so the image view is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_image).getVisibility());
    }

    @Test
    public void editLink() throws Exception {
        HomeActivity home = login();
        String title = "Edit link " + System.nanoTime();
        createLink(home, title);
        click(row(linkList(home), title), R.id.iv_edit);
        EditMeetingActivity edit = next(home, EditMeetingActivity.class);
        assertEquals("Edit Lecture Link", edit.getTitle().toString());
        type(edit, R.id.et_notice_title, title + " v2");
        type(edit, R.id.et_notice_detail, "https://meet.example/new");
        click(edit, R.id.btn_update);
        waitForToast("Link Updated!");
        // A successful update finishes the edit screen.
        assertTrue(edit.isFinishing());
        assertEquals("https://meet.example/new", server.db.find("meeting", "notice_title", title + " v2").getString("notice_description"));
        assertNotNull(row(linkList(home), title + " v2"));
        // a link deleted meanwhile is not updated: the screen says so and stays open with the edits
        click(row(linkList(home), title + " v2"), R.id.iv_edit);
        EditMeetingActivity again = next(home, EditMeetingActivity.class);
        // The row is removed under the open edit screen, so the server has nothing to update.
        server.db.table("meeting").remove(server.db.find("meeting", "notice_title", title + " v2"));
        click(again, R.id.btn_update);
        waitForToast("Could not update link");
        assertFalse(again.isFinishing());
    }

    @Test
    public void deleteLink() {
        HomeActivity home = login();
        String title = "Delete link " + System.nanoTime();
        createLink(home, title);
        ListView list = linkList(home);
        int count = list.getAdapter().getCount();
        click(row(list, title), R.id.iv_delete);
        // The custom confirm dialog's positive button has the id btnlogout.
        Dialog confirm = waitForDialog();
        assertTrue(confirm.findViewById(R.id.btnlogout).performClick());
        waitForToast("Lecture Deleted!");
        assertNull(server.db.find("meeting", "notice_title", title));
        // The list reloads asynchronously, so the test waits for the count to drop by one.
        waitFor(() -> list.getAdapter().getCount() == count - 1);
        assertNull(row(list, title));
    }

    @Test
    public void forwardLink() throws Exception { // also forwarding the same link twice
        HomeActivity home = login();
        String title = "Forward link " + System.nanoTime();
        createLink(home, title);
        click(row(linkList(home), title), R.id.iv_forward);
        MeetingForwardActivity forward = next(home, MeetingForwardActivity.class);
        // The activity's content root, so the shared helpers can search it like a fragment view.
        View v = forward.findViewById(android.R.id.content);
        select(v.findViewById(R.id.sp_class), "6th");
        select(v.findViewById(R.id.sp_section), "A");
        click(v, R.id.btn_create);
        waitForMessage("Link successfully Forwarded!");
        JSONObject copy = null;
        for (JSONObject o : server.db.where("meeting", "notice_title", title))
            if (o.getString("standard_id").equals("2")) copy = o;
        // 6th A is stored as section_id 3.
        assertEquals("3", copy.getString("section_id"));
        assertEquals("https://meet.example/" + title.length(), copy.getString("notice_description"));
        // The original and the forward each add a notification under the same title.
        waitFor(() -> server.db.where("notification", "title", title).size() == 2);
        click(v, R.id.btn_create);
        // Forwarding to the same class again is refused, with the same duplicate message the MCQ
        // forward uses.
        waitForToast("Test for this subject already Assign");
        ListView list = linkList(home);
        // After the refused second forward, only one row under 6th carries the title.
        assertEquals(1, rowsUnder(list, title, "Standard: 6th"));
    }

    @Test
    public void viewedBy() {
        HomeActivity home = login();
        click(row(linkList(home), "Mathematics live class"), R.id.iv_view);
        StudentMeetingViewActivity viewed = next(home, StudentMeetingViewActivity.class);
        ListView students = viewed.findViewById(R.id.lv_list);
        // The adapter is set only after the viewer list has loaded.
        waitFor(() -> students.getAdapter() != null);
        assertEquals(1, students.getAdapter().getCount());
        // The single viewer is the student with stud_id 3, and the name is read from the database
        // rather than written into the test.
        String name = server.db.find("students", "stud_id", "3").optString("name");
        assertEquals(name, text(students.getAdapter().getView(0, null, students), R.id.tv_name));
        // The empty-list message stays hidden when at least one student has viewed the link.
        assertEquals(View.GONE, viewed.findViewById(R.id.txt_error).getVisibility());
    }

    @Test
    public void principalLinks() throws Exception {
        HomeActivity home = login();
        Fragment links = openDrawer(home, "Live Lecture", "Principal/Admin Link");
        // This drawer entry opens the school-wide meeting fragment, not the teacher's own list.
        assertTrue(links instanceof SchoolMeetingFragment);
        assertEquals("Principal/Admin Link", home.getSupportActionBar().getTitle().toString());
        ListView list = links.getView().findViewById(R.id.ListView_SchoolNotice);
        waitFor(() -> list.getAdapter() != null);
        // Tapping the list label shows the list view.
        click(links.getView(), R.id.txtList_SchoolNotice);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list holds every school_meeting row, not only those of one teacher.
        assertEquals(server.db.table("school_meeting").size(), list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Staff meeting", text(row, R.id.txtSchoolNoticeTitle));
        assertTrue(row.performClick());
        // The row tap replaces content_frame; settle lets that transaction run before the fragment
        // is read.
        settle();
        Fragment expand = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(expand instanceof SchoolNoticeExpandFragment);
        // The detail text is shown with a "Notice : " prefix.
        assertEquals("Notice : All teachers meet in the hall at 3 pm.", text(expand.getView(), R.id.txtNoticeDetails1));

        // Reopening the entry gives a fresh screen whose calendar is then checked for the
        // meeting's marked date.
        assertMarkedDayLists(openDrawer(home, "Live Lecture", "Principal/Admin Link"), "2024-06-08", "Staff meeting");
    }

    /** An empty principal/admin list whose reply arrives after the screen was left shows nothing, and no crash. */
    @Test
    public void emptyPrincipalListsLeftBeforeTheReply() throws Exception {
        HomeActivity home = login();
        // Runs the same check for both principal/admin screens, each with its source table
        // emptied.
        for (String table : new String[]{"school_meeting", "school_notice"}) {
            // Keeps a copy of the rows so the finally block can put them back for the tests that
            // rely on them.
            List<JSONObject> saved = new ArrayList<>(server.db.table(table));
            server.db.table(table).clear();
            try {
                Fragment screen = table.equals("school_meeting") ? new SchoolMeetingFragment() : new SchoolNoticeFragment();
                // commitNow adds the screen at once, which starts its request for an empty list.
                home.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen).commitNow();
                // Removing it straight away means the reply is handled while the fragment is
                // detached; the test passes if that raises nothing.
                home.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
                // Lets the pending reply arrive and be handled before the table is restored.
                waitForRequests();
            } finally {
                // Restores the rows even when the check throws, so later tests still see the seed
                // data.
                server.db.table(table).addAll(saved);
            }
        }
    }

    // ---- helpers ----

    /** Opens Create Lect. Link and fills 5th B, today, the title and a link as details. */
    static View fillLink(HomeActivity home, String title) {
        View v = openDrawer(home, "Live Lecture", "Create Lect. Link").getView();
        select(v.findViewById(R.id.sp_class), "5th");
        select(v.findViewById(R.id.sp_section), "B");
        pickToday(v);
        type(v, R.id.et_notice_title, title);
        // The details hold link text whose ending depends on the title's length, which createLink
        // asserts.
        type(v, R.id.et_notice_detail, "https://meet.example/" + title.length());
        return v;
    }

    static void createLink(HomeActivity home, String title) {
        // Waits for the confirmation message so the link is stored before the caller opens the
        // list.
        click(fillLink(home, title), R.id.btn_create);
        waitForMessage("Link send successfully!");
    }

    static ListView linkList(HomeActivity home) {
        // Opens the drawer entry each time, so the list is reloaded and reflects the latest server
        // rows; the lecture list reuses the notice list id.
        return listOf(openDrawer(home, "Live Lecture", "View Lect. Link"), R.id.lv_notice_list);
    }
}
