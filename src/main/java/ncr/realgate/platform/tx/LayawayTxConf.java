/*
 * Loads an XML configuration whose root must be layawayConf and sorts each element entry into one
 * of two ordered maps. Entries inside an authorize block are keyed by their name attribute, and
 * entries inside a response block are keyed by their ic and fc codes. Callers can supply the XML
 * through setDefaultConf, setParameterFile, setStream or setBytes; each route ends in setBytes,
 * which resets the inner handler and runs the shared SAX reader over the bytes. The handler builds
 * one LayawayTxInfo at a time from element, code, encode and encrypt tags, and hands it to
 * addAuthInfo or addRespInfo when the element closes. Parsing adds to the existing maps without
 * clearing them, so loading twice merges the entries, and a later entry with the same key replaces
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
 * レイアウェイ電文変換コンバータ.
 *
 */
public class LayawayTxConf {

    /**
     * Size of the scratch buffer that setStream reads into on each call; it limits the size of
     * each read, not the total size of the XML.
     */
    static final int BUFF_SIZE = 5000;

    /**
     * 承認要求情報を格納するHashMap.
     */
    private LinkedHashMap authMap;

    /**
     * 応答情報を格納するHashMap.
     */
    private LinkedHashMap respMap;

    /**
     * 要素バイト配列.
     */
    private byte[] confData = null;

    /**
     * SAX Handler.
     */
    LayTxHandler handler = null;

    /**
     * SAX reader.
     */
    XMLReader reader = null;

    /**
     * InputStreamからbyte配列に取り込むためのbyte配列.
     */
    byte ipBuff[] = new byte[BUFF_SIZE];

    /**
     * コンストラクタ.
     *
     */
    public LayawayTxConf() {
        // Both maps keep insertion order, so getAllAuthInfos and getAllRespInfos return entries in
        // the order their element tags first appeared. A key that is put again keeps its original
        // position in a LinkedHashMap.
        authMap = new LinkedHashMap();
        respMap = new LinkedHashMap();
        // The handler comes from the overridable getInstance. As an inner class it writes straight
        // into this instance's maps through addAuthInfo and addRespInfo.
        handler = getInstance();
        try {
            // Any failure in this block is only printed to standard output, so construction still
            // completes; if createXMLReader itself fails, reader stays null.
            reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            reader.setFeature("http://xml.org/sax/features/namespaces", true);
            // With DTD and schema validation switched on, document errors are reported to the
            // handler's error method, which turns them into a SAXException that ends the parse.
            reader.setFeature("http://xml.org/sax/features/validation", true);
            reader.setFeature("http://apache.org/xml/features/validation/schema", true);
            // 外部エンティティを無効化する.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXNotRecognizedException ex) {
            System.out.println("LayRsfConvert(SAXNotRecognizedException):" + ex.getMessage());
        }
        catch (SAXNotSupportedException ex) {
            System.out.println("LayRsfConvert(SAXNotSupportedException):" + ex.getMessage());
        }
        catch (Exception ex) {
            System.out.println("LayRsfConvert:" + ex.toString());
        }
    }

    // -----------------------------------------------------------------------
    // 主な内部クラス定義 
    // confDataのxml要素解析用 handlerクラスと、その要素に対応する
    // 内部クラス（保持オブジェクト）を定義する。
    // -----------------------------------------------------------------------
    /**
     * enlosing instanceの内部クラス（xml要素解析用）.
     *
     */
    protected class LayTxHandler extends DefaultHandler {

        /** xmlファイルから読み込んだ一つの電文情報を一時的に保持しておくためのもの. */
        private LayawayTxInfo currentInfo;
        /** startElement()がコールバックされた一回目であることを意味する. */
        private boolean startElem;
        /** authorize要素の内側を解析中の場合trueになる. */
        private boolean authorize;
        /** response要素の内側を解析中の場合trueになる. */
        private boolean response;

        /**
         * 初期処理.
         *
         */
        protected void initNew() {
            // setBytes calls this before every parse so that a reused handler starts fresh: no
            // pending entry, the root tag still to be checked, and outside both the authorize and
            // response blocks.
            currentInfo = null;
            startElem = true;
            authorize = false;
            response = false;
        }

        /**
         * 終了処理.
         *
         */
        protected void cleanUp() {
        }

