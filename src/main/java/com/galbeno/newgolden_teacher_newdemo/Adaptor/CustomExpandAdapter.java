/*
 * Drives an expandable list in which each group is looked up by position in listParent and its
 * children by that group's title, used as the key into listDataChild, so two groups with the same
 * title share one child list. Every row is a TextView made by row() or reused from a recycled
 * TextView. Groups and children differ only in start padding and the group icon. Ids are plain
 * positions and are reported as unstable.
 */
package com.galbeno.newgolden_teacher_newdemo.Adaptor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Drawer adapter: groups are SampleTO (icon + title), children are the strings listed under the
 * group's title in listDataChild. Rows are plain TextViews built in code.
 */
public class CustomExpandAdapter extends BaseExpandableListAdapter {

    Context context;
    List<SampleTO> listParent;
    HashMap<String, List<String>> listDataChild;

    public CustomExpandAdapter(Context context, List<SampleTO> listParent, HashMap<String, List<String>> listDataChild) {
        this.context = context;
        this.listParent = listParent;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listParent.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A title with no entry counts as zero children, so the group still shows and expands to
        // nothing.
        List<String> children = listDataChild.get(listParent.get(groupPosition).getTitle());
        return children == null ? 0 : children.size();
    }

    @Override
    public SampleTO getGroup(int groupPosition) {
        return listParent.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listParent.get(groupPosition).getTitle()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows start 32 dp in and child rows 72 dp in, which indents children under the
        // group text.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : row(32);
        SampleTO group = getGroup(groupPosition);
        tv.setText(group.getTitle());
        // The icon goes on the start side only; a resource id of 0 leaves no icon.
        tv.setCompoundDrawablesWithIntrinsicBounds(group.getIcon(), 0, 0, 0);
        return tv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : row(72);
        tv.setText(getChild(groupPosition, childPosition));
        return tv;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /** A padded single-line row; leftDp is the start padding in dp. */
    private TextView row(int leftDp) {
        // Example: at density 2.0, leftDp 72 gives 144 px of start padding and the 12 dp top and
        // bottom give 24 px each; the int casts drop fractions.
        float d = context.getResources().getDisplayMetrics().density;
        TextView tv = new TextView(context);
        tv.setPadding((int) (leftDp * d), (int) (12 * d), (int) (16 * d), (int) (12 * d));
        tv.setCompoundDrawablePadding((int) (16 * d));
        // A single-argument setTextSize is in sp, so the text follows the user's font scale.
        tv.setTextSize(16);
        return tv;
    }
}
