package cn.zenrevik.base.scanner;

/**
 * Told by ScannerManager about a scan: its start, each matching file, the progress and its end.
 * Calls arrive on the scanner's worker thread.
 */
public interface ScanListener {
    void onScanStart();

    void onScanFileFound(String filename);

    void onScanProgress(float progress, String filename);

    void onScanComplete();
}
