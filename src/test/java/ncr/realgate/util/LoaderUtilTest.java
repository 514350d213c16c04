/*
 * Checks that LoaderUtil.loadClass asks the thread's context class loader first, falls back when
 * there is none, and wraps a missing class in ClassLoadException.
 */
package ncr.realgate.util;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class LoaderUtilTest extends TestCase {

    // The thread's context class loader is asked first; without one the loader of LoaderUtil.
    public void testLoadsThroughContextLoader() {
        Thread t = Thread.currentThread();
        ClassLoader saved = t.getContextClassLoader();
        final List asked = new ArrayList();
        try {
            // Records each name it is asked for and delegates to the saved loader.
            t.setContextClassLoader(new ClassLoader(saved) {
                protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    asked.add(name);
                    return super.loadClass(name, resolve);
                }
            });
            assertSame(Snap.class, LoaderUtil.loadClass("ncr.realgate.util.Snap"));
            // The context loader was asked exactly once.
            assertEquals("[ncr.realgate.util.Snap]", asked.toString());
            t.setContextClassLoader(null);
            // With no context loader, the class is still found, and the recording loader is not
            // asked again.
            assertSame(Nibble.class, LoaderUtil.loadClass("ncr.realgate.util.Nibble"));
            assertEquals(1, asked.size());
            try {
                LoaderUtil.loadClass("ncr.realgate.util.NoSuchClass");
                fail("NoSuchClass");
            } catch (LoaderUtil.ClassLoadException e) {
                assertTrue(e.getCause() instanceof ClassNotFoundException);
            }
        } finally {
            // The context loader is per-thread state, so it is put back even when an assertion
            // fails.
            t.setContextClassLoader(saved);
        }
    }
}
