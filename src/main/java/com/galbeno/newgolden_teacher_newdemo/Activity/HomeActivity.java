/*
 * Runs the teacher's home screen: a navigation drawer whose expandable list maps group and child
 * titles to fragments shown in content_frame, or to chat activities. Each drawer pick first clears
 * the fragment back stack with popStack and then pushes the new screen under the "home" entry, so
 * only one screen ever sits above the default messages fragment. On creation it loads the profile
 * image and greeting, asks for runtime permissions, refills the local standards, sections and
 * subjects tables from the server, and checks for a newer app version. Each resume re-checks the
 * session and reattaches the drawer listeners. initialiseview must run before initiaselistitems
 * and intialisedrawer, because they use the drawer views, lists and database handle that it sets
 * up.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Adaptor.CustomExpandAdapter;
import com.galbeno.newgolden_teacher_newdemo.Adaptor.SampleTO;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.Classes.Staticvars;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.Fragment.AddEventFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.AddExamPaperFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.AddExamTypeFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.AddLeaveFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.AutoAttendanceFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.CreateAssignmentFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.CreateCalendarFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.CreateDailyFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.CreateDailyVideoFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.CreateMcqFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.CreateMeetingFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.CreateNoticeFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.CreateTestFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.CreateVideoFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.EventsFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ExitAttendeceFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.LessonPlanningFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ProfileFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.SchoolMessagesFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.SchoolMeetingFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.SchoolNoticeFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.SchoolVideoFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.SetStundentProfileFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.TakeAttendanceFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.UploadMarksFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewAssignmentClassWiseFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewAssignmentFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewAttendanceFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewCalendarFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewDailyFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewDailyVideoFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewEventFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewLeaveFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewMCQData;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewMCQFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewMCQQuestion;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewMcqStudentAnswer;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewMeetingFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewNoticeFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewTestFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewExamTypeFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewTimeTableFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewVideoClassWiseFragment;
import com.galbeno.newgolden_teacher_newdemo.Fragment.ViewVideoFragment;
import com.galbeno.newgolden_teacher_newdemo.R;
import com.galbeno.newgolden_teacher_newdemo.ViewOnlineExamResultFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields the drawer needs (mDrawerLayout, mDrawerToggle, navDrawerView, mDrawerList and the
 * adapter lists) are declared near the end of the class, but initialiseview assigns them before
 * any listener or menu callback reads them.
 */
public class HomeActivity extends AppCompatActivity {
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;


    /**
     * Set by selectItem to the index it was passed; from the child listener this is the child
     * index within its group, not the group index.
     */
    private int selectedPosition;

    CircleImageView cv_profile;
    TextView tv_welcome;


    /**
     * Child labels read from string-array resources; the drawer map holds Arrays.asList views over
     * these arrays, so the arrays back the children that the adapter shows.
     */
    private String[] assignment_array;
    private String[] attendance_array;
    private String[] meeting_array;
    private String[] daily_activity_array;
    private String[] calendar_array;
    private String[] classtest_array;
    private String[] event_array;
    private String[] notice_array;
    private String[] video_array;
    private String[] leave_array;

    /**
     * Both handles come from the same helper. getClassDetails compiles its insert statements on
     * the write handle, so that handle must stay open while the activity lives.
     */
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;
    SQLiteDB sqLiteDB;
    /**
     * Replaced each time getClassDetails gets a response; the three insert statements are compiled
     * once per response and then rebound for every row.
     */
    SQLiteStatement sqLiteStatement, sqLiteStatement2, sqLiteStatement3, sqLiteStatementdelete;
    Cursor cursor;

    /**
     * Built in initiaselistitems and shown while getClassDetails and updatFirebaseToken wait on
     * the server; the response and error callbacks dismiss it.
     */
    KProgressHUD hud;
    FrameLayout content_frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // The order matters: initialiseview creates the views, lists and database handle;
        // initiaselistitems fills the lists, sets the adapter and starts getClassDetails, which
        // needs the hud created there; intialisedrawer then needs mDrawerLayout to attach the
        // toggle.
        initialiseview();
        initiaselistitems();
        intialisedrawer();


