/*
 * Gives React Native the app's four native modules, each built on the given context. It registers
 * no JavaScript modules and no view managers.
 */
package com.talrotra;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.talrotra.crop.CropModule;
import com.talrotra.imagepicker.MyImagePickerModule;
import com.talrotra.imagesynthetic.SyntheticModule;
import com.talrotra.imagesynthetic.SyntheticRegtrationModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's native modules, as MainActivity registers them with React Native.
 */
public class TalrotraPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call makes new module instances. ReactHost in the tests keys them by getName(), so
        // two modules reporting the same name would leave only the last one reachable.
        return Arrays.<NativeModule>asList(
                new CropModule(reactContext),
                new MyImagePickerModule(reactContext),
                new SyntheticModule(reactContext),
                new SyntheticRegtrationModule(reactContext));
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        // The empty lists mean this package adds nothing beyond its native modules.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
