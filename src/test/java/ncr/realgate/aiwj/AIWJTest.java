package ncr.realgate.aiwj;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import junit.framework.TestCase;
import ncr.realgate.util.Nibble;

/**
 * AIWJ and TxRerun run from their main entries, as the README starts them, on the shipped
 * parameter files (with a database of their own) and the native stand-ins: the messages come from
 * files of the AIW spool folder, the host's answers from files of the host spool folder.
 */
public class AIWJTest extends TestCase {
    static final String DIR = "target/aiwjtest";
    static final String URL = "jdbc:h2:./" + DIR + "/db;MODE=Oracle;AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM "
        + "'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'";
    static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
    static final String CA_ANSWER = "000A6000060612345678";
    static final String DC_ITEMS = "00132000060100004711030201060300001000" + "000A6000060100001000";

    /** 224-byte AIW header (AIW 1, log sequence, offset/length, CCID, type, GQ, TQ, store 101, terminal 1, tx) and data. */
    static byte[] message(int seq, int txType, int gq, int tq, int txid, String data) {
        byte[] d = Nibble.toBytes(data);
        byte[] m = new byte[224 + d.length];
        Nibble.setIntToLS(1, m, 64);
        Nibble.setIntToL(seq, m, 66);
        Nibble.setIntToL(224, m, 128);
        Nibble.setIntToL(d.length, m, 132);
        Nibble.setIntToBS(txType, m, 152);
        byte[] h = Nibble.toBytes("D1010001" + String.format("%04d%04d%04d", gq, tq, txid));
        System.arraycopy(h, 0, m, 146, 4);
        System.arraycopy(h, 4, m, 154, 4);
        System.arraycopy(Nibble.toBytes("01010001"), 0, m, 164, 4);
        System.arraycopy(h, 8, m, 170, 2);
        System.arraycopy(d, 0, m, 224, d.length);
        return m;
    }

    /** 22-byte message header of the POS (length, message type, today, store 101, terminal 1, tx, TQ 1) before the items. */
    static String posHeader(int mtype, int txid, String items) {
        String now = new SimpleDateFormat("yyMMdd01HHmmss").format(new Date());
        return String.format("%04X%02X00%s01010001%s000000%04d0001", 22 + items.length() / 2, mtype,
            now.substring(0, 8), now.substring(8), txid) + items;
    }

