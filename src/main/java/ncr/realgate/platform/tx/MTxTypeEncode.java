/*
 * Loads an XML table whose root must be MTxTypeEncode and records, for each Encode tag, a pair of
 * integers MType and TxType, keyed by MType in an insertion-ordered map. Input can come from an
 * AppContext entry, a file, a stream or a byte array; each route ends in setBytes, which resets
 * the inner MTxTypeHandler and runs the shared validating SAX reader. The handler converts each
 * Encode tag's attributes through createEncodeInfo and stores the result at once through
 * addEncodeInfo. Lookups through getEncodeInfo or isExistEncode therefore work as soon as a load
 * returns. The map is not cleared between loads, so a later Encode with the same MType replaces
 * the earlier one.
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

/**
 * MTxTypeEncodeコンバータ.
 *
 */
public class MTxTypeEncode {

    /**
     * Size of the read buffer used by setStream, and also the starting capacity of the builder in
     * toString.
     */
    static final int BUFF_SIZE = 5000;

    /**
     * 電⽂情報を格納するHashMap.
     */
    private LinkedHashMap encodes;

    /**
     * MTxTypeEncodeバイト配列.
     */
    private byte[] txData = null;

    /**
     * SAX Handler.
     */
    MTxTypeHandler handler = null;

    /**
     * SAX reader.
     */
    XMLReader reader = null;

    /**
     * コンストラクタ.
     *
     */
    public MTxTypeEncode() {
        // Keys are the decimal strings of MType, and iteration follows the order in which each key
        // first appeared.
        encodes = new LinkedHashMap();
        // The handler comes from the overridable getInstance and stores entries into this
        // instance's map.
        handler = getInstance();
        try {
            // Setup failures are only printed, so construction still completes; if createXMLReader
            // fails, reader stays null.
            reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            reader.setFeature("http://xml.org/sax/features/namespaces", true);
            // With validation on, document errors reach the handler's error method, which aborts
            // the parse.
            reader.setFeature("http://xml.org/sax/features/validation", true);
            // apache 独自の機能. 指定したXMLに対してXML Schema検証を行う.
            reader.setFeature("http://apache.org/xml/features/validation/schema", true);
            // 外部エンティティを無効化する.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXNotRecognizedException ex) {
            System.out.println("MTxTypeEncode(SAXNotRecognizedException):" + ex.getMessage());
        } catch (SAXNotSupportedException ex) {
            System.out.println("MTxTypeEncode(SAXNotSupportedException):" + ex.getMessage());
        } catch (Exception ex) {
            System.out.println("MTxTypeEncode:" + ex.toString());
        }
    }

    /**
     * 電⽂Encode変換インナークラス.
     *
     */
    public class EncodeInfo {

        private int txType;
        private int mType;

        /**
         * コンストラクタ.
         *
         */
        protected EncodeInfo() {
            txType = 0;
            mType = 0;
        }

        /**
         * コンストラクタ.
         *
         * @param mType mType
         * @param txType txType
         *
         */
        protected EncodeInfo(String mType, String txType) {
            // Both values must be decimal integers. A missing attribute (null) or non-numeric text
            // makes Integer.parseInt throw NumberFormatException.
            this.mType = Integer.parseInt(mType);
            this.txType = Integer.parseInt(txType);
        }

        /**
         * mType取得.
         *
         * @return mType
         */
        public int getMType() {
            return mType;
        }

        /**
         * txType取得.
         *
         * @return txType
         */
        public int getTxType() {
            return txType;
        }

        /**
         * mType設定.
         *
         * @param mType mType
         */
        public void setMType(int mType) {
            this.mType = mType;
        }

        /**
         * txType設定.
         *
         * @param txType txType
         */
        public void setTxType(int txType) {
            this.txType = txType;
        }

