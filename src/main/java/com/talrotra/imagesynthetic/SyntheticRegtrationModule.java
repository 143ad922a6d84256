/*
 * Builds a registration card for a React Native caller and saves it as a PNG named after the
 * person. The card is a background photo scaled to 720x1156 with a 232x232 avatar, a sex icon, a
 * divider line and text from a '#'-separated field list. syntheticRegtrationImage resolves content
 * Uris to file paths with getRealPathFromUri, scales images with changeBitmap, places them with
 * drawBitmap (which recycles each one), checks the output path with isInSaveDir and writes it with
 * saveBitmap. After a successful save, inputs passed as plain paths are deleted. The callback
 * receives the string "true" or "false", followed by the path or a message.
 */
package com.talrotra.imagesynthetic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.talrotra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SyntheticRegtrationModule extends ReactContextBaseJavaModule {

    /**
     * Ends with a separator so file names can be appended directly; isInSaveDir canonicalises it,
     * which drops that trailing separator.
     */
    private final String mSavePath = Environment.getExternalStorageDirectory() + "/synthetic/";

    public SyntheticRegtrationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SyntheticRegtrationModule";
    }

    /**
     * Everything drawn below uses fixed pixel positions on the 720x1156 card, so the layout does
     * not depend on the background's original size.
     */
    @ReactMethod
    public void syntheticRegtrationImage(String backgroundFilePath, String avatarFilePath, String params, Callback callback) {

        if (TextUtils.isEmpty(backgroundFilePath) || TextUtils.isEmpty(avatarFilePath)) {
            callback.invoke("false", "保存失败!");
            return;
        }

        if (params.indexOf("#") == -1) {
            callback.invoke("false", "保存失败!");
            return;
        }

        // Needs at least seven fields, in the order name, age, sex, division, talent, group,
        // institutions. split drops trailing empty strings, so an empty last field fails the
        // length check.
        String[] mParams = params.split("#");
        if (mParams.length < 7) {
            callback.invoke("false", "保存失败!");
            return;
        }

        String name = mParams[0];
        String age = mParams[1];
        String sex = mParams[2];
        String division = mParams[3];
        String talent = mParams[4];
        String group = mParams[5];
        String institutions = mParams[6];

        String newBackgroundFilePath;
        if (backgroundFilePath.indexOf("content") != -1) {
            newBackgroundFilePath = getRealPathFromUri(backgroundFilePath);
        } else {
            newBackgroundFilePath = backgroundFilePath;
        }

        String newAvatarFilePath;
        if (avatarFilePath.indexOf("content") != -1) {
            newAvatarFilePath = getRealPathFromUri(avatarFilePath);
        } else {
            newAvatarFilePath = avatarFilePath;
        }


        String lonStr = "name=" + name +"\n"+
                "age="+ age +"\n"+
                "sex="+ sex +"\n"+
                "division="+ division +"\n"+
                "talent="+ talent +"\n"+
                "group="+ group +"\n"+
                "institutions = "+ institutions+"\n"+
                "newBackgroundFilePath="+ newBackgroundFilePath+"\n" +
                "newAvatarFilePath="+ newAvatarFilePath;
        Log.i("SyntheticTools", lonStr);

        // The activity supplies the resources for text sizing and the sex icon, so it has to be
        // non-null for the rest of the method.
        Activity currentActivity = getCurrentActivity();
        //获取背景图
        Bitmap mBackgroundBitmap = changeBitmap(720, 1156, BitmapFactory.decodeFile(newBackgroundFilePath));
        if (mBackgroundBitmap == null) {
            callback.invoke("false", "保存失败!");
            return;
        }

        //创建一张空的背景图
        Bitmap mSyntheticBitmap = Bitmap.createBitmap(mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        //初始化画布，在空白图上绘制
        Canvas canvas = new Canvas(mSyntheticBitmap);
        /**  添加背景图   */
        drawBitmap(canvas, mBackgroundBitmap, 0, 0);


        //获取用户头像
        Bitmap mAvatarBitmap = changeBitmap(232, 232, BitmapFactory.decodeFile(newAvatarFilePath));
        // This return happens after the background has already been drawn; the partly drawn card
        // is not saved.
        if (mAvatarBitmap == null) {
            callback.invoke("false", "保存失败!");
            return;
        }
        /**  添加用户头像   */
        drawBitmap(canvas, mAvatarBitmap, 46, 402);

        /**  添加用户个人信息   */
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // For 28 with density 2 and font scale 1, px2dip computes 28 / 2 + 0.5 = 14.5 sp, which is
        // 29 px.
        float pxTextSize = px2dip(currentActivity.getResources(), 28);
        textPaint.setTextSize(pxTextSize);
        // Text widths are not measured, so name and age sit at fixed x positions 300 and 424 on
        // the baseline y = 440, whatever their length.
        canvas.drawText(name, 300, 440, textPaint);
        canvas.drawText(age, 424, 440, textPaint);

        // Only the exact string "男" selects the man icon; any other value, empty included, gets
        // the female icon. Either icon is scaled to 20x20.
        Bitmap mSexBitmap = changeBitmap(
                20,
                20,
                BitmapFactory.decodeResource(currentActivity.getResources(), ("男".equals(sex)?R.drawable.man : R.drawable.female)));
        drawBitmap(canvas, mSexBitmap, 582, 420);

        Paint linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2);
        // A divider 2 px thick under the name row, running from x 300 to 670 at y 456.
        canvas.drawLine(300, 456, 670, 456, linePaint);


        // The four labelled rows use a smaller size and sit 40 px apart, starting at baseline y
        // 490.
        pxTextSize = px2dip(currentActivity.getResources(), 24);
        textPaint.setTextSize(pxTextSize);
        canvas.drawText("赛区 : " + division, 300, 490, textPaint);
        canvas.drawText("才艺 : " + talent, 300, 530, textPaint);
        canvas.drawText("组别 : " + group, 300, 570, textPaint);
        canvas.drawText("机构 : " + institutions, 300, 610, textPaint);


        // The name comes from the caller, so it can contain path separators or "..". The check
        // below rejects any path that resolves outside mSavePath.
        String imageFilepath = mSavePath + (name + "_image") + ".png";

        if (!isInSaveDir(imageFilepath)) {
            Log.i("SyntheticTools", "保存失败!");
            callback.invoke("false", "保存失败!");
            return;
        }

        // saveBitmap recycles mSyntheticBitmap. The input files are removed only after a
        // successful save, so a failed save leaves them in place.
        boolean saveSuc = saveBitmap(mSyntheticBitmap, imageFilepath);
        if (saveSuc) {
            Log.i("SyntheticTools", imageFilepath);

            // Only files handed in by path are removed; a content Uri's file belongs to the gallery.
            File coverFile = new File(newBackgroundFilePath);
            if(coverFile.exists() && newBackgroundFilePath.equals(backgroundFilePath)){
                coverFile.delete();
            }

            File avatarFile = new File(newAvatarFilePath);
            if(avatarFile.exists() && newAvatarFilePath.equals(avatarFilePath)){
                avatarFile.delete();
            }

            callback.invoke("true", imageFilepath);
        } else {
            Log.i("SyntheticTools", "保存失败!");
            callback.invoke("false", "保存失败!"+"44444");
        }
    }

    /**
     * Draws the bitmap at its natural size and then recycles it, so the caller must not use that
     * bitmap again.
     */
    public void drawBitmap(Canvas canvas, Bitmap bitmap, float left, float top) {
        canvas.drawBitmap(bitmap, left, top, null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Stretches the source to exactly the target size, regardless of aspect ratio, then recycles
     * the source; a null source yields null, which the caller reports as failure.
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
     * Compares canonical paths, which resolve ".." and symbolic links. Appending the separator
     * keeps a sibling directory such as /synthetic2 from passing the /synthetic prefix test. Any
     * IOException counts as outside.
     */
    private boolean isInSaveDir(String path) {
        try {
            String base = new File(mSavePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replaces any existing file with the same name. Only an IOException returns false; a null bmp
     * still returns true and leaves an empty file.
     */
    public boolean saveBitmap(Bitmap bmp, String imageFilepath) {
        boolean recode = false;
        //创建文件夹
        File file = new File(mSavePath);
        if (!file.exists()) {
            // Creates only the last directory level; if it is not created, opening the stream
            // throws and false is returned.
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


    /**
     * Divides pxValue by density, adds 0.5, then converts the result as sp. The result is
     * therefore pxValue times the font scale, plus half an sp.
     */
    public float px2dip(Resources resources, float pxValue) {
        float scale = resources.getDisplayMetrics().density;
        float size = pxValue / scale + 0.5f;
        //以sp为单位换算
        float spvalue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, resources.getDisplayMetrics());
        return spvalue;
    }

    /**
     * Queries the media store DATA column for the Uri and returns the stored file path. It returns
     * null when there is no cursor, no row or an empty value, and a literal message string when
     * the input is empty.
     */
    public String getRealPathFromUri(String uriString) {
        String filePath;
        if (TextUtils.isEmpty(uriString)) {
            return "uriString is null";
        } else {
            Uri contentUri = Uri.parse(uriString);
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = getCurrentActivity().getContentResolver().query(contentUri, proj, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                if (TextUtils.isEmpty(cursor.getString(column_index))) {
                    return null;
                } else {
                    filePath = cursor.getString(column_index);
                }


            } finally {
                // This also runs on the early null returns, so the cursor is closed on every exit
                // path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return filePath;
    }
}
