/*
 * Drives the Class Test screens: creating a test, uploading marks for it, viewing tests, and
 * updating or deleting marks and tests. Most tests first store their own test row with addTest,
 * and marks with addMark, directly in server.db. Each test row gets a nanoTime title and a date
 * from freeDate, so tests do not run into each other's rows. The test then finds that row on
 * screen with row(), which polls findRow until the row is laid out. The view-searching helpers
 * match by substring through the whole view tree, and results are checked in the tests and marks
 * tables.
 */
package com.galbeno.newgolden_teacher_newdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeno.newgolden_teacher_newdemo.Activity.TestMarksActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.TestMarksDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

/** Class tests and marks, from the drawer's Class Test group. */
public class ClassTestTest extends AppTestBase {

    @Test
    public void createTest() {
        // The fields are looked up in the view of the fragment that openDrawer returns.
        View v = openDrawer(login(), "Class Test", "Alert Test").getView();
        String title = "Spelling " + System.nanoTime(), date = freeDate();
        fillTest(v, date, title, "25");
        click(v, R.id.btn_create);
        dialogWith("Test successfully created!");
        JSONObject t = only(server.db.where("tests", "test_title", title));
        // fillTest picked 5th A and English, which are stored as section_id 1 and subject_id 1;
        // addTest's Mathematics rows use subject_id 2.
        assertEquals("1", t.optString("section_id"));
        assertEquals("1", t.optString("subject_id"));
        assertEquals(date, t.optString("test_date"));
        assertEquals("25", t.optString("test_mark"));
        // Teacher id 1 is the teacher that login() signs in.
        assertEquals("1", t.optString("teacher_id"));
    }

