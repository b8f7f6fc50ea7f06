/*
 * The app's main screen. onCreate chooses the layout by orientation, creates the play controller
 * and presenter, and registers observers for playback failures, app exit and config changes. It
 * also repairs service-level logs that the previous run left unsent because it did not end
 * normally. onResume and onPause bracket each foreground period with Show and Hide logs, using a
 * saved start time. Launch intents and intents from onNewIntent are held in mIntent and handled
 * only in onResume. Back presses go to the play controller, then the top fragment, then the
 * fragment stack, and finally an exit setting.
 */
package cn.zenrevik.kwmusiccap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.log.LogDef;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.log.ServiceLevelLogger;
import cn.zenrevik.base.log.sevicelevel.ServiceLogUtils;
import cn.zenrevik.base.log.sevicelevel.bean.AppLog$LogType;
import cn.zenrevik.base.log.sevicelevel.bean.MusicBagLog;
import cn.zenrevik.base.log.sevicelevel.bean.PageLog;
import cn.zenrevik.base.util.CopyrightInfo;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.HttpUtils;
import cn.zenrevik.base.util.MediaButtonRegister;
import cn.zenrevik.base.util.ScreenInfoUtil;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IAppObserver;
import cn.zenrevik.core.observers.IConfigMgrObserver;
import cn.zenrevik.core.observers.ext.AppObserver;
import cn.zenrevik.core.observers.ext.PlayControlObserver;
import cn.zenrevik.kwmusiccap.ad.AdAudioCtrl;
import cn.zenrevik.kwmusiccap.ad.AdOpenActivity;
import cn.zenrevik.mod.settings.KwSettingMgr;
import cn.zenrevik.mod.settings.SettingsDefualtValueUtls;
import cn.zenrevik.mod.upgrade.UpgradeManager;
import cn.zenrevik.mod.userinfo.UserInfoHelper;
import cn.zenrevik.mod.vipnew.MusicChargeUtils;
import cn.zenrevik.mvp.iview.IMainView;
import cn.zenrevik.mvp.presenter.MainPresenter;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.ui.JumpUtils;
import cn.zenrevik.ui.PlayController;
import cn.zenrevik.ui.dialog.DialogUtils;
import cn.zenrevik.ui.fragment.BaseKuwoFragment;
import cn.zenrevik.ui.fragment.KwFragmentController;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MainActivity extends FragmentActivity implements IMainView{
	private static final String TAG = "MainActivity";
	/**
	 * Delay in milliseconds given to exit() when a car-play intent asks to go to the background:
	 * the task moves back 3000 ms later.
	 */
	private static final long SEARCH_IN_FOREGROUND_TIME =3000;
	/**
	 * handler and runnable hold the latest pending move-to-back so onDestroy can cancel it; each
	 * exit() call replaces both, so only the newest post is removed there.
	 */
	private Handler handler;
	private Runnable runnable;
	/**
	 * Set on every onCreate, even one that finishes early, and cleared to null in onDestroy, so
	 * getInstance() can return null.
	 */
	private static MainActivity instance=null;
	public PlayController playController = null;
	private MainPresenter mainPresenter;
	/**
	 * Maps each listed ErrorCode to a toast, except NOT_VIP_USER, which opens a dialog. Codes not
	 * listed show nothing, and isCanTryNext is not used.
	 */
	private PlayControlObserver playControlObserver = new PlayControlObserver() {
		@Override
		public void IPlayControlObserver_PlayFailed(ErrorCode code, boolean isCanTryNext) {
			switch (code) {
            case NETWORK_ERROR:
                ToastUtil.showDefault("网络连接失败，请检查网络或wifi设置");
                break;
            case NETWORK_ERROR_OOT_START:
                ToastUtil.showDefault("播放超时");
                break;
            case NETWORK_ERROR_OOT_BUFFER:
                ToastUtil.showDefault("播放缓存超时 playing buffer timeout");
                break;
            case NETWORK_ERROR_ANTISTEALING:
                ToastUtil.showDefault("服务器忙,资源连接失败，请稍后重试");
                break;
            case NETWORK_ERROR_DOWNERR:
                ToastUtil.showDefault("下载网络错误，请稍后重试");
                break;
            case FILENOTEXIST:
                ToastUtil.showDefault("本地文件不存在");
                break;
            case DECODE_FAILE:
                ToastUtil.showDefault("播放器错误，解码错误，请稍后重试");
                break;
            case NO_DECODER:
                ToastUtil.showDefault("播放器错误，无法解码，请稍后重试");
                break;
            case NO_HTTP_URL:
                ToastUtil.showDefault("获取文件url为空，请稍后重试");
                break;
            case NO_SDCARD:
                ToastUtil.showDefault("资源无法缓冲至本地，请检查sd卡");
                break;
            case LIMIT_SPACE_DOWNERR:
                // The limit comes from the "isLimitDownload" setting with default 0, so an unset
                // limit reads as 0M in the message.
                ToastUtil.showDefault("您的内存卡下载目录限制为"
                        + KwSettingMgr.getInstance().getIntValue("isLimitDownload", 0)+ "M，请清理下载目录后再试");
                break;
            case LIMIT_SPACE_DOWNERR_MV:
                ToastUtil.showDefault("MV下载空间已满，请进入下载管理手动清除内存");
                break;
            case NO_SPACE:
                ToastUtil.showDefault("您的剩余空间不足，请清理后再试");
                break;
            case IO_ERROR:
                ToastUtil.showDefault("资源无法缓冲至本地，请检查本地读写权限设置");
                break;
            case OTHERDOWNERR:
                ToastUtil.showDefault("未知下载错误");
                break;
            case NO_NETWORK:
                ToastUtil.showDefault("没有网络，请检查网络或wifi设置");
                break;
            case UNKNOWN:
                ToastUtil.showDefault("未知错误，请稍后重试");
                break;
            case ONLYWIFI:
                ToastUtil.showDefault("当前是仅在WiFi下联网，请在设置中设置使用2G/3G/4G网络播放~");
                break;
            case DOWNWHENPLAY:
                ToastUtil.showDefault("没有网络，且没有播放缓存");
                break;
            case NOT_VIP_USER:
                String provideStr = getString(R.string.file_miss_hint1);
                // Only the button wired to this listener acts: it opens the VIP pay page for the
                // pay-library listen path, then dismisses.
                DialogUtils.showSimpleWhiteDialog(MainActivity.this, "提 示", provideStr, "立即开通", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JumpUtils.JumpToWebVipPayFragment(MusicBagLog.PathFrom.MUSICPAYLIB_LISTEN,null);
                        dialog.dismiss();
                    }
                });
                break;
            case NO_COPY_RIGHT:
            	ToastUtil.showDefault(getString(R.string.tip_ablum_no_copyright));
                break;
        }
		}
	};
	/**
	 * Intent waiting to be handled. It is set in onCreate and onNewIntent, consumed by
	 * processIntent in onResume, and nulled once handled so a later resume does not replay it.
	 */
	private Intent mIntent = null;

	/**
	 * Schedules a moveTaskToBack after delayMillis; the activity keeps running in the background
	 * rather than finishing.
	 */
	private void exit(long delayMillis){
	  handler = new Handler();
	  runnable = new Runnable() {
		@Override
		public void run() {
			moveTaskToBack(true);
		}
	  };
	  handler.postDelayed(runnable, delayMillis);
	}
	/**
	 * On an app-exit notice, the lists are updated and released before finish(), which then leads
	 * to onDestroy.
	 */
	private IAppObserver iAppObserver = new AppObserver() {
		@Override
		public void IAppObserver_PrepareExitApp() {
			// The lists are saved before they are released, so their current contents
			// are written first.
			ModMgr.getListMgr().updateAllLists(false);
			ModMgr.getListMgr().release();
			finish();
		}

	};
	public static MainActivity getInstance(){
		return instance;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		// On this early-return path, nothing below runs, so mainPresenter and playController stay
		// null; the null checks in onDestroy cover this.
		if(WelcomeActivity.needWaitInit(this)){
			this.finish();
			return;
		}

		DeviceUtils.initUIPart(this);
		ScreenInfoUtil.init( this );

		// The layout chosen here must match requestedOrientation(), which locks the screen to
		// portrait or landscape by the same DeviceUtils.isVertical() test on each resume.
		if (DeviceUtils.isVertical()) {
			setContentView(R.layout.app_main_v);
		} else {
			setContentView(R.layout.app_main);
		}
		// 屏幕密度未初始化时重新初始化
		if (DeviceUtils.DENSITY == 0) {
			DeviceUtils.initUIPart(this);
		}
		if(DeviceUtils.isPushInfo()) {
			ModMgr.getPushMgr().init(this);
		}

		playController = new PlayController(this);
		mainPresenter = new MainPresenter();
		mainPresenter.attachView(this);

		boolean isFullScreen = DeviceUtils.isFullScreen();
		setFullscreen(isFullScreen);

		// The fragment controller receives its container and back-view ids before the jump and the
		// later back and top-fragment calls that use it.
		KwFragmentController.getInstance().init(this,R.id.docker,R.id.back_main_fragment);
		JumpUtils.jump(1);
		//设置视图状态
		KwCarPlay.setMainActivityStatus(1);
		// The launch intent is only stored here; onResume passes it to processIntent.
		mIntent = getIntent();
		// Skips the refresh while a local scan is already running, so two scans are not started
		// together.
		if (!ModMgr.getLocalMgr().isScanning()) {
			ModMgr.getLocalMgr().refreshLocalMusic();
		}
		// Adds a centered red 40sp TextView with empty text on top of the content root; it is a
		// local, so no field of this class keeps it.
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		// 设置文本内容
		tv.setText("");
		// 设置字体颜色为红色
		tv.setTextColor(Color.parseColor("#ff0000"));
		// 设置字体大小：sp为单位
		tv.setTextSize(40);

		ViewGroup decorView = (ViewGroup) findViewById(android.R.id.content);
		decorView.addView(tv);

		// Each attachMessage here has a matching detachMessage in onDestroy.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_APP, iAppObserver);
		CopyrightInfo.init();
		//查看更新
		if (DeviceUtils.isPushUpdata()) {
			UpgradeManager.checkUpgrade();
		}
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONF, configMgrObserver);
		// Auto-login is tried only when a non-empty "login_sid" is stored.
		String userId = ConfMgr.getStringValue("", "login_sid", "");
		if (!TextUtils.isEmpty(userId)) {
			UserInfoHelper.autoLogin();
		}
		mainPresenter.bindActivity(this);

		//上报启动之前未上报的存cache日志
		String currPage = ServiceLogUtils.getCurrentPage();
		// A false flag means the previous run never saved a normal exit. The missing Exit log is
		// then sent with the last running time as its timestamp and running time minus start time
		// as its duration; for example, start 1000 and last run 61000 give 60000. A Hide log is
		// added if the last one was never sent, and a PageOut log is added for a non-empty current
		// page.
		boolean isNormalExit = ServiceLogUtils.isNormalExit();
		LogMgr.e(TAG,"isLetingNormalExit: " + isNormalExit);
		long lastCurrentMillis = ServiceLogUtils.getRunningTime();
		if (!isNormalExit) {//非正常退出
            LogMgr.e(TAG,"lastCurrentMillis: " + lastCurrentMillis + " EXIT: " + ServiceLogUtils.getStartTime());
            //补上一条退出日志
			ServiceLogUtils.logAppEventDetailed(AppLog$LogType.Exit
											  , lastCurrentMillis
											  , lastCurrentMillis - ServiceLogUtils.getStartTime());
            if (!ServiceLogUtils.isShowTimeSend()) {
                //补一条隐藏日志
				ServiceLogUtils.logAppEventDetailed(AppLog$LogType.Hide
												  , lastCurrentMillis
												  , lastCurrentMillis - ServiceLogUtils.getShowTime());
            }
			//补一条页面出日志
			if (!TextUtils.isEmpty(currPage)) {
				ServiceLogUtils.logPageEventDetailed(PageLog.LogType.PageOut
												   , currPage
												   , lastCurrentMillis
												   , lastCurrentMillis - ServiceLogUtils.getPageShowTime()
												   , currPage);
			}
		}
		// This run starts as not normally exited, with a fresh start time. If the process ends
		// without the flag being set true, the next onCreate takes the recovery branch above,
		// using this start time.
		ServiceLogUtils.saveNormalExit(false);
		ServiceLogUtils.saveStartTime(System.currentTimeMillis());

		//媒体按键监听注册
		MediaButtonRegister.getInstance().registerMediaButtonEventReveiver(this);
		mainPresenter.loadData();
		// Auto-play runs only when the "isAutoPlay" setting is true; it defaults to false.
		boolean isAutoPlay = KwSettingMgr.getInstance().getBoolValue("isAutoPlay", false);
		if (isAutoPlay) {
			KwCarPlay.autoPlay();
		}
		AdAudioCtrl.getInstance().mainInit(this);
		// After 3000 ms, the login-and-bind dialog is shown only to a user who is not logged in
		// and for whom shouldShowLoginBind() is true.
		MessageManager.getInstance().asyncRun(3000, new MessageManager.Runner() {
			@Override
			public void call() {
				if (!UserInfoHelper.isLogin() && MusicChargeUtils.shouldShowLoginBind()) {
					DialogUtils.showToLoginAndBindDialog();
				}
			}
		});
		// Called with true here and again with false in onPause.
		HttpUtils.dosoyRequest(true);
   }

	@Override
	public void onProbation(final long remainingDay) {
		String msg ;
		if(remainingDay<0){
			msg = "感谢使用乐听，您的试用期已结束";
		} else{
			msg = "您的乐听试用期还剩下"+remainingDay+"天";
		}
		DialogUtils.showSimpleWhiteDialog(this, "乐听提示", msg, "确定", "退出乐听", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch(which){
                    case DialogInterface.BUTTON_POSITIVE:
                    	if(remainingDay<0){
                    		 App.getInstance().exitApp();
						}
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        App.getInstance().exitApp();
                        break;
                    default:
                        break;
				}
			}
		});
	}

	/**  
	 * 全屏设置
	 * @param enabled 是否全屏
	 */  
	final void setFullscreen(boolean enabled) {   
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Only the FLAG_FULLSCREEN bit is set or cleared; the window's other flags are kept as
		// they were.
		final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if (enabled) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * The positive button ("go to background") keeps the app running behind other tasks. The
	 * negative button sets the main status to 0 before exiting, matching the direct exit in
	 * onKeyDown.
	 */
	private void showExitDialog() {
		DialogUtils.showSimpleWhiteDialog(getInstance(), "乐听提示", "是否退出乐听？", "进入后台", "退出乐听", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch(which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        moveTaskToBack(true);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
						KwCarPlay.setMainActivityStatus(0);
                        App.getInstance().exitApp();
                        break;
                }
            }
		});
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN, the soft keyboard is hidden when the focused view is an EditText and the
		// touch lands outside it, and then normal dispatch follows. Other actions go to the window
		// first and fall back to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only for a focused EditText touched outside its window bounds. The bounds are
	 * strict, so with left 100 and width 200 (right 300), a touch at x = 300 counts as outside and
	 * hides the keyboard.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0],
			top = l[1],
			bottom = top + v.getHeight(),
			right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
			&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCheckLocalMusicExist(List missMusicList) {
		ToastUtil.showNormal("扫描到" + missMusicList.size() + "首无效歌曲，已删除！", Toast.LENGTH_LONG);
	}

	/**
	 * Reacts to two keys. For full screen, the stored value is read with
	 * DeviceUtils.isFullScreen() as its default and applied at once. A sound-effect change
	 * refreshes the car-control view.
	 */
	private IConfigMgrObserver configMgrObserver = new IConfigMgrObserver() {
		@Override
		public void IConfigMgrObserver_UpdateFinish(boolean first) {
		}

		@Override
		public void IConfigMgrObserver_ItemChanged(String module, String key) {
			if (key.equals("key_set_full_screen")) {
				boolean isFullScreen = ConfMgr.getBoolValue("","key_set_full_screen",DeviceUtils.isFullScreen());
				setFullscreen(isFullScreen);
			}
			if (key.equals("key_sound_effect")) {
				playController.refreshCarEddect();//音效变化，刷新车控界面
			}
		}

		public void IConfigMgrObserver_RealTimeSave() {

		}
	};

	@Override
	protected void onDestroy() {
		// The static reference is cleared first, so getInstance() returns null while teardown
		// runs.
		instance=null;
		super.onDestroy();
		AdAudioCtrl.getInstance().release();

		KwCarPlay.setMainActivityStatus(0);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_PLAYCONTROL, playControlObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONF, configMgrObserver);
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_APP, iAppObserver);
		// Cancels a pending delayed move-to-back from exit() so it cannot fire on a destroyed
		// activity.
		if(handler != null && runnable != null){
			handler.removeCallbacks(runnable);
		}
		// mainPresenter and playController can be null here when onCreate finished early, before
		// creating them.
		if(mainPresenter != null) {
			mainPresenter.unbindActivity(this);
			mainPresenter.destroy();
		}
		LogMgr.e(TAG, "onDestory");

		if(playController != null){
			playController.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press that reaches the switch returns true, so back never falls through to
		// the default handling.
		boolean ret=false;
        // Back goes to the play controller first. Keys then go to the top fragment, then the
        // fragment back stack.
        if (keyCode == KeyEvent.KEYCODE_BACK && playController.onBackClick()) {
            return true;
        }
		// The top fragment gets each key after the play controller's back check; if it consumes
		// the key, nothing below runs.
		final BaseKuwoFragment topFragment=KwFragmentController.getInstance().getTopFragment();
		if (topFragment!=null&&topFragment.onKeyDown(keyCode, event)) {
			return true;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// back() returns false when there is nothing left to pop. The exit setting then
			// decides: 1 exits the app, 2 moves it to the background, and any other value shows
			// the exit dialog.
			if (!KwFragmentController.getInstance().back()) {
				int operationCode = SettingsDefualtValueUtls.getShowExitDialog();
				if (operationCode == 1) {
					KwCarPlay.setMainActivityStatus(0);
					App.getInstance().exitApp();
				} else if (operationCode == 2) {
					moveTaskToBack(true);
				} else {
					showExitDialog();
				}
				ret = true;
			}else {
				ret=true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// D-pad keys return false so they are reported as not consumed here.
			ret=false;
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		// Screen measures change with multi-window mode, so the UI values are read again.
		DeviceUtils.initUIPart(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only stored; the following onResume handles it through processIntent.
		mIntent = intent;
	}
	
	/**
	 * A web URL extra is shown once and then removed so it is not reopened. Car-play intents are
	 * handled by KwCarPlay. Any other intent has its data URI passed to processUri and, if it has
	 * extras, opens a pushed song list. A null intent does nothing.
	 */
	private void processIntent(Intent intent) {
		if (intent != null) {
			String webUrl = intent.getStringExtra(WelcomeActivity.WEB_URL);
			if(webUrl!=null){
				showWeb(webUrl);
				intent.removeExtra(WelcomeActivity.WEB_URL);
			}

			KwCarPlay.sendEnterBroadcast(getInstance());
		    if (KwCarPlay.handleCarPlay(intent)) {
		    	// A car-play intent that asks for the background moves the task back after
		    	// SEARCH_IN_FOREGROUND_TIME, 3000 ms.
		    	if(KwCarPlay.isEnterBackground(intent)){
					exit(SEARCH_IN_FOREGROUND_TIME);
				}
				mIntent = null;
				// Local music is refreshed only if neither the car-play file scan nor the local
				// scan is already running.
				if (!KwCarPlay.isCarPlayScanFileRunning() && !ModMgr.getLocalMgr().isScanning()) {
					ModMgr.getLocalMgr().refreshLocalMusic();
				}
			} else {
				Uri uri = intent.getData();
				processUri(uri);
				// a tapped push message (WelcomeActivity hands its extras on) opens its song list
				if (intent.getExtras() != null) {
					JumpUtils.jumpToPushSonglist(intent.getExtras());
				}
				mIntent = null;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Logs Hide with a duration measured from kuwoStartShowTime, for example 25000 − 10000 =
		// 15000 ms, and then marks it sent so the next onCreate does not add a second Hide.
		HttpUtils.dosoyRequest(false);
		App.setMainActivityShowing(false);
		MobclickAgent.onPause(this);
		//上报日志
		ServiceLogUtils.logAppEventDetailed(AppLog$LogType.Hide
										  , System.currentTimeMillis()
										  , System.currentTimeMillis() - kuwoStartShowTime);
		//标记已经上报logHide日志成功
		ServiceLogUtils.saveShowTimeSend(true);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogMgr.e("艾迦号", "onRestoreInstanceState");
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		DeviceUtils.dosoy();
		requestedOrientation();
		App.setMainActivityShowing(true);
		// The static flag limits the start-up log to once per process; the time cost is now minus
		// App.START_TIME.
		if (!DeviceUtils.START_LOG_SENDED) {
			DeviceUtils.START_LOG_SENDED = true;
			long startTime = App.START_TIME;
			long timeCost = System.currentTimeMillis() - startTime;
			LogMgr.logInfo("appstart", "start："+startTime+"time:" +timeCost);
			//上报
			String startMsg = "STARTTM:" + timeCost;
			ServiceLevelLogger.sendLog(LogDef.LogType.AppStart.name(), startMsg, 0);
			//启动日志
			ServiceLogUtils.logAppEvent(AppLog$LogType.Start);
		}

		MobclickAgent.onResume(this);
       
        // Any intent stored by onCreate or onNewIntent is handled here.
        processIntent(mIntent);

        LogMgr.e(TAG, "onResume");
        if(mainPresenter != null){
			mainPresenter.refresh((String) null);
		}
		//设置活跃开始时间
		kuwoStartShowTime = System.currentTimeMillis();
		//保存前台展示时间，防止onPause前应用被杀
		//记录进入前台时间
		ServiceLogUtils.saveShowTime(kuwoStartShowTime);
		// Stays false until onPause sends Hide. If the process dies first, the next onCreate logs
		// Hide using the show time saved here.
		ServiceLogUtils.saveShowTimeSend(false);
		ServiceLogUtils.logAppEvent(AppLog$LogType.Show);

		//媒体按键监听注册
		MediaButtonRegister.getInstance().registerMediaButtonEventReveiver(this);

		// The loading indicator is shown again on resume only while playback is buffering.
		if (playController != null) {
			if (ModMgr.getPlayControl().getStatus() == PlayProxy.Status.BUFFERING) {
				playController.showLoading(true);
			} else {
				playController.showLoading(false);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogMgr.e("艾迦号", "onSaveInstanceState");
	}

	@Override
	protected void onStop() {
		super.onStop();
		App.updateForgroundState();
	}
	
	@Override
	public void onStateNotSaved() {
		super.onStateNotSaved();
		LogMgr.e("艾迦号", "onStateNotSaved");
	}

	/**
	 * A file URI gives its path directly. A content URI is queried for MediaStore's DATA column: a
	 * null cursor returns, and otherwise the first row's value is read when the count is positive
	 * or the SDK is 14 or higher. With SDK 14 or higher, an empty cursor leaves path null, so
	 * nothing is scanned. Any other scheme, including none, uses getPath().
	 */
	public void processUri(Uri uri) {
		String path = null;
		if (uri != null) {
			String scheme = uri.getScheme();
			if ("file".equals(scheme)) {
				path = uri.getPath();
			} else if ("content".equals(scheme)) {
				String[] filePathColumn = { MediaStore.Audio.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				if (cursor == null) {
					return;
				}
				if (cursor.getCount() > 0 || android.os.Build.VERSION.SDK_INT >= 14) {
                    if (cursor.moveToNext()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        path = cursor.getString(columnIndex);
                    }
                    cursor.close();
                } else {
                    cursor.close();
                    return;
                }
			} else {
				path = uri.getPath();
			}
			LogMgr.logDebug("MainActivity", "path: " + path);
			if (!TextUtils.isEmpty(path)) {
				// For example, with external storage at "/storage/emulated/0", "/sdcard/a.mp3"
				// becomes "/storage/emulated/0/a.mp3". Only the leading "/sdcard" is rewritten.
				if (path.startsWith("/sdcard")) {
					String sd = Environment.getExternalStorageDirectory().getPath();
					if (!sd.equalsIgnoreCase("/sdcard")) {
						path = sd + path.substring("/sdcard".length());
					}
				}
				// The parsed URI is built from a bare path, so it has no scheme.
				uri = Uri.parse(path);
				ModMgr.getLocalMgr().scanUri(uri);
			}
		}
	}
	
	/**
	 * Locks orientation to match the layout chosen in onCreate.
	 */
	public void requestedOrientation(){
		if (DeviceUtils.isVertical()) {
		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
    
    /**
     * A null or empty URL is ignored; otherwise AdOpenActivity opens in a new task with the URL in
     * the "url" extra.
     */
    public void showWeb(String url){
		if(!TextUtils.isEmpty(url)){
			Intent intent = new Intent(this, AdOpenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("url", url);
			this.startActivity(intent);
		}
	}

	/**
	 * Start of the current foreground period. It is 0 until the first onResume sets it, and
	 * onPause measures the Hide duration from it.
	 */
	private long kuwoStartShowTime = 0;

}
