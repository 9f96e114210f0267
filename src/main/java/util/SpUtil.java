/*
 * Stores and reads single key-value settings in one private SharedPreferences file, choosing the
 * typed put or get call from the runtime class of the value passed in. setParam and removeData
 * write with commit. getParam takes its type from the default value, so a caller must pass a
 * default of the same boxed type that was written. The public key constants name the entries other
 * code keeps here.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    /**
     * Every method opens this same file, so all keys share one namespace.
     */
    private static final String FILE_NAME = "share_date";               //sp文件名字
    public static final String SCR = "isScreening";
    public static final String SPE = "speed_ball_isShowing";
    public static final String EXIT = "isExitShowing";
    public static final String UNINSTALL = "uninstalled_hint_show";
    public static final String APP_ID = "appId";
    public static final String OUT_PUSH = "OUT_PUSH";
    public static final String IS_OUT_SCREEN = "OUT_SCREEN";
    /**
     * 写入参数到sp的配置文件中
     *
     * @param context 当前的应用上下文
     * @param key     参数名
     * @param object  参数值
     */
    public static void setParam(Context context, String key, Object object) {
        // The simple class name of the boxed value picks the branch: an int argument autoboxes to
        // Integer and goes to putInt. A null object throws NullPointerException here, and any
        // other type, such as Double, matches no branch, so the commit writes nothing.
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        //根据不同的参数类型，设置sp配置文件
        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }
        // commit blocks until the write finishes, so a getParam straight after sees the new value.
        editor.commit();
    }

    /**
     * 从sp配置文件中读取参数
     *
     * @param context 当前的应用上下文
     * @param key     参数名
     * @param object  默认值
     * @return 获取到的参数
     */
    public static Object getParam(Context context, String key, Object object) {
        // The default's class decides the getter: passing "" reads a String and passing 0 reads an
        // int. If the stored entry has a different type, the SharedPreferences getter throws
        // ClassCastException.
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        //根据不同的参数类型，读取sp配置文件
        if ("String".equals(type)) {
            return sp.getString(key, (String) object);
        } else if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) object);
        }
        // Reached only for types outside the five handled ones; the default itself is not returned
        // in that case.
        return null;
    }
    /**
     * 删除某条数据
     * @param context 当前的应用上下文
     * @param key     参数名
     */
    public static void removeData(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }
}
