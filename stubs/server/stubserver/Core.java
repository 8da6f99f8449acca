// Part of the replacement of the school's web service (stubs/server): a stand-in server for tests and the start.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Endpoints of endpoints.md §5.1–§5.11 (school, login, classes, students, notices, lecture links,
 *  calendar, events, principal/admin content, assignments, videos), their notifications and
 *  viewed-by lists, and the SMS gateway. */
final class Core {
    static final String NOTICE_DIR = "Android_Webservices/Teacher/notice_images/";
    static final String EVENT_DIR = "Android_Webservices/Teacher/event_images/";
    static final String ASSIGNMENT_DIR = "Android_Webservices/Teacher/assignment_images/";
    static final String STUDENT_DIR = "images/students/";
    static final String[] ENCODED = {"encoded_string", "encoded_stringOne", "encoded_stringTwo"};
    static final String[] FORWARDED = {"img", "imgOne", "imgTwo"};
    static final String[] NOTICE_KEYS = {"teacher_id", "teacher_name", "standard_id", "standard", "section_id",
            "section_name", "notice_date", "notice_title", "notice_description"};
    static final String[] NOTICE_IMAGES = {"notice_image", "notice_imageOne", "notice_imageTwo"};
    static final String[] EVENT_KEYS = {"teacher_id", "teacher_name", "standard_id", "section_id", "section_name",
            "event_date", "event_title"};
    static final String[] EVENT_IMAGES = {"image_name", "image_name_one", "image_name_two"};
    static final String[] ASSIGNMENT_KEYS = {"teacher_id", "teacher_name", "standard_id", "standard", "section_id",
            "section_name", "subject_id", "subject_name", "assignment_date", "assignment_title", "assignment_detail"};
    static final String[] ASSIGNMENT_IMAGES = {"assignment_image", "assignment_imageOne", "assignment_imageTwo"};

    static void register(StubServer s) {
        school(s);
        auth(s);
        classes(s);
        for (String x : new String[]{"Notice", "Meeting", "Calendar"}) noticeLike(s, x);
        events(s);
        admin(s);
        assignmentLike(s, "assignment", "Assignment", "delete_assignment.php");
        assignmentLike(s, "video", "Video", "delete_video.php");
        notifications(s);
        views(s);
    }

    // §5.1 BOOT and the SMS gateway
    private static void school(StubServer s) {
        s.on("getAppurl.php", r -> {
            JSONArray a = new JSONArray();
            if (s.db.find("school", "school_code", r.get("schoolcode")) != null) a.put(new JSONObject().put("base_url", s.baseUrl()));
            return new JSONObject().put("baseurl", a);
        });
        s.on("isUpdateAvail.php", r -> {
            JSONObject v = s.db.find("app_version", "package", r.get("appPackageName"));
            return new JSONObject().put("versioncode", v == null ? "0" : v.getString("versioncode"));
        });
        s.on("getSmsService.php", r -> {
            JSONObject school = s.db.find("school", "admin_id", r.get("adminid")), t = s.teacher(r);
            if (school == null && t != null) school = s.db.find("school", "school_code", t.getString("school_code"));
            return success(school == null ? "OFF" : school.getString("sms_service"));
        });
        s.on("SendSMS.aspx", r -> {
            s.sms.add(new String[]{r.get("MobileNo"), r.get("Message")});
            return "MsgID:" + s.sms.size() + ":" + r.get("MobileNo") + ":Sent";
        });
    }

    // §5.2 AUTH
    private static void auth(StubServer s) {
        s.on("teacher_validation.php", r -> success(byMobile(s, r) != null ? "1" : "0"));
        s.on("teacher_login.php", r -> {
            JSONObject t = byMobile(s, r);
            JSONArray a = new JSONArray();
            if (t != null) {
                t.put("fb_token", r.get("fb_token")).put("access_token", UUID.randomUUID().toString().replace("-", ""));
                a.put(pick(t, "teacher_id", "teacher_full_name", "mobile_no", "gender", "image", "address", "email_id", "access_token"));
            }
            return success(t != null ? "1" : "0").put("teacher_detail", a);
        });
        // Inverted: "0" = the session is valid, "1" = expired.
        s.on("check_session.php", r -> success(!r.get("accesstoken").isEmpty()
                && s.db.find("teacher", "access_token", r.get("accesstoken")) != null ? "0" : "1"));
        s.on("updateToken.php", r -> {
            JSONObject t = byMobile(s, r);
            if (t != null) t.put("fb_token", "").put("access_token", "");
            return success(t != null ? "1" : "0");
        });
        s.on("updatePaasword.php", r -> {
            JSONObject t = byMobile(s, r);
            boolean ok = t != null && t.getString("password").equals(r.get("oldpassword"));
            if (ok) t.put("password", r.get("newpassword"));
            return success(ok ? "1" : "0");
        });
        s.on("forgetPassword.php", r -> {
            JSONObject t = byMobile(s, r);
            if (t != null) s.sms.add(new String[]{t.getString("mobile_no"), "Your password is " + t.getString("password")});
            return success(t != null ? "1" : "0").put("message", t != null ? "Password sent to your mobile" : "Mobile no. not registered");
        });
    }

