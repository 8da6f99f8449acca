/*
 * Shows the assignments for the teacher whose id is stored in PrefManager, one row each, and lets
 * every row open, edit, forward, view, show answer sheets for or delete its assignment.
 * getAssignment posts the teacher id and access token through the app's Volley queue, rebuilds the
 * shared list from the returned JSON array and attaches the inner AssignmentAdapter, which reads
 * that same list. The adapter's getView wires each row's buttons to start activities with the
 * row's fields as extras. The delete button goes through a confirmation dialog and then a second
 * POST that removes the matching entry from list on success. The context field is set in
 * getAssignment and is what the adapter uses to inflate rows and build intents.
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
import com.galbeno.newgolden_teacher_newdemo.Activity.AssignmentDetailActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.AssignmentForwardActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.EditAssignmentActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudentAnswerSheetActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudentAssignmentViewActivity;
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

public class ViewAssignmentFragment extends Fragment {
    View v;
    ListView lv_assignment;
    ProgressBar p_bar;
    /**
     * Created once in initView and attached to the ListView again after every successful fetch,
     * since onResume detaches it.
     */
    AssignmentAdapter adapter;
    /**
     * Shared by the fetch callback, which refills it, the adapter, which reads it, and
     * deleteAssignment, which removes from it; all of these run on the main thread through
     * Volley's callbacks.
     */
    List<AssignmentListPojo> list;
    /**
     * Assigned in getAssignment, not initView. The adapter is only attached after a response
     * arrives, so context is always set before getView runs.
     */
    Context context;
    TextView txt_error;
    KProgressHUD hud;


    /**
     * initView has to run before getAssignment, because getAssignment uses hud, p_bar and list,
     * which initView creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_view_assignment, container, false);


        txt_error = (TextView) v.findViewById(R.id.txt_error);
        // Stays hidden until a fetch returns an empty assignment_details array.
        txt_error.setVisibility(View.GONE);

        initView(v);

        getAssignment();


        return v;

    }

    @Override
    public void onResume() {
        // The list is emptied and the adapter detached so old rows vanish until the new response
        // arrives. On first display this runs right after onCreateView, so a second fetch is
        // queued behind the one made there.
        super.onResume();

        list.clear();
        lv_assignment.setAdapter(null);
        getAssignment();
    }

    /**
     * The HUD is cancellable, so the user can dismiss it with back while a request is still
     * pending. list and adapter are only created here, and onResume relies on list being non-null,
     * which holds because onCreateView runs before onResume.
     */
    public void initView(View v) {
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
        adapter = new AssignmentAdapter();
    }

    /**
     * Shows both the HUD and the inline progress bar. Each callback path dismisses the HUD and
     * hides the bar again, whether the response parses, fails to parse or never arrives.
     */
    public void getAssignment() {
        hud.show();
        getActivity().setTitle("Assignment List");
        context = getActivity();

        p_bar.setVisibility(View.VISIBLE);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ConnectionUtils.URL_GET_ASSIGNMENT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the HUD is gone even when parsing throws.
                hud.dismiss();

                try {


                    // Clearing here as well as in onResume means that when two fetches are in
                    // flight, each response rebuilds the list from scratch instead of appending
                    // duplicate rows.
                    list.clear();

                    p_bar.setVisibility(View.GONE);
                    JSONObject jsonres = new JSONObject(response);

                    JSONArray jsonAssignmentDetails = jsonres.getJSONArray("assignment_details");

                    // Every field is read with getString, so a missing key in any entry throws.
                    // The catch below then hides the bar and refreshes the adapter without
                    // attaching it.
                    for (int i = 0; i < jsonAssignmentDetails.length(); i++) {
                        JSONObject jsonInner = jsonAssignmentDetails.getJSONObject(i);
                        AssignmentListPojo pojo = new AssignmentListPojo();

                        pojo.setAssignment_id(jsonInner.getString("assignment_id"));
                        pojo.setStandard_id(jsonInner.getString("standard_id"));
                        pojo.setSection_id(jsonInner.getString("section_id"));
                        pojo.setSection_name(jsonInner.getString("section_name"));
                        pojo.setSubject_id(jsonInner.getString("subject_id"));
                        pojo.setSubject_name(jsonInner.getString("subject_name"));
                        pojo.setAssignment_date(jsonInner.getString("assignment_date"));
                        pojo.setAssignment_detail(jsonInner.getString("assignment_detail"));
                        pojo.setStandard(jsonInner.getString("standard"));

                        String title = jsonInner.getString("assignment_title");
                        String image = jsonInner.getString("assignment_image");
                        pojo.setAssignment_title(title);
                        pojo.setAssignment_image(image);
                        pojo.setAssignment_imageOne(jsonInner.getString("assignment_imageOne"));
                        pojo.setAssignment_imageTwo(jsonInner.getString("assignment_imageTwo"));


                        list.add(pojo);


                    }

                    // An empty array swaps the list for the txt_error message. Any entries flip it
                    // back, so a later non-empty fetch undoes an earlier empty one.
                    if(jsonAssignmentDetails.length()==0)
                    {
                        lv_assignment.setVisibility(View.GONE);
                        txt_error.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        lv_assignment.setVisibility(View.VISIBLE);
                        txt_error.setVisibility(View.GONE);
                    }

                    // Set even when the array is empty, so getCount returns 0 and no rows are
                    // drawn.
                    lv_assignment.setAdapter(adapter);

                } catch (Exception e) {
                    p_bar.setVisibility(View.GONE);
                    e.printStackTrace();
                    // Entries parsed before the exception stay in list.
                    adapter.notifyDataSetChanged();
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                p_bar.setVisibility(View.GONE);
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();


                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());

                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy set just above gives one attempt with a 30000 ms timeout and no
        // retries, so a timeout goes straight to onErrorResponse. Caching is off so every call
        // reaches the server.
        strReq.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(strReq);

    }


    /**
     * Reads the fragment's list directly. Any change to list must be followed by
     * notifyDataSetChanged or a fresh setAdapter for the ListView to show it.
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
            // The id is just the row index, so it changes when earlier rows are removed.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflated with a null parent, so the row's root layout params from the XML are
                // not applied against the ListView.
                convertView = View.inflate(context, R.layout.row_assignment_list, null);

                Holder holder = new Holder(convertView);
                convertView.setTag(holder);
            }

            // Captured as final so each click listener below uses this row's item when it fires
            // later.
            final AssignmentListPojo item = list.get(position);
            Holder holder = (Holder) convertView.getTag();
            // Concatenating with an empty string turns a null date into the text "null" instead of
            // passing null to setText.
            holder.tv_date.setText(item.getAssignment_date() + "");
            holder.tv_assignment_name.setText(item.getAssignment_title());
            // For a standard value of "5" the row shows "Std: 5".
            holder.tv_std.setText("Std: " + item.getStandard());

            holder.iv_forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AssignmentForwardActivity.class);
                    // Forwarding gets the id, date, title, details and all three image fields, but
                    // no subject, standard or section.
                    intent.putExtra("assignment_id", item.getAssignment_id());
                    intent.putExtra("date", item.getAssignment_date());
                    intent.putExtra("title", item.getAssignment_title());
                    intent.putExtra("details", item.getAssignment_detail());
                    intent.putExtra("image", item.getAssignment_image());
                    intent.putExtra("imageOne", item.getAssignment_imageOne());
                    intent.putExtra("imageTwo", item.getAssignment_imageTwo());
                    startActivity(intent);
                }
            });

            holder.iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the edit screen also receives std_id and sec_id alongside the subject,
                    // standard and section names.
                    Intent intent = new Intent(context, EditAssignmentActivity.class);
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

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id and position are passed along so that a confirmed delete can drop the
                    // row with that id locally without refetching.
                    DeleteAlert(item.getAssignment_id(), position);
                }
            });

            holder.iv_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The student view needs only the assignment id.
                    Intent intent = new Intent(context, StudentAssignmentViewActivity.class);
                    intent.putExtra("assignment_id", item.getAssignment_id());
                    startActivity(intent);
                }
            });

            holder.btnanswersheet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The answer sheet screen gets the details text and the id.
                    Intent in = new Intent(context, StudentAnswerSheetActivity.class);
                    in.putExtra("details", item.getAssignment_detail()) ;
                    in.putExtra("assignment_id", item.getAssignment_id()) ;
                    startActivity(in);
                }
            });

            // Tapping anywhere else on the row opens the detail screen with the same fields the
            // edit screen gets, minus std_id and sec_id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AssignmentDetailActivity.class);
                    intent.putExtra("assignment_id", item.getAssignment_id());
                    intent.putExtra("subject", item.getSubject_name());
                    intent.putExtra("standard", item.getStandard());
                    intent.putExtra("section", item.getSection_name());
                    intent.putExtra("date", item.getAssignment_date());
                    intent.putExtra("title", item.getAssignment_title());
                    intent.putExtra("details", item.getAssignment_detail());
                    intent.putExtra("image", item.getAssignment_image());
                    intent.putExtra("imageOne", item.getAssignment_imageOne());
                    intent.putExtra("imageTwo", item.getAssignment_imageTwo());

                    startActivity(intent);
                }
            });

            return convertView;

        }


        /**
         * Caches the row's child views so findViewById runs once per inflated row instead of on
         * every getView call.
         */
        class Holder {
            TextView tv_date, tv_std, tv_assignment_name;
            ImageView iv_edit, iv_delete, iv_view, iv_forward;
            Button btnanswersheet;

            public Holder(View v) {
                tv_date = (TextView) v.findViewById(R.id.tv_date);
                tv_std = (TextView) v.findViewById(R.id.tv_std);
                tv_assignment_name = (TextView) v.findViewById(R.id.tv_assignment_name);
                iv_edit = (ImageView) v.findViewById(R.id.iv_edit);
                iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
                iv_view = (ImageView) v.findViewById(R.id.iv_view);
                iv_forward = (ImageView) v.findViewById(R.id.iv_forward);
                btnanswersheet = (Button) v.findViewById(R.id.btnanswersheet);
            }
        }

        /**
         * setCancelable(false) stops back presses and outside taps from closing the dialog, so
         * only Sure or Cancel dismisses it. Sure queues the delete request and then closes the
         * dialog without waiting for the server.
         */
        private void DeleteAlert(final String assignment_id, final int position) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    context);

            // set dialog message
            alertDialogBuilder.setMessage("Delete Assignment?");

            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("Sure",
                            new DialogInterface.OnClickListener() {
                                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                public void onClick(DialogInterface dialog, int id) {

                                    deleteAssignment(assignment_id, position);

                                    dialog.cancel();
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // The dialog's buttons exist only once it is shown, so their colors are set in this
            // listener and not on the builder.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onShow(DialogInterface dialog) {

                    // btn_pos holds the negative (Cancel) button and btn_neg the positive (Sure)
                    // button. With the assignments below, Sure gets the primary-dark background
                    // and white text, and Cancel gets the accent background and black text.
                    Button btn_pos = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                    Button btn_neg = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                    int pos_color = getResources().getColor(R.color.colorPrimaryDark);
                    int neg_color = getResources().getColor(R.color.colorAccent);
                    int pos_text_color = getResources().getColor(R.color.White);
                    int neg_text_color = getResources().getColor(R.color.black);

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        btn_neg.setBackgroundColor(pos_color);
                        btn_pos.setBackgroundColor(neg_color);
                        btn_neg.setTextColor(pos_text_color);
                        btn_pos.setTextColor(neg_text_color);

                    } else {
                        btn_neg.setBackgroundColor(pos_color);
                        btn_pos.setBackgroundColor(neg_color);
                        btn_neg.setTextColor(pos_text_color);
                        btn_pos.setTextColor(neg_text_color);
                    }

                    // Forces both buttons to redraw with the colors just set.
                    btn_pos.invalidate();
                    btn_neg.invalidate();


                }
            });

            // show it
            alertDialog.show();
        }

        /**
         * Shows only the inline progress bar, not the HUD. The bar is hidden again on success,
         * parse failure and network error alike.
         */
        public void deleteAssignment(final String Assignment_id, final int position) {


            p_bar.setVisibility(View.VISIBLE);

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    ConnectionUtils.URL_DELETE_ASSIGNMENT, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {

                        p_bar.setVisibility(View.GONE);
                        // The empty tag and "SendAssignment" labels are what identify these lines
                        // in the log.
                        Log.i("", "SendAssignment: " + response);
                        JSONObject jsonres = new JSONObject(response);
                        Log.i("", "SendAssignment1: " + jsonres.toString());

                        // Success is the string "1". Any other value shows "Server Error", and a
                        // missing key throws into the catch, which also shows "Server Error".
                        if (jsonres.getString("success").equals("1"))
                        {
                            // Only the first entry whose id matches is removed. Matching by id
                            // rather than by the row index means the right row goes even if the
                            // list was refilled between the tap and the response. If no entry
                            // matches, nothing is removed but the toast still shows.
                            for (int i = 0; i < list.size(); i++) {
                                if (Assignment_id.equals(list.get(i).getAssignment_id())) {
                                    list.remove(i);
                                    break;
                                }
                            }
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Assignment Deleted!", Toast.LENGTH_SHORT).show();

                            // Called on the adapter itself, which is enough here because the
                            // adapter is already attached after a successful fetch.
                            notifyDataSetChanged();
                        }
                        else if (getActivity() != null)
                            Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        p_bar.setVisibility(View.GONE);
                        e.printStackTrace();
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    p_bar.setVisibility(View.GONE);

                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                    Log.e("Volley", error.toString());
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();


                    // The assignment id and access token are the only fields sent; no teacher id
                    // goes with the delete.
                    params.put("assignment_id", Assignment_id);

                    params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());

                    return params;
                }

            };

            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            strReq.setShouldCache(false);
            MyApplication.getInstance().addToReqQueue(strReq);
        }

    }


}
