/*
 * Shows a swipeable, zoomable photo viewer whose pages come from the cursor in
 * PhotoPlayerDataCenter, with a background task that builds a private cached picture for each
 * photo before it is shown. A page whose cached picture already exists is decoded at once;
 * otherwise the item is queued in GetPhotoTask, which decodes a local file or downloads a drive
 * file, writes the cache, and reports progress codes back on the UI thread. Those codes drive
 * updateNowPageView and updateNowPageViewPercentage, which find the current page's views by tag.
 * The rotation matrix and angle are shared across pages and reset whenever the current page
 * changes.
 */
package jp.belviren.ministationair2.photo.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.belviren.ministationair2.R;
import jp.belviren.ministationair2.component.CircleProgressBar;
import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables;
import jp.belviren.ministationair2.global.LocalAPI;
import jp.belviren.ministationair2.global.MediaScannerAPI;
import jp.belviren.ministationair2.global.ShowToast;

/**
 * Page views are looked up later by string tags built from the page position, so the tag prefixes
 * below tie instantiateItem to every update method.
 */
public class PhotoPlayerViewPagerAdapter extends PagerAdapter{
	private final String TAG = PhotoPlayerViewPagerAdapter.class.getSimpleName();
	@SuppressWarnings("unused")
	private final boolean DEBUG = true;
	
	private static final String PAGE_VIEW_IMAGE_TAG = "PAGE_VIEW_TAG";
	private static final String PAGE_VIEW_PROGRESS_TAG = "PAGE_VIEW_PROGRESS_TAG";
	/**
	 * Static counter shared by all instances, cycling 0..99 to name temporary download files in
	 * the cache folder.
	 */
	private static int mi_CacheNo = 0;
	
	private ImageViewTouch img_NowPhoto;
    private CircleProgressBar progressbar_NowLoading;
    private ImageViewTouchViewPager vp_ViewPager;
    
    private LocalAPI localAPI = new LocalAPI();
    private MediaScannerAPI mediaScannerAPI = new MediaScannerAPI();
    
    private Context mContext;
    /**
     * Position of the page the user is viewing; all progress and refresh work targets only this
     * page's views.
     */
    private int mi_NowPageIndex = 0;
    private int mi_Source;
    
    private GetPhotoTask getPhotoTask = null;
    
    private int defaultAngle = 0;
    private Matrix imageMatrix;
	private Bitmap bitmap = null;
    
	/**
	 * Holds isDrive plus ID of the item being cached, without the "00" prefix, so a drive item
	 * with ID 42 is stored as "true42".
	 */
	private String ms_NowDownloadMD5 = "";
	private int mi_NowDownloadPercentage = 0;
	
	/**
	 * Set on every page change and cleared by updateNowPageViewAgain, so each page change gets
	 * exactly one delayed second refresh.
	 */
	private boolean mb_IsRunUpdateAgain = true;
	
    public PhotoPlayerViewPagerAdapter(Context context){
        mContext = context;
        // The worker starts right away, but its progress callbacks call updateNowPageView, which
        // reads vp_ViewPager, so setViewPager is expected before the first item is queued.
        runGetPhotoTask();
    }
    
    public void closeCursor(){
		if(PhotoPlayerDataCenter.playerCursor != null)
			PhotoPlayerDataCenter.playerCursor.close();
	}
	
