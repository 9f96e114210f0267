/*
 * Stores, reads back and removes one value of each type that SpUtil keeps, keying each by its
 * class name, and checks that a Double is not kept.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachTypeIsKeptReadBackAndRemoved() {
        // Pairs of stored value and default, for String, Integer, Boolean, Float and Long.
        Object[][] values = {{"text", "default"}, {7, 0}, {true, false}, {1.5f, 0f}, {9L, 0L}};
        for (Object[] value : values) {
            String key = value[0].getClass().getSimpleName();
            SpUtil.setParam(context, key, value[0]);
            assertEquals(value[0], SpUtil.getParam(context, key, value[1]));
            SpUtil.removeData(context, key);
            assertEquals(value[1], SpUtil.getParam(context, key, value[1]));
        }
        SpUtil.setParam(context, "double", 2.5d);
        // Reading with a Double default gives null even right after a Double was set.
        assertNull(SpUtil.getParam(context, "double", 0d));
    }
}
