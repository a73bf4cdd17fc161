/*
 * Shows the Wi-Fi connection state together with the drive's SSID, MAC and IP address, and offers
 * buttons to open a register screen or the system Wi-Fi settings. onCreateView inflates the
 * layout, wires the listeners and starts the updateConnection runnable. That runnable redraws the
 * status from the inherited discoveryAPI check and from GlobalVariables, then re-posts itself on
 * mHandler every five seconds until onDestroy removes it. Navigation goes through the inherited
 * mCallback, which may also supply a shared title bar that replaces the layout's own.
 */
package jp.belviren.ministationair2.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.base.OtherFragment;
import jp.belviren.ministationair2.component.FileTopBar;
import jp.belviren.ministationair2.global.GlobalVariables;

public class SettingConnectionFragment extends OtherFragment {
	// ===========================================================
	// Constants
	// ===========================================================

	private final String TAG = SettingConnectionFragment.class.getSimpleName();
	private final boolean DEBUG = false;
	
	// ===========================================================
	// Fields
	// ===========================================================

	private FileTopBar com_TitleBar;
	
	private TextView txt_ConnecttionStatus;
	private TextView txt_ConnecttionSSID;
	private TextView txt_ConnecttionMACAddress;
	private TextView txt_ConnecttionIPAddress;
	
	private Button btn_Register;
	private Button btn_WiFiSettings;

	/**
	 * Created when the fragment is constructed, so updateConnection runs on that thread's looper;
	 * the same instance must be used both to post the runnable and to remove it.
	 */
	private Handler mHandler = new Handler();
	

	// ===========================================================
	// Life Cycle Method
	// ===========================================================

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		// Order matters: findView fills every view field that setListener and the first
		// updateConnection run read, so it must come first.
		View convertView = findView(inflater, container);
		
		setListener();
		restorePreferences();
		initialize();
		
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
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Both preference hooks have empty bodies, so this call saves nothing.
		storePreferences();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stops the five-second polling loop; without this the runnable would keep re-posting
		// itself and writing to views after the fragment is gone.
		mHandler.removeCallbacks(updateConnection);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	
	// ===========================================================
	// Methods
	// ===========================================================
	
	@Override
	public void setTopBarTitle() {
		// Works on whichever bar findView chose, the layout's own or the one from mCallback, and
		// shows only the back icon and this screen's title.
		com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
		com_TitleBar.img_Back.setVisibility(View.VISIBLE);
		com_TitleBar.txt_TitleName.setText(R.string.title_setting_connection);
		com_TitleBar.img_Search.setVisibility(View.GONE);
		com_TitleBar.img_Edit.setVisibility(View.GONE);
		com_TitleBar.img_Option.setVisibility(View.GONE);
	}
	
	private View findView(LayoutInflater inflater, ViewGroup container) {
		mContext = getActivity();
		View convertView = inflater.inflate(
				R.layout.fragment_setting_connection, container, false);

		com_TitleBar = (FileTopBar) convertView.findViewById(R.id.com_TitleBar);
		// When the host supplies its own title bar, the inflated one is hidden and the field is
		// pointed at the host's bar, so the back listener and the title set below land on that
		// shared bar.
		if(mCallback.getActionTitleBar() != null) {
			com_TitleBar.setVisibility(View.GONE);
			com_TitleBar = mCallback.getActionTitleBar();
		}
		setTopBarTitle();
		
		txt_ConnecttionStatus = (TextView) convertView.findViewById(R.id.txt_ConnecttionStatus);
		txt_ConnecttionSSID = (TextView) convertView.findViewById(R.id.txt_ConnecttionSSID);
		txt_ConnecttionMACAddress = (TextView) convertView.findViewById(R.id.txt_ConnecttionMACAddress);
		txt_ConnecttionIPAddress = (TextView) convertView.findViewById(R.id.txt_ConnecttionIPAddress);
		btn_Register = (Button) convertView.findViewById(R.id.btn_Register);
		btn_WiFiSettings = (Button) convertView.findViewById(R.id.btn_WiFiSettings);

		return convertView;
	}
	
