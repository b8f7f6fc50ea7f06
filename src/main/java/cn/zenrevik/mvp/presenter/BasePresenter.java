package cn.zenrevik.mvp.presenter;

import java.lang.ref.WeakReference;

/**
 * Base of the presenters: holds its view weakly, so a page that is gone isn't kept alive;
 * getView() is null once the view is detached or collected.
 */
public abstract class BasePresenter {
    private WeakReference<Object> viewRef;

    public void attachView(Object view) {
        viewRef = new WeakReference<Object>(view);
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    public Object getView() {
        return viewRef == null ? null : viewRef.get();
    }
}
