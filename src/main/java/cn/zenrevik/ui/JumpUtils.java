/*
 * Routes navigation requests to fragments: each entry point packs its arguments into a Bundle
 * under the KEY_* constants and asks the KwFragmentController singleton to show a fragment class
 * under a tag. Several entry points first check MultiOperationUtil.isCanToClick and do nothing
 * when it returns false. Quku items are dispatched by runtime type: song lists, artists, albums
 * and MV lists open list pages, while radio items start, pause or resume playback directly. play()
 * fetches an item's tracks through OnlineTask and hands them to PlayMusicHelper. Search and push
 * entry points pop certain top fragments before showing their page, and web pay pages get a fresh
 * tag from a shared counter.
 */
package cn.zenrevik.ui;

import android.os.Bundle;
import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.MusicInfo;
import cn.zenrevik.base.bean.quku.MvPlInfo;
import cn.zenrevik.base.bean.quku.RadioInfo;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.log.sevicelevel.ServiceLogUtils;
import cn.zenrevik.base.log.sevicelevel.bean.MusicBagLog;
import cn.zenrevik.base.log.sevicelevel.bean.SearchLog;
import cn.zenrevik.base.util.MultiOperationUtil;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.PlayMusicHelper;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.mod.push.PushHandler;
import cn.zenrevik.mod.quku.OnRequestListener;
import cn.zenrevik.mod.quku.OnlineExtra;
import cn.zenrevik.mod.quku.OnlineTask;
import cn.zenrevik.mod.quku.OnlineType;
import cn.zenrevik.mod.quku.QukuRequestState;
import cn.zenrevik.mod.quku.ResultParser;
import cn.zenrevik.mod.quku.SourceType;
import cn.zenrevik.mod.radio.RadioXmlParser;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.ui.fragment.BaseKuwoFragment;
import cn.zenrevik.ui.fragment.BatchOperationFragment;
import cn.zenrevik.ui.fragment.CarEffectSettingDetailFragment;
import cn.zenrevik.ui.fragment.CheckUpdateFragment;
import cn.zenrevik.ui.fragment.DownloadManageFragment;
import cn.zenrevik.ui.fragment.KwFragmentController;
import cn.zenrevik.ui.fragment.LocalHomeFragment;
import cn.zenrevik.ui.fragment.LocalMusicFragment;
import cn.zenrevik.ui.fragment.MineFragment;
import cn.zenrevik.ui.fragment.MvFragment;
import cn.zenrevik.ui.fragment.MyMusicFragment;
import cn.zenrevik.ui.fragment.NowPlayingNewFragment;
import cn.zenrevik.ui.fragment.OnlineMVFragment;
import cn.zenrevik.ui.fragment.OnlineMusicFragment;
import cn.zenrevik.ui.fragment.OnlineRootFragment;
import cn.zenrevik.ui.fragment.PathFragment;
import cn.zenrevik.ui.fragment.SearchFragment;
import cn.zenrevik.ui.fragment.SearchResultFragment;
import cn.zenrevik.ui.fragment.SkinPickerFragment;
import cn.zenrevik.ui.fragment.SoundEffectSettingHomeFragment;
import cn.zenrevik.ui.web.WebPayFragment;

import java.util.ArrayList;
import java.util.List;

public class JumpUtils {

    /**
     * Ids put under KEY_ID by jump(int, String) for the four online root pages. PAGE_MUSIC_PAYLIB
     * and PAGE_MUSIC_LIB both use ID_MUEIC_LIB and differ only by OnlineType and tag.
     */
    public static final long ID_MUEIC_LIB = 148L;
    public static final long ID_RADIO = 71L;
    public static final long ID_AUDIO_CONTENT = 138L;

    /**
     * Page codes are the switch keys of jump(int, String) and are stored under KEY_PAGE. PAGE_MV,
     * PAGE_SEARCH and PAGE_SEARCH_RESULT have no case there, so passing them to jump(int, String)
     * shows no fragment.
     */
    public static final int PAGE_MUSIC_PAYLIB = 0;//乐库
    public static final int PAGE_MUSIC_LIB = 1;//乐库
    public static final int PAGE_RADIO = 2;//电台
    public static final int PAGE_AUDIO_CONTENT = 3;//audioContent
    public static final int PAGE_LOCAL = 4;
    public static final int PAGE_MINE = 5;
    public static final int PAGE_NOW_PLAYING = 6;
    public static final int PAGE_MV = 7;
    public static final int PAGE_SEARCH = 8;
    public static final int PAGE_SEARCH_RESULT = 9;
    public static final int PAGE_DOWNLOAD_MANAGE = 10;
    public static final int PAGE_SOUND_EFFECT = 11;
    public static final int PAGE_SKIN_PICKER = 12;
    public static final int PAGE_MY_MUSIC = 13;

