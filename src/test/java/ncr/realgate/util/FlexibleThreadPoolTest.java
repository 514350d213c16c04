/*
 * Checks FlexibleThreadPool with a Recorder worker whose clones share one list. Every test starts
 * the pool, queues messages and polls through waitFor until the thread count and number of
 * recorded messages reach the expected values; tearDown ends the pool. The tests cover a second
 * start while running, a worker that throws, growing and shrinking the thread count, a worker that
 * leaves on "quit", and starting again after end.
 */
package ncr.realgate.util;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class FlexibleThreadPoolTest extends TestCase {

    /** Records each message; "bad" throws, "quit" ends the worker that takes it. */
    static class Recorder extends FlexibleThreadPool.Worker {
        final List done;
        Recorder(List d) {
            done = d;
        }
        /**
         * A clone shares the same done list, so every worker records into one list.
         */
        public Object clone() {
            return new Recorder(done);
        }
        protected void execute(Object message) throws InterruptedException {
            if ("quit".equals(message))
                throw new InterruptedException();
            if ("bad".equals(message))
                throw new IllegalStateException("bad message");
            // Several workers add at once, so the list is locked.
            synchronized (done) {
                done.add(message);
            }
        }
    }

    FlexibleThreadPool pool = new FlexibleThreadPool();
    List done = new ArrayList();

    /**
     * Stops the threads so they do not outlive the test.
     */
    protected void tearDown() {
        pool.end();
    }

    /**
     * Polls at most 100 times at 50 ms (about 5 s), then asserts exact values, so an extra
     * recorded message fails too.
     */
    private void waitFor(int threads, int messages) throws InterruptedException {
        for (int i = 0; i < 100 && (pool.getThreadCount() != threads || done.size() < messages); i++)
            Thread.sleep(50);
        assertEquals(threads, pool.getThreadCount());
        assertEquals(messages, done.size());
    }

    public void testQueuedMessagesAreAllExecuted() throws Exception {
        pool.start(new Recorder(done), 3);
        try {
            // A pool that is already running refuses another start.
            pool.start(new Recorder(done), 1);
            fail("second start");
        } catch (IllegalStateException expected) {
        }
        // 21 messages go in, but "bad" is not recorded, so 20 are expected.
        for (int i = 0; i < 20; i++) {
            pool.queue(new Integer(i));
            if (i == 10)
                pool.queue("bad");          // printed and skipped; the worker goes on
        }
        waitFor(3, 20);
        for (int i = 0; i < 20; i++)
            assertTrue(done.contains(new Integer(i)));
        assertEquals(0, pool.getQueuedCount());
    }

    public void testThreadCountChangesAndEnd() throws Exception {
        pool.start(new Recorder(done), 3);
        pool.changeThreadCount(1);
        waitFor(1, 0);
        pool.changeThreadCount(4);
        waitFor(4, 0);
        // "quit" ends one of the four workers and is not recorded, leaving three.
        pool.queue("quit");
        waitFor(3, 0);
        pool.queue("after");
        waitFor(3, 1);
        // end brings the count to 0 at once, without polling.
        pool.end();
        assertEquals(0, pool.getThreadCount());
        // a pool that was ended can be started again
        pool.start(new Recorder(done), 2);
        pool.queue("again");
        // done still holds "after", so two messages are expected.
        waitFor(2, 2);
    }
}
