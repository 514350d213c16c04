/*
 * Saves each transaction as a text file that holds only the parts of its XML form chosen by an XML
 * config file. initialize reads the lookup settings and, when a config path is set, parses the
 * config through tagSnatch, tagElement, tagAttribute and getValParam into the static confset.
 * confset is a list of ElementSet objects, each holding AttributeSet objects with numeric allowed
 * values. execute builds a file name from the transaction IDs, and TagMatcherWriter reparses
 * tx.toString(), walks every element and appends the selected tags to a buffer that is written to
 * the file. The elementset and attset fields pass results between the config parse methods, so
 * those methods must run in that nesting order.
 */
package ncr.realgate.platform.tx;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.RetailApplication;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** TransactionBaseを設定ファイルに従ったフォーマットで保存する。
 */
public class TxCompare implements RetailApplication
{
    /** 出力ファイルパス */
    private String filePath = null;

    /** デバッグ用応用項目を有効にするか(企業ID) */
    private boolean addCorp = false;

    /** デバッグ用応用項目を有効にするか(端末時間) */
    private boolean addTime = false;

    /** 設定ファイルのパス */
    private String confPath = null;

	/** 設定ファイル情報秘匿セット */
	private static ConfSet confset;

	/** 要素セット秘匿セット */
	private ElementSet elementset;

    /** 属性セット秘匿セット */
    private AttributeSet attset;

    /**
     * All settings come from initialize; execute relies on the filePath and confset that
     * initialize sets up.
     */
    public TxCompare () {}

    //application
    public void initialize(AppContext env) throws DbException
    {
        Trace.Printer dbg = env.createPrinter(getClass());
        dbg.methodEnter("initialize");

        // デバッグ用応用項目を有効にするか(上から順番に企業ID、端末時間)
        try {
            // A missing key gives null and a non-Boolean value throws ClassCastException; both
            // leave the flag false.
            Boolean b = (Boolean)env.lookup("TxCompare/addCorp");
            if (b == null) addCorp = false;
            else addCorp = b.booleanValue();
        } catch (Exception e) {
            addCorp = false;
        }
        try {
            // Same rule as addCorp: a null result or any exception leaves addTime false.
            Boolean b = (Boolean)env.lookup("TxCompare/addTime");
            if (b == null) addTime = false;
            else addTime = b.booleanValue();
        } catch (Exception e) {
            addTime = false;
        }

        // Tx情報出力パスのチェック
        try {
            // A null lookup result is turned into an exception so that it takes the same fallback
            // path as a failed lookup.
            filePath = (String)env.lookup("TxCompare/filePath");
            dbg.println("ファイルパス",filePath);
            if (filePath == null) throw new TxException("TxCompare/filePath設定なし");
        } catch (Exception e) {
            env.writeIoW('W', "TxComp", "01",
                         env.getTransaction()
                         .createIoWMessage("ファイル出力directory取得エラー /var/tmpを使用します"),
                         new Snap.SnapInfo[]{env.writeSnap("例外情報",e)});
            // Fallback for every failure above, so after initialize filePath is never null.
            filePath = "/var/tmp";
        }

        // 設定ファイルのパスの取得
        try {
            confPath = (String)env.lookup("TxCompare/confPath");
            dbg.println("コンフィグファイルパス",confPath);
            // Without a confPath this call builds no confset; if confset is still null, execute
            // creates the file but TagMatcherWriter fails on the null set and the file stays
            // empty.
            if (confPath != null) {
                setUpConfig(confPath);
            } else dbg.println("**TxCompare/confPath設定なしの為、書き出しなし**");
        } catch (Exception e) {
            // A broken config is only logged as a warning and initialize still completes; if the
            // failure came from tagSnatch, confset already holds the elements read up to that
            // point.
            env.writeIoW('W', "TxComp", "01",
                         env.getTransaction()
                         .createIoWMessage("コンフィグファイル読み込み失敗"),
                         new Snap.SnapInfo[]{env.writeSnap("例外情報",e)});
            dbg.println("**コンフィグファイル読み込み失敗の為、書き出しなし**");
        }

        dbg.methodExit();
    }

