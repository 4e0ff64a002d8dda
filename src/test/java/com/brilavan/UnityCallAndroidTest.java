/*
 * Tests the static getters of UnityCallAndroid against Robolectric shadows. The @Config qualifiers
 * fix the resource locale to zh-CN and the screen to 360x640 dp at xhdpi. Each test sets the
 * shadow state it then reads, and setUp initialises Utils with the app.
 */
package com.brilavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.*;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import com.blankj.utilcode.util.Utils;
import com.unity3d.player.UnityCallAndroid;
import java.util.Locale;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/**
 * xhdpi is twice mdpi, so 360x640 dp gives the 720x1280 px that the screen test expects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class UnityCallAndroidTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestHost.start();
        Utils.init(app);
    }

    @Test
    public void vibratesForTheGivenTime() {
        UnityCallAndroid.DoVibrator(300);
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    private void network(int type) {
        // A negative type clears the active network, which GetNetwork reports as "notReachable".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkFollowsTheActiveNetwork() {
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals("wifi", UnityCallAndroid.GetNetwork());
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("mobile", UnityCallAndroid.GetNetwork());
        network(-1);
        assertEquals("notReachable", UnityCallAndroid.GetNetwork());
    }

    @Test
    public void regionAndLanguage() {
        Locale.setDefault(Locale.JAPAN);
        // GetState follows the default Locale, while GetCountry and GetLanguage keep the qualifier
        // values CN and zh.
        assertEquals("JP", UnityCallAndroid.GetState());
        assertEquals("CN", UnityCallAndroid.GetCountry());
        assertEquals("zh", UnityCallAndroid.GetLanguage());
    }

    @Test
    public void deviceBuildScreenAndCarrier() {
        ShadowBuild.setBrand("Brand1");
        ShadowBuild.setModel("Model1");
        ShadowBuild.setVersionRelease("15");
        ShadowBuild.setManufacturer("Maker1");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("CMCC");
        // This is an int; the release string set above comes back from GetBuildVersion.
        assertEquals(35, UnityCallAndroid.GetAndroidVersion());
        assertEquals("Brand1 Model1 15 Maker1 CMCC", UnityCallAndroid.GetPhoneBrand() + " " + UnityCallAndroid.GetPhoneModel()
                + " " + UnityCallAndroid.GetBuildVersion() + " " + UnityCallAndroid.GetDeviceManu() + " " + UnityCallAndroid.GetProvider());
        assertTrue(UnityCallAndroid.GetDeviceBoard().startsWith("["));
        assertEquals(720, UnityCallAndroid.GetWidth());
        assertEquals(1280, UnityCallAndroid.GetHeight());
    }

    @Test
    public void deviceUtilsAnswers() {
        String id = UnityCallAndroid.GetDeviceId();
        assertFalse(id.isEmpty());
        // The ID is the same on a second call.
        assertEquals(id, UnityCallAndroid.GetDeviceId());
        assertFalse(UnityCallAndroid.IsTablet());
        ShadowBuild.setFingerprint("generic/sdk_phone");
        // A fingerprint starting with "generic" makes IsEmulator true.
        assertTrue(UnityCallAndroid.IsEmulator());
    }

    @Test
    public void appNameIsTheManifestLabel() {
        // Read from the application label in the test manifest.
        assertEquals("Brilavan SDK", UnityCallAndroid.GetAppName());
    }

    @Test
    public void macAddressIsNullWithoutWlan0() {
        // No machine here has a wlan0 interface.
        assertNull(UnityCallAndroid.GetMacAddress());
    }
}
