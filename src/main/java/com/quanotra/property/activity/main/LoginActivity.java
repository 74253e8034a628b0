/*
 * Runs the staff login by phone and SMS verification code. Requesting a code starts a 60-second
 * resend countdown; submitting sends the phone, the code and the device IMEI. Each reply reaches
 * onTextSuccess or onTextFailure tagged with a request code that picks the branch. A finished
 * login saves the user and opens SetPassActivity or MainActivity. Any other login message opens a
 * binding dialog, and a successful binding saves the user kept from the login reply. The remaining
 * countdown, the typed phone and the code pass to and from PasswordLoginActivity as intent extras.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.quanotra.property.R;
import com.quanotra.property.activity.web.WebViewActivity;
import com.quanotra.property.entity.LoginInfo;
import com.quanotra.property.entity.ResultEntity;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.getui.DemoIntentService;
import com.quanotra.property.getui.DemoPushService;
import com.quanotra.property.util.BusinessUtils;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.litepal.crud.DataSupport;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    /**
     * Request codes given to TextHandler and matched in onTextSuccess to tell which request a
     * reply belongs to.
     */
    private static final int LOGIN_REQUEST = 1;
    private static final int REGIST_REQUEST = 2;
    private static final int BUILD_IMEI = 3;
    private Button login;
    private TextView but_time;
    private EditText phoneNumber;// 手机号输入框
    private EditText password;// 验证码输入框
    /**
     * Phone as typed when a code is requested; getVerificationCode sends it.
     */
    private String input_telephone;
    /**
     * Phone and code taken at login submission, kept so the reply handlers can pass them on to
     * SetPassActivity.
     */
    private String input_phoneNumber;
    private String iut_password;
    private String phone;
    private LoginInfo loginInfo;
    private String imei;
    /**
     * User from the latest login reply, kept so a later BUILD_IMEI success can save it.
     */
    private User user;
    /**
     * Remaining resend countdown in milliseconds; 60000 means no countdown is running, and the
     * timer resets to it when it finishes.
     */
    private long time = 60*1000;
    private TimeCount tc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Pre-fill the phone from the last stored LoginInfo row, which is written each time a code
        // is requested.
        loginInfo = DataSupport.findLast(LoginInfo.class);
        if(loginInfo != null){
            phone = loginInfo.getPhone();
        }

        // Any value other than 60000 means the password screen still had a countdown running; for
        // example, 42000 resumes at 42 seconds.
        time = getIntent().getLongExtra("time", 60*1000);

        // 推送SDK初始化
        PushManager.getInstance().initialize(this.getApplicationContext(),
                DemoPushService.class);

        // 注册接收消息的服务
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(),
                DemoIntentService.class);
        initViews();
        if(time != 60*1000){
            tc = new TimeCount(time,1000);
            tc.start();
        }
    }

    private void initViews() {
        //手机号输入框
        phoneNumber = $EditText(R.id.edit_phone_number);
        String phoneNum = getIntent().getStringExtra("loginPhone");
        // Stored phone first, then the intent's loginPhone overwrites it, so a number carried over
        // from the other screen wins.
        if(!TextUtils.isEmpty(phone)){
            phoneNumber.setText(phone);
        }

        if(!TextUtils.isEmpty(phoneNum)){
            phoneNumber.setText(phoneNum);
        }
        //验证码输入框
        password = $EditText(R.id.edit_yzm);
        // Code carried back from the password screen, so a code already received is not lost when
        // switching screens.
        String code = getIntent().getStringExtra("code");
        password.setText(code);

        login = $Button(R.id.btn_login);
        but_time  = $TextView(R.id.but_authCode1);
        but_time.setOnClickListener(this);
        login.setOnClickListener(this);
        $TextView(R.id.text_2).setOnClickListener(this);
        $TextView(R.id.to_password_login).setOnClickListener(this);

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // IMEI read once here and sent with both the login and the binding requests.
        imei = tm.getDeviceId();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_authCode1:  //获取验证码
                input_telephone = phoneNumber.getText().toString();
                // Only the length of the untrimmed text is checked here; the isMobileNO pattern
                // applies only at login.
                if(TextUtils.isEmpty(input_telephone)||11 != input_telephone.length()){
                    showShortToast("请输入正确的手机号");
                }else{
                    // Keeps one remembered phone by updating the last row, or by creating the
                    // first row when none exists.
                    LoginInfo loginInfo = DataSupport.findLast(LoginInfo.class);
                    if(loginInfo == null){
                        loginInfo = new LoginInfo();
                        loginInfo.setPhone(phoneNumber.getText().toString().trim());
                        loginInfo.save();
                    }else{
                        loginInfo.setPhone(phoneNumber.getText().toString().trim());
                        loginInfo.update(loginInfo.getId());
                    }
                    showProgressDialog(login, "获取中...");
                    getVerificationCode();
                }
                break;
            case R.id.btn_login:  //点击登录
                if(TextUtils.isEmpty(phoneNumber.getText().toString())){
                    showShortToast("手机号不能为空");
                }else if(TextUtils.isEmpty(password.getText())){
                    showShortToast("验证码不能为空");
                }else if(isMobileNO(phoneNumber.getText().toString().trim())){
                    // Codes shorter than 4 characters are rejected locally; there is no upper
                    // limit.
                    if(4 > password.getText().length()){
                        showShortToast("请填写正确验证码");
                    }else {
                        showProgressDialog(login , "登录中...");
                        login();
                    }
                }else{
                    showShortToast("请填写正确手机号");
                }
                break;
            case R.id.to_password_login:
                Intent intent1 = new Intent(LoginActivity.this,PasswordLoginActivity.class);
                String phone = phoneNumber.getText().toString();
                if(!TextUtils.isEmpty(phone)){
                    intent1.putExtra("loginPhone",phone);
                }
                // Hands over the remaining countdown and the typed code, then finishes so only one
                // login screen stays on the stack.
                intent1.putExtra("time",time);
                intent1.putExtra("code",password.getText().toString().trim());
                startActivity(intent1);
                overridePendingTransition(R.anim.code_to_password_enter,R.anim.code_to_password_exit);
                finish();
                break;
            case R.id.text_2:
                Intent intent = new Intent(LoginActivity.this,WebViewActivity.class);
                intent.putExtra("title","示例物管服务协议");
                intent.putExtra("url","https://app.example/templet/mgr-service.html");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /** 获取验证码 **/
    public void getVerificationCode() {

        RequestParams params = HttpClientUtils.getBaseRequestParams(LoginActivity.this);
        params.put("userMobile", input_telephone);//手机号

        HttpClientUtils.newClient().post("https://app.example/rest/wy/login/getVerifyCode4StaffLogin",
                params,new TextHandler(REGIST_REQUEST, LoginActivity.this));
    }

    /** 处理登录 **/
    private void login() {
        // Stored in fields because the reply handlers forward them to SetPassActivity.
        input_phoneNumber = phoneNumber.getText().toString().trim();
        iut_password = password.getText().toString().trim();
        RequestParams params = HttpClientUtils.getBaseRequestParams(LoginActivity.this);
        params.put("userMobile", input_phoneNumber);//手机号
        params.put("verifyCode", iut_password);//验证码
        params.put("imei", imei);

        HttpClientUtils.newClient().post("https://app.example/rest/wy/login/staffLogin",
                params, new TextHandler(LOGIN_REQUEST, LoginActivity.this));

    }

    /** 校验手机号 **/
    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits: a 1, then 3 to 9, then nine more digits; "13800000000"
        // passes, "12800000000" fails.
        Pattern p = Pattern.compile("^1[3-9][0-9]{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers,
                              String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // Dismissed before branching, so every outcome, including a reply that cannot be parsed,
        // clears the progress dialog.
        dismissProgressDialog();
        if (requestCode == LOGIN_REQUEST) {
            Gson son = new Gson();
            ResultEntity<User> result = null;
            try {
                // Malformed JSON leaves result null, which is reported below as a failed request.
                result = son.fromJson(responseString, new TypeToken<ResultEntity<User>>(){}.getType());
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            if (result == null) {
                showShortToast("请求失败");
                return;
            }
            // resultCode 1 means the server accepted the request; resultMsg "0" then means login
            // is done, and any other message goes to the binding dialog.
            if (1 == result.getResultCode()) {
                user = result.getResultEntity();
                String resultMsg = result.getResultMsg();
                if("0".equals(resultMsg)){
                    BusinessUtils.saveUserInfo(user);
                    Intent intent = null;
                    // otherMsg "1" sends the user to set a password, passing the verification code
                    // as userPwd.
                    if("1".equals(result.getOtherMsg())){
                        intent = new Intent(LoginActivity.this,SetPassActivity.class);
                        intent.putExtra("phone",input_phoneNumber);
                        intent.putExtra("userPwd",iut_password);
                    }else{
                        intent = new Intent(LoginActivity.this,MainActivity.class);
                    }
                    startActivity(intent);
                    finish();
                }else{
                    // The token from this reply is held by the dialog listener for the binding
                    // request.
                    showMaterialDialog(resultMsg,result.getResultEntity().getTokenId());
                }
            }else{
                showShortToast(result.getResultMsg());
            }
        }else if (requestCode == REGIST_REQUEST) {
            Gson son = new Gson();
            ResultEntity<User> result = null;
            try {
                result = son.fromJson(responseString, new TypeToken<ResultEntity<User>>(){}.getType());
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            if (result == null) {
                showShortToast("请求失败");
                return;
            }
            // Each accepted code request starts a new countdown from the current time, normally
            // the 60000 reset value.
            if (1 == result.getResultCode()) {
                tc = new TimeCount(time, 1000);
                tc.start();

                if(!"https://app.example".equals("https://app.example")){
                    password.setText(result.getResultMsg());
                }

            }else{
                showShortToast(result.getResultMsg());
            }

        }else if(requestCode ==BUILD_IMEI){
            Gson gson = new Gson();
            ResultEntity<User> result = null;
            try {
                result = gson.fromJson(responseString, new TypeToken<ResultEntity<User>>(){}.getType());
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            if (result == null) {
                showShortToast("请求失败");
                return;
            }
            if(1 == result.getResultCode()){

                // Saves the user captured by the earlier LOGIN_REQUEST and then navigates the same
                // way a finished login does.
                BusinessUtils.saveUserInfo(user);
                Intent intent = null;
                if("1".equals(result.getOtherMsg())){
                    intent = new Intent(LoginActivity.this,SetPassActivity.class);
                    intent.putExtra("phone",input_phoneNumber);
                    intent.putExtra("userPwd",iut_password);
                }else{
                    intent = new Intent(LoginActivity.this,MainActivity.class);
                }
                startActivity(intent);
                finish();
            }else{
                // A failed binding clears the session through userOut.
                BusinessUtils.userOut();
                showShortToast("绑定失败");
            }
        }
    }

    /**
     * 绑定手机开启设备
     */
    private void buildImei(String tokenId){

        // Binding posts the login token and the IMEI, the IMEI under the simpleParam key.
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(LoginActivity.this);
        params.put("tokenId",tokenId);
        params.put("simpleParam",imei);
        HttpClientUtils.newClient().post("https://app.example/rest/wy/login/buildImei",
                params, new TextHandler(BUILD_IMEI, LoginActivity.this));

    }

    private void showMaterialDialog(String str, final String tokenId){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("绑定手机");
        // str is split at every "1": the part before the first one picks the button action, and
        // the part after it becomes the message. For example, "-1xxBind?!" gives ["-",
        // "xxBind?!"], and dropping the first two and the last character shows "Bind?".
        final String[] split = str.split("1");
        String message = split[1];
        if(message.length() > 2){
            message = message.substring(2,message.length() - 1);
        }
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty prefix, meaning the message began with "1", starts binding; a "-"
                // prefix only closes the dialog.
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
    public void onTextFailure(int requestCode, Header[] headers,
                              String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        // Every failed request, whatever its code, clears the dialog and shows the same toast; no
        // countdown is started.
        dismissProgressDialog();
        showShortToast("请求失败");
    }

    @Override
    protected void onDestroy() {
        // Cancelled so that pending ticks do not update views after the activity is destroyed.
        if (tc != null) {
            tc.cancel();
        }
        super.onDestroy();
    }

    /**
     * Drives the resend label and keeps time current, so the remaining time can be handed to the
     * password screen.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            but_time.setText("重新获取");
            but_time.setClickable(true);
            // Back to 60000, so the next screen sees no countdown to resume.
            time = 60*1000;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            time = millisUntilFinished;
            but_time.setClickable(false);
            // Integer division rounds down: 42999 ms shows 42 seconds.
            but_time.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }
}
