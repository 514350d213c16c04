/*
 * A test helper that points the JNDI initial-context-factory system property at an in-memory
 * factory and serves lookups from a map. Call register() before creating an InitialContext and
 * unregister() afterwards. load() or put() fill the shared map, which each new Mock context copies
 * when it is created, together with the environment passed to it.
 */
package ncr.realgate.util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class MockContext {
    /**
     * The factory class name seen at register(), restored by unregister().
     */
    static String			originalFactory;
    /**
     * Shared values for lookup; null until load() or put() is called.
     */
    static Map				environments;
    
    public static void	register() {
        originalFactory = System.getProperty("java.naming.factory.initial");
        System.setProperty("java.naming.factory.initial",
            MockContextFactory.class.getName());
    }
    public static void	unregister() {
        // With no earlier factory, the mock property stays set.
        if (originalFactory != null)
            System.setProperty("java.naming.factory.initial", originalFactory);
    }
        
	public static void	load(Map map) {
	    // The map is copied, so later changes to the caller's map are not seen.
	    environments = new HashMap(map);
	}

	public static void put(String key,Object val) {
		if (environments == null)
			environments = new HashMap();
		environments.put(key, val);
	}

	/**
	 * An InitialContextFactory that can be used for testing
	 * purposes (for example, in unit testing, or in simulating
	 * a JNDI lookup for something that will not be in a JNDI
	 * context at runtime.) The getInitialContext() method simply
	 * returns an instance of the nested class Mock.
	 * @see MockContext
	 */
	public static class MockContextFactory implements InitialContextFactory {
	    public MockContextFactory() {
	    }
		public Context	getInitialContext(Hashtable env) {
			return new Mock(env);
		}
	}
	static class Mock implements Context {
		Hashtable env;
		Mock(Hashtable initialEnv) {
			// Snapshot: values added with put() after this context exists are not visible to it,
			// and entries of initialEnv win over equal keys from the shared map.
			env = environments != null ? new Hashtable(environments) : new Hashtable();
			env.putAll(initialEnv);
		}
		public NamingEnumeration	list(Name name) throws NamingException {
			return null;
		}
		public NamingEnumeration	list(String name) throws NamingException {
			return null;
		}
		public Object				lookup(Name name) throws NamingException {
			return null;
		}
		public Object				lookup(String name) throws NamingException {
			// Keys are matched as whole strings, with no name parsing. "java:comp/env" returns
			// this context, so looking up "java:comp/env" and then "jdbc/db" on the result reads
			// the same map as a direct lookup of "jdbc/db".
			if (env.containsKey(name))
				return env.get(name);
			else if ("java:comp/env".equals(name))
				return this;
			else
				return null;
		}
		public void					close() throws NamingException {
		}
		public void					rename(String oldName, String newName) throws NamingException {
		}
		public void					rename(Name oldName, Name newName) throws NamingException {
		}

		public Object addToEnvironment(String propName,
				Object value) throws NamingException {
			// Added entries become visible to lookup(String) on this context.
			env.put(propName,value);
			return null;
		}

		public void bind(Name name, Object obj) throws NamingException {}
		public void bind(String name, Object obj) throws NamingException {}
		public Name composeName(Name name, Name prefix) throws NamingException {return null;}
		public String composeName(String name, String prefix) throws NamingException {return null;}
		public Context createSubcontext(Name name) throws NamingException {return null;}
		public Context createSubcontext(String name) throws NamingException {return null;}
		public void destroySubcontext(Name name) throws NamingException {}
		public void destroySubcontext(String name) throws NamingException {}
		/**
		 * A copy is returned, so callers cannot change the lookup map through it.
		 */
		public Hashtable getEnvironment() throws NamingException {
				return new Hashtable(env);
		}
	
		public String getNameInNamespace() throws NamingException {
			return null;
		}
	
		public NameParser getNameParser(Name name) throws NamingException {
			return null;
		}
	
		public NameParser getNameParser(String name) throws NamingException {
			return null;
		}
	
		public NamingEnumeration listBindings(String name) throws NamingException {
			return null;
		}
	
		public NamingEnumeration listBindings(Name name) throws NamingException {
			return null;
		}
	
		public Object lookupLink(Name name) throws NamingException {
			return null;
		}
	
		public Object lookupLink(String name) throws NamingException {
			return null;
		}
	
		public void rebind(Name name, Object obj) throws NamingException {}
		
		public void rebind(String name, Object obj) throws NamingException {}
	
		public Object removeFromEnvironment(String propName) throws NamingException {
			return null;
		}
	
		public void unbind(Name name) throws NamingException {}
	
		public void unbind(String name) throws NamingException {}	
	}

}
