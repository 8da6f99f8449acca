/*
 * Lists the teacher's leave requests from the server and lets each row be viewed, edited or
 * deleted. getData posts the access token and teacher ID, then parses the leave_details array into
 * LeaveDataPogo objects in the shared list. It also switches between the list and the error_tv
 * message and attaches a new LeaveAdapter, and it runs from onCreateView and again from each
 * onResume. Tapping a row opens a detail dialog, and the edit icon starts EditLeaveActivity with
 * the leave's fields as extras. The delete icon asks for confirmation before deleteLeave posts the
 * leave ID and removes the matching entry on success, and a single KProgressHUD covers both
 * requests.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Activity.EditLeaveActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewLeaveFragment extends Fragment
{
    /**
     * Root view inflated in onCreateView.
     */
    View v;
    ListView listview;
    /**
     * Shown in place of the ListView when the server returns no leaves.
     */
    TextView error_tv;
    /**
     * Shared spinner for loading and deleting, created once in onCreateView and dismissed in each
     * response and error listener.
     */
    KProgressHUD progress_dailog;
    /**
     * Fragment-owned list. The same object is handed to each LeaveAdapter, so clearing or removing
     * entries here changes what the adapter shows.
     */
    List<LeaveDataPogo> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_view_leave, container, false);
        listview = (ListView) v.findViewById(R.id.listview);
        error_tv = (TextView) v.findViewById(R.id.error_tv);

        // Cancellable, so the user can close the spinner with back while a request is still
        // running; the listeners call dismiss regardless.
        progress_dailog= KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        getActivity().setTitle("Leave List");
        error_tv.setVisibility(View.GONE);
        // Must exist before getData, because the response listener clears it.
        list =new ArrayList<>();
        getData();

        return v;
    }

    /**
     * Refetches the list and resets the title each time the fragment resumes, which includes
     * returning from EditLeaveActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Leave List");
        getData();
    }

    /**
     * Posts the access token and teacher ID to the leave-details endpoint and rebuilds list from
     * the reply. Each element needs leave_id, leave_title, leave_description, from_date, to_date,
     * teacher_id, created_on and STATUS. A missing key makes getString throw and the catch only
     * logs, so the view keeps the adapter it already had.
     */
    public void getData() {

        progress_dailog.show();
        StringRequest request = new StringRequest(Request.Method.POST,
                ConnectionUtils.URL_getLeaveDetails,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {

                        // Dismissed before parsing so a parse failure cannot leave the spinner on
                        // screen.
                        progress_dailog.dismiss();
                        try {
                          // Cleared first so repeated calls from onCreateView and onResume replace
                          // entries rather than duplicate them.
                          list.clear();
                            Log.v("xxxxxxxxxx",Response);
                            JSONObject jobj = new JSONObject(Response);
                            JSONArray leave_details = jobj.getJSONArray("leave_details");
                            for (int i = 0; i < leave_details.length(); i++)
                            {
                                JSONObject jObj = leave_details.getJSONObject(i);

                                LeaveDataPogo pogo = new LeaveDataPogo();
                                pogo.setLeave_id(jObj.getString("leave_id"));
                                pogo.setLeave_title(jObj.getString("leave_title"));
                                pogo.setLeave_description(jObj.getString("leave_description"));
                                pogo.setFrom_date(jObj.getString("from_date"));
                                pogo.setTo_date(jObj.getString("to_date"));
                                pogo.setTeacher_id(jObj.getString("teacher_id"));
                                pogo.setCreated_on(jObj.getString("created_on"));
                                // The server key is upper-case STATUS; getView compares this value
                                // with "pending" and "approved".
                                pogo.setStatus(jObj.getString("STATUS"));
                                list.add(pogo);
                            }
                            // Zero leaves swaps in error_tv, and any other count shows the list. A
                            // new adapter is attached either way, so an empty reply yields an
                            // empty adapter.
                            if(leave_details.length()==0)
                            {
                                error_tv.setVisibility(View.VISIBLE);
                                listview.setVisibility(View.GONE);
                            }
                            else
                            {
                                error_tv.setVisibility(View.GONE);
                                listview.setVisibility(View.VISIBLE);
                            }
                            // A fresh adapter on each load; it is given a reference to the same
                            // list object, not a copy.
                            LeaveAdapter adapter =new LeaveAdapter(getActivity(),list);
                            listview.setAdapter(adapter);
                        }
                        catch (Exception e) {
                         e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_dailog.dismiss();
                // getActivity returns null once the fragment is detached, so the toast is skipped
                // then.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                return params;
            }
        };
        // 30-second timeout with zero retries, and no cached responses, so each load reaches the
        // server once.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }


    /**
     * Binds each LeaveDataPogo to a leave_view_layout row and owns the row actions: the detail
     * dialog, the edit launch and the two-step delete. Its list field is the fragment's list
     * passed in through the constructor, so a removal in deleteLeave changes both.
     */
    class LeaveAdapter extends BaseAdapter
    {

        Context context;
        List<LeaveDataPogo> list;

        public LeaveAdapter(Context context, List<LeaveDataPogo> list)
        {
            this.context=context;
            this.list=list;
        }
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
            // Position serves as the item ID; leave IDs are kept on the holder instead.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ViewHolder rowHolder;
            // New views get their child lookups stored in a ViewHolder tag, and recycled views
            // reuse that holder.
            if(convertView==null)
            {
                LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView=inflater.inflate(R.layout.leave_view_layout,null);

                rowHolder=new ViewHolder();

                rowHolder.tv_startdate=(TextView)convertView.findViewById(R.id.tv_startdate);
                rowHolder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
                rowHolder.tv_endate=(TextView)convertView.findViewById(R.id.tv_endate);
                rowHolder.tv_leave_status=(TextView) convertView.findViewById(R.id.tv_leave_status);
                rowHolder.iv_edit=(ImageView) convertView.findViewById(R.id.iv_edit);
                rowHolder.iv_delete=(ImageView)convertView.findViewById(R.id.iv_delete);
                convertView.setTag(rowHolder);
            }
            else
                {
                rowHolder=(ViewHolder) convertView.getTag();
              }

            final LeaveDataPogo pogo=list.get(position);

            rowHolder.tv_title.setText(pogo.getLeave_title());
            // Stored on the holder and read when the delete icon is clicked, so it always matches
            // the leave this view currently shows.
            rowHolder.LeaveID=pogo.getLeave_id();
            rowHolder.tv_startdate.setText("From: "+pogo.getFrom_date());
            rowHolder.tv_endate.setText("To: "+pogo.getTo_date());
            rowHolder.tv_leave_status.setText(pogo.getStatus());
             // Status colouring: "pending" gets dark yellow, "approved" gets green, and any other
             // value gets the alternate bottom colour. The comparison is case-sensitive, so
             // "Pending" falls into the last branch.
             if(pogo.getStatus().equals("pending"))
             {
                 rowHolder.tv_leave_status.setBackgroundColor(getResources().getColor(R.color.Yellow_dark));
             }
             else if(pogo.getStatus().equals("approved"))
             {
                 rowHolder.tv_leave_status.setBackgroundColor(getResources().getColor(R.color.Green));
             }
             else
                 rowHolder.tv_leave_status.setBackgroundColor(getResources().getColor(R.color.bottom_item_alt));






            // Passes every field of the leave as an extra under lower-case keys, including status
            // rather than STATUS.
            rowHolder.iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Intent intent =new Intent(getActivity(),EditLeaveActivity.class);
                    intent.putExtra("leave_id",pogo.getLeave_id());
                    intent.putExtra("leave_title",pogo.getLeave_title());
                    intent.putExtra("leave_description",pogo.getLeave_description());
                    intent.putExtra("from_date",pogo.getFrom_date());
                    intent.putExtra("to_date",pogo.getTo_date());
                    intent.putExtra("teacher_id",pogo.getTeacher_id());
                    intent.putExtra("created_on",pogo.getCreated_on());
                    intent.putExtra("status",pogo.getStatus());

                    startActivity(intent);
                }
            });
            // Deletion goes through DeleteAlert, so nothing is sent until the user confirms.
            rowHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    DeleteAlert(rowHolder.LeaveID,position);

                }
            });

            // Tapping elsewhere on the row opens the read-only details dialog.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowInfo(pogo.getLeave_title(),pogo.getFrom_date(),pogo.getTo_date(),pogo.getLeave_description(),pogo.getStatus());

                }
            });

            return convertView;
        }
        /**
         * Caches a row's child views plus the leave ID last bound to that row.
         */
        class ViewHolder
        {
            ImageView iv_edit,iv_delete;
            TextView tv_startdate,tv_endate,tv_title,tv_leave_status;

            String LeaveID;

        }

        /**
         * Shows the given leave fields in a dialog that back press and outside touches cannot
         * close; only the OK button dismisses it.
         */
        public void ShowInfo(String title,String fromdate,String todate,String discription,String status)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_show_leave_layout);
            // Called after setContentView; stretches the dialog to the full screen width while its
            // height follows the content.
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView tv_title =(TextView)dialog.findViewById(R.id.title);
            TextView tv_fdate =(TextView)dialog.findViewById(R.id.formdate);
            TextView tv_todate =(TextView)dialog.findViewById(R.id.todate);
            TextView tv_discription =(TextView)dialog.findViewById(R.id.discrption);
            TextView tv_statusname =(TextView)dialog.findViewById(R.id.statuss);

            tv_title.setText(title);
            tv_fdate.setText(fromdate);
            tv_todate.setText(todate);
            tv_discription.setText(discription);
            tv_statusname.setText(status);


            Button btn_ok= (Button) dialog.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

        }

        /**
         * Builds the confirmation dialog from custom_dialog and replaces its texts with a delete
         * prompt. The button with ID btnlogout confirms by dismissing and calling deleteLeave,
         * while cancel only dismisses.
         */
        public void DeleteAlert(final String leaveid,final int position)
        {

            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.custom_dialog);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView sure = (TextView) dialog.findViewById(R.id.tvsure);
            TextView msg = (TextView) dialog.findViewById(R.id.tv_msg);
            ImageView iv_alert = (ImageView) dialog.findViewById(R.id.ivalert);
            Button btnLogout = (Button) dialog.findViewById(R.id.btnlogout);
            Button btnCancel = (Button) dialog.findViewById(R.id.btncancel);

            // Glide loads the remove drawable into the alert icon.
            Glide.with(context)
                    .load(R.drawable.remove)
                    .into(iv_alert);
            sure.setText("Delete?");
            msg.setText("Are you sure do you want to delete? ");

            // Showing Alert Message
            dialog.show();
            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    deleteLeave(leaveid,position);
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }


        /**
         * Posts the leave ID and access token to the delete endpoint. Local data changes only when
         * success is "1". Any other value, a missing key or an unparsable reply shows "Server
         * Error", and a network failure shows "Could not connect".
         */
        public void deleteLeave(final String leaveid,final int postion)
        {

            progress_dailog.show();
            StringRequest request = new StringRequest(Request.Method.POST,
                    ConnectionUtils.URL_DELETE_Leave,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String Response) {

                            progress_dailog.dismiss();
                            try {

                                JSONObject jobj = new JSONObject(Response);

                                String sucess = jobj.getString("success");
                                if (sucess.equals("1")) {

                                    // Finds the entry by leave ID rather than by row position and
                                    // stops at the first match, then the ListView's current
                                    // adapter is refreshed. Example: with IDs 7, 9 and 12 and
                                    // leaveid "9", index 1 is removed, leaving 7 and 12. If no ID
                                    // matches, nothing is removed but the toast still shows.
                                    for (int i = 0; i < list.size(); i++) {
                                        if (leaveid.equals(list.get(i).getLeave_id())) {
                                            list.remove(i);
                                            break;
                                        }
                                    }
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(),"Leave Deleted!",Toast.LENGTH_SHORT).show();
                                    ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
                                }else{
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(),"Server Error",Toast.LENGTH_SHORT).show();
                                }

                            }
                            catch (Exception e)
                            {
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(),"Server Error",Toast.LENGTH_SHORT).show();
                                progress_dailog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress_dailog.dismiss();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                    Log.e("Volley", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Only the leave ID and access token are sent; unlike getData, no teacher ID
                    // is included.
                    params.put("leaveid", leaveid);
                    params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            MyApplication.getInstance().addToReqQueue(request);
        }
    }

    /**
     * Holds one leave's fields as the raw strings from the server; the dates and status are
     * neither parsed nor checked.
     */
    class LeaveDataPogo
    {
        String leave_id;
        String leave_title;
        String leave_description;
        String from_date;
        String to_date;
        String teacher_id;
        String created_on;
        String status;

        public String getLeave_id() {
            return leave_id;
        }

        public void setLeave_id(String leave_id) {
            this.leave_id = leave_id;
        }

        public String getLeave_title() {
            return leave_title;
        }

        public void setLeave_title(String leave_title) {
            this.leave_title = leave_title;
        }

        public String getLeave_description() {
            return leave_description;
        }

        public void setLeave_description(String leave_description) {
            this.leave_description = leave_description;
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

        public String getTeacher_id() {
            return teacher_id;
        }

        public void setTeacher_id(String teacher_id) {
            this.teacher_id = teacher_id;
        }

        public String getCreated_on() {
            return created_on;
        }

        public void setCreated_on(String created_on) {
            this.created_on = created_on;
        }

        public String getStatus()
        {
            return status;
        }

        public void setStatus(String status)
        {
            this.status = status;
        }
    }
}
