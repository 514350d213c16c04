/*
 * Holds one TOD transaction: its SAX parser requires the root element to be TOD and records
 * whether a Request element appears, passing every other element to the base parser. The outer
 * object keeps that flag and the calendar set by the handler, and turns them back into XML, either
 * the request form or a response whose Result holds the formatted date and time. initNew clears
 * the flag and re-arms the root check, and the calendar must be set before a response to a request
 * is built.
 */
package ncr.realgate.platform.tx;

import java.text.MessageFormat;
import java.util.Calendar;

import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class TODTransaction
    extends TransactionBaseImpl
{
    private boolean todRequest = false;
    private Calendar cal = null;

    public TODTransaction()
    {
        super(getXMLReader());
    }

    /**
     * Creates the Crimson reader by class name; a load failure becomes an IllegalArgumentException
     * that escapes the constructor.
     */
    protected static XMLReader getXMLReader()
    {
        XMLReader reader = null;
        try
        {
            reader = XMLReaderFactory.createXMLReader(
                "org.apache.crimson.parser.XMLReaderImpl");
        }
        catch (SAXException ex)
        {
            throw new IllegalArgumentException(ex.getMessage());
        }

        // Do not resolve external entities, where the parser allows it
        try
        {
            reader.setFeature(
                "http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature(
                "http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException ex)
        {
            // feature not supported by this parser
        }

        return reader;
    }

    /**
     * A fresh transaction: no calendar, flag cleared, nothing copied from this one.
     */
    public TransactionBase newInstance()
    {
        return new TODTransaction();
    }

    protected BaseParser getInstance()
    {
        return new TODParser();
    }

    protected class TODParser
        extends BaseParser
    {
        int nest = 0;
        /**
         * True until the first element is seen, so only the root is checked against TOD.
         */
        boolean startTx;

        protected TODParser()
        {
            super();
        }

        protected void initNew()
        {
            super.initNew();
            startTx = true;
            todRequest = false;
        }

        protected void cleanUp()
        {
            super.cleanUp();
        }

        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException
        {
            ++nest;
            if (startTx)
            {
                if (qName.equals("TOD"))
                {
                    startTx = false;
                }
                else
                {
                    throw new SAXException("開始要素がTODではない");
                }
            }

            // Request never reaches the base parser, so it survives into output only through the
            // flag.
            if (qName.equals("Request"))
            {
                todRequest = true;
            }
            else
            {
                super.startElement(uri, localName, qName, attributes);
            }
        }
    }

    public boolean isTODRequest()
    {
        return todRequest;
    }

    public java.util.Calendar getCalendar()
    {
        return cal;
    }


    public void setCalendar(Calendar cal)
    {
        this.cal = cal;
    }

    /**
     * Rebuilds the request form, re-adding an empty Request element when the flag is set.
     */
    protected void reconstructTransaction(StringBuffer sb)
    {
        sb.append("<TOD>\r\n");
        sb.append(super.getTransactionString());

        if (isTODRequest())
        {
            sb.append("  <Request />\r\n");
        }

        sb.append("</TOD>");
    }

    public String getResponseTransaction() throws TxException
    {
        StringBuffer sb = new StringBuffer(500);

        sb.append("<TOD>\r\n");
        sb.append(this.getTransactionString());
        sb.append("  <Result>\r\n");
        if (isTODRequest())
        {
            // Without Request the Result element stays empty and the calendar is not read.
            if(cal==null)
            {
                throw new TxException("日付が設定されていません。");
            }
            // Both placeholders take the same instant, formatted once as yyyy/MM/dd and once as
            // HH:mm:ss; a calendar at 09:05:07 gives <Time>09:05:07</Time>.
            Object[] args =
                new Object[]
                {
                getCalendar().getTime(), getCalendar().getTime()};
            sb.append(
                MessageFormat.format
                (
                "    <Date>{0,date,yyyy/MM/dd}</Date>\r\n    <Time>" +
                "{1,date,HH:mm:ss}</Time>\r\n", args));
        }
        sb.append("  </Result>\r\n");
        sb.append("</TOD>\r\n");

        return sb.toString();
    }
}