    @SuppressLint("NewApi")
	public void runGetPhotoTask(){
		// Cancels any running task first so that only one worker polls the queue at a time.
		closeGetPhotoTask();
		getPhotoTask = new GetPhotoTask();
		// Before API 11 execute already runs on a background pool; from 11 on it is serial, so the
		// pool executor is named explicitly.
		if(Build.VERSION.SDK_INT < 11){
			getPhotoTask.execute();
		}
		else{
			getPhotoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	public void closeGetPhotoTask(){
		// A finished task is left alone; an unfinished one is cancelled with interruption and the
		// last shared bitmap is recycled.
		if(getPhotoTask != null && getPhotoTask.getStatus() != AsyncTask.Status.FINISHED){
			getPhotoTask.cancel(true);
			if(bitmap != null)
				bitmap.recycle();
			System.gc();
		}
	}
	
    /**
     * 
     * 設定檢視頁畫面
     * 
     * @param viewPager
     */
    public void setViewPager(ImageViewTouchViewPager viewPager) {
    	vp_ViewPager = viewPager;
    }
    
    public void setNowCategory(int source){
    	mi_Source = source;
    }
    
    public void setNowPageIndex(int pos){
    	mi_NowPageIndex = pos;
    	mb_IsRunUpdateAgain = true;
    	// Every page change starts unrotated, and because setRotation refreshes the view, this
    	// also redraws the new page.
    	setRotation(0);
    }
    
    public void setRotation(int angle){
    	imageMatrix = new Matrix();
    	// The angle is reduced modulo 360, so 450 becomes 90; Java keeps the sign, so -90 stays
    	// -90.
    	defaultAngle = angle % 360;
    	imageMatrix.setRotate(defaultAngle);
    	updateNowPageView(true);
    }

    public void addRotation(int angle){
    	imageMatrix = new Matrix();
    	// Adds to the stored angle and wraps, so 270 plus 90 gives 0 and the next refresh shows
    	// the decoded picture without rotation.
    	int nowAngle = (defaultAngle+angle) % 360;
    	imageMatrix.postRotate(nowAngle);
    	defaultAngle = nowAngle;
    	updateNowPageView(true);
    }
    
    public int getRotateAngle(){
    	return defaultAngle;
    }
    
    private void updateNowPageView(boolean flag){
    	// Views are found by tag, so both can be null when the current page has not been
    	// instantiated yet.
    	img_NowPhoto = (ImageViewTouch) vp_ViewPager.findViewWithTag(PAGE_VIEW_IMAGE_TAG+mi_NowPageIndex);
    	progressbar_NowLoading = (CircleProgressBar) vp_ViewPager.findViewWithTag(PAGE_VIEW_PROGRESS_TAG+mi_NowPageIndex);
		
		if(flag){
	    	PhotoPlayerData photoPlayerData = getItems(mi_NowPageIndex);
	    	if(img_NowPhoto != null && photoPlayerData != null){
	    		// The cache key is "00" plus isDrive plus ID, for example "00false7" for local
	    		// item 7.
	    		if(localAPI.hasExternalStoragePrivatePicture(mContext, "00"+photoPlayerData.isDrive()+photoPlayerData.getID())){
	    			File fPhoto = localAPI.getExternalStoragePrivatePicture(mContext, "00"+photoPlayerData.isDrive()+photoPlayerData.getID());
					if(fPhoto != null && fPhoto.length() > 0){
						// Decoding uses the task's sampler, so the picture is scaled to about
						// GlobalVariables.miScreenSize squared pixels.
						bitmap = getPhotoTask.getLocalBitmap(mContext, fPhoto.getPath(), GlobalVariables.miScreenSize, photoPlayerData.getOrientation());
						if(defaultAngle != 0 && bitmap != null)
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), imageMatrix, true);
						
						if(bitmap != null)
							img_NowPhoto.setImageBitmap(bitmap);
						else
							img_NowPhoto.setImageResource(R.drawable.default_photo);
						
						// Schedules one repeat of this refresh after 100 ms, replacing any pending
						// one.
						if(mb_IsRunUpdateAgain){
							if(img_NowPhoto.getTag().equals(PAGE_VIEW_IMAGE_TAG+mi_NowPageIndex)){
								mhd_UpdatePageViewAgain.removeCallbacks(updateNowPageViewAgain);
								mhd_UpdatePageViewAgain.postDelayed(updateNowPageViewAgain, 100);
							}
						}
						
						img_NowPhoto.setVisibility(View.VISIBLE);
						progressbar_NowLoading.setVisibility(View.INVISIBLE);
						mi_NowDownloadPercentage = 0;
					}
	    		}
	    		else{
	    			// No cache yet, so the progress ring is shown and the item is handed to the
	    			// worker queue.
	    			img_NowPhoto.setVisibility(View.INVISIBLE);
					progressbar_NowLoading.setVisibility(View.VISIBLE);
					setImageCache(img_NowPhoto, progressbar_NowLoading, photoPlayerData);
	    		}
	    	}
		}
		else{
			// A false flag comes from a failed or skipped caching pass and only restores the
			// fit-to-screen image view and hides the ring.
			if(img_NowPhoto != null){
				img_NowPhoto.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
				img_NowPhoto.setVisibility(View.VISIBLE);
				progressbar_NowLoading.setVisibility(View.INVISIBLE);
			}
		}
    }
    
