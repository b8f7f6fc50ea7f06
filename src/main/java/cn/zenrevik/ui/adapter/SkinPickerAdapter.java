/*
 * Shows skin packs as cards with a cover, a name and an in-use mark, using a different item layout
 * in each screen orientation. update replaces the pack list and rebinds everything. On bind, the
 * mark goes on the pack equal to SkinMgr's current skin, or on the type 1 pack when no skin is
 * current. Type 1 covers are drawables picked by orientation, and type 2 covers are files under
 * the skin directory loaded by Glide. Other types leave whatever cover the recycled holder already
 * had.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.mod.skin.SkinPack;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkinPickerAdapter extends BaseKuwoAdapter {

    private List skinPacks = new ArrayList();
    private Context context;

    public SkinPickerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public SkinPack getItem(int i) {
        // Every element passed to update must be a SkinPack for this cast to hold.
        return (SkinPack) skinPacks.get(i);
    }

    @Override
    public int getItemCount() {
        return skinPacks.size();
    }

    @Override
    public void onBindViewHolder(BaseKuwoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SkinPackViewHolder viewHolder = (SkinPackViewHolder) holder;
        SkinPack item = getItem(position);

        SkinPack currentSkin = SkinMgr.getInstance().getCurrentSkin();

        // Hiding the mark first clears any mark a recycled holder carries over from another pack.
        viewHolder.ivSkinUsing.setVisibility(View.GONE);
        // With no current skin the type 1 pack counts as in use, so a fresh state marks it;
        // otherwise SkinPack.equals decides.
        if(currentSkin==null ? item.getType()==1 : currentSkin.equals(item)){
            viewHolder.ivSkinUsing.setVisibility(View.VISIBLE);
        }
        String name = item.getName();
        // The color is set on every bind as well as in the holder constructor, so a rebind applies
        // whatever color SkinMgr returns at that moment.
        viewHolder.tvSkinName.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
        viewHolder.tvSkinName.setText(name);
        switch (item.getType()) {
            case 1:
                if (!DeviceUtils.isVertical()) {
                    Glide.with(context).load(2130837788).into(viewHolder.ivSkinCover);
                } else {
                    Glide.with(context).load(2130837789).into(viewHolder.ivSkinCover);
                }
                break;
            case 2:

                // The path is the skin directory plus pack folder/picture folder/file. For pack "a",
                // folder "b" and file "c.png", it ends in "a/b/c.png".
                String filePath = DirUtils.getDirectory(13) + item.getPathName() + "/" + item.getFolderName() + "/" + item.getFileName();
                Glide.with(context).load(new File(filePath)).into(viewHolder.ivSkinCover);
                // Every type 2 bind logs its resolved path under the tag Skin.
                LogMgr.e("Skin", "filePath:"+filePath);
                break;
        }
    }

    @Override
    public BaseKuwoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SkinPackViewHolder holder;
        // 竖屏
        if (DeviceUtils.isVertical()) {
            // This branch inflates without a parent, so the XML root's layout params are not
            // applied; the other branch inflates against parent without attaching, which keeps
            // them.
            View inflate = View.inflate(context, 2130968625, null);
            holder = new SkinPackViewHolder(inflate);
        } else {
            View inflate = LayoutInflater.from(context).inflate(2130968624, parent, false);
            holder = new SkinPackViewHolder(inflate);
        }

        return holder;
    }

    public void update(List packs) {

        this.skinPacks = packs;
        notifyDataSetChanged();

    }

    static class SkinPackViewHolder extends BaseKuwoAdapter.BaseKuwoViewHolder {

        ImageView ivSkinCover, ivSkinUsing;
        TextView tvSkinName;

        public SkinPackViewHolder(View itemView) {
            super(itemView);
            ivSkinUsing = (ImageView) itemView.findViewById(2131427513);
            ivSkinCover = (ImageView) itemView.findViewById(2131427512);
            tvSkinName = (TextView) itemView.findViewById(2131427514);
            tvSkinName.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
        }
    }
}
