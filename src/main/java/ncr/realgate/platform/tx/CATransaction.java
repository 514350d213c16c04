/*
 * Turns a generic transaction into a credit authorization transaction, parses its XML body into
 * items of coded fields, and writes the model back out as XML. execute copies the incoming
 * transaction into a fresh instance, runs setup and swaps the new instance into the context. setup
 * looks up the GQ and terminal-type tables to fill flags, then derives the card type from what
 * parsing recorded. The inner parser requires an Authorization root element and exactly one Item
 * element, whose text is a length-prefixed record split into fields. Items, fields, error bits and
 * flags share dirty tracking: setters mark changes, while setup, parsing and reconstruction clear
 * them.
 */
package ncr.realgate.platform.tx;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.RetailApplication;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.sinfo.GqItem;
import ncr.realgate.platform.sinfo.GqTable;
import ncr.realgate.platform.sinfo.TermTypeItem;
import ncr.realgate.platform.sinfo.TermTypeTable;
import ncr.realgate.util.Nibble;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Credit Authorization Request Transaction.
 * IBS Request ファイルを表現するクラス.
 */
public class CATransaction extends TransactionBaseImpl implements RetailApplication {

	// ---------------------------------------------- TAG(ITEM)
	public static final int ITEM_NQC = 0;
	/**
	 * Item codes are compared against the two-digit decimal item code parsed from each Item
	 * record. These two codes make newItem build an NqcItem or a PcaItem, and make
	 * setTransactionAttribute set txNQC or txPCA.
	 */
	public static final int ITEM_PCA = 60;

	// ----------------------------------------------
	public static final int FIELD_INPUT_DATA = 2;
	/**
	 * Field codes read by getInputData and getUnpackJis2Data. Parsed field codes come from two
	 * decimal characters, so they never exceed 99.
	 */
	public static final int FIELD_UNPACK_JIS2 = 52;

	/** トランザクションステータス */
	public static final int STATUS_REENTRY = 0x0001;
	/**
	 * Bit masks tested against getStatus() in setTransactionAttribute; each bit that is present
	 * turns on its tx boolean. For example, status 0x0011 sets both txVoid and txReentry.
	 */
	public static final int STATUS_TAXEXEMPTION = 0x0002;
	public static final int STATUS_CORRECTION = 0x0008;
	public static final int STATUS_VOID = 0x0010;

	/** カードタイプ */
	public static final int CATYPE_NQC = 1;
	/**
	 * Values written into the FLAG_CATYPE slot by setupCaType. The slot stays 0 after the parser
	 * clears the flags if neither item code was seen.
	 */
	public static final int CATYPE_PCA = 2;

	/** フラグ */
	public static final int FLAG_APPROVED   = 0;
	/**
	 * Slot indexes into caFlag's int array, which has 30 slots. reconstructTransaction prints
	 * every slot in index order, so these indexes fix each value's position inside the Flag
	 * element.
	 */
	public static final int FLAG_TRAINING   = 1;
	public static final int FLAG_TRANS      = 2;
	public static final int FLAG_TESTDATA   = 3;
	public static final int FLAG_INPUTTYPE  = 4;
	public static final int FLAG_REFUND     = 5;
	public static final int FLAG_CREKIND    = 6;
	public static final int FLAG_NONNQC     = 7;
	public static final int FLAG_OPTYPE     = 8;
	public static final int FLAG_CATYPE     = 9;

	// ---------------------------------------------- CA情報定義
	/**
	 * アイテムフィールドコード. NQCレスポンスを含む.
	 */
	protected static final int FIELD_J2MAN_CARD = 1001;
	/**
	 * Field codes from 1001 up cannot come from a parsed record, because those codes never exceed
	 * 99. They are only created through the typed setters below, via setFieldData.
	 */
	protected static final int FIELD_JIS1_CARD = 1002;
	protected static final int FIELD_UNPACK_CARD = 1003;
	protected static final int FIELD_CR_COMPANY_ID = 1004;
	protected static final int FIELD_CR_INTERNAL_ID = 1005;
	protected static final int FIELD_CARD_NUMBER = 1006;
	protected static final int FIELD_CARD_NUMBER_DGT = 1007;
	protected static final int FIELD_EXPIRE_DATE = 1008;
	protected static final int FIELD_CDV_CODE = 1009;
	protected static final int FIELD_PAY_METHOD = 1010;
	protected static final int FIELD_PAY_COUNT = 1011;
	protected static final int FIELD_APPROVAL = 1012;
	protected static final int FIELD_TTL_AMOUNT = 1013;
	protected static final int FIELD_REQ_MONTH = 1014;
	protected static final int FIELD_BNS_TIMES = 1015;
	protected static final int FIELD_BNS_MONTH1 = 1016;
	protected static final int FIELD_BNS_MONTH2 = 1017;
	protected static final int FIELD_CASHABILITY1 = 1018;
	protected static final int FIELD_CASHABILITY2 = 1019;
	protected static final int FIELD_BNS_AMOUNT = 1020;
	protected static final int FIELD_FST_PAYMENT = 1021;
	protected static final int FIELD_DIS_AMOUNT = 1022;
	protected static final int FIELD_CREDIT_STATUS = 1023;
	protected static final int FIELD_VOID_TXNUM = 1024;
	protected static final int FIELD_PROCESS_NUM = 1025;
	protected static final int FIELD_INPUT_PIN = 1026;
	protected static final int FIELD_CARD_PIN = 1027;
	protected static final int FIELD_INWARD_CODE = 1028;
	protected static final int FIELD_BANK_CODE = 1029;
	protected static final int FIELD_BRANCH_CODE = 1030;
	protected static final int FIELD_ACC_CODE = 1031;
	protected static final int FIELD_MEMBER_CD = 1032;
	protected static final int FIELD_MEMBER_SUBCD = 1033;
	protected static final int FIELD_FIX_PRINT = 1034;
	protected static final int FIELD_OPTION_PRINT = 1035;
	protected static final int FIELD_SALES_CODE = 1036;

