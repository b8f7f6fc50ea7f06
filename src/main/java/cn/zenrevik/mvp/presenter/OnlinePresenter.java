/*
 * Loads paged online list data and reports each request state to the view: requestData starts an
 * OnlineTask with this presenter as listener, and onRequest maps each state to a view call. A
 * successful, non-empty parse is kept in rootInfo, shown, and cached for reuse; other outcomes
 * become fail codes. hasMoreData relies on the rootInfo left by the last SUCCESS callback.
 */
package cn.zenrevik.mvp.presenter;

import cn.zenrevik.base.bean.online.BaseOnlineSection;
import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.mod.quku.OnRequestListener;
import cn.zenrevik.mod.quku.OnlineExtra;
import cn.zenrevik.mod.quku.OnlineTask;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.mod.quku.QukuRequestState;
import cn.zenrevik.mod.quku.ResultParser;
import cn.zenrevik.mvp.iview.IOnlineView;

import java.util.List;

public class OnlinePresenter extends BasePresenter implements OnRequestListener {

    /**
     * Overwritten on every SUCCESS callback, including with null when parsing fails, which makes
     * hasMoreData return false.
     */
    private OnlineRootInfo rootInfo;

    /**
     * 请求在线列表数据
     *
     * @param start 页码
     * @param size  页面加载大小
     * @param extra 附加参数
     */
    public void requestData(int start, int size, OnlineExtra extra) {
        OnlineTask.get(start, size, extra, this);
    }


    /**
     * @param start    页码
     * @param pageSize 页面加载大小
     * @return true: 有更多数据, false: 无更多数据
     */
    public boolean hasMoreData(int start, int pageSize) {
        // True only when the main section's total exceeds the items already covered: with total 45
        // and pageSize 20, start 2 gives 40 and true, start 3 gives 60 and false.
        boolean flag = false;
        if (rootInfo != null) {
            BaseOnlineSection section = rootInfo.getMainSection();
            if (section != null && section.getTotal() > start * pageSize) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void onRequest(QukuRequestState state, byte[] rawData, OnlineType qukuType, String cachedUrl) {
        // Fail codes passed to the view: 3 for an unparseable or empty result, 4 for FAILURE and
        // unknown states, 2 for no network, 5 for the Wi-Fi-only case.
        switch (state) {
            case SUCCESS:
                //解析结果
                rootInfo = ResultParser.parseResult(qukuType, rawData);
                if (null == rootInfo) {
                    if(getView()!=null){
                        ((IOnlineView)getView()).fail(3);
                    }
                    break;
                }
                List sections = rootInfo.getSections();
                if (sections != null && sections.size() > 0) {
                    if(getView()!=null){
                        ((IOnlineView)getView()).success(rootInfo);
                    }
                    //在这里就可以保存缓存了：SUCCESS的，整个列表不为空，否则就无效了。
                    if (qukuType != null) {
                        // The cache entry is keyed by cachedUrl and uses the type's default page
                        // size; a null qukuType skips caching but the data is still shown.
                        CacheMgr.getInstance().cache("QUKU_CACHE", 3600, qukuType.getDefaultPageSize(), cachedUrl, rawData);//保存一小时
                    }
                } else {
                    if(getView()!=null){
                        ((IOnlineView)getView()).fail(3);
                    }
                }
                break;
            case FAILURE:
                if(getView()!=null){
                    ((IOnlineView)getView()).fail(4);
                }
                break;
            case NET_UNAVAILABLE:
                if(getView()!=null){
                    ((IOnlineView)getView()).fail(2);
                }
                break;
            case LOADING:
                if(getView()!=null){
                    ((IOnlineView)getView()).loading();
                }
                break;
            case ONLY_WIFI:
                if(getView()!=null){
                    ((IOnlineView)getView()).fail(5);
                }
                break;
            default:
                if(getView()!=null){
                    ((IOnlineView)getView()).fail(4);
                }
                break;
        }
    }
}
