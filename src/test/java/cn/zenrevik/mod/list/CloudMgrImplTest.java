package cn.zenrevik.mod.list;

import static cn.zenrevik.mod.list.ListTestSupport.song;
import static cn.zenrevik.mod.list.ListTestSupport.startLists;
import static cn.zenrevik.mod.list.ListTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;
import cn.zenrevik.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudMgrImplTest {
    private static final int UID = 42;
    private StubServer server;
    private IListMgr mgr;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        mgr = startLists();
        logIn(UID);
    }

    @After
    public void tearDown() throws Exception {
        logIn(0);
        server.stop();
        ConfMgr.setStringValue("appconfig", "server_host", "", false);
    }

    /** As the login result does: the user info is set, then observers hear OnLogin (ListMgrImpl reloads for the uid). */
    private void logIn(final int uid) throws Exception {
        UserInfo user = new UserInfo();
        user.setUid(uid);
        user.setUserName(uid == 0 ? "" : "driver");
        user.setLoginState(uid == 0 ? UserInfo.STATE_LOGOUT : UserInfo.STATE_LOGIN);
        ModMgr.getUserInfoMgr().setUserInfo(user);
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_USERINFO, new MessageManager.Caller<IUserInfoMgrObserver>() {
            @Override
            public void call() {
                ob.IUserInfoMgrObserver_OnLogin(true, "", "");
            }
        });
        waitFor(() -> ListMgrImpl.getInstance().userId == uid && !mgr.isLoading());
    }

    /** Another device of the same user talking to the store. */
    private List<CloudListData> otherDevice(String commands) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://" + server.getHostPort() + "/cloudlist/sync?uid=" + UID).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(commands.getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            body.write(buf, 0, n);
        }
        return CloudMgrImpl.parseReply(new String(body.toByteArray(), StandardCharsets.UTF_8));
    }

    private List<String> storeNames() throws Exception {
        List<String> names = new ArrayList<String>();
        for (CloudListData d : otherDevice("")) {
            names.add(d.listName);
        }
        return names;
    }

    private void sync() throws Exception {
        // MyMusicFragment's sync tile
        CloudMgrImpl.getInstance().startSync();
        assertEquals(ICloudMgr.CloudStatus.CLOUD_REQUEST, ModMgr.getCloudMgr().getStatus());
        waitFor(() -> ModMgr.getCloudMgr().getStatus() == ICloudMgr.CloudStatus.CLOUD_IDLE);
    }

    @Test
    public void syncSendsNewListsAndBringsBackTheStoresLists() throws Exception {
        otherDevice("name=Commute;pid=0;ver=0;type=GENERAL;op=ADD;tmpid=1;data=1001,1002\r\n");
        mgr.createList(ListType.LIST_USER_CREATE, "Here");
        mgr.insertMusic2("Here", song(1003, "three"));

        sync();

        assertTrue(storeNames().contains("Here"));
        assertTrue(((MusicListInner) mgr.getList("Here")).getPid() > 0);
        MusicList back = mgr.getList("Commute");
        assertNotNull(back);
        assertEquals(2, back.size());
        Music first = back.get(0);
        assertEquals(1001, first.rid);
        assertEquals("夏日来信", first.name);
        assertEquals(ListType.LIST_USER_CREATE, back.getType());
    }

    @Test
    public void aSyncedListDeletedHereIsDeletedInTheStore() throws Exception {
        mgr.createList(ListType.LIST_USER_CREATE, "Gone");
        sync();
        assertTrue(storeNames().contains("Gone"));

        mgr.deleteList2("Gone");
        assertNotNull("kept to tell the server", mgr.getList("Gone_fordelete"));
        sync();

        assertTrue(!storeNames().contains("Gone"));
        assertNull(mgr.getList("Gone_fordelete"));
    }

    @Test
    public void aFailedSyncLeavesAListNotChangedHereToTakeTheStoresNewerCopy() throws Exception {
        mgr.createList(ListType.LIST_USER_CREATE, "Shared");
        sync();
        long pid = ((MusicListInner) mgr.getList("Shared")).getPid();
        // nothing answers: the sync fails
        ConfMgr.setStringValue("appconfig", "server_host", "127.0.0.1:1", false);
        sync();
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        otherDevice("name=Shared;pid=" + pid + ";ver=1;type=GENERAL;op=UPDATE;tmpid=0;data=1001\r\n");

        sync();

        assertEquals(1, mgr.getList("Shared").size());
        for (CloudListData d : otherDevice("")) {
            if (d.pid == pid) {
                assertEquals(1, d.songs.size());
            }
        }
    }
}
