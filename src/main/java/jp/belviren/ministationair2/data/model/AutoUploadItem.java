/*
 * Records one upload item: target and source paths, a name, and a size and a time given as
 * strings. Each of the two numeric strings is parsed into a long and a formatted display string.
 * This parsing happens in the constructor and again in setSize and setTime, which keep the three
 * forms of each value in step.
 */
package jp.belviren.ministationair2.data.model;

import jp.belviren.ministationair2.global.LocalAPI;

public class AutoUploadItem {
    /**
     * Each item creates its own LocalAPI, which formats the size and date strings.
     */
    protected LocalAPI localAPI = new LocalAPI();

    private String ms_TargetPath = "";
    private String ms_SourcePath = "";
    private String ms_Name = "";
    private String ms_Size = "";
    private String ms_Time = "";
    private String ms_SizeString = "";
    private long ml_Size = 0;
    private String ms_TimeString = "";
    private long ml_Time = 0;


    /**
     * Every null argument becomes an empty string, so calculateSize can call equals on the size
     * and time without null checks.
     */
    public AutoUploadItem(String sTarget, String sSource, String sName, String sSize, String sTime) {
        if (sTarget == null) {
            ms_TargetPath = "";
        } else {
            ms_TargetPath = sTarget;
        }

        if (sSource == null) {
            ms_SourcePath = "";
        } else {
            ms_SourcePath = sSource;
        }

        if (sName == null) {
            ms_Name = "";
        } else {
            ms_Name = sName;
        }

        if (sSize == null) {
            ms_Size = "";
        } else {
            ms_Size = sSize;
        }

        if (sTime == null) {
            ms_Time = "";
        } else {
            ms_Time = sTime;
        }
        calculateSize();
    }

    /**
     * An empty string maps to 0; any other text must be a decimal long, or Long.valueOf throws
     * NumberFormatException. For example, "1024" gives 1024 and its formatted size. The time value
     * goes to driveDateFormat unscaled.
     */
    private void calculateSize() {
        if (ms_Size.equals("")) {
            ml_Size = 0;
        } else {
            ml_Size = Long.valueOf(ms_Size);
        }
        ms_SizeString = localAPI.fileSizeFormat(ml_Size);

        if (ms_Time.equals("")) {
            ml_Time = 0;
        } else {
            ml_Time = Long.valueOf(ms_Time);
        }
        ms_TimeString = localAPI.driveDateFormat(ml_Time);
    }

    //get parameter methods
    public String getTarget() {
        return ms_TargetPath;
    }

    public String getSource() {
        return ms_SourcePath;
    }

    public String getName() {
        return ms_Name;
    }

    public String getSize() {
        return ms_Size;
    }

    public String getSizeString() {
        return ms_SizeString;
    }

    public long getSizeLong() {
        return ml_Size;
    }

    public String getTime() {
        return ms_Time;
    }

    public String getTimeString() {
        return ms_TimeString;
    }

    public long getTimeLong() {
        return ml_Time;
    }

    //set parameter methods
    public void getTarget(String sTarget) {
        ms_TargetPath = sTarget;
    }

    public void getSource(String sSource) {
        ms_SourcePath = sSource;
    }

    public void setName(String name) {
        ms_Name = name;
    }

    /**
     * Repeats the size half of calculateSize, so sSize must not be null, because equals is called
     * on it directly.
     */
    public void setSize(String sSize) {
        ms_Size = sSize;
        if (ms_Size.equals("")) {
            ml_Size = 0;
        } else {
            ml_Size = Long.valueOf(ms_Size);
        }
        ms_SizeString = localAPI.fileSizeFormat(ml_Size);
    }

    /**
     * Repeats the time half of calculateSize, so sTime must not be null, for the same reason.
     */
    public void setTime(String sTime) {
        ms_Time = sTime;
        if (ms_Time.equals("")) {
            ml_Time = 0;
        } else {
            ml_Time = Long.valueOf(ms_Time);
        }
        ms_TimeString = localAPI.driveDateFormat(ml_Time);
    }
}
