/*
 * Holds the string keys and defaults shared by the servlet classes: attribute and lookup names,
 * key suffixes appended to servlet names, debug settings, and default paths and content type.
 */
package ncr.realgate.servlet;

public final class Constants
{
    private Constants() {}
    
    public static final String SYSINFO_KEY = "realgate/SystemInfo";
    public static final String APPMANAGER_KEY = "/ApplicationManager";
    /**
     * ConnectionPooledServlet looks this name up and accepts either a ConnectionPoolDataSource or
     * a plain DataSource under it.
     */
    public static final String POOLDSRC_KEY  = "jdbc/Oracle";
    public static final String DATASRC_KEY  = "jdbc/Source";
    
    public static final String SNAP_KEY = "snapPath";
    public static final String TRACE_KEY = "tracePath";
    public static final String IOW_KEY = "iowPath";
    public static final String STOREINFO_KEY = "realgate.storeInfo";
    
    public static final String SPM_KEY = ".spm";
    public static final String SUMMARY_SPM_NAME = "SpmSummaryInfo";
    public static final String SPMINFO_KEY = ".spmInfo";
    public static final String DEBUGLEVEL_KEY = ".debugLevel";
    public static final String DBGINFO_KEY = ".debugInfo";
    public static final String DEBUG_TRACE = "Capture";

    /**
     * Read once at class load; falls back to "/var/tmp" only when java.io.tmpdir is unset.
     */
    public static final String DEF_PATH = System.getProperty("java.io.tmpdir","/var/tmp");
    public static final String DEF_CONTENTTYPE = "text/html; charset=Windows-31J";
    
    public static final String RECOVERABLE_MSG_KEY="/RecoverableMsgs";
    public static final String RECOVERABLE_EXCEP_KEY="/RecoverableExceps";
    
}
