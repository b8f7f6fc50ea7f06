/*
 * Hosts two sound effect pages, CarEffectSettingFragment and SoundEffectSettingFragment, in a
 * ViewPager under a horizontal title bar. Tapping a title moves the pager through
 * SoundEffectTitleItemClickListener. Changing the page moves the title highlight through
 * SoundEffectPageChangeListener, so the two stay in step both ways. The back labels use
 * SoundEffectHomeClickListener.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.ui.adapter.FragmentPageAdapter;
import cn.zenrevik.ui.adapter.TextTitleAdapter;
import cn.zenrevik.ui.itemdecoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SoundEffectSettingHomeFragment extends BaseKuwoFragment implements FullScreenFragmentInterface {
    /**
     * The order must match the page list in initView: index 0 is the car page and 1 is
     * SoundEffectSettingFragment.
     */
    private String[] titles = new String[]{"汽车音效", "蝰蛇音效"};
    /**
     * Package-private so SoundEffectTitleItemClickListener can switch pages.
     */
    ViewPager localPager;
    private TextView tv_back, tv_back_name;
    private RecyclerView rvTitleBar;
    private FragmentPageAdapter fragmentPagerAdapter = null;
    private View.OnClickListener clickListener = new SoundEffectHomeClickListener(this);

    public SoundEffectSettingHomeFragment() {
        setLayoutTopId(R.layout.layout_song_list_top);
        setLayoutContentId(R.layout.fragment_song_list_home_page);
    }


    private void initView(View view) {
        tv_back_name = ((TextView) view.findViewById(R.id.tv_back_name));
        tv_back_name.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_txt_light_color));
        tv_back_name.setOnClickListener(clickListener);
        tv_back = (TextView) view.findViewById(R.id.tv_back);
        tv_back.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_txt_light_color));
        tv_back.setOnClickListener(clickListener);

        localPager = (ViewPager) view.findViewById(R.id.vp_home_page);
        rvTitleBar = (RecyclerView) view.findViewById(R.id.rv_home_page_title_bar);
        rvTitleBar.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));


        // One adapter instance is shared by the title bar and the page change listener, so a page
        // change updates the titles that are shown.
        final TextTitleAdapter textTitleAdapter = new TextTitleAdapter(getContext(), this.titles);
        textTitleAdapter.setOnItemClickListener(new SoundEffectTitleItemClickListener(this));
        rvTitleBar.setAdapter(textTitleAdapter);
        // The spacing between titles is the offest_size_270 dimension in pixels.
        rvTitleBar.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.offest_size_270)));

        List<BaseKuwoFragment> lists = new ArrayList<>();
        lists.add(new CarEffectSettingFragment());
        lists.add(new SoundEffectSettingFragment());
        // The child fragment manager keeps the two pages inside this fragment's lifecycle.
        fragmentPagerAdapter = new FragmentPageAdapter(getChildFragmentManager(), lists);
        localPager.setAdapter(fragmentPagerAdapter);
        // setOnPageChangeListener keeps a single listener, so any earlier one is replaced.
        localPager.setOnPageChangeListener(new SoundEffectPageChangeListener(this, textTitleAdapter));

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

}
