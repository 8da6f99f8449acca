/*
 * Lets a user edit an existing event. The launching Intent supplies the event's fields: the title
 * and detail become editable, and up to three stored images are shown and can each be replaced.
 * Each of the three select buttons calls showImagePicker with a slot key. That method checks
 * storage permission, opens a bottom picker and, once the user confirms, Base64-encodes the chosen
 * picture into that slot's encoded-string field. The update button checks the two text fields and
 * then calls EditEvent, which posts the text, ids, all three encoded strings and the stored access
 * token in one form request. The screen closes when the reply reports success.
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

public class EditEventActivity extends AppCompatActivity {
    TextView tv_std,tv_name,tv_section,tv_date;
    String std,sec,date,name,std_id,sec_id;
    EditText et_Event_title,et_Event_detail;
    String Event_title,Event_detail,id;
    Button btn_select_image,btn_select_imageOne,btn_select_imageTwo,btn_update;
    ImageView iv_Event_image,iv_Event_imageOne,iv_Event_imageTwo;
    /**
     * Most recent picture decoded in the picker. It is set when the preview dialog opens and read
     * when that dialog's OK button is pressed, so only one pending choice exists at a time.
     */
    Bitmap bitmap;
    KProgressHUD hud;
    String image="";
    /**
     * Base64 of the replacement main image. It keeps its initial empty value until a picture is
     * confirmed for slot "1", and it is sent either way.
     */
    String encodedProfilePhotoString = "";
    /**
     * Slots "2" and "3" hold the replacements for the first and second extra images in the same
     * way.
     */
    String encodedProfilePhotoStringOne = "";
    String encodedProfilePhotoStringTwo = "";
    String imgone,imgtwo;
    Uri selectedUri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_event);
        // initView must run first, because every setText and setOnClickListener below uses the
        // views it looks up.
        initView();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Event Edit");
        // All event data comes from the launching Intent, and a missing extra yields null.
        // EditEvent posts id, std_id and sec_id back unchanged.
        Intent intent=getIntent();
        id=intent.getStringExtra("id");
        date=intent.getStringExtra("date");
        std=intent.getStringExtra("std");
        sec=intent.getStringExtra("sec");
        std_id=intent.getStringExtra("standard_id");
        sec_id=intent.getStringExtra("section_id");
        imgone=intent.getStringExtra("image_one");
        imgtwo=intent.getStringExtra("image_two");
        Event_title=intent.getStringExtra("event_title");
        Event_detail=intent.getStringExtra("event_detail");
        image=intent.getStringExtra("image");
        tv_std.setText("Standard: "+std);
        tv_section.setText("Section: "+sec);
        tv_date.setText(date+"");
        tv_name.setText(name);
        et_Event_title.setText(Event_title);
        et_Event_detail.setText(Event_detail);


        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title is checked before detail, so when both are empty only the title shows the
                // error. The request goes out only when both hold at least one character, and
                // whitespace-only text passes.
                if (et_Event_title.getText().toString().length()==0){
                    et_Event_title.setError(getString(R.string.empty));
                    et_Event_title.requestFocus();
                }
                else if (et_Event_detail.getText().toString().length()==0){
                    et_Event_detail.setError(getString(R.string.empty));
                    et_Event_detail.requestFocus();
                }
                else {
                    EditEvent();
                }
            }
        });
        // Each stored image loads only when its name is non-null and non-empty. Its URL is the
        // server path constant followed by the file name.
        if (image!=null&&!image.equals("")){
            Glide.with(EditEventActivity.this).load(ConnectionUtils.Event_PATH+image).into(iv_Event_image);
        }
        if (imgone!=null&&!imgone.equals("")){
            Glide.with(EditEventActivity.this).load(ConnectionUtils.Event_PATH+imgone).into(iv_Event_imageOne);
        }
        if (imgtwo!=null&&!imgtwo.equals("")){
            Glide.with(EditEventActivity.this).load(ConnectionUtils.Event_PATH+imgtwo).into(iv_Event_imageTwo);
        }
        // The string passed to showImagePicker picks the preview and encoded field that the
        // confirmed picture replaces: "1" is the main image, "2" the first extra and "3" the
        // second extra.
        btn_select_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker("1");
            }
        });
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
    }
    public void initView(){
        iv_Event_imageTwo=(ImageView)findViewById(R.id.iv_Event_imageTwo);
        iv_Event_imageOne=(ImageView)findViewById(R.id.iv_Event_imageOne);
        btn_select_imageOne=(Button) findViewById(R.id.btn_select_imageOne);
        btn_select_imageTwo=(Button) findViewById(R.id.btn_select_imageTwo);
        iv_Event_image=(ImageView) findViewById(R.id.iv_Event_image);
        btn_select_image=(Button) findViewById(R.id.btn_select_image);
        // Progress overlay used by EditEvent. It is shown before the request and dismissed on each
        // response and error path, and setCancellable(true) lets the user hide it while the
        // request keeps running.
        hud= KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        tv_std=(TextView)findViewById(R.id.tv_std);
        tv_section=(TextView)findViewById(R.id.tv_section);
        tv_name=(TextView)findViewById(R.id.tv_name);
        tv_date=(TextView)findViewById(R.id.tv_date);
        et_Event_title=(EditText)findViewById(R.id.et_Event_title);
        et_Event_detail=(EditText)findViewById(R.id.et_Event_detail);
        btn_update=(Button)findViewById(R.id.btn_update);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar up arrow closes this screen without sending anything; other items get the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Sends the edit as a form-encoded POST through the application's shared request queue and
     * reads the reply as JSON with a success field.
     */
    public void EditEvent(){
        hud.show();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, ConnectionUtils.URL_EDIT_Event, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    hud.dismiss();
                    Log.i("", "SendAssignment: "+response.toString());
                    JSONObject jsonObject=new JSONObject(response);
                    Log.i("", "SendAssignment1: "+jsonObject.toString());

                    // getString also converts a numeric value, so both "1" and 1 count as success.
                    // A missing key throws and lands in the catch, which shows no message.
                    String success=jsonObject.getString("success");
                    if (success.equals("1")){
                        Toast.makeText(EditEventActivity.this, "Event Updated!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else {
                        Toast.makeText(EditEventActivity.this, "Event could not be updated", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e){
                    hud.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                Toast.makeText(EditEventActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Single quotes are stripped from both text fields before sending, e.g. "Teacher's
                // Day" goes out as "Teachers Day".
                params.put("event_detail", et_Event_detail.getText().toString().replace("\'",""));
                params.put("event_title", et_Event_title.getText().toString().replace("\'",""));
                params.put("event_id", id);
                params.put("standard_id", std_id);
                params.put("section_id", sec_id);
                // All three image fields are always sent, and a slot the user did not replace
                // carries its initial empty string.
                params.put("encoded_string", encodedProfilePhotoString);
                params.put("encoded_stringOne", encodedProfilePhotoStringOne);
                params.put("encoded_stringTwo", encodedProfilePhotoStringTwo);
                params.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());
                return params;
            }
        };

        // A 30-second timeout with zero retries means the POST is sent once, and a timeout goes to
        // onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so each edit reaches the server.
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }
    /**
     * Encodes the shared bitmap into the main-image field off the main thread; this is the same
     * work the OK handler does inline for slot "1".
     */
    private class EncodePhoto extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
            byte[] byteFormat = stream.toByteArray();
            encodedProfilePhotoString = Base64.encodeToString(byteFormat, Base64.DEFAULT);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
    /**
     * The permission check runs first, and the picker appears only when permission is granted. The
     * chosen picture then goes through a size check, a decode and a preview dialog, and on OK it
     * is encoded into the slot named by in.
     */
    private void showImagePicker(final String in) {
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                new TedBottomPicker.Builder(EditEventActivity.this)
                        .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(final Uri uri) {
                                Log.d("ted", "uri: " + uri);
                                Log.d("ted", "uri.getPath(): " + uri.getPath());
                                try {
                                    // limit in KB
                                    long maxSize = 20000;
                                    long size =0;
                                    // With no MIME type, the URI is treated as a plain file path
                                    // and its length is read from disk; otherwise the provider's
                                    // SIZE column is queried.
                                    if (getContentResolver().getType(uri)==null){
                                        File file=new File(uri.getPath());
                                        size=file.length();
                                    }
                                    else
                                    {
                                        Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
                                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                                        returnCursor.moveToFirst();
                                        // Only the size column is used, and the cursor is closed
                                        // right after the first row is read.
                                        size=returnCursor.getLong(sizeIndex);
                                        returnCursor.close();
                                    }
                                    if (size/1024<=maxSize){
                                        final Dialog dialog = new Dialog(EditEventActivity.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.dialog_change_profile_photo);
                                        dialog.setCanceledOnTouchOutside(false);

                                        ImageView ivSelctedProfilePhoto = (ImageView) dialog.findViewById(R.id.ivSelectedProfilePhoto);
                                        Button btnCancel = (Button) dialog.findViewById(R.id.dgBtnCancel);
                                        Button btnOk = (Button) dialog.findViewById(R.id.dgBtnOk);

                                        // The stream is decoded with options from Utils and then
                                        // forced to 800x800, so a non-square photo is stretched to
                                        // a square before encoding.
                                        InputStream inputStream = getContentResolver().openInputStream(uri);
                                        bitmap = BitmapFactory.decodeStream(inputStream, null, Utils.scaledDecodeOptions(getContentResolver(), uri, 800));
                                        inputStream.close();
                                        bitmap = Bitmap.createScaledBitmap(bitmap, 800, 800, true);
                                        selectedUri=uri;
                                        // The preview loads from the URI itself, not from the
                                        // scaled bitmap.
                                        Glide.with(EditEventActivity.this).load(uri).into(ivSelctedProfilePhoto);
                                        btnCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        btnOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Each branch shows the picked URI in the matching
                                                // preview and PNG-encodes the shared bitmap into
                                                // that slot's field, which EditEvent later sends.
                                                if (in.equals("1")){
                                                    Glide.with(EditEventActivity.this).load(uri).into(iv_Event_image);
                                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
                                                    byte[] byteFormat = stream.toByteArray();
                                                    encodedProfilePhotoString = Base64.encodeToString(byteFormat, Base64.DEFAULT);
                                                }
                                                if (in.equals("2")){
                                                    Glide.with(EditEventActivity.this).load(uri).into(iv_Event_imageOne);
                                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
                                                    byte[] byteFormat = stream.toByteArray();
                                                    encodedProfilePhotoStringOne = Base64.encodeToString(byteFormat, Base64.DEFAULT);
                                                }
                                                if (in.equals("3")){
                                                    Glide.with(EditEventActivity.this).load(uri).into(iv_Event_imageTwo);
                                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                                    bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
                                                    byte[] byteFormat = stream.toByteArray();
                                                    encodedProfilePhotoStringTwo = Base64.encodeToString(byteFormat, Base64.DEFAULT);
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                        // The width is set after setContentView so the dialog
                                        // spans the screen width while its height fits its
                                        // content.
                                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        dialog.show();
                                    }
                                    else {
                                        // The message refers to the 20000 KB limit checked above.
                                        Toast.makeText(EditEventActivity.this, "Please select photo less than 20 MB in size.", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    // Any failure while sizing, decoding or building the dialog is
                                    // only logged; no dialog or message appears.
                                    e.printStackTrace();
                                }

                            }
                        })
                        .setTitle("Select Profile Photo")
                        .setPeekHeight(EditEventActivity.this.getResources().getDisplayMetrics().heightPixels/2)
                        .create()
                        .show(getSupportFragmentManager());
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(EditEventActivity.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };

        // WRITE_EXTERNAL_STORAGE is checked each time a select button is tapped. On denial, the
        // listener shows the list of denied permissions and no picker opens.
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();

    }
}
