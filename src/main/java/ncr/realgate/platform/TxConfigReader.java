/*
 * Parses a transaction configuration XML document with a validating, schema-aware SAX parser and
 * builds a model from it: one TransactionInfo and a list of ElementInfo entries, each holding
 * attribute conditions, a handler and accessors in a ConfigurationInfo. The three setup overloads
 * pass a context entry, a stream or a byte array down to one byte-array parse. The inner handler
 * writes into the reader's own tranInfo and elems fields, clearing them at document start and
 * filling them as tags close. Attribute, handler and accessor tags attach to the open element if
 * there is one, otherwise to the transaction. After setup, findElementInfo matches an incoming tag
 * name and its attributes against the parsed element entries, and subclasses can swap the create
 * factories or getInstance for their own types.
 */
package ncr.realgate.platform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class TxConfigReader
{
  /**
   * Bounds only each read when a stream is drained in setup, not the size of the document.
   */
  static final int BUFF_SIZE = 5000;
  /**
   * The single transaction from the last parsed document; null before any parse and cleared at
   * each document start.
   */
  private TransactionInfo tranInfo;
  /**
   * ElementInfo entries in the order their closing tags were seen; null until the handler's
   * startDocument has run.
   */
  private LinkedList elems;
  /**
   * Built once in the constructor, which only prints failures, so it may be absent or have only
   * some of its features set.
   */
  XMLReader reader;
  TxConfigHandler txHandler;
  /**
   * Per-instance copy buffer reused by every stream setup call.
   */
  byte[] ipBuff = new byte[BUFF_SIZE];

  public TxConfigReader()
  {
    tranInfo = null;
    elems = null;

    // The handler comes from the overridable getInstance and is installed on the reader at each
    // byte-array setup, not here.
    txHandler = getInstance();
    try {
      // Asks for the Xerces SAX parser by class name, so that parser must be on the classpath.
      reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
      // Namespace awareness is needed because the handler dispatches on localName; with validation
      // and schema validation on, schema violations reach the handler's error method.
      reader.setFeature("http://xml.org/sax/features/namespaces", true);
      reader.setFeature("http://xml.org/sax/features/validation", true);
      reader.setFeature("http://apache.org/xml/features/validation/schema", true);
      // do not resolve external general entities
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    } catch (SAXNotRecognizedException ex) {
      // Each failure is only printed, so construction still completes.
      System.out.println("TxConfigReader(SAXNotRecognizedException):" + ex.getMessage());
    } catch (SAXNotSupportedException ex) {
      System.out.println("TxConfigReader(SAXNotSupportedException):" + ex.getMessage());
    } catch (Exception ex) {
      System.out.println("TxConfigReader:" + ex.toString());
    }
  }

  public TransactionInfo getTransactionInfo()
  {
    return tranInfo;
  }

  protected void setTransactionInfo(TransactionInfo tranInfo)
  {
    this.tranInfo = tranInfo;
  }

  /**
   * Valid only after a document has been parsed, since only the handler sets tranInfo.
   */
  public String getTransactionName()
  {
    assert tranInfo != null;
    return getTransactionInfo().getName();
  }

  public String getTransactionDesc()
  {
    assert tranInfo != null;
    return getTransactionInfo().getDescription();
  }

  /**
   * Returns an iterator over the live list; elems is null until a parse has started.
   */
  public Iterator getElementInfos()
  {
    assert elems != null;
    return elems.iterator();
  }

  protected void addElementInfo(ElementInfo elem)
  {
    assert elems != null;
    elems.add(elem);
  }

  /**
   * Linear scan in list order that returns the first entry whose name equals localName and whose
   * every attribute condition holds, or null. Example: entries item(type=A) then item with no
   * conditions; a tag item type=A hits the first, item type=B the second, so specific entries must
   * come before general ones of the same name.
   */
  public ElementInfo findElementInfo(String localName, Attributes attributes)
  {
    for (Iterator it = getElementInfos(); it.hasNext(); ) {
      ElementInfo elem = (ElementInfo) it.next();
      if (elem.isMatch(localName, attributes)) {
        return elem;
      }
    }
    return null;
  }

  /**
   * The factories copy named attributes from the opening tag, and an absent attribute becomes
   * null; the handler treats a null result from any factory as an error.
   */
  protected TransactionInfo createTransactionInfo(Attributes attributes)
  {
    return new TransactionInfo(attributes.getValue("name"), attributes.getValue("desc"));
  }

  protected ElementInfo createElementInfo(Attributes attributes)
  {
    return new ElementInfo(attributes.getValue("name"), attributes.getValue("desc"));
  }

  protected AttributeInfo createAttributeInfo(Attributes attributes)
  {
    return new AttributeInfo(attributes.getValue("name"), attributes.getValue("value"));
  }

  protected HandlerInfo createHandlerInfo(Attributes attributes)
  {
    return new HandlerInfo(attributes.getValue("id"), attributes.getValue("name"));
  }

  protected AccessorInfo createAccessorInfo(Attributes attributes)
  {
    return new AccessorInfo(attributes.getValue("id"));
  }

  /**
   * Resolves confName through the context to a file path; a missing entry or unopenable file
   * becomes an IllegalArgumentException carrying the IOException as cause. The file is closed in
   * finally whatever the parse outcome, and close errors are ignored.
   */
  public void setup(AppContext env, String confName) throws IllegalArgumentException
  {
    String fileName = (String)env.lookup(confName);
    if (fileName == null) {
      throw new IllegalArgumentException(confName + " not define");
    }
    FileInputStream is;
    try {
      is = new FileInputStream(fileName);
    } catch (IOException ex) {
      IllegalArgumentException e = new IllegalArgumentException(ex.getMessage());
      e.initCause(ex);
      throw e;
    }
    try {
      setup(env, is);
    } finally {
      try {
        is.close();
      } catch (IOException ex) {
      }
    }
  }

  /**
   * Reads the whole stream into memory in BUFF_SIZE chunks until end of stream, then parses the
   * bytes. The stream is not closed here; the caller keeps ownership, as the file-name overload
   * does.
   */
  public void setup(AppContext env, InputStream txStream)
  {
    try {
      ByteArrayOutputStream ba = new ByteArrayOutputStream();
      int len = 0;
      while ((len = txStream.read(ipBuff)) > 0) {
        ba.write(ipBuff, 0, len);
      }
      setup(env, ba.toByteArray());
      return;
    } catch (IOException ex) {
      IllegalArgumentException e = new IllegalArgumentException(ex.getMessage());
      e.initCause(ex);
      throw e;
    }
  }

  /**
   * Sets the handler as both content and error handler on each call, then parses. Parse,
   * validation, handler and I/O errors all surface as IllegalArgumentException with the original
   * cause, and env is not used. Because startDocument resets state, each call replaces earlier
   * results.
   */
  public void setup(AppContext env, byte[] bytes)
  {
    try {
      reader.setContentHandler(txHandler);
      reader.setErrorHandler(txHandler);
      reader.parse(new InputSource(new ByteArrayInputStream(bytes)));
      return;
    } catch (IOException ex) {
      IllegalArgumentException e = new IllegalArgumentException(ex.getMessage());
      e.initCause(ex);
      throw e;
    } catch (SAXException ex) {
      IllegalArgumentException e = new IllegalArgumentException(ex.getMessage());
      e.initCause(ex);
      throw e;
    }
  }

  /**
   * Called from the TxConfigReader constructor, so an override runs before a subclass's own field
   * initializers.
   */
  protected TxConfigHandler getInstance()
  {
    return new TxConfigHandler();
  }
  /**
   * Keeps at most one open instance of each tag kind in the cur fields. Opening a kind that is
   * already open, or closing one that is not, throws a SAXException, so tags of the same kind
   * cannot nest. Other tags fall through to DefaultHandler, which ignores them.
   */
  protected class TxConfigHandler extends DefaultHandler
  {
    ElementInfo curElem;
    AttributeInfo curAttr;
    HandlerInfo curHandler;
    AccessorInfo curAccs;

    public void startDocument()
      throws SAXException
    {
      // A fresh list and cleared cursors let the same reader parse again without state left over
      // from an earlier or failed parse.
      elems = new LinkedList();
      tranInfo = null;
      curElem = null;
      curAttr = null;
      curHandler = null;
      curAccs = null;
      super.startDocument();
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException
    {
      // transaction has no closing branch, so tranInfo stays set for the rest of the document and
      // a second transaction tag is rejected.
      if (localName.equals("transaction"))
      {
        if (tranInfo != null)
        {
          throw new SAXException("transaction シーケンスエラー");
        }
        // The catch only rethrows the same exception; the null check guards overridden factories
        // that return null.
        try
        {
          tranInfo = createTransactionInfo(attributes);
          if (tranInfo == null)
          {
            throw new SAXException("TransactionInfo 作成エラー(null)");
          }
        }
        catch(SAXException ex)
        {
          throw ex;
        }

      }
      else if (localName.equals("element"))
      {
        if (curElem != null)
        {
          throw new SAXException("element シーケンスエラー");
        }
        try
        {
          curElem = createElementInfo(attributes);
          if (curElem == null)
          {
            throw new SAXException("ElementInfo 作成エラー(null)");
          }
        }
        catch(SAXException ex)
        {
          throw ex;
        }

      }
      else if (localName.equals("attribute"))
      {
        if (curAttr != null)
        {
          throw new SAXException("attribute シーケンスエラー");
        }
        try
        {
          curAttr = createAttributeInfo(attributes);
          if (curAttr == null)
          {
            throw new SAXException("AttributeInfo 作成エラー(null)");
          }
        }
        catch(SAXException ex)
        {
          throw ex;
        }

      }
      else if (localName.equals("handler"))
      {
        if (curHandler != null)
        {
          throw new SAXException("handler シーケンスエラー");
        }
        try
        {
          curHandler = createHandlerInfo(attributes);
          if (curHandler == null)
          {
            throw new SAXException("HandlerInfo 作成エラー(null)");
          }
        }
        catch(SAXException ex)
        {
          throw ex;
        }

      }
      else if (localName.equals("accessor"))
      {
        if (curAccs != null)
        {
          throw new SAXException("accessor シーケンスエラー");
        }
        try
        {
          curAccs = createAccessorInfo(attributes);
          if (curAccs == null)
          {
            throw new SAXException("AccessorInfo 作成エラー(null)");
          }
        }
        catch(SAXException ex)
        {
          throw ex;
        }

      }
      else
      {
        super.startElement(uri, localName, qName, attributes);
      }
    }

    public void endElement(String uri, String localName, String qName)
      throws SAXException
    {
      // An element joins elems only when it closes, which fixes the list order that
      // findElementInfo scans.
      if (localName.equals("element"))
      {
        if (curElem == null)
        {
          throw new SAXException("element終了　シーケンスエラー");
        }
        addElementInfo(curElem);
        curElem = null;
      }
      else if (localName.equals("attribute"))
      {
        if (curAttr == null)
        {
          throw new SAXException("attribute終了　シーケンスエラー");
        }
        // With no element open, the attribute goes to the transaction's configuration, which needs
        // the transaction tag to have opened earlier.
        if (curElem == null)
        {
          getTransactionInfo().getConfigurationInfo().addAttributeInfo(curAttr);
        }
        else
        {
          curElem.getConfigurationInfo().addAttributeInfo(curAttr);
        }
        curAttr = null;
      }
      else if (localName.equals("handler"))
      {
        if (curHandler == null)
        {
          throw new SAXException("handler終了　シーケンスエラー");
        }
        // A configuration holds one handler, so a later handler tag for the same owner replaces
        // the earlier one, while attributes and accessors accumulate.
        if (curElem == null)
        {
          getTransactionInfo().getConfigurationInfo().setHandlerInfo(curHandler);
        }
        else
        {
          curElem.getConfigurationInfo().setHandlerInfo(curHandler);
        }
        curHandler = null;
      }
      else if (localName.equals("accessor"))
      {
        if (curAccs == null)
        {
          throw new SAXException("accessor終了　シーケンスエラー");
        }
        if (curElem == null)
        {
          getTransactionInfo().getConfigurationInfo().addAccessorInfo(curAccs);
        }
        else
        {
          curElem.getConfigurationInfo().addAccessorInfo(curAccs);
        }
        curAccs = null;
      }
      else
      {
        super.endElement(uri, localName, qName);
      }
    }

    public void error(SAXParseException ex)
      throws SAXException
    {
      StringBuffer sb = new StringBuffer(200);
      sb.append("[error ");
      sb.append(Integer.toString(ex.getLineNumber()));
      sb.append(":");
      sb.append(Integer.toString(ex.getColumnNumber()));
      sb.append("] ");
      sb.append(ex.getMessage());
      throw new SAXException(sb.toString());
    }
  }

  /**
   * Transaction name and description plus the configuration declared directly under the
   * transaction; the three getters at the end delegate to it.
   */
  public class TransactionInfo
  {
    String name;
    String desc;
    ConfigurationInfo config = null;

    protected TransactionInfo()
    {
      name = null;
      desc = "";
      config = new ConfigurationInfo();
    }

    protected TransactionInfo(String name, String desc)
    {
      setName(name);
      setDescription(desc);
      config = new ConfigurationInfo();
    }

    public String getName()
    {
      return name;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public String getDescription()
    {
      return desc;
    }

    public void setDescription(String desc)
    {
      this.desc = desc;
    }

    public ConfigurationInfo getConfigurationInfo()
    {
      return config;
    }

    public Iterator getAttributeInfos()
    {
      return config.getAttributeInfos();
    }

    public HandlerInfo getHandlerInfo()
    {
      return config.getHandlerInfo();
    }

    public Iterator getAccessorInfos()
    {
      return config.getAccessorInfos();
    }

  }

  /**
   * One configured element: a tag name and description plus its own ConfigurationInfo of match
   * conditions, handler and accessors.
   */
  public class ElementInfo
  {
    String name;
    String desc;
    ConfigurationInfo config;

    protected ElementInfo()
    {
      name = null;
      desc = "";
      config = new ConfigurationInfo();
    }

    protected ElementInfo(String name, String desc)
    {
      this.name = name;
      this.desc = desc;
      config = new ConfigurationInfo();
    }

    public String getName()
    {
      return name;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public String getDescription()
    {
      return desc;
    }

    public void setDescription(String desc)
    {
      this.desc = desc;
    }

    public ConfigurationInfo getConfigurationInfo()
    {
      return config;
    }

    public Iterator getAttributeInfos()
    {
      return config.getAttributeInfos();
    }

    public HandlerInfo getHandlerInfo()
    {
      return config.getHandlerInfo();
    }

    public Iterator getAccessorInfos()
    {
      return config.getAccessorInfos();
    }

    /**
     * The name comparison is exact and case-sensitive; only on a name match are the attribute
     * conditions checked.
     */
    public boolean isMatch(String localName, Attributes attributes)
    {
      assert name != null && localName != null;
      if (localName.equals(name)) {
        return config.isMatch(attributes);
      }
      return false;
    }

  }

  /**
   * Ordered attribute conditions, a single handler and ordered accessors shared by transaction and
   * element entries.
   */
  public class ConfigurationInfo
  {
    LinkedList attrs = new LinkedList();
    HandlerInfo handler = null;
    LinkedList accessors = new LinkedList();

    public ConfigurationInfo()
    {
    }

    public Iterator getAttributeInfos()
    {
      return attrs.iterator();
    }

    public void addAttributeInfo(AttributeInfo attr)
    {
      attrs.add(attr);
    }

    public HandlerInfo getHandlerInfo()
    {
      return handler;
    }

    public void setHandlerInfo(HandlerInfo handler)
    {
      this.handler = handler;
    }

    public Iterator getAccessorInfos()
    {
      return accessors.iterator();
    }

    public void addAccessorInfo(AccessorInfo ac)
    {
      accessors.add(ac);
    }

    /**
     * Every condition must hold; an empty list matches any attributes, so an element with no
     * attribute children matches every tag of its name.
     */
    public boolean isMatch(Attributes attributes)
    {
      for (Iterator it = getAttributeInfos(); it.hasNext(); ) {
        boolean match = ((AttributeInfo) it.next()).isMatch(attributes);
        if (!match) {
          return false;
        }
      }
      return true;
    }

  }

  public class AttributeInfo
  {
    String name;
    String value;

    protected AttributeInfo()
    {
      name = null;
      value = null;
    }

    protected AttributeInfo(String name, String value)
    {
      setName(name);
      setValue(value);
    }

    public String getName()
    {
      return name;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public String getValue()
    {
      return value;
    }

    public void setValue(String value)
    {
      this.value = value;
    }

    /**
     * A missing incoming attribute never matches, otherwise the values must be equal strings; a
     * condition whose configured value is null matches nothing.
     */
    public boolean isMatch(Attributes attributes)
    {
      String val = attributes.getValue(name);
      if (val != null) {
        return val.equals(value);
      }
      return false;
    }

  }

  /**
   * Handler reference read from the id and name attributes of a handler tag.
   */
  public class HandlerInfo
  {
    String id;
    String name;

    protected HandlerInfo()
    {
      id = null;
      name = null;
    }

    protected HandlerInfo(String id, String name)
    {
      setID(id);
      setName(name);
    }

    public String getID()
    {
      return id;
    }

    public void setID(String id)
    {
      this.id = id;
    }

    public String getName()
    {
      return name;
    }

    public void setName(String name)
    {
      this.name = name;
    }

  }

  /**
   * Accessor reference read from the id attribute of an accessor tag.
   */
  public class AccessorInfo
  {
    private String id;

    protected AccessorInfo()
    {
      id = null;
    }

    protected AccessorInfo(String id)
    {
      this.id = id;
    }

    public String getID()
    {
      return id;
    }

    public void setID(String id)
    {
      this.id = id;
    }

  }

}
