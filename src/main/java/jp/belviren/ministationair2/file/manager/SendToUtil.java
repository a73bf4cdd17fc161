/*
 * Builds the list of destination folders offered when sending files: a Download folder under each
 * available device storage root, an upload folder for each disk the Drive reports, or both.
 * getSendToMenu stores the context that the helpers use for string lookup and Drive error
 * reporting, then picks the sources. getDriveTarget creates a fresh DriveAPI on each call and
 * stores it in a field that the shared callback reads when reporting errors.
 */
package jp.belviren.ministationair2.file.manager;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.data.model.StorageData;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;
import jp.belviren.ministationair2.protocol.DriveAPI;
import jp.belviren.ministationair2.protocol.ProtocolHandlerInterface;

public class SendToUtil {
	private Context mContext;
	private LocalAPI localAPI = new LocalAPI();
	protected DriveAPI driveAPI;
	/**
	 * Callback given to each DriveAPI instance; success is ignored, and an error code goes to
	 * driveAPI.errorCodeProcess with the stored context, so it relies on both fields set during
	 * getSendToMenu.
	 */
	private ProtocolHandlerInterface protocol = new ProtocolHandlerInterface() {

		@Override
		public void successCallback(int RequestID) {
		}

		@Override
		public void errorCallback(int ErrorCode) {
			driveAPI.errorCodeProcess(mContext, ErrorCode);
		}
	};
	
	/**
	 * local selects the source: 0 gives Drive targets only, 1 gives device targets only, and any
	 * other value gives both, Drive entries first.
	 */
	public ArrayList<CopyItem> getSendToMenu(Context context, int local)
	{
		// Must be set before the helpers run, since both call mContext.getString.
		mContext = context;
		ArrayList<CopyItem> mSendToMenu = new ArrayList<CopyItem>();
		if(local == 0) {//Drive
			mSendToMenu = getDriveTarget();
		}else if(local == 1){//Local
			mSendToMenu = getLocalTarget();
		}else{//Local and Drive
			mSendToMenu.addAll(getDriveTarget());
			mSendToMenu.addAll(getLocalTarget());
		}
		return mSendToMenu;
	}
	
	private ArrayList<CopyItem> getLocalTarget(){
		ArrayList<CopyItem> mSendToMenu = new ArrayList<CopyItem>();
		// A root equal to "/" is treated as absent and gets no entry.
		if(!GlobalVariables.msAndroidInternalPath.equals("/")){
			// The WiFiDAS parent is created before its Download child, so the folder offered below
			// exists on the device.
			localAPI.createFolder(new File(GlobalVariables.msAndroidInternalPath, "/WiFiDAS"));
			File fInternalQFlash = new File(GlobalVariables.msAndroidInternalPath, "/WiFiDAS/Download");
			localAPI.createFolder(fInternalQFlash);
			// The id is the hash of the absolute path, and that path fills both path fields;
			// device entries differ from Drive entries in the second flag, false here and true
			// there.
			mSendToMenu.add(new CopyItem(true, false, fInternalQFlash.getAbsolutePath().hashCode(), mContext.getString(R.string.default_download_internal_path), fInternalQFlash.getAbsolutePath(), fInternalQFlash.getAbsolutePath(), null, GlobalVariables.FileType.FOLDER));
		}
		if(!GlobalVariables.msAndroidExternalPath.equals("/")){
			localAPI.createFolder(new File(GlobalVariables.msAndroidExternalPath, "/WiFiDAS"));
			File fExternalQFlash = new File(GlobalVariables.msAndroidExternalPath, "/WiFiDAS/Download");
			localAPI.createFolder(fExternalQFlash);
			mSendToMenu.add(new CopyItem(true, false, fExternalQFlash.getAbsolutePath().hashCode(), mContext.getString(R.string.default_download_external_path), fExternalQFlash.getAbsolutePath(), fExternalQFlash.getAbsolutePath(), null, GlobalVariables.FileType.FOLDER));
		}
		if(!GlobalVariables.msAndroidExternalPath2.equals("/")){
			localAPI.createFolder(new File(GlobalVariables.msAndroidExternalPath2, "/WiFiDAS"));
			File fExternalQFlash = new File(GlobalVariables.msAndroidExternalPath2, "/WiFiDAS/Download");
			localAPI.createFolder(fExternalQFlash);
			mSendToMenu.add(new CopyItem(true, false, fExternalQFlash.getAbsolutePath().hashCode(), mContext.getString(R.string.default_download_external_path2), fExternalQFlash.getAbsolutePath(), fExternalQFlash.getAbsolutePath(), null, GlobalVariables.FileType.FOLDER));
		}
		return mSendToMenu;
	}
	
	private ArrayList<CopyItem> getDriveTarget(){
		ArrayList<CopyItem> mSendToMenu = new ArrayList<CopyItem>();
		// Replaced on each call, so the callback always reports through the newest instance.
		driveAPI = new DriveAPI(protocol);
		if(GlobalVariables.mbDriveIsConnected){
			// Drive entries appear only when the Drive is marked connected and this call returns
			// true; otherwise the list stays empty.
			boolean isSuccessful = driveAPI.getSystemInfo();
			if(isSuccessful){
				String strTotal = mContext.getString(R.string.default_upload_path);
				for(int i = 0; i < GlobalVariables.malDriveDiskInfo.size(); i++){
					StorageData item = GlobalVariables.malDriveDiskInfo.get(i);
					// default_upload_path is used as a format string whose placeholder receives
					// the storage name of each disk.
					String sName = String.format(strTotal, item.getStorageName());
					// As with device entries, the id is the hash of the upload path, and the
					// upload path fills both path fields.
					mSendToMenu.add(new CopyItem(true, true, item.getUploadPath().hashCode(), sName, item.getUploadPath(), item.getUploadPath(), null, GlobalVariables.FileType.FOLDER));
				}
			}
		}
		return mSendToMenu;
	}
}
