/*
 * Feeds song-list rows to a list, each showing a SongListInfo's name, description and Glide-loaded
 * cover with shared rounded-corner options. setArtists swaps in the caller's list of SongListInfo
 * and updateArtistInfos appends to the current one. Both redraw every row.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.util.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class OnlineSonglistAdapter extends BaseKuwoAdapter {
    private List songLists = new ArrayList();
    private Context context;
    private RequestOptions options;

    public SongListInfo getItem(int i) {
        return (SongListInfo) this.songLists.get(i);
    }

    public OnlineSonglistAdapter(Context context) {
        this.context = context;
        this.options = new RequestOptions().placeholder(2130837638).error(2130837638).transform(new GlideRoundTransform(context, this.context.getResources().getDimensionPixelOffset(2131100203)));
    }

    public int getItemCount() {
        return this.songLists.size();
    }

    /**
     * Keeps the list object passed in, not a copy, so the caller's list and the rows stay linked.
     * It must be non-null because getItemCount reads its size.
     */
    public void setArtists(List<SongListInfo> artistInfoList) {
        this.songLists = artistInfoList;
        notifyDataSetChanged();
    }

    public void updateArtistInfos(List<SongListInfo> artistInfoList) {
        this.songLists.addAll(artistInfoList);
        notifyDataSetChanged();
    }

    public BaseKuwoAdapter.BaseKuwoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OnlineSonglistAdapter$OnlineMVViewHolder(View.inflate(this.context, 2130968620, null));
    }

    public void onBindViewHolder(BaseKuwoAdapter.BaseKuwoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        OnlineSonglistAdapter$OnlineMVViewHolder onlineMVViewHolder = (OnlineSonglistAdapter$OnlineMVViewHolder) holder;
        SongListInfo songListInfo = (SongListInfo) getItem(position);
        onlineMVViewHolder.tvName.setText(songListInfo.getName());
        onlineMVViewHolder.tvDes.setText(songListInfo.getDescription());
        // Cover loads reuse the options built in the constructor, so every row gets the same
        // placeholder, error image and corner radius.
        Glide.with(this.context).load(songListInfo.getImageUrl()).apply(this.options).into(onlineMVViewHolder.ivCover);
    }
}
