/*
 * Runs the app's long-lived background service and keeps, in static state, the binding from the
 * rest of the app to it. bindAndStart starts and binds the service. When the binding connects,
 * KwServiceConnection calls initHandlers, which creates the "play" and "download" message threads
 * and the proxies that post work onto them. Before a connection exists, getPlayProxy and
 * getDownloadProxy trigger a bind and hand out a proxy built with a null handler. connectStatus
 * tracks the binding across binds, unexpected disconnects and service destruction. It decides
 * whether to rebind and whether observers are sent onSystemResume or onSystemQuit.
 */
package cn.zenrevik.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import java.lang.reflect.Method;

import cn.zenrevik.base.config.basic.PrefsUtils;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwExceptionHandler;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.ThreadMessageHandler;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IAppObserver;
import cn.zenrevik.core.observers.ext.AppObserver;
import cn.zenrevik.kwmusiccap.App;
import cn.zenrevik.kwmusiccap.KwCarPlay;
import cn.zenrevik.p2p.JNIP2P;
import cn.zenrevik.service.downloader.DownloadEngine;
import cn.zenrevik.service.kwplayer.PlayManager;

public class MainService extends Service {

	/**
	 * Set only by the static initializer below, and true only if the "p2p" native library loaded;
	 * onCreate skips all JNIP2P setup when it is false.
	 */
	static public boolean nativeLoaded = false;
	static {
		// Any Throwable, including a link error, is caught here, so a missing library leaves the
		// class usable with nativeLoaded false.
		try {
			System.loadLibrary("p2p");
			nativeLoaded = true;
			p2pNative = new JNIP2P();
		} catch (Throwable e) {
			nativeLoaded = false;
		}
	}

	/**
	 * One shared connection object, so unbindService in stopAndUnbind and the rebind in
	 * onServiceDisconnected act on the same binding that bindAndStart registered.
	 */
	static private KwServiceConnection serviceConnection = new KwServiceConnection();
	/**
	 * Goes from NO_CONNECT to BINDING or REBINDING in bindAndStart, to CONNECTED in
	 * onServiceConnected, and to DISCONNECTED or NO_CONNECT on disconnect, stop or destroy.
	 */
	static ConnectStatus connectStatus = ConnectStatus.NO_CONNECT;

