/*
 * Shows a notice or event passed in through Intent extras. The "type" extra chooses the labels and
 * screen title, and web addresses in the details become clickable. For "notice" and "event", each
 * of up to three images is shown only when its file name is non-empty. Tapping a shown image opens
 * ViewImageActivity with that name appended to a base path: NOTICE_PATH for notices, Event_PATH
 * for events. "event_school" gets the event labels, but its image views keep their layout
 * visibility and get no click handlers.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.R;

public class NoticeDetailActivity extends AppCompatActivity {
    TextView tv_desc, tv_title,tv_date_text;
    ImageView iv_image, iv_imageOne, iv_imageTwo;
    /**
     * Read from the "type" extra; it decides the labels and which image path, if any, is used.
     */
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_desc=(TextView) findViewById(R.id.tv_desc);
        tv_title=(TextView) findViewById(R.id.tv_title);
        tv_date_text=(TextView) findViewById(R.id.tv_date_text);

        TextView tvStd = (TextView) findViewById(R.id.tv_std);
        TextView tvSection = (TextView) findViewById(R.id.tv_section);
        TextView tvDate = (TextView) findViewById(R.id.tv_date);
        TextView tvNoticeDetails = (TextView) findViewById(R.id.tv_notice_details);
        TextView tvNoticeTitle = (TextView) findViewById(R.id.tv_notice_title);

        /* get notice details from previous activity */
        Intent intent = getIntent();
        final String standard = intent.getStringExtra("standard");
        final String section = intent.getStringExtra("section");
        String noticeDate = intent.getStringExtra("notice_date");
        final String title = intent.getStringExtra("title");
        final String desc = intent.getStringExtra("desc");
        final String image = intent.getStringExtra("image");
         final String image_one = intent.getStringExtra("image_one");
         final String image_two = intent.getStringExtra("image_two");
        type = intent.getStringExtra("type");

        // A type other than the three handled values leaves the labels and title as the layout and
        // manifest define them.
        if(type.equals("notice")) {
            tv_desc.setText("Notice Details:");
            tv_title.setText("Notice Title:");
            tv_date_text.setText("Notice Date:");
            setTitle("Notice Detail");
        }else if(type.equals("event") || type.equals("event_school")){
            tv_desc.setText("Event Description:");
            tv_title.setText("Event Title:");
            tv_date_text.setText("Event Date:");
            setTitle("Event Detail");
        }

        iv_image=(ImageView)findViewById(R.id.iv_image);
        iv_imageOne=(ImageView)findViewById(R.id.iv_imageOne);
        iv_imageTwo=(ImageView)findViewById(R.id.iv_imageTwo);

        // Standard and section get a fixed prefix; the date, title and details are shown as
        // received.
        tvStd.setText("Standard: " + standard);
        tvSection.setText("Section: " + section);
        tvDate.setText(noticeDate);
        tvNoticeTitle.setText(title);
        tvNoticeDetails.setText(desc);
        // add links to notice Details if any
        Linkify.addLinks(tvNoticeDetails, Linkify.WEB_URLS);

        if(type.equals("notice")) {
            // INVISIBLE keeps each view's space in the layout, so a missing image leaves a gap
            // instead of collapsing the row.
            iv_image.setVisibility(View.INVISIBLE);
            iv_imageOne.setVisibility(View.INVISIBLE);
            iv_imageTwo.setVisibility(View.INVISIBLE);
            //if image name not empty then show the image
            if (!image.equals("")) {
                iv_image.setVisibility(View.VISIBLE);
            }
            if (!image_one.equals("")) {
                iv_imageOne.setVisibility(View.VISIBLE);
            }
            if (!image_two.equals("")) {
                iv_imageTwo.setVisibility(View.VISIBLE);
            }
            iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), ViewImageActivity.class);
                    // Example: image "a.jpg" puts NOTICE_PATH + "a.jpg" under "imgur". The
                    // listener is set even when the view is hidden, but an invisible view receives
                    // no taps.
                    i.putExtra("imgur", ConnectionUtils.NOTICE_PATH + image);
                    startActivity(i);
                }
            });

            iv_imageOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), ViewImageActivity.class);
                    i.putExtra("imgur", ConnectionUtils.NOTICE_PATH + image_one);
                    startActivity(i);
                }
            });

            iv_imageTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), ViewImageActivity.class);
                    i.putExtra("imgur", ConnectionUtils.NOTICE_PATH + image_two);
                    startActivity(i);
                }
            });
        }else if(type.equals("event")){
            // Same handling as the notice branch, except that the three image URLs start with
            // Event_PATH.
            iv_image.setVisibility(View.INVISIBLE);
            iv_imageOne.setVisibility(View.INVISIBLE);
            iv_imageTwo.setVisibility(View.INVISIBLE);
            //if image name not empty then show the image
            if (!image.equals("")) {
                iv_image.setVisibility(View.VISIBLE);
            }
            if (!image_one.equals("")) {
                iv_imageOne.setVisibility(View.VISIBLE);
            }
            if (!image_two.equals("")) {
                iv_imageTwo.setVisibility(View.VISIBLE);
            }
            iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), ViewImageActivity.class);
                    i.putExtra("imgur", ConnectionUtils.Event_PATH + image);
                    startActivity(i);
                }
            });

            iv_imageOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), ViewImageActivity.class);
                    i.putExtra("imgur", ConnectionUtils.Event_PATH + image_one);
                    startActivity(i);
                }
            });

            iv_imageTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), ViewImageActivity.class);
                    i.putExtra("imgur", ConnectionUtils.Event_PATH + image_two);
                    startActivity(i);
                }
            });
        }else if(type.equals("event_school")){

        }
    }


    /**
     * The action-bar home arrow, enabled in onCreate, just finishes this activity; other items go
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id== android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
