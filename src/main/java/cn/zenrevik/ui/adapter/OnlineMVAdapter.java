/*
 * Feeds MV rows to a list, binding each MvInfo's name and artist and loading its cover through
 * Glide with shared rounded-corner options. setMvs replaces the list and updateMvs appends a
 * further page. getMvs hands out the list the adapter is currently reading, so edits made through
 * it change what the rows show at the next redraw.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenrevik.base.bean.quku.MvInfo;
import cn.zenrevik.base.util.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class OnlineMVAdapter extends BaseKuwoAdapter {
    private List mvs = new ArrayList();
    private Context context;
    private RequestOptions options;

    public MvInfo getItem(int i) {
        return (MvInfo) this.mvs.get(i);
    }

    public OnlineMVAdapter(Context context) {
        this.context = context;
        this.options = new RequestOptions().placeholder(2130837638).error(2130837638).transform(new GlideRoundTransform(context, this.context.getResources().getDimensionPixelOffset(2131100203)));
    }

    public List getMvs() {
        return this.mvs;
    }

    public int getItemCount() {
        return this.mvs.size();
    }

    public void setMvs(List<MvInfo> myItemsMain) {
        this.mvs = myItemsMain;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list in place, so it works on whatever setMvs stored last, or on the
     * empty list made at construction.
     */
    public void updateMvs(List<MvInfo> myItemsMain) {
        this.mvs.addAll(myItemsMain);
        notifyDataSetChanged();
    }

    public BaseKuwoAdapter.BaseKuwoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OnlineMVAdapter$OnlineMVViewHolder(View.inflate(this.context, 2130968619, null));
    }

    public void onBindViewHolder(BaseKuwoAdapter.BaseKuwoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        OnlineMVAdapter$OnlineMVViewHolder onlineMVViewHolder = (OnlineMVAdapter$OnlineMVViewHolder) holder;
        MvInfo item = getItem(position);
        onlineMVViewHolder.tvArtist.setText(item.getArtist());
        onlineMVViewHolder.tvName.setText(item.getName());
        ImageView imageView = onlineMVViewHolder.ivCover;
        // MV covers are shown in a 3:2 aspect ratio
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Width is derived from the height already set in the layout, and integer math rounds
        // down: a height of 200 gives 300, and 101 gives 151. The params are set back so the view
        // lays out again at the new width.
        layoutParams.width = (layoutParams.height * 3) / 2;
        imageView.setLayoutParams(layoutParams);
        Glide.with(this.context).load(item.getImageUrl()).apply(this.options).into(imageView);
    }
}
