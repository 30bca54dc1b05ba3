/*
 * Keeps one Matrix that maps the drawable onto the view. fit() resets it to a centred fit whenever
 * a bitmap is set or the view's size changes, and touch handling then post-multiplies scales and
 * translations onto that same matrix. Each change is pushed to the view with setImageMatrix.
 */
package com.fenrevel.videotopicsconverter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose bitmap starts fitted and centred; two fingers pinch to zoom and one finger
 * drags to pan.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With any other scale type ImageView computes its own matrix and ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales around the fingers' focus point, so the spot under them stays put; each
                // factor is relative to the previous event, so the factors compound, e.g. 1.2 then
                // 1.25 gives 1.5.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fit();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fit();
    }

    private void fit() {
        Drawable drawable = getDrawable();
        // Before layout the width is 0 and the target rect would be empty, so fitting waits for
        // onSizeChanged.
        if (drawable == null || getWidth() == 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // When the first pointer lifts, the finger that stays is still index 1 in that event, so
        // the next drag reference comes from it rather than from the lifted finger.
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        // Only single-finger moves pan, but lastX and lastY are updated on every event, so a drag
        // after a pinch starts from where the finger is.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        lastX = event.getX(index);
        lastY = event.getY(index);
        return true;
    }
}