    private void updateNowPageViewPercentage(int percent){
    	img_NowPhoto = (ImageViewTouch) vp_ViewPager.findViewWithTag(PAGE_VIEW_IMAGE_TAG+mi_NowPageIndex);
    	progressbar_NowLoading = (CircleProgressBar) vp_ViewPager.findViewWithTag(PAGE_VIEW_PROGRESS_TAG+mi_NowPageIndex);

    	PhotoPlayerData photoPlayerData = getItems(mi_NowPageIndex);
    	// Only a download that belongs to the current page uses the reported percent; other pages
    	// just creep upward one step per call.
    	if(img_NowPhoto != null && photoPlayerData != null && ms_NowDownloadMD5.equals(""+photoPlayerData.isDrive()+photoPlayerData.getID())){
    		// If the stored value is not below the report, the stored value is shown and then
    		// raised by one: stored 40 and report 30 shows 40 and leaves 41.
    		if(mi_NowDownloadPercentage >= percent)
    			percent = mi_NowDownloadPercentage++;
    		
    		if(percent > 100)
				progressbar_NowLoading.setProgressNotInUiThread(100);
			else
				progressbar_NowLoading.setProgressNotInUiThread(percent);
    	}
    	else{
    		// Shows the stored value and raises it by one, with the display capped at 100.
    		if(mi_NowDownloadPercentage + 1 > 100)
    			progressbar_NowLoading.setProgressNotInUiThread(100);
    		else
    			progressbar_NowLoading.setProgressNotInUiThread((mi_NowDownloadPercentage++));
    	}
    }
    
    private Handler mhd_UpdatePageViewAgain = new Handler();
    /**
     * Runs on the main thread through the handler and clears the flag so the repeat does not
     * reschedule itself.
     */
    private Runnable updateNowPageViewAgain = new Runnable() {
		@Override
		public void run() {
			updateNowPageView(true);
			mb_IsRunUpdateAgain = false;
		}
	};
    
    public PhotoPlayerData getItems(int position){
    	// Each call goes through PhotoPlayerDataCenter, which may return null for a position;
    	// callers check for that.
    	return (PhotoPlayerData) PhotoPlayerDataCenter.getPhotoItemFromList(mContext, position);
    }

    @Override
    public int getCount() {
    	// With no cursor the pager has no pages.
    	return PhotoPlayerDataCenter.playerCursor != null ? PhotoPlayerDataCenter.playerCursor.getCount() : 0;
    }
    
