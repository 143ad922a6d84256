/*
 * Stand-in for the com.kevin.crop library, which no registry serves: a small working replacement
 * written from this app's callers. Dragging moves the picture and pinching scales it; the crop
 * frame is the largest one of the target ratio centred in the view.
 */
package com.kevin.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class GestureCropImageView extends TransformImageView {

    OverlayView mOverlayView;
    private final RectF mCropRect = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private float mTargetAspectRatio;
    private int mMaxResultImageSizeX;
    private int mMaxResultImageSizeY;
    private boolean mScaleEnabled = true;
    private boolean mDragging;
    private float mLastX;
    private float mLastY;

    public GestureCropImageView(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        mScaleEnabled = scaleEnabled;
    }

    /** This replacement has no rotation gesture, so the picture never rotates either way. */
    public void setRotateEnabled(boolean rotateEnabled) {
    }

    /** 0 takes the picture's own ratio. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        updateCropRect();
    }

    public float getTargetAspectRatio() {
        if (mTargetAspectRatio > 0 || mBitmap == null) {
            return mTargetAspectRatio;
        }
        return (float) mBitmap.getWidth() / mBitmap.getHeight();
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        mMaxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        mMaxResultImageSizeY = maxResultImageSizeY;
    }

    @Override
    protected void onImageLoaded() {
        updateCropRect();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCropRect();
    }

    /** Places the frame and the picture centred under it, just covering it. */
    private void updateCropRect() {
        float ratio = getTargetAspectRatio();
        if (ratio <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float cropWidth = Math.min(getWidth(), getHeight() * ratio);
        float cropHeight = cropWidth / ratio;
        mCropRect.set((getWidth() - cropWidth) / 2, (getHeight() - cropHeight) / 2,
                (getWidth() + cropWidth) / 2, (getHeight() + cropHeight) / 2);
        mOverlayView.mCropRect.set(mCropRect);
        mOverlayView.invalidate();
        if (mBitmap != null) {
            float scale = Math.max(cropWidth / mBitmap.getWidth(), cropHeight / mBitmap.getHeight());
            mCurrentImageMatrix.setScale(scale, scale);
            mCurrentImageMatrix.postTranslate(mCropRect.centerX() - scale * mBitmap.getWidth() / 2,
                    mCropRect.centerY() - scale * mBitmap.getHeight() / 2);
            setImageMatrix(mCurrentImageMatrix);
        }
    }

    /** Scales and moves the picture as little as needed for it to cover the crop frame. */
    public void setImageToWrapCropBounds() {
        if (mBitmap == null || mCropRect.isEmpty()) {
            return;
        }
        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mCurrentImageMatrix.mapRect(image);
        float scale = Math.max(mCropRect.width() / image.width(), mCropRect.height() / image.height());
        if (scale > 1) {
            // The picture moves at once into place here, while the library's view animates this
            // wrapping move back over the crop frame when a gesture ends.
            postScale(scale, mCropRect.centerX(), mCropRect.centerY());
            image.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mCurrentImageMatrix.mapRect(image);
        }
        float dx = image.left > mCropRect.left ? mCropRect.left - image.left
                : image.right < mCropRect.right ? mCropRect.right - image.right : 0;
        float dy = image.top > mCropRect.top ? mCropRect.top - image.top
                : image.bottom < mCropRect.bottom ? mCropRect.bottom - image.bottom : 0;
        postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        if (mScaleEnabled) {
            mScaleDetector.onTouchEvent(event);
        }
        // No double tap is handled here, unlike the library's view, which zooms in one step around
        // the tapped point on a double tap.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging && event.getPointerCount() == 1) {
                    postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                }
                mDragging = event.getPointerCount() == 1;
                break;
            case MotionEvent.ACTION_UP:
                setImageToWrapCropBounds();
                break;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    /**
     * The part of the picture under the crop frame, at the picture's own resolution and scaled
     * down to the maximum size when larger; null when no picture is loaded.
     */
    public Bitmap cropImage() {
        if (mBitmap == null || mCropRect.isEmpty()) {
            return null;
        }
        float scale = getCurrentScale();
        int width = Math.round(mCropRect.width() / scale);
        int height = Math.round(mCropRect.height() / scale);
        if (mMaxResultImageSizeX > 0 && mMaxResultImageSizeY > 0
                && (width > mMaxResultImageSizeX || height > mMaxResultImageSizeY)) {
            float fit = Math.min((float) mMaxResultImageSizeX / width, (float) mMaxResultImageSizeY / height);
            width = Math.round(width * fit);
            height = Math.round(height * fit);
        }
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        canvas.scale(width / mCropRect.width(), height / mCropRect.height());
        canvas.translate(-mCropRect.left, -mCropRect.top);
        canvas.drawBitmap(mBitmap, mCurrentImageMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return cropped;
    }
}
