/*
 * Feeds artist rows to a list, each showing an ArtistInfo's name and a Glide-loaded cover with
 * rounded corners. setArtists replaces the backing list and updateArtistInfos appends to it, and
 * each is followed by a full redraw. onBindViewHolder reads rows by position from whichever list
 * is current.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.util.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class OnlineArtistAdapter extends BaseKuwoAdapter {
    private List mvs = new ArrayList();
    private Context context;
    private RequestOptions options;

    public ArtistInfo getItem(int i) {
        return (ArtistInfo) this.mvs.get(i);
    }

    public OnlineArtistAdapter(Context context) {
        this.context = context;
        this.options = new RequestOptions().placeholder(2130837638).error(2130837638).transform(new GlideRoundTransform(context, this.context.getResources().getDimensionPixelOffset(2131100203)));
    }

    public int getItemCount() {
        return this.mvs.size();
    }

    /**
     * Stores the given list itself rather than a copy, so it must be non-null, and it must accept
     * addAll for updateArtistInfos to work.
     */
    public void setArtists(List<ArtistInfo> artistInfoList) {
        this.mvs = artistInfoList;
        notifyDataSetChanged();
    }

    public void updateArtistInfos(List<ArtistInfo> artistInfoList) {
        this.mvs.addAll(artistInfoList);
        notifyDataSetChanged();
    }

    public BaseKuwoAdapter.BaseKuwoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OnlineArtistAdapter$OnlineMVViewHolder(View.inflate(this.context, 2130968618, null));
    }

    public void onBindViewHolder(BaseKuwoAdapter.BaseKuwoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        OnlineArtistAdapter$OnlineMVViewHolder onlineMVViewHolder = (OnlineArtistAdapter$OnlineMVViewHolder) holder;
        ArtistInfo artistInfo = (ArtistInfo) getItem(position);
        onlineMVViewHolder.tvName.setText(artistInfo.getName());
        // One RequestOptions built in the constructor serves every row, so the placeholder, error
        // image and corner radius stay the same across the list.
        Glide.with(this.context).load(artistInfo.getImageUrl()).apply(this.options).into(onlineMVViewHolder.ivCover);
    }
}
