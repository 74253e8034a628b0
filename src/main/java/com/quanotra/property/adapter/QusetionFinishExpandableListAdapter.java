/*
 * Shows the results of a finished questionnaire as an expandable list. The groups are the
 * questions, with the same number, text and type icon as the answering adapter. Each option child
 * shows its label, a bar filled by how many respondents chose it, and a mark when the current user
 * picked it. No bind attaches a click listener, so the rows only display data.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.entity.ItemQuestion;
import com.quanotra.property.entity.NotifyQuestion;
import com.quanotra.property.framework.view.HorizontalProgressBarWithNumber;

import java.util.List;

/**
 * 问卷调查一查看ExpandableListAdapter
 * 
 */
public class QusetionFinishExpandableListAdapter extends BaseExpandableListAdapter {

	private List<NotifyQuestion> mList;
	private Context mContext;

	public QusetionFinishExpandableListAdapter(Context context, List<NotifyQuestion> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public ItemQuestion getChild(int groupPosition, int childPosition) {
		List<ItemQuestion> itemQuestionList = mList.get(groupPosition).getOptionList();
		return itemQuestionList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/*
	 * 当单选钮点击时回调函数点击事件获取选中的item的标签
	 */
	public interface MyRadioButtonListener {
		/**
		 * Same callback shape as the answering adapter's listener, but declared as a separate
		 * nested type of this class.
		 */
		void chooseItem(int groupPosition, int childPosition);
	}
	
	public interface MyCheckBoxButtonListener {
		void chooseItem(int groupPosition, int childPosition, Boolean isChecked);
	}

	/**
	 * Null until set through setRadioButtonListener.
	 */
	private MyRadioButtonListener radioButtonListener;

	/**
	 * Null until set through setCheckBoxButtonListener.
	 */
	private MyCheckBoxButtonListener checkBoxButtonListener;

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Uses a result layout with a label, a numbered progress bar and a choice mark instead
			// of input widgets.
			convertView = View.inflate(mContext, R.layout.item_notify_question_finish_child, null);
			holder.tv_option = (TextView) convertView.findViewById(R.id.tv_option);
			holder.hp_progress = (HorizontalProgressBarWithNumber) convertView.findViewById(R.id.hp_progress);
			holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		ItemQuestion question = getChild(groupPosition, childPosition);
		// The question type is used here only to choose which mark icon to show.
		String type = getGroup(groupPosition).getQuesType();
		holder.tv_option.setText(new StringBuilder(String.valueOf(question.getOptionNo())).append("、").append(question.getOptionText()).toString());
		// The bar's maximum is the option's total answer count and its progress is the count of
		// people who chose it. For example, 10 answers with 3 choosing this option fill 3/10 of
		// the bar.
		holder.hp_progress.setMax(question.getAllAnswerNum());
		holder.hp_progress.setProgress(question.getSelectedNum());
		if(TextUtils.isEmpty(new StringBuilder(String.valueOf(question.getSelectedNum())).toString())){
			holder.hp_progress.setText("0人");
		}else {
			// The label is the selected count followed by "人". For example, 3 shows as "3人".
			holder.hp_progress.setText(new StringBuilder(String.valueOf(question.getSelectedNum())).append("人").toString());
		}
		// An isSelected value of "1" marks the user's own choice. The icon is the single-choice or
		// multiple-choice mark, depending on the question type.
		if("1".equals(question.getIsSelected())) {
			if ("singleChoice".equals(type)){
				holder.iv_choose.setImageResource(R.drawable.question_single_choice_true);
			}else if ("multipleChoice".equals(type)) {
				holder.iv_choose.setImageResource(R.drawable.notify_check_true);
			}
		}else {
			// Clears the mark so a recycled row does not keep the icon of a previous option.
			holder.iv_choose.setImageBitmap(null);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ItemQuestion> itemQuestionList = mList.get(groupPosition).getOptionList();
		// The child count is the size of the option list. An empty list shows the question with no
		// result rows.
		return itemQuestionList.size();
	}

	@Override
	public NotifyQuestion getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {
		GroupViewHolder hodler;
		if (convertView == null) {
			hodler = new GroupViewHolder();
			convertView = View.inflate(mContext, R.layout.item_notify_question_group, null);
			hodler.iv_question_type = (ImageView) convertView.findViewById(R.id.iv_question_type);
			hodler.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(hodler);
		}else {
			hodler = (GroupViewHolder)convertView.getTag();
		}
		NotifyQuestion question = getGroup(groupPosition);
		if ("singleChoice".equals(question.getQuesType()))
		{
			hodler.iv_question_type.setVisibility(View.VISIBLE);
			hodler.iv_question_type.setImageResource(R.drawable.icon_single_selector);
		}else if ("multipleChoice".equals(question.getQuesType())){
			hodler.iv_question_type.setVisibility(View.VISIBLE);
			hodler.iv_question_type.setImageResource(R.drawable.icon_multiple_choice);
		}else {
			// Question types other than these two hide the icon, so a recycled group row does not
			// keep the previous icon.
			hodler.iv_question_type.setVisibility(View.GONE);
		}
		
		// Questions are numbered from 1. For example, position 0 shows "1、" followed by the
		// question text.
		hodler.tv_content.setText(new StringBuilder(String.valueOf(groupPosition+1)).append("、").append(question.getQuesText()).toString());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable, because results are only displayed.
		return false;
	}

	class ViewHolder {
		private TextView tv_option;
		private HorizontalProgressBarWithNumber hp_progress;
		private ImageView iv_choose;
	}

	class GroupViewHolder {
		private ImageView iv_question_type;
		private TextView tv_content;
	}

	public MyRadioButtonListener getRadioButtonListener() {
		return radioButtonListener;
	}

	public void setRadioButtonListener(
			MyRadioButtonListener radioButtonListener) {
		this.radioButtonListener = radioButtonListener;
	}
	
	public MyCheckBoxButtonListener getCheckBoxButtonListener() {
		return checkBoxButtonListener;
	}

	public void setCheckBoxButtonListener(
			MyCheckBoxButtonListener checkBoxButtonListener) {
		this.checkBoxButtonListener = checkBoxButtonListener;
	}
}
