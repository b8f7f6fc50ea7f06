package cn.zenrevik.core.modulemgr;

import cn.zenrevik.mod.artist.ArtistMgrImpl;
import cn.zenrevik.mod.artist.IArtistMgr;
import cn.zenrevik.mod.audioeffect.AudioEffectMgrImpl;
import cn.zenrevik.mod.audioeffect.IAudioEffectMgr;
import cn.zenrevik.mod.download.DownloadMgrImpl;
import cn.zenrevik.mod.download.IDownloadMgr;
import cn.zenrevik.mod.list.CloudMgrImpl;
import cn.zenrevik.mod.list.ICloudMgr;
import cn.zenrevik.mod.list.IListMgr;
import cn.zenrevik.mod.list.ListMgrImpl;
import cn.zenrevik.mod.localmgr.ILocalMgr;
import cn.zenrevik.mod.localmgr.LocalMgrImpl;
import cn.zenrevik.mod.lyric.ILyricsMgr;
import cn.zenrevik.mod.lyric.LyricsMgrImpl;
import cn.zenrevik.mod.mobilead.AdMgrImpl;
import cn.zenrevik.mod.mobilead.IAdMgr;
import cn.zenrevik.mod.mobilead.audioad.AudioAdMgrImpl;
import cn.zenrevik.mod.mobilead.audioad.IAudioAdMgr;
import cn.zenrevik.mod.mvcache.MVCacheMgrImpl;
import cn.zenrevik.mod.mvdown.IMVDownloadMgr;
import cn.zenrevik.mod.mvdown.MVDownloadMgrImpl;
import cn.zenrevik.mod.notification.manager.KwNotificationManager;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.mod.playcontrol.PlayControlImpl;
import cn.zenrevik.mod.push.PushManager;
import cn.zenrevik.mod.radio.IRadioMgr;
import cn.zenrevik.mod.radio.RadioMgrImpl;
import cn.zenrevik.mod.search.ISearchMgr;
import cn.zenrevik.mod.search.SearchMgrImpl;
import cn.zenrevik.mod.shield.IShieldMgr;
import cn.zenrevik.mod.shield.ShieldMgrImpl;
import cn.zenrevik.mod.mobilead.vipdialogconfig.VipDialogConfigMgr;
import cn.zenrevik.mod.userinfo.IUserInfoMgr;
import cn.zenrevik.mod.userinfo.UserInfoMgrImpl;
import cn.zenrevik.mod.vip.IVipMgr;
import cn.zenrevik.mod.vip.VipMgrImpl;

/**
 * The module registry. Each module has a static getter that creates it on first use (so a caller
 * that runs before init() still gets it); init() creates them all up front.
 *
 * Adding a module takes one field, one getter and one line in init():
 * <pre>
 *     private static IFooMgr fooMgr;
 *
 *     public static synchronized IFooMgr getFooMgr() {
 *         if (fooMgr == null) {
 *             fooMgr = new FooMgrImpl();
 *             fooMgr.registerObservers();   // or the module's own init call
 *         }
 *         return fooMgr;
 *     }
 * </pre>
 * and {@code getFooMgr();} in init().
 */
public final class ModMgr {
    private static final ModMgr instance = new ModMgr();
    private boolean inited = false;

    private ModMgr() {
    }

    private static ILocalMgr localMgr;

    public static synchronized ILocalMgr getLocalMgr() {
        if (localMgr == null) {
            localMgr = new LocalMgrImpl();
            localMgr.registerObservers();
        }
        return localMgr;
    }

    private static IListMgr listMgr;

    public static synchronized IListMgr getListMgr() {
        if (listMgr == null) {
            listMgr = ListMgrImpl.getInstance();
            listMgr.initialize();
        }
        return listMgr;
    }

    private static IPlayControl playControl;

    public static synchronized IPlayControl getPlayControl() {
        if (playControl == null) {
            playControl = new PlayControlImpl();
            playControl.registerObservers();
        }
        return playControl;
    }

    private static ICloudMgr cloudMgr;

    public static synchronized ICloudMgr getCloudMgr() {
        if (cloudMgr == null) {
            cloudMgr = CloudMgrImpl.getInstance();
        }
        return cloudMgr;
    }

    private static IShieldMgr shieldMgr;

    public static synchronized IShieldMgr getShieldMgr() {
        if (shieldMgr == null) {
            shieldMgr = new ShieldMgrImpl();
        }
        return shieldMgr;
    }

    private static KwNotificationManager notificationMgr;

    public static synchronized KwNotificationManager getNotificationMgr() {
        if (notificationMgr == null) {
            notificationMgr = new KwNotificationManager();
        }
        return notificationMgr;
    }

