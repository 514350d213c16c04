/*
 * Declares a cloneable, serializable store of named properties that can be loaded from a file name
 * (alone or with a defaults argument) or from an XML InputSource, and written to an OutputStream.
 * Single properties are read by name, either as strings or converted to each primitive type, and
 * can be added, removed and tested. Groups are addressed by path names that can be fetched as a
 * Map, added, removed and tested. Failures are reported as PropertyException; the two existence
 * checks, isEmpty, clear and clone declare none.
 */
package ncr.realgate.util;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Map;

import org.xml.sax.InputSource;

public interface PropertyManager extends Cloneable, Serializable {
  /**
   * Interface fields are implicitly public static final. These two pair an XML declaration naming
   * Shift_JIS with the Java charset name MS932.
   */
  String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>";
  String CHARACTER_ENCODING = "MS932";

  /**
   * Element and attribute names of the XML form.
   */
  String PROPERTIES_TAG_NAME = "properties";
  String PROPERTY_TAG_NAME = "property";
  String NAME_ATTR_NAME = "name";

  String NAME_SEPARATOR = ".";
  String MESSAGE_SEPARATOR = ": ";

  /**
   * Redeclared public because Object.clone is protected; extending Cloneable alone would not let
   * callers call it.
   */
  public abstract Object clone();

  public abstract void setFile(String filename) throws PropertyException;

  public abstract void setFile(String filename, String defaults)
      throws PropertyException;

  public abstract void read(InputSource src) throws PropertyException;

  public abstract void write(OutputStream out) throws PropertyException;

  public abstract Map getProperties(String pathName) throws PropertyException;

  public abstract void addProperties(String pathName) throws PropertyException;

  public abstract void removeProperties(String pathName)
      throws PropertyException;

  public abstract boolean isPropertiesExisting(String pathName);

  /**
   *
   * @param name String
   * @throws PropertyException
   * @return String
   */
  public abstract String getProperty(String name) throws PropertyException;

  /**
   *
   * @param name String
   * @throws PropertyException
   * @return boolean
   */
  public abstract boolean getPropertyAsBoolean(String name)
      throws PropertyException;

  public abstract char getPropertyAsChar(String name) throws PropertyException;

  public abstract byte getPropertyAsByte(String name) throws PropertyException;

  public abstract short getPropertyAsShort(String name) throws PropertyException;

  public abstract int getPropertyAsInt(String name) throws PropertyException;

  public abstract long getPropertyAsLong(String name) throws PropertyException;

  public abstract float getPropertyAsFloat(String name) throws PropertyException;

  public abstract double getPropertyAsDouble(String name)
      throws PropertyException;

  public abstract String getPropertyAsString(String name)
      throws PropertyException;

  public abstract void addProperty(String name, String value)
      throws PropertyException;

  public abstract void removeProperty(String name) throws PropertyException;

  public abstract boolean isPropertyExisting(String name);

  /**
   *
   * @return boolean
   */
  public abstract boolean isEmpty();

  public abstract void clear();

}
