/*
 * Supplies square thumbnail cells for a four-column image grid. Tapping a cell opens
 * ImageShowActivity with the whole list and the tapped position. The cell size is worked out from
 * the screen width on every getView call. Addresses starting with "http" are loaded through
 * Universal Image Loader, and any other non-null string is treated as a local file path and
 * decoded into a thumbnail of that size.
 */
package com.quanotra.property.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.property.activity.pub.ImageShowActivity;
import com.quanotra.property.util.APPUtils;
import com.quanotra.property.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务单列表中的附图（每行四张的小图），点击小图查看大图
 */
public class ServiceImageAdapter extends BaseAdapter {
    /** 每行显示的图片数，与列表项中 gv_image 的 numColumns 一致 */
    private static final int COLUMNS = 4;
    /** 列表项左右边距与图片间距之和（dp） */
    private static final int SPACE_DP = 50;

    private List<String> mImgs;
    private Context mContext;

    public ServiceImageAdapter(List<String> imgs, Context context) {
        this.mImgs = imgs;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mImgs == null ? 0 : mImgs.size();
    }

    @Override
    public String getItem(int position) {
        return mImgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView iv_image;
        // Example: if getWidth returns 1080 and dip2px(50) returns 150, each side is (1080 - 150)
        // / 4 = 232 px, and the integer division drops the remainder.
        int size = (APPUtils.getWidth(mContext) - DensityUtils.dip2px(mContext, SPACE_DP)) / COLUMNS;
        if (convertView == null) {
            iv_image = new ImageView(mContext);
            // The cell's parent grid is an AbsListView, so the cell needs
            // AbsListView.LayoutParams; a recycled cell keeps the size it was created with.
            iv_image.setLayoutParams(new AbsListView.LayoutParams(size, size));
            iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView = iv_image;
        } else {
            iv_image = (ImageView) convertView;
        }
        String imgUrl = getItem(position);
        // Any string that starts with "http" takes this branch, including "https" addresses.
        if (imgUrl != null && imgUrl.startsWith("http")) {
            ImageLoader.getInstance().displayImage(imgUrl, iv_image);
        } else if (imgUrl != null) {
            // A recycled view may still have a load pending for an earlier http address.
            // Cancelling it stops that load from replacing the local thumbnail when it finishes.
            ImageLoader.getInstance().cancelDisplayTask(iv_image);
            iv_image.setImageBitmap(APPUtils.getImageThumbnail(imgUrl, size, size));
        }
        // The listener is set again on every bind, so position always matches the item this cell
        // shows now.
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImageShowActivity.class);
                // putStringArrayListExtra needs an ArrayList, so mImgs is copied into one. A cell
                // exists only when getCount is above 0, which means mImgs is not null here.
                intent.putStringArrayListExtra("imgUrl", new ArrayList<String>(mImgs));
                intent.putExtra("position", position);
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(mContext instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
