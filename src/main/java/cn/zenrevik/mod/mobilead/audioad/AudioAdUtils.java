/*
 * Holds the ad cache directories and static helpers for the two ad displays: a DialogUtils dialog
 * for the big image, and the main activity's audioad_switch image view for the small image. The
 * view helpers do nothing when no MainActivity instance exists.
 */
package cn.zenrevik.mod.mobilead.audioad;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.zenrevik.base.image.BitmapUtils;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.kwmusiccap.MainActivity;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.ui.dialog.DialogUtils;

public class AudioAdUtils {
	public static final String dirRoot = DirUtils
			.getDirectory(14);
	/**
	 * Callers append the rid and extension directly, so a small image for rid 42 with extension
	 * png is saved at dirRoot + "s42.png".
	 */
	public static final String smallImageDir = dirRoot + "s";
	public static final String largeImageDir = dirRoot + "l";
	public static final String audioDir = dirRoot + "a";

	public static boolean adShown = false;

	public static Dialog createAdDialog(SongAdInfo adInfo) {
		return DialogUtils.showAdDialog(adInfo);
	}
	
	public static void showAdView(SongAdInfo adInfo) {
		if (MainActivity.getInstance() != null) {
			String path = adInfo.getSmallImgPath();
			ImageView iv = (ImageView) MainActivity.getInstance().findViewById(
					R.id.audioad_switch);
			// Decodes the cached small image, passing 100 and 100 as the size arguments.
			Bitmap bitmap = BitmapUtils.decodeFile(path, 100, 100);

			iv.setImageBitmap(bitmap);
			iv.setVisibility(View.VISIBLE);
			final String url = adInfo.getSmallJumpUrl();
			final String jumpType = adInfo.getSmallJumpType();
			final String jumpTitle = adInfo.getSmallJumpTitle();
			// A click listener is set only when a jump URL exists and is cleared otherwise, so a
			// reused view keeps no handler from an earlier ad.
			if (!TextUtils.isEmpty(adInfo.getSmallJumpUrl())) {
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A click hides the view, then passes the URL, jump type and title to
						// notifyAdStat with stat type 1.
						v.setVisibility(View.GONE);

						notifyAdStat(url, jumpType, jumpTitle, 1);

					}
				});
			} else {
				iv.setOnClickListener(null);
			}
		}
	}

	public static void hideAdView() {
		if (MainActivity.getInstance() != null) {
			ImageView iv = (ImageView) MainActivity.getInstance().findViewById(
					R.id.audioad_switch);
			iv.setVisibility(View.GONE);
		}
	}

	public static void notifyAdStat(String jumpType, String jumpTitle,
			String jumpTypeOther, int statType) {
	}
}
