package jp.belviren.ministationair2.file.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.belviren.ministationair2.data.model.FileData;
import jp.belviren.ministationair2.data.model.IntentAPPItem;
import jp.belviren.ministationair2.global.LocalAPI;
import jp.belviren.ministationair2.protocol.DriveAPI;

public class OpenDocumentUtil {
	
	private final String TAG = OpenDocumentUtil.class.getSimpleName();
	private final boolean DEBUG = false;
	private LocalAPI localAPI;
	private Context mContext;
	
	public OpenDocumentUtil(){
		localAPI = new LocalAPI();
	}
	
	public ArrayList<IntentAPPItem> getOpenDocumentMenu(Context context, FileData item)
	{
		mContext = context;
		ArrayList<IntentAPPItem> mOpenDocumentMenu = new ArrayList<IntentAPPItem>();
		
		// Set the activity to open the document.
		Intent openIntent = new Intent();
		// The on-disk file name is used by default; Drive items take their display name because
		// their path need not end in a name with an extension.
		String name = new File(item.getPath()).getName();
		if(item.isDrive()) {
			name = item.getName();
		}
		FileNameMap fileNameMap = URLConnection.getFileNameMap(); 
		String type = "";
		// A failure in the platform name map is swallowed so the local lookup below still gets a
		// chance.
		try{
			 type = fileNameMap.getContentTypeFor(name);
		}catch(Exception e){
		}
		
		// Both null and an empty result fall through to the app's own extension table; if that
		// also returns null, no menu is built and an empty list is returned.
		if(type == null || type.equals("")){
			type = localAPI.getContentTypeFromFileName(name);
		}
		
		if(type != null){
			openIntent.setAction(android.content.Intent.ACTION_VIEW);
			// The intent carries a file URI and the type, so only activities that accept both are
			// listed.
			openIntent.setDataAndType(Uri.fromFile(new File(item.getPath())), type);
			PackageManager pm = mContext.getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(openIntent, 0);
			// Sorting by label makes the menu order stable and alphabetical, and it also decides
			// which of two apps with the same label is kept.
			Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));
			
