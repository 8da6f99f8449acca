/*
 * Drives the teacher app's video screens under Robolectric against the in-process test server,
 * then checks both what the screens show and the rows that server keeps in its tables. Each test
 * logs in, opens a screen from the drawer's Video group, acts on views or row buttons, and waits
 * for the resulting toast, dialog, next activity or table change. The server's tables are shared
 * by every test, so created titles carry System.nanoTime() and lookups go by title rather than by
 * id. Rows that the screens act on come either from seed data ("Water cycle", the principal's
 * video) or from addVideo, which writes straight to the server's table.
 */
package com.galbeno.newgolden_teacher_newdemo;

import static com.galbeno.newgolden_teacher_newdemo.AssignmentTest.find;
import static com.galbeno.newgolden_teacher_newdemo.AssignmentTest.name;
import static com.galbeno.newgolden_teacher_newdemo.AssignmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeno.newgolden_teacher_newdemo.Activity.EditVideoActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.HomeActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.SplashActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudentVideoViewActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.VideoForwardActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.YouTubePlayActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.Staticvars;
import com.galbeno.newgolden_teacher_newdemo.Fragment.CreateVideoFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.SchoolVideoFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewVideoClassWiseFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewVideoFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

/** Videos, from the drawer's Video group. */
public class VideoTest extends AppTestBase {

    /** The checks in the order the code makes them, then the link's last segment stored and announced. */
    @Test
    public void uploadVideo() throws Exception {
        HomeActivity home = login();
        Fragment f = openDrawer(home, "Video", "Upload Video");
        assertTrue(f instanceof CreateVideoFragment);
        View v = f.getView();
        // Each pair is the choice made before pressing Send and the toast expected after it, in
        // the order the fragment checks them. For i=0 nothing is selected and "Please Select
        // Class" is expected; for i=1 "5th" is picked on sp_class; for i=2 "A" is picked on
        // sp_section.
        String[][] checks = {{null, "Please Select Class"}, {"5th", "Please Select Section"}, {"A", "Please Select Subject"}};
        // The first entry is never read, because checks[0][0] is null and skips the select.
        int[] spinners = {0, R.id.sp_class, R.id.sp_section};
        for (int i = 0; i < checks.length; i++) {
            if (checks[i][0] != null) select(v.findViewById(spinners[i]), checks[i][0]);
            v.findViewById(R.id.btn_send).performClick();
            waitForToast(checks[i][1]);
        }
        select(v.findViewById(R.id.sp_subject), "Mathematics");
        String title = "Angles " + System.nanoTime();
        // The fields are in the order the fragment validates them. Each press of Send must show
        // the error on the first field that is still empty, and typing its value lets the next
        // press reach the following field.
        int[] fields = {R.id.et_date, R.id.et_assignment_detail, R.id.et_assignment_url, R.id.et_assignment_title};
        String[] values = {"2030-02-01", "Watch it twice.", "https://youtu.be/Ang1eVid", title};
        String[] errors = {home.getString(R.string.date_error), home.getString(R.string.empty),
                home.getString(R.string.empty), home.getString(R.string.empty)};
        for (int i = 0; i < fields.length; i++) {
            click(v, R.id.btn_send);
            assertEquals(errors[i], String.valueOf(((EditText) v.findViewById(fields[i])).getError()));
            type(v, fields[i], values[i]);
        }
        click(v, R.id.btn_send);
        Dialog done = waitForDialog();
        assertEquals("Video Send successfully!", ((TextView) done.findViewById(R.id.tv_msg)).getText().toString());
        // The test server stores video_url exactly as the app sends it, so "Ang1eVid" shows that
        // the app itself cut the link down to its last path segment.
        JSONObject row = only(server.db.where("video", "assignment_title", title));
        assertEquals("Ang1eVid", row.getString("video_url"));
        assertEquals("2", row.getString("subject_id"));
        assertEquals("1", row.getString("section_id"));
        // The link field is cleared after a successful send, while the other fields are not
        // checked.
        assertEquals("", ((EditText) v.findViewById(R.id.et_assignment_url)).getText().toString());
        // The notification request arrives after the dialog, so the test polls for it. The server
        // builds the title by joining notice_title, event_title and assignment_title, so it equals
        // the video title only when the other two are empty.
        waitFor(() -> !server.db.where("notification", "title", title).isEmpty());
        assertEquals("videonotification", only(server.db.where("notification", "title", title)).getString("file"));
    }

