/*
 * Runs a camera preview, decodes each preview frame with FrameDecoder and acts on the first
 * non-blank text found. With type=local it looks the code up in the LitePal CheckWork rows and
 * returns an obId to the caller. Otherwise it posts the code with xqId to the work-plan service
 * and opens the equipment info screen on success. The scanning flag gates decoding: it is cleared
 * once a code is found or the activity pauses, and set again on resume or by the delayed rescan
 * after a failed lookup. Opening the camera follows resume and pause and the surface lifecycle,
 * through cameraOpen and hasSurface.
 */
package com.quanotra.property.activity.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.property.R;
import com.quanotra.property.activity.check.CheckInputCodeActivity;
import com.quanotra.property.activity.check.CheckeEquipmentInfoActivity;
import com.quanotra.property.entity.CheckWork;
import com.quanotra.property.entity.WorkPlanInfo;
import com.quanotra.property.framework.httpclient.RequestParams;
import com.quanotra.property.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.property.framework.httpclient.plus.TextHandler;
import com.quanotra.property.util.APPCache;
import com.quanotra.property.util.JsonParam;
import com.quanotra.property.util.L;
import com.quanotra.property.zxing.camera.CameraManager;
import com.quanotra.property.zxing.decoding.FrameDecoder;

import java.io.IOException;
import java.util.List;

import cz.msebera.android.httpclient.Header;

import org.litepal.crud.DataSupport;

/**
 * 扫描设备二维码：在线巡检查询设备信息，离线巡检（type=local）回传设备 obId
 */
