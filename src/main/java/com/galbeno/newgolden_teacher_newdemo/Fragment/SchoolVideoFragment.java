/*
 * Lists school videos fetched by a POST request and lets the user open one in YouTubePlayActivity.
 * onCreateView binds the views and starts the fetch, and onResume clears the list and fetches
 * again, so both run when the screen first appears. The response handler rebuilds the shared list
 * from the assignment_details array, then shows either the list or an error text depending on
 * whether any rows were parsed. AssignmentAdapter reads that same list field directly, so the list
 * is filled before the adapter is attached.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Activity.YouTubePlayActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.ModelClasses.AssignmentListPojo;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolVideoFragment extends Fragment {
    ListView lv_assignment;
    ProgressBar p_bar;
    AssignmentAdapter adapter;
    /**
     * Shared between the response handler, which fills it, and AssignmentAdapter, which reads it
     * on every call.
     */
    List<AssignmentListPojo> list;
    View v;
    /**
     * Set in getAssignment and used by the adapter to inflate rows and build the play intent; it
     * is set before any response attaches the adapter.
     */
    Context context;
    KProgressHUD hud;
    TextView txt_error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_school_video, container, false);
        txt_error = (TextView) v.findViewById(R.id.txt_error);
        // The error text stays hidden until a response yields no rows.
        txt_error.setVisibility(View.GONE);
        initView(v);
        getAssignment();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Empties the list and detaches the adapter before refetching, so stale rows are not shown
        // while the request runs.
        list.clear();
        lv_assignment.setAdapter(null);
        getAssignment();
    }

    public void initView(View v) {
        // setCancellable(true) lets the user dismiss the spinner; the request keeps running and
        // its listeners still call dismiss.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...").setDetailsLabel("Please wait...")
                .setCancellable(true).setAnimationSpeed(1)
                .setDimAmount(.5f);
        lv_assignment = (ListView) v.findViewById(R.id.lv_assignment);
        p_bar = (ProgressBar) v.findViewById(R.id.p_bar);
        list = new ArrayList<>();
        // One adapter instance, reattached after every response; it has no data of its own.
        adapter = new AssignmentAdapter();


    }

    public void getAssignment() {
        hud.show();
        getActivity().setTitle("Video List");
        context = getActivity();
        p_bar.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_SCHOOL_VIDEO,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            // Cleared again here because the onCreateView and onResume fetches can
                            // both respond; without it the second response would duplicate every
                            // row.
                            list.clear();
                            p_bar.setVisibility(View.GONE);
                            JSONObject json = new JSONObject(response);
                            // A missing assignment_details key throws before any row is added, and
                            // the catch then shows the error text.
                            JSONArray array = json.getJSONArray("assignment_details");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                AssignmentListPojo pojo = new AssignmentListPojo();

                                // getString throws on any missing key; the catch below still
                                // attaches the adapter with the rows already added.
                                pojo.setAssignment_id(object.getString("assignment_id"));
                                pojo.setStandard_id(object.getString("standard_id"));
                                pojo.setSection_id(object.getString("section_id"));
                                pojo.setSection_name(object.getString("section_name"));
                                pojo.setSubject_id(object.getString("subject_id"));
                                pojo.setSubject_name(object.getString("subject_name"));
                                pojo.setAssignment_date(object.getString("assignment_date"));
                                pojo.setAssignment_detail(object.getString("assignment_detail"));
                                pojo.setStandard(object.getString("standard"));
                                String assignment_title = object.getString("assignment_title");
                                // The video URL is stored in the image field, which the play
                                // button later sends as the image extra.
                                String photoUrl = object.getString("video_url");
                                pojo.setAssignment_title(assignment_title);
                                pojo.setAssignment_image(photoUrl);
                                pojo.setAssignment_imageOne(object.getString("assignment_imageOne"));
                                pojo.setAssignment_imageTwo(object.getString("assignment_imageTwo"));
                                list.add(pojo);
                            }
                            // Zero items hides the list and shows the error text; any items show
                            // the list.
                            if (array.length() == 0) {
                                lv_assignment.setVisibility(View.GONE);
                                txt_error.setVisibility(View.VISIBLE);
                            } else {
                                lv_assignment.setVisibility(View.VISIBLE);
                                txt_error.setVisibility(View.GONE);
                            }
                            lv_assignment.setAdapter(adapter);
                        } catch (Exception e) {
                            p_bar.setVisibility(View.GONE);
                            // Visibility follows how many rows were parsed before the failure: an
                            // exception on the third item leaves two rows shown and the error text
                            // hidden.
                            lv_assignment.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                            txt_error.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                            lv_assignment.setAdapter(adapter);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                p_bar.setVisibility(View.GONE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                }
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The only POST parameter is teacher_id, sent as the fixed value 1.
                params.put("teacher_id", "1");

                return params;
            }
        };
        // 30 s timeout and zero retries, so a failure reaches the error listener once.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }


    /**
     * Binds each AssignmentListPojo in list to a row showing date, title and standard, with a play
     * button.
     */
    public class AssignmentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public AssignmentListPojo getItem(int i) {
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder h;
            // New rows are inflated and given a Holder whose constructor stores itself as the
            // view's tag; recycled rows recover it from the tag on the next line.
            if (view == null) {
                view = View.inflate(context, R.layout.row_school_video_list, null);
                h = new Holder(view);
            }
            final AssignmentListPojo pojo = list.get(i);
            h = (Holder) view.getTag();
            h.tv_date.setText("" + pojo.getAssignment_date());
            h.tv_assignment_name.setText(pojo.getAssignment_title());
            h.tv_std.setText("Std: " + pojo.getStandard());
            // Play sends assignment_id and the video URL, kept in the image field, to
            // YouTubePlayActivity.
            h.btn_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    Intent intent=new Intent(context, YouTubePlayActivity.class);
                    intent.putExtra("assignment_id", pojo.getAssignment_id());
                    intent.putExtra("image",pojo.getAssignment_image());
                    startActivity(intent);



                }
            });
            // Tapping the row outside the play button does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            return view;
        }

        /**
         * Caches the row's child views; the constructor tags the row with this holder so getView
         * can fetch it back.
         */
        class Holder {
            TextView tv_date, tv_assignment_name, tv_std;
            Button btn_play;

            public Holder(View v) {
                tv_date = (TextView) v.findViewById(R.id.tv_date);
                tv_std = (TextView) v.findViewById(R.id.tv_std);
                tv_assignment_name = (TextView) v.findViewById(R.id.tv_assignment_name);
                btn_play = (Button) v.findViewById(R.id.btn_play);
                v.setTag(this);
            }
        }

    }


}
