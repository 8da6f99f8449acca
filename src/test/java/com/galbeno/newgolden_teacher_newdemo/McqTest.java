/*
 * Robolectric tests for the MCQ screens reached from the drawer's Online MCQ Exam group. Each test
 * works against the shared fake server's database: it seeds rows straight into the mcq_tests and
 * mcq_questions tables through addMcq and addQuestion, or creates them through the form. It then
 * logs in, opens a drawer entry, picks class 5th A, taps a row and checks both the screen and the
 * stored rows. Titles carry a System.nanoTime suffix so that lookups by test_name match only the
 * rows made by that test, even though every test shares one database.
 */
package com.galbeno.newgolden_teacher_newdemo;

import static com.galbeno.newgolden_teacher_newdemo.ClassTestTest.hasText;
import static com.galbeno.newgolden_teacher_newdemo.ClassTestTest.row;
import static com.galbeno.newgolden_teacher_newdemo.ClassTestTest.waitGone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.galbeno.newgolden_teacher_newdemo.Activity.HomeActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.MCQForwardActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudentMcqNameActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.UploadMcqActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.ViewMcqQuestionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** MCQ tests and the online exam, from the drawer's Online MCQ Exam group. */
public class McqTest extends AppTestBase {
    /**
     * Drawer group label that each test opens before picking its child entry.
     */
    private static final String GROUP = "Online MCQ Exam";

    @Test
    public void createMcq() {
        View v = openDrawer(login(), GROUP, "Add MCQ Test").getView();
        // The nanoTime suffix keeps the title unique, so the where-lookup on test_name below finds
        // only the row this run created.
        String title = "Decimals " + System.nanoTime();
        fillMcq(v, title, "5", "15");
        click(v, R.id.btn_create);
        ClassTestTest.dialogWith("Test successfully created!");
        // Per these assertions, picking 5th A and Mathematics is stored as std_id 1, sec_id 1 and
        // subject_sec_id 2, and a new test starts with status "0".
        JSONObject t = only(server.db.where("mcq_tests", "test_name", title));
        assertEquals("1", t.optString("std_id"));
        assertEquals("1", t.optString("sec_id"));
        assertEquals("2", t.optString("subject_sec_id"));
        assertEquals("5", t.optString("no_of_que"));
        assertEquals("15", t.optString("duration"));
        assertEquals("0", t.optString("status"));
    }

    @Test
    public void createMcqZeroQuestionsOrDurationRefused() {
        View v = openDrawer(login(), GROUP, "Add MCQ Test").getView();
        String title = "Zero " + System.nanoTime();
        // The question count is zero and the duration is valid, so the first refusal must come
        // from the question check.
        fillMcq(v, title, "0", "15");
        click(v, R.id.btn_create);
        assertEquals("No of question can not be Zero ", ShadowToast.getTextOfLatestToast());
        // With the count made valid and the duration set to zero, the second click reaches the
        // duration check and shows its toast.
        type(v, R.id.et_no_que, "4");
        type(v, R.id.et_duration, "0");
        click(v, R.id.btn_create);
        assertEquals("Duration can not be Zero ", ShadowToast.getTextOfLatestToast());
        // Lets any pending request finish before the check, so an insert that arrives late would
        // still fail the assertion.
        settle();
        assertTrue(server.db.where("mcq_tests", "test_name", title).isEmpty());
    }

