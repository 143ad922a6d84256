/*
 * Combines six photos into one wide collage for a React Native caller and saves it as a single PNG
 * on external storage. syntheticImage splits the '#'-joined path list, decodes each file and
 * scales it with changeBitmap into a cell whose size comes from the screen width and the requested
 * height. drawBitmap then places each cell on a white canvas and recycles it, and saveBitmap
 * writes the result to one fixed file, replacing the previous collage. The callback receives true
 * and the file path, or false and a failure message.
 */
package com.talrotra.imagesynthetic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SyntheticModule extends ReactContextBaseJavaModule {

    /**
     * Every call shares this directory and one fixed output file, so each new collage overwrites
     * the previous one at the same path.
     */
    private final String mSavePath = Environment.getExternalStorageDirectory() + "/synthetic";
    private final String imageFilepath = mSavePath + "/syntheticImage.png";

    public SyntheticModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SyntheticModule";
    }

    /**
     * Exposed to JavaScript under the module name below; each return path invokes the callback
     * once, with a boolean as its first argument.
     */
    @ReactMethod
    public void syntheticImage(String mImagePaths, int syntheticHeight, Callback callback) {

        if (TextUtils.isEmpty(mImagePaths)) {
            callback.invoke(false, "保存失败!");
            return;
        }


        if (mImagePaths.indexOf("#") == -1) {
            callback.invoke(false, "保存失败!");
            return;
        }

        // split drops trailing empty strings, so "a#b#c#d#e#" yields only five entries and fails
        // the check below; entries after the sixth are ignored.
        String[] mPaths = mImagePaths.split("#");
        if (mPaths.length < 6) {
            callback.invoke(false, "保存失败!");
            return;
        }

        /**   全身照   */
        String mWholeBodyPath = mPaths[0].replace("file://", "");
        /**   左侧脸    */
        String mLeftSideFacePath = mPaths[1].replace("file://", "");
        /**   右侧脸    */
        String mRightSideFacePath = mPaths[2].replace("file://", "");
        /**   第一张照片    */
        String mAccordingOnePath = mPaths[3].replace("file://", "");
        /**   第二张照片    */
        String mAccordingTwoPath = mPaths[4].replace("file://", "");
        /**   上半身    */
        String mUpperPartPath = mPaths[5].replace("file://", "");

        String lonStr = "mWholeBodyPath=" + mWholeBodyPath +"\n"+
                "mLeftSideFacePath="+ mLeftSideFacePath +"\n"+
                "mRightSideFacePath="+ mRightSideFacePath +"\n"+
                "mAccordingOnePath="+ mAccordingOnePath +"\n"+
                "mAccordingTwoPath="+ mAccordingTwoPath +"\n"+
                "mUpperPartPath="+ mUpperPartPath+"\n";

        Log.i("SyntheticTools", lonStr);

        // The current activity supplies the screen width that sets the collage width, so it has to
        // be non-null when this method runs.
        Activity currentActivity = getCurrentActivity();
        //宽度
        int screenWidth = currentActivity.getWindowManager().getDefaultDisplay().getWidth();
        // Integer division sets the layout: a 1080-pixel screen with height 800 gives width_3 =
        // 360, width_3_2 = 180 and height_2 = 400, so there is a full-height column, then a 2x2
        // grid of 180x400 cells, then another full-height column. When the width is not a multiple
        // of six, the rightmost pixels stay uncovered.
        int width_3 = screenWidth / 3;
        int width_3_2 = width_3 / 2;
        int height_2 = syntheticHeight / 2;

        //获取一张拼照的全身照
        Bitmap mWholeBodyBitmap = changeBitmap(width_3, syntheticHeight, BitmapFactory.decodeFile(mWholeBodyPath));
        //获取一张拼照的左侧脸照片
        Bitmap mLeftSideFaceBitmap = changeBitmap(width_3_2, height_2, BitmapFactory.decodeFile(mLeftSideFacePath));
        //获取一张拼照的右脸照片
        Bitmap mRightSideFaceBitmap = changeBitmap(width_3_2, height_2, BitmapFactory.decodeFile(mRightSideFacePath));

        //获取一张拼照的按照动作的第一张照片
        Bitmap mAccordingOneBitmap = changeBitmap(width_3_2, height_2, BitmapFactory.decodeFile(mAccordingOnePath));
        //获取一张拼照的按照动作的第二张照片
        Bitmap mAccordingTwoBitmap = changeBitmap(width_3_2, height_2, BitmapFactory.decodeFile(mAccordingTwoPath));

        //获取一张拼照的上半身照
        Bitmap mUpperPartBitmap = changeBitmap(width_3, syntheticHeight, BitmapFactory.decodeFile(mUpperPartPath));
        // changeBitmap returns null when a file cannot be decoded, so a single unreadable path
        // fails the whole call.
        if (mWholeBodyBitmap == null || mLeftSideFaceBitmap == null || mRightSideFaceBitmap == null
                || mAccordingOneBitmap == null || mAccordingTwoBitmap == null || mUpperPartBitmap == null) {
            callback.invoke(false, "保存失败!");
            return;
        }


        //创建一张空的背景图
        Bitmap mSyntheticBitmap = Bitmap.createBitmap(screenWidth, syntheticHeight, Bitmap.Config.ARGB_8888);

        //初始化画布，在空白图上绘制
        Canvas canvas = new Canvas(mSyntheticBitmap);
        // The canvas is filled white first, so any area no cell covers, such as leftover
        // right-edge pixels, is white rather than transparent in the PNG.
        canvas.drawColor(Color.WHITE);
        /**   全身照   */
        drawBitmap(canvas, mWholeBodyBitmap, 0, 0);
        /**   左侧脸    */
        drawBitmap(canvas, mLeftSideFaceBitmap, width_3, 0);
        /**   右侧脸    */
        drawBitmap(canvas, mRightSideFaceBitmap, width_3 + width_3_2, 0);
        /**   第一张照片    */
        drawBitmap(canvas, mAccordingOneBitmap, width_3, height_2);
        /**   第二张照片    */
        drawBitmap(canvas, mAccordingTwoBitmap, width_3 + width_3_2, height_2);
        /**   上半身    */
        drawBitmap(canvas, mUpperPartBitmap, width_3 + width_3_2 + width_3_2, 0);

        // saveBitmap recycles mSyntheticBitmap after writing it, and drawBitmap has already
        // recycled every cell, so none of these bitmaps can be used after this point.
        boolean saveSuc = saveBitmap(mSyntheticBitmap);
        if (saveSuc) {
            Log.i("SyntheticTools", imageFilepath);

            callback.invoke(true, imageFilepath);
        } else {
            Log.i("SyntheticTools", "保存失败!");
            callback.invoke(false, "保存失败!");
        }
    }


    /**
     * Stretches currentBitmap to exactly changeWidth x changeHeight, ignoring aspect ratio, by
     * drawing it into a new ARGB_8888 bitmap, then recycles the source. A null source, as from a
     * failed decode, yields null, which the caller treats as failure.
     */
    public Bitmap changeBitmap(int changeWidth, int changeHeight, Bitmap currentBitmap) {
        Bitmap newBitmap = Bitmap.createBitmap(changeWidth, changeHeight, Bitmap.Config.ARGB_8888);
        if (currentBitmap != null) {
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(currentBitmap, null, new Rect(0, 0, changeWidth, changeHeight), null);
            if (!currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
        } else {
            newBitmap = currentBitmap;
        }

        return newBitmap;
    }

    /**
     * Draws the bitmap at its own size with its top-left corner at (left, top) and then recycles
     * it, so the caller must not use that bitmap again.
     */
    public void drawBitmap(Canvas canvas, Bitmap bitmap, float left, float top) {
        canvas.drawBitmap(bitmap, left, top, null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Writes bmp as a lossless PNG to the fixed path, replacing any existing file, and sends a
     * media-scanner broadcast so the gallery can index it. An IOException from opening, flushing
     * or closing the stream returns false; otherwise the method returns true, even when bmp is
     * null.
     */
    public boolean saveBitmap(Bitmap bmp) {
        boolean recode = false;
        //创建文件夹
        File file = new File(mSavePath);
        if (!file.exists()) {
            // mkdir creates only the final directory level; if it is not created, opening the
            // stream below throws and false is returned.
            file.mkdir();
        }

        //删除原来掉文件
        File imageFile = new File(imageFilepath);
        if (imageFile.exists()) {
            imageFile.delete();
        }

        //生成新的bitmap到文件里面
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(imageFile);
            if (fos != null) {
                if (bmp != null) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    getCurrentActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imageFilepath)));
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
                fos.flush();
                fos.close();
                recode = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            recode = false;
        }

        return recode;
    }
}