    /** The teacher's videos, and the class-wise list for one class, section and subject. */
    @Test
    public void listsAndClassWise() {
        HomeActivity home = login();
        Fragment f = openDrawer(home, "Video", "View Video");
        assertTrue(f instanceof ViewVideoFragment);
        View r = row(f.getView(), "Water cycle");
        assertEquals("Std: 5th", ((TextView) r.findViewById(R.id.tv_std)).getText().toString());

        f = openDrawer(home, "Video", "View Class Wise");
        assertTrue(f instanceof ViewVideoClassWiseFragment);
        View v = f.getView();
        select(v.findViewById(R.id.sp_class), "5th");
        select(v.findViewById(R.id.sp_section), "A");
        select(v.findViewById(R.id.sp_subject), "Science");
        // row() is used only for its own check that the seeded "Water cycle" video (5th A Science)
        // appears in the filtered list.
        row(v, "Water cycle");
        select(v.findViewById(R.id.sp_subject), "English");
        // The server filters class-wise lists on standard, section and subject together, so
        // switching to English leaves no rows. txt_error becoming visible marks the reload as
        // finished before the absence check runs.
        waitFor(() -> v.findViewById(R.id.txt_error).getVisibility() == View.VISIBLE);
        assertEquals(-1, find(v, "Water cycle"));
    }

    /** Play opens YouTubePlayActivity, which loads the stored video id. */
    @Test
    public void play() {
        HomeActivity home = login();
        row(openDrawer(home, "Video", "View Video").getView(), "Water cycle").findViewById(R.id.btn_play).performClick();
        // The stored video id is expected inside a YouTube embed URL, not a watch link.
        assertEquals("https://www.youtube.com/embed/M7lc1UVf-VE", loaded(next(home, YouTubePlayActivity.class)));
    }

    /** Title and link changed -> "Video Updated!", the new link's id stored; an empty link is refused. */
    @Test
    public void edit() throws Exception {
        HomeActivity home = login();
        String title = addVideo();
        row(openDrawer(home, "Video", "View Video").getView(), title).findViewById(R.id.iv_edit).performClick();
        EditVideoActivity e = next(home, EditVideoActivity.class);
        // The edit screen shows the bare id stored in video_url, not a full link.
        assertEquals("OldVid01", text(e, R.id.et_assignment_url));
        type(e, R.id.et_assignment_url, "");
        click(e, R.id.btn_update);
        assertEquals(e.getString(R.string.empty), String.valueOf(((EditText) e.findViewById(R.id.et_assignment_url)).getError()));
        // Lets any pending request finish, so the unchanged row proves the empty link was refused
        // rather than not yet sent.
        settle();
        assertEquals("OldVid01", only(server.db.where("video", "assignment_title", title)).getString("video_url"));

        type(e, R.id.et_assignment_url, "https://youtu.be/NewVid02");
        type(e, R.id.et_assignment_title, title + " v2");
        click(e, R.id.btn_update);
        waitForToast("Video Updated!");
        assertTrue(e.isFinishing());
        JSONObject row = only(server.db.where("video", "assignment_title", title + " v2"));
        assertEquals("NewVid02", row.getString("video_url"));
        // The update handler writes assignment_date straight from the request, so an unchanged
        // date shows the edit screen resends the stored date.
        assertEquals("2024-07-02", row.getString("assignment_date"));
    }

    /** "Delete Video?" -> Sure -> "Video Deleted!", and the record is gone. */
    @Test
    public void delete() throws Exception {
        HomeActivity home = login();
        String title = addVideo();
        View list = openDrawer(home, "Video", "View Video").getView();
        row(list, title).findViewById(R.id.iv_delete).performClick();
        // The confirm is a support AlertDialog; the cast fails with a ClassCastException if
        // another dialog type is shown.
        AlertDialog confirm = (AlertDialog) waitForDialog();
        assertEquals("Delete Video?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Video Deleted!");
        // The server removes the row before the toast is checked, so no waiting is needed. The
        // list, though, only drops the row after it reloads, hence waitFor.
        assertTrue(server.db.where("video", "assignment_title", title).isEmpty());
        waitFor(() -> find(list, title) < 0);
    }

