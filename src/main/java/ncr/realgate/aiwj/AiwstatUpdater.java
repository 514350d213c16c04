/*
 * Sets the status byte of one log record in a numbered status table to 'Q' when the result is
 * success and 'R' otherwise. execute checks its arguments, traces the transaction, derives the
 * business date from the "aiwj.today" system property and runs one UPDATE keyed by sequence number
 * and date. A missing date, or an update that changes other than exactly one row, is logged and
 * the method returns normally. A database exception is logged with snapshots and rethrown as
 * DbException.
 */
package ncr.realgate.aiwj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.DecimalFormat;
import java.util.Calendar;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

public class AiwstatUpdater {
	// リクエスト処理結果
	protected static final int REQUEST_REJECTED = 0;
	protected static final int REQUEST_SUCCEEDED = 1;
	protected static final int REQUEST_FAILED = -1;

	public void execute( 
			AppContext env,
			int logstatus,
			int aiwno,
			int logseq ) throws DbException,TxException{

		// aiwno is limited to 1 to 99 because it becomes the two-digit table suffix.
		if(env==null || aiwno<=0 || aiwno>99){
			throw new TxException("no env or bad aiwno");
		}

		Trace.Printer debug = env.createPrinter("AiwstatUpdater" );
		debug.methodEnter("execute");

		Snap.SnapInfo[] snapInfo = null;
		// For example, aiwno 7 gives "TXL_AIWSTAT07".
		DecimalFormat fm = new DecimalFormat( "00" );
		String tablename = new String( "TXL_AIWSTAT"+fm.format(aiwno) );
		debug.println("tablename",tablename);
		byte[] logstat;
		// Any other status, including REQUEST_REJECTED, writes 'R'.
		if( logstatus == REQUEST_SUCCEEDED ){
			logstat = new byte[]{(byte)'Q'};
		} else {
			logstat = new byte[]{(byte)'R'};
		}

		TransactionBase tx = env.getTransaction();

		debug.println("logstat", logstat[0] )
		.println("StoreID", tx.getStoreID() )
		.println("TxType", tx.getTxType() )
		.println("TermID", tx.getTerminalID() )
		.println("TxID", tx.getTransactionID() )
		.println("logseq", logseq );
		debug.flush();

		Connection con = env.getConnection();
		String today = null;
		java.sql.Date dateBiz = null;
		today = System.getProperty( "aiwj.today" );
		// The property must be eight characters, yyyyMMdd. clear() zeroes the time of day, and the
		// month is reduced by one because Calendar months start at 0, so "03" becomes 2.
		if(today != null && today.length()==8) {
			Calendar cal = Calendar.getInstance();
			cal.clear();
			try{
				cal.set( Integer.parseInt( today.substring(0,4) ),
						Integer.parseInt( today.substring(4,6) )-1,
						Integer.parseInt( today.substring(6,8) ));
				long bizDate = cal.getTimeInMillis();
				dateBiz = new java.sql.Date(bizDate);
			}catch( NumberFormatException ne ){
				env.writeIoW(' ',"AIWSTSUP","10","営業日付取得失敗(aiwj.today)");
				debug.methodExit(false);
				return;
			}
		}else{
			// A missing or wrongly sized date logs code 10 and returns without touching the table
			// or throwing.
			env.writeIoW(' ',"AIWSTSUP","10","営業日付取得失敗(aiwj.today)");
			debug.methodExit(false);
			return;
		}
		debug.println("bizDate",dateBiz.toString());
		debug.flush();

		int result = 0;
		PreparedStatement stmt = null;
		try{
			// Only the table name, built from the range-checked number, is concatenated; all
			// values are bound as parameters.
			stmt = con.prepareStatement(
					new StringBuffer()
					.append("UPDATE ").append( tablename)
					.append(" SET DB_LOG_STATUS = ?")
					.append(" WHERE DB_SEQ_NUM = ? AND BIZDATE = ? ")
					.toString());
			stmt.setBytes( 1, logstat );
			stmt.setInt( 2, logseq );
			stmt.setDate( 3, dateBiz );
			result = stmt.executeUpdate();
			stmt.close();
			// Zero rows, or more than one, is logged as code 01 with a transaction snapshot, and
			// the method returns normally.
			if( result != 1 ){
				snapInfo = new Snap.SnapInfo[]{
						env.writeSnap("transaction",null,env.getTransaction())
				};
				env.writeIoW(' ',"AIWSTSUP","01",
						new StringBuffer()
						.append(tablename).append("のUPDATEに失敗(UPDATE対象無し,result=").append(result)
						.append(",logstatus=").append(logstat[0])
						.append(",logseq=").append(logseq)
						.append(",bizdate=").append(dateBiz.toString())
						.append(")")
						.toString(),
						snapInfo);
				debug.methodExit(false);
				return;
			}
		}catch( Exception e ){
			// Errors from closing are ignored so that the original exception is the one reported.
			if( stmt != null ){
				try{
					stmt.close();
				}catch( Exception ce ){
				}
			}
			snapInfo = new Snap.SnapInfo[]{
					env.writeSnap("transaction",null,env.getTransaction()),
					env.writeSnap("exception",e)
					};
			env.writeIoW(' ',"AIWSTSUP","02",
					new StringBuffer()
					.append(tablename).append("のUPDATEで")
					.append(e.getClass().getName())
					.append("発生(result=").append(result)
					.append(",logstatus=").append(logstat[0])
					.append(",logseq=").append(logseq)
					.append(")")
					.toString(),
					snapInfo);
			throw new DbException("AIWSTSUP",e);
		}
		debug.methodExit(true);
	}

}
