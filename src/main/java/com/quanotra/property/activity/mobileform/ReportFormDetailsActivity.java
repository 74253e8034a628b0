/*
 * Shows a room meter that has already been read and lets the user correct its saved reading.
 * initView fills the screen from the "roomMeter" extra plus a "building" string, puts the saved
 * appNumber in the input, and hides the save button. The edit icon toggles the input and the save
 * button together, so save can only be reached while editing. A reading below the previous one
 * needs confirmation through showIsSava. Otherwise, or after confirming, savaNum writes the row,
 * returns RESULT_OK and closes the screen.
 */
package com.quanotra.property.activity.mobileform;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.RoomMeter;

import cz.msebera.android.httpclient.util.TextUtils;

import java.util.Date;

/**
 * 户表表单抄表详情
 */

public class ReportFormDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Meter being edited; set once in initView and changed only by savaNum.
     */
    private RoomMeter roomMeter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_report_form);

        initView();
    }

    private void initView() {
        $RelativeLayout(R.id.rl_finish).setOnClickListener(this);
        roomMeter = (RoomMeter) getIntent().getExtras().getSerializable("roomMeter");
        $TextView(R.id.tv_num).setText(roomMeter.getMeterCode());

        if (!TextUtils.isEmpty(roomMeter.getMeterCountMultiple())) {
            $TextView(R.id.tv_count_multiple).setText("×" + roomMeter.getMeterCountMultiple());
        } else {
            $TextView(R.id.tv_count_multiple).setText(" ");
        }

        // The room label joins the building extra and the room code with a hyphen; a missing extra
        // appears as the text "null" through string concatenation.
        $TextView(R.id.tv_ID).setText(getIntent().getStringExtra("building") + "-" + roomMeter.getRoomCode());
        $TextView(R.id.tv_join).setText(roomMeter.getBusiStatusName());
        $TextView(R.id.tv_before_time).setText(roomMeter.getReadingDate());
        $TextView(R.id.tv_before_num).setText(roomMeter.getCurNumber());
        $TextView(R.id.tv_install_address).setText(roomMeter.getMeterInstallPosition());
        // Here "water" is the named case, and any unlisted kind falls back to the electric icon,
        // the reverse of the public meter screen.
        if ("water".equals(roomMeter.getMeterKind())) {
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
        } else if ("centralAirConditioning".equals(roomMeter.getMeterKind())) {
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setImageResource(R.drawable.icon_air_details);
        } else if ("gas".equals(roomMeter.getMeterKind())) {
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setImageResource(R.drawable.icon_fire);
        }else {
            $ImageView(R.id.iv_water).setVisibility(View.GONE);
            $ImageView(R.id.iv_electric).setVisibility(View.VISIBLE);
        }

        // Prefills the input with the reading saved earlier, which is the value this screen edits.
        $EditText(R.id.et_meter_num).setText(roomMeter.getAppNumber());

        $ImageView(R.id.iv_edit).setOnClickListener(this);
        // Save starts hidden; the edit toggle in onClick is the only place that shows it again.
        $Button(R.id.btn_save).setVisibility(View.GONE);
        $Button(R.id.btn_save).setOnClickListener(this);
    }

    /**
     * Unlike the public meter screen, a lower reading can still be kept here. Confirming calls
     * savaNum with the parsed value, while cancelling only closes the dialog and leaves the entry
     * unsaved.
     */
    private void showIsSava(String message, final String nowNum) {
        new android.app.AlertDialog.Builder(this)
                .setTitle("温馨提醒")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        savaNum(nowNum);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Overwrites appNumber and keeps gone at "1", so the meter stays in the done list when the
     * caller reloads after RESULT_OK.
     */
    public void savaNum(String nowNum) {
        roomMeter.setAppNumber(nowNum);
        roomMeter.setGone("1");
        new Date();
        roomMeter.update(roomMeter.getId());
        showShortToast("编辑完成");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_finish:
                finish();
                break;
            case R.id.iv_edit:
                // The input's enabled state drives the toggle and keeps the input and the save
                // button in step. If the input is enabled, tapping hides save and locks the input;
                // if it is disabled, tapping does the reverse.
                if ($EditText(R.id.et_meter_num).isEnabled()) {
                    $EditText(R.id.et_meter_num).setEnabled(false);
                    $Button(R.id.btn_save).setVisibility(View.GONE);
                } else {
                    $EditText(R.id.et_meter_num).setEnabled(true);
                    $Button(R.id.btn_save).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_save:
                String meterNum = $EditText(R.id.et_meter_num).getText().toString();
                if (!TextUtils.isEmpty(meterNum)) {
                    Double nums;
                    try {
                        nums = Double.valueOf(meterNum);
                    } catch (NumberFormatException e) {
                        showShortToast("请输入本次抄表数");
                        break;
                    }
                    // A meter without a previous reading counts from zero
                    Double beforNum = 0d;
                    if (!TextUtils.isEmpty(roomMeter.getCurNumber())) {
                        beforNum = Double.valueOf(roomMeter.getCurNumber());
                    }
                    Double nowNum = Double.valueOf(nums);
                    // For example, a previous reading of 80 with an entry of "75" gives 75.0 <
                    // 80.0, so the confirm dialog appears; an entry of "80" saves directly as
                    // "80.0".
                    if (beforNum > nowNum) {
                        String message = "本次抄表数小于上次抄表，是否继续保存？";
                        showIsSava(message, String.valueOf(nowNum));
                    } else {
                        savaNum(String.valueOf(nowNum));
                    }
                } else {
                    showShortToast("请输入本次抄表数");
                }
                break;
        }
    }

}
