/*
 * Lists the patrol items of a renovation check, each with its name and an icon showing whether it
 * passed. Tapping the icon does not change the item. Instead it calls OnChangeQuaListner with the
 * row position and the opposite of the current state. The click calls getOnChangeQuaListner()
 * directly, so a listener must be set with setOnChangeQuaListner before any icon is tapped.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.entity.RenovaCheckItem;
import com.quanotra.property.entity.RenovaCheckItem.PatrolItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RenoCheItemAdapter extends BaseAdapter {
    private List<PatrolItem> patrolItemList;
    private Context context;
    private Map<Integer,Boolean> chooseMap = new HashMap<Integer,Boolean>();
    private OnChangeQuaListner onChangeQuaListner;

    public RenoCheItemAdapter(Context context, List<PatrolItem> patrolItemList) {
        this.context = context;
        this.patrolItemList = patrolItemList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never called for it.
        return patrolItemList != null ? patrolItemList.size() : 0;
    }

    @Override
    public RenovaCheckItem.PatrolItem getItem(int position) {
        return patrolItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(null == convertView) {
            ViewHolder holder = new ViewHolder();
            // Inflates with the parent so the row gets the parent's layout params, and passes
            // false so the ListView attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_renova_check,parent,false);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.cb_if_erro = (ImageView) convertView.findViewById(R.id.cb_if_erro);
            convertView.setTag(holder);
        }
        // The holder is read from the tag on both paths, whether the view is new or recycled.
        ViewHolder holder=(ViewHolder) convertView.getTag();
        final PatrolItem item = getItem(position);
        holder.tv_name.setText(item.getItemDefName());

        item.getIfQualified();
        // Only "1" counts as qualified. Any other value, including null, shows the not-qualified
        // icon.
        if("1".equals(item.getIfQualified())){
            holder.cb_if_erro.setImageResource(R.drawable.icon_check_pro_true);
        }else {
            holder.cb_if_erro.setImageResource(R.drawable.icon_check_pro_false);
        }
        holder.cb_if_erro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Reports the inverse state: "1" sends false and anything else sends true. For
               // example, an item with ifQualified "0" reports (position, true).
               if ("1".equals(item.getIfQualified())){
                   getOnChangeQuaListner().change(position, false);
               }else {
                   getOnChangeQuaListner().change(position, true);
               }
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView tv_name;
        private ImageView cb_if_erro;
    }

    /**
     * 改变是否合格监听
     */
    public interface OnChangeQuaListner {
        /**
         * position indexes the list given to the constructor, and isQualified is the state the tap
         * asks for.
         */
        void change(int position,Boolean isQualified);
    }

    public OnChangeQuaListner getOnChangeQuaListner() {
        return onChangeQuaListner;
    }

    public void setOnChangeQuaListner(OnChangeQuaListner onChangeQuaListner) {
        this.onChangeQuaListner = onChangeQuaListner;
    }
}
