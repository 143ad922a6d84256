/*
 * Shows an image crop screen whose input and output Uris, aspect ratio and size limit come from
 * intent extras. onCreate wires the UCropView's gesture image view and overlay, then initCropView
 * configures them and setImageData loads the input Uri. When loading completes, the listener fades
 * the view in and fits the image to the crop bounds. Confirming crops the bitmap, writes it as
 * JPEG to the output Uri and returns that Uri with the aspect ratio. Cancel or Back returns
 * RESULT_OK with a null Uri, and any failure returns result code 96 with the exception in the
 * error extra.
 */
package com.talrotra.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.kevin.crop.util.BitmapLoadUtils;
import com.kevin.crop.view.GestureCropImageView;
import com.kevin.crop.view.OverlayView;
import com.kevin.crop.view.TransformImageView;
import com.kevin.crop.view.UCropView;
import com.talrotra.R;

import java.io.OutputStream;

public class CropActivity extends Activity implements View.OnClickListener{

    private UCropView mUCropView;
    private GestureCropImageView mGestureCropImageView;
    private OverlayView mOverlayView;
    /**
     * Set from the intent in setImageData and used by cropAndSaveImage both as the JPEG
     * destination and as the returned result Uri.
     */
    private Uri mOutputUri;
    private Button crop_sure;
    private Button crop_cancel;

    /**
     * Reacts only to image-load outcomes; the rotation and scale callbacks are left empty.
     */
    private TransformImageView.TransformImageListener mImageListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onRotate(float currentAngle) {
        }

        @Override
        public void onScale(float currentScale) {
        }

        @Override
        public void onLoadComplete() {
            final Animation anim = AnimationUtils.loadAnimation(CropActivity.this, R.anim.crop_fade_in);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Visibility is switched on when the fade starts, so the fade plays on a shown
                    // view, and the image is then fitted inside the crop frame.
                    mUCropView.setVisibility(View.VISIBLE);
                    mGestureCropImageView.setImageToWrapCropBounds();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mUCropView.startAnimation(anim);
        }

        @Override
        public void onLoadFailure(Exception e) {
            // A failed load ends the screen with the exception as its result instead of showing an
            // empty crop view.
            setResultException(e);
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_crop);
        mUCropView = findViewById(R.id.crop_view);
        mGestureCropImageView = mUCropView.getCropImageView();
        // The listener is registered before initCropView calls setImageUri, so load completion and
        // failure both reach it.
        mGestureCropImageView.setTransformImageListener(mImageListener);

        mOverlayView = mUCropView.getOverlayView();
        crop_sure = findViewById(R.id.crop_sure);
        crop_sure.setOnClickListener(this);
        crop_cancel = findViewById(R.id.crop_cancel);
        crop_cancel.setOnClickListener(this);
        initCropView();
    }

    private void initCropView() {

        // Users can zoom the image with gestures but cannot rotate it.
        mGestureCropImageView.setScaleEnabled(true);
        mGestureCropImageView.setRotateEnabled(false);

        // The area outside the rectangular frame is dimmed, and no grid is drawn inside the frame.
        mOverlayView.setDimmedColor(Color.parseColor("#AA000000"));
        mOverlayView.setOvalDimmedLayer(false);
        mOverlayView.setShowCropFrame(true);
        mOverlayView.setShowCropGrid(false);

        // The image Uris and all crop limits come from extras on the launching intent.
        Intent intent = getIntent();
        setImageData(intent);
    }

    /**
     * Crops with the current zoom and position, compresses the result as JPEG at quality 100 into
     * mOutputUri, then finishes with the output Uri and target ratio, or with an error result if
     * cropping returned null or anything threw.
     */
    private void cropAndSaveImage() {
        OutputStream outputStream = null;
        try {
            Bitmap croppedBitmap = mGestureCropImageView.cropImage();
            if (croppedBitmap != null) {
                outputStream = getContentResolver().openOutputStream(mOutputUri);
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                // The bitmap is recycled once it has been compressed, because nothing reads it
                // afterwards.
                croppedBitmap.recycle();

                setResultUri(mOutputUri, mGestureCropImageView.getTargetAspectRatio());
                finish();
            } else {
                // A null crop is reported as an error rather than as a success without output.
                setResultException(new NullPointerException("CropImageView.cropImage() returned null."));
                finish();
            }
        } catch (Exception e) {
            setResultException(e);
            finish();
        } finally {
            // The finally block runs on every path, including a failure before the stream was
            // opened.
            BitmapLoadUtils.close(outputStream);
        }
    }

    private void setImageData(Intent intent) {
        Uri inputUri = intent.getParcelableExtra("com.kevin.crop.InputUri");
        mOutputUri = intent.getParcelableExtra("com.kevin.crop.OutputUri");

        // Both Uris are required; if either is missing, an error result is set and finish is
        // called.
        if (inputUri != null && mOutputUri != null) {
            try {
                mGestureCropImageView.setImageUri(inputUri);
            } catch (Exception e) {
                setResultException(e);
                finish();
            }
        } else {
            setResultException(new NullPointerException("Both input and output Uri must be specified"));
            finish();
        }

        // The ratio is X divided by Y, so X=16 and Y=9 give about 1.78; if either side is zero or
        // negative, the target ratio is set to 0.
        if (intent.getBooleanExtra("com.kevin.crop.AspectRatioSet", false)) {
            float aspectRatioX = intent.getFloatExtra("com.kevin.crop.AspectRatioX", 0);
            float aspectRatioY = intent.getFloatExtra("com.kevin.crop.AspectRatioY", 0);
            if (aspectRatioX > 0 && aspectRatioY > 0) {
                mGestureCropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
            } else {
                mGestureCropImageView.setTargetAspectRatio(0);
            }
        }

        // The size limit is applied only when both sides are positive; otherwise a warning is
        // logged and the view keeps its own limits.
        if (intent.getBooleanExtra("com.kevin.crop.MaxSizeSet", false)) {
            int maxSizeX = intent.getIntExtra("com.kevin.crop.MaxSizeX", 0);
            int maxSizeY = intent.getIntExtra("com.kevin.crop.MaxSizeY", 0);
            if (maxSizeX > 0 && maxSizeY > 0) {
                mGestureCropImageView.setMaxResultImageSizeX(maxSizeX);
                mGestureCropImageView.setMaxResultImageSizeY(maxSizeY);
            } else {
                Log.w("CropActivity", "EXTRA_MAX_SIZE_X and EXTRA_MAX_SIZE_Y must be greater than 0");
            }
        }

    }

    /**
     * Cancel paths also use this method with a null Uri and 0, so callers must check the Uri, not
     * just the result code.
     */
    private void setResultUri(Uri uri, float resultAspectRatio) {
        setResult(RESULT_OK, new Intent().putExtra("com.kevin.crop.OutputUri", uri).putExtra("com.kevin.crop.CropAspectRatio", resultAspectRatio));
    }

    /**
     * Errors use result code 96 and carry the Throwable under the error extra.
     */
    private void setResultException(Throwable throwable) {
        setResult(96, new Intent().putExtra("com.kevin.crop.Error", throwable));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_sure:
                cropAndSaveImage();
                break;
            case R.id.crop_cancel:
                // Cancelling reports RESULT_OK with a null output Uri rather than RESULT_CANCELED.
                setResultUri(null, 0);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = false;
        switch (keyCode) {
            // Back is handled like the cancel button, and returning true stops the default back
            // handling.
            case KeyEvent.KEYCODE_BACK:
                setResultUri(null, 0);
                finish();
                onKeyDown = true;
                break;
            default:
                // Every other key falls back to the standard Activity handling.
                onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

}
