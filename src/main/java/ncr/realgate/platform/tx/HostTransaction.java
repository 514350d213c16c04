/*
 * Acts both as a transaction type whose XML form holds text in a Data element and as a
 * RetailApplication that converts an incoming transaction into that type. execute copies the
 * incoming transaction into a new HostTransaction, runs setup on it, and swaps it into the
 * environment in place of the original. HostParser collects the text inside the Data element into
 * the data field and passes every other element to the base parser.
 */
package ncr.realgate.platform.tx;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.RetailApplication;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Trace;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HostTransaction extends TransactionBaseImpl implements RetailApplication {

    public void initialize(AppContext env) throws DbException {/*nop*/}

    public boolean execute(AppContext env, TransactionBase tx) throws DbException, TxException {
        Trace.Printer debug = env.createPrinter(getClass());
        debug.methodEnter("execute");

        // The copied state lives in this new instance, not in the application object; from then on
        // env sees newTx wherever tx was.
        HostTransaction newTx = new HostTransaction();
        newTx.copyFrom(tx);
        newTx.setup(env);
        env.replaceTransaction(tx, newTx);

        return debug.methodExit(true);
    }

    private String data = null;

    public TransactionBase newInstance() {
        return new HostTransaction();
    }

    protected TransactionBaseImpl.BaseParser getInstance() {
        return new HostParser();
    }

    public String getData() {
        return data;
    }

    public void setData(String newData) {
        data = newData;
    }
    
    protected class HostParser extends BaseParser {

        /**
         * True only between the opening and closing Data tags, so text elsewhere is ignored.
         */
        boolean dataStart;
        
        protected HostParser() {
            super();
        }

        protected String getElementName() {
            return "Data";
        }

        /**
         * Resets only the Data flag for a new parse; the collected data field is not cleared here.
         */
        protected void initNew() {
            super.initNew();
            dataStart = false;
        }
        
        public void startElement(
            String uri, String localName, String qName,
            Attributes attributes)
            throws SAXException 
        {
            if (qName.equals(getElementName())) {
                dataStart = true;
            } else {
                super.startElement(uri, localName, qName, attributes);
            }
        }

        /**
         * SAX may split one text node across several calls. Each chunk is appended as is, and the
         * collected text is trimmed when the Data element closes.
         */
        public void characters(char[] ch, int start, int length)
        throws SAXException {
            if (dataStart) {
                String s = new String(ch, start, length);
                if (s != null) {
                    // Text is added to any value already held, so the chunks of one text node join
                    // up in arrival order.
                    if (data != null) {
                        data = data + s;
                    } else {
                        data = s;
                    }
                }
            }
        }

        public void endElement(String uri, String localName, String qName)
            throws SAXException
        {
            if (qName.equals(getElementName())) {
                dataStart = false;
                if (data != null) {
                    // Trimming after all chunks have arrived strips only outer whitespace: a
                    // newline, two spaces, ABC and a newline become ABC.
                    data = data.trim();
                }
            } else {
                super.endElement(uri, localName, qName);
            }
        }

    }

}
