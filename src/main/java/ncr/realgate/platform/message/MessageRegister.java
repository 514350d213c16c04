/*
 * Loads message-sending rules from an XML file into a list of MessageInfo objects. For each
 * transaction, it forwards the transaction text as an XML document to the destination of the first
 * rule that matches. initialize reads the file named by the MessageSendConf entry, setStream
 * buffers it, and setBytes runs a validating SAX parse. During that parse the inner handler builds
 * MessageInfo, TxType, GQ and Destination objects through the protected create methods and adds
 * each finished rule to msgInfos. execute then scans that list in file order, so the configuration
 * has to be loaded before execute is called.
 */
package ncr.realgate.platform.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.RetailApplication;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;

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
 * MessageRegister.java
 *
<pre>
　メッセージ送信条件のオブジェクト表現を提供する。

　<class name="MessageRegisterHandler">
　SAXParseするクラスである。
　</class>

</pre>
 */
public class MessageRegister implements RetailApplication
{
	/**
	 * Chunk size of ipBuff; setStream reads larger files in several passes of this size.
	 */
	static final int BUFF_SIZE = 5000;

	/**
	 * Rules in file order. The handler replaces the list at each startDocument, and it is null
	 * while setBytes is parsing.
	 */
	ArrayList msgInfos = null;
	/**
　　設定ファイルの内容
	*/
	private byte[] confData = null;
	/**
	<ul>
	<li>SAXParser のハンドラ
	<li>Subclassでオーバライドされる。
	</ul>
	*/
	MessageRegisterHandler handler = null;
	XMLReader reader = null;

	/**
	 * Prolog that execute puts in front of transaction text that does not already begin with an
	 * XML declaration.
	 */
	private static final byte[] xmlhead = "<?xml version=\"1.0\" encoding=\"shift_jis\"?>\r\n".getBytes();

	/** InputStream input buffer */
	byte[] ipBuff = new byte[BUFF_SIZE];

	/**
	コンストラクター
	*/
	public MessageRegister()
	{
		// getHandler runs inside this constructor, so an overriding subclass sees its own field
		// initializers not yet run.
		msgInfos = new ArrayList();
		handler = getHandler();
		try {
			// Namespace processing gives the handler the localName it compares against. With DTD
			// and schema validation on, every validation problem reaches the handler's error
			// method and stops the parse. Any setup failure becomes IllegalStateException.
			reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			reader.setFeature("http://xml.org/sax/features/namespaces", true);
			reader.setFeature("http://xml.org/sax/features/validation", true);
			reader.setFeature("http://apache.org/xml/features/validation/schema", true);
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		}
		catch (SAXNotRecognizedException e) {
			throw new IllegalStateException("MessageRegister(SAXNotRecognizedException):" + e.getMessage());
		}
		catch (SAXNotSupportedException e) {
			throw new IllegalStateException("MessageRegister(SAXNotSupportedException):" + e.getMessage());
		}
		catch (Exception e) {
			throw new IllegalStateException("MessageRegister:" + e.toString());
		}
	}
	/**
	 * Must run before execute; a missing or unreadable file throws IllegalArgumentException, not
	 * DbException.
	 */
	public void initialize(AppContext env) throws DbException
	{
		setMessageSendConf(env);
	}
	/**
	指定されたTxTypeにより、指定されたDestinationに
	<ul>
	<li>send <code>byte[]</code>
	</ul>
     */
	public boolean execute(AppContext env, TransactionBase tx) throws DbException, TxException
	{
		assert msgInfos != null;
		// Example: a rule with TxType 10 holding GQ 3 and 5 matches type 10 with GQ 5, but not
		// type 10 with GQ 4 or type 11 with GQ 5.
		int txType = tx.getTxType();
		int gq = tx.getGQ();
		for(int i = 0; i < msgInfos.size(); i++)
		{
			MessageInfo msgInfo = (MessageInfo)msgInfos.get(i);
			if(msgInfo.isMatch(txType, gq))
			{
				Message msg = MessageFactory.newInstance(msgInfo.getSendType(), msgInfo.getDestinationID());
				// data
				byte[] data = tx.getText().getBytes(java.nio.charset.Charset.forName("Windows-31J"));
				// xml header の確認
				int len = data.length;
				ByteArrayOutputStream out = null;
				try {
					// Text of more than five bytes starting with "<?xml" is copied as is; anything
					// else gets xmlhead in front.
					if(len > 5
							&& data[0] == '<'
							&& data[1] == '?'
							&& data[2] == 'x'
							&& data[3] == 'm'
							&& data[4] == 'l')
					{
						out = new ByteArrayOutputStream(len);
					}
					else
					{
						// Initial capacity for header plus text; the buffer grows if this is
						// short.
						out = new ByteArrayOutputStream(45 + len);
						out.write(xmlhead);
					}
					out.write(data);
					out.flush();
				}
				catch (IOException e){
					throw new TxException("\u30d0\u30a4\u30c8\u914d\u5217\u306e\u64cd\u4f5c\u306b\u5931\u6557 " + e.getMessage());
				}
				msg.setData(out.toByteArray());
				// Only the first matching rule sends; later matches are never reached, so rule
				// order in the file decides the destination.
				MessageSend.send(env, msg);
				// 送信したら終了する
				break;
			}
		}
		// True whether or not any rule matched.
		return true;
	}

//===============================
	/**
	MessageRegisterHandlerから呼び出されるメソッド
	*/
	protected MessageInfo createMessageInfo(Attributes attrs)
	{
		// attrs is ignored here; an override that returns null makes startElement abort the parse.
		return new MessageInfo();
	}
	/**
	MessageRegisterHandlerから呼び出されるメソッド
	*/
	protected void addMessageInfo(MessageInfo msgInfo)
	{
		assert msgInfos != null;
		msgInfos.add(msgInfo);
	}
	/**
	MessageRegisterHandlerから呼び出されるメソッド
	*/
	protected TxType createTxType(Attributes attrs)
	{
		// code must be a decimal int. A missing or non-numeric value throws NumberFormatException
		// out of parse, which setBytes does not wrap but still rolls back.
		return new TxType(Integer.parseInt(attrs.getValue("code")));
	}
	/**
	MessageRegisterHandlerから呼び出されるメソッド
	*/

