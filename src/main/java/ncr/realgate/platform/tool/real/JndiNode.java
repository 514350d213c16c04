/*
 * Resolves a resource in JNDI relative to java:comp/env and shares it through the execution map.
 * newInstance checks the parameters and picks a constructor. execute does a fresh lookup on each
 * call and hands the result to saveForDI. saveForDI publishes it by interface through DIHelper and
 * by name in the map.
 */
package ncr.realgate.platform.tool.real;

import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;

import ncr.realgate.util.LoaderUtil;

public class JndiNode implements Node {
    static final String JNDI_ROOT = "java:comp/env";
    
    //interface the lookup result is registered under for DI
    Class interfaceClass;
    //lookup result alias
    String name;
    // lookup name
    String lookupName;
    String description;

    /**
     * Delegates first so the description already holds the jndi and var parts, then appends the
     * interface, e.g. jndi:ds var:v itf:javax.sql.DataSource.
     */
    JndiNode(String initName, Class itf, String lookupName) {
        this(initName, lookupName);
        this.interfaceClass = itf;
        description = new StringBuffer().append(description).append(
                " itf:").append(itf.getName()).toString();
    }

    JndiNode(String initName, String initLookupName) {
        name = initName;
        lookupName = initLookupName;
        description = new StringBuffer().append("jndi:").append(
                initLookupName).toString();
        if (initName != null) {
            description = new StringBuffer().append(description).append(
                    " var:").append(initName).toString();
        }
    }

    /**
     * A new InitialContext is built on every call, so nothing is cached between executions and
     * each call repeats the lookup.
     */
    public Object execute(Map map) throws Exception {
        Object target = null;
        InitialContext c = new InitialContext();
        Context cx = (Context) c.lookup(JNDI_ROOT);
        target = cx.lookup(lookupName);

        saveForDI(target, map);

        return target;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String desc) {
        this.description = desc;
    }

    /**
     * lookupName is always required. Without an interface a name is also required, since otherwise
     * saveForDI would publish the result nowhere.
     */
    public static JndiNode newInstance(String name, String itfname, String lookupName) {
        if (lookupName == null) {
            throw new IllegalArgumentException(new StringBuffer().append(
                    "no lookup-name param for ").append(name).toString());
        }
        if (itfname == null) {
            if (name == null) {
                throw new IllegalArgumentException(new StringBuffer().append(
                        "no interface and name for ").append(lookupName).toString());
            }
            return new JndiNode(name, lookupName);
        }
        Class itf = LoaderUtil.loadClass(itfname); 
        return new JndiNode(name, itf, lookupName);
    }
    
    /**
     * Either registration or both may apply. The name binding overwrites any earlier value under
     * that key.
     */
    void saveForDI(Object val, Map map) {
        if (interfaceClass != null) {
            DIHelper.putObject(interfaceClass, val, map);
        }
        if (name != null) {
            map.put(name, val);
        }
    }

}
