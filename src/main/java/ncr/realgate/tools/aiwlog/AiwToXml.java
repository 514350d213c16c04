/*
 * Command-line export that connects to an Oracle database through the thin JDBC driver, loads the
 * AiwLog records for an aiw number and a condition, and writes each record's data as XML to
 * standard output. Optional trailing arguments of the form number=value go to AiwLog.initialize
 * before the query. getAllXml and setFieldParam are shared with AiwToXmlLoader.
 */
package ncr.realgate.tools.aiwlog;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ncr.realgate.platform.aiwlog.AiwLog;

public class AiwToXml {
	AiwToXml() { }
	
	/**
	 * Matches e.g. "12 = abc" with group 1 "12" and group 2 "abc".
	 */
	static final Pattern FTYPE_PATTERN =
			Pattern.compile("^(\\d+)\\s*=\\s*(.+)$");

	/**
	 * Each record gets its own XML declaration and ends with CRLF; the writer wraps System.out and
	 * is returned unflushed, so the caller flushes it, and closing it also closes System.out.
	 */
	static Writer getAllXml(AiwLog aiwLog) throws Exception {
		AiwLog.AiwStat aiwStat = null;
		Writer out = new BufferedWriter(new OutputStreamWriter(System.out));
		for (Iterator it = aiwLog.getAiws(); it.hasNext(); ) {
			aiwStat = (AiwLog.AiwStat) it.next();
			out.write("<?xml version=\"1.0\" encoding=\"shift_jis\"?>\r\n");
			aiwStat.getData().toXml(out);
			out.write("\r\n");
		}
		// Checked only with assertions enabled; with no records nothing is written.
		assert(aiwStat != null);
		return out;
	}
	
	static boolean setFieldParam(String param) {
		Matcher m = FTYPE_PATTERN.matcher(param);
		if (!m.matches()) {
			System.err.println("bad icfc:" + param);
			return false;
		}
		// The digit-only group parses unless it overflows int.
		int ft = Integer.parseInt(m.group(1));
		AiwLog.initialize(ft, m.group(2));
		return true;
	}
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: java ncr.realgate.tools.AiwToXml url aiwno condition");
			return;
		}
		String url = args[0];
		int aiwno;
		try {
			aiwno = Integer.parseInt(args[1]);
		} catch (NumberFormatException e) {
			System.err.println("aiwnoパラメータが数字ではありません:" +args[1]);
			return;
		}
		String condition = args[2];
		for (int i = 3; i < args.length; i++) {
			if (!setFieldParam(args[i])) return;
		}
		
		Connection cn = null;
		Writer out = null;
		try {
			// The driver is loaded by name and registered before the connection is opened.
			DriverManager.registerDriver((Driver)Class.forName("oracle.jdbc.OracleDriver").newInstance());
			cn = DriverManager.getConnection(
				"jdbc:oracle:thin:@" + url + ":10010:A010",
				"DB_USER",
				"DB_PASSWORD"
			);
			AiwLog aiwLog = AiwLog.getAiwLog(cn, aiwno, condition);
			out = getAllXml(aiwLog);
			out.flush();
		} finally {
			// The connection is closed before the output writer.
			if (cn != null) cn.close();
			if (out != null) out.close();
		}
	}
}