	/**
	 * アイテムフィールドコード.
	 * PCAレスポンスを含む.
	 */
	protected static final int FIELD_COMPANY_NAME = 2001;
	/**
	 * Response field codes from 2001 up, also reached only through the typed setters and getters.
	 */
	protected static final int FIELD_COMPANY_ALTNAME = 2002;
	protected static final int FIELD_ERR_MESSAGE = 2003;
	protected static final int FIELD_ERR_MSG_ALT = 2004;
	protected static final int FIELD_ALPHA_STATUS = 2005;
	protected static final int FIELD_ALPHA_MESSAGE = 2006;
	protected static final int FIELD_JNL_MESSAGE = 2007;

	/**
	 * These booleans are reset to false by initItems and only ever set to true by
	 * setTransactionAttribute. They therefore reflect every item parsed since the last reset.
	 */
	private boolean txVoid = false;
	private boolean txReentry = false;
	private boolean txCorrection = false;
	private boolean txTaxExemption = false;
	private boolean txNQC = false;
	private boolean txPCA = false;

	/* acegen_pragma ignore */
	/**
	 * Initialize CATransaction Component.
	 * @param env IBS Application Context
	 */
	public void initialize(AppContext env) throws DbException { }

	/**
	 * クレジット・オーソリトランザクションのConcrete処理.<br>
	 * Transaction型のクレジット・オーソリトランザクションにConcrete処理を行う.
	 * @param env IBS Application Context
	 * @param tx 置き換え元のトランザクション
	 */
	public boolean execute(AppContext env, TransactionBase tx) throws DbException, TxException {
		// debug stays null until execute or setup supplies a context, which is why the parser
		// methods test it for null before printing.
		if(debug == null) debug = env.createPrinter("CATransaction");
		debug.methodEnter("execute");

		// CAトランザクションを生成し、トランザクションオブジェクトのイメージをコピー.
		CATransaction newTx = new CATransaction();
		// The component instance only acts as a factory here. The transaction data goes into
		// newTx, which receives the copied image and is the object that gets set up.
		newTx.copyFrom(tx);

		// CAトランザクションのセットアップ
		newTx.setup(env);

		// IBS Applicationのトランザクションを置き換え
		env.replaceTransaction(tx, newTx);

		return debug.methodExit(true);
	}

	/**
	 * クレジット・トランザクションのセットアップ.
	 * @param env IBS Application Context
	 */
	public void setup(AppContext env) throws TxException {
		if(debug == null) debug = env.createPrinter("CATransaction");
		debug.methodEnter("setup");

		// The base setup runs before any lookup, so a failure there propagates before any flag is
		// written.
		super.setup(env);

		StoreInfo sinfo = env.getStoreInfo();

		// GQ情報の取得
		try {
			GqTable gqt = GqTable.getInstance(sinfo);
			// Any exception raised by the table lookup or by the flag setters is logged with an
			// exception snap. It is then rethrown as TxException, which stops setup before the
			// terminal-type and card-type steps.
			GqItem gq = gqt.findBy(getGQ());

			// These setters go through setFlagValue, which marks the base transaction dirty. The
			// setDirty(false) call at the end of setup clears that mark again.
			setCreditKindFlag(gq.getCreditKind());
			setSalesRefundFlag(gq.getSalesRefundKind());
		} catch (Exception e) {
			env.writeIoW(' ', "CaTran", "01", createIoWMessage("GQ情報取得エラー" + e.toString()),
						new Snap.SnapInfo[] {env.writeSnap("例外情報", e)});
			throw new TxException("GQ情報取得エラー", e);
		}

		// TermType情報の設定
		try {
			TermTypeTable ttt = TermTypeTable.getInstance(sinfo);
			// The terminal-type lookup fails the same way as the GQ lookup, under its own message
			// code "02".
			TermTypeItem tt = ttt.findBy(getTerminalType());

			setNonNqcFlag(tt.getNonNqcFlag());
			setOutputTypeFlag(tt.getOutputType());
		} catch (Exception e) {
			env.writeIoW(' ', "CaTran", "02", createIoWMessage("TerminalType情報取得エラー" + e.toString()),
						new Snap.SnapInfo[] {env.writeSnap("例外情報", e)});
			throw new TxException("TerminalType情報取得エラー", e);
		}

		// カードタイプを設定
		setupCaType();

		// Clears the base dirty mark and every item and field mark, so the flag writes made during
		// setup do not count as modifications.
		setDirty(false);

		debug.methodExit();
	}

	/**
	 * カードタイプ(NQC/PCA)の設定を行う.
	 */
	protected void setupCaType() {
		// NQC is checked first and wins if both were seen. If neither was seen, the FLAG_CATYPE
		// slot is left as it was.
		if(isNQC()) setCaTypeFlag(CATYPE_NQC);
		else if(isPCA()) setCaTypeFlag(CATYPE_PCA);
	}

	/**
	 * Credit Authorization Transaction開始TAG.
	 * この解析でクレジットタイプの判定など行う.
	 */
	protected class CAParser extends BaseParser {
		/**
		 * startTx stays true until the first element has been checked. itemStart is true between
		 * the Item start and end tags, itemCount counts Item start tags for cleanUp, and
		 * currentItem is the item being filled.
		 */
		boolean startTx;
		boolean itemStart;
		int itemCount;
		ItemData currentItem;

		/**
		 * BaseParser生成.
		 */
		protected CAParser() { }

		/**
		 * 次のトランザクション解析に備えて初期化を行う.
		 */
		protected void initNew() {
			// Resets this transaction's items, tx booleans, error bits and flags, so nothing from
			// a previous parse carries into the next one.
			super.initNew();
			startTx = true;
			itemStart = false;
			itemCount = 0;
			currentItem = null;
			initItems();

			caError.clear();
			caFlag.clear();
		}

		protected void cleanUp() {
			super.cleanUp();

			// Item Count のチェック
			if(itemCount > 1) throw new IllegalArgumentException("Item要素が複数存在している [" + itemCount + "]");
			if(itemCount == 0) throw new IllegalArgumentException("Item要素がひとつも存在しない");

			// Content loaded by the parser counts as unmodified; fields and items are already
			// added with dirty false, and this also clears the base mark.
			setDirty(false);
		}

		/** Element開始TAG解析処理 */
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if(debug != null) debug.methodEnter("startElement");
			if(debug != null) debug.println("Element", qName);