    static int run(String main, String... props) throws Exception {
        List cmd = new ArrayList(Arrays.asList(new String[] { System.getProperty("java.home") + "/bin/java",
            "--add-exports", "java.base/com.sun.crypto.provider=ALL-UNNAMED",
            "-cp", System.getProperty("java.class.path"), "-Djava.library.path=" + System.getProperty("java.library.path"),
            "-Daiwj.serverID=A001", "-Daiwj.nodeName=node1", "-Daiwj.aiwNo=1", "-Daiwj.multiThread=false",
            "-Daiwj.iowPath=" + DIR + "/log", "-Daiwj.snapPath=" + DIR + "/log", "-Daiwj.tracePath=" + DIR + "/log",
            "-Daiwj.today=" + TODAY, "-Dhstmsg.spool=" + DIR + "/host" }));
        for (int i = 0; i < props.length; i++) cmd.add("-D" + props[i]);
        cmd.add(main);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(DIR, "out.txt"))).start();
        assertTrue(p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS));
        return p.exitValue();
    }

    static String param(String name) throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/conf/aiwj", name)), "UTF-8");
        Files.write(Paths.get(DIR, name), xml.replace("./target/db/realgate", "./" + DIR + "/db").getBytes("UTF-8"));
        return DIR + "/" + name;
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(DIR, path)), "ISO-8859-1");
    }

    static String query(Statement st, String sql) throws Exception {
        ResultSet rs = st.executeQuery(sql);
        StringBuffer sb = new StringBuffer();
        while (rs.next()) sb.append(",").append(rs.getString(1));
        return sb.substring(1);
    }

    /**
     * A credit authorization is sent to the host and its answer goes back through
     * J_SendMessageApl; a data capture's items are logged to TXL_TXLOG and sent; a POS inquiry's
     * report (the host's report lines) goes back through libPqGetbackJ; a message of a type no Base
     * takes is ended as failed. Each handled message sets its TXL_AIWSTAT01 row (a failed one R).
     * TxRerun then sends the logged data capture of the day again and commits it.
     */
    public void testMessagesOfEachKindThenRerun() throws Exception {
        new ProcessBuilder("rm", "-rf", DIR).start().waitFor();
        new File(DIR, "spool").mkdirs();
        new File(DIR, "host").mkdirs();
        new File(DIR, "log").mkdirs();
        Files.write(Paths.get(DIR, "spool/1-ca.msg"),
            message(11, 2, 111, 11, 2001, "001A6000" + "0C1300000000000000001000" + "0A024911111111111111"));
        Files.write(Paths.get(DIR, "spool/2-dc.msg"), message(12, 1, 101, 1, 3001, posHeader(204, 3001, DC_ITEMS)));
        Files.write(Paths.get(DIR, "spool/3-pq.msg"),
            message(13, 4, 0, 0, 4001, posHeader(0x40, 4001, "0008100004011234" + "000D2000040100010502123F45")));
        Files.write(Paths.get(DIR, "spool/4-ej.msg"), message(14, 3, 0, 0, 5001, posHeader(3, 5001, "")));
        // item code 1 is not in the definition file: the DC fails
        Files.write(Paths.get(DIR, "spool/5-dc.msg"), message(15, 1, 101, 1, 3002, posHeader(204, 3002, "000C01000A050000000000001000")));
        Files.write(Paths.get(DIR, "host/101-1-2001.ans"), Nibble.toBytes(posHeader(2, 2001, CA_ANSWER)));
        String lines = String.format("%-40s %-40s ", "BALANCE 1200", "POINTS 35");
        Files.write(Paths.get(DIR, "host/101-1-4001.ans"), ("000000000000" + lines).getBytes("ISO-8859-1"));
        Connection con = DriverManager.getConnection(URL, "sa", "");
        Statement st = con.createStatement();
        // the status rows that the AIW middleware makes when it logs the messages
        st.executeUpdate("insert into TXL_AIWSTAT01 (DB_SEQ_NUM, BizDate) select X, CURRENT_DATE from SYSTEM_RANGE(11, 15)");

        assertEquals(102, run("ncr.realgate.aiwj.AIWJ", "aiwj.skey=1", "aiwj.mkey=2", "aiwj.wkey=3",
            "aiwj.paramName=" + param("aiwj.xml"), "aiwj.spoolPath=" + DIR + "/spool", "aiwj.spoolEnd=true"));
        assertEquals(CA_ANSWER, Nibble.toString(Files.readAllBytes(Paths.get(DIR, "spool/1-ca.snd"))).substring(448));
        assertEquals("BALANCE 1200" + String.format("%28s", "") + "\nPOINTS 35" + String.format("%31s", "") + "\n",
            read("spool/3-pq.rpt"));
        assertEquals("logstatus=0\n", read("spool/1-ca.end"));
        assertEquals("logstatus=0\n", read("spool/2-dc.end"));
        assertEquals("logstatus=0\n", read("spool/3-pq.end"));
        assertEquals("logstatus=1\n", read("spool/4-ej.end"));
        assertEquals("logstatus=1\n", read("spool/5-dc.end"));
        assertFalse(new File(DIR, "spool/2-dc.snd").exists() || new File(DIR, "spool/4-ej.msg").exists());
        assertEquals("Q,Q,Q,null,R", query(st, "select DB_LOG_STATUS from TXL_AIWSTAT01 order by DB_SEQ_NUM"));
        assertEquals("3001", query(st, "select TxID from TXL_TXLOG where TrType = 1 and Status = 1 and Tx like '%<Field code=\"2\">01</Field>%'"));
        String sent = read("host/101-1-3001.req");
        // after the 66-byte header the items, their values packed as MakeRsfDc packs them
        assertEquals("001820000801000000004711040200010803000000001000" + "000C60000801000000001000",
            Nibble.toString(Files.readAllBytes(Paths.get(DIR, "host/101-1-3001.req"))).substring(132));

        new File(DIR, "host/101-1-3001.req").delete();
        st.executeUpdate("update TXL_TXLOG set Status = 0");
        assertEquals(0, run("ncr.realgate.aiwj.TxRerun", "aiwj.paramName=" + param("rerun.xml"),
            "rerun.rerunTable=src/main/conf/aiwj/rerunTable.xml"));
        assertEquals(sent, read("host/101-1-3001.req"));
        assertEquals("1", query(st, "select Status from TXL_TXLOG"));
        con.close();
    }

    /**
     * With no context left to take (the pool's one was discarded after a message that could not
     * be parsed, and maxConnections is 0), a POS inquiry is answered busy through libPqGetbackJ.
     */
    public void testBusyPosInquiryIsAnswered() throws Exception {
        new ProcessBuilder("rm", "-rf", DIR).start().waitFor();
        new File(DIR, "spool").mkdirs();
        new File(DIR, "log").mkdirs();
        Files.write(Paths.get(DIR, "spool/1-pq.msg"), message(21, 4, 0, 0, 4101, "00"));
        Files.write(Paths.get(DIR, "spool/2-pq.msg"), message(22, 4, 0, 0, 4102, posHeader(0x40, 4102, "")));
        String xml = new String(Files.readAllBytes(Paths.get(param("aiwj.xml"))), "UTF-8");
        Files.write(Paths.get(DIR, "aiwj.xml"), xml.replace("<env-entry><env-entry-name>AiwjPosinq/minConnections",
            "<env-entry><env-entry-name>AiwjPosinq/maxConnections</env-entry-name><env-entry-type>java.lang.Integer"
            + "</env-entry-type><env-entry-value>0</env-entry-value></env-entry>"
            + "<env-entry><env-entry-name>AiwjPosinq/minConnections").getBytes("UTF-8"));
        run("ncr.realgate.aiwj.AIWJ", "aiwj.skey=1", "aiwj.mkey=2", "aiwj.wkey=3", "aiwj.paramName=" + DIR + "/aiwj.xml",
            "aiwj.spoolPath=" + DIR + "/spool", "aiwj.spoolEnd=true");
        assertEquals("\u30a2\u30d7\u30ea\u30b1\u30fc\u30b7\u30e7\u30f3\u30a8\u30e9\u30fc",
            new String(Files.readAllBytes(Paths.get(DIR, "spool/2-pq.rpt")), "UTF-8"));
    }
}
