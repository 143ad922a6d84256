/*
 * Robolectric tests of the crop flow. CropModule.startCropActivity runs on a worker thread while
 * ReactHost.await idles the main looper. await opens the CropActivity that MainActivity starts,
 * presses a button and feeds the result back to MainActivity. The module's callback arguments are
 * then checked for a confirmed crop, a cancel, CropActivity's own error results and a null path.
 */
package com.talrotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.talrotra.ReactHost.Result;
import com.talrotra.crop.CropActivity;
import com.talrotra.crop.CropModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own activity and
     * module instances.
     */
    private final ReactHost host = new ReactHost();

    /** Calls startCropActivity on a worker thread, as React Native does, and presses the button. */
    private Object[] crop(String path, int button) throws Exception {
        Result result = new Result();
        // startCropActivity waits for MainActivity to hand over the crop result. On the thread
        // that await idles, it would keep the crop screen from ever being opened.
        new Thread(() -> host.<CropModule>module("CropModule").startCropActivity(path, 300, 200, result)).start();
        return host.await(result, button);
    }

    @Test
    public void cropWritesAJpegOfTheRatioCappedAtTwiceTheSizeAndCancelGivesNoPath() throws Exception {
        // The source is a 900x900 solid blue square. The call below asks for a 300:200 ratio.
        File picture = ReactHost.png(new File(host.activity.getCacheDir(), "picture.png"), 900, 900, Color.BLUE);

        Object[] args = crop("file://" + picture, R.id.crop_sure);
        assertEquals(true, args[0]);
        Uri output = Uri.parse((String) args[1]);
        assertEquals("file", output.getScheme());
        assertTrue(output.getPath(), output.getPath().startsWith(host.activity.getCacheDir().getPath()));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap cropped = BitmapFactory.decodeFile(output.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // A 1.5 ratio over the square source frames its full 900 width and 600 of its height.
        // Scaling to fit a 600x400 cap gives min(600/900, 400/600) = 2/3, so the result is
        // 600x400, which is twice the requested size.
        assertEquals(600, cropped.getWidth());
        assertEquals(400, cropped.getHeight());
        // The centre pixel must stay blue through JPEG encoding; the bounds allow for compression
        // error.
        assertTrue(Color.blue(cropped.getPixel(300, 200)) > 240 && Color.red(cropped.getPixel(300, 200)) < 16);

        // Cancel carries no OutputUri, so MainActivity queues "" and the callback reports true
        // with an empty path.
        assertArrayEquals(new Object[]{true, ""}, crop("file://" + picture, R.id.crop_cancel));
    }

    @Test
    public void cropErrorsReachTheCaller() throws Exception {
        // Started with no extras, the crop screen sets the error result code 96, and the Throwable
        // in its result is a NullPointerException.
        Activity noUris = Robolectric.buildActivity(CropActivity.class, new Intent()).setup().get();
        assertEquals(96, shadowOf(noUris).getResultCode());
        assertTrue(shadowOf(noUris).getResultIntent().getSerializableExtra("com.kevin.crop.Error") instanceof NullPointerException);

        File notAPicture = new File(host.activity.getCacheDir(), "notes.png");
        // An empty file with a .png name: the file exists, so the failure comes from decoding it.
        notAPicture.createNewFile();
        Intent intent = new Intent().putExtra("com.kevin.crop.InputUri", Uri.fromFile(notAPicture))
                .putExtra("com.kevin.crop.OutputUri", Uri.fromFile(new File(host.activity.getCacheDir(), "out.jpeg")));
        Activity unreadable = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        assertEquals(96, shadowOf(unreadable).getResultCode());
        assertTrue(shadowOf(unreadable).getResultIntent().getSerializableExtra("com.kevin.crop.Error") instanceof Exception);

        // Only the first argument is checked. The button only matters if a crop screen opens.
        Object[] args = crop(null, R.id.crop_sure);
        assertEquals(false, args[0]);
    }
}
