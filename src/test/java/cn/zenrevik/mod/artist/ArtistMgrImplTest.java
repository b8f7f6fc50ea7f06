package cn.zenrevik.mod.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.stubserver.StubServer;
import cn.zenrevik.testsupport.PlayTestHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * An artist's picture is found in the replacement's catalogue by the artist's name and kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtistMgrImplTest {

    @Test
    public void aLocalArtistGetsThePictureOfTheCatalogueArtistOfThatName() throws Exception {
        StubServer server = StubServer.start(0);
        ConfMgr.setStringValue("appconfig", "server_host", server.getHostPort(), false);
        final ArtistMgrImpl artistMgr = new ArtistMgrImpl();
        assertNull(artistMgr.getArtistPicUrl("林夏"));
        artistMgr.loadArtistPic("林夏", ListType.LIST_LOCAL_ARTIST);
        PlayTestHelp.settleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return artistMgr.getArtistPicUrl("林夏") != null;
            }
        });
        assertEquals("http://" + server.getHostPort() + "/pic/artist/1.jpg", artistMgr.getArtistPicUrl("林夏"));
        server.stop();
    }
}
