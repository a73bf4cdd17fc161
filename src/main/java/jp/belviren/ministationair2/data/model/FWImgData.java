/*
 * Holds a firmware image's status, version and path as strings. The no-argument constructor leaves
 * all three empty; the other constructor stores its arguments unchanged.
 */
package jp.belviren.ministationair2.data.model;

public class FWImgData {
    private String ms_Status = "";
    private String ms_Version = "";
    private String ms_Path = "";

    public FWImgData() {}

    public FWImgData(String sStatus, String sVersion, String sPath) {
        ms_Status = sStatus;
        ms_Version = sVersion;
        ms_Path = sPath;
    }

    public String getStatus() {
        return ms_Status;
    }

    public String getVersion() {
        return ms_Version;
    }

    public String getPath() {
        return ms_Path;
    }
}
