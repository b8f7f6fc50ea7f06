package cn.zenrevik.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IAppObserver;
import cn.zenrevik.core.observers.IListObserver;
import cn.zenrevik.mod.playcontrol.IPlayControl;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.kwplayer.PlayManager;

/**
 * The program's start as far as playing goes (service bound, modules told the lists and the app are
 * ready), local songs whose length Robolectric's MediaPlayer gets as media info (the host's part),
 * and running the play and main threads until both are quiet.
 */
public final class PlayTestHelp {
    public static final int SONG_MS = 10000;

    private PlayTestHelp() {
    }

    public static IPlayControl startPlaying() {
        // the head unit's storage card (the player refuses to play without one)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the program's start: the database, and the lists it holds loaded
        DataBaseManager.init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 250 && !ModMgr.getListMgr().isReady(); i++) {
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        MainService.bindAndStart();
        settle();
        IPlayControl pc = ModMgr.getPlayControl();
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller<IListObserver>() {
            @Override
            public void call() {
                ob.IListObserver_initComplete();
            }
        });
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
            @Override
            public void call() {
                ob.IAppObserver_InitFinished();
            }
        });
        settle();
        return pc;
    }

    public static void stopPlaying() {
        MainService.getPlayProxy().stop();
        settle();
        MainService.releaseHandlers();
    }

    public static Music localSong(String name, String artist) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[1024]);
        out.close();
        Music music = new Music();
        music.name = name;
        music.artist = artist;
        music.filePath = file.getPath();
        music.duration = SONG_MS / 1000;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        return music;
    }

    /**
     * The songs as the temporary list, which the play control plays from.
     */
    public static MusicList listOf(List<Music> musics) {
        ModMgr.getListMgr().clearList("list.temporary");
        ModMgr.getListMgr().insertMusics("list.temporary", musics);
        return ModMgr.getListMgr().getList("list.temporary");
    }

    public static void settle() {
        for (int i = 0; i < 8; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && "play".equals(looper.getThread().getName())
                        && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits (up to 5 s) for the network threads' answers to reach the main thread.
     */
    public static void settleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // a count, not a clock: Robolectric's clock stands still
        for (int i = 0; i < 250; i++) {
            settle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Whether the playing song's player has its effect of this name (virtualizer, bassBoost,
     * equalizer) on.
     */
    public static boolean effectOn(String name) throws Exception {
        Object player = field(field(PlayManager.getInstance(), "ijkPlayerPlayCtrl"), "playerImpl");
        android.media.audiofx.AudioEffect effect = (android.media.audiofx.AudioEffect) field(player, name);
        return effect != null && effect.getEnabled();
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The row at position of a list, laid out at a car screen's size first so the row exists.
     */
    public static android.view.View row(android.support.v7.widget.RecyclerView list, int position) {
        layout(list);
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(android.view.View view) {
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1280, 720);
    }
}
