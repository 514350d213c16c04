/*
 * Tags each message with the current thread's name, appends it to list, then sleeps 10 ms; list
 * must be assigned before the first execute call.
 */
import java.util.List;

import ncr.realgate.util.ThreadPool;

class TestWorker extends ThreadPool.Worker {
    List list;
    protected void execute(Object message) throws InterruptedException {
        String s = message + ":thread:" + Thread.currentThread().getName();
        list.add(s);
        Thread.sleep(10L);
    }
}
