/*
 * Keeps the server addresses of the app's web-service scripts and image folders as public static
 * strings. Each one is built by plain concatenation of a base host, a fixed folder segment and a
 * script or folder name. The base host is the "appurl" entry of the default SharedPreferences,
 * read once while the class is initialised. setUrlData reads that entry again and reassigns each
 * field built on it, using the same formulas as the initialisers. A separate host, UpdateURL,
 * feeds three endpoints that do not depend on "appurl". Callers read the fields directly, so a
 * value reflects the stored base only if it is read after the latest setUrlData call.
 */
package com.galbeno.newgolden_teacher_newdemo.Classes;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * All members are static, so the mutable fields below are one shared set of values, read and
 * changed through the class itself. No instance is ever needed to use them.
 */
public class ConnectionUtils {
    /**
     * Folder segment for the lesson-planning scripts, appended directly after BASE_URL. It has a
     * trailing slash and no leading one, so BASE_URL must end in "/" for the joined path to be
     * well formed. It is declared above its users because a Java static initialiser may not read a
     * later static field by simple name.
     */
    public static String BASE_M_URL1 = "Android_Webservices/LessonPlanning_webservices/";
    /**
     * Folder segment for most teacher scripts, used by every URL_ field and get... field built on
     * BASE_URL, and reused unchanged by setUrlData. The teacher image-folder fields below write
     * the same "Android_Webservices/Teacher/" text as a literal. Changing this value alone
     * therefore leaves those folders at the old location.
     */
    public static String SUB_URL = "Android_Webservices/Teacher/";
    /**
     * Host that does not depend on "appurl", and setUrlData never reassigns it: the setting
     * (system property) "school.update_url", defaulting to the given address. Only the three
     * fields built from it at the end of the list use it.
     */
    public static String UpdateURL=System.getProperty("school.update_url", "https://school.example/portal/Android_Webservices/");
    /**
     * Created during class initialisation from MyApplication.getInstance(). That call must be able
     * to supply a usable Context before anything first touches this class. This handle is read
     * only once, for BASE_URL just below. setUrlData fetches the default preferences afresh
     * instead of using it.
     */
    static SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
    /**
     * Snapshot of the base host taken at class load. If "appurl" has not been stored yet, the
     * default "" applies and each field built from it becomes a relative path, such as
     * "Android_Webservices/Teacher/teacher_login.php". The value is used verbatim, so it must end
     * with "/". For a stored base "H/", the login address is
     * "H/Android_Webservices/Teacher/teacher_login.php".
     */
    public static String BASE_URL = preferences.getString("appurl", "");

    /**
     * These folder fields end with "/" and name no script, so callers append a file name to them.
     * The same holds for Event_school_PATH, answersheetImgUrl, schoolNoticeImageUrl, EventImageUrl
     * and schoolEventImageUrl.
     */
    public static String IMAGE_PATH = BASE_URL + "images/teachers/";
    public static String STUDENT_IMAGE_PATH = BASE_URL + "images/students/";
    /**
     * Same prefix as BASE_URL + SUB_URL, but spelled out as a literal here and in the next three
     * fields; see SUB_URL.
     */
    public static String NOTICE_PATH = BASE_URL + "Android_Webservices/Teacher/notice_images/";
    public static String ASSIGNMENT_IMAGE_PATH = BASE_URL + "Android_Webservices/Teacher/assignment_images/";
    public static String Event_PATH = BASE_URL + "Android_Webservices/Teacher/event_images/";
    public static String Activity_PATH = BASE_URL + "Android_Webservices/Teacher/activity_images/";

    /**
     * Holds the same string as EventImageUrl further down. setUrlData rebuilds both, so they stay
     * equal.
     */
    public static String Event_school_PATH = BASE_URL + "images/events/";
    /**
     * From here on, each URL_ field is BASE_URL + SUB_URL + a script name. Initialisers run top to
     * bottom, so these rely on BASE_URL and SUB_URL being declared above them.
     */
    public static String URL_TEACHER_LOGIN = BASE_URL + SUB_URL + "teacher_login.php";
    public static String URL_TEACHER_VALID = BASE_URL + SUB_URL + "teacher_validation.php";
    public static String URL_GET_CLASS_DETAILS = BASE_URL + SUB_URL + "getClassDetails.php";
    public static String URL_SEND_Video = BASE_URL + SUB_URL + "SendVideofast.php";
    public static String URL_SEND_ASSIGNMENT_pdf = BASE_URL + SUB_URL + "SendAssignmentpdf.php";
    public static String URL_SEND_ASSIGNMENT_pdflatest = BASE_URL + SUB_URL + "SendAssignmentpdffast.php";
    public static String URL_CREATE_ASSIGNMENT_pdf = BASE_URL + SUB_URL + "CreateAssignmentpdf.php";
    public static String URL_CREATE_ASSIGNMENT_pdf_new = BASE_URL + SUB_URL + "CreateAssignmentpdfnew.php";
    public static String URL_CREATE_ASSIGNMENT_pdf_latest = BASE_URL + SUB_URL + "CreateAssignmentpdffast.php";