    /**
     * jump(int, String) stores the caller's from value under KEY_FROM only when it is non-empty.
     * FROM_SOUND_EFFECT and FROM_NOW_PLAYING are candidate values for that key.
     */
    public static final String KEY_FROM = "key_from";
    public static final String FROM_SOUND_EFFECT = "from_sound_effect";
    public static final String FROM_NOW_PLAYING = "from_now_playing";
    public static final String KEY_PLAYLIST_COUNT = "key_playlist_c ount";
    public static final String KEY_SONG_COUNT = "key_song_count";

    /**
     * Keys under which the methods below put arguments into the Bundle handed to showFragment. The
     * same key can carry different kinds of value depending on the caller; for example, KEY_KEY
     * holds the search text in jumpToSearchResult but holds KEY_ARTIST or KEY_ALBUM for artist and
     * album lists.
     */
    public static final String KEY_MUSIC_LIST_NAME = "key_music_list_name";
    public static final String KEY_MUSIC_LIST_PATH = "key_music_list_path";
    public static final String KEY_PAGE = "key_page";
    public static final String KEY_ID = "key_id";
    public static final String KEY_NAME = "key_name";
    public static final String KEY_SOURCE = "key_source";
    public static final String KEY_INDEX = "key_index";
    public static final String KEY_AUTO_PLAY = "key_auto_play";
    public static final String KEY_DIGEST = "key_digest";
    public static final String KEY_KEY = "key_key";
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_URL="key_url";
    public static final String KEY_SHOW_QUESTIONS="key_show_questions";
    public static final String KEY_PLAY_COUNT = "key_play_count";
    public static final String KEY_MUSIC_LIST_TYPE = "key_music_list_type";
    public static final String KEY_MUSIC_LIST_SHOW_NAME = "key_music_list_show_name";
    /**
     * These two are used as values, not as Bundle keys. They are stored under KEY_KEY and passed
     * to OnlineExtra.setKey, and they tell artist lists from album lists, since both use
     * LIBRARY_ARTIST_MUSIC_LIST.
     */
    public static final String KEY_ALBUM = "album";
    public static final String KEY_ARTIST = "artist";
    public static final String KEY_MUSIC_LIST = "key_music_list";
    public static final String KEY_MUSIC_BAG_PATH_FROM = "key_musicbag_path_from";
    public static final String KEY_MUSIC_BAG_MUSIC = "key_musicbag_music";
    public static final String KEY_IS_ALL_LOCAL_MUSIC = "key_is_all_local_music";

    public static final String KEY_CLASSIFY = "classify";

    /**
     * Tags passed to showFragment. changeToSource maps some SourceType values back to these tags.
     * The skin picker page uses the literal "Skin" rather than a constant.
     */
    public static final String TAG_MUSIC_PAYLIB = "MusicPayLib";//乐库
    public static final String TAG_MUSIC_LIB = "MusicLib";//乐库
    public static final String TAG_RADIO = "Radio";//电台
    public static final String TAG_AUDIO_CONTENT = "vip精品";//audioContent
    public static final String TAG_LOCAL = "Local";
    /**
     * jump(MusicList, SourceType) picks between these two tags: the disk-list tag goes with
     * PathFragment, and the music-list tag goes with LocalMusicFragment.
     */
    public static final String TAG_LOCAL_DISK_LIST = "LocalDiskList";
    public static final String TAG_LOCAL_MUSIC_LIST = "LocalMusicList";

    public static final String TAG_MINE = "Mine";
    public static final String TAG_NOW_PLAYING = "NowPlaying";
    public static final String TAG_MV = "MV";
    public static final String TAG_SEARCH = "Search";
    public static final String TAG_VIOCE_SEARCH = "VoiceSearch";
    public static final String TAG_SEARCH_RESULT = "SearchResult";
    public static final String TAG_DOWNLOAD_MANAGE = "DownloadManage";
    public static final String TAG_SOUND_EFFECT = "SoundEffect";
    public static final String TAG_CAR_SOUND_EFFECT_SETTING = "CarSoundEffectSetting";
    public static final String TAG_MY_MUSIC = "MyMusic";
    public static final String TAG_BATCH_OPERATE = "BatchOperate";
    public static final String TAG_CHECK_UPDATE = "CheckUpdate";

