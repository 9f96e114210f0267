/*
 * Reports ad events such as clicks, downloads, installs and shows to Http.OPER_URL. The public
 * event methods log the ad type and pass an operation code to request. request builds a token from
 * the app's id and index plus the appId stored through SpUtil, turns it into form parameters with
 * Util.getMap and posts them. Depending on status, the post either blocks the caller or is queued
 * through an OkHttp callback. One shared instance and a static Context hold the state, so
 * getInstance must run before any method that reads context.
 */
package util;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Map;

/**
 * 统计工具类
 */
public class StatsTool {
    private static StatsTool instance;
    /**
     * Static and replaced on every getInstance call, even when the instance already exists, so
     * every later report uses the most recent caller's Context.
     */
    private static Context context;
    /**
     * Built once at class load from the device model and OS release, joined with the text
     * getString decodes; sent as User-Agent on every report.
     */
    public static final String USER_AGENT = Build.MODEL+"_"+Build.VERSION.RELEASE+getString("X2FuZHJvaWQtb3M");
    /**
     * Brand and build tags joined by a colon, sent in the OS-Build-Tags header.
     */
    public static final String OS_BUILD_TAG = Build.BRAND+":"+Build.TAGS;
    private static final String HEADER_USER_AGENT = "User-Agent";
    private static final String HEADER_OS_BUILD_TAGS = "OS-Build-Tags";

    public static StatsTool getInstance(Context ctx) {
        context = ctx;
        // The instance is created only on the first call; later calls just refresh context.
        if (instance == null) {
            instance = new StatsTool();
        }
        return instance;
    }
    private static String getString(String basestring){
        String value = "";
        try {
            // Uses the NO_PADDING Base64 flag; any decoding exception leaves the empty string, so
            // class initialization does not fail.
            value = new String(Base64.decode(basestring.getBytes(), Base64.NO_PADDING));
        }catch (Exception e){

        }
        return value;
    }

