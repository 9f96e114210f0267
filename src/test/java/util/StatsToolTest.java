/*
 * Tests StatsTool against AdServerRule and decodes the token of each posted stat. setUp stores app
 * id host-7 and gives the App id 31 and sindex 4. The tests cover the request line and headers,
 * the oper each report sends, and reports with a null App or with no App at all.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsToolTest {
    @Rule
    public AdServerRule adServer = new AdServerRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private final App app = new App();
    private StatsTool stats;

    @Before
    public void setUp() {
        SpUtil.setParam(context, SpUtil.APP_ID, "host-7");
        app.setId("31");
        app.setSindex("4");
        stats = StatsTool.getInstance(context);
    }

    @Test
    public void aSyncShowIsPostedAtOnceWithItsTokenAndHeaders() throws Exception {
        // The permission and the device ID let the stat carry the IMEI checked below.
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        stats.show(app, Http.ADTYPE_BANNER, Http.SYNC_STATUS, false);
        // One request is already recorded when show returns, so a sync report is posted before the
        // call ends.
        assertEquals(1, adServer.server.getRequestCount());
        RecordedRequest request = adServer.nextPost();
        assertEquals("POST " + Http.OPER_URL + " HTTP/1.1", request.getRequestLine());
        assertEquals(StatsTool.USER_AGENT, request.getHeader("User-Agent"));
        assertEquals(StatsTool.OS_BUILD_TAG, request.getHeader("OS-Build-Tags"));
        JSONObject stat = AdServerRule.readStat(request);
        assertEquals("host-7", stat.getString("appid"));
        assertEquals("31", stat.getString("sid"));
        // The App id arrives as sid, and the string sindex 4 arrives as the number index 4.
        assertEquals(4, stat.getInt("index"));
        assertEquals("860000000000001", stat.getString("imei"));
        assertEquals(Http.GYSDKV, stat.getInt("gysdkv"));
        assertEquals(Http.ADTYPE_BANNER, stat.getInt("adtype"));
        assertEquals(1, stat.getInt("oper"));
        // With false as the last argument, show sends oper 1 and no model field.
        assertFalse(stat.has("model"));
        assertTrue(stat.has("time"));
    }

    @Test
    public void eachReportCarriesItsOperAndModel() throws Exception {
        stats.click(app, Http.ADTYPE_PUSH, Http.SYNC_STATUS);
        stats.download(app, Http.ADTYPE_PUSH, Http.SYNC_STATUS);
        stats.install(app, Http.ADTYPE_PUSH, Http.SYNC_STATUS);
        stats.show(app, Http.ADTYPE_PUSH, Http.SYNC_STATUS, true);
        stats.oper(app, Http.ADTYPE_PUSH, Http.OPER_ENTITY_LOOK, Http.SYNC_STATUS);
        // Sync posts arrive in call order, so the opers line up: click 2, download 3, install 4,
        // show with true 5 and entity look 6.
        int[] opers = {2, 3, 4, 5, 6};
        for (int oper : opers) {
            JSONObject stat = adServer.nextStat();
            assertEquals(oper, stat.getInt("oper"));
            // Only install carries model, as the string 0.
            assertEquals(oper == 4 ? "0" : null, stat.optString("model", null));
        }
    }

    @Test
    public void installBaseReportsWithoutAnAppAndANullAppSendsNothing() throws Exception {
        stats.show(null, Http.ADTYPE_PUSH, Http.SYNC_STATUS, false);
        // A null App posts nothing at all.
        assertEquals(0, adServer.server.getRequestCount());
        // installBase takes the app id directly and sends no sid or index.
        stats.installBase("host-9", "", "", 1, Http.ADTYPE_SCREEN, Http.ASYN_STATUS);
        JSONObject stat = adServer.nextStat();
        assertEquals("host-9", stat.getString("appid"));
        assertFalse(stat.has("sid") || stat.has("index"));
        assertEquals(Http.ADTYPE_SCREEN, stat.getInt("adtype"));
    }
}
