/*
 * Lets the user choose the default download quality and saves it under
 * new_music_quality_when_download, the key DownloadDialog reads to preselect an item. The choices
 * are auto, fluent, high, perfect and, when the isLosslessDownload setting is on, lossless. Their
 * ids run from 0 to 4 and match DownloadDialog's QUALITY_ constants. The saved id's row position
 * is handed to the list adapter, and a tap stores the tapped item's id and closes the dialog.
 */
package cn.zenrevik.ui.dialog;

import android.content.Context;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.kwmusiccap.R;
import cn.zenrevik.mod.settings.KwSettingMgr;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter;
import cn.zenrevik.ui.adapter.BaseKuwoAdapter.OnItemClickListener;
import cn.zenrevik.ui.adapter.ListDialogAdapter;
import cn.zenrevik.ui.adapter.ListDialogAdapter.ListDialogItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载時音質選擇的對話框
 */
public class DownloadQualitySelectDialog extends ListDialog {
	private static final int QUALITY_AUTO = 0;
	private static final int QUALITY_S = 1;
	private static final int QUALITY_H = 2;
	private static final int QUALITY_P = 3;
	private static final int QUALITY_FF = 4;

    public DownloadQualitySelectDialog(Context context) {
        super(context, "下载音质");
        
        // The list is built once here, so it reflects the lossless setting and saved id as read at
        // construction.
        createAdapter(context);
    }
    private void createAdapter(Context context) {
    	List<ListDialogItem> list = new ArrayList<ListDialogItem>();
    	String auto = context.getString(R.string.quality_auto);
    	ListDialogItem item5 = new ListDialogAdapter.ListDialogItem();
    	item5.setName(auto+"");
    	item5.setId(QUALITY_AUTO);
    	list.add(item5);
    	StringBuilder shengdao = new StringBuilder();
    	shengdao.append(context.getString(R.string.fluent)).append("(1-2M/首)");
    	ListDialogItem item1 = new ListDialogAdapter.ListDialogItem();
    	item1.setName(shengdao.toString());
    	item1.setId(QUALITY_S);
    	list.add(item1);
    	StringBuilder gaopin = new StringBuilder();
    	gaopin.append(context.getString(R.string.high_temp)).append("(4-5M/首)");
    	ListDialogItem item2 = new ListDialogAdapter.ListDialogItem();
    	item2.setName(gaopin.toString());
    	item2.setId(QUALITY_H);
    	list.add(item2);
    	StringBuilder p = new StringBuilder();
    	p.append(context.getString(R.string.good)).append(context.getString(R.string.music_quality_p)).append("(7-10M/首)");
    	ListDialogAdapter.ListDialogItem item3 = new ListDialogAdapter.ListDialogItem();
    	item3.setName(p.toString());
    	item3.setId(QUALITY_P);
    	list.add(item3);
    	// Defaults to true, so lossless is offered unless the setting has been turned off.
    	boolean readwhennet = KwSettingMgr.getInstance().getBoolean("isLosslessDownload", true);
    	if (readwhennet) {
    		StringBuilder ff = new StringBuilder();
    		ff.append(context.getString(R.string.good)).append(context.getString(R.string.music_quality_ff)).append("(25-35M/首)");
    		ListDialogAdapter.ListDialogItem item4 = new ListDialogAdapter.ListDialogItem();
    		item4.setName(ff.toString());
    		item4.setId(QUALITY_FF);
    		list.add(item4);
		}
    	// The saved id, or getDownloadMode() when none is saved, is matched to a row of list by
    	// id2Postion and passed on as the selected position.
    	int id = ConfMgr.getInt("", "new_music_quality_when_download", SettingsDefualtValueUtls.getDownloadMode());
    	int position = id2Postion(list, id);
    	setBaseKuwoAdapter(createListDialogAdapter(context, list, position, new OnItemClickListener() {

			@Override
			public void onItemClick(BaseKuwoAdapter adapter, int position) {
				ListDialogItem listDialogItem = (ListDialogItem)adapter.getItem(position);
				// Saved as a long; DownloadDialog reads this key with getLong, and an auto choice
				// (0) sends it to its high-or-fluent default.
				ConfMgr.setLong("", "new_music_quality_when_download", listDialogItem.getId());
				dismiss();
			}
		}));
	}

}
