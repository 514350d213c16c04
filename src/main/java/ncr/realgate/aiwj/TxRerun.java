/*
 * Replays logged transactions through the AIWJ processing loop as an offline rerun. initialize
 * reads a rerun table path and a yyyyMMdd business date from system properties. execute opens a
 * pooled connection from the data source that putMap builds and iterates the transaction log for
 * that date. getMessage is then called repeatedly: it skips events the rerun table excludes,
 * copies each kept event into the caller's buffer as Windows-31J bytes, and records its type for
 * getTxType until endMessage clears it.
 */
package ncr.realgate.aiwj;

import java.io.File;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

import ncr.realgate.platform.TxReader;
import ncr.realgate.platform.tx.RerunTable;
import ncr.realgate.util.Snap;

/**
 * オフライン再実行のAIWJクラス
 */
public
class TxRerun extends AIWJ {
	private static final	int	MAX_MESSAGE_SIZE = 65536;

	/**
	 * Throttle setting: getMessage sleeps readInterval on the call after readCount messages. With
	 * readCount 1, the count goes 0→1 on the first call, then resets and sleeps on the second, so
	 * every second call waits.
	 */
	private	int				readCount = 1;					// リード回数
	private	int				readInterval = 100;				// リードインターバル(ミリ秒)

	private	int				currentCount = 0;
	private	RerunTable		rerunTable;
	Iterator reader;
	int						currentTxType;
	char[]					cbuff = new char[MAX_MESSAGE_SIZE];
	private	long			bizDate;

	private	ConnectionPoolDataSource	pDataSource;

	/**
	 * リード回数設定.<br>
	 * @param	newCount	リード回数(デフォルトは１回)
	 */
	public void setReadCount(int newCount) {
		// Zero or negative counts fall back to 1 so the throttle still applies.
		if(newCount <= 0) newCount = 1;
		readCount = newCount;
	}

	/**
	 * リードインターバル設定(ミリ秒).<br>
	 * @param	newInterval	リードインターバル(デフォルトは１００ミリ秒)
	 */
	public void setReadInterval(int newInterval) {
		if(newInterval <= 0) newInterval = 100;
		readInterval = newInterval;
	}

	/**
	 * コンストラクタ.<br>
	 */
	public TxRerun() {
		// -1 means no current transaction; getTxType asserts the value is non-negative, so it is
		// valid only between getMessage and endMessage.
		currentTxType = -1;
	}

	protected int getMaxMessageSize() { return MAX_MESSAGE_SIZE; }
	protected String getMyName() { return "RERUN"; }
	protected boolean getKeyNumber() { return true; }
	protected boolean createLibAiwJ() { return true; }

	protected void putMap(Map map) throws Exception {
		map.put("AIWJ/runMode", "rerun");
		// The data source is built once, and later putMap calls reuse it.
		if (pDataSource == null) {
			AiwjDataSource ads = new AiwjDataSource();
			pDataSource = ads.getPoolDataSource(map);
		}
	}

	// 初期化
	public boolean initialize() {
		boolean b = super.initialize();
		if (b) {
			String path = System.getProperty("rerun.rerunTable");
			if (path != null) {
				try {
					rerunTable = RerunTable.newInstance(new File(path), true);
				} catch (Exception e) {
					getIoWriter().write(' ', getMyName(), "01", "リランパラメータエラー",
							new Snap.SnapInfo[] { getSnap().write("exception", e) });
					rerunTable = null;
				}
			} else
				getIoWriter().write(' ', getMyName(), "02", "リランパラメータ未定義");
			if (rerunTable == null) b = false;
		}
		if (b) {
			b = false;
			String today = System.getProperty("aiwj.today");
			if (today != null && today.length() == 8) {
				Calendar cal = Calendar.getInstance();
				cal.clear();
				try {
					// Calendar months are zero-based, hence the minus one. A non-numeric date
					// throws NumberFormatException, which the IllegalArgumentException handler
					// also catches.
					cal.set(Integer.parseInt(today.substring(0, 4)), Integer.parseInt(today.substring(4, 6)) - 1,
							Integer.parseInt(today.substring(6, 8)));
					// Non-lenient mode makes getTimeInMillis reject out-of-range fields such as
					// day 32, so such a date is reported as error 04.
					cal.setLenient(false);
					this.bizDate = cal.getTimeInMillis();
					b = true;
				}
				catch (IllegalArgumentException e) {
					getIoWriter().write(' ', getMyName(), "04", "リラン日付設定エラー:" + today);
				}
			}
			else
				getIoWriter().write(' ', getMyName(), "03", "リラン日付(aiwj.today)未定義");
		}
		return b;
	}

