/*
 * Shows the detail of one activity entry passed in the launching Intent: its date, title,
 * description and optional image file name. The labels and screen title are fixed to activity
 * wording. Web addresses in the description become tappable, and tapping the image opens
 * ViewImageActivity with Activity_PATH plus the file name.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.R;

public class DailyDetailActivity extends AppCompatActivity {
    TextView tv_desc, tv_title, tv_date_text;
    String image, type;
    ImageView iv_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_date_text = (TextView) findViewById(R.id.tv_date_text);
        TextView std =  (TextView) findViewById(R.id.tv_std);
        TextView secs =  (TextView) findViewById(R.id.tv_section);

        TextView notice_date =  (TextView) findViewById(R.id.tv_date);
        TextView notice_details = (TextView) findViewById(R.id.tv_notice_details);
        TextView notice_title = (TextView) findViewById(R.id.tv_notice_title);


        Intent intent1 = getIntent();

        String notice_dated = intent1.getStringExtra("notice_date");
        String notice_titlee = intent1.getStringExtra("title");
        String notice_decript = intent1.getStringExtra("desc");
        // The image extra must be present, because the equals checks below call a method on it.
        image = intent1.getStringExtra("image");
        type = intent1.getStringExtra("type");



            tv_desc.setText("Activity Description:");
            tv_title.setText("Activity Title:");
            tv_date_text.setText("Activity Date:");
            setTitle("Activity Detail");




        iv_image = (ImageView) findViewById(R.id.iv_image);

        notice_date.setText(notice_dated);
        notice_title.setText(notice_titlee);


        notice_details.setText(notice_decript);
        // Only web addresses are turned into links; phone numbers and email addresses stay plain
        // text.
        Linkify.addLinks(notice_details, Linkify.WEB_URLS);
        // An empty file name hides the image with INVISIBLE, which still keeps its space in the
        // layout, unlike GONE. Any other value shows it.
        if (image.equals("")){
            iv_image.setVisibility(View.INVISIBLE);
            Log.v("tttttttttunull", image);
        }
        if (!image.equals("")){
            iv_image.setVisibility(View.VISIBLE);
        }


        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent view_img= new Intent(getApplicationContext(),ViewImageActivity.class);
                // The full image address is passed to ViewImageActivity under the extra key imgur.
                view_img.putExtra("imgur", ConnectionUtils.Activity_PATH+image);
                startActivity(view_img);
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()){
            // The up arrow finishes this screen and returns to the list that opened it.
            case android.R.id.home:{
                finish();
                return true;
            }
            default:return super.onOptionsItemSelected(item);
        }

    }
}
