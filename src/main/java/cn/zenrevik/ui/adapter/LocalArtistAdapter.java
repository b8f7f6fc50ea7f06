/*
 * Shows ArtistInfo items as rows with a name and a rounded cover image loaded through Glide.
 * setArtists replaces the list and updateArtistInfos appends to it, and both redraw every row. At
 * each bind the adapter asks the artist manager to look up a picture for the artist's name. If the
 * item has no URL yet, it takes whatever URL the manager already holds before Glide loads it.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.util.GlideRoundTransform;
import cn.zenrevik.core.modulemgr.ModMgr;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class LocalArtistAdapter extends BaseKuwoAdapter {
    private Context context;
    private RequestOptions options;
    /**
     * Starts empty so getItemCount is 0 before any list is set.
     */
    private List artists = new ArrayList();

    public LocalArtistAdapter(Context context) {
        this.context = context;
        // The same resource is the placeholder and the error image, and covers are cropped by
        // GlideRoundTransform using a pixel size read from dimensions.
        this.options = new RequestOptions().placeholder(2130837638).error(2130837638).transform(new GlideRoundTransform(context, context.getResources().getDimensionPixelOffset(2131100203)));
    }

    /**
     * The cast is unchecked, so the list must hold only ArtistInfo; an index out of range throws.
     */
    public ArtistInfo getItem(int i) {
        return (ArtistInfo) this.artists.get(i);
    }

    public int getItemCount() {
        return this.artists.size();
    }

    public void onBindViewHolder(BaseKuwoAdapter.BaseKuwoViewHolder baseKuwoViewHolder, int i) {
        super.onBindViewHolder(baseKuwoViewHolder, i);
        LocalArtistAdapter$LocalArtistViewHolder localArtistViewHolder = (LocalArtistAdapter$LocalArtistViewHolder) baseKuwoViewHolder;
        ArtistInfo item = getItem(i);
        localArtistViewHolder.tvName.setText(item.getName());
        ImageView coverView = localArtistViewHolder.ivCover;
        // The lookup is keyed by name for the local artist list. Its result is not read here, only
        // later through getArtistPicUrl.
        ModMgr.getArtistMgr().loadArtistPic(item.getName(), ListType.LIST_LOCAL_ARTIST);
        // Only a null URL is filled, so once set it stays on the item. If the manager has none
        // yet, it stays null and the next bind asks again.
        if (item.getPicUrl() == null) {
            item.setPicUrl(ModMgr.getArtistMgr().getArtistPicUrl(item.getName()));
        }
        // Uses the picture found so far: a lookup that ends later shows at a later bind.
        Glide.with(this.context).load(item.getPicUrl()).apply(this.options).into(coverView);
    }

    public BaseKuwoAdapter.BaseKuwoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new LocalArtistAdapter$LocalArtistViewHolder(View.inflate(this.context, 2130968618, null));
    }

    /**
     * Keeps the caller's list itself, not a copy, so later appends go into that same list.
     */
    public void setArtists(List list) {
        this.artists = list;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, so the list given to setArtists must accept additions.
     */
    public void updateArtistInfos(List list) {
        this.artists.addAll(list);
        notifyDataSetChanged();
    }
}
