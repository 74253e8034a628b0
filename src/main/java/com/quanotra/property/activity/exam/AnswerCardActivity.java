/*
 * Shows an answer sheet with one numbered cell per question of the exam passed in the "question"
 * extra, coloured by its state, and lets the user jump to a question. initView reads the question
 * list and the "isRead" flag, then MyAdapter draws its cells from that shared list. In read mode
 * the alternate legend row ll_dot2 replaces ll_dot1. Tapping a cell hands the zero-based position
 * back to the caller as a string under result code 11 and closes the screen, so the caller has to
 * start this screen for a result to receive it.
 */
package com.quanotra.property.activity.exam;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ExamQusetion;
import com.quanotra.property.entity.Question;

import java.util.List;

/**
 * 
 * 答题卡
 * 
 */
@SuppressLint("ViewHolder")
public class AnswerCardActivity extends BaseActivity implements View.OnClickListener {

	
	/**
	 * Questions shown in the grid; filled once in initView and read by MyAdapter on every draw, so
	 * it must be set before the adapter is attached.
	 */
	private List<Question> infQuesList;
	private Boolean isRead;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_answer_card);
		initView();
	}

	private void initView() {
		ExamQusetion examQusetion = (ExamQusetion) getIntent().getExtras().getSerializable("question");
		infQuesList = examQusetion.getInfQuesList();
		// Defaults to false when the caller passes no flag, which gives the answered/unanswered
		// view instead of the marked right/wrong view.
		isRead = getIntent().getBooleanExtra("isRead", false);
		if(isRead){
			$LinearLayout(R.id.ll_dot2).setVisibility(View.VISIBLE);
			$LinearLayout(R.id.ll_dot1).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.id_title_center)).setText("答题卡");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);


		GridView gv_answer_card = (GridView) findViewById(R.id.gv_answer_card);
		$TextView(R.id.tv_total).setText("共"+infQuesList.size()+"题");
		gv_answer_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position is sent as text and is zero-based: the third cell sends "2" even
				// though it is labelled 3.
				intent.putExtra("position", String.valueOf(position));
				setResult(11, intent);
				finish();
			}
		});
		gv_answer_card.setAdapter(new MyAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return infQuesList.size();
		}

		@Override
		public Question getItem(int position) {
			return infQuesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(AnswerCardActivity.this, R.layout.item_answer, null);
				holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Question question = infQuesList.get(position);
			// A question counts as answered when any option has chooseOption "1", or, for an essay
			// question, when its answer text is non-empty.
			Boolean isTrue = false ;
			for (int i = 0; i < question.getOptionList().size(); i++) {
				if ("1".equals(question.getOptionList().get(i).getChooseOption())) {
					isTrue = true ;
					break;
				}
			}
			if("essayQuestion".equals(question.getQuesType())){
				if(!TextUtils.isEmpty(question.getAnswer())){
					isTrue = true ;
				}
			}
			// Label is one-based, so position 0 shows 1.
			holder.tv_text.setText(String.valueOf(position+1));
			if (isTrue) {
				holder.tv_text.setBackgroundResource(R.drawable.dot_answer_qusetion_shape);
			}else{
				holder.tv_text.setBackgroundResource(R.drawable.dot_undo_qusetion_shape);
			}
			// Later backgrounds overwrite earlier ones: the signed marker beats
			// answered/unanswered, and in read mode the right/wrong marker beats both.
			if("1".equals(question.getSign()))
				holder.tv_text.setBackgroundResource(R.drawable.dot_sign_qusetion_shape);
			if (isRead) {
				// In read mode a cell is drawn as right only when getDaScore equals getScore by
				// equals(); any other value is drawn as a mistake.
				if(question.getDaScore().equals(question.getScore()))
					holder.tv_text.setBackgroundResource(R.drawable.dot_answer_qusetion_shape);
				else
					holder.tv_text.setBackgroundResource(R.drawable.dot_answer_mistake_shape);
			}
			return convertView;
		}

	}

	class ViewHolder {
		private TextView tv_text;
	}
}