    /**
     * Writes one file per transaction; output errors are reported as warnings and not rethrown, so
     * they do not stop the flow.
     */
    public boolean execute(AppContext env, TransactionBase tx) throws DbException, TxException
    {
        Trace.Printer dbg = env.createPrinter(getClass());
        dbg.methodEnter("execute");

        // Example: filePath /var/tmp with the name 0001_0002_0003_0010_01.txt gives
        // /var/tmp/0001_0002_0003_0010_01.txt, and FileWriter replaces an existing file of that
        // name.
        String fileName = filePath + "/" + getFileName(tx);
        dbg.println("ファイル名",fileName);
        FileWriter fw = null;
        try {
            fw = new FileWriter(fileName);
            //Parseしなおし
            TagMatcherWriter tgm = new TagMatcherWriter(confset);
            // The buffer is filled by TagMatcherWriter.write, which returns its text even when
            // reparsing fails part way, so a partial or empty result is still written.
            StringBuffer buf = new StringBuffer();
            fw.write(tgm.write(tx,buf));
            fw.close();
        } catch (Exception e) {
            env.writeIoW('W', "TxComp", "02",
                         env.getTransaction()
                         .createIoWMessage("ファイル出力エラー"),
                         new Snap.SnapInfo[]{env.writeSnap("例外情報",e)});
        } finally {
            // Releases the writer when an exception skipped the close in the try block.
            if (fw != null) {
                try { fw.close(); } catch (IOException e) {}
            }
        }

        // フロー終了
        return dbg.methodExit(true);
    }

	/** コンフィグファイルから設定内容を読み込みセットする。<br>
	 * ここでのみconfsetに値をセットしそれ以降confsetの値に
	 * 一切の改変は加えることはない。<br>
	 * @param confPath 設定ファイルのパス
	 */
	protected void setUpConfig(String confPath)
		throws ParserConfigurationException,SAXException,IOException,DbException
	{
		try {
			DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
			// 外部エンティティを無効にする
			fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder parser = fac.newDocumentBuilder();
			Document document = parser.parse(new InputSource(
							 new BufferedReader(new FileReader(confPath))));
			Element configRoot = document.getDocumentElement();
			// セットアップスタート
			confset = new ConfSet();
			tagSnatch(configRoot);
		} catch (Exception e) {
			// Every failure, including a missing file or malformed XML, becomes a DbException with
			// the cause attached.
			throw new DbException("設定ファイルに記述ミス",e);
        }
    }

	/** トップレベルタグであるsnatcherのみ取得する。<br>
	 * ここでは具体的なタグの要素名を取得することはしない<br>
	 * 下位の子タグへディスパッチする<br>
	 */
	private void tagSnatch(Element elm)
		throws Exception
	{
		String tagname = elm.getTagName();
		// A root other than snatcher is ignored, leaving confset empty.
		if (!tagname.equals("snatcher")) return;

		NodeList childElements = elm.getChildNodes();
		for (int i=0; i<childElements.getLength(); i++) {
			Node node = childElements.item(i);
			switch (node.getNodeType()) {
			case Node.ELEMENT_NODE :
				// tagElement reports its result through the elementset field, which it first
				// resets to null, so a child that is not a valid element tag adds nothing.
				tagElement((Element)node);
				if (elementset != null) confset.addElement(elementset);
				break;
			// There is no default branch, so whitespace text, comments and other node types are
			// all skipped.
			case Node.TEXT_NODE :
				break;
			}
		}
	}

