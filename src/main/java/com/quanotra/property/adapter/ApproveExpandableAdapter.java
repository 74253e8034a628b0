/*
 * Drives an expandable list of approval steps where each group row is one Approve record and its
 * children are that record's Attach entries. Row views are recycled, and the views found in each
 * row are cached in a holder stored in the view's tag. A step whose node status is "wait" shows a
 * pending panel. When ApproveDetailsActivity.isMyInitiate is set, that panel also shows a remind
 * button that reports the group position through the registered OnRemaindListener. Tapping an
 * attachment passes its URL to the system viewer, and tapping an image opens ImageShowActivity at
 * that index.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotra.property.R;
import com.quanotra.property.activity.approve.ApproveDetailsActivity;
import com.quanotra.property.activity.pub.ImageShowActivity;
import com.quanotra.property.entity.Approve;
import com.quanotra.property.entity.Attach;

import java.util.List;

public class ApproveExpandableAdapter extends BaseExpandableListAdapter{

	private ApproveDetailsActivity mContext;
	private List<Approve> listOfApprove;
	
	/**
	 * The context must be an ApproveDetailsActivity, because any other Context makes the cast
	 * throw ClassCastException. The list is stored as given, so the caller owns it and must call
	 * notifyDataSetChanged after changing it.
	 */
	public ApproveExpandableAdapter(Context mContext, List<Approve> mList) {
		this.mContext = (ApproveDetailsActivity) mContext;
		this.listOfApprove = mList;
	}

	@Override
	public Attach getChild(int groupPosition, int childPosition) {
		return listOfApprove.get(groupPosition).getAttachs().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * A null convertView is inflated and gets a new holder; otherwise the holder is read back from
	 * the tag, so only the name text and the click listener are rebound for each position.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holde;
		if (convertView == null) {
			holde = new ChildViewHolder();
			convertView = View.inflate(mContext, R.layout.item_approve_process_child, null);
			holde.tv_appendix_name = (TextView) convertView.findViewById(R.id.tv_appendix_name);
			convertView.setTag(holde);
		} else {
			holde = (ChildViewHolder) convertView.getTag();
		}
		final Attach attach = getChild(groupPosition, childPosition);
		holde.tv_appendix_name.setText(attach.getFjName());
		// The listener is replaced on every bind, so a recycled row always opens the attachment it
		// now shows, not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends an implicit VIEW intent with the attachment URL as its data, so the system
				// picks the app that opens it.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(attach.getFjUrl());
				intent.setData(content_url);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listOfApprove.get(groupPosition).getAttachs().size();
	}

	@Override
	public Approve getGroup(int groupPosition) {
		return listOfApprove.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return listOfApprove.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * The dot image, the comment visibility and the pending-panel visibility are set on both
	 * branches of each check, because the row may be a recycled view left in another step's state.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder hodler;
		if (convertView == null) {
			hodler = new GroupViewHolder();
			convertView = View.inflate(mContext, R.layout.item_approve_process_group, null);
			hodler.iv_head_dot = (ImageView) convertView.findViewById(R.id.iv_head_dot);
			hodler.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			hodler.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			hodler.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
			hodler.tv_details_content = (TextView) convertView.findViewById(R.id.tv_details_content);
			hodler.gv_image_list = (GridView) convertView.findViewById(R.id.gv_image_list);
			hodler.tv_no_content = (TextView) convertView.findViewById(R.id.tv_no_content);
			hodler.ll_no_deal = (LinearLayout) convertView.findViewById(R.id.ll_no_deal);
			hodler.ll_remind = (LinearLayout) convertView.findViewById(R.id.ll_remind);
			hodler.tv_result = (TextView) convertView.findViewById(R.id.tv_result);
			convertView.setTag(hodler);
		} else {
			hodler = (GroupViewHolder) convertView.getTag();
		}
		final Approve approve = (Approve) getGroup(groupPosition);
		
		hodler.tv_result.setText(approve.getApproveResult());
		hodler.tv_name.setText(approve.getApproveUserName());
		hodler.tv_time.setText(approve.getApproveDate());
		hodler.tv_position.setText(approve.getApproveStage());
		// A new PublicImageListAdapter is built on each bind from this step's image list.
		hodler.gv_image_list.setAdapter(new PublicImageListAdapter(approve.getImageAttachs(), mContext,42));
		
		if ("wait".equals(approve.getNodeStatus())) {
			hodler.iv_head_dot.setImageResource(R.drawable.icon_dot_double_undo);
		} else {
			hodler.iv_head_dot.setImageResource(R.drawable.icon_dot_double);
		}
		
		// The handler captures this row's Approve, so the tapped position indexes its image list.
		// The size check keeps an empty list from launching the viewer.
		hodler.gv_image_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (approve.getImageAttachs().size() > 0) {	
					Intent intent = new Intent(mContext,ImageShowActivity.class);
					intent.putStringArrayListExtra("imgUrl", approve.getImageAttachs());
					intent.putExtra("position", position);
					mContext.startActivity(intent);
				}
			}
		});
		
		// A pending step hides the comment and shows the pending panel. The remind button appears
		// only while the static ApproveDetailsActivity.isMyInitiate flag is true.
		if ("wait".equals(approve.getNodeStatus())) {
			hodler.tv_details_content.setVisibility(View.GONE);
			hodler.ll_no_deal.setVisibility(View.VISIBLE);
			if (ApproveDetailsActivity.isMyInitiate) {
				hodler.ll_remind.setVisibility(View.VISIBLE);
				hodler.ll_remind.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reminding is offered only while getRemainGone returns "0". Any other
						// value shows a toast instead, and with no listener registered the tap
						// does nothing.
						if ("0".equals(approve.getRemainGone())) {//如果能提醒
							if (onRemaindListener != null) 
								onRemaindListener.onRemaind(groupPosition);
						}else{
							Toast.makeText(mContext, "已提醒", 0).show();
						}
					}
				});
			} else {
				hodler.ll_remind.setVisibility(View.GONE);
			}
		} else {
			// A finished step shows the comment only when it is non-empty, so an empty or null
			// comment leaves no blank gap.
			hodler.tv_details_content.setText(approve.getApproveComment());
			if (!TextUtils.isEmpty(approve.getApproveComment())) {
				hodler.tv_details_content.setVisibility(View.VISIBLE);	
			}else{
				hodler.tv_details_content.setVisibility(View.GONE);
			}
			hodler.ll_no_deal.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Ids are plain positions and shift when the list changes, so false tells the list not to rely
	 * on them.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Children are not selectable through the list. Their taps are handled by the click listener
	 * set on each child view.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	private OnRemaindListener onRemaindListener;
	
	/**
	 * Callback for the remind button. It receives the group position of the pending step, which
	 * indexes the adapter's list.
	 */
	public interface OnRemaindListener {
		void onRemaind(int groupPosition); //提醒
	}

	public OnRemaindListener getOnRemaindListener() {
		return onRemaindListener;
	}

	public void setOnRemaindListener(OnRemaindListener onRemaindListener) {
		this.onRemaindListener = onRemaindListener;
	}

	/**
	 * Caches the views of a group row so that recycling avoids repeated findViewById calls.
	 */
	class GroupViewHolder{
		private ImageView iv_head_dot;
		private TextView tv_name,tv_time,tv_position,tv_details_content,tv_no_content,tv_result;
		private LinearLayout ll_no_deal;
		private LinearLayout ll_remind;
		private GridView gv_image_list;
	}
	
	class ChildViewHolder{
		private TextView tv_appendix_name;
	}
}
