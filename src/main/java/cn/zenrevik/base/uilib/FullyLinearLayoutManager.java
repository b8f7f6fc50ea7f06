package cn.zenrevik.base.uilib;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose RecyclerView may wrap its content: it measures all its items, so a
 * row of tiles with wrap_content takes the size of the tiles (the support library's automatic
 * measuring does this).
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }
}
