/*
 * Checks the lookups a ServerTable offers once it has parsed an XML server table: enterprise
 * servers with their Tomcats, and store servers linked to enterprise servers through the Tomcat
 * names that their sessions connect to. A fixed two-node table is kept as a string, turned into a
 * ServerTable by read, and then queried. A second read, of an edited copy, checks that schema
 * validation rejects the table.
 */
package ncr.realgate.platform.tx;

import java.io.File;

import junit.framework.TestCase;

import org.xml.sax.SAXException;

/**
 * The lookups of the server table that HttpRerun, MessageSend and SvrStatInitializer make.
 */
public class ServerTableTest extends TestCase {
    /**
     * The schema location is an absolute path, so ServerTable.xsd is found relative to the working
     * directory. Store D101 has one session, on 0001_DC, while D102 has sessions on both 0002_DC
     * and 0001_DC.
     */
    static final String XML = "<?xml version=\"1.0\"?>\n"
        + "<ServerTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
        + " xsi:noNamespaceSchemaLocation=\"" + new File("src/main/conf/ServerTable.xsd").getAbsolutePath() + "\">\n"
        + " <Enterprize name=\"node1\" serverid=\"A010\" ip=\"127.0.0.1\"><Tomcat name=\"0001_DC\" port=\"8080\" dir=\"dc\"/></Enterprize>\n"
        + " <Enterprize name=\"node2\" serverid=\"A020\" ip=\"127.0.0.2\"><Tomcat name=\"0002_DC\" port=\"8081\" dir=\"dc2\"/></Enterprize>\n"
        + " <WinServer ccid=\"D101\" OnlineInterval=\"60\" OfflineInterval=\"300\">"
        + "<Session ID=\"1\" Connection=\"0001_DC\" ConnectTimeout=\"30\" ConnectRetry=\"3\" SendTimeout=\"30\" RecvTimeout=\"60\" SessionNumber=\"1\" Primary=\"true\"/></WinServer>\n"
        + " <WinServer ccid=\"D102\" OnlineInterval=\"60\" OfflineInterval=\"300\">"
        + "<Session ID=\"1\" Connection=\"0002_DC\" ConnectTimeout=\"30\" ConnectRetry=\"3\" SendTimeout=\"30\" RecvTimeout=\"60\" SessionNumber=\"1\" Primary=\"true\"/>"
        + "<Session ID=\"2\" Connection=\"0001_DC\" ConnectTimeout=\"30\" ConnectRetry=\"3\" SendTimeout=\"30\" RecvTimeout=\"60\" SessionNumber=\"2\"/></WinServer>\n"
        + "</ServerTable>\n";

    static ServerTable read(String xml) throws Exception {
        ServerTable t = new ServerTable();
        // setBytes parses the bytes; a document that breaks the schema makes it throw a
        // SAXException, which read passes on.
        t.setBytes(xml.getBytes("UTF-8"));
        return t;
    }

    /**
     * A Tomcat is found by its name under its own enterprise server only, with that server's
     * address; a store server belongs to every enterprise server whose Tomcat one of its sessions
     * names. A file that breaks the schema is refused.
     */
    public void testLookupOfTomcatsAndStoreServers() throws Exception {
        ServerTable t = read(XML);
        ServerTable.EnterprizeInfo[] ents = t.getAllEnterprizeInfos();
        assertEquals(2, ents.length);
        // Tomcats are matched within one enterprise server only: node1 holds only 0001_DC, so
        // looking up 0002_DC there gives null.
        assertNull(ents[0].getTomcatInfo("0002_DC"));
        ServerTable.TomcatInfo tom = ents[1].getTomcatInfo("0002_DC");
        assertEquals("127.0.0.2:8081/dc2", ents[1].getIPAddress() + ":" + tom.getPortNumber() + "/" + tom.getUrl());

        // node1's 0001_DC is named by D101's session and by D102's second session, giving two
        // stores, while node2's 0002_DC is named only by D102.
        ServerTable.StoreServerInfo[] under = t.getEnterprizeInfo("node1").getUnderStoreServerInfos();
        assertEquals(2, under.length);
        assertEquals("D102", t.getEnterprizeInfo("node2").getUnderStoreServerInfos()[0].getCCID());
        assertEquals(1, t.getEnterprizeInfo("node2").getUnderStoreServerInfos().length);
        assertEquals(2, t.getStoreServerInfo("D102").getOverEnterprizeInfos().length);

        try {
            // Removing the port attribute of 0002_DC must make parsing fail.
            read(XML.replace(" port=\"8081\"", ""));
            fail();
        } catch (SAXException e) {
        }
    }
}
