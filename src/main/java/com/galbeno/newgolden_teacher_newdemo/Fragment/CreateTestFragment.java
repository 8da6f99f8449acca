/*
 * Runs a screen where a teacher creates a test: class, section and subject come from local SQLite
 * tables, and the date, title, detail and maximum marks are typed in, then everything is posted to
 * a server with Volley. onCreateView calls initView to bind views and open the database, wires the
 * click handlers, fills the class spinner, and then lets each class choice refill the section and
 * subject spinners. The chosen ids are kept in the standard_id, section_id and subject_id fields
 * and also written to default SharedPreferences. createTest reads those fields and the form text
 * when the request body is built. A picked image is scaled to 300x300 and Base64-encoded in the
 * background into encodedProfilePhotoString, which goes out with the same request.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.Manifest;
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import org.json.JSONObject;

public class CreateTestFragment extends Fragment {

    View v;
    EditText et_date, et_test_title, et_test_detail;
    Button btn_create;
    LinearLayout ll_class, ll_section, ll_subject;
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;
    Cursor cursor, cursor1, cursor2, cursor3;
    ProgressBar p_bar;
    Spinner sp_class, sp_section, sp_subject;
    /**
     * Each name list is paired with the id list of the same index; when a query returns rows,
     * index 0 of both holds a placeholder, so a spinner position maps straight to its id.
     */
    List<String> listStandards, listSectionNames, listSubjectNames, listStandardID, listSectionId, listSubjectID;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * The ids stay "" until a real item is picked and are sent as they stand in getParams;
     * TestDate holds the last date chosen in the picker.
     */
    String standard_id = "", section_id = "", subject_id = "", TestDate = "";
    /**
     * Holds the picked photo after it is scaled to 300x300; EncodePhoto reads it on a background
     * thread.
     */
    Bitmap bitmap;
    /**
     * Stays "" until EncodePhoto finishes, and is reset to "" after a successful create so the
     * next test does not carry the old image.
     */
    String encodedProfilePhotoString = "";
    KProgressHUD hud;
    ImageView iv_test_image;
    Button btn_select_image;
    Uri selectedUri;
    EditText et_test_mark;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_create_test, container, false);
        // initView has to run first because it opens sqLiteDatabaseRead and creates the lists that
        // the query below fills; without it these lines throw a NullPointerException.
        initView(v);
        onClick();

        // GROUP BY standard_name gives one row per distinct name, and SQLite takes the id from one
        // of the grouped rows.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        if (cursor.moveToFirst()) {
            do {
                String standard_id = cursor.getString(0);
                String standard_name = cursor.getString(1);
                listStandards.add(standard_name);
                listStandardID.add(standard_id);
            } while (cursor.moveToNext());

            // Placeholders are added only when at least one row came back, so rows A(5) and B(7)
            // give ["Select Class","A","B"] and ["select Id","5","7"]. On an empty table both
            // lists stay empty, the spinner has no items, and the create button reports "Please
            // Select Class".
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");
        }

        cursor.close();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listStandards);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(dataAdapter);
        // Attaching the listener also reports the first position once the spinner lays out; at the
        // placeholder only the preference write happens and no sections or subjects are loaded.
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The id for every position, placeholder included, is committed here before the
                // placeholder check.
                editor.putString("standard_id", "" + listStandardID.get(position)).commit();
                if (!listStandards.get(position).equals("Select Class")) {
                    editor.putString("standard_id", "" + listStandardID.get(position));
                    standard_id = "" + listStandardID.get(position);
                    // Both loaders replace their spinner's adapter, so the section and subject
                    // spinners go back to their first item, the placeholder, each time the class
                    // changes.
                    getSectionInfo(listStandardID.get(position));
                    getSubjectList(listStandardID.get(position));
                    ll_section.setVisibility(View.VISIBLE);
                    ll_subject.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Hides the dependent rows and prompts the user when the spinner reports no
                // selection at all.
                ll_section.setVisibility(View.GONE);
                ll_subject.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Select Standard First", Toast.LENGTH_SHORT).show();
            }
        });

        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Same pattern as the class spinner: the raw id is committed first, then the field
                // is updated only for a real section.
                editor.putString("section_id", "" + listSectionId.get(position)).commit();
                if (!listSectionNames.get(position).equals("Select Section")) {
                    editor.putString("section_id", "" + listSectionId.get(position));
                    // The field keeps its last real value if the user later goes back to the
                    // placeholder; the create button checks the spinner text, so no request is
                    // sent in that state.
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

                if (!listSubjectNames.get(position).equals("Select Subject")) {
                    // This put is staged on the shared editor without its own commit, so it
                    // reaches preferences only when a later commit on the same editor runs.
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

    /**
     * The date field opens a picker on click. The create button checks class, section, subject,
     * date, detail, title and marks in that order and stops at the first failure with a toast or a
     * field error.
     */
    public void onClick() {
        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateFunction();
            }
        });
        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getSelectedItem returns null on an empty adapter, so toString throws; the catch
                // treats that the same as the placeholder being selected.
                try {
                    if (sp_class.getSelectedItem().toString().equals("Select Class")) {
                        Toast.makeText(getActivity(), "Please Select Class", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                catch (Exception e) {
                    Toast.makeText(getActivity(), "Please Select Class", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    if (sp_section.getSelectedItem().toString().equals("Select Section")) {
                        Toast.makeText(getActivity(), "Please Select Section", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                catch (Exception e) {
                    Toast.makeText(getActivity(), "Please Select Section", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    if (sp_subject.getSelectedItem().toString().equals("Select Subject")) {
                        Toast.makeText(getActivity(), "Please Select Subject", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                catch (Exception e) {
                    // This message appears when the selected class has no subject rows and the
                    // subject spinner is empty.
                    Toast.makeText(getActivity(), "Subject not assign", Toast.LENGTH_SHORT).show();
                    return;
                }



                // The date field is filled only through dateFunction, and an empty value blocks
                // the submit.
                if (et_date.getText().toString().length() == 0) {
                    et_date.setError(getString(R.string.date_error));
                    et_date.requestFocus();
                    return;
                }

                if (et_test_detail.getText().toString().length() == 0) {
                    et_test_detail.setError(getString(R.string.empty));
                    et_test_detail.requestFocus();
                    return;
                }

                if (et_test_title.getText().toString().length() == 0) {
                    et_test_title.setError(getString(R.string.empty));
                    et_test_title.requestFocus();
                    return;
                }

                // Trimming makes a marks value of only spaces count as empty.
                if (et_test_mark.getText().toString().trim().length() == 0) {
                    et_test_mark.setError(getString(R.string.empty));
                    et_test_mark.requestFocus();
                    return;
                }

                try {
                    // "0" and "00" both parse to zero and are rejected. Text that does not parse
                    // as an int, such as "ten" or a number too large for int, throws; the
                    // exception is swallowed and createTest runs with the raw text.
                    if (Integer.parseInt(et_test_mark.getText().toString().trim()) == 0) {
                        Toast.makeText(getActivity(), "Maximum marks can not be Zero ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                catch (Exception e) {

                }
                createTest();
            }
        });
    }

    /**
     * Shows the progress HUD, then posts the form as form parameters to URL_CREATE_TEST. A
     * "success" value of "1" shows the success dialog and clears the text fields, but the spinners
     * keep their choices. Any other value shows the duplicate-test toast, and a transport failure
     * shows "Could not connect".
     */
    public void createTest() {
        hud.show();
        final StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, ConnectionUtils.URL_CREATE_TEST, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();
                try {

                    hud.dismiss();
                    Log.i("", "SendAssignment: " + response);
                    // A body that is not JSON or has no "success" key throws into the catch below.
                    // That catch logs and shows a message to the user.
                    JSONObject jsonObject = new JSONObject(response);

                    Log.i("", "SendAssignment1: " + jsonObject.toString());
                    // getString throws if the key is missing, and the catch below turns that into
                    // the "Could not create test" toast.
                    if (jsonObject.getString("success").equals("1")) {
                        OpenDialog("Success!", "Test successfully created!");
                        encodedProfilePhotoString = "";
                        et_date.setText("");
                        et_test_detail.setText("");
                        et_test_title.setText("");
                        et_test_mark.setText("");
                    } else {
                        // The response can arrive after the fragment has left its activity, so the
                        // toast is shown only while getActivity is non-null.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Test for this subject already created on selected date", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    hud.dismiss();
                    e.printStackTrace();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Could not create test", Toast.LENGTH_SHORT).show();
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
                // Volley calls this when it builds the request body, so the fields and views are
                // read at that moment rather than when createTest was called.
                Map<String, String> map = new HashMap<>();
                map.put("teacher_id", new PrefManager(getActivity()).getUserID());
                map.put("standard_id", standard_id);
                // The visible spinner texts are sent alongside their ids, and any placeholder has
                // already been rejected by the button checks.
                map.put("standard", sp_class.getSelectedItem().toString());
                map.put("section_id", section_id);
                map.put("section_name", sp_section.getSelectedItem().toString());
                map.put("subject_id", subject_id);
                map.put("subject_name", sp_subject.getSelectedItem().toString());
                map.put("testDate_date", et_date.getText().toString());
                // Single quotes are removed from detail and title, so "Term's test" is sent as
                // "Terms test".
                map.put("test_detail", et_test_detail.getText().toString().replace("'", ""));
                map.put("test_title", et_test_title.getText().toString().replace("'", ""));
                map.put("teacher_name", new PrefManager(getActivity()).getFirstName());
                // Sent as "" when no image was picked or when EncodePhoto has not finished yet.
                map.put("encoded_string", encodedProfilePhotoString);
                map.put("test_mark", et_test_mark.getText().toString());
                map.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                return map;
            }
        };
        // A 30 second timeout with zero retries means a timed-out create is sent only once and
        // goes straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // Turns off the response cache, so every create gets a new answer from the server.
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * Opens a date picker set to today and writes the chosen day into et_date as yyyy-MM-dd;
     * TestDate keeps the same text.
     */
    public void dateFunction() {
        final Calendar newCalender = Calendar.getInstance();
        int mYear, mMonth, mDay;
        mYear = newCalender.get(Calendar.YEAR);
        mMonth = newCalender.get(Calendar.MONTH);
        mDay = newCalender.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog StartTime = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Builds an unpadded string and parses it with dd/MM/yyyy, which also accepts
                // single digits. Day 5 and month index 2 of year Y give "5/3/Y", and sdf2 turns
                // that into "Y-03-05".
                String dateString = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
                Date date = null;
                try {
                    date = sdf1.parse(dateString);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                TestDate = sdf2.format(date);
                et_date.setText(TestDate);
            }
        }, mYear, mMonth, mDay);
        // The minimum is set one second before now, so days before today are disabled while today
        // stays selectable.
        StartTime.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        StartTime.show();
    }

    /**
     * Rebuilds the subject spinner for one class: it clears both lists, loads one row per distinct
     * subject name, puts the placeholder at index 0 when rows exist, and sets a new adapter. With
     * no rows the spinner is left empty, and submit then reports that no subject is assigned.
     */
    public void getSubjectList(String standard_id) {

        listSubjectNames.clear();
        listSubjectID.clear();
        // The class id is bound as a query argument, not joined into the SQL text.
        cursor2 = sqLiteDatabaseRead.rawQuery("select subject_id,subject_name from subjects where standard_id=? group by subject_name", new String[]{String.valueOf(standard_id)});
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

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listSubjectNames);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_subject.setAdapter(dataAdapter2);

    }

    /**
     * Rebuilds the section spinner for one class in the same way as getSubjectList. With no
     * section rows it stays empty, and submit then asks for a section.
     */
    public void getSectionInfo(String std_id) {
        listSectionNames.clear();
        listSectionId.clear();
        // One row per distinct section name for the given class, with the id taken from one of the
        // grouped rows.
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{String.valueOf(std_id)});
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

        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listSectionNames);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(dataAdapter1);
    }


    /**
     * Prepares everything the other methods use: the cancellable progress HUD, the activity title,
     * all view references, two database handles from one SQLiteDB helper, the preferences editor,
     * and six empty lists.
     */
    public void initView(View v) {
        hud = KProgressHUD.create(getActivity()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel("Loading...").setDetailsLabel("Please wait...").setCancellable(true).setAnimationSpeed(1).setDimAmount(0.5f);
        getActivity().setTitle("Create Test");
        btn_create = v.findViewById(R.id.btn_create);
        et_test_title = v.findViewById(R.id.et_test_title);
        et_test_detail = v.findViewById(R.id.et_test_detail);
        et_date = v.findViewById(R.id.et_date);
        sp_class = v.findViewById(R.id.sp_class);
        sp_section = v.findViewById(R.id.sp_section);
        sp_subject = v.findViewById(R.id.sp_subject);
        ll_class = v.findViewById(R.id.ll_class);
        ll_section = v.findViewById(R.id.ll_section);
        ll_subject = v.findViewById(R.id.ll_subject);

        sqLiteDB = new SQLiteDB(getActivity());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        p_bar = v.findViewById(R.id.p_bar);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();
        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();
        listSubjectNames = new ArrayList<>();
        listSubjectID = new ArrayList<>();
        et_test_mark = v.findViewById(R.id.et_test_mark);

    }

    /**
     * Closes both database handles with the view; if the view is created again, initView opens new
     * handles before any query runs.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sqLiteDatabaseRead != null && sqLiteDatabaseRead.isOpen()) {
            sqLiteDatabaseRead.close();
        }
        if (sqLiteDatabaseWrite != null && sqLiteDatabaseWrite.isOpen()) {
            sqLiteDatabaseWrite.close();
        }
    }

    /**
     * Shows a non-cancellable dialog with a check-mark image, msg as its heading and msgtwo as its
     * body; only the OK button closes it.
     */
    public void OpenDialog(String msg, String msgtwo) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvsure = (TextView) dialog.findViewById(R.id.tvsure);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
        ImageView ivalert = (ImageView) dialog.findViewById(R.id.ivalert);
        Button tv_ok = (Button) dialog.findViewById(R.id.btn_ok);
        Glide.with(getActivity()).load(R.drawable.check_mark).into(ivalert);
        tvsure.setText(msg);
        tv_msg.setText(msgtwo);
        dialog.show();
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Asks for WRITE_EXTERNAL_STORAGE through TedPermission and, once it is granted, opens a
     * bottom-sheet image picker. A picked image of 5000 KB or less is shown in a confirm dialog,
     * and OK places it in iv_test_image and starts EncodePhoto. A larger file only gets a size
     * toast.
     */
    private void showImagePicker() {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                new TedBottomPicker.Builder(getActivity())
                        .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(final Uri uri) {
                                Log.d("ted", "uri: " + uri);
                                Log.d("ted", "uri.getPath(): " + uri.getPath());
                                long size;
                                try {
                                    // When the resolver reports no MIME type, the URI is treated
                                    // as a plain file path and its length is read from disk;
                                    // otherwise the size comes from the provider's SIZE column.
                                    if (getActivity().getContentResolver().getType(uri) == null) {
                                        File file = new File(uri.getPath());
                                        size = file.length();
                                    } else {
                                        Cursor returnCursor =
                                                getActivity().getContentResolver().query(uri, null, null, null, null);
                                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                        returnCursor.moveToFirst();
                                        size = returnCursor.getLong(sizeIndex);
                                        returnCursor.close();
                                    }

                                    // Integer division by 1024 sets the limit: 5,120,000 bytes
                                    // gives 5000 and passes, while 5,121,024 bytes gives 5001 and
                                    // is rejected.
                                    if ((size / 1024) <= 5000) {
                                        final Dialog dialog_change_profile_photo = new Dialog(getActivity());
                                        dialog_change_profile_photo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog_change_profile_photo.setContentView(R.layout.dialog_change_profile_photo);
                                        dialog_change_profile_photo.setCanceledOnTouchOutside(false);
                                        ImageView iv = dialog_change_profile_photo.findViewById(R.id.ivSelectedProfilePhoto);
                                        Button dgBtnCancel = dialog_change_profile_photo.findViewById(R.id.dgBtnCancel);
                                        Button dgBtnOk = dialog_change_profile_photo.findViewById(R.id.dgBtnOk);
                                        InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                                        // The stream is decoded with options from
                                        // Utils.scaledDecodeOptions for 300 and then closed.
                                        bitmap = BitmapFactory.decodeStream(inputStream, null, Utils.scaledDecodeOptions(getActivity().getContentResolver(), uri, 300));
                                        inputStream.close();
                                        // The result is stretched to exactly 300x300 whatever the
                                        // source's aspect ratio.
                                        bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300,true);

                                        // Keeps the URI of the last image that reached the confirm
                                        // dialog.
                                        selectedUri = uri;

                                        Glide.with(getActivity()).load(uri).into(iv);
                                        dgBtnCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog_change_profile_photo.dismiss();
                                            }
                                        });

                                        dgBtnOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                Glide.with(getActivity()).load(uri).into(iv_test_image);

                                                // Encoding runs off the main thread, and
                                                // encodedProfilePhotoString stays "" or keeps its
                                                // old value until doInBackground ends, so a submit
                                                // made sooner sends that value.
                                                new EncodePhoto().execute();

                                                dialog_change_profile_photo.dismiss();
                                            }
                                        });
                                        dialog_change_profile_photo.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                        dialog_change_profile_photo.show();
                                    } else {
                                        Toast.makeText(getActivity(), "Please select photo less than 5 MB in size.", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // Any failure while sizing, decoding or opening the dialog,
                                    // such as a null cursor or a stream error, is only printed,
                                    // and no dialog appears.
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setTitle("Select Profile Photo")
                        .setPeekHeight(getResources().getDisplayMetrics().heightPixels / 2)
                        .create().show(getFragmentManager());
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(getActivity(), "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };

        new TedPermission(getActivity())
                .setPermissionListener(permissionListener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();

    }

    /**
     * Turns the current bitmap into a Base64 string on a background thread and stores it in
     * encodedProfilePhotoString for the next request body.
     */
    private class EncodePhoto extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value of 60 and keeps full quality.
            bitmap.compress(Bitmap.CompressFormat.PNG, 60, byteArrayOutputStream);
            byte[] imageBytes = byteArrayOutputStream.toByteArray();
            // Flag 0 is Base64.DEFAULT, which puts line breaks into the encoded text.
            encodedProfilePhotoString = Base64.encodeToString(imageBytes, 0);
            return null;
        }
    }
}
