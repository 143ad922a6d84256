/*
 * Stand-in for the com.kevin.crop library, which no registry serves: a small working replacement
 * written from this app's callers. It starts the crop activity with the extras CropActivity reads.
 */
package com.kevin.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {

    public static final int REQUEST_CROP = 69;

    private final Intent mCropIntent = new Intent();
    private Class<?> mTargetActivity;

    private UCrop(Uri source, Uri destination) {
        mCropIntent.putExtra("com.kevin.crop.InputUri", source);
        mCropIntent.putExtra("com.kevin.crop.OutputUri", destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        mCropIntent.putExtras(options.mOptionBundle);
        return this;
    }

    public UCrop withAspectRatio(float x, float y) {
        mCropIntent.putExtra("com.kevin.crop.AspectRatioSet", true);
        mCropIntent.putExtra("com.kevin.crop.AspectRatioX", x);
        mCropIntent.putExtra("com.kevin.crop.AspectRatioY", y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        mCropIntent.putExtra("com.kevin.crop.MaxSizeSet", true);
        mCropIntent.putExtra("com.kevin.crop.MaxSizeX", width);
        mCropIntent.putExtra("com.kevin.crop.MaxSizeY", height);
        return this;
    }

    public UCrop withTargetActivity(Class<?> activity) {
        mTargetActivity = activity;
        return this;
    }

    public void start(Activity activity) {
        mCropIntent.setClass(activity, mTargetActivity);
        activity.startActivityForResult(mCropIntent, REQUEST_CROP);
    }

    /**
     * Only compression quality and maximum scale multiplier can be set here; the library's Options
     * also carries further crop screen settings, such as colours and the allowed gestures.
     */
    public static class Options {

        private final Bundle mOptionBundle = new Bundle();

        public void setCompressionQuality(int compressQuality) {
            mOptionBundle.putInt("com.kevin.crop.CompressionQuality", compressQuality);
        }

        public void setMaxScaleMultiplier(float maxScaleMultiplier) {
            mOptionBundle.putFloat("com.kevin.crop.MaxScaleMultiplier", maxScaleMultiplier);
        }
    }
}
