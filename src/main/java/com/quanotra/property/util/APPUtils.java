/*
 * Static helpers: version info from the package manager, the first non-loopback IPv4 address,
 * screen size in pixels, turning picked-image Uris into content Uris or file paths, and decoding,
 * thumbnailing and saving images. Most lookups return an empty string, zero or null when they
 * fail.
 */
package com.quanotra.property.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 应用信息、屏幕尺寸、图片与文件路径的工具方法
 */
public class APPUtils {

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no extra info. NameNotFoundException becomes null, which the version
            // getters map to "" and 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 本机第一个非回环的 IPv4 地址 */
    public static String getIPAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A 4-byte address is IPv4, so IPv6 addresses are skipped. The first match in
                    // interface order is returned.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // 取不到时返回空
        }
        // Also reached when no interface has such an address.
        return "";
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 选图返回的 Intent 中的图片 Uri；file 类型的换成媒体库的 content Uri */
    public static Uri getUri(Context context, Intent intent) {
        Uri uri = intent.getData();
        // A null Uri or a non-file Uri, such as a content Uri, is returned unchanged.
        if (uri == null || !"file".equals(uri.getScheme())) {
            return uri;
        }
        // Looks up the images row whose DATA column equals the file's path. A match with id 42
        // becomes the external images content Uri with "42" appended.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + " = ?",
                new String[]{uri.getPath()}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        // Falls back to the original file Uri when the path is not in the media store.
        return uri;
    }

    /** Uri 所指文件的路径 */
    public static String getFilePathByFileUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // For other Uris, reads the DATA column of the first row. The result is null when the
        // query returns no cursor or no rows.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** 按给定宽高取图片的缩略图 */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass decodes only the bounds into outWidth and outHeight, without allocating
        // pixels.
        BitmapFactory.decodeFile(imagePath, options);
        int scale = 1;
        if (width > 0 && height > 0) {
            // The subsample factor is the smaller of the two size ratios, so each decoded side
            // stays at least the target size. For example, 4000x3000 to 200x200 gives min(20, 15)
            // = 15. A zero or negative target keeps the factor at 1.
            scale = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // With no positive target size, the subsampled bitmap is returned as it is.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // Scales and centre-crops to exactly width x height. OPTIONS_RECYCLE_INPUT lets the
        // decoded bitmap be recycled.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** 头像的缩略图，存入缓存目录，返回其路径；失败返回空串 */
    public static String getHeadImageThumbnail(Context context, String imagePath) {
        Bitmap bitmap = getImageThumbnail(imagePath, 200, 200);
        if (bitmap == null) {
            return "";
        }
        // The timestamp gives each call a new file name in the app's cache directory.
        File file = new File(context.getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            return "";
        }
    }

    /** 把图片缩放到给定宽高 */
    public static Bitmap ratio(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // Filtered scaling to the exact size, ignoring aspect ratio.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
