/*
 * Checks SpeedMenu and its layout under Robolectric, with AdServerRule answering icon downloads
 * and stat posts. Each test writes the package's .speed data file, runs initData, and reads the
 * shown window from the shadow window manager. It then checks the grid, the icons, the posted
 * stats and the messages recorded by the caller's handler.
 */
package fans.zy.com.moudle_plugin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import fans.zy.com.moudle_plugin.view.layout.SpeedMenuLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import util.AdServerRule;
import util.Http;
import util.SpUtil;
import util.Tool;

@RunWith(RobolectricTestRunner.class)
public class SpeedMenuTest {
    /**
     * Two apps whose id and index use different keys; the click test expects the second app to
     * report sid 12 and index 2.
     */
    private static final String APPS = "["
            + "{\"sid\":\"11\",\"name\":\"Alpha\",\"icon\":\"http://www.adserver.example/a.png\",\"lsindex\":\"1\"},"
            + "{\"id\":\"12\",\"name\":\"Beta\",\"icon\":\"http://www.adserver.example/b.png\",\"index\":\"2\"}]";

    @Rule
    public AdServerRule adServer = new AdServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled on the main looper by caller, so the tests idle the main looper before reading it.
     */
    private final List<Integer> messages = new ArrayList<>();
    private final Handler caller = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };

    @Test
    public void showsTheSavedAppsWithTheirIconsAndReportsTheShow() throws Exception {
        SpUtil.setParam(context, SpUtil.APP_ID, "host-7");
        save(APPS);
        new SpeedMenu(context, caller).initData();

        // Child 1 of the layout is the grid; child 0 is the close label.
        ViewGroup grid = (ViewGroup) shownLayout().getChildAt(1);
        assertEquals(2, grid.getChildCount());
        for (int i = 0; i < 2; i++) {
            ViewGroup item = (ViewGroup) grid.getChildAt(i);
            assertEquals(Arrays.asList("Alpha", "Beta").get(i), ((TextView) item.getChildAt(1)).getText().toString());
            ImageView icon = (ImageView) item.getChildAt(0);
            // Icons arrive from background threads, so this polls up to 50 times at 100 ms, about
            // 5 s per icon, idling the main looper so the posted bitmap is applied.
            for (int tries = 0; tries < 50 && icon.getDrawable() == null; tries++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("icon " + i + " not loaded", icon.getDrawable());
        }
        // The first posted stat is the show report, with oper 1 and the speed-ball ad type;
        // nextStat skips the icon GETs.
        JSONObject stat = adServer.nextStat();
        assertEquals("host-7", stat.getString("appid"));
        assertEquals(1, stat.getInt("oper"));
        assertEquals(Http.ADTYPE_SPEED_BALL, stat.getInt("adtype"));
        assertEquals(Http.GYSDKV, stat.getInt("gysdkv"));
    }

    @Test
    public void fallsBackWhenThereIsNoUsableData() throws Exception {
        // Deleting the file first makes the null case run with no file at all; each later case
        // overwrites the file.
        new File(Tool.APP_INFO_PATH, context.getPackageName() + ".speed").delete();
        // Four kinds of unusable data: no file, an empty file, an empty array and malformed JSON.
        for (String data : new String[]{null, "", "[]", "{not json"}) {
            if (data != null) {
                save(data);
            }
            messages.clear();
            new SpeedMenu(context, caller).initData();
            shadowOf(Looper.getMainLooper()).idle();
            // Every case must produce exactly one message, 2, and no window.
            assertEquals("data " + data, Arrays.asList(2), messages);
            assertTrue(windowViews().isEmpty());
        }
    }

    @Test
    public void theCloseControlRemovesTheWindowAndTellsTheCaller() throws Exception {
        save(APPS);
        new SpeedMenu(context, caller).initData();
        // Child 0 is the close label, and clicking it sends message 1 to caller.
        shownLayout().getChildAt(0).performClick();
        // Idling delivers message 1 to caller before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windowViews().isEmpty());
        assertEquals(Arrays.asList(1), messages);
    }

    @Test
    public void tappingAnAppReportsItsClick() throws Exception {
        save(APPS);
        new SpeedMenu(context, caller).initData();
        // nextStat waits for the show report, so the next stat read is the click.
        adServer.nextStat(); // the show
        ((ViewGroup) shownLayout().getChildAt(1)).getChildAt(1).performClick();
        // The second cell is Beta, whose data carries id 12 and index 2, so its click stat reports
        // oper 2 with those values.
        JSONObject stat = adServer.nextStat();
        assertEquals(2, stat.getInt("oper"));
        assertEquals("12", stat.getString("sid"));
        assertEquals(2, stat.getInt("index"));
    }

    private SpeedMenuLayout shownLayout() {
        List<View> views = windowViews();
        // Exactly one window must be shown, and it must be the menu layout.
        assertEquals(1, views.size());
        return (SpeedMenuLayout) views.get(0);
    }

    private List<View> windowViews() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns the views that Robolectric's window manager has added and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private void save(String data) throws Exception {
        File dir = new File(Tool.APP_INFO_PATH);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, context.getPackageName() + ".speed"))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }
}
