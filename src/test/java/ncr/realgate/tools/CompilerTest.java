/*
 * Compiles a scratch folder under target with Compiler. A source whose Javadoc holds non-ASCII
 * text and which refers to a project class must compile into Bean.class, with a report that counts
 * one file. A second run with a type error must return false and keep javac's error message.
 */
package ncr.realgate.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import junit.framework.TestCase;

public class CompilerTest extends TestCase {
    File dir = new File("target/CompilerTest");

    private void write(String name, String source) throws IOException {
        FileOutputStream o = new FileOutputStream(new File(dir, name));
        o.write(source.getBytes("Windows-31J"));
        o.close();
    }

    // The sources of a folder are compiled, read as Windows-31J, against the deploy folder; a
    // failed compile returns false and keeps javac's messages.
    public void testCompilesFolderAndReportsErrors() throws Exception {
        dir.mkdirs();
        // Leftovers of an earlier run are deleted, so the class file checked below comes from this
        // run and an old Bad.java cannot break the first compile.
        new File(dir, "Bean.class").delete();
        new File(dir, "Bad.java").delete();
        // The Javadoc is written as Windows-31J, so this compile only passes if the sources are
        // read in that charset.
        write("Bean.java", "/** \u5e97\u8217\u60c5\u5831 */\npublic class Bean {\n"
            + "    ncr.realgate.util.Snap snap;\n"
            + "    java.util.List list = new java.util.ArrayList();\n}\n");
        Compiler c = new Compiler();
        // target/classes supplies ncr.realgate.util.Snap, which Bean refers to.
        c.setClassPath("target/classes");
        assertTrue(c.getErrorMessage(), c.generate(dir));
        assertTrue(new File(dir, "Bean.class").exists());
        String report = c.getReport();
        assertTrue(report, report.indexOf("Compiling 1 source file") >= 0);

        write("Bad.java", "public class Bad { int x = \"text\"; }\n");
        c = new Compiler();
        assertFalse(c.generate(dir));
        assertTrue(c.getErrorMessage(), c.getErrorMessage().indexOf("Bad.java:1: error: incompatible types") >= 0);
    }
}
