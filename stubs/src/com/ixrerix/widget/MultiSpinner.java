// Stand-in for the MultiSpinner widget (com.ixrerix.widget): a Spinner whose tap opens a
// multi-choice list, written from this app's calls (declared in layouts; setAdapter(ArrayAdapter,
// boolean, MultiSpinnerListener), setSelected(boolean[]), MultiSpinnerListener.onItemsSelected).
// On closing the list the checked items are shown as the spinner's one text item and reported.
package com.ixrerix.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.Arrays;

public class MultiSpinner extends Spinner {

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    private ArrayAdapter<String> items;
    private boolean[] selected = new boolean[0];
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Takes the items to choose from; allSelected is the initial check state of every item. */
    public void setAdapter(ArrayAdapter<String> adapter, boolean allSelected, MultiSpinnerListener listener) {
        this.items = adapter;
        this.listener = listener;
        selected = new boolean[adapter.getCount()];
        Arrays.fill(selected, allSelected);
        showChecked();
    }

    /** Sets the check state by position (one flag per item). */
    public void setSelected(boolean[] selected) {
        this.selected = Arrays.copyOf(selected, selected.length);
        showChecked();
    }

    @Override
    public boolean performClick() {
        if (items == null) return true;
        String[] names = new String[items.getCount()];
        for (int i = 0; i < names.length; i++) names[i] = items.getItem(i);
        if (selected.length != names.length) selected = Arrays.copyOf(selected, names.length);
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(names, selected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        selected[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showChecked();
                        if (listener != null) listener.onItemsSelected(selected);
                    }
                })
                .show();
        return true;
    }

    /** Shows the checked item names, comma-separated, as the spinner's single item. */
    private void showChecked() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; items != null && i < selected.length && i < items.getCount(); i++) {
            if (selected[i]) text.append(text.length() > 0 ? ", " : "").append(items.getItem(i));
        }
        super.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                new String[]{text.toString()}));
    }
}
