package cn.zenrevik.ui.mine.vipnew;

import android.content.Context;

/**
 * Rows of the download dialog's quality list; they look and behave like the listening quality
 * popup's rows.
 */
public class DownLoadChoiceAdapter extends QualityChoiceAdapterV2 {

    public DownLoadChoiceAdapter(Context context) {
        super(context);
    }
}
