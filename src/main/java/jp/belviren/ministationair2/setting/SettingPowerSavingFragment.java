/*
 * Shows and changes the drive's power saving mode, which takes one of three values: "sleep",
 * "lowpower" or "none". On each resume the fragment resets the top bar and starts a session on a
 * worker thread. Back on the handler's thread it reads the current mode through driveAPI and
 * checks the matching radio button; if there is no connection it shows a toast and returns to the
 * settings category instead. Apply sends the checked mode from a worker thread, but only when it
 * differs from the cached GlobalVariables.msDrivePWSMode, and the result then updates that cache
 * and the buttons. Worker threads and posted runnables share the result flags, mIsDestoryView, the
 * global cache and one progress dialog.
 */
package jp.belviren.ministationair2.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.base.OtherFragment;
import jp.belviren.ministationair2.component.FileTopBar;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.ShowDialog;
import jp.belviren.ministationair2.global.ShowToast;

/**
 * The power saving mode setting view
 */
public class SettingPowerSavingFragment extends OtherFragment {

   private final String TAG = SettingPowerSavingFragment.class.getSimpleName();
   /**
    * Always true here, so every lifecycle method logs its name through DebugMessage.
    */
   private final boolean DEBUG = true;

   private FileTopBar com_TitleBar;
   private RadioGroup rdgroup;
   private RadioButton rdb_Sleep, rdb_LowPower, rdb_None;
   private TextView txt_Message;
   private Button btn_Apply;

   private ProgressDialog mProgressDialog;

   /**
    * Written by the read thread and read by completedGetPowerSavingMode; it is cleared before each
    * read so a stale true from an earlier read cannot apply the cache.
    */
   private boolean mb_IsGetPWSavingSuccessful = false;
   /**
    * Result of the last setPWSaving call; it stays false when setPowerSavingMode skipped the call.
    */
   private boolean mb_IsSetPWSavingSuccessful = false;
   /**
    * True only when setPWSaving was actually called, so completedSetPowerSavingMode can tell a
    * failed send from a skipped one.
    */
   private boolean mb_IsSetPWSaving = false;

   /**
    * Handler() binds to the looper of the creating thread; worker threads post here so view
    * updates run on that thread rather than on the worker.
    */
   private Handler mHandler = new Handler();
   private boolean mIsDestoryView = false;