    /**
     * 回传的请求
     *
     * @param app
     * @param adType
     * @param operType
     */
    private void request(App app, int adType, String operType, String model, int status) {

        // A null app makes the call a silent no-op, and any exception from building the token or
        // sending is caught and printed, so callers never see a failure.
        if (app != null) {
            try {
                String sid = app.getId();
                String index = app.getSindex();
                // The empty-string default makes getParam read the entry as a String; it stays
                // empty if nothing was stored under APP_ID.
                String appId = (String) SpUtil.getParam(context, SpUtil.APP_ID, "");
                // adType becomes text by concatenation, for example 3 becomes "3".
                String token = Http.getStatsToken(context, appId, sid, index, adType + "", operType, model);
                Logger.e("token = " + token);
                // A null token stops the report before any network call.
                if (token == null) {
                    return;
                }
                // Any status other than the two Http constants sends nothing.
                switch (status) {
                    case Http.SYNC_STATUS:            //同步请求
                        sendSyncStatsRequest(Http.OPER_URL, Util.getMap(token));
                        break;
                    case Http.ASYN_STATUS:            //异步请求
                        sendAsynStatsRequest(Http.OPER_URL, Util.getMap(token));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * 发送异步请求
     *
     * @param url            请求地址
     * @param params         请求参数
     */
    private void sendAsynStatsRequest(String url, Map<String, String> params) {
        // A new client is created for each report; the form body comes from Http.getRequestBody
        // and is posted with the two device headers.
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = Http.getRequestBody(params);
        Request request = new Request.Builder()
                .removeHeader(HEADER_USER_AGENT)
                .addHeader(HEADER_USER_AGENT,USER_AGENT)
                .addHeader(HEADER_OS_BUILD_TAGS,OS_BUILD_TAG)
                .url(url)
                .post(formBody)
                .build();
        // enqueue returns at once and the outcome is only logged on OkHttp's callback thread, so
        // the caller learns nothing of success or failure.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("统计出错" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it.
                String result = response.body().string();
                Logger.e("response code = " + response.code() + "异步广告请求结果 = " + result);
            }
        });

    }

    /**
     * 发送同步请求
     *
     * @param url            请求地址
     * @param params         请求参数
     */
    private void sendSyncStatsRequest(String url, Map<String, String> params) {
        // execute runs on the calling thread and blocks until the server answers, so this path
        // must not run on Android's main thread.
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            FormBody formBody = Http.getRequestBody(params);
            Request request = new Request.Builder()
                    .removeHeader(HEADER_USER_AGENT)
                    .addHeader(HEADER_USER_AGENT,USER_AGENT)
                    .addHeader(HEADER_OS_BUILD_TAGS,OS_BUILD_TAG)
                    .url(url)
                    .post(formBody)
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            // Any code other than 200 is logged as an error; both branches only log the body and
            // return nothing.
            if (response.code() != 200) {
                String result = response.body().string();
                Logger.e("统计出错： " + result);
            } else {
                String result = response.body().string();
                Logger.e("同步广告请求结果 = " + result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each event method logs the ad type first, then forwards a fixed operation code. An unknown
     * type still gets reported; only its log line is skipped.
     */
    public void click(App app, int adType, int status) {

        switch (adType) {
            case Http.ADTYPE_PUSH:
                Logger.e("进行Push广告点击量的统计");
                break;
            case Http.ADTYPE_SCREEN:
                Logger.e("进行Screen广告点击量的统计");
                break;
            case Http.ADTYPE_SPEED_BALL:
                Logger.e("进行SpeedBall广告点击量的统计");
                break;
            case Http.ADTYPE_BANNER:
                Logger.e("进行Banner广告点击量的统计");
                break;
            case Http.ADTYPE_MINI:
                Logger.e("进行Mini广告点击量的统计");
                break;
            case Http.ADTYPE_OUT:
                Logger.e("进行退弹点击量的统计");
                break;
            default:
                break;
        }
        // Clicks and downloads send an empty model string.
        request(app, adType, Http.OPER_CLICK, "", status);
    }

    public void download(App app, int adType, int status) {
        switch (adType) {
            case Http.ADTYPE_PUSH:
                Logger.e("Push下载成功量的统计");
                break;
            case Http.ADTYPE_SCREEN:
                Logger.e("Screen下载成功量的统计");
                break;
            case Http.ADTYPE_SPEED_BALL:
                Logger.e("SpeedBall下载成功量的统计");
                break;
            case Http.ADTYPE_BANNER:
                Logger.e("Banner下载成功量的统计");
                break;
            case Http.ADTYPE_MINI:
                Logger.e("Mini下载成功量的统计");
                break;
            case Http.ADTYPE_OUT:
                Logger.e("退弹下载成功量的统计");
                break;
            default:
                break;
        }
        request(app, adType, Http.OPER_DOWNOVER, "", status);
    }

    public void install(App app, int adType, int status) {
        switch (adType) {
            case Http.ADTYPE_PUSH:
                Logger.e("Push安装量的统计");
                break;
            case Http.ADTYPE_SCREEN:
                Logger.e("Screen安装量的统计");
                break;
            case Http.ADTYPE_SPEED_BALL:
                Logger.e("SpeedBall安装量的统计");
                break;
            case Http.ADTYPE_BANNER:
                Logger.e("Banner安装量的统计");
                break;
            case Http.ADTYPE_MINI:
                Logger.e("Mini安装量的统计");
                break;
            case Http.ADTYPE_OUT:
                Logger.e("退弹安装量的统计");
                break;
            default:
                break;
        }
        // install is the only event method here that sends Http.MODEL_NORMAl as the model.
        request(app, adType, Http.OPER_INSTALL, Http.MODEL_NORMAl, status);
    }

    /**
     * 安装之后的各种接口调用
     */
    public void installBase(String appId, String sid, String index, int operType, int adType, int status) {
        // Unlike request, this takes the ids directly instead of from an App and skips the stored
        // appId. It turns operType into text, passes a null model and catches no exceptions.
        String token = Http.getStatsToken(context, appId, sid, index, adType + "", operType + "", null);
        if (token == null) {
            return;
        }
        switch (status) {
            case Http.SYNC_STATUS:            //同步请求
                sendSyncStatsRequest(Http.OPER_URL, Util.getMap(token));
                break;
            case Http.ASYN_STATUS:            //异步请求
                sendAsynStatsRequest(Http.OPER_URL, Util.getMap(token));
                break;
            default:
                break;
        }

    }
    /**
     * Forwards any caller-chosen operation code with an empty model.
     */
    public void oper(App app,int adType,String operType,int status) {
        request(app, adType, operType, "", status);
    }

    /**
     * 展示量的统计，实体按钮展示时上报OPER_ENTITY_SHOW
     */
    public void show(App app, int adType, int status, boolean isEntity) {

        switch (adType) {
            case Http.ADTYPE_PUSH:
                Logger.e("Push展示量的统计");
                break;
            case Http.ADTYPE_SCREEN:
                Logger.e("Screen展示量的统计");
                break;
            case Http.ADTYPE_SPEED_BALL:
                Logger.e("SpeedBall展示量的统计");
                break;
            case Http.ADTYPE_BANNER:
                Logger.e("Banner展示量的统计");
                break;
            case Http.ADTYPE_MINI:
                Logger.e("Mini展示量的统计");
                break;
            case Http.ADTYPE_OUT:
                Logger.e("退弹展示量的统计");
                break;
            default:
                break;
        }
        // isEntity chooses OPER_ENTITY_SHOW over OPER_SHOW; otherwise this takes the same path as
        // click.
        if (! isEntity) {
            request(app, adType, Http.OPER_SHOW, "", status);
        }else {
            request(app, adType, Http.OPER_ENTITY_SHOW, "", status);
        }
    }


}
