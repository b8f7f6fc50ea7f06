package cn.zenrevik.mod.list;

import cn.zenrevik.core.messagemgr.MessageManager;

import java.util.ArrayList;

/**
 * The load job of ListMgrImpl.loadLists: reads the lists of uid from the database on a pool thread
 * into a new ListSet, then hands it to ListMergeRunner on the message thread to merge.
 */
class ListLoadJob implements Runnable {
    final ListMgrImpl listMgr;
    final int uid;
    final boolean loadRadio;

    ListLoadJob(ListMgrImpl listMgr, int uid, boolean loadRadio) {
        this.listMgr = listMgr;
        this.uid = uid;
        this.loadRadio = loadRadio;
    }

    @Override
    public void run() {
        ListSet lists = new ListSet();
        if (loadRadio) {
            ArrayList<MusicListInner> radios = new ArrayList<MusicListInner>();
            MusicListWrapper.loadRadiosFromDB(radios);
            for (MusicListInner l : radios) {
                lists.add(l);
            }
        }
        MusicListWrapper.loadMidListsFromDB(lists, uid);
        MessageManager.getInstance().asyncRun(new ListMergeRunner(this, lists));
    }
}
