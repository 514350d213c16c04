package ncr.realgate.platform.tool.real;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.sql.DataSource;

import ncr.realgate.platform.BatchContextBuilder;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.SystemInfo;
import ncr.realgate.platform.context.DataSourceResourceManagerImpl;
import ncr.realgate.platform.context.ResourceManager;
import ncr.realgate.platform.sinfo.StoreInfoFactory;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.MultiSnap;
import ncr.realgate.util.MultiTrace;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

/**
 * Builds the variables of a batch context from the Preferences node "&lt;name&gt;/context" that
 * tools.batch.BatchPreferences writes (serverID, jdbc, user, password, iowPath, snapPath,
 * tracePath; optional debug, driver, systemInfo), read through BatchContextBuilder#getPrefs:
 * the IoWriter, the Snap, the Trace (a file "&lt;tracePath&gt;/&lt;name&gt;" when the debug level
 * is above 0), the SystemInfo, the StoreInfo when one is configured for the name (as
 * StoreInfoFactory reads it), and a resource manager over the JDBC settings. A multi-threaded
 * context gets a MultiSnap and a MultiTrace. Each variable is registered for injection under its
 * interface; all but the resource manager are shared by the copies of a context.
 */
public class PrefsNodeBuilder implements NodeContainer {
    List variables = new ArrayList();
    List applications = new ArrayList();

    PrefsNodeBuilder() {
    }

    public List variables() {
        return variables;
    }

    /**
     * Always empty: the applications come from the caller.
     */
    public List applications() {
        return applications;
    }

    /**
     * @exception IllegalArgumentException when the Preferences node of name does not exist
     */
    public static PrefsNodeBuilder newInstance(String name, final boolean mt)
            throws BackingStoreException {
        // not "name", which the nodes below would read as their own field
        final String appName = name;
        final BatchContextBuilder prefs = BatchContextBuilder.getPrefs(name);
        prefs.setAppName(name);
        final BatchContextBuilder.BaseContext base = prefs.getBaseContext();
        PrefsNodeBuilder b = new PrefsNodeBuilder();
        b.add(new UsingNode(null, IoWriter.class, IoWriter.class, null, true, null, null, null) {
            Object createNew(Map map) {
                return base.getIoWriter();
            }
        });
        b.add(new UsingNode(null, Snap.class, Snap.class, null, true, null, null, null) {
            Object createNew(Map map) {
                return mt ? new MultiSnap(prefs.getSnapPath(), appName) : base.getSnap();
            }
        });
        b.add(new UsingNode(null, Trace.class, Trace.class, null, true, null, null, null) {
            Object createNew(Map map) {
                String path = prefs.getTracePath() + File.separatorChar + appName;
                if (prefs.getDebugLevel() > 0) return mt ? new MultiTrace(path) : new Trace(path);
                return mt ? new MultiTrace() : new Trace();
            }
        });
        b.add(new UsingNode(null, SystemInfo.class, SystemInfo.class, null, true, null, null, null) {
            Object createNew(Map map) {
                return base.getSystemInfo();
            }
        });
        Preferences sinfo = StoreInfoFactory.getStoreInfoNode(name);
        if (System.getProperty(name + ".storeInfo.class") != null
                || (sinfo != null && sinfo.nodeExists("storeInfo"))) {
            b.add(new UsingNode(null, StoreInfo.class, StoreInfo.class, null, true, null, null, null) {
                Object createNew(Map map) {
                    return base.getStoreInfo();
                }
            });
        }
        // one per context: it holds the context's connection
        b.add(new UsingNode(null, ResourceManager.class, DataSourceResourceManagerImpl.class, null, false, null, null, null) {
            Object createNew(Map map) {
                DataSourceResourceManagerImpl rm = new DataSourceResourceManagerImpl();
                rm.setDataSource(new BaseDataSource(base));
                // its IoWriter and Snap
                DIHelper.set(rm, map);
                return rm;
            }
        });
        return b;
    }

    void add(UsingNode n) {
        n.setDescription("prefs:" + n.interfaceClass.getName());
        variables.add(n);
    }

    /**
     * Connections through the driver, URL, user and password of the preferences
     * (BatchContextBuilder.BaseContext#getConnection, which logs a failure to the IoWriter).
     */
    static class BaseDataSource implements DataSource {
        BatchContextBuilder.BaseContext base;

        BaseDataSource(BatchContextBuilder.BaseContext initBase) {
            base = initBase;
        }

        public Connection getConnection() throws SQLException {
            Connection c = base.getConnection();
            if (c == null) throw new SQLException("no connection, see the IOW log");
            return c;
        }

        /**
         * The user and password come from the preferences.
         */
        public Connection getConnection(String user, String password) throws SQLException {
            return getConnection();
        }

        public PrintWriter getLogWriter() {
            return null;
        }

        public void setLogWriter(PrintWriter out) {
        }

        public void setLoginTimeout(int seconds) {
        }

        public int getLoginTimeout() {
            return 0;
        }

        public Logger getParentLogger() throws SQLFeatureNotSupportedException {
            throw new SQLFeatureNotSupportedException();
        }

        public Object unwrap(Class iface) throws SQLException {
            throw new SQLException("not a wrapper");
        }

        public boolean isWrapperFor(Class iface) {
            return false;
        }
    }
}
