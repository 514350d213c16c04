/*
 * Records each status notice in a monitor transaction into the WRK_SVR_Status table and answers
 * with the EntSvrStatus value stored for the sending server. request walks the queries in order,
 * and actionByQuery sends each of the five supported types to updateStoreServerStatus. That method
 * logs the event, reads EntSvrStatus for the row keyed by node, server ID and CCID, then runs an
 * UPDATE built for the query type, falling back to an INSERT built for the same type when no row
 * matched. The builders share the parameter-binding helpers and getDate, and SQL failures are
 * logged through an errorOut overload before being rethrown.
 */
package ncr.realgate.platform.tx;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Snap;

/**

  概要      : MonitorTransaction要求を受信する管理者クラス <P>

*/
public class MonitorAdmin
{
	/**
	 * The twelve positional parameters have no column list, so they bind by table column order:
	 * positions 1-3 come from setWrkSvrStatusKeyParam and 4-12 from setWrkSvrStatusNonKeyParam.
	 * Reordering either helper shifts every value into a different column.
	 */
	private static final String insertSQL =
		"INSERT INTO WRK_SVR_Status" +
		" VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?)";

	/**
		概要     : 要求内容により処理を実行する <P>

		引数     : env     [i - ] アプリケーションコンテキスト <BR>
		          monTx   [i - ] MonitorTransaction要求 <BR>
		          resp    [ -o] 結果により設定されたレスポンス要求内容 <BR>

		復帰値   : true:成功 <BR>
		          false:失敗 <BR>
	*/
	public boolean request(AppContext env, MonitorTransaction monTx,
	                       StringBuffer resp)
	{
		MonitorTransaction.QueryData[] querys = monTx.getAllQuerys();

		// The empty case is only logged, with level ' ' under code "03", and does not return. The
		// loop then adds nothing, so resp receives the response text of a transaction that has no
		// queries.
		if(querys.length == 0)
			errorOut(env, monTx, ' ', "問い合わせデータが存在しません。");

		// The response transaction is created from the request and filled with one response query
		// per request query, in the same order.
		MonitorTransaction respMonTx = monTx.createMonitorTransaction();

		try
		{
			// Queries run strictly in order and the first exception ends the loop. Updates or
			// inserts already run for earlier queries have been executed, yet resp gets only the
			// error text.
			for(int i = 0; i < querys.length; i++)
				{
					MonitorTransaction.QueryData respQuery =
						actionByQuery(env, monTx, querys[i]);
					respMonTx.addQuery(respQuery);
				}
			// The response text is appended only after every query has succeeded, so a failure
			// never leaves a partial response in resp.
			resp.append(respMonTx.getResponseTransaction());
		}
		catch(SQLException e)
		{
			// On failure resp holds just the exception message. The false return marks that resp
			// carries error text rather than a response transaction.
			resp.append(e.getMessage());
			return false;
		}
		catch(DbException e)
		{
			resp.append(e.getMessage());
			return false;
		}
		catch(TxException e)
		{
			resp.append(e.getMessage());
			return false;
		}
		return true;
	}

	/**
		概要     : 問い合わせ要求内容により処理の振り分けを行う <P>

		引数     : env     [i - ] アプリケーションコンテキスト <BR>
		          monTx   [i - ] MonitorTransaction要求 <BR>
		          query   [i - ] 問い合わせ要求内容 <BR>

		復帰値   : レスポンスQuery <BR>

		例外     : TxException 問い合わせタイプが不明な場合 <BR>
	*/
	protected
	MonitorTransaction.QueryData actionByQuery(AppContext env,
	                                          MonitorTransaction monTx,
	                                          MonitorTransaction.QueryData query)
		throws TxException, SQLException, DbException
	{
		MonitorTransaction.QueryData respQuery = null;

		// All five notice types share the same update-or-insert path. Any other type raises
		// TxException, which request turns into a false return with the exception message in resp.
		switch( query.getType() )
		{
		//サーバーステイタスUpdate
		case MonitorTransaction.QTYPE_START:	 // 業務開始通知
		case MonitorTransaction.QTYPE_QUERY:  // 起動中通知
		case MonitorTransaction.QTYPE_CLOSE:  // CLOSE通知
		case MonitorTransaction.QTYPE_CLOSEREQ:	 // 強制CLOSE要求
		case MonitorTransaction.QTYPE_CANCELCLOSEREQ:  // 強制CLOSE解除要求
			respQuery = updateStoreServerStatus(env, monTx, query);
			break;
		default:
			throw new TxException("問い合わせタイプが不明です type="+
			                      Integer.toString(query.getType()));
		}

		return respQuery;
	}

