package cn.zenrevik.base.http;

import java.nio.charset.Charset;

/**
 * The outcome of one HttpSession request. data holds the body of a successful request that was not saved
 * to a file; it is null otherwise.
 */
public class HttpResult {

    /** The request went through and the server answered 2xx. */
    public static final int RESULT_NORMAL = 0;
    /** The server answered, but not with 2xx. */
    public static final int RESULT_HTTP_ERROR = 1;
    /** No answer: connect, read or timeout failure, or the file could not be written. */
    public static final int RESULT_NET_ERROR = 2;
    /** HttpSession.cancel() was called. */
    public static final int RESULT_CANCELED = 3;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public byte[] data;
    int status = RESULT_NET_ERROR;
    int code = -1;

    public boolean isOk() {
        return status == RESULT_NORMAL;
    }

    public int getStatus() {
        return status;
    }

    /** The HTTP response code, -1 when no answer came. */
    public int getCode() {
        return code;
    }

    public byte[] getContent() {
        return data;
    }

    /** The body decoded as UTF-8, null when there is none. */
    public String getDataString() {
        return data == null ? null : new String(data, UTF8);
    }

    public String dataToString() {
        return getDataString();
    }

    public String getWebContent() {
        return getDataString();
    }
}
