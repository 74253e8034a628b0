/*
 * Lets a user who already holds a session token set a new password by typing it twice, then sends
 * it to the server and moves on to MainActivity. onClick checks both fields and only when they
 * pass shows the progress dialog and calls register(). The typed values are kept in fields so
 * register() can read them after onClick returns. The reply comes back through onTextSuccess or
 * onTextFailure, matched by the UPDATE_USEPWD request code handed to the TextHandler. A skip
 * control leads to the same MainActivity launch without sending anything.
 */
package com.quanotra.property.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

/*
* 再次输入密码
* */
public class SetPassActivity extends BaseActivity implements View.OnClickListener {
    private EditText new_password;
    private String ed_setpass;
    private String again_word;
    /**
     * Request code given to TextHandler and switched on in both callbacks, so a reply is routed to
     * the right branch.
     */
    private static final int UPDATE_USEPWD=1;

    private EditText again_password;
    private Button btn_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpass);
        init();
    }

    private void init() {
        // The pass view acts as a skip button and is handled in onClick like the register button.
        $TextView(R.id.pass).setOnClickListener(this);
        new_password = $EditText(R.id.new_password);
        again_password = $EditText(R.id.again_password);
        btn_register = $Button(R.id.btn_register);
        btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pass:
                // Skip path: opens MainActivity with isUpdate=true, the same extra the success
                // path sends, and finishes so Back does not return here.
                Intent intent = new Intent(SetPassActivity.this, MainActivity.class);
                intent.putExtra("isUpdate", true);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_register:
                ed_setpass = new_password.getText().toString().trim();
                again_word = again_password.getText().toString().trim();
                // Length is measured after trim, so surrounding spaces don't count: a 5-character
                // entry or a 13-character one is rejected, 6 to 12 accepted. The checks run in
                // order and only the first failing one is shown.
                if (TextUtils.isEmpty(ed_setpass) || ed_setpass.length() < 6 || ed_setpass.length() > 12) {
                    showShortToast("密码为空或位数少于6位或多于12位");
                }else if (TextUtils.isEmpty(again_word)) {
                    showShortToast("再次输入密码不能为空");
                }else if (!ed_setpass.equals(again_word)){
                    showShortToast("输入密码不一致");
                }else {
                    // The dialog is dismissed in onTextSuccess; register() sends nothing when no
                    // user is cached.
                    showProgressDialog(btn_register, "");
                    register();
                }
                break;
        }
    }

    private void register() {
        if(APPCache.user!=null){
            RequestParams param=HttpClientUtils.getBaseRequestParams(this);
            // Only the session token and the new password are sent; unlike UpdatPasswordActivity,
            // no old password goes with it.
            param.put("tokenId", APPCache.user.getTokenId());
            JsonParam simpleArgs = new JsonParam();
            // again_word equals ed_setpass at this point, so either value could be sent.
            simpleArgs.put("newPwd", again_word);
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
                // Parsed with a wildcard type because only the result code and message are read.
                entity = son.fromJson(responseString, new TypeToken<ResultEntity<?>>() {}.getType());
                // 1 means success and opens MainActivity; -3 sends an ACTION_LINKLIST broadcast
                // with tab=close and closes the screen; any other code shows the server's
                // resultMsg.
                if(entity.getResultCode()==1){
                    showShortToast("设置成功");
                    Intent intent = new Intent(SetPassActivity.this, MainActivity.class);
                    intent.putExtra("isUpdate", true);
                    startActivity(intent);
                    finish();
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
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        dismissProgressDialog();
        // Shows a generic network-error toast for the password request; replies with other codes
        // are ignored.
        switch (requestCode) {
            case UPDATE_USEPWD:
                Toast.makeText(SetPassActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
