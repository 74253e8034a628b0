/*
 * Base adapter for a tree shown in a ListView. The beans passed in are turned into Nodes by
 * reading each bean's id, parent id and name through its getters (getId or get_id, getParentId
 * or getPid, getName or getLabel). A bean whose parent id matches no other bean is a root. Only
 * the roots and the children of expanded nodes are shown. Tapping a node with children expands
 * or collapses it; tapping a leaf reports it to the OnTreeNodeClickListener.
 */
package com.quanotra.property.treeview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class TreeListViewAdapter<T> extends BaseAdapter {

    /**
     * 点击叶子节点时回调
     */
    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    protected final Context mContext;
    /** All nodes, each parent before its children, siblings in input order. */
    private final List<Node> mAllNodes = new ArrayList<Node>();
    /** Nodes currently shown. */
    private final List<Node> mVisibleNodes = new ArrayList<Node>();
    private OnTreeNodeClickListener mListener;

    /**
     * @param defaultExpandLevel nodes above this level start expanded (0 shows only the roots)
     */
    public TreeListViewAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel) {
        mContext = context;
        buildTree(datas, defaultExpandLevel);
        refreshVisible();
        mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - ((ListView) parent).getHeaderViewsCount();
                if (index < 0 || index >= mVisibleNodes.size()) {
                    return;
                }
                Node node = mVisibleNodes.get(index);
                if (node.isLeaf()) {
                    if (mListener != null) {
                        mListener.onClick(node, index);
                    }
                } else {
                    node.setExpand(!node.isExpand());
                    refreshVisible();
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mVisibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = mVisibleNodes.get(position);
        View view = getConvertView(node, position, convertView, parent);
        // 按层级缩进
        int indent = (int) (node.getLevel() * 24 * mContext.getResources().getDisplayMetrics().density);
        view.setPadding(indent, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        return view;
    }

    /**
     * 创建或复用一行视图；缩进由本类设置（左内边距）
     */
    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    private void buildTree(List<T> datas, int defaultExpandLevel) {
        Map<String, Node> byId = new LinkedHashMap<String, Node>();
        List<Node> nodes = new ArrayList<Node>();
        if (datas != null) {
            for (T bean : datas) {
                Node node = new Node(read(bean, "getId", "get_id"), read(bean, "getParentId", "getPid", "getpId"),
                        read(bean, "getName", "getLabel"));
                nodes.add(node);
                if (node.getId() != null && !byId.containsKey(node.getId())) {
                    byId.put(node.getId(), node);
                }
            }
        }
        List<Node> roots = new ArrayList<Node>();
        for (Node node : nodes) {
            Node parent = node.getpId() == null ? null : byId.get(node.getpId());
            if (parent == null || parent == node) {
                roots.add(node);
            } else {
                node.setParent(parent);
                parent.getChildren().add(node);
            }
        }
        for (Node root : roots) {
            addInOrder(root, 0, defaultExpandLevel);
        }
    }

    private void addInOrder(Node node, int level, int defaultExpandLevel) {
        node.setLevel(level);
        node.setExpand(level < defaultExpandLevel);
        mAllNodes.add(node);
        for (Node child : node.getChildren()) {
            addInOrder(child, level + 1, defaultExpandLevel);
        }
    }

    /**
     * 可见节点：根节点，以及所有祖先都已展开的节点
     */
    private void refreshVisible() {
        mVisibleNodes.clear();
        for (Node node : mAllNodes) {
            boolean visible = true;
            for (Node p = node.getParent(); p != null; p = p.getParent()) {
                if (!p.isExpand()) {
                    visible = false;
                    break;
                }
            }
            if (visible) {
                mVisibleNodes.add(node);
            }
        }
    }

    /**
     * 调用 bean 的第一个存在的无参方法，返回其结果的字符串形式（null 仍为 null）
     */
    private static String read(Object bean, String... methodNames) {
        for (String name : methodNames) {
            try {
                Method method = bean.getClass().getMethod(name);
                Object value = method.invoke(bean);
                return value == null ? null : String.valueOf(value);
            } catch (NoSuchMethodException e) {
                // try the next name
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot read " + name + " of " + bean.getClass().getName(), e);
            }
        }
        return null;
    }
}
