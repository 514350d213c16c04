/*
 * Prints three trace lines, each through a new printer. After the first line it notifies a thread
 * waiting on this task. After the second line it waits on this task until it is notified, and only
 * then prints the last line.
 */
import ncr.realgate.util.MultiTrace;
import ncr.realgate.util.Trace;

class TracePrinterTask implements Runnable {
    private final MultiTrace trace;
    TracePrinterTask(MultiTrace trace) {
        this.trace = trace;
    }
    public void run() {
        Trace.Printer p;
        p = trace.createPrinter(getClass());
        p.println("dat0");
        synchronized (this) {
            notify();
        }

        p = trace.createPrinter(getClass());
        p.println("dat1");
        synchronized (this) {
            try {
                wait();
            }
            catch (InterruptedException e) {
                // test error
                e.printStackTrace();
            }
        }

        p = trace.createPrinter(getClass());
        p.println("dat2");
    }
}
