/*
 * Drives the attendance screens through Robolectric. Each test logs in, opens a screen from the
 * drawer's Attendance group, picks a day on its calendar and presses Next. It then picks class and
 * section, works the per-student switches and submits. Results are checked on screen and in the
 * server's tables, read back through stored(), which filters a table by section id and day and
 * orders statuses by roll number. The open, rows, switches and toggle helpers all treat the
 * student list as a ListView whose rows each carry a SwitchCompat. Where a test removes or alters
 * seed rows, it puts them back before it ends.
 */
package com.galbeno.newgolden_teacher_newdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeno.newgolden_teacher_newdemo.Activity.AttendancePreviewActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.EditAttendanceActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.HomeActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudAttendActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudAutoAttendActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudExitAttendsActivity;
import com.roomorama.caldroid.CaldroidFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Manual, view, edit, auto and exit attendance, from the drawer's Attendance group. */
@Config(qualifiers = "h1200dp")  // tall enough to lay out every student's row
public class AttendanceTest extends AppTestBase {
    private static final String HOLIDAY = "2026-10-02";  // a seed holiday

    @Test
    public void manualAttendance() throws Exception {
        HomeActivity home = login();
        Fragment screen = openDrawer(home, "Attendance", "Manual Attendance");
        // Passing 3 makes open wait until all three rows of 5th B are laid out, so switches()
        // below sees every student.
        Activity take = open(home, screen, "2026-11-02", StudAttendActivity.class, "5th", "B", 3);
        // Manual attendance starts every student as present (switch on). Toggling the second row
        // makes that student AB in the roll-ordered list stored below.
        assertEquals(List.of(true, true, true), switches(take, R.id.lv_student_list));
        toggle(take, R.id.lv_student_list, 1);
        click(take, R.id.btn_submit);
        waitForToast("Attendance Submitted Successfully");
        // Section id "2" is 5th B, as open picked it.
        assertEquals(List.of("P", "AB", "P"), stored("attendance", "2", "2026-11-02"));
        // The one absent student leads to one notification row titled with that student's name;
        // waitFor polls until it exists.
        waitFor(() -> server.db.where("notification", "title", "Rohan Gupta").size() == 1);

        // The same day, class and section again: submitting must be refused, and the stored count
        // stays 3, so no duplicate rows were added.
        take = open(home, screen, "2026-11-02", StudAttendActivity.class, "5th", "B", 3);
        click(take, R.id.btn_submit);
        waitForMessage("Attendance Already Taken");
        assertEquals(3, stored("attendance", "2", "2026-11-02").size());

        // With 0 rows open does not wait for a list; settle lets loading finish, and on the
        // holiday no adapter is ever set.
        take = open(home, screen, HOLIDAY, StudAttendActivity.class, "5th", "B", 0);
        settle();
        assertNull(((ListView) take.findViewById(R.id.lv_student_list)).getAdapter());
    }

    @Test
    public void viewAttendance() throws Exception {
        HomeActivity home = login();
        // Row 2 is switched to absent, which gives the P, P, AB column read below.
        take(home, "2026-11-03", "A", 2);
        Fragment screen = openDrawer(home, "Attendance", "View/Edit Attendance");
        Activity view = open(home, screen, "2026-11-03", AttendancePreviewActivity.class, "5th", "A", 3);
        // The expected strings match the screen text exactly, including the doubled spaces.
        assertEquals("Date:  2026-11-03", text(view, R.id.tv_date));
        assertEquals(List.of("P", "P", "AB"), column(view, R.id.lv_attendance_list, R.id.tvattendace));
        assertEquals("Present: 2", text(view, R.id.tv_present));
        assertEquals("Absent: 1", text(view, R.id.tv_absent));
        assertEquals("Strength:  3", text(view, R.id.tv_total_student));

        click(view, R.id.fab);  // a past date can't be edited
        waitForMessage("Cannot update attendance of previous date ");
    }

    @Test
    public void editTodaysAttendance() throws Exception {
        HomeActivity home = login();
        // Today's date from the device clock, since the preview only lets the current day be
        // edited, as the previous test shows.
        String today = LocalDate.now().toString();
        // -1 leaves every student present, so the edit below changes exactly one status.
        take(home, today, "A", -1);
        Fragment screen = openDrawer(home, "Attendance", "View/Edit Attendance");
        Activity view = open(home, screen, today, AttendancePreviewActivity.class, "5th", "A", 3);
        click(view, R.id.fab);
        EditAttendanceActivity edit = next(view, EditAttendanceActivity.class);
        rows(edit, R.id.lv_attendance, 3);
        // Flips the first student from P to AB before the update.
        toggle(edit, R.id.lv_attendance, 0);
        List<JSONObject> todays = server.db.where("attendance", "attendance_date", today);
        server.db.table("attendance").removeAll(todays);  // removed meanwhile: nothing is updated
        click(edit, R.id.btn_update);
        waitForToast("Attendance could not be updated");
        // A failed update leaves the edit screen open, so the same change can be sent again once
        // the rows are back.
        assertFalse(edit.isFinishing());
        // With the rows restored, the second press succeeds and section "1" (5th A) shows the
        // first student as AB.
        server.db.table("attendance").addAll(todays);
        click(edit, R.id.btn_update);
        waitForMessage("Attendance Updated Successfully");
        assertEquals(List.of("AB", "P", "P"), stored("attendance", "1", today));
    }

