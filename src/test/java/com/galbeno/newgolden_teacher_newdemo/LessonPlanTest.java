/*
 * Tests lesson planning as a logged-in teacher: the plan list with its status labels and subject
 * search, the notification route into it, and the completion screen. The completion tests check
 * the dates and remarks stored in the server's "lesson_plans" and "schedule_msgs" tables. The
 * helpers build rows through adapter.getView, so they reach every list position, laid out or not.
 * planList() waits for the list loads to settle before anything reads the list. The notification
 * test sets the static Staticvars.notificationSubtitle through SplashActivity and clears it
 * afterwards.
 */
package com.galbeno.newgolden_teacher_newdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeno.newgolden_teacher_newdemo.Activity.HomeActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.ScheduleCompletionActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.SplashActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.Staticvars;
import com.galbeno.newgolden_teacher_newdemo.Fragment.LessonPlanningFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Lesson planning, from the drawer's Lesson Planning entry and the "Subject Schedule" notification. */
public class LessonPlanTest extends AppTestBase {

    // The teacher's plan items with their status; the search box filters by subject
    @Test
    public void schedule() {
        // Null as the child item opens the drawer's Lesson Planning entry itself.
        Fragment f = openDrawer(login(), "Lesson Planning", null);
        ListView list = planList(f);
        assertEquals("Completed", status(list, "1. The Little Bird"));
        assertEquals("Pending", status(list, "2. Fractions"));
        assertEquals("Late Completion", status(list, "1. Knowing Our Numbers"));
        assertEquals(-1, chapters(list).indexOf("1. Nutrition in Plants")); // another teacher's
        type(f.getView(), R.id.search, "MATH");
        // After filtering, exactly these two chapters remain, in this order.
        assertEquals(List.of("2. Fractions", "1. Knowing Our Numbers"), chapters(list));
        // Clears earlier toasts, so the wait below can only match a toast raised by this search.
        ShadowToast.reset();
        type(f.getView(), R.id.search, "Geography");
        waitForToast("Data Not Available");
        // A search with no match leaves the list with no adapter at all, not an empty one.
        // chapters() allows for this.
        assertNull(list.getAdapter());
    }

