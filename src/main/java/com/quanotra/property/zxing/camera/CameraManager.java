/*
 * Owns the single Camera used by the QR scanner and by the torch toggle; most public methods
 * synchronize on the instance. A scanning screen calls init, then openDriver with its surface,
 * setPreviewCallback and startPreview, and later stopPreview and closeDriver. openF and stopF also
 * work without a scanner: they open the camera just for the flash and release it again when the
 * torch goes off. The torchOnly flag records who owns the camera. openDriver takes over a
 * torch-only camera without reopening it, and stopF leaves a scanner's camera open. configure sets
 * preview size, format, focus mode and display rotation each time the driver opens.
 */
package com.quanotra.property.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * 扫码相机管理（单例）：打开/关闭相机、预览、逐帧回调和闪光灯
 */
public final class CameraManager {

    private static final String TAG = "CameraManager";
    /** 预览尺寸上限：取不超过该像素数的最大预览尺寸 */
    private static final int MAX_PREVIEW_PIXELS = 1280 * 720;

    /**
     * The process-wide instance, created by init or lazily by get; it is never cleared.
     */
    private static CameraManager cameraManager;

    /**
     * Application context, used only to read the display rotation; it stays null when get ran
     * before any init.
     */
    private Context context;
    private Camera camera;
    /**
     * True from startPreview until stopPreview or closeDriver, and also while openF runs a preview
     * to keep the torch lit.
     */
    private boolean previewing;
    /**
     * Remembered flash state: configure reapplies torch mode from it when a scanner takes over,
     * and closeDriver clears it.
     */
    private boolean torchOn;
    /** 相机只为手电筒而打开（没有扫码页在用） */
    private boolean torchOnly;
    /**
     * Set by configure from the size the camera actually reports, which callers need to interpret
     * each NV21 frame.
     */
    private int previewWidth;
    private int previewHeight;

    private CameraManager(Context context) {
        this.context = context;
    }

    /** 扫码页创建时调用 */
    public static synchronized void init(Context context) {
        // The application context is kept so the singleton holds no activity; a later init
        // replaces it only when it is non-null.
        Context app = context != null ? context.getApplicationContext() : null;
        if (cameraManager == null) {
            cameraManager = new CameraManager(app);
        } else if (app != null) {
            cameraManager.context = app;
        }
    }

    /** 单例；未 init 时也返回一个可用的实例（例如只开关闪光灯） */
    public static synchronized CameraManager get() {
        // An instance made here has no context, so displayOrientation treats the display rotation
        // as 0 until init supplies one.
        if (cameraManager == null) {
            cameraManager = new CameraManager(null);
        }
        return cameraManager;
    }

