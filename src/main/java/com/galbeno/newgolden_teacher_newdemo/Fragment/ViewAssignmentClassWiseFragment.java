/*
 * Shows a teacher's assignments for one class, section and subject, which the user picks through
 * three linked spinners. Classes are read from the local standards table when the view is built.
 * Picking a real class fills the section and subject spinners from the sections and subjects
 * tables. Picking a real subject posts the current standard_id, section_id and subject_id fields,
 * with the teacher id and access token, to the server. The parsed reply refills the shared list
 * that the inner adapter renders; each row opens detail, edit, forward, student view or answer
 * sheet screens, or deletes the assignment after confirmation.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Activity.AssignmentDetailActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.AssignmentForwardActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.EditAssignmentActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudentAnswerSheetActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudentAssignmentViewActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.ModelClasses.AssignmentListPojo;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views, selection state and database handles are kept as fields so the spinner listeners, the
 * network callbacks and the inner adapter all work on the same instance state.
 */
public class ViewAssignmentClassWiseFragment extends Fragment {

    private static final int BUFFER_SIZE = 2048;

    /**
     * Root view inflated in onCreateView; initView looks up every child view from it.
     */
    View v;
    ListView lv_assignment;
    ProgressBar p_bar;
    /**
     * Backing store for AssignmentAdapter: getAssignment clears and refills it on each reply and
     * deleteAssignment removes from it, so row positions index into this list.
     */
    List<AssignmentListPojo> list;
    /**
     * Stays null until getAssignment runs. The adapter inflates rows, starts activities and builds
     * the delete dialog with it, which works because the adapter is only attached to the list view
     * inside that request's reply.
     */
    Context context;
    /**
     * Each cursor is reassigned by its query method and closed once its rows are copied into the
     * lists.
     */
    Cursor cursor, cursor1, cursor2;
    /**
     * Both handles come from the same SQLiteDB helper created in initView; only the read handle is
     * queried here.
     */
    SQLiteDatabase sqLiteDatabaseRead, sqLiteDatabaseWrite;
    AssignmentAdapter adapter;
    LinearLayout ll_class, ll_subject, ll_section;
    SQLiteDB sqLiteDB;

    Spinner sp_class, sp_subject, sp_section;
    /**
     * Each name list runs parallel to its ID list: the spinner shows the names, and the selected
     * position i reads the ID at the same index, so both lists must be filled and given their
     * placeholder together.
     */
    List<String> listStandardID;
    List<String> listStandards;
    List<String> listSubjectNames;
    List<String> listSubjectID;
    List<String> listSectionId;
    List<String> listSectionNames;

    /**
     * The class and section listeners write the selected IDs into these default preferences
     * through the editor.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    String AttendanceDate = "";

    /**
     * Current selection sent by getAssignment; an empty string means no choice yet, and section_id
     * is reset to empty whenever a real class is picked.
     */
    String standard_id = "", section_id = "", subject_id = "";

    /**
     * Modal spinner shown while getAssignment waits; both reply callbacks dismiss it, and it is
     * cancellable, so the user can close it before the reply arrives.
     */
    KProgressHUD hud;

    TextView txt_error;
    Cursor cursor3;

    /**
     * Empty public constructor, which the framework uses when it recreates the fragment.
     */
    public ViewAssignmentClassWiseFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        v = inflater.inflate(R.layout.fragment_view_assignment_classwise, container, false);

        // Must run first: it creates the database handles, spinners and lists used below.
        initView(v);

        // group by standard_name yields one row per distinct class name, so a name stored more
        // than once appears once in the spinner.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        if (cursor.moveToFirst()) {

            do {

                String standard_id = cursor.getString(0);
                String standard_name = cursor.getString(1);
                listStandards.add(standard_name);
                listStandardID.add(standard_id);

            } while (cursor.moveToNext());

