package cn.zenrevik.base.bean;

import java.io.Serializable;

/**
 * The user's VIP state as VipMgrImpl keeps it: type, level and expiry (days), and the download
 * counters. canUse/unfreezed/freezed/pending are the local counts; the dc* ones are the balance the
 * server last reported; lastSyncTime is in seconds. state -1 means "not loaded yet".
 */
public class VipInfo implements Serializable {
    private int state;
    private int vipType;
    private int vipLevel;
    private int vipExpire;
    private String nextAvailDate;
    private int canUseCnt;
    private int unfreezedCnt;
    private int freezedCnt;
    private int pendingCnt;
    private int dcCnt;
    private int dcUnfreezedCnt;
    private int dcFreezedCnt;
    private long lastSyncTime;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getVipExpire() {
        return vipExpire;
    }

    public void setVipExpire(int vipExpire) {
        this.vipExpire = vipExpire;
    }

    public String getNextAvailDate() {
        return nextAvailDate;
    }

    public void setNextAvailDate(String nextAvailDate) {
        this.nextAvailDate = nextAvailDate;
    }

    public int getCanUseCnt() {
        return canUseCnt;
    }

    public void setCanUseCnt(int canUseCnt) {
        this.canUseCnt = canUseCnt;
    }

    public int getUnfreezedCnt() {
        return unfreezedCnt;
    }

    public void setUnfreezedCnt(int unfreezedCnt) {
        this.unfreezedCnt = unfreezedCnt;
    }

    public int getFreezedCnt() {
        return freezedCnt;
    }

    public void setFreezedCnt(int freezedCnt) {
        this.freezedCnt = freezedCnt;
    }

    public int getPendingCnt() {
        return pendingCnt;
    }

    public void setPendingCnt(int pendingCnt) {
        this.pendingCnt = pendingCnt;
    }

    public int getDcCnt() {
        return dcCnt;
    }

    public void setDcCnt(int dcCnt) {
        this.dcCnt = dcCnt;
    }

    public int getDcUnfreezedCnt() {
        return dcUnfreezedCnt;
    }

    public void setDcUnfreezedCnt(int dcUnfreezedCnt) {
        this.dcUnfreezedCnt = dcUnfreezedCnt;
    }

    public int getDcFreezedCnt() {
        return dcFreezedCnt;
    }

    public void setDcFreezedCnt(int dcFreezedCnt) {
        this.dcFreezedCnt = dcFreezedCnt;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    /** The whole download balance the server reported. */
    public int getDcTotalCnt() {
        return dcCnt + dcUnfreezedCnt + dcFreezedCnt;
    }
}
