/*
 * Tests the Http helpers under Robolectric. One test posts a form to AdServerRule and checks the
 * callback, the body and the headers. The others set networks, Wi-Fi info and roaming through
 * shadows and check the network queries. Every network comes from network(), so all of them are
 * CONNECTED and differ only in type, subtype and the available flag.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import http.RequestCallback;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    @Rule
    public AdServerRule adServer = new AdServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One shadow per test instance, changed before each Http call that reads it.
     */
    private final ShadowConnectivityManager connectivity =
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

    @Test
    public void postHandsTheAnswerToTheCallersCallback() throws Exception {
        final String[] answer = new String[1];
        // post answers on another thread, so the latch waits up to 5 s for either callback; a
        // failure also counts down, and then the answer stays null and the ok assertion fails.
        final CountDownLatch done = new CountDownLatch(1);
        Http.post(Http.LOAD_URL, Collections.singletonMap("appid", "host 7"), new RequestCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                answer[0] = response.body().string();
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // ok is the body AdServerRule returns to every POST.
        assertEquals("ok", answer[0]);
        RecordedRequest request = adServer.nextPost();
        // Through an HTTP proxy the request line carries the absolute URL, so it equals the whole
        // of LOAD_URL.
        assertEquals("POST " + Http.LOAD_URL + " HTTP/1.1", request.getRequestLine());
        // Form encoding turns the space in host 7 into %20.
        assertEquals("appid=host%207", request.getBody().readUtf8());
        assertEquals(Http.USER_AGENT, request.getHeader("User-Agent"));
        assertEquals(Http.OS_BUILD_TAG, request.getHeader("OS-Build-Tags"));
    }

    @Test
    public void apnTypeTellsNoneWifiUmtsAndOtherMobile() {
        // No active network gives 0, Wi-Fi gives 1, mobile UMTS gives 2 and a roaming mobile
        // network gives 3.
        connectivity.setActiveNetworkInfo(null);
        assertEquals(0, Http.getAPNType(context));
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, true));
        assertEquals(1, Http.getAPNType(context));
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true));
        assertEquals(2, Http.getAPNType(context));
        // Roaming stays on for the rest of the test, so the LTE case below also runs while
        // roaming.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        assertEquals(3, Http.getAPNType(context));
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
        assertEquals(3, Http.getAPNType(context));
    }

    @Test
    public void aCmccWifiCountsAsNoNetwork() {
        // A fresh WifiInfo is set on the shadow Wi-Fi manager, and the test then changes only its
        // SSID.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, true));
        shadowOf(wifiInfo).setSSID("home");
        assertTrue(Http.hasNetwork(context));
        // With the same active Wi-Fi network, this one SSID alone turns hasNetwork to false.
        shadowOf(wifiInfo).setSSID("CMCC");
        assertFalse(Http.hasNetwork(context));
        // No active network at all also gives false.
        connectivity.setActiveNetworkInfo(null);
        assertFalse(Http.hasNetwork(context));
    }

    @Test
    public void connectionChecksReadTheirNetworks() {
        // Wi-Fi is registered as unavailable and mobile as available, while the active network is
        // a mobile one.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, 0, false));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, 0, true));
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, 0, true));
        assertTrue(Http.isMobileConnected(context));
        assertFalse(Http.isWifiConnected(context));
        assertTrue(Http.isNetWorkConnected(context));
        // The active network is the same mobile type but unavailable, so isNetWorkConnected turns
        // false.
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, 0, false));
        assertFalse(Http.isNetWorkConnected(context));
    }

    private static NetworkInfo network(int type, int subType, boolean available) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, available,
                NetworkInfo.State.CONNECTED);
    }
}
