package cn.zenrevik.ui.fragment;

/**
 * An artist whose content page (its songs) is to be opened: KwFragmentController.jumpToContentListInfoFragment.
 */
public class SkyArtistInfo {

    private int id;
    private String name;
    private String intro;
    private String imgUrl;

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
}
