package cn.zenrevik.base.bean.online;

import cn.zenrevik.base.bean.quku.BaseQukuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of an online page: a typed list of items, with the number of items the server has in all
 * (total) and the number in this answer (count).
 */
public class BaseOnlineSection {

    private String type;
    private String name;
    private int count;
    private int total;
    private final List<BaseQukuItem> items = new ArrayList<BaseQukuItem>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void add(BaseQukuItem item) {
        items.add(item);
    }

    public List<BaseQukuItem> getItems() {
        return items;
    }

    public List<BaseQukuItem> getOnlineInfoList() {
        return items;
    }
}
