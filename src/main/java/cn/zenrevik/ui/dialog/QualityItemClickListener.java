/*
 * Handles a tap on a listening-quality row in ListeningQualitySelectDialog. Qualities more than
 * one step above HIGHQUALITY are gated. A logged-out user is sent to login when the app config
 * enables that. A user who cannot listen in high quality gets the charge dialog instead. Otherwise
 * the tapped quality is checked and saved to config, and the current music is replayed.
 */
package cn.zenrevik.ui.dialog;

import android.content.Context;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.vipnew.MusicChargeData;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.vipnew.MusicChargeConstant;
import cn.zenrevik.mod.vipnew.MusicChargeDialogUtils;
import cn.zenrevik.mod.vipnew.MusicChargeManager;
import cn.zenrevik.mod.vipnew.MusicChargeUtils;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.mine.vipnew.QualityCheckItem;

import java.util.List;

final class QualityItemClickListener implements BaseKuwoAdapter.OnItemClickListener {
    /**
     * Same items the adapter shows. Both position lookups assume the two stay in the same order.
     */
    final List qualityItems;
    final ListeningQualitySelectDialog dialog;
    final Context context;

    QualityItemClickListener(List qualityItems, ListeningQualitySelectDialog dialog, Context context) {
        this.qualityItems = qualityItems;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onItemClick(BaseKuwoAdapter adapter, int position) {

        int qualityType = ((QualityCheckItem) qualityItems.get(position)).ordinal;

        // The threshold is HIGHQUALITY's ordinal plus one. With HIGHQUALITY at ordinal n, only
        // items with ordinal n + 2 or more are gated. The login check runs before the charge
        // check.
        if ((qualityType > MusicQuality.HIGHQUALITY.ordinal() + 1) && ModMgr.getUserInfoMgr().getLoginState() == UserInfo.STATE_LOGOUT && ConfMgr.getBooleanValue("appconfig", "key_open_login_quality", false)) {
            dialog.dismiss();
            DialogUtils.showLoginDialog(context);
            ToastUtil.showDefault("登录后就可以试听了~");
        } else if ((qualityType > MusicQuality.HIGHQUALITY.ordinal() + 1) && !MusicChargeUtils.canListenHighQuality()) {

            MusicChargeDialogUtils.showMusicChargeDialog(null, null, null, new MusicChargeData("", MusicChargeConstant.MusicChargeEntrance.SINGLE_LISTEN, null, null), null);
            dialog.dismiss();

        } else {
            QualityCheckItem qiItemClick = (QualityCheckItem) adapter.getItem(position);

            // 如果非当前点击播放质量则更新质量
            if (qiItemClick != null) {

                // Tapping the quality that is already checked skips saving and replaying, but the
                // adapter is still refreshed and the dialog still closes.
                if (!qiItemClick.isChecked) {
                    for (int i = 0; i < qualityItems.size(); i++) {
                        if (qualityItems.get(i) != null) {
                            ((QualityCheckItem) qualityItems.get(i)).isChecked = false;
                        }
                    }

                    qiItemClick.isChecked = true;
                    // The saved value is the item's ordinal, the same value compared as
                    // qualityType above.
                    ConfMgr.setIntValue("", "music_quality_when_play", qiItemClick.ordinal, true);

                    // 重置播放列表
                    MusicList playList = ModMgr.getPlayControl().getNowPlayingList();
                    Music player = ModMgr.getPlayControl().getNowPlayingMusic();
                    if (player != null) player.qualityChanged = true;
                    // The else belongs to the inner if, so nothing is replayed when there is no
                    // playing list. A radio list restarts through play control at the current
                    // music's index; any other list restarts through the charge manager with the
                    // whole list.
                    if (playList != null) if (playList.getType() == ListType.LIST_RADIO) {
                        ModMgr.getPlayControl().play(playList, playList.indexOf(player), 0);
                    } else {
                        MusicChargeManager.getInstance().playMusic(player, playList.toList(), 0);
                    }

                }
            }
            adapter.notifyDataSetChanged();
            dialog.dismiss();
        }

    }
}