   @Override
   public void setTopBarTitle() {
      // Runs from initialize on every resume, so the bar is reset each time this screen comes
      // back: only back and the title stay visible.
      com_TitleBar.img_HomeMenu.setVisibility(View.GONE);
      com_TitleBar.img_Back.setVisibility(View.VISIBLE);
      com_TitleBar.txt_TitleName.setText(R.string.title_setting_power_saving);
      com_TitleBar.img_Search.setVisibility(View.GONE);
      com_TitleBar.img_Edit.setVisibility(View.GONE);
      com_TitleBar.img_Option.setVisibility(View.GONE);
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      if (DEBUG) {
         DebugMessage.i(TAG, ":: " + "onAttach()");
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (DEBUG) {
         DebugMessage.i(TAG, ":: " + "onCreate()");
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
         Bundle savedInstanceState) {
      if (DEBUG) {
         DebugMessage.i(TAG, ":: " + "onCreateView()");
      }
      // findView must come first because setListener attaches to the views it looks up.
      View convertView = findView(inflater, container);
      setListener();
      restorePreferences();
      return convertView;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      if (DEBUG) {
         DebugMessage.i(TAG, ":: " + "onActivityCreated()");
      }
   }

   @Override
   public void onStart() {
      super.onStart();
      if (DEBUG) {
         DebugMessage.i(TAG, ":: " + "onStart()");
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      if (DEBUG) {
         DebugMessage.i(TAG, ":: " + "onResume()");
      }
      // The session thread only reaches getPowerSavingMode through a handler post, which runs
      // after onResume returns, so the flag is already false when it is checked.
      initialize();
      mIsDestoryView = false;
   }

   @Override
   public void onPause() {
      super.onPause();
      if (DEBUG) {
         DebugMessage.i(TAG, ":: " + "onPause()");
      }
      storePreferences();
   }

   @Override
   public void onStop() {
      super.onStop();
      if (DEBUG) {
         DebugMessage.i(TAG, ":: " + "onStop()");
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      if (DEBUG) {
         DebugMessage.i(TAG, ":: " + "onDestroyView()");
      }
      // Read by getPowerSavingMode and completedGetPowerSavingMode so that a session or read
      // finishing late does not update views that no longer exist.
      mIsDestoryView = true;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if (DEBUG) {
         DebugMessage.i(TAG, ":: " + "onDestroy()");
      }
      // A read or write still in flight leaves the dialog showing, so it is dismissed here so that
      // it does not outlive the fragment.
      if (mProgressDialog != null && mProgressDialog.isShowing()) {
         mProgressDialog.dismiss();
      }
   }

   @Override
   public void onDetach() {
      super.onDetach();
      if (DEBUG) {
         DebugMessage.i(TAG, ":: " + "onDetach()");
      }
   }

   private View findView(LayoutInflater inflater, ViewGroup container) {
      mContext = getActivity();
      View convertView = inflater.inflate(
            R.layout.fragment_setting_power_saving, container, false);
      com_TitleBar = (FileTopBar) convertView.findViewById(R.id.com_TitleBar);
      // When the host supplies an action title bar, the layout's own bar is hidden and every later
      // use of com_TitleBar, including setTopBarTitle and the back listener, goes to the shared
      // bar.
      if (mCallback.getActionTitleBar() != null) {
         com_TitleBar.setVisibility(View.GONE);
         com_TitleBar = mCallback.getActionTitleBar();
      }

      // Radio Group
      rdgroup = (RadioGroup) convertView.findViewById(R.id.rdgroup);
      rdb_Sleep = (RadioButton) convertView.findViewById(R.id.rdb_Sleep);
      rdb_LowPower = (RadioButton) convertView.findViewById(R.id.rdb_LowPower);
      rdb_None = (RadioButton) convertView.findViewById(R.id.rdb_None);
      txt_Message = (TextView) convertView.findViewById(R.id.txt_Message);

      //Button 
      btn_Apply = (Button) convertView.findViewById(R.id.btn_Apply);

      // Progress Dialog
      mProgressDialog = ShowDialog.getAlertProgress(mContext,
            mContext.getString(R.string.dialog_progress_loading_wait));
      // The same dialog covers both the read and the write; making it non-cancelable keeps the
      // user from dismissing it while a drive call runs.
      mProgressDialog.setCancelable(false);
      return convertView;
   }

   /**
    * 
    * @Title: setListener : sets the listeners for the power saving layout
    * @return void
    * @throws
    */
   private void setListener() {

      // Back Button event
      com_TitleBar.img_Back.setOnClickListener(img_OnClickListener);
      // Checking a button only updates the radio buttons and the message; nothing is sent to the
      // drive until Apply.
      rdgroup.setOnCheckedChangeListener(rdgroup_OnChangedListener);
      // Back and Apply share one listener and are told apart by view id.
      btn_Apply.setOnClickListener(img_OnClickListener);
   }

   /**
    * 
    * @Title: initialize : initialization
    * @return void
    * @throws
    */
   private void initialize() {
      setTopBarTitle();

      sessionStart();
   }

   private void restorePreferences() {
      // nothing to do
   }

   private void storePreferences() {
      // nothing to do
   }

   private void sessionStart() {

      // startSession runs off the main thread, and its result lands in the global connection flag
      // that getPowerSavingMode reads after the post.
      new Thread(new Runnable() {
         public void run() {
            // 1. Start session.
            GlobalVariables.mbDriveIsConnected = driveAPI.startSession(false);

            // 2. Get current power saving mode.
            mHandler.post(getPowerSavingMode);
         }
      }).start();
   }

   private Runnable getPowerSavingMode = new Runnable() {

      @Override
      public void run() {
         // The user may have left the screen before the session answered.
         if (mIsDestoryView) {
            return;
         }
         // 3. Processes depending on whether or not to connect.
         if (GlobalVariables.mbDriveIsConnected) {
            // The check keeps show from being called on a dialog that is already up.
            if (mProgressDialog != null && mProgressDialog.isShowing() == false) {
               mProgressDialog.show();
            }

            //4. Get device information to get Power Saving Mode(PWS).
            mb_IsGetPWSavingSuccessful = false;
            // The cache is reset before the read; if the read reports failure the buttons are left
            // alone while the cache holds "none", which setPowerSavingMode then compares against.
            GlobalVariables.msDrivePWSMode = "none";
            new Thread(new Runnable() {
               public void run() {
                  mb_IsGetPWSavingSuccessful = driveAPI.getPWSaving();
                  // 5. do completedGetPowerSavingMode
                  mHandler.post(completedGetPowerSavingMode);
               }
            }).start();
         } else {
            // Without a connection nothing is read; the user is told and sent back to the settings
            // list.
            ShowToast.Short(mContext,
                  getString(R.string.toast_connect_to_server));
            mCallback.onCategorySelected(
                  GlobalVariables.Category.SETTING, null);
         }
      }
   };

   private Runnable completedGetPowerSavingMode = new Runnable() {

      @Override
      public void run() {
         // The dialog is dismissed even when the read failed or the view is gone.
         if (mProgressDialog != null
               && mProgressDialog.isShowing() == true) {
            mProgressDialog.dismiss();
         }
         // Only a successful read on a live view moves the radio buttons.
         if (mb_IsGetPWSavingSuccessful && !mIsDestoryView) {
            changedPWSavingMode(GlobalVariables.msDrivePWSMode);
         }
      }
   };

   // when select the power saving mode
   private RadioGroup.OnCheckedChangeListener rdgroup_OnChangedListener = new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
         // For example, tapping Low power gives rdb_LowPower and calls
         // changedPWSavingMode("lowpower"). The setChecked calls made there can fire this listener
         // again, but that call maps to the same mode and sets the same state.
         switch (checkedId) {
         case R.id.rdb_Sleep:
            changedPWSavingMode("sleep");
            break;
         case R.id.rdb_LowPower:
            changedPWSavingMode("lowpower");
            break;
         case R.id.rdb_None:
            changedPWSavingMode("none");
            break;
         default:
            break;
         }
      }
   };

   /**
    * Any mode other than "sleep" or "lowpower", "none" or an unknown string alike, selects None; a
    * null mode throws at equals.
    */
   private void changedPWSavingMode(String sSelectedMode) {
      if (sSelectedMode.equals("sleep")) {
         rdb_Sleep.setChecked(true);
         rdb_LowPower.setChecked(false);
         rdb_None.setChecked(false);
         txt_Message.setText(R.string.setting_power_saving_sleep_message);
      } else if (sSelectedMode.equals("lowpower")) {
         rdb_Sleep.setChecked(false);
         rdb_LowPower.setChecked(true);
         rdb_None.setChecked(false);
         txt_Message.setText(R.string.setting_power_saving_low_power_message);
      } else {
         rdb_Sleep.setChecked(false);
         rdb_LowPower.setChecked(false);
         rdb_None.setChecked(true);
         txt_Message.setText(R.string.setting_power_saving_none_message);
      }
   }

   private View.OnClickListener img_OnClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         switch (v.getId()) {
         case R.id.img_Back:
            mCallback.onCategorySelected(
                  GlobalVariables.Category.SETTING, null);
            break;
         case R.id.btn_Apply:
            // When click on the apply button, set the power saving mode.
            setPowerSavingMode();
            break;
         default:
            break;
         }
      }
   };

