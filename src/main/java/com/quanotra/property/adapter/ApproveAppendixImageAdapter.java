/*
 * Always passes 40 as the third PublicGridImageAdapter argument, and puts the list and the context
 * into that constructor's (context, data, int) order.
 */
package com.quanotra.property.adapter;

import android.content.Context;

import java.util.List;

/**
 * 审批附件图片适配器：每行三张的 PublicGridImageAdapter
 */
public class ApproveAppendixImageAdapter extends PublicGridImageAdapter {

    public ApproveAppendixImageAdapter(List<String> data, Context context) {
        super(context, data, 40);
    }
}
