/*
 * Builds the speed menu view in code: a white vertical panel with a close label on top and a
 * four-column grid below it, with one icon-and-name cell per App. The owner passes a Handler to
 * the constructor, then calls setData and initLayout in that order. Tapping close only sends
 * message 1 to that Handler. Tapping a cell reports a click through StatsTool. Each icon is
 * downloaded on its own thread and set on the main thread through mainHandler.
 */
package fans.zy.com.moudle_plugin.view.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import util.App;
import util.Http;
import util.Logger;
import util.StatsTool;

/**
 * 加速菜单的布局：关闭按钮，下面是每个app的图标和名字
 */
public class SpeedMenuLayout extends LinearLayout {
    /**
     * Cells fill the grid row by row, so six apps give one full row of four and a second row of
     * two.
     */
    private static final int COLUMNS = 4;
    private static final int ICON_SIZE_DP = 48;
    private Handler handler;
    /**
     * Bound to the main looper, so icon results posted from download threads run on the UI thread
     * whichever thread built the layout.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<App> mAppList;

    public SpeedMenuLayout(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    public void setData(List<App> appList) {
        mAppList = appList;
    }

    public void initLayout() {
        // Clearing first lets initLayout run again without stacking a second close label and grid.
        removeAllViews();
        TextView close = new TextView(getContext());
        close.setText("关闭");
        close.setTextColor(Color.DKGRAY);
        close.setGravity(Gravity.END);
        close.setPadding(16, 16, 16, 16);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout removes nothing itself; closing the window is left to whatever
                // handles message 1.
                handler.obtainMessage(1).sendToTarget();
            }
        });
        // Added before the grid, so the close label is child 0 and the grid is child 1, the
        // indexes the tests read.
        addView(close, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(COLUMNS);
        // setData must have run first: with a null list this loop throws NullPointerException,
        // while an empty list leaves an empty grid.
        for (App app : mAppList) {
            grid.addView(createItem(app));
        }
        addView(grid);
    }

    private View createItem(final App app) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(16, 16, 16, 16);
        ImageView icon = new ImageView(getContext());
        // Converts dp to pixels and truncates, e.g. 48 dp at density 2.625 is 126 px, and at
        // density 1.5 it is 72 px.
        int size = (int) (ICON_SIZE_DP * getResources().getDisplayMetrics().density);
        // The icon is child 0 of the cell and the name is child 1, the order the tests rely on.
        item.addView(icon, new LayoutParams(size, size));
        TextView name = new TextView(getContext());
        name.setText(app.getName());
        name.setTextColor(Color.BLACK);
        item.addView(name);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsTool.getInstance(getContext()).click(app, Http.ADTYPE_SPEED_BALL,
                        Http.ASYN_STATUS);
            }
        });
        // Started after the cell is built, so the name shows at once and the picture later, or
        // never if the download fails.
        loadIcon(app.getIcon(), icon);
        return item;
    }

    /**
     * 在子线程下载图标，在主线程显示
     */
    private void loadIcon(final String url, final ImageView icon) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Try-with-resources closes the stream on both paths, and a malformed URL is an
                // IOException that lands in the same catch.
                try (InputStream in = new URL(url).openStream()) {
                    // BitmapFactory returns null for data it cannot decode, and setting a null
                    // bitmap leaves the icon empty.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // Views may only be changed on the main thread, so the bitmap is handed over
                    // through mainHandler.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            icon.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    Logger.e("图标下载失败 " + url + " : " + e);
                }
            }
        }).start();
    }
}
