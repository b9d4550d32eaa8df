/*
 * Locale plug-in edit screen for choosing whether the service should be paused or resumed. A radio
 * group records the choice in selectedState, getResultBundle turns it into a BundleManager bundle,
 * and getResultBlurb shortens the stored message for display. When an earlier setting is being
 * edited, onPostCreateWithPreviousResult re-checks the matching radio button.
 */
package com.soldevo.locale.example.setting.toast.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.eldeto.gravityscreenofffree.R;
import com.soldevo.locale.example.setting.toast.bundle.BundleManager;
import com.twofortyfouram.locale.sdk.client.ui.activity.AbstractPluginActivity;

/**
 * This is the "edit" activity for the Locale Plug-in.
 */
public final class EditActivity extends AbstractPluginActivity
{

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// Must follow setContentView, because setupRadioGroup looks up the radio group in that
		// layout.
		setupRadioGroup();

		/*
		 * Use the calling app's label as the title
		 */
		CharSequence packageLabel = null;
		final PackageManager packageManager = getPackageManager();
		try
		{
			// If the caller's package is unknown, the exception is swallowed and the default title
			// stays.
			packageLabel = packageManager
					.getApplicationLabel(packageManager.getApplicationInfo(getCallingPackage(), 0));
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			/*
			 * No name found
			 */
		}

		if (null != packageLabel)
		{
			setTitle(packageLabel);
		}

	}

	RadioGroup radioGroup;
	/**
	 * Empty until a button is checked; any other checked id leaves it unchanged.
	 */
	String selectedState = "";
	public void setupRadioGroup() {
		radioGroup= (RadioGroup) findViewById(R.id.service_states);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_resume) {
					selectedState = "resume";
				}
				if (checkedId == R.id.radio_pause) {
					selectedState = "pause";
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.edit_menu, menu);
		return true;
	}

	/**
	 * Listens for HOME button
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		if (android.R.id.home == item.getItemId())
		{
			finish();
		}
		else if (R.id.menu_save == item.getItemId())
		{
			// Save clears mIsCancelled before finishing; home finishes without touching it.
			mIsCancelled = false;
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public Bundle getResultBundle()
	{
		String chosenState = selectedState;
		chosenState = !TextUtils.isEmpty(chosenState) ? chosenState : null;

		// With nothing selected the result is null rather than a bundle.
		return null != chosenState ? BundleManager.generateBundle(getApplicationContext(), chosenState) : null;
	}

	@Override
	public boolean isBundleValid(final Bundle bundle)
	{
		return BundleManager.isBundleValid(bundle);
	}

	@Override
	public String getResultBlurb(final Bundle bundle)
	{
		String message = BundleManager.getMessage(bundle);
		final int maxBlurbLength = getResources().getInteger(R.integer.max_blurb_length);
		// For example, with a max_blurb_length of 4, resume would show as resu.
		message = message.length() > maxBlurbLength ? message.substring(0, maxBlurbLength) : message;

		return message;
	}

	@Override
	public void onPostCreateWithPreviousResult(final Bundle bundle, final String previousBlurb)
	{
		String savedState = BundleManager.getMessage(bundle);
		// RadioGroup.check fires the change listener, so restoring the button also restores
		// selectedState; this relies on onCreate having set radioGroup.
		if (savedState.equals("resume")) {
			radioGroup.check(R.id.radio_resume);
		}
		if (savedState.equals("pause")) {
			radioGroup.check(R.id.radio_pause);
		}
	}
}
