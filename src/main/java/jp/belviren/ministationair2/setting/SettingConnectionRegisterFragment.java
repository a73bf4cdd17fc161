/*
 * Lets the user pick a registered device from a grid and join its Wi-Fi access point, or select
 * several entries and delete them. A tap runs a Wi-Fi scan on a worker thread, and the matching
 * access point is kept in mWifiAP. The main thread then reuses a saved network with a matching
 * key, joins an open network directly, or asks for a key. After an enable it polls for the
 * connection. The edit mode for deletion shares the selected items with DataList.selectedIndex and
 * a SharedPreferences flag, so the selection survives pause and resume.
 */
package jp.belviren.ministationair2.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.base.OtherFragment;
import jp.belviren.ministationair2.component.FileEditTopBar;
import jp.belviren.ministationair2.component.FileTopBar;
import jp.belviren.ministationair2.data.DataList;
import jp.belviren.ministationair2.data.model.DiscoveryData;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.ShowDialog;
import jp.belviren.ministationair2.global.ShowToast;

/********************************************************
* 'Settings' -> 'Register Connect'
*********************************************************/
public class SettingConnectionRegisterFragment extends OtherFragment {

	// ---------- Components ---------- 
	private FileTopBar com_TitleBar;
	/**
	 * Whether this bar is visible is the edit-mode state that onBackPressed and storePreferences
	 * test; showEditMenu and closeEditMenu are the only methods here that change it.
	 */
	private FileEditTopBar com_EditTopBar;
	private GridView grid_Device;
	private TextView txt_Empty;
	private LinearLayout lly_EditBar;
	private ImageView img_ActionDelete;

	// ---------- Initialize ----------
	private SettingConnectionRegisterAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	private WifiManager mWifiManager;
	/**
	 * Kept so that the editor-action listener, which has no DialogInterface argument, can dismiss
	 * the key dialog.
	 */
	private Dialog mdg_WiFiKeyDialog;

	// ---------- Variables ----------

	private final String TAG = SettingConnectionRegisterFragment.class.getSimpleName();
	private final boolean DEBUG = false;
	/**
	 * Written by the scan worker thread and read by the connect methods on the handler thread. It
	 * is null when no scan result matched; the connect methods dereference it only after
	 * wifiAPScanSuccessful has been posted.
	 */
	private ScanResult mWifiAP = null;
	/**
	 * The no-argument constructor binds the handler to the looper of the thread that constructs
	 * the fragment. Worker threads post their results through it so that dialogs and toasts run
	 * there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set before each scan so that the toasts from every later step name the SSID the user tapped.
	 */
	private String ms_SelectedSSID = "";
	
    // ---------- Set Title ----------
	@Override
	public void setTopBarTitle() {
		// The bar may belong to the host (see findView); here it shows only back and edit, and
		// hides the home menu, search and option icons.
		com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
		com_TitleBar.img_Back.setVisibility(View.VISIBLE);
		com_TitleBar.txt_TitleName.setText(R.string.title_setting_connection_register);
		
		com_TitleBar.img_Search.setVisibility(View.GONE);
		com_TitleBar.img_Edit.setVisibility(View.VISIBLE);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters: findView creates the views and adapter that setListener and initialize
		// then use.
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
		// checkEditMenu runs before refresh so that the saved selection is restored onto the
		// adapter before its data reloads.
		super.onResume();
		
		// ---------- Check Edit Menu ----------
		checkEditMenu();

		// ---------- Refresh List ----------
		mAdapter.refresh();
	}

