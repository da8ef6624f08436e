/*
 * Image view whose image is placed by a Matrix that TouchImageListener edits for drag and pinch.
 * setImageBitmap fits a new bitmap to the display size, keeping its aspect ratio, and centers it.
 * Later gestures start from the matrix that setImageBitmap leaves.
 */
package com.zaltevan.alicoid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    /**
     * These fields are shared with TouchImageListener, which reads and writes them directly.
     */
    Matrix imageMatrix;
    Matrix savedMatrix;
    int touchMode;
    PointF startPoint;
    PointF midPoint;
    float savedScale;
    Context context;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.imageMatrix = new Matrix();
        this.savedMatrix = new Matrix();
        this.touchMode = 0;
        this.startPoint = new PointF();
        this.midPoint = new PointF();
        this.savedScale = 1.0f;

        super.setClickable(true);
        this.context = context;
        imageMatrix.setTranslate(1.0f, 1.0f);
        setImageMatrix(imageMatrix);
        // MATRIX mode makes the image view draw with imageMatrix instead of its own fitting.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new TouchImageListener(this));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Sizes come from the display, not from this view, so the fit matches the whole screen
        // whatever size the view has.
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        super.setImageBitmap(bm);

        final int imageHeight = bm.getHeight();
        final int imageWidth = bm.getWidth();

        float scale;
        // The tighter side sets the scale. Example: screen 1080x1920, image 540x540 gives
        // 3.56 >= 2, so scale is 1080 / 540 = 2.
        if (((float) screenHeight / imageHeight) >= ((float) screenWidth / imageWidth)) {
            scale = (float) screenWidth / imageWidth;
        } else {
            scale = (float) screenHeight / imageHeight;
        }

        // A new image starts from no pan or zoom of the one before. Centering is done afterwards
        // by the translate.
        savedMatrix.reset();
        this.imageMatrix.set(this.savedMatrix);
        this.imageMatrix.postScale(scale, scale);
        setImageMatrix(this.imageMatrix);

        float scaleHeight = scale * imageHeight;
        float scaleWidth = scale * imageWidth;
        // Leftover space on each axis, halved below to center the image. Continuing the example:
        // 1920 - 1080 = 840 spare height gives a 420 px shift down and no horizontal shift.
        float translateY = screenHeight - scaleHeight;
        float translateX = screenWidth - scaleWidth;

        savedMatrix.set(this.imageMatrix);
        this.imageMatrix.set(this.savedMatrix);
        this.imageMatrix.postTranslate(translateX / 2, translateY / 2);
        setImageMatrix(this.imageMatrix);
    }
}
