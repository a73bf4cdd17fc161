/*
 * Shows the status of a connected drive (host name, workgroup, firmware version, the phone's
 * current time, battery state and up to five disks) and lets the user check for and install a
 * firmware update. Each resume starts a session on a worker thread, stores the connection flag in
 * GlobalVariables, then posts updateInfo to mHandler so the views are filled from the
 * GlobalVariables fields on the UI thread. The update button follows the same pattern: a worker
 * calls checkFWImg, posts one of three dialog Runnables, and a confirmed update runs upgradeFW on
 * another worker before a success or failure toast. mProgressDialog is shared by both flows and is
 * shown before each worker starts and dismissed by every result Runnable.
 */
package jp.belviren.ministationair2.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.base.OtherFragment;
import jp.belviren.ministationair2.component.FileTopBar;
import jp.belviren.ministationair2.data.model.FWImgData;
import jp.belviren.ministationair2.data.model.StorageData;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;
import jp.belviren.ministationair2.global.ShowDialog;
import jp.belviren.ministationair2.global.ShowToast;

/**
 *
 * 状態表示の Fragment クラスです。
 *
 */
public class SettingStatusFragment extends OtherFragment {

    /* ***** ***** ***** ***** *****
     * [DEBUG] フラグ
     * ****** ***** ***** ***** ***** */
    private final String  TAG      = SettingStatusFragment.class.getSimpleName();
    private final boolean DEBUG    = true;

    public interface OnCallbackListener {
        public FileTopBar getActionTitleBar() ;
    }

    /* ***** ***** ***** ***** *****
     * 変数・定数の宣言
     * ****** ***** ***** ***** ***** */
    // View
    private FileTopBar   com_TitleBar;
    private TextView     txt_HostName;
    private TextView     txt_Workgroup;
    private TextView     txt_Version;
    private TextView     txt_Date;
    private TextView     txt_Battery;
    /**
     * Five fixed disk slots, each a row container with a name and an info text; updateInfo fills
     * slot n from entry n-1 of GlobalVariables.malDriveDiskInfo and hides the rows that have no
     * entry.
     */
    private LinearLayout lly_Disk1;
    private TextView     txt_Disk1Name;
    private TextView     txt_Disk1Info;
    private LinearLayout lly_Disk2;
    private TextView     txt_Disk2Name;
    private TextView     txt_Disk2Info;
    private LinearLayout lly_Disk3;
    private TextView     txt_Disk3Name;
    private TextView     txt_Disk3Info;
    private LinearLayout lly_Disk4;
    private TextView     txt_Disk4Name;
    private TextView     txt_Disk4Info;
    private LinearLayout lly_Disk5;
    private TextView     txt_Disk5Name;
    private TextView     txt_Disk5Info;
    /**
     * Built once in findView and made non-cancelable, so the user cannot close it by hand while a
     * firmware check or upgrade thread is still running; only the result Runnables dismiss it.
     */
    private ProgressDialog mProgressDialog;
    private Button btn_Update;

    // LocalAPI
    protected LocalAPI   localAPI = new LocalAPI();

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment; worker threads post through it so that view and dialog work runs on that
     * thread instead of the worker.
     */
    private Handler       mHandler    = new Handler();
    /**
     * Replaced by the worker in checkFirmwareImage before it posts showUpdateFW, so the dialog
     * reads the version from the latest check rather than from this empty initial object.
     */
    private FWImgData     fwData      = new FWImgData();

    /* ***** ***** ***** ***** *****
     * 初期設定
     * ****** ***** ***** ***** ***** */
    @Override
    public void setTopBarTitle() {
        // タイトルの設定
        com_TitleBar.img_HomeMenu.setVisibility(View.GONE);      // ホームボタン(無効)
        com_TitleBar.img_Back.setVisibility(View.VISIBLE);       // 戻るボタン(有効)
        com_TitleBar.txt_TitleName.setText(R.string.title_setting_status); // Title Name の設定
        com_TitleBar.img_Search.setVisibility(View.GONE);        // 検索ボタン(無効)
        com_TitleBar.img_Edit.setVisibility(View.GONE);          // 編集ボタン(無効)
        com_TitleBar.img_Option.setVisibility(View.GONE);        // オプションボタン(無効)
    }