	/**
		概要     : Store Serverステイタスをアップデートする <P>

		引数     : env     [i - ] アプリケーションコンテキスト <BR>
		          monTx   [i - ] MonitorTransaction要求 <BR>
		          query   [i - ] 問い合わせ要求内容 <BR>

		復帰値   : レスポンスQueryData <BR>
	*/
	protected
	MonitorTransaction.QueryData
	updateStoreServerStatus(AppContext env, MonitorTransaction monTx,
	                        MonitorTransaction.QueryData query)
		throws SQLException, DbException
	{
		// Logging happens before any database access, so the receipt is recorded even when the
		// later steps fail.
		outputInformation(env, monTx, query);

		// The status is read before the write, so the response carries the value stored before
		// this notice. When no row exists yet, the result is the default 2.
		int entsvrStatus = getEntsvrStatus(env, monTx);

		Connection conn = env.getConnection();

		// The builder is chosen by query type and binds the parsed status. Its statement is
		// prepared outside the try below, so a failure while building has already been logged by
		// the builder itself.
		PreparedStatement stmt = getUpdateStatement(env, monTx, query, conn);

		int updateRec = 0;
		try
		{
			// executeUpdate returns the number of rows matching the node, server ID and CCID key.
			// Zero means the key is not stored yet, which triggers the insert below.
			updateRec = stmt.executeUpdate();
			stmt.close();

		}
		catch(SQLException e)
		{
			// Closing quietly keeps a failure in close from replacing the original exception,
			// which is logged and then rethrown.
			closeQuietly(stmt);
			errorOut(env, monTx, e, "updateStoreServerStatus(Update)");
			throw e;
		}

		// 該当レコードが無い場合は新規登録する
		if(updateRec == 0)
		{
			// The insert statement gets the same type and status as the failed update, so a first
			// notice from a server creates its row.
			stmt = getInsertStatement(env, monTx, query, conn);

			try
			{
				stmt.executeUpdate();
				stmt.close();

			}
			catch(SQLException e)
			{
				closeQuietly(stmt);
				errorOut(env, monTx, e, "updateStoreServerStatus(Insert)");
				throw e;
			}
		}
		// The response query echoes the request type and carries EntSvrStatus as a decimal string.
		// For example, a stored value of 5 gives "5", and a missing row gives "2".
		return monTx.newQuery(query.getType(),
		                      new String(Integer.toString(entsvrStatus)));
	}

	/**
	 * Binds node name, EntID and CcpID to startIndex, startIndex+1 and startIndex+2. Every WHERE
	 * clause in this class lists Node, ServerID and CCID in that order, so EntID fills ServerID
	 * and CcpID fills CCID.
	 */
	protected
	void setWrkSvrStatusKeyParam(AppContext env,
	                             MonitorTransaction monTx, int startIndex,
	                             PreparedStatement stmt)
		throws SQLException
	{
		stmt.setString(startIndex, env.getSystemInfo().getNodeName());
		startIndex++;
		stmt.setString(startIndex, monTx.getEntID());
		startIndex++;
		stmt.setString(startIndex, monTx.getCcpID());
	}

	protected
	Timestamp getDate()
	{
		// Current wall-clock time with millisecond precision. Each builder calls this once and
		// reuses the value for all of its time columns.
		return new Timestamp(Calendar.getInstance().getTimeInMillis());
	}

