/*
 * Hands the image list, the context and the with value straight to PublicGridImageAdapter,
 * reordering them into that constructor's (context, data, with) order.
 */
package com.quanotra.property.adapter;

import android.content.Context;

import java.util.List;

/**
 * 图片列表适配器：即 PublicGridImageAdapter，参数顺序为（图片、上下文、边距）
 */
public class PublicImageListAdapter extends PublicGridImageAdapter {

    public PublicImageListAdapter(List<String> data, Context context, int with) {
        super(context, data, with);
    }
}
