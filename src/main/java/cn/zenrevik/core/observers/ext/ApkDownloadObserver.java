package cn.zenrevik.core.observers.ext;

import cn.zenrevik.core.messagemgr.IObserverBase;

/**
 * Application package download events, sent on MessageID.OBSERVER_APK_DOWNLOAD. Every callback is
 * an empty no-op.
 */
public class ApkDownloadObserver implements IObserverBase {
    /**
     * A forced update: the package at url is to be downloaded again.
     */
    public void onReDownload(String url) {
    }
}
