/*
 * Shows a single-column picker of SelectorInfo names in a popup that slides up from the bottom of
 * the activity, then reports the chosen item. The picker's values are built from data in list
 * order, so a picker index is also an index into data. On the button with the cancel id, the popup
 * closes and the listener receives that item's id, name and index. Tapping the background closes
 * it without a callback.
 */
package com.quanotra.property.framework.popupselect;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quanotra.property.R;

import java.util.ArrayList;
import java.util.List;

public class PopupSelectWindow {

	public interface OnMultistageSelectListener {
		/**
		 * This callback carries ids, names and positions as arrays.
		 */
		public void selectedData(String[] id, String[] name, int[] position);
	}

	public interface OnSelectItemListener {
		public void selectedData(String id, String name, int position);
	}

	public static void showItem(Activity context, final List<SelectorInfo> data, final OnSelectItemListener l) {
		View view = LayoutInflater.from(context).inflate(R.layout.selector_item_popupwindows_jobs, null);
		final NumberPickerView numberPicker = (NumberPickerView) view.findViewById(R.id.city);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {
			list.add(data.get(i).getName());

		}
		// refreshByNewDisplayedValues takes a String array, so the names are copied out of the
		// list.
		String[] mstrArray = new String[list.size()];
		list.toArray(mstrArray);
		numberPicker.refreshByNewDisplayedValues(mstrArray);

		final PopupWindow pop = new PopupWindow(context);
		final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// The background drawable lets outside touches and the back key dismiss this focusable,
		// outside-touchable popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		FrameLayout parent = (FrameLayout) view.findViewById(R.id.parent);
		Button cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
				l.selectedData(data.get(numberPicker.getSeletorIndex()).getId(),
						data.get(numberPicker.getSeletorIndex()).getName(), numberPicker.getSeletorIndex());
			}
		});
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
		pop.showAtLocation(((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM, 0,
				0);
	}

}
