/*
 * Lets a teacher pick a class, a section and a student, choose a photo and post it as that
 * student's profile picture. Classes and sections come from the local SQLite tables standards and
 * sections, while students are fetched over Volley for the chosen class and section. Each spinner
 * list keeps a placeholder at index 0 in step with a parallel id list, and the listeners record
 * the choices in standard_id, section_id and student_id, with "0" meaning nothing chosen. A picked
 * photo is decoded into the bitmap field, confirmed in a dialog, then Base64-encoded by
 * EncodePhoto, and the send button posts whatever encoded string is stored at that moment.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.Manifest;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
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

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views, database handles and selection state are all fields, so the listeners created in
 * onCreateView and the Volley callbacks read and write the same values.
 */
public class SetStundentProfileFragment extends Fragment {

    View v;
    LinearLayout ll_class, ll_section, ll_student;
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;
    Cursor cursor, cursor1, cursor2;
    KProgressHUD hud;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Current choices sent to the server; the spinner listeners set "0" whenever a placeholder
     * entry is chosen.
     */
    String standard_id = "", section_id = "", student_id = "";
    ProgressBar p_bar;
    Spinner sp_class, sp_section, sp_student;
    /**
     * Three parallel pairs: each name list and its id list get the same insertions, including the
     * placeholder at index 0, so one spinner position indexes both lists.
     */
    List<String> listStandards, listSectionNames, listStandardID, listSectionId, listStudnetId, listStudnetname;
    Button btn_select_image, btn_send;
    ImageView iv_assignment_image;
    Uri selectedUri;
    /**
     * Last decoded photo, already stretched to 500 by 500; EncodePhoto compresses whatever this
     * holds at the moment it runs.
     */
    Bitmap bitmap;
    String encodedProfilePhotoString = "";


