/*
 * Drives the exam timetable screens of a logged-in Home activity through the drawer, as a user
 * would. Each test then checks the messages shown and the rows that end up in the server's tables,
 * which are held as lists of JSON objects. Every test creates its own exam type, with a name made
 * unique by System.nanoTime, so finding by exam_name returns that test's row and not one left by
 * an earlier test. Helpers fill the forms, set dates and times through their picker dialogs, and
 * read ListView rows through the adapter. withoutAuthority empties the exam_authority table for
 * one block and puts the rows back afterwards.
 */
package com.galbeno.newgolden_teacher_newdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galbeno.newgolden_teacher_newdemo.Activity.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

/** Exam types, exam papers and the timetable, from the drawer's Exam Time Table group. */
public class ExamTest extends AppTestBase {
    private static final String GROUP = "Exam Time Table";
    /**
     * Both dates are computed once, when the class loads, at ten and twenty days after today, so
     * TO is always after FROM. Giving them in swapped order is how the refused range is produced.
     */
    private static final LocalDate FROM = LocalDate.now().plusDays(10), TO = LocalDate.now().plusDays(20);

    @Test
    public void addExamType() {
        HomeActivity home = login();
        String name = "Term " + System.nanoTime();
        addExamType(home, name, FROM, TO);
        // addExamType has already pressed OK, but no dialog has been created since, so the latest
        // dialog is still the success dialog and its message can be read.
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg);
        assertEquals("Exam added successfully!", msg.getText().toString());
        JSONObject row = server.db.find("exam_types", "exam_name", name);
        // The stored dates must match LocalDate's ISO text form exactly, so the form has to send
        // the date in that form.
        assertEquals(FROM.toString(), row.optString("from_date"));
        assertEquals(TO.toString(), row.optString("to_date"));
    }

    // Checks: empty fields, a to-date not after the from-date, no authority
    @Test
    public void addExamTypeRefusals() {
        HomeActivity home = login();
        View v = openDrawer(home, GROUP, "Add Exam Type").getView();
        // With every field empty, pressing create must put an error on the exam-type field before
        // any date check runs.
        click(v, R.id.btn_create);
        assertEquals("not empty", ((TextView) v.findViewById(R.id.et_examtype)).getError().toString());
        String name = "Bad " + System.nanoTime();
        type(v, R.id.et_examtype, name);
        // The from-date gets TO and the to-date gets FROM, so the to-date is ten days before the
        // from-date.
        pickDate(v.findViewById(R.id.et_form_date), TO);
        pickDate(v.findViewById(R.id.et_to_date), FROM);
        click(v, R.id.btn_create);
        waitForToast("To Date is greater than form date");
        // A valid range is set again, so the only reason left for a refusal is the missing
        // authority.
        pickDate(v.findViewById(R.id.et_form_date), FROM);
        pickDate(v.findViewById(R.id.et_to_date), TO);
        withoutAuthority(() -> {
            click(v, R.id.btn_create);
            waitForToast("You dont have authority to create Exam");
        });
        // None of the three refused presses may have created a row under this name.
        assertNull(server.db.find("exam_types", "exam_name", name));
    }

    @Test
    public void viewAndDeleteExamType() {
        HomeActivity home = login();
        String name = "Unit " + System.nanoTime();
        addExamType(home, name, FROM, TO);
        ListView list = openDrawer(home, GROUP, "View Exam Type").getView().findViewById(R.id.listview);
        View row = row(list, name);
        assertEquals(FROM.toString(), ((TextView) row.findViewById(R.id.txtExamDate_from)).getText().toString());
        withoutAuthority(() -> {
            // Clears the toasts recorded so far, so the wait below can only be satisfied by the
            // toast that this delete raises.
            ShadowToast.reset();
            click(row, R.id.iv_delete);
            waitForToast("You dont have authority to delete Exam");
        });
        // With the authority rows back, the same row view's delete now succeeds.
        click(row, R.id.iv_delete);
        waitForToast(" Exam Deleted successfully..");
        assertNull(server.db.find("exam_types", "exam_name", name));
        // An index of -1 means the rebuilt list no longer has the deleted name.
        assertEquals(-1, labels(list).indexOf(name));
    }

    // A paper added, and the same paper again
    @Test
    public void addExamPaper() {
        HomeActivity home = login();
        String exam = "Mid " + System.nanoTime();
        addExamType(home, exam, FROM, TO);
        View v = openDrawer(home, GROUP, "Add Exam Paper").getView();
        // Exam, class 5th, section A, English, FROM plus two days, 9:30 to 12:30, 80 marks.
        fillPaper(v, exam, "English", FROM.plusDays(2), "9:30", "80");
        click(v, R.id.btnadd);
        waitForToast("Exam Paper added successfully ");
        List<JSONObject> papers = server.db.where("exam_papers", "exam_id", examId(exam));
        assertEquals(1, papers.size());
        JSONObject p = papers.get(0);
        assertEquals(FROM.plusDays(2).toString(), p.optString("exam_date"));
        assertEquals("9:30", p.optString("start_time"));
        assertEquals("80", p.optString("total_marks"));
        assertEquals("English", p.optString("subject_name"));
        // Null exam and subject leave the earlier choices on the form, so only the date, time and
        // marks differ. The server still refuses, which shows that the same exam and subject are
        // refused again even on another day.
        fillPaper(v, null, null, FROM.plusDays(3), "11:0", "50");
        click(v, R.id.btnadd);
        waitForToast("Exam already added");
        assertEquals(1, server.db.where("exam_papers", "exam_id", examId(exam)).size());
    }

    // Checks: each missing choice, in the form's order
    @Test
    public void addExamPaperMissingChoices() {
        HomeActivity home = login();
        String exam = "Quiz " + System.nanoTime();
        addExamType(home, exam, FROM, TO);
        View v = openDrawer(home, GROUP, "Add Exam Paper").getView();
        // The new exam reaches the spinner only after the server answers. The check needs a
        // position above 0, so a match at position 0 does not count.
        waitFor(() -> indexOf(v.findViewById(R.id.sp_exam), exam) > 0);
        ShadowToast.reset();
        // Tapping the date before choosing an exam gives its own toast, not a picker.
        click(v, R.id.et_examdate);
        waitForToast("Please exam first");
        // Each later step fills one more field and presses Add again. The toast must then name the
        // next missing field, in the form's order.
        expectToast(v, "Select Exam");
        select(v.findViewById(R.id.sp_exam), exam);
        expectToast(v, "Select standard");
        select(v.findViewById(R.id.sp_class), "5th");
        expectToast(v, "Select section");
        select(v.findViewById(R.id.sp_section), "A");
        waitFor(() -> indexOf(v.findViewById(R.id.sp_subject), "English") > 0);
        expectToast(v, "Select subject");
        select(v.findViewById(R.id.sp_subject), "English");
        expectToast(v, "Select Exam date");
        pickDate(v.findViewById(R.id.et_examdate), FROM);
        expectToast(v, "Select exam time");
        pickTime(v.findViewById(R.id.et_StartTime), 10, 0);
        // Start and end time share one message, so this shows that a start time alone is still
        // refused.
        expectToast(v, "Select exam time");
        pickTime(v.findViewById(R.id.et_end_time), 12, 0);
        expectToast(v, "Enter total mark");
        // Not one of the refused presses stored a paper.
        assertEquals(0, server.db.where("exam_papers", "exam_id", examId(exam)).size());
    }

    // The papers of a class, section and exam, by date and time
    @Test
    public void viewTimetable() {
        HomeActivity home = login();
        String exam = "Final " + System.nanoTime();
        addExamType(home, exam, FROM, TO);
        View add = openDrawer(home, GROUP, "Add Exam Paper").getView();
        // Added out of order: Science on day 5, then English at 13:15 and Mathematics at 9:45,
        // both on day 1.
        addPaper(add, exam, "Science", FROM.plusDays(5), "9:0");
        // A null exam keeps the exam, class and section already chosen on the form.
        addPaper(add, null, "English", FROM.plusDays(1), "13:15");
        addPaper(add, null, "Mathematics", FROM.plusDays(1), "9:45");
        ListView list = timetable(home, exam);
        assertEquals(3, list.getAdapter().getCount());
        // Sorted by date and then by start time: Mathematics (day 1, 9:45), English (day 1,
        // 13:15), Science (day 5). The first text of each row is the subject.
        assertEquals(List.of("Mathematics", "English", "Science"), labels(list));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(FROM.plusDays(1).toString(), ((TextView) first.findViewById(R.id.txtExamDate_lv)).getText().toString());
        assertEquals("9:45", ((TextView) first.findViewById(R.id.txtStartTime_lv)).getText().toString());
    }

    // A paper deleted, and a delete without authority
    @Test
    public void deletePaper() {
        HomeActivity home = login();
        String exam = "Prelim " + System.nanoTime();
        addExamType(home, exam, FROM, TO);
        addPaper(openDrawer(home, GROUP, "Add Exam Paper").getView(), exam, "English", FROM, "10:0");
        ListView list = timetable(home, exam);
        View row = row(list, "English");
        withoutAuthority(() -> {
            click(row, R.id.iv_delete);
            waitForToast("You dont have authority to delete Exam");
        });
        assertEquals(1, server.db.where("exam_papers", "exam_id", examId(exam)).size());
        click(row, R.id.iv_delete);
        waitForToast(" Exam Deleted successfully..");
        // The count drops to 0 on the same adapter, so the list changes in place without reopening
        // the screen.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, server.db.where("exam_papers", "exam_id", examId(exam)).size());
    }

    /**
     * Creates an exam type through the form and presses OK on its result dialog, so callers go on
     * with the dialog answered. The test fails if that dialog's title is not Success!.
     */
    private static void addExamType(HomeActivity home, String name, LocalDate from, LocalDate to) {
        View v = openDrawer(home, GROUP, "Add Exam Type").getView();
        type(v, R.id.et_examtype, name);
        pickDate(v.findViewById(R.id.et_form_date), from);
        pickDate(v.findViewById(R.id.et_to_date), to);
        click(v, R.id.btn_create);
        Dialog d = dialogWith(R.id.tvsure);
        assertEquals("Success!", ((TextView) d.findViewById(R.id.tvsure)).getText().toString());
        d.findViewById(R.id.btn_ok).performClick();
    }

    /** Fills the Add Exam Paper form (exam and subject only when given) with a 3-hour paper. */
    private static void fillPaper(View v, String exam, String subject, LocalDate date, String start, String marks) {
        if (exam != null) {
            waitFor(() -> indexOf(v.findViewById(R.id.sp_exam), exam) > 0);
            select(v.findViewById(R.id.sp_exam), exam);
            select(v.findViewById(R.id.sp_class), "5th");
            select(v.findViewById(R.id.sp_section), "A");
        }
        if (subject != null) {
            waitFor(() -> indexOf(v.findViewById(R.id.sp_subject), subject) > 0);
            select(v.findViewById(R.id.sp_subject), subject);
        }
        pickDate(v.findViewById(R.id.et_examdate), date);
        // The start is given as "H:M" with no leading zeros, as in "9:0". The end is three hours
        // later at the same minute, so "9:30" gives 9:30 to 12:30, and the start hour must stay
        // below 21 to give a valid end hour.
        String[] hm = start.split(":");
        pickTime(v.findViewById(R.id.et_StartTime), Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
        pickTime(v.findViewById(R.id.et_end_time), Integer.parseInt(hm[0]) + 3, Integer.parseInt(hm[1]));
        type(v, R.id.et_totalMarks, marks);
    }

    private static void addPaper(View v, String exam, String subject, LocalDate date, String start) {
        fillPaper(v, exam, subject, date, start, "100");
        // Resets the toasts so a toast from an earlier add cannot satisfy this wait.
        ShadowToast.reset();
        click(v, R.id.btnadd);
        waitForToast("Exam Paper added successfully ");
    }

    /** View Exam Paper with class 5th, section A and the exam chosen; returns the timetable list. */
    private static ListView timetable(HomeActivity home, String exam) {
        View v = openDrawer(home, GROUP, "View Exam Paper").getView();
        select(v.findViewById(R.id.sp_class), "5th");
        select(v.findViewById(R.id.sp_section), "A");
        // The exam list for the chosen class and section arrives after the selections, so the code
        // waits for it before choosing.
        waitFor(() -> indexOf(v.findViewById(R.id.sp_paper), exam) > 0);
        select(v.findViewById(R.id.sp_paper), exam);
        ListView list = v.findViewById(R.id.lv_test_list);
        // The rows load from the server after the exam is chosen, so an empty or unset adapter
        // means they have not arrived yet.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static void expectToast(View v, String text) {
        ShadowToast.reset();
        click(v, R.id.btnadd);
        waitForToast(text);
    }

    private static void withoutAuthority(Runnable r) {
        // The returned list is cleared in place, so the server itself sees no authority rows while
        // the block runs.
        List<JSONObject> table = server.db.table("exam_authority");
        List<JSONObject> saved = new java.util.ArrayList<>(table);
        table.clear();
        try {
            r.run();
        } finally {
            // The rows are restored in finally, so later tests keep their authority even when an
            // assertion in the block fails.
            table.addAll(saved);
        }
    }

    private static String examId(String name) {
        // find returns null for an unknown name, so this throws NullPointerException when no exam
        // type has that name.
        return server.db.find("exam_types", "exam_name", name).optString("exam_id");
    }

    private static int indexOf(Spinner sp, String label) {
        Adapter a = sp.getAdapter();
        // Compares the toString of each adapter item. A spinner without an adapter, or without the
        // label, gives -1.
        for (int i = 0; a != null && i < a.getCount(); i++) if (label.equals(a.getItem(i).toString())) return i;
        return -1;
    }

    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        // Assumes that the click opened a time picker and that the picker is the newest dialog.
        TimePickerDialog dlg = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dlg.updateTime(hour, minute);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the confirm click posted, so the field shows the time before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first text of each row, as the list's adapter builds the rows. */
    private static List<String> labels(ListView list) {
        List<String> out = new java.util.ArrayList<>();
        // Each row is built fresh from the adapter with no view to reuse. No adapter gives an
        // empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            out.add(firstText(list.getAdapter().getView(i, null, list)));
        return out;
    }

    private static View row(ListView list, String label) {
        waitFor(() -> labels(list).contains(label));
        // The index is taken from a second call to labels, so it follows the list as it stands
        // after the wait.
        return list.getAdapter().getView(labels(list).indexOf(label), null, list);
    }

    /**
     * Searches depth-first in child order and returns the first TextView's text, even when that
     * text is empty. A tree without any TextView gives null.
     */
    static String firstText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String s = firstText(g.getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }
}
