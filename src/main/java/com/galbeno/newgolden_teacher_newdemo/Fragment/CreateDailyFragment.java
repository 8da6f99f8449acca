/*
 * Builds a create form from local SQLite lookups and posts it with Volley; subclasses adjust it
 * through the package-private hooks (layout, title, URLs, message, slot count, classPicked,
 * extraChecks, putParams, putNotiParams), which onCreateView, the create button and the two
 * requests call. The class choice fills the section spinner, and the create button checks the
 * spinners and then the text fields. create() posts the form with up to three Base64 images, and
 * only a success reply clears the form and starts the notification on a background thread. The
 * read database is opened in onCreateView and closed in onDestroyView, so spinner queries belong
 * between those two calls.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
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
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.Classes.Utils;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.R;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.kaopiz.kprogresshud.KProgressHUD;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads an activity photo: class, section, date, title, description and an image, sent
 * to URL_CREATE_ACTIVITY and then announced through URL_NOTI_ACTIVITY. The form works like
 * CreateNoticeFragment; CreateAssignmentFragment reuses it through the hooks below.
 */
public class CreateDailyFragment extends Fragment {
    View v;
    Spinner sp_class, sp_section;
    LinearLayout ll_section;
    EditText et_date, et_title, et_detail;
    /**
     * Three preview slots, indexed like encoded and the three picker buttons; slots at or above
     * imageSlots() stay hidden.
     */
    ImageView[] iv_images = new ImageView[3];
    /**
     * One Base64 PNG per slot. An empty string means no picture, and it is still sent as an empty
     * field.
     */
    String[] encoded = {"", "", ""};
    /**
     * Each names list runs parallel to its ids list, so a single spinner position indexes both.
     */
    List<String> listStandards = new ArrayList<>(), listStandardID = new ArrayList<>(),
            listSectionNames = new ArrayList<>(), listSectionId = new ArrayList<>();
    SQLiteDatabase sqLiteDatabaseRead;
    KProgressHUD hud;
    /**
     * Holds the most recently decoded pick; the preview dialog's OK button encodes whatever this
     * field holds at the moment it is tapped.
     */
    Bitmap bitmap;
    /**
     * Hands the title from create() to sendnotification(), because the success handler empties
     * et_title before the notification is built.
     */
    String at_title = "";

    public CreateDailyFragment() {
        // Required empty public constructor
    }

    /**
     * These defaults describe the activity form; CreateAssignmentFragment overrides every one of
     * the hooks that follow.
     */
    int layout() { return R.layout.fragment_create_notice; }

    String title() { return "Upload Activity Photos"; }

    String createUrl() { return ConnectionUtils.URL_CREATE_ACTIVITY; }

    String notiUrl() { return ConnectionUtils.URL_NOTI_ACTIVITY; }

    String doneMessage() { return "Activity send successfully!"; }

    /** An activity has one photo (DailyDetailActivity shows one); the other slots are hidden. */
    int imageSlots() { return 1; }

    /** Called after a real class is picked, once its sections are loaded. */
    void classPicked(String standardId) { }

    /** Checks a subclass adds after class and section; false stops the send. */
    boolean extraChecks() { return true; }

    /** The create request's fields; the class, section, teacher, images and token are common. */
    void putParams(Map<String, String> params) {
        params.put("activity_date", et_date.getText().toString());
        params.put("activity_title", et_title.getText().toString().replace("'", ""));
        params.put("activity_description", et_detail.getText().toString().replace("'", ""));
    }

