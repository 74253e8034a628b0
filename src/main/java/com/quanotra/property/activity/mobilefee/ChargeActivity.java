/*
 * Shows a fee order's amount to collect and then either a confirm button for the cash-style labels
 * "现金", "刷卡" and "其他" or the order's QR code for any other label. Each payment step is a server
 * request whose reply comes back to onTextSuccess, told apart by its request code. The intent
 * supplies the order, the pay label and its code, which the method popup can later replace through
 * payType and payTypeCode. A repeating handler re-posts the order every 55 seconds while a
 * non-cash label is active. The rounding buttons set recType, which cashPay sends along with the
 * order id.
 */
package com.quanotra.property.activity.mobilefee;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.OrderCost;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

public class ChargeActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request codes handed to each TextHandler and matched in onTextSuccess to route a reply to
	 * the call that made it, so they must stay distinct.
	 */
	private static final int CASH_PAY_CODE = 1;
	private static final int ORDER_PAY_CODE = 2;
	private static final int ORDER_CHECK_PAY_CODE = 3;
	private static final int GET_PAY_METHOD_CODE = 4;
	private TextView id_title_center;

	private TextView tv_not_count_small;
	private TextView tv_original_price;

	/**
	 * Rounding mode sent by cashPay: "normal", "up" or "down"; refresh and the cancel-rounding
	 * link both set it back to "normal".
	 */
	private String recType = "normal";

	private OrderCost mCostCode;
	private PopupWindow popupWindow;

	/**
	 * Polling loop: each message re-posts the order with the current payTypeCode unless the label
	 * is one of the three cash-style ones, then schedules the next message 55000 ms later, so it
	 * keeps running until onDestroy clears it; initView sends the first message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (!"现金".equals(payType) && !"刷卡".equals(payType) && !"其他".equals(payType)) {
				postOrder(payTypeCode);
			}
			mHandler.sendEmptyMessageDelayed(0, 55000);
		};
	};

	/**
	 * Unrounded fee as text, copied in initView; refresh shows this value even after a postOrder
	 * reply has replaced mCostCode.
	 */
	private String originalFee = "0.0";
	private String chooseType;
	private String payType;
	/**
	 * Pay codes mapped to display labels, as returned by getPayChannel; choosePayMethod stores the
	 * key as payTypeCode and the value as payType.
	 */
	private Map<String, String> mPayMethod;
	private String payTypeCode;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticvity_receive_fee);
		initView();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Removing all pending messages stops the loop, which would otherwise keep rescheduling
		// itself and calling postOrder after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		// The caller must supply the order under "order_cost" and the label and code under
		// "cost_type" and "cost_type_code"; the whole screen is built from these.
		mCostCode = (OrderCost) getIntent().getExtras().getSerializable("order_cost");

		id_title_center = (TextView) findViewById(R.id.id_title_center);
		id_title_center.setText(getIntent().getStringExtra("cost_type") + "收费");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		$ImageView(R.id.iv_change_pay).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);

		$TextView(R.id.tv_selector_pay).setOnClickListener(this);
		$TextView(R.id.tv_receive_money).setText("￥" + mCostCode.getFeePriceAmount());

		payType = getIntent().getStringExtra("cost_type");
		payTypeCode = getIntent().getStringExtra("cost_type_code");

		// The three cash-style labels get the confirm button and the rounding choices; every other
		// label shows the QR code and the link that checks payment.
		if ("现金".equals(getIntent().getStringExtra("cost_type")) || "其他".equals(getIntent().getStringExtra("cost_type"))
				|| "刷卡".equals(getIntent().getStringExtra("cost_type"))) {
			$TextView(R.id.tv_title).setText("确认" + getIntent().getStringExtra("cost_type") + "收款金额");
			$ImageView(R.id.iv_code).setVisibility(View.GONE);
			$Button(R.id.btn_cash_ok).setVisibility(View.VISIBLE);
			$TextView(R.id.tv_selector_pay).setVisibility(View.GONE);
			$Button(R.id.btn_cash_ok).setOnClickListener(this);
			$LinearLayout(R.id.ll_not_count_small).setVisibility(View.VISIBLE);

		} else {
			$TextView(R.id.tv_title).setText(getIntent().getStringExtra("cost_type") + "扫一扫向我支付");
			ImageLoader.getInstance().displayImage(mCostCode.getQrCodeUrl(), $ImageView(R.id.iv_code));
			$ImageView(R.id.iv_code).setVisibility(View.VISIBLE);
			$Button(R.id.btn_cash_ok).setVisibility(View.GONE);
			$TextView(R.id.tv_selector_pay).setVisibility(View.VISIBLE);
			$LinearLayout(R.id.ll_not_count_small).setVisibility(View.GONE);
		}

		// Starts the polling loop described at mHandler.
		mHandler.sendEmptyMessageDelayed(0, 55000);

		tv_original_price = $TextView(R.id.tv_original_price);
		// Strike-through styling, so once rounding is chosen the full fee shows as crossed out
		// beside the rounded amount.
		tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		originalFee = mCostCode.getFeePriceAmount();
		$TextView(R.id.tv_original_price).setText("￥" + mCostCode.getFeePriceAmount());

		tv_not_count_small = $TextView(R.id.tv_cancel_not_count_small);
		tv_not_count_small.setOnClickListener(this);
		$TextView(R.id.tv_not_count_small_up).setOnClickListener(this);
		$TextView(R.id.tv_not_count_small_download).setOnClickListener(this);
	}

	/**
	 * Redraws after the pay method changes, resetting rounding to "normal" and hiding the
	 * struck-through price and cancel link; it does nothing if no order is held.
	 */
	public void refresh() {
		if (mCostCode != null) {
			recType = "normal";
			$TextView(R.id.tv_original_price).setVisibility(View.GONE);
			$TextView(R.id.tv_cancel_not_count_small).setVisibility(View.GONE);
			id_title_center.setText(payType + "收费");
			if ("现金".equals(payType) || "刷卡".equals(payType) || "其他".equals(payType)) {
				$TextView(R.id.tv_title).setText("确认" + payType + "收款金额");
				$TextView(R.id.tv_receive_money).setText("￥" + originalFee);
				$ImageView(R.id.iv_code).setVisibility(View.GONE);
				$Button(R.id.btn_cash_ok).setVisibility(View.VISIBLE);
				$TextView(R.id.tv_selector_pay).setVisibility(View.GONE);
				$Button(R.id.btn_cash_ok).setOnClickListener(this);
				$LinearLayout(R.id.ll_not_count_small).setVisibility(View.VISIBLE);

			} else {
				$TextView(R.id.tv_title).setText(payType + "扫一扫向我支付");
				$TextView(R.id.tv_receive_money).setText("￥" + originalFee);
				ImageLoader.getInstance().displayImage(mCostCode.getQrCodeUrl(), $ImageView(R.id.iv_code));
				$ImageView(R.id.iv_code).setVisibility(View.VISIBLE);
				$Button(R.id.btn_cash_ok).setVisibility(View.GONE);
				$TextView(R.id.tv_selector_pay).setVisibility(View.VISIBLE);
				$LinearLayout(R.id.ll_not_count_small).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 现金收费
	 */
	public void cashPay() {
		// Only the order id, recType and payTypeCode are sent; the rounded amount on screen is not
		// sent and is only passed on to the result screen.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("orderId", mCostCode.getOrderId());
		jp.put("recType", recType);
		jp.put("payType", payTypeCode);
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://app.example/rest/wy/work/fee/orderCashPay", params, new TextHandler(CASH_PAY_CODE, this));
	}

	/**
	 * Asks whether the QR-code order has been paid; the reply is handled under
	 * ORDER_CHECK_PAY_CODE.
	 */
	public void checkPay() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("simpleParam", mCostCode.getOrderId());
		HttpClientUtils.newClient().post("https://app.example/rest/wy/work/fee/checkPay", params, new TextHandler(ORDER_CHECK_PAY_CODE, this));

	}

	@Override
	@SuppressWarnings("unchecked")
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		// The dialog is dismissed on every reply, including postOrder replies that never showed
		// one.
		dismissProgressDialog();
		ResultList<?> result;
		Gson gson = new Gson();
		switch (requestCode) {
		case CASH_PAY_CODE://调用现金收费
			// Every case follows the same pattern: result code 1 is success, -3 broadcasts
			// ACTION_LINKLIST with tab "close" and finishes, and any other code shows the server's
			// message.
			result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
			}.getType());
			if (result.getResultCode() == 1) {// 成功
				Intent intent = new Intent(this, ChargeResultActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("order_cost", mCostCode);
				// Passes the amount as displayed, so a rounded amount reaches the result screen
				// rather than the full fee.
				intent.putExtra("cost_money", $TextView(R.id.tv_receive_money).getText().toString());
				intent.putExtra("pay_method", payType);
				intent.putExtras(mBundle);
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			} else {
				if (-3 == result.getResultCode()) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(result.getResultMsg());
				}
			}
			break;
		case ORDER_PAY_CODE:
			ResultList<OrderCost> resultPay = gson.fromJson(responseString, new TypeToken<ResultList<OrderCost>>() {
			}.getType());
			System.out.println(responseString);
			if (resultPay.getResultCode() == 1) {// 成功
				// An otherMsg of "1" means the order is already paid; otherwise the reply's order
				// replaces mCostCode and refresh shows its QR code.
				if ("1".equals(resultPay.getOtherMsg())) {
					Intent intent = new Intent(this, ChargeResultActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("order_cost", mCostCode);
					intent.putExtra("pay_method", payType);
					intent.putExtras(mBundle);
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
				} else {
					mCostCode = resultPay.getResultEntity();
					refresh();
				}
			} else {
				if (-3 == resultPay.getResultCode()) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(resultPay.getResultMsg());
				}
			}
			break;
		case ORDER_CHECK_PAY_CODE:
			result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
			}.getType());
			if (result.getResultCode() == 1) {// 成功
				if ("1".equals(result.getOtherMsg())) {
					Intent intent = new Intent(this, ChargeResultActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("order_cost", mCostCode);
					intent.putExtra("pay_method", payType);
					intent.putExtras(mBundle);
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
				} else {
					// Not paid yet: the user stays on the QR screen and can check again.
					showShortToast("暂未付款");
				}
			} else {
				if (-3 == result.getResultCode()) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(result.getResultMsg());
				}
			}
			break;
		case GET_PAY_METHOD_CODE:
			ResultList<Map<String, String>> resultPayMethod = gson.fromJson(responseString, new TypeToken<ResultList<Map<String, String>>>() {
			}.getType());
			if (resultPayMethod.getResultCode() == 1) {// 成功
				// The map is kept and shown at once as the method popup.
				mPayMethod = resultPayMethod.getResultEntity();
				choosePayMethod(mPayMethod);

			} else {
				if (-3 == resultPayMethod.getResultCode()) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(resultPayMethod.getResultMsg());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a full-screen popup with one row per map entry; tapping a row stores its label and
	 * code, then cash-style labels just redraw while any other label posts the order again to get
	 * a new QR code. Tapping the background or iv_delete closes it.
	 */
	private void choosePayMethod(final Map<String, String> payMethod) {
		View view = View.inflate(this, R.layout.dialog_cost_fee_method, null);
		LinearLayout ll_pay_method_list = $LinearLayout(view, R.id.ll_pay_method_list);
		$ImageView(view, R.id.iv_delete).setOnClickListener(this);

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		for (final String key : payMethod.keySet()) {
			View payMethodItem = View.inflate(this, R.layout.item_pay_method_choose, null);
			TextView tv_pay_method = (TextView) payMethodItem.findViewById(R.id.tv_pay_method);
			tv_pay_method.setText(payMethod.get(key));
			payMethodItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					payType = payMethod.get(key);
					payTypeCode = key;
					if ("现金".equals(payMethod.get(key)) || "刷卡".equals(payMethod.get(key)) || "其他".equals(payMethod.get(key))) {
						refresh();
					} else {
						postOrder(key);
					}
				}
			});
			ll_pay_method_list.addView(payMethodItem);
		}
		// Focusable and outside-touchable with a transparent background, so touches outside the
		// rows reach the dismiss listener.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.showAtLocation($LinearLayout(R.id.ll_pay_activity), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Unlike the other requests this shows no progress dialog, yet onTextSuccess still dismisses
	 * one on its reply; both the popup and the polling loop call it.
	 */
	private void postOrder(String payMethod) {

		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jp = new JsonParam();
		jp.put("orderId", mCostCode.getOrderId());
		jp.put("payType", payMethod);
		params.put("simpleArgs", jp);
		HttpClientUtils.newClient().post("https://app.example/rest/wy/work/fee/orderPay", params, new TextHandler(ORDER_PAY_CODE, this));

	}

	/**
	 * Switches to the rounded view: hides the rounding choices and shows the struck-through
	 * original price and the cancel link.
	 */
	public void cancleVisibility() {
		$LinearLayout(R.id.ll_not_count_small).setVisibility(View.GONE);
		$TextView(R.id.tv_original_price).setVisibility(View.VISIBLE);
		$TextView(R.id.tv_cancel_not_count_small).setVisibility(View.VISIBLE);
	}

	public void getPayMethod() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		params.put("simpleParam", mCostCode.getOrderId());
		HttpClientUtils.newClient().post("https://app.example/rest/wy/work/fee/getPayChannel", params, new TextHandler(GET_PAY_METHOD_CODE, this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_not_count_small_up:
			recType = "up";
			cancleVisibility();
			String originalPrice = mCostCode.getFeePriceAmount();
			Double nowPrice = Double.parseDouble(originalPrice);
			// Rounds up: for "12.30", nowPrice % 1 is about 0.3, so price starts at 12 and becomes
			// 13; for "12.00" the remainder is 0 and it stays 12.
			int price = (int) (nowPrice - nowPrice % 1);
			if (nowPrice % 1 > 0) {
				price++;
			}
			$TextView(R.id.tv_receive_money).setText("￥" + price);
			$TextView(R.id.tv_cancel_not_count_small).setTextColor(Color.parseColor("#FFA782"));
			$TextView(R.id.tv_cancel_not_count_small).setText("取消向上抹零");
			break;
		case R.id.tv_not_count_small_download:
			recType = "down";
			cancleVisibility();
			originalPrice = mCostCode.getFeePriceAmount();
			nowPrice = Double.parseDouble(originalPrice);
			// Rounds down by dropping the fraction, so "12.30" shows 12.
			price = (int) (nowPrice - nowPrice % 1);
			$TextView(R.id.tv_receive_money).setText("￥" + price);
			$TextView(R.id.tv_cancel_not_count_small).setTextColor(Color.parseColor("#F8B80A"));
			$TextView(R.id.tv_cancel_not_count_small).setText("取消向下抹零");

			break;
		// Cancels rounding: shows the full fee again and brings back the rounding choices.
		case R.id.tv_cancel_not_count_small:
			recType = "normal";
			$TextView(R.id.tv_receive_money).setText("￥" + mCostCode.getFeePriceAmount());
			$LinearLayout(R.id.ll_not_count_small).setVisibility(View.VISIBLE);
			$TextView(R.id.tv_original_price).setVisibility(View.GONE);
			$TextView(R.id.tv_cancel_not_count_small).setVisibility(View.GONE);
			break;
		case R.id.tv_selector_pay:
			 checkPay();
			break;
		case R.id.btn_cash_ok:// 现金收费
			cashPay();
			break;
		case R.id.id_title_left:
			finish();
			break;
		case R.id.id_title_ringht:
			getPayMethod();
			break;
		case R.id.iv_delete:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		// Fixed-code choices: the label is set directly and postOrder gets a literal code instead
		// of one from mPayMethod.
		case R.id.ll_cost_by_wechat:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			payType = "微信";

			postOrder("weixin");
			break;
		case R.id.ll_cost_by_pay:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			payType = "支付宝";

			postOrder("alipay");
			break;
		case R.id.ll_cost_by_money:
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			// Cash needs no request, so this only redraws with the confirm button.
			payType = "现金";

			refresh();
			break;

		default:
			break;
		}

	}
}
