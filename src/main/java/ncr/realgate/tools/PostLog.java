/*
 * Extends the platform PostLog to POST either a plain string or an AiwLog entry to a URL, and
 * reads a numeric status from the reply. main is a command-line sender. It configures AiwLog from
 * system properties and opens an Oracle JDBC connection. It then loads the entries for one store
 * and terminal, finds the one with the requested transaction ID, posts it and prints the response.
 */
package ncr.realgate.tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ncr.realgate.platform.aiwlog.AiwLog;

/**
 * トランザクションデータ送信用HTTP Client。
 * URLにPOSTします。
 *
 */
public class PostLog extends ncr.realgate.platform.message.PostLog {

    private static Pattern sendResult = Pattern.compile("\\<status\\>(\\d+)\\</status\\>",
            Pattern.MULTILINE);

    /**
     * Create a instance with a url specified.
     * @param initUrl url
     * @throws MalformedURLException initUrl is invalid url
     */
    public PostLog(String initUrl) throws MalformedURLException {
        super(initUrl);
    }

    /**
     * Takes group 1 of the first <status>digits</status> found anywhere in the reply. For
     * "<ok/><status>200</status>" the result is 200; null, empty text, no match, or digits too
     * large for int all give -1.
     */
    public static int getStatus(String result) {
        if (result == null || result.length() == 0) {
            return -1;
        }
        Matcher m = sendResult.matcher(result);
        if (!m.find()) {
            return -1;
        }
        try {
            return Integer.parseInt(m.group(1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String send(final String data) throws IOException {
        // The inherited send(Log) gets a Log whose put writes the string. Its IOException reaches
        // the caller, unlike in send(AiwStat).
        return send(new Log() {

            public void put(OutputStream os) throws IOException {
                // Encoded as Windows-31J. The writer is flushed but not closed, so os is left
                // open.
                OutputStreamWriter ow = new OutputStreamWriter(os, "Windows-31J");
                ow.write(data, 0, data.length());
                ow.flush();
            }
        });
    }

    /**
     * Every IOException is reported on stderr and turned into a null return; a
     * FileNotFoundException is reported as a wrong URL.
     */
    public String send(AiwLog.AiwStat log) {
        try {
            return super.send(log);
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            System.err.println("URLが正しくありません。");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    static PostLog newInstance(String alturl) {
        try {
            // When the url system property is set it replaces alturl; a malformed URL gives null,
            // which main reports before stopping.
            return new PostLog(System.getProperty("url", alturl));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 
     * @param args [0]:ログ取得番号 [1]:店番号 [2]:端末番号 [3]:トランザクションID
     */
    public static void main(String[] args) {
        initAiwLog();
        PostLog plog = newInstance("http://localhost:8080/ncr/tx/DataCapture");
        if (plog == null) {
            System.err.println("invlid url was specified");
            return;
        }
        Connection conn = null;
        try {
            DriverManager.registerDriver((Driver) Class.forName("oracle.jdbc.OracleDriver").newInstance());
            conn = DriverManager.getConnection(System.getProperty("connection"),
                    System.getProperty("user", "eu_apl"),
                    System.getProperty("password", "PASSWORD"));

        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // MessageFormat turns each doubled quote into one quote and pads each number to four
            // digits, so store 12 and terminal 3 give DB_STORE_TERM=hextoraw('00120003'). Missing
            // or non-numeric arguments throw here and are printed by the catch below, and finally
            // still closes the connection.
            AiwLog aiwLog = AiwLog.getAiwLog(
                    conn, Integer.parseInt(args[0]),
                    MessageFormat.format(
                    "DB_STORE_TERM=hextoraw(''{0,number,0000}{1,number,0000}'')",
                    new Object[]{
                Integer.valueOf(args[1], 10),
                Integer.valueOf(args[2], 10)
            }));
            int txid = Integer.parseInt(args[3], 10);
            AiwLog.AiwStat as = null;
            // 指定トランザクションIDのログを探す
            for (Iterator it = aiwLog.getAiws(); it.hasNext()
                    && ((as = (AiwLog.AiwStat) it.next()).getTransactionID() != txid);
                    as = null) {
            }
            if (as == null) {
                System.err.println("指定されたログは見つかりませんでした。");
            } else {
                System.out.println(plog.send(as));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                    /* nothing to do */
                }
            }
        }
    }

    /**
     * Each type property that is set is passed to AiwLog.initialize with its own code; unset ones
     * are skipped. main calls this before loading any log.
     */
    static void initAiwLog() {
        String s = System.getProperty("numericType");
        if (s != null) {
            AiwLog.initialize(1, s);
        }
        s = System.getProperty("stringType");
        if (s != null) {
            AiwLog.initialize(2, s);
        }
        s = System.getProperty("encryptedType");
        if (s != null) {
            AiwLog.initialize(3, s);
        }
    }
}
