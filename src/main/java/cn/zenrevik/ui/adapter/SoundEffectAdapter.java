package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.mod.skin.SkinMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the sound effect grid. The effect stored under "appconfig"/"key_sound_effect" shows its
 * selected picture and highlighted name; update() redraws after that setting changed.
 */
public class SoundEffectAdapter extends BaseKuwoAdapter {

    private List<SoundEffect> soundEffects = new ArrayList<>();
    private Context mContext;

    public SoundEffectAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public SoundEffect getItem(int position) {
        return soundEffects.get(position);
    }

    @Override
    public int getItemCount() {
        return soundEffects.size();
    }

    public void setSoundEffects(List<SoundEffect> soundEffects) {
        this.soundEffects = soundEffects;
        notifyDataSetChanged();
    }

    public void update() {
        notifyDataSetChanged();
    }

    @Override
    public BaseKuwoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SoundEffectViewHolder(View.inflate(mContext, R.layout.item_my_music, null));
    }

    @Override
    public void onBindViewHolder(BaseKuwoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SoundEffectViewHolder viewHolder = (SoundEffectViewHolder) holder;
        SoundEffect effect = getItem(position);
        int current = ConfMgr.getIntValue("appconfig", "key_sound_effect", SettingsDefualtValueUtls.getEffectMode());
        boolean selected = effect.getId() == current;
        viewHolder.ivIcon.setImageResource(selected ? effect.getSelectedIconId() : effect.getIconId());
        viewHolder.tvName.setText(effect.getName());
        viewHolder.tvDesc.setText(effect.getDesc());
        viewHolder.tvName.setTextColor(SkinMgr.getInstance().getColor2(selected ? R.color.skin_main_color : R.color.text_color));
        viewHolder.tvDesc.setTextColor(SkinMgr.getInstance().getColor2(R.color.text_color));
    }

    public static class SoundEffect {
        private final int id;
        private final String name;
        private final String desc;
        private final int iconId;
        private final int selectedIconId;

        public SoundEffect(int id, String name, String desc, int iconId, int selectedIconId) {
            this.id = id;
            this.name = name;
            this.desc = desc;
            this.iconId = iconId;
            this.selectedIconId = selectedIconId;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public int getIconId() {
            return iconId;
        }

        public int getSelectedIconId() {
            return selectedIconId;
        }
    }

    static class SoundEffectViewHolder extends BaseKuwoViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvDesc;

        SoundEffectViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvName = (TextView) itemView.findViewById(R.id.text_name);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_detail);
        }
    }
}
