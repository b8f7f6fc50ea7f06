/*
 * Runs the start-up splash screen. Once App reports success, it checks the launch intent, starts
 * settings, database, skin and module set-up, and either shows an ad or plays a start sound. A
 * self-requeuing runner then polls every 300 ms until set-up and the ad are done and the minimum
 * time has passed, capped at the maximum, and then hands the intent to MainActivity. The static
 * flags are shared by the ad callbacks, the observer and other activities through needWaitInit.
 */
package cn.zenrevik.kwmusiccap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import cn.zenrevik.base.db.DataBaseManager;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.permission.Permission;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.KwExceptionHandler;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.KwThreadPool.JobType;
import cn.zenrevik.base.util.ScreenInfoUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Caller;
import cn.zenrevik.core.messagemgr.MessageManager.Runner;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IAppObserver;
import cn.zenrevik.core.observers.ext.AppObserver;
import cn.zenrevik.kwmusiccap.ad.AdAudioCtrl;
import cn.zenrevik.kwmusiccap.ad.TencentAdController;
import cn.zenrevik.kwmusiccap.ad.TencentAdController.IAdCallback;
import cn.zenrevik.mod.settings.KwSettingMgr;
import cn.zenrevik.mod.skin.SkinMgr;
import cn.zenrevik.mod.vipnew.MusicChargeUtils;
import cn.zenrevik.service.MainService;

public class WelcomeActivity extends FragmentActivity {
	static String WEB_URL = "web_url";
	/**
	 * Set by the app observer, by a connected MainService or by jumpActivity; being static and
	 * volatile it outlives this activity and is read on the message queue.
	 */
	public static volatile boolean initFinished = false;
	public static volatile boolean initADFinished = false;
	/** 至少等待1.5s才会进主界面 */
	public static int WELCOME_TIME = 1500;
	/**
	 * Upper bound in ms: once elapsed time reaches 5000, the runner moves on even if set-up or the
	 * ad is pending.
	 */
	public static int MAX_WELCOME_TIME = 5000;
	public static long currentWTime;
	/**
	 * Static, so the ad is set up at most once per process even if this activity is created again.
	 */
	private static boolean initAd = false;

	/**
	 * True once the ad was skipped, failed, opened a link or was never shown, letting the runner
	 * stop waiting for initADFinished.
	 */
	public boolean adSkip = false;

	TencentAdController tac;
	static MediaPlayer startRingPlayer;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Permission.onRequestPermissionResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentWTime = System.currentTimeMillis();

		setContentView(R.layout.act_start);
		ScreenInfoUtil.init(this);
		App app = App.getInstance();
		// All intent checks and set-up run only from this callback.
		app.appOnCreate(this, new App.AppInitCallback() {

			@Override
			public void onSuccess() {
				initOnCreate();
			}
		});

		boolean ret = Permission.checkAndRequest(this, App.INIT_PERMISSIONS);
		if (false == ret) {
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestedOrientation();
	}

