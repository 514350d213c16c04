/*
 * Command-line tool that copies one business day of transaction logs into the TXL_TXLOG table of a
 * destination Oracle database. main parses the yyyymmdd date and the user/pass pairs, then opens
 * both connections. It walks the events a TxReader yields from the source and inserts each as a
 * row with an empty CLOB. It then selects that row FOR UPDATE to stream the transaction text into
 * the CLOB. The destination runs with autocommit off, commits in batches and once more while
 * closing, and exits with status 1 after any SQL or IO failure.
 */
package ncr.realgate.tools;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ncr.realgate.platform.TxReader;

public class TlxCopy {
  static {
    // The driver is registered before main runs; if loading fails, the JVM exits with status 1.
    try{
      // OracleDriver をリフレクションで登録
      Class c = Class.forName("oracle.jdbc.OracleDriver");
      Driver driver = (Driver)c.newInstance();
      DriverManager.registerDriver( driver );
    } catch(Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
  }

	public static void main( String[] args ) {
		if( args.length != 5 ){
			System.err.println("usage java ncr.realgate.tools.TlxCopy yyyymmdd src:jdbc user/pass dst:jdbc user/pass");
			System.exit(1);
		}
		if( args[0].length() !=  8 ){
			System.err.println("date must be yyyymmdd");
			System.exit(1);
		}
		// Month is zero-based in GregorianCalendar, hence the minus 1; non-digit input throws
		// NumberFormatException out of main.
		java.util.GregorianCalendar c = new java.util.GregorianCalendar(Integer.parseInt(args[0].substring(0,4)),Integer.parseInt(args[0].substring(4,6))-1,Integer.parseInt(args[0].substring(6,8)));
		// Each user argument is expected as user/pass: element 0 is the user and element 1 the
		// password.
		String[] srcUser = args[2].split("\\/");
		String[] dstUser = args[4].split("\\/");

		Connection src,dst;
		PreparedStatement pst = null,stmlob = null;
		ResultSet rs = null;
		src = dst = null;

		char[] buff = new char[4000];
		boolean failed = false;

		// Only the user name is echoed; the password is masked.
		System.out.println("src="+args[1]+", "+srcUser[0]+"/****");
		System.out.println("dst="+args[3]+", "+dstUser[0]+"/****");

		try {
			src = DriverManager.getConnection(args[1],srcUser[0],srcUser[1]);
			dst = DriverManager.getConnection(args[3],dstUser[0],dstUser[1]);
			dst.setAutoCommit(false);

			// LogTime comes from the destination's sysdate and Status is fixed at 0; empty_clob()
			// creates the CLOB locator that the SELECT FOR UPDATE below fills.
			pst = dst.prepareStatement("INSERT INTO TXL_TXLOG  (GUID,BizDate,LogTime,CorpID,StoreID,TermID,TxID,TrType,GqCode,WsalID,Status,Tx) values (?,?,sysdate,?,?,?,?,?,?,?,0,empty_clob())");
			stmlob = dst.prepareStatement("select TX from TXL_TXLOG where GUID=? FOR UPDATE");
			TxReader rdr = TxReader.newInstance(new java.sql.Date(c.getTimeInMillis()), 0);
			int loop = 0;
			java.util.Iterator it = rdr.iterator(src);
				while(it.hasNext()){
					// The commit runs before the current row is inserted. The first commit happens
					// on iteration 101 and covers 100 rows; after that, loop restarts at 0, so
					// each later batch is 101 rows.
					if( loop == 100 ){
						System.out.print('*');
						dst.commit();
						loop = 0;
					} else {
						loop++;
					}
					TxReader.TxLogEvent e = (TxReader.TxLogEvent)it.next();
					pst.setBytes(1,e.getGuid());
					pst.setDate(2,new java.sql.Date(e.getBizDateTime()));
					pst.setLong(3,e.getCorporateID());
					pst.setInt(4,e.getStoreID());
					pst.setInt(5,e.getTerminalID());
					pst.setInt(6,e.getTxID());
					pst.setInt(7,e.getTrType());
					pst.setInt(8,e.getGqCode());
					pst.setBytes(9,ncr.realgate.util.Nibble.toBytes(e.getWsalID()));

					// The CLOB is written only when the insert reports exactly one row.
					if( pst.executeUpdate() == 1 ){
						stmlob.setBytes(1,e.getGuid());
						rs = stmlob.executeQuery();
						if(rs.next()) {
							// The cast requires the destination connection to be an Oracle driver
							// connection.
							oracle.sql.CLOB clob = (oracle.sql.CLOB)rs.getClob(1);
							// 読み書きモードで開く
							clob.open(1);
							java.io.Writer wtr = clob.getCharacterOutputStream(0);
							java.io.Reader txRdr = e.getTxReader();
							// The 4000-character buffer is reused for every row; read returns -1
							// at the end of the transaction text.
							for(int n;(n=txRdr.read(buff))>=0;){
								wtr.write(buff,0,n);
							}
							wtr.flush();
							wtr.close();
							clob.close();
						}
						// The result set is closed per row, so each row's cursor is released
						// before the next query.
						try {
							rs.close();
							rs = null;
						} catch(SQLException se) {
							rs = null;
						}
					}
				}
		} catch(SQLException e ){
			e.printStackTrace();
			failed = true;
		} catch(java.io.IOException e ){
			e.printStackTrace();
			failed = true;
		} finally {
			if( rs != null ){try { rs.close(); } catch(SQLException e){}}
			if( stmlob != null ){try { stmlob.close(); } catch(SQLException e){}}
			if( pst != null ){try { pst.close(); } catch(SQLException e){}}
			if( src != null ){try { src.close(); } catch(SQLException e){}}
			// The commit in finally also keeps rows inserted before a failure.
			if( dst != null ){try { dst.commit(); dst.close(); } catch(SQLException e){}}
		}
		if( failed ){
			System.exit(1);
		}
	}
}
