package cn.zenrevik.ui.fragment;

/**
 * Marks a root page (a home tab). KwFragmentController keeps root pages in the back container,
 * one shown at a time, and showing one closes every page opened above it.
 */
public interface RootFragmentInterface {
}
