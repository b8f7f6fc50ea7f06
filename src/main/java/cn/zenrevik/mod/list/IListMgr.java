package cn.zenrevik.mod.list;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * The music lists of the current user (ModMgr.getListMgr()). Lists are looked up by name; every
 * mutator needs isReady().
 */
public interface IListMgr {

    /**
     * Result of validateListName.
     */
    enum NameErrorType {
        OK, EMPTY, TOO_LONG, ILLEGAL_CHAR, EXISTS_NAME
    }

    MusicList getList(String name);

    MusicList getListByType(ListType type);

    Collection getListsByType(ListType type);

    Collection getReadyListsByType(ListType type);

    MusicList createList(ListType type, String name);

    MusicList createListAutoRename(ListType type, String name);

    boolean isValidName(String name);

    NameErrorType validateListName(String name);

    boolean changeListName2(String oldName, String newName);

    boolean deleteList2(String listName);

    boolean deleteListsByType(ListType type);

    boolean deleteMusic2(String listName, Music music);

    int removeMusic(String listName, Music music);

    boolean deleteMusics(String listName, List list);

    boolean deleteMusicAt(String listName, int index);

    boolean deleteMusicRange(String listName, int from, int length);

    boolean deleteMusicsByPositions(String listName, Collection positions);

    int insertMusics(String listName, List list);

    int insertMusicsAt(String listName, List list, int index);

    int insertMusic2(String listName, Music music);

    int insertMusicAt(String listName, Music music, int index);

    int removeMusics(String listName, List list);

    boolean clearList(String listName);

    boolean setShowName2(String listName, String showName);

    boolean updateAllLists(boolean onlyNew);

    void initialize();

    void release();

    boolean isReady();

    boolean isLoading();

    List getAllLists();

    boolean sortMusic2(String listName, Comparator comparator);
}
