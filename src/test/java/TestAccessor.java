/*
 * Stub accessor that ignores both the target object and the attribute name. Each setter stores its
 * value in one field per type, and each getter returns that field. The int variants share one
 * field, and so do the long variants, so the hex, radix and plain forms all read back the last
 * value set by any of them, with no conversion. Date-time values pass through the shared Calendar.
 */
import java.util.Calendar;
import java.util.Date;

import ncr.realgate.platform.TxAccessorBase;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.helpers.DefaultHandler;

public class TestAccessor implements TxAccessorBase {
    /**
     * One DefaultHandler serves as both the content handler and the error handler, so every parse
     * callback does nothing.
     */
    DefaultHandler handler = new DefaultHandler();
    boolean b = false;
    Date dt = null;
    double d = 0;
    float f = 0;
    int i= 0;
    long l = 0;
    String s = "";
    /**
     * Starts at the current time, so getDateTime returns that instant until a setter changes it.
     */
    Calendar cal = Calendar.getInstance();
    public boolean getBoolean(Object obj, String attributeName) {
        return b;
    }

    public Date getDate(Object obj, String attributeName){
        return dt;
    }

    public Calendar getCalendar(Object obj, String attributeName){
        return cal;
    }

    public long getDateTime(Object obj, String attributeName) {
        // Reads the millis of whatever Calendar is current, including one passed to setCalendar.
        return cal.getTimeInMillis();
    }
    
    public double getDouble(Object obj, String attributeName) {
        return d;
    }
    
    public float getFloat(Object obj, String attributeName) {
        return f;
    }
    
    public int getInt(Object obj, String attributeName){
        return i;
    }

    public int getHexInt(Object obj, String attributeName){
        return i;
    }

    /**
     * The radix is ignored; this returns the same int field as getInt and getHexInt.
     */
    public int getInt(Object obj, String attributeName, int radix) {
        return i;
    }

    public long getLong(Object obj, String attributeName){
        return l;
    }

    public long getHexLong(Object obj, String attributeName){
        return l;
    }

    public long getLong(Object obj, String attributeName, int radix){
        return l;
    }

    public String getString(Object obj, String attributeName){
        return s;
    }

    public void setBoolean(Object obj, String attributeName, boolean attributeValue){
        b = attributeValue;
    }

    public void setDate(Object obj, String attributeName, Date attributeValue){
        dt = attributeValue;
    }

    public void setCalendar(Object obj, String attributeName, Calendar attributeValue){
        // Stores the caller's Calendar object itself, so a later setDateTime changes that object.
        // A null here makes later getDateTime and setDateTime calls throw NullPointerException.
        cal = attributeValue;
    }

    public void setDateTime(Object obj, String attributeName, long attributeValue){
        // Mutates the current Calendar in place rather than replacing it.
        cal.setTimeInMillis(attributeValue);
    }

    public void setDouble(Object obj, String attributeName, double attributeValue){
        d = attributeValue;
    }

    public void setFloat(Object obj, String attributeName, float attributeValue){
        f = attributeValue;
    }

    public void setInt(Object obj, String attributeName, int attributeValue){
        i = attributeValue;
    }

    /**
     * The radix is ignored, and the value is stored as given.
     */
    public void setInt(Object obj, String attributeName, int attributeValue, int radix){
        i = attributeValue;
    }

    public void setHexInt(Object obj, String attributeName, int attributeValue){
        i = attributeValue;
    }

    public void setLong(Object obj, String attributeName, long attributeValue){
        l = attributeValue;
    }

    public void setHexLong(Object obj, String attributeName, long attributeValue){
        l = attributeValue;
    }

    public void setLong(Object obj, String attributeName, long attributeValue, int radix){
        l = attributeValue;
    }

    public void setString(Object obj, String attributeName, String attributeValue){
        s = attributeValue;
    }

    public ContentHandler getContentHandler() {
        return handler;
    }

    public ErrorHandler getErrorHandler() {
        return handler;
    }

    /**
     * No target is kept, so no getter ever depends on obj.
     */
    public void setTargetObject(Object obj) {
    }

    public java.lang.String getID() {
        // Always returns this fixed ID; setID has no effect on it.
        return "TestAccessor";
    }

    public void setID(String id) {
    }
}
