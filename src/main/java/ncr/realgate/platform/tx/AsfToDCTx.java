/*
 * Turns a fixed-layout ASF text record into a DC transaction, driven by an XML definition file.
 * During initialize, setParameter looks up the definition file name under the transaction name,
 * reads the file through setStream into setBytes, and the SAX handler builds a DCHeaderInfos and a
 * DCItemInfos whose leaves are TypeBase field descriptors. At conversion time setDCGenTxData cuts
 * off the ASF string's header prefix by the configured length and splits the rest into item
 * records matched by their two-digit code. Each TypeBase then slices its offset and length out of
 * its record and stores the value by name through a DataAccessor. The parse result lives in the
 * shared headerInfos and itemInfos fields, so a definition must be parsed before any conversion.
 */
package ncr.realgate.platform.tx;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DataAccessor;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Nibble;
import ncr.realgate.util.Trace;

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
 * ASF→DCを行うときベースとなるクラスです.
 */
public abstract class AsfToDCTx extends DCGenerateTxBase {

	/* DCフォーマットのヘッダ部の構造定義.
	 */
    protected DCHeaderInfos headerInfos = null;

	/* DCフォーマットのアイテム部の構造定義.
	 */
    protected DCItemInfos itemInfos = null;

	/* 定義ファイルを解析するハンドラ.
	 */
    AsfToDCHandler handler = null;

	/* 定義ファイルを読み込むSAXパーサ.
	 */
    XMLReader reader = null;

	/* 定義ファイルのデータ.
	 */
    private byte[] confData = null ;

	/**
	 * コンストラクタ.
	 */
    public AsfToDCTx() {
        // getHandler is overridable and is called from this constructor, so an override runs
        // before the subclass's own field initializers have run.
        handler = getHandler();
        // If createXMLReader fails, the generic Exception branch wraps the error in
        // IllegalStateException, so no instance exists without a reader.
        try {
			// APACHEのSAXパーサーを生成する.
            reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			// スキーマ検証を有効にする.
            reader.setFeature("http://xml.org/sax/features/namespaces", true);
            // With validation and schema validation on, the parser checks the definition against
            // its schema and reports problems to the handler's error method, which aborts the
            // parse.
            reader.setFeature("http://xml.org/sax/features/validation", true);
            reader.setFeature("http://apache.org/xml/features/validation/schema", true);
        } catch (SAXNotRecognizedException ex) {
            // An unrecognized or unsupported feature is only printed, and construction continues
            // with that feature not set.
            System.out.println("DCSetup(SAXNotRecognizedException):"+ex.getMessage());
        } catch (SAXNotSupportedException ex) {
            System.out.println("DCSetup(SAXNotSupportedException):"+ex.getMessage());
        } catch (Exception ex) {
            System.out.println("AsfToDCTx:" + ex.toString());
            // initCause keeps the original exception reachable from the unchecked wrapper.
            IllegalStateException targe = new IllegalStateException(ex.toString());
            targe.initCause(ex);
            throw targe ;
        }
    }

	/**
	 * このトランザクションの名前を戻します.
	 *
	 * @return トランザクションの名前
	 */
    abstract public String getTransactionName();

	/**
	 * 初期化.
	 *
	 * @param env 環境情報
	 * @throws DbException
	 */
    public void initialize(AppContext env) throws DbException {
        // The base initialization runs first; parsing the definition then fills headerInfos and
        // itemInfos, and a missing file name surfaces here as DbException.
        super.initialize(env);
        setParameter(env, getTransactionName());    // 定義ファイルの設定
    }

	/**
	 * 変換元のトランザクションを戻します.
	 * <p>
	 * このクラスでは引数のトランザクションをそのまま戻します.
	 *
	 * @param env 環境情報
	 * @param tx 環境に保持されたトランザクション
	 * @return ASFデータを操作するトランザクションインスタンス
	 * @throws DbException このメソッドをオーバーライドして例外を投げる
	 * @throws TxException このメソッドをオーバーライドして例外を投げる
	 */
    protected TransactionBase getOriginalTransaction(AppContext env, TransactionBase tx) throws DbException, TxException {
        // This default uses the stored transaction itself as the source; an override can return a
        // different one.
        return tx;
    }

