package com.talrotra.imagepicker;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.talrotra.utils.OssManagers;

import java.util.ArrayList;

public class MyImagePickerModule extends ReactContextBaseJavaModule {

    public MyImagePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "MyImageModule";
    }

    @ReactMethod
    public void uploadVideoFile(String userId, String filePath, final Callback callback) {
        if (TextUtils.isEmpty(userId)) {
            callback.invoke("用户ID为空", "false", null);
        } else if (TextUtils.isEmpty(filePath)) {
            callback.invoke("上传地址为空", "false", null);
        } else {
            String videoUrl = filePath.replace("file://", "");
            String time = System.currentTimeMillis() + "";

            // The no-argument Handler binds to the calling thread's Looper, so the callback runs
            // on that thread.
            final Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The static result string is shared across uploads, so it is reset each time
                    // a result arrives.
                    OssManagers.mResultDatas = "";
                    if (msg.what == 1) {
                        callback.invoke("视频上传成功", "true", msg.obj.toString());
                    } else if (msg.what == 2) {
                        callback.invoke("视频上传失败", "false", null);
                    }
                }
            };

            // Video uploads go to a different service endpoint than image uploads.
            OssManagers.getInstance(getCurrentActivity(), "http://oss-cn-hangzhou.aliyuncs.com").startPutVideo(videoUrl, OssManagers.getVideoUrl(userId, time), mHandler);
        }

    }


    @ReactMethod
    public void uploadImageFile(String userId, String filePath, final Callback callback) {
        if (TextUtils.isEmpty(userId)) {
            callback.invoke("用户ID为空", "false", null);
        } else if (TextUtils.isEmpty(filePath)) {
            callback.invoke("上传地址为空", "false", null);
        } else {

            String time = System.currentTimeMillis() + "";
            ArrayList<String> mPathDatas = new ArrayList<String>();
            String[] mPaths = filePath.split("#");
            if (mPaths.length > 0) {
                for (String mPath : mPaths) {
                    String mImageUrl = mPath.replace("file://", "");
                    mPathDatas.add(mImageUrl);
                }

                final Handler mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        OssManagers.mResultDatas = "";
                        if (msg.what == 1) {
                            callback.invoke("图片上传成功", "true", msg.obj.toString());
                        } else if (msg.what == 2) {
                            callback.invoke("图片上传失败", "false", null);
                        }
                    }
                };

                OssManagers.getInstance(getCurrentActivity(), "http://oss-cn-shanghai.aliyuncs.com").startPutImage(mPathDatas, OssManagers.getImageUrl(userId, time), mHandler);
            } else {
                // Reached only for input made entirely of '#' characters, such as "##", which
                // split turns into an empty array.
                callback.invoke("上传地址格式错误,(地址后面应以#号结尾)", "false", null);
            }
        }
    }

    @ReactMethod
    public void getRealPathFromUri(String uriString, Callback callback) {
        if (TextUtils.isEmpty(uriString)) {
            callback.invoke("uriString is null", "false");
        } else {
            Cursor cursor = null;
            Uri contentUri = Uri.parse(uriString);
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = getCurrentActivity().getContentResolver().query(contentUri, proj, null, null, null);
                // A null cursor or one with no rows both count as a failed conversion.
                if (cursor == null || !cursor.moveToFirst()) {
                    callback.invoke("Convert Fail", "false");
                    return;
                }
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (!TextUtils.isEmpty(cursor.getString(column_index))) {
                    callback.invoke("file://" + cursor.getString(column_index), "true");
                } else {
                    callback.invoke("Convert Fail", "false");
                }
            } finally {
                // The cursor is closed on every path, including the early return.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @ReactMethod
    public void isCameraAvailable(Callback callback) {
        callback.invoke(getCurrentActivity().getPackageManager()
                .hasSystemFeature(
                        PackageManager.FEATURE_CAMERA)
                || getCurrentActivity().getPackageManager()
                .hasSystemFeature(
                        PackageManager.FEATURE_CAMERA_ANY));
    }

}
