package cn.zenrevik.ui.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.MusicQualityUtils;
import cn.zenrevik.base.util.QualityUtils;
import cn.zenrevik.ui.mine.vipnew.QualityCheckItem;
import cn.zenrevik.ui.mine.vipnew.QualityChoiceAdapterV2;

import java.util.List;

/**
 * Ends the quality popup of the now-playing page when the song's qualities had to be fetched
 * first: once they are in, the rows are built again into the same list (the popup's click handler
 * reads it) and the popup opens below its anchor. A failed fetch leaves the popup closed.
 */
final class QualityFetchCallback implements MusicQualityUtils.CheckMusicQualityListener {
    final List<QualityCheckItem> list;
    final Music music;
    final QualityChoiceAdapterV2 choiceAdapter;
    final RecyclerView choiceView;
    final PopupWindow popWindow;
    final View anchor;
    final int xOffset;

    QualityFetchCallback(List<QualityCheckItem> list, Music music, QualityChoiceAdapterV2 choiceAdapter,
                         RecyclerView choiceView, PopupWindow popWindow, View anchor, int xOffset) {
        this.list = list;
        this.music = music;
        this.choiceAdapter = choiceAdapter;
        this.choiceView = choiceView;
        this.popWindow = popWindow;
        this.anchor = anchor;
        this.xOffset = xOffset;
    }

    @Override
    public void onSuccess() {
        List<QualityCheckItem> fetched = QualityUtils.initQualityData(music);
        list.clear();
        list.addAll(fetched);
        choiceAdapter.setList(list);
        choiceView.setAdapter(choiceAdapter);
        popWindow.showAsDropDown(anchor, xOffset, 0);
    }

    @Override
    public void onFailed() {
    }
}
