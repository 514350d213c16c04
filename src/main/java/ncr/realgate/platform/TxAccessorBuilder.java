/*
 * Builds a set of transaction accessors from an XML configuration by acting as a SAX filter over a
 * validating Xerces reader whose content and error handler is this object. The setup overloads
 * turn a config key into a file, the file into bytes and the bytes into a parse. During the parse,
 * startDocument resets state, a transaction element records the transaction name, and each
 * top-level accessor element instantiates the class named in its name attribute. Every SAX event
 * inside that element goes to the accessor's own handlers; when it closes, the accessor is stored
 * by id for getAccessor and getAccessorInfo.
 */
package ncr.realgate.platform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import ncr.realgate.util.LoaderUtil;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

public class TxAccessorBuilder extends XMLFilterImpl {
	
	final static int BUFF_SIZE = 5000;
	private TransactionInfo tranInfo;
	/**
	 * Accessors keyed by id in document order; null until the first parse starts, and replaced by
	 * a new map at each startDocument.
	 */
	private LinkedHashMap accessors;
	/**
	 * Chunk buffer for reading the configuration stream; it is an instance field reused by every
	 * setup(AppContext, InputStream) call on this builder.
	 */
	byte[] ipBuff = new byte[BUFF_SIZE];
	/**
	 * The accessor whose element is currently open; non-null while events are being routed to its
	 * handlers.
	 */
	AccessorInfo curAccessor;
	/**
	 * Depth of open elements inside the current accessor, counting the accessor element itself;
	 * for example <accessor><a/></accessor> goes 1, 2, 1, 0, and reaching 0 ends the accessor.
	 */
	int accessorNest = 0;
	
	public TxAccessorBuilder() {
		super();
		tranInfo = null;
		accessors = null;
		// Namespace processing is on because startElement matches on localName; DTD and schema
		// validation report violations through error(), and external general and parameter
		// entities are not loaded.
		try {
			// Parserの指定
			XMLReader xr = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			// ネームスペースの指定
			xr.setFeature("http://xml.org/sax/features/namespaces", true);
			// バリデーションの指定
			//例外が発生した時にエラーハンドラが起動されるようになる。
			// スキーマへの適合チェックを指定
			xr.setFeature("http://xml.org/sax/features/validation",true);
			xr.setFeature("http://apache.org/xml/features/validation/schema",true); 
			// 外部エンティティの読み込みを無効化
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// コンテントハンドラ
			xr.setContentHandler(this);
			// エラーハンドラ
			xr.setErrorHandler(this);
			// 親設定
			setParent(xr);
		} catch (SAXNotRecognizedException ex) {
		    // Any reader setup failure is logged to standard output and rethrown as
		    // IllegalStateException with the original exception as its cause.
		    System.out.println("TxAccessorBuilder(SAXNotRecognizedException):"+ ex.getMessage());
		    IllegalStateException nex = new IllegalStateException(ex.getMessage());
		    nex.initCause(ex);
		    throw nex;
		} catch (SAXNotSupportedException ex) {
		    System.out.println("TxAccessorBuilder(SAXNotSupportedException):"+ ex.getMessage());
		    IllegalStateException nex = new IllegalStateException(ex.getMessage());
		    nex.initCause(ex);
		    throw nex;
		} catch (Exception ex) {
			System.out.println("TxAccessorBuilder:"+ ex.toString());
			IllegalStateException nex = new IllegalStateException(ex.toString());
			nex.initCause(ex);
			throw nex;
		}
	}

	public String getTransactionName() {
		// Requires a parsed document that contained a transaction element; otherwise tranInfo is
		// null and the call fails (AssertionError with assertions on, NullPointerException
		// without).
		assert tranInfo != null;
		return getTransactionInfo().getName();
	}

	public TxAccessorBase getAccessor(String id) {
		AccessorInfo accessInfo = getAccessorInfo(id);
		return accessInfo != null ? accessInfo.getAccessor() : null;
	}

	public AccessorInfo getAccessorInfo(String id)
	{
		// The map is only created by startDocument, so this needs a prior setup call; an unknown
		// id yields null.
		return (AccessorInfo) accessors.get(id);
	}
	
	TransactionInfo createTransactionInfo(Attributes atts) {
		TransactionInfo ti = new TransactionInfo(atts.getValue("name"));
		return ti;
	}

	AccessorInfo createAccessorInfo(Attributes atts) {
		AccessorInfo ai = new AccessorInfo(atts.getValue("id"), atts.getValue("name"));
		return ai;
	}
	
	TransactionInfo getTransactionInfo() {
		return tranInfo;
	}

	void setTransactionInfo(TransactionInfo ti) {
		tranInfo = ti;
	}
	
