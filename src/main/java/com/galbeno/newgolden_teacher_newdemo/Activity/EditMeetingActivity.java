/*
 * Edits one stored lecture-link record. onCreate reads the record's fields from the launching
 * Intent, fills the form, and loads up to three existing images from the server's notice path.
 * Each of the three select buttons runs a storage-permission check, a bottom-sheet picker and a
 * confirm dialog, and confirming stores a Base64 PNG of the picked image in that button's own
 * encoded-string field. The update button checks that title and detail are not blank, then
 * EditNotice posts the text, the ids, all three encoded strings and the saved access token in a
 * single Volley request, and a success value of "1" closes the screen.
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
import com.android.volley.RetryPolicy;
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

public class EditMeetingActivity extends AppCompatActivity {

    /**
     * Filled from Intent extras in onCreate, so any extra the caller leaves out is null here. id,
     * std_id and sec_id go into the request as they are; date, std, sec and name are only shown.
     */
    String id;
    String date;
    String std;
    String sec;
    String sec_id;
    String std_id;
    String notice_title;
    String notice_detail;
    /**
     * The "" default does not last, since onCreate always overwrites it with the "image" extra,
     * which may be null.
     */
    String image = "";
    String imgone;
    String imgtwo;
    String name;
    ImageView iv_notice_image,iv_notice_imageOne,iv_notice_imageTwo;
    Button btn_select_image,btn_select_imageOne,btn_select_imageTwo;
    /**
     * These stay "" until the user confirms a picked image for the matching slot, and they are
     * posted even when empty, so a slot never touched sends an empty string.
     */
    String encodedProfilePhotoString = "";
    String encodedProfilePhotoStringOne = "";
    String encodedProfilePhotoStringTwo = "";

    KProgressHUD hud;
    TextView tv_std,tv_section,tv_name,tv_date;
    EditText et_notice_title,et_notice_detail;
    Button btn_update;
    /**
     * Shared between the picker and its dialog: set when an image is picked and read when the
     * dialog is confirmed, so each new pick replaces the previous bitmap.
     */
    Bitmap bitmap;
    Uri selectedUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, because the findViewById calls there only find views once
        // this layout is set.
        setContentView(R.layout.activity_edit_meeting);

        // Runs before any setText call below, since those use the fields it assigns.
        initView();

        // The Up arrow this enables is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Edit Lecture Link");
        Intent iin = getIntent();
        id = iin.getStringExtra("id");
        date = iin.getStringExtra("date");
        std = iin.getStringExtra("std");
        sec = iin.getStringExtra("sec");
        sec_id = iin.getStringExtra("sec_id");
        std_id = iin.getStringExtra("std_id");

        notice_title = iin.getStringExtra("notice_title");
        notice_detail = iin.getStringExtra("notice_detail");
        image = iin.getStringExtra("image");
        name = iin.getStringExtra("name");
        // A missing extra shows as the text "null", for example "Standard: null".
        tv_std.setText("Standard: " + std);
        tv_section.setText("Section: " + sec);
        imgone = iin.getStringExtra("image_one");
        imgtwo = iin.getStringExtra("image_two");
        tv_date.setText("" + date);
        tv_name.setText(name);
        et_notice_title.setText(notice_title);
        et_notice_detail.setText(notice_detail);

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks only the length, so a title made only of spaces passes. The title is
                // checked first, so when both fields are empty the error and focus go to the
                // title.
                if (et_notice_title.getText().toString().length() == 0) {
                    et_notice_title.setError(getString(R.string.empty));
                    et_notice_title.requestFocus();
                } else if (et_notice_detail.getText().toString().length() == 0) {
                    et_notice_detail.setError(getString(R.string.empty));
                    et_notice_detail.requestFocus();
                } else {
                    EditNotice();
                }
            }
        });

        // Only a non-null, non-empty file name is appended to NOTICE_PATH and loaded, so an image
        // slot without a stored file keeps whatever the layout shows.
        if (image != null) {
            if (!image.equals("")) {
                Glide.with(this).load(ConnectionUtils.NOTICE_PATH +image).into(iv_notice_image);
            }
        }

        if (imgone != null) {
            if (!imgone.equals("")) {
                Glide.with(this).load(ConnectionUtils.NOTICE_PATH +imgone).into(iv_notice_imageOne);
            }
        }
        if (imgtwo != null) {
            if (!imgtwo.equals("")) {
                Glide.with(this).load(ConnectionUtils.NOTICE_PATH +imgtwo).into(iv_notice_imageTwo);
            }
        }

        btn_select_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The strings "1", "2" and "3" pick which ImageView and encoded field the confirm
                // button in showImagePicker writes to.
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

        iv_notice_imageOne=(ImageView)findViewById(R.id.iv_notice_imageOne);
        iv_notice_imageTwo=(ImageView)findViewById(R.id.iv_notice_imageTwo);
        btn_select_imageTwo=(Button)findViewById(R.id.btn_select_imageTwo);
        btn_select_imageOne=(Button)findViewById(R.id.btn_select_imageOne);
        iv_notice_image=(ImageView)findViewById(R.id.iv_notice_image);
        btn_select_image=(Button)findViewById(R.id.btn_select_image);
        // Because the HUD is cancellable, the user can close it while the request is still
        // running, and the request's listeners still act afterwards.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        tv_std = (TextView)findViewById(R.id.tv_std);
        tv_section = (TextView)findViewById(R.id.tv_section);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_date = (TextView)findViewById(R.id.tv_date);
        et_notice_title = (EditText)findViewById(R.id.et_notice_title);
        et_notice_detail = (EditText)findViewById(R.id.et_notice_detail);
        btn_update = (Button)findViewById(R.id.btn_update);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Returning true here marks the Up press as handled, so only other menu items reach
            // the superclass.
            case android.R.id.home:
                finish();
                return (true);
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void EditNotice() {
        // Both listeners dismiss the HUD on every path: success, failure value, parse error and
        // network error.
        hud.show();
        final StringRequest stringRequest = new StringRequest(Request.Method.POST,ConnectionUtils.URL_EDIT_MEETING,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    hud.dismiss();
                    Log.i("","SendAssignment: "+response.toString());
                    JSONObject mJsonObject = new JSONObject(response);
                    // On success the activity finishes, so the calling screen is responsible for
                    // showing the updated link.
                    Log.i("","SendAssignment1: "+mJsonObject.toString());
                    // Only success "1" closes the screen. Any other value, a response that is not
                    // JSON or one lacking "success" keeps it open, with the HUD dismissed.
                    if(mJsonObject.getString("success").equals("1")){
                        Toast.makeText(EditMeetingActivity.this,"Link Updated!",Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        Toast.makeText(EditMeetingActivity.this,"Could not update link",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    hud.dismiss();
                    Toast.makeText(EditMeetingActivity.this,"Unexpected server response",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for timeouts, no connection and HTTP error codes, leaving the form
                // unchanged so the user can try again.
                hud.dismiss();
                Toast.makeText(EditMeetingActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Apostrophes are stripped from both text fields before sending, so "Teacher's
                // note" is posted as "Teachers note".
                params.put("notice_detail", et_notice_detail.getText().toString().replace("'",""));
                params.put("notice_title", et_notice_title.getText().toString().replace("'",""));
                params.put("notice_id", id);
                params.put("standard_id", std_id);
                params.put("section_id", sec_id);
                params.put("encoded_string", encodedProfilePhotoString);
                params.put("encoded_stringOne", encodedProfilePhotoStringOne);
                params.put("encoded_stringTwo", encodedProfilePhotoStringTwo);
                // A new PrefManager is made for each request, and the token it currently holds is
                // sent with it.
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());

                return params;
            }

        };
        // A 30000 ms timeout with a retry count of 0 gives a single attempt, so a slow server
        // produces one "Could not connect" and no repeated POST.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // No caching, so every update reaches the server.
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * strImgIdx is captured by the confirm listener and decides which of the three slots receives
     * the picked image.
     */
    private void showImagePicker(final String strImgIdx) {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // The picker is built only after permission is granted; a denial shows a toast
                // listing the denied permissions instead.
                TedBottomPicker tedBottomPicker = new TedBottomPicker.Builder(EditMeetingActivity.this)
                        .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(final Uri uri) {

                                Log.d("ted", "uri: " + uri);
                                Log.d("ted", "uri.getPath(): " + uri.getPath());

                                try {
                                    long lengthbmp = 0;
                                    String mimetype = getContentResolver().getType(uri);
                                    // When the resolver reports no MIME type, the URI path is
                                    // treated as a plain file path, and File.length returns 0 for
                                    // a file that does not exist, which passes the size check.
                                    if (mimetype == null) {
                                        File file = new File(uri.getPath());
                                        lengthbmp = file.length();
                                    } else {
                                        // For content URIs the size comes from the
                                        // OpenableColumns.SIZE column of the first row.
                                        Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
                                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                        returnCursor.moveToFirst();
                                        lengthbmp = returnCursor.getLong(sizeIndex);
                                        returnCursor.close();
                                    }


                                    // Converts bytes to KB with integer division, so 5,242,880
                                    // bytes becomes 5120 KB and is accepted, while 25,000,000
                                    // bytes becomes 24414 KB, which is over 20000 and rejected.
                                    lengthbmp = lengthbmp / 1024;

                                    //20 MB restriction
                                    if (lengthbmp <= 20000) {
                                        final Dialog dialog = new Dialog(EditMeetingActivity.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.dialog_change_profile_photo);
                                        dialog.setCanceledOnTouchOutside(false);
                                        ImageView ivSelectedProfilePhoto = (ImageView) dialog.findViewById(R.id.ivSelectedProfilePhoto);
                                        Button dgBtnSave = (Button) dialog.findViewById(R.id.dgBtnCancel);
                                        Button dgBtnUpdate = (Button) dialog.findViewById(R.id.dgBtnOk);
                                        // Decoding happens here, before the dialog opens, so the
                                        // bitmap field already holds this image when the confirm
                                        // button is pressed.
                                        InputStream inputStream = getContentResolver().openInputStream(uri);
                                        bitmap = BitmapFactory.decodeStream(inputStream, null, Utils.scaledDecodeOptions(getContentResolver(), uri, 800));
                                        inputStream.close();
                                        // Forces the image to exactly 800 by 800 without keeping
                                        // its aspect ratio, so a 1600 by 900 image ends up square
                                        // and stretched.
                                        bitmap = Bitmap.createScaledBitmap(bitmap, 800, 800, true);

                                        selectedUri = uri;
                                        //  dialog selected images
                                        Glide.with(EditMeetingActivity.this).load(uri).into(ivSelectedProfilePhoto);

                                        // The button found by id dgBtnCancel only closes the
                                        // dialog, leaving the encoded fields and image views as
                                        // they were.
                                        dgBtnSave.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        // The button found by id dgBtnOk updates the preview and
                                        // the encoded string of the slot chosen by strImgIdx.
                                        dgBtnUpdate.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Each branch compresses the shared bitmap to PNG on
                                                // the main thread and Base64-encodes the bytes with
                                                // DEFAULT flags, which adds line breaks.
                                                if(strImgIdx.equals("1")) {
                                                    Glide.with(EditMeetingActivity.this).load(uri).into(iv_notice_image);
                                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
                                                    byte[] imageBytes = stream.toByteArray();
                                                    encodedProfilePhotoString = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                                                }
                                                if(strImgIdx.equals("2")) {
                                                    Glide.with(EditMeetingActivity.this).load(uri).into(iv_notice_imageOne);
                                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
                                                    byte[] imageBytes = stream.toByteArray();
                                                    encodedProfilePhotoStringOne = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                                                }
                                                if(strImgIdx.equals("3")) {
                                                    Glide.with(EditMeetingActivity.this).load(uri).into(iv_notice_imageTwo);
                                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
                                                    byte[] imageBytes = stream.toByteArray();
                                                    encodedProfilePhotoStringTwo = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                                                }
                                                // The dialog closes even if strImgIdx matches none
                                                // of the three values, and in that case no field
                                                // changes.
                                                dialog.dismiss();
                                            }
                                        });
                                        // The width is set after setContentView so the dialog
                                        // fills the screen width and wraps its height.
                                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        dialog.show();
                                    } else {
                                        // Shown for anything over 20000 KB, so no dialog appears
                                        // and no field changes.
                                        Toast.makeText(EditMeetingActivity.this, "Please select photo less than 20 MB in size.", Toast.LENGTH_SHORT).show();
                                    }


                                } catch (Exception e) {
                                    // Any failure while querying, opening or decoding the image is
                                    // only printed, and no dialog or message is shown.
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setTitle("Select Profile Photo")
                        .setPeekHeight(getResources().getDisplayMetrics().heightPixels / 2)
                        .create();
                tedBottomPicker.show(getSupportFragmentManager());
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                // The toast lists the denied permission names from the list's toString.
                Toast.makeText(EditMeetingActivity.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };

        // Requests WRITE_EXTERNAL_STORAGE only, and showImagePicker waits for this result before
        // opening the picker.
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * Compresses the bitmap field to PNG off the main thread and stores the Base64 result in the
     * first slot's field only, and onPostExecute does nothing with the result.
     */
    private class EncodePhoto extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
            byte[] imageBytes = stream.toByteArray();
            encodedProfilePhotoString = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
}
