/*
 * Shows search results for a keyword taken from the fragment's bundle as a horizontal title bar
 * above a ViewPager of per-category result fragments. Each page gets its own bundle holding the
 * keyword, a source and a search type. Title clicks and page swipes keep the bar highlight and the
 * pager position in step. A new search from the box opens another result screen through JumpUtils
 * and is refused when the text is blank or equal to the current keyword. While the fragment is
 * resumed with a view, an observer on message 100 copies a keyword from KeyWordEvent into the box
 * once.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.mod.quku.SourceType;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.adapter.FragmentPageAdapter;
import cn.zenrevik.ui.adapter.TextTitleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SearchResultFragment extends BaseKuwoFragment {
    private TextView tv_back;
    private TextView tv_search;
    ViewPager vpSearchResultPage;
    private RecyclerView rvTitleBar;
    private ImageView ivClearKeywords;
    /**
     * Keyword this screen shows results for; it stays null when the bundle lacks "key_key".
     */
    private String keywords;
    EditText etKeywords;

    private FragmentPagerAdapter fragmentPagerAdapter = null;

    /**
     * Non-null exactly while an observer is registered with MessageManager.
     */
    private Observer keywordObserver = null;

    /**
     * These two values are forwarded only to the single-song page.
     */
    private boolean isAutoPlay = false;
    private int playCount = 0;

    public SearchResultFragment() {
        this.setLayoutContentId(R.layout.frag_car_search_result);
        this.setLayoutTopId(R.layout.frag_top, 2131100481);
    }

    final boolean doSearch() {
        boolean ret = false;
        String mNew_Keywords = etKeywords.getEditableText().toString();
        if (TextUtils.isEmpty(mNew_Keywords) || TextUtils.isEmpty(mNew_Keywords.trim())) {
            ToastUtil.showDefault("请输入关键字");
        } else {
            // Only the new text is trimmed. Example: with stored "abc", input " abc " trims to
            // "abc", matches and is refused; with stored " abc", the same input no longer matches
            // and navigates.
            if(mNew_Keywords.trim().equals(keywords)) {
                ToastUtil.showDefault("请更换关键字");
            }else {
                // The untrimmed text is passed on, as on the main search screen.
                JumpUtils.jumpToSearchResult(mNew_Keywords);
                ret = true;
            }
        }
        return ret;
    }


    final void updateClearIcon() {
        String keywords = "" + etKeywords.getEditableText();
        if (TextUtils.isEmpty(keywords)) {
            ivClearKeywords.setVisibility(View.GONE);
        } else {
            ivClearKeywords.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // A resume while the view exists registers one observer for message 100 if none is
        // registered. On its first message it copies KeyWordEvent's keyword into the box and
        // unregisters itself. An observer that has not fired yet is unregistered with the view.
        if(etKeywords!=null && keywordObserver==null){
            keywordObserver = new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    if(etKeywords!=null){
                        etKeywords.setText(KeyWordEvent.instance.getKeyword());
                        // Unregistering and clearing the field together let the next resume
                        // register a fresh observer.
                        MessageManager.getInstance().unregisterObserver(this);
                        keywordObserver = null;
                    }

                }
            };
            MessageManager.getInstance().registerObserver(100, keywordObserver);
        }

    }

    @Override
    public void onDestroyView() {
        // Removed before the view goes away so a pending observer cannot write into a destroyed
        // box; clearing the field lets a recreated view register again.
        if (keywordObserver != null) {
            MessageManager.getInstance().unregisterObserver(keywordObserver);
            keywordObserver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        Bundle bundle = getKuwoBundle();
        // All three values are read only when "key_key" is present; otherwise the keyword stays
        // null, auto-play false and the play count 0.
        if(bundle!=null&&bundle.containsKey("key_key")){
            keywords = bundle.getString("key_key");
            isAutoPlay = bundle.getBoolean("key_auto_play");
            playCount = bundle.getInt("key_play_count");
        }

        vpSearchResultPage = rootView.findViewById(R.id.vp_search_result);
        tv_search = rootView.findViewById(R.id.tv_search);
        tv_search.setTextColor(SkinMgr.getInstance().getColor2(R.color.color_skin_14));
        tv_search.setOnClickListener(onClickListener);
        rootView.findViewById(R.id.iv_clear_keywords).setOnClickListener(onClickListener);

        tv_back = (TextView) rootView.findViewById(R.id.tv_back);
        tv_back.setTextColor(SkinMgr.getInstance().getColor2(R.color.color_skin_09));
        tv_back.setOnClickListener(onClickListener);

        ivClearKeywords = rootView.findViewById(R.id.iv_clear_keywords);
        ivClearKeywords.setOnClickListener(onClickListener);

        etKeywords = rootView.findViewById(R.id.et_keywords);
        // The text is set before the watcher is attached, so the clear icon is refreshed
        // explicitly on the next line.
        etKeywords.setText(keywords);
        etKeywords.setTextColor(SkinMgr.getInstance().getColor2(R.color.color_skin_09));
        updateClearIcon();

        rvTitleBar = rootView.findViewById(R.id.rv_title_bar);
        rvTitleBar.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // Titles must line up with the fragments added below: with MV shown there are 5 pages and
        // index 1 is MV, without it there are 4 and index 1 is artists.
        String[] titles = DeviceUtils.isShowMV()
                ? new String[]{"单曲", "MV", "歌手", "专辑", "歌单"}
                : new String[]{"单曲", "歌手", "专辑", "歌单"};
        final TextTitleAdapter adapter = new TextTitleAdapter(getContext(), titles);
        adapter.setOnItemClickListener(new OnSubItemClickListener<String>() {
            @Override
            public void onItemClicked(String data, int position) {
                // The highlight is set here, and the pager's onPageSelected sets it again to the
                // same index.
                adapter.setCurrentIndex(position);
                vpSearchResultPage.setCurrentItem(position);
            }

            @Override
            public void onLastClicked() {

            }

            @Override
            public void onNextClicked() {

            }
        });
        rvTitleBar.setAdapter(adapter);


        List<Fragment> fragments = new ArrayList<>();

        // The single-song page is always first and is the only page given the auto-play flag and
        // play count.
        OnlineMusicFragment onlinefragment = new OnlineMusicFragment();
        Bundle onlineBundle = new Bundle();
        onlineBundle.putString("key_key", keywords);
        onlineBundle.putSerializable("key_source", SourceType.SHOUDONG_SEARCH);
        onlineBundle.putSerializable("key_type", OnlineType.SEARCH_ALL);
        onlineBundle.putBoolean("key_auto_play",isAutoPlay);
        onlineBundle.putInt("key_play_count",playCount);
        onlinefragment.setKuwoBundle(onlineBundle);
        fragments.add(onlinefragment);

        // Uses the same check as the title array, so the page count stays equal to the title
        // count.
        if(DeviceUtils.isShowMV()){
            OnlineMVFragment mvfragment = new OnlineMVFragment();
            Bundle mvBundle = new Bundle();
            mvBundle.putSerializable("key_source", SourceType.SHOUDONG_SEARCH);
            mvBundle.putString("key_key", keywords);
            mvBundle.putSerializable("key_type", OnlineType.SEARCH_MV);
            mvfragment.setKuwoBundle(mvBundle);
            fragments.add(mvfragment);
        }

        OnlineArtistFragment artistfragment = new OnlineArtistFragment();
        Bundle artistBundle = new Bundle();
        artistBundle.putString("key_key", keywords);
        artistBundle.putSerializable("key_source", SourceType.SHOUDONG_SEARCH);
        artistBundle.putSerializable("key_type", OnlineType.SEARCH_ARTIST);
        artistfragment.setKuwoBundle(artistBundle);
        fragments.add(artistfragment);

        OnlineAlbumFragment albumfragment = new OnlineAlbumFragment();
        Bundle albumBundle = new Bundle();
        albumBundle.putString("key_key", keywords);
        albumBundle.putSerializable("key_source", SourceType.SHOUDONG_SEARCH);
        albumBundle.putSerializable("key_type", OnlineType.SEARCH_ALBUM);
        albumfragment.setKuwoBundle(albumBundle);
        fragments.add(albumfragment);

        OnlineSonglistFragment songlistfragment = new OnlineSonglistFragment();
        Bundle songBundle = new Bundle();
        songBundle.putString("key_key", keywords);
        songBundle.putSerializable("key_source", SourceType.SHOUDONG_SEARCH);
        songBundle.putSerializable("key_type", OnlineType.SEARCH_PLAYLIST);
        songlistfragment.setKuwoBundle(songBundle);
        fragments.add(songlistfragment);

        // Uses the child fragment manager because the pages are nested inside this fragment.
        fragmentPagerAdapter = new FragmentPageAdapter(getChildFragmentManager(), fragments);
        vpSearchResultPage.setAdapter(fragmentPagerAdapter);

        vpSearchResultPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping moves the bar highlight to follow the pager.
                adapter.setCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        etKeywords.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        etKeywords.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                updateClearIcon();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }

        });
        etKeywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Search action is handled: the listener returns false when the search
                // navigated and true when it was refused, which consumes the event; other actions
                // return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    return !doSearch();
                }
                return false;
            }
        });

    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view is raised in its parent before dispatch; ids not listed reach the
            // default branch and do nothing.
            v.bringToFront();
            switch (v.getId()) {

                case R.id.iv_clear_keywords:
                    etKeywords.setText("");
                    break;
                case R.id.tv_back:
                    KwFragmentController.getInstance().back();
                    break;
                case R.id.tv_search:
                    doSearch();
                    break;
                default:
                    break;
            }
        }
    };
}
