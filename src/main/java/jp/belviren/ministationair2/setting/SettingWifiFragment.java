/*
 * Shows and edits the Wi-Fi access point settings of a connected drive: SSID, security mode, WPA
 * passphrase or four WEP keys, key renewal interval in minutes, and channel. On each resume a
 * background thread starts a session through driveAPI and, if connected, fetches the AP info;
 * results come back through mHandler as Runnables, and setNowWiFiInfo copies the GlobalVariables
 * values into the fields and views. The advanced toggle switches between a read-only view and an
 * editable one, in which tapping a row opens a dialog that validates input and updates the fields.
 * Apply checks the SSID and the active key, then sends every field to driveAPI.setAPInfo on a
 * background thread, converting renewal minutes to seconds. The toggle, encryption and channel are
 * saved to shared preferences on pause and restored when the view is created, and mIsDestoryView
 * stops late callbacks from touching a destroyed view.
 */
package jp.belviren.ministationair2.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Locale;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.base.OtherFragment;
import jp.belviren.ministationair2.component.FileTopBar;
import jp.belviren.ministationair2.component.wheelview.ArrayWheelAdapter;
import jp.belviren.ministationair2.component.wheelview.WheelView;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.ShowDialog;
import jp.belviren.ministationair2.global.ShowToast;

/**
 * Uses mContext, mCallback and driveAPI from OtherFragment. Views are only touched in Runnables
 * posted to mHandler, while every driveAPI call runs on a new plain Thread.
 */
public class SettingWifiFragment extends OtherFragment {

	private final String TAG = SettingWifiFragment.class.getSimpleName();
	private final boolean DEBUG = false;

	private FileTopBar com_TitleBar;
	private ToggleButton tbn_Advance;
	private LinearLayout lly_SSID, lly_WifiEncryption, lly_WifiKey, lly_WifiKey1, lly_WifiKey2, lly_WifiKey3,
			lly_WifiKey4, lly_WifiKeyRenewalInterval, lly_Channel;
	private TextView txt_SSID, txt_WifiEncryption, txt_WifiKeyTitle, txt_WifiKey, txt_WifiKey1, txt_WifiKey2,
			txt_WifiKey3, txt_WifiKey4, txt_WifiKeyRenewalInterval, txt_Channel;
	private ImageView imgRight_SSID, imgRight_WifiEncryption, imgRight_WifiKey, imgRight_Channel;
	private Button btn_Apply;
	/**
	 * Not cancelable (set in findView), so it stays up until one of the result Runnables dismisses
	 * it.
	 */
	private ProgressDialog mProgressDialog;

	// Wi-Fi
	private final int WPA2_PSK_AES = 0;
	/**
	 * With WPA2_PSK_AES (0), the codes 0 to 3 double as item indices in the encryption wheel,
	 * whose list is in the same order. WPA_PSK (4) has no wheel entry; it comes from the drive's
	 * "wpa" value or from saved preferences.
	 */
	private final int WPA_WPA2_MIXED_MODE_PSK = 1;
	private final int WEP = 2;
	private final int NO_AUTHENTICATION = 3;
	private final int WPA_PSK = 4;
	/**
	 * DEFAULT_KEY means the WPA passphrase in ms_Key. KEY1 to KEY4 name a WEP key slot, and KEYn -
	 * 1 is its item in the WEP key wheel; for example, KEY3 is item 2.
	 */
	private final int DEFAULT_KEY = 0;
	private final int KEY1 = 1;
	private final int KEY2 = 2;
	private final int KEY3 = 3;
	private final int KEY4 = 4;

	/**
	 * Bound to the looper of the thread that constructs the fragment. Worker threads post their
	 * outcome here so that view updates run on that thread rather than on the worker.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Kept in fields so that each dialog's keyboard-done handler can dismiss it, and so that
	 * closeAllDialog can dismiss it in onDestroy.
	 */
	private Dialog mdg_ChangeSSID, mdg_ChangeKey, mdg_ChangeRenewal;
	private String ms_SSID = "";
	/**
	 * One of the five security codes above. It is rebuilt from GlobalVariables.msDriveWiFiSecutity
	 * each time setNowWiFiInfo runs, so the restored or chosen value lasts only until the next
	 * refresh.
	 */
	private int mi_NowWifiEncryption = NO_AUTHENTICATION;
	/**
	 * Passphrase sent as the active key. Under WEP it mirrors whichever of ms_Key1..ms_Key4 is the
	 * default key.
	 */
	private String ms_Key = "";
	/**
	 * Which WEP slot ms_Key mirrors. It is derived by checkNowWEPDefaultKey from matching values,
	 * or set from the WEP key wheel.
	 */
	private int mi_NowWEPDefaultKey = KEY1;
	private String ms_Key1 = "";
	/**
	 * True when key 1 is hex-encoded. It is read from the drive's "hex"/other encode value and
	 * sent back as "hex" or "ascii"; keys 2 to 4 follow the same pattern.
	 */
	private boolean mb_IsHexKey1 = false;
	private String ms_Key2 = "";
	private boolean mb_IsHexKey2 = false;
	private String ms_Key3 = "";
	private boolean mb_IsHexKey3 = false;
	private String ms_Key4 = "";
	private boolean mb_IsHexKey4 = false;
	/**
	 * Renewal interval in minutes, kept as text. The drive stores seconds: setNowWiFiInfo divides
	 * by 60 and runApplyWiFiSetting multiplies by 60, so "3600" on the drive shows as "60".
	 */
	private String ms_Renewal = "60";
	/**
	 * 0 means automatic; 1 to 11 are channel numbers, and each equals its item index in the
	 * channel wheel.
	 */
	private int mi_NowChannel = 0;// Auto
	// is change SSID or not
	private boolean mb_IsChangeSSID = false;
	/**
	 * Set in onDestroyView and cleared in onResume. The Runnables that arrive from worker threads
	 * check it so that they skip touching views that no longer belong to a live layout.
	 */
	private boolean mIsDestoryView = false;

