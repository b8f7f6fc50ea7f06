/*
 * Base for every online service log; toLogString writes its shared fields as one pipe-separated
 * line of KEY:value pairs, beginning with the subclass's ACT value. Subclasses supply
 * getActionName and append their own fields after this line. Any string field that was never set
 * is written as the text "null", as StringBuilder does for null.
 */
package cn.zenrevik.base.log.sevicelevel.bean;

import cn.zenrevik.base.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the online service logs; holds the fields shared by every log line.
 */
public abstract class OnlineLog extends KwBaseLog {
    /**
     * Four S letters pad the milliseconds to at least four digits, so 5 ms is written as "0005".
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS");
    // action name written as the ACT field
    public abstract String getActionName();

    private long timestamp;
    private String version;
    private String from;
    private String source;
    private String devType;
    private String dev;
    private String osVersion;
    private String cpu;
    private String mem;
    private String rr;
    private String imei;
    private String userId;
    /**
     * The username, sex, ID number, birthday and phone have no setters here other than setName.
     * Unless set, they are written with their defaults: empty text, -1, or an empty birthday.
     */
    private String username = "";
    private int sex = -1;
    private String idNumber = "";
    private Date birthday = null;
    private String phone = "";
    private String deviceId;
    private String neType;
    private String macAddr;
    private String cip;
    private String province;
    private String city;
    private String district;
    private double locationLongitude;
    private double locationLatitude;
    private String packTime;
    private String extraInfo;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setMem(String mem) {
        this.mem = mem;
    }

    public void setRr(String rr) {
        this.rr = rr;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNeType(String neType) {
        this.neType = neType;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public void setCip(String cip) {
        this.cip = cip;
    }

    public void setLocationLongitude(double longitude) {
        this.locationLongitude = longitude;
    }

    public void setLocationLatitude(double latitude) {
        this.locationLatitude = latitude;
    }

    public void setProvince(String address) {
        this.province = address;
    }

    public void setCity(String address) {
        this.city = address;
    }

    public void setDistrict(String address) {
        this.district = address;
    }

    public void setPackTime(String packTime) {
        this.packTime = packTime;
    }

    public String getName() {
        return this.username;
    }

    public void setName(String name) {
        this.username = name;
    }

    // appended as-is to the end of the log line
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * The fields are written in a fixed order. The PLAT and PROD values are constants, and the
     * package name and signature come from DeviceUtils rather than from the record. LOC is
     * longitude, then ";", then latitude, for example "116.4;39.9".
     */
    @Override
    public String toLogString() {
        StringBuilder sb = new StringBuilder();

        sb.append("ACT:").append(getActionName())
                .append("|CT:").append(dateFormat.format(new Date(timestamp)))
                .append("|FROM:").append(from)
                .append("|SRC:").append(source)
                .append("|VER:").append(version)
                .append("|PACKTIME:").append(packTime)
                .append("|PLAT:").append("ar").append("|PROD:").append("kwplayercar")
                .append("|PACKAGENAME:").append(DeviceUtils.PACKAGE_NAME)
                .append("|PACKAGESIGN:").append(DeviceUtils.SIGN)
                .append("|DEVTYPE:").append(devType)
                .append("|DEV:").append(dev)
                .append("|OSV:").append(osVersion)
                .append("|CPU:").append(cpu)
                .append("|MEM:").append(mem)
                .append("|RR:").append(rr)
                .append("|IMEI:").append(imei)
                .append("|U:").append(userId)
                .append("|DEVID:").append(deviceId)
                .append("|USERNAME:").append(username)
                .append("|BIRTHDAY:").append(birthday == null ? "" : dateFormat.format(birthday))
                .append("|SEX:").append(sex)
                .append("|IDBUNBER:").append(idNumber)
                .append("|PHONE:").append(phone)
                .append("|NE_TYPE:").append(neType)
                .append("|MACADDR:").append(macAddr)
                .append("|CIP:").append(cip)
                .append("|PROVINCE:").append(province)
                .append("|CITY:").append(city)
                .append("|DISTRICT:").append(district)
                .append("|LOC:").append(locationLongitude).append(";").append(locationLatitude);
        // A null extra-info string adds nothing, which keeps "null" off the end of the line.
        if (extraInfo != null)
            sb.append(extraInfo);
        return sb.toString();

    }

}
