/*
 * Lets a teacher pick a class, then a section and a subject, from lists read out of the local
 * SQLite database, and then shows the videos the server returns for that choice. Choosing a class
 * fills the section and subject spinners. Choosing a real subject posts the chosen ids, with the
 * teacher's id and access token, and fills a list from the JSON reply. Each row can open edit,
 * view, forward or play screens with the video's fields as intent extras, or delete the video on
 * the server after a confirm dialog. The chosen ids are kept in fields, which feed the request,
 * and also in default shared preferences.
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
import com.galbeno.newgolden_teacher_newdemo.Activity.EditVideoActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudentVideoViewActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.VideoForwardActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.YouTubePlayActivity;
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

public class ViewVideoClassWiseFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; child views are looked up in it and it is returned to
     * the framework.
     */
    View v;

    /**
     * Wrappers of the three pickers; the section and subject ones are shown once a real class is
     * chosen and hidden when the class spinner reports nothing selected.
     */
    LinearLayout ll_class,ll_section,ll_subject;

    ListView lv_assignment;
    /**
     * Videos parsed from the last server reply. AssignmentAdapter reads this list on each bind,
     * and deleteAssignment removes rows from it.
     */
    List<AssignmentListPojo> list;
    AssignmentAdapter adapter;
    /**
     * Set only in getAssignment. The adapter uses it to inflate rows and build intents and the
     * delete dialog, so it must be set before any row is drawn; that holds because the adapter is
     * attached only in a reply to that request.
     */
    Context context;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    KProgressHUD hud;
    ProgressBar p_bar;
    TextView txt_error;

    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite,sqLiteDatabaseRead;
    /**
     * One cursor per query; each is closed right after its rows are copied into the lists below.
     */
    Cursor cursor, cursor1, cursor2, cursor3;

    Spinner sp_class, sp_section, sp_subject;

    /**
     * Ids of the current choice, sent as request parameters; they stay empty strings until a real
     * item is picked, and section_id is reset to empty whenever a real class is chosen.
     */
    String standard_id = "", section_id = "", subject_id = "";
    /**
     * Each names list and its id list are kept in step: index i of the names, which is also the
     * spinner position, matches index i of the ids, with the placeholder at 0 in both.
     */
    List<String> listStandards, listStandardID;
    List<String> listSectionNames, listSectionId;
    List<String> listSubjectNames, listSubjectID;

    /**
     * Builds the view, fills the class spinner from the standards table, and wires the three
     * spinners so each choice drives the next; nothing is fetched from the server until a real
     * subject is chosen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_view_video_classwise, container, false);
        txt_error=(TextView)v.findViewById(R.id.txt_error);
        txt_error.setVisibility(View.GONE);
        initView(v);


        // The group by gives one row per distinct standard name, so standards sharing a name
        // appear once with a single id.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards " +
                "group by standard_name ", null);
        if (cursor.moveToFirst()) {
            do {
                String sta_id = cursor.getString(0);
                String standard = cursor.getString(1);

                listStandards.add(standard);
                listStandardID.add(sta_id);

            } while (cursor.moveToNext());

            // The placeholder goes in at index 0 of both lists to keep them aligned, and only when
            // at least one standard was read; with none, both lists and the spinner stay empty.
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");
        }
        cursor.close();

        ArrayAdapter<String> adapterClass = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listStandards);
        adapterClass.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(adapterClass);

        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Any selection, the placeholder included, is committed at once; for the
                // placeholder the stored value is its placeholder id text.
                editor.putString("standard_id", "" + listStandardID.get(i)).commit();

                // The placeholder is recognised by its display text and loads nothing.
                if(!listStandards.get(i).equals("Select Class")){

                    editor.putString("standard_id", "" + listStandardID.get(i));
                    standard_id = "" + listStandardID.get(i);
                    section_id = "";
                    // Both child spinners get new adapters here, so their earlier items are
                    // replaced by the rows for this class, placeholder first.
                    getSectionInfo(listStandardID.get(i));
                    getSubjectList(listStandardID.get(i));

                    ll_section.setVisibility(View.VISIBLE);
                    ll_subject.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                ll_section.setVisibility(View.GONE);
                ll_subject.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Select Standard First", Toast.LENGTH_SHORT).show();

            }
        });

        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Committed for every selection, placeholder too, but section_id changes only for
                // a real section, so picking the placeholder afterwards leaves the field at the
                // last real section.
                editor.putString("section_id", "" + listSectionId.get(i)).commit();

                if(!listSectionNames.get(i).equals("Select Section")){

                    editor.putString("section_id", "" + listSectionId.get(i));

                    section_id = "" + listSectionId.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sp_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a real subject is the only trigger for loading videos; the request uses
                // whatever standard_id and section_id hold at that moment, and section_id may
                // still be empty.
                if(!listSubjectNames.get(i).equals("Select Subject")){

                    // Staged on the shared editor without a commit here; it is written when a
                    // later commit on the same editor runs, such as the next class or section
                    // selection.
                    editor.putString("subject_id", "" + listSubjectID.get(i));
                    subject_id = "" + listSubjectID.get(i);

                    getAssignment();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the read handle opened in initView; a new view creation opens new handles through
        // initView.
        sqLiteDatabaseRead.close();
    }

    /**
     * Refills the subject spinner for one standard id, in the same way getSectionInfo does for
     * sections.
     */
    public void getSubjectList(String ids){

        // Cleared in place before refilling so the ids stay aligned with the names; a standard
        // with no subjects leaves both lists empty and adds no placeholder.
        listSubjectNames.clear();
        listSubjectID.clear();

        // The standard id is bound as an argument, and the group by keeps one id per distinct
        // subject name under that standard.
        cursor2 = sqLiteDatabaseRead.rawQuery("select subject_id,subject_name from subjects where standard_id=? group by subject_name",
                new String[]{String.valueOf(ids)});
        if (cursor2.moveToFirst()) {
            do {
                String su_id = cursor2.getString(0);
                String subject = cursor2.getString(1);

                listSubjectNames.add(subject);
                listSubjectID.add(su_id);

            } while (cursor2.moveToNext());

            listSubjectNames.add(0, "Select Subject");
            listSubjectID.add(0, "Select Subject ID");
        }
        cursor2.close();


        // Replaces the spinner's items with the refilled list, placeholder first.
        ArrayAdapter<String> adapterSubject = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listSubjectNames);
        adapterSubject.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_subject.setAdapter(adapterSubject);
    }

    /**
     * Refills the section spinner for one standard id; same steps as getSubjectList against the
     * sections table.
     */
    public void getSectionInfo(String ids) {

        listSectionNames.clear();
        listSectionId.clear();

        // One row per distinct section name under the given standard; the id is bound as an
        // argument.
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where " +
                "standard_id=? group by section_name ", new String[]{String.valueOf(ids)});
        if (cursor1.moveToFirst()) {
            do {
                String sec_id = cursor1.getString(0);
                String section = cursor1.getString(1);

                listSectionNames.add(section);
                listSectionId.add(sec_id);

            } while (cursor1.moveToNext());

            // Placeholder added only when at least one section exists, keeping names and ids
            // aligned at index 0.
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");
        }
        cursor1.close();


        ArrayAdapter<String> adapterSection = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listSectionNames);
        adapterSection.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(adapterSection);
    }

    /**
     * Must run before the standards query in onCreateView, because it opens the database handles
     * and creates the lists that query fills.
     */
    public void initView(View view) {

        // Built once here and shown or dismissed by getAssignment; setCancellable lets the user
        // dismiss it, which does not cancel the request.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(.5f);

        lv_assignment = (ListView) view.findViewById(R.id.lv_assignment);
        p_bar = (ProgressBar) view.findViewById(R.id.p_bar);
        list = new ArrayList<>();
        // Created empty here, but attached to the list only after a reply arrives.
        adapter = new AssignmentAdapter();
        getActivity().setTitle("View Classwise Video");

        ll_class = (LinearLayout) view.findViewById(R.id.ll_class);
        ll_section = (LinearLayout) view.findViewById(R.id.ll_section);
        ll_subject =(LinearLayout) view.findViewById(R.id.ll_subject);

        sqLiteDB = new SQLiteDB(getActivity());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();

        sp_class = (Spinner) view.findViewById(R.id.sp_class);
        sp_section = (Spinner) view.findViewById(R.id.sp_section);
        sp_subject = (Spinner) view.findViewById(R.id.sp_subject);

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
     * Posts the current choice to the class-wise video endpoint and replaces the list with the
     * reply; the progress dialog and the inline bar stay visible until a reply or an error
     * arrives.
     */
    public void getAssignment() {
        hud.show();
        getActivity().setTitle("Video List");

        context = getActivity();
        p_bar.setVisibility(View.VISIBLE);


        final StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_GET_VIDEO_CLASS_WISE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            // Cleared before parsing, so a reply for a new subject does not mix
                            // with rows from an earlier one; rows parsed before a failing row do
                            // stay in the list.
                            list.clear();
                            p_bar.setVisibility(View.GONE);

                            JSONObject object = new JSONObject(response);
                            // A missing "assignment_details" key or row field throws. Control then
                            // goes to the catch below, which notifies the adapter of the cleared list.
                            JSONArray array = object.getJSONArray("assignment_details");

                            // Every key read below is required; a row missing any of them ends the
                            // loop through the catch.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                AssignmentListPojo pojo = new AssignmentListPojo();


                                pojo.setAssignment_id(jsonObject.getString("assignment_id"));
                                pojo.setStandard_id(jsonObject.getString("standard_id"));
                                pojo.setSection_id(jsonObject.getString("section_id"));
                                pojo.setSection_name(jsonObject.getString("section_name"));
                                pojo.setSubject_id(jsonObject.getString("subject_id"));
                                pojo.setSubject_name(jsonObject.getString("subject_name"));
                                pojo.setAssignment_date(jsonObject.getString("assignment_date"));
                                pojo.setAssignment_detail(jsonObject.getString("assignment_detail"));
                                pojo.setStandard(jsonObject.getString("standard"));

                                String ass_title = jsonObject.getString("assignment_title");
                                // The video link is stored in the pojo's image field, and the row
                                // actions pass it on under the image extra.
                                String ass_Image = jsonObject.getString("video_url");

                                pojo.setAssignment_title(ass_title);
                                pojo.setAssignment_image(ass_Image);
                                pojo.setAssignment_imageOne(jsonObject.getString("assignment_imageOne"));
                                pojo.setAssignment_imageTwo(jsonObject.getString("assignment_imageTwo"));

                                list.add(pojo);
                            }

                            // An empty array hides the list and shows the error text; a non-empty
                            // one does the reverse.
                            if(array.length()==0){
                                lv_assignment.setVisibility(View.GONE);
                                txt_error.setVisibility(View.VISIBLE);
                            } else {
                                lv_assignment.setVisibility(View.VISIBLE);
                                txt_error.setVisibility(View.GONE);
                            }

                            // Setting the adapter again on each reply makes the list reread the
                            // refilled data.
                            lv_assignment.setAdapter(adapter);

                        } catch (Exception e) {
                            // The list and error text keep whatever visibility they had before
                            // this reply.
                            p_bar.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                p_bar.setVisibility(View.GONE);
                // The null check covers an error that arrives after the fragment has left its
                // activity.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // Volley calls getParams when it builds the body, so the ids sent are those held
                // at send time; teacher id and token come from PrefManager.
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("standard_id", standard_id);
                params.put("section_id",section_id);
                params.put("subject_id", subject_id);
                params.put("accesstoken",new PrefManager(getActivity()).getAccessToken());

                return params;
            }

        };
        // 30000 ms timeout with zero retries, so a slow server fails once after 30 seconds instead
        // of the post being repeated.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(request);
    }


    /**
     * Draws one row per video, reading the fragment's list and context fields directly rather than
     * holding its own copy.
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
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            return i;
        }

        /**
         * Reuses recycled row views: a new view gets a Holder stored as its tag, and an old one
         * hands it back through getTag. Listeners are set again on each bind so they capture this
         * row's item and position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final AssignmentListPojo item;
            if (view == null) {
                view = View.inflate(context, R.layout.row_video_list, null);
                new Holder(view);
            }
            item = list.get(position);
            Holder holder = (Holder) view.getTag();

            // The empty-string prefix turns a null date into the text null instead of passing null
            // to setText.
            holder.tv_date.setText(""+item.getAssignment_date());
            holder.tv_assignment_name.setText(item.getAssignment_title());
            holder.tv_std.setText("Std: "+item.getStandard());

            holder.iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The edit screen receives every stored field; the image extra carries the
                    // video link, and std_id and sec_id carry the ids.
                    Intent i=new Intent(context, EditVideoActivity.class);
                    i.putExtra("assignment_id",item.getAssignment_id());
                    i.putExtra("subject",item.getSubject_name());
                    i.putExtra("standard",item.getStandard());
                    i.putExtra("section",item.getSection_name());
                    i.putExtra("date",item.getAssignment_date());
                    i.putExtra("title",item.getAssignment_title());
                    i.putExtra("details",item.getAssignment_detail());
                    i.putExtra("image",item.getAssignment_image());
                    i.putExtra("std_id",item.getStandard_id());
                    i.putExtra("sec_id",item.getSection_id());
                    i.putExtra("imageOne",item.getAssignment_imageOne());
                    i.putExtra("imageTwo",item.getAssignment_imageTwo());
                    startActivity(i);
                }
            });

            holder.iv_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i=new Intent(context, StudentVideoViewActivity.class);
                    i.putExtra("assignment_id",item.getAssignment_id());
                    startActivity(i);
                }
            });

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks first; the server delete runs only from the dialog's positive button.
                    DeleteAlert(item.getAssignment_id(),position);
                }
            });

            holder.iv_forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The forward screen takes the id under the video_id key, unlike the
                    // assignment_id key the other screens use.
                    Intent i=new Intent(context, VideoForwardActivity.class);
                    i.putExtra("video_id",item.getAssignment_id());
                    i.putExtra("date",item.getAssignment_date());
                    i.putExtra("title",item.getAssignment_title());
                    i.putExtra("details",item.getAssignment_detail());
                    i.putExtra("image",item.getAssignment_image());
                    i.putExtra("imageOne",item.getAssignment_imageOne());
                    i.putExtra("imageTwo",item.getAssignment_imageTwo());
                    startActivity(i);
                }
            });

            holder.btn_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The player gets the id and the video link, under the image extra.
                    Intent i=new Intent(context, YouTubePlayActivity.class);
                    i.putExtra("assignment_id",item.getAssignment_id());
                    i.putExtra("image",item.getAssignment_image());
                    startActivity(i);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            return view;
        }

        /**
         * Caches a row's child views; the constructor stores itself in the row's tag, which
         * getView relies on to read it back.
         */
        class Holder {
            TextView tv_date,tv_std,tv_assignment_name;
            ImageView iv_edit,iv_delete,iv_view,iv_forward;
            Button btn_play;

            public Holder(View v) {
                tv_date = (TextView) v.findViewById(R.id.tv_date);
                tv_std = (TextView) v.findViewById(R.id.tv_std);
                tv_assignment_name = (TextView) v.findViewById(R.id.tv_assignment_name);

                iv_edit = (ImageView) v.findViewById(R.id.iv_edit);
                iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
                iv_view = (ImageView) v.findViewById(R.id.iv_view);
                iv_forward = (ImageView) v.findViewById(R.id.iv_forward);
                btn_play = (Button) v.findViewById(R.id.btn_play);

                v.setTag(this);
            }
        }

        /**
         * The dialog cannot be dismissed by back or an outside touch, so the user must choose Sure
         * or Cancel.
         */
        private void DeleteAlert(final String Assignment_id, final int position) {
            AlertDialog.Builder builder= new AlertDialog.Builder(context);

            builder.setMessage("Delete Video?");
            builder.setCancelable(false);

            builder.setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(DialogInterface dialog, int which) {
                    deleteAssignment(Assignment_id,position);
                    dialog.cancel();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog dialog=builder.create();


            // Buttons are coloured on show because getButton returns them only once the dialog has
            // been shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onShow(DialogInterface arg0) {
                    AlertDialog dialog = (AlertDialog) arg0;
                    Button b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    Button c = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

                    int colorDark = getResources().getColor(R.color.colorPrimaryDark);
                    int colorAccent = getResources().getColor(R.color.colorAccent);
                    int colorWhite=getResources().getColor(R.color.White);
                    int colorBlack=getResources().getColor(R.color.black);

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        c.setBackgroundColor(colorDark);
                        b.setBackgroundColor(colorAccent);

                        c.setTextColor(colorWhite);
                        b.setTextColor(colorBlack);
                    }else {
                        c.setBackgroundColor(colorDark);
                        b.setBackgroundColor(colorAccent);

                        c.setTextColor(colorWhite);
                        b.setTextColor(colorBlack);
                    }
                    b.invalidate();
                    c.invalidate();
                }
            });


            dialog.show();
        }

        /**
         * This asks the server to delete one video and, on success, drops that video from the
         * list and refreshes the rows.
         */
        public void deleteAssignment(final String Assignment_id, final int position) {

            // Only the inline bar marks the delete in progress; the dim progress dialog is not
            // used here.
            p_bar.setVisibility(View.VISIBLE);

            final StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_DELETE_VIDEO,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                p_bar.setVisibility(View.GONE);
                                Log.i("", "SendAssignment: " + response);

                                JSONObject object = new JSONObject(response);
                                Log.i("", "SendAssignment1: " + object.toString());

                                // Only a success value equal to the string 1 counts; any other
                                // value shows Server Error and keeps the row, and a missing
                                // success key throws and only hides the bar.
                                if (object.getString("success").equals("1")) {
                                    // The row is looked up by its id, so a reload or reorder
                                    // since binding does not remove a different row.
                                    for (int j = 0; j < list.size(); j++) {
                                        if (Assignment_id.equals(list.get(j).getAssignment_id())) {
                                            list.remove(j);
                                            break;
                                        }
                                    }
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), "Video Deleted!", Toast.LENGTH_SHORT).show();
                                    // Called on the adapter itself, so the list redraws without
                                    // the removed row.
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
                    p_bar.setVisibility(View.GONE);
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                    Log.e("Volley", error.toString());
                }
            }) {

                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    // The id comes from the bound row; the token is read from PrefManager at send
                    // time.
                    params.put("assignment_id",Assignment_id);
                    params.put("accesstoken",new PrefManager(getActivity()).getAccessToken());
                    return params;
                }

            };
            // Same 30000 ms timeout and zero retries as the list request, so a delete is posted
            // only once.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            MyApplication.getInstance().addToReqQueue(request);
        }

    }
}
