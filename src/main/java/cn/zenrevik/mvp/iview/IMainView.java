package cn.zenrevik.mvp.iview;

import java.util.List;

/**
 * The main screen as its presenter (MainPresenter) sees it.
 */
public interface IMainView {

    /**
     * A trial build: the days of the trial left; below 0 once it has ended.
     */
    void onProbation(long remainingDay);

    /**
     * Songs of the local lists whose files are gone; they have been taken out of the lists.
     */
    void onCheckLocalMusicExist(List missMusicList);
}
