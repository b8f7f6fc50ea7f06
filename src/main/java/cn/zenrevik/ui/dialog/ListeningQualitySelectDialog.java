package cn.zenrevik.ui.dialog;

import android.content.Context;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.QualityUtils;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.ui.mine.vipnew.QualityChoiceAdapterV2;

import java.util.List;

/**
 * The listening quality list of the Mine page: the qualities of the song playing now, the one in
 * use checked. A tap is handled by QualityItemClickListener.
 */
public class ListeningQualitySelectDialog extends ListDialog {

    public ListeningQualitySelectDialog(Context context) {
        super(context, "试听音质");
        Music music = ModMgr.getPlayControl().getNowPlayingMusic();
        List qualityItems = QualityUtils.initQualityData(music);
        QualityChoiceAdapterV2 adapter = new QualityChoiceAdapterV2(context);
        adapter.setList(qualityItems);
        adapter.setOnItemClickListener(new QualityItemClickListener(qualityItems, this, context));
        setBaseKuwoAdapter(adapter);
    }

    /**
     * Opens the dialog; the caller has checked that a song whose quality can change is playing.
     */
    public static void show(Context context) {
        new ListeningQualitySelectDialog(context).show();
    }
}
