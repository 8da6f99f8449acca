/*
 * Keeps the base list screen but replaces params() entirely, so both requests send test_id from
 * SessionManager instead of an intent extra. A row tap POSTs that test_id with the row's
 * student_id. Each returned entry becomes one text block: the question and correct option from
 * ViewMcqQuestionActivity.question, then the student's chosen option.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.support.v7.app.AlertDialog;

import com.android.volley.Response;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The students who answered the MCQ test kept in SessionManager. A row shows that student's
 * answers next to the correct ones.
 */
public class StudentMcqNameActivity extends StudentListActivity {
    @Override
    String url() {
        return ConnectionUtils.URL_STUDENT_MCQ_NAME;
    }

    @Override
    String title() {
        return "Student Answer";
    }

    @Override
    Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("test_id", new SessionManager(this).getMcqTestId());
        return params;
    }

    @Override
    void onRow(JSONObject row) throws JSONException {
        final String name = row.getString("student_name");
        // A fresh map on every tap, so student_id and the token never reach the list request's
        // map.
        Map<String, String> params = params();
        params.put("student_id", row.getString("student_id"));
        post(this, hud, ConnectionUtils.URL_MCQ_STUDENT_SOLUTION, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray answers = new JSONObject(response).getJSONArray("solution_details");
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i < answers.length(); i++) {
                        JSONObject o = answers.getJSONObject(i);
                        // Entries are numbered from the loop index, so the first is Q1. Each block
                        // ends with a blank line, and trim() drops the one after the last block.
                        text.append(ViewMcqQuestionActivity.question(o, i))
                                .append("\nAnswer: ").append(o.getString("student_option")).append("\n\n");
                    }
                    new AlertDialog.Builder(StudentMcqNameActivity.this).setTitle(name)
                            .setMessage(answers.length() == 0 ? "Data Not Available" : text.toString().trim())
                            .setPositiveButton("Close", null).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