    @Test
    public void addQuestion() {
        // A disabled test stored directly on the server, with no questions yet.
        JSONObject t = addMcq("0");
        UploadMcqActivity up = openTest("Add Question", t, UploadMcqActivity.class);
        fillQuestion(up, "7 x 8 = ?");
        click(up, R.id.btn_submit);
        // Submitting without a chosen correct option is refused locally with a toast, before any
        // request is sent.
        assertEquals("Please Select option", ShadowToast.getTextOfLatestToast());
        // Option 3 is the third field, filled with "56" by fillQuestion, so the stored row has
        // option_three 56 and correct_option 3.
        select(up.findViewById(R.id.sp_option), "3");
        click(up, R.id.btn_submit);
        waitForToast("Question added successfully");
        JSONObject q = only(server.db.where("mcq_questions", "test_id", t.optString("test_id")));
        assertEquals("7 x 8 = ?", q.optString("que_name"));
        assertEquals("56", q.optString("option_three"));
        assertEquals("3", q.optString("correct_option"));
        // The question's sec_id is "2", the same value as the seeded test's subject_sec_id.
        assertEquals("2", q.optString("sec_id"));
        // a question the server refuses stays typed in the form
        fillQuestion(up, "9 x 9 = ?");
        // Removing the parent test makes the server refuse the next question, which drives the
        // failure path.
        server.db.table("mcq_tests").remove(server.db.find("mcq_tests", "test_id", t.optString("test_id")));
        click(up, R.id.btn_submit);
        waitForToast("Failed");
        assertEquals("9 x 9 = ?", text(up, R.id.et_question));
    }

