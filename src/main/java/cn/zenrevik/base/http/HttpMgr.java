package cn.zenrevik.base.http;

/**
 * Names of the request options ("protocols") HttpSupport takes; each is a request header line "Name: value".
 */
public class HttpMgr {

    /** Asks the server to answer in UTF-8. */
    public static final String PROTOCOL_UTF8_ENCODE = "Accept-Charset: utf-8";
}