	/**
	 * Binds nine values starting at startIndex. Called with 4, they fill positions 4-12: corporate
	 * ID, store ID, the EntSvrStatus constant, the status, then start, tod, tod-response, close
	 * and last-update times.
	 */
	protected
	void setWrkSvrStatusNonKeyParam(AppContext env, MonitorTransaction monTx,
	                                  int startIndex, PreparedStatement stmt,
	                                  int status, Timestamp startTime,
	                                  Timestamp todTime,
	                                  Timestamp todResponseTime,
	                                  Timestamp closeTime,
	                                  Timestamp lastUpdateTime)
		throws SQLException
	{
		stmt.setLong(startIndex, monTx.getCorporateID());
		startIndex++;
		stmt.setInt(startIndex, monTx.getStoreID());
		startIndex++;
		// This constant equals the default in getEntsvrStatus, so a freshly inserted row and a
		// missing row report the same status.
		stmt.setInt(startIndex, 2); // EntSvrStatus
		startIndex++;
		stmt.setInt(startIndex, status);
		startIndex++;
		stmt.setTimestamp(startIndex, startTime);
		startIndex++;
		stmt.setTimestamp(startIndex, todTime);
		startIndex++;
		stmt.setTimestamp(startIndex, todResponseTime);
		startIndex++;
		stmt.setTimestamp(startIndex, closeTime);
		startIndex++;
		stmt.setTimestamp(startIndex, lastUpdateTime);
	}

	protected
	int getEntsvrStatus(AppContext env, MonitorTransaction monTx)
		throws SQLException
	{
		Connection conn = env.getConnection();

		// This is the value returned when no row matches the key.
		int entsvrStatus = 2;

		PreparedStatement stmt = null;
		try
		{
			stmt = conn.prepareStatement
				(  "SELECT EntSvrStatus FROM WRK_SVR_Status"
				 + " WHERE Node = ?"
				 + " AND ServerID = ?"
				 + " AND CCID = ?");

			setWrkSvrStatusKeyParam(env, monTx, 1, stmt);

			ResultSet rs = stmt.executeQuery();
			// Only the first matching row is read. With no match the default is kept.
			if ( rs.next() )
				entsvrStatus = rs.getInt(1);

			rs.close();
			stmt.close();
		}
		catch(SQLException e)
		{
			// Closing the statement also closes its current result set.
			closeQuietly(stmt);
			errorOut(env, monTx, e, "getEntsvrStatus");
			throw e;
		}

		return entsvrStatus;
	}

	/**
		概要     : Update Statementを生成する <P>

		引数     : env     [i - ] アプリケーションコンテキスト <BR>
		          monTx   [i - ] MonitorTransaction要求 <BR>
		          query   [i - ] 問い合わせ要求内容 <BR>
		          conn    [i - ] DBコネクション <BR>

		復帰値   : PreparedStatement <BR>

		例外     : SQLException <BR>
	*/
	protected
	PreparedStatement getUpdateStatement(AppContext env,
	                                     MonitorTransaction monTx,
	                                     MonitorTransaction.QueryData query,
	                                     Connection conn)
		throws SQLException
	{
		int type = query.getType();
		// A non-numeric status throws NumberFormatException. That is not an SQLException, so it is
		// not logged here and is not caught in request either.
		int status = Integer.parseInt(query.getStatus());

		PreparedStatement stmt = null;

		// There is no default branch, so any other type would return null. The only caller path,
		// through actionByQuery, lets only these five types through.
		switch ( type )
		{
		//StoreServerのステイタスアップロード
		case MonitorTransaction.QTYPE_START: // 業務開始通知
			stmt = getStartStoreServerUpdateStatement(env, monTx, status, conn);
			break;
		case MonitorTransaction.QTYPE_QUERY: // 起動中通知
			stmt = getUpdateStoreServerUpdateStatement(env, monTx, status,
			                                           conn);
			break;
		case MonitorTransaction.QTYPE_CLOSE: // CLOSE通知
			stmt=getCloseStoreServerUpdateStatement(env, monTx,status, conn);
			break;
		case MonitorTransaction.QTYPE_CLOSEREQ: // 強制CLOSE要求
			stmt = getCloseRequestStoreServerUpdateStatement(env, monTx, status,
			                                                 conn);
			break;
		case MonitorTransaction.QTYPE_CANCELCLOSEREQ: // 強制CLOSE解除要求
			stmt = getCancelCloseStoreServerUpdateStatement(env, monTx, status,
			                                                conn);
			break;
		}

		return stmt;
	}

