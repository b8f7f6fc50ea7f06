package cn.zenrevik.ui.adapter;

import android.content.Context;

/**
 * Rows of the favourite-list dialog; they look and behave like the add-to-list dialog's rows.
 */
public class AddToMusicListDialogAdapter1 extends AddToMusicListDialogAdapter {

    public AddToMusicListDialogAdapter1(Context context) {
        super(context);
    }
}