	/**
	 * DCのInfomationの設定を行います.
	 *
	 * @param env 環境情報
	 * @param genDC 新しいトランザクション
	 * @param orgTx 変換元のトランザクション
	 * @return 値を設定すれば真、設定しなければ偽
	 * @throws DbException このメソッドをオーバーライドして例外を投げる
	 * @throws TxException このメソッドをオーバーライドして例外を投げる
	 */
    protected boolean setTransactionInfo( AppContext env, DCTransaction genDC, TransactionBase orgTx ) throws DbException, TxException {
        // This default sets nothing and still reports success.
        return true ;
    }
	/**
	 * DCに変換されたデータを設定します.
	 *
	 * @param env 環境情報
	 * @param genDC 新しいトランザクション
	 * @param orgTx 変換元のトランザクション
	 * @param necessaryItems 必須のアイテムのリスト
	 * @return 値を設定すれば真、設定しなければ偽
	 * @throws DbException DB関連の例外
	 * @throws TxException データ長が足りない、または一致するアイテムがなかった
	 */
    protected boolean setDCGenTxData(AppContext env, DCTransaction genDC, TransactionBase orgTx, DCTransactionBase.ItemData[] necessaryItems) throws DbException, TxException {
        // headerInfos is only assigned by parsing a definition that has a headers element, so
        // setParameter or setBytes must have completed first.
        assert headerInfos != null;

        // デバッグクラスをセットする.
        Trace.Printer debug = debugInitialize(env, "setDCGenTxData");

        // 変換元のトランザクションからASFデータを入手する.
        HostTransaction hostTx = (HostTransaction) orgTx;
        // The source transaction must be a HostTransaction, or the cast above throws
        // ClassCastException.
        String asfData = hostTx.getData();
        assert asfData != null;

        // ヘッダーデータを設定します.
        String asfHeader = headerInfos.getAsfHeader( asfData );
        if (env.isDebugging())
            debugPrint(debug, "ASFヘッダー", asfHeader );
        // getAsfHeader has already thrown TxException if the data is shorter than the configured
        // header length, so asfHeader is exactly that length.
        headerInfos.setValues( env, genDC, asfHeader );

        // アイテムデータがあるときだけアイテムの設定をします.
        int asfHeaderLen = headerInfos.getLength();
        // Items are processed only when characters remain after the header, for example a header
        // length of 20 and data of 50 characters leaves 30 characters of items, while data of
        // exactly 20 characters skips this block.
        if (asfData.length() > asfHeaderLen) {
            assert itemInfos != null;
            String asfItems = asfData.substring( headerInfos.getLength() );
            itemInfos.setValues( env, genDC, asfItems );
        }

        // The exit trace and the returned value come from the same call.
        return debug.methodExit(true);
    }

	/**
	 * 作ったDCトランザクションに変換元のトランザクション情報を加えます.
	 *
	 * @param env 環境情報
	 * @param genDC 新しいトランザクション
	 * @param orgTx 変換元のトランザクション
	 * @return 値を設定すれば真
	 * @throws DbException ありえない例外
	 */
    protected boolean addTransaction(AppContext env, DCTransaction genDC, TransactionBase orgTx) throws DbException, TxException {
        // 変換元のトランザクションを切り換える.
        env.replaceTransaction(orgTx, genDC);
        // The new DC transaction takes the source transaction's place in the environment.
        return true;
    }

	/**
	 * DCHeaderInfoを生成して戻します.
	 * <p>
     * DCHeaderInfoの拡張クラスを用意した時などはこのメソッドを
     * オーバーライドしてそのインスタンスを戻すようにします.
	 *
	 * @param attrs 属性リスト
	 * @return DCHeaderInfoオブジェクト
	 */
    protected DCHeaderInfo createDCHeaderInfo(Attributes attrs) {
        // The id attribute is later used to find the DC header accessor for this header through
        // getHeaderAccessor.
        return new DCHeaderInfo(attrs.getValue("id"));
    }

	/**
	 * DCHeaderInfosを生成して戻します.
	 *
	 * @param attrs 属性リスト
	 * @return DCHeaderInfosオブジェクト
	 */
    protected DCHeaderInfos createDCHeaderInfos(Attributes attrs) {
        // The length attribute is the number of leading characters treated as the ASF header; a
        // missing or non-numeric value makes Integer.parseInt throw NumberFormatException.
        return new DCHeaderInfos(Integer.parseInt(attrs.getValue("length")));
    }

	/**
	 * DCItemInfosを生成して戻します.
	 * <p>
     * DCItemInfosの拡張クラスを用意した時などはこのメソッドを
     * オーバーライドしてそのインスタンスを戻すようにします.
	 *
	 * @param attrs 属性リスト
	 * @return DCItemInfosオブジェクト
	 */
    protected DCItemInfos createDCItemInfos(Attributes attrs) {
        // The default ignores the attributes; an override can read them.
        return new DCItemInfos();
    }

	/**
	 * DCItemInfoを生成して戻します.
	 *
	 * @param attrs 属性リスト
	 * @return DCItemInfoオブジェクト
	 */
    protected DCItemInfo createDCItemInfo(Attributes attrs) {
        // inIC is compared with the first two characters of each item record, newIC becomes the
        // code of the created DC item, and length is how many characters one record consumes.
        return new DCItemInfo(
                                attrs.getValue("id"),
                                Integer.parseInt(attrs.getValue("inIC")),
                                Integer.parseInt(attrs.getValue("newIC")),
                                Integer.parseInt(attrs.getValue("length"))
        );
    }

