/*
 * Fetches the questions for the test id kept in SessionManager and keeps the reply array itself as
 * the adapter's data, with no copy into model objects. A row's delete icon asks for confirmation,
 * then POSTs that question's id; on success getQuestions runs again, so the list is refreshed from
 * the server instead of being edited locally. Every request goes through StudentListActivity.post
 * with one shared HUD. question() also formats the solution entries in StudentMcqNameActivity.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.SessionManager;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The questions of the MCQ test kept in SessionManager. Each row can be deleted after a confirm;
 * the list is then fetched again.
 */
public class ViewMcqQuestionActivity extends AppCompatActivity {
    ListView lv_list;
    TextView txt_error;
    KProgressHUD hud;
    /**
     * Starts as an empty array, so the adapter count is 0 until the first reply replaces it.
     */
    JSONArray questions = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the student list layout for lv_list and txt_error; its tv_details is left as the
        // layout sets it.
        setContentView(R.layout.activity_student_view);
        setTitle("Question List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lv_list = (ListView) findViewById(R.id.lv_list);
        txt_error = (TextView) findViewById(R.id.txt_error);
        hud = StudentListActivity.hud(this);
        getQuestions();
    }

    /** "Q1. question", the four options and the correct option number of one question row. */
    static String question(JSONObject o, int i) throws JSONException {
        // Numbering is one-based from the position, so i = 0 gives "Q1. ". Options are always
        // printed as 1) to 4), and Correct shows the stored value as sent; if any of these keys is
        // missing, JSONException is thrown.
        return "Q" + (i + 1) + ". " + o.getString("que_name")
                + "\n1) " + o.getString("option_one") + "\n2) " + o.getString("option_two")
                + "\n3) " + o.getString("option_three") + "\n4) " + o.getString("option_four")
                + "\nCorrect: " + o.getString("correct_option");
    }

    public void getQuestions() {
        Map<String, String> params = new HashMap<>();
        params.put("test_id", new SessionManager(this).getMcqTestId());
        StudentListActivity.post(this, hud, ConnectionUtils.URL_MCQ_DATA, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // On a reply that fails to parse, questions keeps its previous contents and
                    // the list is not rebuilt.
                    questions = new JSONObject(response).getJSONArray("question_details");
                    // Set on every fetch, so deleting the last question brings up the empty-state
                    // text.
                    txt_error.setVisibility(questions.length() == 0 ? View.VISIBLE : View.GONE);
                    lv_list.setAdapter(new QuestionAdapter());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void deleteQuestion(final String que_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Delete Question?");
        // Not cancellable, so only Sure or Cancel closes the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton("Sure", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // que_id was captured when the row was bound, not looked up by position, so the
                // delete targets the question the user tapped.
                Map<String, String> params = new HashMap<>();
                params.put("que_id", que_id);
                StudentListActivity.post(ViewMcqQuestionActivity.this, hud, ConnectionUtils.URL_DELETE_MCQ_QUESTION, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Success is the string "1"; any other value toasts the failure and
                            // leaves the list as it is.
                            if (new JSONObject(response).getString("success").equals("1")) {
                                Toast.makeText(ViewMcqQuestionActivity.this, "Question Deleted!", Toast.LENGTH_SHORT).show();
                                getQuestions();
                            } else {
                                Toast.makeText(ViewMcqQuestionActivity.this, "Could Not Delete", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The dialog closes as soon as the request is queued; the reply arrives later
                // through the listener.
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class QuestionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return questions.length();
        }

        @Override
        public JSONObject getItem(int i) {
            // opt rather than get, because BaseAdapter.getItem cannot throw the checked
            // JSONException.
            return questions.optJSONObject(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // A recycled row is rebound with a new delete listener each time, replacing the one
            // for the question it showed before.
            if (view == null) {
                view = View.inflate(ViewMcqQuestionActivity.this, R.layout.row_mcq_question_view, null);
            }
            try {
                final JSONObject item = getItem(i);
                ((TextView) view.findViewById(R.id.tv_question)).setText(question(item, i));
                final String que_id = item.getString("que_id");
                view.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteQuestion(que_id);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }
}