    // §5.3 CLS and §5.4 STU
    private static void classes(StubServer s) {
        s.on("getClassDetails.php", r -> {
            JSONArray classes = new JSONArray(), subjects = new JSONArray();
            Set<String> standards = new LinkedHashSet<>();
            for (JSONObject tc : s.db.where("teacher_class", "teacher_id", r.get("teacher_id"))) {
                String std = tc.getString("standard_id"), sec = tc.getString("section_id");
                standards.add(std);
                classes.put(new JSONObject().put("standard", standardName(s, std)).put("section_name", sectionName(s, sec))
                        .put("standard_id", std).put("section_id", sec));
            }
            for (String std : standards)
                for (JSONObject sub : s.db.where("subject", "standard_id", std)) subjects.put(pick(sub, "subject_name", "subject_id", "standard_id"));
            return new JSONObject().put("class_detail", classes).put("subject_detail", subjects);
        });
        s.on("getSubjectList.php", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject sub : s.db.where("subject", "standard_id", r.get("std"))) a.put(pick(sub, "subject_name", "subject_id"));
            return new JSONObject().put("subject_info", a);
        });
        s.on("getStudentList.php", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject st : s.db.where("students", "standard_id", r.get("std_id")))
                if (st.getString("section_id").equals(r.get("sec_id")))
                    a.put(pick(st, "stud_id", "name", "gender", "roll_no").put("standard", standardName(s, r.get("std_id")))
                            .put("section", sectionName(s, r.get("sec_id"))));
            return new JSONObject().put("student_details", a);
        });
        s.on("UpdateProfilePic.php", r -> {
            JSONObject st = s.db.find("students", "stud_id", r.get("studid"));
            if (st == null || r.get("encoded_stringTwo").isEmpty()) return success("0");
            st.put("student_image", s.saveMedia(STUDENT_DIR, r.get("encoded_stringTwo"), "png"));
            return success("1");
        });
    }

    // §5.5 NOT, §5.6 MEET, §5.7 CAL: one shape, three tables; only notices keep forwarded images.
    private static void noticeLike(StubServer s, String x) {
        String table = x.toLowerCase();
        s.on("create" + x + "fast.php", r -> insert(s, table, "teacher_notice_id",
                images(s, r, ENCODED, NOTICE_DIR, NOTICE_IMAGES, newNotice(r))));
        s.on("get" + x + "List.php", r -> new JSONObject().put("notice_details", newestFirst(s.db.where(table, "teacher_id", r.get("teacher_id")))));
        if (!table.equals("calendar")) s.on("edit" + x + ".php", r -> {
            JSONObject o = s.db.find(table, "id", r.get("notice_id"));
            if (o == null) return success("0");
            images(s, r, ENCODED, NOTICE_DIR, NOTICE_IMAGES,
                    o.put("notice_title", r.get("notice_title")).put("notice_description", r.get("notice_detail")));
            return success("1");
        });
        s.on("delete" + x + ".php", r -> success(remove(s, table, r.get("notice_id"))));
        s.on("Forward" + x + "fast.php", r -> {
            JSONObject o = newNotice(r);
            if (exists(s, table, o, "standard_id", "section_id", "notice_title", "notice_date")) return success("0");
            if (table.equals("notice")) for (int i = 0; i < 3; i++) o.put(NOTICE_IMAGES[i], r.get(FORWARDED[i]));
            return insert(s, table, "teacher_notice_id", o);
        });
    }

    private static JSONObject newNotice(Req r) throws JSONException {
        return copy(r, NOTICE_KEYS).put("student_id", "").put("student_name", "")
                .put(NOTICE_IMAGES[0], "").put(NOTICE_IMAGES[1], "").put(NOTICE_IMAGES[2], "");
    }

    // §5.8 EVT, and the principal's events (seed table school_event)
    private static void events(StubServer s) {
        s.on("createEventfast.php", r -> insert(s, "event", "eventid", images(s, r, ENCODED, EVENT_DIR, EVENT_IMAGES, newEvent(r))));
        s.on("getEventList.php", r -> new JSONObject().put("event_details", newestFirst(s.db.where("event", "teacher_id", r.get("teacher_id"))))
                .put("school_event_details", newestFirst(s.db.table("school_event"))));
        s.on("editEvent.php", r -> {
            JSONObject o = s.db.find("event", "id", r.get("event_id"));
            if (o == null) return success("0");
            images(s, r, ENCODED, EVENT_DIR, EVENT_IMAGES, o.put("event_title", r.get("event_title")).put("description", r.get("event_detail")));
            return success("1");
        });
        s.on("deleteEvent.php", r -> success(remove(s, "event", r.get("event_id"))));
        s.on("ForwardEventfast.php", r -> {
            JSONObject o = newEvent(r);
            if (exists(s, "event", o, "standard_id", "section_id", "event_title", "event_date")) return success("0");
            for (int i = 0; i < 3; i++) o.put(EVENT_IMAGES[i], r.get(FORWARDED[i]));
            return insert(s, "event", "eventid", o);
        });
        s.on("getEvents.php", r -> {
            JSONArray a = newestFirst(s.db.table("school_event"));
            return success(a.length() > 0 ? 1 : 0).put("school_event_details", a);
        });
    }

    private static JSONObject newEvent(Req r) throws JSONException {
        return copy(r, EVENT_KEYS).put("description", r.get("event_description")).put("standard_name", r.get("standard"))
                .put("created_on", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put(EVENT_IMAGES[0], "").put(EVENT_IMAGES[1], "").put(EVENT_IMAGES[2], "");
    }

    // §5.9 ADM: seeded, read-only
    private static void admin(StubServer s) {
        for (String[] f : new String[][]{{"getSchoolNoticeDetails.php", "school_notice"}, {"getSchoolMeetingDetails.php", "school_meeting"}})
            s.on(f[0], r -> {
                JSONArray a = new JSONArray();
                for (JSONObject o : s.db.table(f[1])) {
                    String std = o.getString("standard_id");
                    if (r.get("standard_id").isEmpty() || std.isEmpty() || std.equals(r.get("standard_id"))) a.put(o);
                }
                return success(a.length() > 0 ? 1 : 0).put("schoolnoticeinfo", a);
            });
        s.on("getSchoolMessages.php", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject o : s.db.table("school_message"))
                if (o.getString("teacher_id").equals(r.get("teacher_id")) || o.getString("teacher_id").equals("0")) a.put(o);
            return new JSONObject().put("message_details", a);
        });
        s.on("getSchoolVideolist.php", r -> new JSONObject().put("assignment_details", newestFirst(s.db.table("school_video"))));
    }

    // §5.10 ASG and §5.11 VID: one shape, two tables; a video keeps a YouTube id in video_url.
    private static void assignmentLike(StubServer s, String table, String x, String deleteFile) {
        boolean video = table.equals("video");
        Handler create = r -> {
            JSONObject o = copy(r, ASSIGNMENT_KEYS);
            String name = r.get("name"); // the third attachment may be a document: its file name gives the extension
            for (int i = 0; i < 3; i++) o.put(ASSIGNMENT_IMAGES[i], r.get(ENCODED[i]).isEmpty() ? "" : s.saveMedia(ASSIGNMENT_DIR,
                    r.get(ENCODED[i]), i == 2 && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "png"));
            if (video) o.remove(ASSIGNMENT_IMAGES[0]);
            return insert(s, table, "assignment_id", video ? o.put("video_url", r.get("video_url")) : o);
        };
        if (video) s.on("SendVideofast.php", create);
        else for (String f : new String[]{"CreateAssignmentpdffast.php", "CreateAssignmentpdfnew.php", "CreateAssignmentpdf.php",
                "SendAssignmentpdffast.php", "SendAssignmentpdf.php", "SendAssignment.php"}) s.on(f, create);
        s.on("get" + x + "List.php", r -> new JSONObject().put("assignment_details", newestFirst(s.db.where(table, "teacher_id", r.get("teacher_id")))));
        s.on("get" + x + "ClassWiseList.php", r -> {
            List<JSONObject> l = s.db.where(table, "teacher_id", r.get("teacher_id"));
            l.removeIf(o -> !(o.optString("standard_id").equals(r.get("standard_id")) && o.optString("section_id").equals(r.get("section_id"))
                    && o.optString("subject_id").equals(r.get("subject_id"))));
            return new JSONObject().put("assignment_details", newestFirst(l));
        });
        s.on("update" + x + ".php", r -> {
            JSONObject o = s.db.find(table, "id", r.get("assignment_id"));
            if (o == null) return success("0");
            o.put("assignment_date", r.get("assignment_date")).put("assignment_detail", r.get("assignment_detail"))
                    .put("assignment_title", r.get("assignment_title"));
            if (video) o.put("video_url", r.get("encoded_string").substring(r.get("encoded_string").lastIndexOf('/') + 1));
            else images(s, r, ENCODED, ASSIGNMENT_DIR, ASSIGNMENT_IMAGES, o);
            return success("1");
        });
        s.on(deleteFile, r -> success(remove(s, table, r.get("assignment_id"))));
        s.on("Forward" + x + "fast.php", r -> {
            JSONObject o = copy(r, ASSIGNMENT_KEYS);
            if (exists(s, table, o, "standard_id", "section_id", "subject_id", "assignment_title")) return success("0");
            for (int i = 0; i < 3; i++) o.put(ASSIGNMENT_IMAGES[i], r.get(FORWARDED[i]));
            if (video) o.put("video_url", o.remove(ASSIGNMENT_IMAGES[0]));
            return insert(s, table, "assignment_id", o);
        });
    }

    // NOTI: each is recorded (file, class, title) and acknowledged.
    private static void notifications(StubServer s) {
        for (String f : new String[]{"noticenotification", "forwardnoticenotification", "meetingnotification",
                "forwardmeetingnotification", "calendarnotification", "forwardcalendarnotification", "eventnotification",
                "forwardeventnotification", "videonotification", "forwardvideonotification", "forwardassignmentnotification",
                "createassignmentpdfnoti", "sendassignmentpdffastnoti"})
            s.on(f + ".php", r -> {
                String title = r.get("notice_title") + r.get("event_title") + r.get("assignment_title");
                JSONObject o = copy(r, "standard_id", "section_id").put("file", f).put("title", title);
                s.db.table("notification").add(o.put("id", String.valueOf(s.db.nextId("notification"))));
                return success("1");
            });
    }

    // Viewed-by lists (the Student*ViewActivity screens), from seed table view(type, item_id, student_id, view_date).
    private static void views(StubServer s) {
        for (String[] f : new String[][]{{"Notice", "notice", "notice_id"}, {"Meeting", "meeting", "notice_id"},
                {"Event", "event", "event_id"}, {"Assignment", "assignment", "assignment_id"}, {"Video", "video", "assignment_id"}})
            s.on("getStudent" + f[0] + "View.php", r -> {
                JSONArray a = new JSONArray();
                for (JSONObject v : s.db.where("view", "type", f[1])) {
                    JSONObject st = s.db.find("students", "stud_id", v.getString("student_id"));
                    if (v.getString("item_id").equals(r.get(f[2])) && st != null)
                        a.put(new JSONObject().put("student_id", st.getString("stud_id")).put("student_name", st.getString("name"))
                                .put("roll_no", st.getString("roll_no")).put("view_date", v.getString("view_date")));
                }
                return success(a.length() > 0 ? "1" : "0").put("student_details", a);
            });
    }

    // helpers
    static JSONObject success(Object value) throws JSONException {
        return new JSONObject().put("success", value);
    }

    static JSONObject copy(Req r, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, r.get(k));
        return o;
    }

    static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, row.getString(k));
        return o;
    }

    /** Stores each non-empty Base64 param under dir and sets the row's matching key to the new file name. */
    static JSONObject images(StubServer s, Req r, String[] params, String dir, String[] keys, JSONObject row) throws JSONException {
        for (int i = 0; i < params.length; i++)
            if (!r.get(params[i]).isEmpty()) row.put(keys[i], s.saveMedia(dir, r.get(params[i]), "png"));
        return row;
    }

    static JSONObject insert(StubServer s, String table, String idKey, JSONObject row) throws JSONException {
        String id = String.valueOf(s.db.nextId(table));
        s.db.table(table).add(row.put("id", id).put(idKey, id));
        return success("1");
    }

    static String remove(StubServer s, String table, String id) {
        return s.db.table(table).removeAll(s.db.where(table, "id", id)) ? "1" : "0";
    }

    static boolean exists(StubServer s, String table, JSONObject row, String... keys) throws JSONException {
        for (JSONObject o : s.db.table(table)) {
            boolean same = true;
            for (String k : keys) same &= o.optString(k).equals(row.getString(k));
            if (same) return true;
        }
        return false;
    }

    static JSONArray newestFirst(List<JSONObject> rows) {
        JSONArray a = new JSONArray();
        for (int i = rows.size() - 1; i >= 0; i--) a.put(rows.get(i));
        return a;
    }

    static JSONObject byMobile(StubServer s, Req r) {
        return r.get("mobile_no").isEmpty() ? null : s.db.find("teacher", "mobile_no", r.get("mobile_no"));
    }

    static String standardName(StubServer s, String id) throws JSONException {
        JSONObject o = s.db.find("standard", "standard_id", id);
        return o == null ? "" : o.getString("standard");
    }

    static String sectionName(StubServer s, String id) throws JSONException {
        JSONObject o = s.db.find("section", "section_id", id);
        return o == null ? "" : o.getString("section_name");
    }
}
