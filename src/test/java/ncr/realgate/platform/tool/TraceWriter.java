/*
 * Test thread body: prints through this manager's Trace, calls destroy(true) and wakes waiters on
 * the manager, then waits on its lock and prints again through the same Trace.
 */
package ncr.realgate.platform.tool;

import ncr.realgate.util.Trace;

class TraceWriter implements Runnable {

    ContextManager[] mgrs;
    Object[] locks;
    int index;

    TraceWriter(ContextManager[] ms, int idx, Object[] lk) {
        mgrs =ms; locks = lk; index = idx;
    }

    public void run() {
        synchronized (mgrs[index]) {
            Trace t =
                (Trace)mgrs[index].getValue(ContextManager.TRACE);
            System.out.println(index+":trace(1)="+t);
            Trace.Printer p =t.createPrinter("CTXMGRTEST");
            p.println("testdata","ABC");
            // destroy(true) only flushes the Trace, so the printer created after the wait can
            // still write.
            mgrs[index].destroy(true);
            mgrs[index].notifyAll();
        }
        try {
            synchronized (locks[index]) {
                // Any exception from wait is ignored, and the second print still runs.
                locks[index].wait();
            }
        } catch (Exception e) {
        }
        Trace t =
            (Trace)mgrs[index].getValue(ContextManager.TRACE);
        System.out.println(index+":trace(2)="+t);
        Trace.Printer p =t.createPrinter("CTXMGRTEST");
        p.println("testdata","ABC");
        mgrs[index].destroy(true);
    }
    
}
