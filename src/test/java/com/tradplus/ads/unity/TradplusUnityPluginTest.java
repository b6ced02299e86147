/*
 * Exercises TradplusUnityPlugin's static API under Robolectric. Messages to Unity are read back
 * from the log under the tag "Unity" and SDK calls from the tag "TradPlusSdk", so assertions
 * depend on those exact log lines. setUp gives UnityPlayer a fresh activity, resets the privacy
 * settings to agreed, not California and GDPR collection -1, and clears the log. Private methods
 * and the static init flag are reached through reflection.
 */
package com.tradplus.ads.unity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tp.adx.sdk.common.GlobalInner;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TradplusUnityPluginTest {

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        TradplusUnityPlugin.setPrivacyUserAgree(true);
        TradplusUnityPlugin.setCalifornia(false);
        TradplusUnityPlugin.setGDPRDataCollection(-1);
        ShadowLog.clear();
    }

    /** What reached Unity, as "Method(payload)". */
    private static List<String> unity() {
        // Emits posted to the main looper are logged only after idling, so reading the log first
        // would miss them.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            out.add(item.msg.replace("TradPlusManager.", ""));
        return out;
    }

    private static boolean sdkLogged(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TradPlusSdk"))
            if (item.msg.equals(text)) return true;
        return false;
    }

    /**
     * A null type means the method takes no argument; the methods are static, so invoke gets a
     * null receiver.
     */
    private static void callPrivate(String name, Class<?> type, Object arg) throws Exception {
        Method m = type == null ? TradplusUnityPlugin.class.getDeclaredMethod(name)
                : TradplusUnityPlugin.class.getDeclaredMethod(name, type);
        m.setAccessible(true);
        if (type == null) m.invoke(null);
        else m.invoke(null, arg);
    }

    @Test
    public void initializeSdkTellsUnityThenInitializesAndSetsTheFlagAfterwards() throws Exception {
        Field flag = TradplusUnityPlugin.class.getDeclaredField("mIsSdkInitialized");
        flag.setAccessible(true);
        // The flag is static and would otherwise carry over from another test.
        flag.set(null, false);
        // initializeSdk runs off the main thread; after join the flag is still false because the
        // work waits on the main looper until unity() idles it.
        Thread unityThread = new Thread(() -> TradplusUnityPlugin.initializeSdk("user-1"));
        unityThread.start();
        unityThread.join();
        assertFalse(TradplusUnityPlugin.isSdkInitialized());
        // Unity hears about initialization first, then the SDK init is logged, and only then does
        // the flag become true.
        assertEquals("EmitSdkInitializedEvent([\"user-1\"])", unity().get(0));
        assertTrue(sdkLogged("initSdk user-1"));
        assertTrue(TradplusUnityPlugin.isSdkInitialized());
    }

    @Test
    public void eventsPackTheirArgumentsIntoOneJsonArray() {
        // Arguments go into one JSON array, and no arguments give "[]".
        TradplusUnityPlugin.UnityEvent.onAdLoaded.Emit("unit", "info");
        TradplusUnityPlugin.UnityEvent.onAdClosed.Emit();
        // onOfferWallAdVideoError reaches Unity as EmitOnOfferWallAdShowFailedEvent, so the enum
        // constant's name differs from the Unity method it calls.
        TradplusUnityPlugin.UnityEvent.onOfferWallAdVideoError.Emit("x");
        assertEquals("[EmitOnAdLoadedEvent([\"unit\",\"info\"]), EmitOnAdClosedEvent([]), "
                + "EmitOnOfferWallAdShowFailedEvent([\"x\"])]", unity().toString());
    }

    @Test
    public void debugAndTestDevices() {
        TradplusUnityPlugin.isDebugMode(true);
        TradplusUnityPlugin.isLocalDebugMode(true);
        TradplusUnityPlugin.setFacebookTestDevice("fb-1");
        TradplusUnityPlugin.setAdmobTestDevice("am-1");
        TradplusUnityPlugin.setNeedTestDevice(true);
        TradplusUnityPlugin.setNeedTestDevice(true, "dev-9");
        TradplusUnityPlugin.addFacebookTestDeviceId("fb-2");
        assertTrue(sdkLogged("setDebugMode true"));
        assertTrue(sdkLogged("setFacebookTestDevice fb-1"));
        assertTrue(sdkLogged("setAdmobTestDevice am-1"));
        assertTrue(sdkLogged("setTestDevice true"));
        assertTrue(sdkLogged("setTestDevice true dev-9"));
        // addFacebookTestDeviceId's class lookup fails here and is expected to log under
        // "TradPlusUnity" rather than throw.
        assertTrue(ShadowLog.getLogsForTag("TradPlusUnity").stream()
                .anyMatch(i -> i.msg.startsWith("could not find Facebook AdSettings class")));
    }

    @Test
    public void privacySettingsReadBackAsSet() {
        TradplusUnityPlugin.setPrivacyUserAgree(false);
        assertFalse(TradplusUnityPlugin.isPrivacyUserAgree());
        TradplusUnityPlugin.setCalifornia(true);
        assertTrue(TradplusUnityPlugin.isCalifornia());
        TradplusUnityPlugin.setGDPRDataCollection(1);
        assertEquals(1, TradplusUnityPlugin.getGDPRDataCollection());
        TradplusUnityPlugin.setFirstShow(true);
        assertTrue(TradplusUnityPlugin.isFirstShow());
        TradplusUnityPlugin.setOpenPersonalizedAd(false);
        assertFalse(TradplusUnityPlugin.isOpenPersonalizedAd());
        TradplusUnityPlugin.setOpenPersonalizedAd(true);
        TradplusUnityPlugin.setGDPRChild(true);
        TradplusUnityPlugin.setCCPADoNotSell(true);
        TradplusUnityPlugin.setCOPPAIsAgeRestrictedUser(false);
        TradplusUnityPlugin.setAuthUID(true);
        assertTrue(sdkLogged("setGDPRChild true"));
        assertTrue(sdkLogged("setCCPADoNotSell true"));
        assertTrue(sdkLogged("setCOPPAIsAgeRestrictedUser false"));
        assertTrue(sdkLogged("setAuthUID true"));
    }

    @Test
    public void gdprDialogListenerAndAreaCheck() throws Exception {
        TradplusUnityPlugin.setFirstShow(false);
        // An empty url is expected to make the dialog use the built-in asset page, and showing it
        // sets firstShow back to true.
        TradplusUnityPlugin.showUploadDataNotifyDialog("");
        assertTrue(sdkLogged("showUploadDataNotifyDialog file:////android_asset/privacy_policy_setting"));
        assertTrue(TradplusUnityPlugin.isFirstShow());

        TradplusUnityPlugin.setGDPRListener();
        ShadowLog.clear();
        // The log is cleared after setGDPRListener, so index 0 is the initialized event and index
        // 1 the GDPR result carrying collection value -1.
        TradplusUnityPlugin.initializeSdk("u");
        assertEquals("EmitGDPRSuccessEvent([\"gdpr data collection -1\"])", unity().get(1));
        TradplusUnityPlugin.setPrivacyUserAgree(false);
        TradplusUnityPlugin.initializeSdk("u");
        // The log is not cleared again, so indices keep counting: the second init adds entries 2
        // and 3, and with privacy refused the GDPR callback fails.
        assertEquals("EmitGDPRFailedEvent([\"privacy policy not agreed\"])", unity().get(3));
        callPrivate("checkCurrentArea", null, null);
        // With privacy refused, the area check fails with an empty message at index 4.
        assertEquals("EmitOnCheckCurrentAreaFailedEvent([\"\"])", unity().get(4));

        TradplusUnityPlugin.setPrivacyUserAgree(true);
        TradplusUnityPlugin.setCalifornia(true);
        callPrivate("checkCurrentArea", null, null);
        // California alone gives "true","false","false"; GDPR collection 0 without California
        // gives "false","true","true".
        assertEquals("EmitOnCheckCurrentAreaSuccessEvent([\"true\",\"false\",\"false\"])", unity().get(5));
        TradplusUnityPlugin.setCalifornia(false);
        TradplusUnityPlugin.setGDPRDataCollection(0);
        callPrivate("checkCurrentArea", null, null);
        assertEquals("EmitOnCheckCurrentAreaSuccessEvent([\"false\",\"true\",\"true\"])", unity().get(6));
    }

    @Test
    public void autoExpirationStartsAndStopsTheCheck() {
        TradplusUnityPlugin.setAutoExpiration(true);
        // Sixty-one seconds of enabled auto-expiration logs exactly one check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, ShadowLog.getLogsForTag("TradPlusSdk").stream().filter(i -> i.msg.startsWith("expiration check")).count());
        TradplusUnityPlugin.setAutoExpiration(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After disabling, the same span logs no more checks, and only the direct call adds the
        // second.
        TradplusUnityPlugin.checkAutoExpiration();
        assertEquals(2, ShadowLog.getLogsForTag("TradPlusSdk").stream().filter(i -> i.msg.startsWith("expiration check")).count());
    }

    @Test
    public void segmentsIgnoreEmptyAndMalformedInput() {
        // Empty or malformed JSON and an empty placement id or map reach no SDK call at all.
        TradplusUnityPlugin.initCustomMap("");
        TradplusUnityPlugin.initCustomMap("{not json");
        TradplusUnityPlugin.initPlacementCustomMap("", "{\"a\":\"1\"}");
        TradplusUnityPlugin.initPlacementCustomMap("p1", "");
        assertTrue(ShadowLog.getLogsForTag("TradPlusSdk").isEmpty());
        TradplusUnityPlugin.initCustomMap("{\"level\":\"7\"}");
        TradplusUnityPlugin.initPlacementCustomMap("p1", "{\"a\":\"1\"}");
        // Valid JSON reaches the SDK as a map, printed as {level=7}.
        assertTrue(sdkLogged("initCustomMap {level=7}"));
        assertTrue(sdkLogged("initPlacementCustomMap p1 {a=1}"));
    }

    @Test
    public void otherSettingsReachTheSdk() throws Exception {
        TradplusUnityPlugin.setCnServer(true);
        TradplusUnityPlugin.setIsCNLanguageLog(true);
        TradplusUnityPlugin.setAllowPostUseTime(false);
        TradplusUnityPlugin.setAllowMessagePush(true);
        // getDeclaredMethod needs the exact parameter type, so the primitive long.class and
        // boolean.class are passed.
        callPrivate("setMaxDatabaseSize", long.class, 2048L);
        callPrivate("setToutiaoIsConfirmDownload", boolean.class, true);
        callPrivate("setWxAppId", String.class, "wx-123");
        assertTrue(sdkLogged("setCnServer true"));
        assertTrue(sdkLogged("setIsCNLanguageLog true"));
        assertTrue(sdkLogged("setTrackUseTimeAllow false"));
        assertTrue(sdkLogged("setAllowMessagePush true"));
        assertTrue(sdkLogged("setMaxDatabaseSize 2048"));
        assertTrue(sdkLogged("setToutiaoConfirmDownload true"));
        // setWxAppId stores the id in GlobalInner rather than logging it.
        assertEquals("wx-123", GlobalInner.getInstance().getWxAppId());
        assertEquals("10.8.0.1", TradplusUnityPlugin.getSDKVersion());
    }
}