	@Override
	public void setTopBarTitle() {
		com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
		com_TitleBar.img_Back.setVisibility(View.VISIBLE);
		com_TitleBar.txt_TitleName.setText(R.string.title_setting_wifi);
		com_TitleBar.img_Search.setVisibility(View.GONE);
		com_TitleBar.img_Edit.setVisibility(View.GONE);
		com_TitleBar.img_Option.setVisibility(View.GONE);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Order matters: views must exist before listeners are attached. Because the toggle
		// listener is already attached, restoring a checked toggle in restorePreferences
		// immediately runs runToggleBtnClick.
		View convertView = findView(inflater, container);
		setListener();
		restorePreferences();

		return convertView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Starts a fresh session and AP fetch each time the screen becomes visible, and discards
		// any SSID typed before the pause.
		initialize();
		mIsDestoryView = false;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saves on every pause, so the toggle, encryption and channel survive leaving the screen.
		// They are applied again the next time the view is created.
		storePreferences();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mIsDestoryView = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dialogs are dismissed here rather than in onDestroyView, so they outlive the view until
		// the fragment itself is destroyed.
		closeAllDialog();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private View findView(LayoutInflater inflater, ViewGroup container) {

		// mContext is assigned here, before any other method uses it. Every dialog, toast and
		// preference call depends on this assignment running first.
		mContext = getActivity();
		View convertView = inflater.inflate(R.layout.fragment_setting_wifi, container, false);

		com_TitleBar = (FileTopBar) convertView.findViewById(R.id.com_TitleBar);
		// When the host supplies an action title bar, this layout's own bar is hidden and the
		// field points at the host bar instead. All later top bar changes then apply to the host's
		// bar.
		if (mCallback.getActionTitleBar() != null) {
			com_TitleBar.setVisibility(View.GONE);
			com_TitleBar = mCallback.getActionTitleBar();
		}
		com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
		com_TitleBar.img_Back.setVisibility(View.VISIBLE);
		com_TitleBar.txt_TitleName.setText(R.string.title_setting_wifi);
		com_TitleBar.img_Search.setVisibility(View.GONE);
		com_TitleBar.img_Edit.setVisibility(View.GONE);
		com_TitleBar.img_Option.setVisibility(View.GONE);

		tbn_Advance = (ToggleButton) convertView.findViewById(R.id.tbn_Advance);

		lly_SSID = (LinearLayout) convertView.findViewById(R.id.lly_SSID);
		txt_SSID = (TextView) convertView.findViewById(R.id.txt_SSID);
		imgRight_SSID = (ImageView) convertView.findViewById(R.id.imgRight_SSID);
		lly_WifiEncryption = (LinearLayout) convertView.findViewById(R.id.lly_WifiEncryption);
		txt_WifiEncryption = (TextView) convertView.findViewById(R.id.txt_WifiEncryption);
		imgRight_WifiEncryption = (ImageView) convertView.findViewById(R.id.imgRight_WifiEncryption);
		lly_WifiKey = (LinearLayout) convertView.findViewById(R.id.lly_WifiKey);
		txt_WifiKeyTitle = (TextView) convertView.findViewById(R.id.txt_WifiKeyTitle);
		txt_WifiKey = (TextView) convertView.findViewById(R.id.txt_WifiKey);
		imgRight_WifiKey = (ImageView) convertView.findViewById(R.id.imgRight_WifiKey);
		lly_WifiKey1 = (LinearLayout) convertView.findViewById(R.id.lly_WifiKey1);
		txt_WifiKey1 = (TextView) convertView.findViewById(R.id.txt_WifiKey1);
		lly_WifiKey2 = (LinearLayout) convertView.findViewById(R.id.lly_WifiKey2);
		txt_WifiKey2 = (TextView) convertView.findViewById(R.id.txt_WifiKey2);
		lly_WifiKey3 = (LinearLayout) convertView.findViewById(R.id.lly_WifiKey3);
		txt_WifiKey3 = (TextView) convertView.findViewById(R.id.txt_WifiKey3);
		lly_WifiKey4 = (LinearLayout) convertView.findViewById(R.id.lly_WifiKey4);
		txt_WifiKey4 = (TextView) convertView.findViewById(R.id.txt_WifiKey4);
		lly_WifiKeyRenewalInterval = (LinearLayout) convertView.findViewById(R.id.lly_WifiKeyRenewalInterval);
		txt_WifiKeyRenewalInterval = (TextView) convertView.findViewById(R.id.txt_WifiKeyRenewalInterval);
		lly_Channel = (LinearLayout) convertView.findViewById(R.id.lly_Channel);
		txt_Channel = (TextView) convertView.findViewById(R.id.txt_Channel);
		imgRight_Channel = (ImageView) convertView.findViewById(R.id.imgRight_Channel);

		btn_Apply = (Button) convertView.findViewById(R.id.btn_Apply);

		// Built once per view and reused by every network round trip. The isShowing checks
		// elsewhere keep overlapping requests from showing it twice.
		mProgressDialog = ShowDialog.getAlertProgress(mContext, mContext.getString(R.string.dialog_progress_loading_wait));
		mProgressDialog.setCancelable(false);

		return convertView;
	}

	private void setListener() {
		// One shared listener handles every row and button, dispatching on the view id. The toggle
		// gets its own listener.
		com_TitleBar.img_Back.setOnClickListener(img_OnClickListener);
		tbn_Advance.setOnCheckedChangeListener(tbn_OnCheckedChangeListener);
		lly_SSID.setOnClickListener(img_OnClickListener);
		lly_WifiEncryption.setOnClickListener(img_OnClickListener);
		lly_WifiKey.setOnClickListener(img_OnClickListener);
		lly_WifiKey1.setOnClickListener(img_OnClickListener);
		lly_WifiKey2.setOnClickListener(img_OnClickListener);
		lly_WifiKey3.setOnClickListener(img_OnClickListener);
		lly_WifiKey4.setOnClickListener(img_OnClickListener);
		lly_WifiKeyRenewalInterval.setOnClickListener(img_OnClickListener);
		lly_Channel.setOnClickListener(img_OnClickListener);
		btn_Apply.setOnClickListener(img_OnClickListener);
	}

	private void closeAllDialog() {
		// Each check skips dialogs that were never opened (null) or are already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (mdg_ChangeSSID != null && mdg_ChangeSSID.isShowing()) {
			mdg_ChangeSSID.dismiss();
		}
		if (mdg_ChangeRenewal != null && mdg_ChangeRenewal.isShowing()) {
			mdg_ChangeRenewal.dismiss();
		}
		if (mdg_ChangeKey != null && mdg_ChangeKey.isShowing()) {
			mdg_ChangeKey.dismiss();
		}
	}

	private void initialize() {
		setTopBarTitle();
		// Runs before the SSID flag is reset, but sessionStart only posts its result later, so the
		// reset takes effect before any refresh can read the flag.
		sessionStart();
		mb_IsChangeSSID = false;
	}

