/*
 * Loads the signed-in teacher's calendar entries from the server and shows them in a list, with a
 * forward action and a delete action on each row. getNoticeList posts the teacher id and access
 * token with Volley, parses the "notice_details" array into NoticeListPojo objects, stores them in
 * the shared list field, and sets a fresh NoticeAdapter that renders rows straight from that list.
 * initView must run before any fetch, because it creates the list and the progress HUD the request
 * uses. A delete is confirmed in a dialog, posted to the server, and on success the matching entry
 * is removed from the list and the attached adapter is notified. ViewNoticeDetails separately
 * shows one entry's fields and optional image in a dialog.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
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
import com.galbeno.newgolden_teacher_newdemo.Activity.CalendarForwardActivity;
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

public class ViewCalendarFragment extends Fragment {

    Context context;
    ListView lv_notice_list;
    /**
     * Single data source for the rows: each fetch clears and refills it, a successful delete
     * shrinks it, and NoticeAdapter reads it directly on every getCount and getView.
     */
    List<NoticeListPojo> list;
    /**
     * Built once in initView, shown when a fetch starts and dismissed in both the success and
     * error callbacks; setCancellable(true) lets the user close it before the response arrives.
     */
    KProgressHUD hud;
    TextView txt_error;
    View rootView;


    /**
     * Runs each time the fragment becomes visible, so the title is reset and the list is fetched
     * again.
     */
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Day Of Calendar");
        getNoticeList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_view_calendar, container, false);
        // Stays hidden until a fetch returns an empty array.
        txt_error=(TextView)rootView.findViewById(R.id.txt_error);
        txt_error.setVisibility(View.GONE);
        // initView has to come before getNoticeList, since the request calls hud.show() and the
        // response fills list, and both are created in initView.
        initView(rootView);
        getNoticeList();
        return rootView;
    }

    public void initView(View view) {
        // Kept for the adapter and the dialogs, which inflate views after this method returns.
        context = getActivity();
        list = new ArrayList<>();

        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        lv_notice_list = (ListView) view.findViewById(R.id.lv_notice_list);

        getActivity().setTitle("Day Of Calendar");
    }

    /**
     * Expects a JSON object whose "notice_details" array holds one object per entry; each element
     * becomes one NoticeListPojo in list, in array order.
     */
    public void getNoticeList() {

        hud.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_GET_CALENDAR, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();
                try {
                    // Clearing first makes a refetch replace the rows instead of appending: three
                    // entries held before a response with two leaves two rows.
                    list.clear();
                    JSONObject mainObject = new JSONObject(response);
                    // If the key is missing, getJSONArray throws after the clear, so the catch
                    // sets an adapter over the now empty list and shows "Server Error".
                    JSONArray jsonArray = mainObject.getJSONArray("notice_details");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject dataObj = jsonArray.getJSONObject(i);
                        final NoticeListPojo pojo = new NoticeListPojo();
                        // getString throws if any of these keys is absent, which abandons the
                        // whole response in the catch below; the list is then partly filled and a
                        // new adapter is set over it.
                        pojo.setStandard_id(dataObj.getString("standard_id"));
                        pojo.setStandard(dataObj.getString("standard"));
                        pojo.setSection_id(dataObj.getString("section_id"));
                        pojo.setSection_name(dataObj.getString("section_name"));
                        pojo.setNotice_date(dataObj.getString("notice_date"));
                        pojo.setNotice_title(dataObj.getString("notice_title"));
                        pojo.setNotice_description(dataObj.getString("notice_description"));
                        pojo.setTeacher_id(dataObj.getString("teacher_id"));
                        pojo.setTeacher_name(dataObj.getString("teacher_name"));
                        pojo.setTeacher_notice_id(dataObj.getString("teacher_notice_id"));
                        list.add(pojo);
                    }
                    // An empty array shows the error text and hides the list; any entries reverse
                    // that.
                    if (jsonArray.length() == 0)
                    {
                        txt_error.setVisibility(View.VISIBLE);
                        lv_notice_list.setVisibility(View.GONE);

                    }
                    else
                    {
                        txt_error.setVisibility(View.GONE);
                        lv_notice_list.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is set on every response, so later code gets whichever
                    // instance is attached through lv_notice_list.getAdapter().
                    NoticeAdapter adapter = new NoticeAdapter();
                    lv_notice_list.setAdapter(adapter);



                } catch (Exception e) {
                    e.printStackTrace();
                    lv_notice_list.setAdapter(new NoticeAdapter());
                    // getActivity() returns null once the fragment is detached, so the Toast is
                    // skipped when the response arrives after the user has left.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed here too, so a failed request does not leave the spinner on screen.
                hud.dismiss();
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {

            // Sent as POST form fields; the id and token are read from PrefManager when the
            // request is sent, not when it is built.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                return params;
            }
        };
        // A 30000 ms timeout with zero retries means the POST goes out once; a timeout or failure
        // lands in the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With caching off, every fetch goes to the server.
        stringRequest.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(stringRequest);
    }

    /**
     * Calls equals on image_name, so it must not be null; an empty name hides the image, and any
     * other name, such as "a.jpg", is loaded by Glide from ConnectionUtils.NOTICE_PATH + "a.jpg".
     */
    public void ViewNoticeDetails(String date, String std_name, String section_name, String title, String desc, String image_name) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_notice_details);
        TextView tv_std, tv_section, tv_date, tv_notice_details, tv_notice_title;
        Button btn_close;
        final ImageView iv_notice;

        tv_std = (TextView) dialog.findViewById(R.id.tv_std);
        tv_section = (TextView) dialog.findViewById(R.id.tv_section);
        tv_date = (TextView) dialog.findViewById(R.id.tv_date);
        tv_notice_details = (TextView) dialog.findViewById(R.id.tv_notice_details);
        tv_notice_title = (TextView) dialog.findViewById(R.id.tv_notice_title);
        btn_close = (Button) dialog.findViewById(R.id.btn_close);
        iv_notice= (ImageView) dialog.findViewById(R.id.iv_notice);

        tv_std.setText("Standard: " + std_name);
        tv_section.setText("Section: " + section_name);
        tv_date.setText(date);
        tv_notice_title.setText(title);
        tv_notice_details.setText(desc);

        if(image_name.equals(""))
        {
            iv_notice.setVisibility(View.GONE);
        }
        else
        {
            iv_notice.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(ConnectionUtils.NOTICE_PATH + image_name)
                    .into(iv_notice);
        }
        // Only this button closes the dialog from code; back and outside touches keep the Dialog
        // defaults.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Renders one row per element of the fragment's list, with getCount equal to list.size().
     */
    public class NoticeAdapter extends BaseAdapter {
        /**
         * Looks up a row's views once and attaches itself to the row with setTag, so a recycled
         * row gets its views from the tag without calling findViewById again.
         */
        class Holder {

            TextView tv_date, tv_title, tv_desc, tv_standard, tv_section;
            ImageView iv_delete,iv_forward;

            public Holder(View view) {

                tv_date = (TextView) view.findViewById(R.id.tv_date);
                tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_desc = (TextView) view.findViewById(R.id.tv_desc);
                tv_standard = (TextView) view.findViewById(R.id.tv_standard);
                tv_section = (TextView) view.findViewById(R.id.tv_section);
                iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                iv_forward=(ImageView)view.findViewById(R.id.iv_forward);
                view.setTag(this);

            }
        }


        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public NoticeListPojo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, not the notice id, so ids shift after an entry is removed.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Holder holder;
            // A row is inflated only when no recycled view is offered; the Holder constructor tags
            // it, so the getTag below finds a holder on both new and recycled rows.
            if (view == null) {
                view = View.inflate(context, R.layout.row_calendar_list, null);
                holder = new Holder(view);
            }

            final NoticeListPojo item = getItem(position);

            holder = (Holder) view.getTag();


            holder.tv_date.setText(item.getNotice_date() + "");
            holder.tv_section.setText("Section: " + item.getSection_name());
            holder.tv_standard.setText("Standard: " + item.getStandard());
            holder.tv_title.setText(item.getNotice_title());
            holder.tv_desc.setText(item.getNotice_description());
            // Runs after setText because it scans the text already set and turns web URLs in the
            // description into tappable links.
            Linkify.addLinks(holder.tv_desc, Linkify.WEB_URLS);
            // Listeners are set again on every bind, replacing those left from the row's previous
            // item, so a recycled row always acts on the item it now shows.
            holder.iv_forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the entry's notice id, date, title and description to
                    // CalendarForwardActivity as extras.
                    Intent in = new Intent(getActivity(),CalendarForwardActivity.class);
                    in.putExtra("id",item.getTeacher_notice_id());
                    in.putExtra("date",item.getNotice_date());
                    in.putExtra("notice_title",item.getNotice_title());
                    in.putExtra("notice_detail",item.getNotice_description());
                    startActivity(in);

                }
            });

            // The notice id passed here is the one removed from the list after a successful
            // delete.
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // deleteNotice finds the entry by id, so the passed position is not used to
                    // pick what gets removed.
                    DeleteAlert(item.getTeacher_notice_id(),position);

                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            return view;
        }

        /**
         * The dialog cannot be cancelled by back or an outside touch, so it closes only through
         * its two buttons; the confirm button, btnlogout in the layout, closes it and then sends
         * the delete.
         */
        public void DeleteAlert(String id ,int position) {

            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.custom_dialog);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView tvsure = (TextView) dialog.findViewById(R.id.tvsure);
            TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
            ImageView ivalert = (ImageView) dialog.findViewById(R.id.ivalert);
            Button btnlogout = (Button) dialog.findViewById(R.id.btnlogout);
            Button btncancel = (Button) dialog.findViewById(R.id.btncancel);

            Glide.with(context).load(R.drawable.remove).into(ivalert);
            tvsure.setText("Delete?");
            tv_msg.setText("Are you sure do you want to delete? ");

            dialog.show();
            btnlogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    deleteNotice(id,position);
                }
            });
            btncancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }


        /**
         * Posts notice_id and accesstoken with the same single-attempt, uncached policy as the
         * fetch; no progress HUD is shown for this request.
         */
        public void deleteNotice(final String notice_id, final int position) {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, ConnectionUtils.URL_DELETE_Calendar, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        Log.i("", "SendAssignment: " + response);
                        JSONObject object = new JSONObject(response);
                        Log.i("", "SendAssignment1: " + object.toString());
                        // JSONObject.getString turns a non-string value into text, so both a
                        // numeric 1 and the string "1" count as success; a missing key throws and
                        // shows "Server Error".
                        if (object.getString("success").equals("1")) {

                            // Removing by notice id and then notifying the attached adapter keeps
                            // the list and the displayed rows in step.
                            for (int k = 0; k < list.size(); k++) {
                                // Only the first entry with a matching id is removed; if none
                                // matches, for example after a refetch has replaced list, nothing
                                // is removed but the success Toast still shows.
                                if (notice_id.equals(list.get(k).getTeacher_notice_id())) {
                                    list.remove(k);
                                    break;
                                }
                            }
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Day Deleted!", Toast.LENGTH_SHORT).show();
                            ((BaseAdapter) lv_notice_list.getAdapter()).notifyDataSetChanged();

                        } else {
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
                    // On a network failure the list and the rows are left unchanged.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                    Log.e("Volley", error.toString());
                }
            }) {

                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Sends only the notice id and access token; unlike the fetch, the teacher id
                    // is not included.
                    params.put("notice_id", notice_id);
                    params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());

                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            stringRequest.setShouldCache(false);
            MyApplication.getInstance().addToReqQueue(stringRequest);
        }
    }
}
