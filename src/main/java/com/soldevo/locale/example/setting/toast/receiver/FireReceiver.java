package com.soldevo.locale.example.setting.toast.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldevo.locale.example.setting.toast.bundle.BundleManager;
import com.twofortyfouram.locale.sdk.client.receiver.AbstractPluginSettingReceiver;

/**
 * This is the "fire" BroadcastReceiver for a Locale Plug-in.
 */
/*
 * This BroadcastReceiver handles firing of Plug-in "setting" Bundles.
 */
public final class FireReceiver extends AbstractPluginSettingReceiver
{
	@Override
	protected void firePluginSetting(final Context context, final Bundle bundle)
	{

		// These are the same pause and resume actions that OnOffWidgetReceiver sends.
		final Intent pauseRequest = new Intent("com.eldeto.gravityscreenofffree.NOTIFICATION_EVENT_SERVICE_PAUSE");
		final Intent resumeRequest = new Intent("com.eldeto.gravityscreenofffree.NOTIFICATION_EVENT_SERVICE_START");
		String requestedState = BundleManager.getMessage(bundle);
		// Only the exact strings "pause" and "resume" set by EditActivity act. Any other message
		// sends nothing.
		if(requestedState.equals("pause")){
			context.sendBroadcast(pauseRequest);
		}
		if(requestedState.equals("resume")){
			context.sendBroadcast(resumeRequest);
		}
	}

	/**
	 * @param bundle bundle to verify
	 * @return true if the Bundle is valid.
	 */
	@Override
	protected boolean isBundleValid(final Bundle bundle)
	{
		return BundleManager.isBundleValid(bundle);
	}

	@Override
	protected boolean isAsync()
	{
		return false;
	}
}
