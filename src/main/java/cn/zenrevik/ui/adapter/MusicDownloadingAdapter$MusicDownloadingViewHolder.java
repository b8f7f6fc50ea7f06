/*
 * Holds the views of one row in the music download list, each found by resource id once in the
 * constructor so that binding reads fields instead of searching the row each time.
 */
package cn.zenrevik.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MusicDownloadingAdapter$MusicDownloadingViewHolder extends BaseKuwoAdapter.BaseKuwoViewHolder {
    TextView tvIndex;
    TextView tvArtist;
    TextView tvName;
    TextView tvState;
    /**
     * Both are TextViews: the adapter sets their text colour and click listeners and reads the row
     * position back from their tag.
     */
    TextView ivAdd, ivDelete;
    ProgressBar pbDownloading;
    ImageView ivPlaying;

    public MusicDownloadingAdapter$MusicDownloadingViewHolder(View itemView) {
        super(itemView);
        tvIndex = (TextView) itemView.findViewById(2131427488);
        tvName = (TextView) itemView.findViewById(2131427445);
        tvArtist = (TextView) itemView.findViewById(2131427489);
        pbDownloading = (ProgressBar) itemView.findViewById(2131427497);
        ivDelete = (TextView) itemView.findViewById(2131427500);
        ivAdd = (TextView) itemView.findViewById(2131427499);
        tvState = (TextView) itemView.findViewById(2131427498);
        ivPlaying = (ImageView) itemView.findViewById(2131427495);
    }
}
