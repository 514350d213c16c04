/*
 * Reads and updates a send queue kept in TXL_XMLCTL (control rows with a status) and TXL_XMLSEND
 * (XML payload and destination id, joined to the control row by seqnr). A caller sets the business
 * day with setDate, finds a starting sequence for that day with getFirstSequence or
 * getLatestSequence, then takes pending rows (status 0) through search or getQueuedData(s) and
 * records each outcome with update. resetStatus puts rows left at STAT_SENDING back to STAT_INIT.
 * Every method uses the caller's Connection and closes only the statements and result sets it
 * opens itself.
 */
package ncr.realgate.platform.message;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EventListener;

import ncr.realgate.platform.DbException;

/**
 * XMLデータ送信用データクラス.<br>
 * TXL_XMLCTL,TXL_XMLSENDを操作する.<br>
 *
 */
public class XmlSend {

	/** ステータス初期値 */
	public static final int STAT_INIT = 0;
	
	/** ステータス 送信済 */
	public static final int STAT_SENDED = 1;
	
	/** ステータス 送信失敗 */
	public static final int STAT_FAILED = 2;
	
	/** ステータス 送信中 */
	public static final int STAT_SENDING = 9;
	
	/**
	 * Bound as the bizdate parameter by getSequence; it stays null until setDate is called, so
	 * setDate must come before getFirstSequence or getLatestSequence.
	 */
	Date today;

	/**
	 * 「今日」設定.<br>
	 * @param calToday 今日日付
	 */
	public void setDate(final Calendar calToday) {
		// The instant is copied from the calendar with its time of day, so later changes to
		// calToday do not affect today.
		today = new Date(calToday.getTimeInMillis());
	}
	
	/**
	 * 日付取得
	 * @return 設定された日付
	 */
	public Date getDate() {
		return today;
	}

	/** データ読込み例外クラス */
	public class ReadException extends DbException {

        /** シーケンス番号. */
		private long seqnr;
		
		/**
		 * 例外生成
		 * @param msg メッセージ
		 * @param seq シーケンス番号
		 */
		private ReadException(final String msg, final long seq) {
			super(msg);
			// Keeps the sequence of the row whose read failed, so a caller can identify that row
			// via getSequence.
			seqnr = seq;
		}
		
		/**
		 * 例外生成
		 * @param msg メッセージ
		 * @param ex DB例外
		 * @param seq シーケンス番号
		 */
		private ReadException(final String msg, final Exception ex, final long seq) {
			super(msg, ex);
			seqnr = seq;
		}
		
		/**
		 * シーケンス番号取得.<br>
		 * @return シーケンス番号
		 */
		public long getSequence() {
			return seqnr;
		}
	}
	
	/**
	 * TXL_XMLCTL更新
	 * @param conn JDBC接続
	 * @param sequence シーケンス番号
	 * @param newStat 新しいステータス
	 * @throws DbException データアクセス例外 
	 */
	public void update(final Connection conn, final int sequence, final int newStat)
	throws DbException {
		PreparedStatement stm = null;
		try {
			stm = conn.prepareStatement("update txl_xmlctl set status=? where seqnr=?");
			stm.setInt(1, newStat);
			stm.setInt(2, sequence);
			final int n = stm.executeUpdate();
			// Exactly one row must change: 0 means no row has this seqnr, and more than 1 means
			// several rows share it; both cases become a DbException that reports the count.
			if (n != 1) {
				throw new DbException("ステータス更新(" + sequence + ":" + newStat + ") RESULT:" + n);
			}
		} catch (SQLException e) {
			// The SQLException is wrapped with the sequence and status so the failing row can be
			// seen in the message.
			throw new DbException("ステータス更新(" + sequence + ":" + newStat + ")", e);
		} finally {
			// A failure while closing is ignored, so it cannot replace the result or an exception
			// already being thrown.
			if (stm != null) try { stm.close(); } catch (SQLException ignore) {}
		}
	}
	
	
	/**
	 * TXL_XMLCTLステータスリセット
	 * @param conn JDBC接続
	 * @throws DbException データアクセス例外 
	 */
	public void resetStatus(final Connection conn)
	throws DbException {
		PreparedStatement stm = null;
		try {
			// Rows at STAT_SENDING (9) return to STAT_INIT (0), so search and getQueuedData(s)
			// pick them up again, because those select only status 0.
			stm = conn.prepareStatement("UPDATE TXL_XMLCTL set status=0 where status=9");
			stm.executeUpdate();
		} catch (SQLException e) {
			throw new DbException("ステータス更新エラー", e);
		} finally {
			if (stm != null) try { stm.close(); } catch (SQLException ignore) {}
		}
	}
	
