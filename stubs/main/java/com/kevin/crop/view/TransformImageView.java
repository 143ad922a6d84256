/*
 * Stand-in for the com.kevin.crop library, which no registry serves: a small working replacement
 * written from this app's callers. An ImageView that loads a picture from a Uri and moves it with
 * a matrix, telling its listener.
 */
package com.kevin.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.widget.ImageView;

import com.kevin.crop.util.BitmapLoadUtils;

import java.io.IOException;
import java.io.InputStream;

public class TransformImageView extends ImageView {

    protected final Matrix mCurrentImageMatrix = new Matrix();
    protected Bitmap mBitmap;
    protected TransformImageListener mTransformImageListener;

    public interface TransformImageListener {

        void onRotate(float currentAngle);

        void onScale(float currentScale);

        void onLoadComplete();

        void onLoadFailure(Exception e);
    }

    public TransformImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener transformImageListener) {
        mTransformImageListener = transformImageListener;
    }

    /** Loads the picture through the content resolver and shows it. */
    public void setImageUri(Uri imageUri) {
        InputStream inputStream = null;
        // Decoding here runs on the calling thread at full size, while the library decodes and
        // downsamples the bitmap in the background before it reports load completion.
        try {
            inputStream = getContext().getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + imageUri);
            }
            mBitmap = bitmap;
            setImageBitmap(bitmap);
            onImageLoaded();
            if (mTransformImageListener != null) {
                mTransformImageListener.onLoadComplete();
            }
        } catch (Exception e) {
            if (mTransformImageListener != null) {
                mTransformImageListener.onLoadFailure(e);
            }
        } finally {
            BitmapLoadUtils.close(inputStream);
        }
    }

    protected void onImageLoaded() {
    }

    public float getCurrentScale() {
        float[] values = new float[9];
        mCurrentImageMatrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    public void postScale(float deltaScale, float px, float py) {
        // The scale is applied and reported even when deltaScale is zero, which the library skips.
        mCurrentImageMatrix.postScale(deltaScale, deltaScale, px, py);
        setImageMatrix(mCurrentImageMatrix);
        if (mTransformImageListener != null) {
            mTransformImageListener.onScale(getCurrentScale());
        }
    }

    public void postTranslate(float deltaX, float deltaY) {
        // A zero shift is applied too, which the library skips.
        mCurrentImageMatrix.postTranslate(deltaX, deltaY);
        setImageMatrix(mCurrentImageMatrix);
    }
}
