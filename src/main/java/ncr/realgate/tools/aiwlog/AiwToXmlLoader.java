/*
 * Same export as AiwToXml, but host, SID, port, user and password all come from the command line,
 * in the order url aiwno sid port user password condition, with optional field parameters from the
 * eighth argument on.
 */
package ncr.realgate.tools.aiwlog;

import java.io.Writer;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;

import ncr.realgate.platform.aiwlog.AiwLog;

public class AiwToXmlLoader extends AiwToXml {
	/**
	 * Prints which parameter was bad, then rethrows, so main ends with the exception instead of
	 * returning quietly.
	 */
	static int conv(String arg, String title) {
		try {
			return Integer.parseInt(arg);
		} catch (NumberFormatException e) {
			System.err.println(title + "パラメータが数字ではありません:" +arg);
			throw e;
		}
	}
	
	public static void main(String[] args) throws Exception {
		if (args.length < 7) {
			System.err.println("usage: java ncr.realgate.tools.AiwToXml url aiwno sid port user password condition");
			return;
		}
		int aiwno = conv(args[1], "aiwno");
		int port = conv(args[3], "port");
		String condition = args[6];
		for (int i = 7; i < args.length; i++) {
			if (!setFieldParam(args[i])) return;
		}
		
		Connection cn = null;
		Writer out = null;
		try {
			DriverManager.registerDriver((Driver)Class.forName("oracle.jdbc.OracleDriver").newInstance());
			// E.g. host db1, port 1521 and SID ORCL give "jdbc:oracle:thin:@db1:1521:ORCL".
			cn = DriverManager.getConnection(
				"jdbc:oracle:thin:@" + args[0] + ":" + port + ":" + args[2],
				args[4],
				args[5]
			);
			AiwLog aiwLog = AiwLog.getAiwLog(cn, aiwno, condition);
			out = getAllXml(aiwLog);
			out.flush();
		} finally {
			if (cn != null) cn.close();
			if (out != null) out.close();
		}
	}
}