    /**
     * Opens a local list page. The bundle carries the list's folder path, show name, name, type
     * and the given source. Rapid repeat clicks are logged and dropped before any bundle is built.
     */
    public static void jump(MusicList musicList,SourceType sourceType) {
        if(!MultiOperationUtil.isCanToClick()){
            LogMgr.e("traceopen","频繁点击");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(JumpUtils.KEY_MUSIC_LIST_PATH, musicList.getFolderPath());
        bundle.putString(JumpUtils.KEY_MUSIC_LIST_SHOW_NAME, musicList.getShowName());
        bundle.putSerializable(JumpUtils.KEY_SOURCE, sourceType);
        bundle.putString(JumpUtils.KEY_MUSIC_LIST_NAME, musicList.getName());
        bundle.putSerializable(JumpUtils.KEY_MUSIC_LIST_TYPE, musicList.getType());
        // Because && short-circuits, getShowName() is compared only for LIST_LOCAL_DISK lists. A
        // disk list whose show name differs from the fixed literal goes to PathFragment. Every
        // other list, including a disk list with exactly that show name, goes to
        // LocalMusicFragment.
        if (musicList.getType() == ListType.LIST_LOCAL_DISK && !musicList.getShowName().equals("本地音乐")) {

            KwFragmentController.getInstance().showFragment(JumpUtils.TAG_LOCAL_DISK_LIST, PathFragment.class, bundle);
        } else {

            KwFragmentController.getInstance().showFragment(JumpUtils.TAG_LOCAL_MUSIC_LIST, LocalMusicFragment.class, bundle);
        }
    }


    /**
     * Opens a top-level page by PAGE_* code, dropping the call while clicks are being throttled.
     * An unmatched page code builds a bundle but shows nothing.
     */
    public static void jump(int page, String from) {
        if (MultiOperationUtil.isCanToClick()) {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(from)) {
                bundle.putString(KEY_FROM, from);
            }
            // KEY_PAGE is set before the switch, so each page shown from here receives its own
            // code alongside any KEY_FROM value.
            bundle.putInt(KEY_PAGE, page);
            switch (page) {
                // The four online root pages share OnlineRootFragment and differ only in id,
                // OnlineType and tag. For example, PAGE_RADIO puts ID_RADIO and
                // LIBRARY_TEMPLATE_AREA and shows the fragment under TAG_RADIO.
                case PAGE_MUSIC_PAYLIB:
                    bundle.putLong(KEY_ID, ID_MUEIC_LIB);
                    bundle.putSerializable(KEY_TYPE, OnlineType.MUSIC_LIBRARY_PAY);
                    KwFragmentController.getInstance().showFragment(TAG_MUSIC_PAYLIB, OnlineRootFragment.class, bundle);
                    break;
                case PAGE_MUSIC_LIB:
                    bundle.putLong(KEY_ID, ID_MUEIC_LIB);
                    bundle.putSerializable(KEY_TYPE, OnlineType.LIBRARY_TEMPLATE_AREA);
                    KwFragmentController.getInstance().showFragment(TAG_MUSIC_LIB, OnlineRootFragment.class, bundle);
                    break;
                case PAGE_RADIO:
                    bundle.putLong(KEY_ID, ID_RADIO);
                    bundle.putSerializable(KEY_TYPE, OnlineType.LIBRARY_TEMPLATE_AREA);
                    KwFragmentController.getInstance().showFragment(TAG_RADIO, OnlineRootFragment.class, bundle);
                    break;
                case PAGE_AUDIO_CONTENT:
                    bundle.putLong(KEY_ID, ID_AUDIO_CONTENT);
                    bundle.putSerializable(KEY_TYPE, OnlineType.LIBRARY_TEMPLATE_AREA);
                    KwFragmentController.getInstance().showFragment(TAG_AUDIO_CONTENT, OnlineRootFragment.class, bundle);
                    break;
                case PAGE_LOCAL:
                    KwFragmentController.getInstance().showFragment(TAG_LOCAL, LocalHomeFragment.class, bundle);
                    break;
                case PAGE_MINE:
                    KwFragmentController.getInstance().showFragment(TAG_MINE, MineFragment.class, bundle);
                    break;
                case PAGE_NOW_PLAYING:
                    KwFragmentController.getInstance().showFragment(TAG_NOW_PLAYING, NowPlayingNewFragment.class, bundle);
                    break;
                // Download manage, skin picker and my-music pages additionally receive
                // SourceType.MINE under KEY_SOURCE. The other pages get no source.
                case PAGE_DOWNLOAD_MANAGE:
                    bundle.putSerializable(KEY_SOURCE, SourceType.MINE);
                    KwFragmentController.getInstance().showFragment(TAG_DOWNLOAD_MANAGE, DownloadManageFragment.class, bundle);
                    break;
                case PAGE_SOUND_EFFECT:
                    KwFragmentController.getInstance().showFragment(TAG_SOUND_EFFECT, SoundEffectSettingHomeFragment.class, bundle);
                    break;
                case PAGE_SKIN_PICKER:
                    bundle.putSerializable(KEY_SOURCE, SourceType.MINE);
                    KwFragmentController.getInstance().showFragment("Skin", SkinPickerFragment.class, bundle);
                    break;
                case PAGE_MY_MUSIC:
                    bundle.putSerializable(KEY_SOURCE, SourceType.MINE);
                    KwFragmentController.getInstance().showFragment(TAG_MY_MUSIC, MyMusicFragment.class, bundle);
                    break;

            }
        }

    }

