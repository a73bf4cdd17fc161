/*
 * Shows the access points reported through driveAPI and lets the user join, rejoin or forget one,
 * start AOSS or WPS (PIN or push-button) pairing, and switch a group of services on or off.
 * onResume starts a session on a worker thread, and sessionStartCompleted then either starts
 * polling (service status plus the AP list every 5 s) or disables the controls. Every blocking
 * driveAPI call runs on a new Thread, and its result is posted back through mHandler so that views
 * and dialogs are only touched from the handler's thread. The poll chain is getSearchAPList, then
 * updateAPList, then getSearchAPList again after 5 s, and closeThread must run before each repost
 * so that only one chain exists. The fields shared across these threads are serviceData,
 * mal_SearchAPList and the flags mb_IsCloseThread, mb_IsCloseAOSS, mi_WaitCount and ms_PinCode.
 */
package jp.belviren.ministationair2.internet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Locale;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.base.OtherFragment;
import jp.belviren.ministationair2.component.FileTopBar;
import jp.belviren.ministationair2.data.model.APData;
import jp.belviren.ministationair2.data.model.ConnectedAPData;
import jp.belviren.ministationair2.data.model.ServiceData;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.ShowDialog;
import jp.belviren.ministationair2.global.ShowToast;

/**
 * インターネット接続Fragmentクラス
 */
public class InternetConnectionFragment extends OtherFragment {

    /* ============================= Variables ======================================= */
    // Fragmentタグ ログ出力用
    private final String TAG = InternetConnectionFragment.class.getSimpleName();
    private final boolean DEBUG = false;
    //Dialog
    private Dialog mdg_WiFiKeyDialog;
    /**
     * Holds the forget-AP confirmation so that closeAllDialog can dismiss it when the fragment is
     * destroyed.
     */
    private Dialog mdg_DisconnectDialog;
    //List
    private InternetConnectionAdapter mAdapter;
    /**
     * Replaced as a whole by the poll thread with the result of getAPList, then handed to the
     * adapter by updateAPList on the handler thread; cleared when the drive is not in connect
     * mode.
     */
    private ArrayList<APData> mal_SearchAPList = new ArrayList<APData>();
    //Thread
    private Thread mtr_GetAPList;
    /**
     * Bound to the looper of the thread that constructs the fragment; every Runnable below is
     * posted here, so UI work and the 1 s and 5 s timers run on that thread.
     */
    private Handler mHandler = new Handler();
    //flag
    private boolean mb_IsCloseThread = false;
    /**
     * Seconds shown in the pairing countdown: 240 for AOSS and 120 for WPS, set by
     * showProgressDialog and lowered by one on each runUpdateTimer tick.
     */
    private int mi_WaitCount = 240;
    /**
     * True ends a pairing attempt: runUpdateTimer and getWPSPINCode stop rescheduling themselves,
     * and the result runnables skip their toast; showProgressDialog resets it to false.
     */
    private boolean mb_IsCloseAOSS = false;

    /* ============================= View settings =================================== */
    private FileTopBar com_TitleBar;
    private Button btn_AOSS;
    private Button btn_WPS_PIN;
    private Button btn_WPS_PBC;
    private ToggleButton tbn_Security;
    private View v_SecurityLine;
    private LinearLayout lly_SubTitle;
    private ListView list_Internet;
    private TextView txt_Empty;
    private TextView txt_WaitCount;
    // WaitDialog
    private Dialog mdg_WaitCountDialog;
    // Progress Dialog
    private ProgressDialog mProgressDialog;

    /**
     * Written by worker threads (status fetch or service set) and read by
     * completedGetServiceStatus after the post, so it is set before the completion runs.
     */
    private ServiceData serviceData = null;
    /**
     * While true, updateAPList leaves the progress dialog up, so the pending service-status
     * completion is the one that dismisses it.
     */
    private boolean mb_IsGetService = false;
    /**
     * Empty until a WPS PIN arrives; the formatted PIN starts with a newline, so the countdown
     * text shows it on a second line.
     */
    private String ms_PinCode = "";

