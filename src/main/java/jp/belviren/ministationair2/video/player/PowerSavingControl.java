/*
 * Puts the drive into or out of its power-saving state through DriveAPI on background threads and
 * records the outcome in GlobalVariables.mbDriveIsPWSMode. Entering runs silently, but exiting
 * first shows a non-cancelable wait dialog. A worker thread then sends the exit request and posts
 * runnables back through a Handler to update and dismiss that dialog. Finally the
 * PowerSavingControlInterface callback is told that exiting has finished.
 */
package jp.belviren.ministationair2.video.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.protocol.DriveAPI;
import jp.belviren.ministationair2.protocol.ProtocolHandlerInterface;

public class PowerSavingControl {
	private Context mContext;
	private DriveAPI driveAPI;
	private final PowerSavingControlInterface mResponseHandler;
	private Dialog mdg_WaitDialog;
	private TextView txt_WaitMSG;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * construct it on the UI thread, because the posted runnables touch dialog views.
	 */
	private Handler handler_ExitPWSModeCompleted = new Handler();
	private ProtocolHandlerInterface protocol = new ProtocolHandlerInterface() {
		@Override
		public void successCallback(int RequestID) {
			
		}
		
		@Override
	    public void errorCallback(int ErrorCode) {
			// Errors from every DriveAPI call made here are routed to errorCodeProcess with the
			// stored context.
			driveAPI.errorCodeProcess(mContext, ErrorCode);
		}
	};
	
	public PowerSavingControl(Context context, PowerSavingControlInterface ResponseHandler) 
	{
		mContext = context;
		mResponseHandler = ResponseHandler;
		driveAPI = new DriveAPI(protocol);
	}
	
	public void setPowerSavingMode() 
	{
		new Thread( new Runnable() {
			public void run() {
				String sPWSavingMode = "";
				sPWSavingMode = driveAPI.enterPWSaving();
				
				// Only the results "sleep" and "lowpower" set the flag; any other string clears
				// it.
				if( sPWSavingMode.equals("sleep") || sPWSavingMode.equals("lowpower") )
					GlobalVariables.mbDriveIsPWSMode = true;
				else
					GlobalVariables.mbDriveIsPWSMode = false;
			}
		}).start();
	}
	
	public void exitPWSavingMode() 
	{
		showWaitDialog();
		new Thread( new Runnable() {
			public void run(){
				if(driveAPI.getCurrentPWSaving().equals("lowpower")){
					// The wake-up text is posted before exitPWSaving blocks, so it is visible
					// while the drive wakes from low power.
					handler_ExitPWSModeCompleted.postDelayed(waitWakeUp, 0);
				}
				GlobalVariables.mbDriveIsPWSMode = false;
				driveAPI.exitPWSaving();
				// Removing first keeps at most one pending completion if exit is requested twice
				// in quick succession.
				handler_ExitPWSModeCompleted.removeCallbacks(exitPWSModeCompleted);
				handler_ExitPWSModeCompleted.postDelayed(exitPWSModeCompleted, 0);
			}
		}).start();
	}
	
	private Runnable waitWakeUp = new Runnable() {
		@Override
		public void run() {
			txt_WaitMSG.setVisibility(View.VISIBLE);
			txt_WaitMSG.setText(R.string.setting_power_saving_wait_wake_up);
		}};

	private Runnable exitPWSModeCompleted = new Runnable() {
		@Override
		public void run() {
			if(mdg_WaitDialog!=null && mdg_WaitDialog.isShowing())mdg_WaitDialog.dismiss();
			mResponseHandler.exitPWSModeCompletedCallback();
		}};
		
	private void showWaitDialog() {
		// A dialog is built only when none is showing; otherwise the visible one and its
		// txt_WaitMSG are reused.
		if(mdg_WaitDialog==null || mdg_WaitDialog.isShowing() == false)
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_aoss_connect, null);
			
			txt_WaitMSG = (TextView)view.findViewById(R.id.txt_WaitCount);
			// Stays hidden until waitWakeUp reveals it for the low-power case.
			txt_WaitMSG.setVisibility(View.GONE);
			
			dialog.setCancelable(false);
			dialog.setView(view); 
			mdg_WaitDialog = dialog.show();
		}
	}

}
