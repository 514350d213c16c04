/*
 * Writes one line to a trace printer created for this class, then closes the printer.
 */
import ncr.realgate.util.Trace;

class TestThread implements Runnable {
    Trace trace;
    TestThread(Trace t) {
        trace = t;
    }
    public void run() {
        Trace.Printer p = trace.createPrinter(this.getClass());
        p.println("data");
        p.close();
    }
}
