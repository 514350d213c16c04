/*
 * Holds the encoding rule for each IC and FC pair, loaded from an XML table and looked up by
 * number. Entries live in an insertion-ordered map. Each key is the two codes written as decimal
 * text, each padded to two digits when below 10, and joined. Loading runs file or stream bytes
 * through one validating Xerces reader, whose handler requires IcFcEncodeTable as the first
 * element and adds an entry for each Encode element. Each EncodeInfo keeps the codes and an
 * encoding name that isValue, isUnpack and isUrl test, and toString writes the entries back as
 * Encode elements.
 */
package ncr.realgate.platform.tx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import ncr.realgate.platform.AppContext;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class IcFcEncodeTable {

    // IC+FC に該当するエンコードを保持する
    private LinkedHashMap encodes;

    /**
     * The bytes most recently passed to setBytes, kept after parsing.
     */
    private byte[] txData = null;
    /**
     * The handler and reader are created once per table and reused for every load, so one instance
     * loads one document at a time.
     */
    EncTableHandler handler = null;
    XMLReader reader = null;

    public IcFcEncodeTable() {
        encodes = new LinkedHashMap();
        handler = getInstance();
		try {
    		// Namespaces, DTD validation and schema validation are on, and external entities are
    		// off; a failure here is only printed and construction still completes.
    		reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			reader.setFeature("http://xml.org/sax/features/namespaces", true);
			reader.setFeature("http://xml.org/sax/features/validation", true);
			reader.setFeature("http://apache.org/xml/features/validation/schema", true);
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }catch(SAXNotRecognizedException ex) {
            System.out.println("ServerTable(SAXNotRecognizedException):"+ ex.getMessage());
        }catch(SAXNotSupportedException ex) {
            System.out.println("ServerTable(SAXNotSupportedException):"+ ex.getMessage());
        }catch(Exception ex) {
			System.out.println("ServerTable:"+ ex.toString());
        }
    }

    /**
     * <Encode />エレメント相当
     */
    public class EncodeInfo {

        private int ic;
        private int fc;
        private String enc;

        protected EncodeInfo() {
            fc = 0;
            ic = 0;
            enc = null;
        }

        protected EncodeInfo(String ic, String fc, String enc) {
            // Codes are parsed as decimal; a null or non-numeric value throws
            // NumberFormatException.
            this.ic      = Integer.parseInt(ic);
            this.fc      = Integer.parseInt(fc);
            this.enc     = enc;
        }

        public int getIC() {
            return ic;
        }
        
        public int getFC() {
            return fc;
        }

        public String getEncode() {
            return enc;
        }

        public void setIC(int ic) {
            this.ic = ic;
        }

        public void setFC(int fc) {
            this.fc = fc;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer(56);
            // Pads the codes the same way as the map key, so IC 5 and FC 3 print as ic="05"
            // fc="03".
            String strIc = (getIC() < 10) ? "0" + getIC() : String.valueOf(getIC());
            String strFc = (getFC() < 10) ? "0" + getFC() : String.valueOf(getFC());
            sb.append("  "
                      + "<").append("Encode").
                      append(" ic=" + "\"").append(strIc).append("\"").
                      append(" fc=" + "\"").append(strFc).append("\"").
                      append(" enc=" + "\"").append(getEncode()).append("\"/>\n");
            return sb.toString();
        }

        public boolean isValue(){
            // These tests call equals on enc, so an EncodeInfo from the no-argument constructor,
            // whose enc is null, throws NullPointerException here.
            return enc.equals("val");
        }

        public boolean isUnpack(){
            return enc.equals("unpack");
        }

        public boolean isUrl(){
            return enc.equals("url");
        }

    }

    /**
     * エンコード情報を追加する
     * @param encode EncodeInfo
     */
    public void addEncodeInfo(EncodeInfo encode) {
        String strIc = (encode.getIC() < 10) ? "0" + encode.getIC() : String.valueOf(encode.getIC());
        String strFc = (encode.getFC() < 10) ? "0" + encode.getFC() : String.valueOf(encode.getFC());

        // The key for IC 5 and FC 12 is "0512". A later entry with the same key replaces the
        // earlier one but keeps its place in the map's order.
        encodes.put(strIc +strFc ,encode);
    }

    /**
     * エンコード情報を削除する
     * @param ic IC
     * @param fc FC
     */
    public void removeEncodeInfo(String ic,String fc){
        // Joins the arguments without padding, so callers must pass the two-digit forms, such as
        // "05" and "12", to match a key made by addEncodeInfo.
        encodes.remove(ic + fc);
    }

    /**
     * 該当するEncodeInfoを取得する 
     * @param ic IC
     * @param fc FC
     * @return EncodeInfo
     */
    public EncodeInfo getEncodeInfo(int ic,int fc) {
        String strIc = (ic < 10) ? "0" + ic : String.valueOf(ic);
        String strFc = (fc < 10) ? "0" + fc : String.valueOf(fc);

        // Returns null when no entry has this pair.
        return (EncodeInfo) encodes.get(strIc + strFc);
    }

    /**
     * エンコード情報（IC+FC）の数を取得する
     * @return エンコード情報（IC+FC）の数
     */
    public int getEncodeInfoCount() {
        return encodes.size();
    }

    /**
     * 全エンコード情報を配列に格納して返す
     * @return エンコード情報（EncodeInfo）の配列
     */
    public EncodeInfo[] getAllEncodeInfos() {
        EncodeInfo[] encs = new EncodeInfo[getEncodeInfoCount()];
        // Values come back in the order their keys were first added.
        return (EncodeInfo[]) encodes.values().toArray(encs);
    }

    /**
     * 該当するエンコード情報が存在するか
     * @param ic IC
     * @param fc FC
     * @return true 存在する false 存在しない
     */
    public boolean isExistsEncode(int ic,int fc){
        String strIc = (ic < 10) ? "0" + ic : String.valueOf(ic);
        String strFc = (fc < 10) ? "0" + fc : String.valueOf(fc);

        return (encodes.get(strIc + strFc) != null) ? true : false;

    }

    /**
     * Attrubute から EncodeInfo を生成する
     *
     * @param attributes Attributes
     * @return EncodeInfo
     * @exception SAXException 入力が不正
     * @exception NumberFormatException 入力が不正
     */
    protected EncodeInfo createEncodeInfo(Attributes attributes)
        throws SAXException, NumberFormatException
    {
        // A missing attribute yields null: for ic or fc, the EncodeInfo constructor then throws
        // NumberFormatException, and a missing enc is stored as null.
        String ic = attributes.getValue("ic");
        String fc = attributes.getValue("fc");
        String enc = attributes.getValue("enc");

        return createEncodeInfo(ic, fc, enc);
    }

    public EncodeInfo createEncodeInfo(String ic, String fc, String enc) {
        return new EncodeInfo(ic, fc, enc);
    }

    protected EncTableHandler getInstance() {
        return new EncTableHandler();
    }

    protected class EncTableHandler extends DefaultHandler {

        private EncodeInfo currentEncode;
        private boolean startElem;

        /**
         * Runs before every parse, so the first-element check applies afresh to each document.
         */
        protected void initNew() {
            currentEncode = null;
            startElem = true; 
        }

        protected void cleanUp() {
        }

        public void startElement(
            String uri,
            String localName,
            String qName,
            Attributes attributes)
            throws SAXException
        {
            if (startElem) {
                // Only the first element seen is tested against IcFcEncodeTable.
                if (!qName.equals("IcFcEncodeTable")) {
                    throw new SAXException("開始要素がIcFcEncodeTableではない");
                }
                startElem = false;
            }
            if (qName.equals("Encode")) {
                // currentEncode is cleared right after each add, so this check passes for every
                // Encode element in turn.
                if (currentEncode != null) {
                    throw new SAXException("IcFcEncode シーケンスエラー");
                }
                try {
                    currentEncode = createEncodeInfo(attributes);
                    if (currentEncode == null) {
                        throw new SAXException("EncodeInfo 作成エラー(null)");
                    }
                    addEncodeInfo(currentEncode);
                    currentEncode = null;
                } catch (SAXException e) {
                    throw e;
                }
            } else {
                // Other elements go to DefaultHandler, which ignores them.
                super.startElement(uri, localName, qName, attributes);
            }
        }

        public void endElement(String uri, String localName, String qName) 
            throws SAXException
        {
            super.endElement(uri, localName, qName);
        }

        /**
         * Recoverable parser errors, validation failures among them, become a SAXException with
         * position and message, such as "[error 3:7] ...". Throwing it stops the parse.
         */
        public void error(SAXParseException ex) throws SAXException {
            StringBuffer sb = new StringBuffer(200);
            sb.append("[error ");
            sb.append(Integer.toString(ex.getLineNumber()));
            sb.append(":");
            sb.append(Integer.toString(ex.getColumnNumber()));
            sb.append("] ");
            sb.append(ex.getMessage());
            throw new SAXException(sb.toString());
        }

    }

    public void setDefaultIcFcEncodeTable(AppContext env) throws SAXException {
        // The file name comes from the environment's IcFcEncodeTable entry; if the entry is
        // absent, setParameterFile throws IllegalArgumentException.
        setParameterFile((String)env.lookup("IcFcEncodeTable"));
    }

    public void setParameterFile(String fileName) 
        throws SAXException 
    {
        // A missing name or a file that cannot be opened is reported as IllegalArgumentException
        // rather than SAXException.
        if (fileName == null) {
            throw new IllegalArgumentException("IcFcEncodeTable not define");
        }
        FileInputStream sm; 
        try {
            sm = new FileInputStream(fileName);
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
        try {
            setStream(sm);
        } finally {
            // The stream is closed whether or not parsing succeeds, and an error on close is
            // ignored.
            try {
                sm.close();
            } catch (IOException ex) {
            }
        }
    }

    final static int BUFF_SIZE = 5000;
    byte ipBuff[] = new byte[BUFF_SIZE];
    public void setStream(InputStream txStream) 
        throws SAXException {
        try {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            int len = 0;
            // Reads in BUFF_SIZE chunks through the shared ipBuff until read reports end of
            // stream, then parses all the collected bytes at once.
            while ((len = txStream.read(ipBuff)) > 0) {
                ba.write(ipBuff, 0, len);
            }
            setBytes(ba.toByteArray());
        } catch (IOException ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    public final void setBytes(byte[] bytes) 
        throws SAXException 
    {
        try {
            txData = bytes;
			// Resets the handler and attaches it again as content and error handler before each
			// parse.
			handler.initNew();
			reader.setContentHandler(handler);
			reader.setErrorHandler(handler);

            // Entries are added to the existing map, so loading a second document keeps earlier
            // entries and replaces those with equal keys.
            reader.parse(new InputSource(new ByteArrayInputStream(txData)));
			handler.cleanUp();
        } catch (IOException ex) {
            // An I/O error during parsing is rethrown as IllegalArgumentException, while SAX
            // errors pass through unchanged.
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    /**
     * @return String
     * @see Object#toString()
     */
    public String toString() {
        // One Encode line per entry, in map order.
        StringBuffer sb = new StringBuffer(5000);
        EncodeInfo[] encs = getAllEncodeInfos();
        for (int i = 0; i < encs.length; i++) {
            sb.append(encs[i].toString());
        }
        return sb.toString();
    }

}