    /**
     * 打开相机（已为手电筒打开时沿用），设置预览参数，有 holder 时设为预览界面。
     *
     * @throws IOException 无可用相机或相机被占用
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // Camera.open() opens the first back-facing camera and returns null when the device has
        // none, hence the null check below.
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException("camera open failed", e);
            }
            if (camera == null) {
                throw new IOException("no back camera");
            }
        } else if (previewing) {
            // A torch-only camera is reused; its running preview is stopped before configure
            // changes the preview settings.
            camera.stopPreview();
            previewing = false;
        }
        // From here on a scanner owns the camera, so stopF will no longer release it.
        torchOnly = false;
        // If the torch was on, configure keeps torch mode in the new parameters.
        configure();
        if (holder != null) {
            camera.setPreviewDisplay(holder);
        }
    }

    /** 预览开始后才拿到界面时调用（Camera 允许预览后设置一次界面） */
    public synchronized void setPreviewDisplay(SurfaceHolder holder) {
        // Does nothing without an open camera or a holder; a failure is only logged.
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.w(TAG, "setPreviewDisplay", e);
        }
    }

    /** 设置预览帧回调（NV21 数据），null 取消 */
    public synchronized void setPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            // autoFocus starts its repeat loop only when configure chose FOCUS_MODE_AUTO;
            // continuous focus needs no trigger.
            autoFocus();
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // The frame callback is cleared before stopping so no further frames reach a consumer
            // that is shutting down.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** 关闭并释放相机（闪光灯随之关闭） */
    public synchronized void closeDriver() {
        if (camera != null) {
            // Calling the synchronized stopPreview here works because Java monitors are reentrant
            // and this thread already holds the lock.
            stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        // The flags reset even when no camera was open, so after closeDriver the state is closed,
        // not previewing and torch off.
        previewing = false;
        torchOn = false;
        torchOnly = false;
    }

    /** 打开闪光灯（手电筒）；相机未打开时单独为此打开相机 */
    public synchronized void openF() {
        // With no camera open, one is opened just for the flash and marked torchOnly so stopF
        // knows to release it.
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                Log.w(TAG, "openF: camera open failed", e);
                camera = null;
            }
            if (camera == null) {
                return;
            }
            torchOnly = true;
        }
        // If a scanner already holds the camera, only the flash mode changes and the preview is
        // left as it is.
        setFlash(true);
        if (torchOnly && !previewing) {
            // 部分设备需要预览运行闪光灯才常亮
            camera.startPreview();
            previewing = true;
        }
    }

    /** 关闭闪光灯；相机只为手电筒打开时一并释放 */
    public synchronized void stopF() {
        // Without a camera there is nothing to switch off, but the flag is cleared so isTorchOn
        // reports false.
        if (camera == null) {
            torchOn = false;
            return;
        }
        setFlash(false);
        // Only a camera opened by openF is released; a scanner's camera stays open with the flash
        // off.
        if (torchOnly) {
            closeDriver();
        }
    }

    public synchronized boolean isTorchOn() {
        return torchOn;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    /** 预览帧宽度（像素） */
    public int getPreviewWidth() {
        return previewWidth;
    }

    /** 预览帧高度（像素） */
    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * Requires an open camera; every caller checks first. Switching off clears torchOn even when
     * setParameters fails, while switching on sets it only when a mode was accepted.
     */
    private void setFlash(boolean on) {
        Camera.Parameters parameters = camera.getParameters();
        if (!on) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            try {
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                Log.w(TAG, "flash off", e);
            }
            torchOn = false;
            return;
        }
        try {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            torchOn = true;
        } catch (RuntimeException e) {
            // 不支持常亮模式时退回到“开”
            try {
                // Parameters are read again because the earlier object still holds the rejected
                // torch mode.
                parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                camera.setParameters(parameters);
                torchOn = true;
            } catch (RuntimeException e2) {
                Log.w(TAG, "flash on", e2);
            }
        }
    }

    /**
     * Runs from openDriver with the camera open and no preview running.
     */
    private void configure() {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            // Keeps the largest supported size of at most 1280×720 pixels; from 1920×1080,
            // 1280×720 and 640×480 it picks 1280×720. If every size is larger, the camera's
            // default stays.
            for (Camera.Size size : sizes) {
                int pixels = size.width * size.height;
                if (pixels <= MAX_PREVIEW_PIXELS && (best == null || pixels > best.width * best.height)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        // NV21 puts the full luminance plane first, which is the part the frame decoder reads.
        parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            // Continuous picture focus is preferred because it runs by itself; plain auto focus
            // needs the autoFocus loop started by startPreview.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        // Keeps the torch lit when a scanner takes over a camera whose torch was already on.
        if (torchOn) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        try {
            // A rejected parameter set is only logged; the size actually in effect is read back
            // below either way.
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "setParameters", e);
        }
        // Reading back the camera's own preview size keeps previewWidth and previewHeight correct
        // even when setParameters failed.
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size != null) {
            previewWidth = size.width;
            previewHeight = size.height;
        }
        camera.setDisplayOrientation(displayOrientation());
    }

    /** 后置相机在当前屏幕方向下的预览旋转角度（竖屏一般为 90） */
    private int displayOrientation() {
        int degrees = 0;
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                switch (wm.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                    default:
                        break;
                }
            }
        }
        int sensor = 90;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Camera id 0 is taken to be the back camera that Camera.open() returned.
            Camera.getCameraInfo(0, info);
            sensor = info.orientation;
        } catch (RuntimeException e) {
            // 取不到相机信息时按常见的 90 度处理
        }
        // Subtracts the display rotation from the sensor's mounting angle; adding 360 keeps the
        // result non-negative. With sensor 90, portrait (rotation 0) gives 90, ROTATION_90 gives 0
        // and ROTATION_270 gives (90 - 270 + 360) % 360 = 180.
        return (sensor - degrees + 360) % 360;
    }

    private void autoFocus() {
        if (camera == null) {
            return;
        }
        // The loop runs only in FOCUS_MODE_AUTO; any other mode returns here.
        String mode = camera.getParameters().getFocusMode();
        if (!Camera.Parameters.FOCUS_MODE_AUTO.equals(mode)) {
            return;
        }
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, final Camera cam) {
                    // 自动对焦模式下每隔两秒再对焦一次
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (CameraManager.this) {
                                // The identity check and previewing flag, read under the lock, end
                                // the loop once this camera was released or replaced or its
                                // preview stopped.
                                if (camera == cam && previewing) {
                                    autoFocus();
                                }
                            }
                        }
                    }, 2000);
                }
            });
        } catch (RuntimeException e) {
            Log.w(TAG, "autoFocus", e);
        }
    }
}
