/*
 * Shows the exam list fetched from the server for the logged-in teacher and lets each row delete
 * its exam. onCreateView inflates the layout and calls getPaperSet. getPaperSet posts the stored
 * access token, parses the exam_info array into ExamTypePojo objects in the shared listpojo list
 * and attaches a TestDetailAdapter. Each row's delete icon posts that exam's ID, and when the
 * server answers success "1" it removes the exam from listpojo and refreshes the adapter. Both
 * requests share the pbar spinner, which is shown when a request is sent and hidden on each
 * response or error path.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewExamTypeFragment extends Fragment
{
    /**
     * Root view inflated in onCreateView; the ListView and ProgressBar are looked up from it.
     */
    View v;
    ListView listview;
    ProgressBar pbar;
    /**
     * Backing data for TestDetailAdapter, refilled by getPaperSet and shrunk by row deletions; the
     * adapter reads this list directly rather than a copy.
     */
    ArrayList<ExamTypePojo> listpojo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_view_exam_type, container, false);
        getActivity().setTitle("View Exam Paper");
        listview= (ListView) v.findViewById(R.id.listview);
        pbar = (ProgressBar) v.findViewById(R.id.pbar);
        // Created before getPaperSet runs, because its response listener clears and fills this
        // list.
        listpojo=new ArrayList<>();
        getPaperSet();
        return v;
    }
    /**
     * Posts the access token to the exam-paper endpoint and rebuilds listpojo from the reply. Each
     * exam_info element must carry exam_name, exam_id, to_date and from_date. If any of these is
     * missing, getString throws and the catch only hides the spinner and logs, so the current
     * adapter stays attached.
     */
    public void getPaperSet() {
        pbar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST,
                ConnectionUtils.URL_getExamPaper,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        // Cleared before parsing so a repeated call replaces the previous entries
                        // instead of appending to them.
                        listpojo.clear();
                        try {
                            pbar.setVisibility(View.GONE);
                            JSONObject jobj = new JSONObject(Response);
                            Log.i("", "onResponse: "+jobj.toString());

                            // getJSONArray throws when exam_info is absent, which sends control to
                            // the catch below.
                            JSONArray examInfo = jobj.getJSONArray("exam_info");

                            for (int i = 0; i < examInfo.length(); i++)
                            {
                                JSONObject jObj = examInfo.getJSONObject(i);
                                ExamTypePojo etp= new ExamTypePojo();
                                etp.setExam_name(jObj.getString("exam_name"));
                                etp.setExam_id(jObj.getString("exam_id"));
                                etp.setTo_date(jObj.getString("to_date"));
                                etp.setFrom_date(jObj.getString("from_date"));


                                listpojo.add(etp);
                            }

                            // With at least one exam a fresh adapter is attached; with none the
                            // adapter is removed, leaving an empty list with no message.
                            if (examInfo.length() > 0)
                            {
                                listview.setAdapter(new TestDetailAdapter());
                            }
                            else
                            {
                                listview.setAdapter(null);
                            }
                        }
                        catch (Exception e) {

                            pbar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pbar.setVisibility(View.GONE);
                // The fragment may be detached when the reply arrives, in which case getActivity
                // returns null and the toast is skipped.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                return params;
            }
        };
        // 30-second timeout with zero retries, so a slow request fails once and goes to the error
        // listener instead of being resent.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Disables Volley's response cache so each call reaches the server.
        request.setShouldCache(false);
        // Hands the request to the application-wide queue; the listeners above run when it
        // completes.
        MyApplication.getInstance().addToReqQueue(request);
    }

    /**
     * Adapts listpojo to rows inflated from exam_type_layout, each showing the name, from and to
     * dates and a delete icon. It reads the fragment's listpojo directly, so any change to that
     * list shows only after notifyDataSetChanged or a new adapter.
     */
    public class TestDetailAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return listpojo.size();
        }

        @Override
        public Object getItem(int position) {
            return listpojo.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item ID; exam_id is not used here.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return getCount();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            // Only a fresh inflation creates a Holder; recycled views already carry one in their
            // tag, set by the Holder constructor.
            if(convertView==null)
            {
                convertView=View.inflate(getActivity(),R.layout.exam_type_layout,null);

                new Holder(convertView);
            }
            // Captured as final so the delete listener below acts on the exam bound in this call,
            // not on whatever the row shows later.
            final ExamTypePojo etp=listpojo.get(position);
            Holder holder=(Holder)convertView.getTag();

            holder.txt_examtype.setText(etp.getExam_name());
            holder.txtExamDate_from.setText(etp.getFrom_date());
            holder.txtExamDate_to.setText(etp.getTo_date());

            // Each bind replaces the previous listener, so a recycled row never deletes the exam
            // it showed before.
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    pbar.setVisibility(View.VISIBLE);
                    StringRequest request = new StringRequest(Request.Method.POST,
                            ConnectionUtils.URL_deleteExamType,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String Response) {

                                    try {
                                        pbar.setVisibility(View.GONE);
                                        JSONObject jobj = new JSONObject(Response);
                                        Log.i("", "onResponse: "+jobj.toString());

                                        // Reply codes are "1" for deleted and "2" for not
                                        // permitted, and any other value counts as a server error;
                                        // getString throws if success is missing.
                                        String sucess=jobj.getString("success");

                                        if(sucess.equals("1"))
                                        {
                                            if (getActivity() != null)
                                                Toast.makeText(getActivity()," Exam Deleted successfully..",Toast.LENGTH_SHORT).show();

                                            // Removed by object reference rather than by position,
                                            // then notifyDataSetChanged redraws the rows from the
                                            // shorter list.
                                            listpojo.remove(etp);
                                            notifyDataSetChanged();
                                        }
                                        else if(sucess.equals("2"))
                                        {
                                            if (getActivity() != null)
                                                Toast.makeText(getActivity(),"You dont have authority to delete Exam",Toast.LENGTH_SHORT).show();
                                        }

                                        else
                                        {
                                            if (getActivity() != null)
                                                Toast.makeText(getActivity()," Server Error..try after some time",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    catch (Exception e) {

                                        pbar.setVisibility(View.GONE);
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pbar.setVisibility(View.GONE);
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                            Log.e("Volley", error.toString());
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("exmaid", etp.getExam_id());
                            params.put("teacherid", new PrefManager(getActivity()).getUserID());
                            params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                            return params;
                        }
                    };
                    request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    request.setShouldCache(false);
                    MyApplication.getInstance().addToReqQueue(request);

                }
            });



            return convertView;
        }

        /**
         * Looks up the row's views once and stores itself as the view's tag, so getView can reuse
         * these lookups for recycled rows.
         */
        class Holder
        {
            TextView txt_examtype,txtExamDate_from,txtExamDate_to;
            ImageView iv_delete;
            public Holder(View v)
            {
                txt_examtype=(TextView) v.findViewById(R.id.txt_examtype);
                txtExamDate_from=(TextView) v.findViewById(R.id.txtExamDate_from);
                txtExamDate_to=(TextView) v.findViewById(R.id.txtExamDate_to);
                iv_delete=(ImageView)v.findViewById(R.id.iv_delete);
                v.setTag(this);
            }
        }

    }

    /**
     * Holds one exam's fields as the raw strings from the server; the dates are not parsed.
     */
    public class ExamTypePojo
    {
        String exam_id;
        String exam_name;
        String from_date;
        String to_date;
        public String getExam_id() {
            return exam_id;
        }

        public void setExam_id(String exam_id) {
            this.exam_id = exam_id;
        }

        public String getExam_name() {
            return exam_name;
        }

        public void setExam_name(String exam_name) {
            this.exam_name = exam_name;
        }


        public String getFrom_date() {
            return from_date;
        }

        public void setFrom_date(String from_date) {
            this.from_date = from_date;
        }

        public String getTo_date() {
            return to_date;
        }

        public void setTo_date(String to_date) {
            this.to_date = to_date;
        }
    }


}
