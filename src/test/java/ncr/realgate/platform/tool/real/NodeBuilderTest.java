/*
 * Parses XML schedules with NodeBuilder and runs the result the way run does: every variable node,
 * then every application node, against one map. testBuildAndRun binds objects in java:comp/env for
 * the jndi entries and checks injection, stored values and the call's result. testBadSchedules
 * checks that malformed schedules fail with SAXException.
 */
package ncr.realgate.platform.tool.real;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import junit.framework.TestCase;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.xml.sax.SAXException;

public class NodeBuilderTest extends TestCase {
    /**
     * Five variables: three jndi entries, one store and one using; the call is the only
     * application. testBuildAndRun expects sum 7 from corpID 3 and propData 4, read from data.
     */
    static final String SCHEDULE = "<schedule>"
        + "<jndi name='j' interface='ncr.realgate.platform.tool.real.NodeBuilderTest$JndiTestClass' lookup='jt'/>"
        + "<jndi interface='ncr.realgate.platform.tool.real.JndiTestClass' lookup='other'/>"
        + "<jndi name='plain' lookup='node'/>"
        + "<store name='data' value='4'/>"
        + "<using name='t' class='ncr.realgate.platform.tool.real.TestClass'>"
        + "<property name='corpID' value='3'/><property name='propData' value='#{data}'/></using>"
        + "<applications><call name='t' methodname='foo'><store name='sum'/></call></applications>"
        + "</schedule>";

    /**
     * The type TestClass#setJndiTestClass takes.
     */
    public static class JndiTestClass {
    }

    static Map run(NodeBuilder nb) throws Exception {
        Map env = new HashMap();
        // Variables go first so data and t are in the map before the call node looks them up.
        for (Iterator i = nb.variables().iterator(); i.hasNext();) ((Node) i.next()).execute(env);
        for (Iterator i = nb.applications().iterator(); i.hasNext();) ((Node) i.next()).execute(env);
        return env;
    }

    /**
     * Variables in order, injection by exact type, properties from literals and expressions.
     */
    public void testBuildAndRun() throws Exception {
        // java:comp/env of the naming that the test class path brings (Jetty's)
        Context jndi;
        try {
            jndi = (Context) new InitialContext().lookup("java:comp/env");
        } catch (NameNotFoundException e) {
            // When the naming has no env subcontext yet, it is created under java:comp.
            jndi = ((Context) new InitialContext().lookup("java:comp")).createSubcontext("env");
        }
        JndiTestClass jt = new JndiTestClass();
        // rebind replaces any earlier binding, so a name already bound by an earlier run does not
        // make this fail.
        jndi.rebind("jt", jt);
        jndi.rebind("other", new ncr.realgate.platform.tool.real.JndiTestClass());
        jndi.rebind("node", new JndiNodeTestClass());
        NodeBuilder nb = new NodeBuilder();
        nb.parse(new StringReader(SCHEDULE), true);
        assertEquals(5, nb.variables().size());
        Map env = run(nb);
        assertEquals(new Integer(7), env.get("sum"));
        // The bean got the object bound as "jt", whose class is the nested JndiTestClass, not the
        // same-named class bound as "other".
        assertSame(jt, ((TestClass) env.get("t")).testObject);
        assertTrue(env.get("plain") instanceof JndiNodeTestClass);
    }

    public void testBadSchedules() throws Exception {
        try {
            // The property has no name, which the builder rejects; the IllegalArgumentException
            // comes wrapped in the SAXException.
            new NodeBuilder().parse(new StringReader("<schedule><using class='java.lang.Object'>"
                + "<property value='1'/></using></schedule>"), false);
            fail();
        } catch (SAXException e) {
            assertTrue(e.getException() instanceof IllegalArgumentException);
        }
        try {
            new NodeBuilder().parse(new StringReader("<schedule><applications><oops/></applications></schedule>"), true);
            fail();
        } catch (SAXException e) {
            assertEquals("oops in invalid sequence", e.getMessage());
        }
    }
}
