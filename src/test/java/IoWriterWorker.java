/*
 * Pool worker that casts each queued message to a String and writes it through the test's shared
 * writer with fixed leading arguments.
 */
import ncr.realgate.util.ThreadPool;

class IoWriterWorker extends ThreadPool.Worker {
    private final IoWriterTest outer;

    IoWriterWorker(IoWriterTest outer) {
        this.outer = outer;
    }

    protected void execute(Object m) throws InterruptedException {
        outer.getWriter().write('L', "IoWTest", "af", ((String)m));
    }
}
