/*
 * Stores each transaction's text as one row of a log table, whose name comes from the application
 * context or stays at the default. initialize must run first; it converts the server ID with
 * Nibble.toBytes and that value is written to every row. execute inserts the text inline when it
 * is short; longer text gets an empty CLOB, after which the row is reselected for update and the
 * text is streamed in, with auto-commit off for that sequence. Problems are written to the
 * context's IoW log: a duplicate key or a row count other than one returns false, and other
 * database or I/O errors throw DbException.
 */
package ncr.realgate.platform;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ncr.realgate.util.Nibble;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

import oracle.sql.CLOB;

public class TxLog implements RetailApplication {

	static final int CLOB_USE = 2000; // １レコードに保存できる文字列の最大値
										// それ以上の値はclobとして保存される
	byte[] sysid;
	String tableName = "TXL_TXLOG";

	public TxLog() {
	}

	@Override
	public void initialize(AppContext env) throws DbException {
		SystemInfo si = env.getSystemInfo();
		// The server ID must be exactly four characters before it is converted.
		assert si.getServerID().length() == 4;
		sysid = Nibble.toBytes(si.getServerID());
		// An absent or empty context entry keeps the default table name.
		String table = (String) env.lookup("realgate/txlogTable");
		if ((table != null) && (table.length() > 0)) {
			tableName = table;
		}
	}

	@Override
	public boolean execute(AppContext env, TransactionBase tx)
			throws DbException, TxException {
		assert sysid != null;
		if ((env == null) || (tx == null)) {
			throw new TxException("no env or tx");
		}
		Trace.Printer debug = env.createPrinter("TxLog");
		debug.methodEnter("execute");
		// Remembers the caller's auto-commit mode so the finally block can restore it; if reading
		// the mode fails, false is assumed.
		boolean orgCommitStatus = false;
		Connection con = env.getConnection();
		try {
			orgCommitStatus = con.getAutoCommit();
		} catch (SQLException e) {
			assert false; // データベースがおかしい
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String s = tx.getText();
			int len = s.length();
			// Example: 1999 characters are bound as a character stream in the insert itself, while
			// 2000 or more take the CLOB path.
			if (len < CLOB_USE) {
				stmt = con
						.prepareStatement("INSERT INTO "
								+ getTableName()
								+ " "
								+ "(GUID,BizDate,LogTime,CorpID,StoreID,TermID,TxID,"
								+ "TrType,GqCode,WsalID,Status,Tx) "
								+ "values (?,?,sysdate,?,?,?,?,?,?,?,0,?)");
				stmt.setBytes(1, tx.getUniqueID());
				stmt.setDate(2, new java.sql.Date(tx.getTime()));
				stmt.setLong(3, tx.getCorporateID());
				stmt.setInt(4, tx.getStoreID());
				stmt.setInt(5, tx.getTerminalID());
				stmt.setInt(6, tx.getTransactionID());
				stmt.setInt(7, tx.getTxType());
				stmt.setInt(8, tx.getGQ());
				stmt.setBytes(9, sysid);
				stmt.setCharacterStream(10, new StringReader(s), len);
			} else {
				// Turns off auto-commit so the insert, the row lock and the CLOB write commit
				// together further down.
				if (orgCommitStatus) {
					con.setAutoCommit(false);
				}
				stmt = con
						.prepareStatement("INSERT INTO "
								+ getTableName()
								+ " "
								+ "(GUID,BizDate,LogTime,CorpID,StoreID,TermID,TxID,"
								+ "TrType,GqCode,WsalID,Status,Tx) "
								+ "values (?,?,sysdate,?,?,?,?,?,?,?,0,empty_clob())");
				stmt.setBytes(1, tx.getUniqueID());
				stmt.setDate(2, new java.sql.Date(tx.getTime()));
				stmt.setLong(3, tx.getCorporateID());
				stmt.setInt(4, tx.getStoreID());
				stmt.setInt(5, tx.getTerminalID());
				stmt.setInt(6, tx.getTransactionID());
				stmt.setInt(7, tx.getTxType());
				stmt.setInt(8, tx.getGQ());
				stmt.setBytes(9, sysid);
			}
			// Any count other than one is logged with a transaction snapshot and returns false
			// without throwing.
			if (stmt.executeUpdate() != 1) {
				env.writeIoW(
						' ',
						"TXLOG",
						"01",
						tx.createIoWMessage("INSERT FAILED [" + getTableName()
								+ "]"),
						new Snap.SnapInfo[] { env.writeSnap("transaction",
								null, tx) });
				return debug.methodExit(false);
			}
			stmt.close();
			stmt = null;
			if (len >= CLOB_USE) {
				// 挿入した行を選択し直してCLOBに書き込む
				stmt = con.prepareStatement("select TX from " + getTableName()
						+ " where GUID=? FOR UPDATE");
				stmt.setBytes(1, tx.getUniqueID());
				rs = stmt.executeQuery();
				// A missing row is only logged; the method goes on, commits and returns true.
				if (!rs.next()) {
					env.writeIoW(
							' ',
							"TXLOG",
							"02",
							tx.createIoWMessage("FAILED to FETCH INSERTED RECORD ["
									+ getTableName() + "]"),
							new Snap.SnapInfo[] { env.writeSnap("transaction",
									null, tx) });
				} else {
					oracle.sql.CLOB clob = (oracle.sql.CLOB) rs.getClob(1);
					clob.open(CLOB.MODE_READWRITE);
					java.io.Writer wtr = clob.getCharacterOutputStream(0);
					wtr.write(s);
					wtr.flush();
					wtr.close();
					clob.close();
				}
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;
				// Commits only if the caller had auto-commit on; otherwise the caller's own
				// transaction decides.
				if (orgCommitStatus) {
					con.commit();
				}
			}
		}
		catch (SQLException e) {
			String emsg = e.getMessage();
			// Detects a duplicate by searching the driver's message text, so it depends on the
			// language of the database messages.
			if (emsg.indexOf("一意制約") >= 0) {
				// 一意制約エラー
				env.writeIoW(' ', "TXLOG", "03", tx.createIoWMessage("DUP ["
						+ getTableName() + "]"));
				return debug.methodExit(false);
			} else {
				env.writeIoW(' ', "TXLOG", "04",
						tx.createIoWMessage(e + " [" + getTableName() + "]"),
						new Snap.SnapInfo[] { env.writeSnap("exception", e) });
				throw new DbException("TXLOG", e);
			}
		} catch (IOException e) {
			env.writeIoW(' ', "TXLOG", "05",
					tx.createIoWMessage(e.getMessage() + " ["
							+ getTableName() + "]"),
					new Snap.SnapInfo[] { env.writeSnap("exception", e) });
			throw new DbException("TXLOG", e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
			// If auto-commit was switched off above, rolls back anything uncommitted, which undoes
			// the empty-CLOB insert after a failure, and then restores the caller's mode; after a
			// successful commit the rollback finds nothing to undo.
			try {
				if (orgCommitStatus != con.getAutoCommit()) {
					try {
						con.rollback();
					} catch (SQLException ex) {
					}
					con.setAutoCommit(orgCommitStatus);
				}
			} catch (SQLException e) {
				assert false;
			}
		}
		return debug.methodExit(true);
	}

	public String getTableName() {
		return tableName;
	}

}
