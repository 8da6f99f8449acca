/*
 * Shows the teacher's uploaded videos as a list and lets each row be edited, opened for student
 * views, forwarded, played or deleted. onCreateView inflates the layout and runs initView, which
 * builds the HUD, the list and the adapter. getAssignment then posts the teacher id and access
 * token with Volley and fills the shared list from the JSON reply. onResume clears that list and
 * fetches again, so the rows pick up changes made in the screens the rows open. The adapter reads
 * the same list and the context field that getAssignment sets, and a confirmed delete removes the
 * matching entry from that list and refreshes the rows.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Activity.EditVideoActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudentVideoViewActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.VideoForwardActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.YouTubePlayActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.ModelClasses.AssignmentListPojo;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewVideoFragment extends Fragment {
    View v;
    TextView txt_error;
    KProgressHUD hud;

    AssignmentAdapter adapter;
    /**
     * Set from getActivity() each time getAssignment runs. The adapter uses it to inflate rows,
     * build intents and create the delete dialog, so it stays null until the first load starts.
     */
    Context context;

    /**
     * The adapter's only backing store: the fetch callback refills it, getView reads it, and a
     * confirmed delete removes from it.
     */
    List<AssignmentListPojo> list;
    ListView lv_assignment;
    ProgressBar p_bar;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ViewVideoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_view_assignment, container, false);

        txt_error = (TextView) v.findViewById(R.id.txt_error);
        // Hidden until a reply arrives whose video array is empty.
        txt_error.setVisibility(View.GONE);

        // initView must run first, because getAssignment uses the hud, p_bar and list that it
        // creates.
        initView(v);
        getAssignment();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared and detached before refetching so stale rows do not show during the request.
        // list is non-null here because onCreateView, which calls initView, runs before onResume
        // in the fragment lifecycle.
        list.clear();
        lv_assignment.setAdapter(null);
        getAssignment();
    }

    public void initView(View v) {

        // setCancellable(true) lets the user dismiss the spinner with back. The request keeps
        // running, and both of its callbacks still call dismiss.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        lv_assignment = (ListView) v.findViewById(R.id.lv_assignment);
        p_bar = (ProgressBar) v.findViewById(R.id.p_bar);

        list = new ArrayList<>();
        // Created once and reused across every reload and delete.
        adapter = new AssignmentAdapter();
    }

    public void getAssignment() {

        hud.show();

        getActivity().setTitle("Video List");

        context = getActivity();

        p_bar.setVisibility(View.VISIBLE);

        // POST to the video-list endpoint. The form fields come from getParams below, and the
        // response listener runs with the raw body text.
        StringRequest request = new StringRequest(Request.Method.POST,ConnectionUtils.URL_GET_VIDEO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hud.dismiss();
                try {
                    // Cleared again on reply because onCreateView and onResume each start a fetch.
                    // Without this, a reply that lands after another has filled the list would
                    // append every entry a second time.
                    list.clear();
                    p_bar.setVisibility(View.GONE);
                    // getJSONArray and each getString throw if a key is missing. That stops the
                    // whole parse, skips setAdapter below, and leaves the list blank with a
                    // "Server Error" toast.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("assignment_details");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        AssignmentListPojo assignmentListPojo = new AssignmentListPojo();
                        assignmentListPojo.setAssignment_id(obj.getString("assignment_id"));
                        assignmentListPojo.setStandard_id(obj.getString("standard_id"));
                        assignmentListPojo.setSection_id(obj.getString("section_id"));
                        assignmentListPojo.setSection_name(obj.getString("section_name"));
                        assignmentListPojo.setSubject_id(obj.getString("subject_id"));
                        assignmentListPojo.setSubject_name(obj.getString("subject_name"));
                        assignmentListPojo.setAssignment_date(obj.getString("assignment_date"));
                        assignmentListPojo.setAssignment_detail(obj.getString("assignment_detail"));
                        assignmentListPojo.setStandard(obj.getString("standard"));
                        String title = obj.getString("assignment_title");
                        // The server's video_url is stored in the assignment image field. The
                        // edit, forward and play screens receive it back under the extra key
                        // "image".
                        String image = obj.getString("video_url");
                        assignmentListPojo.setAssignment_title(title);
                        assignmentListPojo.setAssignment_image(image);
                        assignmentListPojo.setAssignment_imageOne(obj.getString("assignment_imageOne"));
                        assignmentListPojo.setAssignment_imageTwo(obj.getString("assignment_imageTwo"));

                        list.add(assignmentListPojo);
                    }

                    // An empty array hides the list and shows the error text. Any other length
                    // shows the list and hides that text.
                    if (jsonArray.length() == 0) {
                        lv_assignment.setVisibility(View.GONE);
                        txt_error.setVisibility(View.VISIBLE);
                    } else {
                        lv_assignment.setVisibility(View.VISIBLE);
                        txt_error.setVisibility(View.GONE);
                    }

                    // Setting the adapter again, rather than only notifying it, also restores it
                    // after onResume set it to null.
                    lv_assignment.setAdapter(adapter);
                } catch (Exception e) {
                    p_bar.setVisibility(View.GONE);
                    // The fragment may be detached by the time the reply arrives. getActivity()
                    // then returns null, and the toast is skipped.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                p_bar.setVisibility(View.GONE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                }
                Log.e("Volley", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Read from preferences when Volley builds the request body, not when the request
                // object is created.
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                return params;
            }
        };

        // Uses a 30,000 ms timeout and zero retries, so a slow POST goes to the error listener
        // once instead of being sent again. The backoff multiplier has no effect when there are no
        // retries.
        request.setRetryPolicy(new DefaultRetryPolicy(1000 * 30, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so every reload goes to the server instead of returning an earlier reply.
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }

    /**
     * Binds each entry of list to a row_video_list row that has five action controls.
     */
    public class AssignmentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public AssignmentListPojo getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so ids change whenever a reload or delete shifts the
            // rows.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            View v = convertView;
            // Inflates only when the ListView has no recycled row to reuse. The Holder stored as
            // the tag avoids repeating findViewById on later binds.
            if (v == null) {
                v = View.inflate(context, R.layout.row_video_list, null);
                holder = new Holder(v);
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }

            // Every listener below is reassigned on each bind, because a recycled row may still
            // carry listeners that captured a previous item. The final item captured here ties
            // each click to the entry shown now.
            final AssignmentListPojo item = getItem(position);

            holder.tv_date.setText("" + item.getAssignment_date());
            holder.tv_assignment_name.setText(item.getAssignment_title());
            holder.tv_std.setText("Std: " + item.getStandard());

            holder.iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passes the row's ids, names, texts and both extra image fields as extras.
                    // When the user returns, onResume reloads the list, so any edit appears.
                    Intent intent = new Intent(context, EditVideoActivity.class);
                    intent.putExtra("assignment_id", item.getAssignment_id());
                    intent.putExtra("subject", item.getSubject_name());
                    intent.putExtra("standard", item.getStandard());
                    intent.putExtra("section", item.getSection_name());
                    intent.putExtra("date", item.getAssignment_date());
                    intent.putExtra("title", item.getAssignment_title());
                    intent.putExtra("details", item.getAssignment_detail());
                    intent.putExtra("image", item.getAssignment_image());
                    intent.putExtra("std_id", item.getStandard_id());
                    intent.putExtra("sec_id", item.getSection_id());
                    intent.putExtra("imageOne", item.getAssignment_imageOne());
                    intent.putExtra("imageTwo", item.getAssignment_imageTwo());
                    startActivity(intent);
                }
            });

            holder.iv_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the assignment id is passed to the student view screen.
                    Intent intent = new Intent(context, StudentVideoViewActivity.class);
                    intent.putExtra("assignment_id", item.getAssignment_id());
                    startActivity(intent);

                }
            });

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Asks for confirmation first. Nothing is sent to the server until "Sure" is
                    // pressed.
                    DeleteAlert(item.getAssignment_id(), position);

                }
            });

            holder.iv_forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, VideoForwardActivity.class);
                    // Here the assignment id is sent under "video_id", unlike the "assignment_id"
                    // key that the edit, view and play screens receive.
                    intent.putExtra("video_id", item.getAssignment_id());
                    intent.putExtra("date", item.getAssignment_date());
                    intent.putExtra("title", item.getAssignment_title());
                    intent.putExtra("details", item.getAssignment_detail());
                    intent.putExtra("image", item.getAssignment_image());
                    intent.putExtra("imageOne", item.getAssignment_imageOne());
                    intent.putExtra("imageTwo", item.getAssignment_imageTwo());
                    startActivity(intent);

                }
            });

            holder.btn_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the id and the stored video_url under "image" for playback.
                    Intent intent = new Intent(context, YouTubePlayActivity.class);
                    intent.putExtra("assignment_id", item.getAssignment_id());
                    intent.putExtra("image", item.getAssignment_image());
                    startActivity(intent);
                }
            });

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return v;
        }

        /**
         * position is the index at bind time. After the server confirms the delete, the row is
         * removed by its assignment id rather than by this index.
         */
        private void DeleteAlert(final String assignment_id, final int position) {
            // Builds the dialog from the context field, which getAssignment set before any row
            // could exist.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Delete Video?");
            // Not cancellable, so back or an outside tap does not close it. Only the two buttons
            // do.
            builder.setCancelable(false);
            builder.setPositiveButton("Sure",
                    new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, final int id) {
                            // Sends the delete request and closes the dialog at once. The result
                            // is reported later by toast, and the row disappears only on success.
                            deleteAssignment(assignment_id, position);
                            dialog.cancel();
                        }
                    });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            // Buttons are styled in the show listener because getButton returns them only once the
            // dialog has been shown.
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onShow(DialogInterface dialog) {
                    AlertDialog alert = (AlertDialog) dialog;
                    Button btnCancel = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    Button btnOk = alert.getButton(AlertDialog.BUTTON_POSITIVE);

                    int btnOkColor = getResources().getColor(R.color.colorPrimaryDark);
                    int btnCancelColot = getResources().getColor(R.color.colorAccent);
                    int btnOkTextColor = getResources().getColor(R.color.White);
                    int btnCancelTextColot = getResources().getColor(R.color.black);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        btnOk.setBackgroundColor(btnOkColor);
                        btnCancel.setBackgroundColor(btnCancelColot);
                        btnOk.setTextColor(btnOkTextColor);
                        btnCancel.setTextColor(btnCancelTextColot);

                    } else {
                        btnOk.setBackgroundColor(btnOkColor);
                        btnCancel.setBackgroundColor(btnCancelColot);
                        btnOk.setTextColor(btnOkTextColor);
                        btnCancel.setTextColor(btnCancelTextColot);
                    }
                    // Forces both buttons to redraw with the new colours.
                    btnCancel.invalidate();
                    btnOk.invalidate();
                }
            });

            alert.show();
        }


        public void deleteAssignment(final String Assignment_id, final int pos) {

            // Only the small progress bar is shown for a delete. The HUD stays hidden.
            p_bar.setVisibility(View.VISIBLE);

            StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_DELETE_VIDEO, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        p_bar.setVisibility(View.GONE);

                        Log.i("", "SendAssignment: " + response);

                        JSONObject obj = new JSONObject(response);

                        Log.i("", "SendAssignment1: " + obj.toString());

                        // success must be the string "1". If the key is missing, getString throws,
                        // and the catch below only hides the progress bar, so the user sees no
                        // message.
                        if (obj.getString("success").equals("1")) {
                            // A linear scan that removes the first entry with this id, then stops.
                            // If nothing matches, for example because a reload dropped the entry,
                            // the list is unchanged but the toast below still shows.
                            for (int i = 0; i < list.size(); i++) {
                                if (Assignment_id.equals(list.get(i).getAssignment_id())) {
                                    list.remove(i);
                                    break;
                                }
                            }
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Video Deleted!", Toast.LENGTH_SHORT).show();

                            // Makes the ListView query getCount again and rebind its visible rows,
                            // so the removed video disappears without a new fetch.
                            notifyDataSetChanged();
                        } else {
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // A reply that is not JSON, or that has no success field, ends here. The
                        // spinner hides, and the list is left as it was.
                        p_bar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    p_bar.setVisibility(View.GONE);
                    // Skips the toast when the fragment is no longer attached, as in the fetch
                    // error path.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                    Log.e("Volley", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The delete body carries only the assignment id and the access token, with no
                    // teacher id.
                    params.put("assignment_id", Assignment_id);
                    params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                    return params;
                }
            };

            // Uses the same single attempt with a 30-second timeout, so a delete POST is never
            // sent twice by Volley.
            request.setRetryPolicy(new DefaultRetryPolicy(1000 * 30, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setShouldCache(false);
            MyApplication.getInstance().addToReqQueue(request);
        }

        /**
         * Holds the row's views, looked up once per inflated row, so recycled rows skip
         * findViewById.
         */
        class Holder {
            TextView tv_date, tv_std, tv_assignment_name;
            ImageView iv_delete, iv_edit, iv_view, iv_forward;
            Button btn_play;

            public Holder(View v) {
                tv_date = (TextView) v.findViewById(R.id.tv_date);
                tv_std = (TextView) v.findViewById(R.id.tv_std);
                tv_assignment_name = (TextView) v.findViewById(R.id.tv_assignment_name);
                iv_edit = (ImageView) v.findViewById(R.id.iv_edit);
                iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
                iv_view = (ImageView) v.findViewById(R.id.iv_view);
                iv_forward = (ImageView) v.findViewById(R.id.iv_forward);
                btn_play = (Button) v.findViewById(R.id.btn_play);
            }
        }

    }

}
