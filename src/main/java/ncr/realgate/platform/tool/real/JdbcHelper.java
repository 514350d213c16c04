/*
 * Keeps a ResourceManager in the shared map and uses it to install or release the SpmInfo
 * registered under a name. initialize must put the manager in place first. install and uninstall
 * then find the SPM map under "$SPM" and pass the named entry to the manager.
 */
package ncr.realgate.platform.tool.real;

import java.util.Map;

import ncr.realgate.platform.SpmInfo;
import ncr.realgate.platform.context.ResourceManager;

public class JdbcHelper {
    public static final String RESOURCEMANAGER_KEY = "$RESOURCEMANAGER";

    /**
     * Only static methods are used, so the class is never instantiated.
     */
    private JdbcHelper() {
    }

    public static void initialize(Map map, ResourceManager manager) {
	assert(map != null);
	map.put(RESOURCEMANAGER_KEY, manager);
    }

    public static ResourceManager getManager(Map map) {
	assert(map != null);
	return (ResourceManager) map.get(RESOURCEMANAGER_KEY);
    }

    public static void install(String name, Map map) {
	assert(map != null);
	// A missing name, manager or SPM map makes install return without doing anything, and no error
	// is raised.
	if (name == null) return;
	ResourceManager manager = (ResourceManager) map.get(RESOURCEMANAGER_KEY);
	if (manager == null) return;
	Map spmMap = (Map) map.get("$SPM");
	if (spmMap == null) return;
	// A name that is missing from the SPM map passes null to setSpmInfo.
	manager.setSpmInfo ((SpmInfo) spmMap.get(name));
    }

    public static void uninstall(String name, Map map) {
	assert(map != null);
	if (name == null) return;
	ResourceManager manager = (ResourceManager) map.get(RESOURCEMANAGER_KEY);
	if (manager == null) return;
	Map spmMap = (Map) map.get("$SPM");
	if (spmMap == null) return;
	// This mirrors install, so each install is expected to be matched by an uninstall with the
	// same name and map.
	manager.releaseSpmInfo ((SpmInfo) spmMap.get(name));
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