	/** tagSnatch()から下の階層を取得する。<br>
	 * タグの名前elementの階層からは属性値を取得しないので
	 * 属性値の取得はtagAttribute()に渡す<br>
	 * 直属の子タグはtagAttribute()に渡す<br>
	 */
	private void tagElement(Element elm)
		throws Exception
	{
		// Reset so that a rejected tag leaves null for the caller's check.
		elementset = null;
		if (!elm.getTagName().equals("element")) return;
		NamedNodeMap elmmap = elm.getAttributes();
		// Each attribute value replaces elementset, so the last attribute in the map wins and its
		// name is not checked; for example, element name="Item" yields ElementSet("Item").
		for (int i=0; i<elmmap.getLength(); i++) {
			Attr attr = (Attr)elmmap.item(i);
			String name = attr.getValue();

			elementset = new ElementSet(name);
		}
		// An element tag without attributes is dropped together with all its children.
		if (elementset == null) return;
		NodeList childElements = elm.getChildNodes();
		for (int i=0; i<childElements.getLength(); i++) {
			Node node = childElements.item(i);
			switch (node.getNodeType()) {
			case Node.ELEMENT_NODE :
				// tagAttribute hands back its result through attset in the same way tagElement
				// uses elementset.
				tagAttribute((Element)node);
				if (attset != null) elementset.addAttribute(attset);
				break;
			case Node.TEXT_NODE :
				break;
			}
		}
	}

	private void tagAttribute(Element elm)
		throws Exception
	{
		// Reset so that a non-attribute tag or an attribute tag without attributes leaves null for
		// the caller.
		attset = null;
		if (!elm.getTagName().equals("attribute")) return;
		NamedNodeMap attmap = elm.getAttributes();
		for (int i=0; i<attmap.getLength(); i++) {
			Attr attr = (Attr)attmap.item(i);
			String name = attr.getValue();

			attset = new AttributeSet(name);
		}
		if (attset == null) return;
		NodeList childElements = elm.getChildNodes();
		for (int i=0; i<childElements.getLength(); i++) {
			Node node = childElements.item(i);
			switch (node.getNodeType()) {
			case Node.ELEMENT_NODE :
				// getValParam adds values straight to the current attset, so only value children
				// of an accepted attribute tag are collected.
				getValParam((Element)node);
				break;
			case Node.TEXT_NODE :
				break;
			}
		}
	}

	private void getValParam(Element elm)
		throws Exception
	{
		if (!elm.getTagName().equals("value")) return;
		String val = "";
		NodeList childElements = elm.getChildNodes();
		for (int i=0; i<childElements.getLength(); i++) {
			Node node = childElements.item(i);
			// Only the first text child is examined: after it the method either stores the value
			// and breaks or returns.
			if (node.getNodeType() != Node.TEXT_NODE) continue;
			// Example: " 12 " trims to "12", which parses and is stored as a string; "A1", an
			// empty text or a number beyond the long range fails parseLong and is skipped.
			val = (node.getNodeValue()).trim();

			try {
				Long.parseLong(val);
			} catch (NumberFormatException e) {
				//数値以外を無視
				return;
			}
			attset.addValue(val);
			break;
		}
	}

    /** トランザクション情報から出力ファイル名を作成する<br>
     */
    protected String getFileName (TransactionBase tx)
    {
        // The patterns pad with leading zeros, so store 12 becomes 0012; a longer number is
        // written in full, not cut.
        DecimalFormat df10 = new DecimalFormat("0000000000");
        DecimalFormat df4 = new DecimalFormat("0000");
        DecimalFormat df2 = new DecimalFormat("00");

        StringBuffer sb = new StringBuffer(40);
        // The corporate ID part appears only when addCorp is set, padded to ten digits.
        if (addCorp) sb.append(df10.format(tx.getCorporateID())).append("_");
        sb.append(df4.format(tx.getStoreID())).append("_");
        sb.append(df4.format(tx.getTerminalID())).append("_");
        sb.append(df4.format(tx.getTransactionID())).append("_");

        // トランザクションタイプ
        try {
            // The type's hexadecimal digits are read back as a decimal number: type 0x12 gives
            // "12" and then 0012, while a form with a letter, such as 0x1A or any negative type,
            // fails parseInt and is written as FFFF.
            String s = Integer.toHexString(tx.getTxType());
            sb.append(df4.format(Integer.parseInt(s))).append("_");
        } catch (Exception e) {
            sb.append("FFFF_");
        }
        // 端末タイプ
        sb.append(df2.format(tx.getTerminalType()));

        // デバッグ用応用項目
        if (addTime) {
            // 端末時間
            String s = tx.getTerminalTime();
            // A null terminal time adds nothing, not even the separator.
            if (s != null) sb.append("_").append(s);
        }

        // 拡張子
        sb.append(".txt");
        // Example with addCorp and addTime off: store 1, terminal 2, transaction 3, type 0x10 and
        // terminal type 1 give 0001_0002_0003_0010_01.txt.
        return sb.toString();
    }

