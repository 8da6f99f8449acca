/*
 * Drives the Leave screens as a logged-in teacher and checks the leave records in the test
 * server's "leaves" table. Each test adds its own leave. The title ends in System.nanoTime(), so
 * stored() and row() match that record and not a seeded one or one from another test. apply()
 * makes a leave from tomorrow to the day after, and the view, edit and delete tests build on it.
 * All expected dates are offsets from TODAY, and the stored dates are compared with
 * LocalDate.toString(), so they must be yyyy-MM-dd.
 */
package com.galbeno.newgolden_teacher_newdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeno.newgolden_teacher_newdemo.Activity.EditLeaveActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Apply for leave, list with status, edit, delete, from the drawer's Leave group. */
@Config(qualifiers = "h1200dp")  // tall enough to lay out the newest leaves' rows
public class LeaveTest extends AppTestBase {
    /**
     * Read once when the class loads, so the picked dates and the expected values in every test
     * come from the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void applyForLeave() {
        HomeActivity home = login();
        View form = openDrawer(home, "Leave", "Add Leave").getView();
        String title = "Conference " + System.nanoTime();
        // Each press of create reports only the next missing field, in a fixed order: title,
        // detail, start date, end date. Every field is filled just before the next press.
        click(form, R.id.btn_create);
        assertEquals("Not empty", error(form, R.id.et_Leave_title));
        type(form, R.id.et_Leave_title, title);
        click(form, R.id.btn_create);
        assertEquals("Not empty", error(form, R.id.et_Leave_detail));
        type(form, R.id.et_Leave_detail, "District science teachers' meet.");
        click(form, R.id.btn_create);
        assertEquals("Select Date", error(form, R.id.et_startdate));
        pickDate(form.findViewById(R.id.et_startdate), TODAY.plusDays(5));
        click(form, R.id.btn_create);
        assertEquals("Select Date", error(form, R.id.et_enddate));
        // The end date, today+3, lies before the start date, today+5. The submission is refused
        // with a toast and an error on the end field.
        pickDate(form.findViewById(R.id.et_enddate), TODAY.plusDays(3));
        click(form, R.id.btn_create);
        waitForToast("Check To date");
        assertEquals("Check Date", error(form, R.id.et_enddate));
        // Lets pending work finish, so the null check below covers the refused submission.
        settle();
        assertNull(stored(title));

        // Today+6 follows today+5, so the same form is now accepted.
        pickDate(form.findViewById(R.id.et_enddate), TODAY.plusDays(6));
        click(form, R.id.btn_create);
        waitForMessage("Leave added successfully!");
        JSONObject leave = stored(title);
        assertEquals("pending", leave.optString("STATUS"));
        assertEquals("1", leave.optString("teacher_id"));
        // Joining both dates with "/" checks them in one assertion. The expected text is the start
        // and end LocalDate strings around a slash.
        assertEquals(TODAY.plusDays(5) + "/" + TODAY.plusDays(6), leave.optString("from_date") + "/" + leave.optString("to_date"));
        // After a successful add the title field is empty again.
        assertEquals("", ((TextView) form.findViewById(R.id.et_Leave_title)).getText().toString());
    }

    @Test
    public void viewLeaves() {
        HomeActivity home = login();
        String title = apply(home);
        View list = openDrawer(home, "Leave", "View Leave").getView();
        // "Family function" is a seeded leave that is already approved. The test's own leave is
        // still pending, so the two rows cover both badge colours.
        View mine = row(list, title), seed = row(list, "Family function");
        assertEquals("From: " + TODAY.plusDays(1), text(mine, R.id.tv_startdate));
        assertEquals("To: " + TODAY.plusDays(2), text(mine, R.id.tv_endate));
        assertEquals("pending", text(mine, R.id.tv_leave_status));
        assertEquals(home.getResources().getColor(R.color.Yellow_dark), badge(mine));
        assertEquals("approved", text(seed, R.id.tv_leave_status));
        assertEquals(home.getResources().getColor(R.color.Green), badge(seed));

        // Tapping a row opens a details dialog. Its fields are read from the dialog's content view
        // and show the seeded leave's stored start date as given.
        assertTrue(seed.performClick());
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Family function", text(info.findViewById(android.R.id.content), R.id.title));
        assertEquals("2024-05-02", text(info.findViewById(android.R.id.content), R.id.formdate));
        assertEquals("Sister's wedding out of town.", text(info.findViewById(android.R.id.content), R.id.discrption));
        assertEquals("approved", text(info.findViewById(android.R.id.content), R.id.statuss));
    }

    @Test
    public void editLeave() {
        HomeActivity home = login();
        String title = apply(home);
        View list = openDrawer(home, "Leave", "View Leave").getView();
        click(row(list, title), R.id.iv_edit);
        EditLeaveActivity edit = next(home, EditLeaveActivity.class);
        View form = edit.findViewById(android.R.id.content);
        // The edit screen opens filled with the chosen leave's values. Here the end date is
        // today+2, from apply().
        assertEquals(TODAY.plusDays(2).toString(), text(form, R.id.et_enddate));

        // Clearing the title alone is enough to block the update.
        type(form, R.id.et_leave_title, "");
        click(form, R.id.btn_update);
        assertEquals("Not empty", error(form, R.id.et_leave_title));
        type(form, R.id.et_leave_title, title + " (changed)");
        click(form, R.id.btn_update);
        waitForMessage("Leave updated..!").dismiss();
        JSONObject leave = stored(title + " (changed)");  // only the title changed: the dates stay
        assertEquals(TODAY.plusDays(1) + "/" + TODAY.plusDays(2), leave.optString("from_date") + "/" + leave.optString("to_date"));

        // Moving the start to today+4 while the end is still today+2 puts the end before the
        // start, so the update is refused.
        pickDate(form.findViewById(R.id.et_startdate), TODAY.plusDays(4));
        click(form, R.id.btn_update);
        waitForToast("Check To date");
        assertEquals("Check Date", error(form, R.id.et_enddate));

        pickDate(form.findViewById(R.id.et_enddate), TODAY.plusDays(8));
        click(form, R.id.btn_update);
        waitForMessage("Leave updated..!");
        leave = stored(title + " (changed)");
        // The stored dates now move together to today+4 and today+8. The old title no longer finds
        // anything, because the record was renamed, not copied.
        assertEquals(TODAY.plusDays(4) + "/" + TODAY.plusDays(8), leave.optString("from_date") + "/" + leave.optString("to_date"));
        assertNull(stored(title));
    }

    @Test
    public void deleteLeave() {
        HomeActivity home = login();
        String title = apply(home);
        View list = openDrawer(home, "Leave", "View Leave").getView();
        click(row(list, title), R.id.iv_delete);
        // The confirmation dialog's confirm button has the id btnlogout.
        View confirm = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("Delete?", text(confirm, R.id.tvsure));
        click(confirm, R.id.btnlogout);
        waitForToast("Leave Deleted!");
        assertNull(stored(title));
        ListView lv = list.findViewById(R.id.listview);
        // Checks every adapter position, not only the laid-out rows. getView with a null
        // convertView builds a fresh row for each position, so the deleted leave must be gone from
        // the whole list.
        waitFor(() -> {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                if (title.equals(text(lv.getAdapter().getView(i, null, lv), R.id.tv_title))) return false;
            }
            return true;
        });
    }

    // ---- helpers ----

    /** Applies for a leave from tomorrow to the day after through Add Leave; returns its title. */
    private static String apply(HomeActivity home) {
        View form = openDrawer(home, "Leave", "Add Leave").getView();
        String title = "Leave " + System.nanoTime();
        type(form, R.id.et_Leave_title, title);
        type(form, R.id.et_Leave_detail, "Personal work.");
        pickDate(form.findViewById(R.id.et_startdate), TODAY.plusDays(1));
        pickDate(form.findViewById(R.id.et_enddate), TODAY.plusDays(2));
        click(form, R.id.btn_create);
        waitForMessage("Leave added successfully!");
        return title;
    }

    /** The list row showing title (waits for it). */
    private static View row(View list, String title) {
        // Only scans child views, which exist only for laid-out rows. So the new leave's row must
        // fit on screen.
        ListView lv = list.findViewById(R.id.listview);
        // A one-element array lets the lambda store the match. If several rows match, the last one
        // wins.
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < lv.getChildCount(); i++)
                if (title.equals(text(lv.getChildAt(i), R.id.tv_title))) found[0] = lv.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    private static int badge(View row) {
        // Assumes the status background is a plain ColorDrawable. Any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) row.findViewById(R.id.tv_leave_status).getBackground()).getColor();
    }

    private static JSONObject stored(String title) {
        // Returns null when no leave has that title; the refusal and delete checks rely on this.
        return server.db.find("leaves", "leave_title", title);
    }
}
