/*
 * Checks the text that Snap writes for an object. dump() writes the object into a fresh snap file,
 * closes it, and reads the record back through SnapView at the offset writeObject returned. The
 * text is the class name followed by one field per line, indented two more spaces for each nested
 * object. An object met again during its own dump is shown as "(loop)" and its class, and a class
 * with its own toString is shown as that text.
 */
package ncr.realgate.util;

import java.io.File;

import junit.framework.TestCase;

public class DumpObjectTest extends TestCase {
    static final String PATH = "target/DumpObjectTest.snp";

    static String dump(Object o) throws Exception {
        // Removes the file left by an earlier dump, so the record is read from a new file.
        new File(PATH).delete();
        Snap snap = new Snap(PATH);
        Snap.SnapInfo info = snap.writeObject("object", o);
        // Closed before SnapView opens the same path.
        snap.close();
        return new SnapView(PATH).getRecord(info.getOffset()).getText();
    }

    public void testFieldsAreDumped() throws Exception {
        String s = dump(new SimpleClass());
        assertEquals("ncr.realgate.util.SimpleClass\n  strValue=string\n  intValue=32\n  b=0102030405\n", s);
        s = dump(new EmbeddedClass());
        assertEquals("ncr.realgate.util.EmbeddedClass\n  start=start\n  simple=ncr.realgate.util.SimpleClass\n"
                     + "    strValue=string\n    intValue=32\n    b=0102030405\n  end=end\n", s);
    }

    public void testLoopAndToString() throws Exception {
        String s = dump(new LoopedClass());
        // The inner instance's reference is not expanded a second time but printed as "(loop)"
        // with its class, which stops the recursion.
        assertEquals("ncr.realgate.util.LoopedClass\n  start=start\n  embedded=ncr.realgate.util.LoopedClass\n"
                     + "    start=start\n    embedded=(loop) ncr.realgate.util.LoopedClass\n    end=end\n  end=end\n", s);
        assertEquals("this is an instance of ToStringImplementedClass\n", dump(new ToStringImplementedClass()));
    }
}
