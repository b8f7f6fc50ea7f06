/*
 * Turns player engine events into state changes on the owning IjkPlayerPlayCtrl by writing its
 * package-visible fields and calling its PlayStateNotify. Buffering start and end stamp or clear
 * the timestamp that the controller's one-second timer checks. Errors become PlayDelegate error
 * codes. Starting and stopping also send a status broadcast. Pause, progress and seek-complete
 * events have empty bodies.
 */
package cn.zenrevik.service;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.service.PlayDelegate.ErrorCode;
import cn.zenrevik.service.PlayProxy.Status;

class IjkPlayerPlayCtrl$PlayCallback implements IjkPlayerCallback {
	final IjkPlayerPlayCtrl ctrl;

	IjkPlayerPlayCtrl$PlayCallback(IjkPlayerPlayCtrl ctrl) {
		this.ctrl = ctrl;
	}

	@Override
	public void onBuffering(float percent) {
		LogMgr.i(IjkPlayerPlayCtrl.LOG_TAG, "cachePercent = " + percent);
		// The cast truncates toward zero, so 42.7 is stored as 42, and that is what the
		// controller's getPreparingPercent returns.
		ctrl.preparingPercent = (int) percent;
	}

	@Override
	public void onEncounteredError(int errorCode) {
		// Codes 2 and 5 become FILENOTEXIST and IO_ERROR, 100, 101 and 111 become NO_NETWORK, and
		// any other code becomes DECODE_FAILE; every branch passes true as the second argument.
		switch (errorCode) {
		case 2:
			ctrl.stateNotify.notifyFailed(ErrorCode.FILENOTEXIST, true);
			break;
		case 5:
			ctrl.stateNotify.notifyFailed(ErrorCode.IO_ERROR, true);
			break;
		case 100:
		case 101:
		case 111:
			ctrl.stateNotify.notifyFailed(ErrorCode.NO_NETWORK, true);
			break;
		default:
			String error = "ijkplayer play 《" + ctrl.playerImpl.getDataSource()
					+ "》error : " + errorCode;
			ctrl.stateNotify.notifyFailed(ErrorCode.DECODE_FAILE, true);
			break;
		}
	}

	@Override
	public void onEndBuffering() {
		// Zero disarms the buffering timeout in the controller's onTimer, which measures elapsed
		// time only while this value is positive.
		ctrl.bufferStartTime = 0;
		if (!ctrl.isLocal) {
			ctrl.stateNotify.notifyBufferingEnd();
		}
	}

	@Override
	public void onPlayerPaused() {

	}

	@Override
	public void onPlayerStopped() {
		ctrl.stateNotify.notifyFinished(ctrl.currentUrl, true);
		ctrl.broadcastStatus(Status.STOP);
	}

	@Override
	public void onProgress(int progress) {

	}

	@Override
	public void onSeekComplete() {

	}

	@Override
	public void onStartBuffering() {
		// onTimer reads this stamp and fails playback once network buffering has lasted 30000 ms.
		ctrl.bufferStartTime = System.currentTimeMillis();
		if (!ctrl.isLocal) {
			ctrl.stateNotify.notifyBuffering(Status.BUFFERING);
		}
	}

	@Override
	public void onStartPlaying() {
		ctrl.stateNotify.notifyPlaying(Status.PLAYING, 0L);
		ctrl.broadcastStatus(Status.PLAYING);
	}

}
