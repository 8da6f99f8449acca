/*
 * Loads the distinct classes from the local SQLite standards table into a class spinner and, once
 * a real class is chosen, loads that class's sections into a second spinner shown beneath it. Each
 * spinner is backed by a pair of parallel lists, names for display and IDs for lookup, so a
 * spinner position maps straight to an ID. Index 0 of each pair holds a placeholder. The chosen
 * IDs are kept in standard_id and section_id, where an empty string means nothing is chosen yet.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.List;

public class StudAttendListFragment extends Fragment {
    View v;
    SQLiteDatabase sqLiteDatabaseRead,sqLiteDatabaseWrite;
    SQLiteDB sqLiteDB;
    ListView lv_student_list;
    Spinner sp_section,sp_class;
    LinearLayout ll_class,ll_section;
    /**
     * Each names list is index-aligned with its ID list, and both get their placeholder at index 0
     * together, so any change to one must be mirrored in the other.
     */
    List<String> listStandards, listSectionNames, listStandardID,listSectionId;
    Cursor cursor, cursor1, cursor2, cursor3;
    String standard_id = "",section_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_stud_attend_list, container, false);
        // Must run first, because it creates the lists and opens the database that the query below
        // reads.
        initView(v);

        // Grouping by standard_name yields one row per name; for a name stored under several IDs,
        // SQLite returns the standard_id of one of those rows.
        cursor = sqLiteDatabaseRead.rawQuery("select standard_id,standard_name from standards group by standard_name ", null);
        if (cursor.moveToFirst()) {
            do {
                String standard_ID = cursor.getString(0);
                String standard_name = cursor.getString(1);
                listStandards.add(standard_name);
                listStandardID.add(standard_ID);
            } while (cursor.moveToNext());
            // The placeholder is added only when rows came back, so with an empty table both lists
            // and the spinner stay empty.
            listStandards.add(0, "Select Class");
            listStandardID.add(0, "select Id");
        }
        cursor.close();
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, listStandards);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_class.setAdapter(spinnerArrayAdapter);
        sp_class.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A new class makes any section picked for the old one meaningless, so section_id
                // is cleared before anything else.
                section_id = "";
                // A Spinner reports its initial position 0 when it is laid out, so the placeholder
                // branch, with its toast, also runs when the screen first opens.
                if (!listStandards.get(i).equals("Select Class")) {
                    // Rebuilds the section spinner for this class; setting a new adapter puts that
                    // spinner back at position 0, its placeholder.
                    getSectionInfo(listStandardID.get(i));
                    ll_section.setVisibility(View.VISIBLE);
                    // Picking the placeholder again clears standard_id.
                    standard_id = listStandardID.get(i) + "";
                } else {
                    standard_id = "";
                    ll_section.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Select Class First...", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sp_section.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Uses the same index alignment as the class lists. section_id is cleared when
                // the class changes.
                if (!listSectionNames.get(i).equals("Select Section")) {
                    section_id = listSectionId.get(i) + "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return v;
    }



    public void getSectionInfo(String standardId) {
        // Sections of a previously selected class must not carry over
        listSectionNames.clear();
        listSectionId.clear();
        // The standard ID is passed as a bound argument, and as with classes, grouping by
        // section_name keeps one ID per distinct name.
        cursor1 = sqLiteDatabaseRead.rawQuery("select section_id,section_name from sections where standard_id=? group by section_name ", new String[]{standardId});
        if (cursor1.moveToFirst()) {
            do {
                String section_id = cursor1.getString(0);
                String section_name = cursor1.getString(1);
                listSectionNames.add(section_name);
                listSectionId.add(section_id);
            } while (cursor1.moveToNext());
            // Same placeholder rule as the class list: it is inserted only when the class has
            // sections, otherwise the section spinner is left empty.
            listSectionNames.add(0, "Select Section");
            listSectionId.add(0, "Select Section Id");
        }
        cursor1.close();
        ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, listSectionNames);
        spinnerArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_section.setAdapter(spinnerArrayAdapter1);
    }
    /**
     * Creates the lists and database handles used by onCreateView and getSectionInfo and looks up
     * views in the inflated layout, so it has to be called before either of them queries.
     */
    public void initView(View v) {
        listStandards = new ArrayList<String>();
        listStandardID = new ArrayList<String>();
        listSectionNames = new ArrayList<String>();
        listSectionId = new ArrayList<String>();
        sqLiteDB = new SQLiteDB(getActivity());
        sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
        sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        lv_student_list=v.findViewById(R.id.lv_student_list);
        sp_section=v.findViewById(R.id.sp_section);
        sp_class=v.findViewById(R.id.sp_class);
        ll_class=v.findViewById(R.id.ll_class);
        ll_section=v.findViewById(R.id.ll_section);
    }
}
