// Part of the replacement of the school's web service (stubs/server): a stand-in server for tests and the start.
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Endpoints of MCQ tests, class tests and marks, attendance (daily and exit), leave, exams, lesson
 * planning, parent chat, daily activity and assignment answer sheets. Every answer is built from the
 * rows stored in {@link Db}: the seed (stubs/seed/more.json) and what earlier calls stored.
 */
final class More {
    private static StubServer s;
    private static Db db;
    private static final String TEACHER_DIR = "Android_Webservices/Teacher/";
    private static final String[] MCQ = {"test_id", "teacher_id", "teacher_name", "std_id", "sec_id", "test_name",
            "no_of_que", "duration", "date_of_creation", "status", "subject_sec_id"};
    private static final String[] QUESTION = {"question_id", "test_id", "que_name", "option_one", "option_two",
            "option_three", "option_four", "correct_option"};
    private static final String[] ATTEND = {"student_id=stud_id", "student_name", "roll_no", "standard_id", "standard",
            "section_id", "section_name=section", "attendance_date=attendDate", "status=Present_status", "teacher_id",
            "teacher_name", "parent_id"};
    private static final String[] ACTIVITY = {"activity_id", "teacher_id", "teacher_name", "standard_id", "standard",
            "section_id", "section_name", "activity_date", "activity_title", "activity_description", "activity_image",
            "video_url"};
    private static final String[] SHEET = {"answersheet_id", "assignment_id", "student_id", "student_name", "roll_no",
            "image", "submitted_on", "teacher_msg"};

