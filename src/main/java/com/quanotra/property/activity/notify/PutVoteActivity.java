/*
 * Form for composing a vote, with a title, a question, a single/multiple choice switch and a list
 * of option texts kept in mList. The adapter builds every row anew and writes each edit back into
 * mList at that row's position. "Next" checks that the title, the question and every option are
 * filled, then hands them all to VotePutRangeActivity. When that screen returns RESULT_OK under
 * PUT_SUCCUSS, this one sets result 211 and closes, which makes the notice list reload.
 */
package com.quanotra.property.activity.notify;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.framework.view.ListViewForScrollView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class PutVoteActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Option texts, indexed by row position; the same list object is passed on as the extra, and
	 * the ArrayList cast holds because the field starts as an ArrayList.
	 */
	private List<String> mList = new ArrayList<String>();
	private MyAdapter adapter;
	private ListViewForScrollView list_option;
	/**
	 * Request code for the range screen; only a RESULT_OK under this code closes the form.
	 */
	private static final int PUT_SUCCUSS = 201;
	private RadioGroup rg_option_num;
	private RadioButton rb_single;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_put_vote);
		initView();
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		TextView tv_title_center = (TextView) findViewById(R.id.id_title_center);
		tv_title_center.setText("发布投票");
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$TextView(R.id.tv_title_left).setVisibility(View.VISIBLE);
		$TextView(R.id.tv_title_left).setText("取消");
		$EditText(R.id.et_vote_title);
		$EditText(R.id.et_vote_problem);
		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
		$TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
		$TextView(R.id.tv_title_ringht).setTextColor(getResources().getColor(R.color.btn_blue));
		$TextView(R.id.tv_title_ringht).setText("下一步");
		
		rg_option_num = (RadioGroup) findViewById(R.id.rg_option_num);
		rb_single = (RadioButton) findViewById(R.id.rb_single);
		list_option = (ListViewForScrollView) findViewById(R.id.list_option);
		// Two blank entries make the form start with two option rows.
		mList.add("");
		mList.add("");
		adapter = new MyAdapter();
		list_option.setAdapter(adapter);
		$LinearLayout(R.id.add_option).setOnClickListener(this);
	}
	
	/**
	 * 遍历所有控件，把输入框中的文字加入 mList
	 */
	public void traversalView(ViewGroup vg){
		int count = vg.getChildCount();
		for (int i = 0; i < count; i++){
			View view =  vg.getChildAt(i);
			if(view  instanceof android.view.ViewGroup){
			//如果view 是ViewGroup则 继续递归
				traversalView((android.view.ViewGroup) view);
			}else{
				if(view instanceof android.widget.EditText){
					String text = ((EditText)view).getText().toString();
					mList.add(text);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(RESULT_OK ==resultCode){
			switch (requestCode) {
			case PUT_SUCCUSS:
				// Passes 211 upward so the notice list reloads after a completed publish.
				setResult(211);
				finish();
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		dismissProgressDialog();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.id_title_ringht:
			String title =$EditText(R.id.et_vote_title).getText().toString();
			String problem = $EditText(R.id.et_vote_problem).getText().toString();
			// With fewer than two options the missing ones count as empty, so a single remaining
			// option fails the check.
			String option1 = mList.size() > 0 ? mList.get(0) : "";
			String option2 = mList.size() > 1 ? mList.get(1) : "";
			boolean hasEmptyOption = false;
			// Any blank option, at any position, blocks moving on.
			for (String option : mList) {
				if (TextUtils.isEmpty(option)) {
					hasEmptyOption = true;
				}
			}
			if(TextUtils.isEmpty(title)){
				showShortToast("请输入标题");
			}else if(TextUtils.isEmpty(problem)){
				showShortToast("请输入题目");
			}else if(TextUtils.isEmpty(option1) || TextUtils.isEmpty(option2) || hasEmptyOption){
				showShortToast("请输入选项完整");
			}else{
				Intent intent = new Intent(PutVoteActivity.this, VotePutRangeActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("problem", problem);
				if(rb_single.isChecked()){
					intent.putExtra("quesType", "singleChoice");
				}else{
					intent.putExtra("quesType", "multipleChoice");
				}
				intent.putStringArrayListExtra("option", (ArrayList<String>) mList);
				startActivityForResult(intent,PUT_SUCCUSS);
			}
			break;
		case R.id.add_option:
			// Adds a blank row; the adapter rebuilds the rows from mList.
			mList.add("");
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public String getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			// A fresh row is inflated on every call with no reuse, so each row's listeners are
			// bound to its current position.
			View view = View.inflate(PutVoteActivity.this,R.layout.item_vote_option, null);
			ImageView iv_reduce = (ImageView) view.findViewById(R.id.iv_reduce);
			iv_reduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing shifts later entries down; notifyDataSetChanged rebuilds the rows
					// so the positions in their listeners match mList again.
					mList.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
			EditText edit = (EditText) view.findViewById(R.id.et_vote_option);
			// The text is set before the watcher is added, so filling the row does not write back
			// into mList.
			edit.setText(mList.get(position));
			edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Keeps mList in step with typing; "next" reads the options only from mList.
					mList.set(position, s.toString());
				}
			});
			return view;
		}
	}
}