    /**
     * Handles a tap on a quku item, dispatching on its runtime class. List-like items open a page
     * under the tag "songlist" or "mvplaylist" plus the item name, so two items with the same name
     * share a tag.
     */
    public static void jump(BaseQukuItem album, SourceType sourceType, int position) {
        // 避免快速多次点击
        if (MultiOperationUtil.isCanToClick()) {
            Bundle bundle = new Bundle();
            bundle.putLong(JumpUtils.KEY_ID, album.getId());
            // SourceType is an enum, which means setPosition stores the position on the shared
            // constant. That value is then visible to every later user of that constant until it
            // is set again. The position is also put under KEY_INDEX.
            sourceType.setPosition( position);
            bundle.putInt(JumpUtils.KEY_INDEX, position);
            bundle.putString(JumpUtils.KEY_NAME, album.getName());
            bundle.putSerializable(JumpUtils.KEY_SOURCE, sourceType);

            // Each typed branch uses the item's type-specific digest and falls back to the generic
            // getDigest() when that digest is empty.
            if (album instanceof SongListInfo) {
                String digest = ((SongListInfo) album).getSongListDigest();
                bundle.putString(JumpUtils.KEY_DIGEST, TextUtils.isEmpty(digest) ? album.getDigest() : digest);
                bundle.putSerializable(JumpUtils.KEY_TYPE, OnlineType.LIBRARY_SUBLIST);
                KwFragmentController.getInstance().showFragment("songlist" + album.getName(), OnlineMusicFragment.class, bundle);
            } else if (album instanceof RadioInfo) {
                // 电台
                if (!NetworkStateUtil.isAvaliable()) {
                    ToastUtil.showDefault("没有网络无法播放");
                    return;
                }
                final RadioInfo radioInfo = (RadioInfo) album;
                MusicList musicList = ModMgr.getPlayControl().getNowPlayingList();
                // A radio counts as already loaded when the now-playing list carries the same
                // radio cid. In that case the tap toggles playback: pausing if PLAYING, otherwise
                // continuing. Otherwise, including when nothing is playing, the new radio is
                // started. For example, tapping the playing radio pauses it, and tapping it again
                // resumes it with a toast.
                if (musicList == null || musicList.getRadioCid() != radioInfo.getCid()) {
                    // 设置新电台信息
                    RadioXmlParser.radioName = album.getName();
                    RadioXmlParser.radioId = album.getId();
                    RadioXmlParser.radioIndex = position;
                    ModMgr.getRadioMgr().playRadio(radioInfo.getCid(), album.getName(), "");
                    ToastUtil.showNormal( album.getName() + "开始播放", 0);
                } else {
                    if (ModMgr.getPlayControl().getStatus() == PlayProxy.Status.PLAYING) {
                        ModMgr.getPlayControl().pause();
                    } else {
                        ModMgr.getPlayControl().continuePlay();
                        ToastUtil.showNormal(album.getName() + "继续播放", 0);
                    }
                }

            } else if (album instanceof ArtistInfo) {
                // Local artists open LocalMusicFragment with list name "local.all" and type
                // LIST_LOCAL_ARTIST, plus the artist name as show name. Online artists open
                // OnlineMusicFragment with KEY_KEY set to KEY_ARTIST.
                if (((ArtistInfo) album).isLocal()) {
                    bundle.putString(JumpUtils.KEY_MUSIC_LIST_SHOW_NAME, album.getName());
                    bundle.putString(JumpUtils.KEY_MUSIC_LIST_NAME, "local.all");
                    bundle.putSerializable(JumpUtils.KEY_MUSIC_LIST_TYPE, ListType.LIST_LOCAL_ARTIST);
                    KwFragmentController.getInstance().showFragment("songlist" + album.getName(), LocalMusicFragment.class, bundle);
                } else {
                    String digest = ((ArtistInfo) album).getArtistDigest();
                    bundle.putString(JumpUtils.KEY_DIGEST, TextUtils.isEmpty(digest) ? album.getDigest() : digest);
                    bundle.putString(JumpUtils.KEY_KEY, JumpUtils.KEY_ARTIST);
                    bundle.putSerializable(JumpUtils.KEY_TYPE, OnlineType.LIBRARY_ARTIST_MUSIC_LIST);
                    KwFragmentController.getInstance().showFragment("songlist" + album.getName(), OnlineMusicFragment.class, bundle);
                }


            } else if (album instanceof AlbumInfo) {
                // Albums use the same OnlineType as online artists and are told apart only by
                // KEY_KEY being KEY_ALBUM.
                String digest = ((AlbumInfo) album).getAlbumDigest();
                bundle.putString(JumpUtils.KEY_DIGEST, TextUtils.isEmpty(digest) ? album.getDigest() : digest);
                bundle.putString(JumpUtils.KEY_KEY, JumpUtils.KEY_ALBUM);
                bundle.putSerializable(JumpUtils.KEY_TYPE, OnlineType.LIBRARY_ARTIST_MUSIC_LIST);
                KwFragmentController.getInstance().showFragment("songlist" + album.getName(), OnlineMusicFragment.class, bundle);
            } else if (album instanceof MvPlInfo) {
                // MV lists get a digest but no KEY_TYPE, and open OnlineMVFragment under a
                // "mvplaylist" tag.
                String digest = ((MvPlInfo) album).getMvPlDigest();
                bundle.putString(JumpUtils.KEY_DIGEST, TextUtils.isEmpty(digest) ? album.getDigest() : digest);
                KwFragmentController.getInstance().showFragment("mvplaylist" + album.getName(), OnlineMVFragment.class, bundle);

            } else {
                // Any other BaseQukuItem subclass shows a toast containing its simple class name
                // and does not navigate.
                ToastUtil.showDefault("暂时不支持" + album.getClass().getSimpleName());
            }

        }
    }