	protected GQ createGQ(Attributes attrs)
	{
		return new GQ(Integer.parseInt(attrs.getValue("code")));
	}
	/**
	MessageRegisterHandlerから呼び出されるメソッド
	*/
	protected Destination createDestination(Attributes attrs)
	{
		// The type attribute must be present, because setSendType calls equals on it.
		return new Destination(attrs.getValue("id"), attrs.getValue("type"));
	}
//  ==== setter/getter =====

	/**
	MessageSendConfで指定された設定ファイルを読み込む。
	*/
	public void setMessageSendConf(AppContext env)
	{
		// Without this entry, IllegalArgumentException is thrown before any file is opened.
		String fileName = (String)env.lookup("MessageSendConf");
		if(fileName == null)
		throw new IllegalArgumentException("MessageSendConf\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093");
		FileInputStream stream;
		try {
			stream = new FileInputStream(fileName);
		}
		catch (IOException ex) {
            IllegalArgumentException e = new IllegalArgumentException(ex.getMessage());
			e.initCause(ex);
			throw e;
		}
		// The stream is closed whether setStream returns or throws.
		try {
			setStream(stream);
		}
		finally {
			try {
				stream.close();
			}
			catch (IOException ex) {
				// クローズの失敗は無視する
			}
		}
	}
	public void setStream(InputStream txStream)
	{
		try {
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			int len = 0;
			// Reads the whole stream into memory until read reports end of stream; ipBuff is one
			// buffer per instance, reused by every call.
			while((len = txStream.read(ipBuff)) > 0)
			ba.write(ipBuff, 0, len);
			setBytes(ba.toByteArray());
		}
        catch (IOException ex) {
            IllegalArgumentException e = new IllegalArgumentException(ex.getMessage());
            e.initCause(ex);
            throw e;
        }
	}
	/**
	 @param bytes バイト配列
	 */
	public final void setBytes(byte[] bytes)
	{
		// Saved so the finally block can put it back whenever done stays false, runtime exceptions
		// from the create methods included.
		ArrayList prev = msgInfos;
		boolean done = false;
		try {
			confData = bytes;
			reader.setContentHandler(handler);
			reader.setErrorHandler(handler);
			// If parsing fails part way, the list in place before parsing is restored.
			msgInfos = null;
			reader.parse(new InputSource(new ByteArrayInputStream(confData)));
			done = true;
		}
		catch (IOException ex) {
			IllegalArgumentException e = new IllegalArgumentException(ex.getMessage());
			e.initCause(ex);
			throw e;
		}
		catch (SAXException ex) {
			IllegalArgumentException e = new IllegalArgumentException(ex.getMessage());
			e.initCause(ex);
			throw e;
		}
		finally {
			if(!done) {
				msgInfos = prev;
			}
		}
	}
	/**
	SAXParser のハンドラを生成する。
	*/
	protected MessageRegisterHandler getHandler()
	{
		// Called once from the constructor; the same handler serves every later parse.
		return new MessageRegisterHandler();
	}

