/*
 * Polls a queue table through XmlSend and hands each pending record to a thread pool whose
 * SendThread workers post it over HTTP and store the outcome. start drives the loop: waitStart
 * blocks until a first sequence exists, checkQueue throttles the pool, and sendProc reads the next
 * record, marks it 9 and queues it. The read cursor steps back by offset after each record and
 * returns to 0 after salvage records or the reset interval. The XmlSend instance is shared by the
 * loop and all workers, and every database call on it is made while holding its lock; main calls
 * prepare before start.
 */
package ncr.realgate.tools;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.BatchContext;
import ncr.realgate.platform.BatchContextBuilder;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.message.XmlSend;
import ncr.realgate.platform.tx.ServerTable;
import ncr.realgate.util.Snap;
import ncr.realgate.util.ThreadPool;
import ncr.realgate.util.Trace;

import oracle.jdbc.OracleConnection;

import org.xml.sax.SAXException;

/**
 * メッセージ送信オンラインサーバー travelDataテーブルを検索して未送信のレコードをサーバーに送信する. 送信可能なレコードをDBから順次読み出し、マルチスレッドで送信を行う.
 * 送信状態を更新するトランザクションも (XmlSendクラスを通じて) DBに接続して行う.
 * <br><br>
 * 送信結果(サーバーからのレスポンス) は送信アドレスごとにある
 */
public class MessageSend {
	/**
	 * Program ID passed with every writeIoW log entry; the trailing space is part of the value.
	 */
	private static final String PROGID = "MSGSEND ";
	
	/**
	 * @clientCardinality 1
	 * @supplierCardinality 1
	 */
	private MessageSendProp prop;
	
	//日次統計情報
	/** 本日読み込み件数 */
	private int readCount;
	/** 本日の送信数 */
	private int sendCount;
	/**
	 * @clientCardinality 1
	 * @supplierCardinality 0..*
	 */
	private ServerTable.EnterprizeInfo[] ents;
	private int currentSequence;
	/** 並列送信プール */
	private ThreadPool pool;
	/**
	 * Set by start, replaced by sendProc after a read error, and used by workers for both their
	 * connection and their logging.
	 */
	private AppContext context;
	/** 送信データーベースインターフェイス */
	private XmlSend send;
	
	/**
	 * Volatile because stopService() may be called from another thread while the main loop and the
	 * workers read it.
	 */
	private volatile boolean stopService;
	/**
	 * One static builder creates every BatchContext, both for main and for reconnecting after a
	 * read error.
	 */
	private static BatchContextBuilder bb = BatchContextBuilder.newInstance("messageSend");
	
	protected MessageSend() {
	}
	
	/**
	 * Worker threads start here, before start is called. A single SendThread instance is passed
	 * for all getThreadCount() threads.
	 */
	public MessageSend(ServerTable svt, MessageSendProp initProp) {
		ents = svt.getAllEnterprizeInfos();
		prop = initProp;
		pool = new ThreadPool();
		pool.start(new SendThread(), prop.getThreadCount());
		send = new XmlSend();
	}
	
	public MessageSend(ServerTable svt) {
		this(svt, new MessageSendProp());
	}
	
	/**
	 * set corporateID
	 * @param newCorporateID new corporateID
	 */
	public void setCorporateID(long newCorporateID) {
		prop.setCorporateID(newCorporateID);
	}

    /**
	 * return currentCorporateID
	 * @return currentCorporateID
	 */
	public long getCorporateID() {
		return prop.getCorporateID();
	}
	
	/** 
	 * @return prop.getThreadCount() 
	 */
	public int getThreadCount() {
		return prop.getThreadCount();
	}
	
    /**
	 * set interval
	 * @param newInterval new interval
	 */
	public void setInterval(int newInterval) {
		prop.setInterval(newInterval);
	}
	
    /**
	 * return interval
	 * @return interval
	 */
	final public int getInterval() {
		return prop.getInterval();
	}
	
    /**
	 * set salvage
	 * @param newSalvage new salvage
	 */
	public void setSalvage(int newSalvage) {
		prop.setSalvage(newSalvage);
	}
	
