/*
 * Builds an Intent that opens PhotoPickerActivity and carries the picker options as extras under
 * fixed string keys, which must be set before the intent is started.
 */
package com.quanotra.property.framework.photopicker;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPickerIntent extends Intent {

	public PhotoPickerIntent(Context packageContext) {
		super(packageContext, PhotoPickerActivity.class);
	}

	/**
	 * 设置可以选择照片的总量
	 * 
	 * @param maxTotal
	 */
	public void setMaxTotal(int maxTotal) {
		putExtra("max_select_count", maxTotal);
	}

	/**
	 * 可以选择单选模式或多选模式
	 * 
	 * @param selectModel
	 */
	public void setSelectModel(SelectModel selectModel) {
		// The mode is stored as an int, so selectModel.toString() must be decimal digits, or
		// Integer.parseInt throws NumberFormatException.
		putExtra("select_count_mode", Integer.parseInt(selectModel.toString()));
	}

	/**
	 * 设置默认选择的图片
	 * 
	 * @param imagePathis
	 */
	public void setSelectedPaths(ArrayList<String> imagePathis) {
		putStringArrayListExtra("default_result", imagePathis);
	}

	/**
	 * 可以手动制定一些配制，否则使用默认
	 * 
	 * @param config
	 */
	public void setImageConfig(ImageConfig config) {
		putExtra("image_config", config);
	}
}
