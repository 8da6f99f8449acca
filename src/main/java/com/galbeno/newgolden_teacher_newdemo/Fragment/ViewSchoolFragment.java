/*
 * Lists school events for the teacher and opens a detail screen when a row is tapped. getEventData
 * posts the teacher id and access token from PrefManager, refills the fragment's list from the
 * "school_event_details" array as EventPogo objects, and attaches an EventAdapter over that same
 * list. Rows reuse the notice row layout with the edit and delete icons hidden. A tap opens
 * NoticeDetailActivity with type "event_school". Data loads only from onCreateView, not on resume.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Activity.NoticeDetailActivity;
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

public class ViewSchoolFragment extends Fragment {

    View v;
    ListView list_view;
    KProgressHUD progress_dailog;
    /**
     * Filled by the response handler and handed to each new EventAdapter as the same object, so
     * clear() here also empties the adapter's data.
     */
    List<EventPogo> list;
    TextView txt_error;

    /**
     * The HUD and the list are created before getEventData, which shows the one and fills the
     * other.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_view_school, container, false);

        progress_dailog = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        list = new ArrayList<>();
        list_view = (ListView) v.findViewById(R.id.list_view);
        txt_error = (TextView) v.findViewById(R.id.txt_error);
        // Hidden until a response has no events or fails to parse.
        txt_error.setVisibility(View.GONE);
        getEventData();

        return v;
    }

    /**
     * Keeps its own references to the context and the list it was given, rather than reading the
     * fragment's fields.
     */
    class EventAdapter extends BaseAdapter {

        List<EventPogo> list;
        Context context;

        public EventAdapter(Context context, List<EventPogo> list) {
            this.context = context;
            this.list = list;
        }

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
        public View getView(int i, View v, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row gets a ViewHolder stored as its tag; a recycled row takes its holder back
            // from the tag, so the lookups happen once per view.
            if (v == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = layoutInflater.inflate(R.layout.row_notice_list, null);
                holder = new ViewHolder();
                holder.tv_date = (TextView) v.findViewById(R.id.tv_date);
                holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
                holder.tv_section = (TextView) v.findViewById(R.id.tv_section);
                holder.tv_standard = (TextView) v.findViewById(R.id.tv_standard);
                holder.iv_edit = (ImageView) v.findViewById(R.id.iv_edit);
                holder.iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // Final so that the click listener below can capture the event bound to this row.
            final EventPogo pogo = list.get(i);
            holder.tv_date.setText(pogo.getEvent_Date());
            holder.tv_title.setText(pogo.getEvent_title());
            holder.EventID = pogo.getEventid();
            holder.tv_section.setText("Section: " + pogo.getSection_name());
            holder.tv_standard.setText("Standard: " + pogo.getStandard_name());
            // Rows come from the notice layout, so the edit and delete icons are hidden on every
            // bind; events have no actions besides opening detail.
            holder.iv_edit.setVisibility(View.GONE);
            holder.iv_delete.setVisibility(View.GONE);
            // Set on every bind, so a recycled row opens the event it currently shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NoticeDetailActivity.class);
                    intent.putExtra("notice_date", pogo.getEvent_Date());
                    intent.putExtra("standard", pogo.getStandard_name());
                    intent.putExtra("section", pogo.getSection_name());
                    intent.putExtra("title", pogo.getEvent_title());
                    intent.putExtra("desc", pogo.getDescription());
                    intent.putExtra("image", pogo.getImage_name());
                    intent.putExtra("type", "event_school");
                    startActivity(intent);
                }
            });
            return v;
        }

        class ViewHolder {
            TextView tv_date, tv_title, tv_standard, tv_section;
            String EventID;
            ImageView iv_edit, iv_delete;
        }
    }

    /**
     * Same request pattern as the notice list: a form-encoded POST, with a HUD dismissed in both
     * listeners and the list rebuilt on the main thread.
     */
    public void getEventData() {
        progress_dailog.show();
        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_GET_Event, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress_dailog.dismiss();
                try {
                    list.clear();
                    Log.v("xxxxxxxxxx", response);
                    JSONObject object = new JSONObject(response);
                    // getJSONArray and every getString throw if their key is absent. The catch
                    // below then shows the error text instead of attaching an adapter.
                    JSONArray array = object.getJSONArray("school_event_details");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object1 = array.getJSONObject(i);
                        EventPogo pogo = new EventPogo();
                        pogo.setEvent_title(object1.getString("event_title"));
                        pogo.setCreated_on(object1.getString("created_on"));
                        pogo.setDescription(object1.getString("description"));
                        pogo.setEvent_Date(object1.getString("event_date"));
                        pogo.setEventid(object1.getString("event_id"));
                        pogo.setImage_name(object1.getString("image_name"));
                        pogo.setStadardid(object1.getString("standard_id"));
                        pogo.setSection_id(object1.getString("section_id"));
                        // The server key here is "standardname", unlike the "standard_id" key read
                        // just above it.
                        pogo.setStandard_name(object1.getString("standardname"));
                        pogo.setSection_name(object1.getString("section_name"));
                        list.add(pogo);
                    }
                    // Only the empty case changes visibility. A non-empty load leaves both views
                    // as they already were.
                    if (array.length() == 0) {
                        txt_error.setVisibility(View.VISIBLE);
                        list_view.setVisibility(View.GONE);
                        Log.v("xxxxx", "no event");
                    }
                    EventAdapter adapter = new EventAdapter(getActivity(), list);
                    list_view.setAdapter(adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a parse failure the error text is shown, and the list view keeps whatever
                    // adapter it had before.
                    txt_error.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_dailog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                }
                Log.e("Volley", error.toString());
            }
        }) {
            // Read by Volley when it builds the body, so the id and token come from PrefManager at
            // send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                return params;
            }
        };
        // 30-second timeout with zero retries; no Volley cache, so each load goes to the server.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }

    /**
     * Holds one event's fields as the raw strings from the response; it has no parsing or checks
     * of its own.
     */
    class EventPogo {
        String eventid;
        String event_title;
        String event_Date;
        String created_on;
        String image_name;
        /**
         * Holds the "standard_id" value from the response.
         */
        String stadardid;
        String description;
        String standard_name;
        String section_name;
        String section_id;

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
