/*
 * Builds one FIT_CENTER ImageView per list element for a ViewPager and uses that view itself as
 * the page key. Subclasses override show to change how an element is drawn; the base version
 * expects Bitmap elements.
 */
package com.quanotra.property.activity.pub;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 全屏翻看图片的页面适配器，每页一张位图
 */
public class IntruderViewPagerAdapter extends PagerAdapter {
    protected final Context context;
    private final List<?> images;

    public IntruderViewPagerAdapter(Context context, List<?> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView, so a page's key and its view are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        show(imageView, images.get(position));
        container.addView(imageView);
        return imageView;
    }

    protected void show(ImageView imageView, Object image) {
        // Casts each element to Bitmap; a list of any other type needs a subclass that overrides
        // show, as the string-path adapter does.
        imageView.setImageBitmap((Bitmap) image);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