    /**
	 * return salvage
	 * @return salvage
	 */
	final public int getSalvage() {
		return prop.getSalvage();
	}
	
    /**
	 * set resetInterval
	 * @param newInterval new resetInterval
	 */
	public void setResetInterval(int newInterval) {
		prop.setResetInterval(newInterval);
	}
	
    /**
	 * return resetInterval
	 * @return resetInterval
	 */
	public int getResetInterval() {
		return prop.getResetInterval();
	}
	
    /**
	 * set offset
	 * @param newOffset new offset
	 */
	public void setOffset(int newOffset) {
		// Only zero or a negative offset is accepted, because the offset moves the read cursor
		// backwards.
		if (newOffset > 0)
			throw new IllegalArgumentException("bad offset:" + newOffset);
		prop.setOffset(newOffset);
	}
	
    /**
	 * return offset
	 * @return offset
	 */
	final public int getOffset() {
		return prop.getOffset();
	}

    /**
	 * 初期化. 送信状態をリセットする.
	 */
	public void prepare(AppContext cx) throws DbException {

		assert send != null;
		
		// Locked on send because worker threads update the same table through this object.
		synchronized (send) {
			send.resetStatus(cx.getConnection());
		}
	}
	
    /**
	 * stop service 送信スレッドが停止
	 */
	public void stopService() {
		stopService = true;
	}
	
	public int getReadCount() {
		return readCount;
	}
	
	public int getSendCount() {
		return sendCount;
	}
	
	public interface MessageSendListener {
		public boolean interval(int lastSequence);
	}
	
	/**
	 * The deadline is now plus resetInterval, e.g. the default 600000 ms puts it ten minutes
	 * ahead; checkResetTimer turns true once the clock reaches it.
	 */
	protected long startResetTimer() {
		return System.currentTimeMillis() + getResetInterval();
	}
	
	protected boolean checkResetTimer(long val) {
		return val <= System.currentTimeMillis();
	}
	
	/**
	 * TRAVEL_DATAをポーリングするメインループ
	 */
	public void start(AppContext ctxt, MessageSendListener listener) throws DbException {

		assert send != null;
		// start runs once per instance: a second call finds context already set.
		assert ctxt != null && context == null : "context";
		
		Trace.Printer prt = ctxt.createPrinter("MsgSend");
		prt.methodEnter("start");
		stopService = false;
		context = ctxt;
		// The business date for the configured corporate ID is given to XmlSend before any record
		// is read.
		send.setDate(ctxt.getStoreInfo().getToday(prop.getCorporateID()));
		// A negative result means stopService was requested while waiting, so nothing is sent.
		int startSeq = waitStart(prt);
		if (startSeq < 0) {
			prt.methodExit();
			return;
		}
		prt.println("start transmittion", startSeq);
		int scount = 0;
		int lastSequence = startSeq;
		// Each pass first waits in checkQueue; a false result (stop requested or no threads alive)
		// ends the loop.
		for(long resetStart = startResetTimer(); checkQueue(prt);) {
			//送信プロシージャー
			prt.println("calling sendProc, start=", startSeq);
			prt.methodEnter("sendProc");
			int nextSeq = sendProc(startSeq);
			prt.methodExit(nextSeq);
			if (nextSeq >= 0) {
				lastSequence = nextSeq;
				sendCount++;
				scount++;
				//SALVAGEレコード件数送信し終わったら, TRAVEL_DATAの先頭からスキャンする
				if (prop.getSalvage() > 0 && scount > prop.getSalvage()) {
					scount = 0;
					startSeq = 0;
					resetStart = startResetTimer();
				} else {
					// Rereads overlap earlier records: nextSeq 250 with offset -100 resumes at
					// 150, while nextSeq 40 gives -60, which is clamped to 0.
					startSeq = nextSeq + prop.getOffset();
					if (startSeq < 0) startSeq = 0;
				}
			} else {
				//送信処理の区切りイベント通知
				if (listener != null && listener.interval(lastSequence) == false) {
					//送信処理の終了
					break;
				}
				//TRAVEL_DATAの末尾に達した場合, 次にポーリングするまでしばらく休む
				try {
					// Interrupting the sleep ends the polling loop, unlike in waitStart.
					Thread.sleep(prop.getInterval());
				} catch (InterruptedException e) {
					break;
				}
				// The reset timer is only checked after an idle pass, so a continuous stream of
				// records is never rewound by time alone.
				if (checkResetTimer(resetStart)) {
					scount = 0;
					startSeq = 0;
					resetStart = startResetTimer();
				}
			}
		}
		prt.methodExit();
	}
	
