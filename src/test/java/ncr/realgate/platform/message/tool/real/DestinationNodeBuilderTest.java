/*
 * Tests DestinationNodeBuilder, which reads a destinations XML file into one DestinationNode per
 * destination element. Each node's execute evaluates the destination's validation conditions
 * against an env map of named objects. Here #{obj.store} reads the store field of the TestClass
 * stored under "obj".
 */
package ncr.realgate.platform.message.tool.real;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class DestinationNodeBuilderTest extends TestCase {

    public void testRead() throws Exception {
        File f = File.createTempFile("DestinationNodeBuilderTest", ".xml");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write("<destinations><destination host='h1' port='80' path='/a'><validation-true>"
                + "<condition-gt value='#{obj.store}' param='0'/></validation-true></destination>"
                + "<destination host='h2' port='81' path='/b'/></destinations>");
        w.close();
        DestinationNodeBuilder b = new DestinationNodeBuilder();
        // The second argument turns validation on; the test at 633 reads with it off.
        b.read(f.getPath(), true);
        List ds = b.applications();
        DestinationNode d = (DestinationNode) ds.get(0);
        assertEquals(80, d.getPort());
        Map env = new HashMap();
        TestClass obj = new TestClass();
        env.put("obj", obj);
        // FALSE because the default store is not greater than the param 0. Setting it to 5 makes
        // the condition-gt hold.
        assertEquals(Boolean.FALSE, d.execute(env));
        obj.store = 5;
        assertEquals(Boolean.TRUE, d.execute(env));
        // The second destination has no validation-true block, so it gives TRUE for the same env.
        assertEquals(Boolean.TRUE, ((DestinationNode) ds.get(1)).execute(env));
    }

    /** Without validation an unknown element inside a destination is skipped, not taken for its end. */
    public void testUnknownElementKeepsCondition() throws Exception {
        File f = File.createTempFile("DestinationNodeBuilderTest", ".xml");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write("<destinations><destination host='h1' port='80' path='/a'><note/><validation-true>"
                + "<condition-gt value='#{obj.store}' param='0'/></validation-true></destination></destinations>");
        w.close();
        DestinationNodeBuilder b = new DestinationNodeBuilder();
        b.read(f.getPath(), false);
        List ds = b.applications();
        assertEquals(1, ds.size());
        Map env = new HashMap();
        env.put("obj", new TestClass());
        // FALSE means the condition after the unknown note element was still attached to the
        // destination.
        assertEquals(Boolean.FALSE, ((DestinationNode) ds.get(0)).execute(env));
    }
}
