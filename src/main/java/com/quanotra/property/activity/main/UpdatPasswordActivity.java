/*
 * Changes the logged-in user's password. When OK is pressed, the old password and a new one typed
 * twice are read and checked locally, then sent along with the cached session token. onClick fills
 * the three fields before calling updatePassword(), which reads them to build the request. The
 * reply arrives in onTextSuccess under UPDATE_USEPWD and either closes the page, broadcasts a
 * session close, or shows the server's message.
 */
package com.quanotra.property.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.entity.ResultEntity;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

/*
* 更改密码页面
* */
public class UpdatPasswordActivity extends BaseActivity implements View.OnClickListener {

    private String et_now_password;
    private String et_new_password;
    private String et_again_password;
    /**
     * Request code passed to TextHandler and matched in onTextSuccess.
     */
    private static final int UPDATE_USEPWD=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upda_password);
        initView();
    }

    /*
    * 初始化控件
    * */
    private void initView() {
        TextView id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText("设置密码");
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        // The whole left title area, not just the image button, is clickable and handled as Back
        // in onClick.
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $Button(R.id.btn_ok).setOnClickListener(this);
    }

    /*
    * 更改密码
    * */
    private void updatePassword(){
        // Without a cached user no request is sent.
        if(APPCache.user!=null){
            RequestParams param=HttpClientUtils.getBaseRequestParams(this);
            param.put("tokenId", APPCache.user.getTokenId());
            JsonParam simpleArgs = new JsonParam();
            // Both passwords go inside simpleArgs; the new one is sent only after it has matched
            // the repeat field.
            simpleArgs.put("oldPwd", et_now_password);
            simpleArgs.put("newPwd", et_new_password);
            param.put("simpleArgs", simpleArgs);
            HttpClientUtils.newClient().post("https://app.property.example/rest/wy/user/updateUserPwd", param,
                    new TextHandler(UPDATE_USEPWD,this));
        }
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        Gson son = null;
        ResultEntity<?> entity = null;
        switch (requestCode) {
            case UPDATE_USEPWD:
                son = new Gson();
                // A wildcard type is enough because only the result code and message are used.
                entity = son.fromJson(responseString, new TypeToken<ResultEntity<?>>() {
                }.getType());
                // 1 closes this page. -3 sends the ACTION_LINKLIST broadcast with tab=close, as
                // SetPassActivity does, and closes. Any other code shows resultMsg.
                if(entity.getResultCode()==1){
                    showShortToast("设置成功");
                    this.finish();
                }else if(-3==entity.getResultCode()){
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                }else{
                    showShortToast(entity.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                this.finish();
                break;
            case R.id.btn_ok:
                // Values are read fresh on every click, so input from an earlier failed attempt
                // never lingers.
                et_now_password = $EditText(R.id.et_now_password).getText().toString().trim();
                et_new_password = $EditText(R.id.et_new_password).getText().toString().trim();
                et_again_password = $EditText(R.id.et_again_password).getText().toString().trim();
                if (TextUtils.isEmpty(et_now_password)) {
                    showShortToast("请输入旧密码");
                } else if (TextUtils.isEmpty(et_new_password) || et_new_password.length() < 6 || et_new_password.length() > 16) {
                    showShortToast("新密码为空或位数少于6位或者多于16位");
                }else if (TextUtils.isEmpty(et_again_password)) {
                    showShortToast("再次输入密码不能为空");
                }else if (!et_new_password.equals(et_again_password)){
                    showShortToast("输入密码不一致");
                }else {
                    // The dialog stays up until onTextSuccess dismisses it.
                    showProgressDialog($Button(R.id.btn_ok), "");
                    updatePassword();
                }
        }
    }
}
