/*
 * Parses a monitoring request whose root element is ReadServer into an ordered list of query
 * records, each holding a numeric type attribute and its text. It can write that list back out as
 * a request or as a ReadServerResp response. The SAX handler inner class fills the owning
 * transaction's shared list as each Query element closes. Visitor classes walk the same list to
 * filter, copy or print it. The list starts null, so initQuerys, which the handler's initNew
 * calls, must run before anything adds, counts or visits queries. Helper methods turn query type
 * and server status codes into display labels.
 */
package ncr.realgate.platform.tx;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.ListIterator;

import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * 監視Transaction 
 */
public class MonitorTransaction
	extends
		TransactionBaseImpl {

	/** システムで共通で使用する問い合わせタイプ　業務開始  */
	public static final int QTYPE_START = 0;
	/** システムで共通で使用する問い合わせタイプ　サーバー状態  */
	public static final int QTYPE_QUERY = 1;
	/** システムで共通で使用する問い合わせタイプ　業務終了  */
	public static final int QTYPE_CLOSE = 2;
	/** システムで共通で使用する問い合わせタイプ　強制クローズ  */
	public static final int QTYPE_CLOSEREQ = 3;
	/** システムで共通で使用する問い合わせタイプ　強制クローズ開放  */
	public static final int QTYPE_CANCELCLOSEREQ = 4;

	/** システムで共通して使用する サーバー状態　DOWN中  */
	public static final int SVR_STATUS_DOWN = 0;
	/** システムで共通して使用する サーバー状態　起動中  */
	public static final int SVR_STATUS_WAIT = 1;
	/** システムで共通して使用する サーバー状態　UP  */
	public static final int SVR_STATUS_UP = 2;
	/** システムで共通して使用する サーバー状態　CLOSE  */
	public static final int SVR_STATUS_CLOSE = 3;
	/** システムで共通して使用する サーバー状態　強制クローズ中  */
	public static final int SVR_STATUS_CLOSEREQ = 4;

	/**
	 * 問い合わせ一覧
	 */
	
	private LinkedList querys;
	/**
	 * コンストラクタインタフェースの生成
	 */
	public MonitorTransaction() {
		// The reader must exist before the superclass constructor runs, so it comes from a static
		// method.
		super(getXMLReader());
	}

	/**
	 * Asks the SAX factory for the named Crimson parser class; any SAXException, such as that
	 * class being absent, becomes an unchecked IllegalArgumentException, so construction fails
	 * rather than returning a null reader.
	 */
	protected static XMLReader getXMLReader() {
		XMLReader reader = null;
		try {
			reader =
				XMLReaderFactory.createXMLReader(
					"org.apache.crimson.parser.XMLReaderImpl");
			return reader;
		} catch (SAXException ex) {
			throw new IllegalArgumentException(ex.getMessage());
		}
	}

	/**
	 * MonitorTransactionのインスタンスを生成する。
	 * @return a <code>TransactionBase</code> value
	 */
	public TransactionBase newInstance() {
		return new MonitorTransaction();
	}

	protected BaseParser getInstance() {
		// The handler is an inner class, so its addQuery and initQuerys calls act on this
		// transaction's list.
		return new MonitorParser();
	}

	protected class MonitorParser extends BaseParser {

		/**
		 * Element depth, incremented at every start tag and decremented at every end tag.
		 */
		int nest = 0;

		/**
		 * True only until the first element arrives, so the root check runs once per document.
		 */
		boolean startTx;
		/**
		 * Non-null only between a Query start tag and its end tag, which is how nested or
		 * unmatched Query tags are detected.
		 */
		QueryData currentQuery;
		/**
		 * MonitorParser のコンストラクタ
		 */
		protected MonitorParser() {
			super();
		}
		/**
		 * Resets per-document state and empties the owner's query list, so a reused transaction
		 * does not keep queries from an earlier parse.
		 */
		protected void initNew() {
			super.initNew();
			startTx = true;
			currentQuery = null;
			initQuerys();
		}
		protected void cleanUp() {
			super.cleanUp();
		}
		
		public void startElement(
			String uri,
			String localName,
			String qName,
			Attributes attributes)
			throws SAXException {
			nest++;
			// Only the first element is checked; a root other than ReadServer aborts the parse.
			if (startTx) {
				if (!qName.equals("ReadServer"))
					throw new SAXException("開始要素がReadServerではない");
				startTx = false;
				}

			// Query elements are handled here and are not passed to the superclass; every other
			// element goes to BaseParser.
			if (qName.equals("Query")) {
				if (currentQuery != null) {
					throw new SAXException("Query開始要素 シーケンスエラー");
				}
				int type;
				try {
					// A missing attribute makes getValue return null and parseInt(null) throws
					// NumberFormatException, so missing and non-numeric types give the same error;
					// type="1" yields QTYPE_QUERY.
					type = Integer.parseInt(attributes.getValue("type"));
				} catch (NumberFormatException e) {
					throw new SAXException("問い合わせ種別エラー(type無し又は数字では無い)");
				}
				currentQuery = new QueryData();
				currentQuery.setType(type);
			} else super.startElement(uri, localName, qName, attributes);
		}
		
		public void endElement(String uri, String localName, String qName)
			throws SAXException {
			nest--;
			if (qName.equals("Query") ) {
				if (currentQuery == null) {
					throw new SAXException("Query終了要素 シーケンスエラー");
				}
				// Queries are added on their end tag, so list order follows document order.
				addQuery(currentQuery);
				currentQuery = null;
			} else super.endElement(uri, localName, qName);
		}

		public void characters(char[] ch, int start, int length)
			throws SAXException {
			// SAX may split one element's text into several chunks, so they are joined; text
			// outside a Query is dropped here and not passed to the superclass.
			if (length == 0)	return;
			String status = new String(ch, start, length);
			if ( currentQuery != null ) {
				// Chunks "U" then "P" give status "UP"; whitespace inside the element is kept.
				if (currentQuery.getStatus().length() == 0)	currentQuery.setStatus(status);
				else currentQuery.setStatus(currentQuery.getStatus() + status);
			}
		}

	}


  /**
   * 問い合わせデータを格納するクラス。
   */
  public static class QueryData implements Cloneable {
	/** 問い合わせ種別 */
	private int type;
	/** ステータス情報*/
	private String status;

	/**
	 * 複製を生成する。
	 * @return この<code>QueryData</code>の複製
	 */
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy; the status String is immutable, so setters on the copy leave the original
		// unchanged.
		return super.clone();
	}
 	/**
 	 * Returns false when the visitor asks to stop, which ends the loop in visitQuerys.
 	 */
 	boolean accept(QueryVisitor vq) {
		vq.visit(this);
		return vq.isBreak() ? false : true;
	}

	/**
	 * 新しい問い合わせデータのインスタンスを生成
	 * @param type 問い合わせ種別
	 * @param status ステータス
	 */
	protected QueryData(int type, String status) {
		this.type = type;
		this.status = status;
	}
	/**
	 * 新しい問い合わせデータのインスタンスを生成
	 */
	protected QueryData() {
		// Type 0 equals QTYPE_START; the empty status lets characters tell the first chunk from
		// later ones.
		this.type = 0;
		this.status = "";
	}
	/**
	 * 問い合わせ種別を取得する
	 * @return 問い合わせ種別
	 */
	 public int getType() {
		return type;
	}

  /**
   * 問い合わせ種別を設定する
   * @param type 問い合わせ種別
   */
  public void setType(int type) {
		this.type = type;
  }

/**
 * ステータスを取得する
 * @return ステータス
 */
 public String getStatus() {
   return this.status;
 }

/**
 * ステータスを設定する
 * @param status ステータス
 */
 public void setStatus(String status) {
	this.status = status;
 }

  /**
   * 問い合わせ内容の編集
   * @return 相手方に送る問い合わせ内容を編集したものを提供する。
   */
  public String toString() {
    StringBuffer sb = new StringBuffer(50);
    // Type 1 with status UP gives <Query type="1">UP</Query> and a newline.
    sb.append("<Query type=\"").append(type).append("\">")
      .append(status).append("</Query>\n");
    return sb.toString();
  }

}

