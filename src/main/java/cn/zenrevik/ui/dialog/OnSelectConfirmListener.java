package cn.zenrevik.ui.dialog;

/**
 * Told the position the user confirmed in a SelectListDialog, -1 when none was selected.
 */
public interface OnSelectConfirmListener {
    void onConfirm(int position);
}
