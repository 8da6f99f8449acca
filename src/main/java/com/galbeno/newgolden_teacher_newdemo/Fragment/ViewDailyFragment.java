/*
 * Fetches the list on each resume, sending the teacher id and access token, and turns each array
 * element into a string row of KEYS plus one media field. The inner adapter shows these rows. The
 * five hooks (title, listUrl, mediaKey, deletable and open) are what a subclass overrides, as
 * ViewDailyVideoFragment does for videos. The fragment owns the shared list and DailyAdapter reads
 * it. A confirmed delete removes a row only after the server reports success.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.app.Dialog;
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
import com.bumptech.glide.Glide;
import com.galbeno.newgolden_teacher_newdemo.Activity.DailyDetailActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.R;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the teacher's activity photos (URL_GET_ACTIVITY), reloaded on resume. A row opens
 * DailyDetailActivity; its delete icon asks first and then calls URL_DELETE_ACTIVITY.
 * ViewDailyVideoFragment lists the activity videos the same way.
 */
public class ViewDailyFragment extends Fragment {
    /** Keys read from each "activity_details" element; the row's last cell holds mediaKey(). */
    static final String[] KEYS = {"activity_id", "activity_date", "activity_title", "activity_description",
            "standard", "section_name"};
    ListView lv_notice_list;
    TextView txt_error;
    KProgressHUD hud;
    /**
     * Shared between getList, which rebuilds it, and the adapter, which reads it and removes
     * deleted rows. Each row has seven strings: the six KEYS, then the media value at index 6.
     */
    List<String[]> list = new ArrayList<>();

    public ViewDailyFragment() {
        // Required empty public constructor
    }

    /**
     * Hook: set as the activity title on each resume.
     */
    String title() { return "Activity Photos"; }

    /**
     * Hook: the endpoint that getList posts to.
     */
    String listUrl() { return ConnectionUtils.URL_GET_ACTIVITY; }

    /**
     * Hook: the JSON key copied into the row's last cell, index 6.
     */
    String mediaKey() { return "activity_image"; }

    /**
     * Hook: whether rows show the delete icon.
     */
    boolean deletable() { return true; }

