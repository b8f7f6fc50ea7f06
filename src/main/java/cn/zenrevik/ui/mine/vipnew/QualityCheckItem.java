package cn.zenrevik.ui.mine.vipnew;

/**
 * One row of a quality picker: the quality's name, its size and bitrate text, an optional note
 * (desc), its id in the picker (mId, the download dialog's QUALITY_* values), its quality number
 * (ordinal: 0 automatic, else MusicQuality ordinal + 1) and whether it is the chosen one.
 */
public class QualityCheckItem {
    public String mName;
    public String mSize;
    public String desc;
    public int mId;
    public int ordinal;
    public boolean isChecked;
}