    @Test
    public void onlyTheClassTeacherEditsAttendance() throws Exception {
        HomeActivity home = login();
        String today = LocalDate.now().toString();
        take(home, today, "B", -1);  // teacher 1 teaches 5th B but is not its class teacher
        Fragment screen = openDrawer(home, "Attendance", "View/Edit Attendance");
        Activity view = open(home, screen, today, AttendancePreviewActivity.class, "5th", "B", 3);
        click(view, R.id.fab);
        EditAttendanceActivity edit = next(view, EditAttendanceActivity.class);
        rows(edit, R.id.lv_attendance, 3);
        toggle(edit, R.id.lv_attendance, 0);
        click(edit, R.id.btn_update);
        waitForMessage("Only class teacher can update Attendance");
        // The refused update leaves all three statuses as they were stored: present.
        assertEquals(List.of("P", "P", "P"), stored("attendance", "2", today));
    }

    @Test
    public void autoAttendance() throws Exception {
        HomeActivity home = login();
        Fragment screen = openDrawer(home, "Attendance", "Auto Attendance");
        // 6th A is section id "3"; auto attendance fills the switches itself instead of starting
        // all present.
        Activity auto = open(home, screen, "2026-11-04", StudAutoAttendActivity.class, "6th", "A", 3);
        assertEquals(List.of(true, true, false), switches(auto, R.id.lv_student_list));  // seed punch log: 9 not "in"
        click(auto, R.id.btn_submit);
        waitForToast("Attendance Submitted Successfully");
        // Submitting the switches unchanged stores them as they were preset.
        assertEquals(List.of("P", "P", "AB"), stored("attendance", "3", "2026-11-04"));

        // Rows 0 because on a holiday the auto screen shows a message instead of a student list.
        open(home, screen, HOLIDAY, StudAutoAttendActivity.class, "6th", "A", 0);
        waitForMessage("There is an Holiday on Selected Date");
    }

    @Test
    public void exitAttendance() throws Exception {
        HomeActivity home = login();
        Fragment screen = openDrawer(home, "Attendance", "Exit Attendance");
        settle();
        // With sms_service ON, opening Exit Attendance must not bring up the message dialog (one
        // holding R.id.tv_msg) that refuses the feature.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg) != null);
        Activity exit = open(home, screen, "2026-11-05", StudExitAttendsActivity.class, "5th", "A", 3);
        // Exit attendance starts every switch off when nothing is stored for that day.
        assertEquals(List.of(false, false, false), switches(exit, R.id.lv_student_list));  // nothing stored yet
        toggle(exit, R.id.lv_student_list, 2);
        click(exit, R.id.btn_submit);
        waitForToast("Attendance Submitted Successfully");
        // Only the toggled third row is stored as P; the others are stored as AB.
        assertEquals(List.of("AB", "AB", "P"), stored("exit_attendance", "1", "2026-11-05"));

        // Reopening the same day shows the stored statuses, and a second submit is refused.
        exit = open(home, screen, "2026-11-05", StudExitAttendsActivity.class, "5th", "A", 3);
        assertEquals(List.of(false, false, true), switches(exit, R.id.lv_student_list));  // the stored status
        click(exit, R.id.btn_submit);
        waitForMessage("Attendance Already Taken");

        exit = open(home, screen, "2026-11-05", StudExitAttendsActivity.class, "5th", "B", 3);
        click(exit, R.id.btn_submit);  // not the class teacher of 5th B
        waitForMessage("Only class teacher can take Attendances");
        // The refusal for 5th B stores nothing under section "2".
        assertTrue(stored("exit_attendance", "2", "2026-11-05").isEmpty());
    }

