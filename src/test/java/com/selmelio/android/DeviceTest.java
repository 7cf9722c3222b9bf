/*
 * Checks MetaInfo's device readings under Robolectric shadows. These cover identity values and the
 * UUID built from them, the carrier named by an IMSI prefix, the network type, airplane mode, SIM
 * state and the Beijing clock, and what remains when phone ids are withheld. The last test checks
 * PlatformType's name lookup, its platform groups and its WeChat ids. Shadow values are always set
 * before MetaInfo.init or the getter that reads them.
 */
package com.selmelio.android;

import static com.selmelio.android.MetaInfo.NetOperatorType.valueOfIMSI;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.selmelio.android.MetaInfo.NetOperatorType;
import com.selmelio.android.platform.PlatformType;
import com.selmelio.gsp.android.GspMetaInfo;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.EnumSet;
import java.util.TimeZone;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void metaInfoDescribesTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getFilesDir().getAbsolutePath(), MetaInfo.getFilesDir());
        assertEquals(10506, MetaInfo.getApkVersionCode());
        assertEquals(35, MetaInfo.getSdk());
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // The resolution puts the longer side first, so a 1080 by 1920 screen gives 1920.1080.
        assertEquals(Math.max(metrics.widthPixels, metrics.heightPixels) + "."
                + Math.min(metrics.widthPixels, metrics.heightPixels), MetaInfo.getResolution());
        // The first init counts as a new install, and the key made then must survive the re-init
        // below.
        assertTrue(MetaInfo.isNewInstalled());
        String installKey = MetaInfo.getInstallKey();

        ShadowBuild.setModel("M1");
        ShadowSystemProperties.override("ro.serialno", "S9");
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setDeviceId("861234");
        telephony.setSubscriberId("460011234567890");
        MetaInfo.init(app);
        // The expected value is a name-based UUID over the MD5 of the model, a dot, the serial and
        // the device id joined as M1.S9861234, in upper case.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("M1.S9861234".getBytes(UTF_8));
        assertEquals(UUID.nameUUIDFromBytes(md5).toString().toUpperCase(), MetaInfo.getUuid());
        // Subscriber id 460011234567890 maps to the same carrier as prefix 46006 in the IMSI test.
        assertEquals(NetOperatorType.CHINA_UNICOM, MetaInfo.getNetOperatorType());
        assertFalse(MetaInfo.isNewInstalled());
        assertEquals(installKey, MetaInfo.getInstallKey());

        // With these placeholder identity values, getUuid returns the nil UUID rather than a hash.
        ShadowSystemProperties.override("ro.serialno", "unknown");
        telephony.setDeviceId("000000000000000");
        MetaInfo.init(app);
        assertEquals("00000000-0000-0000-0000-000000000000", MetaInfo.getUuid());
    }

    @Test
    public void imsiPrefixNamesTheCarrier() {
        // The carrier is chosen by the first five digits: 46007, 46006 and 46011 name three
        // carriers, and another prefix gives UNKNOWN.
        assertEquals(NetOperatorType.CHINA_MOBILE, valueOfIMSI("460071234567890"));
        assertEquals(NetOperatorType.CHINA_UNICOM, valueOfIMSI("460061234567890"));
        assertEquals(NetOperatorType.CHINA_TELCOM, valueOfIMSI("460111234567890"));
        assertEquals(NetOperatorType.UNKNOWN, valueOfIMSI("310260123456789"));
        // A string that is too short, or null, counts as no SIM.
        assertEquals(NetOperatorType.NO_SIM, valueOfIMSI("4600 "));
        assertEquals(NetOperatorType.NO_SIM, valueOfIMSI(null));
    }

    @Test
    public void networkAirplaneSimAndClock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // The connected WiFi info is set as both the active network and the WiFi network, so the
        // type name and the WiFi state both see it.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        connectivity.setActiveNetworkInfo(wifi);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertEquals("WIFI", MetaInfo.getNetworkTypeName());
        assertEquals(1, MetaInfo.getWifiState());

        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // EDGE maps to 2G, HSPAP to 3G and LTE to 4G, while NR falls in no group and gives
        // UNKNOWN.
        int[] types = {TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_HSPAP,
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR};
        String[] names = {"2G", "3G", "4G", "UNKNOWN"};
        for (int i = 0; i < types.length; i++) {
            telephony.setNetworkType(types[i]);
            assertEquals(names[i], MetaInfo.getNetworkTypeName());
        }
        // With the WiFi entry cleared, the state reads 0.
        assertEquals(0, MetaInfo.getWifiState());
        connectivity.setActiveNetworkInfo(null);
        // With no active network at all, the name is UNAVAILABLE.
        assertEquals("UNAVAILABLE", MetaInfo.getNetworkTypeName());

        assertFalse(MetaInfo.isAirPlaneModeOn());
        ShadowSettings.setAirplaneMode(true);
        assertTrue(MetaInfo.isAirPlaneModeOn());

        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(MetaInfo.isSimCardAlready());
        // Any state other than ready, such as PIN required, counts as not ready.
        telephony.setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        assertFalse(MetaInfo.isSimCardAlready());

        TimeZone deviceZone = TimeZone.getDefault();
        // The default zone is moved away from GMT+8 so the check shows that getBeijingTimeStr sets
        // its own zone, and finally restores the original.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            SimpleDateFormat beijing = new SimpleDateFormat("yyyyMMddHHmmss");
            beijing.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // The string is parsed as a GMT+8 yyyyMMddHHmmss time and must be within five seconds
            // of now.
            long shown = beijing.parse(MetaInfo.getBeijingTimeStr()).getTime();
            assertTrue(Math.abs(System.currentTimeMillis() - shown) < 5000);
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void phoneDetailsThePlatformKeepsBackStayEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSubscriberId("460011234567890");
        // Android 10 and later refuse phone ids to the app even with READ_PHONE_STATE.
        telephony.setReadPhoneStatePermission(false);
        // Without the permission the IMEI is an empty string and the carrier is UNKNOWN, even
        // though a subscriber id was set.
        assertEquals("", MetaInfo.getImei(app));
        assertEquals(NetOperatorType.UNKNOWN, MetaInfo.getNetOperatorType(app));
        // GspMetaInfo reports the withheld IMEI as null rather than as an empty string.
        assertNull(GspMetaInfo.getInstance().getImei());

        // Without READ_PHONE_STATE (Robolectric grants the app its own) the mobile network's type is not asked for.
        ReflectionHelpers.setStaticField(MetaInfo.class, "phoneStatePermitted", false);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A mobile network is reported as UNKNOWN rather than as a generation when phone state is
        // not permitted.
        assertEquals("UNKNOWN", MetaInfo.getNetworkTypeName());
    }

    @Test
    public void platformNamesGroupsAndWeChatIds() {
        // Lookup accepts alternate names such as YingYongBao and 360, and an unknown or null name
        // falls back to HE.
        assertEquals(PlatformType.QQ, PlatformType.platformTypeOf("YingYongBao"));
        assertEquals(PlatformType.QIHOO360, PlatformType.platformTypeOf("360"));
        assertEquals(PlatformType.HE, PlatformType.platformTypeOf("no-such-platform"));
        assertEquals(PlatformType.HE, PlatformType.platformTypeOf(null));
        EnumSet<PlatformType> baidu = EnumSet.of(PlatformType.DUOKU, PlatformType.BAIDUAPP, PlatformType.BAIDU_91,
                PlatformType.HAO_123, PlatformType.BAIDU_TIEBA);
        // For each type, isQQPlatform holds only for QQ and names starting YYB_, and
        // isBaiduPlatform only for the five in the set. Both checks read the type set on
        // HeContext.
        for (PlatformType type : PlatformType.values()) {
            HeContext.setPlatformType(type);
            assertEquals(type.name(), type == PlatformType.QQ || type.name().startsWith("YYB_"), PlatformType.isQQPlatform());
            assertEquals(type.name(), baidu.contains(type), PlatformType.isBaiduPlatform());
        }
        // HE is set back so later tests see the default type.
        HeContext.setPlatformType(PlatformType.HE);
        assertEquals("wx0000000000000001", PlatformType.HE.getWXShareAppId());
        assertEquals("wx0000000000000002", PlatformType.HE.getWXPaymentAppId());
        // A type with no WeChat ids returns null.
        assertNull(PlatformType.MI.getWXShareAppId());
    }
}
