/*
 * Runs a timed exam, or a read-only review of one, over a list of questions shown one per page in
 * a ViewPager. Each page's fragment reports option taps and typed text through OnChooseListener.
 * The listener writes them into the shared infQuesList, which the page-change listener, the mark
 * toggle, the answer card and submit() all read. In exam mode a Handler counts down from the given
 * minutes once a second and calls submit() at 00:00. The back key, the title buttons and the
 * confirmation dialog lead to the same submit(), which posts one JSON answer list; the text
 * callbacks then either close the screen or allow another submit.
 */
package com.quanotra.property.activity.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ExamQusetion;
import com.quanotra.property.entity.Question;
import com.quanotra.property.entity.Question.Option;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.fragment.ExamQuestionFragment;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：ExamQuestionsActivity<br>
 * 内容摘要：考试答题页<br>
 */
public class ExamQuestionsActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Request code handed to the TextHandler for the answer post.
	 */
	private static final int SUBMIT_ANSWER_CODE = 1;
	private ExamQusetion examQuestion;			// 问题
	private String notifyId;
	private TextView tv_progress;				// 进度
	private ImageView iv_sign;					// 标记
	private ProgressBar pb_progressbar;
	/**
	 * One fragment per entry of infQuesList at the same index; the pager, the progress text and
	 * the next-button bound all use this size.
	 */
	private List<ExamQuestionFragment> fragmentList;
	/**
	 * Question objects shared by every page: choices, essay text and the mark flag are written
	 * into them in place and read back by submit() and the answer card.
	 */
	private List<Question> infQuesList;
	private ViewPager view_pager;
	private ExamPagerAdapter adapter;
	private Button btn_last, btn_next;
	private TextView id_title_center;
	private String startTime;
	/**
	 * True means review mode: no countdown, no submit from the title, and back simply closes.
	 */
	private Boolean isRead;
	/**
	 * Remaining time shown as mm:ss; sec starts at 0, so the first tick borrows a minute.
	 */
	private int sec = 0;
	private int min = 0;
	/**
	 * Set when a submit starts and cleared only on a rejected or failed request, so timer expiry
	 * and a dialog tap cannot post twice.
	 */
	private boolean isSubmitting = false;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When the seconds run out, take one minute and refill with 60 so the decrement below
			// yields 59; e.g. 05:00 becomes 04:59 on the first tick.
			if(sec==0 && min > 0){
				min--;
				sec = 60;
			}
			--sec;
			String minStr = min+"";
			String secStr = sec+"";
			if(min<10)
				minStr = "0"+min;
			if(sec<10)
				secStr = "0"+sec;
			id_title_center.setText(minStr+":"+secStr);

            // Fires on the tick that lands on 00:03, three ticks before the automatic submit.
            if(min == 0 && sec == 3)
                showShortToast("3秒后自动交卷");

			// At 00:00 no new message is queued, so the countdown stops and the answers go in
			// automatically.
			if(min == 0 && sec == 0) {
				//交卷
                submit();
            }
			else {
				// Each tick schedules the next, so only one tick chain runs during the exam.
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * Exam length in minutes as a decimal string from the intent; parsed only outside review mode.
	 */
	private String exemTime = "0";
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_question);
		//记录开始时间
        Date date=new Date();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Captured once at creation and sent as answerDateS by submit().
        startTime = sdf.format(date);
		
		initView();
	}
	
	
	/**
	 * 界面
	 */
	private void initView(){
		// The intent must carry a serialized ExamQusetion under "question"; its question list
		// becomes the shared infQuesList.
		examQuestion = (ExamQusetion)getIntent().getSerializableExtra("question");
		notifyId = getIntent().getStringExtra("notifyId");
		exemTime = getIntent().getStringExtra("exemTime");
		infQuesList = examQuestion.getInfQuesList();
		isRead = getIntent().getBooleanExtra("isRead", false);
		id_title_center = (TextView)findViewById(R.id.id_title_center);
		if(isRead){
			id_title_center.setText("考题解答");
		}else {
			// exemTime must parse as an integer or Integer.valueOf throws; the title shows it
			// zero-padded, e.g. 5 gives "05:00", and the first tick follows one second later.
			min = Integer.valueOf(exemTime);
			if(min<10){
				id_title_center.setText("0" + min + ":00");
			}else {
				id_title_center.setText(min + ":00");
			}
			mHandler.sendEmptyMessageDelayed(0, 1000);
		}
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.id_title_left)).setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.id_title_left)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.id_title_ringht)).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_answer_card)).setOnClickListener(this);;
		iv_sign = (ImageView) findViewById(R.id.iv_sign);
		iv_sign.setOnClickListener(this);
		pb_progressbar = (ProgressBar) findViewById(R.id.pb_progressbar);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		// Review mode swaps in the second bottom bar and the card icon and hides the progress bar;
		// exam mode instead labels the title-right area as the submit button.
		if(isRead){
			((ImageView) findViewById(R.id.iv_card)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.ll_buttom1)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.ll_buttom2)).setVisibility(View.VISIBLE);
			tv_progress.setTextColor(Color.parseColor("#F9A678"));
			pb_progressbar.setVisibility(View.GONE);
		}else {
			((TextView) findViewById(R.id.tv_title_ringht)).setText("交卷");
			((TextView) findViewById(R.id.tv_title_ringht)).setVisibility(View.VISIBLE);
		}
		fragmentList = new ArrayList<ExamQuestionFragment>();
		for (int i = 0; i < infQuesList.size(); i++) {
			// Copied into a final local so each listener writes to its own question, not to the
			// loop counter.
			final int nowQue = i;
			Question question = infQuesList.get(i);
			ExamQuestionFragment fragment = new ExamQuestionFragment(i, question, isRead);
			Bundle mBundle = new Bundle();
			mBundle.putInt("position", i);
			mBundle.putSerializable("question", infQuesList.get(i));
			mBundle.putBoolean("isRead", isRead);
			fragment.setArguments(mBundle);
			fragment.setListener(new OnChooseListener() {

				@Override
				public void setChooseItem(int position) {
					List<Option> optionList = infQuesList.get(nowQue).getOptionList();
					// Single choice: the tapped option becomes "1" and every other option "0", so
					// at most one is chosen; e.g. tapping index 2 of four gives 0,0,1,0.
					if("singleChoice".equals(infQuesList.get(nowQue).getQuesType()) ){
						infQuesList.get(nowQue).getOptionList().get(position).setChooseOption("1");
						for(int j=0;j<optionList.size();j++){
							if(j!=position){
								infQuesList.get(nowQue).getOptionList().get(j).setChooseOption("0");
							}
						}

					}

					// Multiple choice: a tap toggles only this option between "1" and "0"; for
					// other question types this callback changes nothing.
					if("multipleChoice".equals(infQuesList.get(nowQue).getQuesType())){

						if("1".equals(infQuesList.get(nowQue).getOptionList().get(position).getChooseOption())){
							infQuesList.get(nowQue).getOptionList().get(position).setChooseOption("0");
						}else{
							infQuesList.get(nowQue).getOptionList().get(position).setChooseOption("1");
						}
					}
				}

				@Override
				public void setEdiString(String answer) {
					// Typed text replaces any earlier answer for this question.
					infQuesList.get(nowQue).setAnswer(answer);
				}
			});
			fragmentList.add(fragment);
		}
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		adapter = new ExamPagerAdapter(getSupportFragmentManager());
		view_pager.setAdapter(adapter);
		view_pager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				((TextView) findViewById(R.id.tv_progress)).setText("第" + (arg0 + 1) + "题/" + fragmentList.size() + "题");
				// Progress is 1-based against the max set below, e.g. page index 4 of 10 questions
				// shows 5 of 10.
				pb_progressbar.setProgress(arg0 + 1);
				// The mark icon follows the stored sign of the newly shown question.
				String sign = infQuesList.get(arg0).getSign();
				if("1".equals(sign)){
					iv_sign.setImageResource(R.drawable.icon_ex_marks_true);
				}else {
					iv_sign.setImageResource(R.drawable.icon_mark_examination);
				}
				// The fragment is handed its question again on every page selection.
				fragmentList.get(arg0).refreshData(arg0, infQuesList.get(arg0), isRead);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		((TextView) findViewById(R.id.tv_progress)).setText("第1题/" + fragmentList.size() + "题");
		pb_progressbar.setMax(fragmentList.size());
		pb_progressbar.setProgress(1);
		((Button) findViewById(R.id.btn_last)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_next)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_last1)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_next1)).setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: review mode closes, exam mode asks to submit instead of
		// leaving.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(isRead){
				this.finish();
			}else {
				showMessage("考试未完成不可退出,是否交卷？");
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so the countdown cannot reach submit() after the activity is
		// destroyed.
		if(mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			if(isRead){
				this.finish();
			}else {
				showMessage("考试未完成不可退出,是否交卷？");
			}
			break;
		case R.id.id_title_ringht:
			// In review mode the title-right area opens the answer card, passing isRead.
			if(isRead){
				Intent intent = new Intent(ExamQuestionsActivity.this, AnswerCardActivity.class);
				examQuestion.setInfQuesList(infQuesList);
				Bundle bundle = new Bundle();
				bundle.putSerializable("question", examQuestion);
				intent.putExtras(bundle);
				intent.putExtra("isRead", isRead);
				startActivityForResult(intent,111);
			}else {
				// A question counts as done if any option is chosen, or, for essayQuestion, if its
				// text is non-empty. The first undone question switches the dialog to a warning;
				// otherwise a plain confirmation is shown. Both dialogs submit on the positive
				// button.
				Boolean isAll =  true;
				for (int i = 0; i < infQuesList.size(); i++) {
					Boolean isDo = false;
					Question question = infQuesList.get(i);
					for(int j = 0;j<question.getOptionList().size();j++) {
						if ("1".equals(question.getOptionList().get(j).getChooseOption())) {
							isDo = true;
							break;
						}
					}
					if("essayQuestion".equals(question.getQuesType())  ){
						if(!TextUtils.isEmpty(question.getAnswer()))
							isDo = true;
					}
					if(!isDo ){
						isAll = false;
						showMessage("您还有未完成题目是否交卷");
						break;
					}
				}
				if(isAll)
				showMessage("确认交卷？");
			}
			break;
		case R.id.iv_answer_card:
			Intent intent = new Intent(ExamQuestionsActivity.this, AnswerCardActivity.class);
			// The current answers are put back into examQuestion before it is serialized, so the
			// card gets the latest choices and marks; this path sends no isRead extra.
			examQuestion.setInfQuesList(infQuesList);
			Bundle bundle = new Bundle();
			bundle.putSerializable("question", examQuestion);
			intent.putExtras(bundle);
			startActivityForResult(intent,111);
			break;
		case R.id.iv_sign://标记
			// Toggles the current question's sign between "1" and "0"; any value other than "1"
			// counts as unmarked.
			int currentItem = view_pager.getCurrentItem();
			String sign = infQuesList.get(currentItem).getSign();
			if("1".equals(sign)){
				infQuesList.get(currentItem).setSign("0");
				iv_sign.setImageResource(R.drawable.icon_mark_examination);
			}else {
				infQuesList.get(currentItem).setSign("1");
				iv_sign.setImageResource(R.drawable.icon_ex_marks_true);
			}
			break;
		case R.id.btn_last://上一题
		case R.id.btn_last1:
			// Ignored on the first page.
			if(view_pager.getCurrentItem()>0){
				view_pager.setCurrentItem(view_pager.getCurrentItem()-1);
			}
			break;
		case R.id.btn_next://下一题
		case R.id.btn_next1:
			// On the last page a toast is shown instead of moving.
			if(view_pager.getCurrentItem()<fragmentList.size()-1){
				view_pager.setCurrentItem(view_pager.getCurrentItem()+1);
			}else {
				showShortToast("已为最后一题");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Serves the prebuilt fragments by index rather than creating new ones.
	 */
	private class ExamPagerAdapter extends FragmentPagerAdapter{

		public ExamPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}
	
	/**
	 * 提示信息
	 * @param msg
	 */
	private void showMessage(String msg){
		// The positive button always submits, whatever the message says; cancel only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("交卷");
		builder.setMessage(msg);
		builder.setPositiveButton("交卷", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//交卷
				submit();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * 提交答案
	 */
	private void submit(){
		// Returns at once while a submit is in flight.
		if(isSubmitting)
			return;
		isSubmitting = true;

		showProgressDialog("", false);
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("notifyId", notifyId);
		JSONArray jsonList = new JSONArray();
		for(int i=0;i<infQuesList.size();i++){
			Question question = infQuesList.get(i);
			// Choice questions send the chosen option ids joined by commas in list order; e.g.
			// chosen ids a1 and c3 give "a1,c3". With none chosen, an empty string is still sent
			// for that question.
			if("multipleChoice".equals(question.getQuesType()) || "singleChoice".equals(question.getQuesType()) ){
				String optionId = "";
				JSONObject object1 = new JSONObject();
				for(Option item:question.getOptionList()){
					if("1".equals(item.getChooseOption())){
						if(TextUtils.isEmpty(optionId)){
							optionId = item.getOptionId();
						}else {
							optionId = optionId+","+item.getOptionId();
						}
					}
				}
				try {
					object1.put("quesId", question.getQuesId());
					object1.put("optionId", optionId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonList.put(object1);
			}
			// Essay questions send their text as quesValue; questions of any other type are left
			// out of the list.
			if("essayQuestion".equals(question.getQuesType())  ){
				JSONObject object1 = new JSONObject();
				try {
					object1.put("quesId", question.getQuesId());
					object1.put("quesValue", question.getAnswer());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonList.put(object1);
			}
		}
		jp.put("answerValList", jsonList);
		jp.put("answerDateS", startTime );
		params.put("answerEntity", jp);
		HttpClientUtils.newClient().post(
				"https://api.example/rest/oa/test/commitAnswer", params, new TextHandler(
						SUBMIT_ANSWER_CODE, this));
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		dismissProgressDialog();
		System.out.println(responseString);
		// Only the result code and message are read, so the entity type is left unbound.
		ResultList<?> result = gson.fromJson(responseString,
				new TypeToken<ResultList<?>>() {
				}.getType());
		// Code 1 closes with RESULT_OK, and -3 broadcasts a close request and finishes. Any other
		// code clears the guard so the user can submit again.
		if(result.getResultCode()==1){
			setResult(RESULT_OK);
			finish();
		}else if(-3 == result.getResultCode()) {
			Intent intent = new Intent("ACTION_LINKLIST");intent.putExtra("tab", "close");
			sendBroadcast(intent);
			finish();
		}else {
			isSubmitting = false;
			showShortToast(result.getResultMsg());
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		dismissProgressDialog();
		// Clearing the guard lets the user retry after a failed post.
		isSubmitting = false;
		showShortToast("加载失败");
	}
	
	@Override
	protected void onActivityResult(int requsetCode, int resultCode, Intent intent) {
		// The answer card returns the chosen question index as a decimal string under "position";
		// a missing or non-numeric value makes Integer.valueOf throw. The result code is not
		// checked, only that data came back.
		if(requsetCode==111 && intent!=null){
			String stringExtra = intent.getStringExtra("position");
			Integer position = Integer.valueOf(stringExtra);
			view_pager.setCurrentItem(position);
		}
	}
	
	/**
	 * Callbacks a page fragment uses to report option taps and typed text back into infQuesList.
	 */
	public interface OnChooseListener{
		public void setChooseItem(int position);
		public void setEdiString(String text);
	}
}
