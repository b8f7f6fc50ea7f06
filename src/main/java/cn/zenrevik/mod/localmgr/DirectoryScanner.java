/*
 * Runs one directory scan and turns the files it finds into Music objects. startScan2 resets all
 * state, registers this object as ScannerManager's observer and starts the native scan with the
 * filter's ScanFilter. onScanFileFound feeds paths into fileQueue while a ThreadRecognize worker
 * drains it, reads tags, applies the ignore set and the duration check, and fills musicList and
 * the counters. The worker stops when stopped is set, or when the queue is empty after
 * onScanComplete. notifyFinish then reports to the listener once and clears the state.
 */
package cn.zenrevik.mod.localmgr;

import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.scanner.ScanListener;
import cn.zenrevik.base.scanner.ScannerManager;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.ScanMusicTag;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class DirectoryScanner implements ScanListener {
	private static final String TAG = "DirectoryScanner";
	DirectoryScanFilter filter = new DirectoryScanFilter();
	private int foundCount;
	int processedCount;
	int failedCount;
	ArrayList musicList = new ArrayList();
	volatile boolean stopped = false;
	private ArrayList pendingDirs = new ArrayList();
	Set ignoreSet = null;
	BlockingQueue fileQueue = new LinkedBlockingQueue(Integer.MAX_VALUE);
	private long scanStartTime = 0;
	private long recognizeStartTime = 0;
	volatile boolean scanComplete = false;
	private volatile boolean finished = false;
	private DirectoryScanListener listener = null;
	
	/**
	 * Adds the absolute form of a path only when it is non-empty and exists; returns false if it
	 * was skipped or the collection refused it.
	 */
	private boolean addExistingPath(final String path, Collection collection) {
        boolean ret = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file != null && file.exists()) {
                ret = collection.add(file.getAbsolutePath());
            }
        }
        return ret;
    }
	
	/**
	 * Static synchronized, so calls from any instance run one at a time on the class lock; an
	 * empty or null path gives null.
	 */
	public static synchronized Music scanMusic(final String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return ScanMusicTag.scanMusicTag(new File(path).getAbsolutePath());
    }
    
	public void startScan2(final List paths, final boolean checkDuration, final DirectoryScanListener listener, final List ignorePaths) {
		ArrayList pathList = new ArrayList();
		// The reset runs under the instance lock. With no paths given, the scan roots at
		// "/storage" when that directory exists, else at "/".
		synchronized(this) {
			stopped = false;
			musicList.clear();
			pendingDirs.clear();
			fileQueue.clear();
			processedCount = 0;
			failedCount = 0;
			foundCount = 0;
			scanComplete = false;
			finished = false;
			this.listener = listener;
			ignoreSet = new HashSet();
			if ((paths == null) || (paths.isEmpty())) {
				File dir = new File("/storage");
				if ((dir != null) && (dir.exists()) && (dir.isDirectory()))
					addExistingPath("/storage", pathList);
				else
					addExistingPath("/", pathList);
			} else {
				Iterator pathIt = paths.iterator();

				while (pathIt.hasNext()) {
					String path = (String) pathIt.next();
					addExistingPath(path, pathList);
				}
			}
			// Default ignore directories are always added, whatever the caller passes.
			filter.configure(checkDuration, true);
		}
		// Lower-cased so they match the worker's lower-cased absolute paths. The worker tests
		// whole file paths for equality, so these do not act as directory prefixes.
		if ((ignorePaths != null) && (!ignorePaths.isEmpty())) {
			Iterator ignoreIt = ignorePaths.iterator();

			while (ignoreIt.hasNext()) {
				String ignorePath = (String) ignoreIt.next();
				if (!TextUtils.isEmpty(ignorePath)) {
					ignoreSet.add(ignorePath.toLowerCase());
				}
			}
		}
		notifyStart();
		// Registered before the scan starts so callbacks from the scan reach this object.
		ScannerManager.getInstance().addObserver(this);
		boolean started;
		// A thrown exception or error is logged and treated as a started scan, so the worker still
		// runs and notifyFinish comes from it.
		try {
			started = ScannerManager.getInstance().startScan(pathList, filter.scanFilter);
		}
		catch (Exception e) {
			LogMgr.info("yjsf", "Exception=" + e.toString());
			e.printStackTrace();
			started = true;
		}
		catch (Error e) {
			LogMgr.info("yjsf", "Error=" + e.toString());
			e.printStackTrace();
			started = true;
		}
		
		// A false return finishes at once, reporting no songs.
		if(!started){
			LogMgr.error(TAG, "[DirectoryScanner] call NativeScannerManager::startScan failed!");
			notifyFinish();
		}
		else {
			KwThreadPool.runThread(KwThreadPool.JobType.NORMAL,
				new DirectoryScanner.ThreadRecognize(this));
		}
	}

	/**
	 * recognizeStartTime is the start of the "total time" that notifyFinish logs.
	 */
	private void notifyStart() {
		recognizeStartTime = System.currentTimeMillis();
		if (listener != null)
			listener.onScanStart();
	}

	@Override
	public void onScanComplete() {
		scanComplete = true;
	}

	@Override
	public void onScanFileFound(String filename) {
		if (!stopped) {
			try {
				
				fileQueue.add(filename);
				foundCount += 1;
			} catch (IllegalStateException e) {
				LogMgr.logException(TAG, e);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onScanProgress(float progress, String filename) {
	}

	@Override
	public void onScanStart() {
		LogMgr.info(TAG, "[OnScanStart] ");
		scanStartTime = System.currentTimeMillis();
	}
	
	/**
	 * The finished flag lets only the first call report, whether it comes from a failed start or
	 * the worker. stopped is read before being cleared so the listener learns whether the scan was
	 * stopped.
	 */
	final void notifyFinish(){
		if (!finished){
			finished = true;
			LogMgr.info(TAG, "[notifyFinish] total time = " + (System.currentTimeMillis() - recognizeStartTime));
			filter.reset();
			boolean wasStopped = stopped;
			stopped = false;
			fileQueue.clear();
			if (listener != null)
				listener.onScanFinished(wasStopped, foundCount, failedCount, musicList);
			listener = null;
			ignoreSet = null;
			musicList.clear();
		}	
	}
	/** Told when a scan starts and when its songs are recognised (the list is cleared after the call). */
	public interface DirectoryScanListener {
		void onScanStart();

		void onScanFinished(boolean stopped, int found, int failed, ArrayList musics);
	}

	/**
	 * Worker run on KwThreadPool; it reads and updates the scanner's fields directly.
	 */
	class ThreadRecognize implements Runnable {

		final DirectoryScanner scanner;

		ThreadRecognize(DirectoryScanner scanner) {
			this.scanner = scanner;
		}

		@Override
		public void run() {
			// 持续从队列取出扫描到的文件识别，直到停止或扫描完成且队列为空
			while (true) {
				if (scanner.stopped) {
					break;
				}
				// Emptiness is checked before take() so take() does not block; with an empty queue
				// and the scan not complete, it sleeps 200 ms and looks again.
				if (!scanner.fileQueue.isEmpty()) {
					try {
						final String filePath = (String) scanner.fileQueue
								.take();
						File file = new File(filePath);

						// After notifyFinish sets ignoreSet to null, nothing is filtered out.
						if ((scanner.ignoreSet == null || !scanner.ignoreSet
								.contains(file.getAbsolutePath().toLowerCase()))) {
							Music musicinfo = ScanMusicTag
									.scanMusicTag(file.getAbsolutePath());
							if (musicinfo == null) {
								LogMgr.warn(TAG,
										"[recognizeMusic] scanMusicTag failed"
												+ file.getAbsolutePath());
								scanner.failedCount += 1;
							} else if (!scanner.filter.isValidMusic(musicinfo)) {
								LogMgr.info(TAG,
										"[recognizeMusic] checkDuration failed."
												+ "  name = "
												+ ((musicinfo.name == null) ? "null"
														: musicinfo.name)
												+ ", filepath = "
												+ ((musicinfo.filePath == null) ? "null"
														: musicinfo.filePath)
												+ ", filesize = "
												+ musicinfo.fileSize
												+ ", dureation = "
												+ musicinfo.duration);
								scanner.failedCount += 1;
							} else {
								scanner.musicList.add(musicinfo);
							}
						} else {
							LogMgr.info(TAG,
									"[recognizeMusic] file is in ignore set");
						}
						// Counts ignored, failed and accepted files alike, but is skipped when an
						// exception is thrown before it.
						scanner.processedCount += 1;
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (scanner.scanComplete) {
					break;
				} else {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			scanner.notifyFinish();
		}
	}
}