	/**
	 * Polls getFirstSequence every interval milliseconds until it is non-negative. On stop it
	 * purges the pool and returns -1.
	 */
	protected int waitStart(Trace.Printer prt) throws DbException {
		prt.methodEnter("watiStart");
		
		int startSeq = -1;
		while (startSeq < 0) {
			prt.println("start loop: stopService", stopService);
			if (stopService) {
				pool.purge();
				return -1;
			}
			synchronized (send) {
				prt.methodEnter("getFirstSequence");
				startSeq = send.getFirstSequence(context.getConnection());
				prt.methodExit(startSeq);
			}
			if (startSeq < 0) {
    			try {
    				Thread.sleep(prop.getInterval());
    			} catch (InterruptedException e) {
    				//割り込みは無視して待機を続ける
    			}
			}
		}
		return prt.methodExit(startSeq);
	}
	
	/**
	 * With 4 threads this waits while more than 8 messages are queued, rechecking once a second.
	 * An interrupted sleep falls through and returns true.
	 */
	protected boolean checkQueue(Trace.Printer prt) {
		prt.methodEnter("checkQueue");
		for(;;) {
			//送信スレッドキューのチェック; 送信中メッセージ数をスレッド数以下に抑えるため,
			//送信キューが全送信スレッドに平均2つのメッセージを渡すまで待機
			if (stopService) {
				pool.purge();
				return prt.methodExit(false);
			}
			int nthreads = pool.size();
			prt.println("nthreads", nthreads);
			if (nthreads <= 0) {
				//スレットが一つも動いていない = 異常
				context.writeIoW(' ', PROGID, "74", "送信スレッド異常終了： SEQ=");
				return prt.methodExit(false);
			}
			prt.println("pool.queuedCount", pool.queuedCount());
			if (pool.queuedCount() > nthreads * 2) {
				try {
					Thread.sleep(1000);
					continue;
				} catch (InterruptedException e) {
				}
			}
			//送信スレッドキューのチェック - OK
			return prt.methodExit(true);
		}
	}

	/**
	 * 送信プロシージャー エラーイベント発行.
	 * @param seq この番号以降のレコードを取得する
	 * @return 実際に送信をキューに投入したデータ位置, 
	 *    -1ならTravelDataのデータ末尾に達しているか読み込みエラー
	 */
	protected int sendProc(int seq) throws DbException {
		// The connection is fetched before the lock; the catch block may replace both it and
		// context.
		Connection conn = context.getConnection();
		XmlSend.SendData ds = null;
		synchronized (send) {
			//DBから読む
			try {
				ds = send.getQueuedData(conn, seq);
				if (ds == null) {
					return -1;
				}
				//送信中の状態に更新する
				send.update(conn, ds.getSequence(), 9);
			} catch (XmlSend.ReadException e) {
				// The connection is closed and replaced with a fresh context. The failing record
				// is marked 2 on the new connection, and -1 makes the caller pause as at end of
				// data. If no new context can be made, the read error is thrown.
				seq = (int) e.getSequence();
				context.writeIoW(' ', PROGID, "75", "メッセージ読み込みエラー： SEQ=" + seq,
						new Snap.SnapInfo[] {
    						context.writeSnap("exception", e)
						});
				//コネクションをリセットする
				try {
					conn.close();
				} catch (SQLException es) {
				};
				BatchContext nc = getContext();
				if (nc == null) throw e;
				context = nc;
				conn = context.getConnection();
				send.update(conn, seq, 2);
				return -1;
			}
		}
		// Queued after the lock is released, so workers waiting on send can update while this
		// message waits for a thread. The returned sequence becomes the caller's cursor.
		pool.queue(ds);
		return ds.getSequence();
	}
	