    /**
     * Declared here, after the CREATE_ fields, but assigned among the SEND_ fields in setUrlData.
     * Neither order matters, because each initialiser reads only BASE_URL and the constant
     * segments, never another built field.
     */
    public static String URL_SEND_ASSIGNMENT = BASE_URL + SUB_URL + "SendAssignment.php";
    public static String URL_GET_ASSIGNMENT = BASE_URL + SUB_URL + "getAssignmentList.php";
    public static String URL_GET_ASSIGNMENT_CLASS_WISE = BASE_URL + SUB_URL + "getAssignmentClassWiseList.php";
    public static String URL_GET_VIDEO_CLASS_WISE = BASE_URL + SUB_URL + "getVideoClassWiseList.php";
    public static String URL_GET_VIDEO = BASE_URL + SUB_URL + "getVideoList.php";
    public static String URL_SCHOOL_VIDEO = BASE_URL + SUB_URL + "getSchoolVideolist.php";
    public static String URL_STUDENT_VIDEO_VIEW = BASE_URL + SUB_URL + "getStudentVideoView.php";
    public static String URL_STUDENT_ASSIGNMENT_VIEW = BASE_URL + SUB_URL + "getStudentAssignmentView.php";
    public static String URL_STUDENT_ANSWRSHEET = BASE_URL + SUB_URL + "getStudentAnswersheet.php";
    public static String URL_STUDENT_MCQ_NAME = BASE_URL + SUB_URL + "getStudentMcqName.php";
    public static String URL_STUDENT_ANSWRSHEET_DETAIL = BASE_URL + SUB_URL + "getStudentAnswersheetdetail.php";
    /**
     * Points into the Parent folder rather than SUB_URL, so it follows BASE_URL but ignores any
     * change to SUB_URL.
     */
    public static String answersheetImgUrl = BASE_URL +"Android_Webservices/Parent/" +"answersheet_images/";
    public static String URL_STUDENT_Notice_VIEW = BASE_URL + SUB_URL + "getStudentNoticeView.php";
    public static String URL_STUDENT_Meeting_VIEW = BASE_URL + SUB_URL + "getStudentMeetingView.php";
    public static String URL_STUDENT_Event_VIEW = BASE_URL + SUB_URL + "getStudentEventView.php";
    public static String URL_STUDENT_Daily_VIEW = BASE_URL + SUB_URL + "getStudentDailyView.php";
    public static String URL_UPDATE_ASSIGNMENT = BASE_URL + SUB_URL + "updateAssignment.php";
    public static String URL_UPDATE_VIDEO = BASE_URL + SUB_URL + "updateVideo.php";
    public static String URL_MCQ_QUESTION = BASE_URL + SUB_URL + "add_mcq_question.php";
    public static String URL_MCQ_DATA = BASE_URL + SUB_URL + "mcq_data.php";
    public static String URL_DELETE_ASSIGNMENT = BASE_URL + SUB_URL + "delete_assignment.php";
    public static String URL_DELETE_VIDEO = BASE_URL + SUB_URL + "delete_video.php";
    public static String URL_CHECK_HOLIDAY = BASE_URL + SUB_URL + "checkHoliday.php";
    public static String URL_GET_STUDNET_LIST = BASE_URL + SUB_URL + "getAutoAttendStudentList.php";
   public static String URL_ATTENDANCE_DETAILS = BASE_URL + SUB_URL + "getAttendanceDetails.php";
    public static String URL_GET_STUDENTS = BASE_URL + SUB_URL + "getStudentList.php";
    public static String URL_CREATE_NOTICE = BASE_URL + SUB_URL + "createNoticefast.php";
    public static String URL_CREATE_MEETING = BASE_URL + SUB_URL + "createMeetingfast.php";
    public static String URL_CREATE_CALANDER = BASE_URL + SUB_URL + "createCalendarfast.php";
    public static String URL_EDIT_Event = BASE_URL + SUB_URL + "editEvent.php";
    public static String URL_CREATE_EVENTS = BASE_URL + SUB_URL + "createEventfast.php";
    public static String URL_CREATE_ACTIVITY = BASE_URL + SUB_URL + "createActivity.php";
    public static String URL_CREATE_ACTIVITY_VIDEO = BASE_URL + SUB_URL + "createActivityVideo.php";
    public static String URL_NOTI_ACTIVITY = BASE_URL + SUB_URL + "dailyactivitynoti.php";
    public static String URL_SEND_NOTI_ASSIGNMENT = BASE_URL + SUB_URL + "sendassignmentpdffastnoti.php";
    public static String URL_NOTIFICATION_ON_NOTICE = BASE_URL + SUB_URL + "noticenotification.php";
    public static String URL_NOTIFICATION_ON_MEETING = BASE_URL + SUB_URL+ "meetingnotification.php";
    public static String URL_NOTIFICATION_ON_CALENDAR = BASE_URL + SUB_URL + "calendarnotification.php";
    public static String URL_NOTIFICATION_ON_EVENT = BASE_URL + SUB_URL + "eventnotification.php";
    public static String URL_NOTIFICATION_ON_VIDEO = BASE_URL + SUB_URL + "videonotification.php";
    public static String URL_NOTIFICATION_ON_FORWARD_ASSIGNMENT = BASE_URL + SUB_URL + "forwardassignmentnotification.php";
    public static String URL_NOTIFICATION_ON_FORWARD_VIDEO = BASE_URL + SUB_URL + "forwardvideonotification.php";
    public static String URL_NOTIFICATION_ON_FORWARD_EVENT = BASE_URL + SUB_URL + "forwardeventnotification.php";
    public static String URL_NOTIFICATION_ON_FORWARD_CALENDAR = BASE_URL + SUB_URL + "forwardcalendarnotification.php";
    public static String URL_NOTIFICATION_ON_FORWARD_NOTICE = BASE_URL + SUB_URL + "forwardnoticenotification.php";
    public static String URL_NOTIFICATION_ON_FORWARD_MEETING = BASE_URL + SUB_URL + "forwardmeetingnotification.php";
    public static String URL_NOTIFICATION_ON_ATTENDANCE = BASE_URL + SUB_URL + "attendancenotification.php";
    public static String URL_CREATE_NOTI_ASSIGNMENT = BASE_URL + SUB_URL + "createassignmentpdfnoti.php";
    /**
     * The fields named like getters (getSchoolNoticeDetails, getSchoolMeetingDetails, getEvents,
     * getParentrMessages, getStudentMarks) are plain strings built exactly like the URL_ fields;
     * they are not methods.
     */
    public static String getSchoolNoticeDetails = BASE_URL + SUB_URL + "getSchoolNoticeDetails.php";
    public static String getSchoolMeetingDetails = BASE_URL + SUB_URL + "getSchoolMeetingDetails.php";
    /**
     * Uses the SchoolMangment folder segment exactly as spelled, as does schoolEventImageUrl. Like
     * the Parent path, it bypasses SUB_URL.
     */
    public static String schoolNoticeImageUrl = BASE_URL + "Android_Webservices/SchoolMangment/" +"notice_images/";
    public static String EventImageUrl = BASE_URL + "images/events/";
    public static String schoolEventImageUrl = BASE_URL + "Android_Webservices/SchoolMangment/" +"event_images/";

