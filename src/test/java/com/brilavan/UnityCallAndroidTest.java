package com.brilavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.Utils;
import com.unity3d.player.UnityCallAndroid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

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

    @Test
    public void networkFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", UnityCallAndroid.GetNetwork());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("mobile", UnityCallAndroid.GetNetwork());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("notReachable", UnityCallAndroid.GetNetwork());
    }

    @Test
    public void regionAndLanguage() {
        Locale.setDefault(Locale.JAPAN);
        assertEquals("JP", UnityCallAndroid.GetState());
        assertEquals("CN", UnityCallAndroid.GetCountry());
        assertEquals("zh", UnityCallAndroid.GetLanguage());
    }

    @Test
    public void deviceBuildScreenAndCarrier() {
        ShadowBuild.setBrand("Brand1");
        ShadowBuild.setModel("Model1");
        ShadowBuild.setVersionRelease("15");
        ShadowBuild.setProduct("product1");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("CMCC");
        assertEquals(35, UnityCallAndroid.GetAndroidVersion());
        assertEquals("Brand1", UnityCallAndroid.GetPhoneBrand());
        assertEquals("Model1", UnityCallAndroid.GetPhoneModel());
        assertEquals("15", UnityCallAndroid.GetBuildVersion());
        assertEquals("product1", UnityCallAndroid.GetDeviceManu());
        assertTrue(UnityCallAndroid.GetDeviceBoard().startsWith("["));
        assertEquals(720, UnityCallAndroid.GetWidth());
        assertEquals(1280, UnityCallAndroid.GetHeight());
        assertEquals("CMCC", UnityCallAndroid.GetProvider());
    }

    @Test
    public void deviceUtilsAnswers() {
        String id = UnityCallAndroid.GetDeviceId();
        assertFalse(id.isEmpty());
        assertEquals(id, UnityCallAndroid.GetDeviceId());
        assertFalse(UnityCallAndroid.IsTablet());
        ShadowBuild.setFingerprint("generic/sdk_phone");
        assertTrue(UnityCallAndroid.IsEmulator());
        // It reads the host machine's files, so only its answering is checked.
        UnityCallAndroid.IsDeviceRooted();
    }

    @Test
    public void appNameIsTheManifestLabel() {
        assertEquals("Brilavan SDK", UnityCallAndroid.GetAppName());
    }

    @Test
    public void macAddressIsNullWithoutWlan0() {
        // No machine here has a wlan0 interface.
        assertNull(UnityCallAndroid.GetMacAddress());
    }
}
