/*
 * Binds a DataAccessorBase to one target object so callers read and write named values without
 * passing the object each time. Every getter and setter forwards the name and value together with
 * the stored object, and the ID calls go to the accessor alone.
 */
package ncr.realgate.platform;

import java.util.Calendar;
import java.util.Date;

public class DataAccessor {

  /**
   * Does the actual typed reading and writing.
   */
  private DataAccessorBase acs;

  /**
   * Target object handed to every acs call.
   */
  private Object obj;


  /**
   * No null checks; a null accessor fails on the first call.
   */
  public DataAccessor(DataAccessorBase acs,Object obj) {
    this.acs = acs;
    this.obj = obj;
  }

  public boolean getBoolean(String name) { return acs.getBoolean(obj,name); }

  public Date getDate(String name) { return acs.getDate(obj,name); }

  /**
   * The typed getters declaring TxException pass the accessor's exception straight through.
   */
  public Calendar getCalendar(String name) throws TxException { return acs.getCalendar(obj,name); }

  public long getDateTime(String name) throws TxException { return acs.getDateTime(obj,name); }

  public double getDouble(String name) throws TxException { return acs.getDouble(obj,name); }

  public int getInt(String name) throws TxException { return acs.getInt(obj,name); }

  /**
   * Hex and radix forms pick the number base the accessor uses for the named value.
   */
  public int getHexInt(String name) throws TxException { return acs.getHexInt(obj,name); }

  public int getInt(String name,int radix) throws TxException { return acs.getInt(obj,name,radix); }

  public long getLong(String name) throws TxException { return acs.getLong(obj,name); }

  public long getHexLong(String name) throws TxException { return acs.getHexLong(obj,name); }

  public long getLong(String name,int radix) throws TxException { return acs.getLong(obj,name,radix); }

  public String getString(String name) { return acs.getString(obj,name); }

  /**
   * Setters return nothing and declare no checked exception, matching the interface.
   */
  public void setBoolean(String name,boolean value) { acs.setBoolean(obj,name,value); }

  public void setDate(String name,Date value) { acs.setDate(obj,name,value); }

  public void setCalendar(String name,Calendar value) { acs.setCalendar(obj,name,value); }

  public void setDateTime(String name,long value) { acs.setDateTime(obj,name,value); }

  public void setDouble(String name,double value) { acs.setDouble(obj,name,value); }

  public void setInt(String name,int value) { acs.setInt(obj,name,value); }

  public void setHexInt(String name,int value) { acs.setHexInt(obj,name,value); }

  public void setInt(String name,int value,int radix) { acs.setInt(obj,name,value,radix); }

  public void setLong(String name,long value) { acs.setLong(obj,name,value); }

  public void setHexLong(String name,long value) { acs.setHexLong(obj,name,value); }

  public void setLong(String name,long value,int radix) { acs.setLong(obj,name,value,radix); }

  public void setString(String name,String value) { acs.setString(obj,name,value); }

  /**
   * The ID belongs to the accessor, not to obj, so wrappers sharing one accessor share one ID.
   */
  public String getID() { return acs.getID(); }
  public void setID(String id) { acs.setID(id); }
}
