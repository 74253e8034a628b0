/*
 * Draws a vertical index of 27 labels, A to Z then '#', splitting the padded height into equal
 * slots. On touch down and move, the finger's y is mapped to a slot. When the slot changes, it is
 * stored as the choice, the optional index TextView shows that label, the listener receives it,
 * and the bar redraws with the label highlighted. Lifting or cancelling clears the choice and
 * hides the TextView.
 */
package com.quanotra.property.framework.view.select;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：竖排 A-Z 和 #，手指按下或滑过某个字母时回调该字母，
 * 并在设置的 TextView 中显示它（松手后隐藏）
 */
public class SideBar extends View {

    /**
     * 触摸的字母变化时回调
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView indexTextView;
    /**
     * Index into LETTERS of the touched label, or -1 when no finger is down. onDraw uses it to
     * pick the highlight colour.
     */
    private int choose = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 触摸时用于放大显示当前字母的 TextView
     */
    public void setIndexTextView(TextView indexTextView) {
        this.indexTextView = indexTextView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height <= 0) {
            return;
        }
        // Each label gets an equal slot, e.g. 540 px of padded height gives 20 px per label.
        float itemHeight = height / (float) LETTERS.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? 0xFF2F80ED : 0xFF666666);
            // Centres the text in its slot. Ascent is negative, so subtracting (ascent + descent)
            // / 2 moves the baseline down by half the glyph height.
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2f - (paint.ascent() + paint.descent()) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (height <= 0) {
                    return true;
                }
                // Maps y to a slot. With y = 105, top padding 5 and height 540, this gives 100 /
                // 540 * 27 = 5, the label "F".
                int index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
                // A finger dragged above or below the bar is clamped to the first or last label.
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                // The callback fires only when the slot changes, so moving within one label does
                // not repeat it.
                if (index != choose) {
                    choose = index;
                    if (indexTextView != null) {
                        indexTextView.setText(LETTERS[index]);
                        indexTextView.setVisibility(View.VISIBLE);
                    }
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to -1 lets the next touch on the same label report it again.
                choose = -1;
                if (indexTextView != null) {
                    indexTextView.setVisibility(View.GONE);
                }
                invalidate();
                return true;
            default:
                // Every event is consumed, so the bar keeps receiving the rest of a gesture after
                // its down event.
                return true;
        }
    }
}
