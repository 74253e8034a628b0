/*
 * Shared base for the app's screens: it sets up each activity (portrait lock, cached user reload,
 * usage statistics) and gives subclasses view lookup helpers, progress dialogs and a check of
 * server reply envelopes. A progress dialog can disable a view until it is dismissed, and can also
 * stay open until replies for a given set of request codes have all come back. Push messages are
 * parsed and routed to detail screens by scene type, then marked read through a request whose
 * reply returns in onTextSuccess. Images flow through camera or picker, get a time stamp drawn on
 * a worker thread, and are uploaded by BaseImgThread. Both workers post to baseHandler, which
 * updates dataList or calls the endUpImg hook on the main thread, using the shared lists and the
 * imgUpSuccess flag.
 */
package com.quanotra.property.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quanotra.property.R;
import com.quanotra.property.VFunApplication;
import com.quanotra.property.activity.approve.ApproveDetailsActivity;
import com.quanotra.property.activity.exam.ExamExplainActivity;
import com.quanotra.property.activity.notify.NotifyDetailsActivity;
import com.quanotra.property.activity.notify.QuestionnaireActivity;
import com.quanotra.property.activity.service.ServiceDetailsActivity;
import com.quanotra.property.activity.task.TaskDetailsActivity;
import com.quanotra.property.adapter.UploadImageAdapter;
import com.quanotra.property.entity.ApproveMsg;
import com.quanotra.property.entity.ResultList;
import com.quanotra.property.entity.User;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientCallBack;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.framework.photopicker.PhotoPickerIntent;
import com.quanotra.property.framework.photopicker.SelectModel;
import com.quanotra.property.framework.view.dialog.ProgressWheelDialog;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.BusinessUtils;
import com.quanotra.property.util.DateTimeHelper;
import com.quanotra.property.util.DensityUtils;
import com.quanotra.property.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

/**
 * Implements HttpClientCallBack so that TextHandler replies come back to onTextSuccess or
 * onTextFailure, tagged with the request code given when the request was sent.
 */
