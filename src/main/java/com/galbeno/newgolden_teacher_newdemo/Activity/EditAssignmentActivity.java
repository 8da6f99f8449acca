/*
 * Lets a user edit an existing assignment's title and details, replace up to three attached
 * images, and post the changes to the server. The launching Intent supplies the ids, labels, texts
 * and image file names. setData fills the screen from these and loads any existing images with
 * Glide. Each select button calls showImagePicker with a slot code, which checks the storage
 * permission and opens a bottom picker. The picked image is decoded into the shared bitmap field,
 * and when the dialog's OK is pressed its Base64 text is stored in that slot's field.
 * updateAssignment then sends the text fields, ids, access token and all three Base64 strings in
 * one POST, and closes the screen on success.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.galbeno.newgolden_teacher_newdemo.R;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditAssignmentActivity extends AppCompatActivity {


    Button btn_update,btn_select_image , btn_select_imageOne , btn_select_imageTwo;
    EditText et_assignment_detail, et_assignment_title;
    TextView tv_std, tv_section, tv_date , tv_subject;
    KProgressHUD hud;
    /**
     * These ids and labels are copied from the Intent extras in setData and sent back unchanged in
     * the request. They hold "" only until setData runs, and become null if an extra is missing.
     */
    String assignment_id="";
    String sec_id = "",std_id = "" , subject = "" , date = "";

    Uri selectedUri;
    /**
     * Holds the most recently decoded 800 by 800 image. It is written by the picker callback and
     * read by the dialog's OK handler and by EncodePhoto, so a later pick replaces it for all of
     * them.
     */
    Bitmap bitmap;
    /**
     * Base64 text for slot "1". It stays empty until the user confirms an image for that slot, so
     * the request sends an empty string for every slot that was not replaced.
     */
    String encodedProfilePhotoString = "";
    /**
     * Server file name of the first existing image; setData appends it to ASSIGNMENT_IMAGE_PATH to
     * build the URL it loads.
     */
    String image = "";
    String encodedProfilePhotoStringOne = "" , encodedProfilePhotoStringTwo = "";
    ProgressBar p_bar;
    ImageView iv_assignment_image ,iv_assignment_imageOne ,iv_assignment_imageTwo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_assignment);
        // Assumes the activity theme provides an action bar. The up arrow shown here is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Assignment");
        // initView must run before setData, because setData writes into the views that initView
        // looks up.
        initView();
        setData();
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is checked before the detail, so when both are empty only the title
                // shows the error and takes focus. The request goes out only when both fields hold
                // at least one character, and a field of spaces counts as filled.
                if (et_assignment_title.getText().toString().length() == 0) {
                    et_assignment_title.setError(getString(R.string.empty));
                    et_assignment_title.requestFocus();
                } else if (et_assignment_detail.getText().toString().length() == 0) {
                    et_assignment_detail.setError(getString(R.string.empty));
                    et_assignment_detail.requestFocus();
                } else {
                    updateAssignment();
                }
            }
        });

        btn_select_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The codes "1", "2" and "3" tell the OK handler which image view and which
                // encoded field to fill.
                showImagePicker("1");
            }
        });
        btn_select_imageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImagePicker("2");
            }
        });
        btn_select_imageTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImagePicker("3");
            }
        });
    }

    public void initView() {
        // The HUD is built once and reused for every update. Because it is cancellable, the back
        // key can hide it while the request still runs; the response handlers dismiss it again,
        // which is harmless.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        btn_update = (Button) findViewById(R.id.btn_update);
        et_assignment_detail = (EditText) findViewById(R.id.et_assignment_detail);
        et_assignment_title = (EditText) findViewById(R.id.et_assignment_title);
        tv_std = (TextView) findViewById(R.id.tv_std);
        tv_section = (TextView) findViewById(R.id.tv_section);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        p_bar = (ProgressBar) findViewById(R.id.p_bar);

        iv_assignment_image = (ImageView) findViewById(R.id.iv_assignment_image);
        btn_select_image = (Button) findViewById(R.id.btn_select_image);
        iv_assignment_imageOne = (ImageView) findViewById(R.id.iv_assignment_imageOne);
        iv_assignment_imageTwo = (ImageView) findViewById(R.id.iv_assignment_imageTwo);
        btn_select_imageOne = (Button) findViewById(R.id.btn_select_imageOne);
        btn_select_imageTwo = (Button) findViewById(R.id.btn_select_imageTwo);

    }

    /**
     * Each image view is loaded only when its name is non-null and non-empty. The text views and
     * edit fields are filled by string concatenation, so a missing extra appears as the text
     * "null".
     */
    public void setData() {
        Intent intent = getIntent();
        subject = intent.getStringExtra("subject");
        String standard = intent.getStringExtra("standard");
        String section = intent.getStringExtra("section");
        date = intent.getStringExtra("date");
        String title = intent.getStringExtra("title");
        String details = intent.getStringExtra("details");
        image = intent.getStringExtra("image");
        std_id = intent.getStringExtra("std_id");
        sec_id = intent.getStringExtra("sec_id");
        subject = intent.getStringExtra("subject");
        date = intent.getStringExtra("date");
        String oneImage = intent.getStringExtra("imageOne");
        String twoImage = intent.getStringExtra("imageTwo");

        // A null or "" name leaves the layout's own image in place rather than requesting a bare
        // directory URL.
        if (image != null && !image.equals("")) {
            Glide.with(EditAssignmentActivity.this)
                    .load(ConnectionUtils.ASSIGNMENT_IMAGE_PATH + image)
                    .into(iv_assignment_image);
        }
        if (oneImage != null && !oneImage.equals("")) {
            Glide.with(EditAssignmentActivity.this)
                    .load(ConnectionUtils.ASSIGNMENT_IMAGE_PATH + oneImage)
                    .into(iv_assignment_imageOne);
        }
        if (twoImage != null && !twoImage.equals("")) {
            Glide.with(EditAssignmentActivity.this)
                    .load(ConnectionUtils.ASSIGNMENT_IMAGE_PATH + twoImage)
                    .into(iv_assignment_imageTwo);
        }

        // The assignment id is kept in a field so getParams can send it when the update is posted.
        assignment_id = intent.getStringExtra("assignment_id");
        tv_std.setText("Standard: " + standard);
        tv_section.setText("Section: " + section);
        tv_date.setText("" + date);
        tv_subject.setText("" + subject);
        et_assignment_detail.setText("" + details);
        et_assignment_title.setText("" + title);
    }

    /**
     * Shows the HUD and queues a POST. Volley calls getParams when it builds the request body, so
     * the field values are read at that moment, not when this method runs.
     */
    public void updateAssignment() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_UPDATE_ASSIGNMENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    hud.dismiss();
                    Log.i("", "SendAssignment: " + response.toString());
                    JSONObject jsonObject = new JSONObject(response.toString());
                    Log.i("", "SendAssignment1: " + jsonObject.toString());
                    // Only a "success" value of "1" shows the toast and closes the screen; any
                    // other value keeps the user here with their edits. A missing key or a body
                    // that is not JSON throws, and the catch below only hides the HUD and logs the
                    // error.
                    if (jsonObject.getString("success").equals("1")) {
                        Toast.makeText(EditAssignmentActivity.this, "Assignment Updated!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(EditAssignmentActivity.this, "Assignment Updated", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    hud.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                // Runs on connection failures, HTTP error statuses, and timeouts after 30 seconds.
                // The edits stay on screen, so the user can press update again.
                Toast.makeText(EditAssignmentActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("assignment_date", tv_date.getText().toString());
                // Single quotes are removed from the title and detail before sending: "Don't
                // forget" is sent as "Dont forget". The other fields are sent as they are.
                params.put("assignment_detail", et_assignment_detail.getText().toString().replace("'", ""));
                params.put("assignment_title", et_assignment_title.getText().toString().replace("'", ""));
                params.put("assignment_id", assignment_id);
                params.put("std_id", std_id);
                params.put("sec_id", sec_id);
                params.put("encoded_string", encodedProfilePhotoString);
                params.put("subject", subject);
                params.put("assign_date", date);
                // The access token is read from PrefManager each time the body is built.
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                params.put("encoded_stringOne", encodedProfilePhotoStringOne);
                params.put("encoded_stringTwo", encodedProfilePhotoStringTwo);
                return params;
            }
        };
        // Each attempt may wait up to 30000 ms. With zero retries, one slow attempt goes straight
        // to onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));//0 means no retry
        // Caching is turned off so that every update request reaches the server.
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow closes the screen without saving. Any other item goes to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * strval is the slot code passed from the select buttons. The permission check runs first, the
     * picker opens only when the permission is granted, and the chosen image is shown in a
     * confirmation dialog before it is encoded into that slot.
     */
    private void showImagePicker(final String strval) {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                TedBottomPicker.Builder builder = new TedBottomPicker.Builder(EditAssignmentActivity.this)
                        .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(final Uri uri) {

                                Log.d("ted", "uri: " + uri);
                                Log.d("ted", "uri.getPath(): " + uri.getPath());
                                try {
                                    long fileSizeInKB = 0;
                                    // A uri with no content type is treated as a plain file path,
                                    // so its size comes from File.length, which counts bytes.
                                    if (getContentResolver().getType(uri) == null) {
                                        // no content type: take the size from the file itself
                                        fileSizeInKB = new File(uri.getPath()).length();
                                    } else {
                                        // content uri: take the size from the provider
                                        Cursor returnCursor =
                                                getContentResolver().query(uri, null, null, null, null);
                                        try {
                                            // The OpenableColumns.SIZE column also counts bytes,
                                            // so both branches leave fileSizeInKB holding a byte
                                            // count.
                                            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                            returnCursor.moveToFirst();
                                            fileSizeInKB = returnCursor.getLong(sizeIndex);
                                        } finally {
                                            if (returnCursor != null) {
                                                returnCursor.close();
                                            }
                                        }
                                    }
                                    // Dividing the byte count by 1024 gives kilobytes, so the
                                    // limit is 20000 KB. For example, 5,242,880 bytes gives 5120
                                    // and passes, while anything over 20,480,000 bytes shows the
                                    // toast instead of the dialog.
                                    if ((fileSizeInKB / 1024) <= 20000) {
                                        final Dialog dialog = new Dialog(EditAssignmentActivity.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.dialog_change_profile_photo);
                                        dialog.setCanceledOnTouchOutside(false);

                                        // These views come from the dialog's own layout, so they
                                        // must be looked up on the dialog and not on the activity.
                                        ImageView ivSelectedProfilePhoto = (ImageView) dialog.findViewById(R.id.ivSelectedProfilePhoto);
                                        Button dgBtnCancel = (Button) dialog.findViewById(R.id.dgBtnCancel);
                                        Button dgBtnOk = (Button) dialog.findViewById(R.id.dgBtnOk);

                                        // The stream is closed in the finally block even if
                                        // decoding throws. The decode options come from
                                        // Utils.scaledDecodeOptions, given the same uri and the
                                        // value 800.
                                        InputStream inputStream = getContentResolver().openInputStream(uri);
                                        try {
                                            bitmap = BitmapFactory.decodeStream(inputStream, null, Utils.scaledDecodeOptions(getContentResolver(), uri, 800));
                                        } finally {
                                            if (inputStream != null) {
                                                inputStream.close();
                                            }
                                        }
                                        // The image is resized to exactly 800 by 800 pixels,
                                        // whatever its proportions. If decodeStream returned null,
                                        // this line throws, the outer catch logs the error, and no
                                        // dialog appears.
                                        bitmap = Bitmap.createScaledBitmap(bitmap, 800, 800, true);
                                        // Records the latest pick in selectedUri.
                                        selectedUri = uri;
                                        Glide.with(EditAssignmentActivity.this)
                                                .load(uri)
                                                .into(ivSelectedProfilePhoto);

                                        // Cancel only closes the dialog, so the slot's encoded
                                        // field keeps its earlier value. The bitmap field still
                                        // holds the image just picked.
                                        dgBtnCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });

                                        dgBtnOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Only the branch whose code matches strval runs.
                                                // Encoding happens on the main thread when OK is
                                                // pressed, and Base64 flag 0 (DEFAULT) breaks the
                                                // output into lines.
                                                if (strval.equals("1")) {
                                                    Glide.with(EditAssignmentActivity.this)
                                                            .load(uri)
                                                            .into(iv_assignment_image);

                                                    // The preview loads from the uri with Glide, while
                                                    // the uploaded bytes come from the resized bitmap,
                                                    // so the two can differ in proportions.
                                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
                                                    byte[] byte_arr = stream.toByteArray();
                                                    encodedProfilePhotoString = Base64.encodeToString(byte_arr, 0);
                                                }
                                                if (strval.equals("2")) {
                                                    Glide.with(EditAssignmentActivity.this)
                                                            .load(uri)
                                                            .into(iv_assignment_imageOne);

                                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
                                                    byte[] byte_arr = stream.toByteArray();
                                                    encodedProfilePhotoStringOne = Base64.encodeToString(byte_arr, 0);
                                                }
                                                if (strval.equals("3")) {
                                                    Glide.with(EditAssignmentActivity.this)
                                                            .load(uri)
                                                            .into(iv_assignment_imageTwo);

                                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
                                                    byte[] byte_arr = stream.toByteArray();
                                                    encodedProfilePhotoStringTwo = Base64.encodeToString(byte_arr, 0);
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                        // The width and height are set before show so the dialog
                                        // spans the screen width and fits its content height.
                                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        dialog.show();
                                    } else {
                                        Toast.makeText(EditAssignmentActivity.this, "Please select photo less than 20 MB in size.", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setTitle("Select Profile Photo")
                        .setPeekHeight(getResources().getDisplayMetrics().heightPixels / 2);
                TedBottomPicker tedBottomPicker = builder.create();
                tedBottomPicker.show(getSupportFragmentManager());
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                // The toast lists the permissions the user refused, one line below the heading.
                Toast.makeText(EditAssignmentActivity.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };
        // The picker opens only after WRITE_EXTERNAL_STORAGE is granted. If it is refused,
        // TedPermission shows the message that points to the permission settings, and then
        // onPermissionDenied runs.
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * Compresses the shared bitmap to PNG on a background thread and stores its Base64 text in the
     * slot "1" field; there is no follow-up step on the main thread. It reads bitmap when it runs,
     * so an image must already be decoded, or compress throws on null.
     */
    private class EncodePhoto extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
            byte[] byte_arr = stream.toByteArray();
            encodedProfilePhotoString = Base64.encodeToString(byte_arr, 0);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }
}
