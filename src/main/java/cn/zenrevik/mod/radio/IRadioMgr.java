package cn.zenrevik.mod.radio;

/**
 * The radio module (ModMgr.getRadioMgr()).
 */
public interface IRadioMgr {

    /**
     * Plays the channel cid: its songs come from the radio server and play as the "电台" list. When that
     * channel is the one playing already, it pauses or goes on instead. from, when not empty, marks where
     * the songs were started from (Music.sourceType).
     */
    void playRadio(int cid, String name, String from);
}
