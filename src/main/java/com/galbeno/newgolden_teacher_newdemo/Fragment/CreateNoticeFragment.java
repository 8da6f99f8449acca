/*
 * Lets a teacher compose a notice and send it to one class and section, together with up to three
 * optional pictures. Class names come from the local SQLite database, and picking a class loads
 * that class's sections into the second spinner. Pictures pass through a permission check, a
 * bottom-sheet picker, a size check and a preview dialog, and are then stored as Base64 PNG
 * strings in three slot fields. The create button validates the form and posts it to the server;
 * on success it clears the form and starts a second request that triggers a notification. The
 * spinner listeners write standard_id and section_id, and createNotice and sendnotification read
 * them later, so a class and section must be chosen before sending.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.Classes.Utils;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.R;
import com.ixrerix.widget.MultiSpinner;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class CreateNoticeFragment extends Fragment {
    /**
     * Image slots, each paired with one picker button: iv_notice_image is slot "1",
     * iv_notice_imageOne is slot "2" and iv_notice_imageTwo is slot "3".
     */
    ImageView iv_notice_image,iv_notice_imageOne,iv_notice_imageTwo;
    Button btn_create,btn_select_image,btn_select_imageOne,btn_select_imageTwo;
    EditText et_notice_detail, et_date, et_notice_title;
    Spinner sp_student_list, sp_section, sp_class;
    KProgressHUD hud;
    LinearLayout ll_student_list, ll_section,ll_class;
    /**
     * NoticeDate is set by the date picker in yyyy-MM-dd form. standard_id and section_id are only
     * assigned when a real class or section is picked and stay null until then; both requests send
     * them.
     */
    String NoticeDate = "", student_id, section_id, standard_id;
    /**
     * Holds the most recently picked picture after it is scaled to 900 by 900. The preview
     * dialog's OK button encodes whatever this field holds at click time, and each new pick
     * overwrites it.
     */
    Bitmap bitmap;
    SQLiteDB sqLiteDB;
    /**
     * Parallel lists: position i of a names list matches position i of its id list, and after a
     * successful load position 0 holds a placeholder in both.
     */
    List<String> listStandards, listSectionNames, listStudentName, listSectionId, listStudentId, listStandardID;
    Cursor cursor, cursor1, cursor2, cursor3;
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;
    View v;
    /**
     * Adapter for the multi-select student spinner, assigned in getStudentList and read by
     * onSelectedListener. Local variables named adapter in onCreateView and getSectionInfo hide
     * this field inside those methods.
     */
    private ArrayAdapter<String> adapter;
    Uri selectedUri;
    private MultiSpinner spinner;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * One Base64 PNG string per image slot. An empty string means the slot has no picture, and it
     * is sent to the server as an empty value.
     */
    String encodedProfilePhotoString = "",encodedProfilePhotoStringOne = "",encodedProfilePhotoStringTwo = "";

    /**
     * Copy of the notice title without apostrophes, taken when createNotice starts.
     * sendnotification reads this copy because the title field has already been cleared by the
     * time it runs.
     */
    String at_title = "";


    /**
     * Called with one flag per adapter item, where flag i belongs to item i. It joins the chosen
     * names with trailing spaces; for example, flags {false, true, true} over [Select Student, A,
     * B] show "A B ".
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {
        public void onItemsSelected(boolean[] selected) {

            // Do something here with the selected items
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < selected.length; i++) {
                if (selected[i] == true) {
                    // Reads the field adapter, so this only works after getStudentList has
                    // assigned it.
                    sb.append(adapter.getItem(i)).append(" ");
                }
            }
            Toast.makeText(getActivity(), sb.toString(), Toast.LENGTH_SHORT).show();

        }
    };

    public CreateNoticeFragment() {
        // Required empty public constructor
    }

    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_create_notice, container, false);
        // Must run before the query below, because it opens sqLiteDatabaseRead and creates the
        // lists that are filled here.
        initView(v);
        spinner = v.findViewById(R.id.spinnerMulti);

        //get class info
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        // Grouping by standard_name lists each class name once, with one id kept for each name.
        if (cursor.moveToFirst()) {
            do {

                String id = cursor.getString(0);
                String standard_name = cursor.getString(1);

                listStandards.add(standard_name);
                listStandardID.add(id);

            } while (cursor.moveToNext());

            // The placeholder goes to index 0 of both lists so they stay aligned. It is only added
            // when at least one row exists, so an empty table leaves the class spinner empty.
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");
        }
        cursor.close();

        // Binds the class names to the class spinner; position i here is position i in
        // listStandardID.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listStandards);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(adapter);

        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Writes the selected id to preferences at once with commit, even when the
                // placeholder id is selected.
                editor.putString("standard_id", "" + listStandardID.get(i)).commit();

                // The placeholder is recognised by its text. A real class records its id, reloads
                // the sections for it and shows the section row.
                if (!listStandards.get(i).equals("Select Class")) {
                    // Stages the same value on the shared editor without writing it; it is stored
                    // by the next commit on this editor.
                    editor.putString("standard_id", "" + listStandardID.get(i));
                    standard_id = "" + listStandardID.get(i);
                    getSectionInfo(listStandardID.get(i));
                    ll_section.setVisibility(View.VISIBLE);

                } else {
                    // Choosing the placeholder hides the rows below it, but standard_id keeps any
                    // earlier value.
                    ll_section.setVisibility(View.GONE);
                    ll_student_list.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                // Runs when the spinner loses its selection, for example when its adapter becomes
                // empty.
                ll_section.setVisibility(View.GONE);
                ll_student_list.setVisibility(View.GONE);

                Toast.makeText(getActivity(), "Select Standard First", Toast.LENGTH_SHORT).show();

            }
        });



        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Same pattern as the class spinner: the section id, placeholder included, is
                // committed to preferences straight away.
                editor.putString("section_id", "" + listSectionId.get(i)).commit();

                if (!listSectionNames.get(i).equals("Select Section")) {
                    editor.putString("section_id", "" + listSectionId.get(i));
                    // Only a real section sets section_id, which createNotice and sendnotification
                    // send later.
                    section_id = "" + listSectionId.get(i);
                } else {
                    ll_student_list.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

                ll_student_list.setVisibility(View.GONE);
            }
        });


        // The date field is filled only through the picker; clicking it opens the dialog.
        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateFunction();
            }
        });

        // Checks run in order: class, section, date, title, then detail. The first check that
        // fails stops the click, so createNotice only runs when all of them pass.
        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItem returns null when the spinner has no items, so toString throws.
                // The catch treats that the same as the placeholder being selected.
                try {
                    if (sp_class.getSelectedItem().toString().equals("Select Class")) {
                        Toast.makeText(getActivity(), "Please Select Class", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Please Select Class", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The section spinner is empty until a class with sections is chosen; the catch
                // covers that case.
                try {
                    if (sp_section.getSelectedItem().toString().equals("Select Section")) {
                        Toast.makeText(getActivity(), "Please Select Section", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Please Select Section", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Each empty field gets an error and focus. Only the first empty field is flagged
                // on each click.
                if (et_date.getText().toString().length() == 0) {
                    et_date.setError(getString(R.string.date_error));
                    et_date.requestFocus();
                } else if (et_notice_title.getText().toString().length() == 0) {
                    et_notice_title.setError(getString(R.string.empty));
                    et_notice_title.requestFocus();
                } else if (et_notice_detail.getText().toString().length() == 0) {
                    et_notice_detail.setError(getString(R.string.empty));
                    et_notice_detail.requestFocus();
                } else {
                    createNotice();
                }
            }
        });


        // The slot number passed here decides which image view and which encoded string the picked
        // picture fills.
        btn_select_imageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker("2");
            }
        });

        btn_select_imageTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker("3");
            }
        });

        btn_select_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker("1");
            }
        });

        return v;
    }

    /**
     * Clears both section lists, reloads them for the given class id and sets a new adapter, which
     * also resets the section spinner's selection.
     */
    public void getSectionInfo(String standard_id) {
        listSectionNames.clear();
        listSectionId.clear();

        // The class id is passed as a bound argument, and grouping by section_name lists each
        // section name once.
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{String.valueOf(standard_id)});
        if (cursor1.moveToFirst()) {
            do {

                String s_id = cursor1.getString(0);
                String s_name = cursor1.getString(1);

                listSectionNames.add(s_name);
                listSectionId.add(s_id);

            } while (cursor1.moveToNext());

            // As with classes, the placeholder is added only when rows were found. A class without
            // sections leaves the spinner empty, and the create button's null check stops the
            // send.
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");
        }
        cursor1.close();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listSectionNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(adapter);
    }

    /**
     * Posts class id, section id and access token to the student endpoint, then fills both the
     * single-choice and the multi-choice student spinners from the JSON reply.
     */
    public void getStudentList(final String std_id, final String sec_id) {
        hud.show();

        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_GET_STUDENTS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress indicator is dismissed first, so it closes on every reply,
                        // including one that fails to parse.
                        hud.dismiss();
                        listStudentName.clear();
                        listStudentId.clear();
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            // getJSONArray throws when the key is missing. The catch below then
                            // leaves both student lists empty, because they were cleared just
                            // above.
                            JSONArray student_details = mainObject.getJSONArray("student_details");

                            // Only stud_id and name are kept, but all six fields are read. If any
                            // one is missing, getString throws and parsing stops partway through.
                            for (int i = 0; i < student_details.length(); i++) {

                                JSONObject c = student_details.getJSONObject(i);
                                String studentid = c.getString("stud_id");
                                String studentName = c.getString("name");
                                String gender = c.getString("gender");
                                String rollNo = c.getString("roll_no");
                                String standard = c.getString("standard");
                                String section = c.getString("section");

                                listStudentName.add( studentName);
                                listStudentId.add(studentid);

                            }

                            // Added after the loop, so an empty student_details array still gives
                            // a one-item list holding just the placeholder.
                            listStudentName.add(0, "Select Student");
                            listStudentId.add(0, "Select Student Id");

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listStudentName);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            // Both adapters wrap the same listStudentName instance, so both
                            // spinners show the same names, placeholder included.
                            CreateNoticeFragment.this.adapter = new ArrayAdapter<String>(getActivity(),
                                    android.R.layout.simple_spinner_item, listStudentName);

                            spinner.setSelected(true);

                            // Passing onSelectedListener means each confirmed multi-selection
                            // shows the chosen names as a toast.
                            spinner.setAdapter(CreateNoticeFragment.this.adapter, false, onSelectedListener);

                            sp_student_list.setAdapter(adapter);

                        } catch (JSONException e) {
                            hud.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();

                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("std_id", std_id);
                params.put("sec_id", sec_id);
                // The access token is read from PrefManager when Volley builds the body, not when
                // this method is called.
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());

                return params;
            }
        };

        // Timeout of 30000 ms with zero retries, so the request gets exactly one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding request to volley request queue
        request.setShouldCache(false);

        // Queued on the application-wide request queue; Volley delivers the listener callbacks on
        // the main thread.
        MyApplication.getInstance().addToReqQueue(request);

    }

    /**
     * Opens a date picker that starts on today and rejects past days, then writes the chosen date
     * into et_date as yyyy-MM-dd.
     */
    public void dateFunction() {
        final Calendar myCalendar = Calendar.getInstance();
        int crnt_year = myCalendar.get(Calendar.YEAR);
        final int crnt_month = myCalendar.get(Calendar.MONTH);
        int crnt_day = myCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                // monthOfYear is zero-based, hence the +1. For example, dayOfMonth 5 and
                // monthOfYear 2 give "5/3/" followed by the year.
                String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;

                String inputPattern = "dd/MM/yyyy";
                String outputPattern = "yyyy-MM-dd";

                SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);

                Date date1 = null;
                try {
                    // The dd/MM/yyyy pattern still accepts single-digit day and month values such
                    // as "5/3". If parsing fails, date1 stays null.
                    date1 = inputFormat.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");

                // Reformats to yyyy-MM-dd, so the "5/3" example becomes year-03-05. This is the
                // text shown in et_date and sent as notice_date.
                NoticeDate = format1.format(date1);

                et_date.setText(NoticeDate);
            }
        }, crnt_year, crnt_month, crnt_day);
        // The minimum is now minus one second, so today can still be picked and all earlier days
        // are disabled.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();

    }

    /**
     * Posts the notice with its class, section, date, text, teacher details and the three image
     * strings. On success it resets the form and starts the notification request.
     */
    public void createNotice() {
        // Captured before the request because the title field is cleared on success, and
        // sendnotification needs the title afterwards.
        at_title = et_notice_title.getText().toString().replace("'","");
        hud.show();

        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_CREATE_NOTICE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();

                        try {
                            final JSONObject mainObject = new JSONObject(response);

                            Log.i("", "onResponse: "+ mainObject.toString());

                            // Success means the "success" value reads as "1". getString also turns
                            // a numeric 1 into "1", so either form matches.
                            if (mainObject.getString("success").equals("1")) {
                                OpenDialog("Success!", "Notice send successfully!");
                                // Clearing the slot strings keeps the next notice from sending
                                // these pictures again. The spinners are not reset, so standard_id
                                // and section_id stay set for sendnotification.
                                encodedProfilePhotoString = "";
                                encodedProfilePhotoStringOne = "";
                                encodedProfilePhotoStringTwo = "";

                                et_notice_title.setText("");
                                et_notice_detail.setText("");
                                et_date.setText("");

                                iv_notice_image.setImageDrawable(getResources().getDrawable(R.drawable.gallery));
                                iv_notice_imageTwo.setImageDrawable(getResources().getDrawable(R.drawable.gallery));
                                iv_notice_imageOne.setImageDrawable(getResources().getDrawable(R.drawable.gallery));

                                // sendnotification only builds a request and adds it to the queue;
                                // the network work itself runs on Volley's threads.
                                Thread t = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendnotification();
                                    }
                                });
                                t.start();
                            } else {
                                hud.dismiss();
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            hud.dismiss();
                            e.printStackTrace();
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Could not create notice", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();

                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Volley calls this when it builds the request body, so every value is read at
                // that moment from the fields and views.
                Map<String, String> params = new HashMap<>();

                params.put("standard_id", standard_id);
                params.put("standard", sp_class.getSelectedItem().toString());
                params.put("section_id", section_id);
                params.put("section_name", sp_section.getSelectedItem().toString());
                params.put("notice_date", et_date.getText().toString());
                // Apostrophes are removed from the title and the description before sending,
                // matching at_title.
                params.put("notice_title", et_notice_title.getText().toString().replace("'",""));
                params.put("notice_description", et_notice_detail.getText().toString().replace("'",""));

                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("teacher_name", new PrefManager(getActivity()).getFirstName());

                // The three image fields are always sent; slots without a picture send an empty
                // string.
                params.put("encoded_string", encodedProfilePhotoString);

                params.put("encoded_stringOne", encodedProfilePhotoStringOne);

                params.put("encoded_stringTwo", encodedProfilePhotoStringTwo);

                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());

                return params;
            }
        };

        // One attempt with a 30000 ms timeout, the same policy as the student request.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding request to volley request queue
        request.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(request);

    }

    /**
     * Sends class id, section id and the saved title to the notification endpoint. The reply is
     * only logged, and errors are ignored without telling the user.
     */
    public void sendnotification() {

        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_NOTIFICATION_ON_NOTICE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.v("gggggg", "hhhgggggggg");
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("standard_id", standard_id);
                params.put("section_id", section_id);
                // Uses at_title rather than the title field, because the field was emptied just
                // before this request was started.
                params.put("notice_title", at_title);

                return params;
            }
        };

        // Longer timeout of 90000 ms, still with zero retries.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding request to volley request queue
        request.setShouldCache(false);

        MyApplication.getInstance().addToReqQueue(request);

    }

    /**
     * Creates the progress indicator, finds the views, opens the database, gets the preferences
     * editor and creates the empty lists. onCreateView relies on all of these being ready before
     * it queries classes.
     */
    public void initView(View view) {
        // The indicator is cancellable, so the user can close it while a request is still running.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        btn_create = view.findViewById(R.id.btn_create);
        et_notice_title = view.findViewById(R.id.et_notice_title);
        et_notice_detail = view.findViewById(R.id.et_notice_detail);
        et_date = view.findViewById(R.id.et_date);

        sp_student_list = view.findViewById(R.id.sp_student_list);
        sp_class = view.findViewById(R.id.sp_class);
        sp_section = view.findViewById(R.id.sp_section);

        ll_section = view.findViewById(R.id.ll_section);
        ll_student_list = view.findViewById(R.id.ll_student_list);
        ll_class = view.findViewById(R.id.ll_class);

        sqLiteDB = new SQLiteDB(getActivity());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        // The read handle is the one used by the class and section queries.
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This single editor is shared by the class and section spinner listeners.
        editor = preferences.edit();

        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();
        listStudentName = new ArrayList<>();
        listStudentId = new ArrayList<>();

        btn_select_imageOne = view.findViewById(R.id.btn_select_imageOne);
        btn_select_imageTwo = view.findViewById(R.id.btn_select_imageTwo);
        btn_select_image = view.findViewById(R.id.btn_select_image);

        iv_notice_imageOne = view.findViewById(R.id.iv_notice_imageOne);
        iv_notice_imageTwo = view.findViewById(R.id.iv_notice_imageTwo);
        iv_notice_image = view.findViewById(R.id.iv_notice_image);

        // Sets the title of the host activity, which must be attached while the view is being
        // created.
        getActivity().setTitle("Create Notice");
    }

    /**
     * Shows a dialog that only the OK button can close, because back-press and outside touches are
     * disabled. It always shows the check-mark image, whatever the message.
     */
    public void OpenDialog(String msg1, String msg2) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvsure = dialog.findViewById(R.id.tvsure);
        TextView tv_msg = dialog.findViewById(R.id.tv_msg);
        ImageView ivalert = dialog.findViewById(R.id.ivalert);

        Button btn_ok = dialog.findViewById(R.id.btn_ok);

        Glide.with(getActivity()).load(R.drawable.check_mark).into(ivalert);

        tvsure.setText(msg1);
        tv_msg.setText(msg2);

        dialog.show();
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Flow: the storage permission check opens a bottom-sheet picker. The picked file is
     * size-checked, decoded, scaled and previewed, and the OK button writes it into the slot named
     * by imageNumber ("1", "2" or "3").
     */
    private void showImagePicker(final String imageNumber) {

        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {

                TedBottomPicker.Builder bottomSheetDialogFragment = new TedBottomPicker.Builder(getActivity())
                        .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(final Uri uri) {
                                Log.d("ted", "uri: " + uri);
                                Log.d("ted", "uri.getPath(): " + uri.getPath());

                                try {

                                    long fileSizeInKB = 0;
                                    // A null MIME type is handled as a file URI and sized with
                                    // File.length. Otherwise the size comes from the content
                                    // provider's OpenableColumns.SIZE column. Both give bytes.
                                    if (getActivity().getContentResolver().getType(uri) == null) {
                                        File file = new File(uri.getPath());
                                        fileSizeInKB = file.length();
                                    } else {

                                        Cursor returnCursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);

                                        // Only the first row is read, since a single URI describes
                                        // one file.
                                        returnCursor.moveToFirst();

                                        fileSizeInKB = returnCursor.getLong(sizeIndex);
                                        returnCursor.close();
                                    }

                                    // The byte count divided by 1024 gives kilobytes, and the
                                    // limit of 20000 KB is about 20 MB, as the toast says. For
                                    // example, 5242880 bytes gives 5120, which is accepted.
                                    if (fileSizeInKB / 1024 <= 20000) {
                                        final Dialog dialog = new Dialog(getActivity());
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.dialog_change_profile_photo);
                                        dialog.setCanceledOnTouchOutside(false);

                                        ImageView ivSelectedProfilePhoto = dialog.findViewById(R.id.ivSelectedProfilePhoto);
                                        Button dgBtnCancel = dialog.findViewById(R.id.dgBtnCancel);
                                        Button dgBtnOk = dialog.findViewById(R.id.dgBtnOk);

                                        InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                                        // The stream is decoded with options from
                                        // Utils.scaledDecodeOptions for a target of 900. The
                                        // result is then stretched to exactly 900 by 900, whatever
                                        // the original aspect ratio.
                                        bitmap = BitmapFactory.decodeStream(inputStream, null, Utils.scaledDecodeOptions(getActivity().getContentResolver(), uri, 900));
                                        inputStream.close();
                                        bitmap = Bitmap.createScaledBitmap(bitmap, 900, 900, true);

                                        // Records the last picked URI.
                                        selectedUri = uri;

                                        // The preview loads from the URI, not from the scaled
                                        // bitmap.
                                        Glide.with(getActivity()).load(uri).into(ivSelectedProfilePhoto);

                                        dgBtnCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });

                                        // OK shows the picture in the slot's image view and stores
                                        // the encoded bitmap in that slot's string. Cancel just
                                        // closes the dialog and leaves the slot unchanged.
                                        dgBtnOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                if (imageNumber.equals("1")){
                                                    Glide.with(getActivity()).load(uri).into(iv_notice_image);

                                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                                                    // PNG is lossless, so Bitmap.compress ignores the
                                                    // quality value of 60. Base64.DEFAULT adds line
                                                    // breaks to the encoded text.
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 60, byteArrayOutputStream);
                                                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                                                    encodedProfilePhotoString = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                                }else if (imageNumber.equals("2")){
                                                    Glide.with(getActivity()).load(uri).into(iv_notice_imageOne);

                                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 60, byteArrayOutputStream);
                                                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                                                    encodedProfilePhotoStringOne = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                                }else if (imageNumber.equals("3")){

                                                    Glide.with(getActivity()).load(uri).into(iv_notice_imageTwo);

                                                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 60, byteArrayOutputStream);
                                                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                                                    encodedProfilePhotoStringTwo = Base64.encodeToString(byteArray, Base64.DEFAULT);

                                                }
                                                dialog.dismiss();
                                            }
                                        });

                                        // Makes the preview dialog full width; the height wraps
                                        // its content.
                                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        dialog.show();

                                    } else {
                                        // Files over the limit get only this toast, and no dialog
                                        // is shown.
                                        Toast.makeText(getActivity(), "Please select photo less than 20 MB in size.", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // Any failure, such as an unreadable stream or a null cursor,
                                    // is only printed; the pick is dropped and the user sees no
                                    // message.
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setTitle("Select Profile Photo")
                        .setPeekHeight(getResources().getDisplayMetrics().heightPixels / 2);

                // The picker is built and shown only inside the granted callback, so it never
                // opens without the permission.
                bottomSheetDialogFragment.create().show(getFragmentManager());
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(getActivity(), "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };

        // Asks for WRITE_EXTERNAL_STORAGE and then calls permissionListener. A refusal shows the
        // denied message, then the toast from onPermissionDenied.
        new TedPermission(getActivity())
                .setPermissionListener(permissionListener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }
    /**
     * Encodes the field bitmap as PNG and Base64 on a background thread into the slot "1" string
     * only. The post-execute step does nothing.
     */
    private class EncodePhoto extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.PNG, 60, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            encodedProfilePhotoString = Base64.encodeToString(byteArray, Base64.DEFAULT);

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }
}