	// 内部クラス

	/** セットアップ〜取引終了完了までの生涯において<BR>
	 * 一切改変してはいけないコンフィグファイル情報の羅列
	 */
	protected class ConfSet
	{
		private LinkedList elmset;	//EMタグセットのリスト

		ConfSet ()
		{
			elmset = new LinkedList();
		}

		/** EMタグセットのリストを返す
		 */
		public LinkedList getElementSet()
		{
			return elmset;
		}

		/** コンフィグファイルより取得した<br>
		 * 「tag」要素を追加する
		 */
		public void addElement(ElementSet set)
		{
			assert set != null;
			elmset.add(set);
		}

		/** tag要素のリストよりindexの位置にあるオブジェクトを取得する
		 */
		public ElementSet getElement(int i)
		{
			assert i >= 0;
			ElementSet elm = (ElementSet)elmset.get(i);
			return elm;
		}

		/** tag要素のリストよりnameと一致するオブジェクトを取得する<br>
		 * 目的のタグセットが定義されていない時はリストの最後のオブジェクト
		 * (リストが空ならnull)となる<br>
		 * @param name		タグの要素名
		 */
		public ElementSet getElement(String name)
		{
			assert name != null;
			ElementSet elmset = null;
			for (int i=0; i<getElementCount(); i++) {
				elmset = getElement(i);
				if (elmset.getElementValue().equals(name)) {
					return elmset;
				}
			}
			// Because a miss returns the last entry, callers must compare getElementValue with the
			// name again, as the write methods do.
			return elmset;
		}

		/** 秘匿のtag要素リストのサイズを返す
		 */
		public int getElementCount()
		{
			return elmset.size();
		}

		/** 秘匿のtag要素リストのサイズが1以上かどうかを返すフラグチェック
		 */
		public boolean hasElement()
		{
			if (elmset.size() > 0) return true;
			return false;
		}

		/** 秘匿のtag要素リストの先頭のtag要素が
		 * 目的のtag要素と一致するかどうかを返す。
		 * @param tagname		タグ要素の名前
		 */
		public boolean isDefinedElement(String tagname)
		{
			if (tagname == null) return false;	//tagnameがnullでないか調べる
			ElementSet elm;
			// The loop body returns on its first pass, so only index 0 is compared.
			for (int i=0; i<elmset.size(); i++) {
				elm = (ElementSet)elmset.get(i);
				return elm.getElementValue().equals(tagname);
			}
			return false;
		}

		/** EMセットタグの先頭の属性が
		 * 目的の属性名と一致するかどうかを返す。
		 * @param elmset		EMセットタグ
		 * @param attributename	属性名
		 */
		public boolean isDefinedAttribute(ElementSet elmset, String
														attributename)
		{
			if (!elmset.hasAttribute()) return false;
			AttributeSet att;
			// As in isDefinedElement, only the first attribute set is compared.
			for (int i=0; i<elmset.getAttributeCount(); i++) {
				att = elmset.getAttribute(i);
				return att.getAttributeValue().equals(attributename);
			}
			return false;
		}

		/** 属性タグセットの先頭の値が
		 * 目的の属性値と一致するかどうかを返す。
		 * @param attset		属性タグセット
		 * @param value			属性値
		 */
		public boolean isDefinedValue(AttributeSet attset, String value)
		{
			if (!attset.hasValue()) return false;
			for (int i=0; i<attset.getValueCount(); i++) {
				return attset.getValue(i).equals(value);
			}
			return false;
		}

	}// ConfSet