    /**
     * The remaining fields in this block follow the same BASE_URL + SUB_URL + script pattern.
     * setUrlData reassigns each of them in the same order.
     */
    public static String getEvents = BASE_URL + SUB_URL + "getEvents.php";
    public static String URL_DELETE_EVENT = BASE_URL + SUB_URL + "deleteEvent.php";
    public static String URL_DELETE_ACTIVITY = BASE_URL + SUB_URL + "deleteActivity.php";
    public static String URL_GET_Event = BASE_URL + SUB_URL + "getEventList.php";
    public static String URL_GET_ACTIVITY = BASE_URL + SUB_URL + "getActivityList.php";
    public static String URL_GET_ACTIVITY_VIDEO = BASE_URL + SUB_URL + "getActivityVideoList.php";
    public static String UpdateProfilePic = BASE_URL + SUB_URL + "UpdateProfilePic.php";
    public static String URL_setExamType = BASE_URL + SUB_URL + "setExamType.php";
    public static String URL_GET_NOTICE = BASE_URL + SUB_URL + "getNoticeList.php";
    public static String URL_GET_MEETING = BASE_URL + SUB_URL + "getMeetingList.php";
    public static String URL_GET_CALENDAR = BASE_URL + SUB_URL + "getCalendarList.php";
    public static String URL_DELETE_NOTICE = BASE_URL + SUB_URL + "deleteNotice.php";
    public static String URL_DELETE_MEETING = BASE_URL + SUB_URL + "deleteMeeting.php";
    public static String URL_DELETE_Calendar = BASE_URL + SUB_URL + "deleteCalendar.php";
    public static String URL_EDIT_NOTICE = BASE_URL + SUB_URL + "editNotice.php";
    public static String URL_EDIT_MEETING = BASE_URL + SUB_URL + "editMeeting.php";
    public static String URL_CREATE_TEST = BASE_URL + SUB_URL + "create_test.php";
    public static String URL_CREATE_MCQ = BASE_URL + SUB_URL + "create_mcq.php";
    public static String URL_FORWARD_MCQ = BASE_URL + SUB_URL + "forward_mcq.php";
    public static String URL_FORWARD_ASSIGNMENT = BASE_URL + SUB_URL + "ForwardAssignmentfast.php";
    public static String URL_FORWARD_VIDEO = BASE_URL + SUB_URL + "ForwardVideofast.php";
    public static String URL_FORWARD_NOTICE = BASE_URL + SUB_URL + "ForwardNoticefast.php";
    public static String URL_FORWARD_MEETING = BASE_URL + SUB_URL + "ForwardMeetingfast.php";
    public static String URL_FORWARD_CALENDAR = BASE_URL + SUB_URL + "ForwardCalendarfast.php";
    public static String URL_FORWARD_EVENT = BASE_URL + SUB_URL + "ForwardEventfast.php";
      public static String URL_TEST_DETAILS = BASE_URL + SUB_URL + "getTestDetails.php";
    public static String URL_MCQ_DETAILS = BASE_URL + SUB_URL + "getMCQDetails.php";
    public static String URL_MCQ_DETAILS1 = BASE_URL + SUB_URL + "getMCQDetails1.php";
    public static String URL_MCQ_STUDENT_SOLUTION = BASE_URL + SUB_URL + "getStudentMcqSolution.php";
    public static String URL_UPLOAD_MARKS = BASE_URL + SUB_URL + "upload_marks.php";
    public static String URL_CHECK_UPLOADED_MARKS = BASE_URL + SUB_URL + "check_is_uploaded_marks.php";
    public static String getParentrMessages = BASE_URL + SUB_URL + "getParentMessages.php";
    public static String getStudentMarks = BASE_URL + SUB_URL + "getStudentMarks.php";
    public static String URL_CONVO_LOG = BASE_URL + SUB_URL + "getConversationLog.php";
    public static String URL_SEND_MESSAGE = BASE_URL + SUB_URL + "SendMessageToParent.php";
    public static String URL_SEND_ASSIGNMENT_MESSAGE = BASE_URL + SUB_URL + "SendAssignmentMsg.php";
    public static String URL_GET_CONVO_LIST = BASE_URL + SUB_URL + "getConvoList.php";
    public static String URL_UPDATE_TOKEN = BASE_URL + SUB_URL + "updateToken.php";
    public static String URL_DELETE_TEST = BASE_URL + SUB_URL + "delete_test.php";
    public static String URL_DELETE_MCQ = BASE_URL + SUB_URL + "delete_mcq.php";
    public static String URL_DELETE_MCQ_QUESTION = BASE_URL + SUB_URL + "delete_mcq_question.php";
    public static String URL_ENABLE_MCQ = BASE_URL + SUB_URL + "enable_mcq.php";
    public static String URL_UPDATE_MARKS = BASE_URL + SUB_URL + "update_marks.php";
    public static String URL_Get_timetable = BASE_URL + SUB_URL + "getTimeTable.php";
    public static String URL_UPDATE_Password = BASE_URL + SUB_URL + "updatePaasword.php";
    public static String URL_forgetPassword = BASE_URL + SUB_URL + "forgetPassword.php";
    public static String URL_getExamPaper = BASE_URL + SUB_URL + "getExamPaper.php";
    public static String URL_deleteExamType = BASE_URL + SUB_URL + "deleteExamType.php";
    public static String URL_getSubjectList = BASE_URL + SUB_URL + "getSubjectList.php";
    public static String URL_deleteExamPaperType = BASE_URL + SUB_URL + "deleteExamPaperType.php";
    public static String URL_UpdateLeave = BASE_URL + SUB_URL + "updateLeave.php";
    public static String URL_AddLeave = BASE_URL + SUB_URL + "addLeave.php";
    public static String URL_DELETE_Leave = BASE_URL + SUB_URL + "deleteLeave.php";
    public static String URL_getLeaveDetails = BASE_URL + SUB_URL + "getLeaveDetails.php";
    public static String URL_createExamPaper = BASE_URL + SUB_URL + "createExamPaper.php";
    /**
     * Lower-case name, but built with the same formula as its neighbours and rebuilt in setUrlData
     * like them.
     */
    public static String url_sendPresentyStatus = BASE_URL + SUB_URL + "takeAttendancefast.php";
    public static String URL_UPDATE_PRESENTY = BASE_URL + SUB_URL + "updateAttendance.php";
    public static String URL_getSchoolMessages = BASE_URL + SUB_URL + "getSchoolMessages.php";
    public static String URL_getExitAttendecList = BASE_URL + SUB_URL + "getExitAttendecList.php";
    public static String URL_getOnlineExamData = BASE_URL + SUB_URL + "getOnlineExamData.php";
    public static String URL_getOnlineExamResult = BASE_URL + SUB_URL + "getOnlineExamResultnew.php";
    public static String URL_exitAttendance=  BASE_URL + SUB_URL + "exitAttendance.php";
    /**
     * Last field built on SUB_URL. The lesson-planning group that follows uses BASE_M_URL1
     * instead.
     */
    public static String URL_CHECK_SESSION= BASE_URL + SUB_URL + "check_session.php";
    //////////////////////lessonPlanning//////////////////////////
    public static String URL_getallSubSchedule=  BASE_URL + BASE_M_URL1 + "getAllSubject.php";
    /**
     * The lesson-planning group (this line and the one above) puts BASE_M_URL1 in place of
     * SUB_URL. A change to SUB_URL therefore does not affect these six addresses.
     */
    public static String URL_getlessonPlann=  BASE_URL + BASE_M_URL1 + "getLessonPlann.php";
    public static String URL_getSearchSub=  BASE_URL + BASE_M_URL1 + "getSearchBySub.php";
    public static String URL_updateSchedule=  BASE_URL + BASE_M_URL1 + "updateSchedule.php";
    public static String URL_send_msg=  BASE_URL + BASE_M_URL1 + "schedule_msg.php";
    public static String URL_getmessage=  BASE_URL + BASE_M_URL1 + "teacher_reason.php";
    /**
     * These last three fields are built on UpdateURL instead of BASE_URL, so they do not depend on
     * "appurl" and are usable while it is still empty. setUrlData leaves them as they were built
     * at class load.
     */
    public static String URL_CHECK_UPDATEAvail= UpdateURL + "isUpdateAvail.php";
    public static String URL_GETAPPURL= UpdateURL + "getAppurl.php";
    public static String URL_GETSmsService= UpdateURL + "getSmsService.php";