	/**
	<class name="MessageRegisterHandler">
	SAXParseするクラスである。
	</class>
	*/
	protected class MessageRegisterHandler extends DefaultHandler
	{
		/**
		 * The element open at each nesting level, or null. A start tag that finds its field
		 * already set is a sequence error.
		 */
		protected MessageInfo curMsg;
		protected TxType curTxType;
		protected GQ curGQ;
		protected Destination curDest;

		public void startDocument()
		{
			// A null or non-empty list is replaced and an empty one is kept. Clearing the fields
			// drops state left by a parse that failed part way.
			if(msgInfos == null || (msgInfos != null && msgInfos.size() != 0))
			{
				msgInfos = new ArrayList();
			}
			this.curMsg = null;
			this.curTxType = null;
			this.curGQ = null;
			this.curDest = null;
		}

		public void startElement(String uri, String localName, String qName, Attributes attrs)
		throws SAXException
		{
			// Start tags only create objects, and unknown names are ignored; linking to the parent
			// happens in endElement.
			if(localName.equals("Message"))
			{
				if(curMsg != null) {
					throw new SAXException("Message \u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
				}
				try {
					this.curMsg = createMessageInfo(attrs);
					if(curMsg == null) {
						throw new SAXException("Message \u4f5c\u6210\u30a8\u30e9\u30fc(null)");
					}
				}
				catch(SAXException ex) {
					throw ex;
				}
			}
			else if(localName.equals("TxType"))
			{
				if(curTxType != null) {
					throw new SAXException("TxType \u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
				}
				try {
					this.curTxType = createTxType(attrs);
					if(curTxType == null) {
						throw new SAXException("TxType \u4f5c\u6210\u30a8\u30e9\u30fc(null)");
					}
				}
				catch(SAXException ex) {
					throw ex;
				}
			}
			else if(localName.equals("GQ"))
			{
				if(curGQ != null) {
					throw new SAXException("GQ \u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
				}
				try {
				this.curGQ = createGQ(attrs);
					if(curGQ == null) {
						throw new SAXException("GQ \u4f5c\u6210\u30a8\u30e9\u30fc(null)");
					}
				}
				catch(SAXException ex) {
					throw ex;
				}
			}
			else if(localName.equals("Dest"))
			{
				if(curDest != null) {
					throw new SAXException("Dest \u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
				}
				try {
					this.curDest = createDestination(attrs);
					if(curDest == null) {
						throw new SAXException("Destination \u4f5c\u6210\u30a8\u30e9\u30fc(null)");
					}
				}
				catch(SAXException ex) {
					throw ex;
				}
			}
		}

		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			// Each end tag attaches the child to its parent: TxType and Dest need an open Message,
			// and GQ needs an open TxType. A Message joins the list only when it closes.
			if(localName.equals("Message"))
			{
				if(curMsg == null) {
					throw new SAXException("Message \u7d42\u4e86\u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
				}
				addMessageInfo(this.curMsg);
				this.curMsg = null;
			}
			else if(localName.equals("TxType"))
			{
				if(this.curMsg == null || this.curTxType == null) {
					throw new SAXException("TxType \u7d42\u4e86\u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
				}
				curMsg.addTxType(this.curTxType);
				this.curTxType = null;

			}
			else if(localName.equals("GQ"))
			{
				if(this.curTxType == null || this.curGQ == null) {
					throw new SAXException("GQ \u7d42\u4e86\u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
				}
				curTxType.addGQ(this.curGQ);
				this.curGQ = null;
			}
			else if(localName.equals("Dest"))
			{
				if(curMsg == null || this.curDest == null) {
					throw new SAXException("Dest \u7d42\u4e86\u30b7\u30fc\u30b1\u30f3\u30b9\u30a8\u30e9\u30fc");
				}
				// A second Dest in the same Message replaces the first.
				curMsg.setDestination(this.curDest);
				this.curDest = null;
			}
		}

		public void error(SAXParseException ex) throws SAXException
		{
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

	protected static class TxType
	{
		/**
		 * Keyed by GQ code; a repeated code keeps the last GQ.
		 */
		HashMap gqMap = new HashMap();
		int code;

		protected TxType(int code)
		{
			setCode(code);
		}
		public int getCode()
		{
			return this.code;
		}
		public void setCode(int code)
		{
			this.code = code;
		}
		public HashMap getGQMap() {
			return gqMap;
		}

		public void addGQ(GQ gq)
		{
			assert gqMap != null;
			gqMap.put(new Integer(gq.getCode()), gq);
		}
		public boolean isMatch(int gq)
		{
			assert gqMap != null;
			// No GQ elements means this TxType matches any GQ.
			if(gqMap.size() == 0) {
				return true;
			}
			else {
				return gqMap.get(new Integer(gq)) != null;
			}
		}
	}

	protected static class GQ
	{
		int code;
		protected GQ(int code)
		{
			setCode(code);
		}
		public int getCode()
		{
			return this.code;
		}
		public void setCode(int code)
		{
			this.code = code;
		}
	}
	protected static class Destination
	{
		String id;
		String sendTypeString;
		int sendType;

		protected Destination(String id, String sendTypeString)
		{
			setID(id);
			setSendType(sendTypeString);
		}
		/**
		<ul>
		<li>xmlの"id"に対応する。
		</ul>
		*/
		public String getID()
		{
			return this.id;
		}
		public void setID(String id)
		{
			this.id = id;
		}
		/**
		<ul>
		<li>xmlの"type"に対応する。
		</ul>
		*/
		public String getSendTypeString()
		{
			return this.sendTypeString;
		}
		/* convert to sendType(int) */
		public void setSendType(String sendTypeString)
		{
			this.sendTypeString = sendTypeString;
			// Any other string leaves sendType unchanged, which is 0 on a new Destination.
			if(sendTypeString.equals("DELAY"))	this.sendType = 2;
			else if(sendTypeString.equals("REAL"))	this.sendType = 1;
			else if(sendTypeString.equals("LOG"))	this.sendType = 0;
		}
		/**
		xmlの"type"に対応する。
		*/
		public int getSendType()
		{
			return this.sendType;
		}
		
		/* convert to sendTypeString(String) */
		public void setSendType(int sendType)
		{
			this.sendType = sendType;
			// Values other than 0, 1 and 2 leave sendTypeString unchanged.
			if(sendType == 2) sendTypeString = "DELAY";
			else if(sendType == 1) sendTypeString = "REAL";
			else if(sendType == 0) sendTypeString = "LOG";
		}
	}
	protected static class MessageInfo
	{
		ArrayList txTypeList = new ArrayList();
		Destination dest;

		/**
		このメッセージの送信元のトランザクションのリスト
		*/
		public ArrayList getTxTypeList()
		{
			return this.txTypeList;
		}

		/**
		このメッセージの送信元のトランザクションのリストを追加
		*/
		public void addTxType(TxType txType)
		{
			assert txTypeList != null;
			txTypeList.add(txType);
		}

		public boolean isMatch(int txType, int gq)
		{
			assert txTypeList != null;
			int size = txTypeList.size();
			// A Message with no TxType elements matches every transaction.
			if (size == 0) {
				return true;
			}
			else {
				for(int i = 0; i < size; i++) {
					TxType txTypeInfo = (TxType)txTypeList.get(i);
					if(txTypeInfo.getCode() == txType
					&& txTypeInfo.isMatch(gq) == true)
					return true;
				}
				return false;
			}
		}

		/**
		宛先を持つオブジェクトを返します。
		<pre>
		現在の実装では1個のMessageに対して1個の宛先を持つ。
		</pre>
		 */
		public Destination getDestination()
		{
			return this.dest;
		}
		public void setDestination(Destination dest)
		{
			this.dest = dest;
		}
		/**
		宛先を持つオブジェクトのID文字列を返します。
		*/
		public String getDestinationID()
		{
			// Both getters need a Dest element; with assertions off, a null dest throws
			// NullPointerException.
			assert dest != null;
			return this.dest.getID();
		}
		/**
		宛先を持つオブジェクトの送信タイプを返します。
		*/
		public int getSendType()
		{
			assert dest != null;
			return this.dest.getSendType();
		}
	}
}
