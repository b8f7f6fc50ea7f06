/*
 * Lists Music items for an MV playlist and marks the row at pos with a visible indicator and its
 * own text color. setPos moves that mark and redraws. setMusics only swaps the list.
 */
package cn.zenrevik.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.base.bean.Music;

import java.util.ArrayList;
import java.util.List;

public class MVPlaylistAdapter extends BaseKuwoAdapter {
    private Context context;
    /**
     * Index of the marked row. It starts at 0, so the first row is marked until setPos says
     * otherwise.
     */
    private int pos = 0;
    private List musics = new ArrayList();

    public MVPlaylistAdapter(Context context) {
        this.context = context;
    }

    public Music getItem(int i) {
        return (Music) this.musics.get(i);
    }

    public int getItemCount() {
        return this.musics.size();
    }

    public void onBindViewHolder(BaseKuwoAdapter.BaseKuwoViewHolder baseKuwoViewHolder, int i) {
        super.onBindViewHolder(baseKuwoViewHolder, i);
        MVPlaylistAdapter$MvViewHolder mvViewHolder = (MVPlaylistAdapter$MvViewHolder) baseKuwoViewHolder;
        Music item = getItem(i);
        mvViewHolder.tvName.setText(item.name);
        mvViewHolder.tvArtist.setText(item.artist);
        // Every bind sets both the indicator and the colors, so a recycled row never keeps an old
        // mark. For example, with pos 2, row 2 shows the indicator (0 is VISIBLE) while rows 0 and
        // 1 hide it (8 is GONE) and take the other color.
        int color = this.context.getResources().getColor(2131296318);
        mvViewHolder.ivIndictor.setVisibility(0);
        if (this.pos != i) {
            mvViewHolder.ivIndictor.setVisibility(8);
            color = this.context.getResources().getColor(2131296312);
        }
        mvViewHolder.tvArtist.setTextColor(color);
        mvViewHolder.tvName.setTextColor(color);
    }

    public BaseKuwoAdapter.BaseKuwoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MVPlaylistAdapter$MvViewHolder(View.inflate(this.context, 2130968615, null));
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must redraw, or call setPos with a
     * different index.
     */
    public void setMusics(List list) {
        this.musics = list;
    }

    /**
     * Redraws only when the index changes; setting the same index again does nothing.
     */
    public void setPos(int i) {
        if (this.pos != i) {
            this.pos = i;
            notifyDataSetChanged();
        }
    }
}
