/*
 * Holds one terminal's ID, type, floor code and begin time in milliseconds, as loaded by
 * TerminalTable.
 */
package ncr.realgate.platform.sinfo;

import java.util.Calendar;

public class TerminalItem extends InfoItemBase {

    public void setTerminalID(int newID) {
        termID = newID;
    }

    public void setBeginTime(long newTime) {
        beginTime = newTime;
    }

    public void setType(int newType) {
        type = newType;
    }

    public void setFloorCode(int newCode) {
        floorCode = newCode;
    }

    public int getTerminalID() {
        return termID;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public Calendar getBeginDate() {
        // The Calendar is built on the first call from the beginTime held at that moment, in the
        // default time zone, and then cached; a clone is returned so callers cannot change the
        // cached copy.
        if (beginDate == null) {
            beginDate = Calendar.getInstance();
            beginDate.setTimeInMillis(beginTime);
        }
        return (Calendar) beginDate.clone();
    }

    public int getType() {
        return type;
    }

    public int getFloorCode() {
        return floorCode;
    }

    private int termID;
    private long beginTime;
    private Calendar beginDate;
    private int type;
    private int floorCode;
}
