/*
 * Both tests feed configurations as byte arrays with an internal DTD, so the grammar travels with
 * the text and setup can validate against it.
 */
import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

import junit.framework.TestCase;

import ncr.realgate.platform.TxAccessorBuilder;
import ncr.realgate.platform.TxConfigReader;

/**
 * TxConfigReader and TxAccessorBuilder on configurations of the form that DCTransaction reads
 * (validated, so with a grammar): the element infos found for the elements of a transaction,
 * checked by TxTestHandler while the transaction is parsed, and the accessors built by class name.
 */
public class TxConfigReaderTest extends TestCase {
    TxConfigReader reader;

    /**
     * The three Item elements differ only in their code attribute, and the third has none.
     * CardItem names a handler class by its full name, and Header is an accessor placed on the
     * transaction itself.
     */
    static final String CONFIG = "<?xml version=\"1.0\"?>\n<!DOCTYPE transaction [\n"
        + "<!ELEMENT transaction (attribute|handler|accessor|element)*>\n"
        + "<!ATTLIST transaction name CDATA #REQUIRED desc CDATA #IMPLIED>\n"
        + "<!ELEMENT element (attribute|handler|accessor)*>\n"
        + "<!ATTLIST element name CDATA #REQUIRED desc CDATA #IMPLIED>\n"
        + "<!ELEMENT attribute EMPTY>\n<!ATTLIST attribute name CDATA #REQUIRED value CDATA #REQUIRED>\n"
        + "<!ELEMENT handler EMPTY>\n<!ATTLIST handler id CDATA #REQUIRED name CDATA #REQUIRED>\n"
        + "<!ELEMENT accessor EMPTY>\n<!ATTLIST accessor id CDATA #REQUIRED>\n]>\n"
        + "<transaction name=\"DC\" desc=\"data capture\">\n"
        + "  <accessor id=\"Header\"/>\n"
        + "  <element name=\"Item\"><attribute name=\"code\" value=\"0\"/><accessor id=\"StartupItem\"/></element>\n"
        + "  <element name=\"Item\"><attribute name=\"code\" value=\"20\"/><accessor id=\"DefaultItem\"/></element>\n"
        + "  <element name=\"Item\"/>\n"
        + "  <element name=\"CardItem\"><handler id=\"CardItemHandler\" name=\"a.b.c.CardItemHandler\"/></element>\n"
        + "</transaction>\n";

    public void testElementInfos() throws Exception {
        reader = new TxConfigReader();
        reader.setup(null, CONFIG.getBytes("UTF-8"));
        assertEquals("DC", reader.getTransactionName());
        // Header, declared directly under transaction, is the first accessor info of the
        // transaction.
        assertEquals("Header", ((TxConfigReader.AccessorInfo)reader.getTransactionInfo().getAccessorInfos().next()).getID());
        SAXParserFactory f = SAXParserFactory.newInstance();
        f.setNamespaceAware(true);
        TxTestHandler h = new TxTestHandler(this);
        // The input holds Items with codes 0, 20 and 60, a CardItem and an element the
        // configuration doesn't mention; the handler's count must come to 3.
        f.newSAXParser().parse(new ByteArrayInputStream(("<DC><Item code=\"0\"/><Item code=\"20\"/><Item code=\"60\"/>"
                                                         + "<CardItem/><Nothing/></DC>").getBytes()), h);
        assertEquals(3, h.elemCnt);
        // a configuration that breaks its grammar is refused
        try {
            // Dropping the name breaks the #REQUIRED rule of element; setup on the same reader
            // turns the parser error into an IllegalArgumentException.
            reader.setup(null, CONFIG.replace("<element name=\"Item\"/>", "<element/>").getBytes("UTF-8"));
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("[error "));
        }
    }

    public void testAccessors() throws Exception {
        TxAccessorBuilder b = new TxAccessorBuilder();
        // Here an accessor's name attribute holds the class name TestAccessor, which the builder
        // instantiates under the id StartupItem.
        b.setup(null, ("<?xml version=\"1.0\"?>\n<!DOCTYPE transaction [\n<!ELEMENT transaction (accessor*)>\n"
            + "<!ATTLIST transaction name CDATA #REQUIRED>\n<!ELEMENT accessor ANY>\n<!ATTLIST accessor id CDATA #REQUIRED name CDATA #REQUIRED>\n]>\n"
            + "<transaction name=\"DC\"><accessor id=\"StartupItem\" name=\"TestAccessor\"/></transaction>").getBytes("UTF-8"));
        assertEquals("DC", b.getTransactionName());
        assertTrue(b.getAccessor("StartupItem") instanceof TestAccessor);
        // An id absent from the configuration yields null rather than an exception.
        assertNull(b.getAccessor("DefaultItem"));
    }
}
