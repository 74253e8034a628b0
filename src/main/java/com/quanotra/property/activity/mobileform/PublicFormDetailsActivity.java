/*
 * Shows one public meter received as the Serializable extra "publicMeter" and lets the user edit
 * its current reading. The edit icon toggles the input and the save button together. Save parses
 * both readings as doubles and asks for confirmation when the new reading is lower than the
 * previous one. savaNum then writes the reading to the local row, returns RESULT_OK and closes.
 */
package com.quanotra.property.activity.mobileform;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.PublicMeter;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.Date;

public class PublicFormDetailsActivity extends BaseActivity implements View.OnClickListener {

    private PublicMeter publicMeter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_public_form_details);
        initView();
    }

    private void initView() {
        // The extras must carry "publicMeter"; nothing here handles it being absent.
        publicMeter = (PublicMeter) getIntent().getExtras().getSerializable("publicMeter");
        $RelativeLayout(R.id.rl_finish).setOnClickListener(this);
        // The meter kind picks the icon: water shows iv_water as laid out, gas and
        // centralAirConditioning reuse iv_water with other drawables, and any other kind, null
        // included, shows iv_electric.
        if ("water".equals(publicMeter.getMeterKind())) {
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);

        } else if ("gas".equals(publicMeter.getMeterKind())) {
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setImageResource(R.drawable.icon_fire);
        } else if ("centralAirConditioning".equals(publicMeter.getMeterKind())) {
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setImageResource(R.drawable.icon_air_details);
        } else {
            $ImageView(R.id.iv_electric).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setVisibility(View.GONE);
        }
        $TextView(R.id.tv_num).setText(publicMeter.getMeterCode());
        // A set multiplier gets a multiplication sign in front of it, and an empty one shows a
        // single space.
        if (!TextUtils.isEmpty(publicMeter.getMeterMultiply())) {
            $TextView(R.id.tv_count_multiple).setText("\u00d7" + publicMeter.getMeterMultiply());
        } else {
            $TextView(R.id.tv_count_multiple).setText(" ");
        }
        $TextView(R.id.tv_address).setText(publicMeter.getMeterInstallPosition());
        $TextView(R.id.tv_range).setText(publicMeter.getMeterRecordArea());
        $TextView(R.id.tv_before_time).setText(publicMeter.getReadingDate());
        $TextView(R.id.tv_before_num).setText(publicMeter.getCurNumber());
        $EditText(R.id.tv_meter_num).setText(publicMeter.getAppNumber());
        $ImageView(R.id.iv_edit).setOnClickListener(this);
        $Button(R.id.btn_save).setOnClickListener(this);
        // Save stays hidden until the edit icon enables the input.
        $Button(R.id.btn_save).setVisibility(View.GONE);
    }

    /**
     * Stores the reading string, sets gone to "1" and updates the row by id before reporting
     * RESULT_OK to the caller.
     */
    public void savaNum(String nowNum) {
        // 保存数据库
        publicMeter.setAppNumber(nowNum);
        new Date();
        publicMeter.setGone("1");
        publicMeter.update(publicMeter.getId());
        showShortToast("编辑完成");
        setResult(RESULT_OK);
        finish();

    }

    /**
     * Only the positive button saves; cancel just closes the dialog and keeps the screen open.
     */
    private void showIsSava(String message, final String nowNum) {

        new AlertDialog.Builder(this).setTitle("温馨提醒").setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        savaNum(nowNum);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_finish:
                finish();
                break;
            case R.id.iv_edit:
                // Each tap flips the input's enabled state and shows or hides save with it.
                if ($EditText(R.id.tv_meter_num).isEnabled()) {
                    $EditText(R.id.tv_meter_num).setEnabled(false);
                    $Button(R.id.btn_save).setVisibility(View.GONE);
                } else {
                    $EditText(R.id.tv_meter_num).setEnabled(true);
                    $Button(R.id.btn_save).setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_save:
                String meter = $EditText(R.id.tv_meter_num).getText().toString();
                if (TextUtils.isEmpty(meter)) {
                    showShortToast("请输入本次抄表数");
                    return;
                }

                // An empty previous reading counts as 0, so any reading of 0 or more saves without
                // asking.
                Double beforNum = TextUtils.isEmpty(publicMeter.getCurNumber()) ? 0.0 : Double.valueOf(publicMeter.getCurNumber());
                final Double nowNum;
                try {
                    // Input that does not parse as a number gets the same prompt as empty input.
                    nowNum = Double.valueOf(meter);
                } catch (NumberFormatException e) {
                    showShortToast("请输入本次抄表数");
                    return;
                }
                // With a previous reading of "120", entering "95" asks first, while "130" saves at
                // once; the saved text is the Double form, so "130" is stored as "130.0".
                if (beforNum > nowNum) {
                    String message = "本次抄表数小于上次抄表，是否继续保存？";
                    showIsSava(message, String.valueOf(nowNum));
                } else {
                    savaNum(String.valueOf(nowNum));

                }
                break;

            default:
                break;
        }
    }
}