    private static ILyricsMgr lyricsMgr;

    public static synchronized ILyricsMgr getLyricsMgr() {
        if (lyricsMgr == null) {
            lyricsMgr = new LyricsMgrImpl();
            lyricsMgr.registerObservers();
        }
        return lyricsMgr;
    }

    private static IAudioEffectMgr audioEffectMgr;

    public static synchronized IAudioEffectMgr getAudioEffectMgr() {
        if (audioEffectMgr == null) {
            audioEffectMgr = new AudioEffectMgrImpl();
            audioEffectMgr.initEqualizers();
            // the effect the last run kept goes to the player again
            audioEffectMgr.setEffectType(audioEffectMgr.getEffectType());
        }
        return audioEffectMgr;
    }

    private static IUserInfoMgr userInfoMgr;

    public static synchronized IUserInfoMgr getUserInfoMgr() {
        if (userInfoMgr == null) {
            userInfoMgr = new UserInfoMgrImpl();
            userInfoMgr.registerObservers();
        }
        return userInfoMgr;
    }

    private static IVipMgr vipMgr;

    public static synchronized IVipMgr getVipMgr() {
        if (vipMgr == null) {
            vipMgr = new VipMgrImpl();
        }
        return vipMgr;
    }

    private static VipDialogConfigMgr vipDialogConfigMgr;

    public static synchronized VipDialogConfigMgr getVipDialogConfigMgr() {
        if (vipDialogConfigMgr == null) {
            vipDialogConfigMgr = new VipDialogConfigMgr();
        }
        return vipDialogConfigMgr;
    }

    private static IAdMgr adMgr;

    public static synchronized IAdMgr getAdMgr() {
        if (adMgr == null) {
            adMgr = new AdMgrImpl();
            adMgr.init();
        }
        return adMgr;
    }

    private static IAudioAdMgr audioAdMgr;

    public static synchronized IAudioAdMgr getAudioAdMgr() {
        if (audioAdMgr == null) {
            audioAdMgr = new AudioAdMgrImpl();
            audioAdMgr.init();
        }
        return audioAdMgr;
    }

    private static ISearchMgr searchMgr;

    public static synchronized ISearchMgr getSearchMgr() {
        if (searchMgr == null) {
            searchMgr = new SearchMgrImpl();
        }
        return searchMgr;
    }

    private static IArtistMgr artistMgr;

    public static synchronized IArtistMgr getArtistMgr() {
        if (artistMgr == null) {
            artistMgr = new ArtistMgrImpl();
        }
        return artistMgr;
    }

    private static IRadioMgr radioMgr;

    public static synchronized IRadioMgr getRadioMgr() {
        if (radioMgr == null) {
            radioMgr = new RadioMgrImpl();
        }
        return radioMgr;
    }

    /** The push module; its init(Context) starts the push service. */
    public static PushManager getPushMgr() {
        return PushManager.getInstance();
    }

    private static IDownloadMgr downloadMgr;

    /** The song downloads (needs the list manager: its tasks live in "download.unfinish"). */
    public static synchronized IDownloadMgr getDownloadMgr() {
        if (downloadMgr == null) {
            downloadMgr = new DownloadMgrImpl();
            downloadMgr.init();
        }
        return downloadMgr;
    }

    private static IMVDownloadMgr mvDownloadMgr;

    public static synchronized IMVDownloadMgr getMVDownloadMgr() {
        if (mvDownloadMgr == null) {
            mvDownloadMgr = new MVDownloadMgrImpl();
            mvDownloadMgr.init();
        }
        return mvDownloadMgr;
    }

    private static MVCacheMgrImpl mvLocalMgr;

    /** The MVs on the disk. */
    public static synchronized MVCacheMgrImpl getMvLocalMgr() {
        if (mvLocalMgr == null) {
            mvLocalMgr = new MVCacheMgrImpl();
        }
        return mvLocalMgr;
    }

    public static ModMgr getInstance() {
        return instance;
    }

    /**
     * Creates every module; runs once, later calls return at once.
     */
    public synchronized void init() {
        if (inited) {
            return;
        }
        inited = true;
        // Modules: one getter call each, in the order they are to be created. The server's
        // switches first (DeviceUtils and the logs read them; their download starts here), then
        // each module after the ones it uses: lists before local music, play control and downloads.
        getShieldMgr();
        getUserInfoMgr();
        getVipMgr();
        getListMgr();
        getLocalMgr();
        getPlayControl();
        getDownloadMgr();
        getMVDownloadMgr();
        getLyricsMgr();
        getAudioEffectMgr();
        getAdMgr();
        getAudioAdMgr();
        getSearchMgr();
        getRadioMgr();
        getArtistMgr();
    }

}
