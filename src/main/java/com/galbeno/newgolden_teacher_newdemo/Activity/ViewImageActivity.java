/*
 * Builds its only view in code, an ImageView used as the whole content, and gives the extra's
 * address to Glide, which loads it into that view; the up arrow simply finishes the screen.
 */
package com.galbeno.newgolden_teacher_newdemo.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Shows the image whose full address is the extra "imgur", fitted to the screen. */
public class ViewImageActivity extends AppCompatActivity {
    ImageView iv_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iv_image = new ImageView(this);
        setContentView(iv_image);
        setTitle("Image");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Glide.with(this).load(getIntent().getStringExtra("imgur")).into(iv_image);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
