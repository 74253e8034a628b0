/*
 * Shows the questionnaire attached to a notification. On start it fetches the questions and splits
 * them into choice questions, shown in an always-expanded ExpandableListView, and essay questions,
 * shown in a ListView through EssayAdapter. The server flag then decides whether the user can
 * answer or only sees finished answers. Answers live on the question objects themselves: adapter
 * listeners set option isChoose flags, and essay text watchers set answerStr. submitQuestion reads
 * those back to build the request. Both requests go through TextHandler with a request code, which
 * onTextSuccess switches on.
 */
package com.quanotra.property.activity.notify;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.adapter.QusetionExpandableListAdapter;
import com.quanotra.property.adapter.QusetionFinishExpandableListAdapter;
import com.quanotra.property.entity.ItemQuestion;
import com.quanotra.property.entity.NotifyQuestion;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知答卷
 */
public class QuestionnaireActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Group list of choice questions; every group is expanded after the adapter is set, and a
	 * collapse is undone at once.
	 */
	private ExpandableListView lv_question;
	/**
	 * Non-essay questions in server order. Both question adapters, validation and submit share
	 * this list; the options' isChoose flags hold the user's selections.
	 */
	private List<NotifyQuestion> mQuestionList = new ArrayList<>();
	private QusetionExpandableListAdapter adapter;
	private List<NotifyQuestion> mAllList;
	/**
	 * Request codes given to TextHandler and passed back to onTextSuccess and onTextFailure, so
	 * one callback can tell the two responses apart.
	 */
	private static final int GET_NOTIFY_QUERSTION_CODE = 1;// 获取通知问题
	private static final int GET_NOTIFY_COMMIT_ANSWER_CODE = 2;//提交答案
	/**
	 * Read from the intent; "custNotify" adds notifyKind to the fetch and always selects the
	 * read-only view.
	 */
	private String notifyType;//通知类型

	private ScrollView myScroll;
	private ListView lv_essay_list;
	/**
	 * Questions whose quesType is "essayQuestion"; answerStr is filled from each row's EditText.
	 */
	private List<NotifyQuestion> mEssayList = new ArrayList<>();
	/**
	 * "false" selects the answerable view; any other value, including null, selects the finished
	 * view.
	 */
	private String isDeal;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionnaire);
		initView();
	}

	private void initView() {
		notifyType = getIntent().getStringExtra("notifyType");
		((TextView) findViewById(R.id.id_title_center)).setText("通知答卷");
		((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		
		myScroll = (ScrollView) findViewById(R.id.myScroll);
		$Button(R.id.btn_submit).setOnClickListener(this);
		
		$TextView(R.id.tv_time).setText(getIntent().getStringExtra("time"));
		$TextView(R.id.tv_question_title).setText(getIntent().getStringExtra("title"));
		lv_question = (ExpandableListView) findViewById(R.id.lv_question);
		lv_essay_list = $ListView(R.id.lv_essay_list);
		// Collapsing is undone immediately, so the user cannot hide a question's options.
		lv_question.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				lv_question.expandGroup(groupPosition);
			}
		});
		initData();
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The lists are cleared before initView fetches again, because onTextSuccess appends to
        // them and would otherwise show every question twice. The scroll area and submit button
        // stay hidden until the new response decides the mode.
        this.mEssayList.clear();
        mQuestionList.clear();
        myScroll.setVisibility(View.GONE);
        $Button(R.id.btn_submit).setVisibility(View.GONE);
        initView();
    }

	private void initData() {
		// The dialog is dismissed in both onTextSuccess and onTextFailure, whichever request
		// finishes.
		showProgressDialog("");
		RequestParams baseRequestParams = HttpClientUtils.getBaseRequestParams(this);
		baseRequestParams.put("tokenId", APPCache.user.getTokenId());
		// The notification id goes as simpleParam; for custNotify, simpleArgs also carries
		// notifyKind "CustNotify".
		baseRequestParams.put("simpleParam",getIntent().getStringExtra("notifyId"));
		if("custNotify".equals(notifyType)){
			JsonParam jp = new JsonParam();
			jp.put("notifyKind", "CustNotify");
			baseRequestParams.put("simpleArgs",jp);
		}
		HttpClientUtils.newClient().post("https://api.property.example/rest/wy/work/notify/getQuesInfo",baseRequestParams,
				new TextHandler(GET_NOTIFY_QUERSTION_CODE,this));

	}


	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		// Handles failures of both the fetch and the submit with the same toast.
		super.onTextFailure(requestCode, headers, responseString, throwable);
		dismissProgressDialog();
		showShortToast("加载失败");
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		dismissProgressDialog();
		Gson gson = new Gson();
		switch (requestCode) {
		case GET_NOTIFY_QUERSTION_CODE:	
			ResultList<NotifyQuestion> resultQuestion = gson.fromJson(responseString, new TypeToken<ResultList<NotifyQuestion>>() {}.getType());
			if (resultQuestion.getResultCode() == 1) {
				myScroll.setVisibility(View.VISIBLE);
				mAllList = resultQuestion.getResultList();
				// A non-empty otherMsg replaces the title that came from the intent.
				if(!TextUtils.isEmpty(resultQuestion.getOtherMsg())){
					$TextView(R.id.tv_question_title).setText(resultQuestion.getOtherMsg());
				}
				NotifyQuestion resultEntity = resultQuestion.getResultEntity();
				if(!TextUtils.isEmpty(resultEntity.getSimpleContent())){
					$TextView(R.id.tv_question_content).setVisibility(View.VISIBLE);
					$TextView(R.id.tv_question_content).setText(resultEntity.getSimpleContent());
				}
				// Splits the list in one pass and keeps server order within each group.
				for (int i = 0; i < mAllList.size(); i++) {
					if("essayQuestion".equals(mAllList.get(i).getQuesType())){
						mEssayList.add(mAllList.get(i));
					}else{
						mQuestionList.add(mAllList.get(i));
					}

				}
				if("custNotify".equals(notifyType)){
					isDeal = "true";
				}else{
					// For other notification types, resultMsg carries "true" or "false" for
					// whether the questionnaire is already done.
					isDeal = resultQuestion.getResultMsg();
				}

				if(mEssayList.size() > 0){
					// The choice-question count is passed as the start number so essay numbering
					// continues the list. For example, with 3 choice questions the first essay is
					// shown as 4.
					lv_essay_list.setAdapter(new EssayAdapter(
							mQuestionList.size(), isDeal));
				}
				if("false".equals(isDeal)){
					$TextView(R.id.tv_finish).setVisibility(View.GONE);
					// Answerable mode: listeners write selections straight into mQuestionList and
					// redraw.
					adapter = new QusetionExpandableListAdapter(this, mQuestionList);
					adapter.setRadioButtonListener(new QusetionExpandableListAdapter.MyRadioButtonListener() {
						@Override
						public void chooseItem(int groupPosition, int childPosition) {
							// Single choice: only childPosition ends up chosen. With options 0–3
							// and a click on 2, only index 2 is true and the rest are cleared.
							for (int i = 0; i < mQuestionList.get(groupPosition).getOptionList().size(); i++) {
								if(i == childPosition){
									mQuestionList.get(groupPosition).getOptionList().get(i).setIsChoose(true);
								}else {
									mQuestionList.get(groupPosition).getOptionList().get(i).setIsChoose(false);
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
					adapter.setCheckBoxButtonListener(new QusetionExpandableListAdapter.MyCheckBoxButtonListener() {
						@Override
						public void chooseItem(int groupPosition, int childPosition, Boolean isChecked) {
							// Multiple choice: only the clicked option's flag changes; other
							// options keep theirs.
							if(isChecked){
								mQuestionList.get(groupPosition).getOptionList().get(childPosition).setIsChoose(false);
							}else{
								mQuestionList.get(groupPosition).getOptionList().get(childPosition).setIsChoose(true);
							}
							adapter.notifyDataSetChanged();
						}
					});
					lv_question.setAdapter(adapter);
					// Groups start collapsed after setAdapter, so each is expanded here.
					for (int i = 0; i < mQuestionList.size(); i++) {
						lv_question.expandGroup(i);
					}
					$Button(R.id.btn_submit).setVisibility(View.VISIBLE);
				}else {
					// Finished mode shows answers through the finish adapter and hides submit.
					$TextView(R.id.tv_finish).setVisibility(View.VISIBLE);
					QusetionFinishExpandableListAdapter finishAdapter = new QusetionFinishExpandableListAdapter(this, mQuestionList);
					lv_question.setAdapter(finishAdapter);
					for (int i = 0; i < mQuestionList.size(); i++) {
						lv_question.expandGroup(i);
					}
					$Button(R.id.btn_submit).setVisibility(View.GONE);
				}
			}else{
				// Result code -3 broadcasts ACTION_LINKLIST with tab "close" and closes this
				// screen; the submit branch does the same.
				if (-3 == resultQuestion.getResultCode()) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(resultQuestion.getResultMsg());
				}
			}
			break;
			case GET_NOTIFY_COMMIT_ANSWER_CODE:
				// Only the result code and message are read, so the list element type is left as a
				// wildcard.
				ResultList<?> commitResult = gson.fromJson(responseString,new TypeToken<ResultList<?>>() {}.getType());
				if (commitResult.getResultCode() == 1) {
					showShortToast("提交成功！！");
					// Opens a new copy of this screen with the same time, title and notifyId so
					// the questionnaire is fetched again. Result code 211 is set for the caller
					// before finishing.
					Intent intent = new Intent(this,QuestionnaireActivity.class);
					intent.putExtra("time", getIntent().getStringExtra("time"));
					intent.putExtra("title", getIntent().getStringExtra("title"));
					intent.putExtra("notifyId", getIntent().getStringExtra("notifyId"));
					startActivityForResult(intent, 0);
					setResult(211);
					finish();
				}
				else {
					if (-3 == commitResult.getResultCode()) {
						Intent intent = new Intent("ACTION_LINKLIST");
						intent.putExtra("tab", "close");
						sendBroadcast(intent);
						finish();
					} else {
						showShortToast(commitResult.getResultMsg());
					}
				}
			break;
		}
	}
	
	/**
	 * Builds answerEntity {notifyId, answerValList} from the in-memory flags and text. Only
	 * questions typed multipleChoice or singleChoice are sent from mQuestionList; other types are
	 * skipped.
	 */
	public void submitQuestion() {
		showProgressDialog("");
		RequestParams baseRequestParams = HttpClientUtils.getBaseRequestParams(this);
		baseRequestParams.put("tokenId", APPCache.user.getTokenId());
		
		JsonParam answerEntity = new JsonParam();
		answerEntity.put("notifyId", getIntent().getStringExtra("notifyId"));
		
		JSONArray answerValList = new JSONArray();
		for (int i = 0; i < mQuestionList.size(); i++) {
			NotifyQuestion question = mQuestionList.get(i);
			if("multipleChoice".equals(question.getQuesType()) || "singleChoice".equals(question.getQuesType())){
				String optionId = "";
				JSONObject answer = new JSONObject();
				for (ItemQuestion item : question.getOptionList()) {
					if(item.getIsChoose()){
						// Joins chosen option ids in list order with commas. For example, if A and
						// C are chosen the result is "A,C"; if none are chosen it is "".
						if(TextUtils.isEmpty(optionId)){
							optionId = item.getOptionId();
						}else {
							optionId = optionId +","+ item.getOptionId();
						}
					}
				}
				try {
					answer.put("quesId",question.getQuesId());
					answer.put("optionId",optionId);
				}catch (JSONException e){
					e.printStackTrace();
				}
				answerValList.put(answer);
			}
		}
		// Essay answers are sent as quesValue, holding the text collected by EssayAdapter's
		// watchers.
		for (int i = 0; i < mEssayList.size(); i++) {
			NotifyQuestion question = mEssayList.get(i);
			JSONObject answer = new JSONObject();
			try {
				answer.put("quesId",question.getQuesId());
				answer.put("quesValue",question.getAnswerStr());
			}catch (JSONException e){
				e.printStackTrace();
			}
			answerValList.put(answer);
		}

		answerEntity.put("answerValList", answerValList);
		baseRequestParams.put("answerEntity",answerEntity);

		HttpClientUtils.newClient().post("https://api.property.example/rest/wy/work/notify/commitAnswer",baseRequestParams, new TextHandler(GET_NOTIFY_COMMIT_ANSWER_CODE,this));	
	}

	@Override
	public void onClick(View v) {
	  switch (v.getId()) {
		case R.id.btn_submit:
  		// Submit runs only when every choice question has at least one chosen option and every
  		// essay has non-empty text; otherwise a toast blocks it.
  		Boolean isAllChooseTrue = true;
  		Boolean isEssayTrue = true;
  		// Stops at the first choice question with nothing chosen.
  		for (NotifyQuestion ques : mQuestionList) {
			Boolean isChoose = false;
			for (ItemQuestion item : ques.getOptionList()) {
				if(item.getIsChoose()){
					isChoose = true;
					break;
				}
			}
			if(!isChoose){
				isEssayTrue = false;
				break;
			}
		}
  		for (NotifyQuestion ques : mEssayList) {
			if(TextUtils.isEmpty(ques.getAnswerStr())){
				isEssayTrue = false;
				break;
			}
		}
  		if(isAllChooseTrue && isEssayTrue ){
  			submitQuestion();
  		}else{
  			showShortToast("您还有未完成题目，不能提交！");
  		}
		break;
		case R.id.id_title_left:
			finish();
			break;
	}
	}

	
	/**
	 * Reads mEssayList directly. startPositon offsets the shown numbers, and isFinish "true" swaps
	 * the EditText for a read-only text of the stored answer.
	 */
	class EssayAdapter extends BaseAdapter{
		private int startPositon;
		private String isFinish;
		public EssayAdapter(int startPositon,String isFinish) {
			this.startPositon = startPositon;
			this.isFinish = isFinish;
		}
		@Override
		public int getCount() {
			return mEssayList.size();
		}

		@Override
		public NotifyQuestion getItem(int position) {
			return mEssayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused through the ViewHolder kept in the view's tag, so findViewById runs
			// only when a row is first inflated.
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(QuestionnaireActivity.this, R.layout.item_notify_essay_question, null);
				holder.tv_question = (TextView) convertView.findViewById(R.id.tv_question);
				holder.edt_question_answer = (EditText) convertView.findViewById(R.id.edt_question_answer);
				holder.tv_finish_content = (TextView) convertView.findViewById(R.id.tv_finish_content);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			final NotifyQuestion question = getItem(position);
			// The number is startPositon + 1 + position. For example, start 3 and position 0 gives
			// "4、".
			holder.tv_question.setText((startPositon+1+position)+"、"+question.getQuesText());
			if("true".equals(isFinish)){
				holder.edt_question_answer.setVisibility(View.GONE);
				holder.tv_finish_content.setVisibility(View.VISIBLE);
				holder.tv_finish_content.setText(question.getAnswerStr());
				// For custNotify the finished answer is drawn in the text_9 color.
				if("custNotify".equals(notifyType)){
					holder.tv_finish_content.setTextColor(getResources().getColor(R.color.text_9));
				}
			}else{
				holder.edt_question_answer.setVisibility(View.VISIBLE);
				holder.tv_finish_content.setVisibility(View.GONE);
			}
			// A reused row first drops the watcher of the question it showed before, and then shows
			// this question's own answer.
			holder.edt_question_answer.removeTextChangedListener(holder.answerWatcher);
			holder.edt_question_answer.setText(question.getAnswerStr());
			holder.edt_question_answer.addTextChangedListener(holder.answerWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Writes the typed text back to the question at this position; validation and
					// submitQuestion read it from there.
					mEssayList.get(position).setAnswerStr(s.toString());
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Holds one essay row's views so a reused row skips the lookups.
	 */
	class ViewHolder{
				private TextView tv_question;
				private EditText edt_question_answer;
				private TextView tv_finish_content;
				private TextWatcher answerWatcher;
	}

}
