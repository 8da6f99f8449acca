/*
 * Builds a form for creating a class event and posts it to a server. Classes are read from the
 * local SQLite database when the view is created, and choosing a class reloads the section
 * spinner. A date picker fills the date field, and up to three pictures can be picked through a
 * bottom sheet once storage permission is granted. Each picture is stored as a Base64 PNG string
 * in one of three fields. The create button checks the form, then sends it with Volley. On success
 * the form is cleared, a dialog is shown, and a second request sends a notification using the same
 * class, section and title.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below hold state shared by the view callbacks. `standard_id`, `section_id`,
 * `evo_title`, `bitmap` and the three encoded strings are written by one listener and read later
 * by another, or by a request's `getParams`.
 */
public class AddEventFragment extends Fragment {
    KProgressHUD hud;

    /**
     * `cursor` is used for the class query in `onCreateView` and `cursor1` for the section query
     * in `getSectionInfo`. Each is closed right after its rows are copied into the lists.
     */
    Cursor cursor, cursor1, cursor2, cursor3;

    SQLiteDB sqLiteDB;
    /**
     * Both handles come from the same `SQLiteDB` helper, opened in `initView`. The class and
     * section queries go through the read handle.
     */
    SQLiteDatabase sqLiteDatabaseWrite, sqLiteDatabaseRead;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    Spinner sp_class, sp_student_list, sp_section;
    ImageView iv_event_image, iv_event_imageOne, iv_event_imageTwo;
    Button btn_create, btn_select_image, btn_select_imageOne, btn_select_imageTwo;
    EditText et_date, et_event_title, et_event_detail;
    LinearLayout ll_section, ll_student_list, ll_class;

    /**
     * The lists are kept in parallel pairs: `listStandards[i]` names the class whose id is
     * `listStandardID[i]`, and the section lists pair the same way. Index 0 holds a placeholder
     * pair once at least one row was loaded.
     */
    List<String> listStandardID, listSectionId, listStandards, listStudentId,
            listStudentName, listSectionNames;

    /**
     * Base64 PNG of the picture in slot "0". It stays an empty string when no picture was chosen
     * and is sent as it is.
     */
    String encodedProfilePhotoString = "";
    /**
     * The buttons set `img_Val` to "5", and `showImagePicker` then overwrites it with the slot
     * number. The OK handler decides the slot from its captured `val` parameter, not from this
     * field.
     */
    String img_Val,imone,intwo,imthree;

    /**
     * `standard_id` and `section_id` are only set when a real, non-placeholder item is chosen, and
     * both requests read them. `EventDate` holds the picked date as yyyy-MM-dd.
     */
    String section_id, standard_id, EventDate = "", student_id;

    View v;
    /**
     * The event title with apostrophes removed, captured in `createEvent` so the notification
     * request can send it after the form is cleared.
     */
    String evo_title="";

    /**
     * Most recently decoded picture, forced to 1000x1000. It is shared between the picker
     * callback, the OK handler that encodes it, and `EncodePhoto`.
     */
    Bitmap bitmap;
    Uri selectedUri;
    String encodedProfilePhotoStringOne = "";
    String encodedProfilePhotoStringTwo = "";

    private MultiSpinner spinner;
    private ArrayAdapter<String> adapter;

