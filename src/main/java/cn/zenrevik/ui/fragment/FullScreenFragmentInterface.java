package cn.zenrevik.ui.fragment;

/**
 * Marks a page that covers the whole window, play bar included. KwFragmentController puts it in
 * the activity's content view instead of the page container.
 */
public interface FullScreenFragmentInterface {
}
