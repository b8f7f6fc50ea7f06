/*
 * Switches a screen between its content, a full-screen loading animation, a load-more footer, and
 * an empty, network-error or server-error panel, all found by id under the given root view. The
 * error panels make the state view clickable, so a tap reaches OnScreenClickListener for a retry.
 * The empty and loading states turn clicking off. The two loading animations are taken from their
 * image views on first use and cached.
 */
package cn.zenrevik.ui;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.skin.SkinMgr;

public class StateUtils {

    private View stateView;
    private ImageView ivState;
    private TextView tvStateName;
    private TextView tvStateDetail;
    private TextView tv_loading;
    private View loadingMoreView;
    private ImageView ivLoadingMore;
    private AnimationDrawable animationDrawableLoadingMore;
    private ImageView ivLoading;
    private View loadingView;
    private AnimationDrawable animationDrawableLoading;

    /**
     * Text colors are applied once here from SkinMgr, and nothing in this class repaints them
     * afterwards. The click listener is attached only when the state view exists, and taps do
     * nothing when no listener was given.
     */
    public StateUtils(View view, final OnScreenClickListener onScreenClickListener) {
        stateView = view.findViewById(R.id.state_view);
        ivState = (ImageView) view.findViewById(R.id.iv_state);
        tvStateName = (TextView) view.findViewById(R.id.tv_state_name);
        tvStateName.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_color_state_text1));
        tvStateDetail = (TextView) view.findViewById(R.id.tv_state_detail);
        tvStateDetail.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_color_state_text1));
        tv_loading = (TextView) view.findViewById(R.id.tv_loading);
        tv_loading.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_color_state_text1));
        loadingMoreView = view.findViewById(R.id.loading_more_view);
        ivLoadingMore = (ImageView) view.findViewById(R.id.iv_loading_more);
        ivLoading = (ImageView) view.findViewById(R.id.iv_loading);
        loadingView = view.findViewById(R.id.loading_view);
        if (stateView != null) {
            stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onScreenClickListener != null) {
                        onScreenClickListener.onScreenClick();
                    }
                }
            });
        }
    }

    public void hideLoadingMore() {
        if (loadingMoreView != null) {
            loadingMoreView.setVisibility(View.GONE);
        }
    }

    public void hideStateView(){
        stateView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    public void showEmpty() {
        hideLoadingMore();
        loadingView.setVisibility(View.GONE);
        stateView.setClickable(false);
        stateView.setVisibility(View.VISIBLE);
        ivState.setVisibility(View.VISIBLE);
        ivState.setImageResource(R.drawable.state_empty_icon);
        tvStateName.setText("没有数据");
        tvStateDetail.setVisibility(View.GONE);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        stateView.setClickable(false);
        stateView.setVisibility(View.GONE);
        ivState.setVisibility(View.VISIBLE);
        ivState.setImageResource(R.drawable.loading_state);
        // Fetched and cast once, then reused. This requires ivLoading to hold an animation-list
        // drawable.
        if (animationDrawableLoading == null) {
            animationDrawableLoading = (AnimationDrawable) ivLoading.getDrawable();
        }
        animationDrawableLoading.start();
    }

    public void showLoadingMore() {
        // Cached the same way as the full-screen animation. ivLoadingMore must hold an
        // animation-list drawable.
        if (animationDrawableLoadingMore == null) {
            animationDrawableLoadingMore = (AnimationDrawable) ivLoadingMore.getDrawable();
        }
        animationDrawableLoadingMore.start();
        // hideStateView also hides the full-screen loading view, so the footer is the only loading
        // indicator left.
        hideStateView();
        loadingMoreView.setVisibility(View.VISIBLE);
    }

    public void showNetError() {
        hideLoadingMore();
        loadingView.setVisibility(View.GONE);
        // Clickable here so a tap calls onScreenClick, which callers can use to retry the request.
        stateView.setClickable(true);
        stateView.setVisibility(View.VISIBLE);
        ivState.setVisibility(View.VISIBLE);
        ivState.setImageResource(R.drawable.state_net_icon);
        tvStateName.setText("网络错误");
        tvStateDetail.setVisibility(View.VISIBLE);
        tvStateDetail.setText("请检查网络设置后点击屏幕重试");
    }

    public void showServerError() {
        hideLoadingMore();
        loadingView.setVisibility(View.GONE);
        // Clickable for the same retry path as the network error. Only the title and the detail
        // text differ.
        stateView.setClickable(true);
        stateView.setVisibility(View.VISIBLE);
        ivState.setVisibility(View.VISIBLE);
        ivState.setImageResource(R.drawable.state_net_icon);//先用网络错误的
        tvStateName.setText("服务器错误");
        tvStateDetail.setVisibility(View.VISIBLE);
        tvStateDetail.setText("请点击屏幕重试");
    }

    public interface OnScreenClickListener {
        void onScreenClick();
    }
}