    /**
     * Collects the adapter text of every checked position, each followed by a space, and toasts
     * it. For example, `selected` = {true, false, true} over items A, B, C shows "A C ".
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {
        @Override
        public void onItemsSelected(boolean[] selected) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    builder.append(adapter.getItem(i));
                    builder.append(" ");
                }
            }
            Toast.makeText(getActivity(), builder.toString(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay
     * empty and public.
     */
    public AddEventFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_add_event, container, false);

        // `initView` must run before the query below, because it creates the read handle and the
        // empty lists that the query fills.
        initView(v);
        spinner = (MultiSpinner) v.findViewById(R.id.spinnerMulti);
        // Grouping by `standard_name` keeps one row per distinct name, so a repeated name appears
        // once. The id reported for that name comes from one of its grouped rows.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        if (cursor.moveToFirst()) {
            do {
                String standard_id = cursor.getString(0);
                String standard_name = cursor.getString(1);

                listStandards.add(standard_name);
                listStandardID.add(standard_id);
            } while (cursor.moveToNext());
            // The placeholder is only inserted when the table returned rows. With no classes, both
            // lists stay empty and the spinner has no items.
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");
        }
        cursor.close();
        // The adapter is built over `listStandards` itself, so index i in the spinner maps to
        // index i in `listStandardID`.
        ArrayAdapter<String> sp_standard_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listStandards);
        sp_standard_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(sp_standard_adapter);

        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // The chosen id is written and committed on every selection, including the
                // placeholder, whose id is the text "select Id".
                editor.putString("standard_id", "" + listStandardID.get(position)).commit();

                // The placeholder is recognised by its display text, so it must match the string
                // inserted at index 0 above.
                if (listStandards.get(position).equals("Select Class")) {
                    ll_section.setVisibility(View.GONE);
                    ll_student_list.setVisibility(View.GONE);
                } else {
                    editor.putString("standard_id", "" + listStandardID.get(position));
                    standard_id = "" + listStandardID.get(position);

                    // Clears and refills the section lists and sets a new adapter on the section
                    // spinner for this class. Only then is the section row shown.
                    getSectionInfo(listStandardID.get(position));
                    ll_section.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Hides both dependent rows, because no class means no section or student can be
                // chosen.
                ll_section.setVisibility(View.GONE);
                ll_student_list.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Select Standard First", Toast.LENGTH_SHORT).show();
            }
        });

        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Mirrors the class listener: the id is committed for every position, but
                // `section_id` is only updated for a real section.
                editor.putString("section_id", "" + listSectionId.get(position)).commit();
                if (listSectionNames.get(position).equals("Select Section")) {
                    ll_student_list.setVisibility(View.GONE);
                } else {
                    editor.putString("section_id", "" + listSectionId.get(position));
                    // If the user later returns to the placeholder, `section_id` keeps its
                    // previous value. The create button's check on the selected text stops that
                    // value from being sent.
                    section_id = "" + listSectionId.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ll_student_list.setVisibility(View.GONE);
            }
        });

        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateFunction();
            }
        });

        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: class, section, date, title, detail. The first failure
                // shows its message and stops. `getSelectedItem` returns null when the spinner has
                // no items, and the resulting exception is caught here and shown as the same
                // prompt.
                try {
                    if (sp_class.getSelectedItem().toString().equals("Select Class")) {
                        Toast.makeText(getActivity(), "Please Select " + "Class", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Please Select " + "Class", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A class with no sections leaves this spinner empty, so the null selection lands
                // in the catch and asks for a section.
                try {
                    if (sp_section.getSelectedItem().toString().equals("Select Section")) {
                        Toast.makeText(getActivity(), "Please Select " + "Section", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Please Select " + "Section", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The date field is only filled by the picker opened from its click listener, so
                // an empty field means no date was picked.
                if (et_date.getText().toString().length() == 0) {
                    et_date.setError(getString(R.string.date_error));
                    et_date.requestFocus();
                    return;
                }

                if (et_event_title.getText().toString().length() == 0) {
                    et_event_title.setError(getString(R.string.empty));
                    et_event_title.requestFocus();
                    return;
                }
                if (et_event_detail.getText().toString().length() == 0) {
                    et_event_detail.setError(getString(R.string.empty));
                    et_event_detail.requestFocus();
                    return;
                }
                // Reached only when every check above passed. The request reads the spinners and
                // fields again when Volley builds its body.
                createEvent();
            }
        });

        btn_select_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // `showImagePicker` replaces this value with the slot number straight away.
                img_Val = "5";
                // Slot "0" fills `iv_event_image` and `encodedProfilePhotoString`.
                showImagePicker("0");
            }
        });

        btn_select_imageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_Val = "5";
                // Slot "1" fills `iv_event_imageOne` and `encodedProfilePhotoStringOne`.
                showImagePicker("1");
            }
        });

        btn_select_imageTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_Val = "5";
                // Slot "2" fills `iv_event_imageTwo` and `encodedProfilePhotoStringTwo`.
                showImagePicker("2");
            }
        });
        return v;
    }

    /**
     * Rebuilds the section spinner for one class. The lists are cleared first, so sections from an
     * earlier class never remain, and the same placeholder rule as the class list applies.
     */
    public void getSectionInfo(String standardID) {
        listSectionNames.clear();
        listSectionId.clear();
        // The class id is bound through the `?` argument rather than joined into the SQL text.
        // Grouping by `section_name` keeps one row per name within that class.
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{standardID});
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
        ArrayAdapter<String> sp_section_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listSectionNames);
        sp_section_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(sp_section_adapter);
    }

    /**
     * Opens a date picker that starts on today and rejects past days. The result is written to
     * both `EventDate` and the date field in yyyy-MM-dd form.
     */
    public void dateFunction() {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog dp = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Date d = null;
                        // DatePicker months are zero-based, hence the +1. For example, day 5,
                        // monthOfYear 2 and year Y give "5/3/Y", which is parsed as dd/MM/yyyy and
                        // formatted below as "Y-03-05".
                        String str = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        try {
                            d = sdf.parse(str);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
                        EventDate = sdfs.format(d);

                        // Display Selected date in textbox
                        et_date.setText(EventDate);
                    }
                }, mYear, mMonth, mDay);
        // The minimum is set one second before now, so today stays selectable while earlier days
        // are disabled.
        dp.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        dp.show();
    }

    /**
     * Sends the validated form as a POST. `evo_title` is captured first because the success path
     * clears the title field before the notification request reads it.
     */
    public void createEvent(){
        evo_title = et_event_title.getText().toString().replace("'", "");
        hud.show();
        // A response counts as success only when its "success" field is the string "1". If the
        // field is missing or the body is not JSON, the catch below only dismisses the progress
        // indicator.
        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_CREATE_EVENTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();
                try {
                    JSONObject jb = new JSONObject(response);
                    Log.i("", "onResponse: " + jb.toString());
                    if (jb.getString("success").equals("1")) {
                        et_date.setText("");
                        et_event_title.setText("");
                        et_event_detail.setText("");

                        // Emptying the encoded strings keeps the next event from resending these
                        // pictures. The image views are reset to the gallery placeholder to match.
                        encodedProfilePhotoString = "";
                        encodedProfilePhotoStringTwo = "";
                        encodedProfilePhotoStringOne = "";

                        iv_event_imageOne.setImageDrawable(getResources().getDrawable(R.drawable.gallery));
                        iv_event_imageTwo.setImageDrawable(getResources().getDrawable(R.drawable.gallery));
                        iv_event_image.setImageDrawable(getResources().getDrawable(R.drawable.gallery));
                        OpenDialog("Success!", "Event send successfully!");
                        // The notification request is started from a new thread after success. It
                        // sends the `standard_id`, `section_id` and `evo_title` values still held
                        // from this event, since they are not cleared above.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendnotification();
                            }
                        }).start();
                    } else {
                        hud.dismiss();
                        // `getActivity` is null once the fragment is detached, so the toast is
                        // skipped in that case.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    hud.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                // error
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                // The Volley error is logged for every failed connection, whether or not the toast
                // was shown.
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("standard_id", standard_id);
                params.put("standard", sp_class.getSelectedItem().toString());
                params.put("section_id", section_id);
                params.put("section_name", sp_section.getSelectedItem().toString());
                params.put("event_date", et_date.getText().toString());
                params.put("event_title", et_event_title.getText().toString().replace("'", ""));
                params.put("event_description", et_event_detail.getText().toString().replace("'", ""));
                // Teacher id, name and access token are read from `PrefManager` on each call
                // rather than cached in the fragment.
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("teacher_name", new PrefManager(getActivity()).getFirstName());
                params.put("encoded_string", encodedProfilePhotoString);
                params.put("encoded_stringOne", encodedProfilePhotoStringOne);
                params.put("encoded_stringTwo", encodedProfilePhotoStringTwo);
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());

                return params;
            }
        };

        // A 90000 ms timeout with 0 retries means a post that times out is not sent again. Caching
        // is turned off so every submit reaches the server.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        // The request goes on the shared queue held by `MyApplication`, which runs it and delivers
        // the callbacks.
        MyApplication.getInstance().addToReqQueue(request);
    }

    /**
     * Binds the views and creates the progress indicator, database handles, preferences editor and
     * empty lists. `onCreateView` depends on all of these existing before it queries or attaches
     * listeners.
     */
    public void initView(View rootView) {
        // The indicator is cancellable and dims the screen by 0.5 while a request is running.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        btn_create = (Button) rootView.findViewById(R.id.btn_create);
        iv_event_image = (ImageView) rootView.findViewById(R.id.iv_Event_image);
        btn_select_image = (Button) rootView.findViewById(R.id.btn_select_image);

        iv_event_imageOne = (ImageView) rootView.findViewById(R.id.iv_Event_imageOne);
        btn_select_imageOne = (Button) rootView.findViewById(R.id.btn_select_imageOne);

        iv_event_imageTwo = (ImageView) rootView.findViewById(R.id.iv_Event_imageTwo);
        btn_select_imageTwo = (Button) rootView.findViewById(R.id.btn_select_imageTwo);

        et_event_title = (EditText) rootView.findViewById(R.id.et_Event_title);
        et_event_detail = (EditText) rootView.findViewById(R.id.et_Event_detail);
        et_date = (EditText) rootView.findViewById(R.id.et_date);

        sp_student_list = (Spinner) rootView.findViewById(R.id.sp_student_list);
        sp_class = (Spinner) rootView.findViewById(R.id.sp_class);
        sp_section = (Spinner) rootView.findViewById(R.id.sp_section);

        ll_section = (LinearLayout) rootView.findViewById(R.id.ll_section);
        ll_student_list = (LinearLayout) rootView.findViewById(R.id.ll_student_list);
        ll_class = (LinearLayout) rootView.findViewById(R.id.ll_class);

        sqLiteDB = new SQLiteDB(getActivity());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        listStandards = new ArrayList<String>();
        listStandardID = new ArrayList<String>();
        listSectionNames = new ArrayList<String>();
        listSectionId = new ArrayList<String>();
        listStudentName = new ArrayList<String>();
        listStudentId = new ArrayList<String>();

        getActivity().setTitle("Create Events");
    }

    /**
     * Shows a result dialog that only the OK button can close, since both back-press and
     * outside-touch cancelling are turned off.
     */
    public void OpenDialog(String title, String value) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvsure = (TextView) dialog.findViewById(R.id.tvsure);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
        ImageView ivalert = (ImageView) dialog.findViewById(R.id.ivalert);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

        // The check-mark image is loaded whatever title and message are passed in.
        Glide.with(getActivity()).load(R.drawable.check_mark).into(ivalert);

        tvsure.setText(title);
        tv_msg.setText(value);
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
     * Runs the full picture flow for one slot: storage permission check, then bottom-sheet picker,
     * then size check, then preview dialog, and on OK the Base64 encoding into the field for
     * `val`. `val` is final, so every nested callback sees the slot the button asked for.
     */
    private void showImagePicker(final String val) {
        img_Val = val;
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                TedBottomPicker bottomSheetDialogFragment = new TedBottomPicker.Builder(getActivity())
                        .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(final Uri uri1) {
                                // here is selected uri
                                Log.d("ted", "uri: " + uri1);
                                Log.d("ted", "uri.getPath(): " + uri1.getPath());
                                try {
                                    long fileSizeInBytes = 0;
                                    // When the resolver reports no MIME type, the URI path is
                                    // treated as a plain file and its length is used. Otherwise
                                    // the size comes from the provider's `OpenableColumns.SIZE`
                                    // column.
                                    if (getActivity().getContentResolver().getType(uri1) == null) {
                                        File file = new File(uri1.getPath());
                                        fileSizeInBytes = file.length();
                                    } else {
                                        Uri returnUri = uri1;
                                        Cursor returnCursor = getActivity().getContentResolver().query(returnUri, null, null, null, null);
                                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                        returnCursor.moveToFirst();
                                        fileSizeInBytes = returnCursor.getLong(sizeIndex);
                                        returnCursor.close();
                                    }
                                    // Integer division drops the remainder. For example,
                                    // 20,480,000 bytes gives 20000 KB and is accepted, while
                                    // 20,481,024 bytes gives 20001 KB and is rejected.
                                    long fileSizeInKB = fileSizeInBytes / 1024;

                                    // Only photos up to about 20 MB are accepted
                                    if (fileSizeInKB <= 20000) {
                                        final Dialog dialog = new Dialog(getActivity());
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.dialog_change_profile_photo);
                                        dialog.setCanceledOnTouchOutside(false);

                                        ImageView ivSelectedProfilePhoto = (ImageView) dialog.findViewById(R.id.ivSelectedProfilePhoto);
                                        Button dgBtnCancel = (Button) dialog.findViewById(R.id.dgBtnCancel);
                                        Button dgBtnOk = (Button) dialog.findViewById(R.id.dgBtnOk);

                                        InputStream inputStream = getActivity().getContentResolver().openInputStream(uri1);
                                        // The stream is decoded with options from
                                        // `Utils.scaledDecodeOptions`. It is then forced to
                                        // exactly 1000x1000, which stretches any picture that is
                                        // not square.
                                        bitmap = BitmapFactory.decodeStream(inputStream, null, Utils.scaledDecodeOptions(getActivity().getContentResolver(), uri1, 1000));
                                        inputStream.close();
                                        bitmap = Bitmap.createScaledBitmap(bitmap, 1000, 1000, true);

                                        // The URI is kept for the preview, and Glide loads the
                                        // same URI into the dialog's image.
                                        selectedUri = uri1;
                                        Glide.with(getActivity())
                                                .load(uri1)
                                                .into(ivSelectedProfilePhoto);

                                        dgBtnCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });

                                        // Only the slot matching `val` is filled. Because the
                                        // three checks test different values, at most one branch
                                        // runs. PNG is lossless, so the quality value of 50 has no
                                        // effect, and `Base64.DEFAULT` breaks the output into
                                        // lines.
                                        dgBtnOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                if (val.equals("0")) {
                                                    Glide.with(getActivity())
                                                            .load(uri1)
                                                            .into(iv_event_image);

                                                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, arrayOutputStream);
                                                    byte[] imageBytes = arrayOutputStream.toByteArray();
                                                    encodedProfilePhotoString = Base64.encodeToString(imageBytes, Base64.DEFAULT);


                                                }
                                                // Same steps as slot "0", targeting the second image
                                                // view and its own encoded field.
                                                if (val.equals("1")) {
                                                    Glide.with(getActivity())
                                                            .load(uri1)
                                                            .into(iv_event_imageOne);
                                                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, arrayOutputStream);
                                                    byte[] imageBytes = arrayOutputStream.toByteArray();
                                                    encodedProfilePhotoStringOne = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                                                }
                                                // Same steps again for the third image view and
                                                // field.
                                                if (val.equals("2")) {
                                                    Glide.with(getActivity())
                                                            .load(uri1)
                                                            .into(iv_event_imageTwo);
                                                    ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 50, arrayOutputStream);
                                                    byte[] imageBytes = arrayOutputStream.toByteArray();
                                                    encodedProfilePhotoStringTwo = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                                                }
                                                dialog.dismiss();

                                            }
                                        });

                                        // The preview dialog is widened to the screen width and
                                        // keeps its content height.
                                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        dialog.show();
                                    } else {
                                        // Pictures above 20000 KB never reach the preview. The
                                        // slot's earlier picture and encoded string stay as they
                                        // were.
                                        Toast.makeText(getActivity(), "Please select photo less than 20 MB in size.", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // Any failure while sizing, opening or decoding the picture is
                                    // only printed, so no preview dialog appears and the slot is
                                    // unchanged.
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setTitle("Select Profile Photo")
                        .setPeekHeight(getResources().getDisplayMetrics().heightPixels / 2)
                        .create();

                // The picker is only built and shown from the granted callback, so a denied
                // permission never opens it.
                bottomSheetDialogFragment.show(getFragmentManager());
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                // The denied permissions are listed in the toast, and the picker is not opened.
                Toast.makeText(getActivity(), "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };
        // Requests `WRITE_EXTERNAL_STORAGE`. The listener above decides between opening the picker
        // and showing the denial toast.
        new TedPermission(getActivity())
                .setPermissionListener(permissionListener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }
    /**
     * Posts the class, section and event title to the notification endpoint. The response body and
     * any error are ignored apart from a log line.
     */
    public void sendnotification() {
        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_NOTIFICATION_ON_EVENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.v("gggggg","hhhgggggggg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // These values come from the fields read when Volley builds the body, not from the
                // form, which may already be cleared.
                params.put("standard_id", standard_id);
                params.put("section_id", section_id);
                params.put("notice_title", evo_title);


                return params;
            }
        };
        // Uses the same 90000 ms, no-retry and no-cache settings as `createEvent`.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }
    /**
     * Compresses the shared `bitmap` into the slot "0" string in the background. It must run only
     * after a picture has been decoded into `bitmap`, and `onPostExecute` does nothing further.
     */
    public class EncodePhoto extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            // PNG ignores the quality value of 50, so the output size depends only on the bitmap's
            // pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, arrayOutputStream);
            byte[] imageBytes = arrayOutputStream.toByteArray();
            encodedProfilePhotoString = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }
}
