/*
 * Turns the shared create form of CreateDailyFragment into an assignment form: the hook methods
 * swap in the assignment layout, title, endpoints, success text and all three image slots, and the
 * base's button handler and requests call back into them. Picking a class loads a subject spinner
 * for that class. The subject must be picked before anything is sent, and its id and name go into
 * both the create request and the follow-up notification.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.galbeno.newgolden_teacher_newdemo.Classes.ConnectionUtils;
import com.galbeno.newgolden_teacher_newdemo.Classes.PrefManager;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Creates an assignment (class, section, subject, date, title, details, up to three attachments)
 * through URL_CREATE_ASSIGNMENT_pdf_latest, then URL_CREATE_NOTI_ASSIGNMENT. The records appear in
 * ViewAssignmentFragment and are edited by EditAssignmentActivity.
 */
public class CreateAssignmentFragment extends CreateDailyFragment {
    Spinner sp_subject;
    LinearLayout ll_subject;
    List<String> listSubjectNames = new ArrayList<>(), listSubjectID = new ArrayList<>();

    public CreateAssignmentFragment() {
        // Required empty public constructor
    }

    @Override
    int layout() { return R.layout.fragment_create_assignment; }

    @Override
    String title() { return "Create Assignment"; }

    @Override
    String createUrl() { return ConnectionUtils.URL_CREATE_ASSIGNMENT_pdf_latest; }

    @Override
    String notiUrl() { return ConnectionUtils.URL_CREATE_NOTI_ASSIGNMENT; }

    @Override
    String doneMessage() { return "Assignment send successfully!"; }

    @Override
    int imageSlots() { return 3; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base inflates layout() and looks up its class, section, date, text and image views
        // first, so fragment_create_assignment must hold all of those ids as well as the two
        // subject views found here.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        sp_subject = view.findViewById(R.id.sp_subject);
        ll_subject = view.findViewById(R.id.ll_subject);
        return view;
    }

    @Override
    void classPicked(String standardId) {
        // Subjects are reloaded for the picked standard on each class change, with "Select
        // Subject" at index 0. A standard with no subjects leaves the spinner empty, which
        // extraChecks reports as "Subject not assign".
        fillSpinner(sp_subject, listSubjectNames, listSubjectID,
                "select subject_id,subject_name from subjects where standard_id=? group by subject_name",
                new String[]{standardId}, "Select Subject");
        ll_subject.setVisibility(View.VISIBLE);
    }

    @Override
    boolean extraChecks() {
        return picked(sp_subject, "Select Subject", "Please Select Subject", "Subject not assign");
    }

    @Override
    void putParams(Map<String, String> params) {
        // The position in sp_subject indexes listSubjectID directly because fillSpinner inserts
        // the placeholder into both lists. Apostrophes are stripped from title and detail just as
        // the base does for its activity fields.
        params.put("subject_id", selectedId(sp_subject, listSubjectID));
        params.put("subject_name", sp_subject.getSelectedItem().toString());
        params.put("assignment_date", et_date.getText().toString());
        params.put("assignment_title", et_title.getText().toString().replace("'", ""));
        params.put("assignment_detail", et_detail.getText().toString().replace("'", ""));
    }

    @Override
    void putNotiParams(Map<String, String> params) {
        params.put("teacher_name", new PrefManager(getActivity()).getFirstName());
        params.put("subject_name", sp_subject.getSelectedItem().toString());
    }
}
