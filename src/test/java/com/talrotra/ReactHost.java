package com.talrotra;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.talrotra.crop.CropActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays React Native's part for the tests and the example: MainActivity (attached, not created,
 * as React Native's onCreate cannot run on the JVM) is the current activity of a
 * ReactApplicationContext, and the modules come from its own getPackages().
 */
public class ReactHost {

    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
    public final Map<String, NativeModule> modules = new HashMap<String, NativeModule>();

    public ReactHost() {
        ReactApplicationContext context = new ReactApplicationContext(activity);
        context.onResume(activity);
        for (ReactPackage reactPackage : activity.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        return (T) modules.get(name);
    }

    /** Adds a copy of the file to the device's media store, giving its content Uri. */
    public Uri addToMediaStore(File file) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
        }
        return uri;
    }

    /**
     * Idles the main looper until the callback has run, 20 seconds at most. A crop screen that
     * MainActivity starts meanwhile is opened, the button pressed and its result handed back.
     */
    public Object[] await(Result result, int cropButton) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (result.args == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                CropActivity screen = Robolectric.buildActivity(CropActivity.class, started.intent).setup().get();
                screen.findViewById(cropButton).performClick();
                shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }
            Thread.sleep(10);
        }
        return result.args;
    }

    /** A PNG of one solid colour. */
    public static File png(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A Callback that keeps what it gets, as React Native hands it to JavaScript. */
    public static class Result implements Callback {

        public volatile Object[] args;

        @Override
        public void invoke(Object... args) {
            this.args = args;
        }
    }
}
