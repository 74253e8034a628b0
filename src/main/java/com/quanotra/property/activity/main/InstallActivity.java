/*
 * Runs the settings screen: it shows the installed version name and cache size, and handles the
 * password-change, about, cache-clear, logout and version-check rows. Logout and version check are
 * posted as requests whose replies come back through onTextSuccess or onTextFailure, and the
 * request code picks the branch. When a newer version is found, the user confirms in a dialog,
 * which sends message 200 to the handler. The handler checks for Wi-Fi, shows a progress dialog
 * and downloads the package to strFile. The package is opened for install only if its name and
 * signatures match the running app. The "isUpdating" preference is set before the download and
 * cleared when it finishes or fails.
 */
package com.quanotra.property.activity.main;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.entity.ResultEntity;
import com.quanotra.property.entity.Simpleness;
import com.quanotra.property.entity.User;
import com.quanotra.property.entity.VersionBy;
import com.quanotra.property.entity.XqMeterItem;
import com.quanotra.property.framework.httpclient.AsyncHttpClient;
import com.quanotra.property.framework.httpclient.RangeFileAsyncHttpResponseHandler;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.BusinessUtils;
import com.quanotra.property.util.CacheActivity;
import com.quanotra.property.util.DataCleanManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Arrays;

import org.litepal.crud.DataSupport;

/**
 * 
 * 功能描述：系统设置
 */