        /** {@inheritDoc} */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Only the first start tag of a document is checked against layawayConf. After that
            // check, the root tag itself matches none of the branches below and falls through to
            // the default handler.
            if (startElem) {
                if (!qName.equals("layawayConf")) {
                    throw new SAXException("開始要素がlayawayConfではない");
                } else {
                    startElem = false;
                }
            }
            // authorize and response only raise flags. An element may sit inside either block,
            // both or neither, and endElement uses these flags to pick the map.
            if (qName.equals("authorize")) {
                authorize = true;
            } else if (qName.equals("response")) {
                response = true;
            } else if (qName.equals("element")) {
                // Elements must not nest: currentInfo holds only one pending entry, so a second
                // element start tag before the previous element has ended is rejected.
                if (currentInfo != null) {
                    throw new SAXException("シーケンスエラー (element)");
                }
                currentInfo = new LayawayTxInfo(attributes.getValue("name"));
                if (currentInfo == null) {
                    throw new SAXException("LayawayTxConf 作成エラー(null)");
                }
            } else if (qName.equals("code")) {
                // code, encode and encrypt are accepted only inside an open element. A repeated
                // tag of the same kind replaces the value set earlier for that entry.
                if (currentInfo == null) {
                    throw new SAXException("シーケンスエラー (code)");
                }
                // CodeInfo turns the ic and fc attribute strings into ints. A missing attribute,
                // or any text other than FF that is not a decimal number, makes this callback
                // throw a runtime exception instead of a SAXException.
                CodeInfo codeInfo = new CodeInfo(attributes.getValue("ic"), attributes.getValue("fc"));
                currentInfo.setCodeInfo(codeInfo);
            } else if (qName.equals("encode")) {
                if (currentInfo == null) {
                    throw new SAXException("シーケンスエラー (encode)");
                }
                EncodeInfo enc = new EncodeInfo(attributes.getValue("type"));
                currentInfo.setEncodeInfo(enc);
            } else if (qName.equals("encrypt")) {
                if (currentInfo == null) {
                    throw new SAXException("シーケンスエラー (encrypt)");
                }
                EncryptInfo crypt = new EncryptInfo(attributes.getValue("type"));
                currentInfo.setEncryptInfo(crypt);
            } else {
                // Unrecognised tags, the root included, go to DefaultHandler, whose startElement
                // does nothing.
                super.startElement(uri, localName, qName, attributes);
            }
        }

