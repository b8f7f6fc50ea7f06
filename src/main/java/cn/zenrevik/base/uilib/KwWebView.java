package cn.zenrevik.base.uilib;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The app's web view (layouts name it by class), on the X5 WebView.
 */
public class KwWebView extends WebView {

    public KwWebView(Context context) {
        super(context);
    }

    public KwWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
