package cn.zenrevik.ui.dialog;

import cn.zenrevik.base.bean.ListType;

/**
 * Told which list the user chose in the add-to-list or favourite-list dialog; adding the songs is
 * the listener's work.
 */
public interface OnAddListener {
    void onAdd(ListType listType, String listName);
}
