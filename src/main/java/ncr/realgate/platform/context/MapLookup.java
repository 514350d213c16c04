/*
 * Resolves resource names first from a caller-supplied map and then from JVM system properties, so
 * a name missing from the map can still be given on the command line.
 */
package ncr.realgate.platform.context;

import java.util.Map;

import javax.naming.NamingException;

public class MapLookup implements ResourceLookup {
    private Map contextMap;

    public MapLookup(Map map) {
        contextMap = map;
    }

    /**
     * Returns the map value for name.toString(), else the system property of that name, else null.
     * The NamingException thrown on a miss is caught here and becomes the null return; a null name
     * throws NullPointerException.
     */
    public Object lookup(CharSequence name) {
        if (name == null) {
            throw new NullPointerException("lookup name must not be null");
        }
        try {
            // Locks on the map object itself, so other code synchronizing on the same map waits
            // while both lookups run.
            synchronized(contextMap) {
                Object obj = contextMap.get(name.toString());
                if (obj != null) {
                    return obj;
                }
                obj = System.getProperty(name.toString());
                if (obj == null) {
                    throw new NamingException("lookup for "+name+" is null");
                }
                return obj;
            }
        } catch (NamingException e) {
            return null;
        }
    }

    /**
     * Returns the same object, so every instance it hands out shares one map.
     */
    public ResourceLookup newInstance() {
        return this;
    }

}
