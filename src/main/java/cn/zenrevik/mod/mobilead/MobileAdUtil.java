package cn.zenrevik.mod.mobilead;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the brand labels of the last ad configuration.
 */
public class MobileAdUtil {

    private static final MobileAdUtil instance = new MobileAdUtil();

    private List<LabelInfoData> labelInfos = new ArrayList<LabelInfoData>();

    private MobileAdUtil() {
    }

    public static MobileAdUtil getInstance() {
        return instance;
    }

    /** Replaces the labels; null clears them. */
    public synchronized void setLabelInfos(List<LabelInfoData> labels) {
        labelInfos = labels == null ? new ArrayList<LabelInfoData>() : new ArrayList<LabelInfoData>(labels);
    }

    public synchronized List<LabelInfoData> getLabelInfos() {
        return new ArrayList<LabelInfoData>(labelInfos);
    }
}
