/*
 * Writes a server table of two enterprise nodes and two store servers, sets the svrIni.*
 * properties and runs SvrStatInitializer's main against one in-memory H2 database, reading
 * WRK_SVR_Status after each run through rows(). setUp rewrites the file and the properties before
 * each test, and tearDown clears svrIni.node so a node run does not carry into later tests. The
 * test depends on the order of its three runs: a full rebuild, a rebuild of node2, and a node2 run
 * with an unreadable table.
 */
package ncr.realgate.tools;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import junit.framework.TestCase;

/**
 * SvrStatInitializer run from its main, as the README gives it, on the H2 database.
 */
public class SvrStatInitializerTest extends TestCase {
    /**
     * DB_CLOSE_DELAY=-1 keeps the memory database between connections, so main and the test's
     * connection see the same tables; the doubled backslash escapes the semicolon between the two
     * scripts of INIT.
     */
    static final String DB = "jdbc:h2:mem:svrIni;MODE=Oracle;DB_CLOSE_DELAY=-1;"
        + "INIT=RUNSCRIPT FROM 'src/main/conf/db/schema.sql'\\;RUNSCRIPT FROM 'src/main/conf/db/data.sql'";
    /**
     * node1 (A010) has Tomcat T1 and node2 (A020) has T2; D101's one session uses T1, and D102's
     * sessions use T1 and T2. That gives the three expected rows: D101 and D102 under A010, and
     * D102 under A020. The schema location is made absolute so it resolves from any working
     * directory.
     */
    static final String XML = "<?xml version=\"1.0\"?>\n"
        + "<ServerTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
        + " xsi:noNamespaceSchemaLocation=\"" + new File("src/main/conf/ServerTable.xsd").getAbsolutePath() + "\">\n"
        + " <Enterprize name=\"node1\" serverid=\"A010\" ip=\"127.0.0.1\"><Tomcat name=\"T1\" port=\"8080\" dir=\"x\"/></Enterprize>\n"
        + " <Enterprize name=\"node2\" serverid=\"A020\" ip=\"127.0.0.1\"><Tomcat name=\"T2\" port=\"8081\" dir=\"x\"/></Enterprize>\n"
        + " <WinServer ccid=\"D101\" OnlineInterval=\"60\" OfflineInterval=\"300\">"
        + "<Session ID=\"1\" Connection=\"T1\" ConnectTimeout=\"30\" ConnectRetry=\"3\" SendTimeout=\"30\" RecvTimeout=\"60\" SessionNumber=\"1\"/></WinServer>\n"
        + " <WinServer ccid=\"D102\" OnlineInterval=\"60\" OfflineInterval=\"300\">"
        + "<Session ID=\"1\" Connection=\"T1\" ConnectTimeout=\"30\" ConnectRetry=\"3\" SendTimeout=\"30\" RecvTimeout=\"60\" SessionNumber=\"1\"/>"
        + "<Session ID=\"2\" Connection=\"T2\" ConnectTimeout=\"30\" ConnectRetry=\"3\" SendTimeout=\"30\" RecvTimeout=\"60\" SessionNumber=\"1\"/></WinServer>\n"
        + "</ServerTable>\n";

    File dir = new File("target/svrIniTest");
    Connection c;

    protected void setUp() throws Exception {
        dir.mkdirs();
        File table = new File(dir, "ServerTable.xml");
        Files.write(table.toPath(), XML.getBytes("UTF-8"));
        String[][] props = {
            {"svrIni.jdbc", DB}, {"svrIni.driver", "org.h2.Driver"}, {"svrIni.user", "sa"}, {"svrIni.password", ""},
            {"svrIni.snapPath", dir.getPath()}, {"svrIni.iowPath", dir.getPath()}, {"svrIni.serverTable", table.getPath()}};
        for (int i = 0; i < props.length; i++)
            System.setProperty(props[i][0], props[i][1]);
        c = DriverManager.getConnection(DB, "sa", "");
    }

    protected void tearDown() throws Exception {
        c.close();
        System.clearProperty("svrIni.node");
    }

    /**
     * Each row becomes Node/ServerID/CCID/CorpID plus a space, ordered by the first three columns;
     * a null CorpID appears as "null" through string concatenation.
     */
    String rows() throws Exception {
        Statement s = c.createStatement();
        ResultSet rs = s.executeQuery("select Node, ServerID, CCID, CorpID from WRK_SVR_Status order by 1, 2, 3");
        StringBuffer sb = new StringBuffer();
        while (rs.next())
            sb.append(rs.getString(1) + "/" + rs.getString(2) + "/" + rs.getString(3) + "/" + rs.getString(4) + " ");
        s.close();
        return sb.toString();
    }

    /**
     * With no node, server or CCID given the table is made anew from every enterprise server and
     * the store servers under it; with svrIni.node only that node's rows are made again. A server
     * table that cannot be read changes nothing on a node run.
     */
    public void testTableIsRebuiltWholeOrForOneNode() throws Exception {
        // A row that is not in the server table shows that a full run deletes rows it did not
        // make.
        c.createStatement().executeUpdate("insert into WRK_SVR_Status (Node, ServerID, CCID) values ('old', 'A000', 'D100')");
        SvrStatInitializer.main(new String[0]);
        assertEquals("node1/A010/D101/null node1/A010/D102/null node2/A020/D102/null ", rows());

        // Marking every row with CorpID 1 tells which rows the next run makes again: those come
        // back with a null CorpID.
        c.createStatement().executeUpdate("update WRK_SVR_Status set CorpID = 1");
        System.setProperty("svrIni.node", "node2");
        SvrStatInitializer.main(new String[0]);
        assertEquals("node1/A010/D101/1 node1/A010/D102/1 node2/A020/D102/null ", rows());

        // The first 300 characters stop mid-document, so the file cannot be parsed. svrIni.node is
        // still node2 from above, and every row keeping CorpID 1 shows that nothing was deleted.
        Files.write(new File(dir, "ServerTable.xml").toPath(), XML.substring(0, 300).getBytes("UTF-8"));
        c.createStatement().executeUpdate("update WRK_SVR_Status set CorpID = 1");
        SvrStatInitializer.main(new String[0]);
        assertEquals("node1/A010/D101/1 node1/A010/D102/1 node2/A020/D102/1 ", rows());
    }
}