	/**
	 * TypeBaseを生成して戻します.
	 *
	 * <p>このメソッドをサブクラスでオーバライドすれば新しい型も扱える.
     * DCInfoBase#setValuesも確認すること。
	 *
	 * @param attrs 属性リスト
	 * @return TypeBaseオブジェクト(未知の型ならnull)
	 */
    protected TypeBase createTypeBase(Attributes attrs) {
        // The type attribute selects the subclass; an unrecognized value returns null, which
        // startElement turns into a SAXException.
        String type = attrs.getValue("type");
        TypeBase typeBase = null ;
        if (type.equals("string")) {
            typeBase = createStringType( attrs );
        }
        else
        if (type.equals("P")) {
            typeBase = createPType( attrs );
        }
        else
        if (type.equals("date")) {
            typeBase = createDateType( attrs );
        }
        else
        if (type.equals("pack")) {
            typeBase = createPackType( attrs );
        }
        return typeBase ;
    }

	/**
	 * StringTypeを生成して戻します.
	 *
	 * @param attrs 属性リスト
	 * @return TypeBaseオブジェクト
	 */
    protected StringType createStringType( Attributes attrs ) {
        // StringType keeps the plain slice from TypeBase.getValue.
        return new StringType(
                                attrs.getValue("name"),
                                Integer.parseInt(attrs.getValue("offset")),
                                Integer.parseInt(attrs.getValue("length"))
                );
    }

	/**
	 * PTypeを生成して戻します.
	 *
	 * @param attrs 属性リスト
	 * @return TypeBaseオブジェクト
	 */
    protected PType createPType( Attributes attrs ) {
        // PType also needs numOfDecs, the number of digits to place after the inserted decimal
        // point.
        return new PType(
                                attrs.getValue("name"),
                                Integer.parseInt(attrs.getValue("offset")),
                                Integer.parseInt(attrs.getValue("length")),
                                Integer.parseInt(attrs.getValue("numOfDecs"))
                );
    }

	/**
	 * DateTypeを生成して戻します.
	 *
	 * @param attrs 属性リスト
	 * @return TypeBaseオブジェクト
	 */
    protected DateType createDateType( Attributes attrs ) {
        return new DateType(
                                attrs.getValue("name"),
                                Integer.parseInt(attrs.getValue("offset")),
                                Integer.parseInt(attrs.getValue("length"))
                );
    }

	/**
	 * PackTypeを生成して戻します.
	 *
	 * @param attrs 属性リスト
	 * @return TypeBaseオブジェクト
	 */
    protected PackType createPackType( Attributes attrs ) {
        return new PackType(
                                attrs.getValue("name"),
                                Integer.parseInt(attrs.getValue("offset")),
                                Integer.parseInt(attrs.getValue("length"))
                );
    }

	/**
	 * パラメータファイルを読み込みます.
	 *
	 * @param env 環境情報
	 * @param txName パラメータファイル名を引くためのトランザクション名
	 * @throws DbException パラメータファイルが見つからなかった
	 */
    public void setParameter(AppContext env, String txName) throws DbException {
		// パラメータファイル取得.
        String fileName = (String) env.lookup(txName) ;
        // A transaction name with no entry in the environment is logged and reported as
        // DbException.
        if (fileName == null) {
            env.writeIoW('#', getName(), "01", "パラメータファイル[" + fileName + "]が見つかりません。");
            throw new DbException("パラメータファイル[" + fileName + "]が見つかりません。") ;
        }
        // A file that cannot be opened becomes an unchecked IllegalArgumentException rather than
        // DbException.
        FileInputStream in ;
        try {
            in = new FileInputStream(fileName);
        } catch(IOException ex) {
            IllegalArgumentException targe =  new IllegalArgumentException(ex.getMessage());
            targe.initCause(ex);
            throw targe ;
        }
        // The finally block closes the file whether or not parsing succeeded; errors on close are
        // ignored because the content is already in memory.
        try {
            setStream(in);
        } finally {
            try {
                in.close();
            } catch(IOException ex) {
                // 読み込み済みなのでクローズ時の例外は無視します.
            }
        }
    }

	/**
	 * ストリームを設定します.
     * @param txStream ストリーム
	 */
    public void setStream(InputStream txStream) {
        try {
            // The whole stream is gathered in memory, at most BUFF_SIZE bytes per read into
            // ipBuff, until read returns zero or -1; a 12000-byte file takes at least three reads.
            ByteArrayOutputStream bo = new ByteArrayOutputStream() ;
            int len = 0 ;
            while((len = txStream.read(ipBuff)) >0)
                bo.write(ipBuff, 0, len);
            setBytes(bo.toByteArray());
        } catch(IOException ex) {
            IllegalArgumentException targe =  new IllegalArgumentException(ex.getMessage());
            targe.initCause(ex);
            throw targe ;
        }
    }
	static final int BUFF_SIZE = 5000;
	/**
	 * ipBuff is reused by every setStream call on this instance.
	 */
	byte[] ipBuff = new byte[BUFF_SIZE] ;

