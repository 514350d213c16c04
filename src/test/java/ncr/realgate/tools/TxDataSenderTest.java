package ncr.realgate.tools;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

/**
 * TxDataSender run from its main, as the README gives it, with an HTTP peer in the place of the
 * data capture servlet.
 */
public class TxDataSenderTest extends TestCase {

    /**
     * Each transaction of the file (TxDataFileReader: a transaction begins at its XML
     * declaration) is posted once, by one of the threads; each thread writes its count to its log.
     */
    public void testEachTransactionOfTheFileIsPostedOnce() throws Exception {
        HttpPeer peer = new HttpPeer();
        File dir = new File("target/txDataSenderTest");
        dir.mkdirs();
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= 5; i++)
            sb.append("<?xml version=\"1.0\" encoding=\"shift_JIS\"?>\n<DC>\n <Transaction TxID=\"" + i + "\">\n </Transaction>\n</DC>\n");
        File in = new File(dir, "transactions.xml");
        Files.write(in.toPath(), sb.toString().getBytes());
        System.setProperty("txsender.postUrl", "http://127.0.0.1:" + peer.getPort() + "/realgate/DataCapture");
        System.setProperty("txsender.threadCount", "3");
        System.setProperty("txsender.readInterval", "10");
        System.setProperty("txsender.readerClass", "ncr.realgate.tools.TxDataFileReader");
        System.setProperty("txsender.logDirectory", dir.getPath() + "/");

        TxDataSender.main(new String[] {in.getPath()});

        assertEquals(5, peer.posts.size());
        for (int i = 1; i <= 5; i++)
            assertTrue(peer.posts.contains("/realgate/DataCapture <?xml version=\"1.0\" encoding=\"shift_JIS\"?>\n<DC>\n"
                + " <Transaction TxID=\"" + i + "\">\n </Transaction>\n</DC>\n"));
        int sent = 0;
        for (int i = 0; i < 3; i++) {
            Matcher m = Pattern.compile("\\[(\\d+)\\]\\D*\\[0\\]").matcher(new String(Files.readAllBytes(new File(dir, "txDataSender" + i + ".log").toPath())));
            assertTrue(m.find());
            sent += Integer.parseInt(m.group(1));
        }
        assertEquals(5, sent);

        // an empty file posts nothing
        Files.write(in.toPath(), new byte[0]);
        TxDataSender.main(new String[] {in.getPath()});
        assertEquals(5, peer.posts.size());
        peer.stop();
    }
}