    /* ============================= method ========================================== */
    @Override
    public void setTopBarTitle() {
        // On large layouts the home-menu icon is hidden; on other layouts it is shown. Back,
        // search, edit and option are hidden in both cases.
        if (GlobalVariables.mbIsLargeLayout) {
            com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
        } else {
            com_TitleBar.img_HomeMenu.setVisibility(View.VISIBLE);
        }
        com_TitleBar.img_Back.setVisibility(View.GONE);
        com_TitleBar.txt_TitleName.setText(R.string.title_internet);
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

    // Viewの生成
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = findView(inflater, container);
        // Must follow findView, because the listeners attach to the views and the title bar that
        // findView assigns.
        setListener();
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
        // Runs on every resume, so polling is re-established after onPause stopped it; whether
        // polling starts depends on sessionStartCompleted.
        sessionStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Thread処理を終了させる
        closeThread();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // フラグメントが破棄されている状態
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Thread処理を終了させる
        closeThread();
        // Setting the flag stops the countdown and PIN-retry runnables from reposting themselves,
        // and the removals drop any that are already queued, so none touch views after destroy.
        mb_IsCloseAOSS = true;
        mHandler.removeCallbacks(runUpdateTimer);
        mHandler.removeCallbacks(getWPSPinCode);
        closeAllDialog();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Viewの設定
     *
     * @param inflater  コンテナにフラグメントのUIを組み込むLayoutInflaterオブジェクト
     * @param container フラグメントのUIの親となるViewGroupオブジェクト
     */
    private View findView(LayoutInflater inflater, ViewGroup container) {
        // mContext is used afterwards by the adapter, by every dialog builder and by the toasts.
        mContext = getActivity();
        View convertView = inflater.inflate(R.layout.fragment_internet, container, false);
        // タイトルバー
        com_TitleBar = (FileTopBar) convertView.findViewById(R.id.com_TitleBar);
        // When the host supplies its own title bar, the layout's bar is hidden and replaced, so
        // setTopBarTitle and setListener configure the host's bar instead.
        if (mCallback.getActionTitleBar() != null) {
            com_TitleBar.setVisibility(View.GONE);
            com_TitleBar = mCallback.getActionTitleBar();
        }
        v_SecurityLine = convertView.findViewById(R.id.v_SecurityLine);
        lly_SubTitle = (LinearLayout) convertView.findViewById(R.id.lly_SubTitle);
        tbn_Security = (ToggleButton) convertView.findViewById(R.id.tbn_Security);
        list_Internet = (ListView) convertView.findViewById(R.id.list_Internet);
        txt_Empty = (TextView) convertView.findViewById(R.id.txt_EmptyInternet);
        btn_AOSS = (Button) convertView.findViewById(R.id.btn_AOSS);
        btn_WPS_PIN = (Button) convertView.findViewById(R.id.btn_WPS_PIN);
        btn_WPS_PBC = (Button) convertView.findViewById(R.id.btn_WPS_PBC);
        // Progressバー生成
        mProgressDialog = ShowDialog.getAlertProgress(mContext, mContext.getString(R.string.dialog_progress_loading_wait));
        // Not cancelable by the user; each path that shows it relies on a later completion
        // Runnable to dismiss it.
        mProgressDialog.setCancelable(false);
        txt_Empty.setText("");
        mAdapter = new InternetConnectionAdapter(mContext);
        list_Internet.setAdapter(mAdapter);
        // The empty view appears while the adapter has no rows; its text starts blank and is later
        // set to a connection hint or the no-network message.
        list_Internet.setEmptyView(txt_Empty);
        return convertView;
    }

    /**
     * Listenerの設定
     */
    private void setListener() {
        // OnClickListenerを設定
        com_TitleBar.img_HomeMenu.setOnClickListener(img_OnClickListener);
        // One listener serves the toggle and all three pairing buttons and dispatches on the view
        // id.
        tbn_Security.setOnClickListener(img_OnClickListener);
        list_Internet.setOnItemClickListener(list_OnItemClickListener);
        btn_AOSS.setOnClickListener(img_OnClickListener);
        btn_WPS_PIN.setOnClickListener(img_OnClickListener);
        btn_WPS_PBC.setOnClickListener(img_OnClickListener);
    }

    private void initialize() {
        setTopBarTitle();
        // Skipped while a pairing countdown is showing, so a resume during AOSS or WPS does not
        // restart the service fetch and polling under it.
        if (mdg_WaitCountDialog == null || !mdg_WaitCountDialog.isShowing()) {
            // Clears any existing poll chain first, so the post below leaves exactly one chain
            // running.
            closeThread();
            // Marks the service fetch as pending, so the first updateAPList leaves the progress
            // dialog to completedGetServiceStatus.
            mb_IsGetService = true;
            mHandler.removeCallbacks(getServiceStatus);
            mHandler.post(getServiceStatus);
            // Queued 100 ms after the service-status request, so the status fetch thread is
            // started first.
            mHandler.postDelayed(getSearchAPList, 100);
        }
    }

    private void enableView() {
        // Connect mode: the toggle is usable and the sub-title and pairing buttons are visible,
        // with the security divider hidden.
        tbn_Security.setEnabled(true);
        v_SecurityLine.setVisibility(View.GONE);
        lly_SubTitle.setVisibility(View.VISIBLE);
        btn_AOSS.setVisibility(View.VISIBLE);
        btn_WPS_PIN.setVisibility(View.VISIBLE);
        btn_WPS_PBC.setVisibility(View.VISIBLE);
    }

    private void disableView() {
        // Not in connect mode or not connected: the reverse of enableView, which leaves only the
        // divider and a disabled toggle.
        tbn_Security.setEnabled(false);
        v_SecurityLine.setVisibility(View.VISIBLE);
        lly_SubTitle.setVisibility(View.GONE);
        btn_AOSS.setVisibility(View.GONE);
        btn_WPS_PIN.setVisibility(View.GONE);
        btn_WPS_PBC.setVisibility(View.GONE);
    }

    /**
     * 開いているDialogを閉じる
     */
    private void closeAllDialog() {
        // Each dialog is checked for null, because any of them may not have been created yet, and
        // checked for showing before dismissing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (mdg_WiFiKeyDialog != null && mdg_WiFiKeyDialog.isShowing()) {
            mdg_WiFiKeyDialog.dismiss();
        }
        if (mdg_DisconnectDialog != null && mdg_DisconnectDialog.isShowing()) {
            mdg_DisconnectDialog.dismiss();
        }
        if (mdg_WaitCountDialog != null && mdg_WaitCountDialog.isShowing()) {
            mdg_WaitCountDialog.dismiss();
        }
    }

