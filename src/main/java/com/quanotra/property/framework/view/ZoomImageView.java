/*
 * Lets the user pinch to scale the shown image. Every touch goes to a ScaleGestureDetector, and
 * each scale step multiplies the current image matrix by the gesture's factor around the pinch
 * focus point.
 */
package com.quanotra.property.framework.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片
 */
public class ZoomImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector detector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // MATRIX scale type is needed for setImageMatrix to take effect, so the image
                // keeps its layout scale type until the first pinch.
                setScaleType(ScaleType.MATRIX);
                // Starts from the matrix the view is using now, so the factors of successive steps
                // compound.
                matrix.set(getImageMatrix());
                matrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector; super.onTouchEvent is not called, so the View's own
        // click handling does not run for this view.
        detector.onTouchEvent(event);
        return true;
    }
}
