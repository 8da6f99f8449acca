/*
 * Reuses StudentListActivity's student list and its default assignment_id request, changing only
 * the URL and the title. Tapping a row sends a second request with the same assignment_id plus
 * that row's student_id. The reply is turned into a dialog built in code: a scrolling column of
 * full-width images, one per returned sheet, each opening full-screen through ViewImageActivity.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The students who uploaded an answer sheet for the assignment of extra "assignment_id" (the extra
 * "details", when given, is shown above). A row shows that student's sheet images; tapping one
 * opens it in ViewImageActivity.
 */
public class StudentAnswerSheetActivity extends StudentListActivity {
    @Override
    String url() {
        return ConnectionUtils.URL_STUDENT_ANSWRSHEET;
    }

    @Override
    String title() {
        return "Answer Sheets";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first: it inflates the layout that tv_details comes from and
        // starts the list request.
        super.onCreate(savedInstanceState);
        String details = getIntent().getStringExtra("details");
        // Without the extra, tv_details keeps whatever visibility the layout gives it.
        if (details != null) {
            tv_details.setText(details);
            tv_details.setVisibility(View.VISIBLE);
        }
    }

    @Override
    void onRow(JSONObject row) throws JSONException {
        final String name = row.getString("student_name");
        // params() builds a fresh map holding the assignment_id extra, so the detail request names
        // the same assignment and adding student_id and the token does not touch the list
        // request's map.
        Map<String, String> params = params();
        params.put("student_id", row.getString("student_id"));
        post(this, hud, ConnectionUtils.URL_STUDENT_ANSWRSHEET_DETAIL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray sheets = new JSONObject(response).getJSONArray("answersheet_details");
                    LinearLayout ll_images = new LinearLayout(StudentAnswerSheetActivity.this);
                    ll_images.setOrientation(LinearLayout.VERTICAL);
                    for (int i = 0; i < sheets.length(); i++) {
                        // Final so each click listener keeps its own address; the image name from
                        // the reply is appended to the shared base address.
                        final String imgur = ConnectionUtils.answersheetImgUrl + sheets.getJSONObject(i).getString("image");
                        ImageView iv = new ImageView(StudentAnswerSheetActivity.this);
                        iv.setAdjustViewBounds(true);
                        // These paddings are raw pixels, not dp.
                        iv.setPadding(0, 8, 0, 8);
                        // Width fills the dialog and height follows the image, and
                        // setAdjustViewBounds lets the image keep its aspect ratio.
                        ll_images.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        Glide.with(StudentAnswerSheetActivity.this).load(imgur).into(iv);
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(StudentAnswerSheetActivity.this, ViewImageActivity.class);
                                intent.putExtra("imgur", imgur);
                                startActivity(intent);
                            }
                        });
                    }
                    ScrollView sv = new ScrollView(StudentAnswerSheetActivity.this);
                    sv.addView(ll_images);
                    AlertDialog.Builder builder = new AlertDialog.Builder(StudentAnswerSheetActivity.this)
                            .setTitle(name).setPositiveButton("Close", null);
                    // An empty array shows a text message instead of an empty scroll view; the
                    // dialog title is the student's name in both cases.
                    if (sheets.length() == 0) {
                        builder.setMessage("Data Not Available");
                    } else {
                        builder.setView(sv);
                    }
                    builder.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
