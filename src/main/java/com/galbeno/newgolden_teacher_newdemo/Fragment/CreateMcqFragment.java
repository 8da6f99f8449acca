/*
 * Lets a teacher fill in a multiple-choice test form and post it to the server. onCreateView fills
 * the class spinner from the local standards table. Picking a class reloads the section and
 * subject spinners from local tables, and each listener stores the chosen ID in a field and in
 * default shared preferences. The create button checks the spinners and text fields in order and,
 * if every check passes, createTest posts the form with Volley, reading those ID fields. A
 * separate image path asks for storage permission, lets the user pick and confirm a photo, scales
 * it, and Base64-encodes it into a field on a background task.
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

import org.json.JSONObject;

public class CreateMcqFragment extends Fragment {

    View v;
    Button btn_create,btn_select_image;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    KProgressHUD hud;
    EditText et_test_title,et_duration,et_no_que;
    ImageView iv_test_image;
    LinearLayout ll_class,ll_subject,ll_section;
    /**
     * Three pairs of parallel lists: a name and its ID share an index, and after a non-empty load
     * index 0 holds a placeholder in both, so a spinner position maps straight to its ID.
     */
    List<String> listStandards,listSectionNames,listSubjectNames,listStandardID,listSectionId,listSubjectID;
    Spinner sp_class,sp_section,sp_subject;
    SQLiteDatabase sqLiteDatabaseWrite,sqLiteDatabaseRead;
    SQLiteDB sqLiteDB;
    ProgressBar p_bar;
    /**
     * Each ID stays empty until its spinner lands on a real entry, and createTest sends them as
     * they stand. encodedProfilePhotoString is written by EncodePhoto and emptied after a
     * successful create.
     */
    String standard_id="", section_id="", subject_id="", TestDate = "",encodedProfilePhotoString="";
    /**
     * Latest picked image, already scaled to 300 by 300. EncodePhoto reads it when it runs, so a
     * newer pick replaces what gets encoded.
     */
    Bitmap bitmap;
    Cursor cursor,cursor1,cursor2,cursor3;
    /**
     * Set as soon as the image dialog opens, before the user confirms or cancels it.
     */
    Uri selectedUri;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_mcq_test,container,false);
        // initView must come first because it opens the database and creates the lists that the
        // query below and the listeners use.
        initView(v);
        onClick();

        // GROUP BY yields one row per distinct standard_name, so a class name stored more than
        // once appears once in the spinner.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        if (cursor.moveToFirst()) {
            do {
                String standard_id = cursor.getString(0);
                String standard_name = cursor.getString(1);
                listStandards.add(standard_name);
                listStandardID.add(standard_id);


            } while (cursor.moveToNext());
            // The placeholder goes in only when at least one row exists. With an empty table the
            // spinner has no items, getSelectedItem returns null, and the create button's catch
            // block reports "Please Select Class".
            listStandards.add(0, "Select Class");
            listStandardID.add(0,"select Id");

        }
        cursor.close();
        // Built even when the lists are empty, which gives a spinner with no items.
        ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listStandards);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(adapter);

        // Setting an adapter makes the spinner report position 0 once laid out, so this listener
        // first runs for the placeholder.
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Committed for every position, so choosing the placeholder stores "select Id"
                // under standard_id.
                editor.putString("standard_id", "" + listStandardID.get(position)).commit();
                if (!listStandards.get(position).equals("Select Class")) {
                    // This put repeats the value just committed. Uncommitted edits on this shared
                    // editor are written by its next commit, such as the one in the section
                    // listener.
                    editor.putString("standard_id", "" + listStandardID.get(position));
                    standard_id = "" + listStandardID.get(position);
                    // Both reloads replace the section and subject adapters. That resets those
                    // spinners to position 0 and fires their listeners, while the section_id and
                    // subject_id fields keep their old values until a real entry is picked.
                    getSectionInfo(listStandardID.get(position));
                    getSubjectList(listStandardID.get(position));
                    ll_section.setVisibility(View.VISIBLE);
                    ll_subject.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Runs when the spinner loses its selection, for example if its adapter becomes
                // empty. The dependent rows stay hidden until a real class is picked again.
                ll_section.setVisibility(View.GONE);
                ll_subject.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Select Standard First", Toast.LENGTH_SHORT).show();
            }
        });

        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Like the class listener, this commits for every position, so each freshly loaded
                // section list stores "Select Section Id" right after a class change.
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
                // Unlike the other two listeners, nothing here commits. The put reaches storage
                // only with a later commit on the same editor.
                if (!listSubjectNames.get(position).equals("Select Subject")) {
                    editor.putString("subject_id", "" + listSubjectID.get(position));
                    subject_id = "" + listSubjectID.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
return  v;
    }
    public void onClick() {
        // Checks run in a fixed order and stop at the first failure, so one message shows per tap:
        // class, section, subject, title, question count, duration, then the numeric checks.
        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The catch covers an empty spinner, where getSelectedItem returns null and
                // toString throws.
                try {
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

                // An empty subject list, where getSelectedItem is null, lands in the catch and
                // shows a different message from a placeholder selection.
                try {
                    if (sp_subject.getSelectedItem().toString().equals("Select Subject")) {
                        Toast.makeText(getActivity(), "Please Select Subject", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Subject not assign", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The title is not trimmed, so a title of only spaces passes this check.
                if (et_test_title.getText().toString().length() == 0) {
                    et_test_title.setError(getString(R.string.empty));
                    et_test_title.requestFocus();
                    return;
                }

                // Also untrimmed. A value of two spaces passes here, then trims to an empty string
                // below, fails to parse and shows "Please enter a valid number".
                if (et_no_que.getText().toString().length() == 0) {
                    et_no_que.setError(getString(R.string.empty));
                    et_no_que.requestFocus();
                    return;
                }


                // The duration is trimmed, so spaces alone are caught here rather than by the
                // parse below.
                if (et_duration.getText().toString().trim().length() == 0) {
                    et_duration.setError(getString(R.string.empty));
                    et_duration.requestFocus();
                    return;
                }

                    // Only a value that parses to zero is rejected here, for example "0" or "00".
                    // Text that fails to parse is caught and also rejected.
                    try {

                        if (Integer.parseInt(et_no_que.getText().toString().trim()) == 0) {

                            Toast.makeText(getActivity(), "No of question can not be Zero ", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (Integer.parseInt(et_duration.getText().toString().trim()) == 0) {

                            Toast.makeText(getActivity(), "Duration can not be Zero ", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Please enter a valid number", Toast.LENGTH_SHORT).show();
                        return;

                    }

                // Reached only when every check passes. The outcome arrives later through the
                // Volley listeners in createTest.
                createTest();


            }
        });
    }
    /**
     * Shows the progress HUD and queues a POST, and whichever listener runs dismisses it. Because
     * the HUD is cancellable, the user can hide it while the request is still pending.
     */
    public void createTest() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_CREATE_MCQ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first so the HUD closes on every path, including a reply that
                        // fails to parse.
                        hud.dismiss();
                        try {
                            hud.dismiss();
                            Log.i("", "SendAssignment: " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            Log.i("", "SendAssignment1: " + jsonObject.toString());
                            // Any reply other than success "1" is reported as a test already
                            // existing for this subject and date. A reply that is not JSON is
                            // caught, and an error message is shown.
                            if (jsonObject.getString("success").equals("1")) {
                                // On success the three text fields and the encoded photo are
                                // cleared, while the three spinners keep their selections for the
                                // next test.
                                OpenDialog("Success!","Test successfully created!");
                                encodedProfilePhotoString="";
                                et_no_que.setText("");
                                et_test_title.setText("");
                                et_duration.setText("");
                            } else {
                                // The fragment may have been detached while the request was in
                                // flight. In that case getActivity returns null and the toast is
                                // skipped.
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
                // Reached on connection failures, timeouts and error status codes reported by
                // Volley, and it ends this attempt.
                hud.dismiss();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect",
                        Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the values reflect the
                // form at that moment rather than at the tap.
                Map<String, String> params = new HashMap<String, String>();
                // Teacher ID, first name and access token come from PrefManager, with a new
                // instance for each field.
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("standard_id", standard_id);
                // Both the ID and the displayed name are sent for class, section and subject. The
                // names come from the current spinner selections.
                params.put("standard", sp_class.getSelectedItem().toString());
                params.put("section_id", section_id);
                params.put("section_name", sp_section.getSelectedItem().toString());
                params.put("subject_id", subject_id);
                params.put("subject_name", sp_subject.getSelectedItem().toString());
                // Single quotes are removed from the three typed values, so a title such as Term's
                // Quiz is sent as Terms Quiz.
                params.put("test_title", et_test_title.getText().toString().replace("'", ""));
                params.put("no_of_que",  et_no_que.getText().toString().replace("'", ""));
                params.put("test_duration",  et_duration.getText().toString().replace("'", ""));
                params.put("teacher_name",  new PrefManager(getActivity()).getFirstName());
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());

                return params;
            }
        };
        // 30 s timeout, no retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Responses are not stored in Volley's cache.
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }
    /**
     * Rebuilds the subject spinner for one class. It clears both lists, loads distinct subject
     * names for the standard_id bound as a query argument, and adds the placeholder when rows
     * exist. It then sets a new adapter, which resets the selection to position 0. A class with no
     * subjects leaves the spinner empty.
     */
    public void getSubjectList(String standardId) {
        listSubjectNames.clear();
        listSubjectID.clear();
        cursor2 = sqLiteDatabaseRead.rawQuery("select subject_id,subject_name from subjects where standard_id=?" + " group by subject_name", new String[]{standardId});
        if (cursor2.moveToFirst()) {
            do {
                String subject_id = cursor2.getString(0);
                String subject_name = cursor2.getString(1);
                listSubjectNames.add(subject_name);
                listSubjectID.add(subject_id);
            } while (cursor2.moveToNext());
            listSubjectNames.add(0, "Select Subject");
            listSubjectID.add(0,"Select Subject ID");
        }

        cursor2.close();
        ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listSubjectNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_subject.setAdapter(adapter);
    }
    /**
     * Same steps as getSubjectList over the sections table. A class with no sections leaves the
     * spinner empty, which the create button reports as "Please Select Section".
     */
    public void getSectionInfo(String standardId) {
        listSectionNames.clear();
        listSectionId.clear();
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=?" + " group by section_name ", new String[]{standardId});
        if (cursor1.moveToFirst()) {
            do {
                String section_id = cursor1.getString(0);
                String section_name = cursor1.getString(1);
                listSectionNames.add(section_name);
                listSectionId.add(section_id);
            } while (cursor1.moveToNext());
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0,"Select Section Id");
        }

        cursor1.close();
        ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, listSectionNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(adapter);
    }    public void initView(View v) {
        // Prepares what the other methods rely on: the HUD, views, database handles, preference
        // editor and the six empty lists.
        getActivity().setTitle("Add MCQ Test");

        // Cancellable, so a back press hides the HUD without touching the queued request.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(.5f);
        btn_create = (Button) v.findViewById(R.id.btn_create);
        et_test_title = (EditText) v.findViewById(R.id.et_test_title);
        et_no_que = (EditText) v.findViewById(R.id.et_no_que);
        et_duration = (EditText) v.findViewById(R.id.et_duration);

        sp_class=(Spinner)v.findViewById(R.id.sp_class);
        sp_section=(Spinner)v.findViewById(R.id.sp_section);
        sp_subject=(Spinner)v.findViewById(R.id.sp_subject);
        ll_class=(LinearLayout)v.findViewById(R.id.ll_class);
        ll_section=(LinearLayout)v.findViewById(R.id.ll_section);
        ll_subject=(LinearLayout)v.findViewById(R.id.ll_subject);
        sqLiteDB = new SQLiteDB(getActivity());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();

        p_bar=v.findViewById(R.id.p_bar);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor=preferences.edit();

        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();
        listSubjectNames = new ArrayList<>();
        listSubjectID=new ArrayList<>();
    }


    /**
     * Shows a modal message with a check-mark icon. Back presses and outside touches do not cancel
     * it, so only the OK button closes it.
     */
    public void OpenDialog(String heading,String mess)
    {
        final Dialog dialog=new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView sure=(TextView)dialog.findViewById(R.id.tvsure);
        TextView tvmess=(TextView)dialog.findViewById(R.id.tv_msg);
        ImageView iv_ic=dialog.findViewById(R.id.ivalert);
        Button btndig=dialog.findViewById(R.id.btn_ok);

        Glide.with(getActivity()).load(R.drawable.check_mark).into(iv_ic);

        sure.setText(heading);
        tvmess.setText(mess);

        dialog.show();

        btndig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();


            }
        });
        dialog.show();
    }



    /**
     * Asks for WRITE_EXTERNAL_STORAGE through TedPermission, and the bottom picker opens only
     * after it is granted. A denial lists the denied permission names in a toast.
     */
    private void showImagePicker() {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                TedBottomPicker bottomSheetDialogFragment = new TedBottomPicker.Builder(getActivity())
                        .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(Uri uri) {
                                Log.d("ted", "uri: " + uri);
                                Log.d("ted", "uri.getPath(): " + uri.getPath());
                                long fileSize = 0;
                                try {
                                    // A null MIME type is treated as a plain file path and sized
                                    // with File.length. Otherwise the size comes from the
                                    // provider's OpenableColumns.SIZE column.
                                    final String contentScheme = getActivity().getContentResolver().getType(uri);
                                    if (contentScheme == null) {
                                        File file = new File(uri.getPath());
                                        fileSize = file.length();
                                    } else {
                                        Cursor returnCursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                        returnCursor.moveToFirst();
                                        fileSize = returnCursor.getLong(sizeIndex);
                                        returnCursor.close();
                                    }

                                    // Integer division happens before the widening to double, so
                                    // the size is floored to whole KB. For example, 5,121,023
                                    // bytes gives 5000 and is accepted, while 5,121,024 gives 5001
                                    // and is rejected.
                                    double fileInKB = fileSize / 1024;
                                    if (fileInKB <= 5000) {

                                        final Dialog dialog = new Dialog(getActivity());
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.dialog_change_profile_photo);
                                        dialog.setCanceledOnTouchOutside(false);

                                        ImageView ivSelectedProfilePhoto = (ImageView) dialog.findViewById(R.id.ivSelectedProfilePhoto);
                                        Button dgBtnCancel = (Button) dialog.findViewById(R.id.dgBtnCancel);
                                        Button dgBtnOk = (Button) dialog.findViewById(R.id.dgBtnOk);



                                        // The stream is decoded with downsampling options from
                                        // Utils for a 300 target, then the result is stretched to
                                        // exactly 300 by 300, ignoring aspect ratio.
                                        InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                                        bitmap = BitmapFactory.decodeStream(inputStream, null, Utils.scaledDecodeOptions(getActivity().getContentResolver(), uri, 300));
                                        inputStream.close();
                                        bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true);
                                        selectedUri = uri;
                                        // The preview loads the original URI, not the scaled
                                        // bitmap.
                                        Glide.with(getActivity()).load(uri).into(ivSelectedProfilePhoto);
                                        dgBtnCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });

                                        // Confirming shows the image in the form and starts
                                        // encoding. Cancelling leaves the earlier encoded string
                                        // as it was, though bitmap and selectedUri already hold
                                        // the new pick.
                                        dgBtnOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                Glide.with(getActivity()).load(uri).into(iv_test_image);
                                                EncodePhoto encodePhoto = new EncodePhoto();
                                                encodePhoto.execute();
                                                dialog.dismiss();
                                            }
                                        });

                                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        dialog.show();
                                    } else {
                                        Toast.makeText(getActivity(), "Please select photo less than 5 MB in size.", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // Any failure while sizing, decoding or building the dialog is
                                    // only printed, and the user sees no message.
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setTitle("Select Profile Photo")
                        .setPeekHeight(getResources().getDisplayMetrics().heightPixels / 2)
                        .create();
                bottomSheetDialogFragment.show(getFragmentManager());
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(getActivity(), "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };

        new TedPermission(getActivity())
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * Turns the current bitmap into PNG bytes and then a Base64 string, stored in
     * encodedProfilePhotoString off the main thread.
     */
    private class EncodePhoto extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 60 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 60, byteArrayOutputStream);
            byte[] imgByte = byteArrayOutputStream.toByteArray();
            // Base64.DEFAULT wraps the output with line breaks.
            encodedProfilePhotoString = Base64.encodeToString(imgByte, Base64.DEFAULT);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }


}
