/*
 * Pool worker that casts each queued message to a String and writes it through the test's writer
 * with fixed leading arguments.
 */
import ncr.realgate.util.ThreadPool;

class UserLogWorker extends ThreadPool.Worker {
    private final UserLogTest outer;

    UserLogWorker(UserLogTest outer) {
        this.outer = outer;
    }

    protected void execute(Object m) throws InterruptedException {
        outer.getWriter().write('L', "IoWTest", "af", ((String)m));
    }
}
