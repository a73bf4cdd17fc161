/*
 * Holds process-wide static state shared by the file-operation screens: the lists for download,
 * send, copy/paste and delete, their target folders and counted file totals. Each set...List
 * method stores the caller's list by reference and starts a new thread that recounts it. Until
 * that thread finishes, the matching getTotal...Count returns a partial value or 0. All counters
 * share one cancel flag: setCancelAction(true) stops whichever count is running, and each count
 * clears the flag when it starts. getSendCase and getCopyCase sort a transfer into one of four
 * cases by comparing the drive flag of the source with the drive flag of the target. Nothing is
 * synchronized between the counting threads and their readers.
 */
package jp.belviren.ministationair2.file.manager;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import jp.belviren.ministationair2.data.model.CopyItem;

public class FileManagerUtil
{
	/**
	 * The four transfer directions returned by getSendCase and getCopyCase.
	 */
	public static final int LOCAL_TO_LOCAL = 0;
	public static final int LOCAL_TO_DRIVE = 1;
	public static final int DRIVE_TO_LOCAL = 2;
	public static final int DRIVE_TO_DRIVE = 3;

	/******************************************
	 * FileManager EventStop Parameters
	 ******************************************/
	private static boolean bCancelAction = false;

	public static void setCancelAction(boolean isCancel)
	{
		bCancelAction = isCancel;
	}

	public static boolean getCancelActionFlag()
	{
		return bCancelAction;
	}

	/******************************************
	 * FileManager Download Parameters
	 ******************************************/
	private static ArrayList<CopyItem> mal_DownloadList = new ArrayList<CopyItem>();
	private static int mi_TotalDownloadCount = 0;
	private static File mf_DownloadTargetDIR = null;

	/**
	 * Starts the count on a new thread and returns at once, so getTotalDownloadCount read right
	 * afterwards may still be 0.
	 */
	public static void setDownloadList(final Context context, final ArrayList<CopyItem> downloadList)
	{
		mal_DownloadList = downloadList;

		new Thread(new Runnable() {
			public void run() {
				calculate_DownloadCounts();
			}
		}).start();
	}

	public static ArrayList<CopyItem> getDownloadList()
	{
		return mal_DownloadList;
	}

	public static void clearDownloadList()
	{
		// Empties the list in place, so any holder of the same reference, such as a download task,
		// sees it empty.
		mal_DownloadList.clear();
	}

	public static void setDownloadTargetDIR(File dir)
	{
		mf_DownloadTargetDIR = dir;
	}

	public static File getDownloadTargetDIR()
	{
		return mf_DownloadTargetDIR;
	}

	public static int getTotalDownloadCount()
	{
		return mi_TotalDownloadCount;
	}

	/**
	 * Each file counts one and each folder adds its counted contents. Example: a file plus a local
	 * folder holding 3 readable, non-hidden files gives 4.
	 */
	public static void calculate_DownloadCounts()
	{
		bCancelAction = false;

		mi_TotalDownloadCount = 0;
		for(int i=0; (i<mal_DownloadList.size() && !bCancelAction); i++)
		{
			if(mal_DownloadList.get(i).isFolder())
			{
				if(mal_DownloadList.get(i).isDrive())
					mi_TotalDownloadCount += calculate_DriveFolderCount(mal_DownloadList.get(i).getEncodePath());
				else
					mi_TotalDownloadCount += calculate_LocalFolderCount(mal_DownloadList.get(i).getEncodePath());
			}
			else
			{
				mi_TotalDownloadCount++;
			}
		}
	}

	/******************************************
	 * FileManager Send File to Drive Parameters
	 ******************************************/
	private static ArrayList<CopyItem> mal_SendList = new ArrayList<CopyItem>();
	private static int mi_TotalSendCount = 0;
	private static File mf_SendTargetDIR = null;
	private static String ms_SendTargetEncodePath = "";
	private static boolean mb_SendTargetIsDrive = false;

	public static void setSendList(final Context context, final ArrayList<CopyItem> sendList)
	{
		mal_SendList = sendList;

		new Thread(new Runnable() {
			public void run() {
				calculate_SendCounts();
			}
		}).start();
	}

	public static ArrayList<CopyItem> getSendList()
	{
		return mal_SendList;
	}

