/*
 * Tracks a logged-in user's VIP download allowance and keeps it in step with a remote server. It
 * gates downloads by quality, and it counts each finished download while listening for download
 * events. When enough downloads pile up, an hour has passed, or the remaining count hits zero, it
 * syncs on a network thread. The sync snapshots the local counters, fetches a CRLF-separated
 * key=value reply, and merges it into the shared VipInfo held by the user-info manager. It then
 * tells VIP observers asynchronously. The syncing flag keeps a second sync from starting until the
 * first has been handled.
 */
package cn.zenrevik.mod.vip;

import android.text.TextUtils;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.crypt.SecurityCoder;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IDownloadMgrObserver;
import cn.zenrevik.core.observers.IVipObserver;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.mod.userinfo.IUserInfoMgr;
import cn.zenrevik.service.DownloadProxy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VipMgrImpl implements IDownloadMgrObserver, IVipMgr {
	/**
	 * Set by syncBalance before a request and cleared once the reply is handled or the URL is
	 * rejected, so overlapping sync calls return false instead of sending a second request.
	 */
	private boolean syncing = false;
	public VipMgrImpl() {
		// Registration happens on construction so finished downloads are counted;
		// unregisterObserver is the matching detach.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_DOWNLOAD, this);
	}

	/**
	 * Returns 1 when the download is allowed, including when the VIP switch is off or there is no
	 * user-info manager. Otherwise it returns a negative code, checked in this order: -1 no VIP
	 * info or logged out, -5 lossless without VIP type 2, -2, -3, then -4 when no download count
	 * remains.
	 */
	@Override
	public int checkDownloadQuality(DownloadProxy.Quality quality) {
		// 如果vip功能没有开启
		IUserInfoMgr userinfoMgr = ModMgr.getUserInfoMgr();
		if (!ConfMgr.getBoolValue("vip", "vip_on", false)
				|| null == userinfoMgr) {
			return 1;
		}
		VipInfo vipInfo = userinfoMgr.getVipInfo();
		//未同步vip信息，或者游客用户
		if (null == vipInfo
				|| userinfoMgr.getLoginState() == UserInfo.STATE_LOGOUT) { 
			return -1;
		//ape歌曲不是ape用户
		} else if (quality == DownloadProxy.Quality.Q_LOSSLESS
				&& vipInfo.getVipType() != 2) {
			return -5;
		} else if (vipInfo.getVipType() == -1
				|| (vipInfo.getVipType() == 0 && vipInfo
						.getVipExpire() > 15000)) {
			// Type -1 always gives -2, and so does type 0 with an expire value above 15000. For
			// example, type 0 with expire 20000 gives -2, while type 0 with expire 100 falls
			// through to -3.
			return -2;
		//包月到期用户
		} else if (vipInfo.getVipType() >= 0 && vipInfo.getVipExpire() > 0) {
			// Any type of 0 or above with a positive expire ends here. With expire 0 the check
			// moves on to the download count, so type 1, expire 0 and a count of 0 gives -4.
			return -3;
		//剩余数量为0
		} else if (vipInfo.getDcCnt() <= 0) {
			return -4;
		}

		return 1;
	}
	@Override
	public void onVipInfoChanged() {
	}
	/* ********************************vip同步部分***********************/
	private Map parseResultMap(String return_info){
		if(TextUtils.isEmpty(return_info)){
			return Collections.EMPTY_MAP;
		}
		String[] entries = return_info.split("\r\n");
		Map resultMap = new HashMap();
	    if (entries != null) {
	      for (String entry : entries) {
	        int idx = entry.indexOf("=");
	        if (idx > -1)
	          resultMap.put(entry.substring(0, idx), entry.substring(idx + 1, entry.length()));
	      }
	    }

		return resultMap;
	}
	/**
	 * Any parse failure is logged and read as 0, so a missing or malformed server field becomes 0
	 * instead of throwing.
	 */
	private int parseIntSafe(String str) {
		int in = 0;
		try {
			in = Integer.parseInt(str);
		} catch (Exception ex) {
			LogMgr.logException("VipMgrImpl", ex);
		}
		return in;
	}

	/**
	 * The old counters are the local values captured just before the request. Downloads that
	 * finish while the request is in flight are kept as a delta, not lost. Returns true only when
	 * the reply parses and its result field is an empty string.
	 */
	private boolean updateUserVipInfo(HttpResult httpResult,int oldcanuseCnt,int oldunfreezeCnt,int oldfreezeCnt,IUserInfoMgr userInfoMgr) {
		if(userInfoMgr == null){
			LogMgr.logError("VipMgrImpl", "userInfoMgr is null|handleSyncResult");
			return false;
		}
		boolean bSyncSuccess = true;
		if (null == httpResult || !httpResult.isOk() || null == httpResult.getDataString()) {
			bSyncSuccess = false;
			LogMgr.logError("VipMgrImpl", "同步发生错误");
		} else {
			Map resultMap = parseResultMap(httpResult.getDataString());
			if (null == resultMap
					|| null == resultMap.get("result")) {
				bSyncSuccess = false;
				LogMgr.logError("VipMgrImpl", "同步发生错误，gen resultMap fail");	
			} else {
				String result = (String) resultMap.get("result");
				// result为空串表示同步成功
				if (result.equals("")) {
					String vip_info_str = (String) resultMap.get("vip_info");
					String vip_type_str = (String) resultMap.get("vip_type");
					String vip_expire_str = (String) resultMap.get("vip_expire");
					String next_avail_date_str = (String) resultMap
							.get("next_avail_date");
					String dc_info_str = (String) resultMap.get("dcinfo");

					// 当前已有的数据
					VipInfo vipInfo = userInfoMgr.getVipInfo();
					
					int curCnt = vipInfo.getCanUseCnt();
					int unfreezedCnt = vipInfo.getUnfreezedCnt();
					int freezedCnt = vipInfo.getFreezedCnt();

					// 增量更新
					int deltaCanUseCnt = curCnt - oldcanuseCnt;
					int deltaUnFreezedCnt = unfreezedCnt - oldunfreezeCnt;
					int deltaFreezedCnt = freezedCnt - oldfreezeCnt;

					vipInfo.setCanUseCnt(deltaCanUseCnt);
					vipInfo.setUnfreezedCnt(deltaUnFreezedCnt);
					vipInfo.setFreezedCnt(deltaFreezedCnt);

					// 从服务器同步过来的数据
					if (!TextUtils.isEmpty(vip_info_str)) {
						String vip_info_unscrt = SecurityCoder.decrypt(vip_info_str, "");
						int nlevel = vip_info_unscrt.indexOf(" ");
						// Only the text before the first space is parsed as the level.
						vip_info_unscrt = vip_info_unscrt.substring(0, nlevel);
						vipInfo.setVipLevel(parseIntSafe(vip_info_unscrt));
					}
					if (!TextUtils.isEmpty(vip_type_str)) {
						String vip_type_unsrt = SecurityCoder.decrypt(vip_type_str, "");
						vipInfo.setVipType(parseIntSafe(vip_type_unsrt));
					}
					if (!TextUtils.isEmpty(vip_expire_str)) {
						String vip_expire_unsrt = SecurityCoder.decrypt(vip_expire_str, "");
						vipInfo.setVipExpire(parseIntSafe(vip_expire_unsrt));
					}
					if (!TextUtils.isEmpty(next_avail_date_str)) {
						vipInfo.setNextAvailDate(SecurityCoder.decrypt(next_avail_date_str, ""));
					}

					if (!TextUtils.isEmpty(dc_info_str)) {
						String[] dc_info_unscrt = SecurityCoder.decrypt(dc_info_str, "")
								.split(";");
						if (dc_info_unscrt.length >= 3) {
							// Each of the three parts has a leading prefix the length of "mkv-"
							// cut off before parsing. Fewer than three parts leaves the remaining
							// counts untouched.
							int remoteCurCnt = parseIntSafe(dc_info_unscrt[0].substring("mkv-".length(),dc_info_unscrt[0].length()));
							int remoteUnFreezedCnt = parseIntSafe(dc_info_unscrt[1].substring("mkv-".length(),dc_info_unscrt[1].length()));
							int remoteFreezedCnt = parseIntSafe(dc_info_unscrt[2].substring("mkv-".length(),dc_info_unscrt[2].length()));
							
							// 减去增加的内容
							vipInfo.setDcCnt(remoteCurCnt - deltaCanUseCnt);
							vipInfo.setDcUnfreezedCnt(remoteUnFreezedCnt - deltaUnFreezedCnt);
							vipInfo.setDcFreezedCnt(remoteFreezedCnt - deltaFreezedCnt);
						}
					}

					//同步时间戳更新
					vipInfo.setLastSyncTime(System.currentTimeMillis() / 1000L);					
					userInfoMgr.setVipInfo(vipInfo);
				} else {
					bSyncSuccess = false;
					LogMgr.logError("VipMgrImpl", "同步发生错误，result fail");				
				}
			}	
		}
		// Every path through the null-manager check clears the flag here, so syncBalance must call
		// this exactly once per request it sends.
		syncing=false;
		return bSyncSuccess;
	}

	/**
	 * Runs the HTTP request synchronously on the calling thread with a 30-second session timeout.
	 * It is expected to be called from a background job, as the download listener does. Returns
	 * true and notifies observers only when the reply merged successfully.
	 */
	public boolean syncBalance(IUserInfoMgr userInfoMgr) {
		if(userInfoMgr == null){
			LogMgr.logInfo("VipMgrImpl","userInfoMgr is null|syncBalance");
			return false;
		}
		if(syncing){
			LogMgr.logInfo("VipMgrImpl","sync fail cuz last sync not finish");
			return false;
		}
		syncing=true;
		VipInfo vipInfo = userInfoMgr.getVipInfo();
		String url = buildSyncUrl(userInfoMgr);
		if (null != url && url.startsWith("http")) {
			boolean bSyncRet=true;
			/***** 更新数据 *****/
			HttpSession hs = new HttpSession(30000L);
			// Counters are captured before the request so updateUserVipInfo can tell how many
			// downloads finished while waiting for the reply.
			int canuseCnt=vipInfo.getCanUseCnt();
			int unfreezedCnt=vipInfo.getUnfreezedCnt();
			int freezedCnt=vipInfo.getFreezedCnt();
			HttpResult hr = hs.get(url);
			bSyncRet=updateUserVipInfo(hr,canuseCnt,unfreezedCnt,freezedCnt,userInfoMgr);
			LogMgr.logInfo("VipMgrImpl","after sync:"+vipInfo.getNextAvailDate() + "," + vipInfo.getVipType() + "," + vipInfo.getDcCnt() + "," + vipInfo.getDcUnfreezedCnt()+ "," + vipInfo.getDcFreezedCnt() + "," + vipInfo.getDcTotalCnt()+ ","+  vipInfo.getLastSyncTime()); 
			// Observers are notified asynchronously through the message manager, so they never run
			// on this network thread.
			if(bSyncRet){
				/***** 通知外部 vip信息发生变化 *****/
				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
					@Override
					public void call() {
						ob.onVipInfoChanged();
					}
				});
				return true;
			}
			return false;
		} else {
			LogMgr.logError("VipMgrImpl", "SyncUrl is not correct,url:" + url);
			syncing=false;
			return false;
		}
	}

	/**
	 * Returns null when user or VIP data is missing, the uid is 0, or there is no session.
	 * syncBalance treats that as a bad URL and clears the syncing flag.
	 */
	private String buildSyncUrl(IUserInfoMgr userInfoMgr) {
		if(userInfoMgr == null){
			LogMgr.logError("VipMgrImpl", "userInfoMgr is null|buildSyncUrl");
			return null;
		}
		int canuse, unfreeze, freeze;
		String mkv = null;
		UserInfo user =userInfoMgr.getUserInfo();
		VipInfo vip = userInfoMgr.getVipInfo();
		
		//vip数据未下来暂不同步
		if (null == user || null == vip) {
			return null;
		}
		
		//用户信息不全，无法同步
		if (user.getUid() == 0 || null == user.getSessionId()) {
			return null;
		}

		canuse = vip.getCanUseCnt();
		unfreeze = vip.getUnfreezedCnt();

		freeze = vip.getFreezedCnt();

		StringBuilder sb = new StringBuilder();
		sb.append("").append(canuse).append("").append(unfreeze);
		sb.append(";mkv-").append(freeze);

		// The local counters are sent encrypted in the query, which lets the server see what was
		// used since the last sync.
		mkv = SecurityCoder.encrypt(sb.toString(), "");

		sb.delete(0, sb.length());

		sb.append("http://checkdcserver.example/u.dc?type=updatedc");
		sb.append("&uid=").append(user.getUid()).append("").append(user.getSessionId());
		sb.append("").append(mkv);
		sb.append("&req_enc=utf8&res_enc=utf8");

		return sb.toString();
	}
	@Override
	public void unregisterObserver(){
		MessageManager.getInstance()
			.detachMessage(MessageID.OBSERVER_DOWNLOAD, this);	
	}
	@Override
	public void IDownloadObserver_OnListChanged(int reason) {
	}
	
	@Override
	public void IDownloadObserver_OnProgressChanged(DownloadTask task) {
	}
	
	@Override
	public void IDownloadObserver_OnStateChanged(DownloadTask task) {
		// Only transitions into Finished count. Progress and list changes are ignored.
		if(task == null || task.state != DownloadState.Finished){
			return;
		}
		IUserInfoMgr userinfoMgr = ModMgr.getUserInfoMgr();
		if (null == userinfoMgr
				|| !ConfMgr.getBoolValue("vip", "vip_on", false)) {
			return;
		}
		boolean bNeedSync=false;
		synchronized(this){
			VipInfo vipInfo = userinfoMgr.getVipInfo();
			if (null == vipInfo
					|| userinfoMgr.getLoginState() == UserInfo.STATE_LOGOUT) { 
				return;
			}
			//统计下载量
			int deadline = vipInfo.getCanUseCnt() + 1;
			int unfreezedCnt = vipInfo.getUnfreezedCnt();
			int pendingCnt = vipInfo.getPendingCnt();
			int freezedCnt = vipInfo.getFreezedCnt();
			int dcCnt = vipInfo.getDcCnt();
			if (dcCnt > 0) {
				--dcCnt;
			}
			// This is also true when the count was already 0, so every finished download at zero
			// asks for a sync.
			if (dcCnt == 0) {
				bNeedSync = true;
			}
			
			vipInfo.setCanUseCnt(deadline);
			vipInfo.setDcCnt(dcCnt);
			userinfoMgr.setVipInfo(vipInfo);
			
			long nPreTime = vipInfo.getLastSyncTime();
			long curTime = System.currentTimeMillis() / 1000L;
			
			//下载量
			deadline = deadline + unfreezedCnt
					+ pendingCnt
					+ freezedCnt;
			
			// For example, can-use 6 becomes 7, plus unfreezed 2 and pending 1, which gives 10 and
			// triggers a sync. Syncs are also triggered 3600 seconds after the last sync time.
			if (deadline >= 10
					|| curTime - nPreTime >= 3600L
					|| bNeedSync) {
				// The sync runs on the network pool. It may be refused by the syncing flag if an
				// earlier sync is still in progress.
				KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable(){
					
					@Override
					public void run() {
						syncBalance(userinfoMgr);
					}
				});
			}	
		}
	}
}