			for (ResolveInfo res : list) 
			{
				// Add the intent into the menu
				IntentAPPItem openOption = new IntentAPPItem();
				openOption.mTitle = res.loadLabel(pm).toString();
				openOption.mIcon = res.loadIcon(pm);
				openOption.mAppIntent = new Intent(openIntent);
				String app_Name = res.activityInfo.name;
				String app_PackageName = res.activityInfo.packageName;
				// Each entry targets one exact activity, so choosing it skips the system chooser.
				openOption.mAppIntent.setComponent(new ComponentName(app_PackageName, app_Name));
				
				// The inner loop appends only when it reaches the last index without a label
				// match; an empty list has no last index, so the first entry is added in the else
				// branch.
				if(mOpenDocumentMenu.size()>0){
					for(int i=0;i<mOpenDocumentMenu.size();i++){
						// Do not have the same components.
						if(mOpenDocumentMenu.get(i).mTitle.equals(openOption.mTitle)){
							break;
						}//End of if(mOpenDocumentMenu.get(i).mTitle.equals(openOption.mTitle))
						// Check all intents are not same.
						if(i==mOpenDocumentMenu.size()-1){
							mOpenDocumentMenu.add(openOption);
						}//End of if(i==mOpenDocumentMenu.size()-1)
					}//End of for(int i=0;i<mOpenDocumentMenu.size();i++)
				}else{//End of if(mOpenDocumentMenu.size()>0)
					mOpenDocumentMenu.add(openOption);
				}
				
			}//End of for (ResolveInfo res : list)
		}
		
		return mOpenDocumentMenu;
	}//End of public ArrayList<IntentAPPItem> getOpenDocumentMenu(Context context, FileData item)
	
	/**
	 * Variant for a bare file name: the intent has a type but no data, so apps are matched by type
	 * alone.
	 */
	public ArrayList<IntentAPPItem> getOpenDocumentMenu(Context context, String fileName)
	{
		mContext = context;
		ArrayList<IntentAPPItem> mOpenDocumentMenu = new ArrayList<IntentAPPItem>();
		
		// Set the activity to open the document.
		Intent openIntent = new Intent();
		String name = fileName;
		FileNameMap fileNameMap = URLConnection.getFileNameMap(); 
		String type = "";
		try{
			 type = fileNameMap.getContentTypeFor(name);
		}catch(Exception e){
		}
		
		if(type == null || type.equals("")){
			type = localAPI.getContentTypeFromFileName(name);
		}
		
		if(type != null){
			openIntent.setAction(android.content.Intent.ACTION_VIEW);
			// setType clears any data URI, so resolution here ignores the file location.
			openIntent.setType(type);
			PackageManager pm = mContext.getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(openIntent, 0);
			Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));
			
			for (ResolveInfo res : list) 
			{
				// Add the intent into the menu
				IntentAPPItem openOption = new IntentAPPItem();
				openOption.mTitle = res.loadLabel(pm).toString();
				openOption.mIcon = res.loadIcon(pm);
				openOption.mAppIntent = new Intent(openIntent);
				String app_Name = res.activityInfo.name;
				String app_PackageName = res.activityInfo.packageName;
				openOption.mAppIntent.setComponent(new ComponentName(app_PackageName, app_Name));
				
				if(mOpenDocumentMenu.size()>0){
					for(int i=0;i<mOpenDocumentMenu.size();i++){
						// Do not have the same components.
						if(mOpenDocumentMenu.get(i).mTitle.equals(openOption.mTitle)){
							break;
						}//End of if(mOpenDocumentMenu.get(i).mTitle.equals(openOption.mTitle))
						// Check all intents are not same.
						if(i==mOpenDocumentMenu.size()-1){
							mOpenDocumentMenu.add(openOption);
						}//End of if(i==mOpenDocumentMenu.size()-1)
					}//End of for(int i=0;i<mOpenDocumentMenu.size();i++)
				}else{//End of if(mOpenDocumentMenu.size()>0)
					mOpenDocumentMenu.add(openOption);
				}
				
			}//End of for (ResolveInfo res : list)
		}
		
		return mOpenDocumentMenu;
	}//End of public ArrayList<IntentAPPItem> getOpenDocumentMenu(Context context, String fileName)
	
	/**
	 * Like the first overload, but Drive items point at a download URL so apps that stream over
	 * the network can be offered.
	 */
	public ArrayList<IntentAPPItem> getOpenStreamingMenu(Context context, FileData item)
	{
		mContext = context;
		ArrayList<IntentAPPItem> mOpenDocumentMenu = new ArrayList<IntentAPPItem>();
		
		// Set the activity to open the document.
		Intent openIntent = new Intent();
		String name = new File(item.getPath()).getName();
		if(item.isDrive()) {
			name = item.getName();
		}
		FileNameMap fileNameMap = URLConnection.getFileNameMap(); 
		String type = "";
		try{
			 type = fileNameMap.getContentTypeFor(name);
		}catch(Exception e){
		}
		
		if(type == null || type.equals("")){
			type = localAPI.getContentTypeFromFileName(name);
		}
		
		if(type != null){
			openIntent.setAction(android.content.Intent.ACTION_VIEW);
			if(!item.isDrive()) {
				openIntent.setDataAndType(Uri.fromFile(new File(item.getPath())), type);
			}else {
				// The URL is built from the item's ID and type value rather than its path.
				String sPath = DriveAPI.getDownloadURLById(item.getID(),item.getType().getValue());
				openIntent.setDataAndType(Uri.parse(sPath), type);
			}
			PackageManager pm = mContext.getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(openIntent, 0);
			Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));
			
			for (ResolveInfo res : list) 
			{
				// Add the intent into the menu
				IntentAPPItem openOption = new IntentAPPItem();
				openOption.mTitle = res.loadLabel(pm).toString();
				openOption.mIcon = res.loadIcon(pm);
				openOption.mAppIntent = new Intent(openIntent);
				String app_Name = res.activityInfo.name;
				String app_PackageName = res.activityInfo.packageName;
				openOption.mAppIntent.setComponent(new ComponentName(app_PackageName, app_Name));
				
				if(mOpenDocumentMenu.size()>0){
					for(int i=0;i<mOpenDocumentMenu.size();i++){
						// Do not have the same components.
						if(mOpenDocumentMenu.get(i).mTitle.equals(openOption.mTitle)){
							break;
						}//End of if(mOpenDocumentMenu.get(i).mTitle.equals(openOption.mTitle))
						// Check all intents are not same.
						if(i==mOpenDocumentMenu.size()-1){
							mOpenDocumentMenu.add(openOption);
						}//End of if(i==mOpenDocumentMenu.size()-1)
					}//End of for(int i=0;i<mOpenDocumentMenu.size();i++)
				}else{//End of if(mOpenDocumentMenu.size()>0)
					mOpenDocumentMenu.add(openOption);
				}
				
			}//End of for (ResolveInfo res : list)
		}
		
		return mOpenDocumentMenu;
	}//End of public ArrayList<IntentAPPItem> getOpenStreamingMenu(Context context, FileData item)
}