	void addAccessor(AccessorInfo accInfo) {
		// A repeated id replaces the earlier AccessorInfo but keeps the position of the first
		// insertion, as LinkedHashMap does.
		accessors.put(accInfo.getID(), accInfo);
	}

	/**
	 * setup アクセッサビルダーの初期化
	 * @param env
	 */
	public void setup(AppContext env, String confName) throws IllegalArgumentException {
		// The application context maps confName to the path of the XML file.
		String propName = (String) env.lookup(confName);
		if (propName == null) {
			throw new IllegalArgumentException(confName + " not define");
		}
		FileInputStream sm;
		try {
			sm = new FileInputStream(propName);
		} catch (IOException ex) {
			IllegalArgumentException nex = new IllegalArgumentException(ex.getMessage());
			nex.initCause(ex);
			throw nex;
		}
		// The file is closed even when parsing throws; a failure while closing is ignored so it
		// cannot replace the parse outcome.
		try {
			setup(env, sm);
		} finally {
			try {
				sm.close();
			} catch (IOException ex) {
			}
		}
	}

	public void setup(AppContext env,InputStream sm) {
		try {
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			int len = 0;
			// Reads the whole stream into memory in BUFF_SIZE chunks until read returns -1, so the
			// parser gets a complete byte array.
			while((len = sm.read(ipBuff)) > 0) {
				ba.write(ipBuff, 0, len);
			}
			setup(env,ba.toByteArray());
		} catch (IOException ex) {
			IllegalArgumentException nex = new IllegalArgumentException(ex.getMessage());
			nex.initCause(ex);
			throw nex;
		}
	}
	
	public void setup(AppContext env,byte[] xml) {
		try {
			// parse runs through the parent reader and calls back into startDocument, startElement
			// and the handlers below; SAX and IO failures, including the formatted errors from
			// error(), surface as IllegalArgumentException.
			parse(new InputSource(new ByteArrayInputStream(xml)));
		} catch (IOException ex) {
			IllegalArgumentException nex = new IllegalArgumentException(ex.getMessage());
			nex.initCause(ex);
			throw nex;
		} catch (SAXException ex) {
			IllegalArgumentException nex = new IllegalArgumentException(ex.getMessage());
			nex.initCause(ex);
			throw nex;
		}
	}

	/**
	 * アクセッサ情報を保持するクラス
	 */
	public class AccessorInfo {

		private String id;
		private String name;
		private TxAccessorBase accessor;

		/**
		 * コンストラクタ -
		 */
		protected AccessorInfo() {
			super();
			id = null;
			name = null;
			accessor = null;
		}

		/**
		 * コンストラクタ -
		 * @param id
		 * @param name
		 */
		protected AccessorInfo(String id, String name) {
			super();
			this.id = id;
			this.name = name;
		}

		/**
		 * @return
		 * idフィールドの値を取得します
		 */
		public String getID() {
			return id;
		}

		/**
		 * @param id idフィールドに設定する値
		 */
		public void setID(String id) {
			this.id = id;
		}

		/**
		 * @return
		 * nameフィールドの値を取得します
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param name nameフィールドに設定する値
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @return
		 * accessorフィールドの値を取得します
		 */
		public TxAccessorBase getAccessor() {
			return accessor;
		}

		/**
		 * nameのクラスからアクセッサを生成し、idを設定します
		 * @return 生成したアクセッサ
		 */
		public TxAccessorBase createAccessor() throws IllegalArgumentException {
			try {
				// The name attribute is a class name; it is loaded through LoaderUtil,
				// instantiated with its no-argument constructor and then given this info's id.
				// Both reflection failures become IllegalArgumentException with the same message
				// prefix.
				accessor = (TxAccessorBase) LoaderUtil.loadClass(this.name).newInstance();
			} catch (IllegalAccessException ex) {
				throw new IllegalArgumentException("InstantiationException : " + ex.getMessage());
			} catch (InstantiationException ex) {
				throw new IllegalArgumentException("InstantiationException : " + ex.getMessage());
			}
			accessor.setID(this.id);
			return accessor;
		}
	}

	/**
	 * トランザクション情報を保持するクラス
	 */
	public class TransactionInfo {

		String name;

		/**
		 * コンストラクタ -
		 */
		protected TransactionInfo() {
			super();
			name = null;
		}

		/**
		 * コンストラクタ -
		 * @param name
		 */
		protected TransactionInfo(String name) {
			super();
			setName(name);
		}

		/**
		 * @return
		 * nameフィールドの値を取得します
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param name nameフィールドに設定する値
		 */
		public void setName(String name) {
			this.name = name;
		}
	}

