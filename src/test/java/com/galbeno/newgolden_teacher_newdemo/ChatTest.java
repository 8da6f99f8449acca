/*
 * Drives the parent-chat screens: the conversation list, opened from the drawer or by a
 * notification tap routed through the splash screen; the new-chat picker by class and section; and
 * the chat thread. Lists are read through their adapters: names() builds each row with getView and
 * reads its tv_name, so rows not yet laid out still count. row() and bubble() build a fresh view
 * for one position. openChat reaches a thread the way the picker does and checks the parent id
 * passed in the intent. Effects on the server are checked in server.db's messages table.
 */
package com.galbeno.newgolden_teacher_newdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeno.newgolden_teacher_newdemo.Activity.AddNewChatActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.ConversationActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.ConversationLogActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.HomeActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.SplashActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.Staticvars;
import com.galbeno.newgolden_teacher_newdemo.ModelClasses.ConvoLogPojo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** Parent chat, from the drawer's Message group and the "Parent Message" notification. */
public class ChatTest extends AppTestBase {

    // The students the teacher has talked with, with photos; a row opens the chat, the FAB the new chat
    @Test
    public void conversationList() throws Exception {
        HomeActivity home = login();
        openDrawer(home, "Message", "View Messages");
        ConversationLogActivity log = next(home, ConversationLogActivity.class);
        assertEquals("Conversation List", log.getTitle().toString());
        ListView list = log.findViewById(R.id.lv_convo_list);
        // The list loads asynchronously, so waitFor polls until the first expected name shows up.
        waitFor(() -> names(list).contains("Meera Nair"));
        assertTrue(names(list).contains("Aarav Kulkarni"));
        assertFalse(names(list).contains("Zoya Sheikh")); // another teacher's parent
        View meera = row(list, "Meera Nair");
        // The row's photo view must have some drawable set.
        assertNotNull(((ImageView) meera.findViewById(R.id.imgChatProfile)).getDrawable());
        // The adapter item at the same position as the name gives the stored photo file name.
        String photo = ((ConvoLogPojo) list.getAdapter().getItem(names(list).indexOf("Meera Nair"))).getStudent_image();
        assertEquals("s4.png", photo);
        // Joins STUDENT_IMAGE_PATH and the file name into a URL and reads it; a non-empty body
        // shows the photo is served. try-with-resources closes the stream.
        try (InputStream in = new URL(ConnectionUtils.STUDENT_IMAGE_PATH + photo).openStream()) {
            assertTrue(in.readAllBytes().length > 0); // the photo Glide loads for the row
        }
        // performClick returns true only when a click listener is set on the row.
        assertTrue(meera.performClick());
        ConversationActivity chat = next(log, ConversationActivity.class);
        assertEquals("Meera Nair", chat.getTitle().toString());
        // The parent id travels to the chat as a string extra.
        assertEquals("104", chat.getIntent().getStringExtra("parent_id"));
        click(log, R.id.fab_add);
        next(log, AddNewChatActivity.class);
    }

