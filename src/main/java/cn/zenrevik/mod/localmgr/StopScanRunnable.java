/*
 * Asks the shared ScannerManager instance to stop its current scan.
 */
package cn.zenrevik.mod.localmgr;

import cn.zenrevik.base.scanner.ScannerManager;

class StopScanRunnable implements Runnable {
    StopScanRunnable() {
    }

    @Override
    public void run() {
        ScannerManager.getInstance().stopScan();
    }
}
