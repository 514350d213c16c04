/*
 * DC transaction whose parser builds items and fields from Item and Field end tags and passes
 * every other end tag to DCParserBase.
 */
package ncr.realgate.platform.tx;

import ncr.realgate.platform.TransactionBase;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SimpleDCTransaction extends DCTransactionBase {

    public SimpleDCTransaction() {
    }
    public SimpleDCTransaction(XMLReader reader) {
        super(reader);
    }

    public TransactionBase newInstance() {
        return new SimpleDCTransaction();
    }
    protected TransactionBaseImpl.BaseParser getInstance() {
        return new SimpleDCParser();
    }

    protected class SimpleDCParser extends DCParserBase {
        protected SimpleDCParser() {
            super();
        }
        public void endElement(String uri,
                               String localName,
                               String qName) throws SAXException {
            // The nesting depth is decreased for each end tag, before the element is handled here
            // or by the base parser.
            nest--;
            if(qName.equals("Item")) {
                // The finished item is added and remembered as priorItem, then currentItem is
                // cleared for the next Item.
                addItem(currentItem, false);
                priorItem = currentItem;
                currentItem = null;
            } else if(qName.equals("Field")) {
                assert(currentBuff != null);
                // The collected text becomes the field's data, and the field then joins the
                // current item, so a Field must appear inside an Item.
                currentField.setData(currentBuff);
                currentItem.addField(currentField, false);
                currentField = null;
                currentBuff = null;
            } else {
                super.endElement(uri, localName, qName);
            }
        }
        protected ItemData createItem(int ic, int attr) {
            return new ItemData(ic, attr);
        }
    }
}
