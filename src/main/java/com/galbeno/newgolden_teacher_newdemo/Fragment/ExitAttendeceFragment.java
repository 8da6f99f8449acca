/*
 * Lets the user tap a day on a month calendar that stops at today, then opens
 * StudExitAttendsActivity for that day. onCreateView builds the progress overlay, sets up the
 * calendar through InitCalendar, wires btn_next and starts checkSmsService, a POST whose reply
 * decides whether a "Sorry!" dialog appears. The calendar listener writes the tapped day into
 * dateselected and makes btn_next visible, so the button's click reads state left by an earlier
 * tap. Calendar state is written under one bundle key in onSaveInstanceState and read back under
 * the same key when the view is rebuilt.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Activity.StudExitAttendsActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.MyApplication;
import com.galbeno.newgolden_teacher_newdemo.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ExitAttendeceFragment extends Fragment {

    View v;

    Button btn_next;

    private CaldroidFragment caldroidFragment;
    /**
     * dateselected holds the last tapped day as yyyy-MM-dd and stays null until the first tap.
     */
    String dateselected, temp_date="";
    /**
     * earlierDate and earlierView remember the highlighted cell so the next tap can undo its red
     * background and white text.
     */
    Date earlierDate;
    View earlierView;

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume as well as in onCreateView, so the title is applied again whenever
        // the fragment comes back to the foreground without its view being rebuilt.
        getActivity().setTitle("Exit Attendance");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            // The key must match the one read in onCreateView and InitCalendar, or a rotated
            // screen reopens the calendar at its first-run month.
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

    public ExitAttendeceFragment() {
        // Required empty public constructor
    }

    KProgressHUD hud;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_exit_attendece, container, false);

        getActivity().setTitle("Exit Attendance");

        // The overlay has to exist before checkSmsService runs at the end of this method, because
        // that method shows it straight away; cancellable lets the user dismiss it during the
        // request.
        hud = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Loading...")
                .setDetailsLabel("Please wait...")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

        btn_next = (Button) v.findViewById(R.id.btn_next);

        caldroidFragment = new CaldroidFragment();
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        }
        InitCalendar(savedInstanceState);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dateselected is sent as the "attendDate" extra; if no day has been tapped yet it
                // is still null.
                Intent intent=new Intent(getActivity(), StudExitAttendsActivity.class);
                intent.putExtra("attendDate",dateselected);
                startActivity(intent);
            }
        });

        checkSmsService();

        return v;
    }


    /**
     * Creates the calendar, caps it at the current moment, opens it on the current month with
     * swiping and six-week rows, attaches it into R.id.calendar1 through the child fragment
     * manager, and registers the listener that records the tapped day.
     */
    private void InitCalendar(Bundle savedInstanceState) {

        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        caldroidFragment = new CaldroidFragment();
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        }

        // Setup arguments
        Bundle args = new Bundle();
        // Calendar months are zero-based while Caldroid's MONTH argument is one-based, hence the
        // +1 below: in March get(MONTH) returns 2 and 3 is passed.
        Calendar cal = Calendar.getInstance();

        // The maximum is the moment this runs, so days after today cannot be chosen.
        caldroidFragment.setMaxDate(cal.getTime());
        // Setup caldroidFragment

        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);

        // Saved state, when there is some, stands in for these first-run arguments.
        if (savedInstanceState == null || !savedInstanceState.containsKey("CALDROID_SAVED_STATE"))
            caldroidFragment.setArguments(args);

        // The child fragment manager ties the calendar to this fragment's lifecycle, and replace
        // swaps out any calendar already in the container instead of stacking a second one.
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();


        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                Calendar newDate = Calendar.getInstance();
                newDate.setTime(date);
                // Adding zero days leaves the date unchanged, so dateselected is simply the tapped
                // day formatted as yyyy-MM-dd.
                newDate.add(Calendar.DATE, 0);
                Date ndate = newDate.getTime();
                dateselected = formatter.format(ndate);
                SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd");

                btn_next.setVisibility(View.VISIBLE);

                // On the first tap there is no earlier cell; after that the previous cell is
                // painted white and its custom text colour is cleared before the new one is
                // marked.
                if (earlierView != null) {
                    earlierView.setBackgroundColor(getResources().getColor(R.color.White));
                    caldroidFragment.clearTextColorForDate(earlierDate);
                }
                earlierView = view;
                earlierDate = date;

                view.setBackgroundColor(getResources().getColor(R.color.Red));
                // earlierDate already points at the new day here, so this colours the text of the
                // cell just tapped.
                caldroidFragment.setTextColorForDate(R.color.White, earlierDate);


            }

            @Override
            public void onChangeMonth(int month, int year) {
                String text = "month: " + month + " year: " + year;

            }

            @Override
            public void onLongClickDate(Date date, View view) {


            }

            @Override
            public void onCaldroidViewCreated() {
                Button leftButton = caldroidFragment.getLeftArrowButton();

            }

        };

        caldroidFragment.setCaldroidListener(listener);

    }

    /**
     * The dialog can only be closed with its OK button, because back-press cancelling and
     * outside-touch cancelling are both turned off.
     */
    public void OpenDialog(String title, String message) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView txt_title = (TextView) dialog.findViewById(R.id.tvsure);
        TextView txt_message = (TextView) dialog.findViewById(R.id.tv_msg);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        txt_title.setText(title);
        txt_message.setText(message);
        dialog.show();
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the overlay and POSTs the single "adminid" parameter to URL_GETSmsService. A reply
     * whose "success" field equals "ON" does nothing further; any other value, a missing field or
     * an unparsable body shows the Sorry dialog, and a network failure shows a toast instead.
     */
    public void checkSmsService() {
        hud.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ConnectionUtils.URL_GETSmsService, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {



                try {
                    hud.dismiss();
                    // The reply can arrive after the fragment has left its activity; getActivity()
                    // is then null and the dialog could not be built, so handling stops once the
                    // overlay is gone.
                    if (getActivity() == null) return;
                    JSONObject obj = new JSONObject(response);

                    if (!obj.getString("success").equals("ON")) {
                        OpenDialog("Sorry!","You dont have\n" +
                                " permission to used this features.!");
                        return;
                    }


                } catch (Exception e) {

                    // Missing "success" keys and malformed JSON end up here and get the same
                    // dialog as a value other than "ON".
                    hud.dismiss();
                    OpenDialog("Sorry!","You dont\n" +
                            " have permission to used this features.!");
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hud.dismiss();
                if (getActivity() == null) return;
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Could not connect", Toast.LENGTH_LONG).show();
                Log.e("Volley", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("adminid", "12");

                return params;
            }

        };

        // A 30-second timeout with zero retries means the POST is sent at most once per call;
        // disabling the cache makes every call reach the server.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strReq.setShouldCache(false);
        // Adding request to volley request queue
        MyApplication.getInstance().addToReqQueue(strReq);
    }

}
