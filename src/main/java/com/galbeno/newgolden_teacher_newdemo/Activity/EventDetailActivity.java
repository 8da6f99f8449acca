/*
 * Shows one notice or event whose fields all arrive as string extras in the launching Intent. The
 * "type" extra picks the heading labels and screen title. Up to three attached images are shown
 * only when their file name is non-empty. Tapping an image opens ViewImageActivity with the full
 * URL, built by prefixing ConnectionUtils.Event_PATH to the file name.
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

public class EventDetailActivity extends AppCompatActivity {
  /**
   * These three are the heading labels ("... Title:", "... Date:", "... Details:") whose text is
   * rewritten according to the type extra.
   */
  TextView tv_title,tv_desc,tv_date_text;
    ImageView iv_image,iv_imageTwo,iv_imageOne;
    /**
     * Kept from the Intent's "type" extra; "notice", "event" and "event_school" are the values
     * this screen recognises.
     */
    String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_date_text = (TextView) findViewById(R.id.tv_date_text);
        TextView tv_std = (TextView) findViewById(R.id.tv_std);
        TextView tv_section = (TextView) findViewById(R.id.tv_section);
        TextView tv_date = (TextView) findViewById(R.id.tv_date);
        TextView tv_notice_details = (TextView) findViewById(R.id.tv_notice_details);
        TextView tv_notice_title = (TextView) findViewById(R.id.tv_notice_title);


        // Every value below is read as a String extra; the caller must supply them under exactly
        // these keys.
        Intent i = getIntent();
        String std = i.getStringExtra("standard");
        String section = i.getStringExtra("section");
        String notice_date = i.getStringExtra("notice_date");
        String title = i.getStringExtra("title");
        String desc = i.getStringExtra("desc");
        final String image = i.getStringExtra("image");
        final String  image_one = i.getStringExtra("image_one");
        final String image_two = i.getStringExtra("image_two");
        type = i.getStringExtra("type");



     // "notice" gets notice wording, while "event" and "event_school" share the event wording. Any
     // other type leaves the labels and title as the layout and manifest define them.
     if (type.equals("notice")){
        tv_desc.setText("Notice Details:");
        tv_title.setText("Notice Title:");
        tv_date_text.setText("Notice Date:");

         setTitle("Notice Detail");
    }else if (type.equals("event") || type.equals("event_school")){
         tv_desc.setText("Event Description:");
         tv_title.setText("Event Title:");
         tv_date_text.setText("Event Date:");
         setTitle("Event Detail");
    }

        iv_image = (ImageView) findViewById(R.id.iv_image);
        iv_imageOne = (ImageView) findViewById(R.id.iv_imageOne);
        iv_imageTwo = (ImageView) findViewById(R.id.iv_imageTwo);

        // Standard and section get a fixed prefix, e.g. std "5" and section "A" show as "Standard:
        // 5" and "Section: A"; the date, title and description are shown as given.
        tv_std.setText("Standard: " + std);
        tv_section.setText("Section: "+ section);
        tv_date.setText(notice_date);
        tv_notice_title.setText(title);
        tv_notice_details.setText(desc);
        // Runs after setText because Linkify scans the text already in the view, turning web URLs
        // in the description into clickable links.
        Linkify.addLinks(tv_notice_details,Linkify.WEB_URLS);

        // All three images start hidden, and each is revealed only when its file name is
        // non-empty. INVISIBLE, unlike GONE, keeps the layout space of a hidden image.
        iv_image.setVisibility(View.INVISIBLE);
        iv_imageOne.setVisibility(View.INVISIBLE);
        iv_imageTwo.setVisibility(View.INVISIBLE);

        if (!image.equals("")){
            iv_image.setVisibility(View.VISIBLE);
        }if (!image_one.equals("")){
            iv_imageOne.setVisibility(View.VISIBLE);
        }
        if (!image_two.equals("")){
            iv_imageTwo.setVisibility(View.VISIBLE);
        }
        // The file name is captured in a final local, so the listener uses the value read from the
        // Intent. The resulting URL goes to ViewImageActivity under the "imgur" key.
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    Intent i = new Intent(getApplicationContext(), ViewImageActivity.class);
                    i.putExtra("imgur", ConnectionUtils.Event_PATH + image);
                    startActivity(i);

            }
        });

        iv_imageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getApplicationContext(), ViewImageActivity.class);
                i.putExtra("imgur", ConnectionUtils.Event_PATH + image_one);
                startActivity(i);

            }
        });


        iv_imageTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getApplicationContext(), ViewImageActivity.class);
                i.putExtra("imgur", ConnectionUtils.Event_PATH + image_two);
                startActivity(i);

            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes this screen and returns to the previous one; all other
        // items are left to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
