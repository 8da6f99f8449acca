/*
 * Exercises the assignment screens end to end. Each test logs in through login(), opens an entry
 * of the drawer's Assignment group and drives the views. It then checks both what the screen shows
 * and the rows the stub server's db holds. The server is static and shared by every test of the
 * sandbox, so tests that change data use a title ending in System.nanoTime(), inserted through
 * addAssignment() or typed into the form, and look rows up by that title. The helpers at the end
 * locate list rows by title, catch activity starts by intent action, grant storage permissions and
 * feed a picked image through the app's chooser.
 */
package com.galbeno.newgolden_teacher_newdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeno.newgolden_teacher_newdemo.Activity.AssignmentDetailActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.AssignmentForwardActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.EditAssignmentActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.HomeActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudentAnswerSheetActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudentAssignmentViewActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.ViewImageActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Fragment.CreateAssignmentFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewAssignmentClassWiseFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewAssignmentFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Assignments, from the drawer's Assignment group. */
public class AssignmentTest extends AppTestBase {

    /** The form's checks in order, an attachment picked, then the record and its notification. */
    @Test
    public void createAssignment() throws Exception {
        HomeActivity home = login();
        Fragment f = openDrawer(home, "Assignment", "Create");
        assertTrue(f instanceof CreateAssignmentFragment);
        View v = f.getView();
        // Each check pairs the spinner choice made before a click with the toast that click must
        // show: with nothing chosen the form asks for the class first, after "5th" it asks for the
        // section, and after "B" it asks for the subject.
        String[][] checks = {{null, "Please Select Class"}, {"5th", "Please Select Section"}, {"B", "Please Select Subject"}};
        // Index 0 is never read, because checks[0][0] is null, so no spinner is picked before the
        // first click.
        int[] spinners = {0, R.id.sp_class, R.id.sp_section};
        for (int i = 0; i < checks.length; i++) {
            if (checks[i][0] != null) select(v.findViewById(spinners[i]), checks[i][0]);
            click(v, R.id.btn_create);
            waitForToast(checks[i][1]);
        }
        select(v.findViewById(R.id.sp_subject), "Science");
        // The nanoTime suffix makes the title unique in the shared stub db, so the where() lookups
        // below match only this test's record.
        String title = "Plants " + System.nanoTime();
        int[] fields = {R.id.et_date, R.id.et_notice_title, R.id.et_notice_detail};
        String[] values = {"2030-01-15", title, "Draw a leaf."};
        String[] errors = {home.getString(R.string.date_error), home.getString(R.string.empty), home.getString(R.string.empty)};
        // Each click must stop at field i with its error before field i gets a value, which proves
        // the checks run in the order date, title, detail; for example, at i=0 date_error must
        // appear on et_date, and only then is "2030-01-15" typed in.
        for (int i = 0; i < fields.length; i++) {
            click(v, R.id.btn_create);
            assertEquals(errors[i], String.valueOf(((EditText) v.findViewById(fields[i])).getError()));
            type(v, fields[i], values[i]);
        }
        pickImage(v, R.id.btn_select_image);
        // Notifications are counted before submitting because the new one may land after the
        // success dialog, which the waitFor below allows for.
        int before = server.db.table("notification").size();
        click(v, R.id.btn_create);
        Dialog done = waitForDialog();
        assertEquals("Assignment send successfully!", ((TextView) done.findViewById(R.id.tv_msg)).getText().toString());
        JSONObject row = only(server.db.where("assignment", "assignment_title", title));
        // Section "B", picked above, is stored under section id "2" in the stub's data.
        assertEquals("2", row.getString("section_id"));
        assertEquals("Science", row.getString("subject_name"));
        assertEquals("2030-01-15", row.getString("assignment_date"));
        assertTrue(row.getString("assignment_image").endsWith(".png"));
        // Only the first slot got a picked image, so the second holds an empty string rather than
        // a file name.
        assertEquals("", row.getString("assignment_imageOne"));
        waitFor(() -> server.db.table("notification").size() > before);
        assertEquals(title, only(server.db.where("notification", "title", title)).getString("title"));
    }

    /** The teacher's list, and the class-wise list filtered by class, section and subject. */
    @Test
    public void listsAndClassWise() {
        HomeActivity home = login();
        Fragment f = openDrawer(home, "Assignment", "View");
        assertTrue(f instanceof ViewAssignmentFragment);
        // row() polls until the adapter offers this title, so the row's texts are read only once
        // the row exists.
        View row = row(f.getView(), "Fractions worksheet");
        assertEquals("Std: 6th", ((TextView) row.findViewById(R.id.tv_std)).getText().toString());
        assertEquals("2024-06-13", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());

        f = openDrawer(home, "Assignment", "View Class Wise");
        assertTrue(f instanceof ViewAssignmentClassWiseFragment);
        View v = f.getView();
        select(v.findViewById(R.id.sp_class), "5th");
        select(v.findViewById(R.id.sp_section), "A");
        select(v.findViewById(R.id.sp_subject), "English");
        row(v, "Essay: My favourite book");
        // After filtering to 5th, A and English, the 6th-standard worksheet must be absent, so
        // find() returns -1.
        assertEquals(-1, find(v, "Fractions worksheet"));
    }

