package cn.zenrevik.ui.dialog;

import static cn.zenrevik.ui.UiTestSupport.clickInLatestDialog;
import static cn.zenrevik.ui.UiTestSupport.clickRow;
import static cn.zenrevik.ui.UiTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.ui.UiTestSupport;
import cn.zenrevik.ui.adapter.AddToMusicListDialogAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list dialogs and the simple dialogs as DialogUtils opens them on the main screen, with nobody
 * logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private MainActivity activity;
    private final List<String> added = new ArrayList<>();
    private final OnAddListener onAdd = new OnAddListener() {
        @Override
        public void onAdd(ListType listType, String listName) {
            added.add(listType + " " + listName);
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = UiTestSupport.startMain();
    }

    @After
    public void tearDown() {
        UiTestSupport.closeMain();
    }

    private RecyclerView rows(Dialog dialog) {
        RecyclerView rows = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        UiTestSupport.layout(rows);
        return rows;
    }

    @Test
    public void theAddToListDialogHandsOnTheListPicked() {
        String name = "目标" + System.nanoTime() % 100000;
        ModMgr.getListMgr().createList(ListType.LIST_USER_CREATE, name);
        Dialog dialog = DialogUtils.showAddToMusicListDialog(activity, null, onAdd);
        RecyclerView rows = rows(dialog);
        AddToMusicListDialogAdapter adapter = (AddToMusicListDialogAdapter) rows.getAdapter();
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (name.equals(adapter.getItem(i).getName())) {
                position = i;
            }
        }
        // The play queue comes first; a logged-out user is not offered the favourites.
        assertEquals("list.temporary", adapter.getItem(0).getName());

        clickRow(rows, position);
        assertTrue(adapter.getItem(position).isSelected());
        clickInLatestDialog(R.id.btn_add);
        assertEquals(Arrays.asList(ListType.LIST_USER_CREATE + " " + name), added);
        assertFalse(dialog.isShowing());
        // Leaving the window clears the choice kept on the list.
        assertFalse(ModMgr.getListMgr().getList(name).isSelected());
    }

    @Test
    public void theFavouriteListDialogAsksALoggedOutUserToLogIn() {
        Dialog dialog = DialogUtils.showFavoriteListSelectDialog(activity, "list.temporary",
                UiTestSupport.song(7, "喜欢的歌"), onAdd);
        RecyclerView rows = rows(dialog);
        AddToMusicListDialogAdapter adapter = (AddToMusicListDialogAdapter) rows.getAdapter();
        assertEquals("我喜欢听", adapter.getItem(0).getName());
        // Logged out, "我的歌单" stands for the lists a login brings.
        assertEquals(ListType.LIST_ORDER, adapter.getItem(1).getType());

        clickRow(rows, 0);
        clickInLatestDialog(R.id.btn_add);
        assertFalse(dialog.isShowing());
        assertTrue(added.isEmpty());
        assertEquals("登录后才能使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSelectListDialogMarksOneEntryAtATime() {
        Dialog dialog = DialogUtils.showSelectListDialog(activity, Arrays.asList("甲", "乙"), new OnSelectConfirmListener() {
            @Override
            public void onConfirm(int position) {
                added.add("confirm " + position);
            }
        });
        RecyclerView rows = rows(dialog);
        clickRow(rows, 0);
        clickRow(rows, 1);
        assertFalse(((SelectModle) ((cn.zenrevik.ui.adapter.SelectListDialogAdapter) rows.getAdapter()).getItem(0)).isSelected());
        assertTrue(((SelectModle) ((cn.zenrevik.ui.adapter.SelectListDialogAdapter) rows.getAdapter()).getItem(1)).isSelected());
        assertEquals("确定", ((android.widget.TextView) dialog.findViewById(R.id.btn_add)).getText().toString());
        // Nobody is logged in, so confirming only closes it.
        clickInLatestDialog(R.id.btn_add);
        assertFalse(dialog.isShowing());
        assertTrue(added.isEmpty());
    }

    @Test
    public void theSimpleDialogsTellWhichButtonWasTapped() {
        final List<Integer> which = new ArrayList<>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                which.add(button);
                dialog.dismiss();
            }
        };
        DialogUtils.showSimpleWhiteDialog(activity, "提示", "内容", "确定", "取消", listener);
        clickInLatestDialog(R.id.dialog_button_left);
        DialogUtils.showSimpleWhiteDialog(activity, "提示", "内容", "确定", "取消", listener);
        clickInLatestDialog(R.id.dialog_button_right);
        DialogUtils.showSimpleWhiteDialog(activity, "提示", "内容", "确定", "取消", "稍后", listener);
        clickInLatestDialog(R.id.center_button);
        assertEquals(Arrays.asList(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE,
                DialogInterface.BUTTON_NEUTRAL), which);

        // Without a listener a tap only closes the one-button dialog.
        Dialog plain = DialogUtils.showSimpleWhiteDialog(activity, "提示", "内容", "好", null);
        clickInLatestDialog(R.id.dialog_button_right);
        assertFalse(plain.isShowing());
    }
}
