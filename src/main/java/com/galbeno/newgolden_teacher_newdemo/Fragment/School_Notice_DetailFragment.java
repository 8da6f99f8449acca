/*
 * Works as a template. onCreateView calls the overridable title, rows and events hooks, so a
 * subclass changes only the screen title, the row source and the row wording. read turns a cursor
 * into string arrays in the column order it is given. The nested Rows adapter renders those arrays
 * and, on tap, hands them to an expand screen through a Bundle.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeno.newgolden_teacher_newdemo.Classes.SessionManager;
import com.galbeno.newgolden_teacher_newdemo.DatabaseHandler.SQLiteDB;
import com.galbeno.newgolden_teacher_newdemo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The school notices of the calendar day that SchoolNoticeFragment (or SchoolMeetingFragment) kept
 * in SessionManager, read from the local SchoolNotice table. A row opens SchoolNoticeExpandFragment.
 * EventsFragment.Day shows a day's school events the same way.
 */
public class School_Notice_DetailFragment extends Fragment {

    public School_Notice_DetailFragment() {
        // Required empty public constructor
    }

    /**
     * Hook that EventsFragment.Day overrides; onCreateView sets it as the activity title.
     */
    String title() { return "School Notice"; }

    /** The day's rows as {title, details, date, image, imageOne, imageTwo}. */
    List<String[]> rows(SQLiteDB db) {
        // The day comes from SessionManager's notice date, not from arguments, so the screen shows
        // whichever day was stored last.
        return read(db.getSchoolNoticeOnDate(new SessionManager(getActivity()).getSchoolNoticeDate()),
                "notice_title", "notice_description", "notice_date",
                "school_notice_img", "school_notice_imgOne", "school_notice_imgTwo");
    }

    /**
     * False selects the "Notice : " prefix and SchoolNoticeExpandFragment in Rows.
     */
    boolean events() { return false; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_view_notice, container, false);
        getActivity().setTitle(title());
        // Rows are read each time the view is created, so coming back through the back stack reads
        // the table again.
        List<String[]> rows = rows(new SQLiteDB(getActivity()));
        // The error text shows only for an empty day; the list still gets an adapter, which then
        // has zero rows.
        v.findViewById(R.id.txt_error).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        ((ListView) v.findViewById(R.id.lv_notice_list)).setAdapter(new Rows(this, rows, events()));
        return v;
    }

    /** Reads the given columns of every row and closes the cursor. */
    static List<String[]> read(Cursor cursor, String... columns) {
        // The columns fix each array's order, and Rows expects title, details, date, then the
        // three image names.
        List<String[]> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            String[] row = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = cursor.getString(cursor.getColumnIndex(columns[i]));
            }
            rows.add(row);
        }
        // The cursor is closed here, so a caller must not use it after passing it in.
        cursor.close();
        return rows;
    }

    /**
     * Rows of {title, details, date, image, imageOne, imageTwo} in school_notice_row_layout; a tap
     * opens the expanded notice (or event) with the arguments SchoolNoticeExpandFragment reads.
     */
    static class Rows extends BaseAdapter {
        /**
         * The host's activity inflates the rows, and its fragment manager opens the expanded
         * screen.
         */
        final Fragment host;
        final List<String[]> rows;
        final boolean events;

        Rows(Fragment host, List<String[]> rows, boolean events) {
            this.host = host;
            this.rows = rows;
            this.events = events;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public String[] getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String[] row = getItem(position);
            // The prefix becomes part of the details string, so the expanded screen receives it
            // too, for example "Event : " followed by the description.
            final String details = (events ? "Event : " : "Notice : ") + row[1];
            // A fresh row is inflated on every call; convertView is not reused.
            View view = View.inflate(host.getActivity(), R.layout.school_notice_row_layout, null);
            ((TextView) view.findViewById(R.id.txtSchoolNoticeTitle)).setText(row[0]);
            ((TextView) view.findViewById(R.id.txtSchoolNoticeDetails)).setText(details);
            ((TextView) view.findViewById(R.id.txtSchoolNoticeDate)).setText(" " + row[2]);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The events flag picks the screen; EventsFragment.Expand loads its images
                    // from the event URL base.
                    Fragment fragment = events ? new EventsFragment.Expand() : new SchoolNoticeExpandFragment();
                    Bundle b = new Bundle();
                    b.putString("txtNoticeTitle", row[0]);
                    b.putString("txtNoticeDetails", details);
                    // The leading space matches the date text shown in the row.
                    b.putString("txtNoticeDate", " " + row[2]);
                    b.putString("schoolNoticeImgUrl", row[3]);
                    b.putString("schoolNoticeImgUrlOne", row[4]);
                    b.putString("schoolNoticeImgUrlTwo", row[5]);
                    fragment.setArguments(b);
                    // The replace is added to the back stack, so back returns to this list.
                    host.getFragmentManager().beginTransaction()
                            .addToBackStack("")
                            .replace(R.id.content_frame, fragment).commit();
                }
            });
            return view;
        }
    }
}
