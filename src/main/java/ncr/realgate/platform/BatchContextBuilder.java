/*
 * Builds BatchContext objects for batch applications from settings keyed by the application name,
 * read either from system properties or from the user Preferences tree. newInstance picks the
 * property-backed builder when both user and password properties are set, falls back to the
 * preferences-backed one when the app node has a "context" child, and otherwise returns null.
 * newContext then makes a BaseContext (snap, trace, shared IoWriter), creates the configured
 * BatchContext class by reflection, and attaches a JDBC connection, system info and store info in
 * that order, closing any connection already opened and returning null when a step fails. The
 * IoWriter, driver registration, credentials, system info and store info are cached on the builder
 * across calls, initNew drops the two info caches, and each successful call bumps instance so
 * later snap and trace files get numbered names.
 */
package ncr.realgate.platform;

import java.io.File;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import ncr.realgate.platform.sinfo.StoreInfoFactory;
import ncr.realgate.platform.sinfo.SystemInfoImpl;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

public abstract class BatchContextBuilder {

  /**
   * Suffix appended to the application name to form a property key, so app "stock" reads
   * "stock.debug".
   */
  public static final String PROP_DEBUG = ".debug";

  /**
   * Suffix for the business date key, e.g. "stock.today"; its value must be yyyyMMdd.
   */
  public static final String PROP_BUSINESSDATE = ".today";

  /**
   * JDBC URL used when neither the "<app>.jdbc" property nor the "jdbc" preference is set.
   */
  static final String DEFAULT_CONNECTION_STRING =
      "jdbc:oracle:thin:@(description=(address=(host=ORA_TEST)(protocol=tcp)(port=1521))(connect_data=(service_name=NCR)))";

  protected String appName;

  /**
   * Count of contexts built successfully; once above zero, snap and trace names get it as a
   * suffix.
   */
  protected int instance;

  /**
   * Refreshed at the start of newContext; a BaseContext opens a file trace only when this is above
   * zero.
   */
  protected int debugLevel;

  /**
   * Created by the first BaseContext and reused by every later one, so all contexts of one builder
   * log to the same writer.
   */
  protected IoWriter ioWriter;

  /**
   * Set only after the driver registers; from then on connections reuse the cached userName,
   * password and connString.
   */
  protected boolean driverRegistered;

  protected String userName,  password;

  protected String connString;

  /**
   * Shared by every context from this builder until initNew clears it.
   */
  protected SystemInfo sysInfo;

  /**
   * Set up once against the first successful context and handed to later ones as is; cleared by
   * initNew or after a failed setup.
   */
  protected StoreInfo storeInfo;

  protected String contextName;

  public static BatchContextBuilder newInstance(String appName) {
    BatchContextBuilder bc = new BatchContextBuilderImpl(appName);
    // Without both credentials as system properties, the preferences builder is used only if
    // "<app>/context" exists; otherwise the result is null.
    if (bc.getUserName() == null || bc.getPassword() == null) {
      bc = null;
      Preferences pref = Preferences.userRoot();
      try {
        if (pref.nodeExists(appName) && pref.node(appName).nodeExists("context")) {
          bc = new BatchContextBuilderByPrefs(appName);
        }
      }
      catch (BackingStoreException bse) {
      }
    }
    // Neither constructor stores appName, and every getter builds its keys from this field, so it
    // must be set before use.
    if (bc != null) bc.setAppName(appName);
    return bc;
  }

  /**
   * Forces the next newContext to create SystemInfo and StoreInfo again.
   */
  public void initNew() {
    sysInfo = null;
    storeInfo = null;
  }

  /**
   * Each call gives a fresh Snap and Trace but the shared IoWriter.
   */
  public BaseContext getBaseContext() {
    return this.new BaseContext();
  }