    public SetStundentProfileFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_set_stundent_profile, container, false);
        // Must run before the query below, because it opens the databases and creates the empty
        // lists this method fills.
        initView(v);

        // group by standard_name yields one row per distinct name; when a name is stored under
        // several ids, SQLite takes the id from one row of that group.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        if (cursor.moveToFirst()) {
            do {
                String id, name;

                id = cursor.getString(0);
                name = cursor.getString(1);
                listStandards.add(name);
                listStandardID.add(id);
            } while (cursor.moveToNext());

            // The placeholder is added only when at least one row came back, so an empty standards
            // table leaves the class spinner with no entries at all.
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");
        }
        cursor.close();

        ArrayAdapter ad = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listStandards);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(ad);
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Commits the id at position i, which at position 0 is the placeholder text
                // "select Id"; the put inside the branch below is not committed here and stays in
                // the editor until a later commit.
                editor.putString("standard_id", "" + listStandardID.get(i)).commit();
                if (!listStandards.get(i).equals("Select Class")) {

                    editor.putString("standard_id", "" + listStandardID.get(i));
                    standard_id = "" + listStandardID.get(i);
                    // Resetting section and student to "0" makes the send button refuse until a
                    // new section and student are picked for this class.
                    section_id = "0";
                    student_id = "0";
                    // Rebuilds the section spinner synchronously from the database before the
                    // section row is shown.
                    getSectionInfo(listStandardID.get(i));
                    ll_student.setVisibility(View.GONE);
                    ll_section.setVisibility(View.VISIBLE);
                } else {
                    standard_id = "0";
                    ll_student.setVisibility(View.GONE);
                    ll_section.setVisibility(View.GONE);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With no class selected, the section row is hidden so no section or student can
                // be chosen.
                ll_section.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Select Standard First", Toast.LENGTH_SHORT).show();
            }
        });

        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Same pattern as the class spinner: the id at position i is committed first,
                // placeholder included.
                editor.putString("section_id", "" + listSectionId.get(i)).commit();
                if (!listSectionNames.get(i).equals("Select Section")) {

                    editor.putString("section_id", "" + listSectionId.get(i));
                    section_id = "" + listSectionId.get(i);
                    // Starts an asynchronous request; the student row is shown at once and its
                    // spinner is filled only when the response arrives.
                    getStundentList(standard_id, section_id);
                    ll_student.setVisibility(View.VISIBLE);
                } else {
                    section_id = "0";
                    ll_student.setVisibility(View.GONE);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        sp_student.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // student_id lives only in this field and is never written to the preferences.
                if (!listStudnetname.get(i).equals("Select Student")) {


                    student_id = "" + listStudnetId.get(i);

                } else {
                    student_id = "0";

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btn_select_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the permission check and photo picker; the picked photo is not uploaded
                // until send is pressed.
                showImagePicker("1");

            }
        });


        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks go from class to section to student, so the toast names the first missing
                // choice; the photo itself is not checked here.
                if (standard_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select Standard ", Toast.LENGTH_SHORT).show();
                } else if (section_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select section ", Toast.LENGTH_SHORT).show();
                } else if (student_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please select student", Toast.LENGTH_SHORT).show();
                } else {


                    // The argument is the student_id field, the same value the request reads in
                    // getParams.
                    UpdateProfilePics(student_id);
                }
            }
        });

        return v;
    }

    /**
     * Reloads the sections of one class id from the local sections table and replaces the section
     * spinner's adapter. Both lists are cleared first so sections of an earlier class don't carry
     * over; if the class has no sections, both lists stay empty and get no placeholder.
     */
    public void getSectionInfo(String stand_id) {

        listSectionNames.clear();
        listSectionId.clear();
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{stand_id});
        if (cursor1.moveToFirst()) {
            do {
                String id, name;
                id = cursor1.getString(0);
                name = cursor1.getString(1);
                listSectionNames.add(name);
                listSectionId.add(id);
            } while (cursor1.moveToNext());

            listSectionNames.add(0, "Select Section");
            // Placeholder id text sits at index 0 to keep the id list aligned with the names shown
            // in the spinner.
            listSectionId.add(0, "Select Section Id");
        }
        cursor1.close();
        ArrayAdapter ad = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listSectionNames);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(ad);

    }

    /**
     * Builds the progress HUD, binds every view, opens the database and creates the empty lists;
     * everything onCreateView does afterwards relies on these fields being set.
     */
    public void initView(View view) {
        // The HUD is cancellable, so the user can dismiss it by hand while a request is still
        // running.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        getActivity().setTitle("Set Student Profile");

        ll_class = (LinearLayout) view.findViewById(R.id.ll_class);
        ll_section = (LinearLayout) view.findViewById(R.id.ll_section);
        ll_student = (LinearLayout) view.findViewById(R.id.ll_student);

        sqLiteDB = new SQLiteDB(getActivity());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        // Both handles come from the same SQLiteDB helper; only the read handle is queried in this
        // class.
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        p_bar = (ProgressBar) view.findViewById(R.id.p_bar);
        sp_class = (Spinner) view.findViewById(R.id.sp_class);
        sp_section = (Spinner) view.findViewById(R.id.sp_section);
        sp_student = (Spinner) view.findViewById(R.id.sp_student);
        btn_send = (Button) view.findViewById(R.id.btn_send);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // One editor is shared by the class and section listeners, so a put without commit in one
        // is saved by the next commit in the other.
        editor = preferences.edit();
        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();
        listStudnetId = new ArrayList<>();
        listStudnetname = new ArrayList<>();

        btn_select_image = (Button) view.findViewById(R.id.btn_select_image);
        iv_assignment_image = (ImageView) view.findViewById(R.id.iv_assignment_image);

    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE through TedPermission and, once it is granted, opens a
     * bottom-sheet picker; a chosen photo goes through a size check, a decode and a confirmation
     * dialog.
     */
    private void showImagePicker(String getOption) {

        PermissionListener permissionlistener = new PermissionListener() {

            @Override
            public void onPermissionGranted() {
                TedBottomPicker tedBottomPicker = new TedBottomPicker.Builder(getActivity())
                        .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(final Uri uri) {


                                Log.d("ted", "uri: " + uri);
                                Log.d("ted", "uri.getPath(): " + uri.getPath());

                                try {
                                    long fileSize = 0;

                                    // With no MIME type the uri path is treated as a plain file
                                    // path and measured directly; otherwise the size comes from
                                    // the provider's OpenableColumns.SIZE column.
                                    String mimeType = getActivity().getContentResolver().getType(uri);

                                    if (mimeType == null) {
                                        File file = new File(uri.getPath());
                                        fileSize = file.length();
                                    } else {
                                        Cursor returnCursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                                        int column_index_OpenableColumns = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                        int column_index_SIZE = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                        returnCursor.moveToFirst();

                                        fileSize = returnCursor.getLong(column_index_SIZE);
                                        returnCursor.close();
                                    }

                                    // Example: 15,728,640 bytes becomes 15360 KB and passes;
                                    // 21,000,000 bytes becomes 20507 KB and is rejected by the
                                    // 20000 limit below.
                                    fileSize = fileSize / 1024; // Get size and convert bytes into Kb.
                                    if (fileSize <= 20000) {

                                        final Dialog dialogProfilePhoto = new Dialog(getActivity());
                                        dialogProfilePhoto.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialogProfilePhoto.setContentView(R.layout.dialog_change_profile_photo);
                                        dialogProfilePhoto.setCanceledOnTouchOutside(false);
                                        ImageView ivSelectedProfilePhoto = (ImageView) dialogProfilePhoto.findViewById(R.id.ivSelectedProfilePhoto);
                                        Button imgDg_cancel = (Button) dialogProfilePhoto.findViewById(R.id.dgBtnCancel);
                                        Button imgDg_ok = (Button) dialogProfilePhoto.findViewById(R.id.dgBtnOk);
                                        InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                                        try {
                                            // The stream is closed in finally, so it is released
                                            // even when decoding throws.
                                            bitmap = BitmapFactory.decodeStream(inputStream, null, Utils.scaledDecodeOptions(getActivity().getContentResolver(), uri, 500));
                                        } finally {
                                            inputStream.close();
                                        }
                                        // Forces exactly 500 by 500 regardless of the source
                                        // aspect ratio, so a 1000 by 500 decode is squeezed to
                                        // half its width. If decodeStream returned null this
                                        // throws, and the catch below shows its toast.
                                        bitmap = Bitmap.createScaledBitmap(bitmap, 500, 500, true);
                                        selectedUri = uri;
                                        Glide.with(getActivity()).load(uri).into(ivSelectedProfilePhoto);
                                        // Cancel only closes the dialog; the bitmap field already
                                        // holds the new photo, while encodedProfilePhotoString
                                        // keeps the last confirmed one.
                                        imgDg_cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialogProfilePhoto.dismiss();
                                            }
                                        });
                                        imgDg_ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Glide.with(getActivity()).load(uri).into(iv_assignment_image);
                                                // The old encoding is cleared before the task
                                                // starts, so a send made while encoding is still
                                                // running posts an empty string rather than the
                                                // previous photo.
                                                encodedProfilePhotoString = "";
                                                new EncodePhoto().execute();
                                                dialogProfilePhoto.dismiss();

                                            }
                                        });
                                        // The size is set after setContentView, stretching the
                                        // dialog to full width with height following its content.
                                        dialogProfilePhoto.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        dialogProfilePhoto.show();
                                    } else {
                                        Toast.makeText(getActivity(), "Please select photo less than 20 MB in size.", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    // Any failure in the size lookup, stream opening or decoding
                                    // lands here, and the dialog is not shown.
                                    Toast.makeText(getActivity(), "Could not load selected photo", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setTitle("Select Profile Photo")
                        .setPeekHeight(getResources().getDisplayMetrics().heightPixels / 2)
                        .create();

                tedBottomPicker.show(getFragmentManager());
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(getActivity(), "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };

        // The picker only opens after this check succeeds; on denial the listener lists the denied
        // permissions in a toast.
        new TedPermission(getActivity())
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();


    }

    /**
     * Posts the access token, std_id and sec_id to URL_GET_STUDENTS and refills the student
     * spinner from the student_details array. The HUD stays up until one of the two callbacks
     * dismisses it.
     */
    public void getStundentList(final String stand_id, final String sec_id) {
        hud.show();
        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_GET_STUDENTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {
                    hud.dismiss();
                    listStudnetname.clear();
                    listStudnetId.clear();
                    // The placeholder goes in before parsing, so an empty student_details array
                    // still leaves one entry and student_id stays "0".
                    listStudnetname.add(0, "Select Student");
                    listStudnetId.add(0, "Select Student Id");
                    JSONObject object = new JSONObject(response);
                    JSONArray studentarray = object.getJSONArray("student_details");
                    for (int i = 0; i < studentarray.length(); i++) {
                        JSONObject jsonobject = studentarray.getJSONObject(i);
                        // All six keys are read with getString, so a record missing any of them
                        // throws; the catch then runs and no new adapter is set.
                        String stud_id = jsonobject.getString("stud_id");
                        String name = jsonobject.getString("name");
                        String gender = jsonobject.getString("gender");
                        String roll_no = jsonobject.getString("roll_no");
                        String studentclass = jsonobject.getString("standard");
                        String section = jsonobject.getString("section");

                        listStudnetname.add(name);
                        listStudnetId.add(stud_id);
                    }
                    ArrayAdapter ad = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listStudnetname);
                    ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_student.setAdapter(ad);


                } catch (Exception e) {
                    hud.dismiss();
                    // On a parse failure student_id returns to "0", so send stays blocked until a
                    // student is loaded and chosen.
                    student_id = "0";
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Could not load students", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();

                // getActivity() is checked because the fragment may be detached by the time the
                // response arrives.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                params.put("std_id", standard_id);
                params.put("sec_id", section_id);
                return params;
            }
        };

        // 30 second timeout with zero retries, so a slow server gets exactly one attempt; caching
        // is off so each call reaches the server.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }


    /**
     * Posts the access token, the stored encoded photo and the student id to UpdateProfilePic,
     * then reports the server's success flag in a toast.
     */
    public void UpdateProfilePics(final String studid) {
        hud.show();
        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.UpdateProfilePic, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("xxxxxx", "" + response);


                try {
                    hud.dismiss();

                    JSONObject jsonObject = new JSONObject(response);
                    // success is compared as the string "1"; any other value shows the failure
                    // toast, while a missing key throws and the catch below only dismisses the HUD
                    // with no message.
                    if (jsonObject.getString("success").equals("1")) {

                        // Clearing the preview and the encoded string marks that the upload went through.
                        iv_assignment_image.setImageDrawable(null);
                        encodedProfilePhotoString = "";
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Profile image update..!", Toast.LENGTH_LONG).show();
                    } else {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Profile image not updated", Toast.LENGTH_LONG).show();
                    }


                } catch (Exception e) {
                    // No toast on this path, so a malformed response closes the HUD without
                    // telling the user anything.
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
                // A fresh PrefManager is built on each call to read the saved access token.
                Map<String, String> params = new HashMap<>();
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                params.put("encoded_stringTwo", encodedProfilePhotoString);
                // The id sent is the student_id field, not the studid argument, and the photo is
                // whatever string EncodePhoto last stored. It is empty if no photo has been
                // confirmed since the last upload.
                params.put("studid", student_id);
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }

    /**
     * Encodes the current bitmap off the UI thread and stores it in encodedProfilePhotoString on
     * the UI thread, which the upload later reads. Until then the string is empty, and a send
     * posts it empty.
     */
    private class EncodePhoto extends AsyncTask<Void, Void, Void> {

        /**
         * Built in the background thread, then copied to the shared field in onPostExecute so the
         * field is written on the UI thread.
         */
        private String encoded;

        @Override
        protected Void doInBackground(Void... params) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so Bitmap.compress ignores the quality value 60 and always stores
            // the full 500 by 500 image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 60, baos);

            byte[] imageBytes = baos.toByteArray();
            // Base64.DEFAULT wraps the output with line breaks, and the string is posted with
            // them.
            encoded = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // When several tasks overlap, each overwrites the field as it finishes, so the last
            // task to finish decides what gets uploaded.
            encodedProfilePhotoString = encoded;
        }
    }

}
