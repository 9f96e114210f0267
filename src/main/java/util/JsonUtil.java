/*
 * Builds JSON objects for the ad server: a copy of a string map, a stats payload whose optional
 * fields are added only when non-empty, a short payload with numbers as strings, and one ad entry.
 * Device identifiers come from PhoneUtil. The stats and short payloads both carry gysdkv and the
 * current epoch millis as a string. Http.getStatsToken turns the stats payload into its token.
 */
package util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static JSONObject mapTransForJson(Map<String, String> paramMap) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (String key : paramMap.keySet()) {
            jsonObject.put(key, paramMap.get(key));
        }
        return jsonObject;
    }

    /**
     * index, adtype and oper are parsed to int, so a non-numeric value throws
     * NumberFormatException to the caller. Example: sindex 3 becomes index 3 as a number, while
     * model stays a string.
     */
    public static JSONObject statsTansForJson(Context context, String appId, String sid,
                                              String sindex, String adType, String oper,
                                              String model)
            throws JSONException {
        JSONObject jsonObject = new JSONObject();
        String imei = PhoneUtil.getIMEi(context);
        String imsi = PhoneUtil.getIMSI(context);
        String mac = PhoneUtil.getMAC(context);
        //appid
        if (!TextUtils.isEmpty(appId)) {
            jsonObject.put("appid", appId);
        }
        //sid
        if (!TextUtils.isEmpty(sid)) {
            jsonObject.put("sid", sid);
        }
        //index
        if (!TextUtils.isEmpty(sindex)) {
            jsonObject.put("index", Integer.parseInt(sindex));
        }
        //imei
        if (!TextUtils.isEmpty(imei)) {
            jsonObject.put("imei", imei);
        }
        //imsi
        if (!TextUtils.isEmpty(imsi)) {
            jsonObject.put("imsi", imsi);
        }
        //mac
        if (!TextUtils.isEmpty(mac)) {
            jsonObject.put("mac", mac);
        }
        //gysdkv
        jsonObject.put("gysdkv", Http.GYSDKV);
        //adtype
        if (!TextUtils.isEmpty(adType)) {
            jsonObject.put("adtype", Integer.parseInt(adType));
        }
        if (!TextUtils.isEmpty(oper)) {
            jsonObject.put("oper", Integer.parseInt(oper));
        }
        if (!TextUtils.isEmpty(model)) {
            jsonObject.put("model", model);
        }
        //time
        jsonObject.put("time", System.currentTimeMillis() + "");
        return jsonObject;
    }

    /**
     * sid is stored under appid. Identifiers are put without an emptiness check, and a null value
     * removes the key rather than storing null.
     */
    public static JSONObject strTransForJson(Context context, String sid, int adType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", sid);
            jsonObject.put("imei", PhoneUtil.getIMEi(context));
            jsonObject.put("imsi", PhoneUtil.getIMSI(context));
            jsonObject.put("mac", PhoneUtil.getMAC(context));
            jsonObject.put("gysdkv", Http.GYSDKV + "");
            jsonObject.put("adtype", adType + "");
            jsonObject.put("time", System.currentTimeMillis() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 转换实体为json
     *
     * @param app
     * @return
     */

    public static JSONObject EntityTransForJson(App app) throws JSONException {
        // Returns null for a null app. If a put throws, the empty catch returns the object holding
        // only the keys added so far, and a null img leaves the img key out.
        JSONObject jsonObject = null;
        if (app != null) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("apk", app.getApk());
                jsonObject.put("id", app.getId());
                jsonObject.put("type", app.getType());
                jsonObject.put("sindex", app.getSindex());
                jsonObject.put("pck", app.getPck());
                jsonObject.put("title", app.getTitle());
                jsonObject.put("icon", app.getIcon());
                jsonObject.put("name", app.getName());
                jsonObject.put("info", app.getInfo());
                jsonObject.put("img", app.getImg());
                jsonObject.put("adType", app.getAdType());
            } catch (Exception e) {
            }
        }
        return jsonObject;
    }
}