        /** {@inheritDoc} */
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (qName.equals("authorize")) {
                authorize = false;
            } else if (qName.equals("response")) {
                response = false;
            } else if (qName.equals("element")) {
                // An element inside an authorize block is stored by name, and one inside a
                // response block is stored by its codes. If neither flag is set, the entry is
                // dropped when currentInfo is cleared below.
                if (authorize) {
                    addAuthInfo(currentInfo);
                }
                if (response) {
                    // addRespInfo reads the CodeInfo, so a response element without a code child
                    // fails at this point.
                    addRespInfo(currentInfo);
                }
                // Clearing currentInfo lets the next element start tag pass the sequence check in
                // startElement.
                currentInfo = null;
            } else {
                super.endElement(uri, localName, qName);
            }
        }

        /** {@inheritDoc} */
        @Override
        public void error(SAXParseException ex) throws SAXException {
            // Builds a message such as "[error 12:5] " followed by the parser's text and throws
            // it. Recoverable validation errors therefore stop the parse, where DefaultHandler
            // would ignore them.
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

    // -----------------------------------------------------------------------
    // 主な内部クラスを定義する
    // -----------------------------------------------------------------------
    /**
     * enclosing instanceの内部クラス（要素情報保持用）.
     *
     */
// LayawayTxInfo has-a Code,Encrypt,Encode
    public class LayawayTxInfo {

        /**
         * Any of the three child parts may stay null when its tag is absent. toString skips null
         * parts, and callers of the getters must allow for null.
         */
        private CodeInfo code = null;
        private EncodeInfo encode = null;
        private EncryptInfo encrypt = null;
        private String element;

        /**
         * コンストラクタ.
         *
         */
        protected LayawayTxInfo() {
            element = null;
        }

        /**
         * コンストラクタ.
         *
         * @param element 要素
         */
        protected LayawayTxInfo(String element) {
            this.element = element;
        }

        /**
         * code情報取得.
         *
         * @return code
         */
        public CodeInfo getCodeInfo() {
            return code;
        }

        /**
         * code情報設定.
         *
         * @param newcode code
         */
        public void setCodeInfo(CodeInfo newcode) {
            code = newcode;
        }

        /**
         * encode情報取得.
         *
         * @return encode
         */
        public EncodeInfo getEncodeInfo() {
            return encode;
        }

        /**
         * encode情報設定.
         *
         * @param newencode encode
         */
        public void setEncodeInfo(EncodeInfo newencode) {
            encode = newencode;
        }

        /**
         * 暗号化情報取得.
         *
         * @return 暗号化
         */
        public EncryptInfo getEncryptInfo() {
            return encrypt;
        }

        /**
         * 暗号化情報設定.
         *
         * @param newencrypt 暗号化
         */
        public void setEncryptInfo(EncryptInfo newencrypt) {
            encrypt = newencrypt;
        }

        /**
         * 要素情報取得.
         *
         * @return 要素
         */
        public String getElementName() {
            return element;
        }

        /**
         * 要素情報設定.
         *
         * @param newelement 要素名
         */
        public void setElementName(String newelement) {
            element = newelement;
        }

        /**
         * Renders the entry as an XML-like fragment for logging, with attribute values unquoted:
         * "<element name=x>" is followed by one line per child part that is present, and then
         * "</element>".
         */
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("<element name=").append(getElementName()).append(">\n");
            if (code != null) {
                sb.append(code.toString());
            }
            if (encode != null) {
                sb.append(encode.toString());
            }
            if (encrypt != null) {
                sb.append(encrypt.toString());
            }
            sb.append("</element>\n");
            return sb.toString();
        }
    }

    /**
     * 暗号化情報.
     *
     */
    public class EncryptInfo {

        private String encrypt;

        /**
         * コンストラクタ.
         *
         */
        protected EncryptInfo() {
            encrypt = null;
        }

        /**
         * コンストラクタ.
         *
         * @param enc encrypt
         */
        protected EncryptInfo(String enc) {
            encrypt = enc;
        }

        /**
         * 暗号化種別取得.
         *
         * @return 暗号化種別
         */
        public String getEncrypt() {
            return encrypt;
        }

        /**
         * 暗号化種別設定.
         *
         * @param newcrypt 暗号化種別
         */
        public void setEncrypt(String newcrypt) {
            encrypt = newcrypt;
        }

        /**
         * AES暗号化の判定.
         *
         * @return true:AES false:AES以外
         */
        public boolean isAES() {
            // A null type, as when the encrypt tag has no type attribute, is caught and counted as
            // not AES. The comparison is case-sensitive, so only lowercase "aes" returns true.
            try {
                return getEncrypt().equals("aes");
            } catch (NullPointerException ex) {
                return false;
            }
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("  <encrypt type=").append(getEncrypt()).append(" />\n");
            return sb.toString();
        }
    }

    /**
     * 変換種別.
     *
     */
    public class EncodeInfo {

        private String encode;

        /**
         * コンストラクタ.
         *
         */
        protected EncodeInfo() {
            encode = null;
        }

        /**
         * コンストラクタ.
         *
         * @param enc 変換種別
         */
        protected EncodeInfo(String enc) {
            encode = enc;
        }

        /**
         * 変換種別取得.
         *
         * @return 変換種別
         */
        public String getEncode() {
            return encode;
        }

        /**
         * 変換種別設定.
         *
         * @param newenc 変換種別
         */
        public void setEncode(String newenc) {
            encode = newenc;
        }

        /**
         * 変換種別判定.
         *
         * @return true:変換 false:なし
         */
        public boolean isValue() {
            // A null type is caught and treated as no conversion. Only the exact lowercase string
            // "val" returns true.
            try {
                return getEncode().equals("val");
            } catch (NullPointerException ex) {
                return false;
            }
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("  <encode type=").append(getEncode()).append(" />\n");
            return sb.toString();
        }
    }

    /**
     * 応答コード.
     *
     */
    public class CodeInfo {

        /**
         * Both codes are read from decimal strings, and FF is the only hexadecimal spelling the
         * constructor accepts.
         */
        private int ic;
        private int fc;

        /**
         * コンストラクタ.
         *
         */
        protected CodeInfo() {
            ic = 0;
            fc = 0;
        }

        /**
         * コンストラクタ.
         *
         * @param ic IC応答コード
         * @param fc FC応答コード
         */
        protected CodeInfo(String ic, String fc) {
            // FF is special-cased because Integer.parseInt reads decimal only. For example,
            // ic="07" gives 7 and ic="FF" gives 255, so the response key becomes "255".
            if (ic.equals("FF")) {
                this.ic = 0xff;
            } else {
                this.ic = Integer.parseInt(ic);
            }
            if (fc.equals("FF")) {
                this.fc = 0xff;
            } else {
                this.fc = Integer.parseInt(fc);
            }
        }

        /**
         * IC応答コード取得.
         *
         * @return IC応答コード
         */
        public int getIC() {
            return ic;
        }

        /**
         * IC応答コード設定.
         *
         * @param newic IC応答コード
         */
        public void setIC(int newic) {
            ic = newic;
        }

        /**
         * FC応答コード取得.
         *
         * @return FC応答コード
         */
        public int getFC() {
            return fc;
        }

        /**
         * FC応答コード設定.
         *
         * @param newfc FC応答コード
         */
        public void setFC(int newfc) {
            fc = newfc;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            // Codes are printed unpadded here, for example "  <code ic=1 fc=23 />", unlike the
            // zero-padded keys of the response map.
            sb.append("  <code").append(" ic=").append(getIC());
            sb.append(" fc=").append(getFC()).append(" />\n");
            return sb.toString();
        }
    }

    // -----------------------------------------------------------------------
    // レイアウェイ電文情報を保持する配列（hash map）と
    // その配列にあるレイアウェイ電文情報を追加/削除/取得する。
    // -----------------------------------------------------------------------
    /**
     * 承認要求情報を追加.
     *
     * @param txinfo レイアウェイ電文情報
     */
    public void addAuthInfo(LayawayTxInfo txinfo) {
        // Keyed by element name, so a second entry with the same name replaces the first. The
        // assert runs only when assertions are enabled; otherwise a null name becomes a null key,
        // which LinkedHashMap accepts.
        assert txinfo.getElementName() != null;
        authMap.put(txinfo.getElementName(), txinfo);
    }

    /**
     * 応答情報を追加.
     *
     * @param txinfo レイアウェイ電文情報
     */
    public void addRespInfo(LayawayTxInfo txinfo) {
        // When assertions are disabled, a missing CodeInfo surfaces as a NullPointerException on
        // the next line instead.
        assert txinfo.getCodeInfo() != null;
        int ic = txinfo.getCodeInfo().getIC();
        int fc = txinfo.getCodeInfo().getFC();
        // Each code is padded to at least two digits and the two are joined with ":". For example,
        // ic=1, fc=23 gives "01:23", and ic=255, fc=0 gives "255:00". removeRespInfo and getRespInfo
        // build the same key and must stay in step with this.
        String sic = (ic < 10) ? "0" + ic : String.valueOf(ic);
        String sfc = (fc < 10) ? "0" + fc : String.valueOf(fc);
        respMap.put((sic + ":" + sfc), txinfo);
    }

    /**
     * 承認要求を削除.
     *
     * @param element 要素
     */
    public void removeAuthInfo(String element) {
        authMap.remove(element);
    }

    /**
     * 応答を削除.
     *
     * @param ic IC応答コード
     * @param fc FC応答コード
     */
    public void removeRespInfo(int ic, int fc) {
        // Must build the key exactly as addRespInfo does. Removing a code pair that was never
        // added leaves the map unchanged.
        String sic = (ic < 10) ? "0" + ic : String.valueOf(ic);
        String sfc = (fc < 10) ? "0" + fc : String.valueOf(fc);
        respMap.remove(sic + ":" + sfc);
    }

    /**
     * 承認要求情報を取得.
     *
     * @param element 要素
     * @return レイアウェイ電文情報
     */
    public LayawayTxInfo getAuthInfo(String element) {
        // Returns null when no authorize element with this name has been loaded.
        return (LayawayTxInfo) authMap.get(element);
    }

    /**
     * 応答情報を取得.
     *
     * @param ic IC応答コード
     * @param fc FC応答コード
     * @return レイアウェイ電文情報
     */
    public LayawayTxInfo getRespInfo(int ic, int fc) {
        // Uses the same key format as addRespInfo. For example, getRespInfo(255, 0) looks up
        // "255:00", which matches a code tag written ic="FF" fc="0"; the result is null when there
        // is no match.
        String sic = (ic < 10) ? "0" + ic : String.valueOf(ic);
        String sfc = (fc < 10) ? "0" + fc : String.valueOf(fc);
        return (LayawayTxInfo) respMap.get(sic + ":" + sfc);
    }

    /**
     * 承認要求情報数取得.
     *
     * @return 承認要求情報数
     */
    public int getAuthInfoCount() {
        return authMap.size();
    }

    /**
     * 応答情報数取得.
     *
     * @return 応答情報数
     */
    public int getRespInfoCount() {
        return respMap.size();
    }

    /**
     * 承認要求情報取得.
     *
     * @return 承認要求情報
     */
    public LayawayTxInfo[] getAllAuthInfos() {
        // The array is sized to the map, so toArray fills and returns this same array in insertion
        // order.
        LayawayTxInfo[] infos = new LayawayTxInfo[getAuthInfoCount()];
        return (LayawayTxInfo[]) authMap.values().toArray(infos);
    }

    /**
     * 応答情報取得.
     *
     * @return 応答情報
     */
    public LayawayTxInfo[] getAllRespInfos() {
        LayawayTxInfo[] infos = new LayawayTxInfo[getRespInfoCount()];
        return (LayawayTxInfo[]) respMap.values().toArray(infos);
    }

    /**
     * インスタンス取得.
     *
     * @return オブジェクト
     */
    protected LayTxHandler getInstance() {
        // Factory hook used by the constructor. A subclass can override it to supply a handler
        // with different parsing rules.
        return new LayTxHandler();
    }
    // -----------------------------------------------------------------------
    // setter/getter
    // -----------------------------------------------------------------------

    /**
     * 設定取得.
     *
     * @param env AppContext
     * @throws SAXException SAX例外
     */
    public void setDefaultConf(AppContext env) throws SAXException {
        // The file path comes from the context entry named LayawayTxConf. If the lookup yields
        // null, setParameterFile rejects it with IllegalArgumentException.
        setParameterFile((String) env.lookup("LayawayTxConf"));
    }

    /**
     * 設定取得.
     *
     * @param fileName ファイル名
     * @throws SAXException SAX例外
     */
    public void setParameterFile(String fileName) throws SAXException {
        FileInputStream sm;

        // A null name and a failure to open the file both surface as IllegalArgumentException,
        // while parse errors still arrive as SAXException.
        if (fileName == null) {
            throw new IllegalArgumentException("LayawayTxConf not define");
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
            // The stream is closed even when setStream throws. An exception while closing is
            // swallowed so that it cannot replace the parse outcome.
            try {
                sm.close();
            } catch (IOException ex) {
                // クローズ時の例外は無視する
            }
        }
    }

    /**
     * 設定取得.
     *
     * @param txStream 電文
     * @throws SAXException SAX例外
     */
    public void setStream(InputStream txStream) throws SAXException {
        int len = 0;

        try {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            // Reads through the shared ipBuff until read reports end of stream, collecting the
            // whole document in memory before parsing begins.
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
     * 設定取得.
     *
     * @param bytes xml byte配列
     * @throws SAXException SAX例外
     */
    public final void setBytes(byte[] bytes) throws SAXException {
        try {
            // confData keeps the raw bytes. The handler is reset and reattached before each parse,
            // so the same reader and handler serve every load on this instance.
            confData = bytes;
            handler.initNew();
            reader.setContentHandler(handler);
            reader.setErrorHandler(handler);
            reader.parse(new InputSource(new ByteArrayInputStream(confData)));
            // cleanUp runs only after a successful parse. When parse throws, it is skipped, and
            // entries added before the failure stay in the maps.
            handler.cleanUp();
        } catch (IOException ex) {
            // 例外の抽象化
            throw new IllegalArgumentException(ex.getMessage());
        }
    }
}
