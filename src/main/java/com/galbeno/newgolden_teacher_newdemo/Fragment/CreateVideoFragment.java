/*
 * Lets a teacher pick a class, section and subject, fill in a date, detail, video link and title,
 * and post them to a server as a video entry. Class names come from the local SQLite standards
 * table when the view is created. Picking a class refills the section and subject spinners from
 * the same database, and each real pick keeps its id both in a field and in default shared
 * preferences. The send button checks the spinners and four text fields, then SendAssignMent posts
 * the form through the app's Volley queue. On a success reply the form is cleared, a dialog opens
 * and sendnotification posts a second request built from the same ids and title; the database
 * helper opened in initView is closed in onDestroyView.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreateVideoFragment extends Fragment {
    View v;
    LinearLayout ll_class, ll_section, ll_subject;
    ProgressBar p_bar;
    Spinner sp_class, sp_section, sp_subject;
    EditText et_assignment_detail, et_assignment_url, et_date,et_assignment_title;
    Button btn_send;
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;
    Cursor standardCursor, sectionCursor, subjectCursor,extraCursor;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    List<String> listStandards, listStandardID,
            listSectionNames, listSectionId,
            listSubjectNames, listSubjectID;
    Bitmap bitmap;
    /**
     * Holds the picked date already reformatted to yyyy-MM-dd, the same text the date field shows
     * and the request sends.
     */
    String AttendanceDate = "";
    /**
     * These three ids change only when a real entry, not a placeholder, is picked, so they keep
     * the last real choice and stay empty until one is made; both requests read them.
     */
    String standard_id = "";
    String section_id = "";
    String subject_id = "";
    /**
     * Title with apostrophes removed, captured in SendAssignMent so the later notification request
     * sends the same title even after the form is cleared.
     */
    String vo_title="";
    KProgressHUD hud;
    Uri uri,selectedUri;
    String encodedProfilePhotoString = "",encodedProfilePhotoStringOne="",encodedProfilePhotoStringTwo="";
    public int PDF_REQ_CODE = 1;
    String PdfNameHolder="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_create_video, container, false);
        // initView must run first because it opens the database handles and creates the lists and
        // preference editor that the query and listeners below use.
        initView(v);
        onClick();

        // Grouping by standard_name leaves one row per name, so a class name stored several times
        // appears once in the spinner.
        standardCursor = sqLiteDatabaseRead.rawQuery("select standard_id," +
                "standard_name from standards group by standard_name ", null);
        if (standardCursor.moveToFirst()) {
            do {
                String currentStandardID = standardCursor.getString(0);
                String currentStandardName = standardCursor.getString(1);
                listStandards.add(currentStandardName);
                listStandardID.add(currentStandardID);
            } while (standardCursor.moveToNext());
            // The placeholders go in at index 0 of both lists so each name stays at the same index
            // as its id; with no rows they are never added and the spinner stays empty.
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");
        }
        standardCursor.close();
        ArrayAdapter aa_teacher_standard_list = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_item, listStandards);
        aa_teacher_standard_list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //Setting the ArrayAdapter data on the Spinner
        sp_class.setAdapter(aa_teacher_standard_list);

        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This put is committed even for the placeholder row, so the stored preference can
                // hold the placeholder id, while the standard_id field changes only for a real
                // class.
                editor.putString("standard_id", "" + listStandardID.get(position)).commit();
                if (!listStandards.get(position).equals("Select Class")) {
                    // Not committed here; the put is staged in the shared editor and is written by
                    // the next commit made through it, such as the one in the section listener.
                    editor.putString("standard_id", listStandardID.get(position) + "");
                    standard_id = "" + listStandardID.get(position);
                    // Both dependent spinners are rebuilt for the chosen class, replacing any
                    // earlier section and subject lists.
                    getSectionInfo(listStandardID.get(position));
                    getSubjectList(listStandardID.get(position));
                    ll_section.setVisibility(View.VISIBLE);
                    ll_subject.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Runs only when the class spinner loses its selection; it hides the section and
                // subject rows and prompts for a class.
                ll_section.setVisibility(View.GONE);
                ll_subject.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Select Standard First", Toast.LENGTH_SHORT).show();
            }
        });


        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // As with the class, the preference is committed for any row, but section_id keeps
                // its previous value when the placeholder is picked; the send button rejects the
                // placeholder anyway.
                editor.putString("section_id", "" + listSectionId.get(position)).commit();
                if (!listSectionNames.get(position).equals("Select Section")) {
                    editor.putString("section_id", "" + listSectionId.get(position));
                    section_id = "" + listSectionId.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The subject id is staged in the editor but not committed here, so it is written
                // only by a later commit through the same editor.
                if (!listSubjectNames.get(position).equals("Select Subject")) {
                    editor.putString("subject_id", "" + listSubjectID.get(position));
                    subject_id = "" + listSubjectID.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the helper opened in initView, so the queries in this fragment can only run
        // between initView and this call.
        sqLiteDB.close();
    }

    /**
     * Clears both lists before querying so a new class replaces the old subjects instead of
     * appending to them. With no matching rows no placeholder is added, the spinner is empty, and
     * the send button then reports that no subject is assigned.
     */
    public void getSubjectList(String standard_id) {
        listSubjectNames.clear();
        listSubjectID.clear();
        // The class id is bound through the ? argument rather than joined into the SQL text.
        subjectCursor = sqLiteDatabaseRead.rawQuery("select subject_id," +
                "subject_name from subjects where standard_id=? " +
                "group by subject_name", new String[]{standard_id});
        if (subjectCursor.moveToFirst()) {
            do {
                String currentSubjectID = subjectCursor.getString(0);
                String currentSubjectName = subjectCursor.getString(1);
                listSubjectNames.add(currentSubjectName);
                listSubjectID.add(currentSubjectID);
            } while (subjectCursor.moveToNext());
            listSubjectNames.add(0, "Select Subject");
            listSubjectID.add(0, "Select Subject ID");
        }
        subjectCursor.close();
        ArrayAdapter aa_teacher_subject_list = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listSubjectNames);
        aa_teacher_subject_list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_subject.setAdapter(aa_teacher_subject_list);
    }

    /**
     * Same steps as getSubjectList, for sections of the given class: clear, query, prepend "Select
     * Section" only when rows exist, then set a fresh adapter.
     */
    public void getSectionInfo(String standardID) {
        listSectionNames.clear();
        listSectionId.clear();
        sectionCursor = sqLiteDatabaseRead.rawQuery("select section_id," +
                "section_name from sections where standard_id=? " +
                "group by section_name ", new String[]{standardID});
        if (sectionCursor.moveToFirst()) {
            do {
                String currentSectionID = sectionCursor.getString(0);
                String currentSectionName = sectionCursor.getString(1);
                listSectionNames.add(currentSectionName);
                listSectionId.add(currentSectionID);
            } while (sectionCursor.moveToNext());
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");
        }
        sectionCursor.close();
        ArrayAdapter aa_teacher_section_list = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listSectionNames);
        aa_teacher_section_list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(aa_teacher_section_list);
    }

    /**
     * Wires the date field to the picker and the send button to the validation chain.
     */
    public void onClick() {
        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateFunction();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each spinner check has its own try: an empty spinner returns a null selected
                    // item, toString throws, and the catch shows a prompt and stops the send.
                    if (sp_class.getSelectedItem().toString().equals("Select Class")) {
                        Toast.makeText(getActivity(), "Please Select Class", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Please Select Class", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    if (sp_section.getSelectedItem().toString().equals("Select Section")) {
                        Toast.makeText(getActivity(), "Please Select Section", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Please Select Section", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    if (sp_subject.getSelectedItem().toString().equals("Select Subject")) {
                        Toast.makeText(getActivity(), "Please Select Subject", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    // This catch fires when the subject spinner is empty, meaning the class has no
                    // subject rows, hence a different message from the placeholder case.
                    Toast.makeText(getActivity(), "Subject not assign", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Fields are checked in the order date, detail, link, title; only the first empty
                // one gets the error and focus, and the request is sent only when all four have
                // text.
                if (et_date.getText().toString().length() == 0) {
                    et_date.setError(getString(R.string.date_error));
                    et_date.requestFocus();
                } else if (et_assignment_detail.getText().toString().length() == 0) {
                    et_assignment_detail.setError(getString(R.string.empty));
                    et_assignment_detail.requestFocus();
                }
                else if (et_assignment_url.getText().toString().length() == 0) {
                    et_assignment_url.setError(getString(R.string.empty));
                    et_assignment_url.requestFocus();
                }
                else if (et_assignment_title.getText().toString().length() == 0) {
                    et_assignment_title.setError(getString(R.string.empty));
                    et_assignment_title.requestFocus();
                } else {
                    SendAssignMent();
                }
            }
        });
    }

    /**
     * Opens a date picker preset to today's date on the device.
     */
    public void dateFunction() {
        final Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence the +1; day 5, month index 2 and year Y
                // give "5/3/Y", which parses and reformats below to "Y-03-05".
                String dateStr = "" + dayOfMonth + "/" + (month + 1) + "/" + year;
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
                Date date = null;
                try {
                    date = sdf1.parse(dateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                // The reformatted text is written into the date field, and that field's text is
                // what getParams sends as assignment_date.
                AttendanceDate = sdf2.format(date);
                et_date.setText(AttendanceDate);
            }
        }, yy, mm, dd);
        datePickerDialog.show();
    }

    public void initView(View v) {
        // The progress view can be cancelled by the user; it is shown when a send starts and
        // dismissed in every reply and error path.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        getActivity().setTitle("Upload Video");
        ll_class = (LinearLayout) v.findViewById(R.id.ll_class);
        ll_section = (LinearLayout) v.findViewById(R.id.ll_section);
        ll_subject = (LinearLayout) v.findViewById(R.id.ll_subject);
        // Both database handles are opened here, before onCreateView runs its class query.
        sqLiteDB = new SQLiteDB(getActivity());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        p_bar = (ProgressBar) v.findViewById(R.id.p_bar);
        sp_class = (Spinner) v.findViewById(R.id.sp_class);
        sp_section = (Spinner) v.findViewById(R.id.sp_section);
        sp_subject = (Spinner) v.findViewById(R.id.sp_subject);
        et_assignment_detail = (EditText) v.findViewById(R.id.et_assignment_detail);
        et_assignment_url = (EditText) v.findViewById(R.id.et_assignment_url);
        et_date = (EditText) v.findViewById(R.id.et_date);
        btn_send = (Button) v.findViewById(R.id.btn_send);
        et_assignment_title = (EditText) v.findViewById(R.id.et_assignment_title);


        // One editor is shared by all spinner listeners, so uncommitted puts from one listener are
        // written by a commit in another.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();
        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();
        listSubjectNames = new ArrayList<>();
        listSubjectID = new ArrayList<>();
    }

    public void SendAssignMent() {
        // Apostrophes are stripped here and again in getParams, so the notification title matches
        // the sent title.
        vo_title=et_assignment_title.getText().toString().replace("'", "");
        hud.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_SEND_Video,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            hud.dismiss();
                            Log.i("", "SendAssignment: " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            Log.i("", "SendAssignment1: " + jsonObject.toString());
                            // Only a "success" value of "1" counts, and any other value shows
                            // "Server Error". A body that is not JSON or lacks "success" throws,
                            // and the catch dismisses the progress view, logs and shows a message.
                            if (jsonObject.getString("success").equals("1")) {
                                // Only the text fields and upload fields are cleared; the spinners
                                // keep their selection, so the ids and subject name are still
                                // there for the notification request.
                                encodedProfilePhotoString="";
                                encodedProfilePhotoStringOne="";
                                encodedProfilePhotoStringTwo="";
                                PdfNameHolder="";
                                et_assignment_detail.setText("");
                                et_assignment_url.setText("");
                                et_assignment_title.setText("");
                                et_date.setText("");
                                OpenDialog("Success!","Video Send successfully!");
                                // The notification request is only queued after a success reply,
                                // and only once per send; a failed or rejected send sends no
                                // notification.
                                new Thread(new Runnable() {
                                    public void run() {
                                        sendnotification();
                                    }
                                }).start();
                            } else {
                                // getActivity can be null if the fragment was detached before the
                                // reply arrived, so the toast is skipped then.
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            hud.dismiss();
                            e.printStackTrace();
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Could not create video", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hud.dismiss();
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("standard_id", standard_id);
                params.put("standard", sp_class.getSelectedItem().toString());
                params.put("section_id", section_id);
                params.put("section_name", sp_section.getSelectedItem().toString());
                params.put("subject_id", subject_id);
                params.put("subject_name", sp_subject.getSelectedItem().toString());
                // Sends the date field's text, which the picker sets in yyyy-MM-dd form.
                params.put("assignment_date", et_date.getText().toString());
                params.put("assignment_detail", et_assignment_detail
                        .getText().toString().replace("'", ""));
                params.put("assignment_title", et_assignment_title.getText().toString().replace("'", ""));
                params.put("teacher_name", new PrefManager(getActivity()).getFirstName());
                String yourURL = et_assignment_url.getText().toString();
                // Only the text after the last slash is sent; "a/b/xyz" sends "xyz", and text with
                // no slash gives lastIndexOf -1, so substring(0) sends it whole.
                params.put("video_url", yourURL.substring(yourURL.lastIndexOf('/') + 1));
                // These upload values and the name are sent as the fields hold them; the success
                // handler resets them to empty strings.
                params.put("encoded_stringOne", encodedProfilePhotoStringOne);
                params.put("encoded_stringTwo", encodedProfilePhotoStringTwo);
                params.put("accesstoken",new PrefManager(getActivity()).getAccessToken());
                params.put("name",PdfNameHolder);
                return params;
            }
        };
        // A 30 second timeout with zero retries means one attempt; a timeout or network failure
        // goes to the error listener and its "Could not connect" toast.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so every send reaches the server instead of reusing a stored reply.
        postRequest.setShouldCache(false);
        // Adding request to request queue
        MyApplication.getInstance().addToReqQueue(postRequest);
    }
    /**
     * Posts the notification with both listeners empty, so its reply and any error are ignored and
     * the user is not told whether it went through.
     */
    public void sendnotification()
    {
        StringRequest postRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_NOTIFICATION_ON_VIDEO,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("standard_id", standard_id);
                params.put("section_id", section_id);
                params.put("notice_title", vo_title);
                params.put("teacher_name", new PrefManager(getActivity()).getFirstName());
                // Reads the subject spinner when Volley builds the body, which relies on the
                // selection still being there after the form was cleared.
                params.put("subject_name", sp_subject.getSelectedItem().toString());
                return params;
            }
        };
        // Allows 90 seconds with zero retries, so the notification is tried only once.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(90000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postRequest.setShouldCache(false);
        // Adding request to request queue
        MyApplication.getInstance().addToReqQueue(postRequest);
    }

    /**
     * Shows a success dialog that cannot be cancelled by back press or outside touch, so only the
     * OK button closes it.
     */
    public void OpenDialog(String tittle, String message) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvsure = (TextView) dialog.findViewById(R.id.tvsure);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
        ImageView ivAlert = (ImageView) dialog.findViewById(R.id.ivalert);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);

        // Glide loads the check mark drawable into the dialog icon, so the image is the same for
        // every title and message.
        Glide.with(getActivity()).load(R.drawable.check_mark)
                .into(ivAlert);
        tvsure.setText(tittle);
        tv_msg.setText(message);
        dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
