/*
 * Base fragment for online lists that pages through data from OnlinePresenter. onViewCreated reads
 * the request parameters from the kuwo bundle and fills in defaults, and load packs them into an
 * OnlineExtra and asks the presenter for one page. The presenter answers through loading, success
 * and fail, which drive the StateUtils views and advance the page counter only on a non-empty
 * result. isLoading and the scroll listener from setLoadingMoreEnable request the next page once
 * the list is scrolled to its end, and a tap on the state screen retries the current page. The
 * presenter is attached in onViewCreated and detached in onDestroyView.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.mod.quku.OnlineExtra;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.mod.quku.SourceType;
import cn.zenrevik.mvp.iview.IOnlineView;
import cn.zenrevik.mvp.presenter.OnlinePresenter;
import cn.zenrevik.ui.StateUtils;

/**
 * <br> 描述: 在线基类fragment <br> 类名: BaseOnlineFragment <br>
 */

public class BaseOnlineFragment extends BaseKuwoFragment implements IOnlineView, StateUtils.OnScreenClickListener {

    private static final OnlineType DEFUALT_ONLINE_TYPE = OnlineType.LIBRARY_SUBLIST;
    private static final String DEFUALT_DIGEST = "5";
    /**
     * Page size sent with each request and passed to hasMore; subclasses change it with setCount
     * before loading.
     */
    private int count = 30;
    /**
     * Index of the next page to request, starting at zero and raised only in onSuccess; zero
     * selects the full-screen states instead of the footer.
     */
    private int page;
    private long id;
    private String key, classify;
    private int position;
    private String digest;
    private OnlineType onlineType = DEFUALT_ONLINE_TYPE;
    private SourceType sourceType = SourceType.YUEKU;
    private String onlineName;
    private OnlinePresenter onlinePresenter;
    protected StateUtils stateUtils = null;
    private int playlistCount;
    private int songCount;

    /**
     * The presenter is created once per fragment instance, and its view is attached and detached
     * with each view lifecycle.
     */
    public BaseOnlineFragment() {
        digest = DEFUALT_DIGEST;
        playlistCount =0;
        songCount = 0;
        onlinePresenter = new OnlinePresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onlinePresenter.attachView(this);
        Bundle bundle = getKuwoBundle();
        // Created before the bundle is read, so it exists even without a bundle; the presenter
        // callbacks use it.
        stateUtils = new StateUtils(view, this);
        if (bundle != null) {
            // Missing keys give defaults: 0 for the id and song count, and -1 for the index.
            long onlineId = bundle.getLong("key_id");
            int position = bundle.getInt("key_index", -1);
            String digest = bundle.getString("key_digest");
            OnlineType onlineType = (OnlineType) bundle.get("key_type");
            SourceType fromPage = (SourceType) bundle.get("key_source");
            String key = bundle.getString("key_key");
            String classify = bundle.getString("classify");
            songCount  = bundle.getInt("key_song_count");
            onlineName = bundle.getString("key_name");
            setOnlineKey(key);
            setClassify(classify);
            // Null or empty values fall back: the type to LIBRARY_SUBLIST, the source to YUEKU and
            // the digest to the default digest.
            onlineType = onlineType == null ? DEFUALT_ONLINE_TYPE : onlineType;
            fromPage = fromPage == null ? SourceType.YUEKU : fromPage;
            digest = !TextUtils.isEmpty(digest) ? digest : DEFUALT_DIGEST;
            setOnlineId(onlineId);
            setPosition(position);
            setDigest(digest);
            setOnlineType(onlineType);
            setSourceType(fromPage);
        }
    }

    public String getDigest() {
        return digest;
    }

    protected long getOnlineId() {
        return id;

    }

    protected void setOnlineId(long id) {
        this.id = id;
    }

