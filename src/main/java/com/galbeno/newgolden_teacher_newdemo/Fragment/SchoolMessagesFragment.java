/*
 * Loads the logged-in teacher's school messages from the server and lists them, and tapping a row
 * opens the full message in SchoolMsgShowActivity. onCreateView binds the views and builds the
 * progress HUD, then calls getMess, which posts the teacher id and access token through the
 * app-wide Volley queue. The response callback parses the "message_details" array into MsgPojo
 * objects, stores them in the shared list field and attaches a new MessageAdapter that reads that
 * list directly. The HUD is shown before the request and dismissed in both the success and the
 * error callbacks.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Activity.SchoolMsgShowActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolMessagesFragment extends Fragment {
    View v;
    ListView listview;
    TextView tv_Error;
    KProgressHUD hud;
    /**
     * Replaced with a new list on each successful response. MessageAdapter reads this field on
     * every call, so the adapter is only attached after the list has been filled.
     */
    ArrayList<MsgPojo> list;

    public SchoolMessagesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_school_messages, container, false);
        tv_Error = (TextView) v.findViewById(R.id.tv_Error);
        listview = (ListView) v.findViewById(R.id.listview);
        // Cancellable, so the user can close the spinner with back while the request keeps running
        // and its callbacks still update the views.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        // Error text starts hidden. The response callback later decides between showing the list
        // or this text.
        tv_Error.setVisibility(View.GONE);
        // Must run after the views and the HUD are assigned, because getMess shows the HUD and its
        // callbacks touch listview and tv_Error.
        getMess();
        return v;
    }

    /**
     * Sends the request asynchronously and returns at once. Volley delivers onResponse or
     * onErrorResponse on the main thread, so both may change views directly.
     */
    public void getMess() {
        hud.show();
        getActivity().setTitle("School Messages");
        StringRequest jsonObjReq = new StringRequest(com.android.volley.Request.Method.POST,
                ConnectionUtils.URL_getSchoolMessages,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            Log.v("xxxxxxxx", "" + response);
                            // A fresh list and a detached adapter make sure rows from an earlier
                            // response never mix with this one. If parsing throws, the list view
                            // is left without an adapter and tv_Error is shown.
                            list = new ArrayList<>();
                            listview.setAdapter(null);
                            JSONObject res = new JSONObject(response);
                            JSONArray jq = res.getJSONArray("message_details");

                            // Each entry must carry all five keys. A missing key makes getString
                            // throw, which drops the whole list into the catch branch below rather
                            // than skipping that one entry.
                            for (int i = 0; i < jq.length(); i++) {
                                JSONObject jobj = jq.getJSONObject(i);
                                MsgPojo mp = new MsgPojo();
                                mp.setCreate_date_time(jobj.getString("create_date_time"));
                                mp.setMessages(jobj.getString("messages"));
                                mp.setSrno(jobj.getString("srno"));
                                mp.setTeacher_id(jobj.getString("teacher_id"));
                                mp.setStaff_type(jobj.getString("staff_type"));
                                list.add(mp);
                            }
                            // An empty array, for example {"message_details":[]}, shows tv_Error
                            // instead of the list. The adapter is still attached below with the
                            // empty list.
                            if (jq.length() == 0) {
                                listview.setVisibility(View.GONE);
                                tv_Error.setVisibility(View.VISIBLE);
                            } else {
                                listview.setVisibility(View.VISIBLE);
                                tv_Error.setVisibility(View.GONE);
                            }
                            listview.setAdapter(new MessageAdapter());
                        } catch (Exception e) {
                            hud.dismiss();
                            listview.setVisibility(View.GONE);
                            tv_Error.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                try {
                    // The fragment may be detached by the time the error arrives, and then
                    // getActivity returns null. The check avoids building a Toast without a
                    // context.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
                Log.e("Volley", error.toString());
            }
        }) {
            // Volley calls this when it builds the request body, so the id and token are read from
            // PrefManager at send time, not when getMess is called.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                Log.v("teacher_id", new PrefManager(getActivity()).getUserID());
                return params;
            }

        };

        // Setting timeout to volly request
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The 30000 ms timeout is paired with 0 retries, so a slow or failed call goes straight to
        // the error listener. With caching off, every call reaches the server.
        jsonObjReq.setShouldCache(false);
        // The request queue is held by the MyApplication singleton rather than by this fragment.
        MyApplication.getInstance().addToReqQueue(jsonObjReq);
    }

    /**
     * Holds one entry's fields as the raw strings from the JSON. Only messages and
     * create_date_time are shown or passed on by the adapter.
     */
    class MsgPojo {
        String srno, messages, teacher_id, staff_type, create_date_time;

        public String getSrno() {
            return srno;
        }

        public void setSrno(String srno) {
            this.srno = srno;
        }

        public String getMessages() {
            return messages;
        }

        public void setMessages(String messages) {
            this.messages = messages;
        }

        public String getTeacher_id() {
            return teacher_id;
        }

        public void setTeacher_id(String teacher_id) {
            this.teacher_id = teacher_id;
        }

        public String getStaff_type() {
            return staff_type;
        }

        public void setStaff_type(String staff_type) {
            this.staff_type = staff_type;
        }

        public String getCreate_date_time() {
            return create_date_time;
        }

        public void setCreate_date_time(String create_date_time) {
            this.create_date_time = create_date_time;
        }
    }

    public class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids change whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered. The Holder constructor
            // stores itself as the view's tag, which is what getTag returns below for both new and
            // reused rows.
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.staff_msg_layout, null);
                new Holder(convertView);
            }

            final MsgPojo item = (MsgPojo) getItem(position);
            Holder mHolder = (Holder) convertView.getTag();
            mHolder.msg.setText("Messages : " + item.getMessages());
            mHolder.txtDate.setText(item.getCreate_date_time());
            // The listener is replaced on every bind, so a recycled row opens the item now shown
            // in it rather than the one it first displayed.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SchoolMsgShowActivity.class);
                    intent.putExtra("msg", "" + item.getMessages());
                    intent.putExtra("txtDate",""+item.getCreate_date_time());
                    startActivity(intent);

                }
            });
            return convertView;
        }

        /**
         * Caches the two text views of a row so that rebinding does not repeat findViewById.
         */
        class Holder {
            TextView msg, txtDate;

            public Holder(View convertView) {
                msg = (TextView) convertView.findViewById(R.id.msg);
                txtDate = (TextView) convertView.findViewById(R.id.txtDate);


                convertView.setTag(this);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

    }
}
