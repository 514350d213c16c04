/*
 * Runs queued task objects on a pool of worker threads cloned from one prototype Worker. The pool
 * and every worker share two lists: the task queue, whose monitor also serves for wait and notify,
 * and the worker list, from which each thread removes itself on exit. Stopping only sets a flag,
 * so each change is followed by notifyAll on the queue to wake idle workers and let them see it.
 * start must come before changeThreadCount, since cloning needs the prototype.
 */
package ncr.realgate.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** ワーカスレッドを予め複数作成するバージョンのスレッドプールです。
 * <p>動的にスレッドの数を変更できます。</p>
 */
public class FlexibleThreadPool {

	protected List _queue;
	protected List _workers;
	protected Worker _original;
	
	/**
	 * 空のキューやワーカーのリストを用意します。
	 */
	public FlexibleThreadPool() {
		_queue  = new LinkedList();
		_workers = new LinkedList();
	}

	/* オリジナルを複製してワーカースレッドを作成し、開始します。 */
	protected void createWorkerThread() throws CloneNotSupportedException {
		assert _original != null;
		// Each worker is a clone, so the prototype itself is never started.
		Worker newWorker = (Worker)_original.clone();
		newWorker.setQueue(_queue);
		newWorker.setWorkers(_workers);
		synchronized(_workers) {
			_workers.add(newWorker);
			// Daemon threads do not keep the JVM alive if end is never called.
			newWorker.setDaemon(true);
			newWorker.startThread();
		}
	}

	/** ワーカースレッドを作成し、ワーカースレッドの実行を開始させます。
	 * @param worker このスレッドプールで作成されるワーカースレッドのオリジナル
	 * @param count ワーカースレッドの数，0より大
	 */
	public void start(Worker worker, int count) throws CloneNotSupportedException {
		if(worker == null)
			throw new IllegalArgumentException("\u5f15\u6570\u304c\u4e0d\u6b63\u3067\u3059: worker = " + worker);
		if(count <= 0)
			throw new IllegalArgumentException("\u5f15\u6570\u304c\u4e0d\u6b63\u3067\u3059: count = " + count);
		// A pool can start only while its worker list is empty, e.g. after end has drained it.
		if(getThreadCount() > 0)
			throw new IllegalStateException
				("\u30b9\u30ec\u30c3\u30c9\u30d7\u30fc\u30eb\u306f\u65e2\u306b\u958b\u59cb\u3055\u308c\u3066\u3044\u307e\u3059: "
				 + "current threads = " + getThreadCount());

		_original = worker;
		for(int i = 0; i < count; i++) {
			createWorkerThread();
		}
		// 待機中のワーカースレッドに通知します。
		synchronized(_queue) {
			_queue.notifyAll();
		}
	}

	/** 全てのワーカースレッドに停止を指示し、終了を最大10秒待ちます。
	 */
	public void end() {
		synchronized(_workers) {
			Iterator it = _workers.iterator();
			while(it.hasNext()) {
				Worker worker = (Worker)it.next();
				worker.stopThread();
			}
		}
		synchronized(_queue) {
			_queue.notifyAll();
		}
		// Polls once a second, up to ten times, for workers to leave the list; tasks still queued
		// are then discarded.
		for(int i = 0; i < 10; i++) {
			if(getThreadCount() == 0) break;
			try {Thread.sleep(1000);} catch(Exception ignored) {}
		}
		purge();
		_original = null;
	}

	/** 現在のワーカースレッド数を取得します。
	 */
	public int getThreadCount() {
		synchronized(_workers) {
			return _workers.size();
		}
	}

	/* 停止を指示されていないワーカースレッド数を取得します。 */
	private int getActiveCount() {
		synchronized(_workers) {
			int n = 0;
			Iterator it = _workers.iterator();
			while(it.hasNext()) {
				if(!((Worker)it.next())._stopThread) n++;
			}
			return n;
		}
	}

