/*
 * Runs the speed menu end to end inside Robolectric. It stores an app id, writes three sample apps
 * into the package's .speed data file, and calls SpeedMenu.initData with a handler that prints
 * each message. It then finds the shown window through the shadow window manager, waits for the
 * background icon downloads, and prints each cell's name and whether its icon arrived.
 */
package fans.zy.com.moudle_plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import fans.zy.com.moudle_plugin.view.SpeedMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import util.SpUtil;
import util.Tool;

/**
 * The example start: does a host's part for the speed menu, with Robolectric as the Android host and
 * the ad server reached through the JVM's proxy setting (stubs/AdServer.java, see README).
 * Run: mvn -q test -Dtest=SpeedMenuExample -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8089
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedMenuExample {
    /**
     * Each entry gives its id and index under different keys: id, sid or aid, and sindex, index or
     * lsindex.
     */
    private static final String SAMPLE_APPS = "["
            + "{\"id\":\"101\",\"name\":\"Speed Cleaner\",\"icon\":\"http://www.adserver.example/icon1.png\",\"sindex\":\"1\"},"
            + "{\"sid\":\"102\",\"name\":\"Green Notes\",\"icon\":\"http://www.adserver.example/icon2.png\",\"index\":\"2\"},"
            + "{\"aid\":\"103\",\"name\":\"Blue Player\",\"icon\":\"http://www.adserver.example/icon3.png\",\"lsindex\":\"3\"}]";

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SpUtil.setParam(context, SpUtil.APP_ID, "example-host");
        File dir = new File(Tool.APP_INFO_PATH);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, context.getPackageName() + ".speed"))) {
            out.write(SAMPLE_APPS.getBytes(StandardCharsets.UTF_8));
        }
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                System.out.println("host handler got message " + msg.what);
            }
        };
        new SpeedMenu(context, handler).initData();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        // Runs the messages already posted to the main looper before the windows are checked.
        ShadowLooper.idleMainLooper();
        // An empty list means initData showed no window, which the tests expect when the saved
        // data is unusable.
        if (windows.isEmpty()) {
            System.out.println("no speed menu window shown");
            return;
        }
        // Child 0 of the menu layout is the close label and child 1 is the grid of app cells.
        ViewGroup grid = (ViewGroup) ((ViewGroup) windows.get(0)).getChildAt(1);
        // Polls up to 100 times at 100 ms, about 10 s in all, idling the main looper each time so
        // posted setImageBitmap calls run; it stops early once every cell has a drawable.
        for (int tries = 0; tries < 100 && iconsLoaded(grid) < grid.getChildCount(); tries++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) grid.getChildAt(i);
            // Child 0 of a cell is the icon and child 1 is the name.
            boolean icon = ((ImageView) item.getChildAt(0)).getDrawable() != null;
            System.out.println("speed menu shows: " + ((TextView) item.getChildAt(1)).getText()
                    + (icon ? " (icon loaded)" : " (no icon)"));
        }
    }

    /**
     * Counts the cells whose icon already has a drawable, meaning the download finished and its
     * bitmap was applied.
     */
    private static int iconsLoaded(ViewGroup grid) {
        int loaded = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0)).getDrawable() != null) {
                loaded++;
            }
        }
        return loaded;
    }
}
