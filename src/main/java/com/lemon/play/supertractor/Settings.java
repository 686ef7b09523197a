/*
 * Shows the game options screen from the options XML and keeps the running game in step with it.
 * On open it copies the sound flag and card style from MainUI.instance into the preferences, then
 * attaches change listeners. The hint and hand mode listeners write into the game, while the card
 * style and background listeners only refresh their summary text. The activity's own click and
 * change callbacks log the key and accept only the sound and card style keys.
 */
package com.lemon.play.supertractor;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.tencent.tmgp.supertractor.R;

public class Settings extends PreferenceActivity implements OnPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	/**
	 * Keys compared in the activity's click and change callbacks.
	 */
	String voiceKey;
	String cardStyleKey;
	CheckBoxPreference voicePref;
	ListPreference cardStylePref;
	CheckBoxPreference tipPref;
	CheckBoxPreference handPref;
	ListPreference backgroundPref;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.options);

		// get the key name for preferences
		voiceKey = "key_options_voice";
		cardStyleKey = "key_options_depth_frequency";

		// get preference objects from xml file
		voicePref = (CheckBoxPreference) findPreference("key_options_voice");
		handPref = (CheckBoxPreference) findPreference("hand");
		cardStylePref = (ListPreference) findPreference(cardStyleKey);

		// Without a running game the stored values stay, and the card style summary is left as the
		// XML sets it.
		if (MainUI.instance != null) {
			voicePref.setChecked(MainUI.instance.game.soundOpened == 1);
			// The list holds string values, so the index is turned into text to match an entry,
			// and getEntry then gives the label used as summary.
			cardStylePref.setValue(Integer.toString(MainUI.instance.game.viewCardIndex));
			cardStylePref.setSummary(cardStylePref.getEntry());

		}


		// set onlick listener
		voicePref.setOnPreferenceClickListener(this);
		cardStylePref.setOnPreferenceClickListener(this);

		// 设置改变监听。
		voicePref.setOnPreferenceChangeListener(this);
		// This listener is replaced below, so card style changes go to that handler and not to
		// onPreferenceChange below.
		cardStylePref.setOnPreferenceChangeListener(this);

		tipPref = (CheckBoxPreference) findPreference("chupaitishi");
		backgroundPref = (ListPreference) findPreference("iBgIndex");
		// Shows the stored background's label on open, whether or not a game is running.
		backgroundPref.setSummary(backgroundPref.getEntry()); //显示

		// These handlers update the live game only when MainUI.instance exists, like the sync block
		// above; MainUI reads the stored value when it starts. Returning true lets the preference
		// store the new value.
		tipPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean enable = (Boolean) newValue;
				if (MainUI.instance == null)
					return true;
				if (enable)
					MainUI.instance.game.hintEnabled = true;
				else
					MainUI.instance.game.hintEnabled = false;
				return true;
			}
		});

		handPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean enable = (Boolean) newValue;
				if (MainUI.instance == null)
					return true;
				if (enable)
					MainUI.instance.game.handMode = true;
				else
					MainUI.instance.game.handMode = false;
				// Called after the flag is set, so applyHandMode sees the new mode.
				MainUI.instance.game.applyHandMode();
				return true;
			}
		});

		cardStylePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String value = (String) newValue;
				// Values other than 0, 1 and 2 keep the old summary but are still stored.
				if (value.equals("0")) {
					cardStylePref.setSummary("大字(小屏用)");
				} else if (value.equals("1")) {
					cardStylePref.setSummary("厚重");
				} else if (value.equals("2")) {
					cardStylePref.setSummary("闪亮");
				}
				return true;
			}
		});

		backgroundPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String value = (String) newValue;
				// Values outside 0 to 6 keep the old summary but are still stored.
				if (value.equals("0")) {
					backgroundPref.setSummary("经典草地绿");
				} else if (value.equals("1")) {
					backgroundPref.setSummary("科技蓝");
				} else if (value.equals("2")) {
					backgroundPref.setSummary("木纹");
				} else if (value.equals("3")) {
					backgroundPref.setSummary("黑布");
				} else if (value.equals("4")) {
					backgroundPref.setSummary("蓝石纹");
				} else if (value.equals("5")) {
					backgroundPref.setSummary("唯美绿");
				}else if (value.equals("6")) {
					backgroundPref.setSummary("炫彩");
				}
				return true;
			}
		});
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Log.v("SystemSetting", "preference is clicked");
		Log.v("Key_SystemSetting", preference.getKey());

		// check the key name of the click preference
		if (preference.getKey().equals(voiceKey)) {
			Log.v("SystemSetting", "checkbox preference is clicked");
			return true;
		} else if (preference.getKey().equals(cardStyleKey)) {
			Log.v("SystemSetting", "list preference is clicked");
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Log.v("SystemSetting", "preference is changed");
		Log.v("Key_SystemSetting", preference.getKey());

		// chech the key name of the changed preference
		if (preference.getKey().equals(voiceKey)) {
			Log.v("SystemSetting", "checkbox preference is changed");
			return true;
		} else if (preference.getKey().equals(cardStyleKey)) {
			Log.v("SystemSetting", "list preference is changed");
			return true;
		} else {
			return false;
		}
	}

}
