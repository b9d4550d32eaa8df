/*
 * Static helpers for a plug-in setting Bundle that holds a message string and the app's version
 * code: generateBundle writes both keys, isBundleValid checks them and getMessage reads the
 * message back.
 */
package com.soldevo.locale.example.setting.toast.bundle;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Builds, checks and reads the plug-in setting Bundle that carries the "pause"/"resume" message.
 */
public final class BundleManager
{
	public static final String BUNDLE_EXTRA_STRING_MESSAGE = "com.soldevo.locale.example.setting.toast.extra.STRING_MESSAGE";
	public static final String BUNDLE_EXTRA_INT_VERSION_CODE = "com.soldevo.locale.example.setting.toast.extra.INT_VERSION_CODE";

	public static boolean isBundleValid(final Bundle bundle)
	{
		if (null == bundle)
		{
			return false;
		}
		// Both keys must be present; the value of the version code itself is never checked.
		if (!bundle.containsKey(BUNDLE_EXTRA_STRING_MESSAGE) || !bundle.containsKey(BUNDLE_EXTRA_INT_VERSION_CODE))
		{
			return false;
		}
		// A null or empty message makes the bundle invalid.
		return !TextUtils.isEmpty(bundle.getString(BUNDLE_EXTRA_STRING_MESSAGE));
	}

	public static Bundle generateBundle(final Context context, final String message)
	{
		final Bundle result = new Bundle();
		int versionCode = 1;
		try
		{
			// If the package lookup throws, versionCode stays at 1.
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (final Exception e)
		{
			// keep the default version code
		}
		result.putInt(BUNDLE_EXTRA_INT_VERSION_CODE, versionCode);
		result.putString(BUNDLE_EXTRA_STRING_MESSAGE, message);
		return result;
	}

	public static String getMessage(final Bundle bundle)
	{
		// No checks here: call isBundleValid first, as a null bundle throws.
		return bundle.getString(BUNDLE_EXTRA_STRING_MESSAGE);
	}

	private BundleManager()
	{
	}
}
