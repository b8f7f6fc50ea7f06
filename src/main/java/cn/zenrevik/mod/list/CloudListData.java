/*
 * Collects one list record from a cloud sync reply, fed one key=value line at a time through
 * parseLine. setField stores known keys (name, pid, tmpid, ver, cliop, opret, type). It turns each
 * info line into a Music added to songs. Fields keep their constructor defaults until a matching
 * line arrives, and an unparsable number leaves the previous value in place.
 */
package cn.zenrevik.mod.list;

import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.LogMgr;

import java.util.ArrayList;
import java.util.List;

public class CloudListData {
	private static String TAG = "CloudListData";
	public String listName;
	public long pid;
	public long tmpId;
	public List songs;
	public int version;
	public String clientOp;
	public String opResult;
	public ListType listType;

	public CloudListData() {
		listName = "";
		clientOp="";
		opResult="";
		pid =0;
		listType = ListType.LIST_ERROR_TYPE;
		songs = new ArrayList<Music>();
	}
	
	/**
	 * A missing or non-numeric songrid, duration or mvflag throws NumberFormatException and the
	 * whole song becomes null. pay falls back to 0 instead, and fpay is true only for the exact
	 * value "1".
	 */
	private Music parseMusic(String strLine) {
		Music music = new Music();
		try {
			music.rid = Integer.valueOf(extractValue("songrid", strLine));
			music.album = extractValue("album", strLine);
			music.name = extractValue("name", strLine);
			music.artist = extractValue("artist", strLine);
			
			String payInfo = extractValue("pay", strLine);
			try {
				music.pay = Integer.parseInt(payInfo);
			} catch (Exception e) {
				music.pay = 0;
			}

			String duration = extractValue("duration", strLine);
			if (!TextUtils.isEmpty(duration)) {
				music.duration = Integer.valueOf(duration);
			}
			
			String hasmv = extractValue("mvflag", strLine);
			if (!TextUtils.isEmpty(hasmv)) {
				music.hasMv = (Integer.valueOf(hasmv) > 0);
			}
			music.mvQuality = extractValue("mvquality", strLine);
			
			music.fpay = "1".equals(extractValue("fpay", strLine));

			return music;
		} catch (NumberFormatException e) {
			LogMgr.logException(TAG, e);
		} catch (IndexOutOfBoundsException e) {
			LogMgr.logException(TAG, e);
		}
		return null;
	}

	/**
	 * Finds the first occurrence of strFiled anywhere in the line and skips it plus one separator
	 * character. It returns the text up to the next comma or the end of the line, or null when the
	 * name is absent. For example, in "songrid:7,name:abc", "name" starts at 10, so the value
	 * begins at 15 and is "abc". A name at the very end of the line makes substring throw
	 * IndexOutOfBoundsException.
	 */
	String extractValue(String strFiled, String strLine) {
		String value = null;

		int beginIndex = strLine.indexOf(strFiled);
		if (-1 == beginIndex) {
			return null;
		}

		beginIndex += strFiled.length() + 1;
		int endIndex = strLine.indexOf(',', beginIndex);
		if (-1 == endIndex) {
			value = strLine.substring(beginIndex);
		} else {
			value = strLine.substring(beginIndex, endIndex);
		}
		return value;
	}

	/**
	 * Splits at the first '=', so the value may itself contain '='. Returns false when there is no
	 * '=' or when an OutOfMemoryError occurs while splitting or storing.
	 */
	public boolean parseLine(String strLine) {
		int equalIndex = strLine.indexOf('=', 0);
		if (-1 == equalIndex) {
			return false;
		}
		try {
		String fieldName = strLine.substring(0, equalIndex);
		String fieldValue = strLine.substring(equalIndex + 1);
		setField(fieldName, fieldValue);
		return true;
		}catch (OutOfMemoryError e) {
			return false;
		}
	}

	public void setField(String name, String value) {
		if (name.equals("info")) {
			Music music = parseMusic(value);
			// Songs whose rid is 0 or below, or that failed to parse, are not added.
			if (music != null && music.rid > 0) {
				songs.add(music);
			}
		} else if (name.equals("name")) {
			listName = value;
		} else if (name.equals("pid")) {
			try {
				pid =  Long.valueOf(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (name.equals("tmpid")) {
			try {
				tmpId = Long.valueOf(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (name.equals("ver")) {
			try {
				version = Integer.valueOf(value);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (name.equals("cliop")) {
			clientOp = value;
		} else if (name.equals("opret")) {
			opResult = value;
		} else if (name.equals("type")) {
			listType = CloudHelp.toListType(value);
		}else if (name.equals("songinfo")) {
			// songinfo is ignored
		} else {
			LogMgr.e(TAG, "CloudListData: error key " + name);
		}
	}
}