	/**
	 * 定義データのバイト配列を設定して解析します.
     * @param bytes 定義データのバイト配列
	 */
	public final void setBytes(byte[] bytes) {
        // setBytes is final, so every path into parsing keeps this sequence: store the bytes,
        // attach the handler, then parse.
        try {
                confData = bytes ;
                // ハンドラを設定して解析します.
                reader.setContentHandler(handler) ;
                reader.setErrorHandler(handler) ;
                // The parse is synchronous; startDocument clears the previous result, so when
                // parse returns, headerInfos and itemInfos describe only this document.
                reader.parse( new InputSource( new ByteArrayInputStream(confData) ));
        } catch(IOException ex) {
            // IO and SAX failures, including validation errors thrown by the handler, reach
            // callers as IllegalArgumentException with the original as cause.
            IllegalArgumentException targe =  new IllegalArgumentException(ex.getMessage());
            targe.initCause(ex);
            throw targe ;
        } catch(SAXException ex) {
            IllegalArgumentException targe =  new IllegalArgumentException(ex.getMessage());
            targe.initCause(ex);
            throw targe ;
        }
    }

	/**
	 * デフォルトのAsfToDCHandlerを生成します.
	 * <p>サブクラスでAsfToDCHandler拡張クラスを用意した時などこのメソッドを
	 * オーバーライドしてインスタンスを戻すようにします
	 */
    protected AsfToDCHandler getHandler() {
		// The default handler; startElement and endElement call back into the create methods, so
		// overriding those is enough to change the built objects.
		return new AsfToDCHandler() ;
	}

	/**
	 * デバッグ出力を用意してメソッド開始を記録します.
	 */
    private Trace.Printer debugInitialize(AppContext env, String method) {
        // A printer is made for each call from the runtime class, so traces name the concrete
        // subclass.
        Trace.Printer debug = env.createPrinter(getClass());
        debug.methodEnter(method);
        return debug;
    }

	/**
	 * デバッグ出力があれば値を出力します.
	 */
    private void debugPrint(Trace.Printer debug, String caption, String value) {
        // A null printer makes this a no-op.
        if (debug != null) {
            debug.println(caption, value);
        }
    }

	/**
	 * ログに出力する名前を戻します.
	 */
    protected String getName() {
        // The trailing space is part of the name passed to writeIoW.
        return "ASFTODC ";
    }

	/**
	 * 定義ファイルを解析するハンドラです.
	 * <p>新しい機能を持った定義ファイルに対応したい場合は
	 * このクラスを拡張し、getHandlerをオーバライドしてそのインスタンスを戻します。
	 */
    protected class AsfToDCHandler extends DefaultHandler {

        /**
         * Each of these is non-null only between the start and end tags of its element, which is
         * how the handler detects wrong nesting and attaches targets to their parent.
         */
        protected TypeBase curType;
        protected DCHeaderInfo curHeader;
        protected DCItemInfo curItem;

		/**
		 * ドキュメント開始時に呼ばれます.
		 */
        public void startDocument() {
			// 変数をクリアします.
            headerInfos = null ;
            // Clearing these allows the same instance to parse again; otherwise the duplicate
            // checks in startElement would reject the second document.
            itemInfos = null ;
            curType = null ;
            curHeader = null ;
            curItem = null ;
        }

		/**
		 * 要素開始時に呼ばれます.
		 *
		 * @param uri    名前空間
		 * @param localName 要素名
		 * @param qName  修飾名
		 * @param attrs  属性
		 * @throws SAXException XMLの書式に不備があった
		 */
        public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
            // Matching uses localName, which is filled because the namespaces feature is enabled
            // in the constructor.
            if ( localName.equals("headers") ) {
				// ヘッダー要素が見つかったのでヘッダーオブジェクトを作成
                if (headerInfos != null) throw new SAXException("headers シーケンスエラー");
                // A second headers element is rejected; the catch clause only rethrows, so the
                // SAXException leaves unchanged.
                try {
                    headerInfos = createDCHeaderInfos( attrs ) ;
                    if (headerInfos == null) throw new SAXException("DCHeaderInfos 作成エラー(null)") ;
                }catch (SAXException ex) { throw ex ; }
            }
            else if ( localName.equals("header") ) {
				// ヘッダーヘッダー要素が見つかったのでヘッダーオブジェクトを作成
                if (curHeader != null) throw new SAXException("header シーケンスエラー");
                // A header may not open while another header is still open.
                try {
                    curHeader = createDCHeaderInfo( attrs ) ;
                    if (curHeader == null) throw new SAXException("DCHeaderInfo 作成エラー(null)") ;
                }catch (SAXException ex) { throw ex ; }
            }
            else if ( localName.equals("items") ) {
				// アイテム要素が見つかったのでアイテムオブジェクトを作成
                if (itemInfos != null) throw new SAXException("items シーケンスエラー");
                // Only one items element is accepted per document.
                try {
                    itemInfos = createDCItemInfos( attrs ) ;
                    if (itemInfos == null) throw new SAXException("DCItemInfos 作成エラー(null)") ;
                }catch (SAXException ex) { throw ex ; }
            }
            else if ( localName.equals("item") ) {
				// アイテムアイテム要素が見つかったのでアイテムオブジェクトを作成
                if (curItem != null) throw new SAXException("item シーケンスエラー");
                // A null result from an overridden factory is turned into a parse error instead of
                // being stored.
                try {
                    curItem = createDCItemInfo( attrs ) ;
                    if (curItem == null) throw new SAXException("DCItemInfo 作成エラー(null)") ;
                }catch (SAXException ex) { throw ex ; }
            }
            else if ( localName.equals("target") ) {
				// ターゲット要素が見つかったのでターゲットオブジェクトを作成
                if (curType != null) throw new SAXException("target シーケンスエラー");
                // A target may not open while another target is open; its parent is checked when
                // it ends.
                try {
                    curType = createTypeBase(attrs);
                    if (curType == null) throw new SAXException("TypeBase 作成エラー(null)") ;
                } catch (SAXException ex) { throw ex ; }
            }
        }

