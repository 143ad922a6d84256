package com.talrotra.crop;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.kevin.crop.UCrop;
import com.talrotra.MainActivity;

import java.io.File;

public class CropModule extends ReactContextBaseJavaModule {

    public CropModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "CropModule";
    }

    @ReactMethod
    public void startCropActivity(String mPath, int width, int height, Callback mCallback) {
        try {
            Activity mParentActivity = getCurrentActivity();
            if (mParentActivity != null) {
                //设置原路径
                String strPath = mPath.replace("file://", "");
                //原路径的文件Uri
                Uri mCurrentUri = Uri.fromFile(new File(strPath));
                //获取当前时间的毫秒数
                long time = System.currentTimeMillis();
                //设置目标目录
                Uri mDestinationUri = Uri.fromFile(new File(mParentActivity.getCacheDir(), time + "cropImage.jpeg"));
                Log.i("CropModule", "mPath=" + strPath);
                Log.i("CropModule", "mCurrentUri=" + mCurrentUri.toString());
                Log.i("CropModule", "width=" + width+"height="+height);
                float ratioWidth = 0;
                float ratioHeight = 0;
                // Equal sides give a 1:1 ratio; otherwise the raw width and height serve as the
                // ratio, so 600 by 400 yields 1.5.
                if (width == height) {//说明是正方形
                    ratioWidth = 1;
                    ratioHeight = 1;
                } else {
                    ratioWidth = width;
                    ratioHeight = height;
                }
                UCrop.Options parameters = new UCrop.Options();
                parameters.setCompressionQuality(100);//图片的压缩量为100
                parameters.setMaxScaleMultiplier(3);//设置图片的最大放大值
                // The maximum result size is double the request, so 300 by 200 allows output up to
                // 600 by 400.
                UCrop.of(mCurrentUri, mDestinationUri).withOptions(parameters).withAspectRatio(ratioWidth, ratioHeight).withMaxResultSize(width * 2, height * 2).withTargetActivity(CropActivity.class).start(mParentActivity);
                // The callback fires right after start is called, with the value taken from
                // MainActivity.mQueue as its second argument.
                mCallback.invoke(true, MainActivity.mQueue.take());
            }
        } catch (Exception e) {
            mCallback.invoke(false, e.getMessage());
            e.printStackTrace();
        }
    }

}