    /** Opens one row: the photo detail screen with the extras DailyDetailActivity reads. */
    void open(String[] row) {
        Intent intent = new Intent(getActivity(), DailyDetailActivity.class);
        // The indexes follow KEYS: 1 is the date, 2 the title, 3 the description, and 6 the media
        // value.
        intent.putExtra("notice_date", row[1]);
        intent.putExtra("title", row[2]);
        intent.putExtra("desc", row[3]);
        intent.putExtra("image", row[6]);
        intent.putExtra("type", "activity");
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_view_notice, container, false);
        txt_error = v.findViewById(R.id.txt_error);
        // Hidden until a response shows the list is empty.
        txt_error.setVisibility(View.GONE);
        lv_notice_list = v.findViewById(R.id.lv_notice_list);
        // Cancellable, so the user can dismiss the spinner; the request carries on regardless.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(title());
        // Fetching in onResume reloads the list whenever the screen returns, for example after
        // coming back from DailyDetailActivity.
        getList();
    }

    public void getList() {
        hud.show();
        StringRequest request = new StringRequest(Request.Method.POST, listUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the spinner clears even if parsing throws.
                hud.dismiss();
                try {
                    // Cleared first, so a reload replaces the previous rows instead of adding to
                    // them.
                    list.clear();
                    // No success flag is checked; a missing activity_details array throws into the
                    // catch, which shows the empty state.
                    JSONArray array = new JSONObject(response).getJSONArray("activity_details");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        // One cell beyond KEYS holds the media value, so 6 keys give a 7-cell row.
                        String[] row = new String[KEYS.length + 1];
                        for (int k = 0; k < KEYS.length; k++) {
                            // getString throws on a missing key, and the catch then empties the
                            // whole list, not just this element.
                            row[k] = o.getString(KEYS[k]);
                        }
                        row[KEYS.length] = o.getString(mediaKey());
                        list.add(row);
                    }
                    // An empty array shows txt_error and hides the list; any other length does the
                    // reverse.
                    txt_error.setVisibility(array.length() == 0 ? View.VISIBLE : View.GONE);
                    lv_notice_list.setVisibility(array.length() == 0 ? View.GONE : View.VISIBLE);
                    // A new adapter is set on every load, and it reads the shared list directly.
                    lv_notice_list.setAdapter(new DailyAdapter());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure throws away any rows built so far and shows the empty state.
                    list.clear();
                    txt_error.setVisibility(View.VISIBLE);
                    lv_notice_list.setVisibility(View.GONE);
                    lv_notice_list.setAdapter(new DailyAdapter());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves the previous rows and adapter in place.
                hud.dismiss();
                // getActivity is null once the fragment is detached, and the toast is skipped
                // then.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                }
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Both values are read from PrefManager when Volley builds the request body.
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                return params;
            }
        };
        // A 30-second timeout with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }

    /**
     * Reads the fragment's list directly, so a change to it shows after notifyDataSetChanged or
     * after a new adapter is set.
     */
    class DailyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String[] getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Recycled row views are reused; the listeners below are set again on each bind, so
            // they always refer to the current row.
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.row_notice_list, null);
            }
            final String[] row = getItem(i);
            ((TextView) view.findViewById(R.id.tv_date)).setText(row[1]);
            ((TextView) view.findViewById(R.id.tv_title)).setText(row[2]);
            ((TextView) view.findViewById(R.id.tv_standard)).setText("Standard: " + row[4]);
            ((TextView) view.findViewById(R.id.tv_section)).setText("Section: " + row[5]);
            // Activities are not edited, forwarded or tracked per student here.
            view.findViewById(R.id.iv_edit).setVisibility(View.GONE);
            view.findViewById(R.id.iv_forward).setVisibility(View.GONE);
            view.findViewById(R.id.iv_view).setVisibility(View.GONE);
            View iv_delete = view.findViewById(R.id.iv_delete);
            // Set on each bind from the hook, so the video subclass never shows the delete icon.
            iv_delete.setVisibility(deletable() ? View.VISIBLE : View.GONE);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row array itself is passed on, so the later removal can find it in list.
                    DeleteAlert(row);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // open is the subclass hook: the photo detail screen here, the video player in
                    // ViewDailyVideoFragment.
                    open(row);
                }
            });
            return view;
        }

        public void DeleteAlert(final String[] row) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.custom_dialog);
            // Neither back nor an outside tap closes the dialog; only its two buttons do.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            Glide.with(getActivity()).load(R.drawable.remove).into((ImageView) dialog.findViewById(R.id.ivalert));
            ((TextView) dialog.findViewById(R.id.tvsure)).setText("Delete?");
            ((TextView) dialog.findViewById(R.id.tv_msg)).setText("Are you sure do you want to delete? ");
            // btnlogout is the confirm button of this shared dialog layout; it closes the dialog
            // before the request is sent.
            dialog.findViewById(R.id.btnlogout).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    deleteActivity(row);
                }
            });
            dialog.findViewById(R.id.btncancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        public void deleteActivity(final String[] row) {
            StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_DELETE_ACTIVITY, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // getString turns a JSON number into text, so both 1 and "1" match.
                        if (new JSONObject(response).getString("success").equals("1")) {
                            // List.remove uses equals, which for arrays means the same instance,
                            // so it removes the exact array bound in getView.
                            list.remove(row);
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Activity Deleted!", Toast.LENGTH_SHORT).show();
                            // Redraws the list from the shortened list without fetching again.
                            notifyDataSetChanged();
                        } else {
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                    Log.e("Volley", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // row[0] holds activity_id, the first of KEYS.
                    params.put("activity_id", row[0]);
                    params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                    return params;
                }
            };
            // A 30-second timeout with no retries, the same as the list request.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            MyApplication.getInstance().addToReqQueue(request);
        }
    }
}
