/*
 * Forwards app upgrade actions (download, install, cancelling those steps, stopping a download) to
 * the upgrade plugin returned by getPlugin, through a lazily created singleton. Each method
 * fetches the plugin first and does nothing when it is null, so calls made without a plugin have
 * no effect.
 */
package com.kwai.common.plugins.router;

import android.app.Activity;

import com.kwai.common.plugins.interfaces.IUpgrade;

public class KwaiUpgradeDispatcher extends KwaiBaseDispatcher<IUpgrade> implements IUpgrade{

	private KwaiUpgradeDispatcher(){
	}
	
	private static class KwaiUpgradeDispatcherHolder{
		private static KwaiUpgradeDispatcher INSTANCE = new KwaiUpgradeDispatcher();
	}
	
	public static KwaiUpgradeDispatcher getInstance(){
		return KwaiUpgradeDispatcherHolder.INSTANCE;
	}
	
	@Override
	public void cancelGotoDownloadApk() {
		IUpgrade upgrade = getPlugin();
		if(upgrade != null) {
			upgrade.cancelGotoDownloadApk();
		}
	}

	@Override
	public void cancelGotoInstallApk(Activity activity) {
		IUpgrade upgrade = getPlugin();
		if(upgrade != null) {
			upgrade.cancelGotoInstallApk(activity);
		}
	}

	@Override
	public long getSdcardFreeSpace() {
		IUpgrade upgrade = getPlugin();
		// With no plugin this returns 0, the same value as a card with no free space.
		return upgrade == null ? 0 : upgrade.getSdcardFreeSpace();
	}

	@Override
	public void gotoDownloadApk(Activity activity) {
		IUpgrade upgrade = getPlugin();
		if(upgrade != null) {
			upgrade.gotoDownloadApk(activity);
		}
	}

	@Override
	public void gotoInstallApk(Activity activity) {
		IUpgrade upgrade = getPlugin();
		if(upgrade != null) {
			upgrade.gotoInstallApk(activity);
		}
	}

	@Override
	public void stopDownloadWhenDownloading() {
		IUpgrade upgrade = getPlugin();
		if(upgrade != null) {
			upgrade.stopDownloadWhenDownloading();
		}
	}
	
}
