/*
 * Stand-in for the Tencent X5 browser SDK (not served by any registry; compiled with the app): the
 * answer to a page's JavaScript prompt. Hands on to android.webkit.JsPromptResult.
 */
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult extends JsResult {
    void confirm(String result);
}