    /**
     * Plays MVs from the given list starting at index. There is no click throttle; the only check
     * is network availability.
     */
    public static void jumpMV(List<Music> musicList, int index) {
        if (!NetworkStateUtil.isAvaliable()) {
            ToastUtil.showDefault("没有网络无法播放");
            return;
        }
        MvFragment.playMV(musicList, index);
    }

    /**
     * A null listType makes this a no-op. The name, show name and path are stored as given, even
     * when null.
     */
    public static void jumpToBatchOperate(ListType listType,String SongListName,String SongListShowName,String SongListPath) {
        if (listType != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(JumpUtils.KEY_MUSIC_LIST_TYPE, listType);
            bundle.putString(JumpUtils.KEY_MUSIC_LIST_NAME, SongListName);
            bundle.putString(JumpUtils.KEY_MUSIC_LIST_SHOW_NAME, SongListShowName);
            bundle.putString(JumpUtils.KEY_MUSIC_LIST_PATH,SongListPath);
            KwFragmentController.getInstance().showFragment(TAG_BATCH_OPERATE, BatchOperationFragment.class, bundle);
        }
    }

    /**
     * Both settings pages are shown with a null bundle, so they receive no arguments from here.
     */
    public static void jumpToCarSoundEffectSettingDetail() {
        KwFragmentController.getInstance().showFragment(TAG_CAR_SOUND_EFFECT_SETTING, CarEffectSettingDetailFragment.class, null);
    }

