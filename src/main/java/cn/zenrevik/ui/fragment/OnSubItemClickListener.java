package cn.zenrevik.ui.fragment;

/**
 * Taps in a strip of items: an item (its data and position), or the arrows before and after it.
 */
public interface OnSubItemClickListener<T> {
    void onItemClicked(T data, int position);

    void onLastClicked();

    void onNextClicked();
}
