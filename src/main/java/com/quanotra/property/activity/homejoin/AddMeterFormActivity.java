/*
 * Collects the attributes of a new energy meter for a room and posts them to the server. onCreate
 * loads the stored asset record of type "AppWyHome" for its community id, then initView wires each
 * selector row to onClick, which builds a fixed option list and opens showChoosePopupWindow. The
 * picked code goes into one of four string fields and its label is shown. The confirm button
 * checks those fields and three text inputs before submitInfo sends them, and onTextSuccess closes
 * the screen with RESULT_OK on result code 1. The property row is shown, and required, only when
 * the kind is electricity.
 */
package com.quanotra.property.activity.homejoin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.entity.AssestChoose;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.popupselect.PopupSelectWindow;
import com.quanotra.property.framework.popupselect.SelectorInfo;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 新建能源表
 */

public class AddMeterFormActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code handed to TextHandler for the submit call, the only request this screen sends.
     */
    private static final int SUBMIT_NEW_METER_CODE = 1;


    /**
     * Set in onCreate; only its community id (getXqId) is read, when the form is submitted.
     */
    private AssestChoose mAssest;

    private LinearLayout ll_select_prop;

    /**
     * Chosen option codes, empty until the user picks one. onClick tests them with
     * TextUtils.isEmpty, so an empty string means "not chosen".
     */
    private String meterKind = "", meterType = "", meterProp = "", meterKindUsetype = "";


    private TextView tv_type;
    private TextView tv_genre;
    private TextView tv_prop;
    private TextView tv_use_type;
    private EditText edt_code;
    private EditText edt_multiple;
    private EditText edt_meter_num;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_meter_form);

        // Assumes the local database holds at least one AppWyHome record; the first match is used.
        List<AssestChoose> assestData = DataSupport.where("type=?", "AppWyHome").find(AssestChoose.class);
        mAssest = assestData.get(0);

        initView();
    }

    private void initView() {

        ((TextView) findViewById(R.id.id_title_center)).setText("创建能源表");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);

        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);


        $LinearLayout(R.id.ll_select_genre).setOnClickListener(this);
        $LinearLayout(R.id.ll_select_type).setOnClickListener(this);
        $LinearLayout(R.id.ll_use_type).setOnClickListener(this);
        ll_select_prop = $LinearLayout(R.id.ll_select_prop);
        // Hidden until electricity is chosen as the meter kind, which shows it again.
        ll_select_prop.setVisibility(View.GONE);
        ll_select_prop.setOnClickListener(this);

        tv_type = $TextView(R.id.tv_type);
        tv_genre = $TextView(R.id.tv_genre);
        tv_prop = $TextView(R.id.tv_prop);
        tv_use_type = $TextView(R.id.tv_use_type);

        edt_code = $EditText(R.id.edt_code);
        edt_multiple = $EditText(R.id.edt_multiple);
        edt_meter_num = $EditText(R.id.edt_meter_num);

        $Button(R.id.btn_ok).setOnClickListener(this);
    }

    /**
     * Opens the popup for one option list and, in the callback, routes the picked code to the
     * field and label that chooseKey names. chooseKey must equal one of the four strings tested
     * below, or the pick changes nothing. Once a label is set, its color switches from hint_text
     * to black_de.
     */
    private void showChoosePopupWindow(final String chooseKey, List<SelectorInfo> selectorInfoList) {
        PopupSelectWindow.showItem(this, selectorInfoList, new PopupSelectWindow.OnSelectItemListener() {
            @Override
            public void selectedData(String parseCode, String parseName, int selectPostion) {
                if("meterKind".equals(chooseKey)){
                    meterKind = parseCode;

                    // Example: picking the "electricity" code shows the property row. Switching
                    // later to "water" hides the row, clears meterProp and resets its label to the
                    // hint, so a stale property is not sent and the electricity-only check no
                    // longer applies.
                    if("electricity".equals(meterKind)){
                        ll_select_prop.setVisibility(View.VISIBLE);
                    }else {
                        ll_select_prop.setVisibility(View.GONE);
                        meterProp = "";
                        tv_prop.setText("请选择表属性");
                        tv_prop.setTextColor(getResources().getColor(R.color.hint_text));


                    }


                    tv_genre.setText(parseName);
                    tv_genre.setTextColor(getResources().getColor(R.color.black_de));
                }
                if("meterType".equals(chooseKey)){
                    meterType = parseCode;

                    tv_type.setText(parseName);
                    tv_type.setTextColor(getResources().getColor(R.color.black_de));
                }



                if("meterKindUsetype".equals(chooseKey)){
                    meterKindUsetype = parseCode;

                    tv_use_type.setText(parseName);
                    tv_use_type.setTextColor(getResources().getColor(R.color.black_de));
                }

                if("meterProp".equals(chooseKey)){
                    meterProp = parseCode;

                    tv_prop.setText(parseName);
                    tv_prop.setTextColor(getResources().getColor(R.color.black_de));
                }
            }
        });
    }

    /**
     * Shows a progress dialog and posts the base params, the user token and the form as a JSON
     * "simpleArgs" value. onTextSuccess or onTextFailure dismisses the dialog. Text inputs are
     * trimmed, as onClick trimmed them when it checked them.
     */
    public void submitInfo(){
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());

        JsonParam jp = new JsonParam();
        jp.put("xqId", mAssest.getXqId());
        // Room id comes from the launching intent's "roomId" extra.
        jp.put("roomId", getIntent().getStringExtra("roomId"));
        jp.put("meterKind", meterKind);
        jp.put("meterType", meterType);

        jp.put("meterCode", edt_code.getText().toString().trim());
        jp.put("meterCountMultiple", edt_multiple.getText().toString().trim());

        jp.put("meterKindUsetype", meterKindUsetype);
        // Empty string for any kind other than electricity.
        jp.put("meterProp", meterProp);
        jp.put("initNumber", edt_meter_num.getText().toString().trim());

        params.put("simpleArgs", jp);

        HttpClientUtils.newClient().post("https://wyapp.vendor.example/rest/wy/rh/busiRh/submitNewMeter", params, new TextHandler(SUBMIT_NEW_METER_CODE, this));
    }


    /**
     * Parses the reply with a wildcard entity type, since only the result code and message are
     * read.
     */
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();


        Gson gson = new Gson();
        ResultList<?> resultList = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
        }.getType());
        if (resultList.getResultCode() == 1) {
            showShortToast("创建成功");
            // Reports success to an activity that started this screen for a result.
            setResult(RESULT_OK);
            finish();
        } else if (-3 == resultList.getResultCode()) {
            // 结果码 -3：广播关闭通知并退出当前页面
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
        } else {
            // Any other code shows the server message and leaves the form filled so it can be
            // corrected and sent again.
            showShortToast(resultList.getResultMsg());
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Option lists pair the code sent to the server with the label shown. They are rebuilt
            // on each click.
            case R.id.ll_select_genre:
                List<SelectorInfo> selectorInfoList = new ArrayList<>();
                selectorInfoList.add(new SelectorInfo("water", "水"));
                selectorInfoList.add(new SelectorInfo("gas", "燃气"));
                selectorInfoList.add(new SelectorInfo("electricity", "电"));
                showChoosePopupWindow("meterKind", selectorInfoList);
                break;

            case R.id.ll_select_type:
                List<SelectorInfo> meterTypeList = new ArrayList<>();
                meterTypeList.add(new SelectorInfo("intelligentMeter", "智能表"));
                meterTypeList.add(new SelectorInfo("stemWinder", "机械表"));
                showChoosePopupWindow("meterType", meterTypeList);
                break;

            case R.id.ll_use_type:
                List<SelectorInfo> useTypeList = new ArrayList<>();
                useTypeList.add(new SelectorInfo("JMSH", "居民生活"));
                useTypeList.add(new SelectorInfo("JYFW", "经营服务"));
                useTypeList.add(new SelectorInfo("TZHY", "特种行业"));
                showChoosePopupWindow("meterKindUsetype", useTypeList);
                break;

            case R.id.ll_select_prop:
                List<SelectorInfo> propList = new ArrayList<>();
                propList.add(new SelectorInfo("Communal", "公变"));
                propList.add(new SelectorInfo("Special", "专变"));
                showChoosePopupWindow("meterProp", propList);
                break;

            case R.id.btn_ok:

                // Checks run in a fixed order and stop at the first gap, with break leaving the
                // switch before submitInfo. Example: kind electricity, type and use type chosen,
                // property empty → only the property prompt is shown and nothing is posted.
                if(TextUtils.isEmpty(meterKind)){
                    showShortToast("请选择表种类");
                    break;
                }
                if(TextUtils.isEmpty(meterType)){
                    showShortToast("请选择表类型");
                    break;
                }
                if(TextUtils.isEmpty(meterKindUsetype)){
                    showShortToast("请选择表使用类型");
                    break;
                }

                // Property is required only for electricity, the one kind that shows its row.
                if("electricity".equals(meterKind)){
                    if(TextUtils.isEmpty(meterProp)){
                        showShortToast("请选择表属性");
                        break;
                    }
                }
                if(TextUtils.isEmpty(edt_code.getText().toString().trim())){
                    showShortToast("请输入表编号");
                    break;
                }
                if(TextUtils.isEmpty(edt_multiple.getText().toString().trim())){
                    showShortToast("请输入表倍数");
                    break;
                }
                if(TextUtils.isEmpty(edt_meter_num.getText().toString().trim())){
                    showShortToast("请输入表初始读数");
                    break;
                }
                submitInfo();
                break;

            case R.id.id_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
