package ncr.realgate.platform.tool.real;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ncr.realgate.util.LoaderUtil;

/**
 * Variable node of a using element. execute makes an object of the class with its no-argument
 * constructor, injects the typed and named objects of the map (DIHelper) and the property
 * elements, and keeps it in the map under the name and, for injection into later objects, under
 * the interface (the class itself when no interface is given). A singleton node makes its object
 * once and hands the same one to every context that runs it. The initializer method and the call
 * elements run when the context is set up (ResourceNode).
 */
public class UsingNode implements Node, ResourceNode {
    String name;
    Class interfaceClass;
    Class klass;
    List properties;
    boolean singleton;
    Invoker initializer;
    List initMethodCall;
    /**
     * The object of a singleton node, made by the first execute.
     */
    Object instance;
    String description;

    UsingNode(String initName, Class itf, Class initClass, List props, boolean initSingleton,
              String initMethod, List initArgs, List initCalls) {
        name = initName;
        klass = initClass;
        interfaceClass = (itf == null) ? initClass : itf;
        properties = props;
        singleton = initSingleton;
        initMethodCall = initCalls;
        // An empty method name means no initializer, as in FactoryNode.
        if (initMethod != null && initMethod.length() > 0)
            setupInitializer(initClass, initMethod, initArgs);
        description = "using:" + (initName == null ? initClass.getName() : initName);
    }

    /**
     * Resolves the initializer by name and number of arguments; a missing method throws
     * IllegalArgumentException.
     */
    void setupInitializer(Class c, String methodName, List args) {
        initializer = new Invoker(ObjectNode.checkMethod(c, methodName, args), args);
    }

    public boolean isInitializable() {
        return initializer != null || (initMethodCall != null && initMethodCall.size() > 0);
    }

    public Object execute(Map map) throws Exception {
        Object o;
        if (singleton) {
            synchronized (this) {
                if (instance == null) instance = createNew(map);
                o = instance;
            }
        } else {
            o = createNew(map);
        }
        if (name != null) map.put(name, o);
        DIHelper.putObject(interfaceClass, o, map);
        return o;
    }

    Object createNew(Map map) throws Exception {
        Object o = klass.newInstance();
        DIHelper.set(o, map);
        if (properties != null) {
            for (Iterator i = properties.iterator(); i.hasNext();) {
                ((PropertySetterNode) i.next()).apply(o, map);
            }
        }
        return o;
    }

    /**
     * The object that execute left in env: under the name, else under the interface.
     */
    Object getObject(Map env) {
        if (name != null) return env.get(name);
        Map objs = (Map) env.get(DIHelper.INTERFACE_KEY);
        return (objs == null) ? null : objs.get(interfaceClass);
    }

    /**
     * A singleton's object is shared, so only the original context injects into it again.
     */
    public void reInjectInterface(Map env, boolean original) throws Exception {
        if (singleton && !original) return;
        Object o = getObject(env);
        if (o != null) DIHelper.injectInterface(o, env);
    }

    /**
     * The initializer runs first, then the call elements in order. A singleton's object is
     * initialized by the original context only.
     */
    public void initialize(Map env, boolean original) throws Exception {
        if (singleton && !original) return;
        Object o = getObject(env);
        if (o == null) return;
        if (initializer != null) initializer.execute(env, o);
        if (initMethodCall != null) {
            for (Iterator i = initMethodCall.iterator(); i.hasNext();) {
                ((Node) i.next()).execute(env);
            }
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String desc) {
        if (desc != null) description = desc;
    }

    /**
     * Every element of list must be an instance of c; a null list passes.
     */
    static void check(List list, Class c) {
        if (list == null) return;
        for (Iterator i = list.iterator(); i.hasNext();) {
            Object o = i.next();
            if (!c.isInstance(o))
                throw new IllegalArgumentException("bad node:" + o + ", not " + c.getName());
        }
    }

    public static UsingNode newInstance(String name, String itfname, String classname,
                                        List props, boolean singleton,
                                        String initializer, List initArgs, List initMethodCall) {
        check(props, PropertySetterNode.class);
        check(initArgs, Argument.class);
        check(initMethodCall, CallNode.class);
        Class itf = (itfname == null) ? null : LoaderUtil.loadClass(itfname);
        return new UsingNode(name, itf, LoaderUtil.loadClass(classname), props, singleton,
                             initializer, initArgs, initMethodCall);
    }
}
