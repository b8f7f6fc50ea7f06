/*
 * Keeps the app's music lists in one in-memory set for the current user and exposes them through
 * the IListMgr operations. initialize starts a background ListLoadJob, and ListMergeRunner later
 * merges its result, sets userId and userName, and sets ready. Until ready is set, most lookups
 * and edits return null, false or -1. Each successful edit changes the in-memory list, queues an
 * IListObserver callback through MessageManager and, for song changes, reports the list to
 * CloudMgrImpl; changes to the list named local.all also send a media update broadcast. Creating,
 * adding and renaming lists save at once, deleting a list removes its database rows directly, and
 * a timer calls updateAllLists to write other changed lists.
 */
package cn.zenrevik.mod.list;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwDate;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.KwTimer;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IListObserver;
import cn.zenrevik.core.observers.ext.AppObserver;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.KwCarPlay;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ListMgrImpl implements IListMgr {
	/**
	 * Created eagerly; the constructor is private, so getInstance is the only way to reach the
	 * manager.
	 */
	private static final ListMgrImpl instance = new ListMgrImpl();

	public static ListMgrImpl getInstance() {
		return instance;
	}

	/**
	 * Shared with ListMergeRunner, which adds and removes lists here through the job's listMgr
	 * field after each background load.
	 */
	final ListSet lists = new ListSet();
	/**
	 * Stays false until the first kept merge in ListMergeRunner and is never cleared in this code;
	 * most public methods check it first.
	 */
	boolean ready;
	/**
	 * Set by loadLists and cleared by ListMergeRunner only when it keeps a load's result.
	 */
	boolean loading;

	/**
	 * Owner of the user-specific lists, passed to every save call; ListMergeRunner sets it to an
	 * empty name and id 0 when nobody is logged in.
	 */
	String userName = "";
	long userId = 0;

	private ListMgrImpl() {}

    // getAllLists 按此顺序返回这些类型的列表
    public static final ArrayList<ListType> syncedListTypes = new ArrayList<ListType>(Arrays.asList(new ListType[] {
    	    ListType.LIST_PC_DEFAULT, ListType.LIST_USER_CREATE }));
    

    /**
     * Asks every held list to save itself if saveIfChanged finds a change, tagging the write with
     * the current user, and always returns true; the refresh timer calls it.
     */
    public boolean updateAllLists(boolean onlyNew) {
        for (MusicListInner l : lists) {
            l.saveIfChanged(userId, userName);
        }
        return true;
    }
    

    @Override
    public MusicList getList(String name) {
		// Returns null before the first load is merged and for a null or empty name.
		if (ready && !TextUtils.isEmpty(name))
			return lists.getByName(name);
		return null;
	}

	@Override
	public MusicList getListByType(ListType type) {
		// Answers only for types in UNIQUE_TYPES, where at most one list exists; other types need
		// getListsByType.
		if (ready && ListType.UNIQUE_TYPES.contains(type))
			return lists.getFirstOfType(type);
		return null;
	}

	@Override
	public Collection getListsByType(ListType type) {
		// Not gated on ready, unlike getReadyListsByType below.
		return lists.getListsByType(type);
	}
	@Override
	public Collection getReadyListsByType(ListType type) {
		if (!ready)
			return null;
		return lists.getListsByType(type);
	}

	// 已同步到云端的自建列表被删除时，按云端状态留一份待删除的副本
	private void backupForDelete(MusicListInner l) {
		// Only user-created lists with a pid above zero get a backup, and only when the cloud
		// manager is idle (LIST_DELETE_CACHE1) or requesting (LIST_DELETE_CACHE2); any other
		// status makes no backup. The copy goes through createList, so it is saved, and it returns
		// null when the name fails validation or already exists.
		if (l.getType() == ListType.LIST_USER_CREATE && l.getPid() > 0) { 
			if (ICloudMgr.CloudStatus.CLOUD_IDLE == ModMgr.getCloudMgr().getStatus()) {
				MusicListInner l2 = (MusicListInner) createList(
						ListType.LIST_DELETE_CACHE1, l.getName() + "_fordelete");
				if (l2 != null) {
					l2.setPid(l.getPid());
					l2.setVersion(l.getVersion());
				}
			} else if (ICloudMgr.CloudStatus.CLOUD_REQUEST == ModMgr.getCloudMgr().getStatus()) {
				MusicListInner l2 = (MusicListInner) createList(
						ListType.LIST_DELETE_CACHE2, l.getName() + "_fordelete");
				if (l2 != null) {
					l2.setPid(l.getPid());
					l2.setVersion(l.getVersion());
				}
			}
		}
	}

	/**
	 * On app exit the manager detaches its observers through release.
	 */
	private AppObserver appObserver = new AppObserver() {
		@Override
		public void IAppObserver_OnExit() {
			release();
		}
	};

	private UserInfoMgrObserver userInfoObserver = new UserInfoMgrObserver() {
		@Override
		public void IUserInfoMgrObserver_FreshUserVip() {
		}

		@Override
		public void IUserInfoMgrObserver_OnLogin(
				boolean success, String msg, String errorNo) {
			// Reloads the lists only after a successful login, for the uid the user info now
			// reports.
			if (success) loadLists(ModMgr.getUserInfoMgr().getUserInfo().getUid());
		}

		@Override
		public void IUserInfoMgrObserver_UserChange(int uid) {
		}
	};

	/**
	 * Marks the manager as loading, queues startLoad to observers and hands the read to a pool
	 * thread; the result is applied later by ListMergeRunner, which drops it if the user has
	 * changed meanwhile.
	 */
	private synchronized void loadLists(final int uid) {
		LogMgr.i("ListMgrImpl", "loadMv(start):" + uid);
		loading = true;

		// Tells the job whether a LIST_LOCAL_ALL list is still missing: true before one is held,
		// false on later loads such as the reload after login.
		final boolean loadRadio = lists.getFirstOfType(ListType.LIST_LOCAL_ALL) == null;

		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller() {
			public void call() {
				((IListObserver) ob).IListObserver_startLoad();
			}
		});

		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new ListLoadJob(this, uid, loadRadio));
	}

	@Override
	public MusicList createList(final ListType type, final String name) {
		MusicListInner l = null;
		if (ready && !TextUtils.isEmpty(name)
				&& NameErrorType.OK == validateListName(name)
				&& ListType.LIST_ERROR_TYPE != type) {
			LogMgr.i("ListMgrImpl", "insertList(start):" + type.getName() + "," + name);
			if (ListType.UNIQUE_TYPES.contains(type)) {
				if (lists.getFirstOfType(type) != null) {
					LogMgr.e("ListMgrImpl", "insertList(error):already exist");
					return l;
				}
			}
			l = new MusicListInner(type, name);
			if (!lists.add(l)) {
				LogMgr.e("ListMgrImpl",
						"insertList(error):name conflict");
			}
			MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller() {
				public void call() {
					((IListObserver) ob).IListObserver_insertList(name);
				}
			});
			l.save(userId, userName);
			LogMgr.i("ListMgrImpl", "insertList(ok):" + l.getName());
		}
		return l;
	}

	/**
	 * Adds a user-created list built elsewhere, with the same name checks as createList; any type
	 * other than LIST_USER_CREATE is refused and false is returned.
	 */
	public boolean addUserList(final MusicListInner l) {
		if (ready && !TextUtils.isEmpty(l.getName())
				&& NameErrorType.OK == validateListName(l.getName())
				&& ListType.LIST_USER_CREATE == l.getType()) {
			if (!lists.add(l)) {
				LogMgr.e("ListMgrImpl",
						"insertList(error):name conflict");
			}
			MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller() {
				public void call() {
					((IListObserver) ob).IListObserver_insertList(l.getName());
				}
			});
			l.save(userId, userName);
			LogMgr.i("ListMgrImpl", "insertListinner(ok):" + l.getName());
			return true;
		}
		return false;
	}

    @Override
    public MusicList createListAutoRename(ListType type, String name) {
        // Illegal characters are replaced first, so a name with bad characters still succeeds.
        // Example: if Road and Road[1] are held, the name tried next is Road[2], which is created
        // if free.
        if (!ready || TextUtils.isEmpty(name))
            return null;
        
        LogMgr.i("ListMgrImpl", "insertListAutoRename(start):" + type.getName() + "," + name);
        String newName = sanitizeName(name);
        int idx = 1;
        // 重名时依次尝试 name[1]、name[2]……
        while (containsName(newName) && idx < 100) {
            newName = sanitizeName(name + "[" + idx + "]");
            ++idx;
        }
        // The final create goes through the registered list manager, which can still return null
        // for a reserved, over-long or otherwise invalid name.
        if (!containsName(newName))
            return ModMgr.getListMgr().createList(type, newName); 
        else {
            LogMgr.e("ListMgrImpl", "insertListAutoRename(error):");
            return null;
        }
    }

	/**
	 * validateListName reports these names as EXISTS_NAME even when no list has them.
	 */
	public static final String[] reservedNames = new String[] { "我的下载" };
	// 把非法字符替换为 'a'
	public static String sanitizeName(String name) {
	    name = new String(name);
	    // Uses the same character set as illegalChars, so a sanitized name passes that part of
	    // isValidName; for example a/b becomes aab. Leading or trailing spaces are left untouched.
	    for (char ch: "\\/\"*<>:?&|;,\r\n".toCharArray()) {
	        if (name.indexOf(ch) != -1)
	            name = name.replace(ch,  'a');
	    }
	    return name;
	}
    private static final String illegalChars = "\\/\"*<>:?&|;,\r\n";
	@Override
	public boolean isValidName(String name) {
		if (!TextUtils.isEmpty(name)) {
			for (int i = 0; i < illegalChars.length(); i++) {
				// The string holds only single-char code points, so codePointAt(i) is just the
				// i-th character.
				if (name.indexOf(illegalChars.codePointAt(i)) != -1) {
					return false;
				}
			}
			// A name with leading or trailing whitespace is refused, so " Mix" fails while "Mix"
			// passes; null or empty names also return false.
			if (name.equals(name.trim()))
				return true;
		}
		return false;
	}
	private boolean containsName(String name) {
		return lists.containsName(name);
	}

    /**
     * Checks run in order: empty, too long, illegal characters, then every kind of existing name.
     * The first failing check decides the result, and only a name passing all of them gets OK.
     */
    public NameErrorType validateListName(String name) {
        if (TextUtils.isEmpty(name))
            return NameErrorType.EMPTY;
        try {
            // The _fordelete suffix added by backupForDelete is removed before measuring, so a
            // backup of a name at the limit is not rejected as too long.
            String s = name.replace(
                    "_fordelete",
                    "");
            // Length is counted in GBK bytes: 20 Chinese characters take 40 bytes and pass, 21
            // take 42 and fail, while 40 ASCII letters pass.
            int lens = s.getBytes("GBK").length;
            if (lens > 40)
                return NameErrorType.TOO_LONG;
        } catch (UnsupportedEncodingException ex) {
            return NameErrorType.ILLEGAL_CHAR;
        }

        if (!isValidName(name))
            return NameErrorType.ILLEGAL_CHAR;
        else if (getList(name) == null) {
            // Display names are checked as well, since setShowName2 can give a list a shown name
            // that differs from its key; radio lists are skipped.
            for (MusicList l : lists) {
                if (l.getType() == ListType.LIST_RADIO)
                    continue;
                if (l.getShowName().equals(name))
                    return NameErrorType.EXISTS_NAME;
            }
            for (String s : reservedNames) {
                if (name.equals(s))
                    return NameErrorType.EXISTS_NAME;
            }
            return NameErrorType.OK;
        }
        return NameErrorType.EXISTS_NAME;
    }
	/**
	 * Renames only user-created lists. The new name must pass validateListName, and the list's
	 * name, shown name and key in the set all change together. Observers are told, the cloud
	 * manager is given the list, and the list is saved with the current owner.
	 */
	public boolean changeListName2(final String oldName, final String newName) {
		if (!ready || TextUtils.isEmpty(oldName)
				|| TextUtils.isEmpty(newName)) {
			LogMgr.e("ListMgrImpl", "changeListName: check error ");
			return false;
		}
		MusicListInner l = lists.getByName(oldName);
		if (l != null && ListType.LIST_USER_CREATE == l.getType()) {
			LogMgr.i("ListMgrImpl", "changeListName(start):" + oldName
						+ "," + newName);
			if (validateListName(newName) != NameErrorType.OK) {
				LogMgr.e("ListMgrImpl", "changeListName(error):"
						+ oldName + "," + newName);
				return false;
			}
			MusicListInner nameExist = lists.getByName(newName);
			if (l != null
					&& nameExist == null) {
				l.setName(newName);
				l.setShowName(newName);
				lists.rename(oldName, newName);
				LogMgr.i("ListMgrImpl",
						"changeListName(ok):" + newName);
				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST,
						new MessageManager.Caller() {
							public void call() {
								((IListObserver) ob)
										.IListObserver_changeName(oldName, newName);
							}
						});
				CloudMgrImpl.getInstance().onListChanged(l);					
	            l.save(userId, userName);
				return true;
			} else if (nameExist != null) {
				LogMgr.e("ListMgrImpl",
						"changeListName(error):name exist");
			}
			
		} else {
			LogMgr.e("ListMgrImpl", "changeListName: check error " + oldName);
		}
		return false;
	}
	/**
	 * Deletes the list's song rows and then its list row in one transaction, under the
	 * DataBaseManager lock. Returns true only when both statements ran; an id of 0, a closed
	 * database, an SQLException or any other exception gives false.
	 */
	private boolean deleteListFromDatabase2(MusicListInner l) {
		try {
			if (l.getId() != 0) {
				SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
				if (db.isOpen()) {
					DataBaseManager.getInstance().lock(
							"ListMgrImpl.deleteListFromDatabase");
					try {
						// Leaving the transaction without setTransactionSuccessful rolls it back,
						// so after a failed statement neither delete is kept.
						db.beginTransaction();
						db.execSQL("DELETE FROM kwhd_music WHERE listid = "
								+ Long.toString(l.getId()));
						db.execSQL("DELETE FROM kwhd_list WHERE id = "
								+ Long.toString(l.getId()));
						db.setTransactionSuccessful();
						return true;
					} catch (SQLException e) {
						e.printStackTrace();
						LogMgr.e("ListMgrImpl",
								"deleteListFromDatabase(error):" + l.getName()
										+ "," + e.getMessage());
					} finally {
						try {
							db.endTransaction();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						LogMgr.i("ListMgrImpl",
								"deleteListFromDatabase finally " + l.getName());
						// The unlock sits in finally, so it also runs after the return true above,
						// after an SQLException and when the transaction could not begin.
						DataBaseManager.getInstance().unlock();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogMgr.e("ListMgrImpl", "deleteListFromDatabase error " + l.getName());
		}
		return false;
	}

	@Override
	public boolean deleteList2(String listName) {
		if (!ready || TextUtils.isEmpty(listName))
			return false;

		LogMgr.i("ListMgrImpl", "deleteList(start):" + listName);

		final MusicListInner l = lists.getByName(listName);
		if (l != null) {
			lists.removeByName(listName);
			deleteListFromDatabase2(l);
			backupForDelete(l);
			LogMgr.i("ListMgrImpl", "deleteList(ok):" + listName);
			MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller() {
				public void call() {
					((IListObserver) ob)
							.IListObserver_deleteList(l.getName());
				}
			});
			return true;
		} else {
			LogMgr.e("ListMgrImpl", "deleteList(error):list nonexistent" + listName);
		}
		return false;
	}

	/**
	 * Unique types are refused; a type with no lists counts as done and returns true. The lists
	 * are fetched before removal so that their rows, backups and names can still be handled
	 * afterwards, with one deleteList callback per list.
	 */
	public boolean deleteListsByType(ListType type) {
		if (!ready || ListType.UNIQUE_TYPES.contains(type))
			return false;
		LogMgr.i("ListMgrImpl", "deleteList(start):" + type.getName());
		final Collection<MusicListInner> list = lists.getListsByType(type);
		if (list == null || list.isEmpty())
			return true;
		lists.removeByType(type);

		for (MusicListInner l: list) {
			deleteListFromDatabase2(l);
			backupForDelete(l);
		}
		LogMgr.i("ListMgrImpl", "deleteList(ok):" + list.size());
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller() {
			public void call() {
				for (MusicListInner l : list) ((IListObserver) ob).IListObserver_deleteList(l.getName());
			}
		});
		return list.size() > 0;
	}

	@Override
	public boolean deleteMusic2(String listName, Music s) {

		ArrayList<Music> list = new ArrayList<Music>(1);
		list.add(s);
		return deleteMusics(listName, list);
	}

	@Override
	public int removeMusic(String listName,
			final Music s) {
		ArrayList<Music> list = new ArrayList<Music>(1);
		list.add(s);
		return removeMusics(listName, list);
	}
	@Override
	public boolean deleteMusics(String listName,
			final List list) {
		if (!ready || TextUtils.isEmpty(listName) || list == null
				|| list.isEmpty()) {
			return false;
		}
		LogMgr.i("ListMgrImpl", "deleteMusic(start):" + listName
				+ ",music num" + String.valueOf(list.size()));
		MusicListInner l = lists.getByName(listName);
		if (l != null) {
			if (list.size() == 1) {
				l.removeMusic((Music) list.get(0));
			} else {
				l.removeMusics((Collection) list);
			}
			LogMgr.i("ListMgrImpl", "deleteMusic(ok):"
						+ listName);
			final String name = listName;
			MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller() {
				public void call() {
					((IListObserver) ob)
						.IListObserver_updateMusic(name, list, null);
				}
			});
			CloudMgrImpl.getInstance().onListChanged(l);
			// Changes to the list named local.all also send a media update broadcast.
			if (listName.equals("local.all")) {
				LogMgr.w("发送媒体库广播", "deleteMusic with musics");
				KwCarPlay.sendMediaUpdateBroadcast(App.getInstance(),DirUtils.getDirectory(2));		
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean deleteMusicAt(String listName, int index) {
		if (!ready || TextUtils.isEmpty(listName))
			return false;

		LogMgr.i("ListMgrImpl", "deleteMusic(start):" + listName
					+ "," + index);
		return deleteMusicRange(listName, index, 1);
	}

	@Override
	public boolean deleteMusicRange(String listName, int from, int length) {
		if (!ready || TextUtils.isEmpty(listName) || from < 0
				|| length <= 0) {
			return false;
		}
		MusicListInner l = lists.getByName(listName);
		if (l == null) {
			LogMgr.e("ListMgrImpl", "deleteMusic(error):list nonexistend");
		} else {
			final String name = listName;
			final List list = l.getRange(from, from + length);
			if (l.deleteRange(from, length)) {
				LogMgr.i("ListMgrImpl", "deleteMusic(ok)");
				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller() {
					public void call() {
						((IListObserver) ob).IListObserver_updateMusic(name, list, null);
					}
				});
				CloudMgrImpl.getInstance().onListChanged(l);
				if (listName.equals("local.all")) {
					LogMgr.w("发送媒体库广播", "deleteMusic start count");
					KwCarPlay.sendMediaUpdateBroadcast(App.getInstance(),DirUtils.getDirectory(2));
				}
				return true;
			} else {
				LogMgr.e("ListMgrImpl", "deleteMusic(error):remove error");
				LogMgr.e("ListMgrImpl", "deleteMusic(error):list nonexistend");
			}

		}
		return false;
	}

	@Override
	public boolean deleteMusicsByPositions(
			String listName, Collection positions) {
		if (!ready || TextUtils.isEmpty(listName) || positions == null
				|| positions.isEmpty()) {
			return false;
		}

		final MusicListInner l = lists.getByName(listName);
		if (l != null) {
			LogMgr.i("ListMgrImpl", "deleteMusic(start):" + listName
						+ ",position num" + positions.size());
			final List list = new ArrayList();
			for (Iterator iterator = positions.iterator(); iterator.hasNext();) {
				Integer p = (Integer) iterator.next();
				Music j = (Music) l.get(p.intValue());
				if (j != null)
					list.add(j);
			}

			l.removePositions(positions);

			LogMgr.i("ListMgrImpl", "deleteMusic(ok):" + listName
					+ ",delete num" + String.valueOf(list.size()));
			final String name = listName;
			MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller() {
				public void call() {
					((IListObserver) ob)
							.IListObserver_updateMusic(name, list, null);
				}
			});
			CloudMgrImpl.getInstance().onListChanged(l);
			if (listName.equals("local.all")) {
				LogMgr.w("发送媒体库广播", "deleteMusic with position");
				KwCarPlay.sendMediaUpdateBroadcast(App.getInstance(),DirUtils.getDirectory(2));		
			}
			return true;
		}
		return false;
	}

	@Override
	public int insertMusics(final String listName, List list) {
		if (!ready || TextUtils.isEmpty(listName) || list == null) {
			return -1;
		}
		if (list.isEmpty()) {
			LogMgr.e("ListMgrImpl", "insertMusic(error):empty");
			return -1;
		}
		
		LogMgr.i("ListMgrImpl", "insertMusic(start):" + listName
				+ "," + list.size());

		MusicListInner l = lists.getByName(listName);
		if (l == null) {
			LogMgr.e("ListMgrImpl",
					"insertMusic(error):list nonexistend");
			return -1;
		}
		if (l.size() + list.size() > l.getType().getMaxSize()) {
			MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller() {
				public void call() {
					((IListObserver) ob).IListObserver_insertOverflow(listName);
				}
			});
			LogMgr.w("ListMgrImpl", "insertMusic: insertOverflow " + listName);
			return -2;
		}
		// Only copies of valid songs are added; the caller's objects are not put in the list.
		ArrayList al = copyMusics(list);
		final List list_delete = new ArrayList();
		for (Iterator<Music> iterator = al.iterator(); iterator.hasNext();) {
			Music j = (Music) iterator.next();
			int index = 0;
			// 移除列表中已有的相同歌曲，并记下被移除的歌曲
			while ((index = l.indexOf(j, index)) != -1) {
				list_delete.add(l.get(index));
				l.removeAt(index);
			}

		}
        // Online keys are compared by the hash of their lower-case form, so keys that differ only
        // in case count as the same song.
        HashSet<Integer> onlineNames = new HashSet<Integer>();
        for (Music j: l) {
            if (j.onlineKey != null)
                onlineNames.add(j.onlineKey.toLowerCase().hashCode());
        }

         // Walking backwards lets al.remove(i) drop an item without skipping the one after it.
         for (int i = al.size() - 1; i >= 0; --i) {
            Music m = (Music) al.get(i);
            if (m.isOnline()) {
                if (-1 != l.indexOf(m)) {
                    al.remove(i);
                } else if (m.onlineKey != null && onlineNames.contains(m.onlineKey.toLowerCase().hashCode())) {
                	   al.remove(i);
                }
            }
        }
		if (al.isEmpty())
			return -1;

		// The size before appending is the index where the first new song lands.
		int pos = l.size();
		l.addMusics(al);
		final List list2 = al;
		LogMgr.i("ListMgrImpl", "insertMusic(ok):insert num"
			+ list2.size() + ",delete num" + list_delete.size());

		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller() {
			public void call() {
				((IListObserver) ob).IListObserver_updateMusic(listName,
						list_delete, list2);
			}
		});
		CloudMgrImpl.getInstance().onListChanged(l);
		if (listName.equals("local.all")) {
			LogMgr.w("发送媒体库广播", "insertMusic no position");
			KwCarPlay.sendMediaUpdateBroadcast(App.getInstance(),DirUtils.getDirectory(2));
		}
		return pos;
	}

	@Override
	public int insertMusicsAt(final String listName, List list,
			int index) {
		if (!ready || TextUtils.isEmpty(listName) || list == null
				|| index < 0)
			return -1;

		MusicListInner l = lists.getByName(listName);
		if (l != null && index <= l.size()) {
			if (list.isEmpty())
				return -1;
			if (l.size() + list.size() > l.getType().getMaxSize()) {
				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller() {
					public void call() {
						((IListObserver) ob)
								.IListObserver_insertOverflow(listName);
					}
				});
				LogMgr.w("ListMgrImpl", "insertMusic: insertOverflow " + listName);
				return -2;
			}
			LogMgr.i("ListMgrImpl", "insertMusic(start):" + listName
						+ "," + list.size() + index);
			ArrayList al = copyMusics(list);
            for (int i = al.size() - 1; i >= 0; --i) {
                if (-1 != l.indexOf((Music) al.get(i)))
                   al.remove(i);
             }
			LogMgr.i("ListMgrImpl", "insertMusic(ok):insert num " + al.size());
            l.insertMusics(index, al);

			final List list2 = al;
			MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller() {
				public void call() {
					((IListObserver) ob).IListObserver_updateMusic(
							listName, null, list2);
				}
			});
			CloudMgrImpl.getInstance().onListChanged(l);
			if (listName.equals("local.all")) {
				LogMgr.w("发送媒体库广播", "insertMusic with position");
				KwCarPlay.sendMediaUpdateBroadcast(App.getInstance(),DirUtils.getDirectory(2));
			}
			return index;
		}
		return -1;
	}

	@Override
	public int insertMusic2(String listName, Music s) {
		if (s == null) {
			LogMgr.e("ListMgrImpl", "insertMusic: null");
			return -1;
		}
		LogMgr.i("ListMgrImpl", "insertMusic(start):one music,"
				+ listName + "," + s.name);
		ArrayList<Music> list = new ArrayList<Music>(1);
		list.add(s);

		return insertMusics(listName, list);
	}

    @Override
    public int insertMusicAt(String listName, Music s, int index) {
        if (s == null || index < 0) {
            LogMgr.e("ListMgrImpl", "insertMusic: null");
            return -1;
        }
        LogMgr.i("ListMgrImpl", "insertMusic(start):one music," + listName + "," + s.name);
        ArrayList<Music> list = new ArrayList<Music>(1);
        list.add(s);

        return insertMusicsAt(listName, list, index);
    }
	@Override
	public int removeMusics(String listName, List list) {
		if (!ready || TextUtils.isEmpty(listName) || list == null
				|| list.isEmpty()) {
			return 0;
		}
		MusicListInner l = lists.getByName(listName);
		if (l != null) {
			final List list2 = new ArrayList(list.size());
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Music j = (Music) iterator.next();
				int i = 0;
				// i advances past each match because nothing is removed during this scan.
				while ((i = l.indexOf(j, i)) >= 0) {
					list2.add(l.get(i));
					i++;
				}
			}

			if (!list2.isEmpty()) {
				if (deleteMusics(listName, list2))
					return list2.size();
			}
		}
		return 0;
	}

	// 只复制可加入的歌曲，副本清掉库 id 并记下加入时间
	ArrayList copyMusics(List list) {
		if (list == null || list.isEmpty())
			return null;
		ArrayList<Music> al = new ArrayList<Music>(list.size());
		for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
			Music j = (Music) iterator.next();
			if (j.isValid()) {
				j = j.copy();
				j.setDbId(0);
				j.createTime = new KwDate();
				al.add(j);
			} 
		}
		return al;
	}

	@Override
	public boolean clearList(String listName) {
		if (!ready || TextUtils.isEmpty(listName))
			return false;

		LogMgr.i("ListMgrImpl", "deleteMusic(start):" + listName);
		MusicListInner l = lists.getByName(listName);
		if (l != null && l.size() > 0)
			return deleteMusicRange(listName, 0, l.size());
		LogMgr.e("ListMgrImpl", "deleteMusic(error):nonexistent " + listName);
		return false;
	}

	@Override
	public boolean setShowName2(final String listName, String showName) {
		if (!ready || TextUtils.isEmpty(listName)
                || TextUtils.isEmpty(showName))
			return false;

		LogMgr.i("ListMgrImpl", "setShowName(start):" + listName
				+ "," + showName);
		MusicListInner l = lists.getByName(listName);
		if (l != null && l.getType() != cn.zenrevik.base.bean.ListType.LIST_DEFAULT &&
				l.getType() != cn.zenrevik.base.bean.ListType.LIST_PC_DEFAULT &&
				l.getType() != cn.zenrevik.base.bean.ListType.LIST_MY_FAVORITE &&
				l.getType() != cn.zenrevik.base.bean.ListType.LIST_RECENTLY_PLAY) {
			l.setShowName(showName);
			MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller() {
				public void call() {
					((IListObserver) ob).IListObserver_changeName(listName, listName);
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public void initialize() {
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_APP, appObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERINFO, userInfoObserver);

		LogMgr.i("ListMgrImpl", "init");
		
		// uid 0 matches the id ListMergeRunner uses for a logged-out user, so this first load is
		// kept when nobody is logged in.
		loadLists(0);
		
        refreshTimer = new KwTimer(new Runnable() {
            @Override
            public void run() {
                updateAllLists(false);
            }
        });
        refreshTimer.start(10000);

		ModMgr.getCloudMgr();
	}

    private KwTimer refreshTimer;

	@Override
	public void release() {
		LogMgr.i("ListMgrImpl", "release");
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_APP, appObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERINFO, userInfoObserver);
	}

	@Override
	public boolean isReady() {
		return ready;
	}
	@Override
	public boolean isLoading() {
		return loading;
	}

	@Override
	public List getAllLists() {
		if (!ready) {
			return null;
		}
		List list = new ArrayList();
		for (Iterator iterator = syncedListTypes.iterator(); iterator.hasNext();) {
            cn.zenrevik.base.bean.ListType type = (ListType) iterator.next();
			for (Iterator iterator1 = lists.iterator(); iterator1.hasNext();) {
				MusicList l = (MusicList) iterator1.next();
				if (l.getType() == type) {
					list.add(l);
					if (ListType.UNIQUE_TYPES.contains(type))
						break;
				}
			}
		}
		return list;
	}

    @Override
    public boolean sortMusic2(final String listName, Comparator comparator) {
		if (!ready || listName == null || comparator == null) {
			return false;
		}

		LogMgr.i("ListMgrImpl", "sortMusic(start):" + listName);

		MusicListInner list = (MusicListInner) getList(listName);
		if (list == null) {
			LogMgr.e("ListMgrImpl", "sortMusic(error):nonexistent" + listName);
			return false;
		}

		list.sortMusics(comparator);
		LogMgr.i("ListMgrImpl", "sortMusic(ok):" + listName);
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_LIST, new MessageManager.Caller() {
			public void call() {
				((IListObserver) ob).IListObserver_updateMusic(listName, null, null);
			}
		});
		return true;
	}

	// 依次尝试 name、name1、name2……，试满后改用随机数后缀
	public String getUniqueName(String name) {
		int idx = 1;
		String newName = name;
		while (containsName(newName) && idx < 10000) {
			newName = sanitizeName(name + idx);
			++idx;
		}
		if (idx >= 10000) {
			do {
				newName = name + (int) (Math.random() * 10000.0) + (int) (Math.random() * 10000.0);
			} while (containsName(newName));
		}
		return newName;
	}

	/**
	 * Iterates every held list and is not gated on ready.
	 */
	public Iterator getListIterator() {
		return lists.iterator();
	}
}
