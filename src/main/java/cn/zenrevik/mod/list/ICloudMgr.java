package cn.zenrevik.mod.list;

/**
 * Keeps the logged-in user's synced lists (ListMgrImpl.syncedListTypes) in step with the cloud list
 * server.
 */
public interface ICloudMgr {

    enum CloudStatus {
        /** No sync running. */
        CLOUD_IDLE,
        /** A sync request is out; its reply is not applied yet. */
        CLOUD_REQUEST
    }

    CloudStatus getStatus();

    /**
     * Marks a list as changed here, so the next sync sends its songs.
     */
    void onListChanged(MusicListInner l);

    /**
     * Starts a sync in the background for the logged-in user; does nothing for a guest or while a
     * sync is running.
     */
    void startSync();
}
