/*
 * Backs an ExpandableListView where each group header comes from mGroup and that group's rows come
 * from the same index in mChild, so the two lists must line up by position. Each row shows an
 * Apply's icon, its name and a check box reflecting its isVisible value. Tapping a row flips that
 * value on the in-memory Apply and also writes it to the stored LitePal rows with the same menuid.
 * Because the state is kept on the Apply objects themselves, a recycled row that is bound again
 * after a toggle shows the new state without reading the database.
 */
package com.quanotra.property.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.entity.Apply;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * 应用编辑：按分组列出菜单项，勾选决定是否在工作页显示（保存到本地菜单表的 isVisible，"0" 为隐藏）
 */
public class ApplyEditExpandableAdapter extends BaseExpandableListAdapter {

    private List<Apply> mGroup;
    private List<List<Apply>> mChild;
    private Context mContext;

    public ApplyEditExpandableAdapter(List<Apply> group, List<List<Apply>> child, Context context) {
        this.mGroup = group;
        this.mChild = child;
        this.mContext = context;
    }

    @Override
    public int getGroupCount() {
        return mGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Relies on mChild having an entry for every group index; if it has fewer entries than
        // mGroup, this throws IndexOutOfBoundsException.
        return mChild.get(groupPosition).size();
    }

    @Override
    public Apply getGroup(int groupPosition) {
        return mGroup.get(groupPosition);
    }

    @Override
    public Apply getChild(int groupPosition, int childPosition) {
        return mChild.get(groupPosition).get(childPosition);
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
        // The ids are just positions, so they change whenever the data changes; returning false
        // tells the list not to rely on them.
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
        ViewHolder holder;
        // An inflated row keeps its ViewHolder in its tag, so findViewById runs only once for each
        // inflated row, not on every bind.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_apply_edit, null);
            holder = new ViewHolder();
            holder.iv_apply_img = (ImageView) convertView.findViewById(R.id.iv_apply_img);
            holder.tv_apply_name = (TextView) convertView.findViewById(R.id.tv_apply_name);
            holder.cb_apply_visible = (CheckBox) convertView.findViewById(R.id.cb_apply_visible);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Apply apply = getChild(groupPosition, childPosition);
        holder.iv_apply_img.setImageResource(apply.getImageRes());
        holder.tv_apply_name.setText(apply.getMenuName());
        // The check box has no change listener of its own, so calling setChecked while binding
        // never writes to the database.
        holder.cb_apply_visible.setChecked(isVisible(apply));
        final CheckBox checkBox = holder.cb_apply_visible;
        // Each bind attaches a new listener that replaces the previous one, so the closure always
        // holds the Apply this row shows now. If the old listener were kept, a tap on a recycled
        // row would toggle the menu item it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value comes from the Apply, not from the check box. For example, a
                // stored "0" gives visible = true, which is then saved as "1".
                boolean visible = !isVisible(apply);
                setVisible(apply, visible);
                checkBox.setChecked(visible);
            }
        });
        return convertView;
    }

    /**
     * Every value other than "0" counts as visible, including null, so a menu item that has never
     * been edited is shown.
     */
    private static boolean isVisible(Apply apply) {
        return !"0".equals(apply.getIsVisible());
    }

    /** 改变菜单项的显示，并写入本地菜单表 */
    private static void setVisible(Apply apply, boolean visible) {
        String value = visible ? "1" : "0";
        // Sets the in-memory object first, so a later bind of this row matches the value being
        // stored.
        apply.setIsVisible(value);
        ContentValues values = new ContentValues();
        values.put("isvisible", value);
        // updateAll changes every stored Apply row whose menuid matches, so duplicate rows for one
        // menu stay the same. It runs at once on the thread that handles the click.
        DataSupport.updateAll(Apply.class, values, "menuid = ?", apply.getMenuId());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ViewHolder {
        ImageView iv_apply_img;
        TextView tv_apply_name;
        CheckBox cb_apply_visible;
    }
}