    // Rebuilds every URL from the "appurl" value currently stored in the default preferences.
    public static void setUrlData(){
        // Reads the stored value anew, so whoever changes the base must write the new "appurl" to
        // the default preferences before calling this method. A missing key gives "", just as at
        // class load. BASE_URL is assigned first because every later line in this method reads it.
        BASE_URL = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).getString("appurl", "");

        // Each assignment below repeats the initialiser of the same field above. A newly added
        // BASE_URL-based field needs a line in both places. Otherwise, after this call it keeps
        // the class-load base, for example still "A/..." while the rest have moved to "B/...".
        IMAGE_PATH = BASE_URL + "images/teachers/";
        STUDENT_IMAGE_PATH = BASE_URL + "images/students/";
        NOTICE_PATH = BASE_URL + "Android_Webservices/Teacher/notice_images/";
        ASSIGNMENT_IMAGE_PATH = BASE_URL + "Android_Webservices/Teacher/assignment_images/";
        Event_PATH = BASE_URL + "Android_Webservices/Teacher/event_images/";
        Activity_PATH = BASE_URL + "Android_Webservices/Teacher/activity_images/";

        // Rebuilt separately from EventImageUrl, which gets the same string further down.
        Event_school_PATH = BASE_URL + "images/events/";
        URL_TEACHER_LOGIN = BASE_URL + SUB_URL + "teacher_login.php";
        URL_TEACHER_VALID = BASE_URL + SUB_URL + "teacher_validation.php";
        URL_GET_CLASS_DETAILS = BASE_URL + SUB_URL + "getClassDetails.php";
        // Placed here among the SEND_ fields, unlike its position in the declarations. The order
        // has no effect, since no line in this method reads a field rebuilt before it.
        URL_SEND_ASSIGNMENT = BASE_URL + SUB_URL + "SendAssignment.php";
        URL_SEND_ASSIGNMENT_pdf = BASE_URL + SUB_URL + "SendAssignmentpdf.php";
        URL_SEND_ASSIGNMENT_pdflatest = BASE_URL + SUB_URL + "SendAssignmentpdffast.php";
        URL_SEND_Video = BASE_URL + SUB_URL + "SendVideofast.php";
        URL_CREATE_ASSIGNMENT_pdf = BASE_URL + SUB_URL + "CreateAssignmentpdf.php";
        URL_CREATE_ASSIGNMENT_pdf_new = BASE_URL + SUB_URL + "CreateAssignmentpdfnew.php";
        URL_CREATE_ASSIGNMENT_pdf_latest = BASE_URL + SUB_URL + "CreateAssignmentpdffast.php";
        URL_GET_ASSIGNMENT = BASE_URL + SUB_URL + "getAssignmentList.php";
        URL_GET_ASSIGNMENT_CLASS_WISE = BASE_URL + SUB_URL + "getAssignmentClassWiseList.php";
        URL_GET_VIDEO_CLASS_WISE = BASE_URL + SUB_URL + "getVideoClassWiseList.php";
        URL_GET_VIDEO = BASE_URL + SUB_URL + "getVideoList.php";
        URL_SCHOOL_VIDEO = BASE_URL + SUB_URL + "getSchoolVideolist.php";
        URL_STUDENT_VIDEO_VIEW = BASE_URL + SUB_URL + "getStudentVideoView.php";
        URL_STUDENT_ASSIGNMENT_VIEW = BASE_URL + SUB_URL + "getStudentAssignmentView.php";
        URL_STUDENT_ANSWRSHEET = BASE_URL + SUB_URL + "getStudentAnswersheet.php";
        URL_STUDENT_MCQ_NAME = BASE_URL + SUB_URL + "getStudentMcqName.php";
        URL_STUDENT_ANSWRSHEET_DETAIL = BASE_URL + SUB_URL + "getStudentAnswersheetdetail.php";
        // Like its initialiser, this uses the Parent folder rather than SUB_URL.
        answersheetImgUrl = BASE_URL +"Android_Webservices/Parent/" +"answersheet_images/";
        URL_STUDENT_Notice_VIEW = BASE_URL + SUB_URL + "getStudentNoticeView.php";
        URL_STUDENT_Meeting_VIEW = BASE_URL + SUB_URL + "getStudentMeetingView.php";
        URL_STUDENT_Event_VIEW = BASE_URL + SUB_URL + "getStudentEventView.php";
        URL_STUDENT_Daily_VIEW = BASE_URL + SUB_URL + "getStudentDailyView.php";
        URL_UPDATE_ASSIGNMENT = BASE_URL + SUB_URL + "updateAssignment.php";
        URL_UPDATE_VIDEO = BASE_URL + SUB_URL + "updateVideo.php";
        URL_MCQ_QUESTION = BASE_URL + SUB_URL + "add_mcq_question.php";
        URL_MCQ_DATA = BASE_URL + SUB_URL + "mcq_data.php";
        URL_DELETE_ASSIGNMENT = BASE_URL + SUB_URL + "delete_assignment.php";
        URL_DELETE_VIDEO = BASE_URL + SUB_URL + "delete_video.php";
        URL_CHECK_HOLIDAY = BASE_URL + SUB_URL + "checkHoliday.php";
        URL_GET_STUDNET_LIST = BASE_URL + SUB_URL + "getAutoAttendStudentList.php";
        URL_ATTENDANCE_DETAILS = BASE_URL + SUB_URL + "getAttendanceDetails.php";
        URL_GET_STUDENTS = BASE_URL + SUB_URL + "getStudentList.php";
        // The CREATE_, notification and forward groups reuse their declaration formulas unchanged,
        // including the "fast" script names.
        URL_CREATE_NOTICE = BASE_URL + SUB_URL + "createNoticefast.php";
        URL_CREATE_MEETING = BASE_URL + SUB_URL + "createMeetingfast.php";
        URL_CREATE_CALANDER = BASE_URL + SUB_URL + "createCalendarfast.php";
        URL_EDIT_Event = BASE_URL + SUB_URL + "editEvent.php";
        URL_CREATE_EVENTS = BASE_URL + SUB_URL + "createEventfast.php";
        URL_CREATE_ACTIVITY = BASE_URL + SUB_URL + "createActivity.php";
        URL_CREATE_ACTIVITY_VIDEO = BASE_URL + SUB_URL + "createActivityVideo.php";
        URL_NOTI_ACTIVITY = BASE_URL + SUB_URL + "dailyactivitynoti.php";
        URL_SEND_NOTI_ASSIGNMENT = BASE_URL + SUB_URL + "sendassignmentpdffastnoti.php";
        URL_NOTIFICATION_ON_NOTICE = BASE_URL + SUB_URL + "noticenotification.php";
        URL_NOTIFICATION_ON_MEETING = BASE_URL + SUB_URL+ "meetingnotification.php";
        URL_NOTIFICATION_ON_CALENDAR = BASE_URL + SUB_URL + "calendarnotification.php";
        URL_NOTIFICATION_ON_EVENT = BASE_URL + SUB_URL + "eventnotification.php";
        URL_NOTIFICATION_ON_VIDEO = BASE_URL + SUB_URL + "videonotification.php";
        URL_NOTIFICATION_ON_FORWARD_ASSIGNMENT = BASE_URL + SUB_URL + "forwardassignmentnotification.php";
        URL_NOTIFICATION_ON_FORWARD_VIDEO = BASE_URL + SUB_URL + "forwardvideonotification.php";
        URL_NOTIFICATION_ON_FORWARD_EVENT = BASE_URL + SUB_URL + "forwardeventnotification.php";
        URL_NOTIFICATION_ON_FORWARD_CALENDAR = BASE_URL + SUB_URL + "forwardcalendarnotification.php";
        URL_NOTIFICATION_ON_FORWARD_NOTICE = BASE_URL + SUB_URL + "forwardnoticenotification.php";
        URL_NOTIFICATION_ON_FORWARD_MEETING = BASE_URL + SUB_URL + "forwardmeetingnotification.php";
        URL_NOTIFICATION_ON_ATTENDANCE = BASE_URL + SUB_URL + "attendancenotification.php";
        URL_CREATE_NOTI_ASSIGNMENT = BASE_URL + SUB_URL + "createassignmentpdfnoti.php";
        // The getter-named string fields are reassigned here like any other address.
        getSchoolNoticeDetails = BASE_URL + SUB_URL + "getSchoolNoticeDetails.php";
        getSchoolMeetingDetails = BASE_URL + SUB_URL + "getSchoolMeetingDetails.php";
        // Both SchoolMangment folders are rebuilt with the same literal segment as in their
        // initialisers.
        schoolNoticeImageUrl = BASE_URL + "Android_Webservices/SchoolMangment/" +"notice_images/";
        EventImageUrl = BASE_URL + "images/events/";
        schoolEventImageUrl = BASE_URL + "Android_Webservices/SchoolMangment/" +"event_images/";

