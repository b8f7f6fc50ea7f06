package cn.zenrevik.base.log;

/**
 * Fields the car maker's build adds to every service log line, written as they stand after the
 * line's own fields (so they begin with "|", e.g. "|VENDER:abc|MODEL:x1"). Null in builds that
 * add none, which is this one.
 */
public class CarVenderParamsMgr {

    public static volatile String params = null;
}