	/**
	 * TXL_XMLCTL更新(URL、ステータス).<br>
	 * @param conn JDBC接続
	 * @param sequence シーケンス番号
	 * @param newUrl 新しいURL
	 * @param newStat 新しいステータス
	 * @throws DbException データアクセス例外 
	 */
	public void update(final Connection conn, final int sequence, final String newUrl, final int newStat)
	throws DbException {
		PreparedStatement stm = null;
		try {
			stm = conn.prepareStatement("update txl_xmlctl set status=?, Url=?  where seqnr=?");
			stm.setInt(1, newStat);
			stm.setString(2, newUrl);
			stm.setInt(3, sequence);
			final int n = stm.executeUpdate();
			// Same one-row rule as the status-only update, with the URL added to the message.
			if (n != 1) {
				throw new DbException("ステータス更新(" 
							 + sequence + ":" 
							 + newStat + ":"
							 + newUrl + ") RESULT:"
							 + n);
			}
		} catch (SQLException e) {
			throw new DbException("ステータス更新(" 
							 + sequence + ":" 
							 + newStat + ":"
							 + newUrl + ")", e);
		} finally {
			if (stm != null) try { stm.close(); } catch (SQLException ignore) {}
		}
	}
	
	
	
	/**
	 * TXL_XMLCTL読み取りリスナー.<br>
	 */
	public static interface ReadListener extends EventListener {
		
		/**
		 * データ読み取りイベントリスナー.<br>
		 * @param ctl 取得したデータ
		 * @return true: 読み取りを継続 false: 読み取り中断
		 */
		boolean read(XmlCtl ctl);
	}
	