    static void register(StubServer server) {
        s = server;
        db = server.db;

        // MCQ tests (create and forward share one uniqueness rule: same section, subject and title)
        s.on("create_mcq.php", r -> saveMcq(r, today()));
        s.on("forward_mcq.php", r -> saveMcq(r, r.get("date_of_creation")));
        Handler mcqList = r -> list("test_details", latest(rows("mcq_tests", "std_id", r.get("std_id"),
                "sec_id", r.get("sec_id"), "teacher_id", r.get("teacher_id"))), MCQ);
        s.on("getMCQDetails.php", mcqList);
        s.on("getMCQDetails1.php", mcqList);
        s.on("enable_mcq.php", r -> {
            JSONObject t = one("mcq_tests", "test_id", r.get("test_id"));
            if (t != null) t.put("status", r.get("status"));
            return res(t != null ? 1 : 0);
        });
        s.on("delete_mcq.php", r -> {
            remove("mcq_questions", "test_id", r.get("test_id"));
            remove("mcq_answers", "test_id", r.get("test_id"));
            return res(remove("mcq_tests", "test_id", r.get("test_id")));
        });
        s.on("add_mcq_question.php", r -> {
            if (one("mcq_tests", "test_id", r.get("test_id")) == null) return res(0);
            add("mcq_questions", "question_id", row(r, "test_id", "sec_id", "que_name", "option_one", "option_two",
                    "option_three", "option_four", "correct_option"));
            return res(1);
        });
        s.on("mcq_data.php", r -> {  // the app names a question's id "que_id"
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject q : rows("mcq_questions", "test_id", r.get("test_id")))
                out.add(pick(q, QUESTION).put("que_id", q.optString("question_id")));
            return list("question_details", out);
        });
        s.on("delete_mcq_question.php", r -> {
            remove("mcq_answers", "question_id", r.get("que_id"));
            return res(remove("mcq_questions", "question_id", r.get("que_id")));
        });
        s.on("getOnlineExamData.php", r -> list("get_details", latest(rows("mcq_tests", "std_id", r.get("standard_id"),
                "sec_id", r.get("section_id"))), "test_id", "test_name", "no_of_que", "duration", "date_of_creation"));
        s.on("getOnlineExamResultnew.php", r -> list("get_details", results(r.get("test_id"), r.get("Section_Id")),
                "student_id", "studentname", "test_id", "totalmarks", "obtain_marks", "totalmark_s"));
        s.on("getStudentMcqName.php", r -> {
            JSONObject t = one("mcq_tests", "test_id", r.get("test_id"));
            return list("student_details", t == null ? new ArrayList<>() : results(r.get("test_id"), t.optString("sec_id")),
                    "student_id", "student_name", "roll_no", "test_id", "totalmarks", "obtain_marks");
        });
        s.on("getStudentMcqSolution.php", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject q : rows("mcq_questions", "test_id", r.get("test_id"))) {
                JSONObject a = one("mcq_answers", "question_id", q.optString("question_id"), "student_id", r.get("student_id"));
                out.add(pick(q, QUESTION).put("student_option", a == null ? "" : a.optString("answer")));
            }
            return list("solution_details", out);
        });

        // class tests and marks
        s.on("create_test.php", r -> {
            if (one("tests", "section_id", r.get("section_id"), "subject_id", r.get("subject_id"),
                    "test_date", r.get("testDate_date")) != null) return res(0);
            add("tests", "test_id", row(r, "teacher_id", "teacher_name", "standard_id", "standard", "section_id",
                    "section_name", "subject_id", "subject_name", "test_date=testDate_date", "test_title",
                    "test_description=test_detail", "test_mark")
                    .put("test_image", media(TEACHER_DIR + "test_images/", r.get("encoded_string"))));
            return res(1);
        });
        s.on("getTestDetails.php", r -> list("test_details", latest(rows("tests", "standard_id", r.get("std_id"),
                "section_id", r.get("sec_id"), "teacher_id", r.get("teacher_id"))), "test_id", "teacher_id",
                "teacher_name", "standard_id", "standard", "section_id", "section_name", "test_title",
                "test_description", "subject_id", "subject_name", "test_date", "test_mark"));
        s.on("delete_test.php", r -> {
            remove("marks", "test_id", r.get("test_id"));
            return res(remove("tests", "test_id", r.get("test_id")));
        });
        s.on("check_is_uploaded_marks.php", r -> res(rows("marks", "test_id", r.get("test_id")).isEmpty() ? 0 : 1));
        s.on("upload_marks.php", r -> {
            JSONArray a = new JSONArray(r.get("MarksData"));
            if (a.length() == 0 || !rows("marks", "test_id", a.getJSONObject(0).optString("test_id")).isEmpty()) return res(0);
            for (int i = 0; i < a.length(); i++) add("marks", "mark_id", copy(a.getJSONObject(i)));
            return res(1);
        });
        s.on("getStudentMarks.php", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : rows("marks", "test_id", r.get("test_id")))
                out.add(pick(m, "mark_id", "student_id", "student_name", "mark")
                        .put("roll_no", student(m.optString("student_id")).optString("roll_no")));
            return list("student_details", byNumber(out, "roll_no"));
        });
        s.on("update_marks.php", r -> {
            JSONArray a = new JSONArray(r.get("MarksData"));
            for (int i = 0; i < a.length(); i++) {
                JSONObject in = a.getJSONObject(i);
                JSONObject m = one("marks", "test_id", in.optString("test_id"), "student_id", in.optString("student_id"));
                if (m == null) add("marks", "mark_id", copy(in));
                else m.put("mark", in.optString("mark"));
            }
            return res(1);
        });

        // daily attendance and exit attendance
        s.on("checkHoliday.php", r -> studentList(r, null));
        s.on("getAutoAttendStudentList.php", r -> studentList(r, "presentstatus"));
        s.on("getExitAttendecList.php", r -> studentList(r, "presentystatus"));
        s.on("takeAttendancefast.php", r -> saveAttendance(r, "attendance"));
        s.on("exitAttendance.php", r -> classTeacher(r) ? saveAttendance(r, "exit_attendance") : res(3));
        s.on("attendancenotification.php", r -> {  // the class, and the absentees' names as title
            JSONArray a = new JSONArray(r.get("presentyData"));
            StringBuilder absent = new StringBuilder();
            for (int i = 0; i < a.length(); i++)
                if (a.getJSONObject(i).optString("Present_status").equals("AB"))
                    absent.append(absent.length() > 0 ? ", " : "").append(a.getJSONObject(i).optString("student_name"));
            JSONObject first = a.length() > 0 ? a.getJSONObject(0) : new JSONObject();
            return notification(first.optString("standard_id"), first.optString("section_id"),
                    "attendancenotification", absent.toString());
        });
        s.on("getAttendanceDetails.php", r -> list("attendance_details", byNumber(rows("attendance", "standard_id",
                r.get("std_id"), "section_id", r.get("sec_id"), "attendance_date", r.get("attendance_date")), "roll_no"),
                "attendance_id", "standard_id", "standard", "section_id", "section_name", "student_id", "student_name",
                "attendance_date", "status", "roll_no")
                .put("total_student", String.valueOf(students(r.get("std_id"), r.get("sec_id")).size()))
                .put("current_date", today()));
        s.on("updateAttendance.php", r -> {
            if (!classTeacher(r)) return res(3);
            JSONArray a = new JSONArray(r.get("presentyData"));
            int updated = 0;
            for (int i = 0; i < a.length(); i++) {
                JSONObject in = a.getJSONObject(i);
                JSONObject at = one("attendance", "student_id", in.optString("stud_id"), "section_id",
                        in.optString("section_id"), "attendance_date", in.optString("attendDate"));
                if (at == null) continue;
                at.put("status", in.optString("Present_status"));
                updated++;
            }
            return res(updated > 0 ? 1 : 0);  // none of the rows is stored (any more): nothing updated
        });

        // teacher leave
        String[] leave = {"teacher_id", "leave_title=leavetitle", "leave_description=leavedetails", "from_date=startdate",
                "to_date=enddate"};
        s.on("addLeave.php", r -> {
            add("leaves", "leave_id", row(r, leave).put("created_on", today()).put("STATUS", "pending"));
            return res(1);
        });
        s.on("getLeaveDetails.php", r -> list("leave_details", latest(rows("leaves", "teacher_id", r.get("teacher_id"))),
                "leave_id", "leave_title", "leave_description", "from_date", "to_date", "teacher_id", "created_on", "STATUS"));
        s.on("updateLeave.php", r -> {
            JSONObject l = one("leaves", "leave_id", r.get("leave_id"), "teacher_id", r.get("teacher_id"));
            if (l != null) set(l, new JSONObject(r.params), leave);
            return res(l != null ? 1 : 0);
        });
        s.on("deleteLeave.php", r -> res(remove("leaves", "leave_id", r.get("leaveid"))));

        // exam types and exam papers; only teachers listed in exam_authority may change them
        s.on("setExamType.php", r -> {
            if (!authority(r)) return res(2);
            add("exam_types", "exam_id", row(r, "exam_name", "from_date=fromdate", "to_date=todate", "teacher_id=teacherid"));
            return res(1);
        });
        s.on("getExamPaper.php", r -> list("exam_info", rows("exam_types"), "exam_id", "exam_name", "from_date", "to_date"));
        s.on("deleteExamType.php", r -> {
            if (!authority(r)) return res(2);
            remove("exam_papers", "exam_id", r.get("exmaid"));
            return res(remove("exam_types", "exam_id", r.get("exmaid")));
        });
        s.on("createExamPaper.php", r -> {
            if (!authority(r)) return res(2);
            if (one("exam_papers", "exam_id", r.get("exam_id"), "section_id", r.get("section_id"),
                    "subject_id", r.get("subject_id")) != null) return res(0);
            add("exam_papers", "timetable_id", row(r, "exam_id", "standard_id", "section_id", "subject_id",
                    "subject_name", "exam_date=paper_date", "start_time", "end_time", "total_marks", "teacher_id=teacherid"));
            return res(1);
        });
        s.on("getTimeTable.php", r -> {   // by date, then start time ("H:m", as the app's picker writes it)
            List<JSONObject> l = rows("exam_papers", "exam_id", r.get("exam_id"), "standard_id", r.get("std_id"),
                    "section_id", r.get("sec_id"));
            l.sort(Comparator.comparing((JSONObject o) -> o.optString("exam_date"))
                    .thenComparing(o -> LocalTime.parse(o.optString("start_time"), DateTimeFormatter.ofPattern("H:m"))));
            return list("test_details", l, "timetable_id", "subject_name", "exam_date", "start_time", "end_time");
        });
        s.on("deleteExamPaperType.php", r -> authority(r)
                ? res(remove("exam_papers", "timetable_id", r.get("timetableid"))) : res(2));

        // lesson planning (dates dd-MM-yyyy, as the app sends and parses them)
        s.on("getLessonPlann.php", r -> list("schedule_details", rows("lesson_plans", "teacher_id", r.get("id")),
                "srno", "standard_id", "standard", "section_id", "section", "subject_id", "subject_name", "chapter",
                "from_date", "to_date", "t_from", "t_to"));
        s.on("updateSchedule.php", r -> {
            JSONObject l = one("lesson_plans", "srno", r.get("srno"), "subject_id", r.get("subid"), "standard_id", r.get("stdid"));
            if (l != null) set(l, new JSONObject(r.params), "t_from", "t_to");
            return res(l != null ? 1 : 0);
        });
        s.on("schedule_msg.php", r -> {
            add("schedule_msgs", "id", row(r, "srno=id", "msg", "sendby"));
            return res(1);
        });
        s.on("teacher_reason.php", r -> list("schedule_details", rows("schedule_msgs", "srno", r.get("srno")),
                "id", "msg", "sendby"));

        // teacher <-> parent chat
        s.on("getConversationLog.php", r -> {
            Map<String, JSONObject> last = new LinkedHashMap<>();
            for (JSONObject m : latest(sorted(rows("messages", "teacher_id", r.get("teacher_id")), "created_on"))) {
                String id = m.optString("student_id");
                if (!last.containsKey(id)) last.put(id, new JSONObject().put("stud_name", student(id).optString("name"))
                        .put("student_id", id).put("parent_id", m.optString("parent_id"))
                        .put("student_image", student(id).optString("student_image")));
            }
            return list("student_details", new ArrayList<>(last.values()));
        });
        s.on("getConvoList.php", r -> list("student_details", students(r.get("std_id"), r.get("sec_id")),
                "stud_id", "name", "parent_id", "student_image"));
        s.on("getParentMessages.php", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : sorted(rows("messages", "teacher_id", r.get("teacher_id"), "student_id", r.get("student_id"),
                    "parent_id", r.get("parent_id")), "created_on"))
                out.add(pick(m, "message", "student_id", "msg_by", "created_on")
                        .put("student_name", student(m.optString("student_id")).optString("name")));
            return list("messageinfo", out).put("success", out.isEmpty() ? 0 : 1);
        });
        s.on("SendMessageToParent.php", r -> {
            add("messages", "message_id", row(r, "teacher_id", "student_id", "parent_id", "message=msg", "sender_name")
                    .put("msg_by", "teacher").put("created_on", now()));
            return res(1);
        });

        // daily activity: photos (one image each, activity_images/) and videos (video_url); one table
        String[] activity = {"teacher_id", "teacher_name", "standard_id", "standard", "section_id", "section_name",
                "activity_date", "activity_title", "activity_description"};
        s.on("createActivity.php", r -> {
            add("activities", "activity_id", row(r, activity).put("type", "photo").put("video_url", "")
                    .put("activity_image", media(TEACHER_DIR + "activity_images/", r.get("encoded_string"))));
            return res(1);
        });
        s.on("createActivityVideo.php", r -> {
            add("activities", "activity_id", row(r, activity).put("type", "video").put("activity_image", "")
                    .put("video_url", r.get("video_url")));
            return res(1);
        });
        s.on("dailyactivitynoti.php", r -> notification(r.get("standard_id"), r.get("section_id"),
                "dailyactivitynoti", r.get("notice_title")));
        s.on("getActivityList.php", r -> list("activity_details",
                latest(rows("activities", "teacher_id", r.get("teacher_id"), "type", "photo")), ACTIVITY));
        s.on("getActivityVideoList.php", r -> list("activity_details",
                latest(rows("activities", "teacher_id", r.get("teacher_id"), "type", "video")), ACTIVITY));
        s.on("deleteActivity.php", r -> {
            remove("view", "type", "daily", "item_id", r.get("activity_id"));
            return res(remove("activities", "activity_id", r.get("activity_id")));
        });
        s.on("getStudentDailyView.php", r -> {  // same shape as the core's getStudent*View.php
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject v : rows("view", "type", "daily", "item_id", r.get("activity_id"))) {
                JSONObject st = student(v.optString("student_id"));
                out.add(pick(st, "roll_no").put("student_id", v.optString("student_id"))
                        .put("student_name", st.optString("name")).put("view_date", v.optString("view_date")));
            }
            return list("view_details", byNumber(out, "roll_no")).put("success", out.isEmpty() ? "0" : "1");
        });

        // students' answer sheets of an assignment (images under Parent/answersheet_images/)
        s.on("getStudentAnswersheet.php", r -> {
            Map<String, JSONObject> first = new LinkedHashMap<>();
            for (JSONObject a : sheets(rows("answersheets", "assignment_id", r.get("assignment_id"))))
                if (!first.containsKey(a.optString("student_id"))) first.put(a.optString("student_id"), a);
            return list("student_details", byNumber(new ArrayList<>(first.values()), "roll_no"), SHEET);
        });
        s.on("getStudentAnswersheetdetail.php", r -> list("answersheet_details", sheets(rows("answersheets",
                "assignment_id", r.get("assignment_id"), "student_id", r.get("student_id"))), SHEET));
        s.on("SendAssignmentMsg.php", r -> {
            List<JSONObject> l = rows("answersheets", "assignment_id", r.get("assignment_id"), "student_id", r.get("student_id"));
            for (JSONObject a : l) a.put("teacher_msg", r.get("msg"));
            return res(l.isEmpty() ? 0 : 1);
        });
    }

    // ---- endpoint helpers ----

    private static Object saveMcq(Req r, String date) throws Exception {
        if (one("mcq_tests", "sec_id", r.get("section_id"), "subject_sec_id", r.get("subject_id"),
                "test_name", r.get("test_title")) != null) return res(0);
        JSONObject t = add("mcq_tests", "test_id", row(r, "teacher_id", "teacher_name", "std_id=standard_id", "standard",
                "sec_id=section_id", "section_name", "subject_sec_id=subject_id", "subject_name", "test_name=test_title",
                "no_of_que", "duration=test_duration").put("date_of_creation", date).put("status", "0"));
        for (JSONObject q : rows("mcq_questions", "test_id", r.get("test_id")))  // forward: copy the questions
            add("mcq_questions", "question_id", copy(q).put("test_id", t.optString("test_id")).put("sec_id", r.get("subject_id")));
        return res(1);
    }

    /** Students of the section who answered the test, with marks computed from their answers. */
    private static List<JSONObject> results(String test, String section) throws Exception {
        List<JSONObject> questions = rows("mcq_questions", "test_id", test), out = new ArrayList<>();
        for (JSONObject st : students(null, section)) {
            String id = st.optString("stud_id");
            List<JSONObject> answers = rows("mcq_answers", "test_id", test, "student_id", id);
            if (answers.isEmpty()) continue;
            int right = 0;
            for (JSONObject a : answers) {
                JSONObject q = one("mcq_questions", "question_id", a.optString("question_id"));
                if (q != null && q.optString("correct_option").equals(a.optString("answer"))) right++;
            }
            out.add(new JSONObject().put("student_id", id).put("studentname", st.optString("name"))
                    .put("student_name", st.optString("name")).put("roll_no", st.optString("roll_no")).put("test_id", test)
                    .put("totalmarks", String.valueOf(questions.size())).put("obtain_marks", String.valueOf(right))
                    .put("totalmark_s", right + "/" + questions.size()));
        }
        return out;
    }

    /** The student array under "success" (or "0" on a holiday), with the list's status key if any. */
    private static Object studentList(Req r, String statusKey) throws Exception {
        String date = r.get("check_date");
        for (JSONObject h : rows("holidays", "holiday_date", date))
            if (h.optString("standard_id").isEmpty() || h.optString("standard_id").equals(r.get("std_id"))) return res(0);
        JSONArray out = new JSONArray();
        for (JSONObject st : students(r.get("std_id"), r.get("sec_id"))) {
            String id = st.optString("stud_id");
            JSONObject o = pick(st, "stud_id", "name", "gender", "roll_no", "parent_id")
                    .put("standard", r.get("standard")).put("section", r.get("section"));
            if ("presentstatus".equals(statusKey)) {
                String in = "out";
                for (JSONObject p : rows("punch_log", "student_id", id))
                    if (p.optString("date").isEmpty() || p.optString("date").equals(date)) in = p.optString("status");
                o.put(statusKey, in);
            } else if (statusKey != null) {
                JSONObject e = one("exit_attendance", "student_id", id, "attendance_date", date);
                if (e == null) e = one("attendance", "student_id", id, "attendance_date", date);
                o.put(statusKey, e == null ? "" : e.optString("status"));
            }
            out.put(o);
        }
        return new JSONObject().put("success", out);
    }

    private static Object saveAttendance(Req r, String table) throws Exception {
        if (!rows(table, "section_id", r.get("sec_id"), "attendance_date", r.get("attandance_date")).isEmpty()) return res(0);
        JSONArray a = new JSONArray(r.get("presentyData"));
        for (int i = 0; i < a.length(); i++) add(table, "attendance_id", set(new JSONObject(), a.getJSONObject(i), ATTEND));
        return res(1);
    }

    /** NOTI: recorded like the core's notifications (table notification) and acknowledged. */
    private static Object notification(String std, String sec, String file, String title) throws Exception {
        add("notification", "id", new JSONObject().put("standard_id", std).put("section_id", sec).put("file", file)
                .put("title", title));
        return res(1);
    }

    private static boolean classTeacher(Req r) {
        return one("class_teachers", "teacher_id", r.get("teacher_id"), "section_id", r.get("sec_id")) != null;
    }

    private static boolean authority(Req r) {
        return one("exam_authority", "teacher_id", r.get("teacherid")) != null;
    }

    /** Answer-sheet rows with the student's name and roll number joined. */
    private static List<JSONObject> sheets(List<JSONObject> rows) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : rows) {
            JSONObject st = student(a.optString("student_id"));
            out.add(copy(a).put("student_name", st.optString("name")).put("roll_no", st.optString("roll_no")));
        }
        return out;
    }

    /** Students of a section (and standard, when given), by roll number. */
    private static List<JSONObject> students(String std, String sec) {
        return byNumber(std == null ? rows("students", "section_id", sec)
                : rows("students", "standard_id", std, "section_id", sec), "roll_no");
    }

    private static JSONObject student(String id) {
        JSONObject o = one("students", "stud_id", id);
        return o == null ? new JSONObject() : o;
    }

    /** Stores an uploaded Base64 PNG under dir; "" (no image) stays "". */
    private static String media(String dir, String base64) {
        return base64.isEmpty() ? "" : s.saveMedia(dir, base64, "png");
    }

    // ---- generic row helpers ----

    private static JSONObject res(int code) throws Exception {
        return new JSONObject().put("success", String.valueOf(code));
    }

    /** {key: [rows, each cut to keys (all keys when none given)]}. */
    private static JSONObject list(String key, List<JSONObject> rows, String... keys) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject o : rows) a.put(keys.length == 0 ? o : pick(o, keys));
        return new JSONObject().put(key, a);
    }

    private static JSONObject pick(JSONObject o, String... keys) throws Exception {
        JSONObject p = new JSONObject();
        for (String k : keys) p.put(k, o.optString(k, ""));
        return p;
    }

    private static JSONObject copy(JSONObject o) throws Exception {
        return new JSONObject(o.toString());
    }

    /** A new row from the request's params; each spec is "key" or "key=param". */
    private static JSONObject row(Req r, String... spec) throws Exception {
        return set(new JSONObject(), new JSONObject(r.params), spec);
    }

    private static JSONObject set(JSONObject to, JSONObject from, String... spec) throws Exception {
        for (String k : spec) {
            int eq = k.indexOf('=');
            to.put(eq < 0 ? k : k.substring(0, eq), from.optString(eq < 0 ? k : k.substring(eq + 1), ""));
        }
        return to;
    }

    /** Stores row with a new id, under "id" and under the app's id key (as a string). */
    private static JSONObject add(String table, String idKey, JSONObject row) throws Exception {
        synchronized (db) {
            int id = db.nextId(table);
            db.table(table).add(row.put("id", id).put(idKey, String.valueOf(id)));
        }
        return row;
    }

    /** Rows whose values (as strings) equal the given key/value pairs. */
    private static List<JSONObject> rows(String table, String... kv) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (db) {
            for (JSONObject o : db.table(table)) if (matches(o, kv)) out.add(o);
        }
        return out;
    }

    private static JSONObject one(String table, String... kv) {
        List<JSONObject> l = rows(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Removes the matching rows; 1 if any was removed, else 0. */
    private static int remove(String table, String... kv) {
        int n = 0;
        synchronized (db) {
            for (Iterator<JSONObject> it = db.table(table).iterator(); it.hasNext(); )
                if (matches(it.next(), kv)) { it.remove(); n++; }
        }
        return n > 0 ? 1 : 0;
    }

    private static boolean matches(JSONObject o, String... kv) {
        for (int i = 0; i < kv.length; i += 2) if (!o.optString(kv[i]).equals(kv[i + 1])) return false;
        return true;
    }

    private static List<JSONObject> sorted(List<JSONObject> l, String key) {
        l.sort(Comparator.comparing(o -> o.optString(key)));
        return l;
    }

    private static List<JSONObject> byNumber(List<JSONObject> l, String key) {
        l.sort(Comparator.comparingDouble(o -> {
            try { return Double.parseDouble(o.optString(key)); } catch (NumberFormatException e) { return Double.MAX_VALUE; }
        }));
        return l;
    }

    /** Reversed: newest first for rows kept in insertion order. */
    private static List<JSONObject> latest(List<JSONObject> l) {
        Collections.reverse(l);
        return l;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
