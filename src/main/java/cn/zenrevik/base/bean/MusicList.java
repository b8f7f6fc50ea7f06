package cn.zenrevik.base.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A named list of songs of one ListType. The kinds of lists (MusicListInner: stored lists of the
 * list manager; MusicListMem: in-memory groupings of local songs) extend it and add their
 * mutators; this class holds the songs and what every list answers.
 * <p>
 * Finding a song: indexOf(Music) finds the same song (Music.isSameMusic: rid, or file path for
 * local songs), so a copy of a song is found too; indexOfMusic(Music) finds that very object.
 */
public abstract class MusicList implements Iterable<Music>, Cloneable {

    protected ArrayList<Music> musics = new ArrayList<Music>();
    private ListType type;
    private String name;
    private String showName;
    private String folderPath;
    private boolean selected;
    private long radioCid;
    private long radioId;

    protected MusicList(ListType type) {
        this(type, null);
    }

    protected MusicList(ListType type, String name) {
        this.type = type;
        this.name = name;
    }

    /** Called after this class changes the songs (setMusics, replaceMusic). */
    protected void onChanged() {
    }

    public ListType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name shown to the user; the list's name when none was set. */
    public String getShowName() {
        return showName == null || showName.length() == 0 ? name : showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    /** The folder of a local path or disk list. */
    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The channel id of a radio list. */
    public long getRadioCid() {
        return radioCid;
    }

    public void setRadioCid(long radioCid) {
        this.radioCid = radioCid;
    }

    /** The station id of a radio list. */
    public long getRadioId() {
        return radioId;
    }

    public void setRadioId(long radioId) {
        this.radioId = radioId;
    }

    /** Tells this list apart from the others when remembering what was played from where. */
    public String getListKey() {
        return "list:" + name + ":" + getShowName() + ":" + (folderPath == null ? "" : folderPath);
    }

    public int size() {
        return musics.size();
    }

    public boolean isListEmpty() {
        return musics.isEmpty();
    }

    /** The song at index, or null when the index is out of range. */
    public Music get(int index) {
        if (index < 0 || index >= musics.size()) {
            return null;
        }
        return musics.get(index);
    }

    /** Index of the same song (see Music.isSameMusic), or -1. */
    public int indexOf(Music music) {
        return indexOf(music, 0);
    }

    /** Index of the same song at or after start, or -1. */
    public int indexOf(Music music, int start) {
        if (music == null) {
            return -1;
        }
        for (int i = Math.max(start, 0); i < musics.size(); i++) {
            if (music.isSameMusic(musics.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Index of this very object, or -1. */
    public int indexOfMusic(Music music) {
        for (int i = 0; i < musics.size(); i++) {
            if (musics.get(i) == music) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first song with this rid, or -1. */
    public int indexOfId(long rid) {
        for (int i = 0; i < musics.size(); i++) {
            if (musics.get(i).rid == rid) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(Music music) {
        return indexOf(music) != -1;
    }

    /** The songs as a new list (changing it does not change this list). */
    public List<Music> toList() {
        return new ArrayList<Music>(musics);
    }

    /** The songs, read-only; the list cannot be changed through the iterator. */
    @Override
    public Iterator<Music> iterator() {
        return Collections.unmodifiableList(musics).iterator();
    }

    /** A list of the same kind and names holding the same songs in its own song list. */
    public MusicList copyList() {
        try {
            MusicList l = (MusicList) super.clone();
            l.musics = new ArrayList<Music>(musics);
            return l;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes the songs of other (in its order) in place of this list's songs. */
    public void setMusics(MusicList other) {
        ArrayList<Music> songs = other == null ? new ArrayList<Music>() : new ArrayList<Music>(other.musics);
        musics.clear();
        musics.addAll(songs);
        onChanged();
    }

    /** Puts music at index; false when the index is out of range. */
    public boolean replaceMusic(int index, Music music) {
        if (index < 0 || index >= musics.size() || music == null) {
            return false;
        }
        musics.set(index, music);
        onChanged();
        return true;
    }
}
