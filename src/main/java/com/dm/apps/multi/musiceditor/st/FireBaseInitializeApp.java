/*
 * At process start, records whether the app was installed from an accepted store, then splits two
 * "::"-delimited strings from native methods into ad, billing and Firebase identifiers stored as
 * static fields of eu_consent_Helper. The static initializer loads the native library before any
 * instance exists, which the native calls in onCreate need. FastSave is set up before the
 * installer flag is saved, and other screens read these values through FastSave and
 * eu_consent_Helper.
 */
package com.dm.apps.multi.musiceditor.st;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FireBaseInitializeApp extends MultiDexApplication {

    /**
     * Set in onCreate and returned by getInstance, so getInstance returns null before onCreate
     * runs.
     */
    private static FireBaseInitializeApp fire_base_app;

    @Override
    public void onCreate() {
        super.onCreate();
        fire_base_app = this;
        MobileAds.initialize(getApplicationContext(), getApplicationContext().getString(R.string.admob_app_id));

        // Must run before the saveBoolean below and before any screen reads flags through
        // FastSave.getInstance().
        FastSave.init(getApplicationContext());

        boolean is_from_play_store = verifyInstallerId(getApplicationContext());
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", is_from_play_store);

        String AllId = StringAdmobCode();

        String[] AllIds = AllId.split("::"); // ids from the native library, separated by "::"

        // Fields are matched by position, so the native string must hold at least nine
        // "::"-separated parts, or an ArrayIndexOutOfBoundsException is thrown during startup.
        eu_consent_Helper.admob_pub_id = AllIds[0];
        eu_consent_Helper.admob_app_id = AllIds[1];
        eu_consent_Helper.admob_banner_ad_unit = AllIds[2];
        eu_consent_Helper.admob_retangle_ad_unit = AllIds[3];
        eu_consent_Helper.admob_interstial_ad_id = AllIds[4];
        eu_consent_Helper.ad_mob_native_ad_id = AllIds[5];
        eu_consent_Helper.MERCHANT_ID = AllIds[6];
        eu_consent_Helper.Inapp_PublicKey = AllIds[7];
        eu_consent_Helper.firebase_key = AllIds[8];

        String FBId = StringFBCode();

        String[] FBIds = FBId.split("::"); // ids from the native library, separated by "::"

        // Same positional split as above; three parts are needed here.
        eu_consent_Helper.fb_native_banner_id = FBIds[0];
        eu_consent_Helper.fb_native_id = FBIds[1];
        eu_consent_Helper.fb_interstitial_id = FBIds[2];

    }


    public static boolean verifyInstallerId(Context context) {
        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android" +
                ".feedback"));

        // The package name of the app that has installed your app
        final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        // true if your app has been downloaded from Play Store
        return installer != null && validInstallers.contains(installer);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex support during base-context attachment, before onCreate runs.
        MultiDex.install(this);
    }

    public static synchronized FireBaseInitializeApp getInstance() {
        return fire_base_app;
    }

    static {
        System.loadLibrary("native-lib");
    }

    public native String StringAdmobCode();
    public native String StringFBCode();
}
