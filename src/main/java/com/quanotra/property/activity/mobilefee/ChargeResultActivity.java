/*
 * Shows the result of a charge, with the pay label from the "pay_method" extra and the amount from
 * "cost_money", or the order's fee when that extra is empty. It lets the user open the order's
 * details or close with RESULT_OK.
 */
package com.quanotra.property.activity.mobilefee;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.OrderCost;

/**
 * 收费结果界面
 */
public class ChargeResultActivity extends BaseActivity implements OnClickListener {

    
    /**
     * Order from the "order_cost" extra; its id opens the details screen and its fee is the
     * fallback amount.
     */
    private OrderCost mCostCode;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_charge);
        initView();
    }

    private void initView(){
        mCostCode = (OrderCost) getIntent().getExtras().getSerializable("order_cost");

        ((TextView)findViewById(R.id.id_title_center)).setText("收款结果");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        $TextView(R.id.tv_pay_method).setText(getIntent().getStringExtra("pay_method") + "支付");
        // Only the cash path of ChargeActivity sends "cost_money", which may be rounded; the
        // QR-code paths leave it out, so the full fee is shown.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("cost_money"))){
            $TextView(R.id.tv_pay_money).setText(getIntent().getStringExtra("cost_money"));
        }else{
            $TextView(R.id.tv_pay_money).setText("￥" + mCostCode.getFeePriceAmount());
        }
        
        $TextView(R.id.tv_read_details).setOnClickListener(this);
        $Button(R.id.btn_finish).setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back and the finish button both return RESULT_OK, so the caller sees the same result
		// either way.
		case R.id.id_title_left:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.tv_read_details://查看明细		
			Intent intent = new Intent(this,CostOrderDetailsActivity.class);
			intent.putExtra("order_id", mCostCode.getOrderId());
			startActivity(intent);
			break;
		case R.id.btn_finish://完成
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}		
	}
}