  public BatchContext newContext() {
    // Read before creating the BaseContext, whose constructor decides on a file trace from this
    // value.
    debugLevel = getDebugLevel();
    BaseContext base = this.new BaseContext();
    String s = getContextName();
    BatchContext bc = null;
    try {
      // The configured class must declare a constructor taking (int, Snap, Trace, IoWriter).
      Constructor c = Class.forName(s).getDeclaredConstructor(
          new Class[]{
          Integer.TYPE,
          Snap.class,
          Trace.class,
          IoWriter.class
      });
      bc = (BatchContext) c.newInstance(
          new Object[]{
          new Integer(debugLevel),
          base.snap,
          base.trace,
          ioWriter
      });
    } catch (Exception e) {
      // Reflection failures return null before any connection is opened, so nothing needs closing.
      ioWriter.write(
          ' ',
          "BCBUILDR",
          "00",
          "BatchContext作成エラー",
          new Snap.SnapInfo[] {
              base.snap.write("例外情報",e)
      });
      return null;
    }
    Connection conn = base.getConnection();
    // getConnection has already logged the cause.
    if (conn == null) return null;
    bc.setConnection(conn);
    SystemInfo si = base.getSystemInfo();
    // The connection would be orphaned otherwise, since no context is returned.
    if (si == null) {
      closeConnection(conn);
      return null;
    }
    bc.setSystemInfo(si);
    // Store info is only built on the first call after creation or initNew; later calls skip
    // straight to setStoreInfo.
    if (storeInfo == null) {
      // getStoreInfo assigns the storeInfo field itself, so the return value is ignored and the
      // field is checked instead.
      base.getStoreInfo();
      if (storeInfo == null) {
        ioWriter.write(
            ' ',
            "BCBUILDR",
            "05",
            "店舗情報作成エラー:" + appName);
        closeConnection(conn);
        return null;
      }
      Calendar today;
      s = getToday();
      if (s != null) {
        // business date is given as yyyyMMdd
        try {
          // The month is 0-based in Calendar, so "03" becomes 2. A string shorter than 8
          // characters, one with non-digits or an out-of-range date lands in the catch block below.
          today = new GregorianCalendar(Integer.parseInt(s.substring(0, 4)),
                                        Integer.parseInt(s.substring(4, 6)) - 1,
                                        Integer.parseInt(s.substring(6, 8)));
          // With leniency off, getTime validates the fields and throws for a date such as 20230230
          // instead of rolling it into March; leniency is restored afterwards.
          today.setLenient(false);
          today.getTime();
          today.setLenient(true);
        }
        catch (Exception e) {
          ioWriter.write(
              ' ',
              "BCBUILDR",
              "04",
              "日付設定エラー",
              new Snap.SnapInfo[] {
              base.snap.write("例外情報",e)
          });
          closeConnection(conn);
          return null;
        }
      }
      else {
        // No business date given: use today at midnight in the default time zone.
        today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY,0);
        today.set(Calendar.MINUTE,0);
        today.set(Calendar.SECOND,0);
        today.set(Calendar.MILLISECOND,0);
      }
      try {
        // The context passed in already holds its connection and system info, so setup can use
        // both.
        storeInfo.setup(bc,today);
      }
      catch (Exception e) {
        ioWriter.write(
              ' ',
              "BCBUILDR",
              "05",
              "店舗情報作成エラー",
              new Snap.SnapInfo[] {
              base.snap.write("例外情報",e)
          });
        // Cleared so the next newContext retries creation rather than reusing a half-set-up
        // object.
        storeInfo = null;
        closeConnection(conn);
        return null;
      }
    }
    bc.setStoreInfo(storeInfo);
    // Only successful builds count toward the file-name suffix.
    instance++;
    return bc;
  }

  /**
   * Each subclass answers these from its own source: system properties or the preferences
   * "context" node.
   */
  public abstract int getDebugLevel();

  public abstract String getSnapPath();

  public abstract String getAIW();

  public abstract String getIoWPath();

  public abstract String getTracePath();

  public abstract String getDriverName();

  public abstract String getUserName();

  public abstract String getPassword();

  public abstract String getConnectionString();

  public abstract String getSystemInfoName();

  /**
   * Returns yyyyMMdd, or null to use the current date.
   */
  public abstract String getToday();

  public abstract String getContextName();

  public void setAppName(String newAppName) {
    appName = newAppName;
  }

  public String getAppName() {
    return appName;
  }

  /**
   * Unlike newInstance, the app node must already exist (else IllegalArgumentException) and no
   * default store info nodes are written.
   */
  public static BatchContextBuilder getPrefs(String name) throws BackingStoreException {
    BatchContextBuilderByPrefs bbp = new BatchContextBuilderByPrefs(name,true);
    bbp.setAppName(name);
    return bbp;
  }

  /**
   * Close failures are ignored, since the caller is already returning null.
   */
  private static void closeConnection(Connection conn) {
    try {
      conn.close();
    }
    catch (Exception e) {
    }
  }

  /**
   * Reads every setting from system properties named "<appName>.<key>", with defaults for all but
   * the credentials and business date.
   */
  private static class BatchContextBuilderImpl
      extends BatchContextBuilder {
    /**
     * Credentials are captured once at construction; later property changes are not seen.
     */
    private String userName,passWord;

    private BatchContextBuilderImpl(String appName) {
      userName = System.getProperty(appName + ".user");
      passWord = System.getProperty(appName + ".password");
      // When credentials are present and "<app>.storeInfo" is unset, the default store info and
      // calendar class properties are installed.
      if ((userName != null) && (passWord != null)) {
        String sinfoKey = appName + ".storeInfo";
        String klass = System.getProperty(sinfoKey);
        if (klass == null) {
          System.setProperty(sinfoKey + ".class",
                             "ncr.realgate.platform.sinfo.StoreInfoImpl");
          System.setProperty(sinfoKey + ".CAL.class",
                             "ncr.realgate.platform.sinfo.CalendarTable");
          System.setProperty(sinfoKey + ".CAL.itemClass",
                             "ncr.realgate.platform.sinfo.CalendarItem");
        }
      }
    }

    public int getDebugLevel() {
      // A non-numeric value throws NumberFormatException out of newContext.
      return Integer.parseInt(System.getProperty(appName + PROP_DEBUG,"0"));
    }

    public String getSnapPath() {
      return System.getProperty(appName + ".snapPath","/var/tmp");
    }

    public String getAIW() {
      return System.getProperty(appName + ".serverID","A010");
    }

    public String getIoWPath() {
      return System.getProperty(appName + ".iowPath","/var/tmp");
    }

    public String getTracePath() {
      return System.getProperty(appName + ".tracePath","/var/tmp");
    }

    public String getDriverName() {
      return System.getProperty(appName + ".driver","oracle.jdbc.OracleDriver");
    }

    public String getUserName() {
      return userName;
    }

    public String getPassword() {
      return passWord;
    }

    public String getConnectionString() {
      return System.getProperty(appName + ".jdbc",BatchContextBuilder.DEFAULT_CONNECTION_STRING);
    }

    public String getSystemInfoName() {
      return System.getProperty(appName + ".systemInfo","ncr.realgate.platform.sinfo.SystemInfoImpl");
    }

    public String getContextName() {
      return System.getProperty(appName + ".batchContext","ncr.realgate.platform.BatchContext");
    }

    public String getToday() {
      // Null means newContext uses the current date.
      return System.getProperty(appName + PROP_BUSINESSDATE,null);
    }
  }
  
  /**
   * Reads settings from the "context" child of the application's user preferences node.
   */
  private static class BatchContextBuilderByPrefs
      extends BatchContextBuilder {

    /**
     * The "context" node that every getter reads.
     */
    private Preferences pref;

    /**
     * With nostoreinfo true the app node must already exist and no store info defaults are
     * written.
     */
    private BatchContextBuilderByPrefs(String appName, boolean nostoreinfo) throws BackingStoreException {
      Preferences appRoot = getAppRoot(appName,!nostoreinfo);
      if (!nostoreinfo) initStoreInfo(appRoot);
    }
    
    /**
     * Creates the app node if missing and writes store info defaults.
     */
    private BatchContextBuilderByPrefs(String appName) throws BackingStoreException {
      Preferences appRoot = getAppRoot(appName,true);
      initStoreInfo(appRoot);
    }
      
    /**
     * Defaults are written only when no "storeInfo" node exists, so existing settings are kept.
     */
    private void initStoreInfo(Preferences appRoot) throws BackingStoreException {
      if (!appRoot.nodeExists("storeInfo")) {
        Preferences p = appRoot.node("storeInfo");
        p.put("class","ncr.realgate.platform.sinfo.StoreInfoImpl");
        p = p.node("CAL");
        p.put("class","ncr.realgate.platform.sinfo.CalendarTable");
        p.put("itemClass","ncr.realgate.platform.sinfo.CalendarItem");
      }
    }

    /**
     * force false requires the app node to exist; a null name uses the user root itself as the app
     * node.
     */
    private Preferences getAppRoot(String appName,boolean force) throws BackingStoreException {
      if (!force && !Preferences.userRoot().nodeExists(appName)) {
        throw new IllegalArgumentException(appName + " is not found");
      }
      Preferences appRoot;
      if (appName != null) {
        appRoot = Preferences.userRoot().node(appName);
        pref = appRoot.node("context");
      } else {
        appRoot = Preferences.userRoot();
        pref = appRoot.node("context");
      }
      return appRoot;
    }
    
    public int getDebugLevel() {
      // A system property overrides the preference; a non-numeric property value gives 0.
      String dbg = System.getProperty(appName + PROP_DEBUG,null);
      if (dbg == null) return pref.getInt("debug",0);
      try {
        return Integer.parseInt(dbg);
      }
      catch (NumberFormatException e) {
        return 0;
      }
    }
    public String getSnapPath() {
      return pref.get("snapPath","/var/tmp");
    }
    public String getAIW() {
      return pref.get("serverID","A010");
    }
    public String getIoWPath() {
      return pref.get("iowPath","/var/tmp");
    }
    public String getTracePath() {
      return pref.get("tracePath","/var/tmp");
    }
    public String getDriverName() {
      return pref.get("driver","oracle.jdbc.OracleDriver");
    }

    public String getUserName() {
      return pref.get("user","eu_apl");
    }
        
    public String getPassword() {
      return pref.get("password","<password>");
    }
        
    public String getConnectionString() {
      return pref.get("jdbc",BatchContextBuilder.DEFAULT_CONNECTION_STRING);
    }
    public String getSystemInfoName() {
      return pref.get("systemInfo","ncr.realgate.platform.sinfo.SystemInfoImpl");
    }
    public String getContextName() {
      return pref.get("batchContext","ncr.realgate.platform.BatchContext");
    }
    public String getToday() {
      // The "today" preference wins, then the "<app>.today" property, then null.
      return pref.get("today",System.getProperty(appName + ".today"));
    }
  }

  /**
   * Per-context logging set: its own Snap and Trace plus the builder's shared IoWriter.
   */
  public class BaseContext {
    Snap snap;

    Trace trace;

    /**
     * Server ID from getAIW, also given to the IoWriter and to SystemInfoImpl.
     */
    String aiw;

    BaseContext() {
      String s = getSnapPath();
      // Later contexts get numbered snap names; a name over 12 characters is cut to 10 first, so
      // "nightlyStockSync" with instance 3 becomes "nightlySto3", while 11 or 12 character names
      // are kept whole.
      if (instance > 0) {
        StringBuffer sb = new StringBuffer(appName);
        if (sb.length() > 12) sb.setLength(10);
        sb.append(instance);
        snap = new Snap(s, sb);
      }
      else {
        snap = new Snap(s,appName);
      }
      aiw = getAIW();
      // Only the first BaseContext of a builder creates the writer.
      if (ioWriter == null) {
        s = getIoWPath();
        ioWriter = new IoWriter(s,aiw);
      }
      // With debugging on, the trace file is "<tracePath>/<app>" or "<tracePath>/<app><instance>".
      if (debugLevel > 0) {
        s = getTracePath();
        if (instance > 0) {
          trace = new Trace(s + File.separatorChar + appName + instance);
        }
        else {
          trace = new Trace(s + File.separatorChar + appName);
        }
      }
      else {
        trace = new Trace();
      }

    }

    public Snap getSnap() {
      return this.snap;
    }

    public Trace getTrace() {
      return this.trace;
    }

    public IoWriter getIoWriter() {
      return ioWriter;
    }

    /**
     * Each call opens a new connection, which the caller owns and must close.
     */
    public Connection getConnection() {
      // Driver registration and credential reads happen once per builder.
      if (!driverRegistered) {
        String s = getDriverName();
        try {
          DriverManager.registerDriver(
              (Driver)Class.forName(s).newInstance());
        }
        catch (Exception e) {
          ioWriter.write(
              ' ',
              "BCBUILDR",
              "01",
              "JDBCドライバー登録エラー",
              new Snap.SnapInfo[] {
              snap.write("例外情報",e)
          });
          // Returning before driverRegistered is set means the next call retries registration.
          return null;
        }
        userName = getUserName();
        password = getPassword();
        connString = getConnectionString();
        driverRegistered = true;
      }
      try {
        Properties prop = new Properties();
        prop.setProperty("user",userName);
        prop.setProperty("password",password);
        prop.setProperty("TCP.NODELAY","YES");
        return DriverManager.getConnection(connString, prop);
      }
      catch (Exception e) {
        ioWriter.write(
            ' ',
            "BCBUILDR",
            "02",
            "JDBC接続エラー",
            new Snap.SnapInfo[] {
            snap.write("例外情報",e)
        });
        return null;
      }
    }

    /**
     * Created once by its no-argument constructor and shared by all contexts.
     */
    public SystemInfo getSystemInfo() {
      if (sysInfo == null) {
        String s = getSystemInfoName();
        try {
          sysInfo = (SystemInfo)Class.forName(s).newInstance();
        }
        catch (Exception e) {
          ioWriter.write(
              ' ',
              "BCBUILDR",
              "03",
              "システム情報エラー",
              new Snap.SnapInfo[] {
              snap.write("例外情報",e)
          });
          return null;
        }
        // Another SystemInfo implementation configured here gives its server ID itself.
        if (sysInfo instanceof SystemInfoImpl) ( (SystemInfoImpl)sysInfo).setServerID(aiw);
      }
      return sysInfo;
    }

    /**
     * Built by StoreInfoFactory from the app name; newContext still has to call setup on it.
     */
    public StoreInfo getStoreInfo() {
      if (storeInfo == null) {
        try {
          storeInfo = StoreInfoFactory.createInstance(appName);
          return storeInfo;
        }
        catch (Exception e) {
          // A failure leaves the field null so newContext reports it and a later call retries.
          ioWriter.write(
              'L',
              "BCBUILDR",
              "05",
              "店舗情報作成エラー",
              new Snap.SnapInfo[] {
              snap.write("例外情報",e)
          });
          return null;
        }
      }
      return storeInfo;
    }
  }

}
