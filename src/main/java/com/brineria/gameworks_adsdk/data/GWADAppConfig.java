package com.brineria.gameworks_adsdk.data;

import android.app.Activity;

import com.brineria.gameworks_payment_java.utility.Utility;

/**
 * The app's ad settings, read from the manifest's meta-data. Numbers and booleans are written with
 * a "str:" prefix so that they stay text (see Utility.GetManifestInfo):
 * GWAD_LOADER_MODE (0 normal, 1 disabled, 2 all skipped), GWAD_TEST_BUILD (true/false) and
 * GWAD_CONFIG_URL (the address of the ad config).
 */
public class GWADAppConfig {
    public static final int ADLOADER_MODE_NORMAL = 0;
    public static final int ADLOADER_MODE_DISABLED = 1;
    public static final int ADLOADER_MODE_ALLSKIP = 2;

    public static final String META_LOADER_MODE = "GWAD_LOADER_MODE";
    public static final String META_TEST_BUILD = "GWAD_TEST_BUILD";
    public static final String META_CONFIG_URL = "GWAD_CONFIG_URL";

    private static GWADAppConfig Instance;
    private boolean testBuild = false;
    private String configUrl = "";

    public static GWADAppConfig GetInstance() {
        if (Instance == null)
            Instance = new GWADAppConfig();
        return Instance;
    }

    public void readConfig(Activity activity) {
        testBuild = Boolean.parseBoolean(Utility.GetManifestInfo(activity, META_TEST_BUILD, "false"));
        configUrl = Utility.GetManifestInfo(activity, META_CONFIG_URL, "");
    }

    /**
     * Read on every call, so the mode in force is always the manifest's.
     */
    public int getLoaderMode(Activity activity) {
        return GWADLocalData.tryParseInteger(Utility.GetManifestInfo(activity, META_LOADER_MODE, "0"), ADLOADER_MODE_NORMAL);
    }

    public boolean isTestBuild() {
        return testBuild;
    }

    public String getConfigUrl() {
        return configUrl;
    }
}
