/*
 * Gathers device and file helpers for the app: it detects mounted storage and screen metrics,
 * classifies files by content type, formats sizes, dates and durations, creates and deletes
 * folders, extracts tar archives and manages a cache of JPEG pictures. updateExternalStorageState
 * sets the storage flags in GlobalVariables and then calls getAndroidStoragePath, which fills the
 * storage path fields from getStorageDirectories. checkQueryPath and the private-picture methods
 * read those static fields afterward, so the state update has to run before them. The date helpers
 * all share one Calendar, and each call resets it before reading fields.
 */
package jp.belviren.ministationair2.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import jp.belviren.ministationair2.debug.DebugMessage;
import jp.belviren.ministationair2.global.GlobalVariables.FileType;

import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarInputStream;

/**
 * Local API implement
 */
@SuppressLint("DefaultLocale")
public class LocalAPI {

    private final String TAG           = LocalAPI.class.getSimpleName();

    /**
     * Always true, so every guarded log call below runs.
     */
    private final boolean DEBUG         = true;
    
    /**
     * Shared by every date helper; each sets the time in milliseconds first, so the last caller's
     * value is what remains in the instance.
     */
    private Calendar calendar;
    /**
     * Indexed by fileSizeFormat's power of 1024, so index 0 is bytes and index 4 is terabytes.
     */
    private final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
    /**
     * Keeps at most one decimal and groups thousands, so 1.53 prints as 1.5 and 1234.0 prints as
     * 1,234.
     */
    private final DecimalFormat decimalFormat;
    /**
     * Uses the default locale's long date with short time, so output differs from device to
     * device.
     */
    private final DateFormat dateFormat;
    /**
     * Uses a fixed US-locale pattern so its output looks the same whatever the device language.
     */
    private SimpleDateFormat driveDateFormat;
    /**
     * The platform's extension to MIME table, consulted before the hand-written table in
     * getContentTypeFromFileName.
     */
    private FileNameMap fileNameMap;

    public LocalAPI() {
        calendar = Calendar.getInstance();

        decimalFormat = new DecimalFormat("#,##0.#");
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
        driveDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        fileNameMap = URLConnection.getFileNameMap();
    }

