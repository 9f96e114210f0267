/*
 * Computes the path of a hidden folder under external storage once, when the class loads.
 */
package util;

import android.os.Environment;

public class Tool {
    //广告数据所在的共享存储目录
    public static final String APP_INFO_PATH =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/.appinfo";
}