    public static void jumpToCheckUpdate() {
        KwFragmentController.getInstance().showFragment(TAG_CHECK_UPDATE, CheckUpdateFragment.class, null);
    }

    /**
     * Builds the same bundle as jump(MusicList, SourceType) but skips the click throttle and the
     * disk-list check, so it always opens LocalMusicFragment.
     */
    public static void jumpToFavoriteList(MusicList musicList,SourceType sourceType) {
        Bundle bundle = new Bundle();
        bundle.putString(JumpUtils.KEY_MUSIC_LIST_PATH, musicList.getFolderPath());
        bundle.putString(JumpUtils.KEY_MUSIC_LIST_SHOW_NAME, musicList.getShowName());
        bundle.putSerializable(JumpUtils.KEY_SOURCE, sourceType);
        bundle.putString(JumpUtils.KEY_MUSIC_LIST_NAME, musicList.getName());
        bundle.putSerializable(JumpUtils.KEY_MUSIC_LIST_TYPE, musicList.getType());
        KwFragmentController.getInstance().showFragment(JumpUtils.TAG_LOCAL_MUSIC_LIST, LocalMusicFragment.class, bundle);
    }

    /**
     * Opens a pushed song list only when the push flag in the bundle is true; a missing flag reads
     * as false.
     */
    public static void jumpToPushSonglist(Bundle pushParmas) {

        boolean isPush = pushParmas.getBoolean("cn.zenrevik.kwmusiccap.PushHandler", false);
        LogMgr.d("push", "pushKey: " + isPush);
        if (isPush) {
            long songListId = 0;
            String pushContent = pushParmas.getString("PushHandler.content");
            // Content is parsed as a long song list id, so "123" yields 123. Empty content leaves
            // the id at 0 and still navigates. Non-numeric content returns before the click report
            // and before any navigation.
            if (!TextUtils.isEmpty(pushContent)) {
                try {
                    songListId = Long.parseLong(pushContent);
                } catch (Exception e) {
                    return;
                }
            }

            long pushId = pushParmas.getLong("PushHandler.pushid", 0);
            // The click is reported before the page opens, with push id 0 when the bundle has
            // none.
            PushHandler.reportAsync("click", 0, pushId, null);
            String pushTitle = pushParmas.getString("PushHandler.title");

            Bundle bundle = new Bundle();

            bundle.putLong(JumpUtils.KEY_ID, songListId);
            // Index -1, auto play true, source PUSH and the fixed digest mark this as a
            // push-opened song list that starts playing, with the push title as its name.
            bundle.putInt(JumpUtils.KEY_INDEX, -1);
            bundle.putString(JumpUtils.KEY_NAME, pushTitle);
            bundle.putSerializable(JumpUtils.KEY_SOURCE, SourceType.PUSH);
            bundle.putBoolean(JumpUtils.KEY_AUTO_PLAY, true);
            bundle.putString(JumpUtils.KEY_DIGEST, "8");
            bundle.putSerializable(JumpUtils.KEY_TYPE, OnlineType.LIBRARY_SUBLIST);
            LogMgr.d("pushtrace", "ys:|pushID=" + pushId + " pushTitle=" + pushTitle + " pushContent=" + songListId);

            // An MV page on top is popped first, so the song list opens over whatever was beneath
            // it.
            if (KwFragmentController.getInstance().getTopFragment() instanceof MvFragment) {
                KwFragmentController.getInstance().back();
            }
            KwFragmentController.getInstance().showFragment("songlist" + pushTitle, OnlineMusicFragment.class, bundle);
        }
    }

    /**
     * Passes a null from, so KEY_FROM is left out of the bundle.
     */
    public static void jump(int tabIndex) {
        jump(tabIndex, null);
    }

    public static void jumpToSearch() {
        if (MultiOperationUtil.isCanToClick()) {
            KwFragmentController.getInstance().showFragment(TAG_SEARCH, SearchFragment.class, null);
        }
    }

    /**
     * Overload chain: defaults are autoPlay false and playCount 0. Both jumpToSearchResult paths
     * end in the four-argument version with voiceSearch false; the voice variant passes true.
     */
    public static void jumpToSearchResult(String key) {
        jumpToSearchResult(key, false, 0);
    }

    public static void jumpToSearchResult(String key, boolean autoPlay, int playCount) {
        jumpToSearchResult(key, autoPlay, playCount, false);
    }

    public static void jumpToVioceSearchResult(String key, boolean autoPlay, int playCount) {
        jumpToSearchResult(key, autoPlay, playCount, true);
    }

