/*
 * Runs queued messages on a set of daemon threads that all share one Worker instance and one list
 * used as the queue. start hands the list to the worker and launches the threads. queue adds
 * messages and wakes waiting workers under the list's lock, and each worker takes from the front
 * and passes the message to execute. end interrupts the threads, drops them and clears what is
 * still queued, after which start may run again with the same list.
 */
package ncr.realgate.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Threadのcreateを最小に抑えるためのクラス
 *
 */
public class ThreadPool
{
    /**
     *
     * @param worker Worker
     * @param count int
     */
    public void start(Worker worker,int count)
    {
        assert worker!=null;
        assert count>0;
        // A second start without end in between is refused.
        if(threads!=null){
            throw new IllegalStateException("bad status, current threads = "+threads.length);
        }

		// The list is made once and kept across end and start, so messages queued after end wait
		// for the next start.
		if(queue==null)
		{
			queue=createQueue();
	        assert queue!=null;
		}

        worker.setQueue(queue);
        threads=new Thread[count];
        for(int i=0;i<threads.length;i++){
            // Every thread runs the same Worker object, so any fields a subclass adds are shared
            // by all threads.
            threads[i]=new Thread(worker);
            threads[i].setDaemon(true);
            threads[i].start();
        }
    }

    public void end()
    {
        if(threads==null){
            return;
        }
        for(int i=0;i<threads.length;i++){
            if(threads[i]!=null){
                threads[i].interrupt();
            }
        }

        // After this, size reports -1 again and start is allowed.
        threads=null;
        purge();
    }

    /**
     *
     * @return boolean
     */
    public boolean isQueued()
    {
        return queue.size()>0;
    }

    /**
     *
     * @return int
     */
    public int queuedCount()
    {
        return queue.size();
    }

    public void purge()
    {
        synchronized(queue){
            queue.clear();
        }
    }

    /**
     *
     * @return int
     */
    public int size()
    {
        if(threads==null){
            // -1 tells a stopped pool apart from one with zero threads.
            return -1;
        }else{
            int cnt=0;
            for(int i=0;i<threads.length;i++){
                if(threads[i]!=null){
                    cnt++;
                }
            }
            return cnt;
        }
    }

    /**
     *
     * @return List
     */
    protected List createQueue()
    {
        // Subclasses may supply another List. It must not be null, and it serves as its own lock.
        return new ArrayList();
    }

    /**
     *
     * @param message Object
     */
    public void queue(Object message)
    {
        assert queue!=null;
        assert message!=null;
        synchronized(queue){
            queue.add(message);
            // notifyAll wakes every waiting worker; those that find the list empty again go back
            // to waiting.
            queue.notifyAll();
        }
    }

    /**
     *
     * @param messages Object[]
     */
    public void queue(Object[] messages)
    {
        assert queue!=null;
        assert messages!=null;

        synchronized(queue){
            for(int i=0;i<messages.length;i++){
                queue.add(messages[i]);
            }
            // The whole batch is added under one lock and announced with a single notifyAll.
            queue.notifyAll();
        }
    }

    List queue;
    Thread[] threads;

    public abstract static class Worker implements Runnable
	{
        private List queue;

        public void run()
        {
            assert queue!=null;

            while(true){
                Object msg=null;
                //受信したメッセージを処理する
                //受信したメッセージは、メッセージキューから取り出すようにする
                //また受信メッセージ出力処理は、サブクラスのexecuteメソッド内で実装するようにする
                synchronized(queue){
                    // Loops because another worker may already have taken the message by the time
                    // this one wakes.
                    while(queue.size()==0){
                        try{
                            queue.wait();
                        }catch(InterruptedException e){
                            // An interrupt while waiting, such as the one end sends, ends the
                            // thread.
                            return;
                        }
                    }
                    // Taking index 0 makes processing first in, first out.
                    msg=queue.remove(0);
                }
                try{
                    execute(msg);
                }
                catch(InterruptedException e){
                    // execute can end its thread by throwing InterruptedException; other
                    // exceptions are printed and the loop goes on. An interrupt that execute
                    // swallows leaves the flag set, so the next wait on an empty queue throws and
                    // the thread ends.
                    return;
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }

        private void setQueue(List q)
        {
            queue=q;
        }

        protected List getQueue()
        {
            return queue;
        }

        /**
         *
         * @param message Object
         */
        protected abstract void execute(Object message) throws InterruptedException;
    }
}
