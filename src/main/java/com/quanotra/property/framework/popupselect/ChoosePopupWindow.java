/*
 * Shows a caller-supplied list in a full-screen popup over a dimmed background. The ListView is
 * sized to four fifths of the screen width, and row taps go to the caller's listener. A touch
 * listener on the whole content view compares each finger-up position with the list's bounds and
 * dismisses the popup when the touch lands outside them.
 */
package com.quanotra.property.framework.popupselect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quanotra.property.R;
import com.quanotra.property.util.APPUtils;

public class ChoosePopupWindow extends PopupWindow {

	private ListView chooseList;
	private View mMenuView;

	@SuppressLint("InflateParams")
	public ChoosePopupWindow(Context context, ListAdapter listAdapter, AdapterView.OnItemClickListener l) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_popupwindow_choose, null);
		chooseList = (ListView) mMenuView.findViewById(R.id.lv_pop_choose);
		ViewGroup.LayoutParams params = chooseList.getLayoutParams();
		// On a 1080-pixel-wide screen this gives 864; the height follows the rows.
		params.width = APPUtils.getWidth(context) * 4 / 5;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		chooseList.setLayoutParams(params);
		chooseList.setAdapter(listAdapter);
		chooseList.setOnItemClickListener(l);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);

		// As an ARGB colour, Integer.MIN_VALUE is 0x80000000, which is half-transparent black.
		ColorDrawable dw = new ColorDrawable(Integer.MIN_VALUE);
		this.setBackgroundDrawable(dw);
		// 点击列表区域之外时关闭弹窗
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int[] location = new int[2];
				chooseList.getLocationOnScreen(location);
				int height = location[1];
				int left = location[0];
				int width = chooseList.getWidth();
				int bottom = chooseList.getHeight();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (event.getRawX() < left || event.getRawX() > left + width || event.getRawY() < height
							|| event.getRawY() > height + bottom) {
						dismiss();
					}
				}
				// Returning true for every action, ACTION_DOWN included, keeps the later ACTION_UP
				// coming to this listener.
				return true;
			}
		});

	}

}