		protected
		PreparedStatement getInsertStatement(AppContext env,
		                                      MonitorTransaction monTx,
		                                      MonitorTransaction.QueryData query,
		                                      Connection conn)
			throws SQLException
		{
			int type = query.getType();
			int status = Integer.parseInt(query.getStatus());

			PreparedStatement stmt = null;

			switch ( type )
			{
			//StoreServerのステイタスアップロード
			case MonitorTransaction.QTYPE_START: // 業務開始通知
				stmt = getStartStoreServerInsertStatement(env, monTx, status,
				                                          conn);
				break;
			case MonitorTransaction.QTYPE_QUERY: // 起動中通知
				stmt = getUpdateStoreServerInsertStatement(env, monTx, status,
				                                           conn);
				break;
			case MonitorTransaction.QTYPE_CLOSE: // CLOSE通知
				stmt = getCloseStoreServerInsertStatement(env, monTx, status,
				                                          conn);
				break;
			case MonitorTransaction.QTYPE_CLOSEREQ: // 強制CLOSE要求
				stmt = getCloseRequestStoreServerInsertStatement(env, monTx,
				                                                 status, conn);
				break;
			case MonitorTransaction.QTYPE_CANCELCLOSEREQ: // 強制CLOSE解除要求
				stmt = getCancelCloseStoreServerInsertStatement(env, monTx,
				                                                status, conn);
				break;
			}

			return stmt;
		}

		protected
		PreparedStatement getStartStoreServerUpdateStatement(AppContext env,
		                                                     MonitorTransaction monTx,
		                                                     int status,
		                                                     Connection conn)
			throws SQLException
		{
			PreparedStatement stmt = null;

			try
			{
				// StartTime and LastUpdateTime get the same Timestamp, so after a start notice
				// both hold equal values.
				stmt = conn.prepareStatement
					( "UPDATE WRK_SVR_Status SET "
					  + "StoreSvrStatus = ? "
					  + ", StartTime = ?"
					  + ", LastUpdateTime = ? "
					  + "WHERE Node = ?"
					  + " AND ServerID = ?"
					  + " AND CCID = ?" );

				Timestamp time = getDate();

				int paraIndex = 0;

				// The index is incremented before each bind, giving positions 1, 2 and 3. The key
				// helper then starts at 4 and fills 4-6, matching the three WHERE placeholders.
				paraIndex++;
				stmt.setInt(paraIndex, status);
				paraIndex++;
				stmt.setTimestamp(paraIndex, time);
				paraIndex++;
				stmt.setTimestamp(paraIndex, time);
				paraIndex++;
				setWrkSvrStatusKeyParam(env, monTx, paraIndex, stmt);

			}
			catch(SQLException e)
			{
				errorOut(env, monTx, e, "getStartStoreServerUpdateStatement");
				throw e;
			}

			return stmt;
		}

		protected
		PreparedStatement getStartStoreServerInsertStatement(AppContext env,
		                                                     MonitorTransaction monTx,
		                                                     int status,
		                                                     Connection conn)
			throws SQLException
		{
			PreparedStatement stmt = null;

			try
			{
				stmt = conn.prepareStatement(insertSQL);

				Timestamp time = getDate();

				// Key columns take positions 1-3 and the other columns start at 4. A start notice
				// sets StartTime and LastUpdateTime to the same instant and leaves tod,
				// tod-response and close times null.
				setWrkSvrStatusKeyParam(env, monTx, 1, stmt);
				setWrkSvrStatusNonKeyParam(env, monTx, 4, stmt,
				                           status, time, null, null, null,
				                           time);

			}
			catch(SQLException e)
			{
				errorOut(env, monTx, e, "getStartStoreServerInsertStatement");
				throw e;
			}

			return stmt;
		}