    @Test
    public void viewAndDeleteQuestions() {
        JSONObject t = addMcq("0");
        // Arguments are the question text, four options, then the number of the correct option.
        addQuestion(t, "2 + 2 = ?", "3", "4", "5", "6", "2");
        addQuestion(t, "9 - 3 = ?", "6", "5", "4", "3", "1");
        ViewMcqQuestionActivity view = openTest("View Question", t, ViewMcqQuestionActivity.class);
        ListView lv = view.findViewById(R.id.lv_list);
        // The row shows the stored correct_option as "Correct: 2".
        assertTrue(hasText(row(lv, "2 + 2 = ?"), "Correct: 2"));
        row(lv, "9 - 3 = ?").findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ClassTestTest.dialogWith("Delete Question?");
        ((AlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitForToast("Question Deleted!");
        // The list reloads asynchronously, so this waits until the deleted row is gone instead of
        // checking at once.
        waitGone(lv, "9 - 3 = ?");
        // Only the question that was not deleted remains stored for this test.
        assertEquals("2 + 2 = ?", only(server.db.where("mcq_questions", "test_id", t.optString("test_id"))).optString("que_name"));
    }

    @Test
    public void enableAndDisable() {
        JSONObject t = addMcq("0");
        HomeActivity home = login();
        openDrawer(home, GROUP, "View/Enable Test");
        View v = viewMcq(home);
        View row = row(v.findViewById(R.id.lv_test_list), t.optString("test_name"));
        assertTrue(hasText(row, "Enable"));
        row.findViewById(R.id.btn_enable).performClick();
        waitFor(() -> ShadowToast.showedToast("Test Status Changed"));  // the rebuilt screen then toasts "Select Class First..."
        // addMcq stores t itself in the table, because put returns the same JSONObject, so the
        // status the server writes can be read through t without a new lookup.
        assertEquals("1", t.optString("status"));
        // Clears the recorded toasts so the next waitFor cannot match the toast from the first
        // click.
        ShadowToast.reset();
        v = viewMcq(home);  // the screen is rebuilt: pick the class again
        row = row(v.findViewById(R.id.lv_test_list), t.optString("test_name"));
        // After enabling, the same button reads Disable, and a second click sets status back to
        // "0".
        assertTrue(hasText(row, "Disable"));
        row.findViewById(R.id.btn_enable).performClick();
        waitFor(() -> ShadowToast.showedToast("Test Status Changed"));
        assertEquals("0", t.optString("status"));
    }

    @Test
    public void deleteMcq() {
        // An enabled test with one question, so the deletion has to remove that question as well.
        JSONObject t = addMcq("1");
        addQuestion(t, "1 + 1 = ?", "1", "2", "3", "4", "2");
        HomeActivity home = login();
        openDrawer(home, GROUP, "View/Enable Test");
        View v = viewMcq(home);
        ListView lv = v.findViewById(R.id.lv_test_list);
        row(lv, t.optString("test_name")).findViewById(R.id.iv_delete).performClick();
        Dialog confirm = ClassTestTest.dialogWith("Delete Test?");
        ((AlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitForToast("Test Deleted!");
        assertNull(server.db.find("mcq_tests", "test_id", t.optString("test_id")));
        // No question rows are left under the deleted test_id.
        assertTrue(server.db.where("mcq_questions", "test_id", t.optString("test_id")).isEmpty());
        waitGone(lv, t.optString("test_name"));
    }

    @Test
    public void forward() {
        JSONObject t = addMcq("1");
        addQuestion(t, "5 x 5 = ?", "10", "25", "55", "20", "2");
        Fragment f = openDrawer(login(), GROUP, "View/Enable Test");
        pickClass(f.getView(), "5th", "A");
        row(f.getView().findViewById(R.id.lv_test_list), t.optString("test_name")).findViewById(R.id.iv_forward).performClick();
        MCQForwardActivity fwd = next(f.getActivity(), MCQForwardActivity.class);
        // The target is 6th A for Mathematics, different from the source class 5th A.
        select(fwd.findViewById(R.id.sp_class), "6th");
        select(fwd.findViewById(R.id.sp_section), "A");
        select(fwd.findViewById(R.id.sp_subject), "Mathematics");
        click(fwd, R.id.btn_create);
        ClassTestTest.dialogWith("Test successfully created!");
        JSONObject copy = null;
        // The forward keeps test_name, so two rows share it; the copy is the one with sec_id "3",
        // which is how 6th A is stored according to these assertions.
        for (JSONObject o : server.db.where("mcq_tests", "test_name", t.optString("test_name")))
            if (o.optString("sec_id").equals("3")) copy = o;
        assertEquals("2", copy.optString("std_id"));
        assertEquals("5", copy.optString("subject_sec_id"));
        // The copy keeps the source's date_of_creation rather than getting a new one.
        assertEquals(t.optString("date_of_creation"), copy.optString("date_of_creation"));
        // The question is copied under the copy's new test_id.
        assertEquals("5 x 5 = ?", only(server.db.where("mcq_questions", "test_id", copy.optString("test_id"))).optString("que_name"));
        // the same class and subject again
        click(fwd, R.id.btn_create);
        // The server refuses a second forward to the same class and subject.
        waitForToast("Test for this subject already Assign");
        // The original plus the single copy; the refused forward added nothing.
        assertEquals(2, server.db.where("mcq_tests", "test_name", t.optString("test_name")).size());
    }

    @Test
    public void studentAnswers() {
        // seed: "Fractions quiz" of 5th A, answered by Aarav (all right) and Diya (question 2 wrong)
        StudentMcqNameActivity names = openTest("View MCQ Student Answer", seedTest(), StudentMcqNameActivity.class);
        ListView lv = names.findViewById(R.id.lv_list);
        row(lv, "Aarav Kulkarni");
        View diya = row(lv, "Diya Joshi");
        // Exactly the two seeded students appear, with no extra rows.
        assertEquals(2, lv.getAdapter().getCount());
        // Clicking the row of the student with a wrong answer opens a dialog of that student's
        // answers.
        lv.performItemClick(diya, lv.getPositionForView(diya), 0);
        Dialog answers = ClassTestTest.dialogWith("Which fraction is the largest?");
        // Each question is printed as its number, the four numbered options, then "Correct:" and
        // "Answer:" lines; here the correct option is 3 and the answer given is 4.
        assertTrue(hasText(answers.getWindow().getDecorView(), "Q2. Which fraction is the largest?\n1) 1/3\n2) 1/5\n3) 2/3\n4) 1/2\nCorrect: 3\nAnswer: 4"));
    }

    @Test
    public void results() {
        Fragment f = openDrawer(login(), GROUP, "View Result");
        select(f.getView().findViewById(R.id.sp_class), "5th");
        select(f.getView().findViewById(R.id.sp_section), "A");
        // Tapping the seeded test's row opens the result screen for the class picked above.
        row(f.getView().findViewById(R.id.list_view), "Fractions quiz").performClick();
        ViewOnlineExamActivity result = next(f.getActivity(), ViewOnlineExamActivity.class);
        ListView lv = result.findViewById(R.id.lv_list);
        View aarav = row(lv, "Aarav Kulkarni"), diya = row(lv, "Diya Joshi");
        // Obtained marks follow the right answers: the total is 3 and one wrong answer leaves 2,
        // while the student with no wrong answers gets 3.
        assertEquals("3", text(aarav, R.id.tv_obtainmarkss));
        assertEquals("2", text(diya, R.id.tv_obtainmarkss));
        assertEquals("3", text(diya, R.id.tv_totalmarks));
        assertEquals(2, lv.getAdapter().getCount());
    }

    // ---- helpers ----

    private static void pickClass(View v, String std, String sec) {
        // Selects the class first and then the section, in the same order every screen here uses.
        select(v.findViewById(R.id.sp_class), std);
        select(v.findViewById(R.id.sp_section), sec);
    }

    private static void fillMcq(View v, String title, String questions, String duration) {
        // Always 5th A and Mathematics, which is why createMcq expects ids 1, 1 and 2.
        pickClass(v, "5th", "A");
        select(v.findViewById(R.id.sp_subject), "Mathematics");
        type(v, R.id.et_test_title, title);
        type(v, R.id.et_no_que, questions);
        type(v, R.id.et_duration, duration);
    }

    private static void fillQuestion(android.app.Activity a, String question) {
        // Only the question text varies; the options are fixed, and option three, 56, is the right
        // answer for 7 x 8.
        type(a, R.id.et_question, question);
        type(a, R.id.et_optone, "54");
        type(a, R.id.et_opttwo, "48");
        type(a, R.id.et_optthree, "56");
        type(a, R.id.et_optfour, "64");
    }

    /** Logs in, opens the drawer entry, picks 5th A and taps the test's row; returns the screen it opens. */
    private static <T extends android.app.Activity> T openTest(String child, JSONObject t, Class<T> type) {
        Fragment f = openDrawer(login(), GROUP, child);
        pickClass(f.getView(), "5th", "A");
        row(f.getView().findViewById(R.id.lv_test_list), t.optString("test_name")).performClick();
        // Returns the activity that the row tap started from the home screen, cast to the
        // requested type.
        return next(f.getActivity(), type);
    }

    /** The View/Enable Test screen shown now, with 5th A picked. */
    private static View viewMcq(HomeActivity home) {
        // Reads whichever fragment content_frame holds now, because enabling a test rebuilds the
        // screen and an older view would be stale.
        View v = home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        pickClass(v, "5th", "A");
        return v;
    }

    private static JSONObject seedTest() {
        // Returns the seeded test stored under test_id "1".
        return server.db.find("mcq_tests", "test_id", "1");
    }

    /** A Mathematics MCQ test of teacher 1 for 5th A, stored on the server. */
    private static JSONObject addMcq(String status) {
        try {
            // The status comes from the caller; the nanoTime suffix keeps the name unique across
            // tests.
            JSONObject t = new JSONObject().put("teacher_id", "1").put("teacher_name", "Asha Patil").put("std_id", "1")
                    .put("standard", "5th").put("sec_id", "1").put("section_name", "A").put("subject_sec_id", "2")
                    .put("subject_name", "Mathematics").put("test_name", "Tables " + System.nanoTime())
                    .put("no_of_que", "2").put("duration", "5").put("date_of_creation", "2024-07-01").put("status", status);
            // Holding server.db's lock across nextId and add keeps the id reservation and the
            // insert together for any code that locks the same object.
            synchronized (server.db) {
                int id = server.db.nextId("mcq_tests");
                // The id is stored twice, as a number under id and as a string under test_id, and
                // the tests look rows up by the string.
                server.db.table("mcq_tests").add(t.put("id", id).put("test_id", String.valueOf(id)));
            }
            return t;
        } catch (Exception e) {
            // JSONObject.put declares a checked JSONException, so it is rethrown unchecked and
            // callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    private static void addQuestion(JSONObject t, String q, String o1, String o2, String o3, String o4, String correct) {
        try {
            synchronized (server.db) {
                int id = server.db.nextId("mcq_questions");
                // The question row carries its parent's test_id, which is what the lookups and
                // cascading deletes in these tests key on.
                server.db.table("mcq_questions").add(new JSONObject().put("id", id).put("question_id", String.valueOf(id))
                        .put("test_id", t.optString("test_id")).put("sec_id", "2").put("que_name", q)
                        .put("option_one", o1).put("option_two", o2).put("option_three", o3).put("option_four", o4)
                        .put("correct_option", correct));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