	private void sessionStart() {

		// startSession does network work, so it runs off the UI thread. Its result is stored
		// globally and getAPInfo is posted back to continue on the handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {

				GlobalVariables.mbDriveIsConnected = driveAPI.startSession(false);
				mHandler.post(getAPInfo);
			}
		}).start();
	}

	private void restorePreferences() {

		// Shares the "SAVE_PREF_SETTING" file with other settings screens under distinct keys. A
		// missing key falls back to unchecked, code 0 (WPA2_PSK_AES) and channel 0 (auto).
		SharedPreferences settings = mContext.getSharedPreferences("SAVE_PREF_SETTING", Context.MODE_PRIVATE);
		tbn_Advance.setChecked(settings.getBoolean("save_now_wifi_toggle_flag", false));
		mi_NowWifiEncryption = settings.getInt("save_now_wifi_encryption", 0);
		mi_NowChannel = settings.getInt("save_now_wifi_channel", 0);
	}

	private void storePreferences() {

		SharedPreferences settings = mContext.getSharedPreferences("SAVE_PREF_SETTING", Context.MODE_PRIVATE);
		// commit() writes synchronously on the calling thread, so the values are on disk before
		// onPause returns.
		settings.edit()
				.putBoolean("save_now_wifi_toggle_flag", tbn_Advance.isChecked())
				.putInt("save_now_wifi_encryption", mi_NowWifiEncryption)
				.putInt("save_now_wifi_channel", mi_NowChannel).commit();
	}

	private void setNowWiFiInfo() {

		// This is reached from Runnables posted after background work, and the view may have been
		// destroyed in the meantime.
		if (mIsDestoryView) {
			return;
		}

		// SSID
		if (!mb_IsChangeSSID) {
			ms_SSID = GlobalVariables.msDriveSSID;
			txt_SSID.setText(ms_SSID);
		}

		// Security
		if (GlobalVariables.msDriveWiFiSecutity.equals("none")) {
			mi_NowWifiEncryption = NO_AUTHENTICATION;
		} else if (GlobalVariables.msDriveWiFiSecutity.equals("wep")) {
			mi_NowWifiEncryption = WEP;
		} else if (GlobalVariables.msDriveWiFiSecutity.equals("wpa")) {
			mi_NowWifiEncryption = WPA_PSK;
		} else if (GlobalVariables.msDriveWiFiSecutity.equals("wpa2")) {
			mi_NowWifiEncryption = WPA2_PSK_AES;
		} else if (GlobalVariables.msDriveWiFiSecutity.equals("mixed")) {
			mi_NowWifiEncryption = WPA_WPA2_MIXED_MODE_PSK;
		} else {
			mi_NowWifiEncryption = NO_AUTHENTICATION;
		}

		// Key
		ms_Key = GlobalVariables.msDriveWiFiPassword;
		// Key1
		ms_Key1 = GlobalVariables.msDriveWiFiWEPPassword1;
		// Any encode value other than "hex" counts as ASCII.
		if (GlobalVariables.msDriveWiFiWEPPassword1Encode.equals("hex")) {
			mb_IsHexKey1 = true;
		} else {
			mb_IsHexKey1 = false;
		}
		// Key2
		ms_Key2 = GlobalVariables.msDriveWiFiWEPPassword2;
		if (GlobalVariables.msDriveWiFiWEPPassword2Encode.equals("hex")) {
			mb_IsHexKey2 = true;
		} else {
			mb_IsHexKey2 = false;
		}
		// Key3
		ms_Key3 = GlobalVariables.msDriveWiFiWEPPassword3;
		if (GlobalVariables.msDriveWiFiWEPPassword3Encode.equals("hex")) {
			mb_IsHexKey3 = true;
		} else {
			mb_IsHexKey3 = false;
		}
		// Key4
		ms_Key4 = GlobalVariables.msDriveWiFiWEPPassword4;
		if (GlobalVariables.msDriveWiFiWEPPassword4Encode.equals("hex")) {
			mb_IsHexKey4 = true;
		} else {
			mb_IsHexKey4 = false;
		}

		// Must run after ms_Key and all four WEP keys are loaded, since it matches ms_Key against
		// them to find the default slot.
		checkNowWEPDefaultKey();

		txt_WifiKey.setText(ms_Key);
		txt_WifiKey1.setText(ms_Key1);
		txt_WifiKey2.setText(ms_Key2);
		txt_WifiKey3.setText(ms_Key3);
		txt_WifiKey4.setText(ms_Key4);

		// Renewal
		ms_Renewal = String.valueOf(Integer.valueOf(GlobalVariables.msDriveWiFiKeyRenewal) / 60);
		String sIntervalTime = mContext.getString(R.string.setting_wifi_key_renewal_interval_time);
		// The resource string is used as the format pattern and ms_Renewal as its single argument.
		txt_WifiKeyRenewalInterval.setText(String.format(sIntervalTime, ms_Renewal));

		// Channel
		if (GlobalVariables.msDriveWiFiChannel.equals("auto")) {
			mi_NowChannel = 0;
		} else {
			// A numeric channel such as "6" becomes 6, which is also its item index in the channel
			// wheel.
			mi_NowChannel = Integer.valueOf(GlobalVariables.msDriveWiFiChannel);
		}

		// Renders the rows according to the toggle: the full per-mode layout when advanced, the
		// read-only summary otherwise.
		runToggleBtnClick();
		setNowChannel();
	}

	private void setNowWifiEncryption() {

		// Stays empty for a code outside 0 to 4, leaving the encryption label blank and the key
		// rows as they were.
		String sEncryption = "";
		// Enables every row and shows their arrows first; the switch below then only decides which
		// key rows are visible.
		btn_Apply.setVisibility(View.VISIBLE);
		lly_SSID.setEnabled(true);
		imgRight_SSID.setVisibility(View.VISIBLE);
		lly_WifiEncryption.setVisibility(View.VISIBLE);
		lly_WifiEncryption.setEnabled(true);
		imgRight_WifiEncryption.setVisibility(View.VISIBLE);
		lly_WifiKey.setEnabled(true);
		imgRight_WifiKey.setVisibility(View.VISIBLE);
		lly_Channel.setEnabled(true);
		imgRight_Channel.setVisibility(View.VISIBLE);

		switch (mi_NowWifiEncryption) {

		case WPA2_PSK_AES:
			sEncryption = getString(R.string.dialog_msg_wifi_encryption_wpa2_psk_aes);
			lly_WifiKey.setVisibility(View.VISIBLE);
			lly_WifiKey1.setVisibility(View.GONE);
			lly_WifiKey2.setVisibility(View.GONE);
			lly_WifiKey3.setVisibility(View.GONE);
			lly_WifiKey4.setVisibility(View.GONE);
			lly_WifiKeyRenewalInterval.setVisibility(View.VISIBLE);

			txt_WifiKeyTitle.setText(R.string.setting_wifi_key);
			txt_WifiKey.setText(ms_Key);
			txt_WifiKey.setTransformationMethod(PasswordTransformationMethod.getInstance());
			break;

		case WPA_WPA2_MIXED_MODE_PSK:
			sEncryption = getString(R.string.dialog_msg_wifi_encryption_wpa_wpa2_mixed_mode_psk);
			lly_WifiKey.setVisibility(View.VISIBLE);
			lly_WifiKey1.setVisibility(View.GONE);
			lly_WifiKey2.setVisibility(View.GONE);
			lly_WifiKey3.setVisibility(View.GONE);
			lly_WifiKey4.setVisibility(View.GONE);
			lly_WifiKeyRenewalInterval.setVisibility(View.VISIBLE);

			txt_WifiKeyTitle.setText(R.string.setting_wifi_key);
			txt_WifiKey.setText(ms_Key);
			txt_WifiKey.setTransformationMethod(PasswordTransformationMethod.getInstance());
			break;

		case WEP:
			sEncryption = getString(R.string.dialog_msg_wifi_encryption_wep);
			lly_WifiKey.setVisibility(View.VISIBLE);
			lly_WifiKey1.setVisibility(View.VISIBLE);
			lly_WifiKey2.setVisibility(View.VISIBLE);
			lly_WifiKey3.setVisibility(View.VISIBLE);
			lly_WifiKey4.setVisibility(View.VISIBLE);
			lly_WifiKeyRenewalInterval.setVisibility(View.GONE);

			// For WEP the key row selects the default key rather than holding a passphrase. The
			// slot is recomputed from the current values before it is displayed.
			txt_WifiKeyTitle.setText(R.string.setting_wifi_default_key);
			checkNowWEPDefaultKey();
			setNowWEPDefaultKey();
			break;

		case NO_AUTHENTICATION:
			sEncryption = getString(R.string.dialog_msg_wifi_encryption_no_authentication);
			lly_WifiKey.setVisibility(View.GONE);
			lly_WifiKey1.setVisibility(View.GONE);
			lly_WifiKey2.setVisibility(View.GONE);
			lly_WifiKey3.setVisibility(View.GONE);
			lly_WifiKey4.setVisibility(View.GONE);
			lly_WifiKeyRenewalInterval.setVisibility(View.GONE);

			txt_WifiKeyTitle.setText(R.string.setting_wifi_key);
			txt_WifiKey.setText(ms_Key);
			// Without a key there is nothing to mask, but the key row is hidden in this mode
			// anyway.
			txt_WifiKey.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			break;

		case WPA_PSK:
			sEncryption = getString(R.string.dialog_msg_wifi_encryption_wpa_psk);
			lly_WifiKey.setVisibility(View.VISIBLE);
			lly_WifiKey1.setVisibility(View.GONE);
			lly_WifiKey2.setVisibility(View.GONE);
			lly_WifiKey3.setVisibility(View.GONE);
			lly_WifiKey4.setVisibility(View.GONE);
			lly_WifiKeyRenewalInterval.setVisibility(View.VISIBLE);

			txt_WifiKeyTitle.setText(R.string.setting_wifi_key);
			txt_WifiKey.setText(ms_Key);
			txt_WifiKey.setTransformationMethod(PasswordTransformationMethod.getInstance());
			break;

		default:
			break;
		}

		txt_WifiEncryption.setText(sEncryption);
	}

	private void checkNowWEPDefaultKey() {

		// Returns the first slot whose value equals ms_Key, checked in order 1 to 4. For example,
		// if ms_Key and ms_Key2 are both "abcde" and key 1 differs, the result is KEY2. With no
		// match, or when several slots match, the lowest matching slot or KEY1 wins.
		if (ms_Key.equals(ms_Key1)) {
			mi_NowWEPDefaultKey = KEY1;
		} else if (ms_Key.equals(ms_Key2)) {
			mi_NowWEPDefaultKey = KEY2;
		} else if (ms_Key.equals(ms_Key3)) {
			mi_NowWEPDefaultKey = KEY3;
		} else if (ms_Key.equals(ms_Key4)) {
			mi_NowWEPDefaultKey = KEY4;
		} else {
			mi_NowWEPDefaultKey = KEY1;
		}
	}

	private void setNowWEPDefaultKey() {

		switch (mi_NowWEPDefaultKey) {
		case KEY1:
			if (tbn_Advance.isChecked()) {
				txt_WifiKey.setText(getString(R.string.setting_wifi_key1));
				txt_WifiKey.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				txt_WifiKey.setText(ms_Key1);
				txt_WifiKey.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			ms_Key = ms_Key1;
			break;

		case KEY2:
			if (tbn_Advance.isChecked()) {
				txt_WifiKey.setText(getString(R.string.setting_wifi_key2));
				txt_WifiKey.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				txt_WifiKey.setText(ms_Key2);
				txt_WifiKey.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			ms_Key = ms_Key2;
			break;

		case KEY3:
			if (tbn_Advance.isChecked()) {
				txt_WifiKey.setText(getString(R.string.setting_wifi_key3));
				txt_WifiKey.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				txt_WifiKey.setText(ms_Key3);
				txt_WifiKey.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			ms_Key = ms_Key3;
			break;

		case KEY4:
			if (tbn_Advance.isChecked()) {
				txt_WifiKey.setText(getString(R.string.setting_wifi_key4));
				txt_WifiKey.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				txt_WifiKey.setText(ms_Key4);
				txt_WifiKey.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			ms_Key = ms_Key4;
			break;

		default:
			if (tbn_Advance.isChecked()) {
				txt_WifiKey.setText(getString(R.string.setting_wifi_key1));
				txt_WifiKey.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				txt_WifiKey.setText(ms_Key1);
				txt_WifiKey.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			ms_Key = ms_Key1;
			break;
		}

		// Writes the chosen key back to the global password, so a later setNowWiFiInfo reads the
		// same value and checkNowWEPDefaultKey matches the same slot.
		GlobalVariables.msDriveWiFiPassword = ms_Key;
	}

	private void setNowChannel() {

		// 0 is shown as the automatic label; any other value shows as its number.
		String sChannel = String.valueOf(mi_NowChannel);
		if (sChannel.equals("0")) {
			sChannel = getString(R.string.dialog_msg_wifi_channel_auto);
		}
		txt_Channel.setText(sChannel);
	}

	private void runToggleBtnClick() {

		// Also called by the toggle listener and after a successful apply, so it must fully redraw
		// both layouts without relying on earlier visibility.
		if (tbn_Advance.isChecked()) {

			setNowWifiEncryption();

		} else {

			// Read-only mode: rows are disabled and their arrows hidden, and the SSID, encryption,
			// key and channel taps are further guarded by the toggle check in the click listener.
			btn_Apply.setVisibility(View.GONE);
			lly_SSID.setEnabled(false);
			imgRight_SSID.setVisibility(View.GONE);
			lly_WifiEncryption.setEnabled(false);
			imgRight_WifiEncryption.setVisibility(View.GONE);
			lly_WifiKey.setEnabled(false);
			imgRight_WifiKey.setVisibility(View.GONE);
			lly_Channel.setEnabled(false);
			imgRight_Channel.setVisibility(View.GONE);

			// With no authentication only the security label is shown; otherwise only the masked
			// key row is shown and the encryption row is hidden.
			if (mi_NowWifiEncryption == NO_AUTHENTICATION) {
				lly_WifiEncryption.setVisibility(View.VISIBLE);
				lly_WifiEncryption.setEnabled(false);
				lly_WifiKey.setVisibility(View.GONE);
				txt_WifiEncryption.setText(getString(R.string.dialog_msg_wifi_encryption_no_authentication));
			} else {
				lly_WifiEncryption.setVisibility(View.GONE);
				lly_WifiKey.setVisibility(View.VISIBLE);
			}

			// The four WEP key rows and the renewal row are hidden, which keeps their click
			// handlers (which do not check the toggle) out of reach in this mode.
			lly_WifiKey1.setVisibility(View.GONE);
			lly_WifiKey2.setVisibility(View.GONE);
			lly_WifiKey3.setVisibility(View.GONE);
			lly_WifiKey4.setVisibility(View.GONE);
			lly_WifiKeyRenewalInterval.setVisibility(View.GONE);

			txt_WifiKeyTitle.setText(R.string.setting_wifi_key);
			txt_WifiKey.setText(ms_Key);
			txt_WifiKey.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	private void showChangeSSIDDialog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_change_ssid, null);

		final EditText edt_ChangeSSID = (EditText) view.findViewById(R.id.edt_ChangeSSID);
		// Captures the SSID as it was when the dialog opened, so both the keyboard path and the OK
		// button skip an unchanged value.
		final String sSSID = ms_SSID;
		edt_ChangeSSID.setText(ms_SSID);
		edt_ChangeSSID.requestFocus();
		edt_ChangeSSID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL covers a hardware Enter key. Returning false does not consume the
				// event.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edt_ChangeSSID.getWindowToken(), 0);

					String strSSID = edt_ChangeSSID.getText().toString();
					if (checkSSID(strSSID) && !strSSID.equals(sSSID)) {
						runChangeSSID(strSSID);
					}

					// The editor listener has no dialog parameter, so it dismisses through the
					// field set when the dialog was shown.
					mdg_ChangeSSID.dismiss();
				}
				return false;
			}
		});

		dialog.setTitle(R.string.dialog_title_change_ssid);
		dialog.setMessage(R.string.dialog_msg_input_new_ssid);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setView(view);
		// Not cancelable, so the dialog closes only through a button or the keyboard-done action.
		dialog.setCancelable(false);
		// The positive slot carries the cancel label and only dismisses; the negative slot,
		// labelled OK, validates and applies.
		dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				String strSSID = edt_ChangeSSID.getText().toString();
				if (checkSSID(strSSID) && !strSSID.equals(sSSID)) {
					runChangeSSID(strSSID);
				}
				dialog.dismiss();
			}
		});

		mdg_ChangeSSID = dialog.show();
	}

	private boolean checkSSID(String sSSID) {

		int iSSIDLength = sSSID.length();
		// Length is counted in Java chars: 1 to 32 pass. An empty SSID or one of 33 chars fails
		// with a toast.
		if (iSSIDLength < 1 || iSSIDLength > 32) {
			ShowToast.Long(mContext, getString(R.string.toast_ssid_length_failed));
			return false;
		}

		for (int i = 0; i < iSSIDLength; i++) {
			// Each char is upper-cased with Locale.US, so lowercase letters pass as their
			// capitals. The accepted set is digits, A to Z, and @ ( = ^ + ~ ' ` . % - / _ \ ? | >
			// *. For example, "My-AP_1" passes, while "My AP" fails at the space.
			String s = sSSID.substring(i, i + 1).toUpperCase(Locale.US);
			if (s.equals("0") || s.equals("A") || s.equals("K") || s.equals("U") || s.equals("@") || s.equals("(")
					|| s.equals("1") || s.equals("B") || s.equals("L") || s.equals("V") || s.equals("=")
					|| s.equals("^") || s.equals("2") || s.equals("C") || s.equals("M") || s.equals("W") || s
					.equals("+") || s.equals("~") || s.equals("3") || s.equals("D") || s.equals("N") || s.equals("X")
					|| s.equals("'") || s.equals("`") || s.equals("4") || s.equals("E") || s.equals("O")
					|| s.equals("Y") || s.equals(".") || s.equals("5") || s.equals("F") || s.equals("P") || s
					.equals("Z") || s.equals("%") || s.equals("6") || s.equals("G") || s.equals("Q") || s.equals("-")
					|| s.equals("/") || s.equals("7") || s.equals("H") || s.equals("R") || s.equals("_") || s
					.equals("\\") || s.equals("8") || s.equals("I") || s.equals("S") || s.equals("?") || s.equals("|")
					|| s.equals("9") || s.equals("J") || s.equals("T") || s.equals(">") || s.equals("*")) {
				// ok case
			} else {
				ShowToast.Long(mContext, getString(R.string.toast_ssid_character_failed));
				return false;
			}
		}

		return true;
	}

	private void runChangeSSID(String sSSID) {

		// Only updates the field and label; nothing reaches the drive until Apply.
		ms_SSID = sSSID;
		txt_SSID.setText(ms_SSID);
		// Protects the typed SSID from being overwritten by later refreshes of the drive info.
		mb_IsChangeSSID = true;
	}

	private void showChangeWifiEncryptionDialog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_number_picker, null);

		final WheelView wlv_Interval = (WheelView) view.findViewById(R.id.wlv_Interval);
		final String[] numbers = {mContext.getString(R.string.dialog_msg_wifi_encryption_wpa2_psk_aes),
								  mContext.getString(R.string.dialog_msg_wifi_encryption_wpa_wpa2_mixed_mode_psk),
								  mContext.getString(R.string.dialog_msg_wifi_encryption_wep),
								  mContext.getString(R.string.dialog_msg_wifi_encryption_no_authentication)};
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, numbers);
		wlv_Interval.setViewAdapter(adapter);
		// The security code is used directly as the item index, which matches the list order for
		// codes 0 to 3. The list has four items, so wheel items map back to codes 0 to 3.
		wlv_Interval.setCurrentItem(mi_NowWifiEncryption);
		wlv_Interval.setVisibleItems(3);
		wlv_Interval.setCyclic(true);
		wlv_Interval.setEnabled(true);

		dialog.setTitle(R.string.dialog_msg_wifi_encryption);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setView(view);
		dialog.setCancelable(true);
		dialog.setNegativeButton(R.string.dialog_btn_select, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores the chosen code, then refreshes from the drive for that security mode
				// before the view is redrawn.
				mi_NowWifiEncryption = wlv_Interval.getCurrentItem();
				getNowAPSecurityInfo();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void getNowAPSecurityInfo() {

		// The same progress dialog is reused; it is shown only if a request is not already
		// displaying it.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {

				boolean isSuccessful = false;

				// No authentication needs no drive query: the global security is set to "none"
				// directly, so setNowWiFiInfo maps it back to NO_AUTHENTICATION.
				if (mi_NowWifiEncryption == NO_AUTHENTICATION) {

					isSuccessful = true;
					GlobalVariables.msDriveWiFiSecutity = "none";

				} else {

					String sSecurity = "none";
					if (mi_NowWifiEncryption == WPA2_PSK_AES) {
						sSecurity = "wpa2";
					} else if (mi_NowWifiEncryption == WPA_PSK) {
						sSecurity = "wpa";
					} else if (mi_NowWifiEncryption == WPA_WPA2_MIXED_MODE_PSK) {
						sSecurity = "mixed";
					} else if (mi_NowWifiEncryption == WEP) {
						sSecurity = "wep";
					}

					// Blocking call on this worker thread. setNowWiFiInfo later rebuilds the code
					// from GlobalVariables.msDriveWiFiSecutity, so the chosen mode is displayed
					// only as far as that global reflects it.
					isSuccessful = driveAPI.getAPSecurityInfo(sSecurity);
				}

				if (isSuccessful) {
					mHandler.post(getAPSecurityInfoSuccessful);
				} else {
					mHandler.post(getAPSecurityInfoFail);
				}
			}
		}).start();
	}

	private void showChangeWEPKeyDialog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_number_picker, null);

		final WheelView wlv_Interval = (WheelView) view.findViewById(R.id.wlv_Interval);
		final String[] numbers = {mContext.getString(R.string.setting_wifi_key1),
								  mContext.getString(R.string.setting_wifi_key2),
								  mContext.getString(R.string.setting_wifi_key3),
								  mContext.getString(R.string.setting_wifi_key4)};
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, numbers);
		wlv_Interval.setViewAdapter(adapter);
		// Slots are 1-based and wheel items 0-based, so KEY1 is item 0.
		wlv_Interval.setCurrentItem(mi_NowWEPDefaultKey - 1);
		wlv_Interval.setVisibleItems(3);
		wlv_Interval.setCyclic(true);
		wlv_Interval.setEnabled(true);

		dialog.setTitle(R.string.dialog_msg_wifi_encryption);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setView(view);
		dialog.setCancelable(true);
		dialog.setNegativeButton(R.string.dialog_btn_select, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Converts back, so item 3 becomes KEY4. setNowWEPDefaultKey then copies that slot
				// into ms_Key and the global password.
				mi_NowWEPDefaultKey = wlv_Interval.getCurrentItem() + 1;
				setNowWEPDefaultKey();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void showChangeKeyDialog(final int key) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_change_key, null);

		final EditText edt_ChangeKey = (EditText) view.findViewById(R.id.edt_ChangeKey);
		final RadioGroup rdoGroup = (RadioGroup) view.findViewById(R.id.rdoGroup);
		final RadioButton rdo_Hex = (RadioButton) view.findViewById(R.id.rdo_Hex);
		final RadioButton rdo_Ascii = (RadioButton) view.findViewById(R.id.rdo_Ascii);
		final LinearLayout lly_ShowPW = (LinearLayout) view.findViewById(R.id.lly_ShowPW);
		final CheckBox chk_ShowPW = (CheckBox) view.findViewById(R.id.chk_ShowPW);

		String sTitle = getString(R.string.dialog_title_change_key);
		switch (key) {
		// The WPA passphrase has no hex option, so the radio group is hidden and ASCII is forced.
		// runChangeKey then applies the WPA rules regardless of the radio.
		case DEFAULT_KEY:
			edt_ChangeKey.setText(ms_Key);
			rdo_Ascii.setChecked(true);
			rdoGroup.setVisibility(View.GONE);
			break;

		case KEY1:
			edt_ChangeKey.setText(ms_Key1);
			rdoGroup.setVisibility(View.VISIBLE);
			// Pre-selects the radio from the stored encoding, so the typing filter and the final
			// check use the same rule the key was saved with.
			if (mb_IsHexKey1) {
				rdo_Hex.setChecked(true);
			} else {
				rdo_Ascii.setChecked(true);
			}
			sTitle = getString(R.string.setting_wifi_key1);
			break;

		case KEY2:
			edt_ChangeKey.setText(ms_Key2);
			rdoGroup.setVisibility(View.VISIBLE);
			if (mb_IsHexKey2) {
				rdo_Hex.setChecked(true);
			} else {
				rdo_Ascii.setChecked(true);
			}
			sTitle = getString(R.string.setting_wifi_key2);
			break;

		case KEY3:
			edt_ChangeKey.setText(ms_Key3);
			rdoGroup.setVisibility(View.VISIBLE);
			if (mb_IsHexKey3) {
				rdo_Hex.setChecked(true);
			} else {
				rdo_Ascii.setChecked(true);
			}
			sTitle = getString(R.string.setting_wifi_key3);
			break;

		case KEY4:
			edt_ChangeKey.setText(ms_Key4);
			rdoGroup.setVisibility(View.VISIBLE);
			if (mb_IsHexKey4) {
				rdo_Hex.setChecked(true);
			} else {
				rdo_Ascii.setChecked(true);
			}
			sTitle = getString(R.string.setting_wifi_key4);
			break;

		default:
			edt_ChangeKey.setText(ms_Key);
			rdo_Ascii.setChecked(true);
			rdoGroup.setVisibility(View.GONE);
			break;
		}

		edt_ChangeKey.requestFocus();
		edt_ChangeKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edt_ChangeKey.getWindowToken(), 0);

					// Reads the encoding at confirm time, so switching the radio changes which
					// length and charset checkKey applies.
					boolean isHex = rdo_Hex.isChecked();
					String sNewKey = edt_ChangeKey.getText().toString();
					runChangeKey(key, isHex, sNewKey);
					mdg_ChangeKey.dismiss();
				}
				return false;
			}
		});
		edt_ChangeKey.addTextChangedListener(new TextWatcher() {
			private String sBefore = "";

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Saves the whole text before each edit so that afterTextChanged can roll back to
				// it.
				sBefore = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable sAfter) {

				// Only the last character is tested, on the basis that typing appends at the end.
				// Calling setText on rejection re-enters this watcher, but with the earlier text,
				// whose last char had already passed.
				String sKey = edt_ChangeKey.getText().toString();

				if (sKey != null && sKey.length() > 0) {
					String s = sKey.substring(sKey.length() - 1, sKey.length()).toUpperCase(Locale.US);
					// The hex or ASCII rule is chosen from the radio at the moment each character
					// is typed.
					if (rdo_Hex.isChecked()) {
						// Reject a typed character that is not a hex digit
						if (s.equals("0") || s.equals("A") || s.equals("1") || s.equals("B") || s.equals("2") || s
								.equals("C") || s.equals("3") || s.equals("D") || s.equals("4") || s.equals("E") || s
								.equals("5") || s.equals("F") || s.equals("6") || s.equals("7") || s.equals("8") || s
								.equals("9")) {
							// ok case
						} else {
							edt_ChangeKey.setText(sBefore);
							// Puts the cursor at the end of the restored text. For example,
							// typing "G" after "12" in hex mode restores "12" with the cursor
							// at 2.
							edt_ChangeKey.setSelection(edt_ChangeKey.getText().length());
							ShowToast.Long(mContext, getString(R.string.toast_password_wep_hex_input_error));
						}
					} else {
						// Reject a typed character that is not a letter or digit
						if (s.equals("0") || s.equals("A") || s.equals("K") || s.equals("U") || s.equals("1") || s
								.equals("B") || s.equals("L") || s.equals("V") || s.equals("2") || s.equals("C") || s
								.equals("M") || s.equals("W") || s.equals("3") || s.equals("D") || s.equals("N") || s
								.equals("X") || s.equals("4") || s.equals("E") || s.equals("O") || s.equals("Y") || s
								.equals("5") || s.equals("F") || s.equals("P") || s.equals("Z") || s.equals("6") || s
								.equals("G") || s.equals("Q") || s.equals("7") || s.equals("H") || s.equals("R") || s
								.equals("8") || s.equals("I") || s.equals("S") || s.equals("9") || s.equals("J") || s
								.equals("T")) {
							// ok case
						} else {
							// Same rollback as in hex mode; for example, typing "#" after "ab"
							// restores "ab" with the cursor at 2.
							edt_ChangeKey.setText(sBefore);
							edt_ChangeKey.setSelection(edt_ChangeKey.getText().length());
							ShowToast.Long(mContext, getString(R.string.toast_password_wep_ascii_input_error));
						}
					}
				}
			}
		});

		lly_ShowPW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The whole row acts as the checkbox's hit area, so the tap flips the box by hand
				// before the display is chosen from its new state.
				if (chk_ShowPW.isChecked()) {
					chk_ShowPW.setChecked(false);
				} else {
					chk_ShowPW.setChecked(true);
				}

				if (chk_ShowPW.isChecked()) {
					// Swapping the transformation can move the cursor, so the selection is put
					// back at the end each time.
					edt_ChangeKey.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					edt_ChangeKey.setSelection(edt_ChangeKey.getText().toString().length());
				} else {
					edt_ChangeKey.setTransformationMethod(PasswordTransformationMethod.getInstance());
					edt_ChangeKey.setSelection(edt_ChangeKey.getText().toString().length());
				}
			}
		});

		dialog.setTitle(sTitle);
		dialog.setMessage(R.string.dialog_msg_input_new_key);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setView(view);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean isHex = rdo_Hex.isChecked();
				String sNewKey = edt_ChangeKey.getText().toString();
				runChangeKey(key, isHex, sNewKey);
				dialog.dismiss();
			}
		});

		mdg_ChangeKey = dialog.show();
	}

	private void runChangeKey(int key, boolean isHex, String sNewKey) {

		// DEFAULT_KEY uses the WPA rules (isWEP false); KEY1 to KEY4 use the WEP rules with the
		// chosen encoding. On a failed check checkKey shows a toast and no field changes.
		switch (key) {

		case DEFAULT_KEY:
			if (checkKey(false, isHex, sNewKey)) {
				ms_Key = sNewKey;
				txt_WifiKey.setText(ms_Key);
			}
			break;

		case KEY1:
			if (checkKey(true, isHex, sNewKey)) {
				ms_Key1 = sNewKey;
				mb_IsHexKey1 = isHex;
				txt_WifiKey1.setText(ms_Key1);
				// Keeps ms_Key in step when the edited slot is the current default, so Apply
				// validates and sends the new value.
				if (mi_NowWEPDefaultKey == KEY1) {
					ms_Key = ms_Key1;
				}
			}
			break;

		case KEY2:
			if (checkKey(true, isHex, sNewKey)) {
				ms_Key2 = sNewKey;
				mb_IsHexKey2 = isHex;
				txt_WifiKey2.setText(ms_Key2);
				if (mi_NowWEPDefaultKey == KEY2) {
					ms_Key = ms_Key2;
				}
			}
			break;

		case KEY3:
			if (checkKey(true, isHex, sNewKey)) {
				ms_Key3 = sNewKey;
				mb_IsHexKey3 = isHex;
				txt_WifiKey3.setText(ms_Key3);
				if (mi_NowWEPDefaultKey == KEY3) {
					ms_Key = ms_Key3;
				}
			}
			break;

		case KEY4:
			if (checkKey(true, isHex, sNewKey)) {
				ms_Key4 = sNewKey;
				mb_IsHexKey4 = isHex;
				txt_WifiKey4.setText(ms_Key4);
				if (mi_NowWEPDefaultKey == KEY4) {
					ms_Key = ms_Key4;
				}
			}
			break;

		default:
			if (checkKey(false, isHex, sNewKey)) {
				ms_Key = sNewKey;
				txt_WifiKey.setText(ms_Key);
			}
			break;
		}
	}

	private boolean checkKey(boolean isWEP, boolean isHex, String sNewKey) {

		boolean isKeyOK = false;
		// Rules by case: WEP hex needs 10 or 26 chars of 0-9/A-F; WEP ASCII needs 5 or 13 letters
		// or digits; anything else needs 8 to 63 letters or digits. Case does not matter because
		// each char is upper-cased. For example, "1a2B3c4D5e" passes as WEP hex.
		int iKeyLength = sNewKey.length();

		if (isWEP) {
			if (isHex) {

				if (iKeyLength == 10 || iKeyLength == 26) {
					for (int i = 0; i < iKeyLength; i++) {
						String s = sNewKey.substring(i, i + 1).toUpperCase(Locale.US);
						if (s.equals("0") || s.equals("A") || s.equals("1") || s.equals("B") || s.equals("2") || s
								.equals("C") || s.equals("3") || s.equals("D") || s.equals("4") || s.equals("E") || s
								.equals("5") || s.equals("F") || s.equals("6") || s.equals("7") || s.equals("8") || s
								.equals("9")) {
							// ok case
						} else {
							ShowToast.Long(mContext, getString(R.string.toast_password_wep_hex_input_error));
							// Stops at the first bad character, with only one toast, while isKeyOK
							// is still false.
							return isKeyOK;
						}
					}
					isKeyOK = true;
				} else {
					ShowToast.Long(mContext, getString(R.string.toast_password_wep_hex_failed));
				}

			} else {

				// For example, "abc12" (5 chars) passes; "abc1!" has the right length but fails at
				// "!".
				if (iKeyLength == 5 || iKeyLength == 13) {
					for (int i = 0; i < iKeyLength; i++) {
						String s = sNewKey.substring(i, i + 1).toUpperCase(Locale.US);
						if (s.equals("0") || s.equals("A") || s.equals("K") || s.equals("U") || s.equals("1") || s
								.equals("B") || s.equals("L") || s.equals("V") || s.equals("2") || s.equals("C") || s
								.equals("M") || s.equals("W") || s.equals("3") || s.equals("D") || s.equals("N") || s
								.equals("X") || s.equals("4") || s.equals("E") || s.equals("O") || s.equals("Y") || s
								.equals("5") || s.equals("F") || s.equals("P") || s.equals("Z") || s.equals("6") || s
								.equals("G") || s.equals("Q") || s.equals("7") || s.equals("H") || s.equals("R") || s
								.equals("8") || s.equals("I") || s.equals("S") || s.equals("9") || s.equals("J") || s
								.equals("T")) {
							// ok case
						} else {
							ShowToast.Long(mContext, getString(R.string.toast_password_wep_ascii_input_error));
							return isKeyOK;
						}
					}
					isKeyOK = true;
				} else {
					ShowToast.Long(mContext, getString(R.string.toast_password_wep_ascii_failed));
				}
			}

		} else {

			// For example, "password1" (9 chars) passes; "pass word" fails at the space; "short"
			// fails on length with the WPA length toast.
			if (iKeyLength >= 8 && iKeyLength <= 63) {
				for (int i = 0; i < iKeyLength; i++) {
					String s = sNewKey.substring(i, i + 1).toUpperCase(Locale.US);
					if (s.equals("0") || s.equals("A") || s.equals("K") || s.equals("U") || s.equals("1") || s
							.equals("B") || s.equals("L") || s.equals("V") || s.equals("2") || s.equals("C") || s
							.equals("M") || s.equals("W") || s.equals("3") || s.equals("D") || s.equals("N") || s
							.equals("X") || s.equals("4") || s.equals("E") || s.equals("O") || s.equals("Y") || s
							.equals("5") || s.equals("F") || s.equals("P") || s.equals("Z") || s.equals("6") || s
							.equals("G") || s.equals("Q") || s.equals("7") || s.equals("H") || s.equals("R") || s
							.equals("8") || s.equals("I") || s.equals("S") || s.equals("9") || s.equals("J") || s
							.equals("T")) {
						// ok case
					} else {
						// The non-WEP branch shares the WEP ASCII character toast.
						ShowToast.Long(mContext, getString(R.string.toast_password_wep_ascii_input_error));
						return isKeyOK;
					}
				}

				isKeyOK = true;
			} else {
				ShowToast.Long(mContext, getString(R.string.toast_password_wpa_ascii_failed));
			}
		}

		return isKeyOK;
	}

	private void showChangeRenewalDialog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_change_renewal, null);

		final EditText edt_ChangeRenewal = (EditText) view.findViewById(R.id.edt_ChangeRenewal);
		// The dialog opens with the current minutes value as text.
		final String sRenewal = ms_Renewal;
		edt_ChangeRenewal.setText(sRenewal);
		edt_ChangeRenewal.requestFocus();
		edt_ChangeRenewal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edt_ChangeRenewal.getWindowToken(), 0);

					int iInterval;
					// Stored immediately, then overwritten by the clamping below. Results: empty
					// becomes "60", non-numeric becomes "60", over 1440 becomes "1440", 1 or 2
					// becomes "3", and 0 or less becomes "0". For example, "2000" becomes "1440"
					// and "2" becomes "3". Values from 3 to 1440 are kept as typed.
					ms_Renewal = edt_ChangeRenewal.getText().toString();

					if (!ms_Renewal.equals("")) {
						try {
							iInterval = Integer.valueOf(ms_Renewal);
						} catch (NumberFormatException e) {
							iInterval = 60;
							ms_Renewal = "60";
						}

						// clamp to the allowed range
						if (iInterval > 1440) {
							edt_ChangeRenewal.setText("1440");
							ms_Renewal = "1440";
							ShowToast.Long(mContext, getString(R.string.setting_wifi_key_renewal_interval_msg));
						} else if (iInterval > 0 && iInterval <= 2) {
							edt_ChangeRenewal.setText("3");
							ms_Renewal = "3";
							ShowToast.Long(mContext, getString(R.string.setting_wifi_key_renewal_interval_msg));
						} else if (iInterval <= 0) {
							edt_ChangeRenewal.setText("0");
							ms_Renewal = "0";
						}
					} else {
						ms_Renewal = "60";
					}

					// Only the label is updated here; the value is sent on Apply.
					runChangeRenewal();
					mdg_ChangeRenewal.dismiss();
				}
				return false;
			}
		});
		edt_ChangeRenewal.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// While typing, only the upper bound is enforced, so "1441" becomes "1440" at
				// once. The lower bound waits for confirmation, since "1" may be the start of
				// "15".
				String sInterval = edt_ChangeRenewal.getText().toString();
				if (!sInterval.equals("")) {
					int iInterval = 60;
					try {
						// A number too large for int fails to parse and leaves iInterval at 60, so
						// such text is not capped here. The confirm path turns it into "60".
						iInterval = Integer.valueOf(sInterval);
					} catch (NumberFormatException e) {
						// keep the default value 60
					}

					if (iInterval > 1440) {
						edt_ChangeRenewal.setText("1440");
						// Keeps the cursor after the replaced text.
						edt_ChangeRenewal.setSelection(edt_ChangeRenewal.getText().toString().length());
						ShowToast.Long(mContext, getString(R.string.setting_wifi_key_renewal_interval_msg));
					}
				}
			}
		});

		dialog.setTitle(R.string.dialog_title_change_renewal);
		dialog.setMessage(R.string.dialog_msg_input_new_renewal);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setView(view);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Applies the same clamping as the keyboard path, except that a value of 0 or less is not
		// written back into the field.
		dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				int iInterval;
				ms_Renewal = edt_ChangeRenewal.getText().toString();

				if (!ms_Renewal.equals("")) {
					try {
						iInterval = Integer.valueOf(ms_Renewal);
					} catch (NumberFormatException e) {
						iInterval = 60;
						ms_Renewal = "60";
					}

					// clamp to the allowed range
					if (iInterval > 1440) {
						edt_ChangeRenewal.setText("1440");
						ms_Renewal = "1440";
						ShowToast.Long(mContext, getString(R.string.setting_wifi_key_renewal_interval_msg));
					} else if (iInterval > 0 && iInterval <= 2) {
						edt_ChangeRenewal.setText("3");
						ms_Renewal = "3";
						ShowToast.Long(mContext, getString(R.string.setting_wifi_key_renewal_interval_msg));
					} else if (iInterval <= 0) {
						ms_Renewal = "0";
					}
				} else {
					ms_Renewal = "60";
				}

				runChangeRenewal();
				dialog.dismiss();
			}
		});

		mdg_ChangeRenewal = dialog.show();
	}

	private void runChangeRenewal() {

		String sIntervalTime = mContext.getString(R.string.setting_wifi_key_renewal_interval_time);
		// Same formatting as setNowWiFiInfo, so the label looks the same whether it came from the
		// drive or from the dialog.
		txt_WifiKeyRenewalInterval.setText(String.format(sIntervalTime, ms_Renewal));
	}

	private void showChangeChannelDialog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_number_picker, null);

		final WheelView wlv_Interval = (WheelView) view.findViewById(R.id.wlv_Interval);
		// Item 0 is automatic and items 1 to 11 are the channels, so an item index equals
		// mi_NowChannel.
		final String[] numbers = {mContext.getString(R.string.dialog_msg_wifi_channel_auto), "1", "2", "3", "4", "5",
								  "6", "7", "8", "9", "10", "11"};
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(mContext, numbers);
		wlv_Interval.setViewAdapter(adapter);
		wlv_Interval.setCurrentItem(mi_NowChannel);
		wlv_Interval.setVisibleItems(3);
		wlv_Interval.setCyclic(true);
		wlv_Interval.setEnabled(true);

		dialog.setTitle(R.string.dialog_msg_wifi_channel);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setView(view);
		dialog.setCancelable(true);
		dialog.setNegativeButton(R.string.dialog_btn_select, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stored as the index, for example item 6 is channel 6. runApplyWiFiSetting turns
				// 0 into "auto".
				mi_NowChannel = wlv_Interval.getCurrentItem();
				setNowChannel();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private boolean checkWiFiSettings() {

		// The SSID is checked first; a failure there stops before any key check and shows only the
		// SSID toast.
		boolean isKeyOK = checkSSID(ms_SSID);

		if (isKeyOK) {
			// All WPA modes share the passphrase rules, applied to ms_Key.
			if (mi_NowWifiEncryption == WPA2_PSK_AES || mi_NowWifiEncryption == WPA_PSK || mi_NowWifiEncryption == WPA_WPA2_MIXED_MODE_PSK) {
				isKeyOK = checkKey(false, false, ms_Key);
			} else if (mi_NowWifiEncryption == WEP) {

				boolean isHex;
				// Under WEP, ms_Key mirrors the default slot, so that slot's encoding decides
				// whether hex or ASCII rules apply.
				switch (mi_NowWEPDefaultKey) {
				case KEY1:
					isHex = mb_IsHexKey1;
					break;
				case KEY2:
					isHex = mb_IsHexKey2;
					break;
				case KEY3:
					isHex = mb_IsHexKey3;
					break;
				case KEY4:
					isHex = mb_IsHexKey4;
					break;
				default:
					isHex = mb_IsHexKey1;
					break;
				}

				isKeyOK = checkKey(true, isHex, ms_Key);

			} else {
				// NO_AUTHENTICATION, or any other code, needs no key.
				isKeyOK = true;
			}
		}

		return isKeyOK;
	}

	private void runApplyWiFiSetting() {

		// Validation runs on the calling thread because it may show toasts; only the drive call
		// goes to the worker.
		if (checkWiFiSettings()) {

			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}

			new Thread(new Runnable() {
				@Override
				public void run() {

					// The reverse of the mapping in setNowWiFiInfo; an unknown code is sent as
					// "none".
					String sSecurity = "none";
					if (mi_NowWifiEncryption == WPA2_PSK_AES) {
						sSecurity = "wpa2";
					} else if (mi_NowWifiEncryption == WPA_PSK) {
						sSecurity = "wpa";
					} else if (mi_NowWifiEncryption == WPA_WPA2_MIXED_MODE_PSK) {
						sSecurity = "mixed";
					} else if (mi_NowWifiEncryption == WEP) {
						sSecurity = "wep";
					}

					String sPassword1Encode = "ascii";
					if (mb_IsHexKey1) {
						sPassword1Encode = "hex";
					}

					String sPassword2Encode = "ascii";
					if (mb_IsHexKey2) {
						sPassword2Encode = "hex";
					}

					String sPassword3Encode = "ascii";
					if (mb_IsHexKey3) {
						sPassword3Encode = "hex";
					}

					String sPassword4Encode = "ascii";
					if (mb_IsHexKey4) {
						sPassword4Encode = "hex";
					}

					// Clamps only the bounds of 0 and 1440. The 1-to-3 adjustment happens only in
					// the dialog. This worker writes ms_Renewal, which is then read back when the
					// value is converted to seconds.
					int iInterval;
					if (ms_Renewal.equals("")) {
						ms_Renewal = "60";
					} else {
						try {
							iInterval = Integer.valueOf(ms_Renewal);
						} catch (NumberFormatException e) {
							iInterval = 60;
							ms_Renewal = "60";
						}

						// clamp to the allowed range
						if (iInterval > 1440) {
							ms_Renewal = "1440";
						} else if (iInterval <= 0) {
							ms_Renewal = "0";
						}
					}

					// Minutes to seconds; for example, "60" becomes "3600". After the clamp
					// ms_Renewal always holds digits.
					String Renewal = String.valueOf(Integer.valueOf(ms_Renewal) * 60);

					String Channel = "auto";
					if (mi_NowChannel == 0) {
						Channel = "auto";
					} else {
						Channel = String.valueOf(mi_NowChannel);
					}

					// All four WEP keys and their encodings are sent whatever the security mode,
					// together with ms_Key as the active key.
					boolean isSuccessful = driveAPI.setAPInfo(ms_SSID, sSecurity, ms_Key, Renewal, ms_Key1, sPassword1Encode, ms_Key2, sPassword2Encode, ms_Key3, sPassword3Encode, ms_Key4, sPassword4Encode, Channel);

					if (isSuccessful) {
						// A zero delay queues the result the same way a plain post would.
						mHandler.postDelayed(setAPInfoSuccessful, 0);
					} else {
						mHandler.postDelayed(setAPInfoInfoFail, 0);
					}
				}
			}).start();
		}
	}

	private Runnable getAPInfo = new Runnable() {
		@Override
		public void run() {

			// The user may have left the screen before the session answered.
			if (mIsDestoryView) {
				return;
			}

			// Reads the flag written by sessionStart's worker, which posted this Runnable only
			// after writing it.
			if (GlobalVariables.mbDriveIsConnected) {

				if (mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}

				new Thread(new Runnable() {
					@Override
					public void run() {

						// Blocking fetch on a second worker. Success or failure is posted back to
						// the handler, where setNowWiFiInfo reads the values from GlobalVariables.
						boolean isSuccessful = driveAPI.getAPInfo();

						if (isSuccessful) {
							mHandler.post(getAPInfoSuccessful);
						} else {
							mHandler.post(getAPInfoFail);
						}
					}
				}).start();

			} else {

				ShowToast.Short(mContext, getString(R.string.toast_connect_to_server));
				// Without a session the screen leaves at once, through the host callback, for the
				// settings category.
				mCallback.onCategorySelected(GlobalVariables.Category.SETTING, null);
			}
		}
	};

	private Runnable getAPInfoSuccessful = new Runnable() {
		@Override
		public void run() {

			// The progress dialog is dismissed before the view check inside setNowWiFiInfo, so it
			// never stays up after a late result.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// Re-enables the toggle in case an earlier failed fetch disabled it.
			tbn_Advance.setEnabled(true);
			setNowWiFiInfo();
		}
	};

	private Runnable getAPInfoFail = new Runnable() {
		@Override
		public void run() {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// The progress dialog is dismissed even if the view is gone; the toast and view
			// changes happen only while the view is alive.
			if (!mIsDestoryView) {
				ShowToast.Short(mContext, getString(R.string.toast_get_ap_info_failed));

				ms_SSID = GlobalVariables.msDriveSSID;
				txt_SSID.setText(ms_SSID);

				// Forcing the toggle off fires its listener and shows the read-only layout.
				// Disabling the toggle keeps editing from starting without AP data.
				tbn_Advance.setChecked(false);
				tbn_Advance.setEnabled(false);
			}
		}
	};

	private Runnable getAPSecurityInfoSuccessful = new Runnable() {
		@Override
		public void run() {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// Redraws everything from the globals, including the security code that was just
			// queried.
			setNowWiFiInfo();
		}
	};

	private Runnable getAPSecurityInfoFail = new Runnable() {
		@Override
		public void run() {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if (!mIsDestoryView) {
				ShowToast.Short(mContext, getString(R.string.toast_get_ap_info_failed));

				// Unlike getAPInfoFail, this keeps an SSID the user has typed and leaves the
				// toggle as it is.
				if (!mb_IsChangeSSID) {
					ms_SSID = GlobalVariables.msDriveSSID;
					txt_SSID.setText(ms_SSID);
				}
			}
		}
	};

	private Runnable setAPInfoSuccessful = new Runnable() {
		@Override
		public void run() {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if (!mIsDestoryView) {

				ShowToast.Long(mContext, getString(R.string.toast_set_ap_info_successfully));
				// setChecked(false) fires the listener only if the toggle was on. The explicit
				// call redraws the read-only layout in every case.
				tbn_Advance.setChecked(false);
				runToggleBtnClick();
			}
		}
	};

	private Runnable setAPInfoInfoFail = new Runnable() {
		@Override
		public void run() {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			if (!mIsDestoryView) {
				ShowToast.Short(mContext, getString(R.string.toast_set_ap_info_failed));
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener tbn_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Redraws from the current fields; it does not fetch from the drive again.
			runToggleBtnClick();
		}
	};

	private View.OnClickListener img_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The SSID, encryption, key and channel rows open dialogs only in advanced mode. The
			// WEP key and renewal rows are visible only in advanced mode, so they skip the check.
			switch (v.getId()) {

			case R.id.img_Back:

				mCallback.onCategorySelected(GlobalVariables.Category.SETTING, null);
				break;

			case R.id.btn_Apply:

				runApplyWiFiSetting();
				break;

			case R.id.lly_SSID:

				if (tbn_Advance.isChecked()) {
					showChangeSSIDDialog();
				}
				break;

			case R.id.lly_WifiEncryption:

				if (tbn_Advance.isChecked()) {
					showChangeWifiEncryptionDialog();
				}
				break;

			case R.id.lly_WifiKey:

				if (tbn_Advance.isChecked()) {
					// Under WEP the key row chooses which slot is the default; in the other modes
					// it edits the passphrase.
					if (mi_NowWifiEncryption == WEP) {
						showChangeWEPKeyDialog();
					} else {
						showChangeKeyDialog(DEFAULT_KEY);
					}
				}
				break;

			case R.id.lly_WifiKey1:

				showChangeKeyDialog(KEY1);
				break;

			case R.id.lly_WifiKey2:

				showChangeKeyDialog(KEY2);
				break;

			case R.id.lly_WifiKey3:

				showChangeKeyDialog(KEY3);
				break;

			case R.id.lly_WifiKey4:

				showChangeKeyDialog(KEY4);
				break;

			case R.id.lly_WifiKeyRenewalInterval:

				showChangeRenewalDialog();
				break;

			case R.id.lly_Channel:

				if (tbn_Advance.isChecked()) {
					showChangeChannelDialog();
				}
				break;

			default:
				break;
			}
		}
	};
}
