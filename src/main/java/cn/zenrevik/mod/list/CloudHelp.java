/*
 * Maps list types between server names and ListType, and builds one text command per list for
 * cloud sync. Each append method first refuses a null list or an empty name. It then writes
 * semicolon-separated key=value fields (name, pid, ver, type, op, tmpid, data) and ends the line
 * with CRLF, so several commands can be concatenated in one StringBuilder. ADD is built only for a
 * user-created list with pid 0, UPDATE and CHECK for every other list, and DEL for any list with a
 * nonzero pid. Lists are looked up through the iterator of the ListMgrImpl singleton.
 */
package cn.zenrevik.mod.list;

import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.LogMgr;

import java.util.Iterator;

public class CloudHelp {
	private static String TAG = "CloudHelp";
	/**
	 * serverType must not be null. Unknown names are logged and give LIST_ERROR_TYPE.
	 */
	public static ListType toListType(String serverType) {
		ListType localListType = ListType.LIST_ERROR_TYPE;
		if (serverType.equals("MOBI_DEFAULT")) {
			localListType = ListType.LIST_DEFAULT;
		} else if (serverType.equals("PC_DEFAULT")) {
			localListType = ListType.LIST_PC_DEFAULT;
		} else if (serverType.equals("GENERAL")) {
			localListType = ListType.LIST_USER_CREATE;
		}else if (serverType.equals("RADIO")) {
			localListType = ListType.LIST_RADIO;
		}else if (serverType.equals("MYFAVORITE")) {
			localListType = ListType.LIST_MY_FAVORITE;
		}else if (serverType.equals("ORDER")) {
			localListType = ListType.LIST_ORDER;
		}
		else {
			LogMgr.e(TAG, "getLocalType:" + serverType);
		}
		return localListType;
	}
	
	/**
	 * Reverse of toListType for five types; LIST_ORDER, LIST_ERROR_TYPE and any other ListType
	 * reach default, are logged and give null. listType must not be null, since the switch
	 * dereferences it.
	 */
	public static String toServerType(ListType listType) {
		String serverType = null;
		switch (listType) {
		case LIST_USER_CREATE:
			serverType = "GENERAL";
			break;

		case LIST_DEFAULT:
			serverType =  "MOBI_DEFAULT";
			break;

		case LIST_PC_DEFAULT:
			serverType =  "PC_DEFAULT";
			break;

		case LIST_RADIO:
			serverType =  "RADIO";
			break;
			
		case LIST_MY_FAVORITE:
			serverType =  "MYFAVORITE";
			break;
		default:
			LogMgr.e(TAG, "getServerType:" + listType.getName());
			break;
		}
		return serverType;
	}
	
	/**
	 * Appends the song rids separated by commas, skipping rids of 0 or below and local-only songs.
	 * For example, rids 101, 0 and 205 give "101,205". An empty or fully skipped list appends
	 * nothing. The result is always true.
	 */
	public static boolean appendMusicIds(StringBuilder strBuilder, MusicListInner listInner) {
		boolean isFirst = true;
		for (Music music : listInner) {
			if (music.rid <= 0 || music.isLocalOnly()) {
				continue;
			}
			if (!isFirst) {
				strBuilder.append(",");
			}
			strBuilder.append(music.rid);
			isFirst = false;
		}
		return true;
	}
	
	/**
	 * @param listType
	 *            列表类型
	 * @param listPID
	 *            列表在服务器上的ID
	 * @return 找到返回列表对象，否则返回null
	 */
	public static MusicListInner findListByPid(ListType listType, long listPID) {
		Iterator<MusicListInner> iterator = ListMgrImpl.getInstance().getListIterator();
		for (; iterator.hasNext();) {
			MusicListInner listInner = iterator.next();
			if (listInner.getPid() == listPID) {
				return listInner;

			}
		}
		return null;
	}
	
	/**
	 * @param listType
	 *            列表类型
	 * @param id
	 *            列表的本地ID
	 * @return 找到返回列表对象，否则返回null
	 */
	public static MusicListInner findListById(ListType listType, long id) {
		Iterator<MusicListInner> iterator = ListMgrImpl.getInstance().getListIterator();
		for (; iterator.hasNext();) {
			MusicListInner listInner = iterator.next();
			if (listInner.getId() == id) {
				return listInner;

			}
		}
		return null;
	}
	