    /** Another class drops the students shown for the class before, in manual and exit attendance. */
    @Test
    public void anotherClassDropsTheStudentsShown() throws Exception {
        HomeActivity home = login();
        Activity take = open(home, openDrawer(home, "Attendance", "Manual Attendance"), "2026-11-06",
                StudAttendActivity.class, "5th", "B", 3);
        // Choosing another class after the 5th B list has loaded must clear that list, so 0 rows
        // are expected.
        select(take.findViewById(R.id.sp_class), "6th");
        rows(take, R.id.lv_student_list, 0);
        click(take, R.id.btn_submit);
        waitForToast("Attendance Submitted Successfully");
        // Submitting the empty list still reports success but stores no row for 5th B on that day.
        assertTrue(stored("attendance", "2", "2026-11-06").isEmpty());

        Activity exit = open(home, openDrawer(home, "Attendance", "Exit Attendance"), "2026-11-06",
                StudExitAttendsActivity.class, "5th", "A", 3);
        // Going back to the placeholder entry empties the exit list in the same way.
        select(exit.findViewById(R.id.sp_class), "Select Class");
        rows(exit, R.id.lv_student_list, 0);
    }

    @Test
    public void exitAttendanceNeedsTheSmsService() throws Exception {
        HomeActivity home = login();
        JSONObject school = server.db.find("school", "school_code", SCHOOL_CODE);
        // The school row is changed in place in the server's table; the finally block puts it back
        // even if the wait fails.
        school.put("sms_service", "OFF");
        try {
            openDrawer(home, "Attendance", "Exit Attendance");
            waitForMessage("You dont have\n permission to used this features.!");
        } finally {
            school.put("sms_service", "ON");
        }
    }

    // ---- helpers ----

    /** Takes manual attendance of 5th (section) on day, switching the row `absent` (-1: none) to AB. */
    private static void take(HomeActivity home, String day, String section, int absent) throws Exception {
        Fragment screen = openDrawer(home, "Attendance", "Manual Attendance");
        Activity take = open(home, screen, day, StudAttendActivity.class, "5th", section, 3);
        // Skipped for -1, so every student stays present.
        if (absent >= 0) toggle(take, R.id.lv_student_list, absent);
        click(take, R.id.btn_submit);
        // Waiting for the success toast means the rows are stored before the caller reads or edits
        // them.
        waitForToast("Attendance Submitted Successfully");
    }

    /** Picks day on the screen's calendar, presses Next, picks class and section; waits for `rows` rows. */
    private static <T extends Activity> T open(HomeActivity home, Fragment screen, String day, Class<T> type,
                                               String std, String sec, int rows) throws Exception {
        // The calendar is a child fragment of the screen; calling its listener directly stands in
        // for tapping a day cell.
        CaldroidFragment calendar = (CaldroidFragment) screen.getChildFragmentManager().findFragmentById(R.id.calendar1);
        // The day is parsed as yyyy-MM-dd in the default time zone; the listener also needs a
        // View, so a fresh one is passed.
        calendar.getCaldroidListener().onSelectDate(new SimpleDateFormat("yyyy-MM-dd").parse(day), new View(home));
        click(screen.getView(), R.id.btn_next);
        T a = next(home, type);
        select(a.findViewById(R.id.sp_class), std);
        select(a.findViewById(R.id.sp_section), sec);
        // The preview screen lists students under a different ListView id than the take, auto and
        // exit screens.
        int list = type == AttendancePreviewActivity.class ? R.id.lv_attendance_list : R.id.lv_student_list;
        // A count of 0 skips the wait, for holidays and for callers that check the list
        // themselves.
        if (rows > 0) rows(a, list, rows);
        return a;
    }

    private static ListView rows(Activity a, int list, int n) {
        ListView lv = a.findViewById(list);
        // getChildCount counts only laid-out rows, which is why the class runs with a tall screen
        // qualifier so all rows fit.
        waitFor(() -> lv.getChildCount() == n);
        return lv;
    }

    private static List<Boolean> switches(Activity a, int list) {
        ListView lv = a.findViewById(list);
        List<Boolean> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++)
            out.add(((SwitchCompat) lv.getChildAt(i).findViewById(R.id.switchButton)).isChecked());
        return out;
    }

    private static void toggle(Activity a, int list, int row) {
        ListView lv = a.findViewById(list);
        lv.getChildAt(row).findViewById(R.id.switchButton).performClick();
        // Running the main looper's queued work makes the click's effects visible before the next
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> column(Activity a, int list, int id) {
        ListView lv = a.findViewById(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++)
            out.add(((TextView) lv.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    /** Statuses the server stored for a section and date, by roll number. */
    private static List<String> stored(String table, String section, String day) {
        List<JSONObject> rows = new ArrayList<>();
        // Filters by section id on the server, then keeps only rows whose attendance_date string
        // equals day.
        for (JSONObject o : server.db.where(table, "section_id", section))
            if (o.optString("attendance_date").equals(day)) rows.add(o);
        // roll_no is compared as a string, so "10" sorts before "9"; the seed sections hold three
        // students each.
        rows.sort((x, y) -> x.optString("roll_no").compareTo(y.optString("roll_no")));
        List<String> out = new ArrayList<>();
        // optString gives "" for a row without status, so such a row still takes a place in the
        // list.
        for (JSONObject o : rows) out.add(o.optString("status"));
        return out;
    }
}
