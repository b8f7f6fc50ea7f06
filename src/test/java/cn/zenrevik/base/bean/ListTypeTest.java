package cn.zenrevik.base.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The list-name mapping and the type sets the list manager's load and merge rely on. */
public class ListTypeTest {

    @Test
    public void uniqueTypesNameTheListsTheCodeLooksUp() {
        assertEquals("list.temporary", ListType.LIST_DEFAULT.getName());
        assertEquals("我喜欢听", ListType.LIST_MY_FAVORITE.getName());
        assertEquals("最近播放", ListType.LIST_RECENTLY_PLAY.getName());
        assertEquals("local.all", ListType.LIST_LOCAL_ALL.getName());
        assertEquals("download.finish", ListType.LIST_DOWNLOAD_FINISHED.getName());
        assertEquals("download.unfinish", ListType.LIST_DOWNLOAD_UNFINISHED.getName());
        assertEquals("PC默认列表", ListType.LIST_PC_DEFAULT.getName());
        Set<String> names = new HashSet<String>();
        for (ListType t : ListType.UNIQUE_TYPES) {
            assertTrue(t + " shares its name", names.add(t.getName()));
        }
    }

    @Test
    public void everyStoredTypeIsOwnedByTheUserOrByTheDevice() {
        // the in-memory local groupings, the pseudo entry and the error type are never stored
        Set<ListType> stored = EnumSet.complementOf(EnumSet.of(ListType.LIST_ERROR_TYPE, ListType.LIST_ORDER,
                ListType.LIST_LOCAL_ARTIST, ListType.LIST_LOCAL_PATH, ListType.LIST_LOCAL_DISK));
        for (ListType t : stored) {
            assertTrue(t + " not in exactly one set",
                    ListType.USER_TYPES.contains(t) ^ ListType.USER_INDEPENDENT_TYPES.contains(t));
        }
        assertTrue(ListType.USER_TYPES.containsAll(ListType.USER_LIST_TYPES));
        assertFalse(ListType.UNIQUE_TYPES.contains(ListType.LIST_USER_CREATE));
    }
}
