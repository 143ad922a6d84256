package com.talrotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;

import com.talrotra.ReactHost.Result;
import com.talrotra.imagepicker.MyImagePickerModule;
import com.talrotra.stubs.OssStandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyImagePickerModuleTest {

    private final ReactHost host = new ReactHost();
    /**
     * The lookup uses the name the module reports, "MyImageModule". A name with no match gives
     * null, and every test then fails on first use.
     */
    private final MyImagePickerModule module = host.module("MyImageModule");
    private final File dir = host.activity.getCacheDir();
    private OssStandInServer oss;

    private void startOss() throws Exception {
        oss = new OssStandInServer(Files.createTempDirectory("oss").toFile());
        oss.useAsProxy();
    }

    @After
    public void stopOss() {
        if (oss != null) {
            oss.stop();
        }
    }

    /** The stand-in's copy of the object at the URL, under its bucket host and key. */
    private byte[] stored(String url) throws Exception {
        Uri uri = Uri.parse(url);
        return Files.readAllBytes(new File(new File(oss.root, uri.getHost()), uri.getPath()).toPath());
    }

    @Test
    public void uploadVideoFileStoresTheFileOnTheHangzhouEndpoint() throws Exception {
        startOss();
        File video = new File(dir, "clip.mp4");
        Files.write(video.toPath(), "video bytes".getBytes(StandardCharsets.UTF_8));
        Result result = new Result();
        // The callback arrives later, from the upload. await idles the main looper until it has
        // run, and 0 is passed as the button because no crop screen opens.
        module.uploadVideoFile("42", "file://" + video, result);

        Object[] args = host.await(result, 0);
        assertEquals("视频上传成功", args[0]);
        assertEquals("true", args[1]);
        String url = (String) args[2];
        // Videos are expected on the Hangzhou endpoint, while the image test below expects
        // Shanghai.
        assertTrue(url, Uri.parse(url).getHost().endsWith(".oss-cn-hangzhou.aliyuncs.com"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), stored(url));
    }

    @Test
    public void uploadImageFileStoresEveryPathOnTheShanghaiEndpoint() throws Exception {
        startOss();
        File a = ReactHost.png(new File(dir, "a.png"), 4, 4, Color.RED);
        File b = ReactHost.png(new File(dir, "b.png"), 4, 4, Color.BLUE);
        Result result = new Result();
        // Each path is followed by '#', including the last. The answer joins the URLs the same
        // way, so splitting it gives one URL per path, in order.
        module.uploadImageFile("42", "file://" + a + "#file://" + b + "#", result);

        Object[] args = host.await(result, 0);
        assertEquals("图片上传成功", args[0]);
        assertEquals("true", args[1]);
        String[] urls = ((String) args[2]).split("#");
        assertEquals(2, urls.length);
        assertTrue(urls[0], Uri.parse(urls[0]).getHost().endsWith(".oss-cn-shanghai.aliyuncs.com"));
        assertArrayEquals(Files.readAllBytes(a.toPath()), stored(urls[0]));
        assertArrayEquals(Files.readAllBytes(b.toPath()), stored(urls[1]));
    }

    @Test
    public void uploadOfAMissingFileFails() throws Exception {
        startOss();
        Result result = new Result();
        module.uploadVideoFile("42", new File(dir, "missing.mp4").getPath(), result);
        assertArrayEquals(new Object[]{"视频上传失败", "false", null}, host.await(result, 0));
    }

    @Test
    public void uploadsRefuseEmptyUserIdOrPathAndALoneHash() {
        Result noUser = new Result();
        module.uploadVideoFile("", "a.mp4", noUser);
        assertArrayEquals(new Object[]{"用户ID为空", "false", null}, noUser.args);
        Result noPath = new Result();
        module.uploadImageFile("42", "", noPath);
        assertArrayEquals(new Object[]{"上传地址为空", "false", null}, noPath.args);
        Result hashOnly = new Result();
        module.uploadImageFile("42", "#", hashOnly);
        // '#' alone gets its own format message, distinct from the one for an empty string.
        assertArrayEquals(new Object[]{"上传地址格式错误,(地址后面应以#号结尾)", "false", null}, hashOnly.args);
    }

    @Test
    public void getRealPathFromUriAnswersTheMediaStoreFile() throws Exception {
        Uri uri = host.addToMediaStore(ReactHost.png(new File(dir, "photo.png"), 4, 4, Color.RED));
        Result result = new Result();
        module.getRealPathFromUri(uri.toString(), result);
        assertEquals("true", result.args[1]);
        String answer = (String) result.args[0];
        assertTrue(answer, answer.startsWith("file://") && new File(answer.substring(7)).isFile());

        Result empty = new Result();
        module.getRealPathFromUri("", empty);
        assertArrayEquals(new Object[]{"uriString is null", "false"}, empty.args);
        Result noRow = new Result();
        // An id with no media store row gives "Convert Fail" rather than an exception.
        module.getRealPathFromUri("content://media/external/images/media/99", noRow);
        assertArrayEquals(new Object[]{"Convert Fail", "false"}, noRow.args);
    }

    @Test
    public void isCameraAvailableFollowsTheDevice() {
        Result without = new Result();
        module.isCameraAvailable(without);
        // Robolectric's package manager declares no camera feature until the test sets one.
        assertArrayEquals(new Object[]{false}, without.args);
        shadowOf(host.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Result with = new Result();
        module.isCameraAvailable(with);
        assertArrayEquals(new Object[]{true}, with.args);
    }
}
