/*
 * Writes one fixed entry to the snap, reads the test snap back into the shared list, and wakes one
 * thread waiting on that list, all while holding the list's lock.
 */
import java.util.ArrayList;

import ncr.realgate.util.Snap;

class SnapWriterTask implements Runnable {
    private final ArrayList list;
    private final Snap snap;
    private final MultiSnapTest outer;
    SnapWriterTask(MultiSnapTest outer, ArrayList list, Snap snap) {
        this.outer = outer;
        this.list = list;
        this.snap = snap;
    }
    public void run() {

        // lock list
        synchronized (list) {
            
            snap.write("0123456789:;<=>", "ABCD");

            // read snap back and add to list
            list.add(outer.readSnap(MultiSnapTest.TESTSNAP));

            // notify waiting thread
            list.notify();
        }
    }
}
