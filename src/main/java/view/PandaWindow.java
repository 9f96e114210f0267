/*
 * Holds one View and a WindowManager.LayoutParams that the setters fill in, and shows or hides
 * that view as a window above other apps. The view and params are set before show, and hide
 * removes the same view that show added.
 */
package view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 悬浮窗：把一个View加到WindowManager上，显示在其他应用之上
 */
public class PandaWindow {
    private WindowManager windowManager;
    private WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private View view;

    public PandaWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From Android O on, windows over other apps must use TYPE_APPLICATION_OVERLAY; earlier
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
    }

    public void setFocusable(boolean focusable) {
        if (focusable) {
            // Only the not-focusable bit changes here, but setFlags overwrites every flag, so a
            // later setFlags call undoes this setting.
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
    }

    public void setFormat(int format) {
        params.format = format;
    }

    public void setFlags(int flags) {
        params.flags = flags;
    }

    public void setDimAmount(float dimAmount) {
        params.dimAmount = dimAmount;
    }

    public void setWidth(int width) {
        params.width = width;
    }

    public void setHeight(int height) {
        params.height = height;
    }

    /**
     * This method and setGravity write the same field, so whichever runs last wins.
     */
    public void setLayout_gravity(int gravity) {
        params.gravity = gravity;
    }

    public void setGravity(int gravity) {
        params.gravity = gravity;
    }

    public void setOrientation(int orientation) {
        params.screenOrientation = orientation;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void show() {
        windowManager.addView(view, params);
    }

    public void hide() {
        windowManager.removeView(view);
    }
}
