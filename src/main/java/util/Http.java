/*
 * Holds the ad server endpoints, ad type codes and operation codes, plus one shared OkHttp client
 * built in a static block. Every request through that client has its User-Agent replaced by device
 * model, Android release and a decoded suffix, and gains a header of brand and build tags. The
 * client uses 10-second connect, write and read timeouts. post sends form fields asynchronously,
 * getStatsToken turns a JsonUtil stats payload into a token, and the network helpers read
 * ConnectivityManager state.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import http.RequestCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Http {
    public static final String APP_INFO = "APP_INFO";
    public static final String MODEL_RECOMMEND = "1";
    public static final String MODEL_NORMAl = "0";
    public static final String TESTMODE_TRUE = "1";
    public static final int SYNC_STATUS = 0;
    public static final int ASYN_STATUS = 1;
    public static final String LOAD_URL = "http://www.adserver.example/pservers/load?";
    public static final String OPER_URL = "http://www.adserver.example/pservers/oper?";
    public static final String OPER_SWITCHER_URL = "http://www.adserver.example/pservers/loadip?";
    public static final int GYSDKV = 41;
    public static final boolean isTestMode = false;
    public static String ADTYPE = "ADTYPE";
    private static final String HEADER_USER_AGENT = "User-Agent";
    private static final String HEADER_OS_BUILD_TAGS = "OS-Build-Tags";
    /**
     * Static initializers run in source order, so this value exists before the static block below
     * builds the client whose interceptor reads it.
     */
    public static final String USER_AGENT = Build.MODEL + "_" + Build.VERSION.RELEASE + getString
            ("X2FuZHJvaWQtb3M");
    public static final String OS_BUILD_TAG = Build.BRAND + ":" + Build.TAGS;
    /**
     * Assigned only in the static block; post uses it for every call.
     */
    private static OkHttpClient mClient = null;
    public static final String ACTION_OPEN_WEB = ".ACTION_OPEN_WEB";
    public static final String ACTION_START_TIMER = ".ACTION_START_TIMER";
    public static final String ACTION_SPEED_SHOW = ".ACTION_SPEED_SHOW";
    public static final String ACTION_PUSH_SHOW = ".ACTION_PUSH_SHOW";
    public static final String ACTION_SCREEN_ALERT = ".ACTION_SCREEN_ALERT";
    public static final String ACTION_PUSH_DOWNLOAD = ".ACTION_PUSH_DOWNLOAD";
    public static final String ACTION_BANNER_SHOW = ".ACTION_BANNER_SHOW";
    public static final String ACTION_SCREEN_SHOW = ".ACTION_SCREEN_SHOW";
    public static final String OPER_SHOW = "1";
    public static final String OPER_CLICK = "2";
    public static final String OPER_DOWNOVER = "3";
    public static final String OPER_INSTALL = "4";
    public static final String OPER_ENTITY_SHOW = "5";
    public static final String OPER_ENTITY_LOOK = "6";
    public static final int ADTYPE_SCREEN_ALERT = 0;
    public static final int ADTYPE_PUSH = 1;
    public static final int ADTYPE_SCREEN = 2;
    public static final int ADTYPE_SPEED_BALL = 3;
    public static final int ADTYPE_BANNER = 4;
    public static final int ADTYPE_MINI = 5;
    public static final int ADTYPE_OUT = 6;
    /**
     * These position codes are plain static fields, so any code can reassign them, unlike the
     * final constants above.
     */
    public static int INSIDE_POSITION = 1;
    public static int OUTSIDE_POSITION = 2;
    public static int NO_POSITION = 0;
    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Removing first makes the fixed value replace a caller-set User-Agent instead of
                // adding a second one.
                request = request.newBuilder().removeHeader(HEADER_USER_AGENT)
                        .addHeader(HEADER_USER_AGENT, USER_AGENT)
                        .addHeader(HEADER_OS_BUILD_TAGS, OS_BUILD_TAG).build();
                return chain.proceed(request);
            }
        });
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        mClient = builder.build();
    }

    /**
     * Decodes with NO_PADDING using the platform default charset; any failure yields an empty
     * string, and the user agent then ends right after the release.
     */
    private static String getString(String basestring) {
        String result = "";
        try {
            result = new String(Base64.decode(basestring.getBytes(), Base64.NO_PADDING));
        } catch (Exception e) {
        }
        return result;
    }
    /**
     * 返回当前网络状态
     *
     * @param context
     * @return
     */
    public static int getAPNType(Context context) {
        // Returns 0 with no active network, 1 for Wi-Fi, 2 for mobile on UMTS while not roaming, 3
        // for any other mobile, and 0 for other types. Example: a roaming UMTS link gives 3.
        int netType = 0;
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS
                    && !((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .isNetworkRoaming()) {
                netType = 2;
            } else {
                netType = 3;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        }
        return netType;
    }

    /**
     * Each map entry becomes one form field, in the map's key iteration order.
     */
    public static FormBody getRequestBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
        return builder.build();
    }

    /**
     * Returns null when JSON building throws JSONException; a non-numeric sindex, adType or oper
     * throws NumberFormatException, which propagates to the caller.
     */
    public static String getStatsToken(Context context, String appId, String sid, String sindex,
                                       String adType,
                                       String oper, String model) {
        try {
            JSONObject object = JsonUtil.statsTansForJson(context, appId,
                    sid, sindex, adType, oper, model);
            Logger.e("安装jsonObjet = " + object);
            // The same random string goes both into key derivation and into getTokenValue
            // alongside the key.
            String randomStr = Util.getRandomStr(10);
            String key = Util.getKeyValue(randomStr);
            return Util.getTokenValue(key, object.toString(), randomStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断网络是否可用（CMCC WiFi 视为不可用）
     *
     * @param context
     * @return
     */
    public static boolean hasNetwork(Context context) {
        // True only when the active network is CONNECTED; on Wi-Fi, one specific SSID counts as
        // unavailable. Any exception, such as a missing permission, gives false.
        boolean available = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo info = connMgr.getActiveNetworkInfo();
                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                    available = true;
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context
                                .WIFI_SERVICE);
                        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                        String ssid = wifiInfo.getSSID();
                        if ("CMCC".equals(ssid) || "\"CMCC\"".equals(ssid)) {
                            //是移动WIFI，不能用（Android 4.2起SSID带引号）
                            available = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            available = false;
        }
        return available;
    }

    /**
     * 移动网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isMobileConnected(Context context) {
        // Checks only whether the mobile network is available, not whether it is connected or
        // active; a null context gives false.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobileNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null) {
                return mMobileNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 判断网络是否已连接
     *
     * @param context
     * @return
     */
    public static boolean isNetWorkConnected(Context context) {
        // Needs the active network to be both available and in the CONNECTED state.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable() && mNetworkInfo
                    .getState() == NetworkInfo.State.CONNECTED
                    ) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是wifi连接
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        // Reports whether Wi-Fi is available, not whether it is the active connection; a null
        // context gives false.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Builds the same form body as getRequestBody and enqueues it, so the callback runs on an
     * OkHttp worker thread. Errors raised before enqueue, such as a malformed URL, are only
     * printed and the callback is never called.
     */
    public static void post(String url, Map<String, String> paramMap, RequestCallback
            callback) {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : paramMap.keySet()) {
                builder.add(key, paramMap.get(key));
            }
            FormBody body = builder.build();
            Request request = new Request.Builder().url(url).post(body).build();
            mClient.newCall(request).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