    /**
     * Records the key in the search manager and logs the event before navigating; there is no
     * click throttle. voiceSearch only selects the log type, and the bundle source is always
     * SHOUDONG_SEARCH.
     */
    public static void jumpToSearchResult(String key, boolean autoPlay, int playCount, boolean voiceSearch) {
        ModMgr.getSearchMgr().recordSearchKey(key);
        ServiceLogUtils.logSearchEvent(voiceSearch ? SearchLog.LogType.VoiceSearch : SearchLog.LogType.Search, key);

        Bundle bundle = new Bundle();
        bundle.putString(JumpUtils.KEY_KEY, key);
        bundle.putBoolean(JumpUtils.KEY_AUTO_PLAY, autoPlay);
        bundle.putSerializable(JumpUtils.KEY_SOURCE, SourceType.SHOUDONG_SEARCH);
        bundle.putInt(JumpUtils.KEY_PLAY_COUNT, playCount);
        // When an MV page is on top, two fragments are popped. When a result page is on top, it is
        // popped once, so a new search replaces it instead of stacking another result page.
        BaseKuwoFragment fragment = KwFragmentController.getInstance().getTopFragment();
        if (fragment instanceof MvFragment) {
            KwFragmentController.getInstance().back();
            KwFragmentController.getInstance().back();
        } else if (fragment instanceof SearchResultFragment) {
            KwFragmentController.getInstance().back();
        }
        KwFragmentController.getInstance().showFragment(TAG_SEARCH_RESULT, SearchResultFragment.class, bundle);

    }