			// Authorization開始TAG
			if(startTx) {
				// Only the very first element is checked, and it must be named Authorization.
				if(!qName.equals("Authorization")) throw new SAXException("開始要素がAuthorizationではない [" + qName + "]");
				startTx = false;
			}

			// Item tags are handled here and never reach BaseParser; every other element is
			// delegated to it.
			if(qName.equals("Item")) {
				itemStart = true;
				itemCount++;
			} else
				super.startElement(uri, localName, qName, attributes);

			if(debug != null) debug.methodExit();
		}

		/** Characters解析処理 */
		public void characters(char[] ch, int start, int length) throws SAXException {
			if(debug != null) debug.methodEnter("characters");

			// Item要素の開始
			if(itemStart && length > 8) {
				// The text is trimmed first, so surrounding whitespace does not count toward the
				// declared length.
				String s = new String(ch, start, length).trim();
				if(s.length() < 8) throw new SAXException("Itemデータ長不足 (" + s.length() + ")");
				// Lengths are in bytes, and each byte is two characters, so the value is doubled.
				// A declared 0x0007 therefore requires exactly 14 characters.
				int ivli = Integer.parseInt(s.substring(0, 4), 16) * 2;
				if(ivli != s.length()) throw new SAXException("ItemVLI (" + ivli + ") != データ長 (" + s.length() + ")");
				int ic = Integer.parseInt(s.substring(4, 6), 10);
				int im = Integer.parseInt(s.substring(6, 8), 16);

				// こっちのステータスも一緒に解析しておく
				setTransactionAttribute(ic, getStatus());

				// The item comes from the outer newItem, so the code-to-class mapping is the one
				// defined there.
				currentItem = newItem(ic, im);

				if(debug != null)	debug.println("IC/FC", "" + ic + "/" + im);

				int idx = 8;
				while((ivli - idx) > 0) {
					// Fewer than 4 remaining characters cannot hold a field's length and code, so
					// the record is rejected.
					if((ivli - idx) < 4) throw new SAXException("Fieldデータ長不足 (" + (ivli - idx) + ")");
					int fvli = Integer.parseInt(s.substring(idx, idx+2), 16) * 2;
					// The field length must cover at least its own 4-character header and must fit
					// in what remains. A value of 4 yields an empty data string.
					if(fvli < 4 || fvli > (ivli - idx)) throw new SAXException("FieldVLI (" + fvli + ") 不正 残りデータ長 (" + (ivli - idx) + ")");
					int fc = Integer.parseInt(s.substring(idx+2, idx+4), 10);
					String fdt = s.substring(idx+4, idx+fvli);
					FieldData fld = new FieldData(fc, fdt);
					// Parsed fields are added without marking the item dirty.
					currentItem.addField(fld, false);

					// Advancing by the doubled field length lands exactly on the next field
					// header. The loop ends when idx reaches ivli.
					idx = idx + fvli;
					// カードデータを含むためデータ長のみ出力する
					if(debug != null)	debug.println("FC/LEN", "" + fc + "/" + fdt.length());
				}
			}

			if(debug != null) debug.methodExit();
		}

		/** Element終了TAG解析処理 */
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if(debug != null) debug.methodEnter("endElement");
			if(debug != null) debug.println("/Element", qName);

			if(qName.equals("Item")) {
				// The completed item is appended without marking the transaction dirty, and the
				// parser state is reset for the closing checks.
				addItem(currentItem, false);
				itemStart = false;
				currentItem = null;
			} else
				super.endElement(uri, localName, qName);