    @Test
    public void createTestChecks() {
        View v = openDrawer(login(), "Class Test", "Alert Test").getView();
        // Each press with the next field missing shows one check: class, then section, then
        // subject, then an error on the date field.
        click(v, R.id.btn_create);
        assertEquals("Please Select Class", ShadowToast.getTextOfLatestToast());
        select(v.findViewById(R.id.sp_class), "5th");
        click(v, R.id.btn_create);
        assertEquals("Please Select Section", ShadowToast.getTextOfLatestToast());
        select(v.findViewById(R.id.sp_section), "A");
        click(v, R.id.btn_create);
        assertEquals("Please Select Subject", ShadowToast.getTextOfLatestToast());
        select(v.findViewById(R.id.sp_subject), "English");
        click(v, R.id.btn_create);
        assertNotNull(((EditText) v.findViewById(R.id.et_date)).getError());

        String title = "Dictation " + System.nanoTime(), date = freeDate();
        // The table size before the valid create; each refusal below must leave it unchanged.
        int before = server.db.table("tests").size();
        type(v, R.id.et_date, date);
        type(v, R.id.et_test_detail, "Words of lesson 2");
        type(v, R.id.et_test_title, title);
        click(v, R.id.btn_create);
        // An empty maximum mark puts an error on its field instead of sending.
        assertNotNull(((EditText) v.findViewById(R.id.et_test_mark)).getError());
        type(v, R.id.et_test_mark, "0");
        click(v, R.id.btn_create);
        // A maximum of zero is refused by toast; settle lets any request finish before the size is
        // compared.
        assertEquals("Maximum marks can not be Zero ", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(before, server.db.table("tests").size());

        type(v, R.id.et_test_mark, "20");
        click(v, R.id.btn_create);
        dialogWith("Test successfully created!");
        // The same section, subject and date with another title is refused as a duplicate, so the
        // table grows by exactly one.
        fillTest(v, date, title + " again", "20");
        click(v, R.id.btn_create);
        waitForToast("Test for this subject already created on selected date");
        assertEquals(before + 1, server.db.table("tests").size());
    }

    @Test
    public void uploadMarks() {
        JSONObject t = addTest("2", "50");  // 5th B: Meera, Rohan, Sara
        Fragment f = openDrawer(login(), "Class Test", "Upload Marks");
        View v = f.getView();
        select(v.findViewById(R.id.sp_class), "5th");
        select(v.findViewById(R.id.sp_section), "B");
        // The row is found by the test's unique title after the section's test list loads.
        View row = row(v.findViewById(R.id.lv_test_list), t.optString("test_title"));
        row.performClick();
        // The marks screen is started from the fragment's activity.
        TestMarksActivity marks = next(f.getActivity(), TestMarksActivity.class);
        ListView lv = marks.findViewById(R.id.lv_marks);
        editText(row(lv, "Meera Nair")).setText("45");
        editText(row(lv, "Rohan Gupta")).setText("38.5");
        // 38.5 checks that decimals are accepted, and 50 that a mark equal to the maximum of 50 is
        // accepted.
        editText(row(lv, "Sara Khan")).setText("50");
        click(marks, R.id.btn_upload);
        dialogWith("Marks Uploaded Successfully");
        List<JSONObject> stored = server.db.where("marks", "test_id", t.optString("test_id"));
        assertEquals(3, stored.size());
        // The mark typed for student id 5 is stored as the same string, decimal included.
        assertEquals("38.5", server.db.find("marks", "student_id", "5").optString("mark"));

        // Clicking the same row view again reopens the marks screen, which now refuses and sets no
        // adapter.
        row.performClick();  // the same test again
        TestMarksActivity again = next(f.getActivity(), TestMarksActivity.class);
        dialogWith("Marks Already Uploaded For This Test");
        assertNull(((ListView) again.findViewById(R.id.lv_marks)).getAdapter());
    }

    @Test
    public void uploadMarksAboveMaximumRefused() {
        JSONObject t = addTest("2", "20");
        Fragment f = openDrawer(login(), "Class Test", "Upload Marks");
        View v = f.getView();
        select(v.findViewById(R.id.sp_class), "5th");
        select(v.findViewById(R.id.sp_section), "B");
        row(v.findViewById(R.id.lv_test_list), t.optString("test_title")).performClick();
        TestMarksActivity marks = next(f.getActivity(), TestMarksActivity.class);
        ListView lv = marks.findViewById(R.id.lv_marks);
        editText(row(lv, "Meera Nair")).setText("15");
        // 21 exceeds the maximum of 20.
        editText(row(lv, "Rohan Gupta")).setText("21");
        click(marks, R.id.btn_upload);
        assertEquals(" Obtained mark can not be \ngreater than maximum marks ", ShadowToast.getTextOfLatestToast());
        settle();
        // None of the marks are stored, not even the valid 15, so the upload is refused as a
        // whole.
        assertTrue(server.db.where("marks", "test_id", t.optString("test_id")).isEmpty());
    }

    @Test
    public void uploadMarksOfASectionWithoutStudents() {
        JSONObject t = addTest("2", "20");
        List<JSONObject> students = server.db.where("students", "section_id", "2");
        // Removes every student of section 2 so the marks list has nothing to show; finally
        // restores them even on failure.
        server.db.table("students").removeAll(students);
        try {
            Fragment f = openDrawer(login(), "Class Test", "Upload Marks");
            View v = f.getView();
            select(v.findViewById(R.id.sp_class), "5th");
            select(v.findViewById(R.id.sp_section), "B");
            row(v.findViewById(R.id.lv_test_list), t.optString("test_title")).performClick();
            ListView lv = next(f.getActivity(), TestMarksActivity.class).findViewById(R.id.lv_marks);
            waitFor(() -> lv.getAdapter() != null);
            // The adapter is set but holds no rows.
            assertEquals(0, lv.getAdapter().getCount());
        } finally {
            server.db.table("students").addAll(students);
        }
    }

    @Test
    public void viewTests() {
        JSONObject t = addTest("1", "40");
        View v = openDrawer(login(), "Class Test", "View Test").getView();
        select(v.findViewById(R.id.sp_class), "5th");
        select(v.findViewById(R.id.sp_section), "A");
        View row = row(v.findViewById(R.id.lv_test_list), t.optString("test_title"));
        // The row shows the maximum as "Marks 40" and the subject name that addTest stored.
        assertTrue(hasText(row, "Marks 40"));
        assertTrue(hasText(row, "Mathematics"));
        // a section without tests shows the empty-state text
        select(v.findViewById(R.id.sp_class), "6th");
        select(v.findViewById(R.id.sp_section), "A");
        // The empty state appears asynchronously, so waitFor polls for the error text while the
        // list is hidden.
        waitFor(() -> v.findViewById(R.id.txt_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.lv_test_list).getVisibility());
    }

    @Test
    public void viewAndUpdateMarks() {
        JSONObject t = addTest("1", "30");
        addMark(t, "1", "Aarav Kulkarni", "22");
        addMark(t, "2", "Diya Joshi", "27");
        TestMarksDetailsActivity marks = openMarks(t);
        ListView lv = marks.findViewById(R.id.lv_marks);
        // The seeded marks are preloaded into the row editors.
        assertEquals("22", editText(row(lv, "Aarav Kulkarni")).getText().toString());
        editText(row(lv, "Diya Joshi")).setText("29");
        click(marks, R.id.btn_upload);
        dialogWith("Marks Updated Successfully");
        // Only the edited mark changes (27 to 29); the untouched one keeps 22.
        assertEquals("29", mark(t, "2"));
        assertEquals("22", mark(t, "1"));
    }

    @Test
    public void updateMarksAboveMaximumRefused() {
        JSONObject t = addTest("1", "30");
        addMark(t, "1", "Aarav Kulkarni", "12");
        TestMarksDetailsActivity marks = openMarks(t);
        // 31 is above this test's maximum of 30.
        editText(row(marks.findViewById(R.id.lv_marks), "Aarav Kulkarni")).setText("31");
        click(marks, R.id.btn_upload);
        assertEquals("Obtained marks can not\ngreater than maximum marks", ShadowToast.getTextOfLatestToast());
        settle();
        // The refused update leaves the stored 12 in place.
        assertEquals("12", mark(t, "1"));
    }

    @Test
    public void deleteTest() {
        JSONObject t = addTest("1", "10");
        addMark(t, "3", "Kabir Shah", "9");
        View v = openDrawer(login(), "Class Test", "View Test").getView();
        select(v.findViewById(R.id.sp_class), "5th");
        select(v.findViewById(R.id.sp_section), "A");
        ListView lv = v.findViewById(R.id.lv_test_list);
        row(lv, t.optString("test_title")).findViewById(R.id.iv_delete).performClick();
        Dialog confirm = dialogWith("Delete Test?");
        ((android.support.v7.app.AlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitForToast("Test Deleted!");
        assertNull(server.db.find("tests", "test_id", t.optString("test_id")));
        // Deleting a test also removes its marks, here the one seeded for student 3.
        assertTrue(server.db.where("marks", "test_id", t.optString("test_id")).isEmpty());
        // The row must also leave the on-screen list, checked across the whole adapter.
        waitGone(lv, t.optString("test_title"));
    }

    // ---- helpers (also used by McqTest) ----

    /** Waits for the list row that shows text. */
    static View row(ListView lv, String text) {
        // A one-element array lets the lambda store the found row, since lambdas can only capture
        // effectively final locals.
        View[] row = {null};
        waitFor(() -> (row[0] = findRow(lv, text)) != null);
        return row[0];
    }

    /**
     * The shown row with text, after a frame (Robolectric lays views out on Choreographer frames); a
     * row further down is scrolled to and found on a later call.
     */
    static View findRow(ListView lv, String text) {
        // Runs about one frame so pending layout happens before the children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        for (int i = 0; i < lv.getChildCount(); i++) if (hasText(lv.getChildAt(i), text)) return lv.getChildAt(i);
        ListAdapter a = lv.getAdapter();
        // If the row is not laid out, its adapter position is found by building each view.
        // setSelection scrolls there and null is returned; a later poll finds the laid-out row.
        // For example, a target at position 10 of 12 is scrolled to on one call and returned on
        // the next.
        for (int p = 0; a != null && p < a.getCount(); p++)
            if (hasText(a.getView(p, null, lv), text)) {
                lv.setSelection(p);
                break;
            }
        return null;
    }

    /** Waits until no row of the list shows text. */
    static void waitGone(ListView lv, String text) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Both the laid-out rows and every adapter position are checked, so a row that merely
            // scrolled out of view does not count as gone.
            for (int i = 0; i < lv.getChildCount(); i++) if (hasText(lv.getChildAt(i), text)) return false;
            for (int p = 0; p < lv.getAdapter().getCount(); p++) if (hasText(lv.getAdapter().getView(p, null, lv), text)) return false;
            return true;
        });
    }