	/**
	 * 创建列表
	 * 
	 * @param strBuilder
	 *            字符串格式
	 * @param listInner
	 *            需要创建的列表
	 * @return 如果可以正确创建进返回true，否侧返回false.
	 */
	public static boolean appendCreateCommand(StringBuilder strBuilder,
			MusicListInner listInner) {
		if (listInner == null) {
			return false;
		}
		if (TextUtils.isEmpty(listInner.getName())) {
			return false;
		}

		// ADD is only for a list not yet on the server, meaning user-created with pid 0, so pid is
		// always written as 0 and tmpid carries the local id.
		if (!(listInner.getPid() == 0 && listInner.getType() == ListType.LIST_USER_CREATE)) {
			return false;
		}

		// For a list "Road" with local id 12, version 0 and song rids 101 and 205, this writes
		// name=<sanitized Road>;pid=0;ver=0;type=GENERAL;op=ADD;tmpid=12;data=101,205 and then
		// CRLF.
		strBuilder.append("name=").append(
				ListMgrImpl.sanitizeName(listInner.getName()));
		strBuilder.append(";pid=").append(listInner.getPid());
		strBuilder.append(";ver=").append(listInner.getVersion());
		strBuilder.append(";type=").append(
				CloudHelp.toServerType(listInner.getType()));
		strBuilder.append(";op=").append("ADD");
		strBuilder.append(";tmpid=").append(listInner.getId());
		strBuilder.append(";data=");
		CloudHelp.appendMusicIds(strBuilder, listInner);
		strBuilder.append("\r\n");

		return true;
	}
	
	/**
	 * 更新列表
	 * 
	 * @param strBuilder
	 *            字符串格式
	 * @param listInner
	 *            需要更新的列表
	 * @return 如果可以正确更新则返回true，否侧返回false.
	 */
	public static boolean appendUpdateCommand(StringBuilder strBuilder,
			MusicListInner listInner) {
		if (listInner == null) {
			return false;
		}
		if (TextUtils.isEmpty(listInner.getName())) {
			return false;
		}

		// Refuses exactly the lists that appendCreateCommand accepts, so each list with a name
		// gets either ADD or UPDATE.
		if (listInner.getPid() == 0
				&& listInner.getType() == ListType.LIST_USER_CREATE) {
			return false;
		}

		strBuilder.append("name=").append(
				ListMgrImpl.sanitizeName(listInner.getName()));
		strBuilder.append(";pid=").append(listInner.getPid());
		strBuilder.append(";ver=").append(listInner.getVersion());
		strBuilder.append(";type=").append(
				CloudHelp.toServerType(listInner.getType()));
		strBuilder.append(";op=").append("UPDATE");
		strBuilder.append(";tmpid=").append(listInner.getId());
		strBuilder.append(";data=");
		CloudHelp.appendMusicIds(strBuilder, listInner);
		strBuilder.append("\r\n");
		return true;
	}
	
	/**
	 * 删除列表
	 * 
	 * @param strBuilder
	 *            字符串格式
	 * @param listInner
	 *            需要删除的列表
	 * @return 如果可以正确删除则返回true，否侧返回false.
	 */
	public static boolean appendDeleteCommand(StringBuilder strBuilder,
			MusicListInner listInner) {
		if (listInner == null) {
			return false;
		}
		if (TextUtils.isEmpty(listInner.getName())) {
			return false;
		}

		// Only lists already on the server, with a nonzero pid, can be deleted; the type below is
		// written as GENERAL whatever the list's own type.
		if (listInner.getPid() == 0) {
			return false;
		}

		// Every "_fordelete" in the name is removed before sanitizing, and data is left empty.
		String listName = listInner.getName().replace("_fordelete", "");
		strBuilder.append("name=").append(ListMgrImpl.sanitizeName(listName));
		strBuilder.append(";pid=").append(listInner.getPid());
		strBuilder.append(";ver=").append(listInner.getVersion());
		strBuilder.append(";type=").append(
				CloudHelp.toServerType(ListType.LIST_USER_CREATE));
		strBuilder.append(";op=").append("DEL");
		strBuilder.append(";tmpid=").append(listInner.getId());
		strBuilder.append(";data=");
		strBuilder.append("\r\n");
		return true;
	}
	
	/**
	 * 检查歌单是否需要更新
	 * 
	 * @param strBuilder
	 *            命令的字符串
	 * @param listInner
	 *            需要检查的列表
	 * @return 如果可以正确生成检查命令则返回true，否则返回false.
	 */
	public static boolean appendCheckCommand(StringBuilder strBuilder,
			MusicListInner listInner) {
		if (listInner == null) {
			return false;
		}
		if (TextUtils.isEmpty(listInner.getName())) {
			return false;
		}

		// Same test as appendUpdateCommand after De Morgan: refuses only a user-created list with
		// pid 0.
		if (!(listInner.getPid() != 0 || listInner.getType() != ListType.LIST_USER_CREATE)) {
			return false;
		}

		strBuilder.append("name=").append(
				ListMgrImpl.sanitizeName(listInner.getName()));
		strBuilder.append(";pid=").append(listInner.getPid());
		strBuilder.append(";ver=").append(listInner.getVersion());
		strBuilder.append(";type=").append(
				CloudHelp.toServerType(listInner.getType()));
		strBuilder.append(";op=").append("CHECK");
		strBuilder.append(";tmpid=").append(listInner.getId());
		// data stays empty here, and a sig field with the list signature follows it.
		strBuilder.append(";data=");
		strBuilder.append(";sig=").append(listInner.getSignature());
		strBuilder.append("\r\n");
		return true;
	}
}