    /* ***** ***** ***** ***** *****
     * メソッドのオーバーライド
     * ****** ***** ***** ***** ***** */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DebugMessage.i(TAG, ":: onAttach()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugMessage.i(TAG, ":: onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        DebugMessage.i(TAG, ":: onCreateView()");
        // findView must run first: setListener attaches to com_TitleBar and btn_Update, which are
        // only assigned there, and it also creates mProgressDialog and sets mContext.
        View convertView = findView(inflater, container);
        setListener();
        restorePreferences();
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugMessage.i(TAG, ":: onActivityCreated()");
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugMessage.i(TAG, ":: onStart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugMessage.i(TAG, ":: onResume()");
        // Runs on every resume, not only on first creation, so returning to this screen sets the
        // title bar again and refreshes the status from a new session.
        initialize();
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugMessage.i(TAG, ":: onPause()");
        storePreferences();
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugMessage.i(TAG, ":: onStop()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugMessage.i(TAG, ":: onDestroyView()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugMessage.i(TAG, ":: onDestroy()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        DebugMessage.i(TAG, ":: onDetach()");
    }

    /* ***** ***** ***** ***** *****
     * 初期ロード
     * ****** ***** ***** ***** ***** */
    private View findView(LayoutInflater inflater, ViewGroup container) {
        // mContext is kept for the progress dialog, the alert dialogs and the toasts, which are
        // built later from Runnables that do not receive a context.
        mContext = getActivity();

        // Viewの設定
        View convertView = inflater.inflate(R.layout.fragment_setting_status, container, false);
        com_TitleBar = (FileTopBar) convertView.findViewById(R.id.com_TitleBar);
        // When mCallback supplies a title bar, the one inflated with this layout is hidden and
        // com_TitleBar points at the supplied bar instead, so setListener and setTopBarTitle act
        // on the bar the user actually sees.
        if (mCallback.getActionTitleBar() != null) {
            com_TitleBar.setVisibility(View.GONE);
            com_TitleBar = mCallback.getActionTitleBar();
        }
        txt_HostName  = (TextView) convertView.findViewById(R.id.txt_HostName);
        txt_Workgroup = (TextView) convertView.findViewById(R.id.txt_Workgroup);
        txt_Version   = (TextView) convertView.findViewById(R.id.txt_Version);
        txt_Date      = (TextView) convertView.findViewById(R.id.txt_Date);
        txt_Battery   = (TextView) convertView.findViewById(R.id.txt_Battery);
        lly_Disk1     = (LinearLayout) convertView.findViewById(R.id.lly_Disk1);
        txt_Disk1Name = (TextView) convertView.findViewById(R.id.txt_Disk1Name);
        txt_Disk1Info = (TextView) convertView.findViewById(R.id.txt_Disk1Info);
        lly_Disk2     = (LinearLayout) convertView.findViewById(R.id.lly_Disk2);
        txt_Disk2Name = (TextView) convertView.findViewById(R.id.txt_Disk2Name);
        txt_Disk2Info = (TextView) convertView.findViewById(R.id.txt_Disk2Info);
        lly_Disk3     = (LinearLayout) convertView.findViewById(R.id.lly_Disk3);
        txt_Disk3Name = (TextView) convertView.findViewById(R.id.txt_Disk3Name);
        txt_Disk3Info = (TextView) convertView.findViewById(R.id.txt_Disk3Info);
        lly_Disk4     = (LinearLayout) convertView.findViewById(R.id.lly_Disk4);
        txt_Disk4Name = (TextView) convertView.findViewById(R.id.txt_Disk4Name);
        txt_Disk4Info = (TextView) convertView.findViewById(R.id.txt_Disk4Info);
        lly_Disk5     = (LinearLayout) convertView.findViewById(R.id.lly_Disk5);
        txt_Disk5Name = (TextView) convertView.findViewById(R.id.txt_Disk5Name);
        txt_Disk5Info = (TextView) convertView.findViewById(R.id.txt_Disk5Info);
        btn_Update    = (Button) convertView.findViewById(R.id.btn_Update);

        // Built here with the loading message and reused by both the firmware check and the
        // upgrade; it is only shown in checkFirmwareImage and runFWUpdate.
        mProgressDialog = ShowDialog.getAlertProgress(mContext,
                mContext.getString(R.string.dialog_progress_loading_wait));
        mProgressDialog.setCancelable(false);

        return convertView;
    }

    /* ***** ***** ***** ***** *****
     * イベントリスナー
     * ****** ***** ***** ***** ***** */
    private void setListener(){
        // Both views share one listener, which tells them apart by view id in onClick.
        com_TitleBar.img_Back.setOnClickListener(img_OnClickListener);
        btn_Update.setOnClickListener(img_OnClickListener);
    }

    /* ***** ***** ***** ***** *****
     * メソッド
     * ****** ***** ***** ***** ***** */
    /** <p>画面ロードの責務を持ったメソッドです</p> */
    private void initialize() {
        setTopBarTitle();
        // The title bar is set first, so the screen is configured before the asynchronous session
        // result arrives and fills the views.
        sessionStart();
    }

    /** <p>アプリ情報を読み込むメソッドです</p> */
    private void restorePreferences(){
    }

    /** <p>アプリ情報を保存するメソッドです</p> */
    private void storePreferences() {
    }

    /* ***** ***** ***** ***** *****
     * イベントリスナー
     * ****** ***** ***** ***** ***** */
    private View.OnClickListener img_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The back case matches R.id.img_Back whether com_TitleBar is the inflated bar or the
            // one supplied through mCallback, since both are FileTopBar instances exposing the
            // same img_Back field.
            switch (view.getId()) {
                case R.id.img_Back:
                    // Back hands control to mCallback.onCategorySelected with Category.SETTING and
                    // a null second argument.
                    mCallback.onCategorySelected(GlobalVariables.Category.SETTING, null);
                    break;
                case R.id.btn_Update:
                    // Only starts the check; the result arrives later on mHandler as one of
                    // showUpdateFW, showNoFW or showBrokenFW.
                    checkFirmwareImage();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posted by sessionStart after the worker has written mbDriveIsConnected, so the flag it reads
     * is the one from this session.
     */
    private Runnable updateInfo = new Runnable() {
        public void run() {
            // The user may have left the screen before the session answered.
            if (!isAdded()) {
                return;
            }
            // [状態表示]
            if (GlobalVariables.mbDriveIsConnected) {
                // NAS 情報
                txt_HostName.setText(GlobalVariables.msDriveHostName);
                txt_Workgroup.setText(GlobalVariables.msDriveWorkGroup);

                // FW Version
                txt_Version.setText(GlobalVariables.msDriveFWVersion);

                // 本体時刻
                txt_Date.setText(localAPI.driveDateFormat(new Date().getTime()));

                // The battery text is matched exactly against four fixed strings, each shown
                // through a localized resource; for example "charging-full" shows
                // setting_status_battery_charged_full, while any other value is shown verbatim.
                if(GlobalVariables.mbiDriveBattery.getBattery().equals("charging")){
                    txt_Battery.setText(R.string.setting_status_battery_charging);
                }
                else if(GlobalVariables.mbiDriveBattery.getBattery().equals("charging-full")){
                    txt_Battery.setText(R.string.setting_status_battery_charged_full);
                }
                else if(GlobalVariables.mbiDriveBattery.getBattery().equals("low battery")){
                    txt_Battery.setText(R.string.setting_status_battery_lowbattery);
                }
                else if(GlobalVariables.mbiDriveBattery.getBattery().equals("unknown")){
                    txt_Battery.setText(R.string.setting_status_battery_unknown_battery_level);
                }
                else{
                    txt_Battery.setText(GlobalVariables.mbiDriveBattery.getBattery());
                }

                // ディスク情報
                if (GlobalVariables.malDriveDiskInfo.size() >= 1) {
                    StorageData localStorageData = GlobalVariables.malDriveDiskInfo.get(0);
                    lly_Disk1.setVisibility(View.VISIBLE);
                    txt_Disk1Name.setText(localStorageData.getStorageName());
                    // The format string takes the free size first and the total size second, both
                    // as preformatted strings from StorageData.
                    String sDiskInfoFormat = getString(R.string.setting_status_disk_space_info);
                    txt_Disk1Info.setText(String.format(sDiskInfoFormat,
                            localStorageData.getFreeSizeString(), localStorageData.getTotalSizeString()));
                }else{
                    lly_Disk1.setVisibility(View.GONE);
                }
                if (GlobalVariables.malDriveDiskInfo.size() >= 2) {
                    StorageData localStorageData = GlobalVariables.malDriveDiskInfo.get(1);
                    lly_Disk2.setVisibility(View.VISIBLE);
                    txt_Disk2Name.setText(localStorageData.getStorageName());
                    String sDiskInfoFormat = getString(R.string.setting_status_disk_space_info);
                    txt_Disk2Info.setText(String.format(sDiskInfoFormat,
                            localStorageData.getFreeSizeString(), localStorageData.getTotalSizeString()));
                }else{
                    lly_Disk2.setVisibility(View.GONE);
                }
                if (GlobalVariables.malDriveDiskInfo.size() >= 3) {
                    StorageData localStorageData = GlobalVariables.malDriveDiskInfo.get(2);
                    lly_Disk3.setVisibility(View.VISIBLE);
                    txt_Disk3Name.setText(localStorageData.getStorageName());
                    String sDiskInfoFormat = getString(R.string.setting_status_disk_space_info);
                    txt_Disk3Info.setText(String.format(sDiskInfoFormat,
                            localStorageData.getFreeSizeString(), localStorageData.getTotalSizeString()));
                }else{
                    lly_Disk3.setVisibility(View.GONE);
                }
                if (GlobalVariables.malDriveDiskInfo.size() >= 4) {
                    StorageData localStorageData = GlobalVariables.malDriveDiskInfo.get(3);
                    lly_Disk4.setVisibility(View.VISIBLE);
                    txt_Disk4Name.setText(localStorageData.getStorageName());
                    String sDiskInfoFormat = getString(R.string.setting_status_disk_space_info);
                    txt_Disk4Info.setText(String.format(sDiskInfoFormat,
                            localStorageData.getFreeSizeString(), localStorageData.getTotalSizeString()));
                }else{
                    lly_Disk4.setVisibility(View.GONE);
                }
                if (GlobalVariables.malDriveDiskInfo.size() >= 5) {
                    StorageData localStorageData = GlobalVariables.malDriveDiskInfo.get(4);
                    lly_Disk5.setVisibility(View.VISIBLE);
                    txt_Disk5Name.setText(localStorageData.getStorageName());
                    String sDiskInfoFormat = getString(R.string.setting_status_disk_space_info);
                    txt_Disk5Info.setText(String.format(sDiskInfoFormat,
                            localStorageData.getFreeSizeString(), localStorageData.getTotalSizeString()));
                }else{
                    lly_Disk5.setVisibility(View.GONE);
                }

            } else {
                // With no connection the user gets a short toast and is sent back to the SETTING
                // category instead of seeing stale values.
                ShowToast.Short(mContext, getString(R.string.toast_connect_to_server));
                mCallback.onCategorySelected(GlobalVariables.Category.SETTING, null);
            }
        }
    };

    /** <p>セッションを開始し、状態表示を更新するメソッドです</p> */
    private void sessionStart(){
        // startSession does blocking work, so it runs off the UI thread; its result is written to
        // the global flag before updateInfo is posted, which is the order updateInfo relies on.
        Thread serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // API（sessionStart）
                GlobalVariables.mbDriveIsConnected = driveAPI.startSession(false);

                // UI 処理
                mHandler.post(updateInfo);
            }
        });
        serverThread.start();
    }


    /** <p>firmware の更新ファイルを確認するメソッドです</p> */
    private void checkFirmwareImage() {
        // The show is guarded so that a second tap while the dialog is already up does not call
        // show again; the cancel-less dialog then stays until a result Runnable dismisses it.
        if((mProgressDialog != null) && (!mProgressDialog.isShowing())){
            mProgressDialog.show();
        }
        Thread serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // API（FW更新のチェック）
                fwData = driveAPI.checkFWImg();

                // Status "0" means an update file is available and "-1" means none was found; any
                // other value, for example "2", is treated as a broken file and goes to
                // showBrokenFW.
                if(fwData.getStatus().equals("0")){     // 更新ファイルがある時
                    // UI 処理
                    mHandler.post(showUpdateFW);
                }else if(fwData.getStatus().equals("-1")){    // 更新対象ファイルが無い時
                    // UI 処理
                    mHandler.post(showNoFW);
                }else{                  // ファイル破損している時
                    // UI 処理
                    mHandler.post(showBrokenFW);
                }
            }
        });
        serverThread.start();
    }

    private Runnable showUpdateFW = new Runnable() {
        public void run() {
            if((mProgressDialog != null)
                    && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);

            // The message format takes the drive's current firmware version first and the version
            // from the check second.
            String  sMsgFormat    = getString(R.string.dialog_msg_fw_update_info);
            dialog.setTitle(R.string.dialog_title_fw_update);
            dialog.setMessage(String.format(sMsgFormat, GlobalVariables.msDriveFWVersion, fwData.getVersion()));
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setCancelable(false);

            // The positive button carries the "no" label and only closes the dialog, while the
            // negative button below carries "yes" and starts the update; the labels, not the
            // button roles, decide what the user sees.
            dialog.setPositiveButton(R.string.default_btn_no,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(R.string.default_btn_yes,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Posting instead of calling runFWUpdate directly lets this click handler
                    // finish and the dialog close before the progress dialog is shown again.
                    mHandler.post(runFWUpdate);
                }
            });
            dialog.show();
        }
    };

    private Runnable showNoFW = new Runnable() {
        public void run() {
            if((mProgressDialog != null)
                    && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }

            // Built with mContext, which findView set to the activity; the progress dialog is
            // closed first so the two dialogs do not stack.
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setTitle(R.string.dialog_title_fw_update);
            dialog.setMessage(R.string.dialog_msg_fw_update_not_found);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setCancelable(false);

            dialog.setNeutralButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };

    private Runnable showBrokenFW = new Runnable() {
        public void run() {
            if((mProgressDialog != null)
                    && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }

            // Reached for every status other than "0" and "-1", so it also covers any unexpected
            // status value.
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setTitle(R.string.dialog_title_fw_update);
            dialog.setMessage(R.string.dialog_msg_fw_update_brokered);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setCancelable(false);

            dialog.setNeutralButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };

    /**
     * Runs on the mHandler thread, so it may touch the progress dialog, and then moves the
     * blocking upgradeFW call to a new worker thread.
     */
    private Runnable runFWUpdate = new Runnable() {
        public void run() {
            if((mProgressDialog != null)
            && (!mProgressDialog.isShowing())){
                mProgressDialog.show();
            }
            Thread serverThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean bSeccussful;
                    // API（FW更新）
                    bSeccussful = driveAPI.upgradeFW();

                    // Only the boolean from upgradeFW picks the outcome; each branch posts back to
                    // mHandler so the dialog is dismissed and the toast is shown on the UI thread.
                    if(bSeccussful){        // 更新成功
                        // UI 処理
                        mHandler.post(updateFWSuccessful);
                    }else{                  // 更新失敗
                        // UI 処理
                        mHandler.post(updateFWFail);
                    }
                }
            });
            serverThread.start();
        }

    };

    private Runnable updateFWSuccessful = new Runnable() {
        public void run() {
            if((mProgressDialog != null)
                    && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }

            // Success uses a long toast while failure uses a short one; both close the progress
            // dialog first, which ends the blocking state started in runFWUpdate.
            ShowToast.Long(mContext, getString(R.string.dialog_msg_fw_update_successfully));
        }
    };

    private Runnable updateFWFail = new Runnable() {
        public void run() {
            if((mProgressDialog != null)
                    && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }

            ShowToast.Short(mContext, getString(R.string.dialog_msg_fw_update_failed));
        }
    };


}
