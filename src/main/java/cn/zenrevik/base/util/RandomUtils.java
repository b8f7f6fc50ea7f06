package cn.zenrevik.base.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Random picks from lists.
 */
public class RandomUtils {

    /**
     * A new list of count items picked at random from the list without repeats (all of them,
     * shuffled, when it has fewer).
     */
    public static List getRandomList(List list, int count) {
        List copy = new ArrayList(list);
        Collections.shuffle(copy);
        return new ArrayList(copy.subList(0, Math.min(count, copy.size())));
    }
}
