package cn.zenrevik.base.bean.online;

import cn.zenrevik.base.bean.quku.BaseQukuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed online answer: its sections, the first being the main one, and the item the page is about
 * (baseInfo: the song list, artist or album whose songs are listed).
 */
public class OnlineRootInfo {

    private final List<BaseOnlineSection> sections = new ArrayList<BaseOnlineSection>();
    private BaseQukuItem baseInfo;

    public void add(BaseOnlineSection section) {
        sections.add(section);
    }

    public List getSections() {
        return sections;
    }

    public List getSectionList() {
        return sections;
    }

    /** The first section, null when there is none. */
    public BaseOnlineSection getMainSection() {
        return sections.isEmpty() ? null : sections.get(0);
    }

    public BaseOnlineSection getSection() {
        return getMainSection();
    }

    public BaseOnlineSection getOnlineSection() {
        return getMainSection();
    }

    public BaseQukuItem getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(BaseQukuItem baseInfo) {
        this.baseInfo = baseInfo;
    }
}
