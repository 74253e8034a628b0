/*
 * Draws a standard horizontal progress bar, then writes a caller-set text right-aligned at the
 * right padding edge and centred vertically.
 */
package com.quanotra.property.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 横向进度条，右侧写着给定的文字（如人数）
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ascent is negative, so with ascent -11 and descent 3 the baseline sits 4 px below the
        // middle, which centres the glyphs.
        canvas.drawText(text, getWidth() - getPaddingRight(), getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
    }
}
