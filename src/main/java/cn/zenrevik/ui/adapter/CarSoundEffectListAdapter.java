package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenrevik.base.util.CarSoundEffectManager;
import cn.zenrevik.base.util.CarSoundEffectUtil;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.audioeffect.CarBrand;
import cn.zenrevik.mod.audioeffect.CarBrandGroup;
import cn.zenrevik.mod.audioeffect.CarBrandModle;
import cn.zenrevik.mod.skin.SkinMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * The car list: one row per CarBrandGroup (the hot brands first), listing each model of its
 * brands; a tap on a model makes it the user's car.
 */
public class CarSoundEffectListAdapter extends BaseKuwoAdapter {
    private Context context;
    private List groups = new ArrayList();

    public CarSoundEffectListAdapter(Context context) {
        this.context = context;
    }

    public void update(List groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public CarBrandGroup getItem(int position) {
        return (CarBrandGroup) groups.get(position);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public BaseKuwoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_car_brand_group, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseKuwoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        GroupViewHolder groupHolder = (GroupViewHolder) holder;
        CarBrandGroup group = getItem(position);
        groupHolder.tvName.setText(group.getName());
        groupHolder.llModles.removeAllViews();
        for (Object b : group.getBrands()) {
            CarBrand brand = (CarBrand) b;
            // the hot brands carry only name and index: their models are in the letter groups
            if (brand.getModles().isEmpty()) {
                brand = CarSoundEffectUtil.findBrand(groups, brand.getIndex());
                if (brand == null) {
                    continue;
                }
            }
            for (CarBrandModle modle : brand.getModles()) {
                groupHolder.llModles.addView(modleView(groupHolder.llModles, brand, modle));
            }
        }
    }

    private View modleView(ViewGroup parent, final CarBrand brand, final CarBrandModle modle) {
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_car_modle, parent, false);
        view.setText(brand.getName() + " " + modle.getName());
        view.setTextColor(SkinMgr.getInstance().getColor2(R.color.skin_main_text_color));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarSoundEffectManager.getInstance().chooseCarBrand(context, brand, modle);
            }
        });
        return view;
    }

    static class GroupViewHolder extends BaseKuwoViewHolder {
        TextView tvName;
        LinearLayout llModles;

        GroupViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_car_group_name);
            llModles = (LinearLayout) itemView.findViewById(R.id.ll_car_models);
        }
    }
}
