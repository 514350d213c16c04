/*
 * Test thread body for one manager in a shared array: writes to its Snap, calls destroy(true) and
 * wakes threads waiting on that manager, then waits on its own lock object and writes again.
 */
package ncr.realgate.platform.tool;

import ncr.realgate.util.Snap;

class SnapWriter implements Runnable {

    ContextManager[] mgrs;
    Object[] locks;
    int index;

    SnapWriter(ContextManager[] ms, int idx, Object[] lk) {
        mgrs =ms; locks = lk; index = idx;
    }

    public void run() {
        synchronized (mgrs[index]) {
            Snap s =
                (Snap)mgrs[index].getValue(ContextManager.SNAP);
            System.out.println(index+":snap(1)="+s);
            s.write("test","test");
            // destroy(true) leaves the Snap open, so the second write after the wait can still
            // succeed.
            mgrs[index].destroy(true);
            mgrs[index].notifyAll();
        }
        try {
            synchronized (locks[index]) {
                // Any exception from wait, interruption included, is ignored and the second write
                // goes ahead.
                locks[index].wait();
            }
        } catch (Exception e) {
        }
        Snap s =
            (Snap)mgrs[index].getValue(ContextManager.SNAP);
        System.out.println(index+":snap(2)="+s);
        s.write("test","test");
        mgrs[index].destroy(true);
    }
    
}