            // The placeholder goes in at index 0 of both lists only when at least one class was
            // read, so an empty standards table leaves the spinner empty. With classes A and B the
            // lists become [Select Class, A, B] and [select Id, idA, idB].
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");
        }
        cursor.close();

        // This local adapter shadows the AssignmentAdapter field only inside this method.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listStandards);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(adapter);

        // The spinner also reports its initial position 0 through this listener, so the
        // placeholder case has to be filtered out by the name check.
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Committed for every position, including the placeholder, so after the initial
                // selection the stored standard_id holds the placeholder ID until a real class is
                // chosen.
                editor.putString("standard_id", "" + listStandardID.get(i)).commit();
                if (!listStandards.get(i).equals("Select Class")) {
                    editor.putString("standard_id", "" + listStandardID.get(i));
                    standard_id =  ""+listStandardID.get(i);
                    section_id = "";

                    // Sections load before subjects. Both methods replace their spinner's adapter,
                    // which returns each spinner to its placeholder, so no assignment request
                    // starts until a subject is chosen again.
                    getSectionInfo(listStandardID.get(i));
                    getSubjectList(listStandardID.get(i));
                    ll_section.setVisibility(View.VISIBLE);
                    ll_subject.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Hides the dependent section and subject rows and asks for a class when the class
                // spinner reports no selection.
                ll_section.setVisibility(View.GONE);
                ll_subject.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Select Standard First", Toast.LENGTH_SHORT).show();

            }
        });

        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // As with the class spinner, the ID at every position, including the placeholder
                // ID, is committed before the check.
                editor.putString("section_id", "" + listSectionId.get(i)).commit();
                // section_id only changes for a real section. Picking another class resets it to
                // "", so a later request does not carry the section chosen under the earlier class.
                if (!listSectionNames.get(i).equals("Select Section")) {
                    editor.putString("section_id", "" + listSectionId.get(i));
                    section_id =   ""+ listSectionId.get(i);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sp_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Only a real subject starts a fetch; picking the placeholder leaves the shown
                // list as it is. The request carries whatever section_id holds, which is still
                // empty if no section was picked under the current class.
                if (!listSubjectNames.get(i).equals("Select Subject")) {
                    editor.putString("subject_id", "" + listSubjectID.get(i));
                    subject_id =   ""+ listSubjectID.get(i);
                    getAssignment();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return v;
    }


    /**
     * Posts the current selection and rebuilds the list from the reply. The hud and progress bar
     * are shown here and hidden by whichever callback runs.
     */
    public void getAssignment() {

        hud.show();

        // Set before the adapter is attached in the reply, since rows and the delete dialog are
        // built with it.
        context = getActivity();
        p_bar.setVisibility(View.VISIBLE);

        StringRequest strRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_GET_ASSIGNMENT_CLASS_WISE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();
                try {
                    // The list is emptied before parsing, so if an entry fails to parse, the
                    // entries read before it stay and the catch block shows them. For example, if
                    // the third entry lacks assignment_title, the first two remain.
                    list.clear();
                    p_bar.setVisibility(View.GONE);

                    JSONObject json = new JSONObject(response);
                    // Every field is read with getString, which throws when the key is missing and
                    // sends control to the catch block.
                    JSONArray jArray = json.getJSONArray("assignment_details");
                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject jBody = jArray.getJSONObject(i);

                        AssignmentListPojo pojo = new AssignmentListPojo();
                        pojo.setAssignment_id(jBody.getString("assignment_id"));
                        pojo.setStandard_id(jBody.getString("standard_id"));
                        pojo.setSection_id(jBody.getString("section_id"));
                        pojo.setSection_name(jBody.getString("section_name"));
                        pojo.setSubject_id(jBody.getString("subject_id"));
                        pojo.setSubject_name(jBody.getString("subject_name"));
                        pojo.setAssignment_date(jBody.getString("assignment_date"));
                        pojo.setAssignment_detail(jBody.getString("assignment_detail"));
                        pojo.setStandard(jBody.getString("standard"));

                        String title = jBody.getString("assignment_title");
                        String image = jBody.getString("assignment_image");

                        pojo.setAssignment_title(title);
                        pojo.setAssignment_image(image);

                        pojo.setAssignment_imageOne(jBody.getString("assignment_imageOne"));
                        pojo.setAssignment_imageTwo(jBody.getString("assignment_imageTwo"));


                        list.add(pojo);
                    }

                    // An empty array hides the list view and shows the error text instead.
                    if (jArray.length() == 0) {
                        lv_assignment.setVisibility(View.GONE);
                        txt_error.setVisibility(View.VISIBLE);
                    } else {
                        lv_assignment.setVisibility(View.VISIBLE);
                        txt_error.setVisibility(View.GONE);
                    }

                    // Attaching the same adapter on each reply makes the list view reread the
                    // refreshed list.
                    lv_assignment.setAdapter(adapter);

                } catch (Exception e) {
                    // Reached for malformed JSON or a missing array or field; the activity check
                    // skips the toast when the fragment is no longer attached.
                    p_bar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs on timeout or connection failure; it clears both progress indicators and
                // leaves the previous list on screen.
                hud.dismiss();
                p_bar.setVisibility(View.GONE);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Volley calls this while building the POST body, so the selection fields are read
                // as they are at that moment; an empty section_id goes out as an empty value.
                Map<String, String> map = new HashMap<>();
                map.put("teacher_id", new PrefManager(getActivity()).getUserID());
                map.put("standard_id", standard_id);
                map.put("section_id", section_id);
                map.put("subject_id", subject_id);
                map.put("accesstoken",new PrefManager(getActivity()).getAccessToken());


                return map;
            }
        };

        // A 30000 ms timeout with zero retries means a single attempt; disabling the cache stops a
        // selection from being answered with a stored earlier reply.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(strRequest);
    }


    /**
     * Loads the subjects for one class into the parallel subject lists and replaces the subject
     * spinner's adapter. Clearing first drops the previous class's subjects; if the class has
     * none, both lists stay empty with no placeholder.
     */
    public void getSubjectList(String std_id) {

        listSubjectNames.clear();
        listSubjectID.clear();
        // The class id is bound as a query argument, and group by subject_name gives one row per
        // distinct subject name.
        cursor2 = sqLiteDatabaseRead.rawQuery("select subject_id,subject_name from subjects where standard_id=? group by subject_name", new String[]{std_id});
        if (cursor2.moveToFirst()) {

            do {

                String subject_id = cursor2.getString(0);
                String subject_name = cursor2.getString(1);
                listSubjectNames.add(subject_name);
                listSubjectID.add(subject_id);

            } while (cursor2.moveToNext());

            listSubjectNames.add(0, "Select Subject");
            listSubjectID.add(0, "Select Subject ID");
        }
        cursor2.close();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listSubjectNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_subject.setAdapter(adapter);


    }

    /**
     * Same steps as getSubjectList, applied to the sections of one class; the class listener calls
     * this first.
     */
    public void getSectionInfo(String std_id) {

        listSectionNames.clear();
        listSectionId.clear();
        // group by section_name keeps one row per distinct section name for the class.
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{std_id});
        if (cursor1.moveToFirst()) {
            do {

                String section_id = cursor1.getString(0);
                String section_name = cursor1.getString(1);
                listSectionNames.add(section_name);
                listSectionId.add(section_id);

            } while (cursor1.moveToNext());

            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");

        }
        cursor1.close();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listSectionNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the helper that initView opened; the next onCreateView opens a new one through
        // initView, so database work has to stay between those two points.
        sqLiteDB.close();
    }

    /**
     * Creates the lists, the assignment adapter, the database handles and the preference editor
     * that the listeners and requests use, and sets the activity title; onCreateView calls it
     * before anything else.
     */
    public void initView(View v) {

        // Built once per view; getAssignment shows it and both reply callbacks dismiss it.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        lv_assignment = (ListView) v.findViewById(R.id.lv_assignment);
        p_bar = (ProgressBar) v.findViewById(R.id.p_bar);
        txt_error = (TextView) v.findViewById(R.id.txt_error);
        list = new ArrayList<>();

        adapter = new AssignmentAdapter();

        getActivity().setTitle("View Classwise Assignment");
        ll_class = (LinearLayout) v.findViewById(R.id.ll_class);
        ll_section = (LinearLayout) v.findViewById(R.id.ll_section);
        ll_subject = (LinearLayout) v.findViewById(R.id.ll_subject);
        sqLiteDB = new SQLiteDB(getActivity());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();

        sp_class = (Spinner) v.findViewById(R.id.sp_class);
        sp_section = (Spinner) v.findViewById(R.id.sp_section);
        sp_subject = (Spinner) v.findViewById(R.id.sp_subject);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();

        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();

        listSubjectNames = new ArrayList<>();
        listSubjectID = new ArrayList<>();

    }


    /**
     * Renders the fragment's list field directly, so changes to it appear after
     * notifyDataSetChanged or after the adapter is reattached.
     */
    public class AssignmentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public AssignmentListPojo getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            return i;
        }

        /**
         * Reuses a recycled row when one is given. A new row gets its Holder stored as the view
         * tag by the Holder constructor, so the tag read below works in both cases. Every click
         * listener is set again on each bind so it captures this row's item and position.
         */
        @Override
        public View getView(final int position, View v1, ViewGroup viewGroup) {
            View view = v1;
            Holder holder;
            if (view == null) {

                view = View.inflate(context, R.layout.row_assignment_list, null);
                holder = new Holder(view);
            }
            final AssignmentListPojo item = getItem(position);
            holder = (Holder) view.getTag();

            holder.tv_date.setText("" + item.getAssignment_date());
            holder.tv_assignment_name.setText(item.getAssignment_title());
            holder.tv_std.setText("Std: " + item.getStandard());

            // Forward passes the assignment's id, date, title, details and all three image values
            // to the forward screen.
            holder.iv_forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context,AssignmentForwardActivity.class);
                    intent.putExtra("assignment_id",item.getAssignment_id());
                    intent.putExtra("date",item.getAssignment_date());
                    intent.putExtra("title",item.getAssignment_title());
                    intent.putExtra("details",item.getAssignment_detail());
                    intent.putExtra("image",item.getAssignment_image());

                    intent.putExtra("imageOne",item.getAssignment_imageOne());
                    intent.putExtra("imageTwo",item.getAssignment_imageTwo());

                    startActivity(intent);

                }
            });

            // Edit also passes the subject, standard and section names and the standard and
            // section ids of the row's own assignment, not of the spinner selection.
            holder.iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context,EditAssignmentActivity.class);
                    intent.putExtra("assignment_id",item.getAssignment_id());
                    intent.putExtra("subject",item.getSubject_name());
                    intent.putExtra("standard",item.getStandard());
                    intent.putExtra("section",item.getSection_name());
                    intent.putExtra("date",item.getAssignment_date());
                    intent.putExtra("title",item.getAssignment_title());
                    intent.putExtra("details",item.getAssignment_detail());
                    intent.putExtra("image",item.getAssignment_image());
                    intent.putExtra("std_id",item.getStandard_id());
                    intent.putExtra("sec_id",item.getSection_id());

                    intent.putExtra("imageOne",item.getAssignment_imageOne());
                    intent.putExtra("imageTwo",item.getAssignment_imageTwo());
                    startActivity(intent);
                }
            });

            // Delete only asks for confirmation; the request is sent from the dialog's positive
            // button.
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DeleteAlert(item.getAssignment_id(),position);

                }
            });

            // The student view and answer sheet screens receive only the assignment id.
            holder.iv_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StudentAssignmentViewActivity.class);
                    intent.putExtra("assignment_id", item.getAssignment_id());
                    startActivity(intent);
                }
            });

            holder.btnanswersheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StudentAnswerSheetActivity.class);
                    intent.putExtra("assignment_id", item.getAssignment_id());
                    startActivity(intent);
                }
            });


            // A tap elsewhere on the row opens the detail screen with the same extras as edit,
            // minus the standard and section ids.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, AssignmentDetailActivity.class);
                    intent.putExtra("assignment_id", item.getAssignment_id());
                    intent.putExtra("subject", item.getSubject_name());
                    intent.putExtra("standard", item.getStandard());
                    intent.putExtra("section", item.getSection_name());
                    intent.putExtra("date", item.getAssignment_date());
                    intent.putExtra("title", item.getAssignment_title());
                    intent.putExtra("details", item.getAssignment_detail());
                    intent.putExtra("image", item.getAssignment_image());

                    intent.putExtra("imageOne", item.getAssignment_imageOne());
                    intent.putExtra("imageTwo", item.getAssignment_imageTwo());
                    startActivity(intent);
                }
            });

            return view;
        }

        /**
         * Shows a confirmation dialog that a back press or an outside tap cannot dismiss; only
         * Sure calls deleteAssignment with the given id and position.
         */
        private void DeleteAlert(final String assignment_id, final int pos) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Delete Assignment?");
            builder.setCancelable(false);
            builder.setPositiveButton("Sure",
                    new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int id) {

                            deleteAssignment(assignment_id,pos);

                            // The dialog closes as soon as the request is queued; the result
                            // arrives later through the request callbacks.
                            dialog.cancel();

                        }
                    });

            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder.create();

            // The buttons exist only once the dialog is shown, so they are styled in the show
            // listener rather than right after create.
            alert11.setOnShowListener(new DialogInterface.OnShowListener() {

                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onShow(DialogInterface arg0) {

                    AlertDialog alert = (AlertDialog) arg0;
                    Button nButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    Button pButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    // Get the Resource of Color
                    int colorPrimaryDark = getResources().getColor(R.color.colorPrimaryDark);
                    int colorAccent = getResources().getColor(R.color.colorAccent);
                    int white = getResources().getColor(R.color.White);
                    int black = getResources().getColor(R.color.black);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

                        // Positive button: primary dark background with white text; negative
                        // button: accent background with black text.
                        pButton.setBackgroundColor(colorPrimaryDark);
                        nButton.setBackgroundColor(colorAccent);
                        pButton.setTextColor(white);
                        nButton.setTextColor(black);
                    } else {
                        pButton.setBackgroundColor(colorPrimaryDark);
                        nButton.setBackgroundColor(colorAccent);
                        pButton.setTextColor(white);
                        nButton.setTextColor(black);
                    }
                    nButton.invalidate();
                    pButton.invalidate();

                }
            });
            alert11.show();
        }


        /**
         * Posts the delete for one id. On success it removes the item that was at the position
         * captured when that row was bound.
         */
        public void deleteAssignment(final String Assignment_id,final int pos) {

            p_bar.setVisibility(View.VISIBLE);
            // Read before the request is queued, so a position that is out of range throws here
            // and no request is sent.
            final AssignmentListPojo target = list.get(pos);

            StringRequest strRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_DELETE_ASSIGNMENT, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        p_bar.setVisibility(View.GONE);

                        Log.i("", "SendAssignment: " + response);

                        JSONObject json = new JSONObject(response);

                        Log.i("", "SendAssignment1: " + json.toString());


                        // Only the string 1 in success counts as a delete. Any other value shows
                        // Server Error and leaves the list unchanged, while a missing key or an
                        // unparsable body throws and only hides the progress bar.
                        if (json.getString("success").equals("1")) {


                            // Removal is by the item taken when the delete was sent, so an
                            // earlier removal cannot shift it onto another row.
                            list.remove(target);
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Assignment Deleted!", Toast.LENGTH_SHORT).show();
                            // Redraws the rows from the shortened list; deletes use only the
                            // inline progress bar, not the hud.
                            notifyDataSetChanged();
                        } else {
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        p_bar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network failure the item stays in the list.
                    p_bar.setVisibility(View.GONE);
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                    Log.e("Volley", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> map = new HashMap<>();
                    // Only the id and access token are sent; the position stays on the device.
                    map.put("assignment_id", Assignment_id);
                    map.put("accesstoken",new PrefManager(getActivity()).getAccessToken());

                    return map;
                }
            };

            // Same single-attempt, uncached policy as getAssignment.
            strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            strRequest.setShouldCache(false);
            MyApplication.getInstance().addToReqQueue(strRequest);
        }

        /**
         * Caches one row's child views; the constructor stores itself as the row's tag, which
         * getView reads back for recycled rows.
         */
        class Holder {
            TextView tv_date;
            TextView tv_assignment_name;
            TextView tv_std;
            ImageView iv_edit, iv_delete, iv_view, iv_forward;
            Button btnanswersheet;

            public Holder(View v) {
                tv_date = (TextView) v.findViewById(R.id.tv_date);
                tv_std = (TextView) v.findViewById(R.id.tv_std);
                tv_assignment_name = (TextView) v.findViewById(R.id.tv_assignment_name);
                iv_edit = (ImageView) v.findViewById(R.id.iv_edit);
                iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
                iv_view = (ImageView) v.findViewById(R.id.iv_view);
                iv_forward = (ImageView) v.findViewById(R.id.iv_forward);
                btnanswersheet = (Button) v.findViewById(R.id.btnanswersheet);
                v.setTag(this);
            }
        }


    }


}
