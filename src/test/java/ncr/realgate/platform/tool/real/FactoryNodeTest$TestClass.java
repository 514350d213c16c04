package ncr.realgate.platform.tool.real;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Test factory that copies the contents of addresses "a", "b" and "c" into a map, so a test can
 * compare them with the configured properties.
 */
class TestClass implements ObjectFactory {
	public Object getObjectInstance(Object obj,
			Name name,
			Context nameCtx,
			Hashtable env)
		throws NamingException {
		Reference ref = (Reference)obj;
		Map m = new HashMap();
		// Reference.get returns null for a missing address, so a Reference without "a", "b" or "c"
		// fails with NullPointerException here.
		RefAddr pdef = ref.get("a");
		m.put("a", pdef.getContent());
		pdef = ref.get("b");
		m.put("b", pdef.getContent());
		pdef = ref.get("c");
		m.put("c", pdef.getContent());
		return m;
		}
}