	public void requestedOrientation() {
		if (DeviceUtils.isVertical()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Returns true only when set-up should run here. The listed actions need a kuwo_key extra
	 * accepted by App.hasRightKey or the activity closes; finished init goes straight to
	 * MainActivity; without mounted external storage NoSDCardActivity opens instead.
	 */
	private boolean check() {
		//先判断必须条件
		DeviceUtils.regetDeviceInfo(App.getInstance());
		String action = getIntent().getAction();
		if (!TextUtils.isEmpty(action)
				&& (action.equals("cn.zenrevik.kwmusicauto.action.STARTAPP")
				|| action.equals("cn.zenrevik.kwmusicauto.action.PLAY_MUSIC")
				|| action.equals("cn.zenrevik.kwmusicauto.action.SEARCH_MUSIC")
				|| action.equals("cn.zenrevik.kwmusicauto.action.vip.PLAY_ALL_MUSIC") || action
				.equals("cn.zenrevik.kwmusicauto.action.PLAY_ALBUM"))) {
			Bundle extras = getIntent().getExtras();
			if (extras == null || !App.hasRightKey(extras.getString("kuwo_key"))) {
				finish();
				return false;
			}
		}
		// 判断是否有SD卡
		if (initFinished) {
			jumpActivity(MainActivity.class);
			return false;
		} else if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			startActivity(new Intent(this, NoSDCardActivity.class));
			finish();
			return false;
		}
		return true;
	}

	/**
	 * Database, skin and module managers start on a worker thread, which then queues module set-up
	 * and the MainService start so they follow those three.
	 */
	private void init() {
		KwSettingMgr.getInstance().load();
		setFullscreen(DeviceUtils.isFullScreen());
		App.getInstance().ReadConf();
		DeviceUtils.initUIPart(this);
		App.fetchAppUid();
		MusicChargeUtils.init(true);

		//放在异步线程执行
		KwThreadPool.runThread(JobType.IMMEDIATELY, new Runnable() {

			@Override
			public void run() {
				DataBaseManager
						.init(App.getInstance().getApplicationContext());
				SkinMgr.getInstance().init(
						App.getInstance().getApplicationContext());
				ModMgr.getInstance().init();
				// 后续步骤在消息队列中处理
				MessageManager.getInstance().asyncRun(new Runner() {
					@Override
					public void call() {
						App.initModMgr(true);
						MainService.bindAndStart();
					}
				});
				KwExceptionHandler.initAndSendLogs();
			}
		});
	}

	private void initAd() {
		if (initAd)
			return;
		initAd = true;
		// Without an ad, adSkip is set at once so the runner never waits for one.
		if (DeviceUtils.isShowWelcomeAd() && !MusicChargeUtils.isAdFree()) {
			tac = new TencentAdController(WelcomeActivity.this, new IAdCallback() {

				@Override
				public void skip4OpenUrl(String url) {
					// Stored in this activity's intent, so jumpActivity copies the URL into the
					// extras passed to MainActivity.
					WelcomeActivity.this.getIntent().putExtra(WEB_URL, url);

					AdAudioCtrl.getInstance().stopMedia();
					WELCOME_TIME = 1500;
					adSkip = true;
				}

				@Override
				public void skip() {
					AdAudioCtrl.getInstance().stopMedia();
					AdAudioCtrl.getInstance().playEvents("skip");
					WELCOME_TIME = 1500;
					adSkip = true;
				}

				@Override
				public void imgEnd(int adTime) {
					// A longer image ad raises the minimum wait: adTime 3000 keeps the splash up
					// at least 3000 ms, still under the 5000 ms cap.
					if (adTime > 1500)
						WELCOME_TIME = adTime;

					initADFinished = true;
				}

				@Override
				public void error() {
					WELCOME_TIME = 1500;
					adSkip = true;
					playStartRing();
				}
			});
			tac.start();
		} else {
			playStartRing();
			adSkip = true;
		}

	}

	AppObserver appObserver;
	MessageManager.Runner runner;

	final void initOnCreate() {
		if (check()) {
			init();
			initAd();
			MessageManager.getInstance().attachMessage(MessageID.OBSERVER_APP,
					appObserver = new AppObserver() {
						public void IAppObserver_WelcomePageDisappear() {
							LogMgr.info("WelcomeActivity",
									"IAppObserver_WelcomePageDisappear");
						}

						public void IAppObserver_InitFinished() {
							initFinished = true;
						}

						public void IAppObserver_OnUpdateDatabase() {
							ToastUtil.showDefault("数据升级中，请稍后...");
						}
					});

			MessageManager.getInstance().asyncRun(runner = new Runner() {
				@Override
				public void call() {
					if (currentWTime == 0)
						currentWTime = System.currentTimeMillis();

					long dowaitTime = System.currentTimeMillis()
							- currentWTime;
					boolean doWait = false;
					if (dowaitTime <= WELCOME_TIME) {
						doWait = true;
					}
					// Waits while the ad is neither finished nor skipped, init is unfinished, or
					// elapsed time is at most WELCOME_TIME, but never past MAX_WELCOME_TIME.
					// Example: at 1200 ms with init done and the ad skipped, doWait still holds;
					// the first check after 1500 ms moves on.
					if (((initADFinished == false && adSkip == false)
							|| (initFinished == false) || doWait)
							&& dowaitTime < MAX_WELCOME_TIME) {
						MessageManager.getInstance().asyncRun(300, runner);
						LogMgr.info("serviceinit", "服务还没初始化完成 或 广告没有播完");
						// A connected MainService counts as finished start-up for the next check.
						if (MainService.isConnected())
							initFinished = true;
					} else {
						// 等待结束，跳转到MainActivity
						MessageManager.getInstance().detachMessage(MessageID.OBSERVER_APP,
								appObserver);
						// Listeners hear that the welcome page is gone only after MainActivity has
						// been started.
						jumpActivity(MainActivity.class);

						MessageManager.getInstance().asyncNotify(MessageID.OBSERVER_APP,
								new Caller() {
									public void call() {
										((IAppObserver) ob)
												.IAppObserver_WelcomePageDisappear();
									}
								});
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Permission.onActivityResult(this, requestCode, resultCode, data);
	}

	// 跳转到MainActivity
	@SuppressWarnings("rawtypes")
	final void jumpActivity(Class actvity) {
		// Marking init finished makes needWaitInit and check pass straight through afterwards.
		initFinished = true;
		Intent intent = new Intent(this, actvity);
		intent.setData(getIntent().getData());
		intent.setAction(getIntent().getAction());
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			intent.putExtras(bundle);
		}

		startActivity(intent);
		finish();
	}

	/**
	 * 判断app是否完成初始化
	 * 
	 * @return 没有完成true 完成false
	 */
	public static boolean needWaitInit(Activity activity) {
		// True means WelcomeActivity was started because init has not finished, so the caller
		// should stop its own work.
		if (!initFinished) {
			activity.startActivity(new Intent(activity, WelcomeActivity.class));
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Permission.onActivityDestroy(this);

		if (tac != null)
			tac.onDestroy();
	}

	final void playStartRing() {
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// No sound in silent or vibrate mode, or when no AudioManager is returned.
		if (audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT
				|| audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			return;
		}

		startRingPlayer = MediaPlayer
				.create(getApplicationContext(), R.raw.start);
		// MediaPlayer.create returns null when the sound cannot be prepared, and playback is then
		// skipped.
		if (startRingPlayer != null) {
			startRingPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mp != null) {
						mp.setOnCompletionListener(null);
						mp.stop();
						mp.release();
					}
					startRingPlayer = null;
				}
			});
			startRingPlayer.start();
		}

	}

	/**
	 * 全屏
	 */
	private void setFullscreen(boolean enable) {
		Window window = this.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if (enable) {
			// Only the FLAG_FULLSCREEN bit changes; other window flags are kept.
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}

		window.setAttributes(params);
	}

}
