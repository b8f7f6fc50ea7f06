/*
 * Feeds album rows to a list. Each row shows an AlbumInfo's name, artist and publish text, plus a
 * cover that Glide loads with one shared set of request options. setAlbumInfos swaps in a new list
 * and updateAlbumInfos appends a page to the current one, and both redraw every row. Rows are
 * built as OnlineAlbumAdapter$OnlineMVViewHolder, which onBindViewHolder casts back to reach its
 * views.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.util.GlideRoundTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class OnlineAlbumAdapter extends BaseKuwoAdapter {
    private List mvs = new ArrayList();
    private Context context;
    private RequestOptions options;

    public AlbumInfo getItem(int i) {
        return (AlbumInfo) this.mvs.get(i);
    }

    public OnlineAlbumAdapter(Context context) {
        this.context = context;
        // Built once and reused for every cover. The same drawable shows while loading and on
        // failure, and corners are rounded by a radius read from a dimension resource.
        this.options = new RequestOptions().placeholder(2130837638).error(2130837638).transform(new GlideRoundTransform(context, this.context.getResources().getDimensionPixelOffset(2131100203)));
    }

    public int getItemCount() {
        return this.mvs.size();
    }

    /**
     * Keeps the caller's list object itself, so later appends from updateAlbumInfos land in that
     * same list.
     */
    public void setAlbumInfos(List<AlbumInfo> artistInfoList) {
        this.mvs = artistInfoList;
        notifyDataSetChanged();
    }

    public void updateAlbumInfos(List<AlbumInfo> artistInfoList) {
        this.mvs.addAll(artistInfoList);
        notifyDataSetChanged();
    }

    public BaseKuwoAdapter.BaseKuwoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OnlineAlbumAdapter$OnlineMVViewHolder(View.inflate(this.context, 2130968617, null));
    }

    public void onBindViewHolder(BaseKuwoAdapter.BaseKuwoViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        OnlineAlbumAdapter$OnlineMVViewHolder onlineMVViewHolder = (OnlineAlbumAdapter$OnlineMVViewHolder) holder;
        AlbumInfo albumInfo = (AlbumInfo) getItem(position);
        onlineMVViewHolder.tvName.setText(albumInfo.getName());
        onlineMVViewHolder.tvArtist.setText(albumInfo.getArtist());
        onlineMVViewHolder.tvPublish.setText(albumInfo.getPublish());
        Glide.with(this.context).load(albumInfo.getImageUrl()).apply(this.options).into(onlineMVViewHolder.ivCover);
    }
}
