package cn.zenrevik.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.mod.skin.SkinPack;
import cn.zenrevik.mod.skin.SkinParser;
import cn.zenrevik.testsupport.HostAssets;
import cn.zenrevik.testsupport.PlayTestHelp;

/**
 * The skin pages as the app opens them: the picker lists the default skin and the packs shipped in
 * assets/skin; a pack's detail page applies it, and SkinMgr then hands the pages its colours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAssets.class)
public class SkinPagesTest {
    private static final int WARM_LIGHT_TEXT = 0xffffe0c0;

    @Test
    public void theSkinListShowsAndApplyingASkinChangesThePagesColours() {
        SkinMgr skins = SkinMgr.getInstance();
        skins.init(RuntimeEnvironment.getApplication());
        int hostColour = skins.getColor2(R.color.skin_txt_light_color);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KwFragmentController.getInstance().init(activity, android.R.id.content, android.R.id.content);

        SkinPickerFragment picker = (SkinPickerFragment) KwFragmentController.getInstance()
                .showFragment("Skin", SkinPickerFragment.class, null);
        idle();
        RecyclerView list = (RecyclerView) picker.getView().findViewById(R.id.rv_content);
        assertEquals(2, list.getAdapter().getItemCount());
        PlayTestHelp.row(list, 1).performClick();
        idle();

        SkinDetailFragment detail = (SkinDetailFragment) KwFragmentController.getInstance().getTopFragment();
        assertEquals("warm", detail.skinPack.getPathName());
        // the pack's pictures were copied to the skin directory: cover and previews
        assertEquals(3, ((ViewPager) detail.getView().findViewById(R.id.rv_content)).getAdapter().getCount());
        detail.getView().findViewById(R.id.btn_use).performClick();
        idle();

        assertEquals(WARM_LIGHT_TEXT, skins.getColor2(R.color.skin_txt_light_color));
        assertEquals("warm", ConfMgr.getStringValue("skin", "key_skin_path", ""));
        // shortly after, the detail page closes and the picker comes back in the new colours
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(picker, KwFragmentController.getInstance().getTopFragment());
        assertEquals(WARM_LIGHT_TEXT, ((TextView) picker.getView().findViewById(R.id.tv_back)).getCurrentTextColor());

        skins.setCurrentSkin((SkinPack) skins.getSkinPacks().get(0));
        idle();
        assertEquals(hostColour, skins.getColor2(R.color.skin_txt_light_color));
    }

    @Test
    public void aSkinConfWithoutIdOrFolderIsNoPack() {
        assertEquals("warm", SkinParser.parse("id=2\npath=warm\n# comment\nvip=1").getPathName());
        assertNull(SkinParser.parse("name=x\npath=warm"));
        assertNull(SkinParser.parse("id=1\nname=x"));
        assertNull(SkinParser.parse("id=one\npath=warm"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
