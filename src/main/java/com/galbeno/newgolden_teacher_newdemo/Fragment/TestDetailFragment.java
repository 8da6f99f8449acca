/*
 * Fills a multi-choice spinner with five fixed labels, starts it with the second label checked,
 * and when the user confirms a choice shows the checked labels in a toast.
 */
package com.galbeno.newgolden_teacher_newdemo.Fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.galbeno.newgolden_teacher_newdemo.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.ixrerix.widget.MultiSpinner;

import java.util.Date;

public class TestDetailFragment extends Fragment {
    View v;
    private MultiSpinner spinner;
    private ArrayAdapter<String> adapter;
    private static final String TAG = "MainActivity";
    private CaldroidFragment caldroidFragment;
    Date earlierDate;
    View earlierView;
    Button btn_next;
    String dateselected, temp_date = "";
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Test Detail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_test_detail, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        adapter = new ArrayAdapter<String>(getActivity(),
               android.R.layout.simple_spinner_item);
        adapter.add("Item1");
        adapter.add("Item2");
        adapter.add("Item3");
        adapter.add("Item4");
        adapter.add("Item5");
        spinner = (MultiSpinner)v. findViewById(R.id.spinnerMulti);

        spinner.setAdapter(adapter, false, onSelectedListener);
        // The flags array is sized from the adapter, so it has five entries, and index 1 is Item2,
        // so only Item2 starts checked.
        boolean[] selectedItems = new boolean[adapter.getCount()];
        selectedItems[1] = true;

        spinner.setSelected(selectedItems);
        return v;
    }

    /**
     * Initialized as a field, so it already exists when onCreateView passes it to setAdapter.
     */
    private MultiSpinner.MultiSpinnerListener onSelectedListener = new MultiSpinner.MultiSpinnerListener() {

        @Override
        public void onItemsSelected(boolean[] selected) {
            StringBuilder stringBuilder = new StringBuilder();

            // selected[i] is matched to adapter position i; for false, true, false, true, false
            // the toast reads "Item2 Item4 " with a trailing space, and with nothing checked it is
            // empty.
            for(int i = 0; i < selected.length; i++){
                if(selected[i]){
                    stringBuilder.append((String) adapter.getItem(i ));
                    stringBuilder.append(" ");
                }
            }
            Toast.makeText(getActivity(),
                stringBuilder.toString(),
                Toast.LENGTH_SHORT).show();

        }
    };
}
