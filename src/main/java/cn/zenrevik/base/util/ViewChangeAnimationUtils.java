package cn.zenrevik.base.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Swaps two views that share one place on screen (the play button and the loading spinner): the
 * one shown fades in while the other fades out, sliding a little in the same direction.
 */
public class ViewChangeAnimationUtils {

    private static final long DURATION = 200;

    /**
     * Shows showView and hides hideView. With slideDown the views move downwards, otherwise
     * upwards. Ending the returned animator early (end()) puts both views in their final state.
     */
    public static ValueAnimator animationSwitch(final View showView, final View hideView, boolean slideDown) {
        final float distance = (slideDown ? 1 : -1) * showView.getResources().getDisplayMetrics().density * 8;
        showView.setAlpha(0f);
        showView.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                showView.setAlpha(fraction);
                showView.setTranslationY(-distance * (1 - fraction));
                hideView.setAlpha(1 - fraction);
                hideView.setTranslationY(distance * fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideView.setVisibility(View.GONE);
                hideView.setAlpha(1f);
                hideView.setTranslationY(0f);
                showView.setAlpha(1f);
                showView.setTranslationY(0f);
            }
        });
        animator.start();
        return animator;
    }
}
