/*
 * Loads one exam's instructions by msgId and notifyId, shows its duration, question count and
 * start/end window, and turns a single button into the entry to the exam or to its result.
 * initView hides the panel and button and calls getDate; onTextSuccess stores the entity, status
 * and score and only then reveals the button. onClick reads those stored fields, so the click path
 * depends on a successful load first. A tap acts only inside the start/end window; then status 2
 * opens the question screen, 3 the result screen and 4 shows a wait message.
 */
package com.quanotra.property.activity.exam;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.utils.L;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.ExamQusetion;
import com.quanotra.property.entity.Question;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 
 * 考前须知
 * 
 */
public class ExamExplainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the single info request; it comes back in the TextHandler callbacks.
	 */
	private static final int GET_EXAM_EXPLAIN_CODE = 1;
	private LinearLayout ll_main;
	private ExamQusetion resultEntity;
	private Button btn_ok;
	private String status;
	private String score;
	private String exemTime;
	private List<Question> infQuesList;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_explain);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("考前须知");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		btn_ok = $Button(R.id.btn_ok);
		// Button and main panel stay hidden until data arrives, so nothing can be tapped before
		// resultEntity and status are set.
		btn_ok.setVisibility(View.GONE);
		ll_main = $LinearLayout(R.id.ll_main);
		ll_main.setVisibility(View.GONE);

		getDate();
	}

	/**
	 * Posts the session token plus msgId and notifyId taken from the starting intent; the reply
	 * arrives in onTextSuccess or onTextFailure.
	 */
	private void getDate() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("msgId", getIntent().getStringExtra("msgId"));
		jp.put("notifyId", getIntent().getStringExtra("notifyId"));
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://app.service.example/rest/oa/test/getQuesAnswerInfo", params,
				new TextHandler(GET_EXAM_EXPLAIN_CODE, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		this.dismissProgressDialog();
		L.d("TAG", responseString);
		ResultList<ExamQusetion> result = gson.fromJson(responseString, new TypeToken<ResultList<ExamQusetion>>() {
		}.getType());
		if (result.getResultCode() == 1) {
			ll_main.setVisibility(View.VISIBLE);
			resultEntity = result.getResultEntity();
			exemTime = resultEntity.getTestTime();
			$TextView(R.id.tv_time).setText("考试时间:" + resultEntity.getTestTime() + "分钟");
			$TextView(R.id.tv_num).setText("题量:" + resultEntity.getInfQuesList().size() + "题");
			// Server dates are parsed with the pattern yyyy-MM-dd HH:mm and shown again as MM-dd
			// HH:mm, dropping the year.
			String startTime = DateTimeHelper.formatDate(
					DateTimeHelper.formatString(resultEntity.getTestStartDate(), "yyyy-MM-dd HH:mm"), "MM-dd HH:mm");
			String endTime = DateTimeHelper.formatDate(
					DateTimeHelper.formatString(resultEntity.getTestEndDate(), "yyyy-MM-dd HH:mm"), "MM-dd HH:mm");
			$TextView(R.id.tv_time1).setText("参考时间：" + startTime + "至" + endTime);
			
			infQuesList = resultEntity.getInfQuesList();
			status = resultEntity.getStatus();
			score = resultEntity.getScore();
			// Status picks the button label: 2 start answering, 3 view result, 4 being marked; any
			// other value keeps the label from the layout.
			switch (status) {
			case "2":
				btn_ok.setText("开始答题");
				break;
			case "3":
				btn_ok.setText("查看结果");
				break;
			case "4":
				btn_ok.setText("正在阅卷");
				break;

			default:
				break;
			}
			btn_ok.setVisibility(View.VISIBLE);
			btn_ok.setOnClickListener(this);

		} else if (-3 == result.getResultCode()) {
			// Result code -3 is answered by broadcasting ACTION_LINKLIST with tab=close and
			// closing this screen, the same reaction as in the exam list.
			Intent intent = new Intent("ACTION_LINKLIST");
			intent.putExtra("tab", "close");
			sendBroadcast(intent);
			finish();
		} else {
			showShortToast(result.getResultMsg());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes RESULT_OK from the result screen back to this screen's opener and closes, so both
		// screens are left together.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} 
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		this.dismissProgressDialog();
		showShortToast("加载失败");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_ok:
			// The code treats a true first comparison (start against now) as not yet started and a
			// true second one (now against end) as already ended; only when both are false does
			// status decide where to go.
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String nowTime = sdf.format(date);
			boolean timeCompareStart = DateTimeHelper.timeCompare(resultEntity.getTestStartDate(), nowTime, "yyyy-MM-dd HH:mm");
			boolean timeCompareEnd = DateTimeHelper.timeCompare(nowTime, resultEntity.getTestEndDate(), "yyyy-MM-dd HH:mm");
			if (timeCompareStart) {
				showShortToast("考试还未开始，不允许作答");
			}else{
				if (timeCompareEnd) {
					showShortToast("考试已结束");
				}else{
					switch (status) {
					case "2":
						// The question screen receives the whole entity, the notifyId and
						// exemTime, the value taken from getTestTime and shown as minutes.
						Intent intent = new Intent(this, ExamQuestionsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("question", resultEntity);
						intent.putExtras(bundle);
						intent.putExtra("notifyId", getIntent().getStringExtra("notifyId"));
						intent.putExtra("exemTime", exemTime);
						startActivityForResult(intent, 121);
						// Reports RESULT_OK to its own caller and closes right away instead of
						// waiting for the question screen to return.
						setResult(RESULT_OK);
						finish();
						break;
					case "3":
						// The result screen opens on top of this one; when it returns RESULT_OK,
						// onActivityResult closes this screen as well.
						Intent intent2 = new Intent(this, ExamResultActivity.class);
						intent2.putExtra("notifyId", getIntent().getStringExtra("notifyId"));
						intent2.putExtra("score", score);
						startActivityForResult(intent2, 121);
						break;
					case "4":
						showShortToast("正在阅卷，请耐心等待");
						break;
					default:
						break;
					}
				}
			}
			
			break;
		default:
			break;
		}
	}

}
