/*
 * Checks the static helpers in Utility one area at a time under Robolectric: manifest meta data,
 * JSON, price conversion, Base64 and CRC32, file and asset reads, string joining and app facts.
 * Each test builds its own inputs, such as meta data on the package's mutable info or a temporary
 * default locale.
 */
package com.brineria.gameworks_payment_java.utility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void manifestMetaDataKeepsTextAfterPrefixAndFallsBack() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle meta = new Bundle();
        // The text after "str:" or "String:" is kept as text, so leading zeros survive; a string
        // without either prefix comes back whole.
        meta.putString("A", "str:0042");
        meta.putString("B", "String:12");
        meta.putString("C", "plain");
        // An int entry isn't a string, so the getter returns the fallback even though ContainsMeta
        // still finds the key.
        meta.putInt("N", 5);
        info.applicationInfo.metaData = meta;
        Activity activity = activity();

        assertEquals("0042", Utility.GetManifestInfo(activity, "A"));
        assertEquals("12", Utility.GetManifestInfo(app, "B", "x"));
        assertEquals("plain", Utility.GetManifestInfo(activity, "C", "x"));
        assertEquals("x", Utility.GetManifestInfo(activity, "N", "x"));
        assertEquals("d", Utility.GetManifestInfo(activity, "missing", "d"));
        assertTrue(Utility.ContainsMeta(activity, "N"));
        assertFalse(Utility.ContainsMeta(activity, "missing"));
    }

    @Test
    public void jsonSerializesAndParses() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("a", "1");
        m.put("b", "2");
        assertEquals("{\"a\":\"1\",\"b\":\"2\"}", Utility.CreateJson(m));
        assertEquals("{\n  \"a\": \"1\",\n  \"b\": \"2\"\n}", Utility.JsonSerialize(m, true));
        assertEquals(m, Utility.JsonMapConverter("{\"a\":\"1\",\"b\":\"2\"}"));
        // An array, or an object holding a nested object, gives an empty map rather than a partial
        // one.
        assertTrue(Utility.JsonMapConverter("[1,2]").isEmpty());
        assertTrue(Utility.JsonMapConverter("{\"a\":{\"x\":1}}").isEmpty());
        // Fields are filled by name from the JSON, including package-private ones.
        Price p = Utility.JsonDeserialize("{\"amount\":3,\"name\":\"gem\"}", Price.class);
        assertEquals(3, p.amount);
        assertEquals("gem", p.name);
    }

    static class Price {
        int amount;
        String name;
    }

    @Test
    public void pricesConvertToCents() {
        // Grouping commas are dropped and the value times 100 is returned as text: 1,234.5 gives
        // 123450, 0.05 gives 5, blank gives 0.
        assertEquals("123450", Utility.ConvPriceToCent("1,234.5"));
        assertEquals("12345", Utility.ConvPriceToCent("123.45"));
        assertEquals("1200", Utility.ConvPriceToCent("12"));
        assertEquals("5", Utility.ConvPriceToCent("0.05"));
        assertEquals("0", Utility.ConvPriceToCent(" "));
        // Double and string forms give the same integer, 1.99 × 100 = 199; 167772.16 checks exact
        // rounding at 16777216, which is 2^24.
        assertEquals(199, Utility.getPriceAmountMicros(1.99));
        assertEquals(199, Utility.getPriceAmountMicros("1.99"));
        assertEquals(16777216, Utility.getPriceAmountMicros(167772.16));
        assertEquals(25000000, Utility.getPriceAmountMicros("250000"));
    }

    @Test
    public void pricesConvertToCentsWhateverThePhoneLanguage() {
        Locale old = Locale.getDefault();
        // Under a German default locale the comma is the decimal mark, yet the results match the
        // dot-decimal reading; finally restores the locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("1250", Utility.ConvPriceToCent("12.5"));
            assertEquals("129900", Utility.ConvPriceToCent("1,299.00"));
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void base64RoundTripAndCrc() {
        // Non-ASCII text survives the round trip.
        String encoded = Utility.EncodeBase64("宝石 gems");
        assertEquals("宝石 gems", Utility.DecodeBase64(encoded));
        assertEquals("aGk=", Utility.encodeBase64("hi"));
        // The String and UTF-8 byte forms give the same CRC32.
        assertEquals(0x352441C2L, Utility.getCRC32("abc"));
        assertEquals(0x352441C2L, Utility.getCRC32("abc".getBytes(StandardCharsets.UTF_8)));
        Application app = RuntimeEnvironment.getApplication();
        String crc = Utility.getDeviceCRC(app);
        assertTrue(crc.matches("\\d+"));
        // The device CRC is all digits and equals what GetFakeDeviceCRC returns.
        assertEquals(crc, Utility.GetFakeDeviceCRC(app));
    }

    @Test
    public void filesAndAssetsAreRead() {
        Application app = RuntimeEnvironment.getApplication();
        // A missing data file gives null rather than an empty array.
        assertNull(Utility.LoadFromData(app, "nothing.bin"));
        Utility.SaveToData(app, new byte[]{1, 2, 3}, "data.bin");
        assertArrayEquals(new byte[]{1, 2, 3}, Utility.LoadFromData(app, "data.bin"));
        assertEquals("abc", Utility.StreamToString(new ByteArrayInputStream("abc".getBytes())));
        // Asset text keeps its trailing newline; a missing asset gives null.
        assertEquals("hello asset\n", Utility.ReadTextFileFromAssets(app, "sample.txt"));
        assertNull(Utility.ReadTextFileFromAssets(app, "missing.txt"));
    }

    @Test
    public void stringJoinBothForms() {
        assertEquals("a,b,c", Utility.StringJoin(",", new String[]{"a", "b", "c"}));
        assertEquals("a|b", Utility.StringJoin("|", Arrays.asList("a", "b")));
        // A null list is treated like an empty one; the cast selects the List overload.
        assertEquals("", Utility.StringJoin(",", (java.util.List<String>) null));
        assertEquals("", Utility.StringJoin(",", Collections.<String>emptyList()));
    }

    /**
     * The landscape qualifier gives the activity a landscape configuration, so isLandscape can be
     * checked.
     */
    @Test
    @Config(qualifiers = "land")
    public void appFacts() {
        Activity activity = activity();
        assertEquals("GameWorks", Utility.GetAppName(activity));
        assertEquals(7, Utility.getVersionCode(activity));
        assertTrue(Utility.isLandscape(activity));
        assertFalse(Utility.isDebugVersion(activity));
        // Setting FLAG_DEBUGGABLE on the live ApplicationInfo changes the next result, so the flag
        // is read on each call.
        activity.getApplicationInfo().flags |= android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(Utility.isDebugVersion(activity));
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.getResources().getConfiguration().orientation);
    }
}
