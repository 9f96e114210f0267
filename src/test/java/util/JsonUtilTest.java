/*
 * Checks the JsonUtil converters. A map becomes a JSON object as is, strTransForJson adds the app
 * id, SDK version and ad type, and EntityTransForJson renames the fields of an App parsed by
 * GsonUtil.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mapsStatsAndAppsBecomeJson() throws Exception {
        assertEquals("{\"appid\":\"a1\"}", JsonUtil.mapTransForJson(Collections.singletonMap("appid", "a1")).toString());

        JSONObject stats = JsonUtil.strTransForJson(context, "s1", Http.ADTYPE_MINI);
        assertEquals("s1", stats.getString("appid"));
        // Both values are stored as strings, so get returns "41" and "5" rather than numbers.
        assertEquals("41", stats.get("gysdkv"));
        assertEquals("5", stats.get("adtype"));

        // Each key comes out under another name: aid as id, link as apk, spck as pck, wareindex as
        // sindex, advsoft as type, banimg as img and info1 as info.
        App app = GsonUtil.transForApp("[{\"aid\":\"21\",\"link\":\"http://a/x.apk\",\"spck\":\"com.x\","
                + "\"wareindex\":\"3\",\"advsoft\":2,\"banimg\":\"i.png\",\"info1\":\"about\"}]").get(0);
        JSONObject entity = JsonUtil.EntityTransForJson(app);
        assertEquals("21", entity.getString("id"));
        assertEquals("http://a/x.apk", entity.getString("apk"));
        assertEquals("com.x", entity.getString("pck"));
        assertEquals("3", entity.getString("sindex"));
        assertEquals(2, entity.getInt("type"));
        assertEquals("i.png", entity.getString("img"));
        assertEquals("about", entity.getString("info"));
        // A null App gives null rather than an empty object.
        assertNull(JsonUtil.EntityTransForJson(null));
    }
}