	/**
	 * isDrive is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public static void setSendTargetDIR(Boolean isDrive, File dir, String targetEncodePath)
	{
		mb_SendTargetIsDrive = isDrive;
		mf_SendTargetDIR = dir;
		ms_SendTargetEncodePath = targetEncodePath;
	}

	public static File getSendTargetDIR()
	{
		return mf_SendTargetDIR;
	}

	public static String getSendTargetEncodePath()
	{
		return ms_SendTargetEncodePath;
	}

	/**
	 * Example: an item with isDrive() true and a target set as not a drive gives DRIVE_TO_LOCAL.
	 */
	public static int getSendCase(CopyItem cItem)
	{
		int iCase = LOCAL_TO_LOCAL;

		if(cItem.isDrive() && mb_SendTargetIsDrive)
			iCase = DRIVE_TO_DRIVE;
		else if(cItem.isDrive() && !mb_SendTargetIsDrive)
			iCase = DRIVE_TO_LOCAL;
		else if(!cItem.isDrive() && mb_SendTargetIsDrive)
			iCase = LOCAL_TO_DRIVE;
		else
			iCase = LOCAL_TO_LOCAL;

		return iCase;
	}

	public static boolean getSendTargetIsDrive()
	{
		return mb_SendTargetIsDrive;
	}

	public static int getTotalSendCount()
	{
		return mi_TotalSendCount;
	}

	public static void calculate_SendCounts()
	{
		bCancelAction = false;

		mi_TotalSendCount = 0;
		for(int i=0; (i<mal_SendList.size() && !bCancelAction); i++)
		{
			if(mal_SendList.get(i).isFolder())
			{
				if(mal_SendList.get(i).isDrive())
					mi_TotalSendCount += calculate_DriveFolderCount(mal_SendList.get(i).getEncodePath());
				else
					mi_TotalSendCount += calculate_LocalFolderCount(mal_SendList.get(i).getEncodePath());
			}
			else
			{
				mi_TotalSendCount++;
			}
		}
	}

	/******************************************
	 * FileManager Copy/Paste Parameters
	 ******************************************/
	private static ArrayList<CopyItem> mal_CopyList = new ArrayList<CopyItem>();
	private static int mi_TotalCopyCount = 0;
	private static File mf_CopyTargetDIR = null;
	private static String ms_CopyTargetEncodePath = "";
	private static boolean mb_CopyTargetIsDrive = false;
	private static boolean mb_IsCut = false;
	private static String ms_CopySourcePath = "";

	public static boolean isCut()
	{
		return mb_IsCut;
	}

	/**
	 * nowFolderPath is kept so checkCopyPaste can rebuild the paths of drive items from the
	 * current folder and item name.
	 */
	public static void setCopyList(Context context, ArrayList<CopyItem> copyList, boolean isCut, String nowFolderPath)
	{
		mal_CopyList = copyList;
		mb_IsCut = isCut;
		ms_CopySourcePath = nowFolderPath;

		new Thread(new Runnable() {
			public void run() {
				calculate_CopyCounts();
			}
		}).start();
	}

	public static ArrayList<CopyItem> getCopyList()
	{
		return mal_CopyList;
	}

	public static void setCopyTargetDIR(File dir)
	{
		mf_CopyTargetDIR = dir;
	}

	public static File getCopyTargetDIR()
	{
		return mf_CopyTargetDIR;
	}

	public static String getCopyTargetEncodePath()
	{
		return ms_CopyTargetEncodePath;
	}

	public static int getTotalCopyCount()
	{
		return mi_TotalCopyCount;
	}

	public static void calculate_CopyCounts()
	{
		bCancelAction = false;

		mi_TotalCopyCount = 0;
		for(int i=0; (i<mal_CopyList.size() && !bCancelAction); i++)
		{
			if(mal_CopyList.get(i).isFolder())
			{
				if(mal_CopyList.get(i).isDrive())
					mi_TotalCopyCount += calculate_DriveFolderCount(mal_CopyList.get(i).getEncodePath());
				else
					mi_TotalCopyCount += calculate_LocalFolderCount(mal_CopyList.get(i).getEncodePath());
			}
			else
			{
				mi_TotalCopyCount++;
			}
		}
	}