    @Override
    public Object instantiateItem(View collection, int position) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_player_viewpager_item, null);
        ImageViewTouch img_Photo = (ImageViewTouch) convertView.findViewById(R.id.img_Photo);
        // The position in the tag is what updateNowPageView later matches against mi_NowPageIndex.
        img_Photo.setTag(PAGE_VIEW_IMAGE_TAG+position);
        CircleProgressBar progressbar_Loading = (CircleProgressBar) convertView.findViewById(R.id.progressbar_Loading);
        progressbar_Loading.setTag(PAGE_VIEW_PROGRESS_TAG+position);
        // New pages start at zero progress so an earlier page's value is not shown.
        progressbar_Loading.setProgressNotInUiThread(0);
    
        img_Photo.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        
        PhotoPlayerData photoPlayerData = getItems(position);
        // The view is attached to the pager only when the position has data, though it is returned
        // either way.
        if(photoPlayerData != null){
	        setImageCache(img_Photo, progressbar_Loading, photoPlayerData);
	        
	        ((ViewPager) collection).addView(convertView, 0);
        }
        
        return convertView;
    }
    
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the inflated view itself, so identity comparison suffices.
        return view == ((View) object);
    }
    
    @Override
    public void finishUpdate(View container) {}
 
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}
 
    @Override
    public Parcelable saveState() {
        // No state is saved, so pages are rebuilt from the cursor after restore.
        return null;
    }
 
    @Override
    public void startUpdate(View container) {}
    
    private void setImageCache(ImageViewTouch img_Photo, CircleProgressBar progressbar_Loading, PhotoPlayerData pData){
    	// Same cache check as updateNowPageView, but used for freshly inflated pages that may not
    	// be the current one.
    	if(localAPI.hasExternalStoragePrivatePicture(mContext, "00"+pData.isDrive()+pData.getID())){
			File fPhoto = localAPI.getExternalStoragePrivatePicture(mContext, "00"+pData.isDrive()+pData.getID());
			if(fPhoto != null && fPhoto.length() > 0){
				bitmap = getPhotoTask.getLocalBitmap(mContext, fPhoto.getPath(), GlobalVariables.miScreenSize, pData.getOrientation());
				// As in updateNowPageView, the rotation is only applied to a bitmap that was
				// decoded.
				if(defaultAngle != 0 && bitmap != null)
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), imageMatrix, true);
				
				img_Photo.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
				img_Photo.setImageBitmap(bitmap);
				img_Photo.setVisibility(View.VISIBLE);
				progressbar_Loading.setVisibility(View.INVISIBLE);	
			}
		}
		else{
			// Queues the item for caching; duplicates are ignored inside put.
			getPhotoTask.put(pData);
			img_Photo.setVisibility(View.INVISIBLE);
			progressbar_Loading.setVisibility(View.VISIBLE);	
		}
    }
    
    /**
     * Worker that turns queued items into cached pictures and reports through publishProgress: 0
     * to 100 are percentages, -2 means a cache file was written and -1 means none was.
     */
    private class GetPhotoTask extends AsyncTask<Void, Integer, Void> {
    	private final Lock lock = new ReentrantLock();
		private final Condition condition = lock.newCondition();
		/**
		 * After trimming to this size one more item is added, so the queue holds at most six
		 * items.
		 */
		final int maxSize = 5;
		ArrayList<PhotoPlayerData> al_List = new ArrayList<PhotoPlayerData>();
		
        private GetPhotoTask() {
        	
        }
        
        @Override
		protected Void doInBackground(Void... Items) {
        	DebugMessage.i(TAG, ":: GetPhotoTask --> onRun()");
        	// Runs until cancelled; cancel(true) can interrupt the sleep, after which the loop
        	// sees isCancelled and ends.
        	while(!isCancelled()){
    			// A zero timeout never waits on the condition, so an empty queue is handled by the
    			// one-second sleep below.
    			PhotoPlayerData item = take(0);
    			if(item != null){
    				if(setCache(item)){
    					// -2 triggers a full reload of the current page; -1 only restores the
    					// image view.
    					publishProgress(-2);
    				}
    				else{
    					publishProgress(-1);
    				}
    			}
    			else{
    				try {
    					Thread.sleep(1000);
    					DebugMessage.i(TAG, ":: GetPhotoTask --> Run Sleep");
    				} catch(InterruptedException e) {
    					DebugMessage.w(TAG, ":: GetPhotoTask --> "+e.getMessage()+"\n"+e);
    				}
    			}
        	}
			return null;
		}
    	
        @Override
		protected void onProgressUpdate(Integer... values) {
        	super.onProgressUpdate(values);
        	
        	// Runs on the UI thread, so view changes made by the update methods happen there.
        	if(values[0] == -2){
        		updateNowPageView(true);
        	}
        	else if(values[0] == -1){
        		updateNowPageView(false);
        	}
        	else{
        		updateNowPageViewPercentage(values[0]);
        	}
		}
        
		@Override
		protected void onPostExecute(Void result) {
			System.gc();
		}
		
		private void put(PhotoPlayerData item){
			lock.lock();
			
			//Modify List Size
			while(al_List.size() > maxSize){
				al_List.remove(0);
				
			}
			
			//Add New Image
			if(al_List.indexOf(item) == -1){
				al_List.add(item);
				condition.signalAll();
			}
			
			lock.unlock();
		}
		
		private PhotoPlayerData take(int timeout_ms){
			PhotoPlayerData item = null;
			lock.lock();
			// Waiting happens only when the queue is empty and a positive timeout is given.
			if(al_List.isEmpty() && timeout_ms > 0){
				try{
					condition.awaitNanos(timeout_ms * 1000);
				}catch(InterruptedException e){
					DebugMessage.e(TAG, ":: "+e.getMessage()+"\n"+e);
				}
			}
			if(al_List.size() > 0){
				// Takes the most recently added item, so the page the user just reached is handled
				// before older requests.
				item = al_List.get(al_List.size()-1);
				al_List.remove(al_List.size()-1);
			}
			lock.unlock();
			return item;
		}
		
		private boolean setCache(PhotoPlayerData item){
			boolean isSetCache = false;
			Bitmap bitmap = null;
			
			// Resets the progress ring before any work starts.
			publishProgress(0);
			// An item that already has a cache file is skipped and the method returns false.
			if(!localAPI.hasExternalStoragePrivatePicture(mContext, "00"+item.isDrive()+item.getID())){
				ms_NowDownloadMD5 = ""+item.isDrive()+item.getID();
				DebugMessage.i(TAG, ":: set Cache --> path = "+item.getPath());
				if(item.isDrive()){
					bitmap = getDriveBitmap(mContext, item.getPath(), GlobalVariables.miScreenSize);
				}
				else{
					bitmap = getLocalBitmap(mContext, item.getPath(), GlobalVariables.miScreenSize, item.getOrientation());
				}
				if(bitmap != null){
					// Without writable external storage the picture is decoded but nothing is
					// written, so false is returned.
					if(GlobalVariables.mbExternalStorageWriteable){
						String thumbnail_cache_file = localAPI.createExternalStoragePrivatePicture(mContext, "00"+item.isDrive()+item.getID(), bitmap);
						if(!thumbnail_cache_file.equals("")){
							isSetCache = true;
							// Sets the ring to full just before the -2 code causes the reload.
							publishProgress(100);
							
						}
						DebugMessage.i(TAG, ":: set Cache get Bitmap Success --> path = "+thumbnail_cache_file);
					}
				}
				else{
					DebugMessage.i(TAG, ":: set Cache get Bitmap Failed --> path = "+item.getPath());
				}
			}
			else{
				DebugMessage.i(TAG, ":: has Cache --> path = "+item.getPath());
			}
			
			// The decoded picture is only needed to write the cache file, so it is released here.
			if(bitmap != null){
				bitmap.recycle();
			}	
			
			System.gc();
			return isSetCache;
		}
		
		private Bitmap getLocalBitmap(Context context, String sPath, int size, int orientation){
			Bitmap bitmap = null;
			
			System.gc();
			
			// An empty path gives a null bitmap.
			if(!sPath.equals("")){
				BitmapFactory.Options options = getBitmapSizeOption();
				// With inJustDecodeBounds set this pass only fills outWidth and outHeight for the
				// sample size calculation.
				BitmapFactory.decodeFile(sPath, options);
				options = getBitmapOption(options, size, size);
				
				// The EXIF rotation is applied while decoding, so cached pictures are stored
				// upright.
				int readPictureDegree = readPictureDegree(sPath);				
                try{
                	if(readPictureDegree > 0){
        				bitmap = getRotateBitmap(context, sPath, options, readPictureDegree);
        			}
        			else{
        				bitmap = BitmapFactory.decodeFile(sPath, options);
        			}
                } catch(java.lang.OutOfMemoryError e) {
                	if(bitmap != null)
            			bitmap.recycle();
            		bitmap = null;
            		System.gc();
                	DebugMessage.e(TAG, " :: Get Local Bitmap --> \n"+e);
                }
			}
			
			return bitmap;
		}
		
		// Rotation in degrees taken from the EXIF orientation tag, 0 when missing or unreadable
		private int readPictureDegree(String path){
			int iRotate = 0;
			try{
				// A missing tag gives ORIENTATION_NORMAL, which falls to the default case and
				// yields 0.
				int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				switch(orientation){
					case ExifInterface.ORIENTATION_ROTATE_180:
						iRotate = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						iRotate = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						iRotate = 270;
						break;
					default:
						iRotate = 0;
						break;
				}
			}catch(IOException e){
			}
			return iRotate;
		}
	    
		private File getDownloadDriveBitmap(Context context, String url, File fTarget){
			File bitmapFile = null;
			
			// Temporary downloads go to a hidden cache folder under external storage, created if
			// needed.
			File fCacheFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/WiFiDAS/.Cache");
			localAPI.createFolder(fCacheFolder);
			
			if(fTarget == null){
				// Deletes the file for the current counter value, then advances the counter (99
				// wraps to 0) and uses the next name.
				bitmapFile = new File(fCacheFolder, "Image_Cache_"+mi_CacheNo);
				while(bitmapFile.exists())
	                bitmapFile.delete();
				
				mi_CacheNo = mi_CacheNo+1;
	            if(mi_CacheNo >= 100)
	                mi_CacheNo = 0;
				
				bitmapFile = new File(fCacheFolder, "Image_Cache_"+mi_CacheNo);
			}
			else{
				bitmapFile = fTarget;
			}
		
	        if(bitmapFile.exists()){
	        	bitmapFile.delete();
	        }
	        
	        try{
	        	URL imgUrl = new URL(url);
	            URLConnection imgUrlConnection = imgUrl.openConnection();
	            imgUrlConnection.setUseCaches(true);
	            InputStream in = imgUrlConnection.getInputStream();
	            OutputStream out = new FileOutputStream(bitmapFile);
	            
	            long copySize = 0;
	    	    // A missing or non-numeric Content-Length throws, which the catch below turns into
	    	    // a null result.
	    	    long totalSize = Long.parseLong(imgUrlConnection.getHeaderField("Content-Length"));
	    	    
	    	    byte buf[] =new byte[4096];
	    	    int len;
	    	    int counter = 0;
	    	    while((len = in.read(buf)) > 0){
	    	    	out.write(buf, 0, len);
	    	    	copySize = copySize + len;
	    	    	// Progress is published about every hundred 4 KB reads to limit UI updates.
	    	    	if(counter++ > 100){
	    	    		// For example 409,600 bytes of 1,000,000 gives 40; the value is kept at 99
	    	    		// so only a written cache reports 100.
	    	    		int percent = (int) (copySize*100 / totalSize);
	        			if(percent > 99)
	        				percent = 99;
	    				publishProgress(percent);
	    				counter = 1;
	    	    	}
	    	    }
	    		// Marks the download complete; 100 is left for setCache after the cache file is
	    		// written.
	    		publishProgress(99);
	            in.close();
	            out.close();
	        }
	        catch(Exception e){
	        	bitmapFile = null;
	        	DebugMessage.e(TAG, " :: Get Download Drive Bitmap --> \n"+e);
	        }
	        
	        return bitmapFile;
		}
		
		private Bitmap getDriveBitmap(final Context context, String sPath, int size){
			File bitmapFile = null;
			Bitmap bitmap = null;
			
			System.gc();
			
			if(!sPath.equals("")){
				// When not connected a toast is shown on the UI thread, which requires the context
				// to be an Activity, and the result is null.
				if(GlobalVariables.mbDriveIsConnected){
					bitmapFile = getDownloadDriveBitmap(context, sPath, null);
				}
				else{
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowToast.Short(context, context.getString(R.string.toast_connect_to_server));
						}
					});
				}
				
				if(bitmapFile != null && bitmapFile.exists()){
					// Orientation 0 is passed, but getLocalBitmap still reads EXIF from the
					// downloaded file.
					bitmap = getLocalBitmap(context, bitmapFile.getPath(), size, 0);
					
					// The temporary file is deleted after decoding, and the media scanner is told
					// only if the delete succeeded.
					if(bitmapFile.delete())
						mediaScannerAPI.RemoveFile(context, bitmapFile);
				}
			}
			
			return bitmap;
		}
    }
    
    private BitmapFactory.Options getBitmapSizeOption(){
    	BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass decodes no pixels and returns null from decodeFile.
        options.inJustDecodeBounds = true;
        return options;
    }
    
    public BitmapFactory.Options getBitmapOption(BitmapFactory.Options options, int width, int height){
    	options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
    	// Uses width times height as the pixel budget and no minimum side length.
    	options.inSampleSize = computeSampleSize(options, -1, (width*height));
    	
    	// For a 4000 by 3000 photo and size 1000 the sample is 4; 4000/4 is 1000, not above 1000,
    	// so it stays 4.
    	if(options.outHeight/options.inSampleSize > height || options.outWidth/options.inSampleSize > width)
    		options.inSampleSize++;
    	
    	DebugMessage.i(TAG, " :: W = "+options.outWidth+"\n    H = "+options.outHeight+"\n"+
    			            "    SW = "+width+"\n    SH = "+height+"\n"+
    			            "    Sample Size = "+options.inSampleSize);
    	
		return options;
    }
    
    public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        
        int roundedSize;
        // Small sizes round up to a power of two, so 3 becomes 4 and 5 becomes 8.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            // Larger sizes round up to a multiple of eight, so 10 becomes 16.
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        DebugMessage.i(TAG, " :: Sample Size = "+roundedSize);
        return roundedSize;
    }

    private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        
        // 4000 by 3000 with a budget of 1,000,000 gives ceil(sqrt(12)) = 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        
        // Without a minimum side the upper bound is 128, so a budget needing more than 128 still
        // returns the lower bound.
        if(upperBound < lowerBound) {
            return lowerBound;
        }
        
        if((maxNumOfPixels == -1) && (minSideLength == -1)){
            return 1;
        }else if(minSideLength == -1){
            return lowerBound;
        }else{
            return upperBound;
        }
    }
    
    public Bitmap getRotateBitmap(Context context, String sPath, BitmapFactory.Options options, int orientation){
		Bitmap bitmap = BitmapFactory.decodeFile(sPath, options);
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation); 
		// Builds a rotated copy of the decoded picture using the given degrees.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		
		return bitmap;
	}
}
