/*
 * Holds a battery level and a status as strings. Both are empty by default, and the two-argument
 * constructor stores them as given.
 */
package jp.belviren.ministationair2.data.model;

public class BatteryLevelData {

    private String ms_Battery = "";
    private String ms_Status = "";

    public BatteryLevelData() {}

    public BatteryLevelData(String sBattery, String sStatus) {
        ms_Battery = sBattery;
        ms_Status = sStatus;
    }

    public String getBattery() {
        return ms_Battery;
    }

    public String getStatus() {
        return ms_Status;
    }
}
