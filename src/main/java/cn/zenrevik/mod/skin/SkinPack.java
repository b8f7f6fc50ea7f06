package cn.zenrevik.mod.skin;

/**
 * One skin: type 1 is the default skin (the app's own resources), type 2 a pack from assets/skin
 * with its own resource apk. In the skin directory a pack lives in getPathName(): its apk, its
 * skin.conf and its picture folder getFolderName() (getFileName() there is the list's cover).
 */
public class SkinPack {
    private long id;
    private String name;
    private int version;
    private int type;
    private boolean vipOnly;
    private String pathName;
    private String apkName;
    private String folderName;
    private String fileName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVipOnly() {
        return vipOnly;
    }

    public void setVipOnly(boolean vipOnly) {
        this.vipOnly = vipOnly;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The same skin: both default, or packs in the same folder.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SkinPack)) {
            return false;
        }
        SkinPack other = (SkinPack) o;
        if (type != other.type) {
            return false;
        }
        return pathName == null ? other.pathName == null : pathName.equals(other.pathName);
    }

    @Override
    public int hashCode() {
        return type * 31 + (pathName == null ? 0 : pathName.hashCode());
    }
}