        getEvents = BASE_URL + SUB_URL + "getEvents.php";
        URL_DELETE_EVENT = BASE_URL + SUB_URL + "deleteEvent.php";
        URL_DELETE_ACTIVITY = BASE_URL + SUB_URL + "deleteActivity.php";
        URL_GET_Event = BASE_URL + SUB_URL + "getEventList.php";
        URL_GET_ACTIVITY = BASE_URL + SUB_URL + "getActivityList.php";
        URL_GET_ACTIVITY_VIDEO = BASE_URL + SUB_URL + "getActivityVideoList.php";
        UpdateProfilePic = BASE_URL + SUB_URL + "UpdateProfilePic.php";
        URL_setExamType = BASE_URL + SUB_URL + "setExamType.php";
        URL_GET_NOTICE = BASE_URL + SUB_URL + "getNoticeList.php";
        URL_GET_MEETING = BASE_URL + SUB_URL + "getMeetingList.php";
        URL_GET_CALENDAR = BASE_URL + SUB_URL + "getCalendarList.php";
        URL_DELETE_NOTICE = BASE_URL + SUB_URL + "deleteNotice.php";
        URL_DELETE_MEETING = BASE_URL + SUB_URL + "deleteMeeting.php";
        URL_DELETE_Calendar = BASE_URL + SUB_URL + "deleteCalendar.php";
        URL_EDIT_NOTICE = BASE_URL + SUB_URL + "editNotice.php";
        URL_EDIT_MEETING = BASE_URL + SUB_URL + "editMeeting.php";
        URL_CREATE_TEST = BASE_URL + SUB_URL + "create_test.php";
        URL_CREATE_MCQ = BASE_URL + SUB_URL + "create_mcq.php";
        URL_FORWARD_MCQ = BASE_URL + SUB_URL + "forward_mcq.php";
        URL_FORWARD_ASSIGNMENT = BASE_URL + SUB_URL + "ForwardAssignmentfast.php";
        URL_FORWARD_VIDEO = BASE_URL + SUB_URL + "ForwardVideofast.php";
        URL_FORWARD_NOTICE = BASE_URL + SUB_URL + "ForwardNoticefast.php";
        URL_FORWARD_MEETING = BASE_URL + SUB_URL + "ForwardMeetingfast.php";
        URL_FORWARD_CALENDAR = BASE_URL + SUB_URL + "ForwardCalendarfast.php";
        URL_FORWARD_EVENT = BASE_URL + SUB_URL + "ForwardEventfast.php";
        // The remaining assignments through URL_CHECK_SESSION mirror the declarations one for one,
        // in the same order.
        URL_TEST_DETAILS = BASE_URL + SUB_URL + "getTestDetails.php";
        URL_MCQ_DETAILS = BASE_URL + SUB_URL + "getMCQDetails.php";
        URL_MCQ_DETAILS1 = BASE_URL + SUB_URL + "getMCQDetails1.php";
        URL_MCQ_STUDENT_SOLUTION = BASE_URL + SUB_URL + "getStudentMcqSolution.php";
        URL_UPLOAD_MARKS = BASE_URL + SUB_URL + "upload_marks.php";
        URL_CHECK_UPLOADED_MARKS = BASE_URL + SUB_URL + "check_is_uploaded_marks.php";
        getParentrMessages = BASE_URL + SUB_URL + "getParentMessages.php";
        getStudentMarks = BASE_URL + SUB_URL + "getStudentMarks.php";
        URL_CONVO_LOG = BASE_URL + SUB_URL + "getConversationLog.php";
        URL_SEND_MESSAGE = BASE_URL + SUB_URL + "SendMessageToParent.php";
        URL_SEND_ASSIGNMENT_MESSAGE = BASE_URL + SUB_URL + "SendAssignmentMsg.php";
        URL_GET_CONVO_LIST = BASE_URL + SUB_URL + "getConvoList.php";
        URL_UPDATE_TOKEN = BASE_URL + SUB_URL + "updateToken.php";
        URL_DELETE_TEST = BASE_URL + SUB_URL + "delete_test.php";
        URL_DELETE_MCQ = BASE_URL + SUB_URL + "delete_mcq.php";
        URL_DELETE_MCQ_QUESTION = BASE_URL + SUB_URL + "delete_mcq_question.php";
        URL_ENABLE_MCQ = BASE_URL + SUB_URL + "enable_mcq.php";
        URL_UPDATE_MARKS = BASE_URL + SUB_URL + "update_marks.php";
        URL_Get_timetable = BASE_URL + SUB_URL + "getTimeTable.php";
        URL_UPDATE_Password = BASE_URL + SUB_URL + "updatePaasword.php";
        URL_forgetPassword = BASE_URL + SUB_URL + "forgetPassword.php";
        URL_getExamPaper = BASE_URL + SUB_URL + "getExamPaper.php";
        URL_deleteExamType = BASE_URL + SUB_URL + "deleteExamType.php";
        URL_getSubjectList = BASE_URL + SUB_URL + "getSubjectList.php";
        URL_deleteExamPaperType = BASE_URL + SUB_URL + "deleteExamPaperType.php";
        URL_UpdateLeave = BASE_URL + SUB_URL + "updateLeave.php";
        URL_AddLeave = BASE_URL + SUB_URL + "addLeave.php";
        URL_DELETE_Leave = BASE_URL + SUB_URL + "deleteLeave.php";
        URL_getLeaveDetails = BASE_URL + SUB_URL + "getLeaveDetails.php";
        URL_createExamPaper = BASE_URL + SUB_URL + "createExamPaper.php";
        url_sendPresentyStatus = BASE_URL + SUB_URL + "takeAttendancefast.php";
        URL_UPDATE_PRESENTY = BASE_URL + SUB_URL + "updateAttendance.php";
        URL_getSchoolMessages = BASE_URL + SUB_URL + "getSchoolMessages.php";
        URL_getExitAttendecList = BASE_URL + SUB_URL + "getExitAttendecList.php";
        URL_getOnlineExamData = BASE_URL + SUB_URL + "getOnlineExamData.php";
        URL_getOnlineExamResult = BASE_URL + SUB_URL + "getOnlineExamResultnew.php";
        URL_exitAttendance=  BASE_URL + SUB_URL + "exitAttendance.php";
        // Last field rebuilt with SUB_URL; the lesson-planning fields follow with BASE_M_URL1.
        URL_CHECK_SESSION= BASE_URL + SUB_URL + "check_session.php";
        //////////////////////lessonPlanning//////////////////////////
        URL_getallSubSchedule=  BASE_URL + BASE_M_URL1 + "getAllSubject.php";
        // This method does not reassign SUB_URL, BASE_M_URL1, UpdateURL, the preferences handle,
        // or the three UpdateURL-based fields. Those keep their class-load values.
        URL_getlessonPlann=  BASE_URL + BASE_M_URL1 + "getLessonPlann.php";
        URL_getSearchSub=  BASE_URL + BASE_M_URL1 + "getSearchBySub.php";
        URL_updateSchedule=  BASE_URL + BASE_M_URL1 + "updateSchedule.php";
        URL_send_msg=  BASE_URL + BASE_M_URL1 + "schedule_msg.php";
        URL_getmessage=  BASE_URL + BASE_M_URL1 + "teacher_reason.php";
    }
}