    /** The class-wise list's empty branch: a combination without assignments hides the list; a later one shows it again. */
    @Test
    public void classWiseEmptyThenFound() {
        HomeActivity home = login();
        View v = openDrawer(home, "Assignment", "View Class Wise").getView();
        ListView lv = v.findViewById(R.id.lv_assignment);
        select(v.findViewById(R.id.sp_class), "6th");
        select(v.findViewById(R.id.sp_section), "A");
        select(v.findViewById(R.id.sp_subject), "History");
        // The list is hidden only once the empty answer arrives, so the test waits for GONE rather
        // than checking at once.
        waitFor(() -> lv.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, v.findViewById(R.id.txt_error).getVisibility());
        // Changing only the subject must bring the list back and hide txt_error again, so a
        // non-empty answer resets both views.
        select(v.findViewById(R.id.sp_subject), "Mathematics");
        row(v, "Fractions worksheet");
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.txt_error).getVisibility());
    }

    /** The detail screen from a row; its first image opens full-screen. */
    @Test
    public void detail() {
        HomeActivity home = login();
        row(openDrawer(home, "Assignment", "View").getView(), "Essay: My favourite book").performClick();
        AssignmentDetailActivity d = next(home, AssignmentDetailActivity.class);
        assertEquals("Essay: My favourite book", text(d, R.id.tv_title));
        assertEquals("Standard: 5th", text(d, R.id.tv_std));
        assertEquals("English", text(d, R.id.tv_subject));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.iv_imageOne).getVisibility());
        click(d, R.id.iv_image);
        ViewImageActivity img = next(d, ViewImageActivity.class);
        // The full-screen image arrives as a URL in the "imgur" extra: ASSIGNMENT_IMAGE_PATH
        // followed by the stored file name a1.png.
        assertEquals(ConnectionUtils.ASSIGNMENT_IMAGE_PATH + "a1.png", img.getIntent().getStringExtra("imgur"));
    }

    /** The third slot downloads the document once, then offers to open it through the FileProvider. */
    @Test
    public void attachment() {
        HomeActivity home = login();
        grantStorage();
        row(openDrawer(home, "Assignment", "View").getView(), "Essay: My favourite book").performClick();
        AssignmentDetailActivity d = next(home, AssignmentDetailActivity.class);
        File file = new File(Environment.getExternalStorageDirectory(), "AssignmentTeacher/a2.pdf");
        // Removing any earlier copy forces the first click down the download branch; delete() just
        // returns false when no file exists.
        file.delete();
        click(d, R.id.iv_imageTwo);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog downloaded = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("File Open Successfully ", ((TextView) downloaded.findViewById(android.R.id.message)).getText().toString());
        // The file's length must equal the bytes the stub serves for a2.pdf, so a partial write
        // fails here.
        assertEquals(598, file.length());
        downloaded.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !downloaded.isShowing());

        // The second click finds the file already on disk, so it goes straight to the same prompt
        // without downloading; waitForDialog passes over the progress HUD if one shows.
        click(d, R.id.iv_imageTwo);
        AlertDialog open = (AlertDialog) waitForDialog();
        assertEquals("File Open Successfully ", ((TextView) open.findViewById(android.R.id.message)).getText().toString());
        // The negative button is the one that opens the file; the started ACTION_VIEW intent must
        // carry a content URI, which is the form a FileProvider hands out instead of a file path.
        open.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent view = started(Intent.ACTION_VIEW);
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().toString().endsWith("a2.pdf"));
    }

    /** Title and details changed and an image replaced -> "Assignment Updated!"; empty title is refused. */
    @Test
    public void edit() throws Exception {
        HomeActivity home = login();
        grantStorage();
        String title = addAssignment();
        row(openDrawer(home, "Assignment", "View").getView(), title).findViewById(R.id.iv_edit).performClick();
        EditAssignmentActivity e = next(home, EditAssignmentActivity.class);
        assertEquals("2024-07-01", text(e, R.id.tv_date));
        type(e, R.id.et_assignment_title, "");
        click(e, R.id.btn_update);
        assertEquals(e.getString(R.string.empty), String.valueOf(((EditText) e.findViewById(R.id.et_assignment_title)).getError()));
        // settle() gives any request time to arrive; the count staying at 1 with the old title
        // shows the refused update changed nothing on the server.
        settle();
        assertEquals(1, server.db.where("assignment", "assignment_title", title).size());

        type(e, R.id.et_assignment_title, title + " v2");
        type(e, R.id.et_assignment_detail, "Pages 3 and 4");
        // pickImage searches from a root view, so the activity passes its window's decor view.
        pickImage(e.getWindow().getDecorView(), R.id.btn_select_imageOne);
        click(e, R.id.btn_update);
        waitForToast("Assignment Updated!");
        assertTrue(e.isFinishing());
        JSONObject row = only(server.db.where("assignment", "assignment_title", title + " v2"));
        assertEquals("Pages 3 and 4", row.getString("assignment_detail"));
        // Date and subject were not edited, so they must still hold the "2024-07-01" and "English"
        // that addAssignment stored.
        assertEquals("2024-07-01", row.getString("assignment_date"));
        assertEquals("English", row.getString("subject_name"));
        assertTrue(row.getString("assignment_imageOne").endsWith(".png"));
    }

    /** "Delete Assignment?" -> Sure -> "Assignment Deleted!", and the record is gone. */
    @Test
    public void delete() throws Exception {
        HomeActivity home = login();
        String title = addAssignment();
        View list = openDrawer(home, "Assignment", "View").getView();
        row(list, title).findViewById(R.id.iv_delete).performClick();
        // waitForDialog passes over the progress HUD, so the dialog cast here is the confirmation
        // itself.
        AlertDialog confirm = (AlertDialog) waitForDialog();
        assertEquals("Delete Assignment?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Assignment Deleted!");
        assertTrue(server.db.where("assignment", "assignment_title", title).isEmpty());
        // The list refreshes only after the delete answer, so the test waits for the row to drop
        // out rather than checking once.
        waitFor(() -> find(list, title) < 0);
    }

    /** Forwarded to another section and subject; forwarding the same again is refused. */
    @Test
    public void forward() throws Exception {
        HomeActivity home = login();
        String title = addAssignment();
        View list = openDrawer(home, "Assignment", "View").getView();
        // Both rounds make the same choices: round 0 must succeed, and round 1 must be refused as
        // a repeat of the same section and subject.
        for (int round = 0; round < 2; round++) {
            row(list, title).findViewById(R.id.iv_forward).performClick();
            AssignmentForwardActivity fw = next(home, AssignmentForwardActivity.class);
            click(fw, R.id.btn_create);
            waitForToast("Please Select Class");
            select(fw.findViewById(R.id.sp_class), "5th");
            select(fw.findViewById(R.id.sp_section), "B");
            click(fw, R.id.btn_create);
            waitForToast("Please Select Subject");
            select(fw.findViewById(R.id.sp_subject), "Mathematics");
            click(fw, R.id.btn_create);
            if (round == 0) {
                Dialog done = waitForDialog();
                assertEquals("Assignement successfully Forwarded!", ((TextView) done.findViewById(R.id.tv_msg)).getText().toString());
            } else {
                waitForToast("Test for this subject already Assign");
            }
        }
        // Two rows now share the title, the original from addAssignment and the forwarded copy;
        // the test takes the second match as the copy.
        List<JSONObject> rows = server.db.where("assignment", "assignment_title", title);
        assertEquals(2, rows.size());
        JSONObject copy = rows.get(1);
        // The copy gets section "2" and subject "2" from the picks in the loop, but keeps the
        // original's image, a1.png.
        assertEquals("2", copy.getString("section_id"));
        assertEquals("2", copy.getString("subject_id"));
        assertEquals("a1.png", copy.getString("assignment_image"));
        waitFor(() -> !server.db.where("notification", "title", title).isEmpty());
    }

    /** The students recorded as having viewed the assignment. */
    @Test
    public void viewedBy() {
        HomeActivity home = login();
        row(openDrawer(home, "Assignment", "View").getView(), "Essay: My favourite book").findViewById(R.id.iv_view).performClick();
        StudentAssignmentViewActivity a = next(home, StudentAssignmentViewActivity.class);
        ListView lv = a.findViewById(R.id.lv_list);
        // Only a set adapter is awaited before the count is asserted, so an answer with a
        // different number of viewers fails instead of being waited out.
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Aarav Kulkarni", name(lv, 0));

        row(openDrawer(home, "Assignment", "View").getView(), "Fractions worksheet").findViewById(R.id.iv_view).performClick();
        StudentAssignmentViewActivity none = next(home, StudentAssignmentViewActivity.class);
        // The worksheet has no recorded viewers, so the screen shows txt_error instead of rows.
        waitFor(() -> none.findViewById(R.id.txt_error).getVisibility() == View.VISIBLE);
    }

    /** The students who uploaded sheets; a student's sheets are shown and open full-screen. */
    @Test
    public void answerSheets() {
        HomeActivity home = login();
        row(openDrawer(home, "Assignment", "View").getView(), "Essay: My favourite book").findViewById(R.id.btnanswersheet).performClick();
        StudentAnswerSheetActivity a = next(home, StudentAnswerSheetActivity.class);
        assertEquals("Write 200 words and attach a photo of your book.", text(a, R.id.tv_details));
        ListView lv = a.findViewById(R.id.lv_list);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Aarav Kulkarni", name(lv, 0));
        assertEquals("Diya Joshi", name(lv, 1));
        // performItemClick with a null view still delivers position 0, Aarav Kulkarni's row, to
        // the list's click listener.
        lv.performItemClick(null, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog sheets = (AlertDialog) ShadowDialog.getLatestDialog();
        // The sheets dialog puts its images in a LinearLayout inside the first ScrollView of its
        // window; two children means both of this student's sheets were loaded.
        android.widget.LinearLayout images = (android.widget.LinearLayout) scroll(sheets.getWindow().getDecorView()).getChildAt(0);
        assertEquals(2, images.getChildCount());
        // Child 1 is the second sheet, so its URL must end in as2.png.
        images.getChildAt(1).performClick();
        ViewImageActivity img = next(a, ViewImageActivity.class);
        assertEquals(ConnectionUtils.answersheetImgUrl + "as2.png", img.getIntent().getStringExtra("imgur"));
    }


    // ---- helpers of this file ----

    /** An assignment of teacher 1 put straight into the server (5th A English), for the row actions. */
    private static String addAssignment() throws Exception {
        String title = "Reading " + System.nanoTime();
        // nextId gives a fresh id, used for both id and assignment_id, so the app's row actions
        // address this record.
        String id = String.valueOf(server.db.nextId("assignment"));
        // Ids and names are set in pairs, so the list and the edit screen show 5th, A and English;
        // the two extra image slots hold empty strings.
        server.db.table("assignment").add(new JSONObject().put("id", id).put("assignment_id", id).put("teacher_id", "1")
                .put("teacher_name", "Asha Patil").put("standard_id", "1").put("standard", "5th").put("section_id", "1")
                .put("section_name", "A").put("subject_id", "1").put("subject_name", "English")
                .put("assignment_date", "2024-07-01").put("assignment_title", title).put("assignment_detail", "Page 3")
                .put("assignment_image", "a1.png").put("assignment_imageOne", "").put("assignment_imageTwo", ""));
        return title;
    }

    /** Position of the row titled title in the screen's lv_assignment, or -1. */
    static int find(View root, String title) {
        ListView lv = root.findViewById(R.id.lv_assignment);
        // Before the first answer the list has no adapter, so returning -1 keeps row()'s polling
        // going instead of failing.
        if (lv.getAdapter() == null) return -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row on each call, so every
            // position is checked, even one not on screen.
            View row = lv.getAdapter().getView(i, null, lv);
            if (title.equals(((TextView) row.findViewById(R.id.tv_assignment_name)).getText().toString())) return i;
        }
        return -1;
    }

    /** Waits for the row titled title and returns it as the list's adapter builds it. */
    static View row(View root, String title) {
        ListView lv = root.findViewById(R.id.lv_assignment);
        waitFor(() -> find(root, title) >= 0);
        // find() runs again because the polling lambda keeps no result; the row returned is a new
        // view, so its clicks reach the adapter's listeners, but it is not the view on screen.
        return lv.getAdapter().getView(find(root, title), null, lv);
    }

    static android.widget.ScrollView scroll(View v) {
        // Searches depth-first and returns the first ScrollView it meets, or null when the tree
        // has none.
        if (v instanceof android.widget.ScrollView) return (android.widget.ScrollView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ScrollView s = scroll(((android.view.ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        return null;
    }

    /** Waits for an activity start with the given action (other starts are passed over). */
    static Intent started(String action) {
        Intent[] i = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so starts with another action are
        // consumed and dropped while polling.
        waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && action.equals(i[0].getAction()));
        return i[0];
    }

    static String name(ListView lv, int i) {
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_name)).getText().toString();
    }

    static void grantStorage() {
        // Granting both storage permissions lets the app's permission checks pass without showing
        // a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Puts a small PNG into Pictures, opens the picker from button, picks it and confirms the preview. */
    static void pickImage(View root, int button) throws Exception {
        grantStorage();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs creates Pictures if it is absent; pick.png is overwritten on each call.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "pick.png"))) {
            out.write(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        }
        click(root, button);
        android.app.AlertDialog picker = (android.app.AlertDialog) waitForDialog();
        // Takes the chooser's first entry; the next wait is for a different dialog, the preview,
        // to show.
        picker.getListView().performItemClick(null, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dgBtnOk).performClick());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
