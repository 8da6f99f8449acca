/*
 * Shows one lecture or event that is handed over entirely through Intent extras, with no network
 * or storage access. The "type" extra picks the heading labels and title. For "notice" and "event"
 * it also sets up the three image views, which open ViewImageActivity with the file name prefixed
 * by the matching server path. The other extras fill the text views as given.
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

public class MeetingDetailActivity extends AppCompatActivity {

    TextView tv_desc,tv_title,tv_date_text;
    ImageView iv_image,iv_imageOne,iv_imageTwo;
    /**
     * Expected values are "notice", "event" or "event_school"; any other value keeps the layout's
     * default labels and image views. The extra must be present, since equals is called on it.
     */
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tv_desc = findViewById(R.id.tv_desc);
        tv_title = findViewById(R.id.tv_title);
        tv_date_text = findViewById(R.id.tv_date_text);

        TextView tv_std = findViewById(R.id.tv_std);
        TextView tv_section = findViewById(R.id.tv_section);
        TextView tv_date = findViewById(R.id.tv_date);
        TextView tv_notice_details = findViewById(R.id.tv_notice_details);
        TextView tv_notice_title = findViewById(R.id.tv_notice_title);

        Intent intent = getIntent();

        final String standard = intent.getStringExtra("standard");
        final String section = intent.getStringExtra("section");
        final String notice_date = intent.getStringExtra("notice_date");
        final String title = intent.getStringExtra("title");
        final String desc = intent.getStringExtra("desc");
        final String image = intent.getStringExtra("image");
        final String image_one = intent.getStringExtra("image_one");
        final String image_two = intent.getStringExtra("image_two");


        type = intent.getStringExtra("type");

        // Only the label texts and screen title differ between types; the values below are filled
        // the same way for all types.
        if(type.equals("notice")){
            tv_desc.setText("Lecture Details:");
            tv_title.setText("Lecture Title:");
            tv_date_text.setText("Lecture Date:");
            setTitle("Lecture Detail");
        }
        else if(type.equals("event")||type.equals("event_school")){
            tv_desc.setText("Event Description:");
            tv_title.setText("Event Title:");
            tv_date_text.setText("Event Date:");
            setTitle("Event Detail");
        }


        iv_image = findViewById(R.id.iv_image);
        iv_imageOne = findViewById(R.id.iv_imageOne);
        iv_imageTwo = findViewById(R.id.iv_imageTwo);

        // Extras are concatenated as given, so a missing standard shows as "Standard: null".
        tv_std.setText("Standard: "+standard);
        tv_section.setText("Section: "+section);
        tv_date.setText(notice_date);
        tv_notice_title.setText(title);
        tv_notice_details.setText(desc);

        // Turns web addresses in the description into tappable links.
        Linkify.addLinks(tv_notice_details, Linkify.WEB_URLS);

        // All three image views start INVISIBLE, and each non-empty file name changes its view's
        // visibility. The image extras must be non-null because equals is called on them.
        // Listeners are attached whether or not a name is empty.
        if(type.equals("notice")){

            iv_image.setVisibility(View.INVISIBLE);
            iv_imageOne.setVisibility(View.INVISIBLE);
            iv_imageTwo.setVisibility(View.INVISIBLE);

            if(!image.equals("")){
                iv_image.setVisibility(View.GONE);
            }

            if(!image_one.equals("")){
                iv_imageOne.setVisibility(View.GONE);
            }

            if(!image_two.equals("")){
                iv_imageTwo.setVisibility(View.GONE);
            }


            iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_image = new Intent(getApplicationContext(),ViewImageActivity.class);
                    // Full image address is NOTICE_PATH followed by the file name, passed under
                    // the "imgur" key.
                    intent_image.putExtra("imgur",ConnectionUtils.NOTICE_PATH+image);
                    startActivity(intent_image);
                }
            });

            iv_imageOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_image = new Intent(getApplicationContext(),ViewImageActivity.class);
                    intent_image.putExtra("imgur",ConnectionUtils.NOTICE_PATH+image_one);
                    startActivity(intent_image);
                }
            });

            iv_imageTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_image = new Intent(getApplicationContext(),ViewImageActivity.class);
                    intent_image.putExtra("imgur",ConnectionUtils.NOTICE_PATH+image_two);
                    startActivity(intent_image);
                }
            });
        }
        else if(type.equals("event")){

            iv_image.setVisibility(View.INVISIBLE);
            iv_imageOne.setVisibility(View.INVISIBLE);
            iv_imageTwo.setVisibility(View.INVISIBLE);

            if(!image.equals("")){
                iv_image.setVisibility(View.GONE);
            }

            if(!image_one.equals("")){
                iv_imageOne.setVisibility(View.GONE);
            }

            if(!image_two.equals("")){
                iv_imageTwo.setVisibility(View.GONE);
            }

            iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_image = new Intent(getApplicationContext(),ViewImageActivity.class);
                    // Event images use Event_PATH plus the file name; the extra key is the same
                    // "imgur" as in the notice branch.
                    intent_image.putExtra("imgur", ConnectionUtils.Event_PATH+image);
                    startActivity(intent_image);
                }
            });

            iv_imageOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_image = new Intent(getApplicationContext(),ViewImageActivity.class);
                    intent_image.putExtra("imgur",ConnectionUtils.Event_PATH+image_one);
                    startActivity(intent_image);
                }
            });

            iv_imageTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent_image = new Intent(getApplicationContext(),ViewImageActivity.class);
                    intent_image.putExtra("imgur",ConnectionUtils.Event_PATH+image_two);
                    startActivity(intent_image);
                }
            });

        }
        else if(type.equals("event_school")){

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes the activity instead of relying on a declared parent activity.
        if (id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
