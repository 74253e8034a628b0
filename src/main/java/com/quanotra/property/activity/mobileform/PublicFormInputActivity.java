/*
 * Shows one public meter passed in through the launching Intent and records a new reading for it.
 * onCreate calls iniView, which reads the PublicMeter extra into the publicMeter field that every
 * later handler uses, so it must run before any click is handled. Tapping save checks the typed
 * reading in onClick. A reading that is not lower than the previous one goes to savaNum, which
 * writes it to the local LitePal database, flags the latest Simpleness row as changed, returns
 * RESULT_OK and closes the screen.
 */
package com.quanotra.property.activity.mobileform;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.PublicMeter;
import com.quanotra.property.entity.Simpleness;

import cz.msebera.android.httpclient.util.TextUtils;

import org.litepal.crud.DataSupport;

public class PublicFormInputActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Meter being read; filled from the "publicMeter" extra in iniView and changed in place by
     * savaNum.
     */
    private PublicMeter publicMeter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_form_input);

        iniView();
    }

    private void iniView() {

        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("公共抄表");

        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        // Precondition: the launching Intent must carry a PublicMeter under "publicMeter", since
        // every label below and the save path read this object.
        publicMeter = (PublicMeter) getIntent().getExtras().getSerializable("publicMeter");

        // Only the kind string picks the icon. "electricity" shows the electric icon, air
        // conditioning and gas reuse the water ImageView with a swapped drawable, and any other
        // kind, including null, falls back to the plain water icon.
        if ("electricity".equals(publicMeter.getMeterKind())) {
            $ImageView(R.id.iv_electric).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setVisibility(View.GONE);
        } else if ("centralAirConditioning".equals(publicMeter.getMeterKind())) {
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setImageResource(R.drawable.icon_air_details);
        } else if ("gas".equals(publicMeter.getMeterKind())) {
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setImageResource(R.drawable.icon_fire);
        }else {
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
        }
        $TextView(R.id.tv_num).setText(publicMeter.getMeterCode());
        // An empty multiplier leaves a single space so the label keeps its height; for example
        // "10" is shown as "×10".
        if (!TextUtils.isEmpty(publicMeter.getMeterMultiply())) {
            $TextView(R.id.tv_count_multiple).setText("×" + publicMeter.getMeterMultiply());
        } else {
            $TextView(R.id.tv_count_multiple).setText(" ");
        }
        $TextView(R.id.tv_address).setText(publicMeter.getMeterInstallPosition());

        $TextView(R.id.tv_range).setText(publicMeter.getMeterRecordArea());
        $TextView(R.id.tv_before_time).setText(publicMeter.getReadingDate());
        $TextView(R.id.tv_before_num).setText(publicMeter.getCurNumber());
        $Button(R.id.btn_save).setOnClickListener(this);

    }

    /**
     * Marks the meter as read by storing the reading in appNumber and setting gone to "1", then
     * writes the meter's own row by id. It next sets isChange to "1" on the last Simpleness row.
     * Calling setResult(RESULT_OK) before finish tells the caller that local data changed.
     */
    public void savaNum(String nowNum) {
        publicMeter.setAppNumber(nowNum);
        publicMeter.setGone("1");
        publicMeter.update(publicMeter.getId());
        // findLast returns the newest Simpleness row, so at least one row must already exist for
        // this step.
        Simpleness simple = DataSupport.findLast(Simpleness.class);
        simple.setIsChange("1");
        simple.update(simple.getId());
        showShortToast("抄表完成");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_save:
                final String meter = $EditText(R.id.et_input_meter).getText().toString().trim();
                if (TextUtils.isEmpty(meter)) {
                    showShortToast("请输入本次抄表数");
                } else {
                    // A meter with no previous reading is compared against zero, so any
                    // non-negative entry is accepted.
                    Double beforNum = 0d;
                    if (!TextUtils.isEmpty(publicMeter.getCurNumber())) {
                        beforNum = Double.valueOf(publicMeter.getCurNumber());
                    }
                    // The text is parsed as a double; for example "125" becomes 125.0 and is
                    // stored as the string "125.0".
                    Double nowNum;
                    try {
                        nowNum = Double.valueOf(meter);
                    } catch (NumberFormatException e) {
                        showShortToast("请输入本次抄表数");
                        break;
                    }
                    // A lower reading only raises a one-button warning and is not saved. For
                    // example, a previous reading of 130 with an entry of 125 stops here, while an
                    // entry of 130 saves.
                    if (beforNum > nowNum) {
                        String message = "本次抄表数不得小于上次抄表";
                        showIsSava2(message);
                    } else {
                        savaNum(String.valueOf(nowNum));
                    }
                }
                break;
        }
    }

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
     * Information-only dialog whose single button just closes it, so the user has to correct the
     * entry and tap save again.
     */
    private void showIsSava2(String message) {
        new android.app.AlertDialog.Builder(this)
                .setTitle("温馨提醒")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