	/* (非 Javadoc)
	 * @see org.xml.sax.ContentHandler#startDocument()
	 */
	public void startDocument() throws SAXException {
		// A fresh map and cleared state let one builder parse several documents; accessors from an
		// earlier parse are no longer reachable through this builder.
		accessors = new LinkedHashMap();
		tranInfo = null;
		curAccessor = null;
		accessorNest = 0;
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			// Only one transaction element is accepted per document; a second one throws, which
			// setup reports as IllegalArgumentException.
			if (localName.equals("transaction")) {
				if (tranInfo != null) {
					throw new SAXException("transaction シーケンスエラー");
				}
				try {
					tranInfo = createTransactionInfo(atts);
					if (tranInfo == null) {
						throw new SAXException("TransactionInfo 作成エラー(null)");
					}
				} catch (SAXException ex) {
					throw ex;
				}
			} else {
				// An accessor element at depth 0 starts a new accessor; one nested inside an open
				// accessor falls through and is forwarded like any other element.
				if (localName.equals("accessor")&& accessorNest == 0) {
					if (curAccessor != null) {
						throw new SAXException("accessor シーケンスエラー");
					}
					try {
						curAccessor = createAccessorInfo(atts);
						if (curAccessor == null) {
							throw new SAXException("AccessorInfo 作成エラー(null)");
						}
						TxAccessorBase acc = curAccessor.createAccessor();
						// XMLFilterImpl forwards events to its own content and error handlers.
						// Swapping them here makes getContentHandler() return the accessor's
						// handler until endElement restores this object, and the accessor element
						// itself is passed on first.
						super.setContentHandler(acc.getContentHandler());
						super.setErrorHandler(acc.getErrorHandler());
						super.startElement(uri, localName, qName, atts);
						// accessor要素自身もネストに数える
						accessorNest++;
						return;
					} catch (SAXException ex) {
						throw ex;
					}
				}
			}
			// Elements outside any accessor, including transaction, are not forwarded.
			if(curAccessor == null) return;
			getContentHandler().startElement(uri, localName, qName, atts);
			accessorNest++;
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Forwarding before the decrement lets the accessor's handler see its own closing accessor
		// tag; closing tags outside accessors are ignored.
		if(curAccessor != null) {
			getContentHandler().endElement(uri, localName, qName);
			accessorNest--;
		}
		if(curAccessor != null)
		{
			// Depth 0 means the accessor element itself just closed, so the finished accessor is
			// stored and routing returns to this object.
			if(accessorNest == 0) {
				addAccessor(curAccessor);
				super.setContentHandler(this);
				super.setErrorHandler(this);
				curAccessor = null;
			}
			return;
		}
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text and the other content events below reach the accessor's handler only while an
		// accessor is open and are dropped otherwise.
		if(curAccessor == null) return;
		getContentHandler().characters(ch, start, length);
	}

	/**
	 * The empty body means the end of the document is not passed on to any handler.
	 */
	public void endDocument() throws SAXException {
	}
	public void endPrefixMapping(String prefix) throws SAXException {
		if(curAccessor == null) return;
		getContentHandler().endPrefixMapping(prefix);
	}
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		if(curAccessor == null) return;
		getContentHandler().ignorableWhitespace(ch, start, length);
	}
	public void processingInstruction(String target, String data) throws SAXException {
		if(curAccessor == null) return;
		getContentHandler().processingInstruction(target, data);
	}
	public void setDocumentLocator(Locator locator) {
		if(curAccessor == null) return;
		getContentHandler().setDocumentLocator(locator);
	}
	public void skippedEntity(String name) throws SAXException {
		if(curAccessor == null) return;
		getContentHandler().skippedEntity(name);
	}
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		if(curAccessor == null) return;
		getContentHandler().startPrefixMapping(prefix, uri);
	}

	public void error(SAXParseException e) throws SAXException {
		// Inside an accessor, recoverable errors such as validation failures go to the accessor's
		// error handler, which decides whether the parse stops.
		if(curAccessor != null) {
			getErrorHandler().error(e);
			return;
		}
		StringBuffer sb = new StringBuffer(200);
		sb.append("[error ");
		sb.append(Integer.toString(e.getLineNumber()));
		sb.append(":");
		sb.append(Integer.toString(e.getColumnNumber()));
		sb.append("] ");
		sb.append(e.getMessage());
		throw new SAXException(sb.toString());
	}

	public void fatalError(SAXParseException e) throws SAXException {
		// Outside accessors, fatal errors and warnings are not handled here; inside one, they go
		// to the accessor's error handler.
		if(curAccessor == null) return;
		getErrorHandler().fatalError(e);
	}

	public void warning(SAXParseException e) throws SAXException {
		if(curAccessor == null)  return;
		getErrorHandler().warning(e);
	}

}
