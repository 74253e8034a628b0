/*
 * Shows one knowledge item in a WebView, loading the "url" extra and titling the screen with the
 * "title" extra, and lets the user collect or uncollect the item through a checkbox. On creation
 * it broadcasts ACTION_REFRESH_KNOW with type "0" so that KnowledgeActivity reloads its history
 * page. Toggling the checkbox posts a collect request, and the response returns through
 * onTextSuccess under a request code. On success it broadcasts type "1" and updates the collection
 * flag on the local Know row. Links inside the page are routed by file name: listed document types
 * go to an external viewer, jpg/png names go to ImageShowActivity, and the rest stay in the
 * WebView.
 */
package com.quanotra.property.activity.konwledge;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.BaseActivity;
import com.quanotra.property.activity.pub.ImageShowActivity;
import com.quanotra.property.entity.Know;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class KnowledgeContentActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request codes handed to TextHandler so that onTextSuccess can tell a collect response from a
     * cancel response.
     */
    private static final int ADD_COLLECT_KNOW_COSE=1;
    private static final int CANCEL_COLLECT_KNOW_COSE=2;
    private WebView wv_knowledge;
    private TextView id_title_center;
    private CheckBox cb_collect;

    boolean isRefresh =true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_content);
        initView();
        // Sent each time the screen opens, so the history list in KnowledgeActivity picks up this
        // visit; type "0" refreshes history only.
        Intent intent1 = new Intent(KnowledgeActivity.ACTION_REFRESH_KNOW);
        intent1.putExtra("type","0");
        sendBroadcast(intent1);
    }
    private void initView() {
        id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText(getIntent().getStringExtra("title"));
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        wv_knowledge = (WebView) findViewById(R.id.wv_knowledge);
        cb_collect = (CheckBox) findViewById(R.id.cb_collect);
        cb_collect.setVisibility(View.VISIBLE);
        // The initial state comes from the "isCollec" extra: only "1" checks the box, and a
        // missing value or any other value leaves it unchecked. It is set before the listener is
        // attached, so setting it sends no request.
        if ("1".equals(getIntent().getStringExtra("isCollec"))){
            cb_collect.setChecked(true);
        }else {
            cb_collect.setChecked(false);
        }
        cb_collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {//收藏或者取消收藏
                // Each user toggle sends one request for the item in the "knowId" extra: "1" to
                // collect, "0" to cancel.
                if (isChecked) {

                    collectKnow("1", getIntent().getStringExtra("knowId"));
                }else {
                    collectKnow("0", getIntent().getStringExtra("knowId"));
                }

            }
        });

        WebSettings settings = wv_knowledge.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        wv_knowledge.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                boolean shouldOverride = false;
                // Takes the text after the last slash, so ".../files/guide.PDF" gives "guide.PDF".
                // With no slash, lastIndexOf returns -1 and the whole URL is used.
                String fileEnds = url.substring(url.lastIndexOf("/") + 1);
                String fileType=getFileType(fileEnds);
                // A non-empty result means the name ends with an entry of file_name_array, and the
                // URL is offered to any app that handles ACTION_VIEW. If no such app exists,
                // returning false lets the WebView load it instead.
                if(!TextUtils.isEmpty(fileType)){//已知的文件类型,交给系统中支持此类型文件的应用打开
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    try {
                        startActivity(intent);
                        shouldOverride = true;
                    } catch (ActivityNotFoundException e) {
                        shouldOverride = false;
                    }
                }
                else if(fileEnds.endsWith("jpg")||fileEnds.endsWith("png")){
                    Intent intent = new Intent(KnowledgeContentActivity.this, ImageShowActivity.class);
                    ArrayList<String> imgLis = new ArrayList<String>();
                    imgLis.add(url);
                    intent.putStringArrayListExtra("imgUrl",imgLis);
                    startActivity(intent);
                    shouldOverride=true;
                }
                else{
                    // Every other link stays inside this WebView.
                    view.loadUrl(url);
                }

                return shouldOverride;
            }
        });
        wv_knowledge.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Lower-cases the name and returns the first entry of file_name_array that it ends with, or ""
     * when none matches; the caller treats "" as not a listed type. Entries are compared as
     * stored, so only lower-case entries can ever match.
     */
    public String getFileType(String paramString) {
        String str = "";

        String[] fileNameArray = getResources().getStringArray(R.array.file_name_array);
        String[] fileTypeArray = getResources().getStringArray(R.array.file_type_array);

        for (int i = 0; i < fileNameArray.length; i++) {
            if (paramString.toLowerCase().endsWith(fileNameArray[i])) {
                str = fileNameArray[i];
                break;
            }
        }

        return str;
    }
    //收藏或者取消收藏知识类别
    public void collectKnow(String type,String knowId) {
        // Starts from the common request parameters and adds the user's tokenId, so APPCache.user
        // must be set. The item id and type are sent as JSON under "simpleArgs".
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jsonParam = new JsonParam();
        jsonParam.put("id", knowId);
        jsonParam.put("type", type);
        params.put("simpleArgs", jsonParam);
        int requstCode;
        // Any type other than "1" is treated as a cancel.
        if ("1".equals(type)) {
            requstCode = ADD_COLLECT_KNOW_COSE;
        } else {
            requstCode = CANCEL_COLLECT_KNOW_COSE;
        }
        // The request is asynchronous; the response reaches onTextSuccess carrying the request
        // code chosen above.
        HttpClientUtils.newClient().post("https://api.property.example/rest/wy/know/collecKnow", params, new TextHandler(requstCode, this));
    }


    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        List<Know> findKnow = null;
        switch (requestCode) {
            case ADD_COLLECT_KNOW_COSE://收藏知识库
                // Result code 1 is success. On -3 it broadcasts ACTION_LINKLIST with tab "close"
                // and closes this screen. Any other code shows the server's message.
                ResultList<Know> collcetResultList = gson.fromJson(responseString, new TypeToken<ResultList<Know>>() {
                }.getType());
                if (collcetResultList.getResultCode()==1){
                    showShortToast("收藏成功");
                    // Type "1" makes KnowledgeActivity reload both the history page and the
                    // collection page.
                    Intent intent1 = new Intent(KnowledgeActivity.ACTION_REFRESH_KNOW);
                    intent1.putExtra("type","1");
                    sendBroadcast(intent1);
                    findKnow = DataSupport.where("knowid=?", getIntent().getStringExtra("knowId")).find(Know.class);
                    // If no local row exists for this knowid, the break skips the flag update.
                    if (findKnow == null || findKnow.size() <= 0) {
                        break;
                    }
                    Know know1 = findKnow.get(0);
                    know1.setIsCollec("1");
                    // Only the first matching row is updated, addressed by its own id.
                    know1.update(know1.getId());
                }else if(-3 == collcetResultList.getResultCode()){
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(collcetResultList.getResultMsg());
                }
                break;
            case CANCEL_COLLECT_KNOW_COSE://取消收藏知识库
                // Mirrors the collect case but sets the local flag to "0".
                ResultList<Know> cancelResultList = gson.fromJson(responseString, new TypeToken<ResultList<Know>>() {
                }.getType());
                if (cancelResultList.getResultCode()==1){
                    showShortToast("取消成功");
                    Intent intent2 = new Intent(KnowledgeActivity.ACTION_REFRESH_KNOW);
                    intent2.putExtra("type","1");
                    sendBroadcast(intent2);
                    findKnow = DataSupport.where("knowid=?", getIntent().getStringExtra("knowId")).find(Know.class);
                    if (findKnow==null||findKnow.size()<=0){
                        break;
                    }
                    Know know1 = findKnow.get(0);
                    know1.setIsCollec("0");
                    know1.update(know1.getId());
                }else if(-3 == cancelResultList.getResultCode()){
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(cancelResultList.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back area is handled, and it closes the screen.
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
        }
    }
}