	protected class SendThread extends ThreadPool.Worker {
		/**
		 * Shared by all the pool's threads (one worker runs in each), so only the first failure of
		 * a run is logged, and the first success afterwards logs the resume.
		 */
		protected volatile boolean bOnline = true;
		/**
		 * PostLog per destination ID, shared by all worker threads through a synchronized map.
		 */
		protected Map sender = Collections.synchronizedMap(new HashMap());
		
		protected void execute(Object message) throws InterruptedException {
			if (stopService) return;
			XmlSend.SendData d = (XmlSend.SendData) message;
			PostLog log = getSender(d);
			if (log == null)
				return;
			boolean retry = false;
			int stat = -1;
			try {
				String result = log.send(d.getData());
				// A negative status is an error; an IOException also leaves stat at -1.
				stat = PostLog.getStatus(result);
				if (stat < 0) {
					//送信エラーあり, リトライしてみる
					if (retry == false) {
						retry = true;
						if (bOnline) {
							//一回目のエラー時にのみ報告
							bOnline = false;
							context.writeIoW(' ', PROGID, "60", "送信エラー, sequence=" + d.getSequence(),
								new Snap.SnapInfo[] {
    								context.writeSnap("sendData", d.getData())
								});
    				    }
					}
				} else if (bOnline == false) {
					//送信再開
					bOnline = true;
					context.writeIoW('L', PROGID, "80", "送信再開, seqence=" + d.getSequence());
				}
			} catch (IOException e) {
				if (bOnline) {
					//一回目のエラー時にのみ報告
					bOnline = false;
					context.writeIoW(' ', PROGID, "70", "送信エラー, sequence=" + d.getSequence(),
							new Snap.SnapInfo[] {
						context.writeSnap("exception", e),
						context.writeSnap("sendData", d.getData())
					});
				}
			}
			// Only statuses -1, 0 and 1 are stored, each plus one: -1 becomes 0, 0 becomes 1, 1
			// becomes 2. Any other value leaves the record at 9.
			if (stat == 0 || stat == 1 || stat == -1) {
				stat++;
				try {
					// Same lock as the main loop, since XmlSend is shared.
					synchronized (send) {
						send.update(context.getConnection(), d.getSequence(), log.getUrlString(), stat);
					}
				} catch (DbException e) {
					context.writeIoW(' ', PROGID, "71", "テーブル更新エラー, sequence=" + d.getSequence(),
							new Snap.SnapInfo[] {
						context.writeSnap("exception", e),
						context.writeSnap("sendData", d.getData())
					});
				}
			}
		}

		protected PostLog getSender(XmlSend.SendData d) {
			String dstid = d.getDstID();
			PostLog post = (PostLog) sender.get(dstid);
			if (post == null) {
				//dstidからURL, port番号, IPアドレスを求める
				String ipa = null;
				String path = null;
				int port = 0;
				// The first enterprise that has an entry for this destination wins.
				for (int i = 0; i < ents.length; i++) {
					ServerTable.TomcatInfo tom = ents[i].getTomcatInfo(dstid);
					if (tom != null) {
						ipa = ents[i].getIPAddress();
						port = tom.getPortNumber();
						path = tom.getUrl();
						break;
					}
				}
				// Returning null makes execute drop the message without updating its status.
				if (path == null) {
					//WSALID読み込みエラー
					context.writeIoW(' ', PROGID, "72",
							"WSALIDエラー(" + dstid + ") スキップ,"
							+ "sequence=" + d.getSequence());
					return null;
				} 
				
				StringBuffer sb = new StringBuffer("http://");
				sb.append(ipa).append(':').append(port);
				if (path.charAt(0) == '/')
					sb.append(path);
				else
					sb.append('/').append(path);
				try {
					post = new PostLog(sb.toString());
					// Only successful creations are cached, so a failing destination is tried
					// again for each message.
					sender.put(dstid, post);
				} catch (Exception e) {
					context.writeIoW(' ', PROGID, "73",
							"送信サービス作成エラー(" + dstid + ") スキップ,"
							+ "sequence=" + d.getSequence());
					return null;
				}
			}
			return post;
		}
	}
	