	// メッセージを取得する
	public int getMessage(byte[] buffer, int[] length) throws Exception {
		// -1 tells the caller the log is exhausted.
		if(!reader.hasNext())
			return -1;

		// readCount件ごとにreadIntervalだけ待つ
		if(currentCount >= readCount) {
			currentCount = 0;
			Thread.sleep(readInterval);
		}
		else currentCount++;

		int ret = -1;
		// Excluded events are skipped. If every remaining event is excluded, the loop ends and -1
		// is returned.
		while(ret < 0 && reader.hasNext()) {
			TxReader.TxLogEvent log = (TxReader.TxLogEvent) reader.next();
			currentTxType = log.getTrType();
			if(!rerunTable.isIncluded(log.getWsalID()) || !rerunTable.isIncluded(currentTxType, log.getGqCode()))
				continue;
			int len = log.getTxReader().read(cbuff);
			// A negative read count is treated as an empty message.
			if (len < 0) len = 0;
			// The text is encoded as Windows-31J, so the byte count can differ from len. The
			// buffer must have room for the encoded bytes, not just for len.
			byte[] bytes = new String(cbuff, 0, len).getBytes("Windows-31J");			
			length[0] = bytes.length;
			System.arraycopy(bytes, 0, buffer, 0, bytes.length);
			ret = 0;
		}
		return ret;
	}

	// オーバーライド
	public void execute() {
		assert (pDataSource != null) : "dataSource";
		PooledConnection con = null;
		// The iterator covers only transactions for the business date set in initialize.
		TxReader txr = TxReader.newInstance(new Date(bizDate));
		try {
			con = pDataSource.getPooledConnection();
			reader = txr.iterator(con.getConnection());
		}
		catch (SQLException e) {
			// トランザクション読み込みエラー
			getIoWriter().write(' ', getMyName(), "A1", "トランザクション読み込みエラー",
					new Snap.SnapInfo[] { getSnap().write("exception", e) });
			// On failure the connection is closed and the base loop never runs.
			try {
				if (con != null) con.close();
			}
			catch (SQLException e2) {
				assert (false);
			}
			return;
		}
		try {
			super.execute();
		}
		finally {
			// The connection is closed even if the base loop throws.
			try {
				if (con != null) con.close();
			}
			catch (SQLException e) {
				assert (false);
			}
		}
	}

	// エンドメッセージ
	public int endMessage(int result, byte[] buffer) throws Exception {
		// Clears the type so a stale value is not reused for the next message.
		currentTxType = -1;
		return 0;
	}

	// get TxType
	protected int getTxType(byte[] buffer) {
		assert(currentTxType >= 0);
		return currentTxType;
	}

	// エントリーポイント
	public static void main(String[] args) {
		TxRerun aiwj = new TxRerun();
		// The first argument is the interval and the second is the count.
		if(args.length >= 2) aiwj.setReadCount(Integer.parseInt(args[1]));
		if(args.length >= 1) aiwj.setReadInterval(Integer.parseInt(args[0]));

		if(!aiwj.initialize()) {
			System.out.println("初期化失敗");
			System.exit(100);
		}
		if (!aiwj.prepareObjects()) {
			System.exit(101);
		}
		aiwj.execute();
	}
}