		protected
		PreparedStatement getUpdateStoreServerUpdateStatement(AppContext env,
		                                                      MonitorTransaction monTx,
		                                                      int status,
		                                                      Connection conn)
			throws SQLException
		{
			PreparedStatement stmt = null;

			try
			{
				// A running notice changes only the status and LastUpdateTime, so StartTime and
				// CloseTime from earlier notices are kept.
				stmt = conn.prepareStatement
					( "UPDATE WRK_SVR_Status SET "
					  + "StoreSvrStatus = ? "
					  + ", LastUpdateTime = ? "
					  + "WHERE Node = ?"
					  + " AND ServerID = ?"
					  + " AND CCID = ?" );

				Timestamp time = getDate();

				int paraIndex = 0;

				// Two value binds at positions 1 and 2 place the key at 3-5 for this
				// three-placeholder WHERE clause.
				paraIndex++;
				stmt.setInt(paraIndex, status);
				paraIndex++;
				stmt.setTimestamp(paraIndex, time);

				paraIndex++;
				setWrkSvrStatusKeyParam(env, monTx, paraIndex, stmt);

			}
			catch(SQLException e)
			{
				errorOut(env, monTx, e, "getUpdateStoreServerUpdateStatement");
				throw e;
			}

			return stmt;
		}

		protected
		PreparedStatement getUpdateStoreServerInsertStatement(AppContext env,
		                                                      MonitorTransaction monTx,
		                                                      int status,
		                                                      Connection conn)
			throws SQLException
		{
			PreparedStatement stmt = null;

			try
			{
				stmt = conn.prepareStatement(insertSQL);

				Timestamp time = getDate();

				setWrkSvrStatusKeyParam(env, monTx, 1, stmt);
				// The insert uses the same values as the start insert, so a running notice from a
				// server with no row also records a StartTime.
				setWrkSvrStatusNonKeyParam(env, monTx, 4, stmt,
				                           status, time, null, null, null,
				                           time);

			}
			catch(SQLException e)
			{
				errorOut(env, monTx, e, "getUpdateStoreServerInsertStatement");
				throw e;
			}

			return stmt;
		}

		protected
		PreparedStatement getCloseStoreServerUpdateStatement(AppContext env,
		                                                     MonitorTransaction monTx,
		                                                     int status,
		                                                     Connection conn)
			throws SQLException
		{
			PreparedStatement stmt = null;

			try
			{
				// CloseTime and LastUpdateTime share one Timestamp. With three values bound first,
				// the key fills positions 4-6.
				stmt = conn.prepareStatement
					( "UPDATE WRK_SVR_Status SET "
					  + "StoreSvrStatus = ? "
					  + ", CloseTime = ? "
					  + ",LastUpdateTime = ? "
					  + "WHERE Node = ?"
					  + " AND ServerID = ?"
					  + " AND CCID = ?" );

				Timestamp time = getDate();

				int paraIndex = 0;

				paraIndex++;
				stmt.setInt(paraIndex, status);
				paraIndex++;
				stmt.setTimestamp(paraIndex, time);
				paraIndex++;
				stmt.setTimestamp(paraIndex, time);

				paraIndex++;
				setWrkSvrStatusKeyParam(env, monTx, paraIndex, stmt);

			}
			catch(SQLException e)
			{
				errorOut(env, monTx, e, "getCloseStoreServerUpdateStatement");
				throw e;
			}

			return stmt;
		}