			if(debug != null) debug.methodExit();
		}

		/**
		 * トランザクションアトリビュートの設定.
		 * @param ic Item code
		 * @param status Transaction status
		 */
		protected void setTransactionAttribute(int ic, int status) {
			// Item codes other than the two known ones leave both card-type booleans unchanged.
			switch(ic) {
				case ITEM_NQC    :
					txNQC = true;
					break;
				case ITEM_PCA    :
					txPCA = true;
					break;
			}

			// Each bit is tested independently, so any combination of status bits can be recorded
			// for one item.
			if((status & STATUS_VOID) == STATUS_VOID) txVoid = true;
			if((status & STATUS_REENTRY) == STATUS_REENTRY) txReentry = true;
			if((status & STATUS_CORRECTION) == STATUS_CORRECTION) txCorrection = true;
			if((status & STATUS_TAXEXEMPTION) == STATUS_TAXEXEMPTION) txTaxExemption = true;
		}

		/**
		 * ItemData生成.
		 * 
		 * @param ic Item code
		 * @param attr Item attribute
		 * @return ItemData
		 */
		protected ItemData createItem(int ic, int attr) {
			// Uses the same code-to-class mapping as the outer newItem.
			ItemData item = null;
			switch(ic) {
				case ITEM_NQC    : item = new NqcItem(ic, attr); break;
				case ITEM_PCA    : item = new PcaItem(ic, attr); break;
				default          : item = new ItemData(ic, attr); break;
			}
			return item;
		}
	}

	/** 同じオブジェクトを生成して返す */
	public TransactionBase newInstance() {
		// Returns an empty instance whose items list is only created once initItems runs.
		return new CATransaction();
	}

	/** Parserオブジェクトを生成して返す */
	protected BaseParser getInstance() {
		// As an inner class, CAParser writes straight into this instance's items, booleans, errors
		// and flags.
		return new CAParser();
	}

	/** 
	 * CA Field Data.
	 * Tagの解析処理をサポートする.
	 */
	public static class FieldData implements Cloneable {
		/**
		 * Holds one field code and its data as a String; the dirty mark records changes made after
		 * loading.
		 */
		private int code;
		private String data;

		private boolean dirty;

		/**
		 * The CharSequence is stored as a String, and the field starts clean whether it comes from
		 * the parser or from a setter.
		 */
		FieldData(int code, CharSequence data) {
			this.code = code;
			this.data = data.toString();

			this.dirty = false;
		}

		public Object clone() throws CloneNotSupportedException {
			// A shallow clone is enough here because both fields are an int and an immutable
			// String.
			return super.clone();
		}

		public String getData() {
			return data;
		}

		public void setData(CharSequence data) {
			// The public setter always marks the field dirty; the package-level overload lets
			// callers choose.
			setData(data, true);
		}

		void setData(CharSequence data, boolean dirty) {
			this.data = data.toString();
			this.dirty = dirty;
		}

		public int getCode() {
			return this.code;
		}

		public boolean isDirty() {
			return this.dirty;
		}

		public void setDirty(boolean dirty) {
			this.dirty = dirty;
		}

		/**
		 * FieldData TAG文字列表現.
		 * 
		 * @return FieldData TAG文字列表現
		 */
		public String toString() {
			// Produces, for example, "<Field code=5>AB</Field>". The data is not escaped here,
			// unlike in reconstructTransaction.
			StringBuffer sb = new StringBuffer(200);
			sb.append("<Field code=").append(code).append(">");
			sb.append(data).append("</Field>");
			return sb.toString();
		}
	}


	/** 
	 * CA Item Data.
	 * Tagの解析処理をサポートする.
	 */
	public static class ItemData implements Cloneable {
		/**
		 * Holds an item code, a modifier value and an ordered list of FieldData; the dirty mark
		 * covers additions made through addField.
		 */
		private int code;
		private int attr;

		private boolean dirty;
		private ArrayList fields;

		/** このオブジェクトのDeep Cloneを生成して返す */
		public Object clone() throws CloneNotSupportedException {
			ItemData item = (ItemData)super.clone();
			// Builds a new list and clones each FieldData into it, so editing a field on the copy
			// leaves the original untouched.
			item.fields = new ArrayList(fields.size() + 2);
			for(int i=0; i<fields.size(); i++) item.fields.add(((FieldData)fields.get(i)).clone());
			return item;
		}

		ItemData(int code, int attr) {
			this.code = code;
			this.attr = attr;
			this.dirty = false;
			fields = new ArrayList();
		}

		/**
		 * Item Code を返す.
		 * @return Item Code
		 */
		public int getCode() {
			return this.code;
		}

		/**
		 * Item に FieldData を追加する.
		 * @param fld FieldData
		 */
		public void addField(FieldData fld) {
			// The public path always marks the item dirty.
			addField(fld, true);
		}

		/** package protected Method. */
		void addField(FieldData fld, boolean dirty) {
			try {
				// A null field is skipped, but the item's dirty mark is still assigned from the
				// argument.
				if(fld != null) fields.add(fld);
			} catch (Exception e) {
				IllegalArgumentException ex = new IllegalArgumentException("Illegal Field: " + fld.getCode());
				ex.initCause(e);
				throw ex;
			}
			this.dirty = dirty;
		}

		/**
		 * Item に生成されたFieldの個数を返す.
		 * @return Fieldの個数
		 */
		public int getFieldCount() {
			return fields.size();
		}

		/**
		 * Item に生成された すべての FieldData を 配列で返す.
		 * @return FieldData の配列
		 */
		FieldData[] getAllFields() {
			// The array is new, but the FieldData objects in it are the same ones the item holds.
			return (FieldData[])fields.toArray(new FieldData[0]);
		}

		/**
		 * Item に生成された index 番目 の FieldData を返す.
		 * @param index Index
		 * @return FieldData
		 */
		public FieldData getField(int index) {
			// An index outside the range 0 to count-1 returns null instead of throwing.
			if((index < getFieldCount()) && (0 <= index)) 
				return (FieldData)fields.get(index);
			else
				return null;
		}

		/**
		 * Item に生成されたFieldDataの中からCodeが一致するFieldDataを返す.
		 * @param code Field Code
		 * @return FieldData (見つからない場合はnull)
		 */
		public FieldData findField(int code) {
			// The parser does not reject repeated field codes, so with duplicates the first match
			// in list order wins.
			for(int i=0; i<fields.size(); i++) {
				FieldData fd = (FieldData)fields.get(i);
				if(fd.getCode() == code) return fd;
			}
			return null;
		}

		/** 内部でのField Dataの取り出しに使用する */
		public String findFieldData(int code) {
			for(int i=0; i<fields.size(); i++) {
				FieldData fd = (FieldData)fields.get(i);
				if(fd.getCode() == code) return fd.getData();
			}
			// A missing field yields "", so the numeric getters fail to parse it and fall back to
			// 0.
			return "";
		}

		/** Field Dataの設定:Dirtyにセットする */
		public void setFieldData(int code, CharSequence data) {
			// An existing field is updated through setData, which marks the field dirty. A new
			// field is appended through the public addField, which marks the item dirty; either
			// way isDirty reports a change.
			FieldData fd = findField(code);
			if(fd == null) {
				fd = new FieldData(code, data);
				addField(fd);
			} else {
				fd.setData(data);
			}
		}
		/**
		 * The numeric overloads store the plain decimal text, so 1234 becomes "1234".
		 */
		public void setFieldData(int code, int data) { setFieldData(code, Integer.toString(data)); }
		public void setFieldData(int code, long data) { setFieldData(code, Long.toString(data)); }

		/**
		 * Item の属性を返す.
		 * @return Item 属性
		 */
		public int getModifier() {
			return this.attr;
		}

		public boolean isDirty() {
			return this.dirty;
		}

		public void setDirty(boolean dirty) {
			this.dirty = dirty;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer(1000);
			sb.append("<code=").append(code).append(",modifier=").append(attr).append(">");
			for(int i=0; i<fields.size(); i++)
				sb.append("\n    ").append(fields.get(i).toString());
			return sb.toString();
		}
	}

	/**
	 * NQC Item.
	 * タグ解析のNQCサポートクラス.
	 */
	public static class NqcItem extends ItemData {
		/**
		 * Adds nothing to ItemData; the subclass type only records which item code created it.
		 */
		public NqcItem(int ic, int attr) { super(ic, attr); }
	}

	/**
	 * PCA Item.
	 * タグ解析のPCAサポートクラス.
	 */
	public static class PcaItem extends ItemData {
		public PcaItem(int ic, int attr) { super(ic, attr); }
	}

	/**
	 * CA Error Information.
	 */
	public static class ErrorInfo {
		/**
		 * Error numbers are kept as bits, and isError is true once any bit is set. The BitSet
		 * grows if a caller sets a bit past the initial size of 10.
		 */
		private BitSet errors;

		ErrorInfo(int maxBits) {
			errors = new BitSet(maxBits);
		}

		public boolean isError() { return !errors.isEmpty(); }
		public void clear() { errors.clear(); }
		public void set(int bitIndex) { errors.set(bitIndex); }
		public boolean get(int bit) { return errors.get(bit); }
		/**
		 * Uses BitSet's set notation, for example "{1, 3}", which reconstructTransaction copies
		 * into the Error element.
		 */
		public String toString() { return errors.toString(); }
	};

	/* acegen_pragma methodgroup "Transaction Item & Field" */
	// ------------------------------------------------------
	// * 内部情報の保持・設定

	private ErrorInfo caError = new ErrorInfo(10);
	/**
	 * The flag array is fixed at 30 slots, so a flag index of 30 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private FlagInfo caFlag = new FlagInfo(30);

	/**
	 * CA Item List;
	 * newItem() で生成したオブジェクトを格納する.
	 */
	private LinkedList items;

	/**
	 * Debug Printer Object
	 */
	private Trace.Printer debug;

	/**
	 * Item & Field Data生成処理.
	 */

	public ItemData newItem(int ic, int attr) {
		// Item codes equal to ITEM_NQC or ITEM_PCA produce the matching subclass; any other code
		// produces a plain ItemData.
		ItemData item = null;
		switch(ic) {
			case ITEM_NQC    : item = new NqcItem(ic, attr); break;
			case ITEM_PCA    : item = new PcaItem(ic, attr); break;
			default          : item = new ItemData(ic, attr); break;
		}

		return item;
	}

	public FieldData newField(int code, CharSequence data) {
		// Lets callers outside the package build a clean FieldData, since the constructor is
		// package-private.
		FieldData fld = new FieldData(code, data);
		return fld;
	}

	public void addItem(ItemData item) {
		// The public path marks the transaction dirty; the parser calls the package overload with
		// false.
		addItem(item, true);
	}

	/** package protected Method. */
	void addItem(ItemData item, boolean modify) {
		// With modify false, only the list changes and the dirty state is left alone.
		if(modify) super.setDirty(true);
		items.add(item);
	}

	/**
	 * Reuses the existing list if there is one, and resets the tx booleans so that stale card
	 * types or statuses cannot survive.
	 */
	void initItems() {
		if(items == null)
			items = new LinkedList();
		else
			items.clear();

		txVoid = false;
		txReentry = false;
		txCorrection = false;
		txTaxExemption = false;
		txNQC = false;
		txPCA = false;
	}


	public int getItemCount() {
		return items.size();
	}

	public ItemData getItem(int index) {
		// An index outside the range 0 to count-1 returns null.
		if((index < getItemCount()) && (0 <= index)) 
			return (ItemData)items.get(index);
		else
			return null;
	}

	public ItemData findItem(int code) {
		// Returns the first item in list order whose code matches, or null when none does. The
		// typed accessors below depend on that null.
		for(int i=0; i<items.size(); i++) {
			ItemData it = (ItemData)items.get(i);
			if(it.getCode() == code) return it;
		}
		return null;
	}

	/**
	 * エラーステータス情報の設定/取得メソッド.
	 */
	public boolean isError() { return caError.isError(); }
	public boolean isError(int bit) { return caError.get(bit); }
	public ErrorInfo getError() { return caError; }
	/**
	 * Recording an error marks the transaction dirty before the bit is set.
	 */
	public void setError(int eID) {
		super.setDirty(true);
		caError.set(eID);
	}

	/**
	 * トランザクション状態の判定用メソッド.
	 */
	public boolean isVoid() { return txVoid; }
	public boolean isCorrection() { return txCorrection; }
	public boolean isReentry() { return txReentry; }
	public boolean isTaxExemption() { return txTaxExemption; }
	public boolean isNQC() { return txNQC; }
	public boolean isPCA() { return txPCA; }

	// ------------------------------------------------------

	protected void setDirty(boolean dirty) {
		super.setDirty(dirty);

		if(dirty == false) {
			ListIterator li = items.listIterator(0);
			while(li.hasNext()) {
				ItemData id = (ItemData)li.next();
				id.setDirty(false);

				for(int i=0; i<id.getFieldCount(); i++) {
					FieldData fd = id.getField(i);
					fd.setDirty(false);
				}
			}
	   }
	}

	protected boolean isDirty() {
		// The transaction counts as changed if the base mark, any item mark or any field mark is
		// set.
		if(super.isDirty()) return true;

		boolean ret = false;
		ListIterator li = items.listIterator(0);
		while(li.hasNext()) {
			ItemData id = (ItemData)li.next();
			if(id.isDirty()) {
				ret = true;
				break;
			}
			for(int i=0; i<id.getFieldCount(); i++) {
				FieldData fd = id.getField(i);
				if(fd.isDirty()) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}
	/* acegen_pragma end */

	/* acegen_pragma methodgroup "IBSRequest Operation" */
	// ------------------------------------------------------

	/**
	 * 現在持っているCATransaction内容をXML文字列として、文字列ビルダに追加する.
	 */
	protected void reconstructTransaction(StringBuffer sb) {
		sb.append("<Autorization>\r\n");

		LinkedHashMap attr = getAttributes();
		if(attr != null && attr.size() > 0) {
			sb.append("  <Transaction ");

			// Double quotes are literal in a MessageFormat pattern. An entry TxID to "12"
			// therefore writes TxID="12" followed by a space.
			MessageFormat fmt = new MessageFormat("{0}=\"{1}\" ");
			Object[] args = new Object[2];
			Iterator it = attr.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry ent = (Map.Entry)it.next();
				args[0] = ent.getKey();
				args[1] = ent.getValue();
				fmt.format(args, sb, null);
			}
			sb.append("/>\r\n");
		} else {
			sb.append("  <Transaction ");

			// GUID IDが存在する場合出力
			String s = getUniqueIDString();
			// The GUID attribute is written only when getUniqueIDString returns a non-null value.
			if(s != null) sb.append("GUID=\"").append(s).append("\" ");

			// The numbers are passed as Strings so that MessageFormat does not apply locale
			// grouping, which would turn 1234 into "1,234".
			Object[] args = { Long.toString(this.getCorporateID()),
				Integer.toString(this.getStoreID()),
				Integer.toString(this.getTerminalID()),
				Integer.toString(this.getTransactionID()),
				Integer.toString(this.getTerminalType()),
				Integer.toString(this.getGQ()),
				Integer.toString(this.getTQ()),
				Integer.toString(this.getTxType()),
				Integer.toString(this.getMessageType()),
				this.getCalendar().getTime() };
			// Only the business date is formatted by MessageFormat itself, using the yyyyMMdd
			// pattern.
			sb.append(MessageFormat.format("CorpID=\"{0}\" StoreID=\"{1}\" TermID=\"{2}\" TxID=\"{3}\" TermType=\"{4}\" GQ=\"{5}\" TQ=\"{6}\" TxType=\"{7}\" MType=\"{8}\" BusinessDate=\"{9,date,yyyyMMdd}\"/>", args));
		}

		// The Error element appears only when at least one error bit is set.
		if(isError()) { sb.append("  <Error>").append(getError().toString()).append("</Error>\r\n"); }

		// The Flag element is always written, with all 30 slot values separated by spaces.
		sb.append("  <Flag>").append(getFlag().toString()).append("</Flag>\r\n");
		MessageFormat im = new MessageFormat("    <Item code=\"{0}\" attr=\"{1}\">\r\n");
		MessageFormat mf = new MessageFormat("      <Field code=\"{0}\">{1}</Field>\r\n");
		Object[] args = new Object[2];
		ListIterator li = items.listIterator(0);
		while(li.hasNext()) {
			ItemData id = (ItemData)li.next();
			// As with the header, the codes are converted to Strings so no grouping separators
			// appear.
			args[0] = Integer.toString(id.getCode());
			args[1] = Integer.toString(id.getModifier());
			im.format(args, sb, null);

			for(int i=0; i<id.getFieldCount(); i++) {
				FieldData fd = id.getField(i);
				args[0] = Integer.toString(fd.getCode());
				// Field data is escaped so that the characters &, < and > cannot break the element
				// structure.
				args[1] = escapeXml(fd.getData());
				mf.format(args, sb, null);
			}

			sb.append("    </Item>\r\n");
		}

		sb.append("</Autorization>");

	   // Once written out, the transaction and all its items and fields count as unmodified.
	   setDirty(false);
	}

	/** XML要素内容として使用できない文字を実体参照に置き換える. */
	private static String escapeXml(String s) {
		// Only the three characters &, < and > are replaced; quotes pass through unchanged. For
		// example, "A&B" becomes "A&amp;B".
		if(s == null) return null;
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for(int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
				case '&' : sb.append("&amp;"); break;
				case '<' : sb.append("&lt;"); break;
				case '>' : sb.append("&gt;"); break;
				default  : sb.append(c); break;
			}
		}
		return sb.toString();
	}
	/* acegen_pragma end */

	/* acegen_pragma methodgroup "Flags" */
	// ------------------------------------------------------
	public static class FlagInfo {
		/**
		 * One int per flag index, all zero after construction or clear.
		 */
		private int[] flags;

		FlagInfo(int maxFlags) { flags = new int[maxFlags]; }

		public void clear() { for(int i=0; i<flags.length; i++) flags[i] = 0; }
		/**
		 * There is no check beyond the array's own bounds.
		 */
		public void set(int flagID, int value) { flags[flagID] = value; }
		public int get(int flagID) { return flags[flagID]; }
		public String toString() {
			StringBuffer sb = new StringBuffer(flags.length * 5);
			// Each value is followed by one space, so 30 zeros produce "0 0 ... 0 " with a
			// trailing space.
			for(int i=0; i<flags.length; i++) sb.append(flags[i]).append(" ");
			return sb.toString();
		}
	}
	public FlagInfo getFlag() {
		return caFlag;
	}

	protected void setFlagValue(int fID, int value) {
		// Every flag write marks the transaction dirty, even when the value does not change.
		super.setDirty(true);
		caFlag.set(fID, value);
	}
	protected int getFlagValue(int fID) { return caFlag.get(fID); }

	/**
	 * Each setter and getter pair reads or writes one fixed slot of caFlag.
	 */
	public void setApprovedFlag(int value) { setFlagValue(FLAG_APPROVED, value); }
	public int getApprovedFlag() { return getFlagValue(FLAG_APPROVED); }

	public void setTrainingFlag(int value) { setFlagValue(FLAG_TRAINING, value); }
	public int getTrainingFlag() { return getFlagValue(FLAG_TRAINING); }

	public void setTransFlag(int value) { setFlagValue(FLAG_TRANS, value); }
	public int getTransFlag() { return getFlagValue(FLAG_TRANS); }

	public void setTestDataFlag(int value) { setFlagValue(FLAG_TESTDATA, value); }
	public int getTestDataFlag() { return getFlagValue(FLAG_TESTDATA); }

	public void setInputTypeFlag(int value) { setFlagValue(FLAG_INPUTTYPE, value); }
	public int getInputTypeFlag() { return getFlagValue(FLAG_INPUTTYPE); }

	public void setSalesRefundFlag(int value) { setFlagValue(FLAG_REFUND, value); }
	public int getSalesRefundFlag() { return getFlagValue(FLAG_REFUND); }

	public void setCreditKindFlag(int value) { setFlagValue(FLAG_CREKIND, value); }
	public int getCreditKindFlag() { return getFlagValue(FLAG_CREKIND); }

	public void setNonNqcFlag(int value) { setFlagValue(FLAG_NONNQC, value); }
	public int getNonNqcFlag() { return getFlagValue(FLAG_NONNQC); }

	public void setOutputTypeFlag(int value) { setFlagValue(FLAG_OPTYPE, value); }
	public int getOutputTypeFlag() { return getFlagValue(FLAG_OPTYPE); }

	public void setCaTypeFlag(int value) { setFlagValue(FLAG_CATYPE, value); }
	public int getCaTypeFlag() { return getFlagValue(FLAG_CATYPE); }
	/* acegen_pragma end */

	/* acegen_pragma methodgroup "Field Get/Set Methods" */
	// ------------------------------------------------------
	public String getInputData(int ic) { return getFieldDataByString(ic, FIELD_INPUT_DATA); }
	public String getUnpackJis2Data(int ic) { return getFieldDataByString(ic, FIELD_UNPACK_JIS2); }
	/**
	 * When no item has code ic, findItem returns null. The resulting exception is caught, so the
	 * setter does nothing and reports nothing.
	 */
	public void setJis2ManualCardData(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_J2MAN_CARD, data); } catch(Exception e) {} }
	public String getJis2ManualCardData(int ic) { return getFieldDataByString(ic, FIELD_J2MAN_CARD); }
	public void setJis1CardData(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_JIS1_CARD, data); } catch(Exception e) {} }
	public String getJis1CardData(int ic) { return getFieldDataByString(ic, FIELD_JIS1_CARD); }
	public void setUnpackCardData(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_UNPACK_CARD, data); } catch(Exception e) {} }
	public String getUnpackCardData(int ic) { return getFieldDataByString(ic, FIELD_UNPACK_CARD); }
	public void setCreditCompanyId(int ic, int data) { try { findItem(ic).setFieldData(FIELD_CR_COMPANY_ID, data); } catch(Exception e) {} }
	public int getCreditCompanyId(int ic) { return getFieldDataByInt(ic, FIELD_CR_COMPANY_ID); }
	public void setInternalCompanyId(int ic, int data) { try { findItem(ic).setFieldData(FIELD_CR_INTERNAL_ID, data); } catch(Exception e) {} }
	public int getInternalCompanyId(int ic) { return getFieldDataByInt(ic, FIELD_CR_INTERNAL_ID); }
	public void setCardNumber(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_CARD_NUMBER, data); } catch(Exception e) {} }
	public String getCardNumber(int ic) { return getFieldDataByString(ic, FIELD_CARD_NUMBER); }
	/**
	 * Unlike the other setters, a failure here prints the stack trace before being swallowed.
	 */
	public void setCardNumberDigits(int ic, int data) {
		try {
			findItem(ic).setFieldData(FIELD_CARD_NUMBER_DGT, data);
		} catch(Exception e) { e.printStackTrace(); }
	}
	public int getCardNumberDigits(int ic) { return getFieldDataByInt(ic, FIELD_CARD_NUMBER_DGT); }
	public void setExpireDate(int ic, int data) {
		try {
			findItem(ic).setFieldData(FIELD_EXPIRE_DATE, data);
		} catch(Exception e) {}
	}
	public int getExpireDate(int ic) { return getFieldDataByInt(ic, FIELD_EXPIRE_DATE); }
	public void setCdvCode(int ic, int data) { try { findItem(ic).setFieldData(FIELD_CDV_CODE, data); } catch(Exception e) {} }
	public int getCdvCode(int ic) { return getFieldDataByInt(ic, FIELD_CDV_CODE); }
	public void setPaymentMethod(int ic, int data) { try { findItem(ic).setFieldData(FIELD_PAY_METHOD, data); } catch(Exception e) {} }
	public int getPaymentMethod(int ic) { return getFieldDataByInt(ic, FIELD_PAY_METHOD); }
	public void setNumberOfPayments(int ic, int data) { try { findItem(ic).setFieldData(FIELD_PAY_COUNT, data); } catch(Exception e) {} }
	public int getNumberOfPayments(int ic) { return getFieldDataByInt(ic, FIELD_PAY_COUNT); }
	public void setApprovalNumber(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_APPROVAL, data); } catch(Exception e) {} }
	public String getApprovalNumber(int ic) { return getFieldDataByString(ic, FIELD_APPROVAL); }
	public void setTotalAmount(int ic, long data) { try { findItem(ic).setFieldData(FIELD_TTL_AMOUNT, data); } catch(Exception e) {} }
	public long getTotalAmount(int ic) { return getFieldDataByLong(ic, FIELD_TTL_AMOUNT); }
	public void setRequestMonth(int ic, int data) { try { findItem(ic).setFieldData(FIELD_REQ_MONTH, data); } catch(Exception e) {} }
	public int getRequestMonth(int ic) { return getFieldDataByInt(ic, FIELD_REQ_MONTH); }
	public void setBonusTimes(int ic, int data) { try { findItem(ic).setFieldData(FIELD_BNS_TIMES, data); } catch(Exception e) {} }
	public int getBonusTimes(int ic) { return getFieldDataByInt(ic, FIELD_BNS_TIMES); }
	public void setBonusMonth1(int ic, int data) { try { findItem(ic).setFieldData(FIELD_BNS_MONTH1, data); } catch(Exception e) {} }
	public int getBonusMonth1(int ic) { return getFieldDataByInt(ic, FIELD_BNS_MONTH1); }
	public void setBonusMonth2(int ic, int data) { try { findItem(ic).setFieldData(FIELD_BNS_MONTH2, data); } catch(Exception e) {} }
	public int getBonusMonth2(int ic) { return getFieldDataByInt(ic, FIELD_BNS_MONTH2); }
	public void setCashability1(int ic, long data) { try { findItem(ic).setFieldData(FIELD_CASHABILITY1, data); } catch(Exception e) {} }
	public long getCashability1(int ic) { return getFieldDataByLong(ic, FIELD_CASHABILITY1); }
	public void setCashability2(int ic, long data) { try { findItem(ic).setFieldData(FIELD_CASHABILITY2, data); } catch(Exception e) {} }
	public long getCashability2(int ic) { return getFieldDataByLong(ic, FIELD_CASHABILITY2); }
	public void setBonusAmount(int ic, long data) { try { findItem(ic).setFieldData(FIELD_BNS_AMOUNT, data); } catch(Exception e) {} }
	public long getBonusAmount(int ic) { return getFieldDataByLong(ic, FIELD_BNS_AMOUNT); }
	public void setFirstPayment(int ic, long data) { try { findItem(ic).setFieldData(FIELD_FST_PAYMENT, data); } catch(Exception e) {} }
	public long getFirstPayment(int ic) { return getFieldDataByLong(ic, FIELD_FST_PAYMENT); }
	public void setDiscountAmount(int ic, long data) { try { findItem(ic).setFieldData(FIELD_DIS_AMOUNT, data); } catch(Exception e) {} }
	public long getDiscountAmount(int ic) { return getFieldDataByLong(ic, FIELD_DIS_AMOUNT); }
	public void setCreditStatus(int ic, int data) { try { findItem(ic).setFieldData(FIELD_CREDIT_STATUS, data); } catch(Exception e) {} }
	public int getCreditStatus(int ic) { return getFieldDataByInt(ic, FIELD_CREDIT_STATUS); }
	public void setVoidTxNumber(int ic, int data) { try { findItem(ic).setFieldData(FIELD_VOID_TXNUM, data); } catch(Exception e) {} }
	public int getVoidTxNumber(int ic) { return getFieldDataByInt(ic, FIELD_VOID_TXNUM); }
	public void setProcessNumber(int ic, int data) { try { findItem(ic).setFieldData(FIELD_PROCESS_NUM, data); } catch(Exception e) {} }
	public int getProcessNumber(int ic) { return getFieldDataByInt(ic, FIELD_PROCESS_NUM); }
	public void setInputPin(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_INPUT_PIN, data); } catch(Exception e) {} }
	public String getInputPin(int ic) { return getFieldDataByString(ic, FIELD_INPUT_PIN); }
	public void setCardPin(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_CARD_PIN, data); } catch(Exception e) {} }
	public String getCardPin(int ic) { return getFieldDataByString(ic, FIELD_CARD_PIN); }
	public void setInwardCode(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_INWARD_CODE, data); } catch(Exception e) {} }
	public String getInwardCode(int ic) { return getFieldDataByString(ic, FIELD_INWARD_CODE); }
	public void setBankCode(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_BANK_CODE, data); } catch(Exception e) {} }
	public String getBankCode(int ic) { return getFieldDataByString(ic, FIELD_BANK_CODE); }
	public void setBranchCode(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_BRANCH_CODE, data); } catch(Exception e) {} }
	public String getBranchCode(int ic) { return getFieldDataByString(ic, FIELD_BRANCH_CODE); }
	public void setAccountCode(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_ACC_CODE, data); } catch(Exception e) {} }
	public String getAccountCode(int ic) { return getFieldDataByString(ic, FIELD_ACC_CODE); }
	public void setMemberCode(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_MEMBER_CD, data); } catch(Exception e) {} }
	public String getMemberCode(int ic) { return getFieldDataByString(ic, FIELD_MEMBER_CD); }
	public void setMemberSubCode(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_MEMBER_SUBCD, data); } catch(Exception e) {} }
	public String getMemberSubCode(int ic) { return getFieldDataByString(ic, FIELD_MEMBER_SUBCD); }
	public void setFixedPrint(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_FIX_PRINT, data); } catch(Exception e) {} }
	public String getFixedPrint(int ic) { return getFieldDataByString(ic, FIELD_FIX_PRINT); }
	public void setOptionPrint(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_OPTION_PRINT, data); } catch(Exception e) {} }
	public String getOptionPrint(int ic) { return getFieldDataByString(ic, FIELD_OPTION_PRINT); }
	public void setSalesCode(int ic, long data) { try { findItem(ic).setFieldData(FIELD_SALES_CODE, data); } catch(Exception e) {} }
	public long getSalesCode(int ic) { return getFieldDataByLong(ic, FIELD_SALES_CODE); }

	public void setCompanyName(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_COMPANY_NAME, data); } catch(Exception e) {} }
	public String getCompanyName(int ic) { return getFieldDataByString(ic, FIELD_COMPANY_NAME); }
	public void setCompanyAltName(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_COMPANY_ALTNAME, data); } catch(Exception e) {} }
	public String getCompanyAltName(int ic) { return getFieldDataByString(ic, FIELD_COMPANY_ALTNAME); }
	public void setErrorMessage(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_ERR_MESSAGE, data); } catch(Exception e) {} }
	public String getErrorMessage(int ic) { return getFieldDataByString(ic, FIELD_ERR_MESSAGE); }
	public void setAltErrorMessage(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_ERR_MSG_ALT, data); } catch(Exception e) {} }
	public String getAltErrorMessage(int ic) { return getFieldDataByString(ic, FIELD_ERR_MSG_ALT); }
	public void setAlphaStatus(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_ALPHA_STATUS, data); } catch(Exception e) {} }
	public String getAlphaStatus(int ic) { return getFieldDataByString(ic, FIELD_ALPHA_STATUS); }
	public void setAlphaMessage(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_ALPHA_MESSAGE, data); } catch(Exception e) {} }
	public String getAlphaMessage(int ic) { return getFieldDataByString(ic, FIELD_ALPHA_MESSAGE); }
	public void setJournalMessage(int ic, CharSequence data) { try { findItem(ic).setFieldData(FIELD_JNL_MESSAGE, data); } catch(Exception e) {} }
	public String getJournalMessage(int ic) { return getFieldDataByString(ic, FIELD_JNL_MESSAGE); }

	protected int getFieldDataByInt(int ic, int fc) {
		try {
			// A missing item, a missing field or non-numeric text all return 0. For example,
			// "0012" parses to 12, while "" yields 0.
			return Integer.parseInt(findItem(ic).findFieldData(fc));
		} catch(Exception e) { }
		return 0;
	}
	protected long getFieldDataByLong(int ic, int fc) {
		try {
			// Behaves like getFieldDataByInt but with long parsing, so amounts above
			// Integer.MAX_VALUE are kept.
			return Long.parseLong(findItem(ic).findFieldData(fc));
		} catch(Exception e) { }
		return 0L;
	}
	protected String getFieldDataByString(int ic, int fc) {
		try {
			// A missing item returns "", and a missing field also returns "" through
			// findFieldData.
			return findItem(ic).findFieldData(fc);
		} catch(Exception e) { }
		return "";
	}

	protected String decryptPIN(String data) throws TxException {
		// Only exactly 16 characters are processed; any other length returns "". Null input throws
		// before this check can return.
		if(data.length() != 16) return "";

		DateFormat df = new SimpleDateFormat("yyMMdd");
		String yymmdd = df.format(getCalendar().getTime());
		// The business date is formatted as yyMMdd and passed to TxCipher.decryptPIN along with
		// the store, terminal and transaction ids. The input is first converted with
		// Nibble.toBytes, and the result is turned back to text with Nibble.toString.
		byte[] b = TxCipher.decryptPIN(getStoreID(), getTerminalID(), getTransactionID(), yymmdd, Nibble.toBytes(data));

		return Nibble.toString(b);
	}
	/* acegen_pragma end */
}
