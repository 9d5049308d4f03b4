/*
 * Call audio settings screen. It lists one radio button per Codec and a 0–10 jitter-buffer slider.
 * Each change posts an Action on the EventBus and is saved to the "settings" preferences under
 * "codec" or "jitterbuffer". onResume rebuilds the controls from the saved values, and the reset
 * button restores GSM with a buffer of 5.
 */
package za.co.selvevo.connect.itt.gui.templates;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.gui.ZoneActivity;
import za.co.selvevo.connect.itt.util.Action;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBus;
import za.co.selvevo.connect.itt.voip.Codec;

public class TemplateSettingsViewActivity extends ZoneActivity {

	private static final String TAG = TemplateSettingsViewActivity.class
			.getSimpleName();

	// the checked radio button id is the codec's name resource
	void selectCodec(int checkedId) {
		Codec codec = Codec.GSM;
		switch (checkedId) {
		case R.string.ALAW:
			codec = Codec.ALAW;
			break;
		case R.string.G729:
			codec = Codec.G729;
			break;
		case R.string.GSM:
			codec = Codec.GSM;
			break;
		case R.string.ULAW:
			codec = Codec.ULAW;
			break;
		default:
			break;
		}
		EventBus.getInstance().post(new Action(ActionType.AUDIO_CODEC).putInt("codec",
				codec.code));

		// store state
		SharedPreferences.Editor editor = this.getSharedPreferences("settings",
				Context.MODE_PRIVATE).edit();
		editor.putInt("codec", codec.code);
		// commit writes the preferences synchronously before returning.
		editor.commit();
	}

	/**
	 * Posts and saves the value exactly as given, with no range check. The slider in onResume has
	 * a maximum of 10, so slider values run from 0 to 10.
	 */
	void setJitterBuffer(int jitterBuffer) {
		EventBus.getInstance().post(new Action(ActionType.AUDIO_JITTERBUFFER).putInt(
				"jitterbuffer", jitterBuffer));

		// store state
		SharedPreferences.Editor editor = this.getSharedPreferences("settings",
				Context.MODE_PRIVATE).edit();
		editor.putInt("jitterbuffer", jitterBuffer);
		editor.commit();
	}

	@Override
	public void onClick(View view) {
		// The reset control is identified by its TYPE tag, not by its view id.
		if ("RESET_CALL_SETTINGS".equals(view.getTag(R.string.TYPE))) {
			// set codec and jitter to default
			Codec codec = Codec.GSM;
			// 5 matches the default that onResume reads when no jitter value is stored.
			int jitterBuffer = 5;

			EventBus bus = EventBus.getInstance();
			bus.post(new Action(ActionType.AUDIO_CODEC).putInt("codec",
					codec.code));
			bus.post(new Action(ActionType.AUDIO_JITTERBUFFER).putInt(
					"jitterbuffer", jitterBuffer));

			// store state
			SharedPreferences pref = this.getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("codec", codec.code);
			editor.putInt("jitterbuffer", jitterBuffer);
			editor.commit();

			// onResume gives each codec button the codec's name resource as its view id, which is
			// why it can be found here by nameRes.
			RadioButton codecButton = (RadioButton) this.findViewById(codec.nameRes);
			SeekBar bar = (SeekBar) this.findViewById(R.id.slider);

			codecButton.setChecked(true);
			if (bar != null) {
				bar.setProgress(jitterBuffer);
			}

		} else {
			super.onClick(view);
		}
	}

	/**
	 * Permission results are ignored on this screen.
	 */
	@Override
	protected final void onPermissionsResult(int requestCode, String[] grants,
			int[] results) {
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.zone_template_settings_view;
	}

	@Override
	protected final boolean shouldKeepMenu() {
		return false;
	}

	@Override
	protected final ZoneActivity getBaseActivity() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.template != null) {

			// load the stored settings
			SharedPreferences pref = this.getSharedPreferences(
					"settings", Context.MODE_PRIVATE);
			// With no saved codec the default code is 0, so a button starts checked only if some
			// Codec has that code.
			int codec = pref.getInt("codec", 0);
			int jitterBuffer = pref.getInt("jitterbuffer", 5);

			RadioGroup group = (RadioGroup) this.findViewById(R.id.codecs);
			LayoutInflater inflater = this.getLayoutInflater();

			// add in codecs
			Resources res = this.getResources();
			// The listener is removed while checked states are restored, because checking a child
			// of a RadioGroup fires the group's listener.
			group.setOnCheckedChangeListener(null);
			for (Codec code : Codec.values()) {
				// On a later resume the buttons already exist, so only their checked state is
				// updated. The first resume inflates one R.layout.codec row per codec.
				RadioButton existing = (RadioButton) group.findViewById(code.nameRes);
				if (existing != null) {
					existing.setChecked(codec == code.code);
					continue;
				}
				String name = res.getString(code.nameRes);
				View codecview = inflater.inflate(R.layout.codec, null);
				RadioButton button = (RadioButton) codecview
						.findViewById(R.id.codec);
				button.setText(name);
				// Using the name resource as the id lets the checked id reach selectCodec's
				// R.string cases and lets findViewById(nameRes) find the button.
				button.setId(code.nameRes);
				button.setChecked(codec == code.code);

				group.addView(codecview);
			}
			group.setOnCheckedChangeListener(new SettingsCheckedListener(this));

			SeekBar bar = (SeekBar) this.findViewById(R.id.slider);

			if (bar != null) {
				bar.setMax(10);
				// Sets the slider's max before its progress, so any saved value from 0 to 10 is
				// shown as stored.
				bar.setProgress(jitterBuffer);
				bar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this));
			}
		}
	}
}
