/*
 * Pages through image paths by handing each path to the shared ImageLoader instead of setting a
 * bitmap.
 */
package com.quanotra.property.activity.pub;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 全屏翻看图片的页面适配器，每页一个图片地址（网络地址或本地路径）
 */
public class StringIntruderViewPagerAdapter extends IntruderViewPagerAdapter {

    public StringIntruderViewPagerAdapter(Context context, List<String> images) {
        super(context, images);
    }

    @Override
    protected void show(ImageView imageView, Object image) {
        String path = (String) image;
        ImageLoader.getInstance().displayImage(path.startsWith("http") ? path : "file://" + path, imageView);
    }
}