		protected
		PreparedStatement getCloseStoreServerInsertStatement(AppContext env,
		                                                     MonitorTransaction monTx,
		                                                     int status,
		                                                     Connection conn)
			throws SQLException
		{
			PreparedStatement stmt = null;

			try
			{
				stmt = conn.prepareStatement(insertSQL);

				Timestamp time = getDate();

				setWrkSvrStatusKeyParam(env, monTx, 1, stmt);

				// A close notice for an unknown server inserts a row with a null StartTime and
				// with CloseTime and LastUpdateTime set to the same instant.
				setWrkSvrStatusNonKeyParam(env, monTx, 4, stmt,
				                           status, null, null, null, time,
				                           time);

			}
			catch(SQLException e)
			{
				errorOut(env, monTx, e, "getCloseStoreServerInsertStatement");
				throw e;
			}

			return stmt;
		}

		protected
		PreparedStatement getCloseRequestStoreServerUpdateStatement
			(AppContext env,
		     MonitorTransaction monTx,
		     int status,
		     Connection conn)
			throws SQLException
		{
			PreparedStatement stmt = null;

			try
			{
				// A forced-close request stores only the new status and LastUpdateTime, leaving
				// StartTime and CloseTime unchanged.
				stmt = conn.prepareStatement
					( "UPDATE WRK_SVR_Status SET "
					  + "StoreSvrStatus = ? "
					  + ", LastUpdateTime = ? "
					  + "WHERE Node = ?"
					  + " AND ServerID = ?"
					  + " AND CCID = ?" );

				Timestamp time = getDate();

				int paraIndex = 0;

				paraIndex++;
				stmt.setInt(paraIndex, status);
				paraIndex++;
				stmt.setTimestamp(paraIndex, time);

				paraIndex++;
				setWrkSvrStatusKeyParam(env, monTx, paraIndex, stmt);

			}
			catch(SQLException e)
			{
				errorOut(env, monTx, e, "getCloseRequestStoreServerUpdateStatement");
				throw e;
			}

			return stmt;
		}

		protected
		PreparedStatement getCloseRequestStoreServerInsertStatement
			(AppContext env,
		     MonitorTransaction monTx,
		     int status,
		     Connection conn)
			throws SQLException
		{
			PreparedStatement stmt = null;

			try
			{
				stmt = conn.prepareStatement(insertSQL);

				Timestamp time = getDate();

				setWrkSvrStatusKeyParam(env, monTx, 1, stmt);

				// Only LastUpdateTime is set among the time columns, so the inserted row has no
				// start or close time.
				setWrkSvrStatusNonKeyParam(env, monTx, 4, stmt,
				                           status, null, null, null, null,
				                           time);

			}
			catch(SQLException e)
			{
				errorOut(env, monTx, e, "getCloseRequestStoreServerInsertStatement");
				throw e;
			}

			return stmt;
		}

		protected
		PreparedStatement getCancelCloseStoreServerUpdateStatement
		(AppContext env,
		 MonitorTransaction monTx,
		 int status,
		 Connection conn)
		throws SQLException
		{
			PreparedStatement stmt = null;

			try
			{
				// Cancelling a forced close has the same shape as the running-notice update:
				// status and LastUpdateTime, with the key at positions 3-5.
				stmt = conn.prepareStatement
					( "UPDATE WRK_SVR_Status SET "
					  + "StoreSvrStatus = ? "
					  + ", LastUpdateTime = ? "
					  + "WHERE Node = ?"
					  + " AND ServerID = ?"
					  + " AND CCID = ?" );

				Timestamp time = getDate();

				int paraIndex = 0;

				paraIndex++;
				stmt.setInt(paraIndex, status);
				paraIndex++;
				stmt.setTimestamp(paraIndex, time);

				paraIndex++;
				setWrkSvrStatusKeyParam(env, monTx, paraIndex, stmt);

			}
			catch(SQLException e)
			{
				errorOut(env, monTx, e, "getCancelCloseStoreServerUpdateStatement");
				throw e;
			}

			return stmt;
		}

