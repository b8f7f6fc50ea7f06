/*
 * Static helpers that build and show the app's dialogs and one popup. Some helpers just construct
 * a dialog class and call show. Others inflate a layout, size it from dimension resources and wire
 * its click handlers. The three showSimpleWhiteDialog overloads are the shared building block:
 * they turn button view ids into DialogInterface button constants for the caller's listener, and
 * the VIP, bind and exchange helpers feed them text and listeners. Helpers without a Context use
 * MainActivity.getInstance() and return early when it is null or finishing. The quality popup may
 * fetch quality data before it appears; a choice there is stored and playback restarted.
 */
package cn.zenrevik.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.vipnew.DownloadChargeData;
import cn.zenrevik.base.bean.vipnew.MusicChargeData;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.sevicelevel.bean.MusicBagLog;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.MusicQualityUtils;
import cn.zenrevik.base.util.QualityUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.mobilead.audioad.SongAdInfo;
import cn.zenrevik.mod.vipnew.MusicChargeConstant;
import cn.zenrevik.mod.vipnew.MusicChargeDialogUtils;
import cn.zenrevik.mod.vipnew.MusicChargeManager;
import cn.zenrevik.mod.vipnew.MusicChargeUtils;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.mine.vipnew.QualityCheckItem;
import cn.zenrevik.ui.mine.vipnew.QualityChoiceAdapterV2;

import java.util.List;

public class DialogUtils {
    /**
     * Resolves a dimension resource to whole pixels, as Resources.getDimensionPixelSize does: it
     * rounds, and a non-zero size never comes out as 0.
     */
    private static int getDimensionPixelSize(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    public static Dialog showAboutKuwoDialog(Context context) {
        Dialog dialog = new Dialog(context);
        View layout = View.inflate(context, R.layout.layout_about_kuwo, null);
        // A transparent window background leaves only the inflated layout's own drawing visible;
        // the fixed width and height come from dimension resources.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        int width = getDimensionPixelSize(context, R.dimen.addlist_dialog_weight);
        int height = getDimensionPixelSize(context, R.dimen.about_kuwo_dialog_height);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(width, height));
        // 版本号和发布日期
        TextView mTextVersion = (TextView) layout.findViewById(R.id.dialog_about_kuwo_version_text);
        String versionStr = context.getResources().getString(R.string.dialog_about_kuwo_version);
        String versionCode = DeviceUtils.VERSION_CODE;
        // Builds label, space, version code and release time in parentheses; for example, label
        // "V", code "A" and time "B" give "V A(B)".
        versionStr = versionStr + " " + versionCode + "(" + DeviceUtils.getReleaseTime() + ")";
        mTextVersion.setText(versionStr);
        dialog.show();
        return dialog;
    }

    public static Dialog showAdDialog(SongAdInfo paramSongAdInfo) {
        return null;
    }

    public static Dialog showAddToMusicListDialog(Context context, String listName,
                                                  OnAddListener onAddListener) {
        // listName is left out of the choices, and onAddListener receives the type and name of the
        // selected list when AddListDialog.addToList runs.
        Dialog dialog = new AddListDialog(context, listName, onAddListener);
        dialog.show();
        return dialog;
    }

    public static Dialog showDownloadDialog(Context context, Music music, MusicChargeData musicChargeData) {
        DownloadDialog dialog = new DownloadDialog(context);
        // The cast requires musicChargeData to actually be a DownloadChargeData; any other subtype
        // throws ClassCastException here.
        dialog.init(music, (DownloadChargeData) musicChargeData);
        dialog.show();
        return dialog;
    }

    /**
     * 设置下载音质时选择的dialog
     *
     * @return dialog
     */
    public static Dialog showDownloadQualitySelectDialog(Context context) {
        Dialog dialog = new DownloadQualitySelectDialog(context);
        dialog.show();
        return dialog;
    }

    public static Dialog showFavoriteListSelectDialog(Context context, String listName, Music music,
                                                      OnAddListener onFavoriteAddListener) {
        Dialog dialog = new FavoriteListSelectDialog(context, listName, music, onFavoriteAddListener);
        dialog.show();
        return dialog;
    }

    public static void showListenQualitySelectDialog(Context context) {
        ListeningQualitySelectDialog.show(context);
    }

