/*
 * Typed access to named values held in an arbitrary object, with the object passed on every call.
 * Calendar, date-time and numeric getters may throw TxException, while getBoolean, getDate,
 * getString and every setter declare no checked exception. Numeric values can be read and written
 * in the default base, hexadecimal or a given radix.
 */
package ncr.realgate.platform;

import java.util.Calendar;
import java.util.Date;

/**
 * Implementations decide how a name maps to a value inside obj.
 */
public interface DataAccessorBase {

    public boolean getBoolean(Object obj,String name);

    public Date getDate(Object obj,String name);

    public Calendar getCalendar(Object obj,String name) throws TxException;

    public long getDateTime(Object obj,String name) throws TxException;

    public double getDouble(Object obj,String name) throws TxException;

    public int getInt(Object obj,String name) throws TxException;

    public int getHexInt(Object obj,String name) throws TxException;

    /**
     * Radix-taking forms let callers choose the number base; the hex forms are fixed to base 16.
     */
    public int getInt(Object obj,String name,int radix) throws TxException;

    public long getLong(Object obj,String name) throws TxException;

    public long getHexLong(Object obj,String name) throws TxException;

    public long getLong(Object obj,String name,int radix) throws TxException;

    public String getString(Object obj,String name);

    public void setBoolean(Object obj,String name,boolean value);

    public void setDate(Object obj,String name,Date value);

    public void setCalendar(Object obj,String name,Calendar value);

    public void setDateTime(Object obj,String name,long value);

    public void setDouble(Object obj,String name,double value);

    public void setInt(Object obj,String name,int value);

    public void setHexInt(Object obj,String name,int value);

    public void setInt(Object obj,String name,int value,int radix);

    public void setLong(Object obj,String name,long value);

    public void setHexLong(Object obj,String name,long value);

    public void setLong(Object obj,String name,long value,int radix);

    public void setString(Object obj,String name,String value);

    /**
     * The ID is held by the accessor itself, independent of any obj.
     */
    public String getID();
    public void setID(String id);
}
