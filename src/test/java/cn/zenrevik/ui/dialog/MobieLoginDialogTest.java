package cn.zenrevik.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.stubserver.StubServer;
import cn.zenrevik.ui.adapter.KuwoLocalAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

/** The login dialog's phone and account pages against the sign-in stand-in (test accounts of data/users.tsv). */
@RunWith(RobolectricTestRunner.class)
public class MobieLoginDialogTest {
    private StubServer server;
    private MobieLoginDialog dialog;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        ModMgr.getUserInfoMgr().setUserInfo(new UserInfo());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        App.getInstance().appOnCreate(activity, () -> { });
        dialog = new MobieLoginDialog(activity);
        dialog.show();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private void openPage(int tabId) {
        click(tabId);
        View pager = dialog.findViewById(R.id.viewPager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 900, 600);
    }

    @Test
    public void phoneLoginWithTheCodeShowsTheUserOnMine() throws Exception {
        openPage(R.id.regist_text);
        type(R.id.edt_phoneNum, "13800000001");
        click(R.id.btn_getVerificationCode);
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.findViewById(R.id.btn_getVerificationCode).isEnabled());

        type(R.id.edt_msgCode, "246810");
        click(R.id.chk_isAccept);
        click(R.id.btn_regist);
        waitFor(() -> !dialog.isShowing());

        assertEquals(UserInfo.STATE_LOGIN, ModMgr.getUserInfoMgr().getLoginState());
        assertEquals("20001", ConfMgr.getStringValue("", "login_uid", ""));
        // Mine's login tile (KuwoLocalAdapter, type 5) shows the nick name now.
        KuwoLocalAdapter adapter = new KuwoLocalAdapter(dialog.getContext());
        adapter.setItems(Collections.singletonList(KuwoLocalAdapter.KuwoLocalItem.getItem(5, "登录")));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(dialog.getContext()), 0);
        adapter.onBindViewHolder((cn.zenrevik.ui.adapter.BaseKuwoAdapter.BaseKuwoViewHolder) holder, 0);
        assertTrue(texts(holder.itemView).contains("测试用户"));
    }

    @Test
    public void anEmptyPhoneNumberIsRefusedBeforeAnyRequest() {
        openPage(R.id.regist_text);
        click(R.id.btn_getVerificationCode);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.findViewById(R.id.btn_getVerificationCode).isEnabled());
    }

    @Test
    public void aWrongCodeIsShownAsAccountOrCodeError() throws Exception {
        openPage(R.id.regist_text);
        type(R.id.edt_phoneNum, "13800000001");
        click(R.id.btn_getVerificationCode);
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.edt_msgCode, "000000");
        click(R.id.chk_isAccept);
        click(R.id.btn_regist);
        waitFor(() -> "账号或验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals(UserInfo.STATE_LOGOUT, ModMgr.getUserInfoMgr().getLoginState());
    }

    @Test
    public void accountAndPasswordLogin() throws Exception {
        openPage(R.id.login_text);
        type(R.id.edt_account, "driver");
        type(R.id.edt_pswd, "drive5678");
        click(R.id.btn_login);
        waitFor(() -> !dialog.isShowing());
        assertEquals("路上的歌", ModMgr.getUserInfoMgr().getUserInfo().getNickName());
        // "remember" was ticked: the name comes back next time
        assertEquals("driver", ConfMgr.getStringValue("", "login_last_name", ""));
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
            }
        }
        return sb.toString();
    }
}