        /**
         * ストリング変換.
         *
         * @return String
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            String strMType = String.valueOf(getMType());
            String strTxType = String.valueOf(getTxType());
            // For MType 1 and TxType 2 this produces the line " <Encode MType="1" TxType="2" />"
            // with a leading space.
            sb.append(" <Encode MType=\"" + strMType + "\" TxType=\"" + strTxType + "\" />\n");
            return sb.toString();
        }
    }

    /**
     * 電文Encoding情報を追加.
     *
     * @param encode EncodeInfo
     */
    public void addEncodeInfo(EncodeInfo encode) {
        // Only MType forms the key; MType 10, for example, is stored under "10". Two Encode tags
        // with the same MType and different TxType therefore leave only the later one.
        String strMType = String.valueOf(encode.getMType());
        String strTxType = String.valueOf(encode.getTxType());
        encodes.put(strMType, encode);
    }

    /**
     * 電文Encoding取得.
     *
     * @param MType mType
     * @return EncodeInfo
     */
    public EncodeInfo getEncodeInfo(int MType) {
        // Looks up by the same decimal-string key and returns null for an MType that was never
        // loaded.
        String strMType = String.valueOf(MType);
        return (EncodeInfo) encodes.get(strMType);
    }

    /**
     * 設定された情報の数を数える.
     *
     * @return 情報数
     */
    public int getEncodeInfoCount() {
        return encodes.size();
    }

    /**
     * 電⽂Encoding配列を取得.
     *
     * @return 電⽂Infoの配列
     */
    public EncodeInfo[] getAllEncodeInfos() {
        // The array is sized to the map, so toArray fills and returns it in insertion order.
        EncodeInfo[] encs = new EncodeInfo[getEncodeInfoCount()];
        return (EncodeInfo[]) encodes.values().toArray(encs);
    }

    /**
     * 指定のmtypeに対するEncodeがあるかチェック.
     *
     * @param mtype mtype
     * @return 存在する: true　存在しない: false
     */
    public boolean isExistEncode(int mtype) {
        String strMtype = String.valueOf(mtype);
        // Stored values cannot be null, because addEncodeInfo dereferences them, so this matches
        // getEncodeInfo(mtype) != null.
        return (encodes.get(strMtype) != null);
    }

    /**
     * 電文Encode作成.
     *
     * @param attributes 属性
     * @return EncodeInfo
     * @throws SAXException SAX例外
     * @exception NumberFormatException MType,TxTypeの変換失敗で発生
     */
    protected EncodeInfo createEncodeInfo(Attributes attributes) throws SAXException, NumberFormatException {
        // Missing attributes arrive as null and end in a NumberFormatException from the EncodeInfo
        // constructor. That exception is not a SAXException, so it passes straight through the
        // catch in startElement.
        String strMType = attributes.getValue("MType");
        String strTxType = attributes.getValue("TxType");
        return createEncodeInfo(strMType, strTxType);
    }

    /**
     * 電⽂Encode作成.
     *
     * @param MType 値
     * @param TxType 型
     * @return EncodeInfo
     */
    public EncodeInfo createEncodeInfo(String MType, String TxType) {
        // Public, so entries can also be built outside parsing; the handler reaches it through the
        // attribute overload.
        return new EncodeInfo(MType, TxType);
    }

    /**
     * MTxTypeEncode用のXML解析.
     *
     */
    protected class MTxTypeHandler extends DefaultHandler {

        private EncodeInfo currentEncode;
        private boolean startElem;

        /** 起動時に必要な初期処理. */
        protected void initNew() {
            currentEncode = null;
            startElem = true;
        }