	/** 秘匿の最小単位を保持するタグセットシングルオブジェクト
	 * この割り当てはコンフィグファイルをセットアップする際の
	 * tag順（出現予想順）に沿う物とする。<br>
	 */
	protected class ElementSet
	{
		private String element;			//EMタグ要素名
		private LinkedList attset;		//attribute要素オブジェクトのリスト

		ElementSet (String element)
		{
			this.element = element;
			attset = new LinkedList();
		}

		/** 秘匿のtag要素を取得する<BR>
		 * タグパーサにおいてfoundの判別に使う
		 */
		public String getElementValue()
		{
			return element;
		}

		/** コンフィグファイルより取得した<br>
		 * 「attribute」要素を保持する
		 */
		public void addAttribute(AttributeSet set)
		{
			assert set != null;
			attset.add(set);
		}

		/** attribute要素のリストよりindexの位置にあるオブジェクトを取得する
		 */
		public AttributeSet getAttribute(int i)
		{
			assert i >= 0;
			AttributeSet att = (AttributeSet)attset.get(i);
			return att;
		}

		/** 秘匿の秘匿のattribute要素を保持するかどうかを返す
		 */
		public boolean hasAttribute()
		{
			int i = getAttributeCount();
			if (i > 0) return true;
			return false;
		}

		/** 先頭のattribute要素がvalue要素を保持するかどうかを返す
		 */
		public boolean hasValue()
		{
			// Returns on the first pass, so only the first attribute set's values decide; match
			// uses this to choose writeTag_Attr_Value.
			for (int i=0; i<getAttributeCount(); i++) {
				AttributeSet att = (AttributeSet)attset.get(i);
				return att.hasValue();
			}
			return false;
		}

		/** 秘匿のattributeリストのサイズを返す
		 */
		public int getAttributeCount()
		{
			return attset.size();	//ここであればリストは存在しているはず
		}

	}// ElementSet

	/** 秘匿の属性タグのシングルセット。
	 * 更に内部に属性値のセットリストを保持する。
	 */
	protected class AttributeSet
	{
		private LinkedList valueset;	//属性値セット
		private String att;				//属性名

		AttributeSet (String att)
		{
			this.att = att;
			valueset = new LinkedList();
		}
		/** 秘匿の属性値を取得する<BR>
		 * タグパーサにおいてfoundの判別に使う
		 */
		public String getAttributeValue()
		{
			return att;
		}

		/** コンフィグファイルより取得したこの属性の値を追加する。<br>
		 */
		public void addValue(String val)
		{
			assert val != null;
			valueset.add(val);
		}

		/** valueset()のリストよりindexの位置にあるオブジェクトを取得する
		 */
		public String getValue(int i)
		{
			assert i >= 0;
			// String.valueOf turns a null entry into the text "null" instead of throwing; the
			// assert in addValue keeps nulls out when assertions are on.
			String val = String.valueOf((valueset.get(i)));
			return val;
		}

		/** valueset()のリストのサイズを返す
		 */
		public int getValueCount()
		{
			return valueset.size();
		}

		/** 秘匿のAttributeSetが値を保持するかどうかを返す
		 */
		public boolean hasValue()
		{
			if (getValueCount() > 0) return true;
			return false;
		}

        /** 秘匿のAttributeSetがその値を保持するかどうかを返す
         */
        public boolean hasValue(String value)
        {
            for (int i=0; i<getValueCount(); i++) {
                String val = valueset.get(i).toString();
                // Plain string equality, so "012" and "12" count as different values.
                if (val.equals(value)) return true;
            }
            return false;
        }
	}// AttributeSet

	/** TransactionBaseをConfSetに保存された情報によって再度パーシングする。<br>
	 * タグによって属性を取得しないことも<br>
	 * 考えて、こちらでわざわざトラヴァースしてデータを選り分ける。
	 */
	protected class TagMatcherWriter
	{
		ConfSet conf;

		TagMatcherWriter(ConfSet conf)
		{
			this.conf = conf;
		}

