/*
 * Drives the Daily Activity screens end to end against the test server and then checks what the
 * server stored and serves. Each test logs in, opens a drawer entry, fills or taps views, and then
 * asserts on the alert message, a toast, or rows in server.db. Several static helpers come from
 * EventTest: pickImage, message, row, fetch, assertPng and assertCreateChecks. Rows that a list
 * screen must show are put straight into the activities table with addActivity before login, so
 * the list fetched on opening already contains them.
 */
package com.galbeno.newgolden_teacher_newdemo;

import static com.galbeno.newgolden_teacher_newdemo.EventTest.assertCreateChecks;
import static com.galbeno.newgolden_teacher_newdemo.EventTest.assertPng;
import static com.galbeno.newgolden_teacher_newdemo.EventTest.fetch;
import static com.galbeno.newgolden_teacher_newdemo.EventTest.message;
import static com.galbeno.newgolden_teacher_newdemo.EventTest.pickImage;
import static com.galbeno.newgolden_teacher_newdemo.EventTest.row;
import static com.galbeno.newgolden_teacher_newdemo.EventTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.galbeno.newgolden_teacher_newdemo.Activity.DailyDetailActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.HomeActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.PlayVideoActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.ViewImageActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

/** Activity photos and videos, and the image and video viewers. */
public class DailyActivityTest extends AppTestBase {

    @Test
    public void uploadActivityPhoto() throws Exception {
        HomeActivity home = login();
        View v = openDrawer(home, "Daily Activity", "Upload Activity Photos").getView();
        assertEquals("Upload Activity Photos", home.getTitle().toString());
        // The second image button starts hidden on the photo form, and this test attaches its
        // image through btn_select_image.
        assertEquals(View.GONE, v.findViewById(R.id.btn_select_imageOne).getVisibility());
        select(v.findViewById(R.id.sp_class), "6th");
        select(v.findViewById(R.id.sp_section), "A");
        pickDate(v, R.id.et_date);
        type(v, R.id.et_notice_title, "Art class J41");
        type(v, R.id.et_notice_detail, "Clay models");
        // pickImage places a PNG in the external Pictures folder, grants storage permission and
        // confirms the picker, so the form holds an image before create is clicked.
        pickImage(v, R.id.btn_select_image);
        click(v, R.id.btn_create);
        assertEquals("Activity send successfully!", message());
        JSONObject a = only(server.db.where("activities", "activity_title", "Art class J41"));
        assertEquals("photo", a.getString("type"));
        // The form sends ids, not names: class 6th with section A is stored as section_id "3",
        // while in EventTest 5th/A gives "1" and 5th/B gives "2".
        assertEquals("3", a.getString("section_id"));
        assertEquals(today(), a.getString("activity_date"));
        // activity_image holds only the stored file name; joined to Activity_PATH it must be
        // served as a PNG, which shows that the uploaded bytes were saved.
        assertPng(fetch(ConnectionUtils.Activity_PATH + a.getString("activity_image")));
        // The notification row can appear later than the activity row, so it is polled for, and
        // both its title and section_id must match.
        waitFor(() -> {
            for (JSONObject n : server.db.where("notification", "file", "dailyactivitynoti"))
                if (n.optString("title").equals("Art class J41") && n.optString("section_id").equals("3")) return true;
            return false;
        });
    }

    @Test
    public void uploadActivityPhotoChecks() {
        HomeActivity home = login();
        View v = openDrawer(home, "Daily Activity", "Upload Activity Photos").getView();
        // The row count is taken first so the test can show that the rejected create clicks add
        // nothing.
        int before = server.db.table("activities").size();
        // assertCreateChecks ends with the detail field empty, so its last create click is still
        // refused.
        assertCreateChecks(home, v, "A", R.id.et_notice_title, "Checks J41", R.id.et_notice_detail);
        settle();
        assertEquals(before, server.db.table("activities").size());
    }

