/*
 * Reads a stored ad list for the host package, builds a menu layout from it, shows that layout in
 * a dimmed, centered overlay window and then reports a display stat. The chain is initData, then
 * initMenuLayout, then initWindow, then initEnd. Empty data or an exception along the way ends in
 * hideSpeedball, which hides the window and sends what 2 to the outer handler. The layout posts to
 * mHandler: what 0 rebuilds the menu, and what 1 closes the window and sends what 1 outward.
 */
package fans.zy.com.moudle_plugin.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import util.StatsTool;
import fans.zy.com.moudle_plugin.view.layout.SpeedMenuLayout;

import java.util.List;

import util.App;
import util.FileUtil;
import util.GsonUtil;
import util.Http;
import util.Logger;
import util.SpUtil;
import util.Tool;

import view.PandaWindow;

public class SpeedMenu {
    private Context context;
    private Handler handler;
    private PandaWindow pw;
    private SpeedMenuLayout speedLayout;

    private List<App> mAppList;

    /**
     * The outer handler gets what 1 when the menu is closed and what 2 when it cannot be shown.
     */
    public SpeedMenu(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }



    /**
     * 关闭窗口并通知 handler
     */
    private void closeButton() {
        try {
            if (pw != null) {
                pw.hide();
                pw = null;
            }
            if (handler != null) {
                // what 1 marks a normal close, so the owner can tell it apart from the what 2
                // failure signal.
                Message msg = handler.obtainMessage(1);
                msg.sendToTarget();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 因为某种原因Speedball不能用
     */
    private void hideSpeedball() {
        try {
            if (pw != null) {
                pw.hide();
                pw = null;
            }
            if (handler != null) {
                Message msg = handler.obtainMessage(2);
                msg.sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initData() {
        try {
            // Loads the ad data saved under the app info path with the .speed suffix, keyed by
            // this host's package name.
            String data = FileUtil.getData(Tool.APP_INFO_PATH, ".speed",
                    context.getPackageName());
            Logger.e("data = " + data);
            if (TextUtils.isEmpty(data)) {
                //没有广告数据
                hideSpeedball();
                return;
            }
            // If transForApp returns null, the size call in the log below throws and the outer
            // catch hides the ball, so a null list and an empty list both end in hideSpeedball.
            mAppList = GsonUtil.transForApp(data);
            Logger.e("list的长度 =" + mAppList.size());
            if (mAppList == null || mAppList.size() <= 0) {
                hideSpeedball();
                return;
            }
            initMenuLayout();
        } catch (Exception e) {
            hideSpeedball();
            e.printStackTrace();
        }
    }



    /**
     * 上报展示统计
     */
    public void initEnd() {
        // An empty appId is used when none is stored.
        String appId = (String) SpUtil.getParam(context, SpUtil.APP_ID, "");
        Logger.e("appId = " + appId);

        StatsTool.getInstance(context).installBase(appId, "", "", 1, Http.ADTYPE_SPEED_BALL,
                Http.ASYN_STATUS);
    }

    //加载每一个app图标
    public void initMenuLayout() {
        try {
            // Each call, including each what 0 from the layout, builds a fresh layout and then a
            // fresh window.
            speedLayout = new SpeedMenuLayout(context, mHandler);
            speedLayout.setData(mAppList);
            speedLayout.initLayout();
            initWindow();
        } catch (Exception e) {
            hideSpeedball();
            e.printStackTrace();
        }
    }

    /**
     * 初始化window
     */
    public void initWindow() {
        try {
            pw = new PandaWindow(context);
            // From KitKat on only focus is requested; older releases instead get a transparent
            // format and flags for in-screen layout, dim behind and alternate input focus.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                pw.setFocusable(true);// 获取焦点
            } else {
                pw.setFormat(PixelFormat.TRANSPARENT);
                pw.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            pw.setDimAmount(0.5f);
            pw.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            pw.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            pw.setLayout_gravity(Gravity.CENTER);
            pw.setGravity(Gravity.CENTER);
            pw.setOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            pw.setView(speedLayout);
            pw.show();
            // The stat is sent only after show returns, so a failed show reports nothing.
            initEnd();
        } catch (Exception e) {
            hideSpeedball();
            e.printStackTrace();
        }
    }

    /**
     * Built at field init, so it binds to the looper of the thread that constructs SpeedMenu.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://正常流程，有数据，显示Speed悬浮图标
                    initMenuLayout();
                    break;
                case 1://关闭窗口
                    closeButton();
                    break;
            }
        }
    };
}