		protected String write(TransactionBase tx, StringBuffer buf)
				throws DbException
		{
			try {
				// Exceptions from reparsing are printed to standard output and swallowed, so the
				// caller always gets the buffer's current text, possibly partial.
				parseAgain(tx, buf);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			return buf.toString();
		}

		private void parseAgain(TransactionBase tx, StringBuffer buf)
			throws ParserConfigurationException,SAXException,IOException,DbException
		{
			try {
				DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
				// 外部エンティティを無効にする
				fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
				fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder parser = fac.newDocumentBuilder();
				// Reparses the text from tx.toString(); if that text is not well-formed XML, the
				// result is a DbException here.
				Document document = parser.parse(new InputSource(
								new BufferedReader(
                                   new StringReader(tx.toString()))));
				Element element = document.getDocumentElement();
				match(element,buf);
			} catch (Exception e) {
				System.out.println(e.getMessage());
				throw new DbException("TransactionBase再パーシング失敗",e);
			}
		}

		private void match(Element element,StringBuffer buf)
		{
			String elm = element.getTagName();
			// getElement falls back to the last configured entry, so once the config has one
			// element elmset is non-null for every tag; the write methods then reject a name
			// mismatch.
			ElementSet elmset = confset.getElement(elm);
			if (elmset != null) {
				// Exactly one branch runs: with no attribute sets the whole tag is written, with
				// no values on the first set attributes are filtered by name, otherwise by name
				// and allowed value.
				if (!elmset.hasAttribute()) writeTagAll(element,buf);
				if (elmset.hasAttribute() && !elmset.hasValue())
					writeTag_Attr(element,buf);
				if (elmset.hasAttribute() && elmset.hasValue())
					writeTag_Attr_Value(element,buf);
			}
			// Recursion goes on into children even after a tag was written, so a configured child
			// inside a written parent is matched and written again on its own.
			if (element.hasChildNodes()) {
				NodeList childElements = element.getChildNodes();
				for (int i=0; i<childElements.getLength(); i++) {
					Node node = childElements.item(i);
					switch (node.getNodeType()) {
					case Node.ELEMENT_NODE :
						match((Element)node,buf);
						break;
					case Node.TEXT_NODE :
						break;
					}
				}
			}
		}

		// 属性もない場合
		private void writeTagAll(Element element,StringBuffer buf)
		{
			ElementSet elmset = confset.getElement(element.getTagName());
			// Skips tags that only matched through the last-entry fallback of getElement.
			if (!elmset.getElementValue().equals(element.getTagName())) return;
			buf.append("<" + element.getTagName());
			NamedNodeMap elmmap = element.getAttributes();
			for (int i=0; i<elmmap.getLength(); i++) {
				Attr attr = (Attr)elmmap.item(i);
				buf.append(" " + attr.getName() + "=\"" + attr.getValue() +"\"");
			}
			buf.append(">\n");
			if (element.getNodeValue() != null)
				buf.append(element.getNodeValue() + "\n");
			NodeList childElements = element.getChildNodes();
			for (int x=0; x<childElements.getLength(); x++) {
				Node node = childElements.item(x);
				switch (node.getNodeType()) {
				case Node.ELEMENT_NODE :
					// Child elements are written one level deep with their attributes and direct
					// text, and their own children are left to the recursion in match.
					writeRestOfAll((Element)node,buf);
					break;
				case Node.TEXT_NODE :
					// Whitespace-only text between tags is dropped; other text is trimmed and put
					// on its own line.
					if ((node.getNodeValue()).trim().length() > 0)
						buf.append((node.getNodeValue()).trim() + "\n");
					break;
				}
			}
			buf.append("</" + element.getTagName() + ">\n");
		}

		// 子要素を属性とテキストと共に出力する
		private void writeRestOfAll(Element element,StringBuffer buf)
		{
			assert element != null;
			String tag = element.getTagName();
			buf.append("  <" + tag);
			NamedNodeMap map = element.getAttributes();
			for (int i=0; i<map.getLength(); i++) {
				Attr attr = (Attr)map.item(i);
				buf.append(" " + attr.getName() + "=\"" + attr.getValue() + "\"");
			}
			buf.append(">");
			NodeList nodelist = element.getChildNodes();
			for (int i=0; i<nodelist.getLength(); i++) {
				Node node = nodelist.item(i);
				switch (node.getNodeType()) {
				case Node.TEXT_NODE :
					// Text is copied untrimmed, and non-text children such as nested elements are
					// left out.
					buf.append(node.getNodeValue());
				}
			}
			buf.append("</" + tag + ">\n");
		}

		// 属性はあるけど属性値のないもの
		private void writeTag_Attr(Element element,StringBuffer buf)
		{
			ElementSet elmset = confset.getElement(element.getTagName());
			if (!elmset.getElementValue().equals(element.getTagName())) return;
			buf.append("<" + element.getTagName());

			NamedNodeMap elmmap = element.getAttributes();
			for (int i=0; i<elmmap.getLength(); i++) {
				Attr attr = (Attr)elmmap.item(i);
				String name = attr.getName();
				// Only attributes whose name matches a configured set are kept; for example, a set
				// named code turns <Item code="5" qty="2"> into <Item code="5">.
				for (int x=0; x<elmset.getAttributeCount(); x++) {
					AttributeSet attset = elmset.getAttribute(x);
					if (attset.getAttributeValue().equals(name)) {
						buf.append(" " + attr.getName() + "=\"" + attr.getValue()+"\"");
					}
				}
			}
			buf.append(">");
			NodeList childElements = element.getChildNodes();
			for (int x=0; x<childElements.getLength(); x++) {
				Node node = childElements.item(x);
				// Text is trimmed, and the closing tag below has no trailing newline, unlike
				// writeTagAll.
				if (node.getNodeType() == Node.TEXT_NODE)
					buf.append((node.getNodeValue()).trim());
				if (node.getNodeType() == Node.ELEMENT_NODE)
					writeRestOfAll((Element)node,buf);
			}
			buf.append("</" + element.getTagName() + ">");
		}

		// 属性値のある場合
		private void writeTag_Attr_Value(Element element,StringBuffer buf)
		{
			ElementSet elmset = confset.getElement(element.getTagName());
			if (!elmset.getElementValue().equals(element.getTagName())) return;
			NamedNodeMap elmmap = element.getAttributes();
			StringBuffer tmp = new StringBuffer();
			// through becomes true when an attribute is kept; tmp collects the kept attributes in
			// map order.
			boolean through = false;
			for (int i=0; i<elmmap.getLength(); i++) {
				Attr attr = (Attr)elmmap.item(i);
				String name = attr.getName();
				String value = attr.getValue();

				for (int x=0; x<elmset.getAttributeCount(); x++) {
					AttributeSet attset = elmset.getAttribute(x);

					// Sets without values keep the attribute by name alone, while sets with values
					// also need the text to equal a configured number; with values 1 and 3,
					// type="3" is kept but type="03" is dropped.
					if (!attset.hasValue()) {
						if (attset.getAttributeValue().equals(name)) {
							tmp.append(" " + name + "=\"" + value + "\"");
							through = true;
						}
					}
					if (attset.hasValue() && attset.getAttributeValue().equals(name)) {
						for (int t=0; t<attset.getValueCount(); t++) {
							if (attset.getValue(t).equals(value)) {
								tmp.append(" " + name + "=\"" +
														value + "\"");
								through = true;
							}
						}
					}
				}
			}
			NodeList childElements = element.getChildNodes();
			StringBuffer tmp2 = new StringBuffer();
			for (int x=0; x<childElements.getLength(); x++) {
				Node node = childElements.item(x);
				// Only direct text children are gathered; child elements are not written here but
				// are still visited by match.
				if (node.getNodeType() == Node.TEXT_NODE)
					tmp2.append((node.getNodeValue()).trim());
			}
			// The element is written only when at least one attribute matched a set, by name for
			// sets without values and by name and value for the others. Its text children are
			// trimmed and joined.
			if (through) {
				buf.append("<" + element.getTagName())
					.append(tmp + ">")
					.append(tmp2)
					.append("</" + element.getTagName() + ">\n");
			}
		}
	}//TagMatcherWriter
}
