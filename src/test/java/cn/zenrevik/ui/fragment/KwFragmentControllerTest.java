package cn.zenrevik.ui.fragment;

import static cn.zenrevik.ui.UiTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.UiTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Page changes on the main screen: MainActivity opens the music library (a root page) through
 * KwFragmentController, and the pages are opened by their JumpUtils tags.
 */
@RunWith(RobolectricTestRunner.class)
public class KwFragmentControllerTest {

    private KwFragmentController controller;
    private BaseKuwoFragment root;

    @Before
    public void setUp() throws Exception {
        MainActivity activity = UiTestSupport.startMain();
        controller = KwFragmentController.getInstance();
        root = controller.getTopFragment();
        assertEquals(JumpUtils.TAG_MUSIC_LIB, controller.getTopTag());
        assertTrue(root.isAdded());
    }

    private BaseKuwoFragment show(String tag, Class<? extends BaseKuwoFragment> cls) {
        BaseKuwoFragment page = controller.showFragment(tag, cls, null);
        idle();
        return page;
    }

    @After
    public void tearDown() {
        UiTestSupport.closeMain();
    }

    @Test
    public void backReturnsToThePageBefore() {
        BaseKuwoFragment myMusic = show(JumpUtils.TAG_MY_MUSIC, MyMusicFragment.class);
        assertTrue(root.isHidden());
        BaseKuwoFragment about = show(JumpUtils.TAG_CHECK_UPDATE, CheckUpdateFragment.class);
        assertSame(about, controller.getTopFragment());
        // The covered page keeps its place but not its view.
        assertNull(myMusic.getView());

        assertTrue(controller.back());
        idle();
        assertSame(myMusic, controller.getTopFragment());
        assertNotNull(myMusic.getView());
        assertFalse(about.isAdded());

        assertTrue(controller.back());
        idle();
        assertSame(root, controller.getTopFragment());
        assertFalse(root.isHidden());
        // Nothing above the root: the activity decides (exit dialog).
        assertFalse(controller.back());
    }

    @Test
    public void showingATagAgainReusesThePage() {
        BaseKuwoFragment myMusic = show(JumpUtils.TAG_MY_MUSIC, MyMusicFragment.class);
        BaseKuwoFragment about = show(JumpUtils.TAG_CHECK_UPDATE, CheckUpdateFragment.class);

        assertSame(myMusic, show(JumpUtils.TAG_MY_MUSIC, MyMusicFragment.class));
        assertEquals(JumpUtils.TAG_MY_MUSIC, controller.getTopTag());
        assertNotNull(myMusic.getView());
        // The page opened above it is closed, so back goes to the root.
        assertFalse(about.isAdded());
        assertTrue(controller.back());
        idle();
        assertSame(root, controller.getTopFragment());

        // Root pages are kept too: the library tab comes back as it was.
        BaseKuwoFragment mine = show(JumpUtils.TAG_MINE, MineFragment.class);
        assertTrue(root.isHidden());
        assertSame(root, show(JumpUtils.TAG_MUSIC_LIB, root.getClass()));
        assertTrue(mine.isHidden());
        assertFalse(root.isHidden());
    }

    @Test
    public void aRootPageClosesThePagesOpenAboveIt() {
        BaseKuwoFragment myMusic = show(JumpUtils.TAG_MY_MUSIC, MyMusicFragment.class);
        JumpUtils.jump(JumpUtils.PAGE_MINE);
        idle();
        assertEquals(JumpUtils.TAG_MINE, controller.getTopTag());
        assertFalse(myMusic.isAdded());
        assertFalse(controller.back());
    }
}
