package cn.zenrevik.mod.list;

import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IListObserver;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Syncs the logged-in user's lists with the cloud list server. A sync sends one command line per
 * list (CloudHelp): ADD for a new user list, UPDATE for a list changed here since the last sync,
 * CHECK (with the songs' signature) for the others, DEL for the "_fordelete" copies. The reply is
 * blocks of "key=value" lines (CloudListData), separated by an empty line: one per command, and one
 * with cliop=GET for every list the server holds that the request did not name.
 */
public class CloudMgrImpl implements ICloudMgr {
    private static final String TAG = "CloudMgrImpl";
    static final String SYNC_URL = "http://cloudlist.example/cloudlist/sync?uid=";

    public static final String OP_ADD = "ADD";
    public static final String OP_UPDATE = "UPDATE";
    public static final String OP_DEL = "DEL";
    public static final String OP_CHECK = "CHECK";
    public static final String OP_GET = "GET";
    public static final String RET_OK = "OK";
    public static final String RET_SAME = "SAME";
    public static final String RET_CHANGED = "CHANGED";
    public static final String RET_NOTEXIST = "NOTEXIST";

    private static final CloudMgrImpl instance = new CloudMgrImpl();

    public static CloudMgrImpl getInstance() {
        return instance;
    }

    private volatile CloudStatus status = CloudStatus.CLOUD_IDLE;
    private final Set<MusicListInner> changed =
            Collections.newSetFromMap(new IdentityHashMap<MusicListInner, Boolean>());

    private CloudMgrImpl() {
    }

    @Override
    public CloudStatus getStatus() {
        return status;
    }

    @Override
    public void onListChanged(MusicListInner l) {
        if (l != null && ListMgrImpl.syncedListTypes.contains(l.getType())) {
            synchronized (changed) {
                changed.add(l);
            }
        }
    }

    @Override
    public void startSync() {
        final ListMgrImpl mgr = ListMgrImpl.getInstance();
        final int uid = ModMgr.getUserInfoMgr().getLoginUid();
        if (uid == 0 || !mgr.isReady() || mgr.userId != uid || status != CloudStatus.CLOUD_IDLE) {
            LogMgr.i(TAG, "startSync: skipped, uid " + uid);
            return;
        }
        final StringBuilder cmd = new StringBuilder();
        final List<MusicListInner> sent = new ArrayList<MusicListInner>();
        final List<MusicListInner> updated = new ArrayList<MusicListInner>();
        synchronized (changed) {
            for (Iterator it = mgr.getListIterator(); it.hasNext(); ) {
                MusicListInner l = (MusicListInner) it.next();
                boolean added = false;
                if (l.getType() == ListType.LIST_DELETE_CACHE1 || l.getType() == ListType.LIST_DELETE_CACHE2) {
                    added = CloudHelp.appendDeleteCommand(cmd, l);
                } else if (ListMgrImpl.syncedListTypes.contains(l.getType())) {
                    if (l.getPid() == 0 && l.getType() == ListType.LIST_USER_CREATE) {
                        added = CloudHelp.appendCreateCommand(cmd, l);
                    } else if (changed.contains(l)) {
                        added = CloudHelp.appendUpdateCommand(cmd, l);
                    } else {
                        added = CloudHelp.appendCheckCommand(cmd, l);
                    }
                }
                if (added) {
                    sent.add(l);
                    if (changed.remove(l)) {
                        updated.add(l);
                    }
                }
            }
        }
        status = CloudStatus.CLOUD_REQUEST;
        LogMgr.i(TAG, "startSync: " + sent.size() + " lists, uid " + uid);
        KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                List<CloudListData> reply = null;
                try {
                    HttpResult r = new HttpSession(15000L).post(SYNC_URL + uid, cmd.toString().getBytes("UTF-8"));
                    if (r.isOk()) {
                        reply = parseReply(r.getDataString());
                    }
                } catch (UnsupportedEncodingException e) {
                    LogMgr.logException(TAG, e);
                }
                final List<CloudListData> result = reply;
                MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (result != null) {
                            applyReply(mgr, uid, result);
                        } else {
                            LogMgr.e(TAG, "sync failed");
                            for (MusicListInner l : updated) {
                                onListChanged(l);
                            }
                        }
                        status = CloudStatus.CLOUD_IDLE;
                    }
                });
            }
        });
    }

    static List<CloudListData> parseReply(String text) {
        if (text == null) {
            return null;
        }
        List<CloudListData> result = new ArrayList<CloudListData>();
        CloudListData cur = null;
        for (String line : text.split("\r?\n")) {
            if (line.length() == 0) {
                cur = null;
                continue;
            }
            if (cur == null) {
                cur = new CloudListData();
                result.add(cur);
            }
            cur.parseLine(line);
        }
        return result;
    }

    /**
     * Runs on the message thread. The reply is dropped when another user's lists are loaded by now.
     */
    private void applyReply(ListMgrImpl mgr, int uid, List<CloudListData> reply) {
        if (mgr.userId != uid) {
            return;
        }
        for (CloudListData d : reply) {
            MusicListInner l = d.tmpId != 0 ? CloudHelp.findListById(d.listType, d.tmpId) : null;
            if (OP_DEL.equals(d.clientOp)) {
                if (l != null) {
                    mgr.deleteList2(l.getName());
                }
            } else if (OP_ADD.equals(d.clientOp) || OP_UPDATE.equals(d.clientOp)) {
                if (l != null && RET_OK.equals(d.opResult)) {
                    l.setPid(d.pid);
                    l.setVersion(d.version);
                    l.save(mgr.userId, mgr.userName);
                } else if (l != null && RET_NOTEXIST.equals(d.opResult)) {
                    goneFromServer(mgr, l);
                }
            } else if (OP_CHECK.equals(d.clientOp)) {
                if (l != null && RET_CHANGED.equals(d.opResult)) {
                    takeServerList(mgr, l, d);
                } else if (l != null && RET_NOTEXIST.equals(d.opResult)) {
                    goneFromServer(mgr, l);
                }
            } else if (OP_GET.equals(d.clientOp)) {
                takeServerList(mgr, CloudHelp.findListByPid(d.listType, d.pid), d);
            }
        }
    }

    /**
     * A user list deleted on the server (from another device) is deleted here too; a default list
     * the server lacks is sent in full next time, which makes it there.
     */
    private void goneFromServer(ListMgrImpl mgr, MusicListInner l) {
        if (l.getType() == ListType.LIST_USER_CREATE) {
            mgr.deleteList2(l.getName());
        } else {
            l.setPid(0);
            onListChanged(l);
        }
    }

    /**
     * Makes the local list l (or a new one when l is null) hold what the server holds.
     */
    private void takeServerList(ListMgrImpl mgr, MusicListInner l, CloudListData d) {
        if (l == null) {
            if (d.listType == ListType.LIST_USER_CREATE) {
                l = new MusicListInner(ListType.LIST_USER_CREATE,
                        mgr.getUniqueName(ListMgrImpl.sanitizeName(d.listName)));
                if (!mgr.addUserList(l)) {
                    return;
                }
            } else if (ListMgrImpl.syncedListTypes.contains(d.listType)) {
                l = (MusicListInner) mgr.getListByType(d.listType);
            }
            if (l == null) {
                return;
            }
        } else if (l.getType() == ListType.LIST_USER_CREATE && !TextUtils.isEmpty(d.listName)
                && !d.listName.equals(l.getName()) && !mgr.lists.containsName(d.listName)) {
            mgr.lists.rename(l.getName(), d.listName);
            l.setName(d.listName);
            l.setShowName(d.listName);
        }
        l.setPid(d.pid);
        l.setVersion(d.version);
        l.deleteRange(0, l.size());
        l.addMusics(d.songs);
        l.save(mgr.userId, mgr.userName);
        synchronized (changed) {
            changed.remove(l);
        }
        final String name = l.getName();
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller() {
            public void call() {
                ((IListObserver) ob).IListObserver_updateMusic(name, null, null);
            }
        });
    }
}
