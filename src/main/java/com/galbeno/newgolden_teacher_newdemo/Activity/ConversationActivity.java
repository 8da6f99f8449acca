/*
 * Shows one message thread between the teacher and a parent about a student, and lets the teacher
 * post to it. onCreate reads parent_id, student_id and student_name from the launching Intent,
 * binds the views and loads the thread through getParentMessages. That method POSTs those ids plus
 * the stored teacher id and access token, then rebuilds conversationList and sets a new
 * ConvAdapter. The send button is enabled only while the trimmed text is non-empty. sendMessage
 * POSTs the text and, on success, reloads the thread through getParentMessages and clears the box.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.ModelClasses.ConversationClass;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends AppCompatActivity {

    Button btn_chat_send;
    EditText msg_type;
    JSONArray jsonArray;
    /**
     * Holds the messages parsed by the latest load. Each response replaces it with a new list
     * rather than clearing it.
     */
    ArrayList<ConversationClass> conversationList ;
    Context context ;
    ListView list_msg;
    ProgressBar  p_bar;
    /**
     * onCreate fills these from Intent extras. getStringExtra yields null for a missing extra,
     * which replaces these empty defaults.
     */
    String parent_id = "" ,student_id="" ,student_name = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        context = this ;
        p_bar = findViewById(R.id.p_bar);

        Intent intent = getIntent();
        parent_id = intent.getStringExtra("parent_id");
        student_id = intent.getStringExtra("student_id");
        student_name = intent.getStringExtra("student_name");



        // Must run before getParentMessages and the listeners below, because they use list_msg,
        // msg_type, btn_chat_send and conversationList, which it assigns.
        initializeView();

        setTitle(student_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        // The request is asynchronous, so the rest of onCreate runs before any message arrives.
        getParentMessages();


        // Sets the starting state. An empty box disables the button and dims it to 40% opacity;
        // the enabled branch leaves the alpha unchanged.
        if(msg_type.getText().toString().trim().length()>0){
            btn_chat_send.setEnabled(true);
        } else {
            btn_chat_send.setEnabled(false);
            btn_chat_send.setAlpha(0.4f);
        }

        msg_type.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the enabled state and opacity follow the text. For
                // example, "  " trims to length 0 and disables the button, while "hi " trims to
                // length 2 and enables it at full opacity.
                if(msg_type.getText().toString().trim().length()>0){
                    btn_chat_send.setEnabled(true);
                    btn_chat_send.setAlpha(1f);
                } else {
                    btn_chat_send.setEnabled(false);
                    btn_chat_send.setAlpha(0.4f);
                }
            }
        });

        btn_chat_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rechecks the trimmed text before sending. Disabling the button stops a second
                // tap from sending again while the request is in flight; every sendMessage
                // callback enables it again.
                if(msg_type.getText().toString().trim().length()>0){
                    sendMessage();
                    btn_chat_send.setEnabled(false);
                }

            }
        });


    }

    private void initializeView(){
        list_msg = findViewById(R.id.list_msg);
        msg_type = findViewById(R.id.msg_type);
        btn_chat_send = findViewById(R.id.btn_chat_send);

        conversationList = new ArrayList<>();
    }


    /**
     * Loads the thread for the current parent and student. If success is 1 and messageinfo is
     * non-empty, each element becomes a ConversationClass, a new adapter is set and the list jumps
     * to the last row. Any other success value shows a toast. Success 1 with an empty array leaves
     * the list as it was. A JSONException, such as a missing field, is only logged.
     */
    public void getParentMessages(){
        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.getParentrMessages, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A fresh list is started before parsing so that a reload replaces the earlier
                    // messages instead of appending to them. The attached adapter keeps its own
                    // list object until a new adapter is set.
                    conversationList = new ArrayList<>();
                    JSONObject jonbj = new JSONObject(response);
                    // getInt accepts either the number 1 or the numeric string "1" as success.
                    int success = jonbj.getInt("success");
                    if (success == 1) {
                        jsonArray = jonbj.getJSONArray("messageinfo");
                        if (jsonArray.length() > 0)
                        {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ConversationClass cc = new ConversationClass();

                                cc.setMessage(jsonArray.getJSONObject(i).getString("message"));
                                cc.setStudent_id(jsonArray.getJSONObject(i).getString("student_id"));
                                cc.setStudent_name(jsonArray.getJSONObject(i).getString("student_name"));
                                cc.setMsg_by(jsonArray.getJSONObject(i).getString("msg_by"));
                                cc.setCreated_on(jsonArray.getJSONObject(i).getString("created_on"));

                                conversationList.add(cc);
                            }

                            // A new adapter is built around the freshly parsed list; the previous
                            // adapter keeps pointing at the old list.
                            list_msg.setAdapter(new ConvAdapter(context, conversationList));
                            // Jumps to the newest message. With 5 messages the count is 5, so
                            // position 4 is selected.
                            list_msg.setSelection(list_msg.getAdapter().getCount() - 1);
                        }
                    }else
                    {
                        Toast.makeText(ConversationActivity.this ,"No Message Available" ,Toast.LENGTH_SHORT).show();
                    }
                }
                catch(JSONException e){
                    e.printStackTrace();
                }

            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ConversationActivity.this,"Could not connect",Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("parent_id",parent_id);
                params.put("student_id",student_id);
                params.put("teacher_id", new PrefManager(context).getUserID());
                params.put("accesstoken" , new PrefManager(getApplicationContext()).getAccessToken());

                return params;
            }
        };
        // Uses a 30,000 ms timeout with 0 retries, so a timed-out request goes straight to the
        // error listener instead of being resent.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With caching off, each reload goes to the server rather than reusing an earlier
        // response.
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }


    /**
     * Posts the typed text and keeps the progress bar visible until a callback hides it. On
     * success the thread reloads and the box is cleared. On a failed success value, unreadable
     * JSON or a network error, a toast is shown and the text is kept so it can be sent again.
     */
    public void sendMessage(){
        p_bar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_SEND_MESSAGE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                p_bar.setVisibility(View.GONE);
                try {
                    JSONObject jonbj = new JSONObject(response);
                    // Unlike the load, success is read as a string and compared with "1".
                    // getString turns a numeric 1 into "1", so both forms match.
                    String success = jonbj.getString("success");
                    if(success.equals("1"))
                    {
                        getParentMessages();
                        // setText("") fires the TextWatcher, which disables and dims the button;
                        // the next line enables it again.
                        msg_type.setText("");
                        btn_chat_send.setEnabled(true);

                    }else
                    {
                        Toast.makeText(context, "Message Not Sent", Toast.LENGTH_SHORT).show();
                        btn_chat_send.setEnabled(true);

                    }
                }
                catch(JSONException e){
                    p_bar.setVisibility(View.GONE);
                    Toast.makeText(context, "Message Not Sent", Toast.LENGTH_SHORT).show();
                    btn_chat_send.setEnabled(true);
                    e.printStackTrace();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                p_bar.setVisibility(View.GONE);
                Toast.makeText(ConversationActivity.this,"Could not connect",Toast.LENGTH_LONG).show();
                btn_chat_send.setEnabled(true);
                Log.e("Volley", error.toString());
            }
        })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("parent_id",parent_id);
                params.put("student_id",student_id);
                params.put("teacher_id", new PrefManager(context).getUserID());
                // Single quotes are stripped before sending, so "don't" is posted as "dont".
                params.put("msg" ,msg_type.getText().toString().replace("'", ""));
                params.put("sender_name",new PrefManager(context).getFirstName());
                params.put("accesstoken" , new PrefManager(getApplicationContext()).getAccessToken());

                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The action-bar up arrow finishes this screen and returns to the one below it.
            case android.R.id.home:{
                finish();
                return true;
            }
            default:return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the list object it was built with. A later reassignment of the activity's
     * conversationList does not reach it, so a reload needs a new adapter.
     */
    public class ConvAdapter extends BaseAdapter{

        LayoutInflater inflater ;
        Context context;
        ArrayList<ConversationClass> conversationList;



        public ConvAdapter(Context c , ArrayList<ConversationClass> conversationList){
            this.context = c;
            this.conversationList = conversationList;
            inflater =(LayoutInflater) c.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return conversationList.size();
        }

        @Override
        public ConversationClass getItem(int position) {
            return conversationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Gives every row its own view type, so the ListView never offers a row built for another
         * position. getParentMessages only sets this adapter with a non-empty list, so the count
         * is at least 1.
         */
        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Inflates a fresh right_chat_bubble row on every call and ignores the recycled view.
         * msg_by "parent" shows layout2 with txt_msgTeacher and txtDateTeacher; any other value
         * shows layout1 with txt_msg and txtDate.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inf =(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inf.inflate(R.layout.right_chat_bubble, parent, false);


            Holder holder = new Holder(rowView);

            String dateStr = conversationList.get(position).getCreated_on();
            // created_on carries no AM/PM marker, so it is read as 24-hour time
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = sdf.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Reformats the time for display as an abbreviated month, day and year with 12-hour
            // time and an AM/PM marker.
            SimpleDateFormat sdfs = new SimpleDateFormat("MMM dd, yyyy hh:mm aa");
            String todayas = sdfs.format(date);
            // The comparison is case-sensitive, so only the exact value "parent" selects the
            // layout2 side.
            if(conversationList.get(position).getMsg_by().equals("parent")){
                holder.layout1.setVisibility(View.GONE);
                holder.layout2.setVisibility(View.VISIBLE);
                holder.txtDate.setVisibility(View.GONE);
                holder.txt_msgTeacher.setText(conversationList.get(position).getMessage());
                holder.txtDateTeacher.setText(todayas);
            }
            else
            {
                holder.layout2.setVisibility(View.GONE);
                holder.layout1.setVisibility(View.VISIBLE);
                holder.txtDateTeacher.setVisibility(View.GONE);
                holder.msg.setText(conversationList.get(position).getMessage());
                holder.txtDate.setText(todayas);
            }
            return rowView;
        }
    }

    /**
     * Looks up the views of both bubble halves in one inflated row. ConvAdapter.getView reads its
     * fields directly.
     */
    private class Holder
    {
        private LinearLayout layout1,layout2;
        private TextView msg,txtDate,txt_msgTeacher,txtDateTeacher;

        public Holder (View view){
            msg = view.findViewById(R.id.txt_msg);
            txtDate = view.findViewById(R.id.txtDate);
            txt_msgTeacher = view.findViewById(R.id.txt_msgTeacher);
            txtDateTeacher = view.findViewById(R.id.txtDateTeacher);
            layout1 = view.findViewById(R.id.layout1);
            layout2 = view.findViewById(R.id.layout2);

        }
    }
}