	/**
	 * Returns false when the press only left edit mode and so was used up here; returns true when
	 * the caller should go back.
	 */
	public boolean onBackPressed() {
		boolean isBack = true;
		if (com_EditTopBar.getVisibility() == View.VISIBLE) {
			closeEditMenu();
			isBack = false;
		} else {
			isBack = true;
		}
		return isBack;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saving on pause pairs with checkEditMenu in onResume, which reopens edit mode with the
		// same selection.
		storePreferences();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the connection poll; without this, tryToConnectAP would keep firing after the
		// views it uses are gone.
		mHandler.removeCallbacks(tryToConnectAP);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	// -------------------------------------------------------------------------------------
	// Private Method
	// -------------------------------------------------------------------------------------
	private View findView(LayoutInflater inflater, ViewGroup container) {
		// Also fetches the WifiManager that the scan and connect steps use.
		mContext = getActivity();
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		
		// ---------- Find Component ----------
		View convertView = inflater.inflate(R.layout.fragment_setting_connection_register, container, false);
		com_TitleBar = (FileTopBar)convertView.findViewById(R.id.com_TitleBar);
		// When the host supplies its own title bar, the layout's bar is hidden and the host's bar
		// is used instead, so every later com_TitleBar call goes to the host bar.
		if (mCallback.getActionTitleBar() != null) {
			com_TitleBar.setVisibility(View.GONE);
			com_TitleBar = mCallback.getActionTitleBar();
		}
		com_EditTopBar = (FileEditTopBar)convertView.findViewById(R.id.com_EditTopBar);
		grid_Device = (GridView)convertView.findViewById(R.id.grid_Device);
		txt_Empty = (TextView)convertView.findViewById(R.id.txt_Empty);
		lly_EditBar = (LinearLayout)convertView.findViewById(R.id.lly_EditBar);
		img_ActionDelete = (ImageView)convertView.findViewById(R.id.img_ActionDelete);		

		// ---------- View Setting ----------
		txt_Empty.setText("");

		// ---------- New Initialize ----------
		mAdapter = new SettingConnectionRegisterAdapter(mContext);
		grid_Device.setAdapter(mAdapter);
		grid_Device.setEmptyView(txt_Empty);
		// One non-cancelable progress dialog is shared by the delete, scan and connect flows; each
		// flow checks isShowing before it shows or dismisses it.
		mProgressDialog = ShowDialog.getAlertProgress(mContext, mContext.getString(R.string.dialog_progress_loading_wait));
		mProgressDialog.setCancelable(false);

		return convertView;
	}

	private void setListener() {
		// ---------- Action Listener ----------
		com_TitleBar.img_Back.setOnClickListener(img_OnClickListener);
		com_TitleBar.img_Edit.setOnClickListener(img_OnClickListener);
		com_EditTopBar.img_BackICON.setOnClickListener(img_OnClickListener);

		// ---------- List Listener ----------
		grid_Device.setOnItemClickListener(grid_OnItemClickListener);
		grid_Device.setOnItemLongClickListener(grid_OnItemLongClickListener);

		// ---------- Image Listener ----------
		img_ActionDelete.setOnClickListener(img_OnClickListener);
	}
 
	private void initialize() {
		// ---------- Set Title ----------
		setTopBarTitle();
	}

	private void restorePreferences() {
	}

	private void storePreferences() {
		SharedPreferences settings;
		settings = mContext.getSharedPreferences("SAVE_PREF_SETTING", Context.MODE_PRIVATE);
		// Stores the edit-mode flag that checkEditMenu reads back.
		settings.edit().putBoolean("save_register_is_edit_mode", (com_EditTopBar.getVisibility() == View.VISIBLE)).commit();
		if (com_EditTopBar.getVisibility() == View.VISIBLE) {
			// The static selection is cleared and then replaced with the adapter's selected items,
			// but only while edit mode is open.
			DataList.selectedIndex.clear();
			DataList.selectedIndex = mAdapter.getSelectedItems();
		}
	}
	
	// ---------- Register Connect ----------
	
	private void checkEditMenu() {
		SharedPreferences settings = mContext.getSharedPreferences("SAVE_PREF_SETTING", Context.MODE_PRIVATE);
		// The flag defaults to false, so on a first run the screen opens in normal mode.
		if (settings.getBoolean("save_register_is_edit_mode", false)) {
			showEditMenu();
			mAdapter.setSelectedItems(DataList.selectedIndex);
		}
	}

	/**
	 * Locks the side menu while selecting, so the user can only leave through the back icon or the
	 * back key, both of which call closeEditMenu.
	 */
	private void showEditMenu() {
		// ---------- Top Bar ----------
		// ---------- Hidden Main Top Bar ----------
		com_TitleBar.setVisibility(View.GONE);
		com_EditTopBar.setVisibility(View.VISIBLE);

		// ---------- Show Operation Panel ----------
		lly_EditBar.setVisibility(View.VISIBLE);

		// ---------- Update Operation Button ----------
		mAdapter.setEditMode(true);

		// ---------- Side Menu Locked ----------
		mCallback.onLockSideMenu(true);
	}

	/**
	 * Reverses showEditMenu step by step, and also unlocks the side menu.
	 */
	private void closeEditMenu() {
		// ---------- Main Top Bar ----------
		com_TitleBar.setVisibility(View.VISIBLE);
		com_EditTopBar.setVisibility(View.GONE);

		// ---------- Hidden Operation Panel ----------
		lly_EditBar.setVisibility(View.GONE);

		// ---------- Update Operation Button ----------
		mAdapter.setEditMode(false);

		// ---------- Side Menu Unlocked ----------
		mCallback.onLockSideMenu(false);
	}
	
	/**
	 * A count of zero or less disables delete and shows the grey icon. For example, a count of 3
	 * formats the selected-number string with 3 and enables delete.
	 */
	public void updateSelectCount(int count) {
		if (count <= 0) {
			com_EditTopBar.txt_SelectedNum.setText(R.string.popup_menu_select_items);
			img_ActionDelete.setEnabled(false);
			img_ActionDelete.setImageResource(R.drawable.ic_action_delete_b);
		} else {
			String strTotal = getString(R.string.popup_menu_selected_number_items);
			com_EditTopBar.txt_SelectedNum.setText(String.format(strTotal, count));
			img_ActionDelete.setEnabled(true);
			img_ActionDelete.setImageResource(R.drawable.ic_action_delete);
		}
	}

	private void showDeleteConfirmDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(R.string.dialog_title_unregister_device);
		dialog.setMessage(R.string.dialog_msg_confirm_unregister_now);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setCancelable(false);
		// The button in the positive slot carries the Cancel label and only dismisses the dialog.
		dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The button in the negative slot carries the OK label and starts the deletion.
		dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setDeleteList();			
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * The worker thread only checks the selection count; the result is posted back, so the
	 * deletion and the UI updates run on the handler thread. removeCallbacks before each post
	 * keeps at most one run queued.
	 */
	private void setDeleteList() {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mAdapter.getSelectedCount() < 1) {
					mHandler.removeCallbacks(runDeleteTaskFail);
					mHandler.post(runDeleteTaskFail);
				} else {
					mHandler.removeCallbacks(runDeleteTask);
					mHandler.post(runDeleteTask);
				}
			}
		}).start();
	}

	/**
	 * Taken when nothing is selected: the progress dialog closes, edit mode is left, and a failure
	 * toast is shown.
	 */
	private Runnable runDeleteTaskFail = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			closeEditMenu();
			ShowToast.Short(mContext, getString(R.string.toast_delete_fail));
		}
	};

	private Runnable runDeleteTask = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			runDeleteDevice();
		}
	};

	private void runDeleteDevice() {
		// Deletes the selected entries from the database, reloads the grid, and then leaves edit
		// mode.
		mediaContentProviderUtil.deleteDiscoveryDataFromDB(mContext, mAdapter.getSelectedItems());
		mAdapter.refresh();
		closeEditMenu();
	}

	private View.OnClickListener img_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A single listener serves the delete, back, edit-bar back and edit icons, and is
			// chosen by view id.
			switch (v.getId()) {
			// ---------- Edit Bar ----------
			case R.id.img_ActionDelete:
				showDeleteConfirmDialog();
				break;

			// ---------- Top Bar ----------
			case R.id.img_BackICON:
				closeEditMenu();
				break;
			case R.id.img_Back:
				// Back from the normal title bar returns the host to the connection settings
				// category instead of leaving it to the system.
				mCallback.onCategorySelected(GlobalVariables.Category.SETTING_CONNECTION, null);
				break;
			case R.id.img_Edit:
				showEditMenu();
				break;
			}
		}
	};
	
	private Runnable wifiAPScanSuccessful = new Runnable() {
		@Override
		public void run() {
			runConnectedSavedAP();
		}
	};

	/**
	 * Used both when startScan reports failure and when no result matches; it closes the progress
	 * dialog and names the tapped SSID.
	 */
	private Runnable wifiAPScanFail = new Runnable() {
		@Override
		public void run() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			String sMsgFormat = getString(R.string.toast_register_not_found);
			ShowToast.Short(mContext, String.format(sMsgFormat, ms_SelectedSSID));
		}
	};
	
	/**
	 * The progress dialog stays open after a successful match, through the reuse of a saved
	 * network, until the connect step or the poll closes it.
	 */
	private void runWiFiAPScan(final DiscoveryData item) {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		ms_SelectedSSID = item.getSSID();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// startScan returns only whether the request was accepted; getScanResults then
				// returns whatever results the system currently holds.
				if (mWifiManager.startScan()) {
					List<ScanResult> result = mWifiManager.getScanResults();
					mWifiAP = null;
					if (result != null && result.size() > 0) {
						for (int i = 0; i < result.size(); i++) {
							// An access point matches only when both SSID and BSSID agree. The
							// stored MAC address is lowercased with Locale.US so that it compares
							// against the BSSID text in lowercase.
							if (result.get(i).SSID.equals(item.getSSID()) && result.get(i).BSSID.equals(item.getMACAddress().toLowerCase(Locale.US))) {
								mWifiAP = result.get(i);
								break;
							}
						}
					}
					// mWifiAP is reset before the loop, so a result from an earlier scan never
					// counts as a match here.
					if (mWifiAP != null) {
						mHandler.removeCallbacks(wifiAPScanSuccessful);
						mHandler.post(wifiAPScanSuccessful);
					} else {
						mHandler.removeCallbacks(wifiAPScanFail);
						mHandler.post(wifiAPScanFail);
					}
				} else {
					mHandler.removeCallbacks(wifiAPScanFail);
					mHandler.post(wifiAPScanFail);
				}
			}
		}).start();
	}
	
	/**
	 * Tries a saved network first; if none fits, or reconnect fails, falls through to
	 * runConnectedAP, which joins an open network or asks for a key.
	 */
	private void runConnectedSavedAP() {
		List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
		String sSecurity = "open";
		// capabilities looks like "[WPA2-PSK-CCMP][ESS]": characters 1 to 3 give "wpa", and
		// "[WEP][ESS]" gives "wep". A bare "[ESS]" has length 5, not more than 5, so it stays
		// "open".
		if (mWifiAP.capabilities.length() > 5)
			sSecurity = mWifiAP.capabilities.substring(1, 4).toLowerCase(Locale.US);
		// Reuse a saved network whose key matches the access point's security type
		for (WifiConfiguration i : list) {
			// Saved configurations store the SSID wrapped in double quotes, so the scan SSID is
			// quoted before comparing.
			if (i.SSID != null && i.SSID.equals("\"" + mWifiAP.SSID + "\"")) {
				// A saved entry is reused only when it holds a pre-shared key for a "wpa" access
				// point, or any of the four WEP key slots for a "wep" one.
				if ((i.preSharedKey != null && sSecurity.equals("wpa"))
						|| ((i.wepKeys[0] != null || i.wepKeys[1] != null || i.wepKeys[2] != null || i.wepKeys[3] != null)
						&& sSecurity.equals("wep"))) {
					mWifiManager.disconnect();
					mWifiManager.enableNetwork(i.networkId, true);
					boolean bSuccess = mWifiManager.reconnect();
					if (bSuccess == true) {
						String sMsgFormat = getString(R.string.toast_register_try_to_connect);
						ShowToast.Long(mContext, String.format(sMsgFormat, ms_SelectedSSID));
						mi_TryCount = 0;
						mHandler.removeCallbacks(tryToConnectAP);
						// Starts the poll after 500 ms with the try counter reset.
						mHandler.postDelayed(tryToConnectAP, 500);
					} else {
						runConnectedAP();
					}
					// Returns after the first matching saved network, whether or not the reconnect
					// worked.
					return;
				}
			}
		}
		runConnectedAP();
	}
	
	/**
	 * Derives the same security code as runConnectedSavedAP, because it is also entered from the
	 * poll's give-up path.
	 */
	private void runConnectedAP() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		String sSecurity = "open";
		if (mWifiAP.capabilities.length() > 5)
			sSecurity = mWifiAP.capabilities.substring(1, 4).toLowerCase(Locale.US);

		// "ess", "wps", "open" and the empty string count as needing no key. Anything else, such
		// as "wpa" or "wep", opens the key dialog.
		if (sSecurity.equals("ess") || sSecurity.equals("wps") || sSecurity.equals("open") || sSecurity.equals("")) {
			runConnectOPEN();
		} else {
			showKeyDialog(sSecurity);
		}
	}
	
	/**
	 * Builds a configuration with no key management for the matched SSID and BSSID. Success is
	 * judged only by enableNetwork, without polling.
	 */
	private void runConnectOPEN() {
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.BSSID = mWifiAP.BSSID;
		wifiConfig.SSID = "\"" + mWifiAP.SSID + "\"";
		wifiConfig.status = WifiConfiguration.Status.ENABLED;
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		// A second disconnect is tried once when the first returns false; its result is not
		// checked.
		if (mWifiManager.disconnect() == false) {
			mWifiManager.disconnect();
		}
		int netID = mWifiManager.addNetwork(wifiConfig);
		// Passing true for the second argument asks the system to disable the other configured
		// networks while it connects to this one.
		boolean bSuccess = mWifiManager.enableNetwork(netID, true);
		if (bSuccess) {
			String sMsgFormat = getString(R.string.toast_register_connect_successfully);
			ShowToast.Long(mContext, String.format(sMsgFormat, ms_SelectedSSID));	
		} else {
			String sMsgFormat = getString(R.string.toast_register_connect_failed);
			ShowToast.Short(mContext, String.format(sMsgFormat, ms_SelectedSSID));	
		}
	}
	
	/**
	 * The radio group for choosing hex or ASCII is shown only for "wep"; for other types rdo_Hex
	 * is hidden, so checkPassword takes the WPA length rule.
	 */
	private void showKeyDialog(final String sSecurity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wifi_key, null);

		final RadioGroup rdoGroup = (RadioGroup) view.findViewById(R.id.rdoGroup);
		final RadioButton rdo_Hex = (RadioButton) view.findViewById(R.id.rdo_Hex);
		final EditText edt_WiFiKey = (EditText) view.findViewById(R.id.edt_WiFiKey);
		LinearLayout lly_ShowPW = (LinearLayout) view.findViewById(R.id.lly_ShowPW);
		final CheckBox chk_ShowPW = (CheckBox) view.findViewById(R.id.chk_ShowPW);

		if (sSecurity.equals("wep")) {
			rdoGroup.setVisibility(View.VISIBLE);
		} else {
			rdoGroup.setVisibility(View.GONE);
		}
		
		edt_WiFiKey.requestFocus();
		edt_WiFiKey.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done and IME_NULL (the hardware enter key) run the same checks as the OK button.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					String sKey = edt_WiFiKey.getText().toString();
					if (sKey.equals("")) {
						ShowToast.Short(mContext, getString(R.string.dialog_msg_connect_ap_input_key));
					} else {
						if (checkPassword(sSecurity, sKey, rdo_Hex.isChecked())) {
							InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(edt_WiFiKey.getWindowToken(), 0);
							runConnectSecurity(sSecurity, sKey);
						}
					}
				}
				// The dialog is dismissed after any editor action, whether or not the key was
				// accepted.
				mdg_WiFiKeyDialog.dismiss();
				return false;
			}
		});
		// Tapping the row toggles the checkbox, then switches the field between plain text and
		// masked text.
		lly_ShowPW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chk_ShowPW.isChecked()) {
					chk_ShowPW.setChecked(false);
				} else {
					chk_ShowPW.setChecked(true);
				}

				if (chk_ShowPW.isChecked() == true) {
					edt_WiFiKey.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					edt_WiFiKey.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		
		dialog.setTitle(R.string.dialog_title_key);
		dialog.setMessage(R.string.dialog_msg_input_key);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setView(view);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// On an empty or invalid key a toast is shown and the dialog still closes; only a valid
		// key leads to runConnectSecurity.
		dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String sKey = edt_WiFiKey.getText().toString();
				if (sKey.equals("")) {
					ShowToast.Short(mContext, getString(R.string.dialog_msg_connect_ap_input_key));
				} else {
					if (checkPassword(sSecurity, sKey, rdo_Hex.isChecked())) {
						InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edt_WiFiKey.getWindowToken(), 0);
						runConnectSecurity(sSecurity, sKey);
					}
				}
				dialog.dismiss();
			}
		});
		// The dialog is kept so the editor-action listener above can dismiss it.
		mdg_WiFiKeyDialog = dialog.show();
	}
	
	/**
	 * Returns false after showing a toast that names the failed rule, or true when the key fits
	 * the security type.
	 */
	private boolean checkPassword(String sSecurity, String sKey, boolean isHex) {
		boolean isOK = false;
		int iKeyLength = sKey.length();

		if (sSecurity.equals("wep")) {
			if (isHex) {
				// A WEP hex key must be 10 or 26 characters, each 0-9 or A-F in either case; for
				// example "0a1B2c3D4e" passes and "0a1B2c3D4g" stops at the "g".
				if (iKeyLength == 10 || iKeyLength == 26) {
					for (int i = 0; i < iKeyLength; i++) {
						String s = sKey.substring(i, i + 1).toUpperCase(Locale.US);
						if (s.equals("0") || s.equals("A") || s.equals("1") || s.equals("B") || s.equals("2")
								|| s.equals("C") || s.equals("3") || s.equals("D") || s.equals("4") || s.equals("E")
								|| s.equals("5") || s.equals("F") || s.equals("6") || s.equals("7") || s.equals("8")
								|| s.equals("9")) {
						} else {
							ShowToast.Long(mContext, getString(R.string.toast_password_wep_hex_input_error));
							return isOK;
						}
					}
					isOK = true;
				} else {
					ShowToast.Short(mContext, getString(R.string.toast_password_wep_hex_failed));
				}
			} else {
				// ASCII WEP keys are only length-checked, against 5 or 13 characters.
				if (iKeyLength == 5 || iKeyLength == 13) {
					isOK = true;
				} else {
					ShowToast.Short(mContext, getString(R.string.toast_password_wep_ascii_failed));
				}
			}
		} else {
			// Every type other than "wep" uses the 8 to 63 character passphrase rule.
			if (iKeyLength >= 8 && iKeyLength <= 63) {
				isOK = true;
			} else {
				ShowToast.Short(mContext, getString(R.string.toast_password_wpa_ascii_failed));
			}
		}
		return isOK;
	}
	
	/**
	 * Only "wep" and "wpa" fill in the configuration. Because checkPassword allows hex lengths 10
	 * and 26 and ASCII lengths 5 and 13, the length alone tells the two WEP key forms apart here.
	 */
	private void runConnectSecurity(String sSecurity, String sKey) {
		WifiConfiguration wifiConfig = new WifiConfiguration();
		if (sSecurity.equals("wep")) {
			wifiConfig.BSSID = mWifiAP.BSSID;
			wifiConfig.SSID = "\"" + mWifiAP.SSID + "\"";
			wifiConfig.status = WifiConfiguration.Status.ENABLED;
			// The key entered is stored in slot 0, which is also the transmit key index. ASCII keys
			// (5 or 13 characters) are quoted; hex keys (10 or 26 digits) are stored as-is.
			wifiConfig.wepKeys[0] = (sKey.length() == 10 || sKey.length() == 26) ? sKey : "\"" + sKey + "\"";
			wifiConfig.wepTxKeyIndex = 0;
			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (sSecurity.equals("wpa")) {
			wifiConfig.BSSID = mWifiAP.BSSID;
			wifiConfig.SSID = "\"" + mWifiAP.SSID + "\"";
			wifiConfig.status = WifiConfiguration.Status.ENABLED;
			// The passphrase is quoted, as WifiConfiguration requires for an ASCII pre-shared key.
			wifiConfig.preSharedKey = "\"" + sKey + "\"";
			wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		}
		// Same single retry of disconnect as in runConnectOPEN.
		if (mWifiManager.disconnect() == false) {
			mWifiManager.disconnect();
		}
		int netID = mWifiManager.addNetwork(wifiConfig);
		boolean bSuccess = mWifiManager.enableNetwork(netID, true);
		if (bSuccess == true) {
			String sMsgFormat = getString(R.string.toast_register_try_to_connect);
			ShowToast.Long(mContext, String.format(sMsgFormat, ms_SelectedSSID));
			// The progress dialog was closed in runConnectedAP before the key dialog opened, so it
			// is shown again for the poll.
			if (mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			mi_TryCount = 0;
			mHandler.removeCallbacks(tryToConnectAP);
			mHandler.postDelayed(tryToConnectAP, 500);
		} else {
			String sMsgFormat = getString(R.string.toast_register_connect_failed);
			ShowToast.Short(mContext, String.format(sMsgFormat, ms_SelectedSSID));
		}
	}

	/**
	 * In edit mode a tap toggles the item's selection; otherwise the tap starts the scan and
	 * connect flow.
	 */
	private AdapterView.OnItemClickListener grid_OnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mAdapter.getEditMode()) {
				mAdapter.setCheckedChanged(position);
			} else {
				DiscoveryData item = (DiscoveryData) mAdapter.getItem(position);
				// Compares SSID and MAC exactly against the current drive values; on a match the
				// tap only shows a toast and no scan starts.
				if (GlobalVariables.msDriveSSID.equals(item.getSSID()) && GlobalVariables.msDriveMACAddress.equals(item.getMACAddress())) {
					String sMsgFormat = getString(R.string.toast_register_already_connection);
					ShowToast.Short(mContext, String.format(sMsgFormat, item.getSSID()));
				} else {
					runWiFiAPScan(item);
				}
			}
		}
	};

	/**
	 * A long press enters edit mode only when not already in it, and returns false.
	 */
	private AdapterView.OnItemLongClickListener grid_OnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (!mAdapter.getEditMode()) {
				showEditMenu();
			}
			return false;
		}
	};
	
    /**
     * Counts the poll runs for tryToConnectAP; both places that start the poll reset it to 0.
     */
    private int mi_TryCount = 0;
    
    // Polls once a second until Wi-Fi is connected or the retry limit is reached
    private Runnable tryToConnectAP = new Runnable() {
        @Override
        public void run() {
            // When discoveryAPI.checkWiFiOn returns true, the poll ends by closing the progress
            // dialog, with no further post.
            if (discoveryAPI.checkWiFiOn(mContext)) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } else {
                // The comparison uses the value before the increment: runs that see 0 through 30
                // reschedule, 31 posts in all. The 32nd run sees 31 and gives up, about 31.5
                // seconds after the first 500 ms post.
                if (mi_TryCount++ <= 30) {
                    if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    mHandler.postDelayed(this, 1000);
                } else {
                    String sMsgFormat = getString(R.string.toast_register_try_to_connect_failed);
                    ShowToast.Long(mContext, String.format(sMsgFormat, ms_SelectedSSID));
                    // After giving up, the flow drops back to the open-network or key-dialog step
                    // for the same access point.
                    runConnectedAP();
                }
            }
        }
    };
}
