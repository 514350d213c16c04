/*
 * SAX handler that checks the config reader's element lookups while the test document is parsed.
 * Each start tag named Item, CardItem or Nothing is looked up with its attributes through the
 * reader held by the test. Assertions then check the accessor IDs, the handler ID and class name,
 * or a null result. Item tags are told apart only by the order in which they appear.
 */
import java.util.Iterator;

import junit.framework.Assert;

import ncr.realgate.platform.TxConfigReader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class TxTestHandler extends DefaultHandler {
    /**
     * Counts the Item tags seen so far and picks which expectation applies to the next one.
     */
    int elemCnt = 0;
    TxConfigReaderTest outer;

    TxTestHandler(TxConfigReaderTest outer) {
        this.outer = outer;
    }

    public void startElement(
        String namespaceURI,
        String localName,
        String qName,
        Attributes atts)
        throws SAXException {
        if (localName.equals("Item")) {

            Iterator it;
            TxConfigReader.ElementInfo elem;
            // The first Item must have StartupItem as its first accessor, the second must have
            // DefaultItem, and the third must have none; a fourth or later Item goes unchecked.
            switch (elemCnt) {
	         case 0: 
                       elem = outer.reader.findElementInfo(localName, atts);
                       Assert.assertTrue(elem != null);
                       it = elem.getAccessorInfos();
                       Assert.assertTrue(
                           ((TxConfigReader.AccessorInfo) it.next()).getID().equals("StartupItem"));
                       break;
                   case 1 :
                       elem = outer.reader.findElementInfo(localName, atts);
                       Assert.assertTrue(elem != null);
                       it = elem.getAccessorInfos();
                       Assert.assertTrue(((TxConfigReader.AccessorInfo) it.next()).getID().equals("DefaultItem"));
                       break;
	         case 2 :
                       elem = outer.reader.findElementInfo(localName, atts);
                       Assert.assertTrue(elem != null);
                       it = elem.getAccessorInfos();
                       Assert.assertTrue(!it.hasNext());
			break;
	         default:
		    break;
            }
            // The count goes up even for unchecked Items, so elemCnt always equals the number of
            // Item tags already seen.
            ++elemCnt;
        } else if (localName.equals("CardItem")) {
            TxConfigReader.ElementInfo elem =
                outer.reader.findElementInfo(localName, atts);
            Assert.assertTrue(elem != null);
            // If the handler info is null, the next line throws NullPointerException rather than
            // failing an assertion.
            TxConfigReader.HandlerInfo handler = elem.getHandlerInfo();
            Assert.assertTrue(handler.getID().equals("CardItemHandler"));
            Assert.assertTrue(handler.getName().equals("a.b.c.CardItemHandler"));
        } else if (localName.equals("Nothing")) {
            TxConfigReader.ElementInfo elem =
                outer.reader.findElementInfo(localName, atts);
            // An element with no configuration must make the lookup return null.
            Assert.assertTrue(elem == null);

        }
    }

}
