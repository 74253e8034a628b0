/*
 * Builds a loading dialog in code: a horizontal row holding a spinning ProgressBar and a text
 * label whose text is set through setTitleText.
 */
package com.quanotra.property.framework.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的对话框：转圈和一行提示文字
 */
public class ProgressWheelDialog extends Dialog {
    private final TextView titleView;

    public ProgressWheelDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16dp converted to pixels, e.g. 32 px at density 2.0. It is used both as the outer
        // padding and as the gap between the spinner and the text.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        titleView = new TextView(context);
        titleView.setPadding(padding, 0, 0, 0);
        layout.addView(titleView);
        setContentView(layout);
        // Touching outside does not close the dialog, but the back key can still cancel it because
        // setCancelable keeps its default.
        setCanceledOnTouchOutside(false);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Takes a string resource id.
     */
    public void setTitleText(int title) {
        titleView.setText(title);
    }
}
