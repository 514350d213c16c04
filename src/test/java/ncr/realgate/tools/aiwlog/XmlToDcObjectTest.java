package ncr.realgate.tools.aiwlog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import junit.framework.TestCase;

/**
 * XmlToDcObject run from its main, as the README gives it, with the shipped configuration
 * (src/main/conf/aiwlog, copied to /var/tmp where the program reads it) and the converter of the
 * fixtures (TxConvertor, making PosTx with TrJh, CrdtJh and SyhnItem).
 */
public class XmlToDcObjectTest extends TestCase {
    /** A transaction as AiwToXml writes it: header items 10 and 11, sales items 30. */
    static String doc(int term, int txid, String items) {
        return "<?xml version=\"1.0\" encoding=\"shift_jis\"?>\r\n<DC>\r\n"
            + " <Transaction GUID=\"41303130000001A282743D2C00000005\" CorpID=\"1\" StoreID=\"101\" TermID=\"" + term
            + "\" TxID=\"" + txid + "\" TermType=\"1\" TQ=\"11\" MType=\"204\" Status=\"0\" GQ=\"101\" TxType=\"1\""
            + " Time=\"123456\" BusinessDate=\"20240501\" CCID=\"D101\" EntID=\"A000\" SysID=\"ENTSVR\""
            + " Date=\"2003-05-01T12:00:00.000\"> </Transaction>\r\n"
            + " <Item code=\"10\" attr=\"0\">\r\n  <Field code=\"1\" enc=\"val\">11</Field>\r\n"
            + "  <Field code=\"2\" enc=\"\">0042</Field>\r\n </Item>\r\n"
            + " <Item code=\"11\" attr=\"0\">\r\n  <Field code=\"1\" enc=\"val\">3</Field>\r\n </Item>\r\n"
            + items + "</DC>\r\n";
    }

    static String item(int article, String sku) {
        return " <Item code=\"30\" attr=\"0\">\r\n  <Field code=\"1\" enc=\"val\">" + article + "</Field>\r\n"
            + "  <Field code=\"2\" enc=\"val\">1</Field>\r\n  <Field code=\"3\" enc=\"\">" + sku + "</Field>\r\n"
            + "  <Field code=\"4\" enc=\"\">07</Field>\r\n </Item>\r\n";
    }

    static PosTx read(File f) throws Exception {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
        PosTx tx = (PosTx) in.readObject();
        in.close();
        return tx;
    }

    /**
     * Each transaction of the input becomes a serialized object of the converter, in a file named
     * output-store-terminal-transaction, with the headers and items read through the configured
     * accessors.
     */
    public void testEachTransactionBecomesASerializedObject() throws Exception {
        Files.copy(new File("src/main/conf/aiwlog/ISDCAccessorConf.xml").toPath(),
            new File(XmlToDcObject.LOC_DCACCESSOR_CONF).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File("src/main/conf/aiwlog/ISDCTransactionConf.xml").toPath(),
            new File(XmlToDcObject.LOC_DCTRANSACTION_CONF).toPath(), StandardCopyOption.REPLACE_EXISTING);
        File dir = new File("target/xmlToDcObjectTest");
        dir.mkdirs();
        File in = new File(dir, "in.xml");
        Files.write(in.toPath(), (doc(1, 5, item(4711, "123456")) + doc(2, 6, item(4712, "222") + item(4713, "333")))
            .getBytes("Shift_JIS"));

        XmlToDcObject.main(new String[] {"-converter=ncr.realgate.tools.aiwlog.TxConvertor", dir + "/out", in.getPath()});

        PosTx tx = read(new File(dir, "out-101-1-5"));
        assertEquals(11, tx.getTrJh().getTqCd());
        assertEquals("0042", tx.getTrJh().getRegSyinCd());
        assertEquals(3, tx.getCrdtJh().getShriKbn());
        assertEquals(4711, tx.getSyhnItem(0).getHnbnCd());
        assertEquals("123456", tx.getSyhnItem(0).getSkuCd());
        tx = read(new File(dir, "out-101-2-6"));
        assertEquals(4713, tx.getSyhnItem(1).getHnbnCd());
        assertEquals(1, tx.getSyhnItem(1).getUnitCd());
        assertEquals("07", tx.getSyhnItem(1).getHsoDpNo());
    }
}
