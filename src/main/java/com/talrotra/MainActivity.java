package com.talrotra;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactPackage;
import com.kevin.crop.UCrop;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * React Native host activity: lists the app's package and hands the crop screen's result to
 * CropModule through mQueue.
 */
public class MainActivity extends ReactActivity {

    public static BlockingQueue<String> mQueue = new LinkedBlockingQueue<String>();

    @Override
    protected String getMainComponentName() {
        return "talrotra";
    }

    @Override
    protected boolean getUseDeveloperSupport() {
        return BuildConfig.DEBUG;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(new TalrotraPackage());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UCrop.REQUEST_CROP) {
            // Cancel, Back and errors carry no output Uri: "" still releases the waiting module.
            Uri outputUri = data == null ? null : data.getParcelableExtra("com.kevin.crop.OutputUri");
            mQueue.add(outputUri == null ? "" : outputUri.toString());
        }
    }
}
