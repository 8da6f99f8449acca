/*
 * Persists a user's profile, login flags, keys and tokens in one private SharedPreferences file,
 * one key per value, with a matching getter for most setters. The constructor opens the file and
 * creates a single Editor that the setters reuse. Each setter puts one value and commits at once,
 * so nothing stays pending between calls and the value is written before the setter returns.
 * Getters read straight from the preferences object and return an empty string for an absent
 * string key. The two Firebase-id methods and clearPreference open their own fresh Editor.
 */
package com.galbeno.newgolden_teacher_newdemo.Classes;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    /**
     * 0 is the value of Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    int PRIVATE_MODE = 0;
    Context _context;
    SharedPreferences pref;
    /**
     * Created once in the constructor and shared by most setters. commit() writes synchronously on
     * the calling thread, and its boolean result is ignored throughout.
     */
    SharedPreferences.Editor editor;
    // Shared preferences file name
    private static final String PREF_NAME = "CITY_STORE";
    /**
     * These strings are the stored key names. Renaming one makes values already saved under the
     * old name unreachable.
     */
    private static final String IS_USER_LOGGED_IN = "IsUserLoggedIn";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String ADD_TAKEN = "addressTaken";
    private static final String PIN = "Pin";
    private static final String USER_ID = "ID";
    private static final String USER_NAME = "UserName";
    private static final String APP_KEY = "app_key";
    private static final String FIREBASE_ID = "firebase_id";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String Password = "password";
    private static final String EMAIL = "Email";
    private static final String FIRST_NAME = "FirstName";
    private static final String LAST_NAME = "LastName";
    private static final String MOBILE = "Mobile";
    private static final String ADD1 = "Address1";
    private static final String ADD2 = "Address2";
    private static final String CITY = "City";
    private static final String STATE = "State";
    private static final String COUNTRY = "Country";
    private static final String LANGUAGE = "language";
    private static final String Gender = "gender";
    private static final String Image = "image";

    public PrefManager(Context context) {
        this._context = context;
        // getSharedPreferences hands back the same underlying object for the same name within a
        // process, so values committed through one PrefManager are visible to every other.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setLanguage(String language) {
        editor.putString(LANGUAGE, language);
        editor.commit();
    }

    public void setAppKey(String app_key)
    {
        editor.putString(APP_KEY, app_key);
        editor.commit();
    }
    /**
     * Writes under firebase_id, a different key from the firebaseid key used by setFirebaseId and
     * getFirebaseId, so the two methods do not share a value.
     */
    public void setFirebaseID(String firebase_id)
    {
        editor.putString(FIREBASE_ID, firebase_id);
        editor.commit();
    }

    /**
     * Pairs with isFirstTimeLaunch, which reads true until false has been committed here.
     */
    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public void setIsUserLoggedIn(boolean isUserLoggedIn) {
        editor.putBoolean(IS_USER_LOGGED_IN, isUserLoggedIn);
        editor.commit();
    }

    public void setIsAddressTaken(boolean isAddressTaken) {
        editor.putBoolean(ADD_TAKEN, isAddressTaken);
        editor.commit();
    }




    public void setUserID(String id) {
        editor.putString(USER_ID, id);
        editor.commit();
    }

    public void setGender(String gender) {
        editor.putString(Gender, gender);
        editor.commit();
    }
    public void setImage(String image) {
        editor.putString(Image, image);
        editor.commit();
    }
    public void setUserName(String username) {
        editor.putString(USER_NAME, username);
        editor.commit();
    }

    public void setEmail(String email) {
        editor.putString(EMAIL, email);
        editor.commit();
    }

    public void setFirstName(String first_name) {
        editor.putString(FIRST_NAME, first_name);
        editor.commit();
    }

    public void setPassword(String password)
    {
        editor.putString(Password, password);
        editor.commit();
    }

    public void setLastName(String last_name) {
        editor.putString(LAST_NAME, last_name);
        editor.commit();
    }

    public void setMobile(String mobile) {
        editor.putString(MOBILE, mobile);
        editor.commit();
    }

    public void setAdd1(String add1) {
        editor.putString(ADD1, add1);
        editor.commit();
    }

    public void setAdd2(String add2) {
        editor.putString(ADD2, add2);
        editor.commit();
    }

    public void setCity(String city) {
        editor.putString(CITY, city);
        editor.commit();
    }

    public void setState(String state) {
        editor.putString(STATE, state);
        editor.commit();
    }

    public void setCountry(String country) {
        editor.putString(COUNTRY, country);
        editor.commit();
    }

    public void setPin(String pin) {
        editor.putString(PIN, pin);
        editor.commit();
    }

    /**
     * Stored as given. getAccessToken returns it, or an empty string once the file is cleared.
     */
    public void setAccessToken(String access_token) {
        editor.putString(ACCESS_TOKEN, access_token);
        editor.commit();
    }


    /**
     * Uses a local Editor rather than the shared field. The literal key firebaseid matches the one
     * SharedPrefFireBaseId uses, but it is kept in this class's own file.
     */
    public void setFirebaseId(String id) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("firebaseid", id);
        editor.commit();
    }
    public String getFirebaseId() {

        // Returns the stored id, or an empty string when the key was never written or has been
        // cleared.
        if (pref.contains("firebaseid")) {
            String id = pref.getString("firebaseid", "");
            return id;
        } else {
            return "";
        }
    }



    public String getAccessToken() {
        String idValue = pref.getString(ACCESS_TOKEN, "");
        return idValue;
    }

    public boolean isUserLoggedIn() {

        // False when never set, including right after clearPreference.
        return pref.getBoolean(IS_USER_LOGGED_IN, false);
    }


    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install, or one after clearPreference, reads as a first
        // launch until setFirstTimeLaunch(false) is called.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
    public boolean isAddressTacken() {
        // Reads the flag written by setIsAddressTaken; false when absent.
        return pref.getBoolean(ADD_TAKEN, false);
    }
    public String getUserID() {
        String id_value = pref.getString(USER_ID, "");
        return id_value;
    }
    public  String getPassword()
    {
        String password_value =pref.getString(Password, "");
        return password_value;
    }
    public String getUsername() {
        String user_name = pref.getString(USER_NAME, "");
        return user_name;
    }

    public String getAppKey()
    {
        String app_key_value =pref.getString(APP_KEY, "");
        return app_key_value;
    }
    public String getEmail() {
        String email_value = pref.getString(EMAIL, "");
        return email_value;
    }

    public String getGender() {
        String gender_value = pref.getString(Gender, "");
        return gender_value;
    }

    public String getImage() {
        String image_value = pref.getString(Image, "");
        return image_value;
    }
    public String getFirstName() {
        String first_name_value = pref.getString(FIRST_NAME, "");
        return first_name_value;
    }

    public String getLastName() {
        String last_name_value = pref.getString(LAST_NAME, "");
        return last_name_value;
    }

    public String getMobile() {
        String mobile_value = pref.getString(MOBILE, "");
        return mobile_value;
    }

    public String getAdd1() {
        String add1_value = pref.getString(ADD1, "");
        return add1_value;
    }

    public String getAdd2() {
        String add2_value = pref.getString(ADD2, "");
        return add2_value;
    }

    public String getCity() {
        String city_value = pref.getString(CITY, "");
        return city_value;
    }

    public String getState() {
        String state_value = pref.getString(STATE, "");
        return state_value;
    }

    public String getCounty() {
        // Returns the value saved by setCountry under the Country key.
        String country_value = pref.getString(COUNTRY, "");
        return country_value;
    }

    public String getPin() {
        String pin_value = pref.getString(PIN, "");
        return pin_value;
    }

    public String getLanguage() {
        String langaugevalue = pref.getString(LANGUAGE, "");
        return langaugevalue;
    }

    /**
     * Removes every key in this file only: the login flag, tokens, profile and both Firebase ids.
     * After it, isFirstTimeLaunch reads true again. Returns true regardless of commit's result.
     */
    public boolean clearPreference() {
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
        return true;
    }
}
