/*
 * Lists the teacher's meetings fetched from the server and lets each row be edited, forwarded,
 * viewed, deleted or opened in detail. onCreateView inflates the layout, and initView builds the
 * progress HUD and the empty backing list, which must exist before getNoticeList runs.
 * getNoticeList posts the teacher id and access token, rebuilds the shared list from the
 * "notice_details" array and attaches a fresh NoticeAdapter. The adapter reads that same list. Its
 * delete path confirms in a dialog, posts the notice id, and on success removes the matching entry
 * and refreshes the ListView. ViewNoticeDetails shows one notice's fields in a dialog.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.galbeno.newgolden_teacher_newdemo.Activity.EditMeetingActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.MeetingDetailActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.MeetingForwardActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudentMeetingViewActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.ModelClasses.NoticeListPojo;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment whose rows are backed by the list field, which the fetch response, the adapter and the
 * delete response all share.
 */
public class ViewMeetingFragment extends Fragment {

    /**
     * Empty-state message, shown in place of the ListView when the server returns no meetings.
     */
    TextView txt_error;
    View rootView;


    /**
     * Set to the host activity in initView; the adapter uses it to inflate rows, build dialogs and
     * start some screens.
     */
    Context context;


    /**
     * Spinner shown while the meeting list loads; created in initView, so getNoticeList must not
     * run before it.
     */
    KProgressHUD hud;
    ListView lv_notice_list;
    /**
     * Backing data for NoticeAdapter; cleared and refilled on each successful fetch and shortened
     * by a successful delete.
     */
    List<NoticeListPojo> list;
    /**
     * Refetches every time the fragment returns to the foreground, so edits made on other screens
     * show up. On first display this runs after the fetch started in onCreateView, so two requests
     * go out; each response clears the list before refilling it.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Lecture List");
        getNoticeList();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_view_meeting, container,
                false);

        // Hidden at start; getNoticeList shows it when the meeting list is empty.
        txt_error=(TextView)rootView.findViewById(R.id.txt_error);
        txt_error.setVisibility(View.GONE);
        // initView must come first because getNoticeList calls hud.show() and writes into list,
        // both created there.
        initView(rootView);
        getNoticeList();
        return rootView;
    }


    public void initView(View v){
        context=getActivity();
        list=new ArrayList<>();
        // Cancellable, so the user can dismiss the spinner by hand; the request itself keeps
        // running.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        lv_notice_list=(ListView)v.findViewById(R.id.lv_notice_list);

    }


    /**
     * Sends an asynchronous POST; results arrive later in the listener on the main thread, so
     * nothing after the queue call can rely on the list being loaded.
     */
    public void getNoticeList(){
        hud.show();
        StringRequest postRequest=new StringRequest(Request.Method.POST, ConnectionUtils.URL_GET_MEETING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so the spinner also goes away when parsing fails.
                hud.dismiss();

                try {
                    // Clearing first keeps a refetch from appending duplicates to rows from an
                    // earlier response.
                    list.clear();
                    JSONObject obj=new JSONObject(response);
                    // Throws if the key is absent, which jumps to the catch block below.
                    JSONArray array=obj.getJSONArray("notice_details");
                    for (int i=0;i<array.length();i++){
                        JSONObject jsonObject=array.getJSONObject(i);
                        NoticeListPojo pojo=new NoticeListPojo();
                        // Each getString throws if its key is missing, so one malformed entry
                        // aborts the loop and leaves only the entries parsed before it.
                        pojo.setStudent_name(jsonObject.getString("student_name"));
                        pojo.setStudent_id(jsonObject.getString("student_id"));
                        pojo.setStandard_id(jsonObject.getString("standard_id"));
                        pojo.setStandard(jsonObject.getString("standard"));
                        pojo.setSection_id(jsonObject.getString("section_id"));
                        pojo.setSection_name(jsonObject.getString("section_name"));
                        pojo.setNotice_date(jsonObject.getString("notice_date"));
                        pojo.setNotice_title(jsonObject.getString("notice_title"));
                        pojo.setNotice_description(jsonObject.getString("notice_description"));
                        pojo.setTeacher_id(jsonObject.getString("teacher_id"));
                        pojo.setTeacher_name(jsonObject.getString("teacher_name"));
                        String teacher_notice_id=jsonObject.getString("teacher_notice_id");
                        // The three image fields get fixed strings instead of values from the
                        // JSON; these are what the edit, forward and detail screens receive as
                        // image extras.
                        pojo.setNotice_image("1");
                        pojo.setTeacher_notice_id(teacher_notice_id);
                        pojo.setNotice_imageOne("2");
                        pojo.setNotice_imageTwo("3");
                        list.add(pojo);
                    }


                    // With an empty notice_details array the error text replaces the list view.
                    if (array.length()==0){
                        txt_error.setVisibility(View.VISIBLE);
                        lv_notice_list.setVisibility(View.GONE);

                    }else{
                        txt_error.setVisibility(View.GONE);
                        lv_notice_list.setVisibility(View.VISIBLE);
                    }

                    // A new adapter is attached on every response instead of notifying an existing
                    // one, which also makes the ListView re-read getCount.
                    NoticeAdapter adapter=new NoticeAdapter();
                    lv_notice_list.setAdapter(adapter);
                }catch (Exception e){
                    e.printStackTrace();
                    // The list may be empty or partly filled here; attaching an adapter still
                    // shows whatever entries were parsed before the error.
                    lv_notice_list.setAdapter(new NoticeAdapter());
                    // The response can arrive after the fragment has detached, when getActivity()
                    // returns null and a Toast would need a Context.
                    if (getActivity()!=null)
                        Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the list and adapter are left as they were, so earlier rows
                // stay visible.
                hud.dismiss();

                if (getActivity()!=null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley",error.toString());


            }
        }){
            @Override
            protected Map<String, String> getParams() {

                // The server identifies the teacher by the stored user id and authorizes with the
                // stored access token, both read at send time.
                Map<String, String> MyData=new HashMap<>();

                MyData.put("teacher_id", new PrefManager(getActivity()).getUserID());
                MyData.put("accesstoken", new PrefManager(getActivity()).getAccessToken());

                return  MyData;

            }


        };
        // 30000 ms timeout with 0 retries, so a slow server gets one attempt and fails after 30
        // seconds.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is disabled so each call returns the current meeting list instead of an earlier
        // response.
        postRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(postRequest);

    }


