package cn.zenrevik.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.skin.SkinMgr;

/**
 * Mine's "关于我们" (JumpUtils.jumpToCheckUpdate): the app's name and the version in use with its
 * release time, as the about dialog shows them.
 */
public class CheckUpdateFragment extends BaseKuwoFragment {

    public CheckUpdateFragment() {
        setLayoutTopId(R.layout.fragment_top);
        setLayoutContentId(R.layout.layout_about_kuwo);
    }

    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KwFragmentController.getInstance().back();
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_main_color));
        tvTitle.setText("关于我们");
        TextView tvBack = (TextView) view.findViewById(R.id.tv_back);
        tvBack.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_main_color));
        tvBack.setOnClickListener(backListener);
        TextView tvBackName = (TextView) view.findViewById(R.id.tv_back_name);
        tvBackName.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_main_color));
        tvBackName.setOnClickListener(backListener);
        // "<version text> <version>(<release time>)", as in DialogUtils.showAboutKuwoDialog.
        TextView tvVersion = (TextView) view.findViewById(R.id.dialog_about_kuwo_version_text);
        tvVersion.setText(getString(R.string.dialog_about_kuwo_version) + " " + DeviceUtils.VERSION_CODE
                + "(" + DeviceUtils.getReleaseTime() + ")");
    }
}
