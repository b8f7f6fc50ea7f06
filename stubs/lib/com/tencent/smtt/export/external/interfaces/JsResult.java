/*
 * Stand-in for the Tencent X5 browser SDK (not served by any registry; compiled with the app): the
 * answer to a page's JavaScript dialog. Hands on to android.webkit.JsResult.
 */
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void cancel();

    void confirm();
}
