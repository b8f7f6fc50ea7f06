/*
 * A runner that applies its EqualizerItem to PlayManager when called, ignoring any Throwable the
 * call throws.
 */
package cn.zenrevik.service;

import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.mod.audioeffect.EqualizerItem;
import cn.zenrevik.service.kwplayer.PlayManager;

class PlayProxyEqualizerRunner extends MessageManager.Runner {
	
	EqualizerItem equalizerItem;

	@Override
	public void call() {
		try {
			PlayManager.getInstance().setEqulizer(equalizerItem);
		} catch (Throwable e) {
		}
	}
}
