package cn.zenrevik.mod.list;

import cn.zenrevik.base.bean.ListType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The lists of one load, in the order they were added, with a unique name per list.
 */
public class ListSet implements Iterable<MusicListInner> {
    private final ArrayList<MusicListInner> lists = new ArrayList<MusicListInner>();
    private final HashMap<String, MusicListInner> byName = new HashMap<String, MusicListInner>();

    /**
     * Returns false and adds nothing when a list of the same name is already in the set.
     */
    public synchronized boolean add(MusicListInner l) {
        if (byName.containsKey(l.getName())) {
            return false;
        }
        byName.put(l.getName(), l);
        lists.add(l);
        return true;
    }

    public synchronized MusicListInner getByName(String name) {
        return byName.get(name);
    }

    public synchronized boolean containsName(String name) {
        return byName.containsKey(name);
    }

    public synchronized MusicListInner getFirstOfType(ListType type) {
        for (MusicListInner l : lists) {
            if (l.getType() == type) {
                return l;
            }
        }
        return null;
    }

    /**
     * A new list of the lists of this type, in set order; later changes to the set don't show in it.
     */
    public synchronized List<MusicListInner> getListsByType(ListType type) {
        List<MusicListInner> result = new ArrayList<MusicListInner>();
        for (MusicListInner l : lists) {
            if (l.getType() == type) {
                result.add(l);
            }
        }
        return result;
    }

    public synchronized void removeByType(ListType type) {
        for (Iterator<MusicListInner> it = lists.iterator(); it.hasNext(); ) {
            MusicListInner l = it.next();
            if (l.getType() == type) {
                it.remove();
                byName.remove(l.getName());
            }
        }
    }

    public synchronized MusicListInner removeByName(String name) {
        MusicListInner l = byName.remove(name);
        if (l != null) {
            lists.remove(l);
        }
        return l;
    }

    /**
     * Moves the entry filed under oldName to newName; the list object itself is renamed by the caller.
     */
    public synchronized void rename(String oldName, String newName) {
        MusicListInner l = byName.remove(oldName);
        if (l != null) {
            byName.put(newName, l);
        }
    }

    /**
     * Iterates over a snapshot, so lists may be added or removed while iterating.
     */
    @Override
    public synchronized Iterator<MusicListInner> iterator() {
        return new ArrayList<MusicListInner>(lists).iterator();
    }
}
