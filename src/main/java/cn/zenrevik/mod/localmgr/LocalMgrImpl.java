/*
 * Keeps the local music library, whose songs sit in the list manager's "local.all" list and are
 * cached in localList. Songs come from directory scans, finished downloads and single opened
 * files. Artist, folder and disk (scan-root) groupings are built from localList only when a getter
 * finds its loaded flag false, and most changes clear all four flags so the next getter rebuilds.
 * Scans run through DirectoryScanner with this object as listener. onScanFinished hands the
 * results to a runner that inserts and sorts them, and notifies the local observers. A file opened
 * before the lists are ready waits in pendingMusic until LocalListObserver hears that loading
 * finished.
 */
package cn.zenrevik.mod.localmgr;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.MusicListMem;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.ScanMusicTag;
import cn.zenrevik.base.util.SDCardUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IDownloadMgrObserver;
import cn.zenrevik.core.observers.IListObserver;
import cn.zenrevik.core.observers.ILocalMgrObserver;
import cn.zenrevik.core.observers.ext.ListObserver;
import cn.zenrevik.kwmusiccap.BuildConfig;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.mod.list.ListHelp;

import java.io.File;
import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LocalMgrImpl implements IDownloadMgrObserver, DirectoryScanner.DirectoryScanListener, ILocalMgr {
    /**
     * Sorts the artist and disk groupings by show name; the path groupings are left unsorted.
     */
    private static Comparator listComparator = new ShowNameComparator();
    /**
     * Shared by both comparators below, so names are ordered by Chinese-locale collation rules.
     */
    static Collator collator = Collator.getInstance(Locale.CHINA);
    public static Comparator musicComparator = new MusicNameComparator();
    /**
     * Each grouping list is paired with the SparseArray below that indexes the same MusicListMem
     * objects by the hash of their key; a rebuild clears both together.
     */
    private ArrayList artistLists = new ArrayList();
    private ArrayList pathLists = new ArrayList();
    private ArrayList diskLists = new ArrayList();
    private long lastUpdateTime = 0;
    private long updateInterval = 100;
    /**
     * Set under the object lock in scanFilesInList and cleared in onScanFinished; while true, new
     * scan requests are ignored.
     */
    private boolean scanning;
    /**
     * The list manager's "local.all" list; stays null until a list-load event, a finished download
     * or a scan result fetches it, and every rebuild reads from it.
     */
    MusicList localList;
    MusicList targetList = null;
    /**
     * Volatile because scanTags reads and writes it on a worker thread; it stops a second tag pass
     * from starting while one runs.
     */
    volatile boolean tagUpdating = false;
    private DirectoryScanner directoryScanner;
    private ListObserver listObserver = new LocalListObserver(this);
    /**
     * A false flag makes the matching getter rebuild on its next call; setting all of them false
     * is how the code invalidates the groupings.
     */
    boolean artistLoaded;
    boolean pathLoaded;
    boolean diskLoaded;
    boolean allLoaded;
    /**
     * Keyed by artist.hashCode(), while pathMap uses the folder path's hash and diskMap the scan
     * root's hash.
     */
    private SparseArray artistMap = new SparseArray(500);
    private SparseArray pathMap = new SparseArray(500);
    private SparseArray diskMap = new SparseArray(500);
    /**
     * A song opened before the list manager was ready; LocalListObserver replays it once the lists
     * load.
     */
    Music pendingMusic;

    /**
     * Attaches this object to download messages and listObserver to list messages;
     * unregisterObservers detaches the same pair.
     */
    @Override
    public final void registerObservers() {
        MessageManager messageManager = MessageManager.getInstance();
        messageManager.attachMessage(MessageID.OBSERVER_DOWNLOAD, this);
        messageManager.attachMessage(MessageID.OBSERVER_LIST, this.listObserver);
        // A new registration starts with no scan marked as running.
        this.scanning = false;
    }

    /**
     * Reads the file's tags. If the list manager is ready, the song goes into "local.all", the
     * groupings are invalidated and localList is played from that song. Otherwise the song is
     * parked in pendingMusic.
     */
    @Override
    public void scanUri(Uri uri) {
        Music music = DirectoryScanner.scanMusic(uri.getPath());
        if (music != null) {
            if (ModMgr.getListMgr().isReady()) {
                ModMgr.getListMgr().insertMusic2("local.all", music);
                this.pathLoaded = false;
                this.artistLoaded = false;
                this.allLoaded = false;
                this.diskLoaded = false;
                // If indexOfMusic returns -1, indexOf is tried as a fallback.
                int index = ModMgr.getListMgr().getList("local.all").indexOfMusic(music);
                if (index == -1) {
                    index = ModMgr.getListMgr().getList("local.all").indexOf(music);
                }

                // The index comes from the list manager's "local.all", while the list played is
                // the cached localList.
                ModMgr.getPlayControl().play(this.localList, index, 0);
            } else {
                this.pendingMusic = music;
            }

        }
    }

    /**
     * Marks the song as present on disk, inserts it and re-sorts "local.all" with the configured
     * order, then invalidates the groupings; localList itself is not fetched here.
     */
    @Override
    public void addMusic(Music music) {
        music.localFileState = Music.LocalFileState.EXIST;
        ModMgr.getListMgr().insertMusic2("local.all", music);
        ModMgr.getListMgr().sortMusic2("local.all", this.getSortComparator());
        this.pathLoaded = false;
        this.artistLoaded = false;
        this.allLoaded = false;
        this.diskLoaded = false;
    }

    /**
     * Plays the given list at index. A grouping list first has its songs copied into the list
     * manager by mergeList; then the list manager's list of the same name is fetched and played.
     * If mergeList finds no list of that type, nothing plays.
     */
    @Override
    public final void updateMusicList(MusicList musicList, int index) {
        if (musicList != null) {
            // Only an artist, path or disk list that differs from the one now playing is copied into the
            // managed list of its name; any other list is played as stored.
            if (!this.isSameList(musicList, ModMgr.getPlayControl().getNowPlayingList()) && (musicList.getType() == ListType.LIST_LOCAL_ARTIST || musicList.getType() == ListType.LIST_LOCAL_PATH || musicList.getType() == ListType.LIST_LOCAL_DISK)) {
                musicList = this.mergeList(musicList);
            }

            if (musicList != null) {
                // The list manager's stored list is played rather than the caller's object.
                musicList = ModMgr.getListMgr().getList(musicList.getName());
                ModMgr.getPlayControl().play(musicList, index, 0);
            }
        }

    }

    /**
     * Clears the list manager's list bearing this list's name and refills it with this list's
     * songs. It then copies the show name, and for path lists the folder path, onto the list
     * manager's list of the same type and returns that list. Returns null when no list of that
     * type exists.
     */
    private MusicList mergeList(MusicList musicList) {
        ModMgr.getListMgr().clearList(musicList.getName());
        ModMgr.getListMgr().insertMusics(musicList.getName(), musicList.toList());
        MusicList typeList = ModMgr.getListMgr().getListByType(musicList.getType());
        if (typeList != null) {
            ModMgr.getListMgr().setShowName2(typeList.getName(), musicList.getShowName());
            if (typeList.getType() == ListType.LIST_LOCAL_PATH) {
                typeList.setFolderPath(musicList.getFolderPath());
            }

            return typeList;
        } else {
            return null;
        }
    }

    /**
     * Two lists count as the same only when their names match and, for artist lists, their show
     * names match, or, for path and disk lists, their folder paths match; every other type
     * compares false.
     */
    private boolean isSameList(MusicList first, MusicList second) {
        if (first != null && second != null && first.getName() != null && first.getName().equals(second.getName())) {
            if (first.getType() == ListType.LIST_LOCAL_ARTIST) {
                return first.getShowName().equals(second.getShowName());
            } else {
                return first.getType() == ListType.LIST_LOCAL_PATH || first.getType() == ListType.LIST_LOCAL_DISK ? first.getFolderPath().equals(second.getFolderPath()) : false;
            }
        } else {
            return false;
        }
    }

    private MusicListMem newMemList(ListType listType) {
        return new MusicListMem(listType);
    }

    /**
     * Does nothing when the list manager has no list of this type; only the all-songs list is
     * re-sorted after the insert.
     */
    private void addToTypeList(ListType listType, Music music) {
        MusicList musicList = ModMgr.getListMgr().getListByType(listType);
        if (musicList != null) {
            ModMgr.getListMgr().insertMusic2(musicList.getName(), music);
            if (listType == ListType.LIST_LOCAL_ALL) {
                ModMgr.getListMgr().sortMusic2(musicList.getName(), this.getSortComparator());
            }
        }

    }

    /**
     * Passes no target list, so the scanner gets the file paths of all of localList.
     */
    @Override
    public final void saveMusicList(List paths, boolean force) {
        this.scanFilesInList(paths, force, null);
    }

    /**
     * Returns the fixed download-folder show name when the download directory ends with the path,
     * with or without a trailing "/". Otherwise it returns the last path component, e.g.
     * "/sdcard/Music/Pop" gives "Pop". A path with no slash is returned as a copy.
     */
    private String getFolderName(String path) {
        if (path == null) {
            return null;
        } else {
            String downloadDir = DirUtils.getDirectory(2);
            if (downloadDir == null || !downloadDir.endsWith(path + "/") && !downloadDir.endsWith(path)) {
                int slashIndex = path.lastIndexOf('/');
                if (slashIndex != -1) {
                    return path.substring(slashIndex + 1, path.length());
                } else {
                    return new String(path);
                }
            } else {
                return "乐享下载目录";
            }
        }
    }

    // Re-reads the tags of the given songs on a worker thread and rebuilds the disk lists.
    private synchronized void scanTags(final List list) {
        KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                // The pass is skipped when another pass is running, when no songs were given or
                // when localList is not yet known.
                if (!LocalMgrImpl.this.tagUpdating && list != null && LocalMgrImpl.this.localList != null) {
                    // Tags are applied to a copy so localList is untouched while files are being
                    // read.
                    MusicList copy = LocalMgrImpl.this.localList.copyList();
                    LocalMgrImpl.this.tagUpdating = true;
                    int size = copy.size();

                    for (Iterator it = list.iterator(); it.hasNext(); ) {
                        Music music = (Music) it.next();
                        Music scanned = ScanMusicTag.scanMusicTag(music.filePath);
                        if (scanned != null) {
                            // Every entry in the copy with the same file path is replaced, so
                            // duplicates all get the new tags.
                            for (int i = 0; i < size; ++i) {
                                if (copy.get(i).filePath.equals(scanned.filePath)) {
                                    copy.replaceMusic(i, scanned);
                                }
                            }
                        }
                    }

                    // If localList grew or shrank during the pass, the copy is dropped rather than
                    // overwriting those changes.
                    if (LocalMgrImpl.this.localList.size() == copy.size()) {
                        LocalMgrImpl.this.localList.setMusics(copy);
                        LocalMgrImpl.this.rebuildDiskLists();
                    }

                    LocalMgrImpl.this.tagUpdating = false;
                }

            }
        });
    }

    /**
     * Under the object lock, creates the scanner on first use and starts a scan only when none is
     * running; the target list is stored in targetList.
     */
    public final void scanFilesInList(List paths, boolean force, MusicList musicList) {
        synchronized (this) {
            if (this.directoryScanner == null) {
                this.directoryScanner = new DirectoryScanner();
            }

            if (!this.scanning) {
                this.targetList = musicList;
                this.scanning = true;
                // The scanner's last argument is the file paths of the given list, or of all of
                // localList when the list is null or is "local.all"; that is null if localList is
                // still null.
                if (musicList != null && !"local.all".equals(musicList.getName())) {
                    this.directoryScanner.startScan2(paths, force, this, this.collectPaths(musicList));
                } else {
                    this.directoryScanner.startScan2(paths, force, this, this.collectAllPaths());
                }
            }

        }
    }

    @Override
    public void onScanStart() {
    }

    /**
     * Does nothing when musics is null, and then scanning stays true. Otherwise it logs the found
     * and returned counts, clears scanning, queues the runner that stores the results, and
     * notifies the local observers.
     */
    @Override
    public void onScanFinished(boolean stopped, int found, int failed, ArrayList musics) {
        if (musics != null) {
            LogMgr.info("LocalMgrImpl", "扫描结束，一共" + found + "首，返回" + musics.size() + "首");
            this.scanning = false;
            MessageManager messageManager = MessageManager.getInstance();
            messageManager.asyncRun(new ScanResultRunner(this, musics));
            messageManager.asyncNotify(MessageID.OBSERVER_LOCAL, new ScanFinishedCaller(this, stopped, found, failed, musics));
            // A completed scan shows a toast only when it returned songs; a stopped scan always
            // shows the cancel toast.
            if (!stopped) {
                if (musics.size() > 0) {
                    ToastUtil.show("扫描完成，添加歌曲" + musics.size() + "首");
                }
            } else {
                ToastUtil.show("取消扫描");
            }

        }
    }

    /**
     * Detaches the same two receivers that registerObservers attached.
     */
    @Override
    public final void unregisterObservers() {
        MessageManager messageManager = MessageManager.getInstance();
        messageManager.detachMessage(MessageID.OBSERVER_DOWNLOAD, this);
        messageManager.detachMessage(MessageID.OBSERVER_LIST, this.listObserver);
    }

    // Finds the scan root that contains the file; otherwise falls back to the first path component.
    private String getScanRoot(Music music) {
        String filePath = music.filePath;
        Iterator it = SDCardUtils.getScanRootFiles().iterator();
        while (true) {
            String name;
            if (it.hasNext()) {
                name = ((File) it.next()).getAbsolutePath();
                // A root matches only when the file path starts with it and the next character is
                // the separator, so "/sdcard1/a.mp3" does not match the root "/sdcard".
                if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(name) || !filePath.startsWith(name)) {
                    continue;
                }
                int end = name.length() + 1;
                if (filePath.length() < end) {
                    continue;
                }
                String separator = filePath.substring(name.length(), end);
                if (!File.separator.equals(separator)) {
                    continue;
                }
            } else {
                name = "other";
            }
            // With no matching root, the part up to the second separator is used, e.g.
            // "/mnt/usb/a.mp3" gives "/mnt".
            return name.equals("other") && !TextUtils.isEmpty(filePath) && filePath.length() > 1 && filePath.contains(File.separator)
                    ? filePath.substring(0, filePath.indexOf(File.separator, 1)) : name;
        }
    }

    /**
     * Returns the parent folder of a file path, e.g. "/sdcard/Music/a.mp3" gives "/sdcard/Music".
     * A path with no slash, including "", is returned whole as a copy.
     */
    private String getPath(String filePath) {
        if (filePath == null) {
            return null;
        } else {
            int slashIndex = filePath.lastIndexOf('/');
            return slashIndex != -1 ? filePath.substring(0, slashIndex) : new String(filePath);
        }
    }

    /**
     * Groups the song under its scan root. A song is added to an existing root list only if it is
     * not already there, and any song outside the default list is marked external.
     */
    private void addDiskMusic(Music music) {
        boolean hideUsbDisk = false;

        // The flag may be absent from BuildConfig, so it is read by name.
        try {
            Field field = BuildConfig.class.getField("isHideUSBDisk");
            hideUsbDisk = ((Boolean) field.get(BuildConfig.class)).booleanValue();
        } catch (Exception ignored) {
        }

        String scanRoot = getScanRoot(music);
        int hashCode = scanRoot.hashCode();
        MusicListMem musicListMem = (MusicListMem) this.diskMap.get(hashCode);
        if (musicListMem != null) {
            if (-1 == musicListMem.indexOfMusic(music)) {
                if (!musicListMem.getShowName().equals("本地音乐")) {
                    music.setExternal(true);
                }

                musicListMem.add(music);
            }
        } else if (!hideUsbDisk) {
            musicListMem = this.newMemList(ListType.LIST_LOCAL_DISK);
            musicListMem.setFolderPath(scanRoot);
            musicListMem.setName("local.disk");
            File file = new File(scanRoot);
            String directory = DirUtils.getDirectory(0);
            // A root equal to the default directory gets the default show name; any other root is
            // named after its last folder, and its first song is also marked external.
            if (file.equals(new File(directory))) {
                musicListMem.setShowName("本地音乐");
            } else {
                musicListMem.setShowName(file.getName());
                music.setExternal(true);
            }

            musicListMem.add(music);
            this.diskMap.put(hashCode, musicListMem);
            this.diskLists.add(musicListMem);
        }
    }

    /**
     * All artist lists share the name "local.artist" and differ only by show name, which is the
     * artist; a song already in its artist's list is not added twice.
     */
    private void addArtistMusic(Music music) {
        MusicListMem mem = (MusicListMem) this.artistMap.get(music.artist.hashCode());
        if (mem != null) {
            if (-1 == mem.indexOfMusic(music)) {
                mem.add(music);
            }
        } else {
            mem = this.newMemList(ListType.LIST_LOCAL_ARTIST);
            mem.setName("local.artist");
            mem.setShowName(music.artist);
            mem.add(music);
            this.artistMap.put(music.artist.hashCode(), mem);
            this.artistLists.add(mem);
        }

    }

    /**
     * A null file path is first set to "", which gives the folder "". Each folder list is named
     * "path" plus the folder's hash code.
     */
    private void addPathMusic(Music music) {
        if (music != null) {
            if (music.filePath == null) {
                music.filePath = "";
            }

            String path = this.getPath(music.filePath);
            MusicListMem mem = (MusicListMem) this.pathMap.get(path.hashCode());
            if (mem != null) {
                if (-1 == mem.indexOfMusic(music)) {
                    mem.add(music);
                }
            } else {
                mem = this.newMemList(ListType.LIST_LOCAL_PATH);
                mem.setFolderPath(path);
                mem.setName("path" + path.hashCode());
                mem.setShowName(this.getFolderName(path));
                mem.add(music);
                this.pathMap.put(path.hashCode(), mem);
                // The download folder's list is put first and the rest keep first-seen order,
                // since path groupings are never sorted.
                if (mem.getShowName().equals("乐享下载目录")) {
                    this.pathLists.add(0, mem);
                } else {
                    this.pathLists.add(mem);
                }
            }

        }
    }

    /**
     * Registered before any song is grouped, so the default disk list exists even when it is
     * empty. Its map key is the hash of the default directory's absolute path.
     */
    private void addDefaultDiskList() {
        MusicListMem mem = this.newMemList(ListType.LIST_LOCAL_DISK);
        String directory = DirUtils.getDirectory(0);
        File file = new File(directory);
        mem.setName("local.disk");
        mem.setShowName("本地音乐");
        mem.setFolderPath(directory);
        this.diskMap.put(file.getAbsolutePath().hashCode(), mem);
        this.diskLists.add(mem);
    }

    /**
     * Package-private because scanTags also calls it after a tag pass. It empties the disk lists,
     * re-adds the default list, groups every song in localList, refreshes each list, sorts them by
     * show name and marks them loaded. With localList null, nothing changes and the flag stays
     * false.
     */
    final void rebuildDiskLists() {
        if (this.localList != null) {
            this.diskLists.clear();
            this.diskMap.clear();
            this.addDefaultDiskList();
            List musics = this.localList.toList();
            if (musics != null) {
                Iterator musicIt = musics.iterator();

                while (musicIt.hasNext()) {
                    Music music = (Music) musicIt.next();
                    this.addDiskMusic(music);
                }
            }

            Iterator listIt = this.diskLists.iterator();

            while (listIt.hasNext()) {
                MusicListMem mem = (MusicListMem) listIt.next();
                mem.refresh();
            }

            // The default list is sorted with the rest, so it is not guaranteed to come first.
            Collections.sort(this.diskLists, listComparator);
            this.diskLoaded = true;
        }
    }

    /**
     * Rebuilds the artist groupings the same way as the disk ones, without the default list; the
     * flag stays false when localList is null.
     */
    private void rebuildArtistLists() {
        if (this.localList != null) {
            this.artistLists.clear();
            this.artistMap.clear();
            List musics = this.localList.toList();
            if (musics != null) {
                Iterator musicIt = musics.iterator();

                while (musicIt.hasNext()) {
                    Music music = (Music) musicIt.next();
                    this.addArtistMusic(music);
                }
            }

            Iterator listIt = this.artistLists.iterator();

            while (listIt.hasNext()) {
                MusicListMem mem = (MusicListMem) listIt.next();
                mem.refresh();
            }

            Collections.sort(this.artistLists, listComparator);
            this.artistLoaded = true;
        }
    }

    /**
     * Rebuilds the folder groupings from localList. Unlike the other two, the result is not
     * sorted, so the download folder stays at the front.
     */
    private void rebuildPathLists() {
        if (this.localList != null) {
            this.pathLists.clear();
            this.pathMap.clear();
            List musics = this.localList.toList();
            if (musics != null) {
                Iterator musicIt = musics.iterator();

                while (musicIt.hasNext()) {
                    Music music = (Music) musicIt.next();
                    this.addPathMusic(music);
                }
            }

            Iterator listIt = this.pathLists.iterator();

            while (listIt.hasNext()) {
                MusicListMem mem = (MusicListMem) listIt.next();
                mem.refresh();
            }

            this.pathLoaded = true;
        }
    }

    /**
     * Reads "local_sort_type" from the "local" section, defaulting to 1. The values 1, 2 and 3 map
     * to the three song orders, and any other value falls back to SORT_ONE.
     */
    final Comparator getSortComparator() {
        Comparator comparator = Music.SORT_ONE;
        switch (ConfMgr.getIntValue("local", "local_sort_type", 1)) {
            case 1:
                comparator = Music.SORT_ONE;
                break;
            case 2:
                comparator = Music.SORT_TWO;
                break;
            case 3:
                comparator = Music.SORT_THREE;
        }

        return comparator;
    }

    @Override
    public final MusicList getLocalMusicList() {
        return this.localList;
    }

    /**
     * Returns the file paths of the list's songs in list order, or null for a null list.
     */
    private List collectPaths(MusicList musicList) {
        if (musicList == null) {
            return null;
        } else {
            ArrayList arrayList = new ArrayList();
            Iterator it = musicList.iterator();

            while (it.hasNext()) {
                arrayList.add(((Music) it.next()).filePath);
            }

            return arrayList;
        }
    }

    /**
     * Same as collectPaths, applied to localList.
     */
    private List collectAllPaths() {
        if (this.localList == null) {
            return null;
        } else {
            ArrayList arrayList = new ArrayList();
            Iterator it = this.localList.iterator();

            while (it.hasNext()) {
                arrayList.add(((Music) it.next()).filePath);
            }

            return arrayList;
        }
    }

    @Override
    public void IDownloadObserver_OnListChanged(int type) {
    }

    /**
     * Reacts only to finished downloads and fetches localList on first need. A song already in
     * localList is skipped. Otherwise the song is marked present and inserted into each of the
     * list manager's four local type lists, where only the all-songs list is re-sorted. It is then
     * added to the cached groupings directly, without clearing the loaded flags.
     */
    @Override
    public final void IDownloadObserver_OnStateChanged(DownloadTask task) {
        if (task.state == DownloadState.Finished) {
            if (this.localList == null) {
                this.localList = ModMgr.getListMgr().getList("local.all");
            }

            if (this.localList != null && -1 == this.localList.indexOfMusic(task.music)) {
                Music music = task.music;
                music.localFileState = Music.LocalFileState.EXIST;
                this.addToTypeList(ListType.LIST_LOCAL_ALL, music);
                this.addToTypeList(ListType.LIST_LOCAL_ARTIST, music);
                this.addToTypeList(ListType.LIST_LOCAL_PATH, music);
                this.addToTypeList(ListType.LIST_LOCAL_DISK, music);
                this.addArtistMusic(music);
                this.addPathMusic(music);
                this.addDiskMusic(music);
            }
        }

    }

    @Override
    public final void IDownloadObserver_OnProgressChanged(DownloadTask task) {
    }

    /**
     * Looks the name up as an artist by its hash code; it returns null when no artist list has
     * that key.
     */
    @Override
    public final MusicList getMusicListByName(String name) {
        return (MusicList) this.artistMap.get(name.hashCode());
    }

    /**
     * Builds the groupings if needed, then searches them. Disk and path lists are matched by
     * folder path, and artist lists by show name. Returns null when nothing matches, e.g.
     * "/sdcard/Music" with LIST_LOCAL_PATH returns the folder list for that path if there is one.
     */
    @Override
    public MusicList getMusicListByType(String name, ListType type) {
        List list = null;
        switch (type) {
            case LIST_LOCAL_ARTIST:
                list = this.getAllMusicLists();
                break;
            case LIST_LOCAL_DISK:
                list = this.getScannedFolders();
                break;
            case LIST_LOCAL_PATH:
                list = this.getMusicListHistory();
        }

        MusicList musicList;
        Iterator iterator;
        if (list != null && type != ListType.LIST_LOCAL_ARTIST) {
            iterator = list.iterator();
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                musicList = (MusicList) iterator.next();
            } while (TextUtils.isEmpty(musicList.getFolderPath()) || !musicList.getFolderPath().equals(name));
            return musicList;
        }

        iterator = list.iterator();
        while (iterator.hasNext()) {
            musicList = (MusicList) iterator.next();
            if (!TextUtils.isEmpty(musicList.getShowName()) && musicList.getShowName().equals(name)) {
                return musicList;
            }
        }

        return null;
    }

    /**
     * Returns the cached list object itself; a later rebuild clears and refills that same object,
     * so callers holding it see the change.
     */
    @Override
    public final List getAllMusicLists() {
        if (!this.artistLoaded) {
            this.rebuildArtistLists();
        }

        return this.artistLists;
    }

    @Override
    public final List getMusicListHistory() {
        if (!this.pathLoaded) {
            this.rebuildPathLists();
        }

        return this.pathLists;
    }

    @Override
    public List getScannedFolders() {
        if (!this.diskLoaded) {
            this.rebuildDiskLists();
        }

        return this.diskLists;
    }

    @Override
    public boolean deleteMusics(MusicList musicList, List musics, boolean deleteFiles) {
        // The songs are removed from the in-memory list first. deleteFiles true deletes them through
        // ListHelp.deleteMusics; otherwise they are only removed from lists. The method always
        // returns false.
        if (musicList instanceof MusicListMem) {
            ((MusicListMem) musicList).removeMusics(musics);
        }

        // For local list types, leaving the files keeps them on disk and only takes the songs out
        // of the lists. For other types, leaving the files removes the songs from
        // "download.finish" in the list manager.
        if (ListHelp.isLocalType(musicList.getType())) {
            if (deleteFiles) {
                ListHelp.deleteMusics(musics);
            } else {
                ListHelp.removeMusics(musics);
            }
        } else if (deleteFiles) {
            ListHelp.deleteMusics(musics);
        } else {
            ModMgr.getListMgr().removeMusics("download.finish", musics);
        }

        // List observers are told "local.all" changed, and all groupings are marked stale for the
        // next getter.
        MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new LocalDeletedCaller(this));
        this.pathLoaded = false;
        this.artistLoaded = false;
        this.allLoaded = false;
        this.diskLoaded = false;
        return false;
    }

    @Override
    public boolean isScanning() {
        return this.scanning;
    }

    /**
     * Gathers the scan roots that exist and can be read, and asks the module manager's local
     * manager for a forced scan of them.
     */
    @Override
    public void refreshLocalMusic() {
        List scanRootFiles = SDCardUtils.getScanRootFiles();
        List paths = new ArrayList();
        Iterator it = scanRootFiles.iterator();

        while (it.hasNext()) {
            File file = (File) it.next();
            if (file.exists() && file.canRead()) {
                paths.add(file.getAbsolutePath());
            }
        }
        // With no readable roots the list passed is empty.
        ModMgr.getLocalMgr().saveMusicList(paths, true);
    }

    /** Orders lists by show name, in Chinese collation. */
    private static class ShowNameComparator implements Comparator<MusicList> {
        @Override
        public int compare(MusicList first, MusicList second) {
            return collator.compare(first.getShowName(), second.getShowName());
        }
    }

    /** Orders songs by name, in Chinese collation. */
    private static class MusicNameComparator implements Comparator<Music> {
        @Override
        public int compare(Music first, Music second) {
            return collator.compare(first.name, second.name);
        }
    }

    /** Puts the songs of a finished scan into "local.all" (on the main thread), sorted. */
    private static class ScanResultRunner extends MessageManager.Runner {
        private final LocalMgrImpl mgr;
        private final ArrayList musics;

        /**
         * Keeps only the results; the manager reference is kept for the sort order and flags.
         */
        ScanResultRunner(LocalMgrImpl mgr, ArrayList musics) {
            this.mgr = mgr;
            // The scanner clears its list once the listener returns.
            this.musics = new ArrayList(musics);
        }

        @Override
        public void call() {
            // Inserting and sorting are skipped for an empty result, but localList and the flags
            // are still updated.
            if (!musics.isEmpty()) {
                ModMgr.getListMgr().insertMusics("local.all", musics);
                ModMgr.getListMgr().sortMusic2("local.all", mgr.getSortComparator());
            }
            // Fetches localList if it was still unknown, so the next rebuild has a source.
            if (mgr.localList == null) {
                mgr.localList = ModMgr.getListMgr().getList("local.all");
            }
            mgr.pathLoaded = false;
            mgr.artistLoaded = false;
            mgr.allLoaded = false;
            mgr.diskLoaded = false;
        }
    }

    /** Tells the local observers that a scan finished. */
    private static class ScanFinishedCaller extends MessageManager.Caller<ILocalMgrObserver> {
        private final boolean stopped;
        private final int found;
        private final int failed;
        private final ArrayList musics;

        ScanFinishedCaller(LocalMgrImpl mgr, boolean stopped, int found, int failed, ArrayList musics) {
            this.stopped = stopped;
            this.found = found;
            this.failed = failed;
            // The results are copied here as well, for the same reason as in ScanResultRunner.
            this.musics = new ArrayList(musics);
        }

        @Override
        public void call() {
            ob.ILocalMgrObserver_OnFinished(stopped, found, failed, musics);
        }
    }

    /** Tells the list observers that songs left the local lists. */
    private static class LocalDeletedCaller extends MessageManager.Caller<IListObserver> {
        /**
         * The manager is accepted but not stored.
         */
        LocalDeletedCaller(LocalMgrImpl mgr) {
        }

        @Override
        public void call() {
            // Passes null for both remaining arguments, so observers hear only that "local.all"
            // changed.
            ob.IListObserver_updateMusic("local.all", null, null);
        }
    }

    /** Takes "local.all" once the lists are loaded and plays a file opened before that. */
    private static class LocalListObserver extends ListObserver {
        private final LocalMgrImpl mgr;

        LocalListObserver(LocalMgrImpl mgr) {
            this.mgr = mgr;
        }

        /**
         * Both the init and load events are handled the same way.
         */
        @Override
        public void IListObserver_initComplete() {
            onListsLoaded();
        }

        @Override
        public void IListObserver_loadComplete() {
            onListsLoaded();
        }

        private void onListsLoaded() {
            // Re-fetches "local.all" on every load event and marks all groupings stale.
            mgr.localList = ModMgr.getListMgr().getList("local.all");
            mgr.pathLoaded = false;
            mgr.artistLoaded = false;
            mgr.allLoaded = false;
            mgr.diskLoaded = false;
            Music music = mgr.pendingMusic;
            if (music != null) {
                // pendingMusic is cleared before scanUri runs, so if the list manager is still not
                // ready, scanUri can park the song again.
                mgr.pendingMusic = null;
                mgr.scanUri(Uri.fromFile(new File(music.filePath)));
            }
        }
    }
}