    /**
     * Adds fields after the common standard, section and notice_title fields of the notification;
     * the default adds nothing.
     */
    void putNotiParams(Map<String, String> params) { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated from layout(), so a subclass layout must carry every id looked up below, since
        // the results are used without null checks.
        v = inflater.inflate(layout(), container, false);
        getActivity().setTitle(title());
        // Built once per view; create() shows it and both response paths dismiss it. Because it is
        // cancellable, the user can hide it while the request keeps running.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        // Every fillSpinner call uses this handle; it is closed in onDestroyView.
        sqLiteDatabaseRead = new SQLiteDB(getActivity()).getReadableDatabase();
        sp_class = v.findViewById(R.id.sp_class);
        sp_section = v.findViewById(R.id.sp_section);
        ll_section = v.findViewById(R.id.ll_section);
        et_date = v.findViewById(R.id.et_date);
        et_title = v.findViewById(R.id.et_notice_title);
        et_detail = v.findViewById(R.id.et_notice_detail);
        iv_images[0] = v.findViewById(R.id.iv_notice_image);
        iv_images[1] = v.findViewById(R.id.iv_notice_imageOne);
        iv_images[2] = v.findViewById(R.id.iv_notice_imageTwo);
        int[] buttons = {R.id.btn_select_image, R.id.btn_select_imageOne, R.id.btn_select_imageTwo};
        // Example: imageSlots() of 1 hides slots 1 and 2 along with their buttons and wires only
        // slot 0, while a subclass returning 3 wires all three.
        for (int i = 0; i < 3; i++) {
            // Copied into a final local so each listener keeps its own slot index instead of the
            // changing loop variable.
            final int slot = i;
            if (i >= imageSlots()) {
                iv_images[i].setVisibility(View.GONE);
                v.findViewById(buttons[i]).setVisibility(View.GONE);
                continue;
            }
            v.findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showImagePicker(slot);
                }
            });
        }

        // The args are null because this query has no placeholders.
        fillSpinner(sp_class, listStandards, listStandardID,
                "select standard_id,standard_name from standards group by standard_name ", null, "Select Class");
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 holds the placeholder, so choosing it hides the section row instead of
                // running a query.
                if (!listStandards.get(i).equals("Select Class")) {
                    // Each class change gives the section spinner a new adapter. It then shows its
                    // placeholder, or nothing if the class has no sections.
                    fillSpinner(sp_section, listSectionNames, listSectionId,
                            "select section_id,section_name from sections where standard_id=? group by section_name ",
                            new String[]{listStandardID.get(i)}, "Select Section");
                    ll_section.setVisibility(View.VISIBLE);
                    // Runs after the sections are filled and receives the standard id, not its
                    // name.
                    classPicked(listStandardID.get(i));
                } else {
                    ll_section.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                ll_section.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Select Standard First", Toast.LENGTH_SHORT).show();
            }
        });

        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateFunction();
            }
        });

        v.findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The || short-circuits, so only the first failing spinner shows a toast, and
                // extraChecks runs only once both class and section pass.
                if (!picked(sp_class, "Select Class", "Please Select Class", "Please Select Class")
                        || !picked(sp_section, "Select Section", "Please Select Section", "Please Select Section")
                        || !extraChecks()) {
                    return;
                }
                // The fields are checked in the order date, title, detail; the first empty one
                // gets the error and focus, and nothing is sent. Only zero length counts as empty,
                // so text made of spaces passes.
                if (et_date.getText().toString().length() == 0) {
                    et_date.setError(getString(R.string.date_error));
                    et_date.requestFocus();
                } else if (et_title.getText().toString().length() == 0) {
                    et_title.setError(getString(R.string.empty));
                    et_title.requestFocus();
                } else if (et_detail.getText().toString().length() == 0) {
                    et_detail.setError(getString(R.string.empty));
                    et_detail.requestFocus();
                } else {
                    create();
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sqLiteDatabaseRead != null) {
            sqLiteDatabaseRead.close();
        }
    }

    /** Fills a spinner from SQLite (id, name rows) with the placeholder at index 0, as the siblings do. */
    void fillSpinner(Spinner spinner, List<String> names, List<String> ids, String sql, String[] args, String placeholder) {
        // Both lists are cleared and refilled in place, and the adapter is built on the names list
        // itself.
        names.clear();
        ids.clear();
        Cursor cursor = sqLiteDatabaseRead.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            do {
                ids.add(cursor.getString(0));
                names.add(cursor.getString(1));
            } while (cursor.moveToNext());
            // The placeholders are added only when rows exist. With rows (5, "A") and (7, "B"),
            // names becomes [placeholder, A, B] and ids becomes [placeholder + " Id", 5, 7], so
            // position 2 maps to id 7. With no rows, both lists stay empty and the spinner shows
            // nothing.
            names.add(0, placeholder);
            ids.add(0, placeholder + " Id");
        }
        cursor.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /** False (with a toast) while the placeholder is selected or the spinner is empty. */
    boolean picked(Spinner spinner, String placeholder, String message, String emptyMessage) {
        try {
            // An empty spinner has no selected item, so toString() throws and the catch shows
            // emptyMessage instead of message.
            if (!spinner.getSelectedItem().toString().equals(placeholder)) {
                return true;
            }
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), emptyMessage, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    String selectedId(Spinner spinner, List<String> ids) {
        // Relies on ids lining up with the spinner items as fillSpinner builds them. On an empty
        // spinner the position is AdapterView.INVALID_POSITION (-1), and get throws.
        return ids.get(spinner.getSelectedItemPosition());
    }

    public void dateFunction() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months start at zero, hence month + 1; month 2 and day 5 become
                // "-03-05" after the zero-padded year.
                et_date.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Today stays selectable, earlier days are disabled.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    public void create() {
        // Taken before the request is queued, so the notification carries the title as it stood
        // when create was pressed.
        at_title = et_title.getText().toString().replace("'", "");
        hud.show();
        StringRequest request = new StringRequest(Request.Method.POST, createUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            // Success needs a "success" field equal to the string "1"; any other
                            // value, a missing field or a non-JSON body ends in the Server Error
                            // toast.
                            if (new JSONObject(response).getString("success").equals("1")) {
                                OpenDialog("Success!", doneMessage());
                                // All three slots are reset, hidden ones included, so no picture
                                // from this upload is sent with the next one.
                                for (int i = 0; i < 3; i++) {
                                    encoded[i] = "";
                                    iv_images[i].setImageDrawable(getResources().getDrawable(R.drawable.gallery));
                                }
                                et_title.setText("");
                                et_detail.setText("");
                                et_date.setText("");
                                // Started only after a success reply, on a new thread. The class
                                // and section selections are still in place, because only the text
                                // fields and images were cleared.
                                new Thread(new Runnable() {
                                    public void run() {
                                        sendnotification();
                                    }
                                }).start();
                            } else {
                                // getActivity() returns null after the fragment detaches, so the
                                // toast is skipped when a reply arrives late.
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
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
                // Volley calls getParams when it writes the request body, so the spinner and field
                // values are read at send time.
                Map<String, String> params = new HashMap<>();
                params.put("standard_id", selectedId(sp_class, listStandardID));
                params.put("standard", sp_class.getSelectedItem().toString());
                params.put("section_id", selectedId(sp_section, listSectionId));
                params.put("section_name", sp_section.getSelectedItem().toString());
                // The subclass fields go after the class and section keys but before the teacher,
                // image and token keys, so any later key with the same name overwrites the
                // subclass's value.
                putParams(params);
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("teacher_name", new PrefManager(getActivity()).getFirstName());
                params.put("encoded_string", encoded[0]);
                params.put("encoded_stringOne", encoded[1]);
                params.put("encoded_stringTwo", encoded[2]);
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                return params;
            }
        };
        // 30-second timeout and zero retries: a slow POST fails once with "Could not connect"
        // instead of being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }

    /** Fire-and-forget notification after a successful create; its answer is not read. */
    public void sendnotification() {
        // The ids are read when this method starts on the background thread; getParams later uses
        // only these finals and at_title.
        final String standardId = selectedId(sp_class, listStandardID);
        final String sectionId = selectedId(sp_section, listSectionId);
        StringRequest request = new StringRequest(Request.Method.POST, notiUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("standard_id", standardId);
                params.put("section_id", sectionId);
                // Sent as notice_title for both activities and assignments.
                params.put("notice_title", at_title);
                putNotiParams(params);
                return params;
            }
        };
        // 90-second timeout and no retries. Both listeners are empty, so the user never sees
        // whether the notification succeeded.
        request.setRetryPolicy(new DefaultRetryPolicy(90000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }

    public void OpenDialog(String title, String message) {
        // Back presses and outside taps do not close it; only btn_ok dismisses it.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.tvsure)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_msg)).setText(message);
        Glide.with(getActivity()).load(R.drawable.check_mark).into((ImageView) dialog.findViewById(R.id.ivalert));
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Storage permission first, then the picker; a picture up to 20 MB is previewed, and OK puts it
     * (scaled to 900x900, PNG, Base64) into the given slot.
     */
    private void showImagePicker(final int slot) {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                TedBottomPicker.Builder builder = new TedBottomPicker.Builder(getActivity())
                        .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(final Uri uri) {
                                try {
                                    long fileSize;
                                    // If the resolver reports no MIME type, the uri's path is
                                    // measured as a plain file; otherwise the size comes from the
                                    // OpenableColumns.SIZE column of a query.
                                    if (getActivity().getContentResolver().getType(uri) == null) {
                                        fileSize = new File(uri.getPath()).length();
                                    } else {
                                        Cursor returnCursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                        returnCursor.moveToFirst();
                                        fileSize = returnCursor.getLong(sizeIndex);
                                        returnCursor.close();
                                    }
                                    // Integer division into KB: 20,480,000 bytes gives 20000 and
                                    // passes, while 20,481,024 bytes gives 20001 and is rejected.
                                    if (fileSize / 1024 > 20000) {
                                        Toast.makeText(getActivity(), "Please select photo less than 20 MB in size.", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    final Dialog dialog = new Dialog(getActivity());
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.dialog_change_profile_photo);
                                    dialog.setCanceledOnTouchOutside(false);
                                    InputStream in = getActivity().getContentResolver().openInputStream(uri);
                                    try {
                                        // Decoded with options from Utils.scaledDecodeOptions for
                                        // a target of 900, and the stream is closed in finally
                                        // even if decoding throws.
                                        bitmap = BitmapFactory.decodeStream(in, null, Utils.scaledDecodeOptions(getActivity().getContentResolver(), uri, 900));
                                    } finally {
                                        if (in != null) {
                                            in.close();
                                        }
                                    }
                                    // Forced to exactly 900x900 whatever the source aspect ratio,
                                    // so pictures that are not square come out stretched.
                                    bitmap = Bitmap.createScaledBitmap(bitmap, 900, 900, true);
                                    // The preview loads the original uri through Glide, not the
                                    // scaled bitmap.
                                    Glide.with(getActivity()).load(uri).into((ImageView) dialog.findViewById(R.id.ivSelectedProfilePhoto));
                                    dialog.findViewById(R.id.dgBtnCancel).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.findViewById(R.id.dgBtnOk).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // OK both shows the picture in the slot's preview and
                                            // stores its encoding; Cancel leaves the slot's
                                            // earlier image and string as they were.
                                            Glide.with(getActivity()).load(uri).into(iv_images[slot]);
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
                                            // Base64.DEFAULT inserts line breaks into the encoded
                                            // string.
                                            encoded[slot] = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    dialog.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), "Could not load the selected photo", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setTitle("Select Profile Photo")
                        .setPeekHeight(getResources().getDisplayMetrics().heightPixels / 2);
                builder.create().show(getFragmentManager());
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(getActivity(), "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };
        // The picker opens only from onPermissionGranted; a denial lists the denied permissions in
        // a toast.
        new TedPermission(getActivity())
                .setPermissionListener(permissionListener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }
}
