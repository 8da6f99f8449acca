/*
 * Shows per-student marks for one test, whose id arrives as the "testid" intent extra. onCreate
 * binds the views, builds a spinning progress dialog and then calls getExamData. getExamData POSTs
 * the stored Section_Id and the test id through the app-wide Volley queue. Its response listener
 * parses the get_details array into ResultPojo rows, keeps them in the list field and attaches a
 * new ExamAdapter, which reads that same list for every row. An empty array or a parse failure
 * shows the error text in place of the list, while a network failure only dismisses the dialog and
 * shows a toast.
 */
package com.galbeno.newgolden_teacher_newdemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewOnlineExamActivity extends AppCompatActivity {

    ListView lv_list;
    /**
     * Default shared preferences, where the section spinner in ViewOnlineExamResultFragment
     * commits the Section_Id that getParams sends.
     */
    SharedPreferences preferences;
    KProgressHUD hud;
    TextView tv_error;
    /**
     * Replaced with a fresh list at the start of each response, before parsing; ExamAdapter reads
     * this field directly rather than holding its own copy.
     */
    List<ResultPojo> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_online_exam);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The launching intent must carry a "testid" extra, which ExamAdapter's row click in
        // ViewOnlineExamResultFragment supplies.
        Bundle bundle = getIntent().getExtras();
        String testid = bundle.getString("testid");

        tv_error= (TextView) findViewById(R.id.tv_error);
        lv_list= (ListView) findViewById(R.id.lv_list);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Cancellable, so the back key can hide the dialog; that does not cancel the request, and
        // both listeners call dismiss again anyway.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        // Called only after the views and the dialog exist, because the response listener uses
        // both.
        getExamData(testid);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up arrow enabled in onCreate just closes this screen and returns to whatever
            // started it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the dialog and queues the request, then returns before any data exists. Volley calls
     * the listeners later on the main thread, which is why they can change views directly.
     */
    public void getExamData(final String testid){
        hud.show();
        StringRequest req=new StringRequest(Request.Method.POST, ConnectionUtils.URL_getOnlineExamResult, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();
                try{
                    // A new list for each response, so a repeated call replaces the rows instead
                    // of appending to them.
                    list=new ArrayList<ResultPojo>();
                    Log.v("xxxxxxxxxx",response);
                    JSONObject object=new JSONObject(response);
                    // Throws if get_details is missing or is not an array, and getString throws if
                    // any of the six keys below is absent. Either case jumps to the catch.
                    JSONArray array=object.getJSONArray("get_details");
                    for (int i=0;i<array.length();i++){
                        String student_id = array.getJSONObject(i).getString("student_id");
                        String studentname = array.getJSONObject(i).getString("studentname");
                        String test_id = array.getJSONObject(i).getString("test_id");
                        String totalmarks = array.getJSONObject(i).getString("totalmarks");
                        String obtain_marks = array.getJSONObject(i).getString("obtain_marks");
                        // Stored in the row object but not displayed, as with student_id and
                        // test_id.
                        String totalmark_s = array.getJSONObject(i).getString("totalmark_s");

                        list.add(new ResultPojo(student_id,studentname,test_id,totalmarks,obtain_marks,totalmark_s));
                    }

                    // With zero rows the error text replaces the list, but the empty adapter is
                    // still attached below.
                    if (array.length()==0){
                        tv_error.setVisibility(View.VISIBLE);
                        lv_list.setVisibility(View.GONE);
                    }

                    // A new adapter rather than a data-changed notice, so it always reads the list
                    // that was just built.
                    lv_list.setAdapter(new ExamAdapter());
                }catch (Exception ex){
                    ex.printStackTrace();
                    tv_error.setVisibility(View.VISIBLE);
                    lv_list.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Could not load results", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the dialog and a toast change here. tv_error and the list keep their layout
                // visibility.
                hud.dismiss();
                Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }){
            // Volley calls this when it sends the request, so Section_Id is read from preferences
            // at send time. A missing key sends the default given here.
            protected Map<String,String> getParams(){
                Map<String,String> params=new HashMap<String,String>();

                params.put("Section_Id",preferences.getString("Section_Id",""));
                params.put("test_id",testid);

                return params;
            }
        };

        // 30-second timeout with zero retries, so the POST is sent once and any failure is
        // reported after at most about 30 seconds.
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Skips Volley's response cache, so every call reaches the server.
        req.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(req);
    }

    /**
     * Reads the activity's list field on every call, so list must be non-null whenever this
     * adapter is attached.
     */
    class ExamAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder=null;
            if (view==null){
                LayoutInflater inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the root layout params of the row layout are not
                // applied.
                view=inflater.inflate(R.layout.online_exam_resultlayout,null);
                holder=new ViewHolder();

                holder.tv_studentname= (TextView) view.findViewById(R.id.tv_studentname);
                holder.tv_obtainmarkss= (TextView) view.findViewById(R.id.tv_obtainmarkss);
                holder.tv_totalmarks= (TextView) view.findViewById(R.id.tv_totalmarks);
                view.setTag(holder);
            }else {
                holder= (ViewHolder) view.getTag();
            }
            final ResultPojo pogo=list.get(i);
            holder.tv_studentname.setText(pogo.getStudentname());
            // Marks are shown as the raw strings from the server, with no numeric parsing or
            // formatting.
            holder.tv_obtainmarkss.setText(pogo.getObtain_marks());
            holder.tv_totalmarks.setText(pogo.getTotalmarks());
            return view;
        }
        class ViewHolder{
            TextView tv_studentname,tv_obtainmarkss,tv_totalmarks;
        }
    }


    /**
     * One parsed result row holding the six server fields as strings. Only studentname,
     * obtain_marks and totalmarks reach the screen.
     */
    class ResultPojo {
        String student_id;
        String studentname;
        String test_id;
        String totalmarks;
        String obtain_marks;
        String totalmark_s;

        public ResultPojo(String student_id, String studentname, String test_id, String totalmarks, String obtain_marks, String totalmark_s) {
            this.student_id = student_id;
            this.studentname = studentname;
            this.test_id = test_id;
            this.totalmarks = totalmarks;
            this.obtain_marks = obtain_marks;
            this.totalmark_s = totalmark_s;
        }

        public String getStudent_id() {
            return student_id;
        }

        public void setStudent_id(String student_id) {
            this.student_id = student_id;
        }

        public String getStudentname() {
            return studentname;
        }

        public void setStudentname(String studentname) {
            this.studentname = studentname;
        }

        public String getTest_id() {
            return test_id;
        }

        public void setTest_id(String test_id) {
            this.test_id = test_id;
        }

        public String getTotalmarks() {
            return totalmarks;
        }

        public void setTotalmarks(String totalmarks) {
            this.totalmarks = totalmarks;
        }

        public String getObtain_marks() {
            return obtain_marks;
        }

        public void setObtain_marks(String obtain_marks) {
            this.obtain_marks = obtain_marks;
        }

        public String getTotalmark_s() {
            return totalmark_s;
        }

        public void setTotalmark_s(String totalmark_s) {
            this.totalmark_s = totalmark_s;
        }
    }

}
