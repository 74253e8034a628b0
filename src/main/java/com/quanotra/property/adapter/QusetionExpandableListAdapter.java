/*
 * Shows a questionnaire as an expandable list. Each NotifyQuestion is a group that shows its
 * number, its text and a type icon. Each of its ItemQuestion options is a child, drawn as a radio
 * button for "singleChoice" or a checkbox for "multipleChoice". On every bind the checked state is
 * read from the option's getIsChoose, and the adapter never changes it. A click changes no data
 * here; it only passes the group and child positions to the listeners set through
 * setRadioButtonListener or setCheckBoxButtonListener.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.entity.ItemQuestion;
import com.quanotra.property.entity.NotifyQuestion;

import java.util.List;

/**
 * 问卷调查ExpandableListAdapter
 * 
 */
public class QusetionExpandableListAdapter extends BaseExpandableListAdapter {

	private List<NotifyQuestion> mList;
	private Context mContext;

	public QusetionExpandableListAdapter(Context context, List<NotifyQuestion> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public ItemQuestion getChild(int groupPosition, int childPosition) {
		// The options come from the question's getOptionList. childPosition must be below that
		// list's size, which is what getChildrenCount reports.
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
		 * Called with the group and child positions of the radio button that was tapped.
		 */
		void chooseItem(int groupPosition, int childPosition);
	}
	
	public interface MyCheckBoxButtonListener {
		/**
		 * isChecked is the option's checked state as it was bound from the model, not the state
		 * after the tap.
		 */
		void chooseItem(int groupPosition, int childPosition, Boolean isChecked);
	}

	/**
	 * Null until set. While a listener is null, clicks of its kind do nothing.
	 */
	private MyRadioButtonListener radioButtonListener;

	private MyCheckBoxButtonListener checkBoxButtonListener;

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_notify_question_child, null);
			holder.rb_question = (RadioButton) convertView.findViewById(R.id.rb_question);
			holder.cb_question = (CheckBox) convertView.findViewById(R.id.cb_question);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		ItemQuestion question = getChild(groupPosition, childPosition);
		
		// The question type decides which of the two widgets is shown. A recycled row contains
		// both, so each branch sets the visibility of both.
		String type = getGroup(groupPosition).getQuesType();
		if ("singleChoice".equals(type)){
			holder.rb_question.setVisibility(View.VISIBLE);
			holder.cb_question.setVisibility(View.GONE);
			// The label is optionNo, then "、", then optionText. For example, 1 and "Yes" give
			// "1、Yes".
			holder.rb_question.setText(new StringBuilder(String.valueOf(question.getOptionNo())).append("、").append(question.getOptionText()).toString());
			holder.rb_question.setChecked(question.getIsChoose());
			// This is a click listener, not a checked-change listener, so the setChecked call
			// above fires no callback while the row is being bound.
			holder.rb_question.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (radioButtonListener != null) {
						radioButtonListener.chooseItem(groupPosition, childPosition);
					}
				}
			});
		}else if ("multipleChoice".equals(type)) {
			holder.rb_question.setVisibility(View.GONE);
			holder.cb_question.setVisibility(View.VISIBLE);
			holder.cb_question.setChecked(question.getIsChoose());
			// Read once, right after setChecked, so it equals question.getIsChoose(). The listener
			// reports this captured value even though the box itself toggles when tapped.
			final Boolean isChecked = holder.cb_question.isChecked();
			holder.cb_question.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkBoxButtonListener != null) {
						checkBoxButtonListener.chooseItem(groupPosition, childPosition,isChecked);
					}
				}
			});
			holder.cb_question.setText(new StringBuilder(String.valueOf(question.getOptionNo())).append("、").append(question.getOptionText()).toString());
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the size of the option list. An empty list gives a question with no
		// rows under it.
		List<ItemQuestion> itemQuestionList = mList.get(groupPosition).getOptionList();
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
		// Question types other than these two hide the icon, so a recycled group row does not keep
		// the previous icon.
		if ("singleChoice".equals(question.getQuesType()))
		{
			hodler.iv_question_type.setVisibility(View.VISIBLE);
			hodler.iv_question_type.setImageResource(R.drawable.icon_single_selector);
		}else if ("multipleChoice".equals(question.getQuesType())){
			hodler.iv_question_type.setVisibility(View.VISIBLE);
			hodler.iv_question_type.setImageResource(R.drawable.icon_multiple_choice);
		}else {
			hodler.iv_question_type.setVisibility(View.GONE);
		}
		
		// Questions are numbered from 1. For example, position 0 with text "Age?" shows "1、Age?".
		hodler.tv_content.setText(new StringBuilder(String.valueOf(groupPosition+1)).append("、").append(question.getQuesText()).toString());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable. Input is handled by the click listeners on the radio buttons
		// and checkboxes.
		return false;
	}

	class ViewHolder {
		private RadioButton rb_question;
		private CheckBox cb_question;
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
