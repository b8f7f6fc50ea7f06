/*
 * Builds the ScanFilter handed to a directory scan: a set of lower-cased directories to skip, the
 * file extensions to match, and the duration flags. configure() first empties everything with
 * reset() and then refills it, so a new configuration never keeps entries from an earlier scan.
 * Extensions come from the decoder list merged with the media-info list. Ignored directories are
 * fixed root paths plus folders under the directory returned for index 0.
 */
package cn.zenrevik.mod.localmgr;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.scanner.ScanFilter;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwMediaInfo;
import cn.zenrevik.service.kwplayer.codec.DecoderManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DirectoryScanFilter {
	/**
	 * Public so the scanner can pass this same object to the native scan; its collections are
	 * filled in place and never replaced.
	 */
	public ScanFilter scanFilter = new ScanFilter();
	
	/**
	 * Removes one trailing slash and lower-cases the path, so "/X/DCIM/" is stored as "/x/dcim";
	 * only one slash goes, so "/a//" becomes "/a/".
	 */
	@SuppressLint("DefaultLocale")
	private void addIgnoreDir(String path) {
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		Set<String> ignoreSet = scanFilter.getIgnoreDirs();
		ignoreSet.add(path.toLowerCase());
	}
	
	private void loadSupportedFormats() {
        ArrayList<String> decoderFormats = DecoderManager.getSupportFormats();
        decoderFormats.add("ogg");
        // 合并KwMediaInfo支持的音频格式
        List<String> ffmpegFormats = KwMediaInfo.getAudioTypes();
        
        // When the media-info list has entries, both lists go through a HashSet, which keeps one
        // copy of a format found in both, and the decoder list is refilled from it in no fixed
        // order; otherwise the decoder list is used alone.
        if (ffmpegFormats != null && !ffmpegFormats.isEmpty()) {
            Set<String> formats = new HashSet<String>();
            for (String ff : ffmpegFormats) {
                formats.add(ff);
            }
            for (String fm : decoderFormats) {
                formats.add(fm);
            }
            decoderFormats.clear();
            for (String format : formats) {
                decoderFormats.add(format);
            }
        }
        
        // Every format gets a leading dot: "flac" becomes ".flac", while ".ape" stays as it is.
        for (String format : decoderFormats) {
            if (!format.startsWith(".")) {
                format = "." + format;
            }
            scanFilter.getmFormats().add(format);
        }
    }
	
	/**
	 * Only the three collections are cleared; the duration flags are left alone because
	 * configure() sets them on every call.
	 */
	public void reset() {
		scanFilter.getIgnoreDirs().clear();
		scanFilter.getIgnoreFiles().clear();
		scanFilter.getmFormats().clear();
	}
	
	public void configure(boolean checkDuration, boolean addIgnoreDirs) {
		// reset() must come first, or directories and formats from an earlier configure() would
		// add up.
		reset();
		if (addIgnoreDirs) {
			addDefaultIgnoreDirs();
		}
		scanFilter.setIsCheckDuration(checkDuration);
		scanFilter.setIsSkipMinFile(checkDuration);
        // Formats are reloaded on every call because reset() emptied them.
        loadSupportedFormats();
	}
	
	/**
	 * Null is rejected. With the duration check on, a song is dropped only when its duration is
	 * positive and below the minimum: with a minimum of 30, a duration of 12 fails, while 0
	 * (unknown) passes.
	 */
	public boolean isValidMusic(Music info) {
        if (info == null) {
            return false;
        }
        
        if (scanFilter.isCheckDuration()) {
            if (info.duration > 0 && info.duration < scanFilter.getMinSongDuration()) {
                return false;
            }
        }

        return true;
    }
	
	public void addDefaultIgnoreDirs() {
		addIgnoreDir("/mnt/shell");
		
		// Names below are appended straight to this path with no separator, so they name
		// subfolders only when it ends with a slash. An empty path skips the whole block, the
		// fixed root entries included.
		String sdcardPath = DirUtils.getDirectory(0);
		if (!TextUtils.isEmpty(sdcardPath)) {
			addIgnoreDir(sdcardPath+"DCIM");
			addIgnoreDir(sdcardPath+"LOST.DIR");
			addIgnoreDir(sdcardPath+"mediaringtone");
			addIgnoreDir(sdcardPath+"91PandaReader");
			addIgnoreDir(sdcardPath+"CamScanner");
			addIgnoreDir(sdcardPath+"NengApps");
			addIgnoreDir(sdcardPath+"RMS");
			addIgnoreDir(sdcardPath+"YYFarm");
			addIgnoreDir(sdcardPath+"bugtogo");
			addIgnoreDir(sdcardPath+"byread");
			addIgnoreDir(sdcardPath+"cardiotrainer");
			addIgnoreDir(sdcardPath+"gameloft");
			addIgnoreDir(sdcardPath+"goweatherlog");
			addIgnoreDir(sdcardPath+"tencehnt");
			addIgnoreDir(sdcardPath+"tigermap");
			addIgnoreDir(sdcardPath+"viva2");
			addIgnoreDir(sdcardPath+"droidhen");
			addIgnoreDir(sdcardPath+"iReader");
			addIgnoreDir(sdcardPath+"openfeint");
			addIgnoreDir(sdcardPath+"Tencent/MicroMsg");
			addIgnoreDir(sdcardPath+"Tencent/com/tencent");
			addIgnoreDir(sdcardPath+"netease/vopen");
			addIgnoreDir(sdcardPath+"Mstore/TempImage");
			addIgnoreDir(sdcardPath+"DUOMIcache");
			addIgnoreDir(sdcardPath+"Mstore/TempImage");
			addIgnoreDir(sdcardPath+"Recorder");
			addIgnoreDir(sdcardPath+"Ringtones");
			addIgnoreDir(sdcardPath+"MIUI/ringtone");
			addIgnoreDir("/storage_int");
			addIgnoreDir("/cache");
			addIgnoreDir("/config");
			addIgnoreDir("/data");
			addIgnoreDir("/dev");
			addIgnoreDir("/etc");
			addIgnoreDir("/init");
			addIgnoreDir("/proc");
			addIgnoreDir("/sys");
			addIgnoreDir("/system");
			addIgnoreDir("/tmp");
			addIgnoreDir("/root");
			addIgnoreDir("/sbin");
			// "/storage/emulated/0" is ignored only when "/storage/emulated/legacy" exists.
			if (new File("/storage/emulated/legacy").exists()) {
				addIgnoreDir("/storage/emulated/0");
			}
			
			addIgnoreDir(DirUtils.getDirectory(7));
			addIgnoreDir(DirUtils.getDirectory(3));
			addIgnoreDir(DirUtils.getDirectory(4));
			addIgnoreDir(DirUtils.getDirectory(6));
			addIgnoreDir(DirUtils.getDirectory(8));
			addIgnoreDir(DirUtils.getDirectory(14));
			addIgnoreDir(DirUtils.getDirectory(11));
			addIgnoreDir(DirUtils.getDirectory(13));
			
			addIgnoreDir(DirUtils.getDirectory(5));
		}
	}

}
