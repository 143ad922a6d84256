/*
 * Sends local files to an OSS bucket through the SDK's asynchronous put. A video is one put. An
 * image list is a chain: each success callback appends the object's presigned public URL to the
 * static mResultDatas and then starts the next path's put. Because mResultDatas is static, every
 * instance shares it, and nothing here clears it, so a second image upload in the same process
 * appends to the URLs already there. The bucket and both credentials are read from string
 * resources when an instance is built.
 */
package com.talrotra.utils;

import android.content.Context;
import android.os.Handler;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.talrotra.R;

import java.util.List;

/**
 * Uploads to the OSS bucket named in the string resources. Each start sends its Handler exactly
 * one message: what == 1 with the URL (or mResultDatas for images), what == 2 on failure.
 */
public class OssManagers {

    /** The uploaded images' URLs, each followed by "#", in path order. */
    public static String mResultDatas = "";

    /**
     * getInstance builds a new client on every call, so the endpoint passed decides the region for
     * that instance alone.
     */
    private final OSSClient mOss;
    private final String mBucket;

    private OssManagers(Context context, String endpoint) {
        mBucket = context.getString(R.string.oss_bucket);
        mOss = new OSSClient(context.getApplicationContext(), endpoint, new OSSPlainTextAKSKCredentialProvider(
                context.getString(R.string.oss_access_key_id), context.getString(R.string.oss_access_key_secret)));
    }

    public static OssManagers getInstance(Context context, String endpoint) {
        return new OssManagers(context, endpoint);
    }

    /**
     * Builds an object key. For example, user "42" and time "1000" give "video/42/1000.mp4".
     */
    public static String getVideoUrl(String userId, String time) {
        return "video/" + userId + "/" + time + ".mp4";
    }

    /**
     * There is no extension here because putImage adds "_index.jpg" to the key.
     */
    public static String getImageUrl(String userId, String time) {
        return "image/" + userId + "/" + time;
    }

    public void startPutVideo(String localPath, final String key, final Handler handler) {
        mOss.asyncPutObject(new PutObjectRequest(mBucket, key, localPath), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The SDK calls back on its own thread. The URL reaches the caller as the message
                // object, delivered on the Handler's looper.
                handler.obtainMessage(1, mOss.presignPublicObjectURL(mBucket, key)).sendToTarget();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // No exception detail is passed on; what 2 alone marks the failure.
                handler.sendEmptyMessage(2);
            }
        });
    }

    public void startPutImage(List<String> paths, String key, Handler handler) {
        // An empty list reaches index == size at once and reports mResultDatas as it stands,
        // without uploading anything.
        putImage(paths, 0, key, handler);
    }

    /** Puts the images one after another, so that mResultDatas keeps the paths' order. */
    private void putImage(final List<String> paths, final int index, final String key, final Handler handler) {
        if (index == paths.size()) {
            handler.obtainMessage(1, mResultDatas).sendToTarget();
            return;
        }
        // For key "image/42/1000" the puts go to "image/42/1000_0.jpg", then
        // "image/42/1000_1.jpg", and so on.
        final String imageKey = key + "_" + index + ".jpg";
        mOss.asyncPutObject(new PutObjectRequest(mBucket, imageKey, paths.get(index)), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The URL is appended before the next put starts, so the string follows path
                // order. A failure midway leaves the earlier images' URLs in mResultDatas.
                mResultDatas += mOss.presignPublicObjectURL(mBucket, imageKey) + "#";
                putImage(paths, index + 1, key, handler);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The chain stops here, so later paths are never uploaded, and what 1 is not sent.
                handler.sendEmptyMessage(2);
            }
        });
    }
}
