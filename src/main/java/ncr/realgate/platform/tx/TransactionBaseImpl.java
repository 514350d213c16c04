/*
 * Holds one XML transaction, kept as raw bytes, as text or both, together with the header fields
 * taken from its Transaction element. Input comes in through setStream, setBytes or setText. Each
 * checks whether the payload carries EncryptedData and hands an InputSource to setSource.
 * setSource runs the SAX reader with a BaseParser, whose startElement fills the fields through
 * initAttributes. Going the other way, syncAttributes writes the fields back into the ordered
 * attribute map, and getTransactionString renders that map as a Transaction element. Subclasses
 * can swap the handler through getInstance and rebuild the text through reconstructTransaction and
 * the dirty flag.
 */
package ncr.realgate.platform.tx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Guid;
import ncr.realgate.util.HalfWidth;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TransactionBaseImpl implements TransactionBase {
    /**
     * Content handler shared by every parse of this instance; subclasses supply their own through
     * getInstance to read more elements.
     */
    protected class BaseParser extends DefaultHandler
    {
        /**
         * Called by setSource before each parse, so values from the previous transaction don't
         * leak into fields that a new Transaction element leaves out.
         */
        protected void initNew()
        {
            gq = tq = msgType = txType = -1;
            storeID = terminalID = transactionID = status = 0;
            gentxSequence = 0;
            currentAttributes.clear();
        }
        
        /**
         * Any element whose qualified name is Transaction, at any depth, reloads the header fields
         * from its attributes.
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
        {
            if (qName.equals("Transaction"))
            {
                initAttributes(attributes);
            }
        }
        /**
         * Hook run after a successful parse; it does nothing here.
         */
        protected void cleanUp()
        {
        }
    }
    
    /**
     * Chunk size for reading streams, and the headroom added to the buffer that getText rebuilds
     * into.
     */
    static final int BUFF_SIZE = 4000;
    /**
     * Byte pattern that setBytes looks for right after a '<' to tell an encrypted payload from a
     * plain one.
     */
    private static final byte[] ENCRYPTED_TAG = "EncryptedData".getBytes();
    /**
     * Resolves every external entity to empty content, so parsing never fetches DTDs or other
     * outside resources.
     */
    private static final EntityResolver EMPTY_ENTITY_RESOLVER = new EntityResolver() {
        public InputSource resolveEntity(String publicId, String systemId)
        {
            return new InputSource(new StringReader(""));
        }
    };
    /**
     * Charset used to turn raw bytes into text and back again.
     */
    static final String DEFAULT_ENCODING = "Windows-31J";
    private long   corporateID;
    private int    storeID;
    private int    terminalID;
    private int    transactionID;
    private boolean rerun;
    private boolean decrypted;

    private String guidString;
    private String strData;
    private byte[] guid;
    /**
     * Set by subclasses when the fields no longer match strData; getText then rebuilds the text.
     */
    private boolean dirty; 
    private byte[] txData;
    private Calendar calToday;
    private String ccpID;
    private String sysID;
    private String entID;
    private long dToday;
    private String storeTime;
    private String termDate;
    private String termTime;
    private int gq;
    private int tq;
    private int txType;
    private int msgType;
    private int terminalType;
    private int status;
    private int gentxSequence;
    /**
     * Insertion-ordered, so getTransactionString writes the attributes in the order they were put
     * here.
     */
    private LinkedHashMap currentAttributes;
    /**
     * True only when sax is a CipheredTxParser; it gates every cast of sax and the EncryptedData
     * checks.
     */
    private boolean cipherdParser;
    XMLReader sax;   
    /**
     * Group 3 is the time with any fraction, for example 12:34:56.5; group 6 is only the fraction
     * digits, here 5; an optional zone offset may follow.
     */
    static Pattern timePtn = Pattern.compile("(\\d{4}(-\\d\\d){2})T((\\d\\d:){2}\\d\\d(\\.(\\d+))?)([+|-](\\d\\d:\\d\\d))?");
    
    BaseParser parser = null;
    /**
     * Scratch buffer that setStream reuses on every call for this instance.
     */
    byte[] ipBuff = new byte[BUFF_SIZE];
    /**
     * Uses the given reader as is, and switches decryption handling on only if the reader is a
     * CipheredTxParser.
     */
    public TransactionBaseImpl(XMLReader reader)
    {
        txType = -1;
        msgType = -1;
        tq = -1;
        gq = -1;
        status = 0;
        transactionID = 0;
        terminalID = 0;
        storeID = 0;

        currentAttributes = new LinkedHashMap();
        // getInstance is overridable, so a subclass constructor's handler is created here, before
        // the subclass's own fields are initialised.
        parser = getInstance();
        if(reader instanceof CipheredTxParser)
            cipherdParser = true;
        else
            cipherdParser = false;
        sax = reader;
    }
    
    /**
     * Wraps the named SAX reader class in a CipheredTxParser; if that throws, the error is printed
     * and sax is not assigned.
     */
    public TransactionBaseImpl(String saxClass)
    {
        txType = -1;
        msgType = -1;
        tq = -1;
        gq = -1;
        status = 0;
        transactionID = 0;
        terminalID = 0;
        storeID = 0;
        
        currentAttributes = new LinkedHashMap();
        parser = getInstance();
        try{
            sax = new CipheredTxParser(saxClass);
            cipherdParser = true;
        } catch(Exception ex){
            System.out.println("TransactionBaseImpl:"+ex.toString());
        }
    }
    
    public TransactionBaseImpl()
    {
        this("org.apache.crimson.parser.XMLReaderImpl");
    }

    /**
     * setText makes x re-parse the text, which refills its header fields. The encryption flag is
     * copied afterwards, so it overrides what x's parse found.
     */
    public TransactionBaseImpl copyTo(TransactionBaseImpl x)
    {
        x.setText(getText());
        x.setEncrypted(isEncrypted());
        x.setGentrSequence(getGentrSequence());
        return x;
    }

    /**
     * Same as copyTo, but in the other direction: this instance re-parses x's text and then takes
     * x's flag and sequence.
     */
    public TransactionBaseImpl copyFrom(TransactionBase x)
    {
        setText(x.getText());
        setEncrypted(x.isEncrypted());
        setGentrSequence(x.getGentrSequence());
        return this;
    }
    
    public TransactionBase newInstance()
    {
        return new TransactionBaseImpl();
    }
    
    /**
     * Returns the live map, not a copy, so changes by the caller affect later output from
     * getTransactionString.
     */
    public LinkedHashMap getAttributes()
    {
        return currentAttributes;
    }
    
    /**
     * Attributes are added to the map without clearing it first, so keys from an earlier
     * Transaction element remain unless initNew ran in between.
     */
    protected void initAttributes(Attributes attributes)
    {
        for(int i = 0; i < attributes.getLength(); i++)
            currentAttributes.put(attributes.getQName(i), attributes.getValue(i));

        // guid is updated only when GUID is present; otherwise the previous value stays.
        guidString = attributes.getValue("GUID");
        if(guidString != null)
            guid = Guid.toBytes(guidString);
            
        String s;
        // A missing CorpID becomes 0; a non-numeric one throws NumberFormatException.
        s = attributes.getValue("CorpID");
        if(s != null)
            corporateID = Long.parseLong(s);
        else
            corporateID = 0;
        s = attributes.getValue("StoreID");
        // StoreID has no default: if it is missing or non-numeric, Integer.parseInt throws
        // NumberFormatException.
        storeID = Integer.parseInt(s);
        terminalID = getInt("TermID", attributes);
        transactionID = getInt("TxID", attributes);
        gq = getInt("GQ", attributes);
        tq = getInt("TQ", attributes);
        txType = getInt("TxType", attributes);
        msgType = getInt("MType", attributes);
        terminalType = getInt("TermType", attributes);
        status = getInt("Status", attributes);
        // Only a case-insensitive "true" sets rerun; a missing attribute gives "" and so false.
        rerun = Boolean.valueOf(getString("rerun", attributes)).booleanValue();
        
        s = attributes.getValue("BusinessDate");
        // Any length other than 8 leaves the calendar unchanged. GregorianCalendar months start at
        // zero, so a month of 03 becomes 2.
        if(s != null && s.length() == 8)
        {
            // business date in yyyyMMdd form
            GregorianCalendar cal = new GregorianCalendar(Integer.parseInt(s.substring(0, 4)),
                                                          Integer.parseInt(s.substring(4, 6), 10) - 1,
                                                          Integer.parseInt(s.substring(6, 8), 10));
            setCalendar(cal);
        }
        ccpID  = getString("CCID", attributes);
        storeTime = attributes.getValue("Time");
        // The Date value is expected as yyyy-MM-ddThh:mm:ss[.fff][offset]; the substrings assume
        // at least 10 characters.
        s = attributes.getValue("Date");
        if(s != null){
                StringBuffer sbDate = new StringBuffer(16);
                // Drops the dashes of the yyyy-MM-dd prefix, giving the 8-character termDate that
                // syncAttributes checks for.
                sbDate.append(s.substring(0,4)).append(s.substring(5,7)).append(s.substring(8,10));
                this.termDate = sbDate.toString();
                // If the whole value doesn't match timePtn, termTime keeps its previous value.
                Matcher m = timePtn.matcher(s);
                if (m.matches())
                {
                    // With no fraction, ".000" is added, so 12:34:56 becomes 12:34:56.000; a
                    // fraction of 5 becomes 12:34:56.500.
                    String ml = m.group(6);
                    StringBuffer sbTime = new StringBuffer(m.group(3));
                    if (ml == null){
                        sbTime.append(".000");
                    } else if (ml.length() < 3)
                    // pad the fraction to three digits
                    {
                        // Index 9 is the first fraction digit. Trailing zeros widen a 1- or
                        // 2-digit fraction to three digits. Fractions of three or
                        // more digits are kept as they are.
                        sbTime.append("00".substring(ml.length() - 1));
                    }
                    // Fractions of one to three digits give a 12-character time, which is the
                    // length syncAttributes accepts.
                    this.termTime = sbTime.toString();
                }
        }
        
        sysID = getString("SysID", attributes);
        entID = getString("EntID", attributes);
    }
    /**
     * A missing attribute gives 0; text that isn't an integer throws NumberFormatException.
     */
    static int getInt(String key, Attributes atts)
    {
        String s = atts.getValue(key);
        if(s != null)
            return Integer.parseInt(s);
        else
            return 0;
    }
    
    /**
     * Maps a missing attribute to "", so the string fields set through this helper are never null
     * after a parse.
     */
    static String getString(String key, Attributes atts)
    {
        String s = atts.getValue(key);
        if(s != null)
            return s;
        else
            return "";
    }
    /**
     * Rebuilds the map from the current fields in a fixed key order, so changes made through the
     * setters reach getTransactionString.
     */
    public void syncAttributes()
    {
        currentAttributes.clear();
        
        // A null guidString, a null storeTime, a null sysID or a null entID are each written as an
        // empty string.
        currentAttributes.put("GUID", (guidString != null) ? guidString : "");
        currentAttributes.put("CorpID", String.valueOf(corporateID));
        currentAttributes.put("StoreID", String.valueOf(storeID));
        currentAttributes.put("TermID", String.valueOf(terminalID));
        currentAttributes.put("TxID", String.valueOf(transactionID));
        currentAttributes.put("GQ", String.valueOf(gq));
        currentAttributes.put("TQ", String.valueOf(tq));
        currentAttributes.put("TxType", String.valueOf(txType));
        currentAttributes.put("MType", String.valueOf(msgType));
        currentAttributes.put("TermType", String.valueOf(terminalType));
        currentAttributes.put("Status", String.valueOf(status));
        // A missing business date is written as 19700101 by convYYYYMMDD.
        currentAttributes.put("BusinessDate", convYYYYMMDD(calToday));        //setDefault
        currentAttributes.put("CCID", ccpID);
        currentAttributes.put("Time", (storeTime != null) ? storeTime : "");
        StringBuffer sbDate = new StringBuffer(30);
        // Turns the 8-digit termDate back into yyyy-MM-dd; any other length falls back to
        // 1970-01-01.
        if(termDate!=null && termDate.length()==8){
            sbDate.append(termDate.substring(0,4)).append("-")
                  .append(termDate.substring(4,6)).append("-")
                  .append(termDate.substring(6,8));
            
        } else{
            sbDate.append("1970-01-01");
        }
        sbDate.append("T");
        // Only a 12-character hh:mm:ss.fff time is used; anything else becomes midnight.
        if(termTime!=null && termTime.length()==12){
            sbDate.append(termTime);
        } else{
            sbDate.append("00:00:00.000");   //setDefault
        }
        // The Date attribute is always written with a +09:00 offset, whatever offset the parsed
        // value had.
        sbDate.append("+09:00");
        currentAttributes.put("Date", sbDate.toString());

        currentAttributes.put("SysID", (sysID != null) ? sysID : "");
        currentAttributes.put("EntID", (entID != null) ? entID : "");

        currentAttributes.put("rerun", String.valueOf(rerun));
        
    }
    
    /**
     * Factory for the content handler; override it to return a subclass of BaseParser.
     */
    protected BaseParser getInstance()
    {
        return new BaseParser();
    }
    
    /**
     * Clears both cached forms, reads the stream to its end in BUFF_SIZE chunks, and then parses
     * the bytes; an IOException is rethrown as IllegalArgumentException with the cause kept.
     */
    public final void setStream(InputStream txStream)
    {
        txData = null;
        strData = null;
        try{
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            int len = 0;
            while((len = txStream.read(ipBuff)) > 0){
                ba.write(ipBuff, 0, len);
            }
            setBytes(ba.toByteArray());
            ba.close();
        } catch(IOException ex){
            IllegalArgumentException e = new IllegalArgumentException(ex.getMessage());
            e.initCause(ex);
            throw e;
        }
    }
    
    /**
     * enc tells the ciphered reader whether to keep the decrypted text. All parse failures reach
     * the caller as IllegalArgumentException.
     */
    final void setSource(InputSource src, boolean enc)
    {
        try{
            if(cipherdParser)        // cipher duty
                ((CipheredTxParser)sax).setKeepDecryptedData(enc);
            // Resets the header fields before parsing, so a document without a Transaction element
            // leaves them at -1 and 0.
            parser.initNew();
            // Resolver and handler are set again on every call because the same reader object is
            // reused.
            sax.setEntityResolver(EMPTY_ENTITY_RESOLVER);
            sax.setContentHandler(parser);
            sax.parse(src);
            parser.cleanUp();
            // After a ciphered parse, the decrypted text replaces strData and the reader is reset
            // for its next use.
            if(cipherdParser){
                CipheredTxParser ctp = (CipheredTxParser)sax;
                decrypted = ctp.isEncrypted();
                if(decrypted)
                    strData = ctp.getDecryptedString();
                ctp.reset();
            }
        }
        catch(IOException ex){
            IllegalArgumentException e = new IllegalArgumentException(ex.getMessage());
            e.initCause(ex);
            throw e;
        }        
        catch(SAXException ex){
            // Unlike I/O errors, SAX errors are also printed before they are wrapped.
            ex.printStackTrace();
            IllegalArgumentException e = new IllegalArgumentException(ex.getMessage());
            e.initCause(ex);
            throw e;
        }        
    }

    /**
     * Always throws; this class doesn't support building from that format.
     */
    public void fromRSF(byte[] rsf)
    {
        throw new UnsupportedOperationException("fromRSF not supported");
    }

    /**
     * txData keeps the exact bytes given, and getOriginalTransaction returns this same array.
     */
    public final void setBytes(byte[] bytes)
    {
        txData = bytes;
        boolean enc = false;
        // look for an "<EncryptedData" tag to decide whether the payload is encrypted
        for(int i=0;i<bytes.length - ENCRYPTED_TAG.length;i++){
            // After each '<', the following bytes are compared with ENCRYPTED_TAG; all 13 must
            // match in a row to mark the payload as encrypted.
            if(bytes[i] == '<'){
                int j=0;
                for(i++; j<ENCRYPTED_TAG.length; j++, i++){
                    if(bytes[i] ==ENCRYPTED_TAG[j]){
                        if(j == ENCRYPTED_TAG.length-1){
                            enc = true;
                            break;
                        } else
                            continue;
                    } else{
                        // A mismatch ends the inner comparison, and the outer loop goes on
                        // scanning for the next '<'.
                        i--;
                        break;
                    }
                }
                if(enc)
                    break;
            }
        }
        
        InputSource is = null;
        // Encrypted input is handed over as bytes with an explicit charset, and strData stays null
        // until the ciphered parse supplies the decrypted text.
        if(enc){
            strData = null;
            is = new InputSource(new ByteArrayInputStream(txData));
            is.setEncoding(DEFAULT_ENCODING);
        }
        else{
            // Plain input is decoded once here; the same string is both cached and parsed.
            try {
                strData = new String(txData, DEFAULT_ENCODING);
                is = new InputSource(new StringReader(strData));
            } catch (UnsupportedEncodingException e) {
                IllegalArgumentException ia = new IllegalArgumentException("\u6587\u5b57\u5217\u751f\u6210\u30a8\u30e9\u30fc");
                ia.initCause(e);
                throw ia;
            }
        }
        setSource(is, enc);
    }
    
    /**
     * For input that came from setText, the bytes are created lazily from strData and then cached.
     */
    public final byte[] getOriginalTransaction()
    {
        if(txData == null)
        {
            assert strData != null;
            try {
                txData = strData.getBytes(DEFAULT_ENCODING);
            } catch (UnsupportedEncodingException e) {
                IllegalArgumentException ia = new IllegalArgumentException(e.getMessage());
                ia.initCause(e);
                throw ia;
            }            
        }
        return txData;
    }
    /**
     * Only a CipheredTxParser can handle encrypted text; with any other reader, text that contains
     * EncryptedData is parsed and cached as plain text.
     */
    public final void setText(CharSequence txString)
    {
        txData = null;
        String s = txString.toString();
        boolean enc = cipherdParser && s.indexOf("EncryptedData") >= 0;
        if(enc)
            strData = null;
        else{
            strData = s;
        }
        setSource(new InputSource(new StringReader(s)), enc);
    }
    
    public String toString()
    {
        return getText();
    }
    
    /**
     * Text is returned in this order: rebuilt text if the instance is dirty, then cached strData,
     * then txData decoded from Windows-31J.
     */
    public String getText()
    {
        if(this.isDirty())
        {
            int cap;
            if(strData != null) 
                cap = strData.length();
            else if(txData != null)
                cap = txData.length;
            else
                cap = 2*BUFF_SIZE;        // standard
            // Capacity is the current size plus BUFF_SIZE. For example, 1000 cached characters
            // give 5000; with no data at all it is 8000 + 4000 = 12000.
            cap += BUFF_SIZE;
            StringBuffer sb = new StringBuffer(cap);
            reconstructTransaction(sb);
            strData = sb.toString();
        }
        try {
            // The "<empty/>" fallback is reached only when asserts are disabled and neither form
            // is present.
            if(strData == null)
            {
                assert(txData != null);
                if(txData == null){
                    strData = "<empty/>";
                } else{
                    strData = new String(txData, DEFAULT_ENCODING);
                }
            }
            return strData;
        }
        catch(UnsupportedEncodingException ex){
            throw new IllegalArgumentException(ex.getMessage());
        }
    }
    
    public void setup(AppContext env) throws TxException
    {
    }


    /**
     * The base version appends nothing and only clears the dirty flag; subclasses write the full
     * transaction into sb.
     */
    protected void reconstructTransaction(StringBuffer sb)
    {
        setDirty(false);
    }
    
    /**
     * Reports whether the last ciphered parse found encrypted data; copyTo and copyFrom can also
     * set it.
     */
    public boolean isEncrypted()
    {
        return decrypted;
    }
    void setEncrypted(boolean b)
    {
        decrypted = b;
    }
 
    public byte[] getUniqueID()
    {
        return guid;
    }
    
    /**
     * Keeps the byte and string forms of the GUID in step; both are then used by syncAttributes
     * and createIoWMessage.
     */
    protected void setUniqueID(byte[] newGuid)
    {
        guid = newGuid;
        guidString = Guid.toString(newGuid);
    }
    
    public String getUniqueIDString()
    {
        return guidString;
    }
    public Calendar getCalendar()
    {
        return calToday;
    }
    
    /**
     * Keeps dToday equal to the calendar's milliseconds; bizdate must not be null.
     */
    protected void setCalendar(Calendar bizdate)
    {
        calToday = bizdate;
        dToday = bizdate.getTimeInMillis();
    }

    public long getTime()
    {
        return dToday;
    }

    /**
     * Reuses the existing calendar object if there is one, so a Calendar returned earlier by
     * getCalendar also changes.
     */
    protected void setTime(long bizdate)
    {
        dToday = bizdate;
        if(calToday == null)
            calToday = Calendar.getInstance();
            
        calToday.setTimeInMillis(bizdate);
    }

    public String getStoreReceiveTime()
    {
        return storeTime;
    }
    
    protected void setStoreReceiveTime(String newStoreTime)
    {
        storeTime = newStoreTime;
    }
    
    public String getTerminalDate()
    {
        return termDate;
    }
    
    protected void setTerminalDate(String newTermDate)
    {
        termDate = newTermDate;
    }
    
    public String getTerminalTime()
    {
        return termTime;
    }
    
    protected void setTerminalTime(String newTermTime)
    {
        termTime = newTermTime;
    }
    
    public long getCorporateID()
    {
        return corporateID;
    }
    
    protected void setCorporateID(long newCorpID)
    {
        corporateID = newCorpID;
    }
    
    public void setRerun(boolean newValue)
    {
        rerun = newValue;
    }
    
    public boolean isRerun()
    {
        return rerun;
    }
    
    public int getStoreID()
    {
        return storeID;
    }

    protected void setStoreID(int newStoreID)
    {
        storeID = newStoreID;
    }
    
    public int getTerminalID()
    {
        return terminalID;
    }
    
    protected void setTerminalID(int newTerminalID)
    {
        terminalID = newTerminalID;
    }
    
    public int getTransactionID()
    {
        return transactionID;
    }
    
    protected void setTransactionID(int newTransactionID)
    {
        transactionID = newTransactionID;
    }

    public int getTerminalType()
    {
        return terminalType;
    }
    
    protected void setTerminalType(int newTerminalType)
    {
        terminalType = newTerminalType;
    }
    
    public int getMessageType()
    {
        return msgType;
    }
    
    protected void setMessageType(int newMsgType)
    {
        msgType = newMsgType;
    }
    
    public int getGQ()
    {
        return gq;
    }
    
    protected void setGQ(int newGq)
    {
        gq = newGq;
    }
    
    public int getTQ()
    {
        return tq;
    }
    
    protected void setTQ(int newTq)
    {
        tq = newTq;
    }
    
    /**
     * Falls back to the message type while TxType is negative, which includes the -1 left by
     * initNew when the attribute is missing.
     */
    public int getTxType()
    {
        if(txType < 0)
            return msgType;
        else
            return txType;
    }
    
    protected void setTxType(int newTxType)
    {
        txType = newTxType;
    }
    
    public int getStatus()
    {
        return status;
    }
    
    public void setStatus(int newStatus)
    {
        status = newStatus;
    }
    
    public String getCcpID()
    {
        return ccpID;
    }
    
    public void setCcpID(String newCcpId)
    {
        ccpID = newCcpId;
    }
    
    public String getSystemID()
    {
        return sysID;
    }
    
    public void setSystemID(String newSysId)
    {
        sysID = newSysId;
    }
    
    public String getEntID()
    {
        return entID;
    }
    
    public void setEntID(String newEntId)
    {
        entID = newEntId;
    }

    protected void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    protected boolean isDirty()
    {
        return dirty;
    }


    /**
     * Builds the fixed header with zero-padded numbers; for example, store 12 becomes S:0012 and
     * transaction 7 becomes X:0007.
     */
    private StringBuffer initTxAttrs(int initlen)
    {
        StringBuffer sb = new StringBuffer(initlen);
        sb.append(MessageFormat.format("C:{0,number,0000000000} S:{1,number,0000} T:{2,number,0000} X:{3,number,0000} ",
                                       new Long(getCorporateID()),
                                       new Integer(getStoreID()),
                                       new Integer(getTerminalID()),
                                       new Integer(getTransactionID())));

        return sb;
    }

    /**
     * Adds the message to the header, cuts the result with HalfWidth.split at width 49, puts each
     * piece on its own line, and ends with the GUID line.
     */
    public StringBuffer createIoWMessage(CharSequence msg)
    {
        StringBuffer sb = initTxAttrs(msg.length() + 64);
        sb.append(msg);
    
        String[] ss = HalfWidth.split(sb, 49);
        sb = new StringBuffer(sb.length() + 16);
        for(int i = 0; i < ss.length; i++)
        {
            sb.append(ss[i]).append('\n');
        }
        sb.append("GUID:").append(getUniqueIDString());
        return sb;
    }

    /**
     * Like the text version, but the message is built from the exception's message, error code and
     * SQL state.
     */
    public StringBuffer createIoWMessage(SQLException exp)
    {        
        StringBuffer sb = initTxAttrs(exp.getMessage().length() + 64);
        sb.append(exp.getMessage());
        // Trailing newlines are trimmed before the code and before the split, so no empty pieces
        // are produced.
        if(sb.charAt(sb.length()-1) == '\n')
            sb.delete(sb.length()-1, sb.length());
        sb.append('(').append(exp.getErrorCode()).append(')');
        sb.append(':').append(exp.getSQLState());
        if(sb.charAt(sb.length()-1) == '\n')
            sb.delete(sb.length()-1, sb.length());

        String[] ss = HalfWidth.split(sb, 49);
        sb = new StringBuffer(sb.length() + 16);
        for(int i = 0; i < ss.length; i++)
        {
            sb.append(ss[i]).append('\n');
        }
        sb.append("GUID:").append(getUniqueIDString());
        return sb;
    }
    
    /**
     * Stored as given and carried along by copyTo and copyFrom; it isn't among the XML attributes.
     */
    public void setGentrSequence(int gentxSequence)
    {
        this.gentxSequence = gentxSequence;
    }
    
    public int getGentrSequence()
    {
        return gentxSequence;
    }

    /**
     * Formats the calendar as yyyyMMdd, or returns 19700101 when it is null.
     */
    private static String convYYYYMMDD(Calendar cal)
    {
        String s = "19700101";
        if (cal != null)
        {
            DecimalFormat yyyy = new DecimalFormat("0000");
            DecimalFormat mm = new DecimalFormat("00");
            DecimalFormat dd = mm;
            // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. The zero-based month gets +1, so
            // 2 is written as 03.
            s = (new StringBuffer()).append(yyyy.format((long)cal.get(1))).append(mm.format((long) (cal.get(2) + 1))).append(dd.format((long) cal.get(5))).toString();
        }
        return s;
    }
    /* 
     *  Builds the Transaction element XML from the current attributes
     */
    public String getTransactionString()
    {
        // Syncing first means the output shows the current field values, not the attributes that
        // were last parsed.
        syncAttributes();
        LinkedHashMap attr = getAttributes();
        StringBuffer sb = new StringBuffer(300);
        sb.append("  <Transaction ");
        // The pattern is reused for every entry and each name="value" pair is appended directly to
        // sb.
        MessageFormat fmt = new MessageFormat("{0}=\"{1}\" ");
        Object[] args = new Object[2];
        Iterator it = attr.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry ent = (Map.Entry)it.next();
            args[0] = ent.getKey();
            // Values are escaped before formatting so that quotes and markup in field values
            // cannot break the attribute syntax.
            args[1] = escapeXml(ent.getValue());
            fmt.format(args, sb, null);
        }
          
        // The element is self-closed and ends with CRLF.
        sb.append("/>\r\n");
        return sb.toString();
    }

    /**
     * Escapes &, <, > and the double quote; every other character is copied unchanged.
     */
    private static String escapeXml(Object v)
    {
        // String.valueOf turns a null value, such as a null CCID, into the text "null".
        String s = String.valueOf(v);
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for(int i = 0; i < s.length(); i++){
            char c = s.charAt(i);
            switch(c){
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
