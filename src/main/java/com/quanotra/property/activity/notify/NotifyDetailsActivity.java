/*
 * Shows one notification: the page URL from the intent loads in a WebView, then a getNotifyInfo
 * request fetches details. The reply sets the title and either a 下线 (take offline) action for a
 * self-issued notice or the comment bar with its count, plus an optional read-tracking icon.
 * Posting a comment, fetching comments and revoking each post a request tagged with a code that
 * comes back to onTextSuccess. That method switches on the code: result 1 is success, -3
 * broadcasts ACTION_LINKLIST with tab "close" and finishes, and any other result shows the server
 * message.
 */
package com.quanotra.property.activity.notify;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.ImageShowActivity;
import com.quanotra.property.entity.NotifyComment;
import com.quanotra.property.entity.NotifyInfo;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知详情页信息
 */
public class NotifyDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request codes given to TextHandler and handed back to onTextSuccess and onTextFailure to
	 * tell which request answered, so they must stay distinct.
	 */
	private final static int ADD_COMMENT_CODE = 1;

	private final static int GET_COMMENT_LIST_CODE = 2;

	private final static int REMOVE_CUST_NOTIFY_CODE = 3;

	private final static int GET_MESSAGE_INFO_CODE = 4;
	/**
	 * 界面
	 */
	private WebView wv_notify;

	private EditText et_comnment;

	/**
	 * 评论list
	 */
	private List<NotifyComment> mList;

	/**
	 * 通知ID
	 */
	private String notifyId;

	/**
	 * 是否可回复
	 */
	private String isComment;

	private TextView id_title_center;

	/**
	 * Message what 0 hides both close buttons, 1 shows them, and 2 finishes the activity and
	 * destroys the WebView.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				$ImageView(R.id.btn_title_left_close).setVisibility(View.GONE);
				$ImageView(R.id.btn_close).setVisibility(View.GONE);
				break;
			case 1:
				$ImageView(R.id.btn_title_left_close).setVisibility(View.VISIBLE);
				$ImageView(R.id.btn_close).setVisibility(View.VISIBLE);
				break;
			case 2:
				finish();
				if (wv_notify != null) {
					wv_notify.destroy();
				}
			default:
				break;
			}
		}
	};

	/**
	 * 评论数量
	 */
	private int commentNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_details);
		initView();
		// Runs after initView because the response handler writes into views that initView looks
		// up, such as id_title_center.
		getMsgInfo();
	}

	private void getMsgInfo() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		// The token is added only for a logged-in user with a non-empty token; the request is sent
		// either way.
		if (null != APPCache.user
				&& !TextUtils.isEmpty(APPCache.user.getTokenId())) {
			params.put("tokenId", APPCache.user.getTokenId());
		}
		JsonParam jp = new JsonParam();
		jp.put("notifyId", getIntent().getStringExtra("notifyId"));
		params.put("simpleArgs", jp);
		HttpClientUtils
				.newClient()
				.post("https://api.example/rest/wy/work/notify/getNotifyInfo", params,
						new TextHandler(GET_MESSAGE_INFO_CODE, this));
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		id_title_center = (TextView) findViewById(R.id.id_title_center);
		id_title_center.setText(getIntent().getStringExtra("title"));
		final ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		// This is only the first value; the info response overwrites it with the server's
		// notifyKind.
		notifyType = getIntent().getStringExtra("notifyType");

		et_comnment = $EditText(R.id.et_comment);
		et_comnment.addTextChangedListener(watcher);
		Intent intent = getIntent();
		// The comment bar stays hidden until the info response reports that commenting is allowed.
		$LinearLayout(R.id.ll_comment).setVisibility(View.GONE);

		notifyId = intent.getStringExtra("notifyId");
		String url = intent.getStringExtra("notifyUrl");
		wv_notify = (WebView) findViewById(R.id.wv_notify);
		wv_notify.getSettings().setJavaScriptEnabled(true);
		wv_notify.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv_notify.getSettings().setDomStorageEnabled(true);
		WebSettings settings = wv_notify.getSettings();
		settings.setDisplayZoomControls(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		wv_notify.loadUrl(url);

		// 添加评论
		$LinearLayout(R.id.ll_comment_send).setOnClickListener(this);

		/** 查看评论 */
		$LinearLayout(R.id.ll_comment_num).setOnClickListener(this);

		// This listener replaces the activity listener set just above, so a tap disables the
		// button and then sends. Clickable is restored when the ADD_COMMENT request succeeds or
		// fails, which blocks double sends meanwhile.
		$LinearLayout(R.id.ll_comment_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				$LinearLayout(R.id.ll_comment_send).setClickable(false);
				sendComment();
			}
		});

		// 拦截链接点击：文件交给系统打开，图片交给图片浏览页，其余在WebView中加载
		wv_notify.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				boolean result = false;

				// 获取后缀名
				String fileName = url.substring((url.lastIndexOf("/") + 1));
				String fileType = getFileType(fileName);
				// A known file suffix goes to the system viewer. If no app can open it, the method
				// returns false, so the WebView handles the URL itself.
				if (!TextUtils.isEmpty(fileType)) {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					try {
						startActivity(intent);
						result = true;
					} catch (ActivityNotFoundException e) {
						result = false;
					}
				} else if (fileName.endsWith("jpg") || fileName.endsWith("png")) {
					Intent intent = new Intent(NotifyDetailsActivity.this,
							ImageShowActivity.class);
					ArrayList<String> imgLis = new ArrayList<String>();
					imgLis.add(url);
					intent.putStringArrayListExtra("imgUrl", imgLis);
					startActivity(intent);
					result = true;
				} else {
					// 在WebView上打开新超链接
					view.loadUrl(url);
				}
				return result;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}

	/**
	 * 获取资源文件的类型
	 * 
	 * @param fileName
	 * @return
	 */
	public String getFileType(String fileName) {

		// 获取类型的数组
		String[] names = getResources().getStringArray(R.array.file_name_array);
		String[] types = getResources().getStringArray(R.array.file_type_array);
		// Lowercases the name and returns the first entry of file_name_array that it ends with, or
		// "" if none match. Entries must be lowercase to match, and callers only test whether the
		// result is empty.
		for (int i = 0; i < names.length; i++) {
			// 获取匹配的后缀名
			if (fileName.toLowerCase().endsWith(names[i])) {
				return names[i];
			}
		}
		return "";
	}

	/**
	 * 获取评论列表
	 */
	private void getComment() {
		// Fetches only the first page, and only when a user is cached.
		if (APPCache.user != null) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			params.put("simpleParam", notifyId);
			params.put("page", "1");
			HttpClientUtils
					.newClient()
					.post("https://api.example/rest/wy/work/notify/getCommentList", params,
							new TextHandler(GET_COMMENT_LIST_CODE, this));
		}
	}

	/**
	 * An empty box shows the comment-count button and a non-empty one shows the send button, so
	 * only one of the two is visible at a time.
	 */
	private TextWatcher watcher = new TextWatcher() {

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
			String context = et_comnment.getText().toString();
			if (TextUtils.isEmpty(context)) {
				$LinearLayout(R.id.ll_comment_num).setVisibility(View.VISIBLE);
				$LinearLayout(R.id.ll_comment_send).setVisibility(View.GONE);
			} else {
				$LinearLayout(R.id.ll_comment_num).setVisibility(View.GONE);
				$LinearLayout(R.id.ll_comment_send).setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * 通知类型
	 */
	private String notifyType = "";

	/**
	 * 发表评论
	 */
	public void sendComment() {
		// Reached only through the send button, which the watcher shows only when the box has
		// text.
		String comment = et_comnment.getText().toString();

		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("entityId", notifyId);
		params.put("commnetText", comment);
		params.put("isAnonymous", "0");

		HttpClientUtils
				.newClient()
				.post("https://api.example/rest/wy/work/notify/addComment", params,
						new TextHandler(ADD_COMMENT_CODE, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		Gson gson = new Gson();
		switch (requestCode) {
		case ADD_COMMENT_CODE:
			// Re-enabled before parsing so the button works again whatever the result.
			$LinearLayout(R.id.ll_comment_send).setClickable(true);
			ResultList<?> result = gson.fromJson(responseString,
					new TypeToken<ResultList<?>>() {
					}.getType());
			// On success, clearing the box makes the watcher swap back to the count button, and
			// the local count rises without a refetch (5 becomes 6).
			if (result.getResultCode() == 1) {
				et_comnment.setText("");
				showShortToast("发送成功");
				commentNum++;
				$TextView(R.id.tv_comment_num).setText(commentNum + "");
			} else if(-3 == result.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(result.getResultMsg());
			}
			break;
		case GET_MESSAGE_INFO_CODE:

			ResultList<NotifyInfo> infoResult = gson.fromJson(responseString,
					new TypeToken<ResultList<NotifyInfo>>() {
					}.getType());
			if (infoResult.getResultCode() == 1) {
				NotifyInfo info = (NotifyInfo) infoResult.getResultEntity();
				// 判断是否是自己发的“自发通知”
				notifyType = info.getNotifyKind();
				String otherMsg = infoResult.getOtherMsg();
				id_title_center.setText(info.getNotifyTitle());
				// 自发通知存在下线按钮
				if ("CustNotify".equals(notifyType) && "1".equals(otherMsg)) {
					TextView tv_title_ringht = $TextView(R.id.tv_title_ringht);
					tv_title_ringht.setVisibility(View.VISIBLE);
					tv_title_ringht.setText("下线");
					$RelativeLayout(R.id.id_title_ringht).setOnClickListener(
							this);
				} else {
					// 评论
					String num = info.getCommentNum();
					if (!TextUtils.isEmpty(num)) {
						// An empty count from the server keeps the previous value, which starts at
						// 0.
						commentNum = Integer.valueOf(num);
					}
					$TextView(R.id.tv_comment_num).setText(commentNum + "");

					// Only isComment "1" shows the comment bar, and only then is the comment list
					// requested.
					if ("1".equals(info.getIsComment())) {
						$LinearLayout(R.id.ll_comment).setVisibility(
								View.VISIBLE);
						getComment();
					} else {
						$LinearLayout(R.id.ll_comment).setVisibility(View.GONE);
					}
				}
				// The read-tracking icon opens ReceiptReadActivity through onClick.
				if ("1".equals(info.getIsReadTrack())) {
					$ImageView(R.id.iv_look).setVisibility(View.VISIBLE);
					$ImageView(R.id.iv_look).setOnClickListener(this);
				}
			} else if(-3 == infoResult.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(infoResult.getResultMsg());
			}
			break;
		case GET_COMMENT_LIST_CODE:
			ResultList<NotifyComment> resultComment = gson.fromJson(
					responseString,
					new TypeToken<ResultList<NotifyComment>>() {
					}.getType());
			if (resultComment.getResultCode() == 1) {
				mList = resultComment.getResultList();
			} else if(-3 == resultComment.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(resultComment.getResultMsg());
			}
			break;
		case REMOVE_CUST_NOTIFY_CODE:
			// 自发通知下线
			ResultList<?> revokeResult = gson.fromJson(responseString,
					new TypeToken<ResultList<?>>() {
					}.getType());
			// RESULT_OK tells the caller the notice went offline before this screen closes.
			if (revokeResult.getResultCode() == 1) {
				showShortToast("下线成功");
				setResult(RESULT_OK);
				finish();
			} else if(-3 == revokeResult.getResultCode()) {
				Intent intent = new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
				finish();
			} else {
				showShortToast(revokeResult.getResultMsg());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		// Any failure shows a toast and closes the progress dialog, and a failed comment send
		// re-enables its button.
		showShortToast("请求失败");
		dismissProgressDialog();
		if (requestCode == ADD_COMMENT_CODE) {
			$LinearLayout(R.id.ll_comment_send).setClickable(true);
		}
	}

	/**
	 * 自发通知下线
	 */
	private void revokeCustNotify() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("notifyId", notifyId);
		params.put("simpleArgs", jp);

		HttpClientUtils.newClient().post(
				"https://api.example/rest/wy/work/notify/revokeCustNotify", params,
				new TextHandler(REMOVE_CUST_NOTIFY_CODE, this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and finishes only when none is left, consuming
		// the key; other keys go to the base class.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (wv_notify != null)) {
			if (wv_notify.canGoBack()) {
				wv_notify.goBack();
			} else {
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.id_title_ringht:
			revokeCustNotify();
			break;
		// The count button opens CommentListActivity for this notification.
		case R.id.ll_comment_num:
			Intent intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("notifyId", notifyId);
			startActivity(intent);
			break;
		case R.id.iv_look:
			Intent receiptIntent = new Intent(this,ReceiptReadActivity.class);
			receiptIntent.putExtra("notifyId", notifyId);
			startActivity(receiptIntent);
			break;
		default:
			break;
		}
	}
}
