package cn.zenrevik.mod.lyric;

/**
 * One piece of a lyric line cut to a width: its text, its offsets in the line and its share of it.
 */
public class BreakInfo {
    public float ratio;
    public int start;
    public int end;
    public String text;
}