    /**
     * Check External Storage State<br>
     * Update Storage Path
     */
    public void updateExternalStorageState() {
        // A mounted volume counts as readable and writable, a read-only mount only as readable,
        // and every other state clears both flags.
        String sState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sState)) {
            GlobalVariables.mbExternalStorageAvailable = true;
            GlobalVariables.mbExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(sState)) {
            GlobalVariables.mbExternalStorageAvailable = true;
            GlobalVariables.mbExternalStorageWriteable = false;
        } else {
            GlobalVariables.mbExternalStorageAvailable = false;
            GlobalVariables.mbExternalStorageWriteable = false;
        }
        // Storage paths are recomputed after the flags because the no-SD-card branch there reads
        // mbExternalStorageAvailable.
        getAndroidStoragePath();
    }

    /**
     * Check External SDCard State<br>
     * Update Storage Path
     */
    public void getAndroidStoragePath() {

        GlobalVariables.msDeviceName = Build.MANUFACTURER + " " + Build.MODEL;

        String sMsg = ":: Device Info --> MANUFACTURER = " + Build.MANUFACTURER + "\n" + "                   MODEL        = "
                + Build.MODEL + "\n" + "                   DEVICE       = " + Build.DEVICE;
        DebugMessage.i(TAG, sMsg);

        // check Storage path
        ArrayList<String> mMounts = getStorageDirectories();

        // "/" acts as the not-found value for all three paths; checkQueryPath skips any path still
        // set to it.
        GlobalVariables.msAndroidInternalPath = "/";
        GlobalVariables.msAndroidExternalPath = "/";
        GlobalVariables.msAndroidExternalPath2 = "/";
        if (mMounts.size() > 0) {

            // External SDCard mounted
            GlobalVariables.mbExternalSDCardAvailable = true;
            
            // With at least one mount found, the primary storage directory becomes the internal
            // path and the first mount becomes the external path.
            GlobalVariables.msAndroidInternalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            GlobalVariables.msAndroidExternalPath = mMounts.get(0).toString();
            // With exactly one mount equal to primary storage, the outcome depends on the API
            // level: on 10 and 15 the external path is reset to "/" and the SD card flag is
            // cleared; elsewhere the internal path is reset to "/" instead.
            if (mMounts.size() > 1) {

                GlobalVariables.msAndroidExternalPath2 = mMounts.get(1).toString();
            } else if (GlobalVariables.msAndroidInternalPath.equals(GlobalVariables.msAndroidExternalPath)) {
                // the only mount found is the primary storage itself
                if (Build.VERSION.SDK_INT == 10 || Build.VERSION.SDK_INT == 15) {
                    GlobalVariables.msAndroidExternalPath = "/";
                    GlobalVariables.mbExternalSDCardAvailable = false;
                } else {
                    GlobalVariables.msAndroidInternalPath = "/";
                }
            }

            // /mnt/emmc is treated as internal storage
            if (GlobalVariables.msAndroidExternalPath.equals("/mnt/emmc")) {
                GlobalVariables.msAndroidInternalPath = "/mnt/emmc";
                GlobalVariables.msAndroidExternalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        } else {
            // External SDCard don't mounted
            GlobalVariables.mbExternalSDCardAvailable = false;

            // With no mounts found, the internal path is only set when primary storage is mounted;
            // otherwise it stays "/".
            if (GlobalVariables.mbExternalStorageAvailable) {
                GlobalVariables.msAndroidInternalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        }

        if (DEBUG) {
            sMsg = ":: get Storage Path --> \n"
                    + "       Internal  = " + GlobalVariables.msAndroidInternalPath + "\n" //
                    + "       External  = " + GlobalVariables.msAndroidExternalPath + "\n"//
                    + "       External2 = " + GlobalVariables.msAndroidExternalPath2;
            DebugMessage.i(TAG, sMsg);
        }
    }

    /**
     * Get the list of Android mounts.
     * 
     * @return Storage list string
     */
    private ArrayList<String> getStorageDirectories() {
        ArrayList<String> mConf = new ArrayList<String>();
        ArrayList<String> mMounts = new ArrayList<String>();
        Scanner scanner;

        try {
            File vold = new File("/etc/vold.fstab");

            // Only one of the two fstab files is read; /etc/svold.fstab is consulted only when
            // /etc/vold.fstab is absent.
            if (vold.exists()) {
                scanner = new Scanner(vold);
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();

                    if (line.startsWith("dev_mount")) {
                        // The third space-separated field of a dev_mount line is taken as the
                        // mount point; a line with fewer fields throws and stops the scan.
                        String element = line.split(" ")[2];
                        mConf.add(element);
                    }
                }
                scanner.close();
            } else {
                vold = new File("/etc/svold.fstab");

                if (vold.exists()) {
                    scanner = new Scanner(vold);
                    while (scanner.hasNext()) {
                        String line = scanner.nextLine();

                        if (line.startsWith("dev_mount")) {
                            String element = line.split(" ")[2];
                            mConf.add(element);
                        }
                    }
                    scanner.close();
                }
            }

            File mFile = new File("/proc/mounts");
            if (mFile.exists()) {
                scanner = new Scanner(mFile);
                while (scanner.hasNext()) {
                    String line = scanner.nextLine();
                    // Only FUSE and vold block devices are considered; the second field of a
                    // /proc/mounts line is the mount point.
                    if (line.startsWith("/dev/fuse") || line.startsWith("/dev/block/vold/")) {
                        String element = line.split(" ")[1];
                        // With a configured list, a mount point is kept only if it matches one of
                        // the configured entries exactly; without one, any readable mount point
                        // whose path lacks "/emulated" is kept.
                        if (mConf.size() > 0) {
                            for (int i = 0; i < mConf.size(); i++) {
                                if (element.equals(mConf.get(i))) {
                                    mMounts.add(element);
                                    break;
                                }
                            }
                        } else {
                            if (!element.contains("/emulated")) {
                                File f = new File(element);
                                if (f.canRead()) {
                                    mMounts.add(element);
                                }
                            }
                        }
                    }
                }
                scanner.close();

                // Fall back to /mnt/media_rw mounts
                if (mMounts.size() <= 0) {
                    scanner = new Scanner(mFile);
                    while (scanner.hasNext()) {
                        String line = scanner.nextLine();
                        if (line.startsWith("/mnt/media_rw")) {
                            String element = line.split(" ")[1];
                            File f = new File(element);
                            if (f.canRead()) {
                                mMounts.add(element);
                            }
                        }
                    }
                    scanner.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mMounts;
    }

    /**
     * Get device screen size
     * 
     * @param context
     */
    public void getScreenSize(Context context) {
        // Width and height follow the current rotation, so they are read fresh on each call.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        GlobalVariables.miScreenWidth = displaymetrics.widthPixels;
        GlobalVariables.miScreenHeight = displaymetrics.heightPixels;
        // The screen size is the shorter side. For example, 1920x1080 gives landscape and a size
        // of 1080, while 1080x1920 gives portrait and the same size.
        if (GlobalVariables.miScreenWidth > GlobalVariables.miScreenHeight) {
            GlobalVariables.mbIsPortrait = false;
            GlobalVariables.miScreenSize = GlobalVariables.miScreenHeight;
        } else {
            GlobalVariables.mbIsPortrait = true;
            GlobalVariables.miScreenSize = GlobalVariables.miScreenWidth;
        }

        if (DEBUG) {
            String sMsg = ":: get Screen Size --> \n"
                    + "       IsPortrait    = " + GlobalVariables.mbIsPortrait + "\n" //
                    + "       Screen Width  = " + GlobalVariables.miScreenWidth + "\n"//
                    + "       Screen Height = " + GlobalVariables.miScreenHeight;
            DebugMessage.i(TAG, sMsg);
        }
    }

    /**
     * Check and create folder path.
     * 
     * @param pathFile
     *            path file
     * @return true : create successfully or is exist <br>
     *         false: create fail
     */
    public boolean createFolder(File pathFile) {
        boolean result = false;
        if (pathFile.exists() && pathFile.isDirectory()) {
            result = true;
        } else {
            result = pathFile.mkdirs();
            if (!result) {
                if (DEBUG) {
                    DebugMessage.w(TAG, ":: createFolder Fail --> Path = " + pathFile.getAbsolutePath().toString());
                }
            }
        }
        return result;
    }

    /**
     * Delete all path file.
     * 
     * @param file
     *            need delete file path
     * @return true : deleted successfully <br>
     *         false: not exist or delete fail
     */
    public boolean deleteFolder(File file) {
        boolean result = false;
        if (file.exists()) {
            if (file.isDirectory()) {
                // listFiles returns null on an I/O error or when access is denied, and then the
                // loop is skipped and the directory delete itself will likely fail.
                File[] files = file.listFiles();

                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        deleteFolder(files[i]);
                    }
                }
                result = file.delete(); // 資料夾為空時
                if (!result) {
                    if (DEBUG) {
                        DebugMessage.w(TAG, ":: deleteFolder Fail --> Path = " + file.getAbsolutePath().toString());
                    }
                }
            } else {
                result = file.delete();
                if (!result) {
                    if (DEBUG) {
                        DebugMessage.w(TAG, ":: deleteFile Fail --> Path = " + file.getAbsolutePath().toString());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Delete path file.<br>
     * Only delete files<br>
     * Not delete directory
     * 
     * @param file
     *            Need delete file path
     * @return true : directory contents handled or file deleted <br>
     *         false: not exist or delete fail
     */
    public boolean deleteOpenInFolder(File file) {
        boolean result = false;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();

                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        deleteFolder(files[i]);
                    }
                }
                result = true;
            } else {
                result = file.delete();
                if (!result) {
                    if (DEBUG) {
                        DebugMessage.w(TAG, ":: deleteFile Fail --> Path = " + file.getAbsolutePath().toString());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Fix on Android external path
     * 
     * @param filePath
     *            Query file path
     * @return filePath path and fix external path to internal path
     */
    public String checkQueryPath(String filePath) {
        String resultPath = filePath;
        // For example, with external "/storage/sdcard1" and internal "/storage/sdcard0",
        // "/storage/sdcard1/DCIM/a.jpg" becomes "/storage/sdcard0/DCIM/a.jpg".
        if (!GlobalVariables.msAndroidExternalPath.equals("/") && filePath.contains(GlobalVariables.msAndroidExternalPath)) {
            resultPath = filePath.replace(GlobalVariables.msAndroidExternalPath, GlobalVariables.msAndroidInternalPath);
        } else if (!GlobalVariables.msAndroidExternalPath2.equals("/") && filePath.contains(GlobalVariables.msAndroidExternalPath2)) {
            resultPath = filePath.replace(GlobalVariables.msAndroidExternalPath2, GlobalVariables.msAndroidInternalPath);
        }
        return resultPath;
    }

    /**
     *  dip to pixels
     * 
     * @param context
     * @param dpValue
     * @return pixel value
     */
    public int dip2px(Context context, int dpValue) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10 dp at
        // density 1.5 gives 15.5, which truncates to 15, while density 1.33 gives 13.8, which
        // truncates to 13.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Get Year value from <b>file last modified date</b> value
     * 
     * @param ms
     * @return Year
     */
    public int getYearFormFileDate(long ms) {
        calendar.setTimeInMillis(ms);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Get Year, Month value from <b>file last modified date</b> value
     * 
     * @param ms
     * @return YearMonth
     */
    public int getYearMonthFormFileDate(long ms) {
        calendar.setTimeInMillis(ms);
        // Packs the year and the 1-based month into one number, for example March 2024 becomes
        // 2024*100+3 = 202403, so values sort in date order.
        return calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Get Month value from <b>file last modified date</b> value
     * 
     * @param ms
     * @return Month
     */
    public int getMonthFormFileDate(long ms) {
        calendar.setTimeInMillis(ms);
        // Calendar months start at 0, hence the +1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Get Year, Month, Day value from <b>file last modified date</b> value
     * 
     * @param ms
     * @return YearMonthDay
     */
    public int getYearMonthDayFormFileDate(long ms) {
        calendar.setTimeInMillis(ms);

        // Times before 1970 in the default time zone return 0 instead of a packed date.
        if (calendar.get(Calendar.YEAR) < 1970) {
            return 0;
        } else {
            // For example, 5 March 2024 gives 2024*10000+3*100+5 = 20240305.
            return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DATE);
        }
    }

    /**
     * Get Day value from <b>file last modified date</b> value
     * 
     * @param ms
     * @return Day
     */
    public int getDayFormFileDate(long ms) {
        calendar.setTimeInMillis(ms);
        return calendar.get(Calendar.DATE);
    }

    /**
     * Get Year, Month, Day value from <b>file last modified date</b> value
     * 
     * @param ms
     * @return YearMonthDay String
     */
    public String getYearMonthDayStringFormFileDate(long ms) {
        calendar.setTimeInMillis(ms);

        if (calendar.get(Calendar.YEAR) < 1970) {
            return "";
        }
        // Parts are concatenated without padding, so 5 March 2024 yields "202435" and 15 December
        // 2024 yields "20241215"; the length varies.
        return String.valueOf(calendar.get(Calendar.YEAR)) + (calendar.get(Calendar.MONTH) + 1)
                + calendar.get(Calendar.DATE);
    }

    /**
     * Get Hour value from <b>file last modified date</b> value
     * 
     * @param ms
     * @return Hour
     */
    public int getHourFormFileDate(long ms) {
        calendar.setTimeInMillis(ms);
        // Calendar.HOUR is the 12-hour field, so the value ranges from 0 to 11 and 15:30 returns
        // 3.
        return calendar.get(Calendar.HOUR);
    }

    /**
     * Get Minute value from <b>file last modified date</b> value
     * 
     * @param ms
     * @return Minute
     */
    public int getMinuteFormFileDate(long ms) {
        calendar.setTimeInMillis(ms);
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Get Second value from <b>file last modified date</b> value
     * 
     * @param ms
     * @return Second
     */
    public int getSecondFormFileDate(long ms) {
        calendar.setTimeInMillis(ms);
        return calendar.get(Calendar.SECOND);
    }

    /**
     * Get Year, Month, Day, Hour, Minute, Second value from <b>file last modified date</b> value
     * 
     * @param ms
     * @return YearMonthDayHourMinuteSecond String
     */
    public String getYearMonthDayHourMinuteSecondStringFormFileDate(long ms) {
        calendar.setTimeInMillis(ms);

        // Dates before 1970 produce an empty string rather than a formatted value.
        if (calendar.get(Calendar.YEAR) < 1970) {
            return "";
        } else {
            // The hour comes from the 24-hour field, so 15:30 prints as 15:30.
            return String.format("%04d/%02d/%02d %02d:%02d:%02d", calendar.get(Calendar.YEAR), (calendar
                    .get(Calendar.MONTH) + 1), calendar
                    .get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar
                    .get(Calendar.SECOND));
        }
    }

    /**
     * Get File Size byte to KByte, MByte, GByte, TByte String
     * 
     * @param size
     * @return File Size String
     */
    public String fileSizeFormat(long size) {
        // Zero and negative sizes short-circuit before the logarithm, which is undefined for them.
        if (size <= 0)
            return "0 B";
        // The integer part of log base 1024 picks the unit. For 1536 bytes,
        // log10(1536)/log10(1024) is about 1.06, so the unit is KB and 1536/1024 prints as "1.5
        // KB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

        return decimalFormat.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Format system file date
     * 
     * @param fileDateMs
     * @return formatted String
     */
    public String fileDateFormat(long fileDateMs) {
        return dateFormat.format(new Date(fileDateMs));
    }

    /**
     * Format Media date
     * 
     * @param ms
     * @return formatted String
     */
    public String driveDateFormat(long ms) {
        // Reuses one SimpleDateFormat instance, which holds mutable state between calls.
        return driveDateFormat.format(new Date(ms));
    }

    /**
     * Format audio duration
     * 
     * @param sec
     * @return formatted String
     */
    public String fileDurationFormat(int sec) {
        // Zero and negative durations both print as "00:00".
        if (sec <= 0)
            return "00:00";

        int Hour = 0;
        int Minute = 0;
        int Second = sec % 60;

        // For example, 3725 seconds gives 5 seconds and 62 minutes, and 62 minutes becomes 1 hour
        // and 2 minutes, printed as "01:02:05". 125 seconds has no hours and prints as "02:05".
        Minute = sec / 60;
        if (Minute >= 60) {
            Hour = Minute / 60;
            Minute = Minute % 60;
        }

        if (Hour <= 0) {
            return String.format("%02d:%02d", Minute, Second);
        } else {
            return String.format("%02d:%02d:%02d", Hour, Minute, Second);
        }
    }

    /**
     * Get file type from the file's content type
     * 
     * @param file
     *            current file
     * @return FOLDER, PHOTO, AUDIO, VIDEO, APK or DOCUMENT
     */
    public FileType getTypeFromFile(File file) {
        FileType type;
        String sContentType = "";
        String sFileType = "";
        String sMimeType = "";

        if (file.isDirectory()) {
            type = FileType.FOLDER;
        } else {
            try {
                sContentType = fileNameMap.getContentTypeFor(file.getName());
            } catch (Exception e) {
                if (DEBUG) {
                    DebugMessage.e(TAG, ":: Get Content Type Fail -->\n" + "             File Name = "
                            + file.getName().toString());
                }
            }

            // The fallback covers extensions the platform map lacks; when it also has no answer,
            // the method returns DOCUMENT early.
            if (sContentType == null) {
                sContentType = getContentTypeFromFileName(file.getName());
                if (sContentType == null) {
                    return FileType.DOCUMENT;
                }
            }

            // The major type is the part before the last slash. A content type with no slash
            // leaves it empty, so only the exact-match checks below can apply.
            if (sContentType.lastIndexOf("/") >= 0) {
                sFileType = sContentType.substring(0, sContentType.lastIndexOf("/"));
                sMimeType = sContentType.substring(sContentType.lastIndexOf("/") + 1, sContentType.length());
            }

            if (DEBUG) {
                String sMsg = ":: getFileType --> \n"
                        + "    FileName = " + file.getName() + "\n" //
                        + "    FileType = " + sFileType + "\n"//
                        + "FileMimeType = " + sMimeType;
                DebugMessage.i(TAG, sMsg);
            }

            if (sFileType.equals("image")) {
                type = FileType.PHOTO;
            } else if (sFileType.equals("audio") || sContentType.equals("application/x-flac")
                    || sContentType.equals("application/ogg")) {
                type = FileType.AUDIO;
            } else if (sFileType.equals("video")) {
                type = FileType.VIDEO;
            } else if (sContentType.equals("application/vnd.android.package-archive")) {
                type = FileType.APK;
            } else {
                type = FileType.DOCUMENT;
            }
        }
        return type;
    }

    /**
     * Get file type from "file name"
     * 
     * @param fileName
     *            current file name
     * @param isFolder
     *            is Folder
     * @return FOLDER, PHOTO, AUDIO, VIDEO, APK or DOCUMENT
     * @see #getTypeFromFile(File)
     */
    public FileType getFileType(String fileName, boolean isFolder) {
        FileType type;
        String sContentType = "";
        String sFileType = "";
        String sMimeType = "";

        if (isFolder) {
            type = FileType.FOLDER;
        } else {
            try {
                sContentType = fileNameMap.getContentTypeFor(fileName);
            } catch (Exception e) {
                if (DEBUG) {
                    DebugMessage.e(TAG, ":: Get Content Type Fail -->\n" + "             File Name = " + fileName.toString());
                }
            }

            if (sContentType == null) {
                sContentType = getContentTypeFromFileName(fileName);
                if (sContentType == null) {
                    return FileType.DOCUMENT;
                }
            }

            if (sContentType.lastIndexOf("/") >= 0) {
                sFileType = sContentType.substring(0, sContentType.lastIndexOf("/"));
                sMimeType = sContentType.substring(sContentType.lastIndexOf("/") + 1, sContentType.length());
            }

            if (DEBUG) {
                String sMsg = ":: getFileType --> \n"
                        + "    FileName = " + fileName + "\n" //
                        + "    FileType = " + sFileType + "\n"//
                        + "FileMimeType = " + sMimeType;
                DebugMessage.i(TAG, sMsg);
            }

            if (sFileType.equals("image")) {
                type = FileType.PHOTO;
            } else if (sFileType.equals("audio") || sContentType.equals("application/x-flac")
                    || sContentType.equals("application/ogg")) {
                type = FileType.AUDIO;
            } else if (sFileType.equals("video")) {
                type = FileType.VIDEO;
            } else if (sContentType.equals("application/vnd.android.package-archive")) {
                type = FileType.APK;
            } else {
                type = FileType.DOCUMENT;
            }
        }
        return type;
    }

    /**
     * Guess Content-Type from the file extension
     * 
     * @param fileName
     * @return Content-Type String, or null if unknown
     */
    public String getContentTypeFromFileName(String fileName) {
        String result = null;

        String sFileExt = getExtendNameFromFileName(fileName);
        // Matching is on the lower-cased text after the last dot. A name without a dot yields
        // null, which is what the caller sees as unknown.
        if (sFileExt != null) {
            if (sFileExt.equals("jpg") || sFileExt.equals("jpeg") //
                    || sFileExt.equals("gif") //
                    || sFileExt.equals("png")//
                    || sFileExt.equals("bmp")//
                    || sFileExt.equals("webp")) {
                // The extension is copied into the subtype, so "photo.JPG" yields "image/jpg"
                // rather than a registered name such as image/jpeg.
                result = "image/" + sFileExt;
            } else if (sFileExt.equals("m4a")//
                    || sFileExt.equals("aac")//
                    || sFileExt.equals("flac")//
                    || sFileExt.equals("mp3")//
                    || sFileExt.equals("mid")//
                    || sFileExt.equals("xmf")//
                    || sFileExt.equals("mxmf")//
                    || sFileExt.equals("rtttl")//
                    || sFileExt.equals("rtx")//
                    || sFileExt.equals("ota")//
                    || sFileExt.equals("imy")//
                    || sFileExt.equals("ogg")//
                    || sFileExt.equals("wav")) {
                result = "audio/" + sFileExt;
            } else if (sFileExt.equals("3gp")//
                    || sFileExt.equals("mp4")//
                    || sFileExt.equals("ts")//
                    || sFileExt.equals("webm")//
                    || sFileExt.equals("mkv")) {
                result = "video/" + sFileExt;
            } else if (sFileExt.equals("apk")) {
                result = "application/vnd.android.package-archive";
            } else if (sFileExt.equals("doc")//
                    || sFileExt.equals("docx")) {
                result = "application/msword";
            } else if (sFileExt.equals("ppt")//
                    || sFileExt.equals("pptx")) {
                result = "application/vnd.ms-powerpoint";
            } else if (sFileExt.equals("xls")//
                    || sFileExt.equals("xlsx")) {
                result = "application/vnd.ms-excel";
            } else if (sFileExt.equals("mdb")//
                    || sFileExt.equals("accdb")) {
                result = "application/msaccess";
            } else if (sFileExt.equals("pdf")//
                    || sFileExt.equals("zip")//
                    || sFileExt.equals("rar")) {
                result = "application/" + sFileExt;
            } else if (sFileExt.equals("txt")) {
                result = "text/plain";
            } else if (sFileExt.equals("css") || sFileExt.equals("html")) {
                result = "text/" + sFileExt;
            }
        }
        // Extensions not listed stay null, so callers can tell an unknown type from a known one.
        return result;
    }

    /**
     * Get extend name to File name
     * 
     * @param fileName
     * @return Extend Name String
     */
    private String getExtendNameFromFileName(String fileName) {
        String result = null;
        if (fileName != null && fileName.lastIndexOf(".") >= 0) {
            // Everything after the last dot is returned, so "archive.tar.gz" gives "gz" and a name
            // ending in a dot gives an empty string.
            result = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase(Locale.US);
        }
        return result;
    }

    /**
     * Get new folder path by target name and sequence no.
     * 
     * @param targetPath
     * @param targetName
     * @param no
     * @return File
     */
    public File getNewFolder(String targetPath, String targetName, int no) {
        File file;
        if (no <= 0) {
            no = 0;
            file = new File(targetPath, targetName);
        } else {
            file = new File(targetPath, targetName + no);
        }

        // Only an existing directory moves on to the next number, so a regular file with the same
        // name is returned as it is.
        if (file.exists() && file.isDirectory()) {
            file = getNewFolder(targetPath, targetName, no + 1); // try the next sequence no.
        }

        return file;
    }

    /**
     * Get new file path by target name and sequence no.
     * 
     * @param targetPath
     * @param targetName
     * @param no
     * @return File
     */
    public File getNewFile(String targetPath, String targetName, int no) {
        File file;
        if (no <= 0) {
            no = 0;
            file = new File(targetPath, targetName);
        } else {
            // Without a dot, the number is appended at the end, so "README" becomes "README1".
            if (targetName != null && targetName.lastIndexOf(".") >= 0) {
                String name = targetName.substring(0, targetName.lastIndexOf("."));
                String extend = targetName.substring(targetName.lastIndexOf("."), targetName.length());
                file = new File(targetPath, name + no + extend);
            } else {
                file = new File(targetPath, targetName + no);
            }
        }

        // Only an existing regular file moves on to the next number; a directory with that name is
        // returned as it is.
        if (file.exists() && file.isFile()) {
            file = getNewFile(targetPath, targetName, no + 1); // try the next sequence no.
        }

        return file;
    }

    /**
     * Replace special character with UTF-8 encode
     * 
     * @param url
     * @return original url to UTF-8 encode String
     */
    public String urlEncode(String url) {
        String result = "";
        if (url != null) {
            try {
                if (url.indexOf("/") != -1) {
                    // split drops trailing empty strings, and the loop skips empty segments, so
                    // "/a b//c/" becomes "/a%20b/c", with the leading slash always added.
                    String[] folders = url.split("/");
                    StringBuffer temp = new StringBuffer();
                    temp.append("/");

                    for (int i = 0; i < folders.length; i++) {
                        if (!"".equals(folders[i])) {
                            temp.append(URLEncoder.encode(folders[i], "UTF-8"));
                            if (i != folders.length - 1) {
                                temp.append("/");
                            }
                        }
                    }

                    result = temp.toString();
                    // URLEncoder encodes spaces as "+" for form data, and they are rewritten to
                    // %20 for use in a path; a literal plus was already encoded as %2B.
                    result = result.replaceAll("\\+", "%20"); // fixed URLEncoder.encode(...) space is replace with +
                }
            } catch (Exception e) {
                if (DEBUG) {
                    DebugMessage.e(TAG, new StringBuilder().append(TAG).append(" :: urlEncode \n").append(e.getMessage()).toString());
                }
            }
        }
        return result;
    }

    /**
     * Get partition Free Space by file path
     * 
     * @param sPath
     *            file system path
     * @return free space (byte)
     */
    @SuppressWarnings("deprecation")
    public long getStorageFreeSpace(String sPath) {
        StatFs mStatFs = new StatFs(sPath);
        mStatFs.restat(sPath);
        long mBlockSize = (long) mStatFs.getBlockSize();
        long mBlocks = (long) mStatFs.getAvailableBlocks();
        return mBlocks * mBlockSize;
    }

    /**
     * Get upper folder path to this file path
     * 
     * @param sFullPath
     * @return upper folder path
     */
    public String getFilePath(String sFullPath) {
        String sPath = "/";
        // Requires a slash after position 0. "/sdcard/a.txt" gives "/sdcard", while "/a.txt", a
        // name with no slash, or null give "/".
        if (sFullPath != null && sFullPath.lastIndexOf("/") > 0) {
            sPath = sFullPath.substring(0, sFullPath.lastIndexOf("/"));
        }
        return sPath;
    }

    /**
     * Unzip *.tar File
     * 
     * @param tarFilePath
     * @param destFolder
     * @return isSuccessful
     */
    public boolean unTarFile(String tarFilePath, String destFolder) {
        boolean isSuccessful = false;
        TarInputStream tis = null;
        try {
            tis = new TarInputStream(new BufferedInputStream(new FileInputStream(tarFilePath)));
            // The canonical form of the base folder is what every entry is checked against.
            File baseFolder = new File(destFolder + "/");
            TarEntry entry;
            while ((entry = tis.getNextEntry()) != null) {
                int count;
                byte data[] = new byte[2048];
                File outFile = new File(destFolder + "/" + entry.getName());
                // Entries whose canonical path falls outside the destination are skipped, which
                // rejects names that climb out with "..". An entry resolving to the destination
                // folder itself also fails the prefix test and is skipped.
                if (!isInsideFolder(baseFolder, outFile)) {
                    if (DEBUG) {
                        DebugMessage.w(TAG, ":: unTarFile skip entry --> Name = " + entry.getName());
                    }
                    continue;
                }
                if (entry.isDirectory()) {
                    createFolder(outFile);
                    continue;
                }
                // Parent folders are created first because a file entry can appear before its
                // directory entry, or without one.
                createFolder(outFile.getParentFile());
                FileOutputStream fos = new FileOutputStream(outFile);
                BufferedOutputStream dest = new BufferedOutputStream(fos);
                // read on a TarInputStream stops at the end of the current entry, so this loop
                // copies exactly one entry's content.
                while ((count = tis.read(data)) != -1) {
                    dest.write(data, 0, count);
                }
                isSuccessful = true;
                dest.flush();
                dest.close();
            }
            // close the stream
            tis.close();
        } catch (Exception e) {
            if (DEBUG) {
                DebugMessage.e(TAG, new StringBuilder().append(TAG).append(" :: unTarFile \n").append(e.getMessage()).toString());
            }
        }

        return isSuccessful;
    }

    /**
     * Check whether a file path lies below a folder
     * 
     * @param folder
     * @param file
     * @return true if file is inside folder
     */
    private boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        // Canonical paths normally lack a trailing separator; the root path already has one, so
        // nothing is added to it.
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Check the app's external files "Pictures" folder for a photo file
     * 
     * @param context
     *            ,
     * @param sFileName
     *            ,
     * @return is Exists
     */
    public boolean hasExternalStoragePrivatePicture(Context context, String sFileName) {
        boolean isExists = false;
        // The empty-name check runs before parsing, because the two-character prefix below would
        // otherwise throw.
        if (!sFileName.equals("") && GlobalVariables.mbExternalStorageAvailable) {
            File cachePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (cachePath != null) {
                // The first two characters are read as hex, halved and written back as hex padded
                // to two characters, which spreads files into subfolders. For example, "ab..."
                // gives 171/2 = 85, so the folder is "55", and "0a..." gives " 5" with a leading
                // space. A name whose first two characters are not hex throws
                // NumberFormatException.
                String folderName = String.format("%2x", Integer.parseInt(sFileName.substring(0, 2), 16) / 2);
                File folderPath = new File(cachePath, folderName);
                File file = new File(folderPath, sFileName);
                if (file.exists()) {
                    isExists = true;
                }
            }
        }
        return isExists;
    }

    /**
     * Get a photo file from the app's external files "Pictures" folder
     * 
     * @param context
     *            ,
     * @param sFileName
     *            ,
     * @return file, or null if not exists
     */
    public File getExternalStoragePrivatePicture(Context context, String sFileName) {
        File file = null;

        if (GlobalVariables.mbExternalStorageAvailable) {
            File cachePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (cachePath != null) {
                // Uses the same subfolder rule as the existence check and the writer, so all three
                // resolve the same path. Unlike hasExternalStoragePrivatePicture, a name shorter
                // than two characters throws here.
                String folderName = String.format("%2x", Integer.parseInt(sFileName.substring(0, 2), 16) / 2);
                File folderPath = new File(cachePath, folderName);
                file = new File(folderPath, sFileName);
                if (!file.exists()) {
                    file = null;
                }
            }
        }

        return file;
    }

    /**
     * Create a photo file in the app's external files "Pictures" folder
     * 
     * @param context
     *            ,
     * @param fileName
     *            ,
     * @param bitmap
     * 
     * @return path Name
     */
    public String createExternalStoragePrivatePicture(Context context, String fileName, Bitmap bitmap) {
        String filePath = "";
        if (GlobalVariables.mbExternalStorageAvailable) {
            // getExternalFilesDir can return null, and that is not checked here as it is in the
            // two lookup methods.
            File path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            String folderName = String.format("%2x", Integer.parseInt(fileName.substring(0, 2), 16) / 2);
            File folderPath = new File(path, folderName);
            // The subfolder is created before writing; a failure there shows up as an IOException
            // when the stream opens.
            createFolder(folderPath);

            File file = new File(folderPath, fileName);
            try {
                OutputStream os = new FileOutputStream(file);
                // Writes the bitmap as JPEG at quality 100 whatever the file name's extension is.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                os.close();
                // The path is set only after a successful write, so an empty string signals
                // failure or unavailable storage.
                filePath = file.getPath();
            } catch (IOException e) {
                DebugMessage.e(TAG, ":: Create cache photo Fail --> Path = " + file.getAbsolutePath().toString() + "\n" + e);
            }
        }

        return filePath;
    }
}
