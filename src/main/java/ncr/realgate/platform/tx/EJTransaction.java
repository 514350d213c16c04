/*
 * Parses an XML transaction whose root element is EJ and can rebuild it as XML. EJParser keeps a
 * chain of ElementSetter objects linked through their parents. It enters a setter when a date,
 * time, Aux, Header, Lines or Data element starts, buffers its character data, then passes the
 * text to setData at the element's end and returns to the parent. The setters for date, time,
 * Header, Lines and Data are cached on the transaction and reused with a new parent. Header text
 * is Base64 data unpacked into card, slip, amount and count fields plus a 37-byte text; each Data
 * element becomes one LineData with its font.
 */
package ncr.realgate.platform.tx;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import ncr.realgate.platform.TransactionBase;
import ncr.realgate.util.Base64;
import ncr.realgate.util.Nibble;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EJTransaction extends TransactionBaseImpl
{
    /**
     * Used to decode Data lines and the info2 text, and to re-encode the lines in
     * reconstructTransaction.
     */
    protected static final String CHARSET = "Windows-31J";

    public TransactionBase newInstance() { return new EJTransaction(); }

    protected TransactionBaseImpl.BaseParser getInstance() { return new EJParser(); }

    /**
     * One node of the parser's element chain. It records the element name, the setter to return to
     * at the element's end, the owning transaction and the buffer to restore afterwards. Its
     * setData ignores text, so plain setters such as Aux keep nothing.
     */
    protected static class ElementSetter
    {
        String qName;
        ElementSetter parent;
        EJTransaction outer;
        StringBuffer buff;

        protected ElementSetter(String initQName, ElementSetter initParent, EJTransaction initOuter, StringBuffer parentBuff)
        {
            qName = initQName;
            parent = initParent;
            outer = initOuter;
            buff = parentBuff;
        }

        protected ElementSetter end() { return parent; }

        protected StringBuffer parentBuffer() { return buff; }

        public void setParent(ElementSetter initParent) { parent = initParent; }

        protected void setData(CharSequence ch) throws SAXException { }

        protected EJTransaction getOuterTransaction() { return outer; }

        protected String getQName() { return qName; }

    }

    /**
     * Cached setter for a top-level Lines element; it is a plain ElementSetter, so its own text is
     * ignored.
     */
    ElementSetter linesSetter;
    protected ElementSetter getLinesSetter() { return linesSetter; }
    /**
     * Cached setter for a Lines element nested in Aux.
     */
    LinesSetter auxLinesSetter;
    protected LinesSetter getAuxLinesSetter() { return auxLinesSetter; }

    protected static class LinesSetter extends ElementSetter
    {
        protected LinesSetter(String initQName, ElementSetter initParent, EJTransaction initOuter, StringBuffer parentBuff)
        {
            super(initQName, initParent, initOuter, parentBuff);
        }

        /**
         * A Lines element under Aux reuses auxLinesSetter, and one at top level (null parent)
         * reuses linesSetter. A Lines element under any other handled element raises SAXException.
         * On reuse only the parent changes; the name and buffer keep their first values.
         */
        public static ElementSetter newSetter(EJTransaction ej, String initQName, ElementSetter initParent, StringBuffer parentBuff)
            throws SAXException
        {
            if (initParent != null) {
                if (initParent.qName.equals("Aux")) {
                    if (ej.auxLinesSetter == null) {
                        ej.auxLinesSetter = new LinesSetter(initQName, initParent, ej, parentBuff);
                    }
                    else {
                        ej.auxLinesSetter.setParent(initParent);
                    }
                    return ej.auxLinesSetter;
                }
                throw new SAXException("nested Lines element");
            }
            else {
                if (ej.linesSetter == null) {
                    ej.linesSetter = new ElementSetter(initQName, initParent, ej, parentBuff);
                }
                else {
                    ej.linesSetter.setParent(initParent);
                }
                return ej.linesSetter;
            }
        }

        /**
         * The text of Aux's Lines, which reconstructTransaction fills with the line count, is
         * discarded.
         */
        protected void setData(CharSequence ch) throws SAXException { }

    }

    protected DataSetter getDataSetter() { return dataSetter; }

    protected void setDataSetter(DataSetter dataSetter) { this.dataSetter = dataSetter; }

    DataSetter dataSetter;

    protected static class DataSetter extends ElementSetter
    {
        char font;
        protected DataSetter(String initQName, ElementSetter initParent, EJTransaction initOuter, StringBuffer parentBuff)
        {
            super(initQName, initParent, initOuter, parentBuff);
            // Data must sit directly inside Lines, or IllegalArgumentException is raised. The
            // check runs only when the setter is first built; newSetter's reuse path only replaces
            // the parent.
            checkParent(initParent, "Lines");
            font = ' ';
        }

        static public ElementSetter newSetter(EJTransaction ej, String initQName, ElementSetter initParent, StringBuffer parentBuff)
        {
            // initNew clears dataSetter, so the first Data element of each transaction builds a
            // new setter.
            if (ej.dataSetter == null) {
                ej.dataSetter = new DataSetter(initQName, initParent, ej, parentBuff);
            }
            else { ej.dataSetter.setParent(initParent); }
            return ej.dataSetter;
        }

        protected void setData(CharSequence ch) throws SAXException
        {
            // Each call appends exactly one line. The Base64 bytes are decoded as Windows-31J,
            // falling back to Nibble's string form if that charset is unsupported. Any other
            // failure becomes a SAXException quoting the text.
            byte[] b = Base64.decodeToBytes(ch);
            try {
                outer.lineData.add(new LineData(font, new String(b, CHARSET)));
            }
            catch (UnsupportedEncodingException e) {
                outer.lineData.add(new LineData(font, Nibble.toString(b)));
            }
            catch (Exception e) {
                throw new SAXException("decode error for \"" + ch + "\"", e);
            }
        }

        /**
         * Called for every Data element, so a missing font attribute resets the font to a space
         * rather than keeping the previous one. For example, "B0" gives 'B'.
         */
        protected void setFont(String s)
        {
            if (s == null || s.length() == 0) { font = ' '; }
            else { font = s.charAt(0); }
        }
        protected char getFont() { return font; }
    }

    private ElementSetter headerSetter;
    protected ElementSetter getHeaderSetter() { return headerSetter; }
    protected void setHeaderSetter(ElementSetter headerSetter) { this.headerSetter = headerSetter; }

    protected static class HeaderSetter extends ElementSetter
    {
        protected HeaderSetter(String initQName, ElementSetter initParent, EJTransaction initOuter, StringBuffer parentBuff)
        {
            super(initQName, initParent, initOuter, parentBuff);
        }

        static public ElementSetter newSetter(EJTransaction ej, String initQName, ElementSetter initParent, StringBuffer parentBuff)
        {
            if (ej.headerSetter == null) {
                ej.headerSetter = new HeaderSetter(initQName, initParent, ej, parentBuff);
            }
            else { ej.headerSetter.setParent(initParent); }
            return ej.headerSetter;
        }
        /**
         * The decoded header holds nibble fields starting at byte 0 and a 37-byte text starting at
         * byte 40. The whole array is also kept in infoData, because reconstructTransaction
         * re-encodes it unchanged. A header shorter than 77 bytes makes setupInfo2 raise
         * SAXException.
         */
        protected void setData(CharSequence ch) throws SAXException
        {
            byte[] b = Base64.decodeToBytes(ch);
            outer.setupInfo1(b, 0);
            outer.setupInfo2(b, 40);
            outer.setInfoData(b);
         }
    }

    byte[] infoData;
    protected void setInfoData(byte[] b) { infoData = b; }

    String info2;

    /**
     * Reads packed fields at fixed positions after offset: issuer at +0, account at +2, slip at
     * +12, amount at +20, line count at +26 and bgCode at +29, each with the length given to
     * Nibble. Every 'F' character is dropped from the account and slip strings, wherever it sits.
     * For example, "1234FFFF" becomes "1234", and an all-F slip gives 0.
     */
    protected void setupInfo1(byte[] b, int offset)
    {
        issuerCode = Nibble.toInt(b, offset, 2);
        String s = Nibble.toString(b, offset + 2, 10);
        StringBuffer sb = new StringBuffer();
        for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            if (c != 'F') { sb.append(c); }
        }
        if (sb.length() > 0) {
            accountNumber = sb.toString();
        }
        else { accountNumber = ""; }
        s = Nibble.toString(b, offset + 12, 8);
        sb = new StringBuffer();
        for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            if (c != 'F') { sb.append(c); }
        }
        if (sb.length() > 0) { slipNumber = Long.parseLong(sb.toString()); }
        else { slipNumber = 0; }
        totalAmount = Nibble.toLong(b, offset + 20, 6);
        lineCount = Nibble.toInt(b, offset + 26, 3);
        bgCode = Nibble.toInt(b, offset + 29, 3);
    }

    /**
     * Decodes 37 bytes from offset as Windows-31J, or as Nibble's string if that charset is
     * unsupported. Other failures, such as too few bytes, become a SAXException.
     */
    protected void setupInfo2(byte[] b, int offset) throws SAXException
    {
        try {
            info2 = new String(b, offset, 37, CHARSET);
        }
        catch (UnsupportedEncodingException e) {
            info2 = Nibble.toString(b, offset, 37);
        }
        catch (Exception e) {
            throw new SAXException("decode error for info2", e);
        }
    }

    /**
     * 親要素をチェックします。該当する親要素でない場合、またはparentがnullの場合に例外が発生します。
     */
    protected static void checkParent(ElementSetter initParent, String expected)
    {
        if (initParent == null || !expected.equals(initParent.qName)) {
            throw new IllegalArgumentException("no element");
        }
    }

    /**
     * DateSetter sets year, month and day on both calendars, and TimeSetter sets hour, minute and
     * second only on ejTime. So ejDate carries the date alone after initNew clears it, while
     * ejTime carries date and time whichever element comes first.
     */
    private Calendar ejDate = Calendar.getInstance();

    private Calendar ejTime = Calendar.getInstance();

    private int issuerCode;
    private String accountNumber;
    private long slipNumber;
    private long totalAmount;
    private int lineCount;
    private int bgCode;

    /**
     * LineData entries in the order their Data elements were parsed.
     */
    ArrayList lineData = new ArrayList();

    protected static class DateSetter extends ElementSetter
    {
        protected DateSetter(String initQName, ElementSetter initParent, EJTransaction initOuter, StringBuffer parentBuff)
        {
            super(initQName, initParent, initOuter, parentBuff);
        }

        public static ElementSetter newSetter(EJTransaction ej, String initQName, ElementSetter initParent, StringBuffer parentBuff)
        {
            if (ej.dateSetter == null) {
                ej.dateSetter = new DateSetter("date", initParent, ej, parentBuff);
            }
            else { ej.dateSetter.setParent(initParent); }
            return ej.dateSetter;
        }
        protected void setData(CharSequence ch)
            throws SAXException
        {
            // Expects yyyy?MM?dd; the separator characters at positions 4 and 7 are not checked.
            // The month is reduced by one because Calendar months start at zero.
            if (ch.length() < 10) {
                throw new SAXException("bad Date format:" + ch.toString());
            }
            int y = getDecValue(ch, 0, 4);
            int m = getDecValue(ch, 5, 7) - 1;
            int d = getDecValue(ch, 8,10);
            outer.ejTime.set(y, m, d);
            outer.ejDate.set(y, m, d);
        }

    }

    private ElementSetter dateSetter;
    protected ElementSetter getDateSetter() { return dateSetter; }

    protected static class TimeSetter extends ElementSetter
    {
        protected TimeSetter(String initQName, ElementSetter initParent, EJTransaction initOuter, StringBuffer parentBuff)
        {
            super(initQName, initParent, initOuter, parentBuff);
        }

        public static ElementSetter newSetter(EJTransaction ej, String initQName, ElementSetter initParent, StringBuffer parentBuff)
        {
            if (ej.timeSetter == null) {
                ej.timeSetter = new TimeSetter(initQName, initParent, ej, parentBuff);
            }
            else { ej.timeSetter.setParent(initParent); }
            return ej.timeSetter;
        }
        protected void setData(CharSequence ch) throws SAXException
        {
            // Expects HH?mm?ss; the characters at positions 2 and 5 are not checked.
            if (ch.length() < 8) {
                throw new SAXException("Bad time format=" + ch.toString());
            }
            outer.ejTime.set(Calendar.HOUR, getDecValue(ch, 0, 2));
            outer.ejTime.set(Calendar.MINUTE, getDecValue(ch, 3, 5));
            outer.ejTime.set(Calendar.SECOND, getDecValue(ch, 6, 8));
        }

    }

    private ElementSetter timeSetter;
    protected ElementSetter getTimeSetter() { return timeSetter; }

    /**
     * getEJCalendar and getEJDate give the date-only calendar, while getEJTxCalendar and getEJTime
     * give the one that also holds the time. Millisecond values follow the calendars' default time
     * zone.
     */
    public Calendar getEJCalendar() { return ejDate; }
        protected void setEJCalendar(Calendar ejDate)
        {
            this.ejDate = ejDate;
        }
        public long getEJDate() { return ejDate.getTimeInMillis(); }

    public Calendar getEJTxCalendar() { return ejTime; }
        protected void setEJTxCalendar(Calendar ejTxTime) { this.ejTime = ejTxTime; }
        public long getEJTime() { return ejTime.getTimeInMillis(); }

    public int getIssuerCode() { return issuerCode; }
    protected void setIssuerCode(int issuerCode) { this.issuerCode = issuerCode; }
    public String getCardNumber() { return accountNumber; }
    protected void setCardNumber(String accountNumber) { this.accountNumber = accountNumber; }
    public long getSlipNumber() { return slipNumber; }
    protected void setSlipNumber(long slipNumber) { this.slipNumber = slipNumber; }
    public long getTotalAmount() { return totalAmount; }
    protected void setTotalAmount(long totalAmount) { this.totalAmount = totalAmount; }
    public long getLineCount() { return lineCount; }
    protected void setLineCount(int lineCount) { this.lineCount = lineCount; }
    public int getBargainCode() { return bgCode; }
    protected void setBargainCode(int bgCode) { this.bgCode = bgCode; }
    /**
     * Returns the infoData array itself, so changes to it show up in reconstructTransaction.
     */
    public byte[] getInfo() { return infoData; }
    protected void setInfo(byte[] infoData) { this.infoData = infoData; }
    public String getInfo2() { return info2; }
    protected void setInfo2(String info2) { this.info2 = info2; }

    protected ArrayList getLineData() { return lineData; }

    protected ArrayList newLineData() { lineData = new ArrayList(); return lineData; }

    /**
     * Writes each line as font, ':' and text, separated by newlines. For example, lines
     * ('A',"abc") and (' ',"def") give "A:abc\n :def". The 43 chars per line is only an initial
     * capacity.
     */
    public String getPrintable()
    {
        StringBuffer sb = new StringBuffer(43 * lineData.size());
        Iterator i = lineData.iterator();
        while (i.hasNext()) {
            LineData ld = (LineData) i.next();
            sb.append(ld.font).append(':').append(ld.data).append('\n');
        }
        // drop the trailing line break
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }
    public LineData[] getLines()
    {
        LineData[] lines = new LineData[lineData.size()];
        return (LineData[]) lineData.toArray(lines);
    }

    public static class LineData
    {
        private char font;
        private String data;
        protected LineData(char initFont, String initData) { font = initFont; data = initData; }
        public String getData() { return data; }
        public char getFont() { return font; }
    }

    protected class EJParser extends TransactionBaseImpl.BaseParser
    {
        private ElementSetter currentSetter;
        private StringBuffer currentBuff;
        private boolean startTx;

        /**
         * Resets per-transaction state. Clearing dataSetter forces a new Data setter, while the
         * other cached setters are kept. The shared buffer is emptied rather than replaced.
         * startTx makes the next element be checked as the EJ root, and the lines and both
         * calendars are cleared.
         */
        protected void initNew()
        {
            super.initNew();
            currentSetter = null;
            dataSetter = null;
            if (currentBuff == null) { currentBuff = new StringBuffer(); }
            else { currentBuff.setLength(0); }
            startTx = true;
            lineData.clear();
            ejTime.clear();
            ejDate.clear();
        }

        protected void cleanUp()
        {
            super.cleanUp();
            currentSetter = null;
            dataSetter = null;
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
        {
            // Only the first element after initNew is checked; a root other than EJ raises
            // SAXException.
            if (startTx) {
                if (!qName.equals("EJ")) { throw new SAXException("開始要素がEJではない"); }
                startTx = false;
            }
            // Setters with real setData clear the buffer on start, so their text excludes anything
            // buffered earlier.
            if (qName.equals("date")) {
                currentSetter = DateSetter.newSetter(EJTransaction.this, "date", currentSetter, currentBuff);
                if (currentBuff != null) { currentBuff.setLength(0); }
            }
            else if (qName.equals("time")) {
                currentSetter = TimeSetter.newSetter(EJTransaction.this, "time", currentSetter, currentBuff);
                if (currentBuff != null) { currentBuff.setLength(0); }
            }
            else if (qName.equals("Aux")) {
                // Aux always gets a new, uncached plain setter, whose text is ignored.
                currentSetter = new ElementSetter("Aux", currentSetter, EJTransaction.this, currentBuff);
            }
            else if (qName.equals("Header")) {
                currentSetter = HeaderSetter.newSetter(EJTransaction.this, "Header", currentSetter, currentBuff);
                if (currentBuff != null) { currentBuff.setLength(0); }
            }
            else if (qName.equals("Lines")) {
                currentSetter = LinesSetter.newSetter(EJTransaction.this, "Lines", currentSetter, currentBuff);
            }
            else if (qName.equals("Data")) {
                // The cast holds because newSetter always returns the DataSetter cached on the
                // transaction.
                DataSetter dats = (DataSetter) DataSetter.newSetter(EJTransaction.this, "Data", currentSetter, currentBuff);
                dats.setFont(attributes.getValue("font"));
                currentSetter = dats;
                if (currentBuff != null) { currentBuff.setLength(0); }
            }
            else {
                // Any other element drops the setter chain. Its text and end events, and any
                // setter started inside it (which gets a null parent), are handled with no link
                // back to earlier setters.
                currentSetter = null;
                super.startElement(uri, localName, qName, attributes);
            }
        }

        /**
         * Character data can arrive in several chunks, so it is buffered until endElement rather
         * than passed to setData here.
         */
        public void characters(char[] ch, int start, int length)
            throws SAXException
        {
            if (currentSetter != null) {
                if (currentBuff == null) { currentBuff = new StringBuffer(); }
                currentBuff.append(ch, start, length);
            }
            else { super.characters(ch, start, length); }
        }

        /**
         * setData runs only if the buffer is non-empty, so an empty element such as <Data/> adds
         * no line. The parent's buffer and setter are then restored; qName is not compared with
         * the setter's name.
         */
        public void endElement(String uri, String localName, String qName)
            throws SAXException
        {
            if (currentSetter != null) {
                if (currentBuff != null && currentBuff.length() > 0) {
                    currentSetter.setData(currentBuff.toString());
                }
                currentBuff = currentSetter.parentBuffer();
                currentSetter = currentSetter.end();
            }
            else { super.endElement(uri, localName, qName); }
        }

        protected ElementSetter getCurrentSetter() { return currentSetter; }
        protected StringBuffer getCurrentBuffer() { return currentBuff; }
        protected boolean isStartTx() { return startTx; }
        protected void setCurrentSetter(ElementSetter setter) { currentSetter = setter; }
    }

    /**
     * Builds an int from the characters in positions s (inclusive) to e (exclusive), without
     * checking that they are digits. For example, "12:34" with s=3 and e=5 gives 3*10+4 = 34.
     */
    private static int getDecValue(CharSequence seq, int s, int e)
    {
        int n = 0;
        for (int i = s; i < e; i++) {
            n *= 10;
            n += (seq.charAt(i) - '0');
        }
        return n;
    }

    /**
     * The date, time and business date come from the base getCalendar(), not from ejDate or
     * ejTime. The header is written from the raw infoData, so values changed only through the
     * field setters are not written. Aux's Lines holds the current line count. Each line is
     * re-encoded as Windows-31J, or in the platform default charset if that is unsupported.
     * Afterwards the transaction is marked not dirty.
     */
    protected void reconstructTransaction(StringBuffer sb)
    {
        sb.append("<EJ>\r\n");
        Object[] args = {
            getUniqueIDString(),
            Long.toString(getCorporateID()),
            Integer.toString(getStoreID()),
            Integer.toString(getTerminalID()),
            Integer.toString(getTransactionID()),
            Integer.toString(getTerminalType()),
            Integer.toString(getGQ()),
            Integer.toString(getTQ()),
            Integer.toString(getTxType()),
            Integer.toString(getMessageType()),
            getCalendar().getTime()
        };
        sb.append(MessageFormat.format(
            "  <Transaction GUID=\"{0}\" CorpID=\"{1}\" StoreID=\"{2}\" TermID=\"{3}\" TxID=\"{4}\" TermType=\"{5}\" GQ=\"{6}\" TQ=\"{7}\" TxType=\"{8}\" MType=\"{9}\" BusinessDate=\"{10,date,yyyyMMdd}\">",
            args));
        // One Date object feeds both the date and the time patterns.
        sb.append(MessageFormat.format("    <date>{0,date,yyyy/MM/dd}</date><time>{0,time,HH:mm:ss}</time>\r\n  </Transaction>\r\n", getCalendar().getTime()));
        sb.append("    <Aux><Header>").append(Base64.encode(infoData));
        sb.append("</Header>\r\n         <Lines>").append(lineData.size());
        sb.append("</Lines></Aux>\r\n");
        sb.append("    <Lines>\r\n");
        Iterator it = lineData.iterator();
        while (it.hasNext()) {
            LineData line = (LineData) it.next();
            sb.append("      <Data font=\"").append(line.font).append("\">");
            try {
                sb.append(Base64.encode(line.data.getBytes(CHARSET)));
            }
            catch (UnsupportedEncodingException e) {
                sb.append(Base64.encode(line.data.getBytes()));
            }
            sb.append("</Data>\r\n");
        }
        sb.append("    </Lines>\r\n");
        sb.append("</EJ>");
        setDirty(false);
    }
}
