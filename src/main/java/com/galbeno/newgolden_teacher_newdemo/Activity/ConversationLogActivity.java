/*
 * Lists the students the teacher has conversations about and opens a thread when a row is tapped.
 * onResume calls getStudentList every time the screen becomes visible, so returning from a thread
 * or from AddNewChatActivity reloads the list. getStudentList shows the HUD, POSTs the access
 * token and teacher id, and refills the shared list from student_details before setting a new
 * ConvoLogAdapter. The adapter reads that list directly. Each row starts ConversationActivity with
 * the student_id, parent_id and student_name extras that activity reads.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.galbeno.newgolden_teacher_newdemo.ModelClasses.ConvoLogPojo;
import com.galbeno.newgolden_teacher_newdemo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationLogActivity extends AppCompatActivity {

    ListView lv_convo_list;
    /**
     * Shared with ConvoLogAdapter, which reads it directly. Each response clears and refills it in
     * place.
     */
    List<ConvoLogPojo> list;
    Context context ;
    FloatingActionButton fab_add;
    KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_log);

        context = this ;
        setTitle("Conversation List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before the listener below is set and before onResume, which uses hud and
        // lv_convo_list.
        initView();

        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context , AddNewChatActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Also runs right after onCreate on first launch, so this is where the list is first loaded as
     * well as reloaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getStudentList();
    }

    public void initView(){
        list = new ArrayList<>();

        fab_add = findViewById(R.id.fab_add);

        lv_convo_list = findViewById(R.id.lv_convo_list);

        // The HUD is cancellable, so the back key can dismiss it while the request keeps running;
        // the 0.5 dim darkens the screen behind it by half.
        hud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

    }


    public void  getStudentList(){
        hud.show();
        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_CONVO_LOG, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();
                try {
                    // The list is cleared before parsing. If parsing fails partway, the list holds
                    // only the rows added before the error, and the catch branch shows exactly
                    // those.
                    list.clear();
                    JSONObject jonbj = new JSONObject(response);
                    // A response without student_details throws here, so nothing is added and the
                    // catch shows an empty list.
                    JSONArray indexArray = jonbj.getJSONArray("student_details");

                    for(int i=0;i<indexArray.length();i++) {
                        JSONObject productObj = indexArray.getJSONObject(i);

                        String stud_name =(productObj.getString("stud_name"));
                        String student_id =(productObj.getString("student_id"));
                        String parent_id =(productObj.getString("parent_id"));
                        String student_image =(productObj.getString("student_image"));

                        list.add(new ConvoLogPojo(stud_name, student_id, parent_id, student_image));
                    }

                    ConvoLogAdapter adapter = new ConvoLogAdapter();
                    lv_convo_list.setAdapter(adapter);

                } catch (JSONException e) {
                    hud.dismiss();
                    // The catch still sets an adapter, so the screen shows whatever rows were
                    // parsed instead of the previous load.
                    lv_convo_list.setAdapter(new ConvoLogAdapter());
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                Toast.makeText(context,"Could not connect",Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("accesstoken" , new PrefManager(getApplicationContext()).getAccessToken());
                params.put("teacher_id" , new PrefManager(context).getUserID());

                return params;
            }
        };
        // Uses a 30,000 ms timeout with no retries and no caching, the same setup as the
        // conversation requests.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                return true;
            }
            default:return super.onOptionsItemSelected(item);
        }
    }

    public class ConvoLogAdapter extends BaseAdapter{




        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public ConvoLogPojo getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ConvoLogAdapter.Holder holder = null;
            // The Holder constructor stores itself as the row's tag, so the getTag call below
            // returns it for both new and recycled rows.
            if (convertView == null) {
                convertView =View.inflate(context ,R.layout.row_chat_list, null);
                holder = new ConvoLogAdapter.Holder(convertView);
            }

            final ConvoLogPojo item = getItem(i);
            holder = (ConvoLogAdapter.Holder) convertView.getTag();

            holder.tv_name.setText(item.getStud_name());

            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.user_image);
            requestOptions.error(R.drawable.user_image);

            // Loads the image from STUDENT_IMAGE_PATH plus the file name. user_image shows while
            // loading and when loading fails.
            Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(ConnectionUtils.STUDENT_IMAGE_PATH+item.getStudent_image())
                    .into(holder.imgChatProfile);

            // The listener is replaced on every bind, so a recycled row opens the thread of the
            // student it now shows. item is final so the listener can capture it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context ,ConversationActivity.class);
                    intent.putExtra("student_id" , item.getStudent_id());
                    intent.putExtra("parent_id" , item.getParent_id());
                    intent.putExtra("student_name" , item.getStud_name());

                    startActivity(intent);
                }
            });

            return convertView;
        }

        class Holder {
            CircleImageView imgChatProfile;
            TextView tv_name;

            public Holder(final View v) {
                imgChatProfile = (CircleImageView) v.findViewById(R.id.imgChatProfile);
                tv_name = (TextView) v.findViewById(R.id.tv_name);


                v.setTag(Holder.this);
            }
        }
    }

}
