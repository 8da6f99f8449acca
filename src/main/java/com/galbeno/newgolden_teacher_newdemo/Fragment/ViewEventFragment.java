/*
 * Lists a teacher's events fetched from the server and lets each row be opened, edited, forwarded,
 * viewed per student or deleted. getEventData posts the stored teacher id and access token through
 * the application-wide Volley queue. It parses the "event_details" array into EventPogo records in
 * the shared list field and binds that list to a new EventAdapter. Row buttons start other
 * activities with the row's fields as intent extras. Delete goes through a confirmation dialog to
 * deleteEvent, which removes the matching record from the same list and refreshes the adapter. The
 * progress HUD built in onCreateView is shown before every request, so onCreateView must run
 * before getEventData.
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
import com.galbeno.newgolden_teacher_newdemo.Activity.EditEventActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.EventDetailActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.EventForwardActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudentEventViewActivity;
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

public class ViewEventFragment extends Fragment {

    View v;
    /**
     * The adapter is given this same list object, so clearing it or removing from it changes what
     * the ListView shows once notifyDataSetChanged runs.
     */
    List<EventPogo> list;
    ListView list_view;
    /**
     * Built once in onCreateView and reused for both loading and deleting; every response and
     * error path dismisses it.
     */
    KProgressHUD progress_dailog;
    /**
     * Shown instead of the ListView when the server returns no events or the response cannot be
     * parsed.
     */
    TextView txt_error;

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Event List");
        // Reloads on every resume, so the list matches the server again after returning from any
        // activity a row starts.
        getEventData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_view_event, container, false);
        // Created before the first request so response handlers always find a non-null list.
        list = new ArrayList<>();
        list_view = (ListView) v.findViewById(R.id.list_view);
        txt_error = (TextView) v. findViewById(R.id.txt_error);
        // Hidden until a response decides between the list and the error text.
        txt_error.setVisibility(View.GONE);
        // Cancellable only hides the HUD on back; nothing ties it to the request, which still
        // completes and updates the views.
        progress_dailog = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        // First load; onResume, which follows creation, calls getEventData as well.
        getEventData();
        return v;
    }

    /**
     * Shows the HUD, queues a form POST and, on the main thread, replaces the list contents with
     * the parsed events and attaches a fresh adapter.
     */
    public void getEventData() {
        progress_dailog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, ConnectionUtils.URL_GET_Event,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing so the HUD hides even when parsing throws.
                        progress_dailog.dismiss();
                        try {
                            // Cleared first so a reload replaces the previous rows instead of
                            // appending to them.
                            list.clear();
                            Log.v("xxxxxxxxxx",response);
                            // Every key read below is required. getString throws on a missing key,
                            // and the catch then drops the whole response.
                            JSONObject object = new JSONObject(response);
                            // A missing "event_details" key throws here and falls into the catch,
                            // which shows the error text.
                            JSONArray jsonArray = object.getJSONArray("event_details");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                EventPogo pogo = new EventPogo();
                                pogo.setEvent_title(jsonObject.getString("event_title"));
                                pogo.setCreated_on(jsonObject.getString("created_on"));
                                pogo.setDescription(jsonObject.getString("description"));
                                pogo.setEvent_Date(jsonObject.getString("event_date"));
                                pogo.setEventid(jsonObject.getString("eventid"));
                                pogo.setImage_name(jsonObject.getString("image_name"));
                                pogo.setStadardid(jsonObject.getString("standard_id"));
                                pogo.setSection_id(jsonObject.getString("section_id"));
                                pogo.setStandard_name(jsonObject.getString("standard_name"));
                                pogo.setSection_name(jsonObject.getString("section_name"));
                                pogo.setImage_name_one(jsonObject.getString("image_name_one"));
                                pogo.setImage_name_two(jsonObject.getString("image_name_two"));
                                list.add(pogo);
                            }
                            // An empty array shows the error text, yet a new adapter over the
                            // empty list is still attached below.
                            if(jsonArray.length()==0){
                                txt_error.setVisibility(View.VISIBLE);
                                list_view.setVisibility(View.GONE);
                            } else {
                                txt_error.setVisibility(View.GONE);
                                list_view.setVisibility(View.VISIBLE);
                            }
                            // A new adapter is made on every successful response; it wraps the
                            // same list instance as the fragment.
                            EventAdapter adapter = new EventAdapter(getActivity(), list);
                            list_view.setAdapter(adapter);
                        } catch (Exception e) {
                            // Parsing can fail partway: if the second element lacks
                            // "section_name", the first has already been added, so the list is
                            // cleared again here. Any adapter left from an earlier load is
                            // notified so its rows disappear; on the first load there is none yet,
                            // hence the null check.
                            list.clear();
                            if (list_view.getAdapter() != null) {
                                ((BaseAdapter) list_view.getAdapter()).notifyDataSetChanged();
                            }
                            txt_error.setVisibility(View.VISIBLE);
                            list_view.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_dailog.dismiss();
                // The response can arrive after the fragment is detached, when getActivity returns
                // null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                }
                Log.e("Volley", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Read from PrefManager when Volley builds the request body, not when the request
                // object is created.
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                return params;
            }
        };
        // 30 000 ms timeout with zero retries, so the POST is sent once; the backoff multiplier
        // has no effect without retries.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setShouldCache(false);
        // Volley delivers both listeners on the main thread, so they may touch the views directly.
        MyApplication.getInstance().addToReqQueue(sr);
    }

    /**
     * Renders each EventPogo as a row_notice_list row and handles its buttons; its list field
     * references the fragment's list, so deleteEvent edits the data the fragment also reloads.
     */
    class EventAdapter extends BaseAdapter {
        Context context;
        List<EventPogo> list;

        public EventAdapter(Context context, List<EventPogo> list) {
            this.context = context;
            this.list = list;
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
            // The position doubles as the id, so ids do not stay with an event after a reload or a
            // delete.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its views cached in a ViewHolder tag; a recycled row
            // reuses the cached views instead of looking them up again.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_notice_list, null);
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_section = (TextView) convertView.findViewById(R.id.tv_section);
                holder.tv_standard = (TextView) convertView.findViewById(R.id.tv_standard);
                holder.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
                holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
                holder.iv_forward = (ImageView) convertView.findViewById(R.id.iv_forward);
                holder.iv_view = (ImageView) convertView.findViewById(R.id.iv_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Final so every listener below captures this row's record. All listeners are
            // reassigned on each bind, so a recycled view never acts on the record it showed
            // before.
            final EventPogo pogo = list.get(position);
            holder.tv_date.setText(pogo.getEvent_Date());
            holder.tv_title.setText(pogo.getEvent_title());
            // Kept in the holder because the delete listener reads the id from it at click time.
            holder.EventID = pogo.getEventid();
            holder.tv_section.setText("Section: " + pogo.getSection_name());
            holder.tv_standard.setText("Standard: " + pogo.getStandard_name());

            // Edit passes the ids and names for standard and section plus all three image names,
            // so the edit screen can prefill every field.
            holder.iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in=new Intent(getActivity(),EditEventActivity.class);
                    in.putExtra("id",pogo.getEventid());
                    in.putExtra("date",pogo.getEvent_Date());
                    in.putExtra("std",pogo.getStandard_name());
                    in.putExtra("sec",pogo.getSection_name());
                    in.putExtra("event_title",pogo.getEvent_title());
                    in.putExtra("event_detail",pogo.getDescription());
                    in.putExtra("image",pogo.getImage_name());
                    in.putExtra("standard_id",pogo.getStadardid());
                    in.putExtra("section_id",pogo.getSection_id());
                    in.putExtra("image_one",pogo.getImage_name_one());
                    in.putExtra("image_two",pogo.getImage_name_two());
                    startActivity(in);
                }
            });
            // Forward passes the event content and images but no standard or section.
            holder.iv_forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in=new Intent(getActivity(),EventForwardActivity.class);
                    in.putExtra("id",pogo.getEventid());
                    in.putExtra("date",pogo.getEvent_Date());
                    in.putExtra("event_title",pogo.getEvent_title());
                    in.putExtra("event_detail",pogo.getDescription());
                    in.putExtra("image",pogo.getImage_name());
                    in.putExtra("image_one",pogo.getImage_name_one());
                    in.putExtra("image_two",pogo.getImage_name_two());
                    startActivity(in);
                }
            });

            final ViewHolder finalHolder = holder;
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the confirmation dialog first; nothing is deleted until the user
                    // confirms.
                    DeleteAlert(finalHolder.EventID, position);
                }
            });
            holder.iv_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The per-student view needs only the event id.
                    Intent in=new Intent(context,StudentEventViewActivity.class);
                    in.putExtra("event_id",pogo.getEventid());
                    startActivity(in);
                }
            });

            // Tapping the row outside the buttons opens the read-only detail screen; "type" is set
            // to "event" for that screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, EventDetailActivity.class);
                    in.putExtra("notice_date", pogo.getEvent_Date());
                    in.putExtra("standard", pogo.getStandard_name());
                    in.putExtra("section", pogo.getSection_name());
                    in.putExtra("title", pogo.getEvent_title());
                    in.putExtra("desc", pogo.getDescription());
                    in.putExtra("image", pogo.getImage_name());
                    in.putExtra("type", "event");
                    in.putExtra("image_one",pogo.getImage_name_one());
                    in.putExtra("image_two",pogo.getImage_name_two());
                    startActivity(in);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's views and the event id of the record last bound to the row.
         */
        class ViewHolder {
            TextView tv_date, tv_title, tv_standard, tv_section;
            ImageView iv_delete, iv_edit, iv_forward, iv_view;
            String EventID;
        }

        /**
         * Shows a modal confirmation built from custom_dialog, reusing its btnlogout as the
         * confirm button. Confirming dismisses the dialog and calls deleteEvent with the id and
         * position; cancelling only dismisses it.
         */
        public void DeleteAlert(String EventID, int position) {
            final Dialog dialog = new Dialog(this.context);
            dialog.setContentView(R.layout.custom_dialog);
            // Neither the back key nor a touch outside closes the dialog, so only its two buttons
            // can end it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            TextView tvsure = (TextView) dialog.findViewById(R.id.tvsure);
            TextView tv_msg = (TextView) dialog.findViewById(R.id.tv_msg);
            ImageView ivalert = (ImageView) dialog.findViewById(R.id.ivalert);
            Button btnlogout = (Button) dialog.findViewById(R.id.btnlogout);
            Button btncancel = (Button) dialog.findViewById(R.id.btncancel);
            // Glide loads the bundled drawable into the dialog's icon.
            Glide.with(this.context).load(R.drawable.remove).into(ivalert);
            tvsure.setText("Delete?");
            tv_msg.setText("Are you sure do you want to delete? ");
            dialog.show();
            // Listeners are attached after show; this works because clicks are only handled later
            // on the main thread.
            btnlogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    deleteEvent(EventID, position);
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
         * Posts event_id and accesstoken. Only on a "1" success does it remove the row with that
         * event id and refresh the adapter.
         */
        public void deleteEvent(final String eventid, final int position) {
            progress_dailog.show();
            StringRequest sr = new StringRequest(Request.Method.POST, ConnectionUtils.URL_DELETE_EVENT,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Dismissed at once so the HUD hides on every outcome, including a
                            // parse failure.
                            progress_dailog.dismiss();
                            try {
                                Log.i("", "SendAssignment: " + response);
                                JSONObject jsonObject = new JSONObject(response);
                                Log.i("", "SendAssignment1: " + jsonObject.toString());
                                // The "success" value is compared as the string "1"; any other
                                // value shows "Server Error", and a missing key throws into the
                                // catch, which shows the same message.
                                if (jsonObject.getString("success").equals("1")) {
                                    // Removes by event id, since the list may have been reloaded
                                    // since that row was bound.
                                    for (int i = 0; i < list.size(); i++) {
                                        // Only the first record with that id is removed; the list
                                        // is unchanged if a reload has already dropped it.
                                        if (eventid.equals(list.get(i).getEventid())) {
                                            list.remove(i);
                                            break;
                                        }
                                    }
                                    // The toast is skipped when the fragment has been detached,
                                    // while the list and adapter are still updated.
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), "Event Deleted!", Toast.LENGTH_SHORT).show();
                                    ((BaseAdapter) list_view.getAdapter()).notifyDataSetChanged();
                                } else {
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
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
                    Map<String, String> params = new HashMap<String, String>();
                    // Only the event id and token are sent; no teacher id goes with the delete.
                    params.put("event_id", eventid);
                    params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                    return params;
                }
            };
            // Same single-attempt, 30 000 ms policy as the list request.
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            sr.setShouldCache(false);
            MyApplication.getInstance().addToReqQueue(sr);
        }
    }

    /**
     * Holds one event as plain strings, filled from the JSON keys in getEventData and passed
     * unchanged into intent extras. The field stadardid holds the "standard_id" value and
     * section_id holds "section_id".
     */
    class EventPogo {
        String eventid, event_title, event_Date, created_on,description,image_name,stadardid,standard_name,section_name,section_id,image_name_one,image_name_two;

        public String getImage_name_one() {
            return image_name_one;
        }

        public void setImage_name_one(String image_name_one) {
            this.image_name_one = image_name_one;
        }

        public String getImage_name_two() {
            return image_name_two;
        }

        public void setImage_name_two(String image_name_two) {
            this.image_name_two = image_name_two;
        }

        public String getStandard_name() {
            return standard_name;
        }

        public void setStandard_name(String standard_name) {
            this.standard_name = standard_name;
        }

        public String getSection_name() {
            return section_name;
        }

        public void setSection_name(String section_name) {
            this.section_name = section_name;
        }

        public String getSection_id() {
            return section_id;
        }

        public void setSection_id(String section_id) {
            this.section_id = section_id;
        }

        public String getEventid() {
            return eventid;
        }

        public void setEventid(String eventid) {
            this.eventid = eventid;
        }

        public String getEvent_title() {
            return event_title;
        }

        public void setEvent_title(String event_title) {
            this.event_title = event_title;
        }

        public String getEvent_Date() {
            return event_Date;
        }

        public void setEvent_Date(String event_Date) {
            this.event_Date = event_Date;
        }

        public String getCreated_on() {
            return created_on;
        }

        public void setCreated_on(String created_on) {
            this.created_on = created_on;
        }

        public String getImage_name() {
            return image_name;
        }

        public void setImage_name(String image_name) {
            this.image_name = image_name;
        }

        public String getStadardid() {
            return stadardid;
        }

        public void setStadardid(String stadardid) {
            this.stadardid = stadardid;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

}
