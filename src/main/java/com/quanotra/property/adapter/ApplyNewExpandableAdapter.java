/*
 * Builds the work page menu as an expandable list. Each group header shows the name of a group
 * Apply, and its only child is a GridView that holds that group's items. mChild is indexed by
 * group position. getChildrenCount reports one child only when that list exists and is not empty,
 * so an empty group shows a header with nothing under it.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.entity.Apply;

import java.util.List;

/**
 * 工作页的菜单：每个分组一个标题，分组下的菜单项以宫格（ApplyItemAdapter）显示
 */
public class ApplyNewExpandableAdapter extends BaseExpandableListAdapter {

    private List<Apply> mGroup;
    private List<List<Apply>> mChild;
    private Context mContext;

    public ApplyNewExpandableAdapter(List<Apply> group, List<List<Apply>> child, Context context) {
        this.mGroup = group;
        this.mChild = child;
        this.mContext = context;
    }

    @Override
    public int getGroupCount() {
        return mGroup.size();
    }

    /** 每个分组只有一个子项：整个宫格 */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: with 3 groups and an mChild of size 2, group 2 reports 0 children, so
        // getChildView is never called for it and mChild.get(2) is never reached.
        return groupPosition < mChild.size() && !mChild.get(groupPosition).isEmpty() ? 1 : 0;
    }

    @Override
    public Apply getGroup(int groupPosition) {
        return mGroup.get(groupPosition);
    }

    @Override
    public List<Apply> getChild(int groupPosition, int childPosition) {
        // childPosition is ignored, because the single child stands for the group's whole item
        // list.
        return mChild.get(groupPosition);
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
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_apply_group, null);
        }
        TextView tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
        tv_group_name.setText(getGroup(groupPosition).getMenuName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_apply_grid, null);
        }
        GridView gv_apply = (GridView) convertView.findViewById(R.id.gv_apply);
        // A new adapter is set on every bind, so a recycled grid never shows the items of the
        // group it held before.
        gv_apply.setAdapter(new ApplyItemAdapter(mContext, getChild(groupPosition, childPosition)));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false keeps the expandable list from treating the grid row as a selectable
        // child; this adapter itself handles no clicks on grid items.
        return false;
    }
}
