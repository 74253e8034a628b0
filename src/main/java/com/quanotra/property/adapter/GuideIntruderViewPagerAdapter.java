package com.quanotra.property.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 引导页的页面适配器：每页一张全屏图片，地址为 "drawable://资源ID"、网络地址或本地文件地址
 */
public class GuideIntruderViewPagerAdapter extends PagerAdapter {

    private static final String DRAWABLE_SCHEME = "drawable://";

    private Context mContext;
    private List<String> mImages;

    public GuideIntruderViewPagerAdapter(Context context, List<String> images) {
        this.mContext = context;
        this.mImages = images;
    }

    @Override
    public int getCount() {
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's view itself as the page object, so comparing by
        // identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = new ImageView(mContext);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        String uri = mImages.get(position);
        if (uri != null && uri.startsWith(DRAWABLE_SCHEME)) {
            iv.setImageResource(Integer.parseInt(uri.substring(DRAWABLE_SCHEME.length())));
        } else {
            // A null address also takes this branch and is passed to the loader unchanged.
            ImageLoader.getInstance().displayImage(uri, iv);
        }
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
