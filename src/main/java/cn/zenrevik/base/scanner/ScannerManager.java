package cn.zenrevik.base.scanner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Walks the given roots on a worker thread and reports to its observers: onScanStart, each file
 * whose extension is one of the filter's formats (case-insensitive), the progress per folder, and
 * onScanComplete, also when the scan was stopped. One scan runs at a time.
 */
public class ScannerManager {
    private static ScannerManager instance;

    private final CopyOnWriteArrayList<ScanListener> observers = new CopyOnWriteArrayList<ScanListener>();
    private volatile boolean stopRequested;
    private volatile boolean scanning;

    public static synchronized ScannerManager getInstance() {
        if (instance == null) {
            instance = new ScannerManager();
        }
        return instance;
    }

    /** An observer that is already attached is not attached twice. */
    public void addObserver(ScanListener listener) {
        if (listener != null) {
            observers.addIfAbsent(listener);
        }
    }

    /**
     * Starts walking the paths (Strings). Returns false when there is nothing to walk or a scan is
     * still running. The filter is read here, so the caller may change it afterwards.
     */
    public synchronized boolean startScan(List paths, ScanFilter filter) {
        if (paths == null || paths.isEmpty() || filter == null) {
            return false;
        }
        if (scanning) {
            return false;
        }
        final List<File> roots = new ArrayList<File>();
        for (Object path : paths) {
            if (path != null) {
                roots.add(new File(path.toString()));
            }
        }
        final Set<String> ignoreDirs = lowerCase(filter.getIgnoreDirs());
        final Set<String> ignoreFiles = lowerCase(filter.getIgnoreFiles());
        final Set<String> formats = lowerCase(filter.getmFormats());
        final long minSize = filter.isSkipMinFile() ? filter.getMinFileSize() : 0;
        stopRequested = false;
        scanning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Walk walk = new Walk(ignoreDirs, ignoreFiles, formats, minSize);
                for (ScanListener l : observers) {
                    l.onScanStart();
                }
                int count = roots.size();
                for (int i = 0; i < count && !stopRequested; i++) {
                    walk.visit(roots.get(i), (float) i / count, (float) (i + 1) / count);
                }
                scanning = false;
                for (ScanListener l : observers) {
                    l.onScanComplete();
                }
            }
        }, "ScannerManager").start();
        return true;
    }

    /** Asks the running scan to stop; its observers still get onScanComplete. */
    public void stopScan() {
        stopRequested = true;
    }

    private static Set<String> lowerCase(Set<String> set) {
        Set<String> result = new HashSet<String>();
        for (String s : set) {
            result.add(s.toLowerCase(Locale.US));
        }
        return result;
    }

    private class Walk {
        final Set<String> ignoreDirs;
        final Set<String> ignoreFiles;
        final Set<String> formats;
        final long minSize;
        /** Canonical paths of the folders walked, so that a linked folder is walked once. */
        final Set<String> visited = new HashSet<String>();

        Walk(Set<String> ignoreDirs, Set<String> ignoreFiles, Set<String> formats, long minSize) {
            this.ignoreDirs = ignoreDirs;
            this.ignoreFiles = ignoreFiles;
            this.formats = formats;
            this.minSize = minSize;
        }

        /** Visits a file or folder; its share of the whole scan runs from `from` to `to`. */
        void visit(File file, float from, float to) {
            if (stopRequested) {
                return;
            }
            String path = file.getAbsolutePath();
            if (file.isDirectory()) {
                if (ignoreDirs.contains(path.toLowerCase(Locale.US)) || !visited.add(canonical(file))) {
                    return;
                }
                for (ScanListener l : observers) {
                    l.onScanProgress(from, path);
                }
                File[] children = file.listFiles();
                if (children == null || children.length == 0) {
                    return;
                }
                Arrays.sort(children);
                float step = (to - from) / children.length;
                for (int i = 0; i < children.length && !stopRequested; i++) {
                    visit(children[i], from + step * i, from + step * (i + 1));
                }
            } else if (file.isFile() && matches(file)) {
                for (ScanListener l : observers) {
                    l.onScanFileFound(path);
                }
            }
        }

        private boolean matches(File file) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot == -1 || !formats.contains(name.substring(dot).toLowerCase(Locale.US))) {
                return false;
            }
            if (ignoreFiles.contains(file.getAbsolutePath().toLowerCase(Locale.US))) {
                return false;
            }
            return file.length() >= minSize;
        }

        private String canonical(File file) {
            try {
                return file.getCanonicalPath();
            } catch (IOException e) {
                return file.getAbsolutePath();
            }
        }
    }
}
