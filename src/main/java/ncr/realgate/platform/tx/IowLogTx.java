/*
 * Transaction type for IOWLOG XML documents. A SAX parser (IowLogParser) turns each <item> element
 * into an IowLogItem and appends it to a list, passing every other element to the base parser for
 * the header. The list is read through index and array accessors or a visitor walk.
 * reconstructTransaction and getResponseTransaction write XML back out. logItems starts as null
 * and is created by initIowLogItems, which the parser's initNew calls, so the list must be
 * initialised that way before items are added or read.
 */
package ncr.realgate.platform.tx;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;

import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class IowLogTx extends TransactionBaseImpl {

	/**
	 * イベントデータの参照
	 */
	private LinkedList logItems;

	/**
	 * コンストラクタ
	 */
	public IowLogTx() {
		// The reader built by getXMLReader is handed to the base class, so each instance gets its
		// own parser.
		super(getXMLReader());
	}

	/**
	 * パーサの生成
	 */
	protected static XMLReader getXMLReader() {
		try {
			// createXMLReader throws SAXException when the named implementation cannot be loaded;
			// that exception is rethrown below as an unchecked IllegalArgumentException, so the
			// constructor fails without a checked exception.
			XMLReader reader = XMLReaderFactory.createXMLReader
				("org.apache.crimson.parser.XMLReaderImpl");
			// 外部エンティティを読み込まない(未対応のパーサでは無視する)
			try {
				// A parser that does not recognise or support a feature throws a SAXException
				// subclass, which is swallowed so the reader is still returned.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			return reader;
		} catch (SAXException ex) {
			throw new IllegalArgumentException(ex.getMessage());
		}
	}

	/**
	 * 新しい自己を生成
	 */
	public TransactionBase newInstance() {
		return new IowLogTx();
	}

	protected TransactionBaseImpl.BaseParser getInstance() {
		// Because the parser is an inner class, it fills the logItems list of the instance this
		// method is called on.
		return new IowLogParser();
	}

	// -----------------------------------------------------------------
	/**
	 * サブクラス：パーサ
	 */
	protected class IowLogParser extends TransactionBaseImpl.BaseParser {
		// 要素の入れ子を数える変数
		int nest = 0;
		// 最初の要素の出現を知るためのフラグ
		boolean startTx;
		// 作成中のIowLog要素
		IowLogItem curLogItem;
		// 現在の要素名
		String curQName;

		protected IowLogParser() {
			super();
		}

		protected void initNew() {
			super.initNew();
			// Marks the next start tag as the root, which must be IOWLOG.
			startTx = true;
			curLogItem = null;
			curQName = null;
			initIowLogItems();
		}

		protected void cleanUp() {
			super.cleanUp();
		}

		private String trimText(String s) {
			return (s == null) ? null : s.trim();
		}

		// 要素開始イベント
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			++nest;
			if (startTx) {
				if (!qName.equals("IOWLOG"))
					throw new SAXException("開始要素がIOWLOGではない");
				startTx = false;
			}
			// 要素が<item>の場合
			if (qName.equals("item")) {
				// Items cannot nest: a second <item> before the previous one ends throws a
				// sequence error.
				if (curLogItem != null)
					throw new SAXException("item開始要素 シーケンスエラー");
				curLogItem = new IowLogItem();
				// *** curLogItemに属性をset ***
				// <item EventLevel="エラー" ProgID="CHARACTER" EventID="LEVEL1-0-00">
				curLogItem.setErrorLevel(attributes.getValue("EventLevel"));
				curLogItem.setProgramID(attributes.getValue("ProgID"));
				// getValue returns null for a missing attribute, and that null is stored as is.
				curLogItem.setEventID(attributes.getValue("EventID"));
			} else {
				// The name is kept so characters() knows which item field the text belongs to; the
				// element also goes to the base parser for header handling.
				curQName = qName;
				super.startElement(uri, localName, qName, attributes);
			}
		}

		// キャラクタデータ到着イベント
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String s;

			// Text is collected only inside an item after a child tag has started. curQName is not
			// cleared at a child's end tag, so whitespace between children is appended to the last
			// named field; the trim at the item's end removes it. Text under child names other
			// than time, program and message is dropped.
			if (curLogItem != null && curQName != null) {
				s = new String(ch, start, length);

				// SAX may deliver one text node in several calls, so the chunks are joined
				// untrimmed; the whole value is trimmed when the item ends.
				if (curQName.equals("time")) {
					String cs = curLogItem.getLogTimeString();
					if (cs == null || cs.length() == 0)
						curLogItem.setLogTimeString(s);
					else
						curLogItem.setLogTimeString(cs + s);
				} else if (curQName.equals("program")) {
					String cs = curLogItem.getProgramName();
					if (cs == null || cs.length() == 0)
						curLogItem.setProgramName(s);
					else
						curLogItem.setProgramName(cs + s);
				} else if (curQName.equals("message")) {
					String cs = curLogItem.getMessage();
					if (cs == null || cs.length() == 0)
						curLogItem.setMessage(s);
					else
						curLogItem.setMessage(cs + s);
				}
			}
		}

		// 要素終了イベント
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			--nest;
			// 要素が<item>の場合
			if (qName.equals("item")) {
				if (curLogItem == null)
					throw new SAXException("item終了要素 シーケンスエラー");
				// An item is stored only at its end tag; an unclosed one is never added.
				//前後の改行や空白を切り捨てる
				curLogItem.setLogTimeString(trimText(curLogItem.getLogTimeString()));
				curLogItem.setProgramName(trimText(curLogItem.getProgramName()));
				curLogItem.setMessage(trimText(curLogItem.getMessage()));
				addIowLogItem(curLogItem);
				curLogItem = null;
				// Clearing both fields lets the next <item> pass the sequence check and stops text
				// outside items from being stored.
				curQName = null;
			} else {
				super.endElement(uri, localName, qName);
			}
		}
	}

	// --------------------------------------------------------------------

	public static abstract class IowLogItemVisitor {
		protected abstract void visit(IowLogItem logItem);
		/**
		 * By default the walk never stops early.
		 */
		protected boolean isBreak() {
			return false;
		}
		protected abstract Object getResult();
	}

	public static abstract class IowLogItemListVisitor extends IowLogItemVisitor {
		protected LinkedList list = new LinkedList();
		protected Object getResult() {
			// Returns an Object[]; IowLogItemArrayVisitor overrides this to return an IowLogItem[]
			// of the same contents.
			return list.toArray();
		}
	}
	public static abstract class IowLogItemArrayVisitor extends IowLogItemListVisitor {
		protected Object getResult() {
			IowLogItem[] logItem = new IowLogItem[list.size()];
			return list.toArray(logItem);
		}
	}
	/**
	 * Items are visited in insertion order. If isBreak turns true, the item that caused it has
	 * still been visited, and the walk stops after it.
	 */
	public Object visitIowLogItems(IowLogItemVisitor vi) {
		ListIterator li = logItems.listIterator(0);
		while (li.hasNext()) {
			IowLogItem logItem = (IowLogItem) li.next();
			if (!(logItem.accept(vi)))
				break;
		}
		return vi.getResult();

	}
	// ----------------------------------------------------------------------------
	public static class IowLogItem implements Cloneable {

		private String errLevelString;
		/**
		 * Derived from errLevelString by convErrorLevel in setErrorLevel, so the two stay in step
		 * only through that setter.
		 */
		private char errLevel;
		private String progID;
		private String eventID;
		private String logTime;
		private String progName;
		private String message;
		public Object clone() throws CloneNotSupportedException {
			return (IowLogItem)super.clone();
		}

		boolean accept(IowLogItemVisitor vi) {
			vi.visit(this);
			return !vi.isBreak();
		}

		protected IowLogItem(String errLevel,
							 String progID,
							 String eventID,
							 String logTime,
							 String progName,
							 String message) {

			setErrorLevel(errLevel);
			setProgramID(progID);
			setEventID(eventID);
			setLogTimeString(logTime);
			setProgramName(progName);
			setMessage(message);

		}
		protected IowLogItem() {

			this.message = null;
			this.progName = null;
			this.logTime = null;
			this.eventID = null;
			this.progID = null;
			this.errLevelString = null;
			// A space is also the code for "エラー", so a fresh item reads as that level until
			// setErrorLevel is called.
			this.errLevel = ' ';

		}

		/**
		 * Maps "警告" to 'W', "エラー" to ' ', and "アラーム" to '#'; any other text, such as "情報", gives
		 * 'L'.
		 */
		protected char convErrorLevel(String errLevel) {
			char el = 'L';
			if(errLevel.equals("警告")) {
				el = 'W';
			} else if(errLevel.equals("エラー")) {
				el = ' ';
			} else if(errLevel.equals("アラーム")) {
				el = '#';
			}
			return el;
		}
		public String getErrorLevelString() {
			return errLevelString;
		}
		public char getErrorLevel() {
			return errLevel;
		}
		public void setErrorLevel(String errLevelString) {
			this.errLevelString = errLevelString;
			this.errLevel = convErrorLevel(errLevelString);
		}
		public String getProgramID() {
			return progID;
		}
		public void setProgramID(String progID) {
			this.progID = progID;
		}
		public String getEventID() {
			return eventID;
		}
		public void setEventID(String eventID) {
			this.eventID = eventID;
		}
		public String getLogID() {
			// LogIDは、EventIDの下位2桁
			String logID = "00";
			// For example EventID "LEVEL1-0-00" gives "00". A null EventID or one shorter than two
			// characters also gives "00".
			if (eventID != null && eventID.length() >= 2)
				logID = eventID.substring(eventID.length() - 2);
			return logID;
		}
		public String getLogTimeString() {
			return logTime;
		}
		public void setLogTimeString(String logTime) {
			this.logTime = logTime;
		}
		public String getLogTime() {
			// HH:MM:SS.sss
			String time = "";
			// For example "12:34:56.789" (12 characters) gives "12:34:56". A value of any other
			// length is replaced by the current local time in HH:mm:ss.
			if (logTime.length() == 12) {
				// 小数点以下を省くためにsubstringする
				time = logTime.substring(0, 8);
			} else {
				// 12桁でない場合は現在時刻
				SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
				time = fmt.format(new Date());
			}
			return time;
		}
		public String getProgramName() {
			return progName;
		}
		public void setProgramName(String progName) {
			this.progName = progName;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}

		/**
		 * Rebuilds the item in the same element and attribute layout the parser reads, with every
		 * value escaped.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer(300);
			sb
				.append("  <item EventLevel=\"")
				.append(escape(errLevelString))
				.append("\" ProgID=\"")
				.append(escape(progID))
				.append("\" EventID=\"")
				.append(escape(eventID))
				.append("\">\n")

				.append("    <time>")
				.append(escape(logTime))
				.append("</time>\n")

				.append("    <program>")
				.append(escape(progName))
				.append("</program>\n")

				.append("    <message>")
				.append(escape(message))
				.append("</message>\n")

				.append("  </item>\n");
			return sb.toString();
		}

		private static String escape(String v) {
			// The Object cast selects String.valueOf(Object), so a null field is written as the
			// text "null".
			String s = String.valueOf((Object) v);
			StringBuffer b = new StringBuffer(s.length());
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				// Apostrophes are left as is because all attribute values here are in double
				// quotes.
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				default: b.append(c);
				}
			}
			return b.toString();
		}
	} // IowLogItemの終わり

	/**
	 * IOWログ情報を新規作成。
	 */
	public IowLogItem newIowLogItem(String errLevel,
									  String progID,
									  String eventID,
									  String logTime,
									  String progName,
									  String message) {
		return new IowLogItem(errLevel,
							  progID,
							  eventID,
							  logTime,
							  progName,
							  message);
	}

	/**
	 * イベント情報を追加
	 *
	 * @param logItem
	 */
	public void addIowLogItem(IowLogItem logItem) {
		// initIowLogItems must have run first, or logItems is still null.
		logItems.add(logItem);
	}

	/**
	 * イベント情報をクリア
	 */
	public void initIowLogItems() {
		// Reuses the existing list so that parsing again replaces the items instead of adding to
		// them.
		if (logItems == null)
			logItems = new LinkedList();
		else
			logItems.clear();
	}

	/**
	 * イベント情報を取得
	 */
	public IowLogItem getIowLogItem(int index) {
		// An index outside 0 to count-1 returns null instead of throwing.
		return (index < getIowLogItemCount() && index >= 0) ? (IowLogItem) logItems
				.get(index)
				: null;
	}

	/**
	 * イベント情報を取得
	 */
	public IowLogItem[] getAllIowLogItems() {

		// サイズ0の場合は空の配列を返す
		IowLogItem[] items = new IowLogItem[logItems.size()];
		// The array is created with exactly the list's size, so toArray fills it and returns it;
		// an empty list gives an empty array.
		return (IowLogItem[]) logItems.toArray(items);
	}

	/**
	 * イベント：データ数を取得
	 *
	 * @return データ数
	 */
	public int getIowLogItemCount() {
		return logItems.size();
	}

	/**
	 * オーバライド：トランザクションの復元
	 */
	protected void reconstructTransaction(final StringBuffer sb) {
		sb.append("<IOWLOG>\r\n");
		sb.append(getTransactionString());
		// 要素が存在すれば追加する
		if (getIowLogItemCount() > 0) {
			// Only the side effect of visit is used; the visitor's own list stays empty and its
			// result is discarded.
			visitIowLogItems(new IowLogItemArrayVisitor() {
				protected void visit(IowLogItem logItem) {
					sb.append(logItem.toString());
				}
			});
		}

		sb.append("</IOWLOG>");
	}

	// -------------------------------------------------------------
	// IowLogTxに応答トランザクション作成　メソッド

	/**
	 * 同じヘッダ情報を持った、応答トランザクション用IowLogTxを返す。
	 */
	public IowLogTx createIowLogTx() {
		IowLogTx iowLogTx = new IowLogTx();
		BaseParser ps = iowLogTx.getInstance();
		// initNew on this parser creates the new transaction's empty item list, which the fresh
		// instance otherwise lacks.
		ps.initNew();
		// ヘッダ同じ情報
		iowLogTx.setUniqueID(getUniqueID());
		iowLogTx.setCalendar(getCalendar());
		iowLogTx.setCorporateID(getCorporateID());
		iowLogTx.setStoreID(getStoreID());
		iowLogTx.setTerminalID(getTerminalID());
		iowLogTx.setTransactionID(getTransactionID());
		iowLogTx.setTerminalType(getTerminalType());
		iowLogTx.setGQ(getGQ());
		iowLogTx.setTQ(getTQ());
		iowLogTx.setTxType(getTxType());
		iowLogTx.setMessageType(getMessageType());
		iowLogTx.setCcpID(getCcpID());
		iowLogTx.setSystemID(getSystemID());
		// Only the header fields are copied; the new transaction has no items.
		iowLogTx.setEntID(getEntID());
		return iowLogTx;
	}

	/**
	 * 正常(ステータスが0)の応答トランザクションを取得する。
	 */
	public String getResponseTransaction() throws TxException {
		StringBuffer sb = new StringBuffer(100);
		sb.append("<IOWLOG>\r\n");
		sb.append(getTransactionString());
		// The status is always 0 here; errors are reported by IowLogAdmin appending the exception
		// message instead.
		sb.append("  <Status>0</Status>\r\n");
		sb.append("</IOWLOG>\r\n");
		return sb.toString();
	}

}
