/*
 * Lets a teacher pick a class and then a section from local SQLite tables, fetches that section's
 * students from the server, and lists them so one can be tapped to open a conversation. onCreate
 * fills the class spinner. Choosing a real class calls getSectionInfo, which refills the section
 * spinner. Choosing a real section stores its id and calls getConverstaionList, whose POST sends
 * standard_id and section_id. The response rebuilds the shared list that ConvoLogAdapter renders,
 * and a row click starts ConversationActivity with that student's ids.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.ModelClasses.ConvoLogPojo;
import com.galbeno.newgolden_teacher_newdemo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the database handles, the parallel name and id lists behind both spinners, and the
 * selected ids. The lists are filled in onCreate and getSectionInfo; list is shared with
 * ConvoLogAdapter.
 */
public class AddNewChatActivity extends AppCompatActivity {
    Context context;
    ListView lv_contact_list;
    KProgressHUD hud;
    SQLiteDatabase sqLiteDatabaseWrite,sqLiteDatabaseRead;
    SQLiteDB sqLiteDB;
    List<String> listStandards;
    List<String> listStandardID;
    List<String> listSectionNames;
    List<String> listSectionId;
    LinearLayout ll_class,ll_section;
    List<ConvoLogPojo> list;
    Spinner sp_section,sp_class;
    Cursor cursor,cursor1,cursor2,cursor3;
    /**
     * Both ids stay empty until a real entry is picked. getParams reads them when Volley builds
     * the POST body.
     */
    String standard_id = "";
    String section_id = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_chat);
        setTitle("Contact List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
        sp_class.setClickable(true);
        // Grouping by standard_name keeps one row per name, with the id SQLite picks for that
        // group, so listStandards and listStandardID stay index-aligned.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        if (cursor.moveToFirst()) {
            do {
                String std_id = cursor.getString(0);
                String std_name = cursor.getString(1);
                listStandards.add(std_name);
                listStandardID.add(std_id);
            } while (cursor.moveToNext());
            // The placeholder goes in at index 0 of both lists so positions still line up. With
            // rows A (id 5) and B (id 7), names become [Select Class, A, B] and ids become [select
            // Id, 5, 7]. An empty table adds no placeholder and leaves the spinner empty.
            listStandards.add(0,"Select Class");
            listStandardID.add(0,"select Id");
        }
        cursor.close();
        // The adapter wraps listStandards itself, so the spinner shows exactly the list built
        // above.
        ArrayAdapter dataAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, listStandards);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(dataAdapter);

        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0, the placeholder, hides the section row and prompts the user. Any
                // other position loads sections for the id at the same index of the parallel list.
                if (!listStandards.get(position).equals("Select Class"))
                {
                    getSectionInfo(listStandardID.get(position));
                    ll_section.setVisibility(View.VISIBLE);
                    standard_id = "" +listStandardID.get(position);
                }
                else {
                    ll_section.setVisibility(View.GONE);
                    Toast.makeText(context, "Select Class First...", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Only a real section triggers a fetch. Picking the placeholder leaves section_id
                // and the current contact list unchanged.
                if (!listSectionNames.get(position).equals("Select Section"))
                {
                    section_id = "" + listSectionId.get(position);
                    getConverstaionList();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * The argument holds a standard id, not a position, and is passed as a bound query parameter.
     */
    public void getSectionInfo(String position) {
        // Both lists are cleared first so switching class replaces the previous sections instead
        // of appending to them.
        listSectionNames.clear();
        listSectionId.clear();
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections"+
                " where standard_id=? group by section_name ", new String[]{position});
        if (cursor1.moveToFirst()) {
            do {
                String section_id = cursor1.getString(0);
                String section_name = cursor1.getString(1);
                listSectionNames.add(section_name);
                listSectionId.add(section_id);
            } while (cursor1.moveToNext());
            // Uses the same index-0 placeholder scheme as the class lists, added only when the
            // class has sections. A class with none yields an empty spinner, so no fetch can
            // start.
            listSectionNames.add(0,"Select Section");
            listSectionId.add(0,"Select Section Id");
        }
        cursor1.close();
        // A new adapter is set each time, which resets the section spinner's selection for the
        // newly chosen class.
        ArrayAdapter dataAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, listSectionNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(dataAdapter);
    }


    /**
     * Must run before onCreate touches the lists, spinners or sqLiteDatabaseRead, since all of
     * them are created here.
     */
    public void initView() {
        context =  this;
        listStandards = new ArrayList<>();
        listStandardID = new ArrayList<>();
        listSectionNames = new ArrayList<>();
        listSectionId = new ArrayList<>();
        list = new ArrayList<>();
        sqLiteDB = new SQLiteDB(context);
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        sp_section = (Spinner) findViewById(R.id.sp_section);
        sp_class = (Spinner) findViewById(R.id.sp_class);
        ll_class = (LinearLayout) findViewById(R.id.ll_class);
        ll_section = (LinearLayout) findViewById(R.id.ll_section);

        // One HUD is reused for every request. It is shown in getConverstaionList and dismissed in
        // each response path.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        lv_contact_list = (ListView) findViewById(R.id.lv_contact_list);
    }

    /**
     * Sends the selected class and section with the stored access token and replaces the contact
     * list with the server's students.
     */
    public void getConverstaionList()
    {
        hud.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ConnectionUtils.URL_GET_CONVO_LIST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        // Clearing before parsing means a failed parse never leaves stale rows
                        // from the previous section.
                        list.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.i("", "onResponse: " + jsonObject);
                            // Every entry needs stud_id, name, parent_id and student_image. A
                            // missing key throws and falls into the catch, so one bad entry
                            // empties the whole list.
                            JSONArray arr = jsonObject.getJSONArray("student_details");

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obb = arr.getJSONObject(i);
                                String stud_id = obb.getString("stud_id");
                                String name = obb.getString("name");
                                String parent_id = obb.getString("parent_id");
                                String student_image = obb.getString("student_image");
                                list.add(new ConvoLogPojo(name,stud_id,parent_id,student_image));
                            }
                            ConvoLogAdapter adapter = new ConvoLogAdapter();
                            lv_contact_list.setAdapter(adapter);
                        } catch (Exception e) {
                            hud.dismiss();
                            e.printStackTrace();
                            list.clear();
                            lv_contact_list.setAdapter(new ConvoLogAdapter());
                            Toast.makeText(context, "Could not load contact list", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                Toast.makeText(AddNewChatActivity.this, "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("std_id", standard_id);
                params.put("sec_id", section_id);
                // The token is read from PrefManager each time Volley builds the request body.
                String accesstoken = new PrefManager(getApplicationContext()).getAccessToken();
                params.put("accesstoken", accesstoken);
                return params;
            }
        };
        // Uses a 30000 ms timeout with 0 retries, so a timed-out request goes once to
        // onErrorResponse and is not re-sent. Caching is off, so each section pick reaches the
        // server.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Closes the helper that opened both database handles in initView, before the activity is
        // torn down.
        sqLiteDB.close();
        super.onDestroy();
    }

    /**
     * The up arrow enabled in onCreate finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders the activity's list field directly, so any change to list must be followed by
     * setting or refreshing an adapter.
     */
    public class ConvoLogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ConvoLogPojo getItem(int pos) {
            return list.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View v, ViewGroup vg) {
            Holder holder;
            // Holder pattern: a row is inflated only when none is recycled. The Holder constructor
            // stores itself as the view's tag, so recycled rows reuse their looked-up views.
            if (v == null) {
                v = View.inflate(context, R.layout.row_chat_list, null);
                holder = new Holder(v);
            } else {
                holder = (Holder) v.getTag();
            }

            final ConvoLogPojo item = getItem(pos);
            holder.tv_name.setText(item.getStud_name());
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.user_image);
            requestOptions.error(R.drawable.user_image);
            // The image URL is STUDENT_IMAGE_PATH followed by the student_image value. user_image
            // shows while loading and when loading fails.
            Glide.with(context).setDefaultRequestOptions(requestOptions).load(ConnectionUtils.STUDENT_IMAGE_PATH+item.getStudent_image()).into(holder.imgChatProfile);
            Log.i("", "getView: "+ ConnectionUtils.STUDENT_IMAGE_PATH+item.getStudent_image());

            // The listener is set anew on each bind, so a recycled row opens the student it now
            // shows, not the one it held before.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ConversationActivity receives student_id, parent_id and student_name as
                    // extras.
                    Intent intent = new Intent (context, ConversationActivity.class);
                    intent.putExtra("student_id",item.getStudent_id());
                    intent.putExtra("parent_id",item.getParent_id());
                    intent.putExtra("student_name",item.getStud_name());
                    startActivity(intent);
                }
            });
            return v;
        }

        class Holder {
            TextView tv_name;
            CircleImageView imgChatProfile;
            public Holder(View v) {
                imgChatProfile = (CircleImageView) v.findViewById(R.id.imgChatProfile);
                tv_name = (TextView) v.findViewById(R.id.tv_name);
                v.setTag(this);
            }
        }
    }
}
