/*
 * Base fragment that builds its view either from one full layout or from a default frame with a
 * top bar and a content slot, and reports page-in and page-out events with visible time to the
 * service log. Subclasses choose layouts through the setters, normally in their constructors,
 * which must run before onCreateView. Visibility is tracked through both hide/show and
 * pause/resume. onFragmentResume records the path, source and start time that onFragmentPause
 * later uses, so the two calls must alternate. The source comes from the bundle the caller sets
 * with setKuwoBundle.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.log.sevicelevel.ServiceLogUtils;
import cn.zenrevik.base.log.sevicelevel.bean.PageLog;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.quku.SourceType;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.web.WebPayFragment;

/**
 * <br> 描述: 酷我音乐自定义的fragment <br> 类名: BaseKuwoFragment <br>
 */

public abstract class BaseKuwoFragment extends Fragment {

    private static final String TAG = BaseKuwoFragment.class.getSimpleName();
    private boolean isResumed = false;
    private long pageStartShowTime;
    private String pageSource;
    /**
     * Set from the controller's top tag on resume and sent with both the page-in and the page-out
     * log.
     */
    private String path = null;
    /**
     * Arguments handed in by the caller; may be null, in which case no source type is read.
     */
    private Bundle kuwoBundle;

    public String getFragmentTag() {
        // Never returns null: an unset tag becomes an empty string, so log lines can append it
        // directly.
        return fragmentTag != null ? fragmentTag : "";
    }

    private String fragmentTag;

    private ViewGroup topViewGroup;
    private static final int DEFUALT_LAYOUT_ID = R.layout.fragment_base_layout;

    /**
     * When above zero, this layout replaces the whole default frame and the top and content ids
     * are ignored.
     */
    private int layoutId;
    private int layoutTopId;
    private int layoutContentId;
    /**
     * A dimension resource id, not pixels; onCreateView resolves it to a pixel height only when it
     * is above zero.
     */
    private int topHeight;

    /**
     * 隐藏顶部按钮
     */
    protected void hideTopView() {
        if (topViewGroup != null) {
            topViewGroup.setVisibility(View.GONE);
        }

    }

    /**
     * 显示顶部按钮
     */
    protected void showTopView() {
        if (topViewGroup != null) {
            topViewGroup.setVisibility(View.VISIBLE);
        }
    }

    protected Bundle getKuwoBundle() {
        return kuwoBundle;
    }

    /**
     * 设置布局，警告：如果设置了布局，顶部和content的设置会自动失效
     */
    protected void setLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * 设置顶部view
     */
    protected void setLayoutTopId(int layoutId) {
        this.layoutTopId = layoutId;
    }

    /**
     * The height argument is a dimension resource id, used to resize the top container.
     */
    protected void setLayoutTopId(int layoutId, int height) {
        this.layoutTopId = layoutId;
        this.topHeight = height;
    }

    /**
     * 设置内容布局
     */
    protected void setLayoutContentId(int layoutId) {
        this.layoutContentId = layoutId;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (layoutId > 0) {
            view = inflater.inflate(layoutId, null);
        } else {
            view = inflater.inflate(DEFUALT_LAYOUT_ID, null);
            topViewGroup = (ViewGroup) view.findViewById(R.id.fragment_base_layout_top);
            ViewGroup viewContent = (ViewGroup) view.findViewById(R.id.fragment_base_layout_content);
            if (topHeight > 0) {
                // The cast requires the top container's parent in the default layout to be a
                // LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topViewGroup.getLayoutParams();
                layoutParams.height = getResources().getDimensionPixelOffset(topHeight);
                topViewGroup.setLayoutParams(layoutParams);
            }
            // Without a top layout the top container is hidden.
            if (topViewGroup != null && layoutTopId > 0) {
                View viewTop = inflater.inflate(layoutTopId, null);
                if (viewTop != null) {
                    // Clears whatever the default layout placed in the slot, so only the inflated
                    // view remains.
                    topViewGroup.removeAllViews();
                    topViewGroup.addView(viewTop);
                }
            } else {
                topViewGroup.setVisibility(View.GONE);
            }
            if (viewContent != null && layoutContentId > 0) {
                View viewContents = inflater.inflate(layoutContentId, null);
                if (viewContents != null) {
                    viewContent.removeAllViews();
                    viewContent.addView(viewContents);
                }
            }
        }
        //这个两个页面单独特别处理
        if (this instanceof SoundEffectSettingHomeFragment || this instanceof WebPayFragment) {
            if (DeviceUtils.isVertical()) {
                view.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.base_bg));
            } else {
                view.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.base_bg_l));
            }
        }
        return view;
    }

    public void setKuwoBundle(Bundle kuwoBundle) {
        this.kuwoBundle = kuwoBundle;
    }

    public void setFragmentTag(String tag) {
        this.fragmentTag = tag;
    }

    public void onFragmentPause() {
        // Time shown is measured on elapsedRealtime, which does not jump with wall-clock changes,
        // from the start time set in onFragmentResume.
        ServiceLogUtils.logPageEventDetailed(PageLog.LogType.PageOut, this.path, System.currentTimeMillis(), SystemClock.elapsedRealtime() - pageStartShowTime, pageSource);
        ServiceLogUtils.saveCurrentPage((String) null);
        LogMgr.e(TAG, getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentPause");
        // Moves focus to this fragment's root view; skipped once the view is gone.
        if (getView() != null)
            getView().requestFocus();
    }

    public void onFragmentResume() {
        // Read at resume time, so the path is the tag of whichever fragment the controller has on
        // top at that moment.
        path = KwFragmentController.getInstance().getTopTag();
        // The key_source entry must hold a SourceType; a null bundle or a missing key passes null
        // to changeToSource.
        SourceType sourceType = kuwoBundle != null ? (SourceType) kuwoBundle.get("key_source") : null;
        pageSource = JumpUtils.changeToSource(sourceType);
        ServiceLogUtils.logPageEvent(PageLog.LogType.PageIn, this.path, pageSource);
        ServiceLogUtils.saveCurrentPage(pageSource);
        pageStartShowTime = SystemClock.elapsedRealtime();
        ServiceLogUtils.savePageShowTime(pageStartShowTime);
        LogMgr.e(TAG, getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentResume");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onFragmentPause();
        } else {
            onFragmentResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A hidden fragment was already logged out by onHiddenChanged; the check avoids a second
        // page-out.
        if (!isHidden()) {
            onFragmentPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onFragmentResume();
        }
    }

    /**
     * Default: the key is not consumed.
     */
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        return false;
    }

    public void onKuwoSateRestore(Bundle savedInstanceState) {

    }

    /**
     * Default: no extra state is saved.
     */
    public Bundle onKuwoStateSaved() {
        return null;
    }


}
