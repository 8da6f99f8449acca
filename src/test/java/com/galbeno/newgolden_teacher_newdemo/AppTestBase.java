package com.galbeno.newgolden_teacher_newdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galbeno.newgolden_teacher_newdemo.Activity.HomeActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.LoginActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.SchoolVerificationActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.SplashActivity;
import com.galbeno.newgolden_teacher_newdemo.Adaptor.SampleTO;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** Joins the app's screens as a person would, against the server replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final StubServer server = StubServer.get();
    protected static final String SCHOOL_CODE = "DEMO1";
    protected static final String MOBILE = "9876543210";

    /**
     * Points the app's two fixed hosts at this sandbox's server. Each Robolectric sandbox (one per
     * configuration, e.g. graphics mode) has its own classes and so its own server, while system
     * properties are shared by the JVM: set them before every test.
     */
    @Before
    public void pointAppAtServer() {
        System.setProperty("school.update_url", server.baseUrl());
        System.setProperty("school.sms_gateway", server.baseUrl() + "SendSMS.aspx");
    }

    /**
     * Cancels the requests still under way, so that no answer reaches the main looper after the
     * test (Robolectric would run it while it sets up the next test).
     */
    @After
    public void cancelRequests() throws Exception {
        RequestQueue q = requestQueue();
        if (q != null) {
            q.cancelAll(request -> true);
            q.stop();
        }
    }

    private static RequestQueue requestQueue() throws ReflectiveOperationException {
        Field queue = MyApplication.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        return (RequestQueue) queue.get(MyApplication.getInstance());
    }

    /** Waits until every request the app has sent is answered and its answer handled. */
    protected static void waitForRequests() {
        waitFor(() -> {
            try {
                RequestQueue q = requestQueue();
                if (q == null) return true;
                Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
                current.setAccessible(true);
                Set<?> requests = (Set<?>) current.get(q);
                synchronized (requests) {
                    return requests.isEmpty();
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Runs the main looper while Volley's threads answer, until cond holds (fails after 15 s). */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending requests finish (a short fixed time), for checks that something did not happen. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The dialog the screen shows next, passing over the progress HUD shown while a request runs. */
    protected static Dialog waitForDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !holdsProgressBar(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        return ShadowDialog.getLatestDialog();
    }

    private static boolean holdsProgressBar(View v) {
        if (v instanceof android.widget.ProgressBar) return true;
        if (!(v instanceof android.view.ViewGroup)) return false;
        android.view.ViewGroup g = (android.view.ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (holdsProgressBar(g.getChildAt(i))) return true;
        }
        return false;
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    protected static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
    }

    /** Waits until `from` starts an activity of class `type` (other starts are passed over), then creates and shows it. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && started[0].getComponent() != null
                && type.getName().equals(started[0].getComponent().getClassName()));
        T activity = Robolectric.buildActivity(type, started[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The shown dialog holding view id (waitForDialog() may return a progress dialog shown before it). */
    protected static Dialog dialogWith(int id) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** School code and splash as the app starts (the first half of login()): the login screen. */
    protected static LoginActivity toLogin() {
        SchoolVerificationActivity verify = Robolectric.setupActivity(SchoolVerificationActivity.class);
        type(verify, R.id.etschoolcode, SCHOOL_CODE);
        click(verify, R.id.btn_login);
        SplashActivity splash = next(verify, SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return next(splash, LoginActivity.class);
    }

    /** School code, splash, mobile, OTP from the SMS the server recorded: the logged-in Home, once it has stored the teacher's classes. */
    protected static HomeActivity login() {
        LoginActivity login = toLogin();
        int smsBefore = server.sms.size();
        type(login, R.id.etmobileno, MOBILE);
        click(login, R.id.btn_login);
        Dialog otpDialog = dialogWith(R.id.edt_OTP);
        assertTrue(server.sms.size() > smsBefore);
        ((TextView) otpDialog.findViewById(R.id.edt_OTP)).setText(lastOtp());
        assertTrue(otpDialog.findViewById(R.id.btn_SubmitOTP).performClick());
        HomeActivity home = next(login, HomeActivity.class);
        waitFor(() -> {
            try (Cursor c = new SQLiteDB(home).getReadableDatabase().rawQuery("select count(*) from subjects", null)) {
                return c.moveToFirst() && c.getInt(0) > 0;
            }
        });
        return home;
    }

    protected static String lastOtp() {
        String[] sms = server.sms.get(server.sms.size() - 1);
        Matcher m = Pattern.compile("\\d{4}").matcher(sms[1]);
        assertTrue(m.find());
        return m.group();
    }

    /** Opens a drawer entry by its group title and, if given, child label; returns the screen shown, once its requests are answered. */
    protected static Fragment openDrawer(HomeActivity home, String group, String child) {
        ExpandableListView list = home.findViewById(R.id.nav_left_drawer);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (!group.equals(((SampleTO) adapter.getGroup(g)).getTitle())) continue;
            if (child == null) {
                list.performItemClick(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
            } else {
                list.expandGroup(g);
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    if (!child.equals(adapter.getChild(g, c))) continue;
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    list.performItemClick(list, flat, c);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            waitForRequests();
            return ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
        throw new AssertionError("no drawer group " + group);
    }

    protected static <T> T only(List<T> list) {
        assertEquals(1, list.size());
        assertNotNull(list.get(0));
        return list.get(0);
    }

    /**
     * Picks the spinner item with this label, once the spinner offers it. setSelection(i, false): the
     * one-argument form is shadowed by Robolectric to call the listener at once, and the layout then
     * calls it again (two requests for one pick).
     */
    protected static void select(Spinner sp, String label) {
        int[] i = {-1};
        waitFor(() -> {
            for (i[0] = 0; i[0] < sp.getCount(); i[0]++) if (label.equals(String.valueOf(sp.getItemAtPosition(i[0])))) return true;
            return false;
        });
        sp.setSelection(i[0], false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the field's date picker and accepts the date it opens on (today). */
    protected static void pickDate(View root, int id) {
        click(root, id);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a date field and sets the day in the DatePickerDialog it opens. */
    protected static void pickDate(View field, LocalDate d) {
        assertTrue(field.performClick());
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dlg.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen's message dialog (custom_alert_dialog) showing msg. */
    protected static Dialog waitForMessage(String msg) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView tv = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_msg);
            return tv != null && msg.equals(tv.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String error(View root, int id) {
        CharSequence e = ((TextView) root.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** The screen's list once its adapter is set. */
    protected static ListView listOf(Fragment f, int id) {
        ListView list = f.getView().findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }
}
