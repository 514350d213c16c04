/*
 * Parses and reformats summary records whose XML root is SummaryDC, keyed by the GQ value the base
 * class exposes through getGQ(). A SAX parser (SummaryDCParser) takes the attributes of the root
 * element and decodes the text of the data element into fixed-width fields and a list of items,
 * which hold MDCodeItem or SalesItem objects depending on the GQ. execute builds a new instance
 * from the incoming transaction and swaps it into the application context. generate then derives a
 * new DCTransactionBase from the parsed record, picks its transaction type from the GQ and lets a
 * TPosApp callback fill in the values specific to that record.
 */
package ncr.realgate.platform.tx;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.RetailApplication;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SummaryDCのベースクラスです。<P>
 * 既定の#getGQ()の値により、以下のアクセサメソッドを使用できます。
 * <P><TABLE BORDER=1><TR BGCOLOR=LightBlue><tH>GQ</tH><tH>業務意味</tH><tH>有効メソッド</tH></tr>
 * <TR><TD>8110</TD><TD>商品コード</TD><TD>{@link #getMDCodeItem } , {@link #getFieldCode1 } - {@link #getFieldCode4 }</TD></tr>
 * <TR><TD>8111</TD><TD>釣トータル(点検)1</TD><TD>{@link #getSalesItem } , {@link #hasPrimaryTender } , {@link #getTenderNumber }</TD></tr>
 * <TR><TD>8112</TD><TD>釣トータル(点検)2</TD><TD>同上</TD></tr>
 * <TR><TD>8113</TD><TD>釣トータル(点検)3</TD><TD>同上</TD></tr>
 * <TR><TD>8114</TD><TD>釣トータル(点検)4</TD><TD>同上</TD></tr>
 * <TR><TD>8115</TD><TD>販売員トータル(点検)</TD><TD>-</TD></tr>
 * <TR><TD>8116</TD><TD>時間帯トータル(点検)</TD><TD>-</TD></tr>
 * <TR><TD>8117</TD><TD>その他トータル(点検)</TD><TD>-</TD></tr>
 * <TR><TD>8121</TD><TD>釣トータル(精算)1</TD><TD>8111と同じ</TD></tr>
 * <TR><TD>8122</TD><TD>釣トータル(精算)2</TD><TD>同上</TD></tr>
 * <TR><TD>8123</TD><TD>釣トータル(精算)3</TD><TD>同上</TD></tr>
 * <TR><TD>8124</TD><TD>釣トータル(精算)4</TD><TD>同上</TD></tr>
 * <TR><TD>8125</TD><TD>販売員トータル(精算)</TD><TD>-</TD></tr>
 * <TR><TD>8126</TD><TD>時間帯トータル(精算)</TD><TD>-</TD></tr>
 * <TR><TD>8127</TD><TD>その他トータル(精算)</TD><TD>-</TD></tr>
 * </TABLE>
 */
public abstract class SummaryDC extends TransactionBaseImpl implements RetailApplication {
    /**
     * Returned by getName() and used as the trace and snap name in execute and generate.
     */
    private static final String myName = "SMMRYDC";
    protected String getName() { return myName; }

    public static final int
        GQ_MDCODE = 8110,
        GQ_CHECK_TENDER1 = 8111,
        GQ_CHECKOUT_TENDER1 = 8121,
        GQ_CHECK_TENDER2 = 8112,
        GQ_CHECKOUT_TENDER2 = 8122,
        GQ_CHECK_TENDER3 = 8113,
        GQ_CHECKOUT_TENDER3 = 8123,
        GQ_CHECK_TENDER4 = 8114,
        GQ_CHECKOUT_TENDER4 = 8124,
        GQ_CHECK_ASSOCIATE = 8115,
        GQ_CHECKOUT_ASSOCIATE = 8125,
        GQ_CHECK_HOURLY = 8116,
        GQ_CHECKOUT_HOURLY = 8126,
        GQ_CHECK_MISC = 8117,
        GQ_CHECKOUT_MISC = 8127;

    /**
     * generate assigns these values as numeric literals rather than through these names.
     */
    public static final int
    	TX_SALES_CHECK = 8181,
    	TX_SALES_CHECKOUT = 8182,
    	TX_CHECK = 8381,
    	TX_CHECKOUT = 8382;

    /**
     * Checked while decoding the data text: the item code must be 50 and the field code picks the
     * primary-tender layout (1) or the button-only layout (2).
     */
    protected static final int IC_SALES_TOTAL = 50,
        FC_PRIMARY_TENDER = 1,
        FC_BUTTON = 2;

    /**
     * Set from the root element's attributes in initAttributes; initNew zeroes all of them except
     * timestamp.
     */
    private int 
        resetCount, groupSequence, groupSerial,
        timestamp;

    /* 8110 商品コード関連 */
    public static final int MAX_MDCODEITEM = 15;
    /**
     * Four two-digit codes taken from the first 8 characters of an 8110 data text.
     */
    private int fieldCode1, fieldCode2, fieldCode3, fieldCode4;
    public int getFieldCode1() { return fieldCode1; }
    public int getFieldCode2() { return fieldCode2; }
    public int getFieldCode3() { return fieldCode3; }
    public int getFieldCode4() { return fieldCode4; }
    /**
     * Valid only for GQ 8110 records, because only then does items hold MDCodeItem objects; an
     * index out of range returns null.
     */
    public MDCodeItem getMDCodeItem(int index) { 
        if (index >= 0 && index < items.size())
            return (MDCodeItem) items.get(index);
        return null;
    }

    /**
     * One 24-character product-code entry: a 2-digit button, 18 characters of codes with
     * separators, and a 4-character hex modifier.
     */
    public static class MDCodeItem {
        protected static final int ITEM_LENGTH = 24;
        private int button, productCode1, productCode2, productCode3, modifier;
        public String toString() {
            StringBuffer sb = new StringBuffer();
            DecimalFormat df = new DecimalFormat("00");
            // DecimalFormat "00" pads the button, so button 5 prints as "05".
            df.format(button, sb, new FieldPosition(0)).append(" 商品コード=");
            sb.append(productCode1).append('/').append(productCode2);
            sb.append('/').append(productCode3).append(" modifier=");
            // A modifier of 0x0005 prints as "101".
            sb.append(Integer.toBinaryString(modifier));
            return sb.toString();
        }
        protected MDCodeItem(char[] ch, int offset) {
            int btn = 0, val = 0;
            button = get2DigitInt(ch, offset); // ボタン番号
            // Scans offset+2 up to offset+19; the last 4 characters of the entry are left for the
            // modifier.
            for (int i = offset+2; i < offset+ITEM_LENGTH-4; i++) {
                // 'F' ends a code and starts the next one; 'D' ends the last code. Example:
                // "123F45D" gives productCode1=123, productCode2=45, with productCode3 left at 0.
                if (ch[i] == 'F' || ch[i] == 'D') {
                    if (btn == 0)
                        productCode1 = val;
                    else if (btn == 1)
                        productCode2 = val;
                    else if (btn == 2)
                        productCode3 = val;
                    else break; // 商品コードは最大3つまで
                    if (ch[i] == 'D') break; // 商品コードの終端
                    // 次の商品コードで初期設定
                    btn++;
                    val = 0;
                } else {
                    // Decimal digits build up the current code, so "123" becomes 1, then 12, then
                    // 123.
                    val *= 10;
                    val += Character.digit(ch[i], 10);
                }
            }
            // Hex, so "00FF" gives 255.
            modifier = get4DigitInt(ch, offset+ITEM_LENGTH-4, 16); 
        }
        public int getButtonNumber() { return button; }
        public int getProductCode1() { return productCode1; }
        public int getProductCode2() { return productCode2; }
        public int getProductCode3() { return productCode3; }
        public int getModifier() { return modifier; }
    }

    /* 8111 - 8114, 8121 - 8124 以下はTender取引共通のフィールド */
    private boolean primaryTender; // FieldCode 01 のセクションがあればtrue
    private int 
        tenderNumber;

    private int qCode;
    private int numOfCustomer;
    private int bargainCode;
    private int discountCount;
    private long discountAmount;
    private long salesAmount;
    private long cashSalesAmount;
    private long pcardSalesAmount;
    private int voidCount;
    private long voidAmount;
    /**
     * Null after initNew; once the data text is decoded it holds MDCodeItem objects for GQ 8110 or
     * SalesItem objects for the tender GQs.
     */
    private ArrayList items;

    public boolean hasPrimaryTender() { return primaryTender; }

    /**
     * The label names the record from its GQ; any GQ not in the switch prints as undefined. Items
     * are appended one per line, indented.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(4096);
        sb.append("GQ:").append(getGQ()).append(' ');
        switch (getGQ()) {
            case GQ_MDCODE:
                sb.append("商品コード\n");
                sb.append("FC1=").append(fieldCode1);
                sb.append(", FC2=").append(fieldCode2);
                sb.append(", FC3=").append(fieldCode3);
                sb.append(", FC4=").append(fieldCode4).append('\n');
                break;
            case GQ_CHECK_TENDER1:
            case GQ_CHECK_TENDER2:
            case GQ_CHECK_TENDER3:
            case GQ_CHECK_TENDER4:
                // Derives the tender index from the GQ, so 8113 - 8111 + 1 prints 3.
                sb.append("釣トータル(点検)").append(getGQ() - GQ_CHECK_TENDER1 + 1);
                sb.append('\n');
                if (hasPrimaryTender())
                    printPrimaryTender(sb);
                break;
            case GQ_CHECK_ASSOCIATE:
                sb.append("販売員トータル(点検)\n");
                break;
            case GQ_CHECK_HOURLY:
                sb.append("時間帯トータル(点検)\n");
                break;
            case GQ_CHECK_MISC:
                sb.append("その他トータル(点検)\n");
                break;
            case GQ_CHECKOUT_TENDER1:
            case GQ_CHECKOUT_TENDER2:
            case GQ_CHECKOUT_TENDER3:
            case GQ_CHECKOUT_TENDER4:
                sb.append("釣トータル(精算)").append(getGQ() - GQ_CHECKOUT_TENDER1 + 1);
                sb.append('\n');
                if (hasPrimaryTender())
                    printPrimaryTender(sb);
                break;
            case GQ_CHECKOUT_ASSOCIATE:
                sb.append("販売員トータル(精算)\n");
                break;
            case GQ_CHECKOUT_HOURLY:
                sb.append("時間帯トータル(精算)\n");
                break;
            case GQ_CHECKOUT_MISC:
                sb.append("その他トータル(精算)\n");
                break;
            default:
                sb.append("未定義\n");
                break;
        }
        // A record whose items were never decoded prints no item lines, because an empty iterator
        // is used.
        Iterator it = items == null ? new ArrayList().iterator() : getItemIterator();
        while (it.hasNext())
            sb.append("    ").append(it.next().toString()).append('\n');
        return sb.toString();
    }

    /**
     * Prints the fields decoded from the field-code-01 header; only called when hasPrimaryTender()
     * is true.
     */
    protected void printPrimaryTender(StringBuffer sb) {
        sb.append("QCode=").append(qCode).append(", 客数=");
        sb.append(numOfCustomer).append(", 催事コード=").append(bargainCode);
        sb.append(", 割引件数").append(discountCount).append(", 割引金額");
        sb.append(discountAmount).append('\n');
        sb.append("売上金額=").append(salesAmount).append(", 現金売上=");
        sb.append(cashSalesAmount).append(", Pカード売上=");
        sb.append(pcardSalesAmount).append('\n');
        sb.append("取消件数=").append(voidCount);
        sb.append("取消金額").append(voidAmount).append('\n');
    }

    /* ボタン別の売上明細 */
    public static final int MAX_BUTTONITEM = 40;
    /**
     * One 40-character block of sales per button, found after the tender header; the parser's loop
     * has already checked its first 4 characters.
     */
    public static class SalesItem {
        protected static final int ITEM_LENGTH = 40;
        private int button, nrOfCust, qty;
        private long amt, markDown;
        public String toString() {
            return MessageFormat.format("btn:{0,number,00} 客数={1} 数量={2} 金額={3} 値引={4}", new Integer(button), 
                new Integer(nrOfCust), new Integer(qty), new Long(amt), new Long(markDown));
        }
        protected SalesItem(char[] ch, int offset) {
            button = get2DigitInt(ch, offset+4); // ボタン番号
            // The 6-character value has two decimal places, so "000250" gives 250 / 100 = 2
            // customers.
            nrOfCust = get3DigitIntp(ch, offset+6) / 100; // 人数 小数２位まで小数点以下は無視
            qty = get3DigitIntp(ch, offset+12); // 数量
            amt = get5DigitLongp(ch, offset+20); // 金額
            markDown = get5DigitLongp(ch, offset+30); // 値引
        }
        public int getButtonNumber() { return button; }
        public int getNumOfCustomer() {return nrOfCust; }
        public int getQuantity() { return qty; }
        public long getAmount() { return amt; }
        public long getMarkDownAmount() { return markDown; }
    }

    public int getTenderNumber() { return tenderNumber; }
    public int getQCode() { return qCode; }
    public int getNumOfCustomer() { return numOfCustomer; }
    public int getBargainCode() { return bargainCode; }
    public long getDiscountCount() { return discountCount; }
    public long getDiscountAmount() { return discountAmount; }
    public long getSalesAmount() { return salesAmount; }
    public long getCashSalesAmount() { return cashSalesAmount; }
    public long getPCardSalesAmount() { return pcardSalesAmount; }
    public int getVoidCount() { return voidCount; }
    public long getVoidAmount() { return voidAmount; }

    /**
     * Valid only for the tender GQs, where items holds SalesItem objects; an index out of range
     * returns null.
     */
    public SalesItem getSalesItem(int index) {
        if (index >= 0 && index < items.size())
            return (SalesItem) items.get(index);
        return null;
    }
    public Iterator getItemIterator() {
        return items.iterator();
    }

    /**
     * Reads two decimal characters, so "07" gives 7.
     */
    protected static int get2DigitInt(char[] ch, int offset) {
        return Character.digit(ch[offset], 10) * 10 + Character.digit(ch[offset+1], 10);
    }
    /**
     * Reads two hex characters, so "1A" gives 26.
     */
    protected static int get2DigitHex(char[] ch, int offset) {
        return Character.digit(ch[offset], 16) * 16 + Character.digit(ch[offset+1], 16);
    }
    /**
     * Reads 6 decimal characters; a leading '9' marks a negative value in ten's complement.
     * Example: "999950" gives -(1000000 - 999950) = -50.
     */
    protected static int get3DigitIntp(char[] ch, int offset) {
        int x = 0;
        for (int i = 0; i < 6; i++) {
            x *= 10;
            x += Character.digit(ch[offset+i], 10);
        }
        if (ch[offset] == '9') x = -(1000000 - x);
        return x;
    }
    /**
     * Same rule over 10 characters: "9999999000" gives -(10000000000 - 9999999000) = -1000.
     */
    protected static long get5DigitLongp(char[] ch, int offset) {
        long x = 0;
        for (int i = 0; i < 10; i++) {
            x *= 10;
            x += Character.digit(ch[offset+i], 10);
        }
        if (ch[offset] == '9') x = -(10000000000L - x);
        return x;
    }
	/**
	 * Four characters in the given radix: "0058" in radix 16 gives 88, and "0058" in radix 10
	 * gives 58.
	 */
	protected static int get4DigitInt(char[] ch, int offset, int radix) {
		int x = 0;
		for (int i = 0; i < 4; i++) {
			x *= radix;
			x += Character.digit(ch[offset + i], radix);
		}
		return x;
	}


    public int getResetCount() { return resetCount; }
    public int getGroupSequence() { return groupSequence; }
    public int getGroupSerialNumber() { return groupSerial; }
    public int getTimestamp() { return timestamp; }

	/**
	 * Each attribute must be present and numeric, because Integer.parseInt throws
	 * NumberFormatException on null or on a non-numeric value.
	 */
	protected void initAttributes(Attributes attributes) {
		super.initAttributes(attributes);
		String s = attributes.getValue("Closed");
		resetCount = Integer.parseInt(s);
		s = attributes.getValue("GrpSeq");
		groupSequence = Integer.parseInt(s);
		s = attributes.getValue("GrpSer");
		groupSerial = Integer.parseInt(s);
		s = attributes.getValue("Time");
		timestamp = Integer.parseInt(s);
	}

    protected BaseParser getInstance() { return new SummaryDCParser(); }
    /**
     * Holds two flags: startTx is true until the root element has been checked, and dataElem is
     * true while the parser is directly inside a data element.
     */
    protected class SummaryDCParser extends BaseParser {
        boolean startTx, dataElem;
        /**
         * Clears items and the flags so that each parse starts over and the first element is
         * checked again.
         */
        protected void initNew() {
            super.initNew();
            items = null;
            startTx = true;
            dataElem = false;
            resetCount = groupSequence = groupSerial = 0;
		}
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // The first element must be SummaryDC, or the parse fails. After that, a data element
            // turns dataElem on, and any element nested inside data turns it off.
            if (startTx) {
                if (qName.equals("SummaryDC"))
                   startTx = false;
                else
                    throw new SAXException("開始要素がSummaryDCではありません");
            } else if (!dataElem) {
                if (qName.equals("data"))
                    dataElem = true;
            } else dataElem = false;
            super.startElement(uri, localName, qName, attributes);
        }
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Text is decoded only inside data. GQs outside the two cases below leave items null.
            if (dataElem) {
                switch (getGQ()) {
                    case GQ_MDCODE: {
                        fieldCode1 = get2DigitInt(ch, start);
                        fieldCode2 = get2DigitInt(ch, start+2);
                        fieldCode3 = get2DigitInt(ch, start+4);
                        fieldCode4 = get2DigitInt(ch, start+6);
                        start += 8;
                        items = new ArrayList(MAX_MDCODEITEM);
                        // The count is set by the text length: each full 24-character entry after
                        // the 8-character prefix adds one item. For example, a length of 8 + 48
                        // gives 2 items. MAX_MDCODEITEM only sizes the list.
                        for (int n = length - 8; n >= MDCodeItem.ITEM_LENGTH; n -= MDCodeItem.ITEM_LENGTH) {
                            items.add(new MDCodeItem(ch, start)); // 最大１５明細
                            start += MDCodeItem.ITEM_LENGTH;
                        }
                        break;
                    }
                    case GQ_CHECK_TENDER1:
                    case GQ_CHECK_TENDER2:
                    case GQ_CHECK_TENDER3:
                    case GQ_CHECK_TENDER4:
                    case GQ_CHECKOUT_TENDER1:
                    case GQ_CHECKOUT_TENDER2:
                    case GQ_CHECKOUT_TENDER3:
                    case GQ_CHECKOUT_TENDER4: {
                        // The first 4 hex characters count bytes, and each byte is two characters
                        // here. For example, 0x0058 = 88 requires a text length of 176.
                        int vli = get4DigitInt(ch, start, 16);
                        if (vli * 2 != length)
                            throw new SAXException("Bad Item VLI");
                        if (get2DigitInt(ch, start+4) != IC_SALES_TOTAL)
                            throw new SAXException("ItemCode Error");
                        // Characters 6 to 9 of the header are skipped; the field code at start+10
                        // decides which header layout follows.
                        int fc = get2DigitInt(ch, start+10);
						
                        if (fc == FC_PRIMARY_TENDER) {
                            primaryTender = true;
                            tenderNumber = get2DigitInt(ch, start+12);
                            qCode = get2DigitInt(ch, start+14);
                            numOfCustomer = get3DigitIntp(ch, start+16);
                            bargainCode = get4DigitInt(ch, start+22, 10);
                            discountCount = get3DigitIntp(ch, start+26);
                            discountAmount = get5DigitLongp(ch, start+32);
                            salesAmount = get5DigitLongp(ch, start+42);
                            cashSalesAmount = get5DigitLongp(ch, start + 52);
                            pcardSalesAmount = get5DigitLongp(ch, start + 62);
                            voidCount = get3DigitIntp(ch, start+72);
                            voidAmount = get5DigitLongp(ch, start+78);
                            start += 88;
                        } else if (fc == FC_BUTTON) {
                            primaryTender = false;
                            // For example, GQ 8123 gives tender number 3.
                            tenderNumber = getGQ() % 10; // 取引コードでボタン番号を決定します。
                            start += 8;
                        } else
                            throw new SAXException("FieldCode Error");
                        items = new ArrayList(MAX_BUTTONITEM);
                        // n counts down from length less the 88- or 8-character header, while start continues from where the
                        // branch left it. The loop stops when fewer than 40 counted characters
                        // remain or when a block does not begin with hex 14. A block that has the
                        // marker but a different field code fails the parse.
                        for (int n = length - (primaryTender ? 88 : 8); n >= SalesItem.ITEM_LENGTH; 
                             n -= SalesItem.ITEM_LENGTH, start += SalesItem.ITEM_LENGTH) {
                            if (get2DigitHex(ch, start) != 0x14) break;
                            /* fc ==  02 で読みます*/
                            if (get2DigitInt(ch, start+2) != FC_BUTTON)
                                throw new SAXException("FieldCode Error");
                            items.add(new SalesItem(ch, start));
                        }
                        break;
                    }
                }
            }
        }
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (dataElem && qName.equals("data"))
                dataElem = false;
        }
    }

    /**
     * Has nothing to prepare.
     */
    public void initialize(AppContext env) throws DbException {
    }

    /**
     * Returns true after the incoming transaction has been replaced in the context by a
     * reformatted instance of this class.
     */
    public boolean execute(AppContext env, TransactionBase tx) throws DbException, TxException {
        Trace.Printer debug = env.createPrinter(myName);
        debug.methodEnter("execute");
        // Created before the try block so that a failure in copyFrom or replaceTransaction leaves
        // the incoming transaction in place.
        TransactionBaseImpl newTx = (TransactionBaseImpl) newInstance();
        try {
            byte[] data = tx.getOriginalTransaction();
            debug.println("original TX", data);
            // copyFrom runs before replaceTransaction, so the context receives an instance that is
            // already filled in.
            newTx.copyFrom(tx);
            env.replaceTransaction(tx, newTx);
            debug.println("reformatted TX", newTx);
        } catch (Exception e) {
            // Any exception is logged with an IoW message and two snaps, one holding the
            // transaction and one holding the exception, then rethrown as TxException.
            env.writeIoW(' ', getName(), "01", tx.createIoWMessage("Parsing Error" ),
                new Snap.SnapInfo[] {
                    env.writeSnap(myName, e.toString(), tx),
                    env.writeSnap(myName, e)
                });
            throw new TxException("Summary DC Parsing Error", e);
        }
        return debug.methodExit(true);
    }

    /**
     * Each subclass supplies the empty record that generate fills in.
     */
    protected abstract DCTransactionBase getDCTransactionBase();
    /**
     * Defaults for the GQ and TQ of the generated record; subclasses may override them.
     */
    protected int getGenGQ() { return 10; }
    protected int getGenTQ() { return 0; }

    /**
     * GQ取引レコードから、集計Summary取引レコードの生成とSummary部をSetupします。<P>
     * @param app 生成した取引レコード固有の値を設定するアプリケーション
     * @return 生成した取引レコード詳細（新しいインスタンス）
     */
    public final DCTransactionBase generate(AppContext env, TPosApp app) 
        throws TxException {
        Trace.Printer debug = env.createPrinter(myName);
        debug.methodEnter("generate");
		// The copy leaves this record's own ID unchanged. Incrementing byte 11 follows Java byte
		// arithmetic, so 0x7F becomes 0x80 and 0xFF becomes 0x00.
		byte[] guid = getUniqueID();
		byte[] newGuid = new byte[guid.length];
		System.arraycopy(guid, 0, newGuid, 0, guid.length); // Use cloned array
		// 12バイト目を加算します（桁上がりはしません）。
		newGuid[11]++;

		DCTransactionBase dc = getDCTransactionBase();

		// initNew runs on the new record's parser before the setters below, so the values they set
		// come after its reset.
		BaseParser ps = dc.getInstance();
		ps.initNew();
		dc.setUniqueID(newGuid);
		dc.setCalendar(getCalendar());
		dc.setCorporateID(getCorporateID());
		dc.setStoreID(getStoreID());
		dc.setTerminalID(getTerminalID());
		dc.setTransactionID(getTransactionID());
		dc.setTerminalType(getTerminalType());
		dc.setMessageType(getMessageType());
		dc.setGQ(getGenGQ());
		dc.setTQ(getGenTQ());

        // 8382 is the default, and it also covers GQ 8110, 8125, 8126, 8127 and any unknown GQ.
        // Check tenders give 8181, checkout tenders give 8182, and check associate, hourly and
        // misc give 8381.
        int txType = 8382;
        switch (getGQ()) {
            case GQ_CHECK_TENDER1:
            case GQ_CHECK_TENDER2:
            case GQ_CHECK_TENDER3:
            case GQ_CHECK_TENDER4:
                txType = 8181;
                break;
            case GQ_CHECKOUT_TENDER1:
            case GQ_CHECKOUT_TENDER2:
            case GQ_CHECKOUT_TENDER3:
            case GQ_CHECKOUT_TENDER4:
                txType = 8182;
                break;
            case GQ_CHECK_ASSOCIATE:
            case GQ_CHECK_HOURLY:
            case GQ_CHECK_MISC:
                txType = 8381;
                break;
        }

		dc.setTxType(txType);
		dc.setStatus(0);
		// dc固有の値の設定
		app.setupDCTransactionBase(env, dc);

		// 生成したパーサーはもう使用しません。
		ps.cleanUp();

		// setup and setDirty come after the callback, so they see the record with the values the
		// app supplied.
		dc.setup(env);
		dc.setDirty(true);

        return (DCTransactionBase) debug.methodExit(dc);
    }

    /**
     * Callback that generate uses to set the values specific to a record; a TxException it throws
     * propagates out of generate.
     */
    public interface TPosApp {
        void setupDCTransactionBase(AppContext env, DCTransactionBase newDC) throws TxException;
    }

}
