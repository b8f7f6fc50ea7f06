package cn.zenrevik.ui.fragment;

/**
 * An album (or song list) whose content page (its songs) is to be opened:
 * KwFragmentController.jumpToContentListInfoFragment. contentType and dataType tell what the opener
 * gives (ALBUM, 3: an online album).
 */
public class SkyAlbumListInfo {

    public static final int ALBUM = 1;

    private int id;
    private String name;
    private String intro;
    private String imgUrl;
    private int contentType = ALBUM;
    private int dataType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
}
