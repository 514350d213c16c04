package ncr.realgate.platform.tool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import ncr.realgate.platform.context.ResourceManager;
import ncr.realgate.platform.tool.real.DIHelper;

/**
 * Utility for controlling connection.
 */
public class ContextConnectionUtil {

    /**
     * Setup connection in the context.
     * <p>
     * Get resource manager from context, request prepared connection from it.
     * 
     * @param cm
     *            context manager
     * @return true if connection set, false on error.
     */
    public static boolean setup(ContextManager cm) {
        // Asserts run only when assertions are enabled. Otherwise a null cm fails on the next
        // line.
        assert cm != null && cm.env != null;

        Map env = cm.env;

        ResourceManager rm = (ResourceManager) env.get("$RESOURCEMANAGER");
        // Without a resource manager, nothing is added to the context.
        if (rm == null) {
            return false;
        }

        try {
            rm.prepareConnection();
        } catch (SQLException e) {
            // On failure the context is left without a connection.
            cm.log("Connection preparation error", e);
            return false;
        }

        Connection c = rm.getConnection();
        // The Connection class is looked up once and cached. The connection is registered by type
        // through DIHelper and also under "$CONNECTION".
        DIHelper.putObject(connectionClass == null ? (connectionClass = lookupClass("java.sql.Connection"))
                : connectionClass, c, env);
        env.put("$CONNECTION", c);

        return true;
    }

    /**
     * Release connection from the resource manager.
     * <p>
     * Release connection from resource manager and removes connection from the
     * context.
     * 
     * @param cm
     *            context
     * @param commitable
     *            passed to the resource manager when closing the connection
     */
    public static void release(ContextManager cm, boolean commitable) {
        assert cm != null && cm.env != null;

        Map env = cm.env;
        ResourceManager rm = (ResourceManager) env.get("$RESOURCEMANAGER");
        if (rm != null) {
            rm.closeConnection(commitable);
        }
        // Removed even when no resource manager is present. The DIHelper entry is not removed
        // here.
        env.remove("$CONNECTION");
    }

    /**
     * private constructor to prevent instances
     */
    private ContextConnectionUtil() {
    };

    static Class lookupClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an Error, keeping the original exception as its
            // cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class contextConnectionUtilClass;

    static Class connectionClass;

}