	/**
	 * Returns true when pasting into pastePath is allowed. It is refused at the root "/" or with
	 * an empty list. When the first item's drive flag differs from the target's, it is allowed
	 * without path checks. Otherwise any item whose parent is the target, or whose path starts the
	 * target path, refuses it. Example: copying /a/b into /a or /a/b/c gives false, and into /x
	 * gives true.
	 */
	public static boolean checkCopyPaste(boolean isDrive, String pastePath, String pasteEncodePath)
	{
		boolean checkFlag = false;

		if(!pastePath.equals("/") && (mal_CopyList.size()>0))
		{
			// The target is stored before the checks, so even a refused paste updates
			// getCopyTargetDIR and getCopyCase.
			mb_CopyTargetIsDrive = isDrive;
			mf_CopyTargetDIR = new File(pastePath);
			ms_CopyTargetEncodePath = pasteEncodePath;
			if(mal_CopyList.get(0).isDrive()==isDrive)
			{
				for(int i=0; i<mal_CopyList.size(); i++)
				{
					String copyPath = mal_CopyList.get(i).getPath();
					if(mal_CopyList.get(i).isDrive())
						copyPath = ms_CopySourcePath + "/" + mal_CopyList.get(i).getName();

					String copyParentPath = "";
					if(copyPath.lastIndexOf("/")>=0)
						copyParentPath = copyPath.substring(0, copyPath.lastIndexOf("/"));

					// An item directly under the root has an empty parent, which is treated as
					// "/".
					if(copyParentPath.equals(""))
						copyParentPath = "/";

					if( pastePath.equals(copyParentPath) ||
						pastePath.indexOf(copyPath)==0 )
					{
						checkFlag = false;
						break;
					}
					else
					{
						checkFlag = true;
					}
				}
			}
			else
			{
				checkFlag = true;
			}
		}

		return checkFlag;
	}

	/**
	 * Uses only the first item's drive flag; an empty list gives LOCAL_TO_LOCAL.
	 */
	public static int getCopyCase()
	{
		int iCase = LOCAL_TO_LOCAL;
		if(mal_CopyList.size()>0)
		{
			CopyItem cItem = mal_CopyList.get(0);
			if(cItem.isDrive() && mb_CopyTargetIsDrive)
				iCase = DRIVE_TO_DRIVE;
			else if(cItem.isDrive() && !mb_CopyTargetIsDrive)
				iCase = DRIVE_TO_LOCAL;
			else if(!cItem.isDrive() && mb_CopyTargetIsDrive)
				iCase = LOCAL_TO_DRIVE;
			else
				iCase = LOCAL_TO_LOCAL;
		}

		return iCase;
	}

	/******************************************
	 * FileManager Delete Parameters
	 ******************************************/
	private static ArrayList<CopyItem> mal_DeleteList = new ArrayList<CopyItem>();
	private static int mi_TotalDeleteCount = 0;

	public static void setDeleteList(Context context, ArrayList<CopyItem> deleteList)
	{
		mal_DeleteList = deleteList;

		new Thread(new Runnable() {
			public void run() {
				calculate_DeleteCounts();
			}
		}).start();
	}

	public static ArrayList<CopyItem> getDeleteList()
	{
		return mal_DeleteList;
	}

	public static int getTotalDeleteCount()
	{
		return mi_TotalDeleteCount;
	}

	/**
	 * Unlike the other counts, a drive folder counts as one item here rather than being expanded.
	 */
	public static void calculate_DeleteCounts()
	{
		bCancelAction = false;

		mi_TotalDeleteCount = 0;
		for(int i=0; (i<mal_DeleteList.size() && !bCancelAction); i++)
		{
			if(mal_DeleteList.get(i).isFolder())
			{
				if(mal_DeleteList.get(i).isDrive())
					mi_TotalDeleteCount++;
				else
					mi_TotalDeleteCount += calculate_LocalFolderCount(mal_DeleteList.get(i).getEncodePath());
			}
			else
			{
				mi_TotalDeleteCount++;
			}
		}
	}

	private static int calculate_DriveFolderCount(String dir)
	{
		int iCount = 0;
		ArrayList<CopyItem> al_List = new ArrayList<CopyItem>();

		while(al_List.size()>0 && !bCancelAction)
		{
			CopyItem cItem = al_List.get(0);
			if(!cItem.isFolder())
				iCount++;

			al_List.remove(0);
		}

		return iCount;
	}

	/**
	 * Counts readable regular files under dir, recursing into subfolders. Names starting with "."
	 * are skipped, and at "/" subfolders are not entered. An unreadable folder or a null listing
	 * gives 0. Example: a folder with x.txt, .nomedia and sub/y.jpg counts 2.
	 */
	private static int calculate_LocalFolderCount(String dir)
	{
		int iCount = 0;

		File root_dir = new File(dir);
		if(root_dir.canRead())
		{
			String[] list = root_dir.list();
			if(list != null)
			{
				for(int i=0; (i<list.length) && !bCancelAction; i++)
				{
					String path;
					// Avoids a double slash when listing the root.
					if(dir.equals("/"))
						path = dir + list[i];
					else
						path = dir + "/" + list[i];

					File check = new File(path);
					String name = check.getName();

					if(check.canRead() && name.indexOf(".") != 0)
					{
						if(check.isDirectory() && !dir.equals("/"))
							iCount += calculate_LocalFolderCount(check.getAbsolutePath());
						else
						{
							if(check.isFile())
							{
								iCount++;
							}
						}
					}
				}
			}
		}

		return iCount;
	}
}