	public static void main(String[] args) {
		// Builds one context, loads the ServerTable and runs with default properties and no
		// listener. It stops only when the loop ends or throws.
		BatchContext ctxt = getContext();
		if (ctxt == null) {
			System.err.println("コンテキスト作成エラー");
			return;
		}
		ServerTable svt = new ServerTable();
		try {
			svt.setDefaultServerTable(ctxt);
		} catch (SAXException e) {
			ctxt.writeIoW(' ', PROGID, "90", "ServerTable読み込みエラー",
				new Snap.SnapInfo[] {
					ctxt.writeSnap("exception", e)
				});
			System.err.println("ServerTable読み込みエラー");
			return;
		}
		
		MessageSendProp prop = new MessageSendProp();
		MessageSend exec = new MessageSend(svt, prop);
		ctxt.writeIoW('L', PROGID, "A0", "処理開始ー同時送信件数：" + prop.getThreadCount());
		try {
			// Raises the statement cache of the first connection from the 5 set in getContext to
			// 10.
			OracleConnection oc = (OracleConnection) ctxt.getConnection();
			oc.setStatementCacheSize(10);
			oc.setImplicitCachingEnabled(true);
		} catch (SQLException e) {
			assert false;
			e.printStackTrace();
		} 

		try {
			try {
				exec.prepare(ctxt);
				exec.start(ctxt, null);
				ctxt.writeIoW('L', PROGID, "A1", "処理終了ー送信件数：" + exec.getSendCount());
			} catch (DbException e) {
				ctxt.writeIoW(' ', PROGID, "A2", "処理中断ー送信件数：" + exec.getSendCount(),
						new Snap.SnapInfo[] {
					ctxt.writeSnap("exception", e)
				});
			}
		} finally {
			//startに到達する前に中断した場合は最初のコンテキストを閉じる
			AppContext last = exec.context != null ? exec.context : ctxt;
			try {
				last.getConnection().close();
			} catch (SQLException e) {
			}
		}
	}
	
	/**
	 * Each call makes a new context with its own connection. It returns null when the builder
	 * cannot create one.
	 */
	protected static BatchContext getContext() {
		BatchContext bc = bb.newContext();
		if (bc != null) {
			try {
				OracleConnection oc = (OracleConnection) bc.getConnection();
				oc.setStatementCacheSize(5);
				oc.setImplicitCachingEnabled(true);
			} catch (SQLException e) {
				assert false;
				e.printStackTrace();
			} 
		}
		return bc;
	}
	

	protected String getProgramID() {
		return PROGID;
	}
	
	protected void setMessageSendProp(MessageSendProp p) {
		prop = p;
	}
	
	protected MessageSendProp getMessageSendProp() {
		return prop;
	}
	
	protected void setReadCount(int count) {
		readCount = count;
	}
	
	protected void setSendCount(int count) {
		sendCount = count;
	}
	
	protected void setEnterprizeInfos(ServerTable.EnterprizeInfo[] es) {
		ents = es;
	}
	
	protected ServerTable.EnterprizeInfo[] getEnterprizeInfos() {
		return ents;
	}
	
	protected int getCurrentSequence() {
		return currentSequence;
	}
	
	protected void setCurrentSequence(int seq) {
		currentSequence = seq;
	}
	
	protected void setThreadPool(ThreadPool p) {
		pool = p;
	}
	
	protected ThreadPool getThreadPool() {
		return pool;
	}
	
	protected void setXmlSend(XmlSend s) {
		send = s;
	}
	
	protected XmlSend getXmlSend() {
		return send;
	}
	
	/**
	 * Writes the stop flag directly: true makes the loop, waitStart and the workers stop at their
	 * next check.
	 */
	protected void setService(boolean b) {
		stopService = b;
	}
	
	protected boolean isStopService() {
		return stopService;
	}
	
	protected AppContext currentContext() {
		return context;
	}
	
	/**
	 * start asserts that context is null, so with assertions enabled a context set here must be
	 * cleared before start.
	 */
	protected void setContext(AppContext ctx) {
		context = ctx;
	}
}
