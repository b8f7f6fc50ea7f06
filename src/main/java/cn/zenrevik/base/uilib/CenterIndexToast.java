package cn.zenrevik.base.uilib;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A short toast in the middle of the screen naming the index entry scrolled to. One toast is
 * reused, so quick scrolling changes its text instead of queueing toasts.
 */
public class CenterIndexToast {

    private static CenterIndexToast instance;
    private final Toast toast;

    private CenterIndexToast(Context context) {
        toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
    }

    public static synchronized CenterIndexToast getInstance(Context context, String text) {
        if (instance == null) {
            instance = new CenterIndexToast(context);
        }
        instance.toast.setText(text);
        return instance;
    }

    public void show() {
        toast.show();
    }
}
