/*
 * Runs five SnapWriterTask threads over one MultiSnap file and compares what they collect through
 * readSnap against the expected counts and record contents.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import junit.framework.TestCase;
import ncr.realgate.util.MultiSnap;
import ncr.realgate.util.SnapView;

public class MultiSnapTest extends TestCase {
    static final String TESTSNAP = "target/MultiSnapTest.snp";

    /**
     * @return the number of records in the snap and the comment and text of the last one
     */
    String readSnap(String path) {
        // An empty snap leaves r null. The resulting exception, like any read failure, is returned
        // as text so that the assertion shows it instead of throwing.
        try {
            int n = 0;
            SnapView.Record r = null;
            for (Iterator it = new SnapView(path).iterator(); it.hasNext(); n++)
                r = (SnapView.Record)it.next();
            return n + ":" + r.getComment() + ":" + r.getText();
        } catch (Exception e) {
            return e.toString();
        }
    }

    public void testThreadsShareOneSnap() throws Exception {
        new File(TESTSNAP).delete();
        MultiSnap snap = new MultiSnap(TESTSNAP);
        ArrayList list = new ArrayList();
        Thread[] ts = new Thread[5];
        for (int i = 0; i < ts.length; i++)
            (ts[i] = new Thread(new SnapWriterTask(this, list, snap))).start();
        for (int i = 0; i < ts.length; i++)
            ts[i].join();
        snap.close();
        Object[] expected = new Object[ts.length];
        // Counts 1 to 5 in list order mean each read saw exactly one more record than the one
        // before, and the last record came out whole.
        for (int i = 0; i < ts.length; i++)
            expected[i] = (i + 1) + ":0123456789:;<=>:ABCD";
        assertEquals(Arrays.asList(expected), list);
    }
}