	private void setListener() {
		com_TitleBar.img_Back.setOnClickListener(img_OnClickListener);
		btn_Register.setOnClickListener(img_OnClickListener);
		btn_WiFiSettings.setOnClickListener(img_OnClickListener);
		
		// The Wi-Fi settings button is hidden for one exact device name; equals is case sensitive,
		// and msDeviceName must be non-null or this line throws.
		if(GlobalVariables.msDeviceName.equals("Amazon Kindle Fire")) {
			btn_WiFiSettings.setVisibility(View.GONE);
		}
	}

	private void initialize() {
		setTopBarTitle();
		
		// Removing before posting keeps only one refresh loop alive if the view is created again
		// while an earlier loop is still scheduled.
		mHandler.removeCallbacks(updateConnection);
		mHandler.post(updateConnection);
	}

	private void restorePreferences() {
	}

	private void storePreferences() {
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	// Refreshes the connection status and reschedules itself every 5 seconds
	private Runnable updateConnection = new Runnable() {
		@Override
		public void run() {
			// Each of these strings is a format pattern that takes one value, which String.format
			// fills in below.
			String sSSID = mContext.getString(R.string.setting_connection_status_ssid);
			String sMAC = mContext.getString(R.string.setting_connection_status_mac_address);
			String sIP = mContext.getString(R.string.setting_connection_status_ip_address);
			// The check comes from the base class, while the SSID, MAC and IP shown are the
			// drive's values held in GlobalVariables rather than values read from the system.
			if(discoveryAPI.checkWiFiOn(mContext) == true) {//WiFi CONNECTED
				txt_ConnecttionStatus.setText(mContext.getString(R.string.setting_connection_status_connected));

				txt_ConnecttionSSID.setText(String.format(sSSID, GlobalVariables.msDriveSSID));
				txt_ConnecttionMACAddress.setText(String.format(sMAC, GlobalVariables.msDriveMACAddress));
				txt_ConnecttionIPAddress.setText(String.format(sIP, GlobalVariables.msDriveIP));

				txt_ConnecttionSSID.setVisibility(View.VISIBLE);
				txt_ConnecttionMACAddress.setVisibility(View.VISIBLE);
				txt_ConnecttionIPAddress.setVisibility(View.VISIBLE);

			}
			else {//WiFi DISCONNECTED
				txt_ConnecttionStatus.setText(mContext.getString(R.string.setting_connection_status_not_connected));

				// The fields are formatted with an empty value before being hidden, so a later
				// switch back to visible never shows stale addresses.
				txt_ConnecttionSSID.setText(String.format(sSSID, ""));
				txt_ConnecttionMACAddress.setText(String.format(sMAC, ""));
				txt_ConnecttionIPAddress.setText(String.format(sIP, ""));

				txt_ConnecttionSSID.setVisibility(View.GONE);
				txt_ConnecttionMACAddress.setVisibility(View.GONE);
				txt_ConnecttionIPAddress.setVisibility(View.GONE);

			}
			// Re-posts itself, so after the first post the status refreshes about every 5000 ms; a
			// disconnect, for example, shows up within five seconds.
			mHandler.postDelayed(this, 5000);
		}
	};
	
	/**
	 * One listener serves the back icon and both buttons and dispatches on the view id; any other
	 * id is ignored.
	 */
	private View.OnClickListener img_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_Back:
				// Back returns to the main settings category and Register moves to the register
				// list, both through the host callback with no extra argument.
				mCallback.onCategorySelected(GlobalVariables.Category.SETTING, null);
				break;
			case R.id.btn_Register:
				mCallback.onCategorySelected(GlobalVariables.Category.SETTING_CONNECTION_REGISTER, null);
				break;
			case R.id.btn_WiFiSettings:
				openSystemWiFiSetting();
				break;
			default:
				break;
			}
		}
	};

	private void openSystemWiFiSetting() {
		// Opens the platform Wi-Fi settings screen as a separate activity; the five-second poll
		// reflects any change made there.
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivity(intent);
	}
}
