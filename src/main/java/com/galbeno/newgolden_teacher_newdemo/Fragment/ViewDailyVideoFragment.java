package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.content.Intent;

import com.galbeno.newgolden_teacher_newdemo.Activity.PlayVideoActivity;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;

/**
 * Lists the teacher's activity videos (URL_GET_ACTIVITY_VIDEO) like ViewDailyFragment lists the
 * photos; a row plays its link in PlayVideoActivity.
 */
public class ViewDailyVideoFragment extends ViewDailyFragment {

    @Override
    String title() { return "Activity Videos"; }

    @Override
    String listUrl() { return ConnectionUtils.URL_GET_ACTIVITY_VIDEO; }

    @Override
    String mediaKey() { return "video_url"; }

    @Override
    boolean deletable() { return false; }

    @Override
    void open(String[] row) {
        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
        intent.putExtra("image", row[6]);
        startActivity(intent);
    }
}
