/*
 * Opens a system settings screen named by the template's devicesetting type, then reports whether
 * the setting took effect. onCreate opens NFC settings for "nfc" or the set-new-password screen
 * for "passcode" and sets settingsLaunched. That flag is saved across recreation, so the screen is
 * not opened twice. onActivityResult checks that NFC is enabled or the keyguard is secure and
 * submits the success or failure uiid with the parent. Any other type launches nothing and never
 * submits.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.gui.ZoneActivity;

public class TemplateDeviceSettingResultViewActivity extends ZoneActivity
{
	private static String NFC_TYPE = "nfc";
	private static String PASSCODE_TYPE = "passcode";

	private static final String TAG = TemplateDeviceSettingResultViewActivity.class
			.getSimpleName();

	private static final String KEY_SETTINGS_LAUNCHED = "settingsLaunched";

	private String type;
	private String successUiid;
	private String failureUiid;
	private String parentUiid;
	private boolean settingsLaunched = false;

	@Override
	protected final int getLayoutResId()
	{
		return R.layout.zone_template_device_setting_result_view;
	}

	@Override
	protected final boolean shouldShowDrawer()
	{
		return false;
	}

	@Override
	protected final boolean shouldKeepMenu()
	{
		return false;
	}

	@Override
	protected final ZoneActivity getBaseActivity()
	{
		return this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any request code is handled, but only once a settings screen was launched.
		if (settingsLaunched)
		{
			boolean setupOk = false;

			if (NFC_TYPE.equals(type))
			{
				NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
				NfcAdapter adapter = null;

				// Below API 10, or with no NFC service, adapter stays null and the result counts
				// as a failure.
				if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
				{
					adapter = manager.getDefaultAdapter();
				}

				setupOk = (adapter != null) && adapter.isEnabled();
			}
			else if (PASSCODE_TYPE.equals(type))
			{
				// isKeyguardSecure() is only available from API level 16
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					setupOk = km.isKeyguardSecure();
				}
			}

			// For example, a passcode check below API 16 leaves setupOk false and submits
			// failureUiid.
			if (setupOk)
			{
				submit(successUiid, parentUiid);
			}
			else
			{
				submit(failureUiid, parentUiid);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (template != null)
		{
			// Missing attributes are null; the failure target is read from the "failuiid"
			// attribute.
			type = template.getElementValue("devicesetting", "type", null);
			successUiid = template.getElementValue("devicesetting",
					"successuiid", null);
			failureUiid = template.getElementValue("devicesetting",
					"failuiid", null);
			parentUiid = template.getElementValue("devicesetting",
					"parent", null);

			// settingsLaunched is restored first, so a recreated activity waits for the pending
			// result instead of opening settings again.
			settingsLaunched = savedInstanceState != null
					&& savedInstanceState.getBoolean(KEY_SETTINGS_LAUNCHED, false);
			if (settingsLaunched)
			{
				// The settings screen opened before recreation is still showing; its result arrives later.
			}
			else if (NFC_TYPE.equals(type))
			{
				settingsLaunched = true;
				startActivityForResult(new Intent(Settings.ACTION_NFC_SETTINGS), 0);
			}
			else if (PASSCODE_TYPE.equals(type))
			{
				settingsLaunched = true;
				startActivityForResult(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD), 0);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_SETTINGS_LAUNCHED, settingsLaunched);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * No permissions are requested here, so results are ignored.
	 */
	@Override
	protected final void onPermissionsResult(int permissionRequestCode, String[] permissions, int[] grantResults)
	{
	}
}
