/*
 * Holds the data for a simple prompt, plus reusable DialogInterface click listeners. Each listener
 * dismisses the dialog first, then, depending on which button was pressed, opens the login dialog
 * or the VIP pay page.
 */
package cn.zenrevik.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.sevicelevel.bean.MusicBagLog.PathFrom;
import cn.zenrevik.ui.JumpUtils;

public class DialogHolder {
	/** The prompt, its button texts (an empty cancleText gives one button) and their listener. */
	public String msg;
	public String okText;
	public String cancleText;
	public DialogInterface.OnClickListener onClickListener;

	/** Only dismisses. */
	public static final DialogInterface.OnClickListener DefaultOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Dismisses the dialog, then opens the login dialog only for BUTTON_POSITIVE and only when a
	 * context was given.
	 */
	public static class ShowLoginDlgInterface implements DialogInterface.OnClickListener{
		private Context mContext;
		
		public ShowLoginDlgInterface(Context mContext){
			this.mContext = mContext;
		}
		

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (DialogInterface.BUTTON_POSITIVE == which) {
				if (null != this.mContext) {
					DialogUtils.showLoginDialog(mContext);
				}
			}
		}
	}

	/**
	 * Dismisses the dialog. BUTTON_POSITIVE then opens the VIP pay page for pathFrom and music,
	 * and BUTTON_NEGATIVE opens the login dialog. Both branches need a non-null context, although
	 * only the login branch uses it.
	 */
	public static class ShowVipPayDlgInterface implements DialogInterface.OnClickListener{
		private Context mContext;
		private PathFrom pathFrom;
		private Music music;
		public ShowVipPayDlgInterface(Context mContext,PathFrom pathFrom,Music music){
			this.mContext = mContext;
			this.pathFrom = pathFrom;
			this.music = music;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			if (DialogInterface.BUTTON_POSITIVE == which) {
				if (null != this.mContext) {
					JumpUtils.JumpToWebVipPayFragment(pathFrom,music);
				}
			}else if(DialogInterface.BUTTON_NEGATIVE == which){
				if (null != this.mContext) {
					DialogUtils.showLoginDialog(mContext);
				}
			}
		}
	}
}
