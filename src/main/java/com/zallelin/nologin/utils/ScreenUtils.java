package com.zallelin.nologin.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen size and unit helpers, and screenshots saved as PNG files for sharing.
 */
public class ScreenUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Height of the status bar in pixels, 0 if the system does not define it. */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Saves the window content below the status bar; returns the file path. */
    public static String snapShotWithoutStatusBar(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap full = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(full));
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int top = Math.min(frame.top, full.getHeight() - 1);
        Bitmap shot = Bitmap.createBitmap(full, 0, top, full.getWidth(), full.getHeight() - top);
        return save(activity, shot, "screenshot.png");
    }

    /** Saves the whole scroll content, also the part out of view; returns the file path. */
    public static String getBitmapByView(ScrollView scrollView) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xffffffff);
        scrollView.draw(canvas);
        return save(scrollView.getContext(), bitmap, "scrollshot.png");
    }

    private static String save(Context context, Bitmap bitmap, String name) {
        File dir = context.getExternalCacheDir();
        File file = new File(dir != null ? dir : context.getCacheDir(), name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