		/**
		 * 要素終了時に呼ばれます.
		 *
		 * @param uri       名前空間
		 * @param localName 要素名
		 * @param qName     修飾名
		 * @throws SAXException XMLの書式に不備があった
		 */
        public void endElement(String uri, String localName,String qName) throws SAXException {
            // Finished headers and items are appended in document order, which is the order
            // setValues later walks; headers and items end tags need no action.
            if ( localName.equals("header") ) {
				// ヘッダー要素終了.
				if (curHeader == null) throw new SAXException("header 終了シーケンスエラー");
                headerInfos.addDCHeaderInfo( curHeader );
                curHeader = null ;
            }
            else if ( localName.equals("item") ) {
				//アイテムアイテム要素終了.
				if (curItem == null) throw new SAXException("item 終了シーケンスエラー");
                itemInfos.addDCItemInfo( curItem );
                curItem = null ;
            }
            else if ( localName.equals("target") ) {
				// ターゲット要素終了.
				if (curType == null) throw new SAXException("target 終了シーケンスエラー");
				// A target attaches to the open header if there is one, otherwise to the open
				// item; with neither open the parse fails.
				if (curHeader != null) {
					curHeader.addType(curType);
				} else if (curItem != null) {
					curItem.addType(curType);
				} else
					throw new SAXException("target 終了シーケンスエラー2");
                    // This runs only when the target was attached, because the else branch throws
                    // first.
                    curType = null;
            }
        }

