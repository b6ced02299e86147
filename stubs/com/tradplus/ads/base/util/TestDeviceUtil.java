/*
 * Stand-in for the TradPlus ad SDK (an ad service, not rebuilt): keeps the test-device settings
 * and logs them. See README.
 */
package com.tradplus.ads.base.util;

import android.util.Log;

public class TestDeviceUtil {
    private static final TestDeviceUtil instance = new TestDeviceUtil();
    private boolean testDevice;
    private String testDeviceId;

    public static TestDeviceUtil getInstance() {
        return instance;
    }

    public void setFacebookTestDevice(String deviceId) {
        Log.i("TradPlusSdk", "setFacebookTestDevice " + deviceId);
    }

    public void setAdmobTestDevice(String deviceId) {
        Log.i("TradPlusSdk", "setAdmobTestDevice " + deviceId);
    }

    public void setTestDevice(boolean test) {
        testDevice = test;
        Log.i("TradPlusSdk", "setTestDevice " + testDevice);
    }

    public void setTestDevice(boolean test, String deviceId) {
        testDevice = test;
        testDeviceId = deviceId;
        Log.i("TradPlusSdk", "setTestDevice " + testDevice + " " + testDeviceId);
    }
}
