/*
 * Splash screen that decides where the app starts. On create it loads the last saved Simpleness
 * record, asks the server for an ad when a stored user has a token, and after one second sends a
 * first-time user to GuideActivity or otherwise calls enter(). enter() routes to MainActivity,
 * AdvertisementActivity or PasswordLoginActivity, based on the cached user's token and on whether
 * onTextSuccess has stored an ad in mAdvertis. mAdvertis is read only when the timer fires, so an
 * ad reply that arrives later does not change the route. httpRequest screens each reply and logs
 * the user out on result code -3.
 */
package com.quanotra.property.activity.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.entity.Advertis;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Simpleness;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.BusinessUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.List;

import org.litepal.crud.DataSupport;

public class WelcomeActivity extends BaseActivity {
    private Intent intent;
    private ImageView img_top;
    /**
     * A null record means nothing is saved yet; both null and isFirst() lead to the guide screen.
     */
    private Simpleness simpleness; //判断是只要登录一次
    private Advertis mAdvertis;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isWelcome = true;
        // When an existing task is only brought to the front, the splash closes at once instead of
        // running its routing again.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
        }else{
            setContentView(R.layout.activity_welcome_new);
            simpleness = DataSupport.findLast(Simpleness.class);
            initView();
        }

    }

    private void initView() {
        img_top = $ImageView(R.id.img_top);
        getAdvImage();
        // The Handler is bound to the main thread, so run() executes on the UI thread after 1000
        // ms, whether or not the ad request has finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
//              是首次进来
                if (simpleness==null || simpleness.isFirst()) {
                    Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    enter();
                }
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void enter() {
        // The user is reloaded from the database here instead of reusing the value set in
        // getAdvImage.
        APPCache.user = DataSupport.findLast(User.class);
        if (APPCache.user!=null) {
            // An empty token means a stored but logged-out user, who is sent to password login
            // with a custom transition.
            if(!APPCache.user.getTokenId().isEmpty()){
                // With no stored ad, MainActivity opens with isUpdate=true; otherwise the ad
                // screen opens with the ad's image URL.
                if(mAdvertis==null) {
                    intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    intent.putExtra("isUpdate", true);
                } else {
                    String imageUrl = mAdvertis.getAdImgUrl();
                    String imageHtml = mAdvertis.getAdHtmlUrl();
                    intent = new Intent(WelcomeActivity.this, AdvertisementActivity.class);
                    intent.putExtra("imageUrl",imageUrl);
                    // The imageHtml extra is added only when it is non-empty, so
                    // AdvertisementActivity may get imageUrl alone.
                    if (!TextUtils.isEmpty(imageHtml)){
                        intent.putExtra("imageHtml",imageHtml);
                    }
                }
                startActivity(intent);
            }else{
                Intent welcomeLoginIntent = new Intent(WelcomeActivity.this, PasswordLoginActivity.class);
                startActivity(welcomeLoginIntent);
                overridePendingTransition(R.anim.passoword_to_code_enter,R.anim.password_to_code_exit);
            }
        } else {
            Intent welcomeLoginIntent = new Intent(WelcomeActivity.this, PasswordLoginActivity.class);
            startActivity(welcomeLoginIntent);
        }
        // Every branch ends the splash so Back does not return to it.
        finish();
    }

    /*
    * 获取广告图片
    * */

    private void getAdvImage() {
        APPCache.user = DataSupport.findLast(User.class);
        // No request is made without a non-empty token, so mAdvertis stays null and enter() never
        // shows an ad for such users.
        if(APPCache.user !=null && !TextUtils.isEmpty(APPCache.user.getTokenId())){
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId", APPCache.user.getTokenId());
            // simpleParam names the ad slot; request code 0 is the only one this screen sends.
            params.put("simpleParam", "WyGuidePage");
            HttpClientUtils.newClient().post("https://app.property.example/rest/wy/ad/getAdInfoByAdPlace", params,
                    new TextHandler(0, this));
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
    }

    /*
    * 判断返回结果是否正常
    * @responseString 解析数据
    * */
    @Override
    public Boolean httpRequest(Gson son, String responseString) {
        // Parses with a wildcard list type only to read the code; if parsing fails it returns
        // false, so onTextSuccess ignores the reply.
        ResultList<?> entity = null;
        try {
            entity = son.fromJson(responseString, new TypeToken<ResultList<?>>() {
            }.getType());
        } catch (Exception e) {
            return false;
        }
        // -3 logs the user out through BusinessUtils.userOut(), opens login with
        // FLAG_ACTIVITY_CLEAR_TASK, clears all notifications and closes the splash. -2 and -1 show
        // the server message. Any other code, including 1, returns true.
        if (-3 == entity.getResultCode()) {
            BusinessUtils.userOut();
            Intent i2 = new Intent(this, PasswordLoginActivity.class);
            i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i2);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
            finish();
            return false;
        } else if (-2 == entity.getResultCode() || -1 == entity.getResultCode()) {
            showShortToast(entity.getResultMsg());
            return false;
        }
        return true;
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson son = null;
        son = new Gson();
        ResultList<Advertis> result_advertis;
        if (httpRequest(son, responseString)) {
            // Parsed a second time with the concrete Advertis type, now that the reply is known to
            // be usable.
            result_advertis = (ResultList<Advertis>) new Gson().fromJson(responseString, new TypeToken<ResultList<Advertis>>() {}.getType());
            if(result_advertis.getResultCode()==1) {
                List<Advertis> resultList = result_advertis.getResultList();
                // Only the first ad is kept; an empty or missing list leaves mAdvertis null, which
                // sends enter() to MainActivity.
                if(resultList!=null && resultList.size() !=0){
                    mAdvertis = resultList.get(0);
                }
            }
        }

    }
}
