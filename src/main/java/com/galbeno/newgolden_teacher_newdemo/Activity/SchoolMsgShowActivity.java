/*
 * Shows one school message passed in the launching Intent. The extras "txtDate" and "msg" fill the
 * date and message views, and Linkify turns web addresses in the message into tappable links. The
 * up arrow closes the screen.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.widget.TextView;

import com.galbeno.newgolden_teacher_newdemo.R;

public class SchoolMsgShowActivity extends AppCompatActivity {


    TextView txtDate,msg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_msg_show);
        setTitle("School Messages");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getExtras() is used directly, so the launching Intent must carry extras; a missing key
        // just yields null text.
        String mesg =  getIntent().getExtras().getString("msg");
        String date =  getIntent().getExtras().getString("txtDate");

        txtDate = (TextView) findViewById(R.id.txtDate);
        msg = (TextView) findViewById(R.id.msg);

        txtDate.setText(date);
        msg.setText("Messages : "+mesg);
        Linkify.addLinks(msg, Linkify.WEB_URLS);


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
