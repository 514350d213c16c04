/*
 * Holds one timezone code with its start and end time as ints, filled from a PRM_SYS_TIMEZONE row
 * by SysTimezoneTable; the corporate ID and other keys live in InfoItemBase.
 */
package ncr.realgate.platform.sinfo;

public class SysTimezoneItem extends InfoItemBase {

    public void setTimezoneCode(int newtimezoneCode) {
        timezoneCode = newtimezoneCode;
    }

    public int getTimezoneCode() {
        return timezoneCode;
    }

    public void setStartTime(int newstartTime) {
        startTime = newstartTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setEndTime(int newendTime) {
        endTime = newendTime;
    }

    public int getEndTime() {
        return endTime;
    }

    private int timezoneCode;
    private int startTime;
    private int endTime;
}
