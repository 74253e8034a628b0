/*
 * Runs the staff login by phone and password, sending the device IMEI along, and shows a binding
 * dialog when the server answers with a non-"0" message. Replies arrive in onTextSuccess keyed by
 * request code. A binding success saves the user kept from the earlier login reply and opens
 * MainActivity. The screen has no code button, yet it runs a silent countdown, so the remaining
 * resend time, the typed phone and any code received go back to LoginActivity when the user
 * switches.
 */
package com.quanotra.property.activity.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.web.WebViewActivity;
import com.quanotra.property.entity.LoginInfo;
import com.quanotra.property.entity.ResultEntity;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.BusinessUtils;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.litepal.crud.DataSupport;

public class PasswordLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for this screen's replies; their values are separate from LoginActivity's
     * because each TextHandler is given this activity.
     */
    private static final int LOGIN_REQUEST = 1;
    private static final int BUILD_IMEI = 2;
    private EditText phone_text,password_text;
    private Button btn_login;
    /**
     * Phone and password read untrimmed on submit, then sent and forwarded to MainActivity.
     */
    private String phone;
    private String phone2;
    private String password;
    private String imei;
    private User user;
    /**
     * Remaining resend countdown carried over from LoginActivity; 60000 means idle.
     */
    private long time = 60*1000;
    private TimeCount timeCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_login);

        getIntent().getStringExtra("isCleanTime");
        // Pre-fill from the last stored LoginInfo row.
        LoginInfo loginInfo = DataSupport.findLast(LoginInfo.class);
        if(loginInfo != null){
            phone2 = loginInfo.getPhone();
        }

        time = getIntent().getLongExtra("time",60*1000);

        // Resumes a countdown started on the code screen so no time is lost while the user is
        // here.
        if(time != 60*1000){
            timeCount = new TimeCount(time,1000);
            timeCount.start();
        }
        init();
    }

    private void init(){
        $TextView(R.id.to_code_login).setOnClickListener(this);
        $TextView(R.id.text_protocol).setOnClickListener(this);

        phone_text = $EditText(R.id.phone_number);
        String phone = getIntent().getStringExtra("loginPhone");
        // Stored phone first; a loginPhone extra from the code screen overrides it.
        if(!TextUtils.isEmpty(phone2)){
            phone_text.setText(phone2);
        }

        if(!TextUtils.isEmpty(phone)){
            phone_text.setText(phone);
        }

        password_text = $EditText(R.id.password);
        btn_login = $Button(R.id.btn_login);
        btn_login.setOnClickListener(this);

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
    }

    /** 检验手机号 **/
    public static boolean isMobileNO(String mobiles) {
        // Accepts 11 digits starting with 1 and a second digit of 3 to 8; "13800000000" passes,
        // "19912345678" fails.
        Pattern p = Pattern.compile("^1[3-8][0-9]{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                phone = phone_text.getText().toString();
                password = password_text.getText().toString();
                if(TextUtils.isEmpty(phone)){
                    showShortToast("手机号不能为空");
                }else if(TextUtils.isEmpty(password)){
                    showShortToast("密码不能为空");
                }else{
                    // The phone is remembered before the request goes out, so it is stored even if
                    // login fails.
                    LoginInfo loginInfo = DataSupport.findLast(LoginInfo.class);
                    if(loginInfo == null){
                        loginInfo = new LoginInfo();
                        loginInfo.setPhone(phone);
                        loginInfo.save();
                    }else{
                        loginInfo.setPhone(phone);
                        loginInfo.update(loginInfo.getId());
                    }
                    showProgressDialog(btn_login,"登录中...");
                    login();
                }
                break;
            case R.id.to_code_login:
                Intent intent = new Intent(PasswordLoginActivity.this,LoginActivity.class);
                if(!TextUtils.isEmpty(phone_text.getText().toString())){
                    intent.putExtra("loginPhone",phone_text.getText().toString());
                }
                // Returns the remaining countdown so LoginActivity can resume its resend label.
                intent.putExtra("time",time);
                // Forwards the code extra this screen received, since this screen has no code
                // field of its own.
                intent.putExtra("code",getIntent().getStringExtra("code"));
                startActivity(intent);
                overridePendingTransition(R.anim.passoword_to_code_enter,R.anim.password_to_code_exit);
                finish();

                break;
            case R.id.text_protocol:
                intent = new Intent(PasswordLoginActivity.this,WebViewActivity.class);
                intent.putExtra("title","示例物管服务协议");
                intent.putExtra("url","https://app.example/templet/mgr-service.html");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void login(){
        RequestParams params = HttpClientUtils.getBaseRequestParams(PasswordLoginActivity.this);
        // Same login endpoint as the code screen, with userPwd in place of verifyCode.
        params.put("userMobile", phone);//手机号
        params.put("userPwd", password);//密码
        params.put("imei", imei);
        HttpClientUtils.newClient().post("https://app.example/rest/wy/login/staffLogin",
                params, new TextHandler(LOGIN_REQUEST, PasswordLoginActivity.this));
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers,
                              String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Any failed request clears the dialog and shows the same toast.
        dismissProgressDialog();
        showShortToast("请求失败");
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        switch (requestCode){
            case LOGIN_REQUEST:
                Gson son = new Gson();
                ResultEntity<User> result = null;
                try {
                    result = son.fromJson(responseString, new TypeToken<ResultEntity<User>>(){}.getType());
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                // break rather than return, since this runs inside the switch.
                if (result == null) {
                    showShortToast("请求失败");
                    break;
                }
                if (1 == result.getResultCode()) {
                    user = result.getResultEntity();
                    String resultMsg = result.getResultMsg();
                    // "0" completes the login and opens MainActivity; any other message opens the
                    // binding dialog with the reply's token.
                    if("0".equals(resultMsg)){
                        BusinessUtils.saveUserInfo(user);
                        Intent intent = new Intent(PasswordLoginActivity.this,MainActivity.class);
                        intent.putExtra("phone",phone);
                        intent.putExtra("userPwd",password);
                        startActivity(intent);
                        finish();
                    }else{
                        showMaterialDialog(resultMsg,result.getResultEntity().getTokenId());
                    }
                }else{
                    showShortToast(result.getResultMsg());
                }
                break;
            case BUILD_IMEI:
                Gson gson = new Gson();
                // Parsed with a wildcard type because only the result code is read.
                ResultEntity<?> result1 = gson.fromJson(responseString, new TypeToken<ResultEntity<?>>(){}.getType());
                System.out.println(responseString);
                if(1 == result1.getResultCode()){
                    // Saves the user taken from the earlier login reply.
                    BusinessUtils.saveUserInfo(user);
                    Intent intent = new Intent(PasswordLoginActivity.this,MainActivity.class);
                    intent.putExtra("phone",phone);
                    intent.putExtra("userPwd",password);
                    startActivity(intent);
                    finish();
                }else{
                    showShortToast("绑定失败");
                }

                break;
        }

    }
    private void buildImei(String tokenId){
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(PasswordLoginActivity.this);
        params.put("tokenId",tokenId);
        params.put("simpleParam",imei);
        HttpClientUtils.newClient().post("https://app.example/rest/wy/login/buildImei",
                params, new TextHandler(BUILD_IMEI, PasswordLoginActivity.this));

    }

    private void showMaterialDialog(String str,final String tokenId){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("绑定手机");
        // Same rule as on the code screen: the text before the first "1" picks the action, and the
        // piece after it, minus its first two and last characters, is shown.
        final String[] split = str.split("1");
        String message = split[1];

        if(message.length() > 2){
            message = message.substring(2,message.length()-1);
        }
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty prefix starts binding; a "-" prefix only closes the dialog.
                if(TextUtils.isEmpty(split[0])){
                    buildImei(tokenId);
                }else if("-".equals(split[0])){
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not run after the activity is destroyed.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * Tracks time only, with no label, so the value can be passed back to LoginActivity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reset to the idle value once the countdown has run out.
            time = 60*1000;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            time = millisUntilFinished;
        }
    }
}
