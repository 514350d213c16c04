/*
 * Builds and runs nodes whose objects come from a JNDI ObjectFactory, not from a constructor.
 * newInstance checks the lists it is given, loads the interface and factory classes, and rejects a
 * factory that does not implement ObjectFactory. createNew puts each property into a Reference
 * named after the interface and asks a new factory instance for the object. It then registers the
 * optional initializer and hands the object to DIHelper with the same map.
 */
package ncr.realgate.platform.tool.real;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

import ncr.realgate.util.LoaderUtil;

public class FactoryNode extends UsingNode {
    /**
     * Set only when the constructor got a non-empty method name, so null here means there is no
     * initializer.
     */
    String initializeMethod;
    /**
     * A private copy of the caller's list, or the shared unmodifiable Invoker.NULL_LIST when the
     * caller passed null; it is left null when there is no initializer.
     */
    List initArgs;

    FactoryNode(String name,
		Class itf,
		Class fac,
		List props,
		boolean singleton,
		String initMethod,
		List args) {
	this(name, itf, fac, props, singleton, initMethod, args, null);
    }

    FactoryNode(String name,
		Class itf,
		Class fac,
		List props,
		boolean singleton,
		String initMethod,
		List args,
		List initMethodCall) {
	super(name, itf, fac, props, singleton, null, null, initMethodCall);
	// An empty name counts as no initializer, so isInitializable returns false for both "" and
	// null.
	if (initMethod != null && initMethod.length() > 0) {
	    initializeMethod = initMethod;
	    initArgs = args == null ? Invoker.NULL_LIST : new ArrayList(args);
	}
    }

    public boolean isInitializable() {
	return initializeMethod != null;
    }

    /**
     * The factory class needs a public no-arg constructor, because newInstance fails on any other.
     */
    Object createNew(Map map) throws Exception {
	assert klass != null && interfaceClass != null;
	ObjectFactory fac = (ObjectFactory)klass.newInstance();
	Reference ref = new Reference(interfaceClass.getName());
	if (properties != null) {
	    for (Iterator it = properties.iterator(); it.hasNext();) {
		PropertyNode pn = (PropertyNode)it.next();
		Object val = pn.getValue(map);
		// StringRefAddr holds only strings, so other values are converted with toString; a null
		// value stays null and is still added under its name.
		if (val != null && !(val instanceof String))
		    val = val.toString();
		ref.add(new StringRefAddr(pn.getName(), (String)val));
	    }
	}
	// The name, context and environment arguments are all null, so the factory has only the
	// Reference to work from.
	Object val = fac.getObjectInstance(ref, null, null, null);
	// A factory that returns null skips both the initializer and DIHelper, and createNew returns
	// null.
	if (val != null && isInitializable())
	    setupInitializer(val.getClass(),
			     initializeMethod,
			     initArgs);
	if (val != null)
	    DIHelper.set(val, map);
	return val;
    }

    /**
     * These class references are looked up on first use in newInstance and then reused.
     */
    static Class factoryNodeClass;
    static Class propertySetterNodeClass;
    static Class argumentClass;
    static Class callNodeClass;
    static Class objectFactoryClass;

    public static UsingNode newInstance(String name, String itfname,
					String facname, List props, boolean singleton) {
	return newInstance(name, itfname, facname, props, singleton, null, null, null);
    }

    public static UsingNode newInstance(String name, String itfname,
					String facname, List props, boolean singleton,
					String initializer, List initArgs, List initMethodCall) {
	assert(facname != null);
	// The interface name must be given because it becomes the Reference class name in createNew.
	if (itfname == null)
	    throw new IllegalArgumentException("itfname parameter must be set");
	// Each list is passed to check together with the element class it should hold.
	check(props, propertySetterNodeClass == null ? (propertySetterNodeClass = classForName("ncr.realgate.platform.tool.real.PropertySetterNode")) : propertySetterNodeClass);
	check(initArgs, argumentClass == null ? (argumentClass = classForName("ncr.realgate.platform.tool.real.Argument")) : argumentClass);
	check(initMethodCall, callNodeClass == null ? (callNodeClass = classForName("ncr.realgate.platform.tool.real.CallNode")) : callNodeClass);

	Class itf = LoaderUtil.loadClass(itfname);
	Class c = LoaderUtil.loadClass(facname);
	if (!(objectFactoryClass == null ? (objectFactoryClass = classForName("javax.naming.spi.ObjectFactory")) : objectFactoryClass).isAssignableFrom(c))
	    throw new IllegalArgumentException(facname + " is not an ObjectFactory");
	return new FactoryNode(name, itf, c, props, singleton,
			       initializer, initArgs, initMethodCall);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError, with
            // the original exception kept as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}