	/**
	 * TXL_XMLCTL読み取り開始.<br>
	 * 指定シーケンス以降で、未転送のデータをシーケンスの若い順に読み取る.<br>
	 * ReadListenerが結果を受け取る.<br>
	 * @param conn JDBC接続
	 * @param sequence 読み取り開始シーケンス
	 * @param listener 読み取りリスナ
	 * @throws DbException データアクセス例外
	 */
	public void search(final Connection conn, final int sequence, final ReadListener listener)
	throws DbException {
		PreparedStatement stm = null;
		ResultSet rs =null;
		// One XmlCtl object is refilled from each row and handed to the listener, and destroy is
		// called in finally whether reading ends normally, is stopped or fails.
		final XmlCtl ctl = new XmlCtl(conn);
		try {
			// Rows come from sequence inclusive, with status 0 only, in ascending seqnr, so the
			// listener sees the oldest pending row first.
			stm = conn.prepareStatement("select t.* from txl_xmlctl t where seqnr>=? and status=0 order by seqnr asc",
											ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			stm.setInt(1, sequence);
			rs = stm.executeQuery();
			while(rs.next()) {
				ctl.fill(rs);
				// A false return ends the loop early; the remaining rows are not read.
				if (!listener.read(ctl)) {
					break;
				}
			}
		} catch (SQLException e) {
			throw new DbException("TXL_XMLCTL読み取りエラー", e);
		} finally {
			ctl.destroy();
			if (rs != null) try { rs.close(); } catch (SQLException ignore) {}
			if (stm != null) try { stm.close(); } catch (SQLException ignore) {}
		}
	}
	
	/**
	 * シーケンス番号取得
	 * @param conn JDBC接続
	 * @return シーケンス番号。該当なしは-1.
	 * @throws DbException データアクセス例外
	 */
	public int getFirstSequence(final Connection conn)
	throws DbException {
		// Lowest pending seqnr for the day in today, or -1 when the day has no pending rows.
		return getSequence(conn, "select min(seqnr) from txl_xmlctl "
							   + " where bizdate=? and status=0");
	}
	
	/**
	 * シーケンス番号取得
	 * @param conn JDBC接続
	 * @return シーケンス番号。該当なしは-1.
	 * @throws DbException データアクセス例外
	 */
	public int getLatestSequence(final Connection conn)
	throws DbException {
		// Highest seqnr for the day in today, whatever its status, or -1 when the day has no rows.
		return getSequence(conn, "select max(seqnr) from txl_xmlctl "
							   + " where bizdate=?");
	}
	
	/**
	 * 送信データ
	 */
	public final class SendData {
		
		/** シーケンス */
		private final int seqnr;
		
		/** 送信XMLデータ */
		private final String xml;
		
		/** 送信先ID */
		private final String dstid;
		
		/**
		 * Instances are built only by getQueuedData and getQueuedDatas.
		 */
		private SendData(final int initSeqnr, final String initXml, final String initDstid) {
			seqnr = initSeqnr;
			xml = initXml;
			dstid = initDstid;
		}
		
		/**
		 * シーケンス番号取得
		 * @return シーケンス番号
		 */
		public final int getSequence() {
			return seqnr;
		}
		
		/**
		 * XMLデータ取得
		 * @return XMLデータ
		 */
		public final String getData() {
			return xml;
		}
		
		/**
		 * 送信先ID取得
		 * @return 送信先ID
		 */
		public final String getDstID() {
			return dstid;
		}
	}
	
	/**
	 * 送信データ取得
	 * @param conn JDBC接続
	 * @param sequence: 開始シーケンス
	 * @return 送信データ null: 未転送データなし
	 * @throws DbException データアクセス例外
	 */
	public SendData getQueuedData(final Connection conn, final int sequence) 
	throws DbException {
		SendData data;
		PreparedStatement stm = null;
		ResultSet rs =null;
		try {
			stm = conn.prepareStatement("select t.seqnr, t.data, t.dstid from txl_xmlsend t, txl_xmlctl x "
											+ "where t.seqnr = x.seqnr and x.seqnr >= ? and x.status = 0 "
											+ " order by x.seqnr");
			// With rows ordered by seqnr, the single row kept is the oldest pending row at or
			// after sequence.
			stm.setMaxRows(1);
			stm.setFetchSize(1);
			stm.setInt(1, sequence);
			rs = stm.executeQuery();
			if (rs.next()) {
				final int seq = rs.getInt(1);
				try {
					Clob c = rs.getClob(2);
					long l = c.length();
					// CLOB positions start at 1, so (1, length) reads the whole payload into a
					// String.
					String xml = c.getSubString(1, (int)l);
					String dstid = rs.getString(3);
					data = new SendData(seq, xml, dstid);
				} catch (SQLException e) {
					// A failure while reading one row's columns becomes a ReadException that
					// carries that row's seqnr.
					throw new ReadException("TXL_XMLCTL読み取りエラー(Seqnr="+ seq +")", e, seq);
				}				
			} else {
				// No pending row gives null; the finally block still closes rs and stm.
				return null;
			}
		} catch (SQLException e) {
			throw new DbException("TXL_XMLCTL読み取りエラー", e);
		} finally {
			if (rs != null) try { rs.close(); } catch (SQLException ignore) {}
			if (stm != null) try { stm.close(); } catch (SQLException ignore) {}
		}
		return data;
	}
	
	/**
	 * 未送信データ取得.<br>
	 * 送信データ(XML)とXMLデータ送信先IDを取得する.<br>
	 * @param conn JDBC接続
	 * @param sequence: 開始シーケンス
	 * @return 送信データ  未転送は null
	 * @throws DbException データアクセス例外
	 */
	public SendData[] getQueuedDatas(final Connection conn, final int sequence) 
	throws DbException {		
		final ArrayList al = new ArrayList();
		PreparedStatement stm = null;
		ResultSet rs =null;
		try {
			stm = conn.prepareStatement("select t.seqnr, t.data, t.dstid from txl_xmlsend t, txl_xmlctl x "
					                        + "where t.seqnr = x.seqnr and x.seqnr >= ? and x.status = 0 " 
					                        + " order by x.seqnr");
			stm.setInt(1, sequence);
			rs = stm.executeQuery();
			// Every pending row from sequence on is read into memory in seqnr order before the
			// method returns.
			while (rs.next()) {
				final int seq = rs.getInt(1);
				try {
					final Clob c = rs.getClob(2);
					final long l = c.length();
					final String xml = c.getSubString(1, (int)l);
					final String dstid = rs.getString(3);
					al.add(new SendData(seq, xml, dstid));
				} catch (SQLException e) {
					throw new ReadException("TXL_XMLCTL読み取りエラー(Seqnr="+ seq +")", e, seq);
				}				
			}
		} catch (SQLException e) {
			throw new DbException("TXL_XMLCTL読み取りエラー", e);
		} finally {
			if (rs != null) try { rs.close(); } catch (SQLException ignore) {}
			if (stm != null) try { stm.close(); } catch (SQLException ignore) {}
		}
		// An empty result gives null, not an empty array, so callers must check for null.
		if (al.size() > 0) {
			final SendData[] sds = new SendData[al.size()];
			return (SendData[])al.toArray(sds);
		} else {
			return null;
		}
	}
	
	/**
	 * シーケンス番号取得
	 * @param conn JDBC接続
	 * @param sql SQL
	 * @return シーケンス番号。該当なしは-1.
	 * @throws DbException データアクセス例外
	 */
	private int getSequence(final Connection conn, final String sql)
	throws DbException {
		PreparedStatement stm = null;
		ResultSet rs =null;
		try {
			stm = conn.prepareStatement(sql);
			stm.setMaxRows(1);
			stm.setFetchSize(1);
			// Both queries passed in by the public methods have exactly one parameter, the
			// bizdate.
			stm.setDate(1, today);
			rs = stm.executeQuery();
			if (rs.next()) {
				final int n = rs.getInt(1);
				// min or max over no matching rows still returns one row holding SQL NULL; getInt
				// then gives 0, so wasNull turns that case into -1 instead of a false sequence 0.
				return rs.wasNull() ? -1 : n;
			} 
			// Reached only if the query returns no row at all.
			return -1;
		} catch (SQLException e) {
			throw new DbException("シーケンス番号検索処理", e);
		} finally {
			if (rs != null) try { rs.close(); } catch (SQLException ignore) {}
			if (stm != null) try { stm.close(); } catch (SQLException ignore) {}
		}
	}
	
}
