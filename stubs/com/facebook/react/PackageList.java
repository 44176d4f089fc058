// Stand-in for React Native's autolinking list (not served by any registry here). No autolinked
// package is part of this build, so the list starts empty.
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public List<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
