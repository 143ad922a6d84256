package com.talrotra;

import android.os.Handler;
import android.os.HandlerThread;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactMethod;
import com.talrotra.ReactHost.Result;
import com.talrotra.stubs.OssStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start: plays React Native's part for one JavaScript call, left out of the plain test run.
 * mvn -q test -Dtest=Example -Dmodule=NAME -Dmethod=METHOD -Dargs=A,B,... [-Dmedia=FILE,...]
 * The call runs on a native-modules thread, its callback's arguments are printed, and a crop
 * screen it opens is accepted with "sure". Files go to target/storage, uploads to the OSS stand-in
 * (kept under target/oss); each -Dmedia file is added to the media store and its content Uri printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void call() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(Paths.get("target", "storage").toAbsolutePath()));
        ReactHost host = new ReactHost();
        new OssStandInServer(new File("target", "oss")).useAsProxy();
        for (String media : System.getProperty("media", "").split(",")) {
            if (!media.isEmpty()) {
                System.out.println(media + " -> " + host.addToMediaStore(new File(media)));
            }
        }

        NativeModule module = host.modules.get(System.getProperty("module"));
        String[] given = System.getProperty("args", "").split(",");
        for (Method method : module.getClass().getDeclaredMethods()) {
            if (method.getName().equals(System.getProperty("method")) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length - 1; i++) {
                    args[i] = types[i] == int.class ? Integer.valueOf(given[i]) : given[i];
                }
                Result result = new Result();
                args[types.length - 1] = result;
                HandlerThread modulesThread = new HandlerThread("native modules");
                modulesThread.start();
                new Handler(modulesThread.getLooper()).post(() -> {
                    try {
                        method.invoke(module, args);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e.getCause());
                    }
                });
                System.out.println("callback: " + Arrays.toString(host.await(result, R.id.crop_sure)));
                return;
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + System.getProperty("method"));
    }
}