		/**
		 * エラー発生時に呼ばれます.
		 *
		 * @param ex SAXParseException
		 * @throws SAXException SAX関連の例外
		 */
        public void error( SAXParseException ex) throws SAXException {
            // Every recoverable parser error, including schema violations, is made fatal by
            // throwing a SAXException that carries the parser's line and column followed by its
            // message.
            StringBuffer sb = new StringBuffer(200);
            sb.append( "[error " );
            sb.append( Integer.toString(ex.getLineNumber()) );
            sb.append( ":" );
            sb.append( Integer.toString(ex.getColumnNumber()) );
            sb.append( "] " );
            sb.append( ex.getMessage() );
            throw new SAXException( sb.toString() );
        }

    }

	/**
	 * DC情報の基本的な情報を保持する抽象クラスです.
	 */
    protected abstract class DCInfoBase {

        /**
         * Identifies the header accessor for headers, or the DC item for items.
         */
        String id ;    //ヘッダーか、アイテムかを識別するID
        /**
         * TypeBase objects in the order their target elements appeared.
         */
        LinkedList types ;    //要素のリスト

		/**
		 * コンストラクタ.
		 */
        protected DCInfoBase( String id ) {
            this.id = id ;
            types = new LinkedList();
        }

		/**
		 * TypeBaseオブジェクトを加えます.
		 * @param type TypeBaseオブジェクト
		 */
        public void addType(TypeBase type) {
            types.add( type );
        }

		/**
		 * IDを戻します.
		 * @return ID
		 */
        public String getID() { return id ; }

		/**
		 * ASFデータから属性値の設定.
		 * @param env 環境情報
		 * @param da  DCのアクセサ
		 * @param data 属性値
		 */
        public void setValues(AppContext env, DataAccessor da, String data) {
            // Each type reads its own offset and length from the full data string, so fields may
            // overlap and their order does not affect which characters they read.
            Iterator it = types.listIterator();
            while(it.hasNext()) {
                TypeBase tb = (TypeBase) it.next() ;
				// ASFデータをDCに値を設定します.
                tb.setValue(env, da, tb.getValue(data));
            }
        }

    }//end of DCInfoBase class.

	/**
	 * DCItemのヘッダー情報のクラスです.
	 */
    protected class DCHeaderInfo extends DCInfoBase {

		/**
		 * コンストラクタ.
		 */
        protected DCHeaderInfo(String id) {
            super(id);
        }

    }//end of DCHeaderInfo class.

	/**
	 * DCItemのヘッダー情報のリストのクラスです.
	 */
    protected class DCHeaderInfos {

        /**
         * DCHeaderInfo objects in document order.
         */
        LinkedList headers ;    // ヘッダー情報のリスト
        /**
         * The header length is also where setDCGenTxData starts the item data.
         */
        int length ;            // ヘッダーのデータ長

		/**
		 * コンストラクタ.
		 * @param length データ長
		 */
        protected DCHeaderInfos(int length) {
            this.length = length ;
            headers = new LinkedList();
        }

		/**
		 * データ長を戻します.
		 * @return データ長
		 */
        public int getLength() { return length; }

		/**
		 * ヘッダー情報を加えます.
		 * @param header ヘッダー情報.
		 */
        public void addDCHeaderInfo(DCHeaderInfo header) {
            assert headers != null;
            headers.add( header );
        }

		/**
		 * ASFヘッダーを戻します.
		 * @return ヘッダー
		 */
        public String getAsfHeader( String asfData ) throws TxException {
            assert asfData != null ;
            // With a length of 20 and data of 15 characters this throws TxException reporting 15.
            if (asfData.length() < length) {
                throw new TxException( "ASF ヘッダーデータ長エラー[" + asfData.length() + "]");
            }
            return asfData.substring(0, length) ;
        }

		/**
		 * ASFヘッダーからヘッダーの各要素の値を分解してDCに設定します.
		 * @param env 環境情報
		 * @param dc DC
		 * @param asfHeader ASFヘッダー
		 * @throws TxException データ属性長エラー
		 */
        public void setValues(AppContext env, DCTransaction dc, String asfHeader) throws TxException {
            // The asserts restate what getAsfHeader guarantees: the header string is at least
            // length characters.
            assert headers != null && asfHeader != null && asfHeader.length() >= length;

			// デバッグクラスをセットします.
            Trace.Printer debug = debugInitialize(env, "DCHeaderInfos.setValues");

			// 各ヘッダー要素ごとに値をDCに設定します.
            Iterator it = headers.listIterator();
            while(it.hasNext()) {
                DCHeaderInfo dch = (DCHeaderInfo) it.next();
                assert dch != null;
                if (env.isDebugging())
                    debugPrint(debug, "ヘッダーに値を設定します" , dch.getID());
                // A header whose id has no accessor in the DC transaction is skipped without
                // error.
                DataAccessor da = dc.getHeaderAccessor(dch.getID());
                if (da != null)
                    dch.setValues( env, da, asfHeader );
            }
            debug.methodExit();
        }

    }//end of DCHeaderInfos class.

	/**
	 * DCItemのアイテム情報のクラスです.
	 */
    protected class DCItemInfo extends DCInfoBase {

        /**
         * Compared as a decimal number with the first two characters of an ASF item record.
         */
        int inIC ;        // アイテムコード
        int newIC ;        // ConnectDC変換後のコード
        /**
         * The number of characters one record of this kind occupies, removed from the item string
         * after it is processed.
         */
        int length ;    // アイテム長
        /**
         * コンストラクタ.
         */
        protected DCItemInfo(String id, int inIC, int newInIC, int length ) {
            super(id);
            this.inIC = inIC ;
            this.newIC = newInIC;
            this.length = length ;
        }
        /**
         * アイテムコードがこの設定と一致するかを戻します.
         * @param asfItems ASFアイテム
         * @return true:一致する, false:一致しない
         */
        public boolean isMatchItem(String asfItems) {
            // The first two characters are read as a decimal number, so "05..." matches an inIC of
            // 5; non-digits make parseInt throw NumberFormatException.
            assert asfItems != null && asfItems.length() >= 6 ;
            return inIC == Integer.parseInt(asfItems.substring(0,2));
        }

        /**
         * ASFアイテムのこの設定に対応するアイテムを戻します.
         * @param asfItems ASFアイテム
         * @return アイテム
         * @throws TxException ASFアイテムの長さが足りない場合例外をスローする
         */
        public String getAsfItem(String asfItems) throws TxException {
            assert asfItems != null ;
            if (asfItems.length() < length)
                throw new TxException( "ASFアイテムデータ長エラー[" + asfItems.length() + "]") ;
            // Returns exactly one record; shorter data throws TxException instead of taking a
            // partial record.
            return asfItems.substring(0,length);
        }

        /**
         * 修飾子を戻します.
         * @param asfItem ASFアイテム
         * @return 修飾子
         */
        public int getModifier(String asfItem) {
            assert asfItem != null && asfItem.length() >= 6;
            // Characters 4 and 5 are read as hexadecimal, so "0A" gives 10.
            return Integer.parseInt(asfItem.substring(4,6),16);
        }

        /**
         * アイテムコードを戻します.
         * @return アイテムコード
         */
        public int getInItemCode() { return inIC; }

        /**
         * 新しいアイテムコードを戻します.
         * @return アイテムコード
         */
        public int getNewItemCode(){ return newIC; }

        /**
         * データ長を戻します.
         * @return データ長
         */
        public int getLength() { return length ; }

    }//end of DCItemInfo class.

	/**
	 * DCItemのアイテム情報のリストのクラスです.
	 */
    protected class DCItemInfos {
        /**
         * DCItemInfo objects in document order; the first one whose code matches a record is used.
         */
        LinkedList items ;
        protected DCItemInfos() {
            items = new LinkedList();
        }

		/**
		 * アイテム情報を加えます.
		 * @param item アイテム情報.
		 */
        public void addDCItemInfo(DCItemInfo item) {
            assert items != null;
            items.add( item );
        }

		/**
		 * ASFアイテムリストからこの設定と一致するアイテムを見つけ
		 * 各要素の値を分解してDCに設定します.
		 * @param env 環境情報
		 * @param dc DC
		 * @param asfItems ASFアイテム
		 * @throws TxException  一致するアイテムが見つからなかった場合例外をスローする
		 */
        public void setValues(AppContext env, DCTransaction dc, String asfItems) throws TxException {
            assert items != null && asfItems != null ;
            
			// デバッグクラスをセットします.
            Trace.Printer debug = debugInitialize(env, "DCItemInfos.setValues");

			// DCItemInfoのアイテム情報のリストからASFアイテムとマッチするものを探し
			// 属性と値を設定したアイテムをDCアイテムリストに追加します。
            while ( asfItems.length() > 0 ) {
                // The outer loop consumes the item string from the front, one record per pass, and
                // ends when it is empty.
                boolean isMatch = false ;
                Iterator it = items.listIterator();
                while(it.hasNext()) {
                    DCItemInfo dci = (DCItemInfo)it.next();
                    assert dci != null ;
					// アイテムコードが一致しなければ次の設定へ.
					if (! dci.isMatchItem(asfItems) )
						continue ;

                    // Only the first matching definition is applied to a record, since the scan
                    // breaks after it; each pass restarts from the first definition.
                    isMatch = true ;
					// DCItemInfoに従ってASFアイテムを分解してDCのアイテムデータにセットします。
                    String asfItem = dci.getAsfItem(asfItems);
                    // The new DC item gets the converted code, this definition's id and the
                    // modifier read from the record's own characters.
                    DCTransactionBase.ItemData item = dc.newAccessoredItem(dci.getNewItemCode(), dci.getID(), dci.getModifier(asfItem));
                    DataAccessor da = item.getAccessor() ;
                    if (env.isDebugging())
                        debugPrint(debug, "ASFアイテムデータ" , asfItem);
                    // Without an accessor the item is not added to the DC, but its characters are
                    // still removed below so the loop advances.
                    if (da != null) {
                        if (env.isDebugging())
                            debugPrint(debug, "アイテムに値を設定します" , dci.getID());
						// アイテムに値を設定します.
                        dci.setValues( env, da, asfItem );
                        dc.addItem(item);
                    }
                    else if (env.isDebugging())
                            debugPrint(debug, "アイテムアクセサが見つからないので", "設定しません");
					// ASFアイテムデータリストから現在のアイテムを削除.
                    asfItems = asfItems.substring(dci.getLength());
                    break;
                }
                // A record that matches no definition stops the conversion, for example a code of
                // 07 when only 01 and 02 are defined.
                if (! isMatch) throw new TxException("マッチするアイテムが見つかりません");
            }

            debug.methodExit();
        }

    }//end of DCItemInfos class.

	/**
	 * 項目の型の基本クラスです.
	 */
    protected abstract class TypeBase {

        /**
         * Zero-based start position of the field within its record.
         */
        int offset ;    // オフセット
        int length ;    // 要素長

        /**
         * Key under which the value is stored through the DataAccessor.
         */
        String name ;

		/**
		 * コンストラクタ.
		 */
        protected TypeBase(String name, int offset, int length) {
            this.name    = name ;
            this.offset = offset ;
            this.length    = length ;
        }

		/**
		 * オフセットを戻します.
		 * @return オフセット
		 */
        public int getOffset() { return offset; }

		/**
		 * 長さを戻します.
		 * @return 長さ
		 */
        public int getLength() { return length ; }

		/**
		 * 名前を戻します.
		 * @return 名前
		 */
        public String getName() { return name; }

		/**
		 * オフセットの位置から実際のデータを取り出して戻します.
		 * <p>オーバーライドすれば特殊なタイプが実現出来る。
		 * @param data ASCIIデータ
		 * @return 値の文字列
		 */
        public String getValue(String data) {
            // With offset 4 and length 3, "ABCDEFGH" yields "EFG"; data shorter than offset plus
            // length makes substring throw StringIndexOutOfBoundsException.
            return data.substring( this.offset, this.offset + this.length );
        }

		/**
		 * ＡＳＦデータからＤＣに変換する各項目の値をアイテムの属性として設定する
		 * @param env 環境
		 * @param da アクセサ
		 * @param value 値
		 */
        public void setValue(AppContext env, DataAccessor da, String value) {
            Trace.Printer debug = debugInitialize(env, "TypeBase.setValue");
            if (env.isDebugging())
                debugPrint(debug, name, value );
            // Every type stores its converted value as a string under its name.
            da.setString(name,value);
            debug.methodExit();
        }

    }//end of TypeBase class.

	/**
	 * 文字列タイプのクラスです.
	 */
    protected class StringType extends TypeBase {
		/**
		 * コンストラクタ.
		 */
        protected StringType(String name, int offset, int length) {
            super( name, offset, length );
        }
    }//end of StringType class.

	/**
	 * パックタイプのクラスです.
	 */
    protected class PackType extends TypeBase {
		/**
		 * コンストラクタ.
		 */
        protected PackType(String name, int offset, int length) {
            super( name, offset, length );
        }
        /**
         * Leading "00" pairs are removed before the remaining characters go to Nibble.toBytes, for
         * example "0000123456" becomes "123456" first.
         */
        public String getValue(String data) {
            String value = super.getValue(data);
            assert value != null;
            // A value of a single character is returned unchanged; if every pair is "00", as in
            // "0000", nothing is removed and the whole value is converted.
            if (value.length() > 1) {
                for(int i = 0;i + 1 < value.length();i += 2)
                    if (!value.substring(i,i+2).equals("00")) {
                        value = value.substring(i) ;
                        break ;
                    }
                if (value.length() > 1)
                    value = new String(Nibble.toBytes(value));
            }
            return value;
        }
    }//end of PackType class.

	/**
	 * Pタイプのクラスです.
	 */
    protected class PType extends TypeBase {
		/*小数点以下の桁数
		 */
	    int numOfDecs ;

		/**
		 * コンストラクタ.
		 */
        protected PType( String name ,int offset, int length, int numOfDecs) {
            super( name, offset, length ); 
            this.numOfDecs = numOfDecs ;
        }

		/**
		 * 小数点以下の桁数の定義を戻します.
		 * @return 小数点以下の桁数の定義
		 */
        public int getNumberOfDecimals() {
            return this.numOfDecs ;
        }

		/**
		 * 小数点以下の桁数分ポイントを追加します.
		 * @param value ポイントと桁数を合わせたい数値
		 */
        protected String addNumberOfDecimals(String value) {
            assert value != null;
            int len = value.length() ;
            // With numOfDecs 2, "12345" becomes "123.45"; a value no longer than numOfDecs, such
            // as "5", gets no point, and numOfDecs 0 never adds one.
            if (numOfDecs != 0 && len > numOfDecs ) {
                StringBuffer sb = new StringBuffer(value) ;
                sb.insert( (len - numOfDecs) , "." );
                value = sb.toString() ;
            }
            return value;
        }

		/**
		 * Pタイプのデータを数値に変換します.
		 * @param data P形式データ
		 * @return 変換された値
		 */
        public String getValue(String data) {
            String value = super.getValue(data) ;
            assert value != null;
            int len = value.length();
            if( len > 0 ) {
                // The last character is the sign: "12345C" with numOfDecs 2 gives "123.45",
                // "12345D" gives "-123.45", and any other last character returns the slice
                // unchanged with no decimal point.
                char last = value.charAt(len -1) ;
                if( last == 'C' || last == 'c' )        // 正の数
                    value = addNumberOfDecimals( value.substring( 0 , len -1 ) );
                else if( last == 'D' || last == 'd' )    // 負の数
                    value = "-" + addNumberOfDecimals( value.substring( 0 , len -1 ) );
            }
            return value ;
        }

    }//end of PType class.

	/**
	 * 日付時刻タイプのクラスです.
	 */
    protected class DateType extends TypeBase {
		/**
		 * コンストラクタ.
		 */
        protected DateType(String name, int offset, int length) {
            super( name, offset, length ); 
        }

		/**
		 * 日付のデータを８桁にする
		 * @param data 日付時刻データ
		 * @return 日付時刻
		 */
        public String getValue(String data) {

            String value = super.getValue( data );
            assert value != null;
			// 月日の分の８桁のデータを作る
            int len = value.length();
            // Values shorter than 8 are left-padded with zeros, so "250101" becomes "00250101" and
            // "1231" becomes "00001231"; longer values are unchanged.
            if(len < 8) {
                if (len == 6) value = "00" + value;
                else {
                    while(len != 8) {
                        len ++ ;
                        value = "0" + value ;
                    }
                }
            }
            return value ;
			
        }

    }//end of DateType class.

}
