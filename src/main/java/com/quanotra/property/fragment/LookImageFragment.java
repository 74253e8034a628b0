/*
 * Shows one image from a URL in a zoomable view with a loading spinner. newInstance stores the URL
 * in the fragment arguments and onCreate reads it back. onCreateView finds the widgets, and
 * onActivityCreated starts the load through ImageLoader. Its listener shows the spinner on start
 * and hides it on completion or failure.
 */
package com.quanotra.property.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.FailReason.FailType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quanotra.property.R;
import com.quanotra.property.framework.view.ZoomImageView;

public class LookImageFragment extends BaseFragmet {

	private String mImageUrl = null;
	private ZoomImageView iv_image;
	private ProgressBar pb_loading;
	
	/**
	 * Keeping the URL in the arguments bundle lets it survive the framework re-creating the
	 * fragment through the no-argument constructor.
	 */
	public static LookImageFragment newInstance(String imageUrl) {
		LookImageFragment f = new LookImageFragment();
        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);
        return f;
    }
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Without arguments the URL stays null.
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_look_image, container, false);
		iv_image = (ZoomImageView) v.findViewById(R.id.iv_image);
		pb_loading = (ProgressBar) v.findViewById(R.id.pb_loading);
        return v;
	}
	
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// The load starts only after onCreateView has set iv_image and pb_loading, which the
		// listener uses.
		ImageLoader.getInstance().displayImage(mImageUrl, iv_image, new SimpleImageLoadingListener() {
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				String message = null;
	            FailType failType = failReason.getType();
	            // Each failure type maps to a toast message, and the spinner is hidden after the
	            // toast.
	            switch (failType) {
	            case IO_ERROR:
	                message = "下载错误";
	                break;
	            case DECODING_ERROR:
	                message = "图片无法显示";
	                break;
	            case NETWORK_DENIED:
	                message = "网络有问题，无法下载";
	                break;
	            case OUT_OF_MEMORY:
	                message = "图片太大无法显示";
	                break;
	            case UNKNOWN:
	                message = "未知的错误";
	                break;
	            }
	            showShortToast(message);
	            pb_loading.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				pb_loading.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				pb_loading.setVisibility(View.GONE);
			}
		});
	}
	
}
