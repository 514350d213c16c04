/*
 * Tests FactoryNode, which builds an object through a JNDI ObjectFactory from a Reference made of
 * its property nodes, resolving #{...} expressions against the map given to execute, and registers
 * the result there by node name and by interface.
 */
package ncr.realgate.platform.tool.real;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import junit.framework.TestCase;

public class FactoryNodeTest extends TestCase {

    public void testCreate() throws Exception {
        List props = new ArrayList();
        props.add(PropertyNode.newInstance("a", "1"));
        props.add(PropertyNode.newInstance("b", "#{x}"));
        props.add(PropertyNode.newInstance("c", null));
        // The true argument makes the node a singleton, as the last assertion relies on.
        UsingNode n = FactoryNode.newInstance("f", "java.util.Map", TestClass.class.getName(), props, true);
        Map env = new HashMap();
        env.put("x", new Integer(5));
        Map m = (Map) n.execute(env);
        assertEquals("1", m.get("a"));
        // #{x} resolves to 5 from env and reaches the reference as the string "5".
        assertEquals("5", m.get("b"));
        assertNull(m.get("c"));
        assertSame(m, env.get("f"));
        assertSame(m, ((Map) env.get(DIHelper.INTERFACE_KEY)).get(Map.class));
        // a singleton is made once
        assertSame(m, n.execute(new HashMap()));
    }

    public void testBadParameters() {
        try {
            // HashMap is no ObjectFactory, so it is refused.
            FactoryNode.newInstance("f", "java.util.Map", "java.util.HashMap", null, false);
            fail();
        } catch (IllegalArgumentException e) {
        }
        try {
            FactoryNode.newInstance("f", null, TestClass.class.getName(), null, false);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    static class TestClass implements ObjectFactory {
	public Object getObjectInstance(Object obj,
			Name name,
			Context nameCtx,
			Hashtable env)
		throws NamingException {
		Reference ref = (Reference)obj;
		Map m = new HashMap();
		RefAddr pdef = ref.get("a");
		m.put("a", pdef.getContent());
		pdef = ref.get("b");
		m.put("b", pdef.getContent());
		// The null property c still arrives as an address; otherwise ref.get would return null and
		// the next line would throw.
		pdef = ref.get("c");
		m.put("c", pdef.getContent());
		return m;
		}
    }
}