    /** Forwarded to another section and subject with the same link; forwarding it again is refused. */
    @Test
    public void forward() throws Exception {
        HomeActivity home = login();
        String title = addVideo();
        View list = openDrawer(home, "Video", "View Video").getView();
        // Round 0 forwards the video and round 1 repeats the same choices. The server refuses a
        // forward when a row already has the same standard, section, subject and title, so the
        // second round must give the "already Assign" toast.
        for (int round = 0; round < 2; round++) {
            row(list, title).findViewById(R.id.iv_forward).performClick();
            VideoForwardActivity fw = next(home, VideoForwardActivity.class);
            select(fw.findViewById(R.id.sp_class), "5th");
            click(fw, R.id.btn_create);
            // Checks that the section check runs before the forward is sent, on both rounds.
            waitForToast("Please Select Section");
            select(fw.findViewById(R.id.sp_section), "B");
            select(fw.findViewById(R.id.sp_subject), "Science");
            click(fw, R.id.btn_create);
            if (round == 0) {
                Dialog done = waitForDialog();
                assertEquals("Video successfully Forwarded!", ((TextView) done.findViewById(R.id.tv_msg)).getText().toString());
            } else {
                waitForToast("Test for this subject already Assign");
            }
        }
        List<JSONObject> rows = server.db.where("video", "assignment_title", title);
        assertEquals(2, rows.size());
        // Row 0 is the one from addVideo and row 1 is the forwarded copy, since new rows are added
        // to the end of the table. The expected ids are those the seed data gives section B and
        // Science.
        assertEquals("2", rows.get(1).getString("section_id"));
        assertEquals("3", rows.get(1).getString("subject_id"));
        // The forward handler takes the link from the request's img param, so "OldVid01" shows the
        // app sends the stored id there unchanged.
        assertEquals("OldVid01", rows.get(1).getString("video_url"));
        waitFor(() -> !server.db.where("notification", "title", title).isEmpty());
    }

    /** The students recorded as having viewed the video. */
    @Test
    public void viewedBy() {
        HomeActivity home = login();
        row(openDrawer(home, "Video", "View Video").getView(), "Water cycle").findViewById(R.id.iv_view).performClick();
        StudentVideoViewActivity a = next(home, StudentVideoViewActivity.class);
        ListView lv = a.findViewById(R.id.lv_list);
        waitFor(() -> lv.getAdapter() != null);
        // Exactly one seeded view record matches "Water cycle"; each such record becomes one list
        // row, named from the students table.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Kabir Shah", name(lv, 0));
    }

    /** The principal's videos, from the drawer and from their notification; play opens the player. */
    @Test
    public void schoolVideos() {
        HomeActivity home = login();
        Fragment f = openDrawer(home, "Video", "Principal/Admin Video");
        assertTrue(f instanceof SchoolVideoFragment);
        row(f.getView(), "Welcome from the principal").findViewById(R.id.btn_play).performClick();
        assertEquals("https://www.youtube.com/embed/M7lc1UVf-VE", loaded(next(home, YouTubePlayActivity.class)));

        // The notification opens the splash with its subtitle; the splash opens Home on this list.
        android.content.Intent tap = new android.content.Intent(home, SplashActivity.class).putExtra("subtitle", "Principal/Admin Video");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
            // Advances the main looper clock by five seconds so that tasks the splash posts with a
            // delay run before the next activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            HomeActivity opened = next(splash, HomeActivity.class);
            Fragment shown = opened.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(shown instanceof SchoolVideoFragment);
            row(shown.getView(), "Welcome from the principal");
        } finally {
            // notificationSubtitle is static, so it would outlive this test and could affect later
            // tests in the same JVM; it is reset even when an assertion fails.
            Staticvars.notificationSubtitle = "";
        }
    }

    // ---- helpers of this file ----

    /** A video of teacher 1 put straight into the server (5th A Mathematics), for the row actions. */
    private static String addVideo() throws Exception {
        String title = "Shapes " + System.nanoTime();
        // The same nextId value goes into id and assignment_id, as the server's own insert does.
        String id = String.valueOf(server.db.nextId("video"));
        // The row mirrors what the video create handler stores: a bare id in video_url and no
        // assignment_image key. Teacher 1, 5th A Mathematics, matches the logged-in teacher, so
        // the row appears in the View Video list.
        server.db.table("video").add(new JSONObject().put("id", id).put("assignment_id", id).put("teacher_id", "1")
                .put("teacher_name", "Asha Patil").put("standard_id", "1").put("standard", "5th").put("section_id", "1")
                .put("section_name", "A").put("subject_id", "2").put("subject_name", "Mathematics")
                .put("assignment_date", "2024-07-02").put("assignment_title", title).put("assignment_detail", "Watch")
                .put("video_url", "OldVid01").put("assignment_imageOne", "").put("assignment_imageTwo", ""));
        return title;
    }

    private static String loaded(YouTubePlayActivity player) {
        // Expects the WebView to be the first child of the activity's content frame; any other
        // layout fails with a ClassCastException.
        WebView web = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // Gives the URL of the last load call on the WebView, as recorded by Robolectric's shadow,
        // without fetching it.
        return shadowOf(web).getLastLoadedUrl();
    }
}