        protected void cleanUp() {
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Only the first start tag is checked, and it must be MTxTypeEncode; later tags skip
            // this test.
            if (startElem) {
                if (!qName.equals("MTxTypeEncode")) {
                    throw new SAXException("開始要素がMTxTypeEncodeではない");
                } else {
                    startElem = false;
                }
            }
            // Each Encode is stored as soon as its start tag is seen, with no wait for its end
            // tag. currentEncode is cleared right away, so the sequence check never rejects later
            // Encode tags.
            if (qName.equals("Encode")) {
                if (currentEncode != null) {
                    throw new SAXException("MxTypeEncode シーケンスエラー");
                }
                try {
                    currentEncode = createEncodeInfo(attributes);
                    if (currentEncode == null) {
                        throw new SAXException("EncodeInfo作成エラー");
                    } else {
                        addEncodeInfo(currentEncode);
                        currentEncode = null;
                    }
                } catch (SAXException e) {
                    throw e;
                }
            } else {
                // Any other tag, the root included, goes to DefaultHandler and is ignored.
                super.startElement(uri, localName, qName, attributes);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Only delegates, because each entry is already complete when its start tag is
            // handled.
            super.endElement(uri, localName, qName);
        }

        @Override
        public void error(SAXParseException ex) throws SAXException {
            // Produces "[error line:column] " followed by the parser message and throws it, so
            // validation errors end the parse.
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

    /**
     * インスタンス取得.
     *
     * @return オブジェクト
     */
    protected MTxTypeHandler getInstance() {
        return new MTxTypeHandler();
    }
    // -----------------------------------------------------------------------
    // setter/getter
    // -----------------------------------------------------------------------

    /**
     * デフォルトのMxTypeEncodeの変換データ設定.
     *
     * @param env AppContext
     * @throws SAXException SAX例外
     */
    public void setDefaultMTxTypeEncode(AppContext env) throws SAXException {
        // The file path comes from the context entry named MTxTypeEncode; a null result is
        // rejected by setParameterFile.
        setParameterFile((String) env.lookup("MTxTypeEncode"));
    }

    /**
     * ファイル名からMTxTypeEncodeの変換データ設定.
     *
     * @param fileName ファイル名
     * @throws SAXException SAX例外
     */
    public void setParameterFile(String fileName) throws SAXException {
        FileInputStream sm;

        // A null name and open failures both become IllegalArgumentException; parse problems stay
        // SAXException.
        if (fileName == null) {
            throw new IllegalArgumentException("MTxTypeEncode not define");
        }
        try {
            sm = new FileInputStream(fileName);
        } catch (IOException ex) {
            // 例外の抽象化
            throw new IllegalArgumentException(ex.getMessage());
        }
        try {
            setStream(sm);
        } finally {
            // Closing happens even when parsing throws, and a failure to close is swallowed.
            try {
                sm.close();
            } catch (IOException ex) {
                // 読込済みのため無視
            }
        }
    }

    /**
     * Scratch buffer shared by every setStream call on this instance.
     */
    byte ipBuff[] = new byte[BUFF_SIZE];

    /**
     * InputStreamからMTxTypeEncodeの変換データ設定.
     *
     * @param txStream InputStream
     * @throws SAXException SAX例外
     */
    public void setStream(InputStream txStream) throws SAXException {

        int len = 0;
        try {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            // Collects the whole stream in memory before parsing, one buffer-sized chunk at a
            // time.
            while ((len = txStream.read(ipBuff)) > 0) {
                ba.write(ipBuff, 0, len);
            }
            setBytes(ba.toByteArray());
        } catch (IOException ex) {
            // 例外の抽象化
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    /**
     * MTxTypeEncodeの変換データ設定.
     *
     * @param bytes byte配列
     * @throws SAXException SAX例外
     */
    public final void setBytes(byte[] bytes) throws SAXException {
        try {
            // The handler is reset and reattached before each parse, so one reader and handler
            // serve every load.
            txData = bytes;
            handler.initNew();
            reader.setContentHandler(handler);
            reader.setErrorHandler(handler);
            reader.parse(new InputSource(new ByteArrayInputStream(txData)));
            // Skipped when parse throws; entries added before the failure remain in the map.
            handler.cleanUp();
        } catch (IOException ex) {
            // 例外の抽象化
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    public String toString() {
        // Concatenates one line per entry in insertion order, giving an empty string when nothing
        // has been loaded.
        StringBuffer sb = new StringBuffer(BUFF_SIZE);
        EncodeInfo encs[] = getAllEncodeInfos();
        for (int i = 0; i < encs.length; i++) {
            sb.append(encs[i].toString());
        }
        return sb.toString();
    }
}
