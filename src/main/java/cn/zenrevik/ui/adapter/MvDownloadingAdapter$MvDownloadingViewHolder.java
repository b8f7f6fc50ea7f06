/*
 * Holds the views of one row in the MV download list, found once by resource id in the
 * constructor; the delete view is a TextView that the adapter tags with the row position and gives
 * a click listener.
 */
package cn.zenrevik.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MvDownloadingAdapter$MvDownloadingViewHolder extends BaseKuwoAdapter.BaseKuwoViewHolder {
    TextView tvName;
    TextView tvArtist;
    ImageView ivCover;
    ProgressBar pbDownloading;
    TextView ivDelete;
    TextView tvState;

    public MvDownloadingAdapter$MvDownloadingViewHolder(View itemView) {
        super(itemView);
        tvName = (TextView) itemView.findViewById(2131427504);
        tvArtist = (TextView) itemView.findViewById(2131427489);
        pbDownloading = (ProgressBar) itemView.findViewById(2131427497);
        ivDelete = (TextView) itemView.findViewById(2131427500);
        ivCover = (ImageView) itemView.findViewById(2131427503);
        tvState = (TextView) itemView.findViewById(2131427498);
    }
}