    /**
     * Appends extParams to the url only when both are non-empty, using & if the url already has a
     * query and ? otherwise. For example, "a?x=1" with "y=2" gives "a?x=1&y=2", and "a" gives
     * "a?y=2". The raw extParams, possibly null, also goes under KEY_NAME.
     */
    public static void JumpToWebViewPayFragmentBase(String url, String extParams,boolean isShowQuestions, MusicBagLog.PathFrom pathFrom,Music music) {
        if (!TextUtils.isEmpty(extParams) && !TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url += ("&" + extParams);
            } else {
                url += ("?" + extParams);
            }
        }
        LogMgr.d("xsp",url);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL,url);
        bundle.putString(KEY_NAME,extParams);
        bundle.putBoolean(KEY_SHOW_QUESTIONS,isShowQuestions);
        bundle.putSerializable(KEY_MUSIC_BAG_PATH_FROM, pathFrom);
        bundle.putSerializable(KEY_MUSIC_BAG_MUSIC, music);
        // The static fTagIndex is post-incremented for each page, so every opening gets a distinct
        // tag and a new WebPayFragment instance instead of reusing an earlier one.
        KwFragmentController.getInstance().showFragment(WebPayFragment.class.getName() + WebPayFragment.fTagIndex++,WebPayFragment.class,bundle);

    }

    /**
     * Opens the same web fragment with a fixed title under KEY_NAME. The url is stored without any
     * check.
     */
    public static void JumpToCommonQuestions(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL,url);
        bundle.putString(KEY_NAME, "常见问题");
        KwFragmentController.getInstance().showFragment(WebPayFragment.class.getName() + WebPayFragment.fTagIndex++,WebPayFragment.class,bundle);
    }

    /**
     * extParams is null, so the built VIP url is used unchanged. The questions option is switched
     * on, and the path and track are forwarded.
     */
    public static void JumpToWebVipPayFragment(MusicBagLog.PathFrom pathFrom,Music music) {
        JumpToWebViewPayFragmentBase(UrlManagerUtils.buildOpenVipUrl().toString(), null,true, pathFrom,music);
    }

    /**
     * Fetches and plays the tracks of a song list, artist or album without opening its page; any
     * other item type is passed to jump instead. The initial type is overwritten in every branch
     * that continues.
     */
    public static void play(BaseQukuItem item, final SourceType sourceType, final int position) {
        final Bundle bundle = new Bundle();
        long id = item.getId();
        OnlineType type = OnlineType.LIBRARY_SUBLIST;
        String digest;

        final String keyKey;
        bundle.putLong(KEY_ID, id);
        bundle.putString(KEY_NAME, item.getName());
        if (item instanceof SongListInfo) {
            digest = ((SongListInfo) item).getSongListDigest();
            keyKey = "";
            type = OnlineType.LIBRARY_SUBLIST;
        } else if (item instanceof ArtistInfo) {
            digest = ((ArtistInfo) item).getArtistDigest();
            keyKey = JumpUtils.KEY_ARTIST;
            type = OnlineType.LIBRARY_ARTIST_MUSIC_LIST;
        } else if (item instanceof AlbumInfo) {
            digest = ((AlbumInfo) item).getAlbumDigest();
            keyKey = JumpUtils.KEY_ALBUM;
            type = OnlineType.LIBRARY_ARTIST_MUSIC_LIST;
        } else {
            jump(item, sourceType,position);
            return;
        }
        // Only YUEKU_PAY items with an empty digest get the fixed fallback digest. Other sources
        // keep the empty digest.
        boolean isDigsestEmpty = TextUtils.isEmpty(digest);

        // paid library items without a digest fall back to digest "8"
        if (isDigsestEmpty && sourceType == SourceType.YUEKU_PAY) {
            digest = "8";
        }
        final OnlineExtra onlineExtra = OnlineExtra.create(id, digest, type);
        onlineExtra.setKey(keyKey);
        // VIPJINGPIN requests set mode 3 on the extra; other sources leave the mode as created.
        if (SourceType.VIPJINGPIN == sourceType) {
            onlineExtra.setMode(3);
        }
        // The callback acts on SUCCESS and NET_UNAVAILABLE only, and any other state is ignored
        // without feedback. Its type parameter shadows the method's local type.
        OnlineTask.get(0, 30, onlineExtra,new OnRequestListener() {
            @Override
            public void onRequest(QukuRequestState state, byte[] result, OnlineType type, String uri) {
                switch (state) {
                    case SUCCESS:
                        // The result is parsed with the extra's type. A null root, base info or
                        // section shows a failure toast and plays nothing.
                        OnlineRootInfo root = ResultParser.parseResult(onlineExtra.getType(), result);
                        if (root == null || root.getBaseInfo() == null || root.getSection() == null) {
                            ToastUtil.showDefault("获取数据失败");
                            return;
                        }

                        List<Music> list = new ArrayList<Music>();
                        List<BaseQukuItem> baseQukuItems = root.getSection().getItems();
                        if (baseQukuItems != null) {
                            // Only MusicInfo entries become tracks. Each track is stamped with the
                            // source, the item name and id, and the tapped position, so playback
                            // keeps its origin.
                            for (BaseQukuItem musicInfo : baseQukuItems) {
                                if (musicInfo instanceof MusicInfo) {
                                    Music music = ((MusicInfo) musicInfo).getMusic();
                                    music.source = sourceType.getSource();
                                    music.sourceItemName = item.getName();
                                    music.sourceItemId= item.getId();
                                    music.sourcePosition = position;
                                    list.add(music);
                                }
                            }
                        }
                        if (list.size() >= 0) {
                            // Plays the collected list from its first track, using the extra's id
                            // as the list id. When the callback passes a type, the raw response is
                            // then cached under the uri in "QUKU_CACHE" with a 3600 value and that
                            // type's default page size.
                            PlayMusicHelper.playOnlineMusic(list, onlineExtra.getId(), 0);
                            if (type != null) {
                                CacheMgr.getInstance().cache("QUKU_CACHE", 3600, type.getDefaultPageSize(), uri, result);
                            }
                        }
                        break;
                    case NET_UNAVAILABLE:
                        ToastUtil.showDefault("没有网络无法播放");
                        break;
                }
            }
        });
    }

    /**
     * Maps a SourceType to the matching page tag. A null source, or one without a case such as
     * YUEKU_PAY or PUSH, returns the empty string.
     */
    public static String changeToSource(SourceType sourceType) {
        String source = "";
        if (sourceType != null) {
            switch (sourceType) {
                case YUEKU:
                    source = JumpUtils.TAG_MUSIC_LIB;
                    break;
                case SHOUDONG_SEARCH:
                    source = JumpUtils.TAG_SEARCH;
                    break;
                case LOCAL:
                    source = JumpUtils.TAG_LOCAL;
                    break;
                case MINE:
                    source = JumpUtils.TAG_MINE;
                    break;
                case VIPJINGPIN:
                    source = JumpUtils.TAG_AUDIO_CONTENT;
                    break;
                case RADIO:
                    source = JumpUtils.TAG_RADIO;
                    break;
            }
        }
        return source;
    }
}
