/*
 * Looks up JNDI names, locking on the shared Context around each lookup. NamingException is turned
 * into null, so a missing name and a failed lookup look the same to the caller.
 */
package ncr.realgate.platform.context;

import javax.naming.Context;
import javax.naming.NamingException;

public class JNDILookup implements ResourceLookup, Cloneable {
	private Context context;

	public JNDILookup(Context ctxt) {
		context = ctxt;
	}
	public Object lookup(CharSequence name) {
		if (name == null) {
			throw new NullPointerException("lookup name must not be null");
		}
		try {
			synchronized (context) {
				return context.lookup(name.toString());
			}
		} catch (NamingException e) {
			return null;
		}
	}

	/**
	 * Object.clone makes a shallow copy, so each copy shares the same Context and the same lock.
	 */
	public ResourceLookup newInstance() {
		ResourceLookup clone = null;
		try {
			clone = (ResourceLookup) clone();
		} catch (CloneNotSupportedException e) {
			// not thrown: this class implements Cloneable
		}
		return clone;
	}
}
