import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

/**
 * ncr.realgate.util.ThreadPool with the fixtures TestThreadPool (the pool, keeping its queue) and
 * TestWorker (the worker, writing down each message with the thread that took it).
 */
public class ThreadPoolTest extends TestCase {

    /**
     * The threads of the pool take the queued messages from the pool's queue, each message once;
     * a pool starts once until end, which stops its threads and leaves later messages untaken.
     */
    public void testThreadsTakeEachQueuedMessageOnce() throws Exception {
        TestThreadPool pool = new TestThreadPool();
        TestWorker worker = new TestWorker();
        worker.list = Collections.synchronizedList(new ArrayList());
        pool.start(worker, 3);
        assertEquals(3, pool.size());
        pool.queue(new Object[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"});
        for (int i = 0; i < 100 && worker.list.size() < 10; i++)
            Thread.sleep(50);
        Set messages = new HashSet();
        Set threads = new HashSet();
        for (int i = 0; i < worker.list.size(); i++) {
            String[] s = ((String) worker.list.get(i)).split(":thread:");
            messages.add(s[0]);
            threads.add(s[1]);
        }
        assertEquals(10, worker.list.size());
        assertEquals(10, messages.size());
        assertTrue(threads.size() > 1);
        assertEquals(0, pool.queue.size());
        try {
            pool.start(worker, 1);
            fail();
        } catch (IllegalStateException e) {
        }

        pool.end();
        assertEquals(-1, pool.size());
        Thread.sleep(200);
        pool.queue("late");
        Thread.sleep(200);
        assertEquals(10, worker.list.size());
        assertEquals(1, pool.queue.size());
    }
}
