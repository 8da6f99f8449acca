/*
 * Activity helpers: a connectivity check over mobile and Wi-Fi, a retry dialog that restarts the
 * splash screen, an activity switch with transition animations, and bitmap decode options sized to
 * a target square. The dialog and Goto cast the Context to Activity, so an instance built with a
 * non-Activity context fails there with a ClassCastException.
 */
package com.galbeno.newgolden_teacher_newdemo.Classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galbeno.newgolden_teacher_newdemo.Activity.SplashActivity;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

    Context context;

    public Utils(Context context) {
        this.context = context;
    }

    public boolean checkInternetConenction() {

        // get Connectivity Manager object to check connection
        try {
            // Any exception here, such as a null ConnectivityManager, is caught below and reported
            // as connected.
            ConnectivityManager connec = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Check for network connections
            if (isState(mobile, NetworkInfo.State.CONNECTED)
                    || isState(mobile, NetworkInfo.State.CONNECTING)
                    || isState(wifi, NetworkInfo.State.CONNECTING)
                    || isState(wifi, NetworkInfo.State.CONNECTED)) {

                return true;
            } else if (isState(mobile, NetworkInfo.State.DISCONNECTED)
                    || isState(wifi, NetworkInfo.State.DISCONNECTED)) {
                return false;
            }
            return false;
        } catch (Exception e) {
            return true;
        }

    }

    private boolean isState(NetworkInfo info, NetworkInfo.State state) {
        // A null NetworkInfo, returned when the device lacks that network type, matches no state.
        return info != null && info.getState() == state;
    }

    // Customdialog for check internet connection in your mobile...
    public void shownointernetconnectiondialog() {
        final Dialog dg = new Dialog(context);
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        dg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dg.setCancelable(true);
        dg.setCanceledOnTouchOutside(true);

        dg.setContentView(R.layout.dg_nointernet);

        TextView tvretry = (TextView) dg.findViewById(R.id.tvretry);

        tvretry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dg.dismiss();
                // Goto opens SplashActivity and finishes the activity that showed the dialog.
                new Utils(context).Goto(context, SplashActivity.class, R.anim.pull_in_right, R.anim.push_out_left);

            }
        });

        dg.show();
    }


    //change activity with Intent and set the transition animation...
    public void Goto(Context context, Class klass, int animationIn, int animationOut) {
        ((Activity) context).startActivity(new Intent(context, klass));
        ((Activity) context).overridePendingTransition(animationIn, animationOut);
        ((Activity) context).finish();
    }

    /**
     * Options for decoding a picked image that is then scaled to size x size: the largest
     * power-of-two subsample that keeps both sides at least size pixels, so that a camera photo is
     * not decoded at full resolution first.
     */
    public static BitmapFactory.Options scaledDecodeOptions(ContentResolver resolver, Uri uri, int size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // For 4000x3000 and size 500, the sample doubles to 2 and then 4. At 8 the height 375 is
        // below 500, so 4 is kept and the image decodes near 1000x750. A failed bounds pass leaves
        // outWidth at -1 and the sample at 1. size should be positive, or the loop has no natural
        // stop.
        while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        return options;
    }
}
