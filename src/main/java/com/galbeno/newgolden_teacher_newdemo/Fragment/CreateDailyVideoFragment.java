/*
 * Reuses CreateVideoFragment's screen but changes where it posts. initView runs the parent's setup
 * and then retitles the screen, and SendAssignMent builds a single Volley POST from the parent's
 * spinners, ids and text fields. A reply whose "success" is "1" clears the text fields and shows
 * the success dialog. Any other reply, a body that cannot be parsed or a network failure shows a
 * toast instead, and the progress HUD is dismissed on every path.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads an activity video link: the form and checks of CreateVideoFragment, sent to
 * URL_CREATE_ACTIVITY_VIDEO. The whole link is kept, because ViewDailyVideoFragment plays it with
 * PlayVideoActivity.
 */
public class CreateDailyVideoFragment extends CreateVideoFragment {

    @Override
    public void initView(View v) {
        super.initView(v);
        // Set after super.initView, so it replaces any title the parent set there.
        getActivity().setTitle("Upload Activity Videos");
    }

    @Override
    public void SendAssignMent() {
        hud.show();
        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_CREATE_ACTIVITY_VIDEO,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hud.dismiss();
                        try {
                            // The body must be a JSON object whose "success" field is the string
                            // "1"; a missing field or a non-JSON body throws into the catch and
                            // counts as a server error.
                            if (new JSONObject(response).getString("success").equals("1")) {
                                // Only the four text fields are cleared; the class, section and
                                // subject selections stay in place for the next upload.
                                et_assignment_detail.setText("");
                                et_assignment_url.setText("");
                                et_assignment_title.setText("");
                                et_date.setText("");
                                OpenDialog("Success!", "Video Send successfully!");
                            } else {
                                // getActivity() is null once the fragment is detached, so the
                                // toast is skipped if the reply arrives after the user has left.
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it encodes the body, so these values are read at
                // that point, not when SendAssignMent ran.
                Map<String, String> params = new HashMap<>();
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("teacher_name", new PrefManager(getActivity()).getFirstName());
                params.put("standard_id", standard_id);
                params.put("standard", sp_class.getSelectedItem().toString());
                params.put("section_id", section_id);
                params.put("section_name", sp_section.getSelectedItem().toString());
                params.put("subject_id", subject_id);
                params.put("subject_name", sp_subject.getSelectedItem().toString());
                params.put("activity_date", et_date.getText().toString());
                params.put("activity_title", et_assignment_title.getText().toString().replace("'", ""));
                params.put("activity_description", et_assignment_detail.getText().toString().replace("'", ""));
                // Unlike the title and description, the link is sent without stripping
                // apostrophes.
                params.put("video_url", et_assignment_url.getText().toString());
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                return params;
            }
        };
        // 30-second timeout with zero retries, so a slow upload is reported as a failure instead
        // of being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }
}
