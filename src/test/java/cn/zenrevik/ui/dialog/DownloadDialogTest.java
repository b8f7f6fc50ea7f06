package cn.zenrevik.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.vipnew.DownloadChargeData;
import cn.zenrevik.base.bean.vipnew.MusicAuthResult;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.kwmusiccap.WelcomeActivity;
import cn.zenrevik.mod.vipnew.MusicChargeConstant.MusicChargeEntrance;
import cn.zenrevik.mod.vipnew.MusicChargeConstant.MusicChargeType;
import cn.zenrevik.service.DownloadProxy;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A user who is no VIP can't download in perfect or lossless quality; a charge answer shows its prompt in place of a download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

    private static void clickRow(DownloadDialog dialog, int row) {
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.list_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 600);
        list.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static DownloadDialog open(MainActivity activity) {
        Music music = new Music();
        music.rid = 1003;
        music.parseResource("bitrate=128;format=mp3;size=4000000\nbitrate=320;format=mp3;size=9000000");
        DownloadDialog dialog = new DownloadDialog(activity);
        dialog.init(music, null);
        dialog.show();
        return dialog;
    }

    @Test
    public void perfectQualityAsksANonVipToPay() {
        ModMgr.getUserInfoMgr().setUserInfo(new UserInfo());
        WelcomeActivity.initFinished = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadDialog dialog = open(activity);
        clickRow(dialog, 0); // rows: perfect, high
        assertEquals(3, dialog.mCheckId);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(activity.getString(R.string.vip_enterprise_type)));
    }

    @Test
    public void theChargeAnswerForTheAskedQualityPicksThePrompt() {
        ModMgr.getUserInfoMgr().setUserInfo(new UserInfo());
        WelcomeActivity.initFinished = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MusicChargeType[] answers = {MusicChargeType.FREE, MusicChargeType.ALBUM, MusicChargeType.VIP};
        String[] prompts = {null, activity.getString(R.string.pay_no_auth_album), activity.getString(R.string.pay_by_vip)};
        for (int i = 0; i < answers.length; i++) {
            Music music = new Music();
            music.parseResource("bitrate=128;format=mp3;size=4000000");
            music.authInfo.setDownloadAuth(DownloadProxy.Quality.Q_LOW, new MusicAuthResult(answers[i], 1));
            DownloadDialog dialog = new DownloadDialog(activity);
            dialog.init(music, new DownloadChargeData("download", MusicChargeEntrance.SINGLE_DOWNLOAD,
                    DownloadProxy.Quality.Q_LOW, Collections.singletonList(music), false, 0));
            assertEquals(prompts[i], dialog.dialogHolder == null ? null : dialog.dialogHolder.msg);
        }
    }

    @Test
    public void guestsMustLogInFirstWhenTheSwitchIsOn() {
        ModMgr.getUserInfoMgr().setUserInfo(new UserInfo());
        ConfMgr.setBooleanValue("appconfig", "key_open_login_quality", true, false);
        WelcomeActivity.initFinished = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickRow(open(activity), 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MobieLoginDialog);
    }
}
