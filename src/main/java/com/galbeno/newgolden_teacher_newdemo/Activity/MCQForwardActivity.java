/*
 * Lets a teacher choose a class, section and subject from local SQLite tables and post the MCQ
 * test held in SessionManager to the forward endpoint. onCreate must call initView first, because
 * the standards query needs the database handle, lists and editor that initView sets up. Picking a
 * class fills the section and subject spinners through getSectionInfo and getSubjectList. The
 * chosen IDs are kept in shared fields that createTest later sends. The create button, wired by
 * onClick, checks all three spinners before createTest posts, and a "success" of "1" opens a
 * confirmation dialog while other outcomes show toasts.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.Classes.SessionManager;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MCQForwardActivity extends AppCompatActivity {
    Button btn_create;
    Spinner sp_class,sp_subject,sp_section;
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseRead, sqLiteDatabaseWrite;
    Cursor cursor,cursor1,cursor2,cursor3;
    LinearLayout ll_class,ll_section,ll_subject;
    ProgressBar p_bar;
    Bitmap bitmap;
    Uri selectedUri;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * The name and ID lists are kept in pairs, so index i in a name list matches index i in its ID
     * list, including the placeholder at index 0.
     */
    List<String> listStandards;
    List<String> listStandardID;
    List<String> listSectionNames;
    List<String> listSectionId;
    List<String> listSubjectNames;
    List<String> listSubjectID;
    /**
     * IDs chosen on the spinners, empty strings until a real item is picked; createTest sends
     * whatever they hold at send time.
     */
    String standard_id, section_id, subject_id,TestDate;
    KProgressHUD hud;
    String encodedProfilePhotoString="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcq_forward);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Forward MCQ");
        standard_id = "";
        section_id = "";
        subject_id = "";
        TestDate = "";
        initView();
        onClick();
        // Grouping by standard_name gives one row per class name, so duplicate names appear once;
        // SQLite takes standard_id from one of the grouped rows.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ",null);
        // Placeholders are added only when at least one row exists. With an empty table the
        // spinner has no items, so getSelectedItem returns null and the create button falls into
        // its "Please Select Class" catch.
        if(cursor.moveToFirst()){

            do{
                String stndID = cursor.getString(0);
                String stndNAME = cursor.getString(1);
                listStandards.add(stndNAME);
                listStandardID.add(stndID);
            }while(cursor.moveToNext());
            // Inserting at 0 keeps both lists aligned: rows (5,"Five") and (6,"Six") become
            // ["Select Class","Five","Six"] and ["select Id","5","6"], so spinner position 2 maps
            // to ID "6".
            listStandards.add(0,"Select Class");
            listStandardID.add(0,"select Id");

        }
        cursor.close();
        ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(), R.layout.spin_item_project, listStandards);
        sp_class.setAdapter(adapter);
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Committed for every position, including the placeholder, whose ID string "select
                // Id" is stored in that case.
                editor.putString("standard_id",""+listStandardID.get(i)).commit();

                // Only a real class updates standard_id and reloads the dependent spinners; the
                // placeholder leaves earlier values as they were.
                if(!listStandards.get(i).equals("Select Class")){
                    editor.putString("standard_id",""+listStandardID.get(i));
                    standard_id = ""+listStandardID.get(i);
                    // Both loaders replace their spinner's adapter, which moves that spinner back
                    // to position 0, the placeholder when rows exist.
                    getSectionInfo(listStandardID.get(i));
                    getSubjectList(listStandardID.get(i));
                    ll_section.setVisibility(View.VISIBLE);
                    ll_subject.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With no class selected, the section and subject rows are hidden so they cannot
                // be chosen on their own.
                ll_section.setVisibility(View.GONE);
                ll_subject.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"Select Standard First",Toast.LENGTH_SHORT).show();
            }
        });

        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same pattern as the class spinner: the ID at position i is committed at once,
                // and section_id changes only for a real section.
                editor.putString("section_id",""+listSectionId.get(i)).commit();
                if(!listSectionNames.get(i).equals("Select Section")){
                    editor.putString("section_id",""+listSectionId.get(i));
                    section_id= ""+listSectionId.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Subject choice only updates the subject_id field and an uncommitted preference entry;
        // the request reads the field.
        sp_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                if(!listSubjectNames.get(i).equals("Select Subject")){
                    editor.putString("subject_id",""+listSubjectID.get(i));
                    subject_id = ""+listSubjectID.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in initView before the activity is torn down, which releases
        // both database handles.
        sqLiteDB.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow just finishes, returning to the previous screen.
        if (id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each check compares the selected item's text with its placeholder. An empty spinner returns
     * a null item, toString throws, and the catch shows a toast instead, so createTest runs only
     * when all three spinners hold a real choice. The subject catch reports "Subject not assign",
     * since an empty subject list means the class has no subjects.
     */
    public void onClick(){
        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if ((sp_class.getSelectedItem().toString()).equals("Select Class")){
                        Toast.makeText(getApplicationContext(),"Please Select Class",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(),"Please Select Class",Toast.LENGTH_SHORT).show();
                    return;
                }


                try{
                    if ((sp_section.getSelectedItem().toString()).equals("Select Section")){
                        Toast.makeText(getApplicationContext(),"Please Select Section",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                catch (Exception e){
                    Toast.makeText(getApplicationContext(),"Please Select Section",Toast.LENGTH_SHORT).show();
                    return;
                }

                try{
                    if ((sp_subject.getSelectedItem().toString()).equals("Select Subject")){
                        Toast.makeText(getApplicationContext(),"Please Select Subject",Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
                catch (Exception e){
                    Toast.makeText(getApplicationContext(),"Subject not assign",Toast.LENGTH_SHORT).show();
                    return;
                }



                createTest();
            }
        });
    }

    /**
     * Shows the progress bar and queues a form POST; the bar is hidden in the success,
     * parse-failure and error paths.
     */
    public void createTest(){

        p_bar.setVisibility(View.VISIBLE);

        // Volley calls both listeners on the main thread, so they can change views and show toasts
        // directly.
        StringRequest postRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_FORWARD_MCQ,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        p_bar.setVisibility(View.GONE);
                        try {
                            Log.i("","SendAssignment: "+response);
                            JSONObject js = new JSONObject(response);
                            Log.i("","SendAssignment1: "+js.toString());

                            // Only the string "1" counts as success, and any other value is shown
                            // as an already-assigned test. A missing "success" key throws, and the
                            // catch hides the bar and shows a toast.
                            if(js.getString("success").equals("1")){
                                // The dialog always shows the check-mark image, whatever title is
                                // passed.
                                OpenDialog("Success!", "Test successfully created!");
                                encodedProfilePhotoString ="";
                            }

                            else {
                                Toast.makeText(getApplicationContext(),"Test for this subject already Assign",Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e ) {
                            p_bar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Could not read server response", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        p_bar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG).show();
                        Log.e("Volley", error.toString());
                    }
                }
        ) {
            // Volley calls getParams when it builds the body, so the spinner texts, ID fields and
            // SessionManager values are read at send time. Names are sent next to IDs, e.g.
            // standard "Five" with standard_id "5".
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  map = new HashMap<String, String>();
                map.put("test_id", new SessionManager(getApplicationContext()).getMcqTestId());
                map.put("test_title", new SessionManager(getApplicationContext()).getTest_name());
                map.put("no_of_que", new SessionManager(getApplicationContext()).getNo_que());
                map.put("test_duration", new SessionManager(getApplicationContext()).getDuration());
                map.put("date_of_creation", new SessionManager(getApplicationContext()).getDate_creation());
                map.put("standard_id", standard_id);
                map.put("section_id", section_id);
                map.put("teacher_id", new PrefManager(getApplicationContext()).getUserID());
                map.put("teacher_name",new PrefManager(getApplicationContext()).getFirstName());
                map.put("standard", sp_class.getSelectedItem().toString());
                map.put("section_name", sp_section.getSelectedItem().toString());
                map.put("subject_id", subject_id);
                map.put("subject_name", sp_subject.getSelectedItem().toString());
                map.put("accesstoken", new PrefManager(getApplicationContext()).getAccessToken());

                return map;
            }

        };
        // 30000 ms timeout and 0 retries, so the POST is sent once and a timeout goes straight to
        // onErrorResponse; caching is turned off so no stored response is reused.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(postRequest);

    }

    /**
     * Rebuilds the subject lists for one standard through a bound "?" parameter. Grouping by
     * subject_name gives one entry per name, and the placeholder is added only when rows exist. No
     * rows leaves the spinner empty, which makes the create button report "Subject not assign".
     */
    public void getSubjectList(String standardID){

        listSubjectNames.clear();
        listSubjectID.clear();

        cursor2 = sqLiteDatabaseRead.rawQuery("select subject_id,subject_name from subjects where standard_id=? group by subject_name",new String[]{standardID});

        if(cursor2.moveToFirst()){

            do{
                String subjectId = cursor2.getString(0);
                String subjectName = cursor2.getString(1);
                listSubjectNames.add(subjectName);
                listSubjectID.add(subjectId);
            }while((cursor2.moveToNext()));
            listSubjectNames.add(0, "Select Subject");
            listSubjectID.add(0, "Select Subject ID");


        }
        cursor2.close();
        ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, listSubjectNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_subject.setAdapter(adapter);
    }

    /**
     * Rebuilds the section lists for one standard the same way. No rows leaves the spinner empty
     * and the create button reports "Please Select Section".
     */
    public void getSectionInfo(String standard_id){

        listSectionNames.clear();
        listSectionId.clear();

        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ",new String[]{standard_id});

        if(cursor1.moveToFirst()){
            do{

                String sectionId = cursor1.getString(0);
                String sectionName = cursor1.getString(1);
                listSectionNames.add(sectionName);
                listSectionId.add(sectionId);
            }while((cursor1.moveToNext()));
            listSectionNames.add(0,"Select Section");
            listSectionId.add(0,"Select Section Id");


        }
        cursor1.close();

        ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, listSectionNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(adapter);

    }

    /**
     * Finds the views, opens readable and writable handles on one SQLiteDB helper, gets the
     * default preferences editor and creates the six empty lists. Everything onCreate and the
     * listeners use afterwards depends on this having run.
     */
    public void initView(){

        hud = KProgressHUD.create(getApplicationContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        btn_create = findViewById(R.id.btn_create);

        sp_class = findViewById(R.id.sp_class);
        sp_section = findViewById(R.id.sp_section);
        sp_subject = findViewById(R.id.sp_subject);
        ll_class = findViewById(R.id.ll_class);
        ll_section = findViewById(R.id.ll_section);
        ll_subject = findViewById(R.id.ll_subject);
        sqLiteDB = new SQLiteDB(getApplicationContext());

        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        p_bar = findViewById(R.id.p_bar);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();
        listSubjectNames = new ArrayList<>();
        listSubjectID = new ArrayList<>();

    }

    /**
     * Returns early when the activity is finishing, because the server response can arrive after
     * the user has left and a dialog cannot be shown then. The dialog cannot be cancelled by back
     * or outside touch, so only the OK button dismisses it.
     */
    public void OpenDialog(String title, String msg) {
        if (isFinishing()) return;
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvsure = (TextView) dialog.findViewById(R.id.tvsure);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);

        ImageView ivalert = (ImageView) dialog.findViewById(R.id.ivalert);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

        Glide.with(getApplicationContext()).load(R.drawable.check_mark).into(ivalert);

        tvsure.setText(title);
        tv_msg.setText(msg);
        dialog.show();
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();


    }

}
