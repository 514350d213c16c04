/*
 * Tests MultiTrace through the files it leaves in target/MultiTraceTest. It gives each writing
 * thread its own file, named by the trace path with a '#' suffix, and initNew must close all of
 * those files at once.
 */
import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;
import ncr.realgate.util.MultiTrace;

public class MultiTraceTest extends TestCase {
    static final File DIR = new File("target/MultiTraceTest");

    /**
     * @return the contents of the thread files of the trace, one string a file
     */
    static String[] read(String path) throws Exception {
        // Keeps only files whose path starts with the trace path and '#', which are the thread
        // files of that trace.
        File[] fs = DIR.listFiles();
        java.util.ArrayList r = new java.util.ArrayList();
        for (int i = 0; i < fs.length; i++)
            if (fs[i].getPath().startsWith(path + "#"))
                r.add(new String(Files.readAllBytes(fs[i].toPath())));
        return (String[])r.toArray(new String[0]);
    }

    static MultiTrace newTrace(String path) {
        DIR.mkdirs();
        // Empties the folder so files from earlier runs aren't counted.
        File[] fs = DIR.listFiles();
        for (int i = 0; i < fs.length; i++)
            fs[i].delete();
        MultiTrace t = new MultiTrace();
        t.initNew(path, 1);
        return t;
    }

    public void testEachThreadWritesItsOwnFile() throws Exception {
        String path = DIR + "/each";
        MultiTrace trace = newTrace(path);
        Thread[] ts = new Thread[3];
        for (int i = 0; i < ts.length; i++)
            (ts[i] = new Thread(new TestThread(trace))).start();
        for (int i = 0; i < ts.length; i++)
            ts[i].join();
        trace.destroy();
        String[] files = read(path);
        // the starting thread's empty file is removed when closed
        assertEquals(3, files.length);
        for (int i = 0; i < files.length; i++)
            assertEquals("TestThread: data" + System.lineSeparator(), files[i]);
    }

    public void testInitNewClosesEveryThreadsFile() throws Exception {
        String path = DIR + "/renew";
        MultiTrace trace = newTrace(path);
        TracePrinterTask task = new TracePrinterTask(trace);
        Thread t = new Thread(task);
        // Starting the thread inside the lock means the task's notify cannot come before this
        // thread is waiting.
        synchronized (task) {
            t.start();
            task.wait();
        }
        // Spins until the task thread is parked in a wait, so initNew runs while that thread is
        // idle with dat0 and dat1 already written.
        while (t.getState() != Thread.State.WAITING)
            Thread.sleep(10);
        trace.initNew();
        // Line separators are normalized so the check holds on any platform; the text can be read
        // in full because initNew closed the thread's file.
        assertEquals("TracePrinterTask: dat0\nTracePrinterTask: dat1\n",
                     String.join("", read(path)).replace(System.lineSeparator(), "\n"));
        synchronized (task) {
            task.notify();
        }
        t.join();
        trace.destroy();
        // dat2 went to a new file of the thread
        String[] files = read(path);
        assertEquals(2, files.length);
        assertEquals("TracePrinterTask: dat2" + System.lineSeparator(), files[0].contains("dat0") ? files[1] : files[0]);
    }
}
