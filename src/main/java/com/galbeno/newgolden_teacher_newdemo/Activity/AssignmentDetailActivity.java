/*
 * Shows one assignment's details from the launching intent's extras and offers its attachments.
 * The first two image slots open ViewImageActivity with the full URL. The third slot asks for
 * storage permission, then looks for the file in an AssignmentTeacher folder on external storage.
 * A missing or zero-length file is handed to DownloadTaskAssignment. An existing one brings up a
 * dialog that can open it in another app through a FileProvider content URI.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.DownloadTaskAssignment;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.io.File;

/**
 * ctx is set in onCreate and used by the third slot's click handler for the dialog and
 * DownloadTaskAssignment.
 */
public class AssignmentDetailActivity extends AppCompatActivity {
Context ctx;
TextView tv_std,tv_section,tv_desc,tv_date,tv_title,tv_subject;
    ImageView iv_image,iv_imageOne,iv_imageTwo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment_detail);
        setTitle("Assignment Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         ctx = this;
        tv_std=(TextView) findViewById(R.id.tv_std);
        tv_section=(TextView) findViewById(R.id.tv_section);
        tv_date=(TextView) findViewById(R.id.tv_date);
        tv_subject=(TextView) findViewById(R.id.tv_subject);
        tv_title=(TextView) findViewById(R.id.tv_title);
        tv_desc=(TextView) findViewById(R.id.tv_desc);
        iv_image=(ImageView) findViewById(R.id.iv_image);
        iv_imageOne=(ImageView) findViewById(R.id.iv_imageOne);
        iv_imageTwo=(ImageView) findViewById(R.id.iv_imageTwo);
        // image and imageOne must be present, as an empty string when there is none, because
        // equals is called on them directly. Only imageTwo is null-checked.
        Intent intent = getIntent();
        final String subject = intent.getStringExtra("subject");
        String standard = intent.getStringExtra("standard");
        String section = intent.getStringExtra("section");
        String date = intent.getStringExtra("date");
        String title = intent.getStringExtra("title");
        String details = intent.getStringExtra("details");
        final String image = intent.getStringExtra("image");
        final String imageOne = intent.getStringExtra("imageOne");
        final String imageTwo = intent.getStringExtra("imageTwo");

        // Concatenating with a string shows a missing extra as the text null instead of throwing.
        tv_std.setText("Standard: "+standard);
        tv_section.setText("Section: "+section);
        tv_date.setText(""+date);
        tv_subject.setText(""+subject);
        tv_desc.setText(""+details);
        // Web addresses in the description become tappable links.
        Linkify.addLinks(tv_desc,Linkify.WEB_URLS);
        tv_title.setText(""+title);
        // All three slots start invisible, still taking layout space, and are shown only when
        // their file name is non-empty.
        iv_image.setVisibility(View.INVISIBLE);
        iv_imageOne.setVisibility(View.INVISIBLE);
        iv_imageTwo.setVisibility(View.INVISIBLE);

        if (!image.equals(""))
        {
            iv_image.setVisibility(View.VISIBLE);
        }
        if (!imageOne.equals(""))
        {
            iv_imageOne.setVisibility(View.VISIBLE);
        }
        // imageTwo alone may be absent. Both null and an empty string leave its slot invisible.
        if (imageTwo != null && !imageTwo.equals(""))
        {
            iv_imageTwo.setVisibility(View.VISIBLE);
        }
        if (imageTwo==null)
        {
            iv_imageTwo.setVisibility(View.INVISIBLE);
        }

        // Tapping passes ASSIGNMENT_IMAGE_PATH plus the file name to ViewImageActivity under the
        // key imgur.
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(getApplicationContext(),ViewImageActivity.class);
                intent1.putExtra("imgur",ConnectionUtils.ASSIGNMENT_IMAGE_PATH+image);
                startActivity(intent1);
            }
        });
        iv_imageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(getApplicationContext(),ViewImageActivity.class);
                intent1.putExtra("imgur",ConnectionUtils.ASSIGNMENT_IMAGE_PATH+imageOne);
                startActivity(intent1);
            }
        });
        // The third attachment is stored and opened locally instead of being viewed in-app.
        iv_imageTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission request is asynchronous, so the lookup below runs at once without
                // waiting for the user's answer.
                requestPermission();
                final String imgur = ConnectionUtils.ASSIGNMENT_IMAGE_PATH+imageTwo;

                Log.v("vvvvvvv",imgur);

                try {
                    // path keeps the last slash: for a URL ending in /docs/a.pdf it is /a.pdf, so
                    // the local file takes its name from the URL's last segment.
                    final String path = imgur.substring(imgur.lastIndexOf('/'),imgur.length());
                    // Local copies live in AssignmentTeacher at the root of external storage, the
                    // same place the Open File button reads from.
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/AssignmentTeacher/"+path);

                    Log.v("vvvvvvvaaa",path);


                    if (file!=null)
                    {
                        if(file.exists()) {
                            long bytes = file.length();
                            // A zero-byte file is treated like a missing one and handed to
                            // DownloadTaskAssignment with the same URL.
                            if (bytes==0)
                            {
                                final DownloadTaskAssignment downloadTaskAssignment = new DownloadTaskAssignment(ctx,imgur);
                                }
                            else {

                                Log.v("vvvvvvvbbbb",imgur);
                                // Wrapping ctx with AppTheme gives the dialog the app's styling.
                                Context context = new ContextThemeWrapper(ctx, R.style.AppTheme);
                                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                alertDialog.setTitle("File  ");

                                alertDialog.setMessage("File Open Successfully ");

                                alertDialog.setCancelable(false);

                                // Close only dismisses. With cancelable set to false, this button
                                // or Open File is the only way out of the dialog.
                                alertDialog.setPositiveButton(
                                        "Close",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    final DialogInterface dialog,
                                                    final int which) {

                                                dialog.dismiss();
                                            }
                                        });

                                alertDialog.setNegativeButton(
                                        "Open File",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    final DialogInterface dialog,
                                                    final int which) {

                                                File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/AssignmentTeacher/"+path);
                                                Uri uri = Uri.fromFile(directory);

                                                try {
                                                    Intent intent = new Intent(
                                                            Intent.ACTION_VIEW);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    // The intent carries a content URI from the
                                                    // authority formed by the package name plus
                                                    // .provider. getUriForFile throws
                                                    // IllegalArgumentException if the file lies outside
                                                    // the provider's configured paths.
                                                    Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", directory);
                                                    // Ten accepted types covering Word, PowerPoint,
                                                    // Excel, plain text, images, PDF and zip.
                                                    String[] mimeTypes = {"application/msword",
                                                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .doc & .docx
                                                            "application/vnd.ms-powerpoint",
                                                            "application/vnd.openxmlformats-officedocument.presentationml.presentation", // .ppt & .pptx
                                                            "application/vnd.ms-excel",
                                                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xls & .xlsx
                                                            "text/plain",
                                                            "image/*",
                                                            "application/pdf",
                                                            "application/zip"};
                                                    if (Build.VERSION.SDK_INT >= 19) {
                                                        intent.setDataAndType(contentUri, mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
                                                        if (mimeTypes.length > 0) {
                                                            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                                                        }
                                                    } else {
                                                        // Below API 19 the types are joined with a pipe and
                                                        // the trailing pipe is cut: [a, b] builds a|b| and
                                                        // is trimmed to a|b.
                                                        String mimeTypesStr = "";
                                                        for (String mimeType : mimeTypes) {
                                                            mimeTypesStr += mimeType + "|";
                                                        }
                                                        intent.setDataAndType(contentUri, mimeTypesStr.substring(0,mimeTypesStr.length() - 1));
                                                    }
                                                    // Grants the receiving app read access to the
                                                    // content URI for this intent only.
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    startActivity(intent);
                                                } catch (ActivityNotFoundException e) {
                                                    Toast.makeText(
                                                            getApplicationContext(),
                                                            "No Application available to view File",
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });



                                alertDialog.show();
                            }
                        }
                        else {
                            // With no local copy yet, a DownloadTaskAssignment is created from the
                            // context and the full URL.
                            final DownloadTaskAssignment downloadTaskAssignment = new DownloadTaskAssignment(ctx,imgur);
                        }
                    }
                    else{
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        },3000);
                    }
                }
                catch (Exception e)
                {
                    // Errors from building the path or the dialog are only printed, and nothing is
                    // shown to the user.
                    e.printStackTrace();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    },3000);                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate finishes this screen.
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On API 23 and later, asks separately for read (request code 1) and write (request code 2)
     * access when either is not yet granted. Below 23 these were granted at install.
     */
    public void requestPermission() {

        if (Build.VERSION.SDK_INT >= 23) {

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }

        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("Tag", "Permission is granted");
        }

    }

    /**
     * Results go only to the superclass, and nothing here reacts to a grant or denial. The next
     * tap on the third slot runs the same checks again.
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);

    }
}
