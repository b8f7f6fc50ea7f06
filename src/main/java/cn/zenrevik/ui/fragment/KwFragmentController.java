package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.mod.quku.SourceType;
import cn.zenrevik.ui.JumpUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Swaps MainActivity's pages. Root pages (RootFragmentInterface, the home tabs) live in the back
 * container, one shown at a time, and are kept for reuse. Every other page is pushed on a stack
 * in the page container (full-screen pages in the window's content view): only the top page keeps
 * its view; a covered page saves its state (onKuwoStateSaved), loses its view and gets the state
 * back (onKuwoSateRestore) before its view is built again. Showing a tag that is already open
 * returns to that page instead of opening a second one.
 */
public class KwFragmentController {

    private static KwFragmentController instance;

    private FragmentActivity activity;
    private int containerId;
    private int backContainerId;

    /** Pages above the root, the top one last. */
    private final LinkedList<Page> stack = new LinkedList<>();
    /** Root pages by tag; root is the one shown. */
    private final Map<String, Page> roots = new HashMap<>();
    private Page root;

    private static final class Page {
        final String tag;
        final BaseKuwoFragment fragment;
        Bundle savedState;

        Page(String tag, BaseKuwoFragment fragment) {
            this.tag = tag;
            this.fragment = fragment;
        }
    }

    public static synchronized KwFragmentController getInstance() {
        if (instance == null) {
            instance = new KwFragmentController();
        }
        return instance;
    }

    /**
     * Binds the controller to the activity whose containers hold the pages. Pages of an earlier
     * activity are forgotten.
     */
    public void init(FragmentActivity activity, int containerId, int backContainerId) {
        this.activity = activity;
        this.containerId = containerId;
        this.backContainerId = backContainerId;
        stack.clear();
        roots.clear();
        root = null;
    }

    /**
     * Shows the page of this tag, creating it from cls with the bundle when none is open. An open
     * root page is shown again as it was. An open page above the root comes back to the top
     * (the pages above it are closed) and, with a new bundle when one is given, builds its view
     * again. Returns the page; the transaction runs on the main looper afterwards, so a caller
     * may still set the page's fields before its view is built.
     */
    public BaseKuwoFragment showFragment(String tag, Class<? extends BaseKuwoFragment> cls, Bundle bundle) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Page page;
        if (RootFragmentInterface.class.isAssignableFrom(cls)) {
            // A root page ends every page opened above the current root.
            while (!stack.isEmpty()) {
                ft.remove(stack.removeLast().fragment);
            }
            page = roots.get(tag);
            if (root != null && root != page) {
                ft.hide(root.fragment);
            }
            if (page == null) {
                page = new Page(tag, newPage(tag, cls, bundle));
                roots.put(tag, page);
                ft.add(backContainerId, page.fragment, tag);
            } else {
                if (bundle != null) {
                    page.fragment.setKuwoBundle(bundle);
                }
                ft.show(page.fragment);
            }
            root = page;
        } else {
            page = findPage(tag);
            if (page != null) {
                boolean wasTop = page == stack.getLast();
                while (stack.getLast() != page) {
                    ft.remove(stack.removeLast().fragment);
                }
                if (bundle != null) {
                    page.fragment.setKuwoBundle(bundle);
                }
                if (wasTop) {
                    // Building the view again lets the page read what it was handed this time.
                    ft.detach(page.fragment);
                } else {
                    page.fragment.onKuwoSateRestore(page.savedState);
                    page.savedState = null;
                }
                ft.attach(page.fragment);
            } else {
                cover(ft);
                page = new Page(tag, newPage(tag, cls, bundle));
                stack.add(page);
                int container = FullScreenFragmentInterface.class.isAssignableFrom(cls)
                        ? android.R.id.content : containerId;
                ft.add(container, page.fragment, tag);
            }
        }
        ft.commitAllowingStateLoss();
        return page.fragment;
    }

    /**
     * Closes the top page and shows the one under it. Returns false, doing nothing, when no page
     * is open above the root.
     */
    public boolean back() {
        if (stack.isEmpty()) {
            return false;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.remove(stack.removeLast().fragment);
        if (!stack.isEmpty()) {
            Page page = stack.getLast();
            page.fragment.onKuwoSateRestore(page.savedState);
            page.savedState = null;
            ft.attach(page.fragment);
        } else if (root != null) {
            ft.show(root.fragment);
        }
        ft.commitAllowingStateLoss();
        return true;
    }

    /**
     * The page on top, or the shown root page when none is open above it; null before any page.
     */
    public BaseKuwoFragment getTopFragment() {
        if (!stack.isEmpty()) {
            return stack.getLast().fragment;
        }
        return root == null ? null : root.fragment;
    }

    /**
     * The tag of getTopFragment(), or "" before any page.
     */
    public String getTopTag() {
        if (!stack.isEmpty()) {
            return stack.getLast().tag;
        }
        return root == null ? "" : root.tag;
    }

    /**
     * Opens the songs of an artist found by a search (the song list page, key "artist").
     */
    public void jumpToContentListInfoFragment(SkyArtistInfo artistInfo) {
        showContentList(artistInfo.getId(), artistInfo.getName(), JumpUtils.KEY_ARTIST, SourceType.SHOUDONG_SEARCH);
    }

    /**
     * Opens the songs of an album (the song list page, key "album").
     */
    public void jumpToContentListInfoFragment(SkyAlbumListInfo albumListInfo, SourceType sourceType) {
        showContentList(albumListInfo.getId(), albumListInfo.getName(), JumpUtils.KEY_ALBUM, sourceType);
    }

    private void showContentList(long id, String name, String key, SourceType sourceType) {
        Bundle bundle = new Bundle();
        bundle.putLong(JumpUtils.KEY_ID, id);
        bundle.putString(JumpUtils.KEY_NAME, name);
        bundle.putString(JumpUtils.KEY_KEY, key);
        bundle.putSerializable(JumpUtils.KEY_SOURCE, sourceType);
        bundle.putSerializable(JumpUtils.KEY_TYPE, OnlineType.LIBRARY_ARTIST_MUSIC_LIST);
        showFragment("songlist" + name, OnlineMusicFragment.class, bundle);
    }

    /**
     * Hides what the new page goes over: the top page saves its state and loses its view, or,
     * with no page open, the root page is hidden.
     */
    private void cover(FragmentTransaction ft) {
        if (!stack.isEmpty()) {
            Page top = stack.getLast();
            // A page whose view was never built keeps what it had saved before.
            if (top.fragment.getView() != null) {
                top.savedState = top.fragment.onKuwoStateSaved();
            }
            ft.detach(top.fragment);
        } else if (root != null) {
            ft.hide(root.fragment);
        }
    }

    private Page findPage(String tag) {
        for (Page page : stack) {
            if (page.tag.equals(tag)) {
                return page;
            }
        }
        return null;
    }

    private static BaseKuwoFragment newPage(String tag, Class<? extends BaseKuwoFragment> cls, Bundle bundle) {
        BaseKuwoFragment fragment;
        try {
            fragment = cls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot create page " + cls.getName(), e);
        }
        fragment.setFragmentTag(tag);
        fragment.setKuwoBundle(bundle);
        return fragment;
    }
}
