/*
 * Measures and empties the app's cache: the internal cache directory, plus the external cache
 * directory only while external storage reports MEDIA_MOUNTED. Both public methods walk the
 * directory tree recursively. getFolderSize adds up file lengths and deleteContents removes
 * children from the bottom up. getFormatSize turns the byte total into a short string with two
 * decimals.
 */
package com.quanotra.property.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存：计算大小和清除（内部缓存目录和外部存储上的缓存目录）
 */
public class DataCleanManager {

    /** 缓存的总大小，如 "1.25MB"；没有缓存时为空串 */
    public static String getAllCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        // A zero total gives an empty string rather than "0B"; the long total is widened to double
        // for getFormatSize.
        return size > 0 ? getFormatSize(size) : "";
    }

    /** 清除应用的缓存（不动数据库和设置，登录信息保留） */
    public static void cleanApplicationData(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * A plain file contributes its length and a directory the sum of its children; null or missing
     * paths, and directories that cannot be listed, count as 0.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /** 删除目录里的全部内容，目录本身保留 */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Subdirectories are emptied before their own delete because File.delete fails on a
        // non-empty directory; a failed delete is ignored and the entry stays.
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }

    /**
     * Divides by 1024 per unit and stops at the first unit whose value is at least 1. For example,
     * 1536000 bytes gives 1500 KB, then about 1.46 MB, so "1.46MB". Below 1024 bytes the count is
     * printed with no decimals.
     */
    private static String getFormatSize(double size) {
        double kb = size / 1024;
        if (kb < 1) {
            return (long) size + "B";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return scale(kb) + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return scale(mb) + "MB";
        }
        return scale(gb) + "GB";
    }

    private static String scale(double value) {
        // Building the BigDecimal from Double.toString makes half-up rounding act on the printed
        // decimal digits, not on the binary value of the double.
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