    // From the "Parent Message" notification: Splash -> Home -> Conversation List
    @Test
    public void conversationListFromNotification() {
        login();
        // The tap intent carries the subtitle "Parent Message", the same value the notification
        // carries.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("subtitle", "Parent Message");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // Advances the main looper by five seconds so the splash screen's delayed work runs and
        // starts Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        try {
            HomeActivity home = next(splash, HomeActivity.class);
            // Home in turn must open the conversation list without any drawer action.
            ListView list = next(home, ConversationLogActivity.class).findViewById(R.id.lv_convo_list);
            waitFor(() -> names(list).contains("Aarav Kulkarni"));
        } finally {
            Staticvars.notificationSubtitle = ""; // a static: would route every later Home
        }
    }

    // Class and section give the students; a row opens the chat
    @Test
    public void newChat() {
        HomeActivity home = login();
        openDrawer(home, "Message", "Send Message");
        AddNewChatActivity add = next(home, AddNewChatActivity.class);
        select(add.findViewById(R.id.sp_class), "5th");
        select(add.findViewById(R.id.sp_section), "B");
        ListView list = add.findViewById(R.id.lv_contact_list);
        // Waits for a non-empty adapter, so names() below reads the full section.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The names are in the order the adapter gives them.
        assertEquals(List.of("Meera Nair", "Rohan Gupta", "Sara Khan"), names(list));
        assertTrue(row(list, "Rohan Gupta").performClick());
        ConversationActivity chat = next(add, ConversationActivity.class);
        assertEquals("Rohan Gupta", chat.getTitle().toString());
        // Both the student id and the parent id are passed as string extras.
        assertEquals("5", chat.getIntent().getStringExtra("student_id"));
        assertEquals("105", chat.getIntent().getStringExtra("parent_id"));
    }

    // Both sides in order with their dates; a sent message is stored and shown
    @Test
    public void chat() {
        // Student 1 is in 5th A and has an existing thread.
        ConversationActivity chat = openChat("1", "101", "Aarav Kulkarni");
        ListView list = chat.findViewById(R.id.list_msg);
        waitFor(() -> list.getAdapter() != null);
        // The message count before sending; the sent message must land at exactly this position.
        int before = list.getAdapter().getCount();
        // Position 0 is the parent's message and 1 the teacher's reply. Each bubble shows a
        // different layout (layout2 or layout1), with its own text and date ids.
        View parent = bubble(list, 0), teacher = bubble(list, 1);
        assertEquals(View.VISIBLE, parent.findViewById(R.id.layout2).getVisibility());
        assertEquals("Good morning ma'am, Aarav was unwell yesterday.", text(parent, R.id.txt_msgTeacher));
        assertEquals("Jun 17, 2024 08:05 AM", text(parent, R.id.txtDateTeacher));
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.layout1).getVisibility());
        assertEquals("Noted, I hope he feels better soon.", text(teacher, R.id.txt_msg));
        assertEquals("Jun 17, 2024 09:40 AM", text(teacher, R.id.txtDate));
        // The nanoTime suffix makes the text unique, so find() below returns this message and not
        // an earlier one.
        String msg = "Homework is on page 12 " + System.nanoTime();
        type(chat, R.id.msg_type, msg);
        assertTrue(chat.findViewById(R.id.btn_chat_send).isEnabled());
        click(chat, R.id.btn_chat_send);
        // The list must grow by one.
        waitFor(() -> list.getAdapter().getCount() == before + 1);
        assertEquals(msg, text(bubble(list, before), R.id.txt_msg));
        // The input box is cleared after a send.
        assertEquals("", ((TextView) chat.findViewById(R.id.msg_type)).getText().toString());
        JSONObject stored = server.db.find("messages", "message", msg);
        assertEquals("teacher", stored.optString("msg_by"));
        assertEquals("1", stored.optString("teacher_id"));
        // parse throws if created_on is not in yyyy-MM-dd HH:mm:ss form, so the call alone checks
        // the stored format.
        LocalDateTime.parse(stored.optString("created_on"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    // Checks: a blank message is not sent; a thread without messages says so
    @Test
    public void blankMessageAndEmptyThread() {
        // Student 6 in 5th B has no messages, so the thread shows a toast instead of bubbles.
        ConversationActivity chat = openChat("6", "106", "Sara Khan");
        waitForToast("No Message Available");
        int stored = server.db.table("messages").size();
        type(chat, R.id.msg_type, "   ");
        // Whitespace-only text leaves the send button disabled.
        assertFalse(chat.findViewById(R.id.btn_chat_send).isEnabled());
        // Clicking anyway, then settling, must still add no row to messages.
        chat.findViewById(R.id.btn_chat_send).performClick();
        settle();
        assertEquals(stored, server.db.table("messages").size());
    }

    /** The chat of one student, opened as New chat opens it (class 5th, the student's section, the row). */
    private static ConversationActivity openChat(String studentId, String parentId, String name) {
        HomeActivity home = login();
        openDrawer(home, "Message", "Send Message");
        AddNewChatActivity add = next(home, AddNewChatActivity.class);
        select(add.findViewById(R.id.sp_class), "5th");
        // Only student "1" is opened from section A; the others used here are in 5th B.
        select(add.findViewById(R.id.sp_section), "1".equals(studentId) ? "A" : "B");
        ListView list = add.findViewById(R.id.lv_contact_list);
        waitFor(() -> names(list).contains(name));
        assertTrue(row(list, name).performClick());
        ConversationActivity chat = next(add, ConversationActivity.class);
        assertEquals(parentId, chat.getIntent().getStringExtra("parent_id"));
        return chat;
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // The adapter is checked on every step, so the result is empty while the list has no
        // adapter, and waitFor keeps polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            out.add(text(list.getAdapter().getView(i, null, list), R.id.tv_name));
        return out;
    }

    private static View row(ListView list, String name) {
        int i = names(list).indexOf(name);
        // The student's name is the failure message when the row is missing.
        assertTrue(name, i >= 0);
        return list.getAdapter().getView(i, null, list);
    }

    private static View bubble(ListView list, int i) {
        // A null convertView makes the adapter inflate a new view for this position.
        return list.getAdapter().getView(i, null, list);
    }
}