   // Set radio button power saving mode
   private void setPowerSavingMode() {
      // The dialog stays up until completedSetPowerSavingMode runs on the handler's thread.
      if (mProgressDialog != null && mProgressDialog.isShowing() == false) {
         mProgressDialog.show();
      }
      new Thread(new Runnable() {
         public void run() {
            // Both flags are cleared first, so a skipped send leaves them false and the completion
            // shows no toast.
            mb_IsSetPWSavingSuccessful = false;
            mb_IsSetPWSaving = false;

            //6. Send to set the power saving mode.
            switch (rdgroup.getCheckedRadioButtonId()) {
            case R.id.rdb_Sleep:
               if (!GlobalVariables.msDrivePWSMode.equals("sleep")) {
                  mb_IsSetPWSavingSuccessful = driveAPI.setPWSaving("sleep", 0,
                        0);
                  mb_IsSetPWSaving = true;
               }
               break;
            case R.id.rdb_LowPower:
               if (!GlobalVariables.msDrivePWSMode.equals("lowpower")) {
                  mb_IsSetPWSavingSuccessful = driveAPI.setPWSaving("lowpower",
                        0, 0);
                  mb_IsSetPWSaving = true;
               }
               break;
            case R.id.rdb_None:
               if (!GlobalVariables.msDrivePWSMode.equals("none")) {
                  mb_IsSetPWSavingSuccessful = driveAPI.setPWSaving("none", 0,
                        0);
                  mb_IsSetPWSaving = true;
               }
               break;
            default:
               break;
            }
            //7. After send, do completedSetPowerSavingMode
            mHandler.removeCallbacks(completedSetPowerSavingMode);
            mHandler.post(completedSetPowerSavingMode);
         }
      }).start();
   }

   private Runnable completedSetPowerSavingMode = new Runnable() {

      @Override
      public void run() {
         if (mProgressDialog != null && mProgressDialog.isShowing() == true) {
            mProgressDialog.dismiss();
         }
         if (mb_IsSetPWSavingSuccessful) {
            //8. Toast for setting mode 
            ShowToast.Short(mContext,
                  getString(R.string.setting_power_saving_successful));
            // On success the cache is taken from the button checked at completion time.
            switch (rdgroup.getCheckedRadioButtonId()) {
            case R.id.rdb_Sleep:
               GlobalVariables.msDrivePWSMode = "sleep";
               break;
            case R.id.rdb_LowPower:
               GlobalVariables.msDrivePWSMode = "lowpower";
               break;
            case R.id.rdb_None:
               GlobalVariables.msDrivePWSMode = "none";
               break;
            default:
               break;
            }
         } else if (mb_IsSetPWSaving) {
            ShowToast.Short(mContext,
                  getString(R.string.setting_power_saving_fail));
         }
         // The buttons are always redrawn from the cache, so after a failed send they return to
         // the last known mode.
         changedPWSavingMode(GlobalVariables.msDrivePWSMode);
      }
   };

}
