/*
 * Host transaction whose parser uses Item as its element name and whose data string is turned into
 * bytes by Nibble.toBytes.
 */
package ncr.realgate.platform.tx;

import ncr.realgate.platform.TransactionBase;
import ncr.realgate.util.Nibble;

public class SimpleCATransaction extends HostTransaction {

    public SimpleCATransaction() {
    }
    public byte[] getByteData() {
        String s = getData();
        return Nibble.toBytes(s);
    }
    public TransactionBase newInstance() {
        return new SimpleCATransaction();
    }

    protected TransactionBaseImpl.BaseParser getInstance() {
        return new SimpleCAParser();
    }

    class SimpleCAParser extends HostParser {
        SimpleCAParser() {
            super();
        }

        /**
         * Replaces the element name this parser works with by Item.
         */
        protected String getElementName() {
            return "Item";
        }
    }

}
