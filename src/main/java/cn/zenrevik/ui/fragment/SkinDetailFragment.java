/*
 * Shows the preview images of one skin pack in a paged viewer and lets the user apply it.
 * setSkinPack must be called before the view is created, because onViewCreated reads skinPack to
 * build the image folder path. Clicks go through SkinDetailClickListener, which calls useSkin.
 * useSkin makes the pack current through SkinMgr, then schedules SkinDetailApplyTask on
 * MessageManager with this fragment.
 */
package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.mod.skin.SkinPack;
import cn.zenrevik.ui.adapter.SkinDetailAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkinDetailFragment extends BaseKuwoFragment implements FullScreenFragmentInterface {
    private ViewPager rvContent;
    private View backGroundView;
    /**
     * Package-private so SkinDetailClickListener can check isVipOnly; it stays null until
     * setSkinPack is called.
     */
    SkinPack skinPack = null;
    private SkinDetailAdapter adapter = null;
    private View.OnClickListener onClickListener = new SkinDetailClickListener(this);
    ProgressBar progressBar;

    public SkinDetailFragment() {
        setLayoutContentId(R.layout.fragment_skin_detail);

    }

    /**
     * Shows the progress bar, makes the pack current in SkinMgr and toasts its name. It then hands
     * the remaining work to SkinDetailApplyTask through asyncRun with a delay argument of 500, so
     * it runs after this call returns.
     */
    final void useSkin() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        SkinMgr.getInstance().setCurrentSkin(skinPack);
        ToastUtil.show("已设置皮肤<" + skinPack.getName() + ">");
        MessageManager.getInstance().asyncRun(500, new SkinDetailApplyTask(this));

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tv_back = (TextView) view.findViewById(R.id.tv_back);
        tv_back.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_txt_light_color));
        if (tv_back != null) {
            tv_back.setOnClickListener(onClickListener);
        }
        backGroundView = view.findViewById(R.id.rl_top_backgroud);


        // btn_cancel, btn_use and btn_buy are looked up without null checks, so the layout must
        // contain all three.
        view.findViewById(R.id.btn_cancel).setOnClickListener(onClickListener);

        // Portrait uses playing_big_bg_01 and landscape the _big variant; both come from SkinMgr,
        // so they follow the current skin.
        if (DeviceUtils.isVertical()) {
            backGroundView.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.playing_big_bg_01));
        } else {
            backGroundView.setBackground(SkinMgr.getInstance().getDrawable2(R.drawable.playing_big_bg_01_big));
        }


        view.findViewById(R.id.btn_use).setOnClickListener(onClickListener);
        view.findViewById(R.id.btn_buy).setOnClickListener(onClickListener);

        // Hidden here and shown only once useSkin runs.
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        rvContent = (ViewPager) view.findViewById(R.id.rv_content);

        // The folder is DirUtils.getDirectory(13) followed by the pack's pathName, a slash and its
        // folderName. Each entry listed in it becomes a full path for the adapter.
        String filePath = DirUtils.getDirectory(13) + skinPack.getPathName() + "/" + skinPack.getFolderName();
        LogMgr.e("Skin", "filePath:" + filePath);
        List<String> lists = new ArrayList<>();
        File file = new File(filePath);
        String[] files = file.list();
        // File.list returns null when the path is not a readable directory; the list then stays
        // empty and the pager shows no pages.
        if (files != null) {
            for (String sizeFi : files) {
                lists.add(filePath + "/" + sizeFi);
            }
        }
        adapter = new SkinDetailAdapter(getContext(), lists);
        adapter.setSkinPack(skinPack);
        // Keeps up to three pages on each side of the current one alive.
        rvContent.setOffscreenPageLimit(3);
        rvContent.setAdapter(adapter);
        rvContent.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.song_list_bottom_margin));

    }


    public void setSkinPack(SkinPack skinPack) {
        this.skinPack = skinPack;
    }


}
