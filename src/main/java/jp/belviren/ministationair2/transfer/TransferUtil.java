package jp.belviren.ministationair2.transfer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

import jp.belviren.ministationair2.data.model.CopyItem;
import jp.belviren.ministationair2.data.model.TransferItem;
import jp.belviren.ministationair2.data.provider.MediaContentProviderConstants;
import jp.belviren.ministationair2.data.provider.MediaContentProviderUtil;
import jp.belviren.ministationair2.file.manager.FileManagerUtil;
import jp.belviren.ministationair2.global.GlobalVariables;

public class TransferUtil {
	// URI
	private final Uri mu_URI_Transferring = MediaContentProviderConstants.CONTENT_URI_TRANSFERRING;
	protected MediaContentProviderUtil mediaContentProviderUtil = new MediaContentProviderUtil();

	/**
	 * Queues one transferring row per item in the send list. Each item's send case decides the
	 * target path and the drive flags.
	 */
	public void insertSendToItem(Context context){
		ArrayList<CopyItem> mal_SendList = FileManagerUtil.getSendList();

		String sTargetPath = "";
		boolean bSourceIsDrive = false;
		boolean bTargetIsDrive = false;
		// An empty send list inserts nothing and sends no broadcast.
		if (mal_SendList.size() > 0){
			// Output copy list
			for (int i=0; i<mal_SendList.size(); i++){
				CopyItem copyItem = mal_SendList.get(i);

				// Get send case
				switch (FileManagerUtil.getSendCase(copyItem)){
				// Local to local
				case 0:
					// Get target path
					sTargetPath = FileManagerUtil.getSendTargetDIR().getAbsolutePath();

					// Set flag
					bSourceIsDrive = false;
					bTargetIsDrive = false;
					break;

					// Local to drive
				case 1:
					// Get target path
					sTargetPath = FileManagerUtil.getSendTargetDIR().getAbsolutePath();

					// Set flag
					bSourceIsDrive = false;
					bTargetIsDrive = true;
					break;

					// Drive to local
				case 2:
					// Get target path
					sTargetPath = FileManagerUtil.getSendTargetDIR().getAbsolutePath();

					// Set flag
					bSourceIsDrive = true;
					bTargetIsDrive = false;
					break;

					// Drive to drive
				case 3:	
					// Get target path
					sTargetPath = FileManagerUtil.getSendTargetEncodePath();

					// Set flag
					bSourceIsDrive = true;
					bTargetIsDrive = true;
					break;

				// An unknown case keeps the path and flags from the previous item, or the initial
				// "" and false for the first one.
				default:
					break;
				}

				// Convert to transfer item
				TransferItem transferItem = new TransferItem("0", false, copyItem.getFileType(), copyItem.getEncodePath(), bSourceIsDrive, sTargetPath, bTargetIsDrive, copyItem.getName(), "0", "0", "0");

				// Insert item into db
				mediaContentProviderUtil.insertTransferItem2DB(context, mu_URI_Transferring, transferItem);
				// Notify transfer list update
				sendUpdateTransferList(context);
			}
		}
	}

	/**
	 * Unlike the send list, one copy case applies to the whole list, so every item shares the same
	 * target and flags.
	 */
	public void insertCopyPasteItem(Context context){
		ArrayList<CopyItem> mal_CopyList = FileManagerUtil.getCopyList();

		String sTargetPath = "";
		boolean bSourceIsDrive = false;
		boolean bTargetIsDrive = false;
		// Get copy case
		switch (FileManagerUtil.getCopyCase()){
		// Local to local
		case 0:
			// Get target path
			sTargetPath = FileManagerUtil.getCopyTargetDIR().getAbsolutePath();

			// Set flag
			bSourceIsDrive = false;
			bTargetIsDrive = false;
			break;

			// Local to drive
		case 1:
			// Get target path
			sTargetPath = FileManagerUtil.getCopyTargetDIR().getAbsolutePath();

			// Set flag
			bSourceIsDrive = false;
			bTargetIsDrive = true;
			break;

			// Drive to local
		case 2:
			// Get target path
			sTargetPath = FileManagerUtil.getCopyTargetDIR().getAbsolutePath();

			// Set flag
			bSourceIsDrive = true;
			bTargetIsDrive = false;
			break;

			// Drive to drive
		case 3:	
			// Get target path
			sTargetPath = FileManagerUtil.getCopyTargetEncodePath();

			// Set flag
			bSourceIsDrive = true;
			bTargetIsDrive = true;
			break;

		default:
			break;
		}

		if (mal_CopyList.size() > 0){
			// Output copy list
			for (int i=0; i<mal_CopyList.size(); i++){
				CopyItem copyItem = mal_CopyList.get(i);

				// Convert to transfer item
				TransferItem transferItem = new TransferItem("0", FileManagerUtil.isCut(), copyItem.getFileType(), copyItem.getEncodePath(), bSourceIsDrive, sTargetPath, bTargetIsDrive, copyItem.getName(), "0", "0","0");

				// Insert item into db
				mediaContentProviderUtil.insertTransferItem2DB(context, mu_URI_Transferring, transferItem);
				// Notify transfer list update
				sendUpdateTransferList(context);
			}

			// Clear copy list.
			if (FileManagerUtil.isCut()){
				mal_CopyList.clear();
			}
		}
	}

	/**
	 * CMD 4 is the update command, the same action string the fragment uses with CMD 2 and 3.
	 */
	private void sendUpdateTransferList(Context context){
		Bundle bundle = new Bundle();
		bundle.putInt("CMD", GlobalVariables.Broadcast.CMD_Transfer.TRANSFER_LIST_UPDATE);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setAction("jp.belviren.ministationair2.service.TransferService.Transfer");
		context.sendBroadcast(intent);
	}
}
