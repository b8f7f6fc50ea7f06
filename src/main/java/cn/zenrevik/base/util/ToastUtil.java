package cn.zenrevik.base.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.zenrevik.kwmusiccap.App;

/**
 * Toasts from any thread (shown on the main thread). show and showDefault give a short toast that
 * replaces the one they showed before; showNormal shows a toast of the given length.
 */
public class ToastUtil {
    private static Toast toast;

    public static void show(String msg) {
        showDefault(msg);
    }

    public static void showDefault(final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public static void showNormal(final String msg, final int duration) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getInstance(), msg, duration).show();
            }
        });
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