		protected
		PreparedStatement getCancelCloseStoreServerInsertStatement
			(AppContext env,
		     MonitorTransaction monTx,
		     int status,
		     Connection conn)
			throws SQLException
		{
			PreparedStatement stmt = null;

			try
			{
				stmt = conn.prepareStatement(insertSQL);

				Timestamp time = getDate();

				setWrkSvrStatusKeyParam(env, monTx, 1, stmt);

				// Unlike the close-request insert, this one sets StartTime, using the same values
				// as the start insert.
				setWrkSvrStatusNonKeyParam(env, monTx, 4, stmt,
				                           status, time, null, null, null,
				                           time);

			}
			catch(SQLException e)
			{
				errorOut(env, monTx, e, "getCancelCloseStoreServerInsertStatement");
				throw e;
			}

			return stmt;
		}

	protected
	void outputInformation(AppContext env, MonitorTransaction monTx,
	                       MonitorTransaction.QueryData query)
	{
		// QTYPE_QUERY has no case here, so running notices write no log line. The other four types
		// log at level 'L' through code "04", prefixed with the CCP ID.
		switch ( query.getType() )
		{
		//StoreServerのステイタスアップロード
		case MonitorTransaction.QTYPE_START: // 業務開始通知
			errorOut(env, 'L', new StringBuffer().append(monTx.getCcpID()).
			         append("から業務開始要求を受信しました。").toString());
			break;
		case MonitorTransaction.QTYPE_CLOSE: // CLOSE通知
			errorOut(env, 'L', new StringBuffer().append(monTx.getCcpID()).
			         append("からCLOSE要求を受信しました。").toString());
			break;
		case MonitorTransaction.QTYPE_CLOSEREQ: // 強制CLOSE要求
			errorOut(env, 'L', new StringBuffer().append(monTx.getCcpID()).
			         append("から強制CLOSE要求を受信しました。").toString());
			break;
		case MonitorTransaction.QTYPE_CANCELCLOSEREQ: // 強制CLOSE解除要求
			errorOut(env, 'L', new StringBuffer().append(monTx.getCcpID()).
			         append("から強制CLOSE解除要求を受信しました。").toString());
			break;
		}
	}

	protected
	String getName()
	{
		// This name is passed as the source to every writeIoW call made by the errorOut overloads.
		return "MONADMIN";
	}

	/**
	 * This helper accepts null for a statement that was never prepared and swallows any failure in
	 * close.
	 */
	private static void closeQuietly(PreparedStatement stmt)
	{
		if(stmt == null)
			return;
		try
		{
			stmt.close();
		}
		catch(SQLException ce)
		{
			// The original exception is rethrown by the caller.
		}
	}

	/**
	 * The four overloads log under codes "01" to "04". Callers passing an SQLException get this
	 * one, because Java picks the most specific parameter type over Exception.
	 */
	protected
	void errorOut(AppContext env,
	              TransactionBase monTx,
	              SQLException excep,
	              CharSequence method)
	{
		env.writeIoW(' ', getName(),
		             "01", monTx.createIoWMessage(excep),
		             new Snap.SnapInfo[]{
			             env.writeSnap("トランザクション", method, monTx),
				          env.writeSnap("例外", excep)});
	}

	protected
	void errorOut(AppContext env, TransactionBase monTx,
	              Exception excep, CharSequence method)
	{
		// This overload builds the message from the exception's toString and attaches both the
		// transaction and the exception as snaps.
		env.writeIoW(' ', getName(),
		             "02",
		             monTx.createIoWMessage(excep.toString()),
		             new Snap.SnapInfo[]{
			             env.writeSnap("トランザクション", method, monTx),
			             env.writeSnap("例外", excep)});
	}

	protected
	void errorOut(AppContext env, TransactionBase monTx,
	              char errLevel, CharSequence message)
	{
		// The message serves both as the log text and as the label of the transaction snap. The
		// level is supplied by the caller.
		env.writeIoW(errLevel, getName(),
		             "03",
		             monTx.createIoWMessage(message),
		             new Snap.SnapInfo[]{
			             env.writeSnap("トランザクション", message, monTx)});
	}

	protected
	void errorOut(AppContext env, char errLevel, CharSequence message)
	{
		// This overload records only the message, with no transaction and no snap.
		env.writeIoW(errLevel, getName(), "04", message);
	}
}
