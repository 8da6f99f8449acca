/*
 * Keeps a Firebase id in its own private preferences file. setFirebaseId writes it with a fresh
 * Editor, and getFirebaseId reads it back, returning an empty string when absent. Construction
 * also reads user_id from a separate general file into a field once.
 */
package com.galbeno.newgolden_teacher_newdemo.Classes;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefFireBaseId {
    private String userIdKey = "user_id";
    private String user_id;
    private Context _context;
    private static final String GENERAL_PREFERENCE = "general_pref";
    SharedPreferences prefs;

    public SharedPrefFireBaseId(Context context) {
        _context=context;
        prefs = _context.getSharedPreferences(
                "UserFireBaseId", Context.MODE_PRIVATE);
        initSharedPreference();
    }

    private void initSharedPreference() {
        //you can define all the preference keys for your application like this.
        SharedPreferences sp = _context.getSharedPreferences(GENERAL_PREFERENCE, Context.MODE_PRIVATE);

        // Read only at construction; later writes to that file do not refresh this field.
        user_id = sp.getString(userIdKey, "");
    }

    public void setFirebaseId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("firebaseid", id);
        editor.commit();
    }
    public String getFirebaseId() {

        if (prefs.contains("firebaseid")) {
            String id = prefs.getString("firebaseid", "");
            return id;
        } else {
            return "";
        }
    }
}
