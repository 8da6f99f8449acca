/*
 * Shows profile values read from PrefManager in the fragment_profile layout and loads a round
 * profile image with Glide. onCreateView inflates the layout and calls initView, which binds the
 * views and creates prefManager. It then copies the getter values into the text views and starts
 * the image load.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment extends Fragment
{
    TextView txtName;
    TextView tv_welcome_text, tv_name, tv_mobile_no, tv_gender, tv_mail;
    CircleImageView cv_profile;

    View v;
    Context context;
    PrefManager prefManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_profile, container, false);
        getActivity().setTitle("Profile");

        // initView assigns prefManager, so it must run before the getter calls below; otherwise
        // they would hit a null field.
        initView(v);

        // The getter decides what each view shows, not the local's name: getMobile feeds
        // tv_mobile_no through lastName, and getEmail feeds tv_mail through mother_name.
        String firstName = prefManager.getFirstName();
        String lastName = prefManager.getMobile();
        String mother_name = prefManager.getEmail();
        String f_dob = prefManager.getGender();

        tv_gender.setText(f_dob);
        tv_mail.setText(mother_name);
        tv_name.setText(firstName);
        tv_mobile_no.setText(lastName);
        // The first name appears in three places: tv_name, this greeting, and txtName.
        tv_welcome_text.setText("Welcome Teacher, "+firstName);
        txtName.setText(firstName);


        // The same drawable serves as placeholder and error image, so the circle shows the default
        // picture while loading and keeps it if the load fails.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.user_image);
        options.error(R.drawable.user_image);

        // The request URL is ConnectionUtils.IMAGE_PATH with the stored image value appended as
        // plain string concatenation.
        Glide.with(getActivity())
                .setDefaultRequestOptions(options)
                .load(ConnectionUtils.IMAGE_PATH + new PrefManager(getActivity()).getImage())
                .into(cv_profile);

        return v;
    }

    public void initView(View view)
    {
        // getActivity() returns the host activity; it is null if the fragment is not attached.
        context = getActivity();
        prefManager = new PrefManager(context);

        cv_profile = view.findViewById(R.id.cv_profile);
        tv_welcome_text = view.findViewById(R.id.tv_welcome_text);
        tv_name = view.findViewById(R.id.tv_name);
        tv_mobile_no = view.findViewById(R.id.tv_mobile_no);
        tv_gender = view.findViewById(R.id.tv_gender);
        tv_mail = view.findViewById(R.id.tv_mail);
        txtName = view.findViewById(R.id.txtName);
    }
}