public class CaptureActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
        Camera.PreviewCallback {

    private static final int GET_CHECK_WORK_INFO_CODE = 1;
    private static final int CAMERA_PERMISSION_CODE = 12;
    /** 识别结果无效后，隔多久重新开始识别（毫秒） */
    private static final long RESCAN_DELAY = 1500;

    private SurfaceView preview_view;
    private TextView tv_light;
    /**
     * True between surfaceCreated and surfaceDestroyed; startCamera passes the holder only then,
     * and otherwise surfaceCreated attaches it later.
     */
    private boolean hasSurface;
    /**
     * Prevents opening the driver twice; stopCamera clears it before closing the driver.
     */
    private boolean cameraOpen;
    /**
     * Limits the permission dialog to once per activity instance; later resumes without permission
     * only show a toast.
     */
    private boolean permissionAsked;
    /** 是否接受预览帧识别 */
    private boolean scanning;
    private String xqId;
    /** local：离线巡检，识别后回传 obId */
    private String type;
    private FrameDecoder decoder;
    /**
     * Main-thread handler for the delayed rescan; rescan is removed in onPause and every pending
     * callback is removed in onDestroy.
     */
    private final Handler handler = new Handler();
    private final Runnable rescan = new Runnable() {
        @Override
        public void run() {
            // Setting the flag is enough, because the preview callback keeps delivering frames
            // while the camera is open and the next frame gets decoded.
            scanning = true;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        CameraManager.init(getApplication());
        xqId = getIntent().getStringExtra("xqId");
        type = getIntent().getStringExtra("type");
        decoder = new FrameDecoder();
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("扫一扫");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $LinearLayout(R.id.ll_input_code).setOnClickListener(this);
        $LinearLayout(R.id.ll_light).setOnClickListener(this);
        tv_light = $TextView(R.id.tv_light);
        preview_view = (SurfaceView) findViewById(R.id.preview_view);
        preview_view.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-armed on every resume, so decoding restarts after returning from the manual-input
        // screen.
        scanning = true;
        // If the open fails and permission has not been requested yet, it asks once and the result
        // callback opens the camera. In every other failure only a toast appears, and manual input
        // remains available.
        if (!startCamera()) {
            if (!hasCameraPermission() && !permissionAsked) {
                permissionAsked = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION_CODE);
            } else {
                showShortToast("无法打开相机，可手动输入设备编号");
            }
        }
        // The torch label is reread from CameraManager after the camera has been opened or
        // reopened.
        updateLight();
    }

    @Override
    protected void onPause() {
        // Pending rescans and decoding are stopped before the driver closes, so no frame is
        // decoded while the camera shuts down.
        handler.removeCallbacks(rescan);
        scanning = false;
        stopCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** 打开相机并开始预览；预览界面在 surface 建好时补上 */
    private boolean startCamera() {
        if (cameraOpen) {
            return true;
        }
        CameraManager manager = CameraManager.get();
        try {
            // Null is passed while the surface is not ready; surfaceCreated later calls
            // setPreviewDisplay because cameraOpen is already true by then.
            manager.openDriver(hasSurface ? preview_view.getHolder() : null);
        } catch (IOException | RuntimeException e) {
            L.d("CaptureActivity", "open camera failed: " + e);
            // Closes whatever was partly opened, so the next startCamera attempt begins with the
            // driver closed.
            manager.closeDriver();
            return false;
        }
        manager.setPreviewCallback(this);
        manager.startPreview();
        cameraOpen = true;
        return true;
    }

    private void stopCamera() {
        cameraOpen = false;
        CameraManager.get().closeDriver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_CODE) {
            // An empty grantResults means the request was interrupted, and it is treated the same
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                showShortToast("未获得相机权限，可手动输入设备编号");
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation is handled while hasSurface stays true. If the camera is not
        // open yet, a later startCamera uses the holder because hasSurface is now set.
        if (!hasSurface) {
            hasSurface = true;
            if (cameraOpen) {
                CameraManager.get().setPreviewDisplay(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /** 每一帧预览（NV21）交给 zxing 识别 */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames keep arriving while a lookup or a rescan delay is pending; they are dropped until
        // rescan or onResume sets scanning again.
        if (!scanning) {
            return;
        }
        CameraManager manager = CameraManager.get();
        String text = decoder.decode(data, manager.getPreviewWidth(), manager.getPreviewHeight());
        // Whitespace-only results are ignored and scanning continues; only the trimmed text is
        // looked up.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
            // Cleared before handling, so later frames cannot start a second lookup for the same
            // code.
            scanning = false;
            handleDecode(text.trim());
        }
    }

    /** 识别到设备编号 */
    public void handleDecode(String code) {
        L.d("CaptureActivity", "decoded: " + code);
        // The local branch never touches the network; it finishes at once with RESULT_OK.
        if ("local".equals(type)) {
            Intent data = new Intent();
            data.putExtra("obId", findLocalObId(code));
            setResult(RESULT_OK, data);
            finish();
        } else {
            getWorkPlanInfo(code);
        }
    }

    /** 离线：按设备编号（或设备id）在本地下载的设备里找 obId，找不到时原样返回 */
    private String findLocalObId(String code) {
        // The code is matched against both columns. Several rows may match, and the first one
        // returned with a non-empty obId is used.
        List<CheckWork> works = DataSupport.where("obcode = ? or obid = ?", code, code).find(CheckWork.class);
        if (works != null) {
            for (CheckWork work : works) {
                if (!TextUtils.isEmpty(work.getObId())) {
                    return work.getObId();
                }
            }
        }
        // Falls back to the scanned text itself, so scanning ABC with no matching row returns ABC
        // as the obId.
        return code;
    }

    /** 在线：按设备编号查询设备及其巡检计划（同手动输入编号） */
    private void getWorkPlanInfo(String code) {
        showProgressDialog("");
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // Dereferences APPCache.user, so a user must be cached before an online scan reaches this
        // point.
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam jp = new JsonParam();
        jp.put("xqId", xqId);
        jp.put("obCode", code);
        params.put("simpleArgs", jp);
        HttpClientUtils.newClient().post("https://app.service.example/rest/om/workPlan/getWorkPlanInfo", params,
                new TextHandler(GET_CHECK_WORK_INFO_CODE, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        dismissProgressDialog();
        switch (requestCode) {
            case GET_CHECK_WORK_INFO_CODE:
                // resultCode 1 opens the info screen, -3 sends the close broadcast and leaves, and
                // any other value shows the server message and rescans.
                WorkPlanInfo result = new Gson().fromJson(responseString, new TypeToken<WorkPlanInfo>() {
                }.getType());
                if (result.getResultCode() == 1) {
                    WorkPlanInfo.Equipment equipment = result.getResultEntity();
                    // A success reply without equipment or without an obId is handled like a
                    // failure: a toast and a rescan instead of opening the info screen.
                    if (equipment == null || TextUtils.isEmpty(equipment.getObId())) {
                        showShortToast("没有找到该设备");
                        rescanLater();
                        break;
                    }
                    Intent it = new Intent(this, CheckeEquipmentInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole response is passed on under equipInfo, not just the equipment
                    // entity.
                    bundle.putSerializable("equipInfo", result);
                    it.putExtras(bundle);
                    startActivity(it);
                    finish();
                } else if (-3 == result.getResultCode()) {
                    // On -3 the screen broadcasts ACTION_LINKLIST with tab=close and finishes; no
                    // toast is shown and no rescan is scheduled.
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                    rescanLater();
                }
                break;
        }
    }

    @Override
    public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(requestCode, headers, responseString, throwable);
        showShortToast("加载失败");
        // A failed request resumes scanning after RESCAN_DELAY, the same as an unknown code.
        rescanLater();
    }

    private void rescanLater() {
        // Removing first keeps at most one rescan pending, so repeated failures restart the 1500
        // ms wait instead of stacking it.
        handler.removeCallbacks(rescan);
        handler.postDelayed(rescan, RESCAN_DELAY);
    }

    private void updateLight() {
        tv_light.setText(CameraManager.get().isTorchOn() ? "关灯" : "开灯");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.ll_input_code:
                // 手动输入设备编号
                Intent it = new Intent(this, CheckInputCodeActivity.class);
                // Manual entry receives only xqId, and this scan screen stays open underneath it.
                it.putExtra("xqId", xqId);
                startActivity(it);
                break;
            case R.id.ll_light:
                // Toggles according to CameraManager's reported torch state, then refreshes the
                // label to match.
                if (CameraManager.get().isTorchOn()) {
                    CameraManager.get().stopF();
                } else {
                    CameraManager.get().openF();
                }
                updateLight();
                break;
        }
    }
}
