/*
 * Holds the views of one song row: the playing icon, the download-state, like and delete buttons,
 * and the artist and song name. The constructor finds each view in the inflated row and gives
 * every text view a skin color from SkinMgr. The artist text uses a different color resource from
 * the other four.
 */
package cn.zenrevik.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.skin.SkinMgr;

public class MusicAdapter$MusicViewHolder extends BaseKuwoAdapter.BaseKuwoViewHolder {
    ImageView ivPlaying;
    TextView ivDownloadstate;
    TextView ivLike;
    TextView ivDelete;
    TextView tvArtist;
    TextView tvSongName;

    public MusicAdapter$MusicViewHolder(View view) {
        super(view);
        this.ivPlaying = (ImageView) view.findViewById(R.id.iv_playing);
        this.ivDownloadstate = (TextView) view.findViewById(R.id.tv_downloadstate);
        this.ivDownloadstate.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
        this.ivLike = (TextView) view.findViewById(R.id.iv_like);
        this.ivLike.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
        this.tvArtist = (TextView) view.findViewById(R.id.tv_artist);
        this.tvSongName = (TextView) view.findViewById(R.id.tv_song_name);
        this.ivDelete = (TextView) view.findViewById(R.id.iv_delete);
        this.ivDelete.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
        // MusicAdapter's bind sets all five text colors again, so these values only last until the
        // first bind.
        this.tvArtist.setTextColor(SkinMgr.getInstance().getColor2(2131296317));
        this.tvSongName.setTextColor(SkinMgr.getInstance().getColor2(2131296312));
    }
}