    private void closeThread() {
        // Drops the queued poll, and sets the flag that a poll thread checks before posting
        // updateAPList, so a fetch already in flight ends without updating the list.
        mHandler.removeCallbacks(getSearchAPList);
        mb_IsCloseThread = true;
        if (mtr_GetAPList != null && mtr_GetAPList.isAlive()) {
            mtr_GetAPList.interrupt();
        }
    }

    private void showProgressDialog(boolean isWPS) {
        // Starts a new attempt: the timer may reschedule again, result toasts are shown again, and
        // the old PIN text is cleared.
        mb_IsCloseAOSS = false;
        ms_PinCode = "";
        if (isWPS) {
            mi_WaitCount = 120;
        } else {
            mi_WaitCount = 240;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_aoss_connect, null);
        txt_WaitCount = (TextView) view.findViewById(R.id.txt_WaitCount);
        String sTotal = getString(R.string.dialog_wait_connect_count);
        // The dialog opens with the full count, for example 120 for WPS, before the first tick
        // arrives.
        txt_WaitCount.setText(String.format(sTotal, mi_WaitCount));
        dialog.setCancelable(false);
        dialog.setView(view);
        // Cancelling stops the countdown, ends the attempt through the flag and restarts AP
        // polling at once.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mb_IsCloseAOSS = true;
                dialog.dismiss();
                mHandler.removeCallbacks(runUpdateTimer);
                closeThread();
                mHandler.post(getSearchAPList);
            }
        });
        mHandler.removeCallbacks(runUpdateTimer);
        // The first tick arrives after 1 s; any tick still queued from an earlier attempt is
        // removed first, so two timers never run together.
        mHandler.postDelayed(runUpdateTimer, 1000);
        // show() returns the created dialog, which the result runnables and closeAllDialog later
        // use to dismiss it.
        mdg_WaitCountDialog = dialog.show();
    }

    private void runAOSSConnect() {
        // Polling is stopped for the whole attempt; each result Runnable restarts it.
        closeThread();
        // Keeps the screen on while pairing; both AOSS result runnables clear the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showProgressDialog(false);
        //接続処理
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking call made on this worker thread; its boolean only selects which result
                // Runnable is posted.
                boolean isSuccessful = driveAPI.aossConnect();
                if (isSuccessful) {
                    ConnectedAPData connectedAPItem = new ConnectedAPData();
                    // Stores a ConnectedAPData built with the no-argument constructor; the poll
                    // that AOSSConnectSuccessful restarts replaces it with the device's reported
                    // connection.
                    mAdapter.setCurrentAP(connectedAPItem);
                    mHandler.post(AOSSConnectSuccessful);
                } else {
                    mHandler.post(AOSSConnectFail);
                }
            }
        }).start();
    }

    private void runWPSPINConnect(final String sPIN) {
        closeThread();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showProgressDialog(true);
        //接続処理
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The button path passes an empty PIN, and the PIN to enter is fetched separately
                // by getWPSPINCode.
                boolean isSuccessful = driveAPI.wpsPINConnect(sPIN);
                if (isSuccessful) {
                    ConnectedAPData connectedAPItem = new ConnectedAPData();
                    mAdapter.setCurrentAP(connectedAPItem);
                    mHandler.post(WPSConnectSuccessful);
                } else {
                    mHandler.post(WPSConnectFail);
                }
            }
        }).start();
        // PIN polling starts 100 ms after the connect thread and repeats until a PIN arrives or
        // the attempt ends.
        mHandler.removeCallbacks(getWPSPinCode);
        mHandler.postDelayed(getWPSPinCode, 100);
    }

    private void getWPSPINCode() {
        //PINコード取得処理（取得できるまで再試行）
        new Thread(new Runnable() {
            // Each fetch runs on a fresh thread. An empty result schedules another try in 100 ms,
            // unless mb_IsCloseAOSS is already set; a non-empty result stops the chain.
            @Override
            public void run() {
                String sPinCode = driveAPI.getWPSPin();
                if (sPinCode.equals("")) {
                    ms_PinCode = "";
                    mHandler.removeCallbacks(getWPSPinCode);
                    if (!mb_IsCloseAOSS) {
                        mHandler.postDelayed(getWPSPinCode, 100);
                    }
                } else {
                    String sTotal = getString(R.string.dialog_pin_code_number);
                    // Formatted PIN with a leading newline; runUpdateTimer appends it to the
                    // countdown on its next tick.
                    ms_PinCode = "\n" + String.format(sTotal, sPinCode);
                }
            }
        }).start();
    }

    private void runWPSPBCConnect() {
        closeThread();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showProgressDialog(true);
        //接続処理
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Push-button WPS uses the same 120 s countdown and the same result runnables as
                // PIN, but without PIN polling.
                boolean isSuccessful = driveAPI.wpsPBCConnect();
                if (isSuccessful) {
                    ConnectedAPData connectedAPItem = new ConnectedAPData();
                    mAdapter.setCurrentAP(connectedAPItem);
                    mHandler.post(WPSConnectSuccessful);
                } else {
                    mHandler.post(WPSConnectFail);
                }
            }
        }).start();

    }

    /**
     * Reached when the toggle is switched on; the services are enabled only after the user
     * confirms.
     */
    private void showServiceConfirmDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(R.string.dialog_title_security_notice);
        dialog.setMessage(R.string.dialog_msg_security_notice);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setCancelable(false);
        // キャンセルボタン
        dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
            // The positive slot carries the cancel label. Reposting the completion resets the
            // toggle from the last serviceData, which undoes the user's check.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mHandler.post(completedGetServiceStatus);
                dialog.dismiss();
            }
        });
        // OKボタン
        dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
            // The negative slot carries the OK label and enables the services.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runOpenService();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void runOpenService() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        // サービス設定処理
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Enables all three services in one call; the returned status becomes serviceData,
                // and the completion sets the toggle from it.
                serviceData = driveAPI.setService("enable", "enable", "enable");
                mHandler.post(completedGetServiceStatus);
            }
        }).start();
    }

    private void runCloseService() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        // サービス設定処理
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Disables all three services at once; reached without confirmation when the
                // toggle is switched off.
                serviceData = driveAPI.setService("disable", "disable", "disable");
                mHandler.post(completedGetServiceStatus);
            }
        }).start();
    }

    /**
     * Used for an AP that is out of range or is the current connection, where a tap offers only
     * forgetting it.
     */
    private void showForgetAPDialog(final APData apItem) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(R.string.dialog_title_forget);
        dialog.setMessage(R.string.dialog_msg_confirm_forget_ap);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setCancelable(false);
        // キャンセルボタン
        dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // OKボタン
        dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runForgetAP(apItem);
                dialog.dismiss();
            }
        });
        mdg_DisconnectDialog = dialog.show();
    }

    private void runForgetAP(final APData apItem) {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        //削除処理
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The AP is removed by both BSSID and SSID. On success the current AP is reset to
                // a blank ConnectedAPData until the next poll refreshes it.
                boolean isSuccessful = driveAPI.removeAPInfo(apItem.getBSSID(), apItem.getSSID());
                if (isSuccessful) {
                    ConnectedAPData connectedAPItem = new ConnectedAPData();
                    mAdapter.setCurrentAP(connectedAPItem);
                    mHandler.post(forgetAPSuccessful);
                } else {
                    mHandler.post(forgetAPFail);
                }
            }
        }).start();
    }

    /**
     * WiFiKeyの入力Dialogを表示する
     *
     * @param apItem APItem
     */
    private void showKeyDialog(final APData apItem) {
        // Asks for the key of an unsaved secured AP. The keyboard action and the OK button run the
        // same checks: an empty key gives a toast, a valid key starts runConnectAP.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wifi_key, null);
        final RadioGroup rdoGroup = (RadioGroup) view.findViewById(R.id.rdoGroup);
        final RadioButton rdo_Hex = (RadioButton) view.findViewById(R.id.rdo_Hex);
        final EditText edt_WiFiKey = (EditText) view.findViewById(R.id.edt_WiFiKey);
        LinearLayout lly_ShowPW = (LinearLayout) view.findViewById(R.id.lly_ShowPW);
        final CheckBox chk_ShowPW = (CheckBox) view.findViewById(R.id.chk_ShowPW);
        // WEP接続の場合はHex/Asciiを選択出来るようにする
        if (apItem.getSecurity().equals("wep")) {
            // Only WEP offers the hex/ASCII choice. For other types the radio state is still
            // passed, but checkPassword ignores it.
            rdoGroup.setVisibility(View.VISIBLE);
        } else {
            rdoGroup.setVisibility(View.GONE);
        }
        edt_WiFiKey.requestFocus();
        edt_WiFiKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action id 0 is IME_ACTION_UNSPECIFIED, which covers a hardware Enter key as well
                // as the keyboard's Done action.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == 0) {
                    //--------------------------------------------------------
                    // フォーカスのあったEditTextからキーボードを隠す
                    //--------------------------------------------------------
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edt_WiFiKey.getWindowToken(), 0);

                    String sKey = edt_WiFiKey.getText().toString();
                    if (sKey.equals("")) {
                        ShowToast.Short(mContext, getString(R.string.dialog_msg_connect_ap_input_key));
                    } else {
                        if (checkPassword(apItem, sKey, rdo_Hex.isChecked())) {
                            runConnectAP(apItem, sKey);
                        }
                    }
                }
                // The dialog is dismissed after any editor action, whether or not the key was
                // accepted.
                mdg_WiFiKeyDialog.dismiss();
                return false;
            }
        });
        lly_ShowPW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row flips the checkbox, then switches the field between
                // plain text and masked text to match it.
                if (chk_ShowPW.isChecked()) {
                    chk_ShowPW.setChecked(false);
                } else {
                    chk_ShowPW.setChecked(true);
                }
                if (chk_ShowPW.isChecked()) {
                    edt_WiFiKey.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//表示
                } else {
                    edt_WiFiKey.setTransformationMethod(PasswordTransformationMethod.getInstance());//非表示
                }
            }
        });
        dialog.setTitle(R.string.dialog_title_key);
        dialog.setMessage(R.string.dialog_msg_input_key);
        dialog.setIcon(android.R.drawable.ic_dialog_info);
        dialog.setView(view);
        dialog.setCancelable(false);
        // キャンセルボタン
        dialog.setPositiveButton(R.string.default_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // OKボタン
        dialog.setNegativeButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String sKey = edt_WiFiKey.getText().toString();
                if (sKey.equals("")) {
                    ShowToast.Short(mContext, getString(R.string.dialog_msg_connect_ap_input_key));
                } else {
                    if (checkPassword(apItem, sKey, rdo_Hex.isChecked())) {
                        runConnectAP(apItem, sKey);
                    }
                }
                dialog.dismiss();
            }
        });
        mdg_WiFiKeyDialog = dialog.show();
    }

    /**
     * パスワードチェック処理
     *
     * @return パスワードが条件を満たす場合true
     */
    private boolean checkPassword(APData apItem, String sKey, boolean isHex) {
        // Starts false and becomes true only when the key fits the AP's security. Each rejection
        // shows a toast explaining the rule that failed.
        boolean isOK = false;
        int iKeyLength = sKey.length();
        if (apItem.getSecurity().equals("wep")) {
            // wep
            if (isHex) {
                // HEX
                if (iKeyLength == 10 || iKeyLength == 26) {
                    // Hex WEP needs 10 or 26 characters, all from 0-9 or A-F in either case. For
                    // example, "12345abcde" passes, while "12345abcdg" stops at the G and returns
                    // false.
                    for (int i = 0; i < iKeyLength; i++) {
                        String s = sKey.substring(i, i + 1).toUpperCase(Locale.US);
                        if (s.equals("0") || s.equals("A") || s.equals("1")
                                || s.equals("B") || s.equals("2") || s.equals("C")
                                || s.equals("3") || s.equals("D") || s.equals("4")
                                || s.equals("E") || s.equals("5") || s.equals("F")
                                || s.equals("6") || s.equals("7") || s.equals("8")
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
                // ASCII
                if (iKeyLength == 5 || iKeyLength == 13) {
                    isOK = true;
                } else {
                    ShowToast.Short(mContext, getString(R.string.toast_password_wep_ascii_failed));
                }
            }
        } else {
            // Wpa
            if (iKeyLength < 8) {
                // Every security other than "wep" is checked only for a minimum of 8 characters;
                // longer keys are not limited here.
                ShowToast.Short(mContext, getString(R.string.toast_password_wpa_ascii_failed));
            } else {
                isOK = true;
            }
        }
        return isOK;
    }

    /**
     * AP接続
     *
     * @param apItem 接続先AP
     * @param sKey   暗号化キー（暗号化なしの場合null）
     */
    private void runConnectAP(final APData apItem, final String sKey) {
        // sKey is null for open networks. The progress dialog stays up until connectAPSuccessful
        // or connectAPFail dismisses it.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        //接続処理
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccessful = driveAPI.connectAP(apItem.getBSSID(), apItem.getSSID(), apItem.getSecurity(), sKey);
                if (isSuccessful) {
                    // Records the joined AP as the current one, so the adapter can mark it before
                    // the next poll confirms it.
                    ConnectedAPData connectedAPItem = new ConnectedAPData(apItem.getBSSID(), apItem.getSSID(), "connected");
                    mAdapter.setCurrentAP(connectedAPItem);
                    mHandler.post(connectAPSuccessful);
                } else {
                    mHandler.post(connectAPFail);
                }
            }
        }).start();
    }

    /**
     * 保存済みAPへの再接続
     *
     * @param apItem 接続先AP
     */
    private void runReConnectAP(final APData apItem) {
        // For an AP the device already has saved; no key is sent, only the BSSID and SSID.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        //接続処理
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccessful = driveAPI.reconnectAP(apItem.getBSSID(), apItem.getSSID());
                if (isSuccessful) {
                    ConnectedAPData connectedAPItem = new ConnectedAPData(apItem.getBSSID(), apItem.getSSID(), "connected");
                    mAdapter.setCurrentAP(connectedAPItem);
                    mHandler.post(connectAPSuccessful);
                } else {
                    mHandler.post(connectAPFail);
                }
            }
        }).start();
    }

    /**
     * アラートダイアログの表示
     *
     * @param sTitle タイトル
     * @param sMSG   メッセージ
     */
    private void showAlertDialog(String sTitle, String sMSG) {
        // Besides showing the error, the method restarts polling at once, because the callers
        // stopped it before the failed action.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(sTitle);
        dialog.setMessage(sMSG);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setCancelable(false);
        // ボタン
        dialog.setNeutralButton(R.string.default_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
        closeThread();
        mHandler.postDelayed(getSearchAPList, 0);
    }

    /**
     * セッション開始
     */
    private void sessionStart() {
        // コネクト処理
        new Thread(new Runnable() {
            // The session result is stored in the global connection flag. The client location is
            // requested only when the session succeeded, and the completion is posted in both
            // cases.
            @Override
            public void run() {
                GlobalVariables.mbDriveIsConnected = driveAPI.startSession(false);
                if (GlobalVariables.mbDriveIsConnected) {
                    driveAPI.getClientLocation();
                }
                mHandler.post(sessionStartCompleted);
            }
        }).start();
    }

    /* ========================================================================================== */
    /* RunnableUI                                                                                 */
    /* ========================================================================================== */
    /* Server Access */
    private Runnable sessionStartCompleted = new Runnable() {
        @Override
        public void run() {
            // Connected and in connect mode: start polling and enable the controls. Connected but
            // not in that mode: fetch only the service status, empty the list and ask the user to
            // connect from the AP. Not connected: a different hint is shown.
            if (GlobalVariables.mbDriveIsConnected && GlobalVariables.mbDriveConnectMode) {
                initialize();
                enableView();
            } else {
                if (GlobalVariables.mbDriveIsConnected) {
                    mb_IsGetService = true;
                    mHandler.removeCallbacks(getServiceStatus);
                    mHandler.post(getServiceStatus);
                    txt_Empty.setText(R.string.toast_connect_to_server_from_ap);
                } else {
                    txt_Empty.setText(R.string.toast_connect_to_server);
                }
                mal_SearchAPList.clear();
                mAdapter.setList(mal_SearchAPList);
                disableView();
            }
        }
    };

    private Runnable getServiceStatus = new Runnable() {
        @Override
        public void run() {
            // Progress is shown here and dismissed by completedGetServiceStatus once the worker
            // thread posts it.
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
            // サービス情報取得処理
            new Thread(new Runnable() {
                @Override
                public void run() {
                    serviceData = driveAPI.getServiceStatus();
                    mHandler.post(completedGetServiceStatus);
                }
            }).start();
        }
    };

    private Runnable completedGetServiceStatus = new Runnable() {
        @Override
        public void run() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Clears the pending flag, so the next updateAPList may dismiss the progress dialog.
            mb_IsGetService = false;
            // The toggle is checked if any one service reports "enable"; for example, Samba
            // "disable" with DLNA "enable" still checks it.
            if (serviceData.getSambaStatus().equals("enable")
                    || serviceData.getDLNAStatus().equals("enable")
                    || serviceData.getHDDStatus().equals("enable")) {
                tbn_Security.setChecked(true);
            } else {
                tbn_Security.setChecked(false);
            }
        }
    };

    private Runnable getSearchAPList = new Runnable() {

        @Override
        public void run() {
            // Resets the close flag for the new fetch, which is why closeThread must run before
            // each repost: otherwise an older thread could also post its result.
            mb_IsCloseThread = false;
            mtr_GetAPList = new Thread(new Runnable() {

                @Override
                public void run() {
                    ConnectedAPData data = driveAPI.getConnectedAP();
                    mAdapter.setCurrentAP(data);
                    // The field is replaced on the worker thread and read by updateAPList after
                    // the post.
                    mal_SearchAPList = driveAPI.getAPList();
                    // A close during the fetch (pause, item tap or pairing start) suppresses this
                    // result, and the chain ends here.
                    if (!mb_IsCloseThread) {
                        mHandler.post(updateAPList);
                    }
                }
            });
            mtr_GetAPList.start();
        }
    };

    private Runnable updateAPList = new Runnable() {

        @Override
        public void run() {
            // Leaves the progress dialog up while the service status is still pending; otherwise
            // this first list result dismisses it.
            if (!mb_IsGetService && mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mAdapter.setList(mal_SearchAPList);
            // From the first list result on, the empty view shows the no-network message instead
            // of the session hint.
            txt_Empty.setText(R.string.internet_no_network_detect);
            closeThread();
            // Schedules the next poll in 5 s, which keeps the chain running until closeThread
            // removes it.
            mHandler.postDelayed(getSearchAPList, 5000);
        }
    };

    /* Click */
    private View.OnClickListener img_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_HomeMenu:
                    mCallback.onHomeMenuClick();
                    break;
                case R.id.tbn_Security:
                    // The toggle has already flipped when the click arrives: checked means it was
                    // switched on and needs confirmation, unchecked disables the services straight
                    // away.
                    if (tbn_Security.isChecked()) {
                        showServiceConfirmDialog();
                    } else {
                        runCloseService();
                    }
                    break;
                case R.id.btn_AOSS:
                    runAOSSConnect();
                    break;
                case R.id.btn_WPS_PIN:
                    runWPSPINConnect("");
                    break;
                case R.id.btn_WPS_PBC:
                    runWPSPBCConnect();
                    break;
            }
        }
    };

    /* Timer */
    private Runnable runUpdateTimer = new Runnable() {
        @Override
        public void run() {
            String sTotal = getString(R.string.dialog_wait_connect_count);
            // Post-decrement shows the current value and then lowers it. With 120, the ticks show
            // 120, 119 and so on; after the count reaches 0 it is raised back to 1, so the display
            // holds at 1 until the attempt ends.
            if (mi_WaitCount < 1) {
                mi_WaitCount = 1;
            }
            txt_WaitCount.setText(String.format(sTotal, mi_WaitCount--) + ms_PinCode);
            // Reschedules every second until an AOSS or WPS result, a cancel or onDestroy sets the
            // flag.
            if (!mb_IsCloseAOSS) {
                mHandler.postDelayed(this, 1 * 1000);
            }
        }
    };

    /* User Defined */
    private Runnable AOSSConnectSuccessful = new Runnable() {
        @Override
        public void run() {
            // The timer is stopped here only when the dialog was still showing; the flag set below
            // stops any remaining tick anyway.
            if (mdg_WaitCountDialog != null && mdg_WaitCountDialog.isShowing()) {
                mdg_WaitCountDialog.dismiss();
                mHandler.removeCallbacks(runUpdateTimer);
            }
            mAdapter.notifyDataSetChanged();
            // No toast when the attempt had already been ended, for example by cancel; the adapter
            // and polling are still refreshed.
            if (!mb_IsCloseAOSS) {
                ShowToast.Short(mContext, getString(R.string.toast_aoss_connect_successfully));
            }
            mb_IsCloseAOSS = true;
            closeThread();
            mHandler.post(getSearchAPList);
            // Clears the keep-screen-on flag set at the start of the attempt.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };

    private Runnable AOSSConnectFail = new Runnable() {
        @Override
        public void run() {
            if (mdg_WaitCountDialog != null && mdg_WaitCountDialog.isShowing()) {
                mdg_WaitCountDialog.dismiss();
                mHandler.removeCallbacks(runUpdateTimer);
            }
            if (!mb_IsCloseAOSS) {
                ShowToast.Short(mContext, getString(R.string.toast_aoss_connect_failed));
            }
            mb_IsCloseAOSS = true;
            closeThread();
            mHandler.post(getSearchAPList);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };

    private Runnable getWPSPinCode = new Runnable() {
        @Override
        public void run() {
            // Runs on the handler thread and only starts the worker thread that fetches the PIN.
            getWPSPINCode();
        }
    };

    private Runnable WPSConnectSuccessful = new Runnable() {
        @Override
        public void run() {
            if (mdg_WaitCountDialog != null && mdg_WaitCountDialog.isShowing()) {
                mdg_WaitCountDialog.dismiss();
                mHandler.removeCallbacks(runUpdateTimer);
            }
            // Stops PIN retries regardless of the dialog state.
            mHandler.removeCallbacks(getWPSPinCode);
            mAdapter.notifyDataSetChanged();
            if (!mb_IsCloseAOSS) {
                ShowToast.Short(mContext, getString(R.string.toast_wps_connect_successfully));
            }
            mb_IsCloseAOSS = true;
            closeThread();
            mHandler.post(getSearchAPList);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };

    private Runnable WPSConnectFail = new Runnable() {
        @Override
        public void run() {
            if (mdg_WaitCountDialog != null && mdg_WaitCountDialog.isShowing()) {
                mdg_WaitCountDialog.dismiss();
                // Failure follows the same steps as success: close the countdown, toast unless
                // already ended, mark the attempt ended, restart polling and clear the
                // keep-screen-on flag.
                mHandler.removeCallbacks(runUpdateTimer);
                // PIN retries are cancelled here while the dialog is still showing; the success
                // path cancels them as well.
                mHandler.removeCallbacks(getWPSPinCode);
            }
            if (!mb_IsCloseAOSS) {
                ShowToast.Short(mContext, getString(R.string.toast_wps_connect_failed));
            }
            mb_IsCloseAOSS = true;
            closeThread();
            mHandler.post(getSearchAPList);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };

    /* Listview */
    private AdapterView.OnItemClickListener list_OnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Bounds check against the adapter's current list, because polling can replace the
            // list between a draw and a tap.
            if (position < mAdapter.getList().size()) {
                APData apItem = mAdapter.getList().get(position);
                if (apItem != null) {
                    // APリスト取得を停止
                    closeThread();
                    // Stops polling before any action, so the list does not refresh under a dialog
                    // or a connect; the result runnables restart it.
                    if (apItem.getInrange().equals("false")) {
                        // 圏外の場合
                        showForgetAPDialog(apItem);
                        return;
                    }
                    // The tapped AP is the current connection when its BSSID matches, and the only
                    // action offered is forgetting it.
                    if (apItem.getBSSID().equals(mAdapter.getCurrentAP().getBSSID())) {
                        // 接続中の場合
                        showForgetAPDialog(apItem);
                        return;
                    }
                    // セキュリティが付いているかいないかで処理を変える
                    if (apItem.getSecurity().toLowerCase(Locale.US).equals("none")) {
                        // 暗号化なしの場合
                        runConnectAP(apItem, null);
                    } else {
                        // 暗号化ありの場合
                        if (apItem.getSaved().equals("false")) {
                            // 未保存の場合
                            showKeyDialog(apItem);
                        } else {
                            // A secured AP: a saved one rejoins without a key, and an unsaved one
                            // ("false") first goes through showKeyDialog. Open APs ("none", in any
                            // case) connect with a null key.
                            runReConnectAP(apItem);
                        }
                    }
                }
            }
        }
    };

    private Runnable forgetAPSuccessful = new Runnable() {
        @Override
        public void run() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mAdapter.notifyDataSetChanged();
            // The current AP was already reset by runForgetAP; the restarted poll brings the list
            // up to date.
            ShowToast.Short(mContext, getString(R.string.toast_forget_ap_successfully));
            closeThread();
            mHandler.post(getSearchAPList);
        }
    };

    private Runnable forgetAPFail = new Runnable() {
        @Override
        public void run() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            showAlertDialog(getString(R.string.dialog_title_error), getString(R.string.dialog_msg_forget_ap_failed));
            // closeThread removes the poll that showAlertDialog just queued, so exactly one
            // getSearchAPList remains queued after the post.
            closeThread();
            mHandler.post(getSearchAPList);
        }
    };

    private Runnable connectAPSuccessful = new Runnable() {
        @Override
        public void run() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mAdapter.notifyDataSetChanged();
            ShowToast.Short(mContext, getString(R.string.toast_connect_ap_successfully));
            closeThread();
            // A zero delay still queues the poll behind the Runnables already waiting on the
            // handler.
            mHandler.postDelayed(getSearchAPList, 0);
        }
    };

    private Runnable connectAPFail = new Runnable() {
        @Override
        public void run() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // As with forgetAPFail, showAlertDialog queues a poll that the next two lines replace,
            // leaving one poll queued.
            showAlertDialog(getString(R.string.dialog_title_error), getString(R.string.dialog_msg_connect_ap_failed));
            closeThread();
            mHandler.postDelayed(getSearchAPList, 0);
        }
    };
}