    static boolean hasText(View v, String text) {
        // Matches by substring, so "Marks 4" would also match a row showing "Marks 40".
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        // Searches child views depth-first through every nested ViewGroup.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Waits for a shown dialog (not the progress HUD) that shows text. */
    static Dialog dialogWith(String text) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Requires the text in the dialog's decor view, so a showing progress dialog without
            // that text does not end the wait.
            return d != null && d.isShowing() && hasText(d.getWindow().getDecorView(), text);
        });
        return ShadowDialog.getLatestDialog();
    }

    static EditText editText(View v) {
        // Returns the first EditText found depth-first, or null if the view holds none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    /** A date on which 5th A has no English test yet. */
    private static String freeDate() {
        // Starts thirty days ahead of today.
        LocalDate d = LocalDate.now().plusDays(30);
        while (server.db.find("tests", "test_date", d.toString()) != null) d = d.plusDays(1);
        return d.toString();
    }

    private static void fillTest(View v, String date, String title, String marks) {
        // The same class, section and subject createTest checks for in the stored row.
        select(v.findViewById(R.id.sp_class), "5th");
        select(v.findViewById(R.id.sp_section), "A");
        select(v.findViewById(R.id.sp_subject), "English");
        type(v, R.id.et_date, date);
        type(v, R.id.et_test_detail, "Words of lesson 1");
        type(v, R.id.et_test_title, title);
        type(v, R.id.et_test_mark, marks);
    }

    /** A Mathematics test of teacher 1 for a section of 5th, stored on the server. */
    private static JSONObject addTest(String section, String max) {
        try {
            JSONObject t = new JSONObject().put("teacher_id", "1").put("teacher_name", "Asha Patil")
                    .put("standard_id", "1").put("standard", "5th").put("section_id", section)
                    .put("section_name", section.equals("1") ? "A" : "B").put("subject_id", "2")
                    .put("subject_name", "Mathematics").put("test_date", freeDate())
                    .put("test_title", "Quiz " + System.nanoTime()).put("test_description", "Chapter 3")
                    .put("test_mark", max).put("test_image", "");
            // Locking server.db keeps nextId and add together, so no other thread can take the
            // same id in between.
            synchronized (server.db) {
                int id = server.db.nextId("tests");
                // The id is stored as a number under id and as a string under test_id, the form
                // the lookups by test_id compare against.
                server.db.table("tests").add(t.put("id", id).put("test_id", String.valueOf(id)));
            }
            return t;
        } catch (Exception e) {
            // JSONObject.put declares a checked JSONException, which is rethrown unchecked so
            // callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    private static void addMark(JSONObject t, String student, String name, String mark) {
        try {
            // The same locking as in addTest, here for the marks table.
            synchronized (server.db) {
                int id = server.db.nextId("marks");
                server.db.table("marks").add(new JSONObject().put("id", id).put("mark_id", String.valueOf(id))
                        .put("test_id", t.optString("test_id")).put("student_id", student)
                        .put("student_name", name).put("mark", mark));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String mark(JSONObject t, String student) {
        for (JSONObject m : server.db.where("marks", "test_id", t.optString("test_id")))
            if (m.optString("student_id").equals(student)) return m.optString("mark");
        // null when the student has no mark for this test.
        return null;
    }

    private static TestMarksDetailsActivity openMarks(JSONObject t) {
        Fragment f = openDrawer(login(), "Class Test", "View Test");
        View v = f.getView();
        select(v.findViewById(R.id.sp_class), "5th");
        select(v.findViewById(R.id.sp_section), "A");
        // Opening a row from View Test leads to the details screen, where existing marks can be
        // edited.
        row(v.findViewById(R.id.lv_test_list), t.optString("test_title")).performClick();
        return next(f.getActivity(), TestMarksDetailsActivity.class);
    }
}