    // List, detail, full-screen image
    @Test
    public void viewActivityPhotoAndImage() throws Exception {
        HomeActivity home = login();
        // Nature walk is not added by this test, so it comes from the server's seed data.
        ListView list = listOf(openDrawer(home, "Daily Activity", "View Activity Photos"), R.id.lv_notice_list);
        View row = row(list, R.id.tv_title, "Nature walk");
        assertEquals("Section: A", text(row, R.id.tv_section));
        row.performClick();
        DailyDetailActivity detail = next(home, DailyDetailActivity.class);
        assertEquals("Activity Detail", detail.getTitle().toString());
        // On the detail screen tv_title holds the label "Activity Title:", not the title itself.
        assertEquals("Activity Title:", text(detail, R.id.tv_title));
        assertEquals("2024-06-19", text(detail, R.id.tv_date));
        click(detail, R.id.iv_image);
        ViewImageActivity image = next(detail, ViewImageActivity.class);
        // The viewer receives the full image URL in the "imgur" extra; for the seeded row that is
        // Activity_PATH plus "ac1.png".
        String url = image.getIntent().getStringExtra("imgur");
        assertEquals(ConnectionUtils.Activity_PATH + "ac1.png", url);
        assertPng(fetch(url));
        // The viewer's ImageView is the first child of the content root, and it loads
        // asynchronously, so its drawable is polled.
        ImageView shown = (ImageView) ((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> shown.getDrawable() != null);
    }

    @Test
    public void deleteActivityPhoto() {
        // The row is added before login so that the list loaded on opening includes it.
        JSONObject a = addActivity("Delete me J42", "photo", "");
        HomeActivity home = login();
        ListView list = listOf(openDrawer(home, "Daily Activity", "View Activity Photos"), R.id.lv_notice_list);
        // The count is captured before deleting so the test can later require exactly one fewer
        // row.
        int count = list.getAdapter().getCount();
        click(row(list, R.id.tv_title, "Delete me J42"), R.id.iv_delete);
        // The confirm dialog is found through its btnlogout button; btncancel dismisses it, and
        // the row must still be in the table.
        click(dialogWith(R.id.btnlogout).findViewById(android.R.id.content), R.id.btncancel);
        assertTrue(server.db.table("activities").contains(a));
        click(row(list, R.id.tv_title, "Delete me J42"), R.id.iv_delete);
        // This time btnlogout confirms, which sends the delete.
        click(dialogWith(R.id.btnlogout).findViewById(android.R.id.content), R.id.btnlogout);
        waitForToast("Activity Deleted!");
        assertFalse(server.db.table("activities").contains(a));
        // The list reloads after the toast, so its size is polled until it equals count - 1.
        waitFor(() -> list.getAdapter().getCount() == count - 1);
    }

    @Test
    public void uploadActivityVideo() throws Exception {
        HomeActivity home = login();
        View v = openDrawer(home, "Daily Activity", "Upload Activity Videos").getView();
        assertEquals("Upload Activity Videos", home.getTitle().toString());
        select(v.findViewById(R.id.sp_class), "5th");
        select(v.findViewById(R.id.sp_section), "B");
        select(v.findViewById(R.id.sp_subject), "English");
        pickDate(v, R.id.et_date);
        type(v, R.id.et_assignment_title, "Dance J43");
        type(v, R.id.et_assignment_detail, "Annual day practice");
        type(v, R.id.et_assignment_url, "https://videos.example/5b/dance.mp4");
        click(v, R.id.btn_send);
        assertEquals("Video Send successfully!", message());
        JSONObject a = only(server.db.where("activities", "activity_title", "Dance J43"));
        assertEquals("video", a.getString("type"));
        assertEquals("https://videos.example/5b/dance.mp4", a.getString("video_url"));
        // 5th with section B maps to section_id "2".
        assertEquals("2", a.getString("section_id"));
        assertEquals("Annual day practice", a.getString("activity_description"));
    }

    @Test
    public void viewAndPlayActivityVideo() {
        // The row is added as type "video" with the URL that the player is expected to load.
        addActivity("Drill J44", "video", "https://videos.example/5a/drill.mp4");
        HomeActivity home = login();
        ListView list = listOf(openDrawer(home, "Daily Activity", "View Activity Videos"), R.id.lv_notice_list);
        assertEquals("Activity Videos", home.getTitle().toString());
        View row = row(list, R.id.tv_title, "Drill J44");
        // Rows on the video list hide the delete icon.
        assertEquals(View.GONE, row.findViewById(R.id.iv_delete).getVisibility());
        row.performClick();
        PlayVideoActivity play = next(home, PlayVideoActivity.class);
        // Robolectric's ShadowVideoView records the URI and the play state without real playback.
        ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.vv));
        assertEquals("https://videos.example/5a/drill.mp4", video.getVideoURIString());
        // Playback is already started when the screen opens; btnstop moves it to PAUSE rather than
        // a stopped state, and btnplay returns it to START.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        click(play, R.id.btnstop);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        click(play, R.id.btnplay);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    /**
     * Inserts an activity row directly into the server's table. The id is an int from nextId, with
     * activity_id holding the same number as a string. The row uses fixed values: teacher 1, class
     * 5th, section A (section_id "1") and date 2030-02-01. It returns the very object stored, so
     * later contains checks refer to that row.
     */
    static JSONObject addActivity(String title, String type, String videoUrl) {
        try {
            int id = server.db.nextId("activities");
            JSONObject o = new JSONObject().put("id", id).put("activity_id", String.valueOf(id)).put("type", type)
                    .put("teacher_id", "1").put("teacher_name", "Asha Patil").put("standard_id", "1").put("standard", "5th")
                    .put("section_id", "1").put("section_name", "A").put("activity_date", "2030-02-01")
                    .put("activity_title", title).put("activity_description", "About " + title)
                    .put("activity_image", "").put("video_url", videoUrl);
            server.db.table("activities").add(o);
            return o;
        } catch (Exception e) {
            // JSONObject.put declares JSONException, so it is rethrown unchecked and tests can
            // call this without a throws clause.
            throw new RuntimeException(e);
        }
    }
}
