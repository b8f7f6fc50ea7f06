/*
 * Shows a download list in a horizontally scrolling RecyclerView inside the base fragment's
 * content slot; the layout id is set in the constructor so the base onCreateView inflates it.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import cn.zenrevik.kwmusiccap.R;

/**
 * <br>
 * 描述: 已下载、下载中基类fragment
 *
 * <br>
 * 类名: BaseDownloadingFragment <br>
 */

public class BaseDownloadingFragment extends BaseKuwoFragment {

    public static final int PAGE_MUSIC_DOWNLOADING = 1;
    public static final int PAGE_MV_DOWNLOADING = 2;

    private RecyclerView rvContent;
    private int page;

    public BaseDownloadingFragment() {
        setLayoutContentId(R.layout.home_downloading);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvContent = (RecyclerView) view.findViewById(R.id.rv_downloading);
        // The list scrolls horizontally and is not reversed; home_downloading must contain
        // rv_downloading, or the call on the null result throws.
        rvContent.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public void setPage(int page) {
        this.page = page;
    }
}
