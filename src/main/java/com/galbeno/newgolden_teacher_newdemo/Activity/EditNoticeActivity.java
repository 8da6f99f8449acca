/*
 * Edits an existing notice: it shows the notice's data passed in the launching intent and lets the
 * user replace up to three images. Each image button runs the same chain: storage permission
 * check, bottom picker, size check, decode, then a preview dialog. Confirming the dialog stores
 * that slot's picture as a Base64 PNG string in one of three fields. The shared bitmap field
 * carries the decoded picture from the picker callback to the dialog's OK handler. The update
 * button checks that title and detail are filled, then POSTs the text, ids, the three image
 * strings and the stored access token, and closes the screen when the server answers success "1".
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

public class EditNoticeActivity extends AppCompatActivity {
    Button btn_select_image,btn_select_imageOne, btn_select_imageTwo;
    TextView tv_std, tv_section, tv_date, tv_name;
    EditText et_notice_title, et_notice_detail;
    Button btn_update;
    KProgressHUD hud;
    /**
     * Filled from intent extras in onCreate; id, std_id and sec_id are sent as notice_id,
     * standard_id and section_id on every update, and image, imgone and imgtwo are file names
     * appended to ConnectionUtils.NOTICE_PATH for display.
     */
    String notice_title, notice_detail, image, date, std, sec, id, name, std_id, sec_id,imgone,imgtwo;
    ImageView iv_notice_image,iv_notice_imageOne,iv_notice_imageTwo;
    /**
     * Holds the picture most recently decoded in the picker callback; the dialog's OK handler
     * encodes whatever this field holds when tapped, so a later pick overwrites an earlier one
     * before it is confirmed.
     */
    Bitmap bitmap;
    Uri selectedUri;
    /**
     * Base64 PNG for slots 1, 2 and 3; each stays an empty string until a pick for that slot is
     * confirmed, and that empty value is what the update sends for untouched slots.
     */
    String encodedProfilePhotoString = "";
    String encodedProfilePhotoStringOne = "";
    String encodedProfilePhotoStringTwo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_notice);
        // initView assigns every view field, so it has to run before the intent values are written
        // into the views below.
        initView();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Notice");

        final Intent intent = getIntent();
        id = intent.getStringExtra("id");
        date = intent.getStringExtra("date");
        std = intent.getStringExtra("std");
        sec = intent.getStringExtra("sec");
        sec_id = intent.getStringExtra("sec_id");
        std_id = intent.getStringExtra("std_id");
        notice_title = intent.getStringExtra("notice_title");
        notice_detail = intent.getStringExtra("notice_detail");
        image = intent.getStringExtra("image");
        name = intent.getStringExtra("name");

        tv_std.setText("Standard: " + std);
        tv_section.setText("Section: " + sec);

        imgone = intent.getStringExtra("image_one");
        imgtwo = intent.getStringExtra("image_two");

        // Concatenating with "" makes a missing date extra show as the text "null".
        tv_date.setText("" + date);
        tv_name.setText(name);
        et_notice_title.setText(notice_title);
        et_notice_detail.setText(notice_detail);

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation stops at the first empty field, marks it with an error and focuses
                // it; whitespace-only text passes because the length is checked without trimming.
                if (et_notice_title.getText().toString().length() == 0) {
                    et_notice_title.setError(getString(R.string.empty));
                    et_notice_title.requestFocus();
                    return;
                }
                if (et_notice_detail.getText().toString().length() == 0) {
                    et_notice_detail.setError(getString(R.string.empty));
                    et_notice_detail.requestFocus();
                    return;
                }
                EditNotice();
            }
        });


        // Only non-empty names are loaded, so a slot with no stored image keeps what the layout
        // shows.
        if (image != null && !image.equals("")) {
            Glide.with(EditNoticeActivity.this).load(ConnectionUtils.NOTICE_PATH + image).into(iv_notice_image);

        }

        if (imgone != null && !imgone.equals("")) {
            Glide.with(EditNoticeActivity.this).load(ConnectionUtils.NOTICE_PATH + imgone).into(iv_notice_imageOne);

        }
        if (imgtwo != null && !imgtwo.equals("")) {
            Glide.with(EditNoticeActivity.this).load(ConnectionUtils.NOTICE_PATH + imgtwo).into(iv_notice_imageTwo);

        }

        btn_select_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The string tags the slot: "1" is the main image, "2" and "3" the extra images,
                // and showImagePicker compares against exactly these values.
                showImagePicker("1");

            }
        });

        btn_select_imageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImagePicker( "2");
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
        iv_notice_imageOne = (ImageView) findViewById(R.id.iv_notice_imageOne);
        iv_notice_imageTwo = (ImageView) findViewById(R.id.iv_notice_imageTwo);
        btn_select_imageTwo = (Button) findViewById(R.id.btn_select_imageTwo);
        btn_select_imageOne = (Button) findViewById(R.id.btn_select_imageOne);
        iv_notice_image = (ImageView) findViewById(R.id.iv_notice_image);
        btn_select_image = (Button) findViewById(R.id.btn_select_image);
        hud = KProgressHUD.create(EditNoticeActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        tv_std = (TextView) findViewById(R.id.tv_std);
        tv_section = (TextView) findViewById(R.id.tv_section);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_date = (TextView) findViewById(R.id.tv_date);
        et_notice_title = (EditText) findViewById(R.id.et_notice_title);
        et_notice_detail = (EditText) findViewById(R.id.et_notice_detail);

        btn_update = (Button) findViewById(R.id.btn_update);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the HUD and queues a POST; both the success and the error listener dismiss it. Volley
     * calls getParams when it builds the body, so the body holds the field and text values as they
     * are at that moment.
     */
    public void EditNotice() {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_EDIT_NOTICE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    hud.dismiss();
                    Log.i("", "SendAssignment: " + response.toString());
                    JSONObject object = new JSONObject(response);
                    Log.i("", "SendAssignment1: " + object.toString());
                    // A parsed response with "success" equal to "1" closes the screen. A missing key or
                    // non-JSON body throws into the catch, which shows a message and leaves the screen
                    // open.
                    if (object.getString("success").equals("1")) {
                        Toast.makeText(EditNoticeActivity.this, "Notice Updated!", Toast.LENGTH_SHORT).show();
                        finish();

                    } else {
                        Toast.makeText(EditNoticeActivity.this, "Notice not updated", Toast.LENGTH_SHORT).show();

                    }


                } catch (Exception e) {
                    hud.dismiss();
                    Toast.makeText(EditNoticeActivity.this, "Could not update notice", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                Toast.makeText(EditNoticeActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                // Apostrophes are removed before sending, so "Don't" goes out as "Dont"; the same
                // applies to the title.
                params.put("notice_detail", et_notice_detail.getText().toString().replace("'", ""));
                params.put("notice_title", et_notice_title.getText().toString().replace("'", ""));
                params.put("notice_id", id);
                params.put("standard_id", std_id);
                params.put("section_id", sec_id);
                params.put("encoded_string", encodedProfilePhotoString);
                params.put("encoded_stringOne",encodedProfilePhotoStringOne );
                params.put("encoded_stringTwo", encodedProfilePhotoStringTwo);
                // A PrefManager is created here only to read the stored access token for this
                // request.
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());


                return params;
            }
        };
        // A 30-second timeout with zero retries means one slow answer goes to the error listener
        // rather than being resent, and caching is off so every edit reaches the server.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }


    private class EncodePhoto extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
            byte[] byte_arr = stream.toByteArray();
            encodedProfilePhotoString = Base64.encodeToString(byte_arr, 0);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Only OK in the preview dialog changes a slot's image view and encoded string; Cancel leaves
     * the earlier choice for that slot in place, although bitmap and selectedUri have already been
     * replaced by the new pick.
     */
    private void showImagePicker(final String imageNumber) {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                TedBottomPicker.OnImageSelectedListener listener;
                listener = new TedBottomPicker.OnImageSelectedListener() {
                    @Override
                    public void onImageSelected(final Uri uri) {
                        Log.d("ted", "uri: " + uri);
                        Log.d("ted", "uri.getPath(): " + uri.getPath());

                        long returnCode = -1;
                        try {
                            // Determine the file size, from the file path or via the content resolver.
                            if (getContentResolver().getType(uri) == null) {
                                // A URI with no MIME type is read as a plain file path;
                                // File.length gives 0 for a path that does not exist, and 0 passes
                                // the size check below.
                                File file = new File(uri.getPath());
                                returnCode = file.length();
                            } else {
                                // The provider's SIZE column gives the byte count; a null cursor
                                // throws into the outer catch.
                                Cursor returnCursor =
                                        getContentResolver().query(uri, null, null, null, null);
                                try {
                                // get the column that contains file name:
                                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);

                                // Only the first row is read, since the query targets the single
                                // picked item.
                                returnCursor.moveToFirst();
                                returnCode = returnCursor.getLong(sizeIndex);
                                } finally {
                                    returnCursor.close();
                                }
                            }

                            // Integer division turns bytes into whole KB, so the limit is 20000
                            // KB: 5,242,880 bytes becomes 5120 and opens the dialog, while
                            // 25,000,000 becomes 24414 and shows the size message. The starting -1
                            // becomes 0 after division.
                            returnCode = returnCode / (1024);
                            if (returnCode <= 20000) {
                                final Dialog dialog = new Dialog(EditNoticeActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_change_profile_photo);
                                dialog.setCanceledOnTouchOutside(false);


                                final ImageView iv = (ImageView) dialog.findViewById(R.id.ivSelectedProfilePhoto);
                                final Button dialogBtnCancel = (Button) dialog.findViewById(R.id.dgBtnCancel);
                                final Button dialogBtnOK = (Button) dialog.findViewById(R.id.dgBtnOk);

                                // The stream is closed in finally even if decoding throws; the
                                // decode options come from Utils.scaledDecodeOptions with 800 as
                                // the target.
                                InputStream inputStream = getContentResolver().openInputStream(uri);
                                try {
                                    bitmap = BitmapFactory.decodeStream(inputStream, null, Utils.scaledDecodeOptions(getContentResolver(), uri, 800));
                                } finally {
                                    inputStream.close();
                                }
                                // The picture is stretched to exactly 800 by 800 pixels whatever
                                // its aspect ratio, so a 1600 by 900 photo loses its proportions.
                                bitmap = Bitmap.createScaledBitmap(bitmap, 800, 800, true);

                                selectedUri = uri;
                                Glide.with(EditNoticeActivity.this)
                                        .load(uri)
                                        .into(iv);


                                dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();

                                    }
                                });
                                dialogBtnOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Each branch shows the pick in its own slot and encodes
                                        // the shared bitmap. PNG is lossless, so the quality value
                                        // 60 has no effect, and Base64 flag 0 (DEFAULT) puts line
                                        // breaks into the string.
                                        if (imageNumber.equals("1")) {
                                            Glide.with(EditNoticeActivity.this)
                                                    .load(uri)
                                                    .into(iv_notice_image);

                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
                                            byte[] byte_arr = stream.toByteArray();
                                            encodedProfilePhotoString = Base64.encodeToString(byte_arr, 0);

                                        }
                                        if (imageNumber.equals("2")) {
                                            Glide.with(EditNoticeActivity.this)
                                                    .load(uri)
                                                    .into(iv_notice_imageOne);

                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
                                            byte[] byte_arr = stream.toByteArray();
                                            encodedProfilePhotoStringOne = Base64.encodeToString(byte_arr, 0);

                                        }

                                        if (imageNumber.equals("3")) {
                                            Glide.with(EditNoticeActivity.this)
                                                    .load(uri)
                                                    .into(iv_notice_imageTwo);

                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
                                            byte[] byte_arr = stream.toByteArray();
                                            encodedProfilePhotoStringTwo = Base64.encodeToString(byte_arr, 0);

                                        }

                                        dialog.dismiss();

                                    }
                                });

                                // The window layout is set so the dialog spans the full screen
                                // width and is only as tall as its content.
                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                dialog.show();


                            } else {
                                Toast.makeText(EditNoticeActivity.this, "Please select photo less than 20 MB in size.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any failure in the size lookup, stream opening or decoding lands
                            // here, and no dialog is shown.
                            Toast.makeText(EditNoticeActivity.this, "Could not load the selected image", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                };


                // The peek height is half the screen height in pixels, for example 960 on a
                // display 1920 pixels tall.
                TedBottomPicker tedBottomPicker = new TedBottomPicker.Builder(EditNoticeActivity.this)
                        .setOnImageSelectedListener(listener)
                        .setTitle("Select Profile Photo")
                        .setPeekHeight(getResources().getDisplayMetrics().heightPixels / 2)
                        .create();

                tedBottomPicker.show(getSupportFragmentManager());

            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(EditNoticeActivity.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };

        // The picker opens only from onPermissionGranted, so every button tap runs this check
        // again; on denial the list of denied permissions is shown instead.
        new TedPermission(this)
                .setPermissionListener(permissionListener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();

    }
}
