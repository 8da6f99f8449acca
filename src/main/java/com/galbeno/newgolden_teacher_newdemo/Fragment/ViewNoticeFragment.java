/*
 * Shows the teacher's notices as a list fetched from the server, using the teacher id stored
 * through PrefManager, and lets each row open the edit, forward, per-student view, detail and
 * delete flows. getNoticeList posts the teacher id and access token, rebuilds the shared list
 * field from the "notice_details" array and attaches a new NoticeAdapter that reads that same
 * list. Each row's click handlers capture that row's NoticeListPojo. Deleting goes through a
 * confirmation dialog, then a second request, then removal from the list and notifyDataSetChanged.
 * initView must run before getNoticeList, since getNoticeList uses hud, list and lv_notice_list.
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
import com.galbeno.newgolden_teacher_newdemo.Activity.EditNoticeActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.NoticeDetailActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.NoticeForwardActivity;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudentNoticeViewActivity;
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

public class ViewNoticeFragment extends Fragment {
    ListView lv_notice_list;
    /**
     * Shared by the response handler and NoticeAdapter. It is cleared and refilled on each load,
     * and the adapter always reads this field, so the adapter sees the new rows.
     */
    List<NoticeListPojo> list;
    KProgressHUD hud;
    View v;
    /**
     * Set to the host activity in initView; used for row inflation, both dialogs and some of the
     * intents.
     */
    Context context;
    TextView txt_error;

    /**
     * Reloads on every resume, so changes made in the started edit or forward screens appear when
     * the user returns. Each response clears the list before refilling it, so the overlapping
     * loads from onCreateView and onResume replace rows instead of duplicating them.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Notice List");
        getNoticeList();
    }

    /**
     * The error text stays hidden until a response reports zero notices. initView has to come
     * before getNoticeList because the load shows hud and fills list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_view_notice, container, false);
        txt_error = (TextView) v.findViewById(R.id.txt_error);
        txt_error.setVisibility(View.GONE);
        initView(v);
        getNoticeList();
        return v;
    }

    public void initView(View v) {
        context = getActivity();
        list = new ArrayList<>();
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        lv_notice_list = (ListView) v.findViewById(R.id.lv_notice_list);
    }

    /**
     * Sends a form-encoded POST and, on the main thread, rebuilds the list and attaches a new
     * adapter. The progress HUD is shown here and dismissed first thing in both the success and
     * the error listener.
     */
    public void getNoticeList() {
        hud.show();
        StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_GET_NOTICE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hud.dismiss();
                try {
                    // Clearing before parsing makes a reload replace the rows instead of appending
                    // to them.
                    list.clear();
                    JSONObject object = new JSONObject(response);
                    // getJSONArray and each getString throw if their key is missing. The catch
                    // below logs and attaches an adapter over whatever rows were parsed.
                    JSONArray array = object.getJSONArray("notice_details");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        NoticeListPojo pojo = new NoticeListPojo();
                        pojo.setStudent_name(o.getString("student_name"));
                        pojo.setStudent_id(o.getString("student_id"));
                        pojo.setStandard_id(o.getString("standard_id"));
                        pojo.setStandard(o.getString("standard"));
                        pojo.setSection_id(o.getString("section_id"));
                        pojo.setSection_name(o.getString("section_name"));
                        pojo.setNotice_date(o.getString("notice_date"));
                        pojo.setNotice_title(o.getString("notice_title"));
                        pojo.setNotice_description(o.getString("notice_description"));
                        pojo.setTeacher_id(o.getString("teacher_id"));
                        pojo.setTeacher_name(o.getString("teacher_name"));
                        String id = o.getString("teacher_notice_id");
                        pojo.setNotice_image(o.getString("notice_image"));
                        pojo.setTeacher_notice_id(id);
                        pojo.setNotice_imageOne(o.getString("notice_imageOne"));
                        pojo.setNotice_imageTwo(o.getString("notice_imageTwo"));
                        list.add(pojo);
                    }
                    // Both branches set both views, so a non-empty load after an empty one brings
                    // the list back.
                    if (array.length() == 0) {
                        txt_error.setVisibility(View.VISIBLE);
                        lv_notice_list.setVisibility(View.GONE);
                    } else {
                        txt_error.setVisibility(View.GONE);
                        lv_notice_list.setVisibility(View.VISIBLE);
                    }

                    // A new adapter is created on every load, but it reads the outer list field,
                    // so the delete path can refresh whichever adapter is attached.
                    NoticeAdapter adapter = new NoticeAdapter();
                    lv_notice_list.setAdapter(adapter);

                } catch (Exception e) {
                    e.printStackTrace();
                    lv_notice_list.setAdapter(new NoticeAdapter());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                }
                Log.e("Volley", error.toString());
            }
        }) {
            // Volley calls this when it builds the request body, so the id and token are read from
            // PrefManager at send time, not when the request object is made.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("teacher_id", new PrefManager(getActivity()).getUserID());
                params.put("accesstoken", new PrefManager(getActivity()).getAccessToken());
                return params;
            }
        };
        // 30-second timeout with zero retries, so a slow or failed request goes straight to the
        // error listener after one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Skips Volley's response cache, so every load asks the server again.
        request.setShouldCache(false);
        MyApplication.getInstance().addToReqQueue(request);
    }

    /**
     * A non-static inner class, so it reads the fragment's list, context, getActivity and
     * startActivity directly.
     */
    public class NoticeAdapter extends BaseAdapter {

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
            return i;
        }

        @Override
        public int getItemViewType(int i) {
            return i;
        }

        /**
         * Inflates a row only when there is no view to recycle. The Holder constructor stores
         * itself as the view's tag, so the getTag call below returns a holder for both new and
         * recycled views.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            Holder holder;

            if (view == null) {
                view = View.inflate(context, R.layout.row_notice_list, null);
                holder = new Holder(view);
            }
            final NoticeListPojo item = getItem(i);
            holder = (Holder) view.getTag();
            // String concatenation turns a null date into the text "null" instead of throwing.
            holder.tv_date.setText("" + item.getNotice_date());
            holder.tv_section.setText("Section: " + item.getSection_name());
            holder.tv_standard.setText("Standard: " + item.getStandard());
            holder.tv_title.setText(item.getNotice_title());
            // Listeners are set again on every bind, which replaces the previous item's handlers
            // when a row view is recycled. Edit gets every field, including the student name and
            // the standard and section ids.
            holder.iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), EditNoticeActivity.class);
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

            // Forward gets only the notice's own content (id, date, title, description, images),
            // not its class or student fields.
            holder.iv_forward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NoticeForwardActivity.class);
                    intent.putExtra("id", item.getTeacher_notice_id());
                    intent.putExtra("date", item.getNotice_date());
                    intent.putExtra("notice_title", item.getNotice_title());
                    intent.putExtra("notice_detail", item.getNotice_description());
                    intent.putExtra("image", item.getNotice_image());
                    intent.putExtra("image_one", item.getNotice_imageOne());
                    intent.putExtra("image_two", item.getNotice_imageTwo());
                    startActivity(intent);
                }
            });

            // The notice id is passed under the key "assignment_id".
            holder.iv_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, StudentNoticeViewActivity.class);
                    intent.putExtra("assignment_id", item.getTeacher_notice_id());
                    startActivity(intent);
                }
            });
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the notice id and the position bound to this row.
                    DeleteAlert(item.getTeacher_notice_id(), i);
                }
            });
            // A tap on the row body opens the shared detail screen with type "notice".
            // ViewSchoolFragment opens the same activity with "event_school".
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NoticeDetailActivity.class);
                    intent.putExtra("notice_date", item.getNotice_date());
                    intent.putExtra("standard", item.getStandard());
                    intent.putExtra("section", item.getSection_name());
                    intent.putExtra("title", item.getNotice_title());
                    intent.putExtra("desc", item.getNotice_description());
                    intent.putExtra("image", item.getNotice_image());
                    intent.putExtra("type", "notice");
                    intent.putExtra("image_one", item.getNotice_imageOne());
                    intent.putExtra("image_two", item.getNotice_imageTwo());
                    startActivity(intent);
                }
            });
            return view;
        }

        /**
         * Caches the row's view lookups so that a recycled row does not search its children again.
         */
        class Holder {
            TextView tv_date, tv_standard, tv_section, tv_title;
            ImageView iv_edit, iv_delete, iv_view, iv_forward;

            public Holder(View v) {
                tv_date = (TextView) v.findViewById(R.id.tv_date);
                tv_title = (TextView) v.findViewById(R.id.tv_title);
                tv_standard = (TextView) v.findViewById(R.id.tv_standard);
                tv_section = (TextView) v.findViewById(R.id.tv_section);
                iv_edit = (ImageView) v.findViewById(R.id.iv_edit);
                iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
                iv_view = (ImageView) v.findViewById(R.id.iv_view);
                iv_forward = (ImageView) v.findViewById(R.id.iv_forward);
                v.setTag(this);
            }
        }

        /**
         * The dialog cannot be cancelled by back or by an outside touch, so only its two buttons
         * close it. btnlogout is the confirm button.
         */
        public void DeleteAlert(final String id, final int pos) {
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

            // The dialog is dismissed before the request is queued. deleteNotice returns at once,
            // and the list changes only when the server replies.
            btnlogout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                    deleteNotice(id, pos);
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
         * Posts only the notice id and access token. No HUD is shown, so the row stays visible
         * until a success reply removes it.
         */
        public void deleteNotice(final String notice_id, final int pos) {
            StringRequest request = new StringRequest(Request.Method.POST, ConnectionUtils.URL_DELETE_NOTICE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.i("", "SendAssignment: " + response);
                        JSONObject object = new JSONObject(response);
                        Log.i("", "SendAssignment1: " + object.toString());
                        // Success is the string "1". Any other value shows "Server Error". A
                        // missing "success" key throws and is only printed by the catch, with no
                        // toast.
                        if (object.getString("success").equals("1")) {
                            // This removes the notice whose id matches, since the position captured
                            // when the row was bound may be stale.
                            for (int k = 0; k < list.size(); k++) {
                                if (notice_id.equals(list.get(k).getTeacher_notice_id())) {
                                    list.remove(k);
                                    break;
                                }
                            }
                            // The fragment can be detached by the time the reply arrives.
                            // getActivity then returns null and the toast is skipped.
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Notice Deleted!", Toast.LENGTH_SHORT).show();
                            ((BaseAdapter) lv_notice_list.getAdapter()).notifyDataSetChanged();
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
                    params.put("notice_id", notice_id);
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
     * Shows one notice in a plain dialog. When the image name is empty the image view is hidden;
     * otherwise Glide loads ConnectionUtils.NOTICE_PATH followed by the name. It relies on
     * context, so initView must already have run.
     */
    public void ViewNoticeDetails(String date, String std, String sec, String title, String desc, String image) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_notice_details);
        TextView tv_std = (TextView) dialog.findViewById(R.id.tv_std);
        TextView tv_sec = (TextView) dialog.findViewById(R.id.tv_section);
        TextView tv_date = (TextView) dialog.findViewById(R.id.tv_date);
        TextView tv_details = (TextView) dialog.findViewById(R.id.tv_notice_details);
        TextView tv_notice_title = (TextView) dialog.findViewById(R.id.tv_notice_title);
        Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        ImageView iv_img = (ImageView) dialog.findViewById(R.id.iv_notice);
        tv_std.setText("Standard: " + std);
        tv_sec.setText("Section: " + sec);
        tv_date.setText(date);
        tv_notice_title.setText(title);
        tv_details.setText(desc);
        if (image.equals("")) {
            iv_img.setVisibility(View.GONE);
        } else {
            iv_img.setVisibility(View.VISIBLE);
            Glide.with(context).load(ConnectionUtils.NOTICE_PATH + image).into(iv_img);
        }
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
