package cn.zenrevik.mod.lyric;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ext.PlayControlObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the lyrics (word-timed LRCX text) and the cover of each new song from the lyrics server
 * and keeps those of the playing song. Steps are announced through LyricsSendNotice.
 */
public class LyricsMgrImpl implements ILyricsMgr {

    /**
     * Lyric text size in sp.
     */
    public static int fontSize = 20;

    static final String LYRIC_URL = "http://lyric.music.example/lyric?";
    static final String COVER_URL = "http://lyric.music.example/cover?";

    private static final Pattern LINE = Pattern.compile("^\\[(\\d+):(\\d+)(?:\\.(\\d+))?\\](.*)$");
    private static final Pattern TAG = Pattern.compile("^\\[([a-zA-Z]+):(.*)\\]$");
    private static final Pattern WORD = Pattern.compile("<(\\d+),(\\d+)>([^<]*)");

    private Music curMusic;
    private ILyrics lyrics;
    private Bitmap cover;
    private LyricsDefine.DownloadStatus status = LyricsDefine.DownloadStatus.NONE;
    private final LyricsDefine.LyricsPlayInfo playInfo = new LyricsDefine.LyricsPlayInfo();

    private PlayControlObserver playControlObserver = new PlayControlObserver() {
        @Override
        public void IPlayControlObserver_Play(Music info) {
            load(info);
        }

        @Override
        public void IPlayControlObserver_RealPlay(Music info) {
            load(info);
        }
    };

    @Override
    public void registerObservers() {
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
    }

    @Override
    public void unregisterObservers() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
    }

    @Override
    public void load(final Music music) {
        if (music == null || music == curMusic || (curMusic != null && music.isSameMusic(curMusic))) {
            return;
        }
        curMusic = music;
        lyrics = null;
        cover = null;
        status = LyricsDefine.DownloadStatus.BEGIN;
        LyricsSendNotice.sendNotice(music, status);
        final String query = songQuery(music);
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                final ILyrics fetched = parse(HttpSession.getString(LYRIC_URL + query));
                HttpResult result = new HttpSession(10000).get(COVER_URL + query);
                final Bitmap bitmap = result.isOk() && result.data != null
                        ? BitmapFactory.decodeByteArray(result.data, 0, result.data.length) : null;
                MessageManager.getInstance().asyncRun(new Runnable() {
                    @Override
                    public void run() {
                        // A later song may have taken over meanwhile, also before its Play notice
                        // reached load(): its own fetch answers for it.
                        if (music != curMusic || !music.isSameMusic(ModMgr.getPlayControl().getCurrentMusic())) {
                            return;
                        }
                        lyrics = fetched;
                        cover = bitmap;
                        status = fetched != null || bitmap != null
                                ? LyricsDefine.DownloadStatus.SUCCESS : LyricsDefine.DownloadStatus.FAILED;
                        LyricsSendNotice.sendNotice(music, status);
                    }
                });
            }
        });
    }

    private static String songQuery(Music music) {
        return "rid=" + music.rid
                + "&name=" + Uri.encode(music.name == null ? "" : music.name)
                + "&artist=" + Uri.encode(music.artist == null ? "" : music.artist);
    }

    @Override
    public Bitmap getCoverBitmap() {
        return cover;
    }

    @Override
    public ILyrics getLyrics() {
        return lyrics;
    }

    @Override
    public LyricsDefine.DownloadStatus getStatus() {
        return status;
    }

    @Override
    public String getLyricLine(int positionMs, int offset) {
        if (lyrics == null || lyrics.getLines() == null) {
            return "";
        }
        lyrics.updateProgress(positionMs, playInfo);
        List lines = lyrics.getLines();
        int index = playInfo.lineIndex + offset;
        return index >= 0 && index < lines.size() ? (String) lines.get(index) : "";
    }

    /**
     * Reads LRCX text: tags "[ar:...]", lines "[mm:ss.xx]" followed by words "<start,end>text" (ms
     * from the line's start). A line without word marks is one word. Null when there is no line.
     */
    static ILyrics parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        VerbatimLyricsImpl result = new VerbatimLyricsImpl();
        List<String> lines = new ArrayList<String>();
        List<Integer> times = new ArrayList<Integer>();
        List<List<LyricsDefine.OneWord>> wordGroups = new ArrayList<List<LyricsDefine.OneWord>>();
        for (String raw : text.split("\r?\n")) {
            String line = raw.trim();
            Matcher m = LINE.matcher(line);
            if (m.matches()) {
                String fraction = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
                times.add(Integer.parseInt(m.group(1)) * 60000 + Integer.parseInt(m.group(2)) * 1000
                        + Integer.parseInt(fraction));
                List<LyricsDefine.OneWord> words = new ArrayList<LyricsDefine.OneWord>();
                StringBuilder sb = new StringBuilder();
                Matcher w = WORD.matcher(m.group(4));
                while (w.find()) {
                    sb.append(w.group(3));
                    words.add(word(w.group(3), sb.length(), words.size(),
                            Integer.parseInt(w.group(1)), Integer.parseInt(w.group(2))));
                }
                if (words.isEmpty()) {
                    sb.append(m.group(4));
                    words.add(word(m.group(4), sb.length(), 0, 0, 0));
                }
                lines.add(sb.toString());
                wordGroups.add(words);
                continue;
            }
            Matcher t = TAG.matcher(line);
            if (t.matches()) {
                result.parseTag(t.group(1), t.group(2).trim());
            }
        }
        if (lines.isEmpty()) {
            return null;
        }
        result.setLyricData(lines, times, wordGroups);
        return result;
    }

    private static LyricsDefine.OneWord word(String text, int position, int index, int start, int end) {
        LyricsDefine.OneWord word = new LyricsDefine.OneWord();
        word.text = text;
        word.position = position;
        word.index = index;
        word.startTime = start;
        word.endTime = end;
        return word;
    }
}