public class InstallActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes are passed to TextHandler and come back as reqCode in onTextSuccess, where the
     * switch uses them to choose how to parse the reply.
     */
    private static final int CHEKED_VERSION_CODE = 2;
    private static final int UPDATE_APPLY_REQUESTCODE = 3;
    private static final int LOGOUT_CODE = 1;

    /**
     * Both are opened in onCreate on the "communityVersion" file, so they are null until then. The
     * handler and the download callbacks write through the editor.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * This one fixed path is the download target, the file checked for existence, and the file
     * handed to the installer. Each new download writes to the same file.
     */
    private String strFile = Environment.getExternalStorageDirectory().getPath()
            + "/property.apk";
    private ProgressDialog proDialog;
    private TextView tv_version;
    /**
     * Parsed from the version reply and compared with the integer version code. For example, a
     * server value "13" against installed code 12 gives 13.0 > 12, so the update dialog is shown.
     */
    private Double serverVersion = 0.0;
    private TextView tv_cache;
    /**
     * The URL that getFileFromServer downloads from.
     */
    private String updateUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        sp = getSharedPreferences("communityVersion", 0);
        editor = sp.edit();
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        TextView middleTxt = (TextView) findViewById(R.id.id_title_center);
        middleTxt.setText("设置");

        /**
         * 返回按钮
         */
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        /**
         * 修改密码
         */
        $RelativeLayout(R.id.ll_update_password).setOnClickListener(this);
        /**
         * 检测更新
         */
        $RelativeLayout(R.id.ll_update_version).setOnClickListener(this);

        /**
         * 清楚应用缓存
         */
        $RelativeLayout(R.id.ll_cache_remove).setOnClickListener(this);
        /**
         * 应用介绍
         */
        $RelativeLayout(R.id.rl_about).setOnClickListener(this);
        /**
         * 退出登陆
         */
        $Button(R.id.btn_logout).setOnClickListener(this);
        // Shows the version name, such as "V1.2.0". This is a different value from the numeric
        // version code used in the update check.
        String version_code = APPUtils.getVersionName(this);
        tv_version = $TextView(R.id.tv_version);
        tv_version.setText("V" + version_code);

        // Fills the cache label. The cache-clear click later reads this label's text to decide
        // whether anything is left to clear.
        changeTextCacheSize();
    }

    /**
     * 退出登陆
     */
    private void userOut() {
        // The progress dialog shown here is dismissed in onTextSuccess or onTextFailure, whichever
        // runs first.
        showProgressDialog("");
        final RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        AsyncHttpClient client = HttpClientUtils.newClient();
        client.post("https://api.service.example/rest/wy/user/logout", params, new TextHandler(LOGOUT_CODE, this));
    }

    @Override
    public void onTextFailure(int reqCode, Header[] headers, String text, Throwable throwable) {
        super.onTextFailure(reqCode, headers, text, throwable);
        // This runs for both request codes, so a failed version check also goes through this
        // dismissal and toast.
        dismissProgressDialog();
        showShortToast("请求失败");
    }

    @Override
    public void onTextSuccess(int reqCode, Header[] headers, String text) {
        super.onTextSuccess(reqCode, headers, text);
        dismissProgressDialog();
        // The reply text is parsed differently for each request code, because each reply carries a
        // different entity type inside ResultEntity.
        switch (reqCode) {
        case LOGOUT_CODE:
            ResultEntity<User> result = new Gson().fromJson(text,
                    new TypeToken<ResultEntity<User>>() {
                    }.getType());
            /**
             * 清除用户缓存
             */
            BusinessUtils.userOut();

            // The logout reply is parsed but not inspected. Once any success reply arrives, the
            // local session is cleared, stored meter items are deleted, and the change flag on the
            // last Simpleness row is reset to empty.
            DataSupport.deleteAll(XqMeterItem.class);
            Simpleness simple = DataSupport.findLast(Simpleness.class);
            simple.setIsChange("");
            simple.update(simple.getId());
            /**
             * 跳转到登录页面
             */
            Intent in = new Intent(this, PasswordLoginActivity.class);
            // NEW_TASK together with CLEAR_TASK removes the existing task, so pressing Back on the
            // login screen cannot return to screens of the logged-out user.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(in);
            // MainActivity is finished explicitly through CacheActivity, in addition to this
            // activity's own finish call.
            CacheActivity.finishSingleActivityByClass(MainActivity.class);
            finish();
            // 退出登录之后清除所有通知
            NotificationManager notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears every notification this app has posted, so none from the old session remain
            // after logout.
            notificationManager.cancelAll();

            break;
        case CHEKED_VERSION_CODE:
            ResultEntity<VersionBy> resul_t = new Gson().fromJson(text,
                    new TypeToken<ResultEntity<VersionBy>>() {
                    }.getType());

            // A result code of 1 means the reply carries version data. A code of -3 closes the
            // screen. Any other code shows the server's message.
            if (resul_t.getResultCode() == 1) {
                VersionBy version = resul_t.getResultEntity();
                int versioncode = APPUtils.getVersionCode(this);

                serverVersion = Double.valueOf(version.getVersion());
                if (serverVersion > versioncode) {
                    showUpdateVersionDialog();
                } else {
                    showShortToast("暂无新版本更新!");
                }
            }else if(-3 == resul_t.getResultCode()){
                // On -3, a broadcast with the ACTION_LINKLIST action and tab=close is sent, and
                // then this screen finishes.
                Intent intent = new Intent("ACTION_LINKLIST");
                intent.putExtra("tab","close");
                sendBroadcast(intent);
                finish();

            }else{
                showShortToast(resul_t.getResultMsg());
            }
            break;
        }
    }

    private void showUpdateVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by Back or an outside tap, so the user must pick one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setTitle("更新提示");
        builder.setMessage("有新的版本可供更新,更新后体验更多内容!");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The download is started by posting to the handler rather than being called
                // directly from the button.
                handler.sendEmptyMessage(200);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * This Handler is built when the activity is constructed on the main thread, so handleMessage
     * runs there and may touch dialogs and toasts. Only message 200 does anything.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 200:
                // The flag is committed synchronously before the Wi-Fi check.
                editor.putBoolean("isUpdating", true);
                editor.commit();
                if (isWifi(InstallActivity.this)) {
                    proDialog = new ProgressDialog(InstallActivity.this);
                    proDialog.setTitle("应用更新");
                    proDialog.setMessage("努力下载中...");
                    proDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    proDialog.setMax(100);
                    proDialog.setProgress(0);
                    proDialog.setCancelable(false);
                    // The bar runs from 0 to 100 as a percentage, and onProgress sets its value.
                    proDialog.onStart();
                    proDialog.show();

                    getFileFromServer();
                } else {
                    showShortToast("请在WiFi环境下更新!");
                }
                break;

            default:
                break;
            }
        }

    };

    /**
     * 判断文件是否存在
     * 
     * @return
     */
    public boolean fileIsExists(String strFile) {
        // Returns false when the file is missing or when building the File throws, for example on
        // a null path.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;

    }

    public void openFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(uri, type);
        startActivityForResult(intent, UPDATE_APPLY_REQUESTCODE);
    }

    private void getFileFromServer() {
        // RangeFileAsyncHttpResponseHandler writes the response body into this file.
        final File file = new File(strFile);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(updateUrl, new RangeFileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int status, Header[] headers, File response) {
                editor.putBoolean("isUpdating", false);
                editor.commit();
                boolean isFileExist = fileIsExists(strFile);
                File apkFile = new File(strFile);
                // The package is offered for install only if the file exists and passes
                // matchesInstalledSigner. Otherwise the "install failed" toast is shown.
                if (isFileExist && matchesInstalledSigner(apkFile)) {
                    openFile(apkFile);
                } else {
                    showShortToast("安装失败!");
                }
            }

            @Override
            public void onProgress(long bytesWritten, long currentSize) {
                super.onProgress(bytesWritten, currentSize);

                // Turns bytes into a percentage. For example, 512 of 1024 bytes gives 50.0. The
                // dialog is dismissed once exactly 100 is reached.
                float f = (float) bytesWritten / currentSize * 100;
                if (f == 100) {
                    proDialog.dismiss();
                }
                // The int cast truncates the value, so 1023 of 1024 bytes shows 99 rather than
                // 100.
                proDialog.setProgress((int) ((float) bytesWritten
                        / currentSize * 100));

            }

            @Override
            public void onFailure(int status, Header[] headers,
                    Throwable throwable, File errFile) {
                // Closes the progress dialog and clears isUpdating, so the flag does not stay set
                // after a failed download.
                proDialog.dismiss();
                showShortToast("下载失败!");
                editor.putBoolean("isUpdating", false);
                editor.commit();
            }
        });
    }

    /**
     * 判断安装包与当前应用的包名和签名是否一致
     */
    private boolean matchesInstalledSigner(File apk) {
        try {
            PackageManager pm = getPackageManager();
            // Reads the package name and signatures from the downloaded archive without installing
            // it.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            // The check fails at once if the archive cannot be parsed, has no signatures, or
            // declares a different package name.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signature arrays element by element and in order, so the
            // counts and the order must both match the installed app's signatures.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            // Any exception, such as the package lookup failing, is treated as a mismatch.
            return false;
        }
    }

    public static boolean isWifi(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, and that counts as not on Wi-Fi.
        NetworkInfo networkINfo = cm.getActiveNetworkInfo();
        if (networkINfo != null && networkINfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    private void changeTextCacheSize() {
        // The label shows whatever text DataCleanManager returns for the total cache size.
        String totalCacheSize = DataCleanManager.getAllCacheSize(this);
        tv_cache = (TextView) findViewById(R.id.tv_cache);
        tv_cache.setText(totalCacheSize);
    }

    /**
     * 安装应用的返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result to the superclass, so the install outcome is not acted on here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 
     * 功能描述: 检测版本更新
     */
    public void checkVersionUpdate() {
        // Sends the token the same way the logout request does. The reply goes to onTextSuccess as
        // CHEKED_VERSION_CODE.
        final RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        AsyncHttpClient client = HttpClientUtils.newClient();
        client.post("https://api.service.example/rest/wy/pub/getVersionInfo", params, new TextHandler(
                CHEKED_VERSION_CODE, this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_title_left:
            finish();
            break;
        case R.id.ll_update_version:
            checkVersionUpdate();
            break;
        /**
         * 修改密码跳转
         */
        case R.id.ll_update_password:
            startActivity(new Intent(this, UpdatPasswordActivity.class));
            break;
            /**
             * 清除缓存
             */
        case R.id.ll_cache_remove:
            // Whether to clear is decided by the label's text, not by measuring the cache again.
            // After clearing, the label is refreshed.
            if(!TextUtils.isEmpty(tv_cache.getText())){
                DataCleanManager.cleanApplicationData(this);
                changeTextCacheSize();
            }else{
                showShortToast("暂无缓存数据");
            }

            break;
        /**
         * 应用介绍
         */
        case R.id.rl_about:
            Intent intent = new Intent(InstallActivity.this, AboutActivity.class);
            startActivity(intent);
            break;
        /**
         * 退出当前用户
         */
        case R.id.btn_logout:
            // The last Simpleness row decides how logout goes. If no row exists, tapping logout
            // does nothing.
            Simpleness tem1 = DataSupport.findLast(Simpleness.class);
            if(tem1!=null){
                // An isChange of "1" brings up the warning dialog before logout, which says that
                // meter data not yet uploaded will be cleared. Any other value logs out at once.
                if ("1".equals(tem1.getIsChange())) {
                    showMessage();
                } else {

                    userOut();
                }
            }
            break;

        default:
            break;
        }
    }

    private void showMessage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The warning cannot be dismissed by Back or an outside tap. Logout happens only through
        // the confirm button.
        builder.setCancelable(false);
        builder.setTitle("温馨提醒");
        builder.setMessage("您还有抄表数据未上传，退出将清空数据，是否退出？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                userOut();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
