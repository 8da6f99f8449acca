/*
 * Static helpers that build and show toasts. showError uses the long duration and showShortMessage
 * the short one, both through the three-argument getToast. The private constructor blocks
 * instantiation.
 */
package com.galbeno.newgolden_teacher_newdemo.Classes;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private ToastUtils() { // cannot create an instance of this class
    }

    public static void showError(String errorMessage, Context context) {
        getToast(errorMessage, context).show();
    }

    public static void showShortMessage(String message, Context context) {
        getToast(message, context, Toast.LENGTH_SHORT).show();
    }

    private static Toast getToast(String message, Context context) {
        return getToast(message, context, Toast.LENGTH_LONG);
    }

    private static Toast getToast(String message, Context context, int toastLength) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        return Toast.makeText(context, message, toastLength);
    }
}
