/*
 * Shows one exam question and its options in a single view, in one of two modes. When isDo is
 * false the user answers, and radio buttons, checkboxes or a text box report each choice or text
 * change to the listener. When isDo is true the answers are read-only, and the score, status and
 * correct answer are shown. onCreateView binds the views and fills them, and refreshData later
 * reuses the same views for another question, so it only works after onCreateView.
 */
package com.quanotra.property.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.exam.ExamQuestionsActivity;
import com.quanotra.property.entity.Question;

@SuppressLint("InflateParams")
public class ExamQuestionFragment extends BaseFragmet {

	private Question question;
	private int position;
	private Boolean isDo;
	private EditText edt_question_answer;
	private TextWatcher answerWatcher;
	/**
	 * Must be set before the user taps an option or types, because the click handlers and the text
	 * watcher call it with no null check.
	 */
	private ExamQuestionsActivity.OnChooseListener listener;
	private TextView tv_title, tv_type, tv_secore, tv_status;
	private TextView tv_answer; // 回答
	private TextView tv_result;// 错误：正确答案
	private LinearLayout ll_option;
	private RadioGroup rg_option;

	public ExamQuestionFragment(int position, Question question, Boolean isDo) {
		this.question = question;
		this.isDo = isDo;
		this.position = position;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Both option containers are emptied first because setViewData only appends option views;
	 * without this the new options would follow the old ones.
	 */
	public void refreshData(int position, Question question, Boolean isDo) {
		this.position = position;
		this.question = question;
		this.isDo = isDo;
		ll_option.removeAllViews();
		rg_option.removeAllViews();
		setViewData();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.item_exam_question, null);
		tv_type = (TextView) mView.findViewById(R.id.tv_type);
		tv_title = (TextView) mView.findViewById(R.id.tv_title);
		ll_option = (LinearLayout) mView.findViewById(R.id.ll_option);
		rg_option = (RadioGroup) mView.findViewById(R.id.rg_option);
		edt_question_answer = (EditText) mView
				.findViewById(R.id.edt_question_answer);
		tv_answer = $TextView(mView, R.id.tv_answer);
		tv_result = $TextView(mView, R.id.tv_result);
		tv_status = $TextView(mView, R.id.tv_status);
		tv_secore = $TextView(mView, R.id.tv_secore);
		setViewData();
		return mView;
	}

	public void setViewData() {
		// In review mode an empty daScore shows a score of 0. The answer counts as correct only
		// when score and daScore are equal strings, e.g. "5" and "5". Otherwise the status line is
		// hidden and the right answer is shown.
		if (isDo) {
			tv_status.setVisibility(View.VISIBLE);
			tv_type.setTextColor(Color.parseColor("#999999"));
			tv_secore.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(question.getDaScore())) {
				tv_secore.setText("得分：0");
			} else {
				tv_secore.setText("得分：" + question.getDaScore());
			}
			if (!question.getScore().equals(question.getDaScore())) {
				tv_status.setVisibility(View.GONE);
				tv_status.setTextColor(Color.parseColor("#f46556"));
				// 错误：正确答案
				tv_result.setVisibility(View.VISIBLE);
				tv_result.setText("正确答案：" + question.getRightAnswer());
			} else {
				tv_status.setText("答题正确");
				tv_status.setTextColor(Color.parseColor("#6ad97d"));
			}
		} else {
			tv_type.setTextColor(Color.parseColor("#F9A678"));
		}

		// Only these three type strings change which input is visible; any other type keeps
		// whatever visibility the layout or a previous question left.
		if ("singleChoice".equals(question.getQuesType())) {
			tv_type.setText("单选题");
			rg_option.setVisibility(View.VISIBLE);
			ll_option.setVisibility(View.GONE);
			edt_question_answer.setVisibility(View.GONE);
		}
		if ("multipleChoice".equals(question.getQuesType())) {
			tv_type.setText("多选题");
			rg_option.setVisibility(View.GONE);
			ll_option.setVisibility(View.VISIBLE);
			edt_question_answer.setVisibility(View.GONE);
		}
		if ("essayQuestion".equals(question.getQuesType())) {
			tv_type.setText("问答题");
			rg_option.setVisibility(View.GONE);
			ll_option.setVisibility(View.GONE);
			if (!isDo) {
				edt_question_answer.setVisibility(View.VISIBLE);
			} else {
				tv_answer.setVisibility(View.VISIBLE);
				tv_answer.setText(question.getAnswerStr());
				edt_question_answer.setVisibility(View.GONE);
			}
		}
		// position + 1 is added as numbers before the concatenation, so index 0 gives a title
		// starting with "1.".
		tv_title.setText(position + 1 + "." + question.getQuesText() + " （"
				+ question.getScore() + "）分");
		if ("singleChoice".equals(question.getQuesType())) {
			for (int i = 0; i < question.getOptionList().size(); i++) {
				Question.Option option = question.getOptionList().get(i);
				RadioButton item = (RadioButton) View.inflate(getContext(), R.layout.item_radio_question,null);
				item.setText(option.getOptionNo() + "."
						+ option.getOptionText());
				// A value of "1" marks an option as chosen: isSelected in review mode,
				// chooseOption while answering.
				if (isDo && "1".equals(option.getIsSelected())) {
					item.setChecked(true);
				} else if (!isDo && "1".equals(option.getChooseOption())) {
					item.setChecked(true);
				}
				if (isDo) {
					item.setEnabled(false);
				}
				// The view id equals the option index inside the RadioGroup. The click reports
				// that index, captured in a local that shadows the position field.
				item.setId(i);
				final int position = i;
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.setChooseItem(position);
					}
				});
				rg_option.addView(item);
			}
		}
		if ("multipleChoice".equals(question.getQuesType())) {
			for (int i = 0; i < question.getOptionList().size(); i++) {
				Question.Option option = question.getOptionList().get(i);
				View item = View.inflate(getContext(),
						R.layout.item_ex_question_option, null);
				CheckBox cb_question = (CheckBox) item
						.findViewById(R.id.cb_question);
				if (isDo && "1".equals(option.getIsSelected())) {
					cb_question.setChecked(true);
				} else if (!isDo && "1".equals(option.getChooseOption())) {
					cb_question.setChecked(true);
				}
				if (isDo) {
					cb_question.setEnabled(false);
					cb_question.setClickable(false);

				}
				cb_question.setText(option.getOptionNo() + "."
						+ option.getOptionText());
				final int position = i;
				cb_question.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.setChooseItem(position);
					}
				});
				ll_option.addView(item);
			}
		}
		// The previous watcher is removed so that repeated refreshData calls leave only one
		// watcher, and each edit sends the full text to the listener once.
		if (answerWatcher != null) {
			edt_question_answer.removeTextChangedListener(answerWatcher);
		}
		answerWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String string = s.toString();
				listener.setEdiString(string);
			}
		};
		edt_question_answer.addTextChangedListener(answerWatcher);
	}

	public ExamQuestionsActivity.OnChooseListener getListener() {
		return listener;
	}

	public void setListener(ExamQuestionsActivity.OnChooseListener listener) {
		this.listener = listener;
	}
}
