/*
 * Shows the signed-in staff member's profile page. Cached user data from APPCache fills the avatar
 * and name when the view is first built, then initData posts the token to getStaffInfo and
 * onTextSuccess overwrites avatar, name and position from the reply. One click listener serves the
 * page, the avatar popup and the share dialog. Photo and album choices leave as ACTION_LINKLIST
 * broadcasts, list rows start other activities, and the share rows send a web page link through
 * the WeChat SDK. The inflated view is kept in mView and returned again on later onCreateView
 * calls.
 */
package com.quanotra.property.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quanotra.property.R;
import com.quanotra.property.activity.main.FeedBankActivity;
import com.quanotra.property.activity.main.InstallActivity;
import com.quanotra.property.activity.myinfo.MyInformationActivity;
import com.quanotra.property.activity.parameter.ParameterMainActivity;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.Staff;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.view.CircleImageView;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Registered as the click listener on the main view, on the avatar popup's options and on the
 * share dialog's rows, so onClick dispatches by view id across all three layouts.
 */
public class MyselfFragment extends BaseFragmet implements View.OnClickListener, OSSUitls.OSSUploadCallback {
    private Activity mContext;
    private View mView;
    /**
     * Request code handed to TextHandler so onTextSuccess can recognise the staff info reply.
     */
    private static final int GET_STAFF_INFO_COSE = 1;
    private static final int UPDATE_STAFF_INFO_CODE = 2;
    private TextView tv_persnal_name;
    private TextView tv_persnal_work;
    /**
     * Holds the popup built on the latest avatar tap so the take-photo, album and cancel cases can
     * dismiss it; each avatar tap replaces it with a new one.
     */
    private PopupWindow popupWindow;//底部弹出框
    private ArrayList<String> dataList = new ArrayList<>();
    private LinearLayout ll_personal;
    private Staff staff;
    private CircleImageView iv_head_image;
    private LinearLayout ll_feed_back;
    private String imagePath;
    private String cacheImagePath;
    private static final String ACTION_REFRESH_INFORMATION = "REFRESH_INFORMATION";
    /**
     * Created and registered in onCreateView; sendShare calls it, so sharing works only after the
     * view has been built.
     */
    private IWXAPI api;

    /**
     * Web page address placed in every shared message.
     */
    private String downloadnUrl="http://a.app.qq.com/o/simple.jsp?pkgname=com.quanotra.property";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so request params, intents and the -3 broadcast can use the host Activity without
        // calling getActivity each time.
        mContext = getActivity();// 赋值加这一步
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Must be called after onCreateView, because iv_head_image, the view this draws into, is
     * assigned there.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        ImageLoader.getInstance().displayImage(imagePath,iv_head_image);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view and its listeners only on the first call; later calls return the same
        // view, so initData is not sent again.
        if (mView == null) {
            // The SDK handle must be registered with the app id before sendReq can reach WeChat.
            api = WXAPIFactory.createWXAPI(getContext(),  "YOUR_WECHAT_APP_ID" );
            api.registerApp("YOUR_WECHAT_APP_ID");
            mView = inflater.inflate(R.layout.fragment_myself, null);
            tv_persnal_name = $TextView(mView, R.id.tv_persnal_name);
            tv_persnal_work = $TextView(mView, R.id.tv_persnal_work);
            iv_head_image = (CircleImageView)mView.findViewById(R.id.iv_head_image);
            iv_head_image.setOnClickListener(this);
            $Button(mView, R.id.btn_install).setOnClickListener(this);
            $LinearLayout(mView, R.id.ll_personal).setOnClickListener(this);
            $LinearLayout(mView, R.id.ll_feed_back).setOnClickListener(this);
            $LinearLayout(mView, R.id.ll_shara_app).setOnClickListener(this);
            $LinearLayout(mView,R.id.ll_parameter).setOnClickListener(this);
            // Shows the cached icon right away so the avatar is not blank while getStaffInfo is in
            // flight; the reply may replace it.
            if(APPCache.user !=null && !TextUtils.isEmpty(APPCache.user.getUserIcon()) ){
                ImageLoader.getInstance().displayImage(APPCache.user.getUserIcon(),iv_head_image);
            }else {
                iv_head_image.setImageResource(R.drawable.default_people);
            }
            if (APPCache.user != null) {
                tv_persnal_name.setText(APPCache.user.getUserName());
            }
            // Sends the staff info request once the name and avatar views exist, since the reply
            // handler writes into them.
            initData();
        }
        //因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
        ViewGroup parent = (ViewGroup) mView.getParent();
        // A View can have only one parent, and adding the reused view to a new container while it
        // is still attached throws IllegalStateException.
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    /**
     * Posts the cached user's token with GET_STAFF_INFO_COSE. With no cached user nothing is sent,
     * and the cached name and default avatar stay as they are.
     */
    public void initData() {
        //发送网络请求
        if(APPCache.user != null ){
            RequestParams params= HttpClientUtils.getBaseRequestParams(mContext);
            params.put("tokenId",APPCache.user.getTokenId());
            HttpClientUtils.newClient().post("https://app.service.example/rest/wy/user/getStaffInfo",params,new TextHandler(GET_STAFF_INFO_COSE,this));
        }
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        // Every reply is parsed as a ResultList of Staff before the request code is checked;
        // getStaffInfo is the only request this fragment sends.
        ResultList<Staff> result = gson.fromJson(responseString, new TypeToken<ResultList<Staff>>() {
        }.getType());
        switch (requestCode){
            case GET_STAFF_INFO_COSE:
                // Result code 1 means success. -3 broadcasts ACTION_LINKLIST with tab=close. Any
                // other code shows the server's message as a toast.
                if (1 == result.getResultCode()) {
                    staff = result.getResultEntity();
                    // An empty icon falls back to the default drawable, replacing any avatar set
                    // earlier from the cache.
                    if(!TextUtils.isEmpty(staff.getIcon())){
                        ImageLoader.getInstance().displayImage(staff.getIcon(),iv_head_image);
                    }else {
                        iv_head_image.setImageResource(R.drawable.default_people);
                    }
                    tv_persnal_name.setText(staff.getStaffName());
                    tv_persnal_work.setText(staff.getPositionName());
                } else {
                    if (-3 == result.getResultCode()) {
                        if (mContext != null) {
                            Intent intent = new Intent("ACTION_LINKLIST");
                            intent.putExtra("tab", "close");
                            mContext.sendBroadcast(intent);
                        }
                    } else {
                        showShortToast(result.getResultMsg());
                    }
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_image:
                // A fresh popup is inflated on each avatar tap, and its three options use this
                // same listener so they land in the cases below.
                View popuView = LayoutInflater.from(mContext).inflate(R.layout.change_head_image, null);
                popupWindow = new PopupWindow(popuView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);
                $TextView(popuView,R.id.take_a_picture).setOnClickListener(this);
                $TextView(popuView,R.id.select_image).setOnClickListener(this);
                $TextView(popuView,R.id.cancle).setOnClickListener(this);
                popupWindow.setFocusable(true);
                // Full screen, focusable and touchable outside, with a transparent background so
                // the page behind stays visible.
                popupWindow.setOutsideTouchable(true);
                // 设置背景色
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                // 点击外边区域，响应的事件
                popuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup covers the whole screen, so a tap on its root outside the
                        // option rows reaches this listener and closes it.
                        if (MyselfFragment.this.popupWindow != null){
                            MyselfFragment.this.popupWindow.dismiss();
                        }
                    }
                });

                popupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.take_a_picture://拍照
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
                // The camera is not opened here; the request leaves as an ACTION_LINKLIST
                // broadcast with tab=take_photo for whichever receiver handles that action.
                Intent intentChoose1 = new Intent();
                intentChoose1.setAction("ACTION_LINKLIST");
                intentChoose1.putExtra("tab", "take_photo");
                getActivity().sendBroadcast(intentChoose1);
                break;
            case R.id.select_image://相册选择
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
                // Same broadcast route as the take-photo case, with tab=choose_pictrue.
                Intent intentChoose = new Intent();
                intentChoose.setAction("ACTION_LINKLIST");
                intentChoose.putExtra("tab", "choose_pictrue");

                getActivity().sendBroadcast(intentChoose);
                break;
            case R.id.cancle://取消
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
                break;
            //分享到朋友圈
            case R.id.layout_pxq:
                // These two ids belong to the share dialog's rows, not to mView; showShareDialog
                // sets this fragment as their listener.
                sendShare(SendMessageToWX.Req.WXSceneTimeline);
                break;
            //分享给微信好友
            case R.id.layout_wxhy:
                sendShare(SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.btn_install://安装
                startActivity(new Intent(mContext, InstallActivity.class));
                break;
            case R.id.ll_personal://完善个人信息
                Intent intent1 = new Intent(mContext, MyInformationActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_feed_back://意见反馈
                startActivity(new Intent(mContext, FeedBankActivity.class));
                break;
            case R.id.ll_shara_app://分享app
                showShareDialog();
                break;
            case R.id.ll_parameter://参数管理
                startActivity(new Intent(mContext,ParameterMainActivity.class));
                break;
        }
    }

    /**
     * Builds a web page message with title, description and the launcher icon as thumbnail, then
     * sends it to the given scene, timeline or session. If WeChat is not installed, only a toast
     * is shown and nothing is sent.
     */
    private void sendShare(int wxscenesession){
        if(!api.isWXAppInstalled()){
            Toast.makeText(getContext(),"您还未安装微信客户端",Toast.LENGTH_SHORT).show();
        }else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = downloadnUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "邀请你使用超赞的物业移动办公APP";
            msg.description = "内部通知、行政审批、人资审批、项目审批、紧急事件上报，项目收入、物业费、项目欠收统计报表查看。";
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            // thumbData holds PNG bytes of the icon; needRecycle is true, so bmpToByteArray
            // recycles the bitmap after encoding it.
            msg.thumbData = bmpToByteArray(thumb, true);
            msg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Gives each request a distinct transaction tag built from the type and the current
            // time.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = wxscenesession;
            api.sendReq(req);
        }
    }

    /**
     * Appends the current time in milliseconds to the type, so "webpage" at 1234 ms gives
     * "webpage1234"; a null type yields only the digits.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Encodes the bitmap as PNG into memory; the quality value 100 is ignored because PNG is
     * lossless. Recycling right after compress is allowed because the bytes are already in output.
     * Closing a ByteArrayOutputStream has no effect, so the catch only logs.
     */
    public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle)
            bmp.recycle();
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a new dialog on every tap; its two rows route back to onClick under layout_pxq and
     * layout_wxhy.
     */
    private void showShareDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("分享应用到微信");
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share,null);
        LinearLayout pyq = (LinearLayout) view.findViewById(R.id.layout_pxq);
        pyq.setOnClickListener(this);
        LinearLayout wxhy = (LinearLayout) view.findViewById(R.id.layout_wxhy);
        wxhy.setOnClickListener(this);
        builder.setView(view);
        builder.create().show();
    }

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

    }
}
