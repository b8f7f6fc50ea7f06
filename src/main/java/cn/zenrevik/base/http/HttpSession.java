package cn.zenrevik.base.http;

import android.os.Handler;
import android.os.Looper;

import cn.zenrevik.base.config.KuwoUrl;
import cn.zenrevik.base.util.KwThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP requests over HttpURLConnection: synchronous get/post/download, and asynchronous get/download whose
 * IHttpNotify callbacks come on the main thread. Every url goes through KuwoUrl.applyServerHost, so the
 * server setting points all of them at one machine.
 */
public class HttpSession {

    private static final int BUFFER_SIZE = 8192;
    /** Tries of one request when retry is on and no answer comes. */
    private static final int MAX_TRIES = 3;
    private static final long STATIC_TIMEOUT = 10000L;

    private final int timeout;
    private boolean retry = false;
    private volatile boolean canceled = false;
    private volatile HttpURLConnection connection;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    /**
     * @param timeout connect and read timeout in milliseconds
     */
    public HttpSession(long timeout) {
        this.timeout = (int) timeout;
    }

    /** With retry on, a request that gets no answer is tried up to three times. */
    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public void setRequestHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Stops the running request; an asynchronous one then calls back nothing more. */
    public void cancel() {
        canceled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    public HttpResult get(String url) {
        return execute(url, null, 0, null, null);
    }

    public HttpResult post(String url, byte[] data) {
        return execute(url, data, 0, null, null);
    }

    /** The body of a GET as text, null when the request fails. */
    public static String getString(String url) {
        HttpResult result = new HttpSession(STATIC_TIMEOUT).get(url);
        return result.isOk() ? result.getDataString() : null;
    }

    /** Saves the body to path; a failed download leaves no file there. */
    public boolean download(String url, String path) {
        HttpResult result = execute(url, null, 0, path, null);
        if (!result.isOk()) {
            new File(path).delete();
        }
        return result.isOk();
    }

    public void asyncGet(String url, IHttpNotify notify) {
        runAsync(url, 0, null, notify);
    }

    /**
     * Downloads into path, asking the server for the bytes from startPos on and writing them after the
     * first startPos bytes of the file, which may be longer; when the server sends the whole body instead,
     * the file is written from its start. When the file holds fewer than startPos bytes by the time the
     * answer comes (another writer took the part away), nothing is written and the download ends.
     */
    public void asyncDownload(String url, long startPos, String path, IHttpNotify notify) {
        runAsync(url, startPos, path, notify);
    }

    private void runAsync(final String url, final long startPos, final String path, final IHttpNotify notify) {
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                final HttpResult result = execute(url, null, startPos, path, notify);
                if (notify == null || result.status == HttpResult.RESULT_CANCELED) {
                    return;
                }
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (canceled) {
                            return;
                        }
                        if (result.isOk()) {
                            notify.IHttpNotifyFinish(HttpSession.this, result);
                        } else {
                            notify.IHttpNotifyFailed(HttpSession.this, result);
                        }
                    }
                });
            }
        });
    }

    private HttpResult execute(String url, byte[] post, long startPos, String path, IHttpNotify notify) {
        HttpResult result = new HttpResult();
        int tries = retry ? MAX_TRIES : 1;
        for (int i = 0; i < tries && !canceled; i++) {
            result = connect(url, post, startPos, path, notify);
            if (result.status != HttpResult.RESULT_NET_ERROR) {
                break;
            }
        }
        if (canceled) {
            result.status = HttpResult.RESULT_CANCELED;
            result.data = null;
        }
        return result;
    }

    private HttpResult connect(String url, byte[] post, long startPos, String path, IHttpNotify notify) {
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile file = null;
        try {
            conn = (HttpURLConnection) new URL(KuwoUrl.applyServerHost(url)).openConnection();
            connection = conn;
            if (canceled) {
                return result;
            }
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (startPos > 0) {
                conn.setRequestProperty("Range", "bytes=" + startPos + "-");
            }
            if (post != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(post.length);
                OutputStream out = conn.getOutputStream();
                out.write(post);
                out.close();
            }
            result.code = conn.getResponseCode();
            if (result.code / 100 != 2) {
                result.status = HttpResult.RESULT_HTTP_ERROR;
                return result;
            }
            long offset = (startPos > 0 && result.code == HttpURLConnection.HTTP_PARTIAL) ? startPos : 0;
            if (path != null && offset > 0 && new File(path).length() < offset) {
                result.status = HttpResult.RESULT_NORMAL;
                return result;
            }
            int length = conn.getContentLength();
            int total = length < 0 ? -1 : (int) (length + offset);
            notifyStart(notify, total, result);

            ByteArrayOutputStream body = null;
            if (path != null) {
                File parent = new File(path).getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                file = new RandomAccessFile(path, "rw");
                if (offset == 0) {
                    file.setLength(0);
                }
                file.seek(offset);
            } else {
                body = new ByteArrayOutputStream(length > 0 ? length : BUFFER_SIZE);
            }
            in = conn.getInputStream();
            byte[] buf = new byte[BUFFER_SIZE];
            long read = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                if (canceled) {
                    return result;
                }
                if (file != null) {
                    file.write(buf, 0, n);
                } else {
                    body.write(buf, 0, n);
                }
                read += n;
                notifyProgress(notify, total, (int) (offset + read), Arrays.copyOf(buf, n), n);
            }
            if (length >= 0 && read < length) {
                return result;
            }
            if (body != null) {
                result.data = body.toByteArray();
            }
            result.status = HttpResult.RESULT_NORMAL;
        } catch (IOException e) {
            result.status = HttpResult.RESULT_NET_ERROR;
        } finally {
            closeQuietly(in);
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    result.status = HttpResult.RESULT_NET_ERROR;
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            connection = null;
        }
        return result;
    }

    private void notifyStart(final IHttpNotify notify, final int total, final HttpResult result) {
        if (notify == null) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    notify.IHttpNotifyStart(HttpSession.this, total, result);
                }
            }
        });
    }

    private void notifyProgress(final IHttpNotify notify, final int total, final int current,
                                final byte[] block, final int blockLen) {
        if (notify == null) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    notify.IHttpNotifyProgress(HttpSession.this, total, current, block, blockLen);
                }
            }
        });
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
