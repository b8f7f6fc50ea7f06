package cn.zenrevik.ui.dialog;

import android.view.View;

/**
 * The add button of AddListDialog: closes the dialog and hands the chosen list to its listener.
 */
final class AddButtonClickListener implements View.OnClickListener {
    final AddListDialog dialog;

    AddButtonClickListener(AddListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        dialog.addToList();
    }
}
