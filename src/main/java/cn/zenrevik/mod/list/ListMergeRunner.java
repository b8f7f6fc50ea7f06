/*
 * Runs as a MessageManager.Runner after a ListLoadJob has read the lists for one user. It first
 * checks that the same user is still current, then merges the loaded lists into the manager's
 * shared set. It then records the owner, clears the loading flag and queues observer
 * notifications. The ready flag it sets on the first kept merge gates most ListMgrImpl operations.
 */
package cn.zenrevik.mod.list;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;

class ListMergeRunner extends MessageManager.Runner {
    /**
     * The job that did the loading: its uid names the user the lists were read for, and its
     * listMgr is the manager whose state is updated here.
     */
    final ListLoadJob outer;
    /**
     * Lists read by the job, holding both user-independent and user-specific types.
     */
    final ListSet lists;

    ListMergeRunner(ListLoadJob outer, ListSet lists) {
        this.outer = outer;
        this.lists = lists;
    }

    @Override
    public void call() {
        LogMgr.i("ListMgrImpl", "loadMv uithread(start):" + outer.uid);
        String userName = ModMgr.getUserInfoMgr().getUserInfo().getUserName();
        if (userName == null)
            userName = "";
        int id = ModMgr.getUserInfoMgr().getUserInfo().getUid();
        // A logged-out user counts as id 0 with an empty name, so a load started with uid 0, as
        // initialize does, is kept when nobody is logged in.
        if (ModMgr.getUserInfoMgr().getLoginState() == UserInfo.STATE_LOGOUT) {
            id = 0;
            userName = "";
        }
        // 加载期间用户已切换，丢弃本次结果
        if (id != outer.uid) {
            LogMgr.i("ListMgrImpl", "loadMv uithread(return):user change" + userName);
            return;
        }

        // User-independent lists are added only when the manager holds none of that type, so lists
        // already held keep their in-memory state across user switches.
        for (MusicListInner l : lists) {
            if (ListType.USER_INDEPENDENT_TYPES.contains(l.getType())
                    && outer.listMgr.lists.getFirstOfType(l.getType()) == null) {
                outer.listMgr.lists.add(l);
            }
        }
        // Every user-specific list of the previous owner is dropped before the new owner's lists
        // are added, so no list of the old user survives a switch.
        for (ListType t : ListType.USER_TYPES) {
            outer.listMgr.lists.removeByType(t);
        }
        for (MusicListInner l : lists) {
            if (ListType.USER_TYPES.contains(l.getType())) {
                LogMgr.i("ListMgrImpl", "loadMv uithread(mid):add " + l.getName());
                outer.listMgr.lists.add(l);
            }
        }
        outer.listMgr.userName = userName;
        outer.listMgr.userId = id;
        outer.listMgr.loading = false;
        LogMgr.i("ListMgrImpl", "loadMv(ok):" + outer.listMgr.userId);

        // ready is switched on only here, so initComplete is queued once, while loadComplete
        // follows every kept merge.
        if (!outer.listMgr.ready) {
            outer.listMgr.ready = true;
            MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new ListInitCompleteCaller(this));
        }
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new ListLoadCompleteCaller(this));
    }

}
