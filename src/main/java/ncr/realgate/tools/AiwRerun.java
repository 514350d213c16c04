/*
 * Replays AIW log records for one aiwno: the arguments pick the aiwno and the transaction types,
 * main opens PostLog and an Oracle connection, then AiwLog.enumerate calls read back for each
 * record. Records whose type matches any listed txtype are printed with a timestamp and passed to
 * PostLog.send, and doCount tallies them for the summary line. Setup must run in the order
 * constructor, setupLog, setupConnection before start; failures exit with code 1 for arguments, 2
 * for the log and 3 for the connection.
 */
package ncr.realgate.tools;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ncr.realgate.platform.aiwlog.AiwLog;

public class AiwRerun implements AiwLog.ReadListener {
	int[] txtypes;
	int aiwno;
	int doCount;
	Connection conn;
	PostLog plog;
	SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss:SSS");

	// 引数...aiwno txtype ....
	private AiwRerun(String[] args) {
		if(args.length < 1){
			System.err.println("usage: java -Durl... ncr.realgate.tools.AiwRerun aiwno txtype [more txtype...]");
			System.exit(1);
		}
		try{
			aiwno = Integer.parseInt(args[0]);
		}catch(NumberFormatException e){
			System.err.println("aiwnoパラメータが数字ではありません:"+args[0]);
			System.exit(1);
		}

		txtypes = new int[args.length - 1];
		for(int i = 1;i < args.length;i++){
			try{
				// Types are parsed as hexadecimal, so "1A" gives 26; with only aiwno given the
				// array is empty and no record is sent.
				txtypes[i - 1] = Integer.parseInt(args[i],16);
			}catch(NumberFormatException e){
				System.err.println("txtype("+args[i]+")が不正な形式です");
				System.exit(1);
			}
		}
	}

	private void setupLog(){
		this.plog = PostLog.newInstance(null);
		if(this.plog == null){
			System.err.println("invlid url was specified");
			System.exit(2);
		}
	}

	private void setupConnection(){
		try {
			DriverManager.registerDriver((Driver)Class.forName("oracle.jdbc.OracleDriver").newInstance());
			// The URL, user and password come from system properties; user and password fall back
			// to built-in defaults when unset.
			conn = DriverManager.getConnection(System.getProperty("connection"), System.getProperty("user", "eu_apl"), System.getProperty("password", "PASSWORD_PLACEHOLDER"));
		} catch (ClassNotFoundException e) {
			System.err.println("Oracle jdbc driver not found");
			System.exit(3);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(3);
		}
	}

	private void destroy(){
		try {
			conn.close();
		} catch (SQLException e) {
		}
	}

	private int start()throws SQLException{
		return AiwLog.enumerate(conn,aiwno,this);
	}

	public void read(AiwLog.AiwStat log){
		// The break after the first match keeps each record from being sent more than once, even
		// if a type is listed twice.
		for(int i=0;i<txtypes.length;i++){
			if(log.getTrType()!=txtypes[i]){
				continue;
			}
			System.out.print(dateFormat.format(new Date()));
			System.out.println(": store="+log.getStoreID()+", term="+log.getTerminalID()+", tx="+log.getTransactionID());
			System.out.print(dateFormat.format(new Date())+":");
			System.out.println(plog.send(log));
			doCount++;
			break;
		}
	}

	public static void main(String[] args){
		PostLog.initAiwLog();
		AiwRerun rerun = new AiwRerun(args);
		rerun.setupLog();
		rerun.setupConnection();
		try {
			int n = rerun.start();
			System.out.println("総件数:"+n+", 処理件数:"+rerun.doCount);
		}catch(SQLException e){
			System.err.println("SQLエラー");
		} finally {
			rerun.destroy();
		}
		
	}
}
