/*
 * All the work starts in the constructor: it derives the target file from the URL, shows a
 * non-cancellable HUD and streams the URL to that file in a background AsyncTask. onPostExecute
 * runs on the main thread, dismisses the HUD, and either toasts a failure or shows a dialog. The
 * dialog's Open File button turns the file into a content URI and asks another app to view it with
 * read permission. Creating the object is the whole API; nothing is returned or kept.
 */
package com.galbeno.newgolden_teacher_newdemo.Classes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads url into AssignmentTeacher/ on external storage as soon as it is created, then offers
 * to open the file through the app's FileProvider.
 */
public class DownloadTaskAssignment {

    public DownloadTaskAssignment(final Context context, final String url) {
        // The name is everything after the last slash, so a URL ending in /docs/hw1.pdf saves as
        // AssignmentTeacher/hw1.pdf; an existing file of that name is overwritten, since
        // FileOutputStream truncates it.
        final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AssignmentTeacher/"
                + url.substring(url.lastIndexOf('/') + 1));
        final KProgressHUD hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Downloading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(false)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .show();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    // The result of mkdirs is not checked; if the folder cannot be made, the
                    // FileOutputStream below throws and the failure path runs.
                    file.getParentFile().mkdirs();
                    InputStream in = new URL(url).openStream();
                    try {
                        OutputStream out = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            // read blocks until at least one byte is available, so the loop ends
                            // only at end of stream (-1); each chunk is up to 8 KB.
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure deletes the partial file, so a half-written download is not left
                    // behind to be opened.
                    file.delete();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                hud.dismiss();
                if (!done) {
                    Toast.makeText(context, "Download Failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle("File  ");
                alertDialog.setMessage("File Open Successfully ");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("Close", null);
                alertDialog.setNegativeButton("Open File", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The authority is the package name plus ".provider"; it has to match a
                        // FileProvider whose paths cover this folder, or getUriForFile throws
                        // IllegalArgumentException.
                        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file),
                                type == null ? "*/*" : type);
                        // Without this flag the receiving app could not read the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "No Application available to view File", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alertDialog.show();
            }
        }.execute();
    }
}
