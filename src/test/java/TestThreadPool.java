/*
 * Pool whose created queue is an ArrayList also kept in the queue field.
 */
import java.util.ArrayList;
import java.util.List;

import ncr.realgate.util.ThreadPool;

class TestThreadPool extends ThreadPool {
    ArrayList queue;
    protected List createQueue() {
        queue = new ArrayList();
        return queue;
    }
}
