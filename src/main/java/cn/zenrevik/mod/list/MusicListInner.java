package cn.zenrevik.mod.list;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list of the list manager, stored in the database (MusicListWrapper). It remembers whether it
 * changed since it was last saved, and the id, version and signature the cloud sync needs.
 */
public class MusicListInner extends MusicList {
    /** Row id in kwhd_list; 0 until the first save. Also the list's id in cloud commands (tmpid). */
    private long id;
    /** The cloud server's id for this list; 0 while the server doesn't know it. */
    private long pid;
    private int version;
    /** True when the songs changed since the last save (a new list counts as changed). */
    private boolean changed = true;

    public MusicListInner(ListType type, String name) {
        super(type, name);
    }

    public long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Identifies the songs the cloud knows (their rids, in order); equal lists give equal signatures.
     */
    public String getSignature() {
        StringBuilder rids = new StringBuilder();
        CloudHelp.appendMusicIds(rids, this);
        return String.valueOf(rids.toString().hashCode());
    }

    boolean isChanged() {
        return changed;
    }

    void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    protected void onChanged() {
        changed = true;
    }

    /**
     * Writes the list and its songs under the owner uid/userName.
     */
    public boolean save(long uid, String userName) {
        return MusicListWrapper.saveToDB(this, uid, userName);
    }

    public boolean saveIfChanged(long uid, String userName) {
        return changed && save(uid, userName);
    }

    public synchronized boolean add(Music music) {
        musics.add(music);
        onChanged();
        return true;
    }

    public synchronized void addMusics(Collection musics) {
        for (Object m : musics) {
            this.musics.add((Music) m);
        }
        onChanged();
    }

    /**
     * Inserts at index (0..size); false when index is out of range.
     */
    public synchronized boolean insertMusics(int index, Collection musics) {
        if (index < 0 || index > this.musics.size()) {
            return false;
        }
        List<Music> add = new ArrayList<Music>();
        for (Object m : musics) {
            add.add((Music) m);
        }
        this.musics.addAll(index, add);
        onChanged();
        return true;
    }

    public synchronized Music removeAt(int index) {
        if (index < 0 || index >= musics.size()) {
            return null;
        }
        Music m = musics.remove(index);
        onChanged();
        return m;
    }

    /**
     * Removes that very song, or else the first same song; false when neither is in the list.
     */
    public synchronized boolean removeMusic(Music music) {
        int index = indexOfMusic(music);
        if (index == -1) {
            index = indexOf(music);
        }
        return removeAt(index) != null;
    }

    public synchronized void removeMusics(Collection musics) {
        for (Object m : musics) {
            removeMusic((Music) m);
        }
    }

    /**
     * The songs at from (inclusive) to to (exclusive), clipped to the list.
     */
    public synchronized List<Music> getRange(int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, musics.size());
        if (from >= to) {
            return new ArrayList<Music>();
        }
        return new ArrayList<Music>(musics.subList(from, to));
    }

    /**
     * Removes up to length songs from from on; false when from is not in the list.
     */
    public synchronized boolean deleteRange(int from, int length) {
        if (from < 0 || from >= musics.size() || length <= 0) {
            return false;
        }
        musics.subList(from, Math.min(from + length, musics.size())).clear();
        onChanged();
        return true;
    }

    /**
     * Removes the songs at these positions (Integers, any order); positions out of range are skipped.
     */
    public synchronized void removePositions(Collection positions) {
        List<Integer> sorted = new ArrayList<Integer>();
        for (Object p : positions) {
            sorted.add((Integer) p);
        }
        Collections.sort(sorted, Collections.<Integer>reverseOrder());
        int last = -1;
        for (int p : sorted) {
            if (p != last && p >= 0 && p < musics.size()) {
                musics.remove(p);
            }
            last = p;
        }
        onChanged();
    }

    public synchronized void sortMusics(Comparator comparator) {
        Collections.sort(musics, comparator);
        onChanged();
    }
}