    /**
     * Inner class so it can read the fragment's list and call startActivity and getActivity
     * directly.
     */
    public class NoticeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public NoticeListPojo getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Position doubles as the id; ids change when a row is removed.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Inflates only when the ListView has no recycled row to reuse.
            if (view == null) {
                view = View.inflate(context,
                        R.layout.row_notice_list, null);
                // The Holder constructor stores itself as the view's tag, so the getTag call below
                // works for both new and recycled rows.
                Holder holder = new Holder(view);

            }

            final NoticeListPojo item=list.get(i);

            Holder holder=(Holder)view.getTag();
            // The empty-string prefix turns a null date into the text "null" instead of throwing.
            holder.tv_date.setText(""+item.getNotice_date());
            holder.tv_section.setText("Section: "+item.getSection_name());
            holder.tv_standard.setText("Standard: "+item.getStandard());
            holder.tv_title.setText(item.getNotice_title());



            // Listeners are reassigned on every bind because a recycled row would otherwise still
            // act on the item it showed before.
            holder.iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(),EditMeetingActivity.class);
                    intent.putExtra("id", item.getTeacher_notice_id());
                    intent.putExtra("date", item.getNotice_date());
                    intent.putExtra("std", item.getStandard());
                    intent.putExtra("sec", item.getSection_name());
                    intent.putExtra("notice_title", item.getNotice_title());
                    intent.putExtra("notice_detail", item.getNotice_description());
                    intent.putExtra("name", item.getStudent_name());
                    intent.putExtra("std_id", item.getStandard_id());
                    intent.putExtra("sec_id", item.getSection_id());
                    intent.putExtra("image", item.getNotice_image());
                    intent.putExtra("image_one", item.getNotice_imageOne());
                    intent.putExtra("image_two", item.getNotice_imageTwo());
                    startActivity(intent);
                }
            });

            holder.iv_forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(getActivity(),MeetingForwardActivity.class);
                    in.putExtra("id",item.getTeacher_notice_id());
                    in.putExtra("date",item.getNotice_date());
                    in.putExtra("notice_title",item.getNotice_title());
                    in.putExtra("notice_detail",item.getNotice_description());
                    in.putExtra("image",item.getNotice_image());
                    in.putExtra("image_one", item.getNotice_imageOne());
                    in.putExtra("image_two", item.getNotice_imageTwo());
                    startActivity(in);

                }
            });

            holder.iv_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The notice id is passed under the "assignment_id" key, the name the student
                    // view screen reads it by.
                    Intent in = new Intent(context, StudentMeetingViewActivity.class);
                    in.putExtra("assignment_id", item.getTeacher_notice_id());
                    startActivity(in);
                }
            });

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the position at bind time; deleteNotice later removes the row by its
                    // notice id.
                    DeleteAlert(item.getTeacher_notice_id(),i);

                }
            });


            // Tapping anywhere else on the row opens the full detail screen, marked with type
            // "notice".
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in=new Intent(context,MeetingDetailActivity.class);
                    in.putExtra("notice_date",item.getNotice_date());
                    in.putExtra("standard",item.getStandard());
                    in.putExtra("section",item.getSection_name());
                    in.putExtra("title",item.getNotice_title());
                    in.putExtra("desc",item.getNotice_description());
                    in.putExtra("image",item.getNotice_image());
                    in.putExtra("type","notice");
                    in.putExtra("image_one", item.getNotice_imageOne());
                    in    .putExtra("image_two", item.getNotice_imageTwo());
                    startActivity(in);
                }
            });



            return view;
        }

        /**
         * Caches the row's child views so getView skips findViewById when rebinding a recycled
         * row.
         */
        class Holder{
            TextView tv_date,tv_title,tv_standard,tv_section;
            ImageView iv_edit,iv_delete,iv_view,iv_forward;
            public Holder(View view) {
                tv_date=(TextView)view.findViewById(R.id.tv_date);
                tv_title=(TextView)view.findViewById(R.id.tv_title);
                tv_standard=(TextView)view.findViewById(R.id.tv_standard);
                tv_section=(TextView)view.findViewById(R.id.tv_section);
                iv_edit=(ImageView)view.findViewById(R.id.iv_edit);
                iv_delete=(ImageView)view.findViewById(R.id.iv_delete);
                iv_view=(ImageView)view.findViewById(R.id.iv_view);
                iv_forward=(ImageView)view.findViewById(R.id.iv_forward);

                view.setTag(this);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Non-cancellable confirmation: back presses and outside taps are ignored, so only the two
         * buttons close it.
         */
        public void DeleteAlert(final String id,final int position){
            final Dialog dialog=new Dialog(context);
            dialog.setContentView(R.layout.custom_dialog);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView  tvsure=(TextView) dialog.findViewById(R.id.tvsure);
            TextView tv_msg=(TextView) dialog.findViewById(R.id.tv_msg);
            ImageView imgalert=(ImageView) dialog.findViewById(R.id.ivalert);
            // Despite its id, this button confirms the delete.
            Button btnlogout=(Button) dialog.findViewById(R.id.btnlogout);
            Button btncancel=(Button) dialog.findViewById(R.id.btncancel);

            Glide.with(context).load(R.drawable.remove).into(imgalert);

            tvsure.setText("Delete?");
            tv_msg.setText("Are you sure do you want to delete? ");
            dialog.show();

            btnlogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the request starts, so a second tap cannot send
                    // another delete from the same dialog.
                    dialog.dismiss();
                    deleteNotice(id,position);
                }
            });

            btncancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

        /**
         * Removes the meeting on the server and, only after it reports success, from the local
         * list.
         */
        public void deleteNotice(final String notice_id,final int position){
            StringRequest postRequest=new StringRequest(Request.Method.POST, ConnectionUtils.URL_DELETE_MEETING, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        Log.i("", "SendAssignment: "+response);
                        JSONObject jsonObject=new JSONObject(response);
                        Log.i("", "SendAssignment1: "+jsonObject.toString());
                        // Anything other than "1" is treated as failure and leaves the list
                        // unchanged.
                        String status=jsonObject.getString("success");
                        if (status.equals("1")){

                            // Removal by notice id, followed by notifyDataSetChanged so the ListView
                            // redraws with the shorter list.
                            for (int k=0;k<list.size();k++){
                                // Removes the first entry with a matching id. Matching by id
                                // rather than position keeps the right row even if the list was
                                // refetched after the dialog opened. If no entry matches, nothing
                                // is removed, but the success toast still shows.
                                if (notice_id.equals(list.get(k).getTeacher_notice_id())){
                                    list.remove(k);
                                    break;
                                }
                            }
                            if (getActivity()!=null)
                                Toast.makeText(getActivity(), "Lecture Deleted!", Toast.LENGTH_SHORT).show();
                            ((BaseAdapter) lv_notice_list.getAdapter()).notifyDataSetChanged();
                        }
                        else{
                            if (getActivity()!=null)
                                Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){
                        // A malformed response only logs; the user sees no message and the list
                        // stays as it was.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (getActivity()!=null)
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                    Log.e("Volley",error.toString());


                }
            }){
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> MyData=new HashMap<>();

                    // Only the notice id and access token are sent; the teacher id is not part of
                    // this request.
                    MyData.put("notice_id",notice_id);
                    MyData.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                    return  MyData;

                }


            };
            // Same single-attempt, 30-second policy as the list fetch.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            postRequest.setShouldCache(false);
            MyApplication.getInstance().addToReqQueue(postRequest);

        }
    }

    /**
     * Fills a details dialog from the given strings; the image name is appended to the server's
     * notice path.
     */
    public void ViewNoticeDetails(String date,String std,String sec,String title,String body,String image){
        final Dialog dialog=new Dialog(context);
        dialog.setContentView(R.layout.dialog_notice_details);


        TextView tv_std=(TextView)dialog.findViewById(R.id.tv_std);
        TextView tv_section=(TextView)dialog.findViewById(R.id.tv_section);
        TextView tv_date=(TextView)dialog.findViewById(R.id.tv_date);
        TextView tv_notice_details=(TextView)dialog.findViewById(R.id.tv_notice_details);
        TextView tv_notice_title=(TextView)dialog.findViewById(R.id.tv_notice_title);
        Button btn_close=(Button)dialog.findViewById(R.id.btn_close);
        ImageView iv_notice=(ImageView)dialog.findViewById(R.id.iv_notice);


        tv_std.setText("Standard: "+std);
        tv_section.setText("Section: "+sec);
        tv_date.setText(date);
        tv_notice_title.setText(title);
        tv_notice_details.setText(body);

        // An empty image name hides the picture instead of loading a path with no file name.
        if (image.equals("")){
            iv_notice.setVisibility(View.GONE);
        }
        else {
            iv_notice.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(ConnectionUtils.NOTICE_PATH+image)
                    .into(iv_notice);
        }


        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The dialog stays cancellable, so back or the close button dismisses it.
        dialog.show();
    }






}
