/*
 * Sets up process-wide state when the app starts. It keeps a static reference to itself,
 * initializes the LitePal local database, and configures the shared Universal Image Loader so that
 * images are cached both in memory and on disk.
 */
package com.quanotra.property;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.litepal.LitePal;

/**
 * 应用入口：启动时初始化本地数据库和图片加载，保存推送内容与首页
 */
public class VFunApplication extends Application {

    /** 推送透传的内容，打开对应页面后清空 */
    public static StringBuilder payloadData = new StringBuilder();

    public static VFunApplication instance;

    /** 首页（MainActivity） */
    public static Activity mHomeActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        // ImageLoader is a singleton, so this init must run before any displayImage call, such as
        // the one in the string-path image pager adapter.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
    }
}