    protected void setDigest(String digest) {
        this.digest = digest;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public OnlineType getOnlineType() {
        return onlineType;
    }

    public String getOnlineName() {
        return onlineName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    protected void setOnlineType(OnlineType onlineType) {
        this.onlineType = onlineType;
    }

    protected void setOnlineKey(String key) {
        this.key = key;
    }

    protected void setClassify(String classify) {
        this.classify = classify;
    }

    public int getPage() {
        return page;
    }

    /**
     * Set when a request is sent and cleared on success or failure; it stops the scroll listener
     * from sending a second request while one is in flight.
     */
    volatile boolean isLoading = false;

    protected boolean hasMore() {
        // The presenter decides from the next page index and the page size whether more data
        // remains.
        return onlinePresenter.hasMoreData(page, count);
    }

    protected void setCount(int count) {
        this.count = count;
    }

    protected void load() {
        // Requests the current page; since page rises only on success, a retry after a failure
        // fetches the same page again.
        load(page);
    }

    protected void load(int page) {
        // Stored before the request so loading and fail can tell whether the first page is in
        // flight.
        this.page = page;
        isLoading = true;
        OnlineExtra onlineExtra = OnlineExtra.create(this.id, this.digest, this.onlineType);
        onlineExtra.setKey(key);
        onlineExtra.setClassify(classify);
        onlineExtra.setSongCount(songCount);
        onlineExtra.setPlaylistCount(playlistCount);
        // A VIPJINGPIN source sets mode 3; every other source leaves the OnlineExtra default.
        if (SourceType.VIPJINGPIN == getSourceType()) {
            onlineExtra.setMode(3);
        }
        onlinePresenter.requestData(page, count, onlineExtra);
        LogMgr.e("艾迦号", "load page: " + page);
    }

    /**
     * A missing or empty section list, or a section with no items, is handled as error code 3.
     * Example: page 0 returns items, so page becomes 1 and the next load asks for page 1.
     */
    protected void onSuccess(OnlineRootInfo onlineRootInfo) {
        if (onlineRootInfo.getSectionList() == null || onlineRootInfo.getSectionList().isEmpty()
                || onlineRootInfo.getSection().getOnlineInfoList() == null || onlineRootInfo.getSection().getOnlineInfoList().isEmpty()) {
            onFail(3);
            isLoading = false;
            return;
        }
        stateUtils.hideLoadingMore();
        stateUtils.hideStateView();
        page++;
        LogMgr.e("艾迦号", "load page: " + page);
        isLoading = false;
    }

    @Override
    public void success(OnlineRootInfo onlineRootInfo) {
        onSuccess(onlineRootInfo);
    }

    protected void onLoading() {
        // The first page shows the full-screen loading view, and later pages show the load-more
        // footer.
        if (page == 0) {
            stateUtils.showLoading();
        } else {
            stateUtils.showLoadingMore();
        }
    }

    @Override
    public void loading() {
        onLoading();
    }

    /**
     * On later pages a failure only hides the footer and keeps the loaded items. On page 0, code 3
     * shows the empty view, 4 a server error and any other code a network error.
     */
    protected void onFail(int errorCode) {
        stateUtils.hideLoadingMore();
        isLoading = false;
        if (page == 0) {
            if (3 == errorCode) {
                stateUtils.showEmpty();
            } else if (4 == errorCode) {
                stateUtils.showServerError();
            } else {
                stateUtils.showNetError();
            }
        }
    }


    @Override
    public void fail(int errorCode) {
        onFail(errorCode);
    }

    @Override
    public void onScreenClick() {
        load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onlinePresenter.detachView();
    }

    /**
     * Call after the RecyclerView has a layout manager, because onScrollStateChanged reads it
     * without a null check. The next page loads when scrolling stops with the last item visible.
     */
    protected void setLoadingMoreEnable(RecyclerView rvContent) {
        rvContent.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private static final int TYPE_LINEAR = 1;
            private static final int TYPE_GRID = 2;
            private int lastVisibleItemPosition = 0;
            private int firstCompeleteVisibleItemPosition = 0;
            private int layoutManagerType;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    LogMgr.e("艾迦号", "visibleItemCount： " + visibleItemCount + " totalItemCount: " + totalItemCount);
                    // Example: with 30 items, a last visible position of 29 meets 29 >= 29, so the
                    // next page is requested if the presenter reports more data and no load is
                    // running.
                    if (visibleItemCount > 0 && (lastVisibleItemPosition >= totalItemCount - 1)) {
                        if (hasMore() && !isLoading) {
                            load();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll and records the last visible position that
                // onScrollStateChanged compares once scrolling stops.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    if (layoutManager instanceof LinearLayoutManager) {
                        layoutManagerType = TYPE_LINEAR;
                    } else if (layoutManager instanceof GridLayoutManager) {
                        layoutManagerType = TYPE_GRID;
                    } else {
                        // Any layout manager other than a linear or grid one fails fast here.
                        throw new RuntimeException(
                                "请为rcycleview指定layoutmanager为LinearLayout或者GridLayout");
                    }
                }
                switch (layoutManagerType) {
                    case TYPE_LINEAR:
                        firstCompeleteVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                        lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        break;
                    case TYPE_GRID:
                        lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                        firstCompeleteVisibleItemPosition = ((GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                        break;
                }
            }
        });
    }
}
