package ncr.realgate.aiwj;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import ncr.realgate.util.MethodUtil;

/**
 * Object factory for the env-entries of the AIWJ parameter file. The Reference carries the entry
 * name as class name and the class to build as factory location; every environment entry whose key
 * is that name followed by '/' sets the property named by the rest of the key, so with the name
 * "oracle" the entry "oracle/user" calls setUser. String values are converted to the setter's type.
 */
public class AiwjObjectFactory implements ObjectFactory {

	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment)
		throws Exception
	{
		Reference ref = (Reference)obj;
		Object o = Class.forName(ref.getFactoryClassLocation()).newInstance();
		String prefix = ref.getClassName() + "/";
		if (environment != null) {
			for (Iterator it = environment.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry)it.next();
				String key = e.getKey().toString();
				if (key.startsWith(prefix) && key.length() > prefix.length()) {
					MethodUtil.getSetterMethodByPropName(o, key.substring(prefix.length()))
						.invoke(new Object[] { e.getValue() });
				}
			}
		}
		return o;
	}
}