@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity implements HttpClientCallBack {

    /**
     * Message codes handled by baseHandler: UPDATE_IMGE_END is posted by BaseImgThread when an
     * upload run ends, REFRESH_IMG_WHAT by the time-stamp worker in setImageTime.
     */
    protected static final int UPDATE_IMGE_END = 0;
    protected static final int REFRESH_IMG_WHAT = 1;
    /**
     * Request code for the photo picker started from showPictureDailog.
     */
    public static final int REQUEST_CAMERA_CODE = 10;
    /**
     * takePhoto and pickPhoto both use this code, so onActivityResult cannot tell camera and
     * gallery results apart by the code alone.
     */
    public static final int SELECT_IMAGE_RESULT_CODE = 200; // 相机
    public  static final int CUT_PHOTO = 333;
    /**
     * Tags the mark-read request so that onTextSuccess can pick out its reply.
     */
    private static final int SIGN_READ_MESSAGE_CODE = 100; //标识消息
    /**
     * Each showProgressDialog call puts a new dialog here, so dismissProgressDialog only closes
     * the one shown last.
     */
    public ProgressWheelDialog mProgressWheelDialog;
    /**
     * View made unclickable while a dialog is up; it is made clickable again by
     * dismissProgressDialog or by the cancel listener.
     */
    private View mView;
    private IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
    /**
     * Request codes that dismissProgressDialog(int) waits for before it closes the dialog.
     */
    private List<Integer> mRequestCodeList = new ArrayList<Integer>();
    /**
     * Distinct request codes answered so far, compared by count with mRequestCodeList.
     */
    private List<Integer> responseRequestcodeList = new ArrayList<Integer>();
    private Toast toast = null;
    private String oldMsg = "";
    private long oneTime = 0;
    private long twoTime = 0;
    /**
     * When false, the "select photo" choice in showPictureDailog only shows a toast.
     */
    public boolean canChoosePhone = true; //是否可以选择照片
    public String cropImagPath;  //裁剪图片地址
    /**
     * Set by takePhoto to the file the camera writes into, so a subclass can read the picture
     * after the camera result returns.
     */
    public String mImagePath;     //相机拍拍获取图片地址
    public UploadImageAdapter imageAdapter;
    /**
     * Cleared by BaseImgThread.onFailure; baseHandler reads it when the run ends and sets it back
     * to true after reporting the failure.
     */
    public boolean imgUpSuccess=true;
    public View no_content_view;
    /**
     * Local image paths shown by imageAdapter; REFRESH_IMG_WHAT always keeps a single "000000"
     * entry as the last item.
     */
    public ArrayList<String> dataList=new ArrayList<String>();
    /**
     * Paths that BaseImgThread uploads; any "000000" entry is removed before upload and put back
     * after a failed run.
     */
    public List<String> baseImgList=new ArrayList<String>();//需要上传的照片
    /**
     * Cleared at the start of each upload run, then filled with the list returned by OSSUitls.
     */
    public List<String> baseNetList=new ArrayList<String>();//返回的图片网络地址
    public boolean isWelcome=false;
    private Object obj;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // An intent flagged FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing instance was raised,
        // so this new instance ends at once; super.onCreate still runs first, because Android
        // throws if an activity skips it.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            super.onCreate(savedInstanceState);
            finish();
        } else {
            super.onCreate(savedInstanceState);
            // Only a screen already set to landscape keeps that orientation; every other screen is
            // locked to portrait.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // LitePal findLast returns the most recently stored User row, or null when none is
            // stored; code such as signReadRequest checks for that null.
            APPCache.user = DataSupport.findLast(User.class);

            // Sets the stats channel and tells StatService to send logs when the app starts.
            StatService.setAppChannel(this, "", false);
            StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloaded on every start so that a login or logout done on another screen is seen when
        // the user comes back here.
        APPCache.user = DataSupport.findLast(User.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause in onPause so that page time is tracked per screen.
        StatService.onResume(this);
        if (isWelcome) {
        }

    }

    /**
     * Parses the pushed JSON into ApproveMsg and opens the screen that matches its scene type,
     * passing msgBusiId under the key that screen reads. Known scene types are then marked read at
     * once; any other type opens nothing and instead shows the push text in a dialog that marks it
     * read on confirm.
     */
    private void getuiMessage(String message) {
        VFunApplication.payloadData.setLength(0);
        if (!TextUtils.isEmpty(message)) {
            Gson gson=new Gson();
            final ApproveMsg result = gson.fromJson(message, new TypeToken<ApproveMsg>() {}.getType());
            if ("WorkFlowToDo".equals(result.getSceneType()) || "WorkFlowEnd".equals(result.getSceneType()) ||"WorkFlowCc".equals(result.getSceneType())) {
                Intent intent=new Intent(this,ApproveDetailsActivity.class);
                intent.putExtra("message",result.getInstName());
                intent.putExtra("taskId",result.getMsgBusiId());
                startActivity(intent);
            }else if ("OaNotifyQues".equals(result.getSceneType())) {
                Intent intent=new Intent(this,QuestionnaireActivity.class);
                intent.putExtra("notifyId",result.getMsgBusiId());
                intent.putExtra("time",result.getArriveDate());
                startActivity(intent);
            }else if ("CustNotifyPublish".equals(result.getSceneType())) {
                Intent intent=new Intent(this,NotifyDetailsActivity.class);
                intent.putExtra("notifyId",result.getMsgBusiId());
                intent.putExtra("notifyType","custNotify");
                intent.putExtra("notifyUrl",result.getMsgUrl());
                startActivity(intent);
            }else if ("OaNotify".equals(result.getSceneType())) {
                Intent intent=new Intent(this,NotifyDetailsActivity.class);
                intent.putExtra("notifyId",result.getMsgBusiId());
                // For OaNotify the user's token and the channel are added as extra query
                // parameters to the notification URL.
                intent.putExtra("notifyUrl",result.getMsgUrl()+"&token="+APPCache.user.getTokenId()+"&channel=ANDR");

                startActivity(intent);
            }else if ("PubTaskDeadlineMsg".equals(result.getSceneType()) ||"PubTaskSubmit".equals(result.getSceneType())||"PubTaskRevoke".equals(result.getSceneType()) ||
                    "PubTaskAppoint".equals(result.getSceneType()) || "PubTaskFinish".equals(result.getSceneType()) || "TaskRemarkMsg".equals(result.getSceneType())) {
                Intent intent=new Intent(this, TaskDetailsActivity.class);
                intent.putExtra("taskId",result.getMsgBusiId());
                startActivity(intent);
            }else if ("SrFinish".equals(result.getSceneType()) || "SrOverrule".equals(result.getSceneType()) ||"SrHandler".equals(result.getSceneType()) || "StaffSrMsg".equals(result.getSceneType())
                   || "SrComplaintUp".equals(result.getSceneType()) ||"PraiseReport".equals(result.getSceneType()) ||"ServiceRemarkMsg".equals(result.getSceneType()) || "SrTimeDelay".equals(result.getSceneType())) {
                Intent intent=new Intent(this, ServiceDetailsActivity.class);
                intent.putExtra("orderId",result.getMsgBusiId());
                startActivity(intent);
            }else if ("OaNotifyTest".equals(result.getSceneType())) {
                //考试,跳到说明界面
                Intent intent=new Intent(this,ExamExplainActivity.class);
                intent.putExtra("notifyId",result.getMsgBusiId());
                startActivity(intent);
            }
            // Lists every scene type routed above; these are marked read immediately, and only
            // when they carry a non-empty msgId.
            if ("OaNotifyQues".equals(result.getSceneType()) || "WorkFlowToDo".equals(result.getSceneType()) || "CustNotifyPublish".equals(result.getSceneType()) || "OaNotify".equals(result.getSceneType()) ||
                    "PubTaskDeadlineMsg".equals(result.getSceneType()) ||"PubTaskSubmit".equals(result.getSceneType()) ||"PubTaskRevoke".equals(result.getSceneType()) ||"PubTaskAppoint".equals(result.getSceneType()) || "PubTaskFinish".equals(result.getSceneType())
                    || "SrFinish".equals(result.getSceneType()) || "SrOverrule".equals(result.getSceneType()) ||
                    "SrHandler".equals(result.getSceneType()) || "StaffSrMsg".equals(result.getSceneType()) || "SrComplaintUp".equals(result.getSceneType()) ||
                    "PraiseReport".equals(result.getSceneType()) || "ServiceRemarkMsg".equals(result.getSceneType()) || "WorkFlowEnd".equals(result.getSceneType()) || "WorkFlowCc".equals(result.getSceneType()) || "OaNotifyTest".equals(result.getSceneType()) || "SrTimeDelay".equals(result.getSceneType()) || "TaskRemarkMsg".equals(result.getSceneType())) {
                if (!TextUtils.isEmpty(result.getMsgId())) {
                    signReadRequest(result.getMsgId());
                }
            }else {
                showReadDialog(result.getMsgId(),result.getPushContent());
            }
        }
    }

    private void signReadRequest(String msgId) {
        // Nothing is sent without a cached user, since the token comes from it; the reply arrives
        // in onTextSuccess under SIGN_READ_MESSAGE_CODE.
        if (APPCache.user!=null) {
            RequestParams params=HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId",APPCache.user.getTokenId());
            params.put("simpleParam",msgId);
            HttpClientUtils.newClient().post("https://api.service.example/rest/wy/message/markMsgReaded", params,new TextHandler(SIGN_READ_MESSAGE_CODE,this));
        }
    }

    /**
     * Only the positive button marks the message read; closing the dialog any other way leaves it
     * unread.
     */
    private void showReadDialog(final String messageId,String content) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("消息内容");
        builder.setMessage(content);
        builder.setPositiveButton("已读", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(messageId)) {
                    signReadRequest(messageId);
                }
            }
        });
        builder.create().show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed before super.onDestroy so that its window does not outlive the
        // activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Screens the common reply envelope and returns false when the reply cannot be parsed or is
     * null, or when resultCode is -3 or -2/-1; any other code returns true. On -3 it broadcasts
     * ACTION_LINKLIST with tab "close" and finishes; on -2 or -1 it shows resultMsg. Example:
     * resultCode 0 gives true, resultCode -1 gives a toast and false.
     */
    public Boolean httpRequest(Gson gson, String responseString) {
        ResultList<?> result;
        try {
            // The wildcard TypeToken reads only the envelope fields such as resultCode and
            // resultMsg.
            result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
            }.getType());
        } catch (Exception e) {
         return false;
        }
        if (result == null) {
            return false;
        }
        Boolean flag = true;
        if (-3 == result.getResultCode()) {
            Intent intent=new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            sendBroadcast(intent);
            finish();
            flag = false;
        } else if (-2 == result.getResultCode() || -1 == result.getResultCode()) {
            showShortToast(result.getResultMsg());
            flag = false;
        }
        return flag;
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString,
                              Throwable throwable) {
        // The request code is ignored; any failure just closes the current progress dialog.
        dismissProgressDialog();
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        Log.d("result",responseString);
        final Gson gson = new Gson();
        ResultList<?> result;
        try {
            result = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
            }.getType());
        } catch (Exception e) {
            return;
        }
        if (result == null) {
            return;
        }

        switch (requestCode) {
            case SIGN_READ_MESSAGE_CODE:
                // 1 broadcasts GETUI_MESSAGE with tab "message"; -3 logs the user out and opens
                // the login screen; any other code shows the server message.
                if (result.getResultCode()==1) {
                    Intent intent2=new Intent();
                    intent2.setAction("GETUI_MESSAGE");
                    intent2.putExtra("tab", "message");
                    sendBroadcast(intent2);
                }else if(-3 == result.getResultCode()){
                    showShortToast("当前账号失效，请重新登录！！");
                    BusinessUtils.userOut();
                    Intent intent = new Intent(this, PasswordLoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                    // Back cannot return to screens of the old session.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }else{
                    showShortToast(result.getResultMsg());
                }
                break;
        }
    }

    protected void showShortToast(String paramString) {
        // Builds a new Toast on every call, so quick repeated calls stack up.
        Toast.makeText(this, paramString, Toast.LENGTH_SHORT).show();
    }

    protected void showShortToast(int paramInt) {
        showShortToast(getString(paramInt));
    }

    /**
     * Plain lookups; they return null when the id is not in the layout or parent.
     */
    protected View $(int id) {
        return findViewById(id);
    }

    protected View $(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * Each typed lookup returns null, not a ClassCastException, when the id belongs to another
     * view type. Example: $ImageView on a TextView id gives null, while $TextView on a Button id
     * returns the Button, since Button extends TextView.
     */
    protected TextView $TextView(int id) {
        View v = findViewById(id);
        v = v instanceof TextView ? (TextView) v : null;
        return (TextView) v;
    }

    protected TextView $TextView(View parent, int id) {
        View v = parent.findViewById(id);
        v = v instanceof TextView ? (TextView) v : null;
        return (TextView) v;
    }

    protected EditText $EditText(int id) {
        View v = findViewById(id);
        v = v instanceof EditText ? (EditText) v : null;
        return (EditText) v;
    }

    protected EditText $EditText(View parent, int id) {
        View v = parent.findViewById(id);
        v = v instanceof EditText ? (EditText) v : null;
        return (EditText) v;
    }

    protected ImageView $ImageView(int id) {
        View v = findViewById(id);
        v = v instanceof ImageView ? (ImageView) v : null;
        return (ImageView) v;
    }

    protected ImageView $ImageView(View parent, int id) {
        View v = parent.findViewById(id);
        v = v instanceof ImageView ? (ImageView) v : null;
        return (ImageView) v;
    }

    protected Button $Button(int id) {
        View v = findViewById(id);
        v = v instanceof Button ? (Button) v : null;
        return (Button) v;
    }

    protected Button $Button(View parent, int id) {
        View v = parent.findViewById(id);
        v = v instanceof Button ? (Button) v : null;
        return (Button) v;
    }

    protected RelativeLayout $RelativeLayout(int id) {
        View v = findViewById(id);
        v = v instanceof RelativeLayout ? (RelativeLayout) v : null;
        return (RelativeLayout) v;
    }

    protected RelativeLayout $RelativeLayout(View parent, int id) {
        View v = parent.findViewById(id);
        v = v instanceof RelativeLayout ? (RelativeLayout) v : null;
        return (RelativeLayout) v;
    }

    protected LinearLayout $LinearLayout(int id) {
        View v = findViewById(id);
        v = v instanceof LinearLayout ? (LinearLayout) v : null;
        return (LinearLayout) v;
    }

    protected LinearLayout $LinearLayout(View parent, int id) {
        View v = parent.findViewById(id);
        v = v instanceof LinearLayout ? (LinearLayout) v : null;
        return (LinearLayout) v;
    }

    protected ViewPager $ViewPager(int id) {
        View v = findViewById(id);
        v = v instanceof ViewPager ? (ViewPager) v : null;
        return (ViewPager) v;
    }

    protected ListView $ListView(int id) {
        View v = findViewById(id);
        v = v instanceof ListView ? (ListView) v : null;
        return (ListView) v;
    }

    /**
     * The view must not be null; it stays unclickable until dismissProgressDialog runs or the
     * dialog is cancelled.
     */
    public void showProgressDialog(View view, String title) {
        mView = view;
        mView.setClickable(false);
        mProgressWheelDialog = new ProgressWheelDialog(this);
        mProgressWheelDialog.show();
        mProgressWheelDialog.setTitleText(title);
        // Cancelling only makes the view clickable again; mView is kept until
        // dismissProgressDialog clears it.
        mProgressWheelDialog.setOnCancelListener(mCancelListener);
    }

    /**
     * isCancelable false stops Back from cancelling the dialog, so only a dismiss call closes it.
     */
    public void showProgressDialog(View view, String title, Boolean isCancelable) {
        mView = view;
        mView.setClickable(false);
        mProgressWheelDialog = new ProgressWheelDialog(this);
        mProgressWheelDialog.show();
        mProgressWheelDialog.setTitleText(title);
        mProgressWheelDialog.setCancelable(isCancelable);
        mProgressWheelDialog.setOnCancelListener(mCancelListener);
    }

    public void showProgressDialog(View view, int title) {
        mView = view;
        mView.setClickable(false);
        mProgressWheelDialog = new ProgressWheelDialog(this);
        mProgressWheelDialog.show();
        mProgressWheelDialog.setTitleText(title);
        mProgressWheelDialog.setOnCancelListener(mCancelListener);
    }

    /**
     * Keeps the caller's list itself, not a copy, so when dismissProgressDialog(int) clears it the
     * caller's list is emptied too.
     */
    public void showProgressDialog(View view, String title, List<Integer> requestCodeList) {
        mView = view;
        mView.setClickable(false);
        mRequestCodeList = requestCodeList;
        mProgressWheelDialog = new ProgressWheelDialog(this);
        mProgressWheelDialog.show();
        mProgressWheelDialog.setTitleText(title);
        mProgressWheelDialog.setOnCancelListener(mCancelListener);
    }

    /**
     * No view is disabled in this variant, and Back can cancel the dialog.
     */
    public void showProgressDialog(String title) {
        mProgressWheelDialog = new ProgressWheelDialog(this);
        mProgressWheelDialog.show();
        mProgressWheelDialog.setTitleText(title);
        mProgressWheelDialog.setCancelable(true);
    }

    public void showProgressDialog(String title, Boolean isCanceable) {
        mProgressWheelDialog = new ProgressWheelDialog(this);
        mProgressWheelDialog.show();
        mProgressWheelDialog.setTitleText(title);
        mProgressWheelDialog.setCancelable(isCanceable);
    }

    public void showProgressDialog(int title) {
        mProgressWheelDialog = new ProgressWheelDialog(this);
        mProgressWheelDialog.show();
        mProgressWheelDialog.setTitleText(title);
    }

    public void dismissProgressDialog() {
        // Closes the dialog only if one is showing, and gives back the disabled view, so calling
        // it with nothing shown does nothing.
        if (mProgressWheelDialog != null && mProgressWheelDialog.isShowing()) {
            mProgressWheelDialog.dismiss();
        }
        if (mView != null) {
            mView.setClickable(true);
            mView = null;
        }
    }

    /**
     * Counts one reply toward closing a dialog opened with a request code list. The view is made
     * clickable on the first reply, each code is recorded once, and the dialog closes when the
     * count of distinct answered codes equals the size of the waited list. Example: waiting on [5,
     * 6], reply 5 leaves counts 1 vs 2, a second 5 is not added again, then reply 6 gives 2 vs 2,
     * so both lists are cleared and the dialog is dismissed.
     */
    public void dismissProgressDialog(int requestCode) {
        if (mView != null) {
            mView.setClickable(true);
            mView = null;
        }
        if (responseRequestcodeList.isEmpty()) {
            responseRequestcodeList.add(requestCode);
        } else {
            if (!responseRequestcodeList.contains(requestCode)) {
                responseRequestcodeList.add(requestCode);
            }
        }
        // Only the counts are compared, so any distinct code counts toward the total, whether or
        // not it is in mRequestCodeList.
        if (mRequestCodeList.size() == responseRequestcodeList.size()) {
            mRequestCodeList.clear();
            responseRequestcodeList.clear();
            mProgressWheelDialog.dismiss();
        }
    }

    /**
     * Shared by the view-disabling showProgressDialog variants so that a cancelled dialog never
     * leaves the view locked.
     */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mView != null) {
                mView.setClickable(true);
            }
        }
    };


    //图片上传选择对话框
    public void showPictureDailog(final Context context, final boolean selectModel, final ArrayList<String> dataList) {
        // Item 0 starts the camera, item 1 opens the picker in multi or single mode with up to 9
        // images, pre-selecting dataList and returning under REQUEST_CAMERA_CODE; item 2 matches
        // no case and only closes the list.
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        String[] str=new String[]{"拍摄照片","选择照片","取消"};
        builder.setItems(str, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position)
            {
                switch (position) {
                    case 0:
                        takePhoto();
                        break;
                    case 1:
                        if (canChoosePhone) {
                            PhotoPickerIntent intent=new PhotoPickerIntent(context);
                            if (selectModel) {
                                intent.setSelectModel(SelectModel.MULTI);
                            }else{
                                intent.setSelectModel(SelectModel.SINGLE);
                            }
                            intent.setMaxTotal(9);
                            intent.setSelectedPaths(dataList);
                            startActivityForResult(intent, REQUEST_CAMERA_CODE);
                        }else{
                            showShortToast("不可选择照片");
                        }

                        break;
                }
            } });
        builder.create().show();
    }

    // 从摄像头中显示
    public void takePhoto() {
        // Needs mounted external storage; the file is placed in the app's external pictures folder
        // and named by the current time to the second, so two shots in the same second get the
        // same name.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String imageFilePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            String timestamp = "/" + formatter.format(new Date()) + ".jpg";
            File imageFile = new File(imageFilePath, timestamp);// 通过路径创建保存文件
            // Saved because, with EXTRA_OUTPUT set, the camera writes to this file and the result
            // intent need not carry the picture.
            mImagePath = imageFile.getAbsolutePath();
            Uri imageFileUri = Uri.fromFile(imageFile);// 获取文件的Uri
            Intent it = new Intent("android.media.action.IMAGE_CAPTURE");// 跳转到相机Activity
            it.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);// 告诉相机拍摄完毕输出图片到指定的Uri
            startActivityForResult(it, SELECT_IMAGE_RESULT_CODE);
        } else {
            showShortToast("内存卡不存在!");
        }
    }

    // 从图库中选择
    public void pickPhoto() {
        // Opens any image picker; the chosen image comes back as the result intent's data Uri
        // under SELECT_IMAGE_RESULT_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*"); // 查看类型
        startActivityForResult(intent, SELECT_IMAGE_RESULT_CODE);
    }



    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop screen for a square 1:1 crop scaled to 150 by 150 pixels;
        // return-data true asks for the cropped bitmap in the result extras, delivered under
        // CUT_PHOTO.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, CUT_PHOTO);
    }

    /**
     * 保存裁剪之后的图片数据
     */

    public Uri saveImageToPhoto(Bitmap bmp) {
        // Saves the bitmap as a quality 100 JPEG named by the current milliseconds in the
        // vfunImage folder at the root of external storage. It then adds the image to MediaStore
        // and sends a scan broadcast for the storage root. A write error is only printed, so the
        // returned file Uri may point to an empty or missing file.
        File appDir = new File(Environment.getExternalStorageDirectory(),
                "vfunImage");
        if (!appDir.exists()) {
            // mkdir creates just this one folder, which is enough because its parent is the
            // storage root.
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
        try {
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                .parse("file://" + Environment.getExternalStorageDirectory())));
        Uri uri = Uri.fromFile(file);
        return uri;

    }

    /**
     * Same steps as saveImageToPhoto, but returns the absolute file path as a string, not a Uri.
     */
    public String saveImageToPhoto1(Bitmap bmp) {
        File appDir = new File(Environment.getExternalStorageDirectory(),
                "vfunImage");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
        try {
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                .parse("file://" + Environment.getExternalStorageDirectory())));
        return file.toString();
    }



    /**
     * Time of the last back press; starting at 0 means the first press always shows the prompt.
     */
    long exitTime=0;
    //连按两次退出当前的activity
    public void onBackPressedPopOther(Activity activity) {
        long currentTime = System.currentTimeMillis();
        // A second press within 2000 ms finishes the given activity. Example: press at 5000 shows
        // the prompt, press at 6500 finishes, but press at 7600 after one at 5000 prompts again.
        if ((currentTime - exitTime) > 2000) {
            showShortToast("再按一次退出");
            exitTime = currentTime;
        } else {
          activity.finish();
        }
    }



    /**
     * Created on the thread that builds the activity, the main thread, so handleMessage may touch
     * views and adapters that the worker threads cannot.
     */
    public Handler baseHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_IMGE_END:
                    // On success the endUpImg hook runs; on failure the user is told, the flag is
                    // reset for the next try, and the "000000" entry that BaseImgThread removed is
                    // put back.
                    if (imgUpSuccess) {
                        endUpImg();
                    }else{
                        dismissProgressDialog();
                        Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
                        imgUpSuccess=true;
                        if (!baseImgList.contains("000000")) { //需要上传的照片列表
                            baseImgList.add("000000");
                        }
                    }
                    break;
                case REFRESH_IMG_WHAT:
                    dismissProgressDialog();
                    // The stamped path is appended, then the "000000" entry is moved to the end.
                    // Example: [a, 000000] plus b becomes [a, 000000, b], then [a, b], then [a, b,
                    // 000000]; remove drops only the first match.
                    String path = (String) msg.obj;
                    dataList.add(path);
                    if (dataList.contains("000000")) {
                        dataList.remove("000000");
                    }
                    dataList.add("000000");
                    if (imageAdapter!=null) {
                        imageAdapter.update(dataList);
                    }
                    break;
            }
        }
    };

    public void startUpImage() {
        // getActiveNetworkInfo returns null with no active network, so the null check comes before
        // isAvailable; without a network no dialog is shown and no thread starts.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            showProgressDialog("");
            new BaseImgThread(this).start();
        }else{
            showShortToast("当前无可用网络");
            dismissProgressDialog();
        }
    }

    /**
     * Hook for subclasses, called on the main thread after an upload run in which no failure was
     * reported; baseNetList then holds the returned addresses.
     */
    public void endUpImg(){

    }



    /**
     * Inner thread that works directly on the activity's baseImgList, baseNetList and
     * imgUpSuccess, and reports back only through baseHandler.
     */
    public class BaseImgThread extends Thread implements OSSUitls.OSSUploadCallback {
        private Context context;
        public BaseImgThread(Context context) {
            this.context=context;
        }
        @Override
        public void run() {
            super.run();
            // The "000000" entry is dropped first so that it is not sent to OSSUitls as a file
            // path.
            if (baseImgList.contains("000000")) {
                baseImgList.remove("000000");
            }
            baseNetList.clear();
            List<String> imgNet=OSSUitls.asyncUploadFiles(this, baseImgList, OSSUitls.addressArr[0]);
            // A null result leaves baseNetList empty; UPDATE_IMGE_END is posted either way, so the
            // progress dialog is always handled.
            if (imgNet!=null) {
                baseNetList.addAll(imgNet);
            }
            baseHandler.sendEmptyMessage(UPDATE_IMGE_END);
        }
        @Override
        public void onProgress(PutObjectRequest putObjectRequest, long l, long l1) {

        }

        @Override
        public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {

        }

        @Override
        public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException e) {
            // The only place the failure flag is set; one failed file marks the whole run as
            // failed.
            imgUpSuccess=false;
        }
    }

    public void  setImageTime(final Context context,final String path, List<String> allList, UploadImageAdapter imageAdapter){
        // An empty or null path does nothing; otherwise a dialog shows while the stamp is drawn
        // off the main thread, and the new path comes back as REFRESH_IMG_WHAT.
        if (!TextUtils.isEmpty(path)) {
            showProgressDialog("");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String imgPath=drawTextToBitmap(context,path);
                    Message msg=new Message();
                    msg.what=REFRESH_IMG_WHAT;
                    msg.obj=imgPath;
                    baseHandler.sendMessage(msg);

                }
            }).start();
        }
    }

    public String drawTextToBitmap(Context gContext, String path) {
        // Draws the current time, as yyyy-MM-dd HH:mm, in white with a shadow near the bottom
        // right of the image, then writes it back over the original file. x is width minus text
        // width minus 30, and the baseline y is height minus text height minus 20. Example: a 1080
        // by 1920 image with text 400 wide and 50 high gives x 650 and y 1850.
        Resources resources = gContext.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        Bitmap.Config bitmapConfig = bitmap.getConfig();
// set default bitmap config if none
        if (bitmapConfig == null) {
            // copy needs a config, so when the decoded bitmap reports none, ARGB_8888 is used.
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
// resource bitmaps are imutable,
// so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        // The copy made just above is mutable, as Canvas needs in order to draw on it.
        Canvas canvas = new Canvas(bitmap);
// new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
// text color - #3D3D3D
        paint.setColor(Color.rgb(61, 61, 61));
// text size in pixels
        paint.setTextSize(DensityUtils.dip2px(this, 50));
// text shadow
        paint.setShadowLayer(1f, 0f, 1f, -1);
        paint.setColor(Color.WHITE);
        String time= DateTimeHelper.formatDate(new Date(), "yyyy-MM-dd HH:mm");
// draw text at the bottom right of the Canvas
        Rect bounds = new Rect();
        paint.getTextBounds(time, 0, time.length(), bounds);
        float mTxtWidth = paint.measureText(time, 0, time.length());

        int x = (int) (bitmap.getWidth() - mTxtWidth-30);
        int y = (bitmap.getHeight() - bounds.height()-20);
        canvas.drawText(time, x, y, paint);
        // The stamped image replaces the file at path, so the returned path is the same one that
        // was passed in.
        String pathLoca=saveFile(bitmap,path);
        return pathLoca;
    }

    /**
     * // 保存文件
     * @param bm
     * @param fileName
     */
    public String saveFile(Bitmap bm,String fileName) {
        // Writes the bitmap as a quality 80 JPEG over fileName, creating one missing parent
        // folder; the name is returned even if the write failed and the error was only printed.
        BufferedOutputStream bos = null;
        try {
            File dirFile = new File(fileName).getParentFile();
            if(dirFile != null && !dirFile.exists()){
                dirFile.mkdir();
            }
            File myCaptureFile = new File(fileName);
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bos);
        }
        return fileName;
    }

    private static void closeQuietly(Closeable c) {
        // Null is ignored, and a close error is printed, not thrown; closing a stream that the try
        // block already closed has no effect.
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public void setNoContentView(String content){
        // Needs both R.id.no_content and R.id.tv_no_content in the layout; the view is hidden with
        // GONE, and its text changes only when content is non-empty.
        no_content_view=findViewById(R.id.no_content);
        TextView tv_no_content=$TextView(R.id.tv_no_content);
        if (no_content_view != null) {
            no_content_view.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(content)) {
                tv_no_content.setText(content);
            }
        }
    }

}