/**
 * 問い合わせデータクラスのインスタンスを生成する
 * @param type 問い合わせ種別
 * @param status ステータス
 */
public QueryData newQuery(int type,String status) {
	return new QueryData(type,status);
}
/**
  * 問い合わせを追加する。
  * @param query 問い合わせ情報
*/
public void addQuery(QueryData query) {
	// Needs the list created by initQuerys first.
	querys.add(query);
}
/**
  * 問い合わせをクリアする。
*/
public void initQuerys() {
	// Creates the list on first use and afterwards clears it in place.
	if (this.querys == null) {
	 this.querys = new LinkedList();
	} else {
	   this.querys.clear();
	 }
}
/**
 * 問い合わせを取得する。
 * @param index インデックス
 * @return 問い合わせ情報
 */
public QueryData getQuery(int index) {
	// Out-of-range indexes give null instead of throwing; with two queries, index 2 or -1 returns
	// null.
	return (index < getQueryCount() && index >= 0)
			? (QueryData) this.querys.get(index)
			: null;
}

  public QueryData[] getQuerys (final int type){
  	QueryData[] qds = (QueryData[]) visitQuerys(
  	new QueryArrayVisitor() {
  	 protected void visit(QueryData query) {
  	  // The array holds the same objects as the list, so changes to them show in this transaction.
  	  if (query.getType() == type) list.add(query);
  	 }
  	});
    return qds;
  }

  public QueryData[] getClonedQuerys (final int type){
  	QueryData[] qds = (QueryData[]) visitQuerys(
  	new QueryArrayVisitor() {
  	 protected void visit(QueryData query) {
  	  // QueryData implements Cloneable, so Object.clone cannot throw here and every match is
  	  // copied.
  	  if (query.getType() == type)
  		  try {
			list.add(query.clone());
		} catch (CloneNotSupportedException e) {
		}
  	 }
  	});
    return qds;
  }

  /**
   * visit runs once per query in list order, isBreak is checked after each visit, and getResult
   * runs once at the end.
   */
  public static abstract class QueryVisitor {
    protected abstract void visit(QueryData query);
    protected boolean isBreak() {
      return false;
    }
    protected abstract Object getResult();
  }
  public static abstract class QueryListVisitor extends QueryVisitor {
    protected LinkedList list = new LinkedList();
    /**
     * Gives a plain Object array, which cannot be cast to QueryData[].
     */
    protected Object getResult() {
      return list.toArray();
    }
  }
  public static abstract class QueryArrayVisitor extends QueryListVisitor {
    protected Object getResult() {
      // A typed array lets callers cast the result to QueryData[].
      QueryData[] query = new QueryData[list.size()];
      return list.toArray(query);
    }
  }
  public Object visitQuerys(QueryVisitor vq) {
  	// Walks from the head and stops early once accept returns false; the result is returned either
  	// way.
  	ListIterator li = this.querys.listIterator(0);
  	while(li.hasNext()) {
  		QueryData query = (QueryData)li.next();
  		if ( ! query.accept(vq)) break;
  	}
  	return vq.getResult();
  }
  
	/**
	 * 登録されている問い合わせ数を返す。
	 * @return 登録されている問い合わせ数
	 */
	 public int getQueryCount() {
		return this.querys.size();
	}
	 
	/**
	 * 問い合わせ情報を提供する。
	 * @return 問い合わせ情報が格納された配列を返す。
	 */
 public QueryData[] getAllQuerys() {
	// The array is new, but its elements are the stored objects.
	QueryData[] qrys = new QueryData[this.querys.size()];
	return (QueryData[]) this.querys.toArray(qrys);
}
	 /**
	  * Replaces the five XML special characters with entity references; a<b becomes a&lt;b.
	  */
	 private static String escapeXml(String s) {
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	 }
	 /**
	  * Writes the header from getTransactionString, then one Query line per entry in list order.
	  */
	 protected void reconstructTransaction(final StringBuffer sb) {
	  	sb.append("<ReadServer>\r\n");
		 	sb.append(getTransactionString());

		 	if (getQueryCount() > 0) {
//  print queries
		 		visitQuerys(
		 		 new QueryArrayVisitor() {
		 		  MessageFormat qf = new MessageFormat("  <Query type=\"{0}\">{1}</Query>\r\n");
		 		  Object[] args = new Object[2];
		 		 	protected void visit(QueryData query) {
		 		 	 // The visitor's result is not used; format writes into sb directly. The type
		 		 	 // is turned into a string first so MessageFormat applies no digit grouping,
		 		 	 // which would turn 1000 into "1,000".
		 		 	 qf.format(new Object[]{Integer.toString(query.getType()),escapeXml(query.getStatus())},sb,
		 		 	 null);
		 		 	}
		 		 }
		 		);
		 	}
		 	sb.append("</ReadServer>");
		 }
	 
	 /**
	  * Copies only the header fields; initNew gives the copy an empty query list, and a missing
	  * calendar becomes the current time.
	  */
	 public MonitorTransaction createMonitorTransaction() {
	 	MonitorTransaction monitor = new MonitorTransaction() ;
	 	BaseParser ps = monitor.getInstance();
	 	ps.initNew();
	 	monitor.setUniqueID(this.getUniqueID());
	 	Calendar cal = this.getCalendar();
	 	if (cal == null)	cal = Calendar.getInstance();
	 	monitor.setCalendar(cal);
		monitor.setCorporateID(this.getCorporateID());
		monitor.setStoreID(this.getStoreID());
		monitor.setTerminalID(this.getTerminalID());
		monitor.setTransactionID(this.getTransactionID());
		monitor.setTerminalType(this.getTerminalType());
		monitor.setGQ(this.getGQ());
		monitor.setTQ(this.getTQ());
		monitor.setTxType(this.getTxType());
		monitor.setMessageType(this.getMessageType());
		monitor.setCcpID(this.getCcpID());
		monitor.setSystemID(this.getSystemID());
		monitor.setEntID(this.getEntID());
	 	return monitor;
	 	}
	 
	 /**
	  * Same layout as reconstructTransaction but with a ReadServerResp root and Result elements;
	  * status text is inserted as stored.
	  */
	 public String getResponseTransaction() throws TxException {
	 	StringBuffer sb = new StringBuffer(500);
	  	sb.append("<ReadServerResp>\r\n");
		 	sb.append(getTransactionString());
		 	if (getQueryCount() > 0) {
		 		visitQuerys(
		 		 new QueryArrayVisitor() {
		 		  MessageFormat qf = new MessageFormat("  <Result type=\"{0}\">{1}</Result>\r\n");
		 		  Object[] args = new Object[2];
		 		 	protected void visit(QueryData query) {
		 		 	 qf.format(new Object[]{Integer.toString(query.getType()),query.getStatus()},sb,
		 		 	 null);
		 		 	}
		 		 }
		 		);
		 	}
		 	sb.append("</ReadServerResp>\r\n");
	     return sb.toString();
	 }
	 
	/**
	 * Unknown codes keep their number; 7 gives 未定義の問い合わせタイプ7.
	 */
	public String getQueryString(int type) {
		StringBuffer sb = new StringBuffer(40);
		switch (type) {
			case QTYPE_START:
				sb.append("業務開始");
				break;
			case QTYPE_QUERY:
				sb.append("サーバー状態監視");
				break;
			case QTYPE_CLOSE:
				sb.append("業務終了");
				break;
			case QTYPE_CLOSEREQ:
				sb.append("強制クローズ");
				break;
			case QTYPE_CANCELCLOSEREQ:
				sb.append("強制クローズ解除");
				break;
			default:
				sb.append("未定義の問い合わせタイプ" + Integer.toString(type));
		}
		return sb.toString();
	}
	/**
	 * Codes outside the SVR_STATUS constants give 不明.
	 */
	public static String getStatusString(int status) {
		StringBuffer sb = new StringBuffer(20);
		switch (status) {
			case SVR_STATUS_DOWN:
				sb.append("DOWN中");
				break;
			case SVR_STATUS_UP:
				sb.append("UP");
				break;
			case SVR_STATUS_WAIT:
				sb.append("起動中");
				break;
			case SVR_STATUS_CLOSE:
				sb.append("CLOSE");
				break;
			case SVR_STATUS_CLOSEREQ:
				sb.append("強制クローズ中");
				break;
			default:
				sb.append("不明");
		}
		return sb.toString();
	}
}
