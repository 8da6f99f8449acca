/*
 * Shows one school notice whose title, details, date and up to three image file names all arrive
 * as fragment arguments. initializeView binds the views, starts every image view INVISIBLE and
 * builds three progress HUDs with per-image labels. onCreateView then fills the text, makes web
 * addresses in the details tappable, and wires each image to open ViewImageActivity with
 * ConnectionUtils.schoolNoticeImageUrl followed by that image's file name. An image view is made
 * visible only when its argument is a non-empty string.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.galbeno.newgolden_teacher_newdemo.Activity.ViewImageActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.R;

public class SchoolNoticeExpandFragment extends Fragment {


    TextView txtNoticeTitle, txtNoticeDetails, txtNoticeDate, txtTeacherName_notice;
    ImageView imgTeacherNotice, imgTeacherNoticeOne, imgTeacherNoticeTwo;
    KProgressHUD hud1, hud2, hud3;

    public SchoolNoticeExpandFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_school_notice_expand, container, false);
        // Has to come first, because the lines after it write into the fields that this call
        // assigns.
        initializeView(v);
        // Final so the click listeners can read it later. The bundle is expected to hold all six
        // keys used below.
        final Bundle b = getArguments();

        String schoolNoticeImgUrlOne = b.getString("schoolNoticeImgUrlOne");
        String schoolNoticeImgUrlTwo = b.getString("schoolNoticeImgUrlTwo");
        String schoolNoticeImgUrl = b.getString("schoolNoticeImgUrl");

        txtNoticeTitle.setText(b.getString("txtNoticeTitle"));
        txtNoticeDetails.setText(b.getString("txtNoticeDetails"));
        // Scans the text already set, so it must follow setText. A URL inside the details becomes
        // a tappable link.
        Linkify.addLinks(txtNoticeDetails, Linkify.WEB_URLS);
        txtNoticeDate.setText(b.getString("txtNoticeDate"));


        imgTeacherNotice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ViewImageActivity.class);
                i.putExtra("imgur", ConnectionUtils.schoolNoticeImageUrl + b.getString("schoolNoticeImgUrl"));
                startActivity(i);
            }
        });

        imgTeacherNoticeOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ViewImageActivity.class);
                i.putExtra("imgur", ConnectionUtils.schoolNoticeImageUrl + b.getString("schoolNoticeImgUrlOne"));
                startActivity(i);
            }
        });

        imgTeacherNoticeTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ViewImageActivity.class);
                i.putExtra("imgur", ConnectionUtils.schoolNoticeImageUrl + b.getString("schoolNoticeImgUrlTwo"));
                startActivity(i);
            }
        });
        // An empty file name leaves the view INVISIBLE from initializeView. It still keeps its
        // layout space, but it does not receive taps, so its listener is not reached.
        if (!b.getString("schoolNoticeImgUrl").equals("")) {
            imgTeacherNotice.setVisibility(View.VISIBLE);
        }
        if (!b.getString("schoolNoticeImgUrlOne").equals("")) {
            imgTeacherNoticeOne.setVisibility(View.VISIBLE);
        }
        if (!b.getString("schoolNoticeImgUrlTwo").equals("")) {
            imgTeacherNoticeTwo.setVisibility(View.VISIBLE);
        }
        return v;
    }


    private void initializeView(View v) {
        txtNoticeTitle = (TextView) v.findViewById(R.id.txtNoticeTitle1);
        txtNoticeDetails = (TextView) v.findViewById(R.id.txtNoticeDetails1);
        txtNoticeDate = (TextView) v.findViewById(R.id.txtNoticeDate1);
        imgTeacherNotice = (ImageView) v.findViewById(R.id.imgTeacherNotice);
        imgTeacherNoticeOne = (ImageView) v.findViewById(R.id.imgTeacherNoticeOne);
        imgTeacherNoticeTwo = (ImageView) v.findViewById(R.id.imgTeacherNoticeTwo);

        // INVISIBLE rather than GONE keeps the layout positions of all three slots fixed whether
        // or not each image is present.
        imgTeacherNotice.setVisibility(View.INVISIBLE);
        imgTeacherNoticeOne.setVisibility(View.INVISIBLE);
        imgTeacherNoticeTwo.setVisibility(View.INVISIBLE);

        hud1 = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setDetailsLabel("First Image Loading....")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        hud2 = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setDetailsLabel("Second Image Loading....")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);
        hud3 = KProgressHUD.create(getActivity())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait..")
                .setDetailsLabel("Third Image Loading....")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f);

    }


    @Override
    public void onResume() {
        super.onResume();

    }

}