    // From the "Subject Schedule" notification: Splash -> Home -> Lesson Planning
    @Test
    public void scheduleFromNotification() {
        login();
        // The "subtitle" extra stands for tapping a "Subject Schedule" notification.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("subtitle", "Subject Schedule");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // Advances the main looper five seconds of virtual time, so delayed work posted by the
        // splash screen runs before the next activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        try {
            HomeActivity home = next(splash, HomeActivity.class);
            Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue(f instanceof LessonPlanningFragment);
            assertEquals("Pending", status(planList(f), "2. Fractions"));
        } finally {
            Staticvars.notificationSubtitle = ""; // a static: would route every later Home
        }
    }

    // A card opens the completion screen; the dates are stored and the status follows them
    @Test
    public void completionDates() {
        HomeActivity home = login();
        ScheduleCompletionActivity s = openItem(home, "2. Early Humans");
        assertEquals("Schedule Details", s.getTitle().toString());
        pickDate(s.findViewById(R.id.et_startdate), LocalDate.of(2024, 7, 2));
        pickDate(s.findViewById(R.id.et_enddate), LocalDate.of(2024, 7, 22));
        // The picked dates reach the server as dd-MM-yyyy. For example, 2 July 2024 is stored as
        // "02-07-2024".
        click(s, R.id.submit);
        waitForToast("Updated Successfully");
        JSONObject plan = server.db.find("lesson_plans", "srno", "5");
        assertEquals("02-07-2024", plan.optString("t_from"));
        assertEquals("22-07-2024", plan.optString("t_to"));
        s.finish();
        // Reopening the list shows the status that follows from the new dates.
        assertEquals("Late Completion", status(planList(openDrawer(home, "Lesson Planning", null)), "2. Early Humans"));
    }

    // Checks: the end date needs a start date first, and may not lie before it
    @Test
    public void completionDatesRefused() {
        ScheduleCompletionActivity s = openItem(login(), "3. The First Farmers");
        ShadowToast.reset();
        // Tapping the end date before any start date shows a toast instead of a picker.
        click(s, R.id.et_enddate);
        waitForToast("First You have to select start date");
        pickDate(s.findViewById(R.id.et_startdate), LocalDate.of(2024, 7, 25));
        // The 23rd lies before the 25th. Submit puts an error on the end field, and t_to stays
        // empty.
        pickDate(s.findViewById(R.id.et_enddate), LocalDate.of(2024, 7, 23));
        click(s, R.id.submit);
        TextView end = s.findViewById(R.id.et_enddate);
        assertEquals("End date Should be same or greater than start date", end.getError().toString());
        settle();
        assertEquals("", server.db.find("lesson_plans", "srno", "6").optString("t_to"));
    }

    // The thread with the principal shows; a remark sent with an update is stored and appended
    @Test
    public void remarks() {
        ScheduleCompletionActivity s = openItem(login(), "1. Knowing Our Numbers");
        LinearLayout thread = s.findViewById(R.id.ll_msg);
        // Waits until at least the two seeded messages have been added as child views.
        waitFor(() -> thread.getChildCount() >= 2);
        // The speaker prefixes differ in spacing: "Principal :\t" and "Teacher : \t". The
        // assertions compare them exactly.
        assertEquals("Principal :\tPlease finish chapter 1 before the unit test.", line(thread, 0));
        assertEquals("Teacher : \tTwo periods went to the sports practice; done by 3 July.", line(thread, 1));
        String remark = "Revised on Saturday " + System.nanoTime();
        type(s, R.id.msg, remark);
        click(s, R.id.submit);
        waitForToast("Updated Successfully");
        // The sent remark is appended as the last line, with the teacher prefix.
        waitFor(() -> ("Teacher : \t" + remark).equals(line(thread, thread.getChildCount() - 1)));
        assertEquals("", ((TextView) s.findViewById(R.id.msg)).getText().toString());
        JSONObject stored = server.db.find("schedule_msgs", "msg", remark);
        assertNotNull(stored);
        // The stored message points to the plan item by srno and is marked as sent by "T".
        assertEquals("3", stored.optString("srno"));
        assertEquals("T", stored.optString("sendby"));
        assertEquals("03-07-2024", server.db.find("lesson_plans", "srno", "3").optString("t_to")); // dates kept
    }

    /** The plan list once both loads (onCreateView and onResume each send one) have answered. */
    private static ListView planList(Fragment f) {
        ListView list = listOf(f, R.id.listview);
        settle();
        return list;
    }

    private static ScheduleCompletionActivity openItem(HomeActivity home, String chapter) {
        ListView list = planList(openDrawer(home, "Lesson Planning", null));
        // The click goes to the card1 view inside the row, not to the row itself.
        assertTrue(row(list, chapter).findViewById(R.id.card1).performClick());
        return next(home, ScheduleCompletionActivity.class);
    }

    private static View row(ListView list, String chapter) {
        int i = chapters(list).indexOf(chapter);
        assertTrue(chapter, i >= 0);
        // With a null convertView the adapter inflates a new row for the position, even one not on
        // screen.
        return list.getAdapter().getView(i, null, list);
    }

    private static String status(ListView list, String chapter) {
        return ((TextView) row(list, chapter).findViewById(R.id.tv_approval)).getText().toString();
    }

    private static List<String> chapters(ListView list) {
        List<String> out = new ArrayList<>();
        // The adapter is checked on every pass, so a list with no adapter gives an empty result
        // instead of an exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_chapter)).getText().toString());
        return out;
    }

    private static String line(LinearLayout thread, int i) {
        // Assumes every child of the thread layout is a TextView.
        return ((TextView) thread.getChildAt(i)).getText().toString();
    }
}
