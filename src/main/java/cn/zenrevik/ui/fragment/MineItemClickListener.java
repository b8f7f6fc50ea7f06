/*
 * Turns a tap on a MineFragment entry into an action chosen by the entry's type. Actions include
 * jumping to a list or page, opening login, logout, quality, confirmation or update dialogs,
 * toggling download-while-playing, and exiting the app. Dialogs that need a decision get a confirm
 * listener holding this object. The download-while-playing branch rebuilds the menu through
 * fragment.update().
 */
package cn.zenrevik.ui.fragment;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.sevicelevel.bean.MusicBagLog;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.quku.SourceType;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.mod.userinfo.UserInfoHelper;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.KuwoLocalAdapter;
import cn.zenrevik.ui.adapter.KuwoLocalAdapter;
import cn.zenrevik.ui.dialog.DialogUtils;

class MineItemClickListener implements BaseKuwoAdapter.OnItemClickListener {
    final MineFragment fragment;

    MineItemClickListener(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(BaseKuwoAdapter adapter, int position) {
        // The cast relies on the adapter being the KuwoLocalAdapter set up in
        // MineFragment.onViewCreated.
        final KuwoLocalAdapter.KuwoLocalItem item = ((KuwoLocalAdapter) adapter).getItem(position);
        // item types are the ones built in MineFragment.update()
        switch (item.getType()) {
            case 1:
                JumpUtils.jump(item.getMusicList(), SourceType.MINE);
                break;
            case 15:
                JumpUtils.jump(4);
                break;
            case 5:
                // One entry serves both ways: logged-in users are asked to confirm logout, and
                // everyone else gets the login dialog.
                if (UserInfoHelper.isLogin()) {
                    DialogUtils.showSimpleWhiteDialog(fragment.getContext(), "酷我提示",
                            "是否确定退出登录？", "确定", "取消", new MineLogoutConfirmListener(this));
                } else {
                    DialogUtils.showLoginDialog(fragment.getContext());
                }
                break;
            case 6:
                DialogUtils.showDownloadQualitySelectDialog(fragment.getContext());
                break;
            case 14:
                JumpUtils.JumpToWebVipPayFragment(MusicBagLog.PathFrom.PAGE_MINE, null);
                break;
            case 12:
                JumpUtils.jump(10);
                break;
            case 13:
                // Without a login, this shows a hint toast and the login dialog and stops before
                // the jump.
                if (!UserInfoHelper.isLogin()) {
                    ToastUtil.showDefault("请先登录");
                    DialogUtils.showLoginDialog(fragment.getContext());
                    break;
                }
                JumpUtils.jump(13);
                break;
            case 4:
                // Opens the listen-quality dialog only when PlayMusicHelper allows changing
                // quality; otherwise the tap does nothing.
                if (PlayMusicHelper.canSetMusicQuality())
                    DialogUtils.showListenQualitySelectDialog(fragment.getActivity());
                break;
            case 11:
                String keyName = "download_when_play_setting_enable";
                // The current state falls back to the settings default when nothing is stored. If
                // the option is off, a dialog asks to enable it and its listener gets the current
                // state. If it is on, it is switched off at once with no dialog.
                final boolean isOpen = ConfMgr.getBooleanValue("", keyName, SettingsDefualtValueUtls.isDownloadWhenListen());
                if (!isOpen) {
                    DialogUtils.showSimpleWhiteDialog(fragment.getContext(), "提 示",
                            fragment.getResources().getString(R.string.download_when_play_tips), "开启", "取消",
                            new MineDownloadWhenPlayConfirmListener(this, isOpen));
                } else
                    ConfMgr.setBooleanValue("", "download_when_play_setting_enable", !isOpen, true);

                // Runs in both branches immediately, so when the dialog is shown the menu is
                // rebuilt before the user answers.
                fragment.update();
                break;
            case 8:
                // Cache clearing only starts after the user confirms in this dialog.
                DialogUtils.showSimpleWhiteDialog(fragment.getContext(), "清除缓存",
                        "此操作您将会清空搜索历史，歌词缓存，图片缓存，试听缓存！", "清除", "取消",
                        new MineClearCacheConfirmListener(this));
                break;
            case 9:
                JumpUtils.jumpToCheckUpdate();
                break;
            case 10:
                // Exits the whole app, not just this screen.
                App.getInstance().exitApp();
                break;
            case 3:
                JumpUtils.jump(11);
                break;
            case 2:
                JumpUtils.jump(12);
                break;
            default:
                break;
        }
    }
}
