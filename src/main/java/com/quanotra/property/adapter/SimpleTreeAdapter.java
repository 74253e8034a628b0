/*
 * Fills the rows of a tree list; TreeListViewAdapter handles flattening the nodes, expanding them
 * and clicks, and this subclass only builds and binds each row view. Each row is built in code
 * rather than inflated from a layout. It has a fixed-width marker column and a label that fills
 * the rest, and the marker shows whether a branch node is expanded.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.property.treeview.Node;
import com.quanotra.property.treeview.TreeListViewAdapter;

import java.util.List;

/**
 * 知识目录树的适配器：每行是展开标记（▸ 收起、▾ 展开，叶子节点为空）加名称，行视图在代码中创建
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

    public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel) {
        super(mTree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createItemView(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (node.isLeaf()) {
            // A leaf gets an empty marker that still takes the marker column's width, so its label
            // lines up with the labels of branch nodes.
            holder.icon.setText("");
        } else {
            holder.icon.setText(node.isExpand() ? "▾" : "▸");
        }
        holder.label.setText(node.getName());
        return convertView;
    }

    private View createItemView(ViewHolder holder) {
        // Each dp size below is turned into pixels by multiplying it by density. For example, 48
        // dp at density 2.0 gives a minimum row height of 96 px.
        float density = mContext.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setMinimumHeight((int) (48 * density));

        holder.icon = new TextView(mContext);
        holder.icon.setGravity(Gravity.CENTER);
        // Opaque mid-grey.
        holder.icon.setTextColor(0xFF666666);
        // setTextSize(float) takes sp, so the marker scales with the user's font size setting.
        holder.icon.setTextSize(16);
        layout.addView(holder.icon, new LinearLayout.LayoutParams((int) (36 * density),
                ViewGroup.LayoutParams.WRAP_CONTENT));

        holder.label = new TextView(mContext);
        // Black with alpha 0xDE, which is 222 of 255, about 87% opacity.
        holder.label.setTextColor(0xDE000000);
        holder.label.setTextSize(15);
        holder.label.setPadding(0, 0, (int) (12 * density), 0);
        // A width of 0 with weight 1 lets the label take all the width left after the 36 dp
        // marker. The right padding keeps long names 12 dp away from the edge.
        layout.addView(holder.label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return layout;
    }

    private static class ViewHolder {
        TextView icon;
        TextView label;
    }
}
