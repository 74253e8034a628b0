/*
 * Binds a list of SortLetter rows to a list view, with row views built in code. Each row is a
 * header label above a name label. A row shows its header only when it is the first row of its
 * section, found by scanning with getPositionForSection, so each letter appears once only when the
 * list is sorted by section, for example with LetterComparator. Row views are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.quanotra.property.framework.view.select;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 按首字母分组的列表适配器：每组第一行上方显示该组字母，下面是名称。
 * 行视图在代码中创建。
 */
public class LetterSortAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Only the reference is kept, not a copy, so the caller's later changes show after
     * notifyDataSetChanged.
     */
    private final List<SortLetter> mList;

    public LetterSortAdapter(Context context, List<SortLetter> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public SortLetter getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 返回第一个分组字母为 section 的行的位置，没有时返回 -1。非 A-Z 字母的行属于 '#' 组。
     */
    public int getPositionForSection(int section) {
        // Linear scan from the top, and getView calls this once for each bound row. The int is
        // cast to char and upper-cased before matching, so 'b' finds the first 'B' row, and '#'
        // finds the first row whose letter is not A-Z.
        for (int i = 0; i < getCount(); i++) {
            if (mList.get(i).sectionChar() == Character.toUpperCase((char) section)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // A new row view is built only when no recycled one is offered. The holder stored as
            // the tag avoids finding the labels again.
            convertView = createItemView(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortLetter item = getItem(position);
        // If this is the first 'B' row, at position 3 of a sorted list, getPositionForSection('B')
        // returns 3 and the header shows "B". Later 'B' rows get 3 back, not their own position,
        // so the header is GONE and takes no space.
        char section = item.sectionChar();
        // 该组的第一行显示字母标题
        if (position == getPositionForSection(section)) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(String.valueOf(section));
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvName.setText(item.getName());
        return convertView;
    }

    private View createItemView(ViewHolder holder) {
        float density = mContext.getResources().getDisplayMetrics().density;
        // 12dp of horizontal padding. The header uses a third of it vertically, e.g. 36 px and 12
        // px at density 3.0.
        int padding = (int) (12 * density);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);

        holder.tvLetter = new TextView(mContext);
        holder.tvLetter.setBackgroundColor(0xFFEEEEEE);
        holder.tvLetter.setTextColor(0xFF666666);
        holder.tvLetter.setTextSize(13);
        holder.tvLetter.setPadding(padding, padding / 3, padding, padding / 3);
        layout.addView(holder.tvLetter, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.tvName = new TextView(mContext);
        // Rows are at least 48dp tall, even for a one-line name.
        holder.tvName.setMinHeight((int) (48 * density));
        holder.tvName.setGravity(Gravity.CENTER_VERTICAL);
        holder.tvName.setPadding(padding, 0, padding, 0);
        holder.tvName.setTextColor(0xDE000000);
        holder.tvName.setTextSize(15);
        layout.addView(holder.tvName, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * Holds the two labels of one row view. They are set in createItemView and read back from the
     * view tag on reuse.
     */
    private static class ViewHolder {
        TextView tvLetter;
        TextView tvName;
    }
}
