/*
 * Stand-in for the Tencent X5 browser SDK (not served by any registry; compiled with the app): told
 * when a page starts a download. Same form as android.webkit.DownloadListener.
 */
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