    /**
     * Shows a popup below the anchor that lists quality choices for the currently playing music.
     * Choosing a quality may lead to a login prompt, a charge dialog, or a saved setting with
     * playback restarted.
     */
    public static void showListenQualitySelectDialogV2(final Context context, View anchor) {
        int width = context.getResources().getDimensionPixelSize(R.dimen.quality_choice_window_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.quality_choice_window_height);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);

        View contentView = View.inflate(context, R.layout.layout_quality_switch, null);
        contentView.setLayoutParams(layoutParams);
        RecyclerView choiceView = (RecyclerView) contentView.findViewById(R.id.choice_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        choiceView.setLayoutManager(layoutManager);

        final Music music = ModMgr.getPlayControl().getNowPlayingMusic();
        final List<QualityCheckItem> list = QualityUtils.initQualityData(music);
        final PopupWindow popWindow = new PopupWindow(contentView, width, height);
        popWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.quality_choice_bg));
        // Focusable and outside-touchable settings let a tap outside the popup close it.
        popWindow.setFocusable(true);
        popWindow.setTouchable(true);
        popWindow.setOutsideTouchable(true);
        // Centres the popup under the anchor: an anchor 300 px wide and a popup 200 px wide give
        // (300 - 200) / 2 = 50. A popup wider than its anchor gets a negative offset and shifts
        // left.
        int xOffset = (anchor.getWidth() - width) / 2;

        final QualityChoiceAdapterV2 choiceAdapter = new QualityChoiceAdapterV2(context);
        choiceAdapter.setOnItemClickListener(new BaseKuwoAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseKuwoAdapter adapter, int position) {
                // Uses the ordinal stored on the clicked list entry, not the position in the list.
                int quality = list.get(position).ordinal;
                // Qualities more than one step above HIGHQUALITY are gated. When the user is
                // logged out and the appconfig flag key_open_login_quality is true, the popup
                // closes and the login dialog and a toast are shown, and the selection stays
                // unchanged.
                if (quality > MusicQuality.HIGHQUALITY.ordinal() + 1
                        && ModMgr.getUserInfoMgr().getLoginState() == UserInfo.STATE_LOGOUT
                        && ConfMgr.getBooleanValue("appconfig", "key_open_login_quality", false)) {
                    popWindow.dismiss();
                    DialogUtils.showLoginDialog(context);
                    ToastUtil.showDefault("登录后就可以试听了~");
                    popWindow.dismiss();
                    return;
                } else if (quality > MusicQuality.HIGHQUALITY.ordinal() + 1 && !MusicChargeUtils.isVip()) {
                    MusicChargeData data = new MusicChargeData("",
                            MusicChargeConstant.MusicChargeEntrance.SINGLE_LISTEN, null, null);
                    MusicChargeDialogUtils.showMusicChargeDialog(null, null, null, data, null);
                    popWindow.dismiss();
                    return;
                } else {
                    // Any other case applies the choice. If the item is already checked, nothing
                    // changes except the refresh and closing below.
                    QualityCheckItem item = (QualityCheckItem) adapter.getItem(position);
                    if (item != null && !item.isChecked) {
                        // Clears every check first so that exactly one item ends up checked.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i) != null) {
                                list.get(i).isChecked = false;
                            }

                        }
                        item.isChecked = true;
                        // The chosen ordinal is saved under music_quality_when_play so later
                        // playback uses it.
                        ConfMgr.setIntValue("", "music_quality_when_play", item.ordinal, true);
                        // 切换音质
                        MusicList nowPlayingList = ModMgr.getPlayControl().getNowPlayingList();
                        Music playingMusic = ModMgr.getPlayControl().getNowPlayingMusic();
                        if (playingMusic != null) {
                            // Marks the playing track so the restart below knows its quality
                            // changed.
                            playingMusic.qualityChanged = true;
                        }
                        if (nowPlayingList != null) {
                            ListType type = nowPlayingList.getType();
                            // Radio lists are replayed at the current track's index through the
                            // play control. All other lists go through MusicChargeManager with the
                            // list's contents, so charge checks apply to the restart.
                            if (type == ListType.LIST_RADIO) {
                                // 电台
                                int index = nowPlayingList.indexOf(playingMusic);
                                ModMgr.getPlayControl().play(nowPlayingList, index, 0);
                            } else {
                                MusicChargeManager.getInstance().playMusic(playingMusic, nowPlayingList.toList(), 0);
                            }
                        }
                    }
                    // Refreshes the rows and closes the popup whether or not anything changed.
                    adapter.notifyDataSetChanged();
                    popWindow.dismiss();
                }
            }

        });

        // Quality data is fetched first when it looks incomplete: an online track with only one
        // entry, a local file with none, or qualityFlags equal to 0. QualityFetchCallback receives
        // everything it needs to fill the adapter and show the popup later.
        if ((!music.isLocalFile() && list.size() == 1) || (music.isLocalFile() && list.size() == 0)
                || (music != null && music.getQualityInfo().qualityFlags == 0)) {
            new MusicQualityUtils().fetchMusicQuality(music, new QualityFetchCallback(list, music, choiceAdapter,
                    choiceView, popWindow, anchor, xOffset));
        } else {
            // Complete data is shown straight away.
            choiceAdapter.setList(list);
            choiceView.setAdapter(choiceAdapter);
            popWindow.showAsDropDown(anchor, xOffset, 0);
        }
    }

    /**
     * A tourist is a user who has not logged in; the list dialogs refuse to act for one.
     */
    public static boolean isTourist() {
        // Only STATE_LOGOUT counts as a tourist; the offline login state does not.
        return ModMgr.getUserInfoMgr().getLoginState() == UserInfo.STATE_LOGOUT;
    }

    public static Dialog showLoginDialog(Context context) {
        // The dialog is always built on MainActivity.getInstance(), not on the context passed in.
        Dialog dialog = new MobieLoginDialog(MainActivity.getInstance());
        dialog.show();
        return dialog;
    }

    public static Dialog showSelectListDialog(Context context, List list,
                                              OnSelectConfirmListener selectConfirmListener) {
        // The confirm button text is fixed as 确定; the list and listener are passed on to
        // SelectListDialog.
        Dialog selectListDialog = new SelectListDialog(context, "确定", list, selectConfirmListener);
        selectListDialog.show();
        return selectListDialog;
    }

    /**
     * just one button in the dialog
     */
    public static Dialog showSimpleWhiteDialog(Context paramContext, String title, final String content,
                                               String rightButtonText, final DialogInterface.OnClickListener onClickListener) {
        final Dialog simpleWhiteDialog = new Dialog(paramContext, R.style.Theme_CustomDialog);
        View dialogLayout = View.inflate(paramContext, R.layout.layout_simple_dialog_white_style_1, null);
        int width = getDimensionPixelSize(paramContext, R.dimen.simple_dialog_width);
        int height = getDimensionPixelSize(paramContext, R.dimen.about_kuwo_dialog_height);
        simpleWhiteDialog.setContentView(dialogLayout, new ViewGroup.LayoutParams(width, height));
        TextView centerGraySubTitle = (TextView) dialogLayout.findViewById(R.id.dialog_center_gray_subtitle);
        centerGraySubTitle.setText(content);
        centerGraySubTitle.setMovementMethod(ScrollingMovementMethod.getInstance());
        // With no listener, a click only dismisses the dialog. With a listener, the listener gets
        // BUTTON_POSITIVE and must dismiss the dialog itself, as the DialogHolder listeners do.
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                if (onClickListener == null) {
                    simpleWhiteDialog.dismiss();
                    return;
                }
                onClickListener.onClick(simpleWhiteDialog, DialogInterface.BUTTON_POSITIVE);
            }
        };
        TextView singleButton = (TextView) dialogLayout.findViewById(R.id.dialog_button_right);
        // The null check lets a layout without this button id still show its text.
        if (null != singleButton) {
            singleButton.setText(rightButtonText);
            singleButton.setOnClickListener(buttonClickListener);
        }
        simpleWhiteDialog.show();
        return simpleWhiteDialog;
    }

    /**
     * just two buttons in the dialog
     */
    public static Dialog showSimpleWhiteDialog(Context paramContext, String title, final String content,
                                               String rightButtonText, String leftButtonText, final DialogInterface.OnClickListener onClickListener) {
        final Dialog simpleWhiteDialog = new Dialog(paramContext, R.style.Theme_CustomDialog);
        View dialogLayout = View.inflate(paramContext, R.layout.layout_simple_dialog_white_style_2, null);
        int width = getDimensionPixelSize(paramContext, R.dimen.simple_dialog_width);
        int height = getDimensionPixelSize(paramContext, R.dimen.about_kuwo_dialog_height);
        simpleWhiteDialog.setContentView(dialogLayout, new ViewGroup.LayoutParams(width, height));
        TextView centerGraySubTitle = (TextView) dialogLayout.findViewById(R.id.dialog_center_gray_subtitle);
        centerGraySubTitle.setText(content);
        centerGraySubTitle.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Maps view ids to buttons: right to BUTTON_POSITIVE, left to BUTTON_NEGATIVE, centre to
        // BUTTON_NEUTRAL; any other id is ignored. With no listener, any click dismisses the
        // dialog.
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                if (onClickListener != null) {
                    switch (paramAnonymousView.getId()) {
                        case R.id.dialog_button_right:
                            onClickListener.onClick(simpleWhiteDialog, DialogInterface.BUTTON_POSITIVE);
                            break;
                        case R.id.dialog_button_left:
                            onClickListener.onClick(simpleWhiteDialog, DialogInterface.BUTTON_NEGATIVE);
                            break;
                        case R.id.center_button:
                            onClickListener.onClick(simpleWhiteDialog, DialogInterface.BUTTON_NEUTRAL);
                            break;
                    }
                } else {
                    simpleWhiteDialog.dismiss();
                }
            }
        };
        TextView dialogButtonRight = (TextView) dialogLayout.findViewById(R.id.dialog_button_right);
        if (null != dialogButtonRight) {
            dialogButtonRight.setText(rightButtonText);
            dialogButtonRight.setOnClickListener(buttonClickListener);
        }
        TextView dialogButtonLeft = (TextView) dialogLayout.findViewById(R.id.dialog_button_left);
        if (null != dialogButtonLeft) {
            dialogButtonLeft.setText(leftButtonText);
            dialogButtonLeft.setOnClickListener(buttonClickListener);
        }
        simpleWhiteDialog.show();
        return simpleWhiteDialog;
    }

    /**
     * up to three buttons in the dialog, one for each non-empty button text
     */
    public static Dialog showSimpleWhiteDialog(Context paramContext, String title, final String content,
                                               String rightButtonText, String leftButtonText, String centerButtonText, final DialogInterface.OnClickListener onClickListener) {
        // Starts at three and loses one for each null or empty button text; for example, right
        // "OK", left "" and centre null give 1.
        int buttonCount = 3;
        View tableLayout = null;
        final Dialog simpleWhiteDialog = new Dialog(paramContext, R.style.Theme_CustomDialog);
        View dialogLayout = View.inflate(paramContext, R.layout.layout_simple_dialog_white_style_3, null);
        ViewGroup bottomButtonsLayout = (ViewGroup) dialogLayout.findViewById(R.id.button_layout);
        int width = getDimensionPixelSize(paramContext, R.dimen.simple_dialog_width);
        int height = getDimensionPixelSize(paramContext, R.dimen.about_kuwo_dialog_height);
        simpleWhiteDialog.setContentView(dialogLayout, new ViewGroup.LayoutParams(width, height));

        // title
        TextView dialogTitle = (TextView) dialogLayout.findViewById(R.id.dialog_title);
        dialogTitle.setText(title);
        // content
        TextView dialogContent = (TextView) dialogLayout.findViewById(R.id.dialog_center_gray_subtitle);
        dialogContent.setText(content);
        if (TextUtils.isEmpty(rightButtonText))
            buttonCount--;
        if (TextUtils.isEmpty(leftButtonText))
            buttonCount--;
        if (TextUtils.isEmpty(centerButtonText))
            buttonCount--;

        // Chooses the button table layout by count. A count of 0 matches no case, so tableLayout
        // stays null and the button area is hidden below.
        switch (buttonCount) {
            case 1:
                tableLayout = View.inflate(paramContext, R.layout.layout_simle_dialog_white_style3_table1, null);
                break;
            case 2:
                tableLayout = View.inflate(paramContext, R.layout.layout_simle_dialog_white_style3_table2, null);
                break;
            case 3:
                tableLayout = View.inflate(paramContext, R.layout.layout_simle_dialog_white_style3_table3, null);
                break;
        }

        // Unlike the other overloads, a click with no listener does not dismiss this dialog.
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                if (onClickListener != null) {
                    switch (paramAnonymousView.getId()) {
                        case R.id.dialog_button_right:
                            onClickListener.onClick(simpleWhiteDialog, DialogInterface.BUTTON_POSITIVE);
                            break;
                        case R.id.dialog_button_left:
                            onClickListener.onClick(simpleWhiteDialog, DialogInterface.BUTTON_NEGATIVE);
                            break;
                        case R.id.center_button:
                            onClickListener.onClick(simpleWhiteDialog, DialogInterface.BUTTON_NEUTRAL);
                            break;
                    }
                }
            }
        };

        // Each button found in the chosen table gets its matching text and the shared listener;
        // ids absent from that table are skipped.
        if (null != tableLayout) {
            TextView dialogButtonRight = (TextView) tableLayout.findViewById(R.id.dialog_button_right);
            if (null != dialogButtonRight) {
                dialogButtonRight.setText(rightButtonText);
                dialogButtonRight.setOnClickListener(buttonClickListener);
            }
            TextView dialogButtonLeft = (TextView) tableLayout.findViewById(R.id.dialog_button_left);
            if (null != dialogButtonLeft) {
                dialogButtonLeft.setText(leftButtonText);
                dialogButtonLeft.setOnClickListener(buttonClickListener);
            }
            TextView centerButton = (TextView) tableLayout.findViewById(R.id.center_button);
            if (null != centerButton) {
                centerButton.setText(centerButtonText);
                centerButton.setOnClickListener(buttonClickListener);
            }
            bottomButtonsLayout.setVisibility(View.VISIBLE);
            bottomButtonsLayout.addView(tableLayout);
        } else {
            bottomButtonsLayout.setVisibility(View.GONE);
        }

        simpleWhiteDialog.show();
        return simpleWhiteDialog;
    }

    public static void showToBindCountDialog() {
        Activity activity = MainActivity.getInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String msg = activity.getResources().getString(R.string.vip_bind_count_message);
        String nickName = ModMgr.getUserInfoMgr().getUserInfo().getNickName();
        if (!TextUtils.isEmpty(nickName)) {
            // Replaces the first XXXX placeholder in the message with the nickname; an empty
            // nickname leaves the placeholder in place.
            msg = msg.replaceFirst("XXXX", nickName);
        }
        // The right button confirms the binding and the left one declines, reported to
        // BindCountClickListener as BUTTON_POSITIVE and BUTTON_NEGATIVE.
        DialogUtils.showSimpleWhiteDialog(activity, "", msg, "确认绑定", "否", new BindCountClickListener());

    }

    public static void showToLoginAndBindDialog() {
        Activity activity = MainActivity.getInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
    }

    /**
     * Shows the VIP pay prompt for downloads; returns whether it was shown.
     */
    public static boolean showVipDownQualityDialog(Music music) {
        // Returns false only when there is no live activity; otherwise it shows the dialog and
        // returns true.
        boolean hasToShow = true;
        Activity activity = MainActivity.getInstance();
        if (activity == null || activity.isFinishing()) {
            hasToShow = false;
        } else {
            Resources resources = activity.getResources();
            String msg = resources.getString(R.string.vip_enterprise_type);
            String pop = resources.getString(R.string.pop_vip_pay);

            // The single-button overload only sends BUTTON_POSITIVE, so the button always leads to
            // the VIP pay page with MUSICLIB_DOWNLOAD as its path.
            DialogUtils.showSimpleWhiteDialog(activity, "乐听提示", msg, pop,
                    new DialogHolder.ShowVipPayDlgInterface(activity, MusicBagLog.PathFrom.MUSICLIB_DOWNLOAD, music));
        }
        return hasToShow;
    }

    public static void showVipExchangeFinishedDialog() {
        Activity activity = MainActivity.getInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        String msg = activity.getResources().getString(R.string.finish_exchange_dialog);
        // One 确定 button, handled by VipExchangeClickListener; it is skipped when no live activity
        // exists.
        DialogUtils.showSimpleWhiteDialog(activity, "", msg, "确定", new VipExchangeClickListener());

    }

    public static void showVipPayFinishedDialog() {
        Activity activity = MainActivity.getInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        String msg = activity.getResources().getString(R.string.finish_pay_dialog);
        // Same single-button pattern as the exchange dialog, with the pay-finished message and
        // VipPayFinishedClickListener.
        DialogUtils.showSimpleWhiteDialog(activity, "", msg, "确定", new VipPayFinishedClickListener());

    }

}
