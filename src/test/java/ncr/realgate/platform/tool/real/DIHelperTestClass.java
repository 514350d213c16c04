/*
 * Setter target for DIHelper tests, with int, String, Calendar and Date properties.
 */
package ncr.realgate.platform.tool.real;

import java.util.Calendar;
import java.util.Date;

public class DIHelperTestClass {
    int testInt;
    String testString;
    Calendar testCal;
    Date testDate;

    public void setTestInt(int x) {testInt = x;}
    public void setTestString(String s) {testString = s;}
    /**
     * DIHelper looks up the key testCalendar, taken from the setter name, not the field name
     * testCal.
     */
    public void setTestCalendar(Calendar c) {testCal = c;}
    public void setTestDate(Date d) {testDate = d;}
}
