package cn.zenrevik.base.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background jobs by kind: IMMEDIATELY jobs never wait for a free thread, NET jobs share a pool of
 * 5 threads and NORMAL jobs a pool of 3; a job waits in its pool's queue while all are busy.
 */
public class KwThreadPool {

    public enum JobType {
        IMMEDIATELY,
        NET,
        NORMAL
    }

    private static final ExecutorService immediatePool = Executors.newCachedThreadPool(factory("immediately"));
    private static final ExecutorService netPool = Executors.newFixedThreadPool(5, factory("net"));
    private static final ExecutorService normalPool = Executors.newFixedThreadPool(3, factory("normal"));

    private static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "KwThreadPool-" + name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }

    public static void runThread(JobType type, Runnable job) {
        switch (type) {
            case IMMEDIATELY:
                immediatePool.execute(job);
                break;
            case NET:
                netPool.execute(job);
                break;
            default:
                normalPool.execute(job);
                break;
        }
    }
}