	/** 現在キュー中のタスク数を取得します。
	 */
	public int getQueuedCount() {
		synchronized(_queue) {
			return _queue.size();
		}
	}

	/** ワーカースレッドのキューにタスクを登録します。
	 * @param message タスクオブジェクト
	 */
	public void queue(Object message) {
		if(message == null)
			throw new IllegalArgumentException("\u5f15\u6570\u304c\u4e0d\u6b63\u3067\u3059: message = " + message);
		synchronized (_queue){
			_queue.add(message);
			_queue.notifyAll();
		}
	}

	/** ワーカースレッドのキュー内のタスクを破棄します。
	 */
	public void purge() {
		synchronized(_queue) {
			_queue.clear();
			_queue.notifyAll();
		}
	}

	/** ワーカースレッドの数を変更します。
	 * @param count ワーカースレッドの数，0より大
	 */
	public void changeThreadCount(int count) throws CloneNotSupportedException {
		if(count <= 0)
			throw new IllegalArgumentException("\u5f15\u6570\u304c\u4e0d\u6b63\u3067\u3059: count = " + count);
		synchronized (_workers) {
			// Counts only workers not yet told to stop, since stopped ones may still be in the
			// list. Example: with 3 active, count 5 creates 2 workers, while count 1 flags the
			// first 2 active workers.
			int diff = count - getActiveCount();
			if(diff > 0) {
				for(int i = 0; i < diff; i++) createWorkerThread();
			} else if(diff < 0) {
				diff *= -1;
				for(int i = 0; i < _workers.size() && diff > 0; i++) {
					Worker worker = (Worker)_workers.get(i);
					if(worker._stopThread) continue;
					worker.stopThread();
					diff--;
				}
			}
		}
		synchronized(_queue) {
			// 待機中のワーカースレッドに通知します。
			_queue.notifyAll();
		}
	}

	public abstract static class Worker extends Thread implements Cloneable {

		private List _innerQueue;
		private List _innerWorkers;
		/**
		 * Volatile so a flag set by the pool is seen by the running thread without a lock.
		 */
		private volatile boolean _stopThread;

		public final void setQueue(List queue) {
			_innerQueue = queue;
		}
		public final void setWorkers(List workers) {
			_innerWorkers = workers;
		}
		public final void startThread() {
			if(!isAlive()) start();
		}
		public final void stopThread() {
			_stopThread  = true;
		}

		public final void run() {
			assert _innerQueue != null;
			assert _innerWorkers != null;
			loop:
			while(!_stopThread) {
				Object msg = null;
				synchronized(_innerQueue) {
					// Waits under the queue lock while it is empty, rechecking the stop flag on
					// each wakeup; interruption also ends the loop.
					while(_innerQueue.size() == 0) {
						if(_stopThread) break loop;
						try {
							_innerQueue.wait();
						} catch(InterruptedException e) {
							break loop;
						}
					}
					// Only the first task is removed while holding the lock, then executed outside
					// it so other workers can proceed.
					msg = _innerQueue.remove(0);
				}
				try {
					execute(msg);
				} catch(InterruptedException e) {
					// InterruptedExceptionが送出されたら処理は打ち切りとします。
					// この例外を送出することで処理を中断することもできます。
					break;
				} catch(Exception e) {
					// それ以外の例外は無視して処理を継続します。
					e.printStackTrace();
				}
			}
			// スレッドの実行を終了します。
			synchronized(_innerWorkers) {
				// Removing itself is what lets getThreadCount reach zero and end stop waiting.
				_innerWorkers.remove(this);
			}
			_innerQueue = null;
			_innerWorkers = null;
			_stopThread = false;
		}

		/** ワーカースレッドの複製を作成します。
		 */
		public abstract Object clone() throws CloneNotSupportedException;

		/** オーバライドするメソッドです。
		 * ワーカーがキューから取り出すタスクを処理します。
		 * @param message タスクオブジェクト
		 */
		protected abstract void execute(Object message) throws InterruptedException;
	}
}//class
