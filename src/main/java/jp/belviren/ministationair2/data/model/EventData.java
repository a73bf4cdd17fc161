/*
 * Pairs an event ID with its value, both as strings. They are empty by default, and the
 * two-argument constructor stores them as given.
 */
package jp.belviren.ministationair2.data.model;

public class EventData {

    private String ms_EventID = "";
    private String ms_EventValue = "";

    public EventData() {}

    public EventData(String sEventID, String sEventValue) {
        ms_EventID = sEventID;
        ms_EventValue = sEventValue;
    }

    public String getEventID() {
        return ms_EventID;
    }

    public String getEventValue() {
        return ms_EventValue;
    }
}