	/**
	 * 绑定服务并启动服务。
	 */
	static public void bindAndStart() {
		LogMgr.i("服务", "MainService init");

		Context context = App.getInstance().getApplicationContext();
		Intent intent = new Intent(context, MainService.class);

		// On API 26 and later the service is started through startForegroundService, looked up by
		// reflection. An exception from that call is dropped and the bind below still runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				Class contextClass = Class.forName("android.content.Context");
				Method method = contextClass.getMethod("startForegroundService", new Class[] { Intent.class });
				method.invoke(context, new Object[] { intent });
			} catch (Exception e) {
			}
		} else {
			context.startService(intent);
		}

		// The status changes only if bindService accepted the request. A first bind from
		// NO_CONNECT becomes BINDING, and any other prior state, such as DISCONNECTED after
		// onDestroy, becomes REBINDING, which later makes onServiceConnected send onSystemResume.
		if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			if (connectStatus == ConnectStatus.NO_CONNECT) {
				connectStatus = ConnectStatus.BINDING;
			} else {
				connectStatus = ConnectStatus.REBINDING;
			}
		}
	}

	/**
	 * 停止服务
	 */
	static public void stopAndUnbind() {

		// Acts only while CONNECTED or REBINDING. Setting DISCONNECTED first means that if
		// onServiceDisconnected then runs, it drops to NO_CONNECT instead of restarting the
		// service.
		if (isConnected()) {

			connectStatus = ConnectStatus.DISCONNECTED;
			Context context = App.getInstance().getApplicationContext();
			App.getInstance().getApplicationContext().unbindService(serviceConnection);
			Intent intent = new Intent(context, MainService.class);
			App.getInstance().getApplicationContext().stopService(intent);
		}
	}

	/**
	 * REBINDING counts as connected here, so stopAndUnbind still unbinds during a rebind; BINDING
	 * does not.
	 */
	static public boolean isConnected() {
		return (connectStatus == ConnectStatus.CONNECTED
				|| connectStatus == ConnectStatus.REBINDING);
	}

	/**
	 * Built by initHandlers and cleared by releaseHandlers; null means there is no live play
	 * thread for callers to post to.
	 */
	private static PlayProxy playProxy = null;
	private static DownloadProxy downloadProxy = null;
	/**
	 * Each handler owns a named message thread; releaseHandlers quits it and nulls it so that
	 * initHandlers builds a fresh one.
	 */
	static ThreadMessageHandler playHandler = null;
	static ThreadMessageHandler downloadHandler = null;
	private static JNIP2P p2pNative;


	/**
	 * Attached for OBSERVER_APP in onCreate and detached in onDestroy; every callback body is
	 * empty.
	 */
	private IAppObserver appObserver = new AppObserver() {

		@Override
		public void onActive() {

		}

		@Override
		public void IAppObserver_OnBackground() {

		}

		@Override
		public void IAppObserver_OnForground() {

		}

		@Override
		public void onLowMem() {

		}

		@Override
		public void onAppUpdate() {

		}

		@Override
		public void onSystemResume() {

		}

		@Override
		public void onSystemQuit() {

		}
	};


	/**
	 * Never returns null. Without a connection it starts a bind and returns a throwaway PlayProxy
	 * with a null handler, so its posting methods report failure until onServiceConnected has run.
	 */
	public static PlayProxy getPlayProxy() {
		PlayProxy pp;
		if (playProxy == null) {
			LogMgr.d("服务", "playProxy == null,重新连接一下");
			MainService.bindAndStart();
			pp = new PlayProxy(null);
		} else {
			pp = playProxy;
		}
		return pp;
	}


	public static DownloadProxy getDownloadProxy() {
		DownloadProxy pp;
		if (downloadProxy == null) {
			LogMgr.d("服务", "downloadProxy == null,重新连接一下");
			MainService.bindAndStart();
			pp = new DownloadProxy(null);
		} else {
			pp = downloadProxy;
		}
		return pp;
	}

	/**
	 * Called from onServiceDisconnected. Each thread is quit and its proxy dropped together, so a
	 * proxy never outlives its thread.
	 */
	public static void releaseHandlers() {
		if (playHandler != null) {
			playHandler.quit();
			playHandler = null;
			// a proxy on the quit thread could post nothing; the next connect makes a new one
			playProxy = null;
		}
		if (downloadHandler != null) {
			downloadHandler.quit();
			downloadHandler = null;
			downloadProxy = null;
		}

	}

	/**
	 * Called on each onServiceConnected. Each piece is built only if it is null, so a reconnect
	 * after releaseHandlers rebuilds threads and proxies, while a repeated connect leaves them
	 * alone. Each new handler gets its own RunnerCaller so runners posted there go through its
	 * catch. PlayManager is initialised only when the play handler is new.
	 */
	static void initHandlers() {
		if (playHandler == null) {
			playHandler = new ThreadMessageHandler("play");
			MessageManager.getInstance().setRunnerCaller(playHandler.getHandler(), new RunnerCaller());
			PlayManager.getInstance().init(playHandler);
		}
		if (playProxy == null) {
			playProxy = new PlayProxy(playHandler);
		}

		if (downloadHandler == null) {
			downloadHandler = new ThreadMessageHandler("download");
			MessageManager.getInstance().setRunnerCaller(downloadHandler.getHandler(), new RunnerCaller());
			DownloadProxy.setEngine(new DownloadEngine());
		}
		if (downloadProxy == null) {
			downloadProxy = new DownloadProxy(downloadHandler);
		}
	}

	/**
	 * A partial wake lock held from onCreate to onDestroy. It is not reference counted, so the
	 * single release in onDestroy frees it.
	 */
	private PowerManager.WakeLock wakeLock;

	@Override
	public final IBinder onBind(Intent intent) {
		LogMgr.d("服务", "onBind--");
		// A plain Binder carrying no interface: the binding only keeps the service alive and
		// signals onServiceConnected, while callers use the static proxies.
		return new Binder();
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		LogMgr.d("服务", "onCreate--");
		PrefsUtils.init(this);
		// The foreground notification is posted right away, matching the startForegroundService
		// path in bindAndStart.
		ModMgr.getNotificationMgr().startForegroundNotification(this);
		try {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		} catch (Exception e) {
			wakeLock = null;
		}
		KwCarPlay.init(this);

		if (nativeLoaded) {
			JNIP2P.init();
			JNIP2P.enableNetwork(NetworkStateUtil.isAvaliable());
			JNIP2P.SetCachePath(DirUtils.getDirectory(1) + "p2pcache");
			// A uid that fails to parse as a long falls back to 0, e.g. "abc" gives 0.
			long uid;
			try {
				uid = Long.parseLong(App.getAppUid());
			} catch (Exception e) {
				uid = 0;
			}
			JNIP2P.SetUID(uid);
			JNIP2P.SetInstallSource(App.INSTALL_SOURCE);
			JNIP2P.SetVersion(App.VERSION_NAME);
		}
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_APP, appObserver);
	}


	@Override
	public final void onDestroy() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_APP, appObserver);
		stopForeground(true);
		ModMgr.getNotificationMgr().cancelAllNotifications();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		// When the app is exiting, the status resets to NO_CONNECT and a cache directory is
		// deleted. Otherwise the service is marked DISCONNECTED and bound again, so the next
		// connection comes in as REBINDING.
		if (App.isExiting()) {
			connectStatus = ConnectStatus.NO_CONNECT;
			KwFileUtils.deleteFile(DirUtils.getDirectory(14));
		} else {
			connectStatus = ConnectStatus.DISCONNECTED;
			MainService.bindAndStart();
		}
		KwCarPlay.release(this);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogMgr.i("服务", "onStartCommand");
		// START_STICKY asks the system to recreate the service after it has been killed.
		return Service.START_STICKY;
	}

	@Override
	public final void onLowMemory() {
		// The flag is set before observers are notified asynchronously, then a collection is
		// requested.
		KwExceptionHandler.lowMemory = true;
		MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
			public void call() {
				ob.onLowMem();
			}
		});
		super.onLowMemory();
		System.gc();
	}

	private static class KwServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogMgr.i("服务", "onServiceConnected");
			initHandlers();
			// Only a connection reached from REBINDING sends onSystemResume; a first bind simply
			// becomes CONNECTED.
			if (connectStatus == ConnectStatus.REBINDING) {
				connectStatus = ConnectStatus.CONNECTED;
				MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP,
						new MessageManager.Caller<IAppObserver>() {
							@Override
							public void call() {
								ob.onSystemResume();
							}
						});
			} else {
				connectStatus = ConnectStatus.CONNECTED;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			releaseHandlers();
			LogMgr.i("服务", "Disconnected and restart");
			// An unexpected loss, where the status is not DISCONNECTED, restarts and rebinds with
			// this same connection. That leaves the status DISCONNECTED, so the next connect
			// becomes CONNECTED without onSystemResume. A loss after stopAndUnbind drops to
			// NO_CONNECT. Observers get onSystemQuit either way.
			if (connectStatus != ConnectStatus.DISCONNECTED) {
				connectStatus = ConnectStatus.DISCONNECTED;
				Context context = App.getInstance().getApplicationContext();
				Intent intent = new Intent(context, MainService.class);
				context.startService(intent);
				context.bindService(intent, this, Context.BIND_AUTO_CREATE);

			} else {
				connectStatus = ConnectStatus.NO_CONNECT;
			}

			MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP,
					new MessageManager.Caller<IAppObserver>() {
						@Override
						public void call() {
							ob.onSystemQuit();
						}
					});
		}
	}

	enum ConnectStatus {
		NO_CONNECT, BINDING, REBINDING, CONNECTED, DISCONNECTED
	}

	/**
	 * Installed per handler by initHandlers, so every runner posted to the play or download thread
	 * runs inside this catch.
	 */
	static private class RunnerCaller extends MessageManager.Caller<MessageManager.Runner> {
		@Override
		public void call() {
			try {
				// A throwing runner (ob) is logged here and does not propagate out of call.
				ob.call();
			} catch (Throwable e) {
				LogMgr.i("util", "RunnerCaller caller error");
			}
		}
	}
}