        // Only on a fresh start, not when the activity is rebuilt from saved state (for example
        // after rotation). selectItem(0) records position 0 and closes the drawer.
        if (savedInstanceState == null) {
            selectItem(0);
        }

        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.user_image);
        options.error(R.drawable.user_image);
        // The image URL is ConnectionUtils.IMAGE_PATH followed by the stored image name. The
        // user_image drawable shows while Glide loads and also when the load fails, for example
        // when no image name was saved.
        Glide.with(this).setDefaultRequestOptions(options).load(ConnectionUtils.IMAGE_PATH + new PrefManager(HomeActivity.this).getImage()).into(cv_profile);
        // The greeting is built as HTML so fromHtml turns the font tags into colour spans: the
        // word Welcome in white and the stored first name in red.
        String first = "<font color='white'>Welcome,  </font>";
        String name = "<font color='red'>" + new PrefManager(HomeActivity.this).getFirstName() + "</font>";
        tv_welcome.setText(Html.fromHtml(first + name), TextView.BufferType.SPANNABLE);

        checkPermission();
        // The default screen. It is committed without addToBackStack, so it becomes the base that
        // popStack returns to, and pressing back from it leaves the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SchoolMessagesFragment()).commit();

        //AutoUpdator
        autoUpdator();


        // The subtitle of the notification that opened the app picks a starting screen. Each match
        // pushes its fragment over the default messages fragment with a "home" entry, so pressing
        // back returns to messages. The commits run in order, so the last one committed ends up on
        // screen.
        if (Staticvars.notificationSubtitle.equals("Subject Schedule")) {
            getSupportFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.content_frame, new LessonPlanningFragment()).commit();
        }
        if (Staticvars.notificationSubtitle.equals("Principal/Admin Message")) {
            getSupportFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.content_frame, new SchoolMessagesFragment()).commit();
        }

        if (Staticvars.notificationSubtitle.equals("Update in Schedule")) {
            getSupportFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.content_frame, new LessonPlanningFragment()).commit();
        }
        if (Staticvars.notificationSubtitle.equals("Principal/Admin Notice")) {
            getSupportFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.content_frame, new SchoolNoticeFragment()).commit();
        }
        if (Staticvars.notificationSubtitle.equals("Principal/Admin Events")) {
            getSupportFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.content_frame, new EventsFragment()).commit();
        }
        if (Staticvars.notificationSubtitle.equals("Principal/Admin Video")) {
            getSupportFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.content_frame, new SchoolVideoFragment()).commit();
        }

        // A parent message opens the conversation activity on top of this one instead of swapping
        // a fragment; the messages fragment stays underneath.
        if (Staticvars.notificationSubtitle.equals("Parent Message")) {
            startActivity(new Intent(HomeActivity.this, ConversationLogActivity.class));
        }
        // Cleared after use, so a later onCreate, such as one after a configuration change, does
        // not route to the same screen again.
        Staticvars.notificationSubtitle = "";
    }

    /**
     * Drawer Initialization
     */
    private void intialisedrawer() {

        // The toggle ties the action bar home button to the drawer. Redrawing the options menu on
        // open and close makes onPrepareOptionsMenu run again, which hides the logout item and
        // sets the title while the drawer is open.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };

        // Registers the toggle as the drawer's listener so the open and close callbacks above fire
        // and the indicator follows the drawer's slide.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

    }


    /**
     * UIView Initialidation
     */
    private void initialiseview() {
        // A new helper opens the write and read handles, which are kept in fields; the write
        // handle later receives the class-detail inserts.
        sqLiteDB = new SQLiteDB(this);
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        content_frame = (FrameLayout) findViewById(R.id.content_frame);
        // Showing the home button lets the drawer toggle receive its clicks through
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        cv_profile = (CircleImageView) findViewById(R.id.cv_profile);
        tv_welcome = (TextView) findViewById(R.id.tv_welcome);

        getSupportActionBar().setElevation(0);

        navDrawerView = findViewById(R.id.navDrawerView);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.nav_left_drawer);
        // Draws the shadow along the start edge, where the drawer slides in.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Created empty here and filled in initiaselistitems. The adapter is built over these same
        // objects, so they must exist before that method runs.
        listParent = new ArrayList<>();
        listDataChild = new HashMap<String, List<String>>();

    }

    /**
     * Drawer list items initialization
     */
    private void initiaselistitems() {

        // Cancellable, so the user can dismiss the spinner by tapping back or outside while a
        // request is still running; the request carries on and its callback still dismisses the
        // hud.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(.5f);

        // The order of additions sets each group's position in the drawer, from School Messages at
        // 0 down to Logout last. The group and child listeners look up the title by position, so
        // adding or reordering entries here changes which position maps to which title.
        listParent.add(new SampleTO(getString(R.string.SchoolMesg), R.drawable.msg));
        listParent.add(new SampleTO(getString(R.string.Assignment), R.drawable.assingment));
        listParent.add(new SampleTO(getString(R.string.attendance), R.drawable.attendance));
        listParent.add(new SampleTO(getString(R.string.Video), R.drawable.video_lectr));
        listParent.add(new SampleTO(getString(R.string.notice), R.drawable.notice));
        listParent.add(new SampleTO(getString(R.string.meeting), R.drawable.livemeet));
        listParent.add(new SampleTO(getString(R.string.daily_activity), R.drawable.events));
        listParent.add(new SampleTO(getString(R.string.school_calendar), R.drawable.schedule));
        listParent.add(new SampleTO(getString(R.string.OnlineExam), R.drawable.onlineexam));
        listParent.add(new SampleTO(getString(R.string.classtest), R.drawable.marks));
        listParent.add(new SampleTO(getString(R.string.ExamTimeTable), R.drawable.timetable));
        listParent.add(new SampleTO(getString(R.string.event), R.drawable.events));
        listParent.add(new SampleTO(getString(R.string.message), R.drawable.message));
        listParent.add(new SampleTO(getString(R.string.LessonPlann), R.drawable.schedule));
        listParent.add(new SampleTO(getString(R.string.leave), R.drawable.leave));
        listParent.add(new SampleTO(getString(R.string.studentprofile), R.drawable.profileicon));
        listParent.add(new SampleTO(getString(R.string.profile), R.drawable.profileicon));
        listParent.add(new SampleTO(getString(R.string.logout), R.drawable.logout_nav));

        // An empty list gives a group with no children. Such groups (student profile, logout,
        // lesson planning, school messages and profile) act as direct links handled by the group
        // click listener. Every title added to listParent also gets a key in this map.
        listDataChild.put(getString(R.string.studentprofile), new ArrayList<String>());
        listDataChild.put(getString(R.string.logout), new ArrayList<String>());
        listDataChild.put(getString(R.string.LessonPlann), new ArrayList<String>());
        listDataChild.put(getString(R.string.SchoolMesg), new ArrayList<String>());

        listDataChild.put(getString(R.string.message), Arrays.asList(getResources().getStringArray(R.array.messageArray)));
        listDataChild.put(getString(R.string.OnlineExam), Arrays.asList(getResources().getStringArray(R.array.OnlineExamArray)));
        listDataChild.put(getString(R.string.profile), new ArrayList<String>());
        assignment_array = getResources().getStringArray(R.array.assignment_array);
        listDataChild.put(getString(R.string.Assignment), Arrays.asList(assignment_array));
        // The empty list is replaced by the next put under the same key, because HashMap.put
        // overwrites. Attendance ends up with the resource children, and the event group at 313
        // behaves the same way.
        listDataChild.put(getString(R.string.attendance), new ArrayList<String>());
        attendance_array = getResources().getStringArray(R.array.attendance_array);
        listDataChild.put(getString(R.string.attendance), Arrays.asList(attendance_array));

        notice_array = getResources().getStringArray(R.array.notice_array);
        listDataChild.put(getString(R.string.notice), Arrays.asList(notice_array));

        meeting_array = getResources().getStringArray(R.array.meeting_array);
        listDataChild.put(getString(R.string.meeting), Arrays.asList(meeting_array));

        daily_activity_array = getResources().getStringArray(R.array.daily_activity_array);
        listDataChild.put(getString(R.string.daily_activity), Arrays.asList(daily_activity_array));

        calendar_array = getResources().getStringArray(R.array.calendar_array);
        listDataChild.put(getString(R.string.school_calendar), Arrays.asList(calendar_array));

        classtest_array = getResources().getStringArray(R.array.classtest_array);
        listDataChild.put(getString(R.string.classtest), Arrays.asList(classtest_array));

        listDataChild.put(getString(R.string.event), new ArrayList<String>());
        event_array = getResources().getStringArray(R.array.event_array);
        listDataChild.put(getString(R.string.event), Arrays.asList(event_array));

        listDataChild.put(getString(R.string.ExamTimeTable), Arrays.asList(getResources().getStringArray(R.array.ExamArray)));

        // The leave array is read here but stored after the video entry. Order in the map does not
        // matter, because lookups go by group title.
        leave_array = getResources().getStringArray(R.array.leaveArray);

        video_array = getResources().getStringArray(R.array.video_array);
        listDataChild.put(getString(R.string.Video), Arrays.asList(video_array));
        listDataChild.put(getString(R.string.leave), Arrays.asList(leave_array));

        // The adapter receives the ordered group list and the title-to-children map; mDrawerList
        // was found in initialiseview.
        customAdapter = new CustomExpandAdapter(this, listParent, listDataChild);

        mDrawerList.setAdapter(customAdapter);
        // Single choice makes the setItemChecked calls in the click listeners highlight one row at
        // a time.
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Started during onCreate and after the hud is built above, because getClassDetails shows
        // the hud straight away.
        getClassDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the activity returns to the foreground, the session is checked with the
        // server.
        checkSession();
        // The listeners are set again on every resume. Each set call replaces the previous
        // listener, so only one of each kind is active.
        mDrawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Converts the group index to a packed position and then to a flat list position,
                // so the clicked group row is marked checked.
                parent.setItemChecked(parent.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition)), true);
                // Direct-link groups are matched against the string resources, so they keep
                // working when the resource text changes.
                String group = customAdapter.getGroup(groupPosition).getTitle();
                if (group.equals(getString(R.string.profile))) {


                    // Clearing the back stack first means the new fragment sits directly above the
                    // base messages fragment. The back stack then holds only the one "home" entry,
                    // whichever screen was open before.
                    popStack();
                    getSupportFragmentManager().
                            beginTransaction().addToBackStack("home").
                            replace(R.id.content_frame,
                                    new ProfileFragment()).commit();
                    mDrawerLayout.
                            closeDrawer(navDrawerView);
                } else if (group.equals(getString(R.string.logout))) {
                    popStack();
                    mDrawerLayout.closeDrawer(navDrawerView);

                    logoutDialog();
                } else if (group.equals(getString(R.string.studentprofile))) {
                    popStack();
                    getSupportFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.content_frame, new SetStundentProfileFragment()).commit();
                    mDrawerLayout.closeDrawer(navDrawerView);
                } else if (group.equals(getString(R.string.SchoolMesg))) {
                    popStack();
                    getSupportFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.content_frame, new SchoolMessagesFragment()).commit();
                    mDrawerLayout.closeDrawer(navDrawerView);
                } else if (group.equals(getString(R.string.LessonPlann))) {
                    popStack();
                    getSupportFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.content_frame, new LessonPlanningFragment()).commit();
                    mDrawerLayout.closeDrawer(navDrawerView);

                }
                // Returning false leaves the click to ExpandableListView, so groups that have
                // children also expand or collapse on the same tap.
                return false;
            }
        });

        mDrawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {


            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Marks the clicked child row as checked, using the packed position of its group
                // and child.
                parent.setItemChecked(parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)), true);

                // Called before routing, so the drawer closes even when the group and child pair
                // matches no branch below.
                selectItem(childPosition);

                String group = customAdapter.getGroup(groupPosition).getTitle();
                Log.v("xxxxx", group);
                String child = customAdapter.getChild(groupPosition, childPosition);
                // Unlike the group listener, groups and children here are compared as literal
                // English text. A branch only matches while the string resources and string-array
                // entries hold exactly these words; an unmatched pair opens nothing.
                if (group.equals("Assignment")) {

                    if (child.equals("Create")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new CreateAssignmentFragment()).commit();


                    } else if (child.equals("View")) {
                        popStack();
                        getSupportFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.content_frame, new ViewAssignmentFragment()).commit();

                    } else if (child.equals("View Class Wise")) {
                        popStack();
                        getSupportFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.content_frame, new ViewAssignmentClassWiseFragment()).commit();

                    }


                } else if (group.equals("Attendance")) {

                    // Each attendance child maps to its own fragment. Like every branch here, each
                    // one clears the stack and then pushes with the "home" tag.
                    if (child.equals("Manual Attendance")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new TakeAttendanceFragment()).commit();

                    } else if (child.equals("View/Edit Attendance")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ViewAttendanceFragment()).commit();

                    } else if (child.equals("Auto Attendance")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new AutoAttendanceFragment()).commit();

                    } else if (child.equals("Exit Attendance")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ExitAttendeceFragment()).commit();

                    }


                } else if (group.equals("Notice")) {

                    if (child.equals("Create Notice")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new CreateNoticeFragment()).commit();

                    } else if (child.equals("View Notice")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ViewNoticeFragment()).commit();

                    } else if (child.equals("Principal/Admin Notice")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new SchoolNoticeFragment()).commit();

                    }


                } else if (group.equals("Live Lecture")) {

                    if (child.equals("Create Lect. Link")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new CreateMeetingFragment()).commit();

                    } else if (child.equals("View Lect. Link")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ViewMeetingFragment()).commit();

                    } else if (child.equals("Principal/Admin Link")) {
                        // Written on one line, unlike its neighbours, but it follows the same
                        // clear-then-push pattern.
                        popStack();
                        getSupportFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.content_frame, new SchoolMeetingFragment()).commit();
                    }


                } else if (group.equals("Daily Activity")) {

                    if (child.equals("Upload Activity Photos")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new CreateDailyFragment()).commit();

                    } else if (child.equals("View Activity Photos")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ViewDailyFragment()).commit();

                    } else if (child.equals("Upload Activity Videos")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new CreateDailyVideoFragment()).commit();

                    } else if (child.equals("View Activity Videos")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ViewDailyVideoFragment()).commit();

                    }


                } else if (group.equals("School Calendar")) {

                    if (child.equals("Create Calendar")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new CreateCalendarFragment()).commit();

                    } else if (child.equals("View Calendar")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ViewCalendarFragment()).commit();

                    }


                } else if (group.equals("Class Test")) {

                    if (child.equals("Alert Test")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new CreateTestFragment()).commit();

                    } else if (child.equals("Upload Marks")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new UploadMarksFragment()).commit();

                    } else if (child.equals("View Test")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ViewTestFragment()).commit();

                    }


                } else if (group.equals("Events")) {

                    if (child.equals("Create Events")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new AddEventFragment()).commit();

                    } else if (child.equals("View Teacher Events")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ViewEventFragment()).commit();

                    } else if (child.equals("Principal/Admin Events")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new EventsFragment()).commit();

                    }


                } else if (group.equals("Leave")) {

                    if (child.equals("Add Leave")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new AddLeaveFragment()).commit();

                    } else if (child.equals("View Leave")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ViewLeaveFragment()).commit();

                    }


                } else if (group.equals("Message")) {

                    // Both message children start activities rather than fragments. popStack still
                    // empties the fragment back stack beneath them, so returning lands on the base
                    // messages fragment.
                    if (child.equals("View Messages")) {
                        popStack();
                        startActivity(new Intent(HomeActivity.this, ConversationLogActivity.class));

                    } else if (child.equals("Send Message")) {
                        popStack();
                        Intent intent = new Intent(HomeActivity.this, AddNewChatActivity.class);
                        startActivity(intent);
                    }


                } else if (group.equals(getString(R.string.ExamTimeTable))) {

                    if (child.equals("Add Exam Paper")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new AddExamPaperFragment()).commit();

                    } else if (child.equals("View Exam Paper")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ViewTimeTableFragment()).commit();

                    } else if (child.equals("Add Exam Type")) {
                        popStack();
                        getSupportFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.content_frame, new AddExamTypeFragment()).commit();
                    } else if (child.equals("View Exam Type")) {
                        popStack();
                        getSupportFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.content_frame, new ViewExamTypeFragment()).commit();
                    }

                } else if (group.equals("Video")) {

                    if (child.equals("Upload Video")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new CreateVideoFragment()).commit();

                    } else if (child.equals("View Video")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ViewVideoFragment()).commit();

                    } else if (child.equals("View Class Wise")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ViewVideoClassWiseFragment()).commit();

                    } else if (child.equals("Principal/Admin Video")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new SchoolVideoFragment()).commit();

                    }

                } else if (group.equals("Online MCQ Exam")) {

                    // The MCQ children map to six different fragments. "Add Question" opens
                    // ViewMCQQuestion and "View Question" opens ViewMCQData.
                    if (child.equals("Add MCQ Test")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new CreateMcqFragment()).commit();

                    } else if (child.equals("Add Question")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ViewMCQQuestion()).commit();

                    } else if (child.equals("View Question")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ViewMCQData()).commit();

                    } else if (child.equals("View/Enable Test")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ViewMCQFragment()).commit();

                    } else if (child.equals("View Result")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ViewOnlineExamResultFragment()).commit();

                    } else if (child.equals("View MCQ Student Answer")) {
                        popStack();
                        getSupportFragmentManager().
                                beginTransaction().addToBackStack("home").
                                replace(R.id.content_frame,
                                        new ViewMcqStudentAnswer()).commit();

                    }

                }


                // Returning false leaves the list's own handling of the child click in place.
                return false;
            }
        });

        // Keeps at most one group expanded. For example, expanding group 2 and then group 5
        // collapses 2, and lastExpandedPosition becomes 5.
        mDrawerList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // -1 means no group has been expanded yet, so there is nothing to collapse on the
                // first expand. Re-expanding the same group does not collapse it.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    mDrawerList.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The inflated menu holds the logout and change-password items that onOptionsItemSelected
        // handles.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu from the toggle. While the drawer is open
        // the title becomes "Menu" and logout is hidden; this method does not set the title back
        // when the drawer closes.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(navDrawerView);
        if (drawerOpen) {
            setTitle("Menu");

        }
        menu.findItem(R.id.action_logout).setVisible(!drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        int id = item.getItemId();

        // The same confirmation dialog that the drawer's logout group opens.
        if (id == R.id.action_logout) {
            logoutDialog();


            return true;
        }
        // Opens the in-place password change dialog; no fragment is involved.
        if (id == R.id.action_change_password) {
            changePasswordDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records the selected position and closes the drawer
     */
    private void selectItem(int position) {

        selectedPosition = position;
        // Closes the drawer panel itself (navDrawerView), not the whole layout.
        mDrawerLayout.closeDrawer(navDrawerView);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the new configuration to the toggle so its indicator is redrawn for the new
        // configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /**
     * Posts the teacher id and access token to the class-details endpoint. On a response it
     * empties the standards, sections and subjects tables and refills them from the JSON. A
     * network error leaves the tables unchanged, because the deletes run only inside the success
     * listener.
     */
    public void getClassDetails() {
        hud.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_GET_CLASS_DETAILS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first, so the spinner closes even if the parsing below throws.
                        hud.dismiss();
                        SQLiteDatabase sqLiteDatabaseWrite;
                        SQLiteDB sqLiteDB;

                        // A second helper and write handle serve only the three deletes and are
                        // closed afterwards. The inserts below go through the activity's own write
                        // handle from initialiseview, which stays open.
                        sqLiteDB = new SQLiteDB(getApplicationContext());
                        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();

                        /** For Standards*/
                        SQLiteStatement sqLiteStatementdelete = sqLiteDatabaseWrite.compileStatement("delete from standards");
                        // The number of deleted rows is not used; the table is emptied either way,
                        // even if the parse below fails.
                        sqLiteStatementdelete.executeUpdateDelete();
                        sqLiteStatementdelete.close();

                        /** For Sections*/
                        SQLiteStatement sqLiteStatementdelete4 = sqLiteDatabaseWrite.compileStatement("delete from sections");
                        sqLiteStatementdelete4.executeUpdateDelete();
                        sqLiteStatementdelete4.close();

                        /** For Subjects*/
                        SQLiteStatement sqLiteStatementdelete1 = sqLiteDatabaseWrite.compileStatement("delete from subjects");
                        sqLiteStatementdelete1.executeUpdateDelete();
                        sqLiteStatementdelete1.close();
                        sqLiteDB.close();

                        // Compiled once per response. Each row rebinds the placeholders before
                        // execute, and a new bind replaces the value from the row before.
                        sqLiteStatement = HomeActivity.this.sqLiteDatabaseWrite.compileStatement("insert into standards(standard_id,standard_name) values(?,?)");
                        sqLiteStatement2 = HomeActivity.this.sqLiteDatabaseWrite.compileStatement("insert into sections(section_id,section_name,standard_id) values(?,?,?)");
                        sqLiteStatement3 = HomeActivity.this.sqLiteDatabaseWrite.compileStatement("insert into subjects(subject_id,subject_name,standard_id) values(?,?,?)");

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.i("", "onResponse: " + jsonObject);
                            // Each class_detail element inserts one standards row and one sections
                            // row, so a standard that arrives with two sections is sent to
                            // standards twice. A missing key throws and jumps to the catch.
                            JSONArray class_array = jsonObject.getJSONArray("class_detail");

                            for (int i = 0; i < class_array.length(); i++) {
                                JSONObject class_object = class_array.getJSONObject(i);
                                String standard = class_object.getString("standard");
                                String section_name = class_object.getString("section_name");
                                String standard_id = class_object.getString("standard_id");
                                String section_id = class_object.getString("section_id");


                                sqLiteStatement.bindString(1, standard_id);
                                sqLiteStatement.bindString(2, standard);

                                sqLiteStatement2.bindString(1, section_id);
                                sqLiteStatement2.bindString(2, section_name);
                                sqLiteStatement2.bindString(3, standard_id);

                                // No transaction wraps the loops, so rows inserted before a
                                // failure stay in the tables while later rows are never written.
                                sqLiteStatement.execute();
                                sqLiteStatement2.execute();


                            }

                            // Read only after the class loop has finished. If subject_detail is
                            // missing, standards and sections are already refilled but subjects
                            // stays empty.
                            JSONArray subject_array = jsonObject.getJSONArray("subject_detail");

                            for (int i = 0; i < subject_array.length(); i++) {
                                JSONObject subject_object = subject_array.getJSONObject(i);
                                String subject_name = subject_object.getString("subject_name");
                                String subject_id = subject_object.getString("subject_id");
                                String standard_id = subject_object.getString("standard_id");


                                sqLiteStatement3.bindString(1, subject_id);
                                sqLiteStatement3.bindString(2, subject_name);
                                sqLiteStatement3.bindString(3, standard_id);
                                sqLiteStatement3.execute();


                            }

                        } catch (Exception e) {
                            // Parse failures show a toast. The tables may be left cleared or
                            // partly filled, depending on where the exception was thrown.
                            hud.dismiss();
                            Toast.makeText(HomeActivity.this, "Could not load class details", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the network failure path; the tables keep their previous contents
                        // because no delete ran.
                        hud.dismiss();
                        Toast.makeText(HomeActivity.this, "Could not connect ", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Both values come from stored preferences; the server uses them to pick this
                // teacher's classes.
                params.put("teacher_id", new PrefManager(HomeActivity.this).getUserID());
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                return params;
            }
        };
        // Thirty-second timeout and zero retries, so the backoff multiplier never applies and a
        // slow server produces a single error callback.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,

                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Turning off Volley's cache makes every call reach the server, so a stale class list is
        // never served.
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    public void changePasswordDialog() {
        // The dialog is drawn without a title bar and uses the forget_password_dialog layout for
        // its three password fields.
        Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.forget_password_dialog);

        // Copies the window's current attributes and then widens the width to the screen's, so the
        // dialog is not wrapped to its content width.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.getWindow().setAttributes(lp);

        final ProgressBar progressbar;
        final EditText oldpassword, et_new_password, et_confrimnewpassword;
        final Button btn_update;
        final TextView tv_errormsg;

        progressbar = (ProgressBar) d.findViewById(R.id.progressbar);
        oldpassword = (EditText) d.findViewById(R.id.oldpassword);
        et_new_password = (EditText) d.findViewById(R.id.et_new_password);
        et_confrimnewpassword = (EditText) d.findViewById(R.id.et_confrimnewpassword);


        btn_update = (Button) d.findViewById(R.id.btn_update);
        tv_errormsg = (TextView) d.findViewById(R.id.tv_errormsg);


        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The earlier error text is cleared on each tap, so only the current attempt's
                // message shows.
                tv_errormsg.setText("");
                // Checks run in order and stop at the first failure: old, new and confirm must
                // each be non-empty, and confirm must equal new. The request is sent only when all
                // four checks pass.
                if (oldpassword.getText().toString().length() == 0) {
                    oldpassword.setError("not empty");
                } else if (et_new_password.getText().toString().length() == 0) {
                    et_new_password.setError("not empty");
                } else if (et_confrimnewpassword.getText().toString().length() == 0) {
                    et_confrimnewpassword.setError("not empty");
                } else if (!et_confrimnewpassword.getText().toString().equals(et_new_password.getText().toString())) {
                    et_confrimnewpassword.setError("password not match");
                } else {
                    // The progress bar stays visible until the response or the error callback
                    // hides it.
                    progressbar.setVisibility(View.VISIBLE);

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_UPDATE_Password,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        progressbar.setVisibility(View.GONE);
                                        JSONObject jsonObject = new JSONObject(response);
                                        // "1" closes the dialog with a toast and "0" reports a
                                        // wrong old password. Any other value only hides the
                                        // progress bar and leaves the dialog open with no message.
                                        if (jsonObject.getString("success").equals("1")) {

                                            Toast.makeText(HomeActivity.this, "Password change successfully", Toast.LENGTH_LONG).show();
                                            d.dismiss();

                                        } else if (jsonObject.getString("success").equals("0")) {
                                            tv_errormsg.setText("Old password wrong");

                                        }
                                    } catch (Exception e) {
                                        // Catches malformed JSON or a missing success key.
                                        tv_errormsg.setText("Technical issue,Please try after some time");
                                        progressbar.setVisibility(View.GONE);
                                        e.printStackTrace();
                                    }

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    tv_errormsg.setText("Could not connect, Check internet connection");
                                    Toast.makeText(HomeActivity.this, "Could not connect ", Toast.LENGTH_LONG).show();
                                    progressbar.setVisibility(View.GONE);
                                    Log.e("Volley", error.toString());
                                }
                            }) {

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            // The stored mobile number identifies the account; the old and new
                            // passwords are sent exactly as typed, with no trimming.
                            params.put("mobile_no", new PrefManager(HomeActivity.this).getMobile());
                            params.put("oldpassword", oldpassword.getText().toString());
                            params.put("newpassword", et_new_password.getText().toString());
                            return params;
                        }
                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            30000,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    stringRequest.setShouldCache(false);
                    MyApplication.getInstance().addToReqQueue(stringRequest);
                }

            }
        });
        d.show();
    }

    public void logoutDialog() {
        // Built from custom_dialog; the two buttons in it become cancel and confirm.
        final Dialog d = new Dialog(this);
        d.setContentView(R.layout.custom_dialog);
        TextView tvSure = (TextView) d.findViewById(R.id.tvsure);
        TextView tvMsg = (TextView) d.findViewById(R.id.tv_msg);
        Button btnnocancel = (Button) d.findViewById(R.id.btncancel);
        Button btnmoreapp = (Button) d.findViewById(R.id.btnlogout);
        tvSure.setText("Are you sure?");
        tvMsg.setText("Do you really want to logout?");
        btnnocancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        // The confirm button only starts the token update and closes the dialog. Clearing the
        // session and moving to login happen later, in updatFirebaseToken's response.
        btnmoreapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                updatFirebaseToken();

                // cancel runs any cancel listener and dismisses; the dismiss call after it changes
                // nothing more.
                d.cancel();
                d.dismiss();
            }
        });
        d.show();
    }


    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout navDrawerView;
    /**
     * Index of the group expanded last, or -1 before any expansion. The expand listener reads it
     * to collapse the previous group.
     */
    private int lastExpandedPosition = -1;
    private ExpandableListView mDrawerList;

    /**
     * Built in initiaselistitems; the click listeners read group titles and child labels back from
     * it by position.
     */
    CustomExpandAdapter customAdapter;
    List<SampleTO> listParent;
    HashMap<String, List<String>> listDataChild;


    /**
     * Requests the runtime permissions the app needs
     */
    private void checkPermission() {

        // Each check returns PERMISSION_GRANTED or PERMISSION_DENIED for one of four permissions:
        // fine location, storage read, storage write and camera.
        int permission1 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        int permission2 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        int permission3 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int permission4 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        // Only the permissions not yet granted are collected, so already granted ones are not
        // asked for again.
        List<String> listPermissionsNeeded = new ArrayList<String>();
        if (permission1 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permission2 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permission3 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permission4 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        // Nothing is requested when every permission is granted. The request code passed is the
        // count of missing permissions; for example, with camera and location missing it is 2.
        if (!listPermissionsNeeded.isEmpty()) {

            Log.v("XXXXX", "" + listPermissionsNeeded.size());

            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), listPermissionsNeeded.size());
        }
    }

    /**
     * Update Firebase Token
     */
    public void updatFirebaseToken() {
        // Posts the stored mobile number and access token to the token endpoint. Only a success of
        // "1" signs the user out locally.
        hud.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_UPDATE_TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            hud.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("success").equals("1")) {
                                // Preferences are cleared before LoginActivity starts. finish then
                                // removes this activity, so back from login does not return here.
                                new PrefManager(HomeActivity.this).clearPreference();
                                startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                                finish();
                            } else {
                                // Any other success value leaves the user signed in and shows a
                                // toast; the hud was already dismissed at the top of the try.
                                hud.dismiss();
                                Toast.makeText(HomeActivity.this, "Invalid Credentials", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            hud.dismiss();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the user stays signed in, and the toast is the only
                        // feedback.
                        hud.dismiss();
                        Toast.makeText(HomeActivity.this, "Could not connect ", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Both values are read at send time from preferences, so they reflect the current
                // stored login.
                params.put("mobile_no", new PrefManager(HomeActivity.this).getMobile());
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * Pop Stack On Clicking Fragment List
     */
    public void popStack() {
        // popBackStack is asynchronous, so the entry count does not drop while the loop runs and
        // one pop is queued per entry. With two entries, two pops are queued. The caller's
        // following replace commit runs after them, so it lands on the base fragment.
        FragmentManager f = getSupportFragmentManager();
        for (int entry = 0; entry < f.getBackStackEntryCount(); entry++) {
            f.popBackStack();
        }
    }

    public void autoUpdator() {
        // The installed package name is sent with the request, so the server can answer for this
        // app.
        final String appPackageName = getPackageName();  //get your package name automatically instead of hardcode.

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_CHECK_UPDATEAvail,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Log.v("stringResponse", "verosn " + response);
                            JSONObject jsonObject = new JSONObject(response);


                            // The server's versioncode is parsed as a number. A non-numeric value
                            // becomes 0.0, which is never greater than the installed code, so no
                            // dialog appears.
                            String versionNew = jsonObject.getString("versioncode");
                            Double newVersion = 0.0;

                            try {
                                newVersion = Double.parseDouble(versionNew);
                            } catch (Exception e) {

                                newVersion = 0.0;
                            }

                            int versionCode = 0;
                            try {
                                PackageManager manager = getApplicationContext().getPackageManager();
                                PackageInfo info = manager.getPackageInfo(getPackageName(), 0);


                                // The installed versionCode is an int; if the package lookup fails
                                // it stays 0.
                                versionCode = info.versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            Double currentversion = 0.0;
                            try {
                                // The int is turned into text and then into a Double so it can be
                                // compared with the server value; for example, 22 becomes 22.0.
                                currentversion = Double.parseDouble(versionCode + "");
                            } catch (Exception e) {
                                currentversion = 0.0;
                            }

                            Log.v("version", "current" + currentversion + " new :" + newVersion);
                            // Only a strictly higher server version prompts. For example, server
                            // "23" against installed 22 shows the dialog, while "22" against 22
                            // does not.
                            if (newVersion > currentversion) {


                                updateDialog();


                            }

                        } catch (Exception e) {
                            // Catches malformed JSON or a missing versioncode key; no dialog is
                            // shown.
                            hud.dismiss();
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // A failed version check only shows a toast, and the app keeps running.
                        Toast.makeText(HomeActivity.this, "Could not connect ", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Fixed request values: the admin id is a literal and the package name comes from
                // the lines above.
                params.put("adminid", "12");
                params.put("appPackageName", appPackageName);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }


    /**
     * Show Popup For Update AutoUpdater
     */

    public void updateDialog() {
        AlertDialog.Builder m = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by back or by tapping outside, so the user must pick Yes
        // or No.
        m.setCancelable(false);
        m.setTitle("New Update available");
        m.setMessage("Please update your app ..!");
        m.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // Opens the store app's listing for this package. If no app handles the market
                    // scheme, it falls back to the store's web page in a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }
        }).setNegativeButton("No ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // No closes the dialog, finishes this activity and every activity below it in the
                // task, and then ends the process, so the app cannot be used without updating.
                finish();
                finishAffinity();
                System.exit(0);
            }
        });
        AlertDialog alert = m.create();
        alert.show();
        // Set again after show on the built dialog, matching the builder's non-cancelable setting.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
    }

    /**
     * Posts the stored access token to the session endpoint. A success value of "1" is handled as
     * an expired session; any other value, and any network error, leaves the user on this screen.
     */
    public void checkSession() {
        Log.v("xxxxxxxx", "" + ConnectionUtils.URL_CHECK_SESSION);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_CHECK_SESSION,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.v("xxxxx", response);

                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("success").equals("1")) {
                                AlertDialog.Builder m = new AlertDialog.Builder(HomeActivity.this);
                                // The expiry dialog has only a Yes button and cannot be cancelled,
                                // so the user has to acknowledge it.
                                m.setCancelable(false);
                                m.setTitle("Alert");
                                m.setMessage("Session Expired, Please login again ...!");
                                m.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Toast.makeText(getApplicationContext(), "Session Expire, please LOGIN", Toast.LENGTH_LONG).show();

                                        // Marks the user as logged out and empties the stored
                                        // token, then finishes this activity without starting
                                        // LoginActivity.
                                        new PrefManager(getApplicationContext()).setIsUserLoggedIn(false);
                                        new PrefManager(getApplicationContext()).setAccessToken("");
                                        finish();
                                    }
                                });
                                AlertDialog alert = m.create();
                                alert.show();
                                alert.setCanceledOnTouchOutside(false);
                                alert.setCancelable(false);
                            }
                        } catch (Exception e) {
                            // Catches malformed JSON or a missing success key; the user stays on
                            // the screen.
                            hud.dismiss();
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network failures are only logged, so an unreachable server never ends
                        // the session.
                        Log.e("Volley", error.toString());
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // The access token is the only parameter sent; it is read from preferences each
                // time the request is built.
                Map<String, String> params = new HashMap<>();
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                return params;
            }
        };
        // Same settings as the other requests: a thirty-second timeout and no retries, so each
        // resume makes at most one session call.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

}
