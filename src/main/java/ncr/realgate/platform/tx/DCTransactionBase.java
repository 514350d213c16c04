/*
 * Holds one daily-aggregate transaction read from DC XML. The transaction has a list of coded
 * items, each with coded text fields, plus error bit sets, flags and header name/value maps.
 * DCParserBase turns SAX events into items through createItem. It attaches each markdown item to
 * the MD item before it, swaps tax MD items for TaxItem copies, and fills terminal info in
 * cleanUp. Lookups by item code walk the items with visitors and are cached until the list
 * changes. reconstructTransaction writes the same DC/Item/Field shape back and clears every dirty
 * flag.
 */
package ncr.realgate.platform.tx;

import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import ncr.realgate.platform.DataAccessor;
import ncr.realgate.platform.DataAccessorBase;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * 日次集計実績代表クラス。
 */
public class DCTransactionBase extends TransactionBaseImpl
{
   /** Itemの初期サイズ */
   static final int ITEM_INITCAPACITY = 32;
   
   /** 起動 */
   public static final int ITEM_STARTUP       =  0;
   /** 再入 */
   public static final int ITEM_REENTRY       =  1;
   /** 修正年月日 */
   public static final int ITEM_CORRECTION_DATE   =  2;
   /** 商品 */
   public static final int ITEM_MD            = 20;
   /** 税 */
   public static final int ITEM_TAX		= 20;
   /** 割引き */
   public static final int ITEM_DISCOUNT      = 43;
   /** 値下げ */
   public static final int ITEM_MARKDOWN      = 47;
   /** 支払い */
   public static final int ITEM_TENDER        = 60;
   /** カード/ギフト証書 */
   public static final int ITEM_CARD          = 70;
   /** チェックアウト */
   public static final int ITEM_CHECKOUT      = 80;
   /** 預かり */
   public static final int ITEM_DEPOSIT       = 81;
   /** 預かり物 */
   public static final int ITEM_CHECKIN       = 85;
   /** 修正 */
   public static final int ITEM_CORRECTION    = 88;
   /** 取消し */
   public static final int ITEM_VOID          = 90;
   /** 中断 */
   public static final int ITEM_ABORT         = 99;
   
   /**
    * Private and changed only through the protected setter; getTerminalTypeCode returns it.
    */
   private int terminalTypeCode;

   /**
    * These flags are raised by the parser's setTransactionAttribute when an Item with the matching
    * code starts, and initItems puts them back to false before each parse.
    */
   private boolean txVoid = false;              // 取消フラグ (boolean)
   private boolean txAbort = false;             // 中断フラグ (boolean)
   private boolean txReentry = false;           // 再入フラグ (boolean)
   private boolean txCorrection = false;        // 修正フラグ (boolean)
   private boolean txDiscount = false;          // 割引フラグ (boolean)
   private boolean txMarkdown = false;          // 値下げフラグ (boolean)
   /**
    * Reset to 0 by initItems; otherwise it changes only through setTaxExemption.
    */
   private int txTaxExemption = 0;              // 免税

   /**
    * Maps a header id to its own HashMap of name/value strings; an inner map is created on the
    * first setMapValue for that id, and all are cleared when the parser starts a new document.
    */
   private HashMap headerMaps  = null;
   /**
    * Cache of getItems results keyed by Integer item code; every change to the item list must
    * clear it, as addItem with dirty set, replaceItem and initItems do, or stale arrays come back.
    */
   protected  Map itemsMap;
   /**
    * Top-level items in document order; stays null until initItems runs, so the item queries below
    * need a parse or an initItems call first. Markdown items are not stored here but hang off
    * their MD item.
    */
   private ArrayList items;                     // Item配列
   /**
    * Latest reentry item created during a parse; set back to null when the parser starts a new
    * document.
    */
   private ReentryItem reentryItem;

   /**
    * Built from field initialisers through overridable factories, so a subclass override runs
    * before that subclass's own fields are initialised.
    */
   private ItemTerminalInfo itemTerminalInfo = newItemTerminalInfo();
   /**
    * Holds the header values, while itemTerminalInfo may instead hold IDs and a calendar taken
    * from reentry, correction or void items; the parser's cleanUp fills both.
    */
   private TerminalInfo entriedTerminalInfo = newTerminalInfo();

   /**
    * 16 is only the initial BitSet size hint; larger error IDs still work because the set grows.
    */
   private ErrorInfo aError = new ErrorInfo(16);
   private ErrorInfo bError = new ErrorInfo(16);

   /** コンストラクタ */
   public DCTransactionBase()
   {
      // Both maps exist from construction, but the item list waits for initItems.
      headerMaps = new HashMap();
      itemsMap = new HashMap();
   }

   /**
    * インスタンス生成時にパーサーを設定するためのコンストラクタです。
    * <p>
    * XMLリーダーを直接設定するために使用します。
    * 
    * @param reader
    *           XMLリーダー
    */
   public DCTransactionBase(XMLReader reader)
   {
      super(reader);
      // Same setup as the default constructor, after the reader has been handed to the base class.
      headerMaps = new HashMap();
      itemsMap = new HashMap();
   }

   static protected XMLReader getXMLReader() throws TxException
   {
      XMLReader reader = null;
      try {
         // The reader is chosen by class name, so that parser class must be on the classpath; a
         // creation failure is rethrown as a TxException that carries only the message.
         reader = XMLReaderFactory.createXMLReader("org.apache.crimson.parser.XMLReaderImpl");
         // 外部エンティティを読み込まない
         disableFeature(reader, "http://xml.org/sax/features/external-general-entities");
         // Each feature is switched off separately, so a reader that rejects one still has the
         // other disabled.
         disableFeature(reader, "http://xml.org/sax/features/external-parameter-entities");
      }
      catch (org.xml.sax.SAXException ex) {
         throw new TxException(ex.getMessage());
      }
      return reader;
   }

   /** 指定された機能を無効にします。未対応のリーダーでは何もしません。 */
   private static void disableFeature(XMLReader reader, String feature)
   {
      // SAXNotRecognizedException and SAXNotSupportedException both extend SAXException, so a
      // reader without the feature is left unchanged instead of failing.
      try {
         reader.setFeature(feature, false);
      }
      catch (SAXException ex) {
      }
   }
   
   
   // Override
   public TransactionBase newInstance() { return  new DCTransactionBase(); }
   

   /**
    * パーサーを返します。
    * <p>
    * デフォルトのパーサーを返します。
    * 
    * @return デフォルトのパーサー
    */
   protected TransactionBaseImpl.BaseParser getInstance() { return (new DCParserBase()); }

   /**
    * 標準のMDアイテムを生成して返します。
    * <p>
    * 
    * @param attr
    *           アイテム属性
    * @return MDアイテム
    */
   public MdItem createMdItem(int attr) {
      // Goes through the two-argument overload, so overriding either overload also changes what
      // newItem and the parser's createItem build for code ITEM_MD.
      return createMdItem(ITEM_MD, attr);
   }

   /**
    * 標準のMDアイテムを生成して返します。
    * <p>
    * 
    * @param ic
    *           アイテムコード
    * @param attr
    *           アイテム属性
    * @return MDアイテム
    */
   public MdItem createMdItem(int ic, int attr)
   { 
      // ITEM_TAX has the same value as ITEM_MD, so tax lines also come through here; the parser
      // converts them to TaxItem once their fields are read, if isTaxItem is true.
      return new MdItem(ic, attr); 
   }

   /**
    * アイテムのキャッシュをクリアします。
    */
   public void clearItemsCashTable()
   { 
      // Drops only the cached arrays; the items stay.
      if (itemsMap != null)  itemsMap.clear();
   }

   /**
    * 指定されたコードのアイテムをすべて捜します。
    * <p>
    * 
    * @param itemCode
    *           アイテムコード(ITEM_TENDERなど)
    * @return コードが一致している{@link ItemData}オブジェクトの配列
    */
   public ItemData[] getItems(final int itemCode)
   {
      // A cached array is returned as is, so repeated calls for one code give the same array
      // instance until the cache is cleared, and a caller that changes it changes what later
      // callers see.
      Integer i = new Integer(itemCode);
      ItemData[] ids = (ItemData[]) itemsMap.get(i);
      if (ids == null) {
         // visitItems also reaches markdown items through their MD item's accept, so
         // getItems(ITEM_MARKDOWN) finds them even though they are not in the item list.
         ids = (ItemData[])visitItems(new ItemArrayVisitor() {
            protected void visit(ItemData item)
            {
               if (item.getCode() == itemCode) {
                  list.add(item);
               }
            }
         });
         // Empty results are cached too, as zero-length arrays, so a code that is absent is not
         // searched again.
         itemsMap.put(i, ids);
      }
      return ids;
   }

   
   /**
    * 指定されたコードのアイテムをすべて捜し、その複製を返します。
    * @param itemCode
    *           アイテムコード(ITEM_TENDERなど)
    * @return コードが一致している{@link ItemData}オブジェクトの複製の配列
    */
   public ItemData[] getClonedItems(final int itemCode)
   {
      // Not cached: each call walks the items again and returns new copies, so editing a copy's
      // fields does not touch the transaction.
      ItemData[] ids = (ItemData[])visitItems(new ItemArrayVisitor() {
         protected void visit(ItemData item)
         {
            if (item.getCode() == itemCode) {
               try {
                  // An item whose clone throws is left out of the result; the walk goes on.
                  list.add(item.clone());
               }
               catch (CloneNotSupportedException ex) {
               }
            }
         }
      });
      return ids;
   }

   
   /**
    * 配下のオブジェクトを走査(visit)巡回します。
    * <p>
    * 管理しているItemを順に走査(visit)し、Visitorのvisitメソッドを呼び出して、 visitメソッドの呼び出しの結果、isBreakメソッドが
    * trueを返した場合、巡回を終了(break)します。
    * 
    * @param vi
    *           Visitor走査オブジェクト
    */
   public Object visitItems(ItemVisitor vi)
   {
      // Stops when accept returns false, which for an ItemVisitor happens when isBreak is true
      // after a visit; the visitor's getResult decides the returned type, e.g. ItemData[] for
      // ItemArrayVisitor.
      ListIterator li = items.listIterator(0);
      while (li.hasNext()) {
         ItemData item = (ItemData) li.next();
         if (item.accept(vi) == false)  break;
      }
      return vi.getResult();
   }

   /**
    * 配下のFieldオブジェクトを走査(visit)巡回します。
    * <p>
    * 管理しているItemのオブジェクトを順に走査(visit)し、 visitしたItemのaccept(vi)を呼び出します。
    * 
    * @param vi
    *           Visitor走査オブジェクト
    */
   public void visitFields(FieldVisitor vi)
   {
      // A false from visit ends only that item's field loop; the walk over items stops only when
      // accept returns false, and that value is endVisit's result.
      int n = items.size();
      for (int i = 0; i < n; i++) {
         ItemData item = (ItemData) items.get(i);
         if (item.accept(vi) == false) break;
      }
   }

   /**
    * 指定されたItemCodeでIteｍオブジェクトを生成して返します。
    * 
    * @param ic
    *           ItemCode（定数値が定義されています）
    * @param attr
    *           属性
    * @return Itemオブジェクト
    */
   public ItemData newItem(int ic, int attr)
   {
      ItemData item = null;
      // Builds items with no parser side effects, unlike DCParserBase.createItem, which also
      // records terminal and transaction IDs and checks markdown order; unknown codes give a plain
      // ItemData.
      switch (ic) {
      case DCTransactionBase.ITEM_STARTUP:
         item = new StartupItem(ic, attr);
         break;
      case DCTransactionBase.ITEM_REENTRY:
         item = new ReentryItem(ic, attr);
         break;
      case DCTransactionBase.ITEM_CORRECTION_DATE:
         item = new CorrectionDateItem(ic, attr);
         break;
      // Code 20 is both ITEM_MD and ITEM_TAX, so every code 20 item becomes an MD item here.
      case DCTransactionBase.ITEM_MD:
         item = createMdItem(attr);
         break;
         
      case DCTransactionBase.ITEM_DISCOUNT:
         item = new DiscountItem(ic, attr);
         break;
      case DCTransactionBase.ITEM_MARKDOWN:
         item = new MarkdownItem(ic, attr);
         break;
      case DCTransactionBase.ITEM_TENDER:
         item = new TenderItem(ic, attr);
         break;
      case DCTransactionBase.ITEM_CARD:
         item = new CardItem(ic, attr);
         break;
      case DCTransactionBase.ITEM_CHECKOUT:
         item = new CheckOutItem(ic, attr);
         break;
      case DCTransactionBase.ITEM_DEPOSIT:
         item = new DepositItem(ic, attr);
         break;
      case DCTransactionBase.ITEM_CHECKIN:
         item = new CheckInItem(ic, attr);
         break;
      case DCTransactionBase.ITEM_CORRECTION:
         item = new CorrectionItem(ic, attr);
         break;
      case DCTransactionBase.ITEM_VOID:
         item = new VoidItem(ic, attr);
         break;
      case DCTransactionBase.ITEM_ABORT:
         item = new AbortItem(ic, attr);
         break;
      default:
         item = new ItemData(ic, attr);
         break;
      }
      return item;
   }

   /**
    * トランザクションのフィールドオブジェクトを生成して返します。
    * 
    * @param code
    *           フィールドコード
    * @param data
    *           データ値
    * @return フィールドオブジェクト
    */
   static public FieldData newField(int code, CharSequence data)
   { 
      // data must not be null, because the FieldData constructor stores data.toString().
      return new FieldData(code, data); 
   }

   /**
    * Itemを追加します。
    * <p>
    * 
    * @param item
    *           Itemオブジェクト
    */
   public void addItem(ItemData item) { addItem(item, true); }
   
   /**
    * Public adds pass true, which marks the transaction changed and empties the getItems cache.
    * The parser passes false because initItems has already cleared the cache and cleanUp resets
    * the dirty flags.
    */
   void addItem(ItemData item, boolean dirty)
   {
      if (dirty) {
         super.setDirty(true);
         itemsMap.clear();
      }
      items.add(item);
   }
   
   /**
    * Compares by identity and replaces only the first match. The dirty flag is left as it was, and
    * if curItem is not in the list nothing changes.
    */
   public void replaceItem(ItemData curItem, ItemData newItem)
   {
      if (items != null) {
         for (int i = 0; i < items.size(); i++) {
            ItemData data = (ItemData)items.get(i);
            if (data == curItem) {
               items.set(i, newItem);
               // Cached arrays may still hold the old item, so the cache is dropped.
               itemsMap.clear();         
               return;
            }
         }
      }
   }

   /**
    * 処理系サブクラス用のコード値の明示的初期化処理
    * <p>
    * Itemテーブル（初期サイズは<code>ITEM_INITCAPACITY</code>）の準備と各フラグの初期化を行います。
    * 
    * @see ItemData
    */
   protected void initItems()
   {
      // Reuses the existing list and map when present, so a reused transaction keeps no items from
      // its previous parse.
      if (items == null) {
         items = new ArrayList(ITEM_INITCAPACITY);
      } 
      else  items.clear();
      
      if (itemsMap == null) {
         itemsMap = new HashMap();
      }
      else  itemsMap.clear();
      
      // The parser only ever sets these flags to true, so they must be reset here before each
      // document.
      txMarkdown = false; 
      txDiscount = false; 
      txVoid = false; 
      txCorrection = false; 
      txReentry = false; 
      txAbort = false;
      txTaxExemption = 0;
   }


   //-------------------------------------------------------------//
   // DCTransaction APIs
   //-------------------------------------------------------------//
   public ItemData getItem(int index) {
      // An index out of range gives null instead of an exception.
      return (index < getItemCount() && index >= 0)? (ItemData)items.get(index): null;
   }
   
   public MdItem[] getMdItems() {
      // Matches by class, so MdItem subclasses count, while TaxItem, which extends ItemData, does
      // not; markdown items are visited but are never MdItem.
      MdItem[] ids = (MdItem[])visitItems(new ItemListVisitor() {
         protected void visit(ItemData item)
         {
            if (item instanceof MdItem)
               list.add(item);
         }
         protected Object getResult()
         {
            MdItem[] itms = new MdItem[list.size()];
            return list.toArray(itms);
         }
      });
      return ids;
   }
   
   public int getMdItemCount() {
      int result = 0;
      // Counts only entries of the top-level list; this equals getMdItems().length because
      // markdown items are never MdItem.
      int n = items.size();
      for (int i = 0; i < n; i++) {
         if (items.get(i) instanceof MdItem)  result++;
      }
      return result;
   }
   
   public ItemData[] getAllItems() {
      // A new array on each call, but the items in it are the live objects.
      ItemData[] itms = new ItemData[items.size()];
      return (ItemData[])items.toArray(itms);
   }
   
   public int getItemCount() { return items.size(); }
   
   public TaxItem[] getTaxItems()
   {
      // Tax items exist only where the parser replaced an MD item whose isTaxItem returned true.
      TaxItem[] ids = (TaxItem[])visitItems(new ItemListVisitor() {
         protected void visit(ItemData item)
         {
            if (item instanceof TaxItem)  list.add(item);
         }
         protected Object getResult()
         {
            TaxItem[] itms = new TaxItem[list.size()];
            return list.toArray(itms);
         }
      });
      return ids;
   }

   //-------------------------------------------------------------//
   // DCTransactionBase APIs
   //-------------------------------------------------------------//

   //----- start Info class retuns:
   /** 端末の情報を生成して返します。 */
   protected TerminalInfo newTerminalInfo() { return (new TerminalInfo()); }

   /** 端末の情報を生成して返します。 */
   protected ItemTerminalInfo newItemTerminalInfo() { return (new ItemTerminalInfo()); }

   public ItemTerminalInfo getItemTerminalInfo() { return itemTerminalInfo; }
   public TerminalInfo getEntriedTerminalInfo() { return entriedTerminalInfo; }
   //----- end Info class retuns;

   public ReentryItem getReentryItem() {
      // This is the object createItem built, so the fields the parser reads later are on this same
      // item.
      return reentryItem;
   }
   public int getTerminalTypeCode() { return terminalTypeCode; }
   protected void setTerminalTypeCode(int ttype) {
      terminalTypeCode = ttype;
   }
   public boolean isAError() {
      return aError.isError();
   }
   public boolean isAError(int bit) {
      // Tests one error bit; unlike isAError() it ignores every other bit.
      return aError.get(bit);
   }
   public ErrorInfo getAError() { return aError; }
   public void setAError(int eID) {
      // Setting an error changes the transaction, so the base dirty flag is raised before the bit
      // is set.
      super.setDirty(true);
      aError.set(eID);
   }
   public ErrorInfo getBError() { return bError; }
   public void setBError(int eID) {
      super.setDirty(true);
      bError.set(eID);
   }
   public boolean isBError() {
      return bError.isError();
   }
   public boolean isBError(int bit) {
      return bError.get(bit);
   }
   
   public boolean isVoid() { return txVoid; }
   public boolean isAbort() { return txAbort; }
   public boolean isCorrection() { return txCorrection; }
   public boolean isReentry() { return txReentry; }
   public boolean isDiscount() { return txDiscount; }
   public boolean isMarkdowned() { return txMarkdown; }
   public int getTaxExemption() { return txTaxExemption; }
   protected void setTaxExemption(int data) { txTaxExemption = data; }
   //-------------------------------------------------------------//
   //-------------------------------------------------------------//
   // End of APIs
   

   //-----------------------------------------------------------//
   // Re-construction APIs
   //-----------------------------------------------------------//
   protected void setDirty(boolean dirty)
   {
      // False also clears every item and field flag, including markdown items reached through
      // their MD item, so isDirty then returns false; true only sets the base flag.
      super.setDirty(dirty);
      if (dirty == false) {
         visitFields(new FieldVisitor()
         {
            protected boolean visit(FieldData field)  { field.setDirty(false);  return true;  }
            protected boolean startVisit(ItemData item)  { item.setDirty(false);  return true;  }
         });
      }
   }

   protected boolean isDirty()
   {
      // The base flag is checked first; otherwise the walk looks for any dirty item or field.
      if (super.isDirty())  return true;
      boolean ret = false;
      FieldVisitor fv = new FieldVisitor() {
         boolean dirty = false;
         // Once a dirty item or field is seen, the flag stays true. Returning false from visit
         // stops that item's field loop, and false from startVisit skips its fields. The walk over
         // later items goes on because endVisit still returns true.
         protected boolean visit(FieldData field)  
         { 
            if (field.isDirty()) {
               dirty = true; 
               return false;
            }
            return true; 
         }
         protected boolean startVisit(ItemData item)  
         { 
            if (item.isDirty()) {
               dirty = true; 
               return false;
            }
            return true; 
         }
         public Object getResult() { return (new Boolean(dirty)); }
      };
      visitFields(fv);
      return ((Boolean)fv.getResult()).booleanValue();
   }

   /** XMLの特殊文字をエスケープします。 */
   private static String escapeXml(String s)
   {
      // Only &, < and > are replaced, which is enough for element text such as Field data; e.g.
      // a<b&c becomes a&lt;b&amp;c. Null stays null.
      if (s == null)  return null;
      StringBuffer buf = new StringBuffer(s.length());
      for (int i = 0; i < s.length(); i++) {
         char c = s.charAt(i);
         switch (c) {
         case '&': buf.append("&amp;"); break;
         case '<': buf.append("&lt;"); break;
         case '>': buf.append("&gt;"); break;
         default:  buf.append(c);
         }
      }
      return buf.toString();
   }
   
   protected void reconstructTransaction(StringBuffer sb)
   {
      sb.append("<DC>\r\n");

      // While the parsed header attributes are still held, getTransactionString supplies the
      // header text; otherwise the header is rebuilt from the individual getters.
      LinkedHashMap attr = getAttributes();
      if (attr != null && attr.size() > 0) {
         sb.append(getTransactionString());
      }
      else {
         // Numbers become strings first because MessageFormat would otherwise format them with
         // locale grouping, e.g. 12345 as 12,345.
         Object[] args = {
            getUniqueIDString(),
            Long.toString(getCorporateID()), 
            Integer.toString(getStoreID()),
            Integer.toString(getTerminalID()),
            Integer.toString(getTransactionID()),
            Integer.toString(getTerminalType()),
            Integer.toString(getGQ()),
            Integer.toString(getTQ()),
            Integer.toString(getTxType()),
            Integer.toString(getMessageType()),
            getCalendar().getTime()
         };
         // {10,date,yyyyMMdd} formats the Date from getCalendar().getTime() as eight digits: year,
         // then month, then day.
         sb.append(MessageFormat.format("  <Transaction GUID=\"{0}\" CorpID=\"{1}\" StoreID=\"{2}\" TermID=\"{3}\" TxID=\"{4}\" TermType=\"{5}\" GQ=\"{6}\" TQ=\"{7}\" TxType=\"{8}\" MType=\"{9}\" BusinessDate=\"{10,date,yyyyMMdd}\"/>",args));
      }

      if (isAError()) {
         // ErrorInfo.toString is BitSet.toString, so bits 1 and 3 are written as {1, 3}.
         sb.append("  <AError>" + getAError().toString() + "</AError>\r\n");
      }
      if (isBError()) {
         sb.append("  <BError>" + getBError().toString() + "</BError>\r\n");
      }
      
      // Writes each item as an Item element with its fields; an MD item's markdown item is written
      // right after the MD item closes, which is the order the parser needs when reading it back.
      visitFields(new FieldVisitor() {
         MessageFormat im = new MessageFormat("    <Item code=\"{0}\" attr=\"{1}\">\r\n");
         MessageFormat mf = new MessageFormat("      <Field code=\"{0}\">{1}</Field>\r\n");
         MessageFormat er = new MessageFormat("      <{0}Error>{1}</{0}Error>\r\n");
         // Shared by startVisit and endVisit; every use overwrites both slots before formatting,
         // so no value carries over between items.
         Object[] args = new Object[2];
         protected boolean visit(FieldData fld)
         {
            // Field text goes through escapeXml; the code is a plain integer string.
            mf.format(new Object[] {
                  Integer.toString(fld.getCode()),
                  escapeXml(fld.getData())
               }, sb, null);
            return true;
         }

         protected boolean startVisit(ItemData item)
         {
            args[0] = Integer.toString(item.getCode());
            // attr is written from getModifier, which holds the attr value the parser read.
            args[1] = Integer.toString(item.getModifier());
            im.format(args, sb, null);
            return true;
         }
         
         protected boolean endVisit(ItemData item)
         {
            // Item errors go inside the Item element after its fields, with tag prefix A or B,
            // e.g. <AError>{2}</AError>.
            if (item.isAError()) {
               args[0] = "A";
               args[1] = item.getAError();
               er.format(args, sb, null);
            }
            if (item.isBError()) {
               args[0] = "B";
               args[1] = item.getBError();
               er.format(args, sb, null);
            }
            sb.append("    </Item>\r\n");
            return true;
         }
      });
      
      sb.append("</DC>");
      // The XML now matches the object, so every dirty flag is cleared.
      setDirty(false);
   }

   public HashMap getAllHeaderMaps()
   {
      // Returns the live map; changes made through it do not raise the dirty flag.
      return headerMaps;
   }

   public HashMap getHeaderMap(String id)
   {
      // The assert runs only with assertions enabled; both constructors set headerMaps.
      assert headerMaps != null;
      HashMap headerMap = (HashMap) headerMaps.get(id);
      return headerMap;
   }

   public String getMapValue(String id, String name)
   {
      String value = null;
      // A missing id and a missing name both give null.
      HashMap headerMap = (HashMap) headerMaps.get(id);
      if (headerMap != null) {
         value = (String) headerMap.get(name);
      }
      return value;
   }

   public void setMapValue(String id, String name, String value)
   {
      HashMap headerMap = (HashMap) headerMaps.get(id);
      // The transaction is marked dirty even when the stored value stays the same.
      setDirty(true);
      if (headerMap == null) {
         headerMap = new HashMap();
         headerMaps.put(id, headerMap);
      }
      headerMap.put(name, value);
   }

   public ValueObject createValueObject(ItemData item, DCTransactionBase dc)
   {
      ValueObject valueObject = new ValueObject(item, dc);
      return valueObject;
   }
   
   public static class ValueObject
   {
      private ItemData item = null;
      private DCTransactionBase dcTx = null;
      private DataAccessorBase accessor = null;

      protected ValueObject() {}
      
      protected ValueObject(ItemData item, DCTransactionBase dcTx)
      {
         this.item = item;
         this.dcTx = dcTx;
         // Keeps the item's accessor reference as it was at construction; a later setAccessor on
         // the item does not change this object.
         this.accessor = item.accessor;
      }
      public DataAccessor getAccessor()
      {
         // Each call wraps the accessor in a new DataAccessor tied to this object, or returns null
         // when there was no accessor.
         return accessor != null ? new DataAccessor(accessor, this) : null;
      }
      
      public ItemData getItem()  { return item; }
      public DCTransactionBase getDcTx()  { return dcTx; }
   }

   /**
    * Wraps a BitSet of error IDs; the constructor size is only an initial hint.
    */
   public static class ErrorInfo {
      private BitSet errors;
      ErrorInfo(int maxBits) {
         errors = new BitSet(maxBits);
      }
      /**
       * Any set bit counts as an error.
       */
      public boolean isError() { return !errors.isEmpty(); }
      public void clear() { errors.clear(); }
      public void set(int eID) { errors.set(eID); }
      public void clear(int eID) { errors.clear(eID); }
      public boolean get(int bit) { return errors.get(bit); }
      public String toString() {
         return errors.toString();
      }
   }
   // End of ErrorInfo class definition
   public static class ItemTerminalInfo extends TerminalInfo {
      private int locationCode;
      private int _2170TxID;
      ItemTerminalInfo() {
      }
      void set(int s, int t, int x, Calendar cal) {
         super.set(s, t, x, cal);
      }
      void initNew()
      {
         // The base IDs go back to -1, and both extra values go back to 0.
         super.initNew();
         locationCode = 0;
         _2170TxID = 0;
      }
      public int get2170TxID() { return _2170TxID; }
      protected void set2170TxID(int txid) { _2170TxID = txid; }
      public int getLocationCode() { return locationCode; }
      protected void setLocationCode(int code) { locationCode = code; }
   }
   public static class TerminalInfo{
      private int storeID;
      private int terminalID;
      private int txID;
      private char txIdCdv; // char for check digit value 
      private Calendar cal;
      private Date date;
      /**
       * IDs start at -1 and the calendar at null, and the getters return these until set is
       * called.
       */
      TerminalInfo() {
         initNew();
      }
      void set(int s, int t, int x, Calendar cal) {
         this.storeID = s;
         this.terminalID = t;
         this.txID = x;
         this.cal = cal;
         // The SQL date is derived only when a calendar is given; with null, the earlier date
         // remains.
         if (cal != null)
            this.date = new Date(cal.getTimeInMillis());
      }
      void initNew()
      {
         txID = -1;
         terminalID = -1;
         storeID = -1;
         cal = null;
         txIdCdv = 0;
      }
      public int getStoreID() { return storeID; }
      public int getTerminalID() { return terminalID; }
      public int getTransactionID() { return txID; }
      public char getTxIdCheckDigitValue() { return txIdCdv; }
      public void setTxIdCheckDigitValue(char data) { txIdCdv = data; }
      public Calendar getCalendar() { return cal; }
      public Date getDate() { return date; }
   }
   /**
    * visitItems checks isBreak after every visit, where true stops the walk, and calls getResult
    * once after the walk ends.
    */
   public abstract static class ItemVisitor
   {
      protected abstract void visit(ItemData item);
      protected boolean isBreak() { return false; }
      protected abstract Object getResult();
   }

   /**
    * Item配列作成用のクラスです。
    * <p>
    * 
    */
   public static abstract class ItemListVisitor extends ItemVisitor
   {
      /**
       * Each visitor instance collects into its own list, so a second walk with the same instance
       * would append to the first walk's results.
       */
      protected List list = new ArrayList(ITEM_INITCAPACITY);
      /**
       * Returns Object[]; subclasses override getResult to return typed arrays, which callers
       * cast.
       */
      protected Object getResult()  { return list.toArray();  }
   }

   /**
    * Item配列作成用のクラスです。
    * <p>
    * 
    */
   public static abstract class ItemArrayVisitor extends ItemListVisitor
   {
      protected Object getResult() 
      { 
         // An array of the exact size lets toArray fill and return it, so the runtime type is
         // ItemData[] and the cast in getItems succeeds.
         ItemData[] a = new ItemData[list.size()]; 
         return list.toArray(a);  
      }
   }

   /**
    * 走査用のvisitorです。
    * <p>
    * visitされるのはtransactionを構成するオブジェクトで、すべてのItemおよび
    * Fieldが走査対象となります。
    * 
    * @see ItemData
    * @see FieldData
    */
   public static abstract class FieldVisitor
   {

      /**
       * Item中のFieldが走査対象になった場合呼び出されます。
       * <p>
       * 
       * @param field
       *           走査対象になったFieldオブジェクト
       * @return 走査処理を続ける場合はtrue、中断（break）する場合はfalseを返します。
       */
      protected abstract boolean visit(FieldData field);

      /**
       * Itemの走査が開始されたのを通知します。
       * 
       * @param item
       *           走査対象になったItemオブジェクト
       * @return Fieldを走査する場合はtrue、しない場合はfalseを返します。
       */
      protected boolean startVisit(ItemData item)
      {
         return true;
      }

      /**
       * Itemの走査が完了したのを通知します。
       * 
       * @param item
       *           走査対象になったItemオブジェクト
       * @return 走査処理を続ける場合はtrue、中断（break）する場合はfalseを返します。
       */
      protected boolean endVisit(ItemData item)
      {
         return true;
      }

      /**
       * Visitorの結果を返すオーバライド可能なインタフェースです。
       * <p>
       * 走査中、その結果を返り値として取得したい場合に使用します。
       * 
       * @return 走査の結果
       */
      public Object getResult() { return null; }
   }

   /**
    * ItemData
    */
   public static class ItemData implements Cloneable
   {
      private int code;
      private int attr;
      /**
       * Set by addField, setAError, setBError and setMapValue, and cleared through setDirty.
       */
      private boolean dirty;
      private ArrayList fields;
      /**
       * Item-level error bits, written into the XML as AError and BError elements inside the item.
       */
      private ErrorInfo aError;
      private ErrorInfo bError;
      private DataAccessorBase accessor;
      /**
       * Created only when the first value is set.
       */
      private HashMap itemMap;
      
      public Object clone() throws CloneNotSupportedException {
         // super.clone copies references, so the field list is rebuilt from cloned fields; aError
         // and bError are not replaced and stay shared with the original.
         ItemData item = (ItemData)super.clone();
         item.fields = new ArrayList(fields.size() + 2);
         for (int i = 0; i < fields.size(); i++) {
            item.fields.add(((FieldData)fields.get(i)).clone());
         }
         item.accessor = accessor;
         // HashMap.clone makes a new map that holds the same keys and values.
         item.itemMap = (itemMap != null ? (HashMap)itemMap.clone(): null);
         return item;
      }
      
      boolean accept(ItemVisitor vi)
      {
         // The item is always visited first; isBreak then decides whether the walk goes on.
         vi.visit(this);
         return !vi.isBreak();
      }
      
      boolean accept(FieldVisitor vi)
      {
         // When startVisit returns false, the fields are skipped but endVisit is still called, and
         // its result decides whether the item walk continues.
         if (vi.startVisit(this) == true) {
            ListIterator li = fields.listIterator(0);
            while (li.hasNext())  {
               if (((FieldData) li.next()).accept(vi) == false) break;
            }
         }
         return vi.endVisit(this);
      }
      
      /**
       * 初期化を行わないコンストラクタです。
       */
      protected ItemData() {};
      
      /**
       * コンストラクタです。
       * <p>
       * 
       * @param code
       *           アイテムコード
       * @param attr
       *           アイテム属性
       */
      protected ItemData(int code, int attr)
      {
         initItemData(code, attr);
      }
      
      /**
       * コピーコンストラクタです。
       * <p>
       * 
       * @param item
       *           コピー元のアイテム
       */
      protected ItemData(ItemData item)
      {
         // Copies code, attr, cloned fields, accessor and map, but starts with new, empty error
         // sets. Each copied field goes through addField, which leaves dirty set to true once any
         // field has been copied.
         initItemData(item.getCode(), item.getModifier());
         for (int index = 0; index < item.getFieldCount(); index++) {
            // A field whose clone throws is skipped.
            try {
               addField((FieldData) item.getField(index).clone());
            }
            catch (CloneNotSupportedException ex) {
            }
         }
         accessor = item.accessor;
         itemMap = (item.getMap() != null ? (HashMap)(item.getMap().clone()): null);
      }

      private void initItemData(int code, int attr)
      {
         this.code = code;
         this.attr = attr;
         this.dirty = false;;
         this.fields = new ArrayList(8);
         // Items start with a 32-bit hint, twice the transaction's 16; both grow as needed.
         this.aError = new ErrorInfo(32);
         this.bError = new ErrorInfo(32);
         this.accessor = null;
         itemMap = null;
      }

      /**
       * Aエラーがあるならtrue、無ければfalseを返します。
       * 
       * @return Aエラーのフラグ
       */
      public boolean isAError() { return aError.isError(); }

      /**
       * Aエラーのエラーリストを返します。
       */
      public ErrorInfo getAError() { return aError; }

      /**
       * 指定されたIDのAエラーをセットします。
       * 
       * @param eID
       *           エラーID
       */
      public void setAError(int eID) {
         dirty = true;
         aError.set(eID);
      }

      /**
       * Bエラーがあるならtrue、無ければfalseを返します。
       * 
       * @return Bエラーのフラグ
       */
      public boolean isBError() { return bError.isError(); }

      /**
       * Bエラーのエラーリストを返します。
       */
      public ErrorInfo getBError() { return bError; }

      /**
       * 指定されたIDのBエラーをセットします。
       * 
       * @param eID
       *           エラーID
       */
      public void setBError(int eID)
      {
         dirty = true;
         bError.set(eID);
      }

      /**
       * アイテムのコードを返します。
       * <p>
       * 
       * @return アイテムコード
       */
      public int getCode() { return code; }

      /**
       * アイテムコードを設定します。
       * 
       * @param code
       *           アイテムコード
       */
      public void setCode(int code) { this.code = code; }

      /**
       * フィールドを加えます。
       * <p>
       * 
       * @param fld
       *           Fieldオブジェクト
       */
      public void addField(FieldData fld) { addField(fld, true); }
      
      /**
       * The given flag replaces the item's dirty state, so addField(f, false) also clears an
       * earlier dirty mark; a null field is not stored but still sets the flag.
       */
      void addField(FieldData fld, boolean dirty)
      {
         try {
            if (fld != null) {
               fields.add(fld);
            }
         }
         catch (Exception e) {
            IllegalArgumentException ex = new IllegalArgumentException("Illegal Field: " + fld.getCode());
            ex.initCause(e);
            throw ex;
         }
         this.dirty = dirty;
      }

      /**
       * Fieldデータを保持する階層の子供の数を返します。
       * 
       * @return Field数
       */
      public int getFieldCount() { return fields.size(); }
      
      FieldData[] getAllFields()
      {
         FieldData[] flds = new FieldData[fields.size()];
         return (FieldData[])fields.toArray(flds);
      }

      /**
       * 子Fieldデータの配列のうち、指定された順番のもの を返します。
       * <p>
       * 
       * @param index
       *           配列のインデックス
       * @return Fieldインスタンス
       */
      FieldData getField(int index) { return (index < getFieldCount() && index >= 0) ? (FieldData) fields.get(index) : null; }

      /**
       * 指定されたフィールドコードのものを管理している子Fieldデータから探して返します。
       * <p>
       * 
       * @param code
       *           Field Code
       * @return Fieldインスタンス
       */
      public FieldData findField(int code)
      {
         // Returns the first field with the code; later fields with the same code are never found.
         for (int i = 0; i < fields.size(); i++) {
            FieldData f = (FieldData) fields.get(i);
            if (f.getCode() == code)  return f;
         }
         return null;
      }

      /**
       * 指定されたフィールドコードのフィールドを探してデータを返します。 フィールドが無い場合、空の文字列を返します。
       * 
       * @param code
       *           Field Code
       * @return フィールドデータ
       */
      public String findFieldData(int code)
      {
         // A missing field gives an empty string, while a field whose data is null gives null.
         for (int i = 0; i < fields.size(); i++) {
            FieldData f = (FieldData) fields.get(i);
            if (f.getCode() == code)  return f.getData();
         }
         return "";
      }

      /**
       * Fieldインスタンスを生成して返します。
       * <p>
       * 
       * @param code
       *           Field Code
       * @param data
       *           Fieldへのデータ
       * @return Fieldインスタンス
       */
      public FieldData newField(int code, CharSequence data) { return new FieldData(code, data); }

      /**
       * 属性の値を返します。
       * 
       * @return 属性
       */
      public int getModifier() { return attr; }

      /**
       * 属性の値を更新します。
       * <p>
       * 
       * @param newAttr
       *           属性
       */
      public void setModifier(int newAttr) {  attr = newAttr; }

      /**
       * 一部にコンストラクト後変化を起こしている場合はtrue、起こしていない場合はfalseを返します。
       * <p>
       * 
       * @return 変化に対するフラグ
       */
      public boolean isDirty() { return dirty; }

      /**
       * Dirtyを設定します。
       * 
       * @param dirty
       *           dirtyの値
       */
      public void setDirty(boolean dirty)
      {
         this.dirty = dirty;
      }
      
      public String toString()
      {
         // Starts from Object.toString, i.e. class name and hash, then adds code, modifier and one
         // indented line per field.
         StringBuffer sb = new StringBuffer(super.toString());
         sb.append("<code=").append(code).append(",modifier=").append(attr).append(">");
         for (int i = 0; i < fields.size(); i++) {
            sb.append("\n    ").append(fields.get(i).toString());
         }
         return sb.toString();
      }
      
      public DataAccessor getAccessor()
      {
         return accessor != null ? new DataAccessor(accessor, this) : null;
      }
      
      public void setAccessor(DataAccessorBase accessor)
      {
         this.accessor = accessor;
      }
      
      /**
       * Accessorを置き換え、アイテムのマップをクリアします。
       */
      public void replaceAccessor(DataAccessorBase accessor)
      {
         // The item's name/value map is emptied before the switch, so values set under the old
         // accessor are gone.
         if (itemMap != null)  itemMap.clear();
         setAccessor(accessor);
      }


      public String getMapValue(String name)
      {
         String value = null;
         if (itemMap != null) {
            value = (String) itemMap.get(name);
         }
         return value;
      }

      public void setMapValue(String name, String value)
      {
         // Marks the item dirty, which the transaction's isDirty then reports.
         setDirty(true);
         if (itemMap == null) {
            itemMap = new HashMap();
         }
         itemMap.put(name, value);
      }

      public HashMap getMap()
      {
         // The live map, or null when nothing has been set.
         return itemMap;
      }
   }
   // End of ItemData class definition

   /**
    * アイテムのフィールドを保持します。
    * <p>
    * 各フィールドは、フィールドコードとその値(文字列によって表現)のペアで構成されます。
    */
   public static class FieldData implements Cloneable
   {
      private int code;
      private String data;
      /**
       * setData(CharSequence) sets this, including when the parser loads text; the parser's
       * cleanUp clears it again.
       */
      private boolean dirty;

      public Object clone() throws CloneNotSupportedException {
         // A shallow copy is enough because the only object field is an immutable String.
         return super.clone();
      }

      boolean accept(FieldVisitor vi) 
      { 
         // visit's return value decides whether the item's field loop continues.
         return vi.visit(this); 
      }
      
      /**
       * コンストラクタです。
       * <p>
       * 
       * @param code   フィールドコード
       */
      FieldData(int code)
      {
         this.code = code;
         // Data stays null until setData runs, and findFieldData then returns null for this field.
         this.data = null;
         this.dirty = false;
      }

      FieldData(int code, CharSequence data)
      {
         this.code = code;
         // data must not be null; toString also turns a StringBuffer into a separate String.
         this.data = data.toString();
         this.dirty = false;
      }

      /**
       * フィールドのデータを返します。
       * <p>
       * 
       * @return データの値を返します。
       */
      public String getData() { return data; }

      /**
       * フィールドのデータを設定します。
       * <p>
       * 
       * @param data
       *           データ値
       */
      public void setData(CharSequence data)  {  setData(data, true);  }

      void setData(CharSequence data, boolean dirty)  
      {  
         this.data = data.toString(); 
         this.dirty = dirty;
      }

      /**
       * フィールドのコード値を返します。
       * <p>
       * 
       * @return フィールドコードを返します。
       */
      public int getCode() { return code; }

      /**
       * フィールドのデータが変更されている場合はtrueを返します。
       * 
       * @return 変化に対するフラグ
       */
      public boolean isDirty() { return dirty; }

      /**
       * Dirtyを設定します。
       * 
       * @param dirty
       *           dirtyの値
       */
      public void setDirty(boolean dirty) { this.dirty = dirty; }
      public String toString() 
      {
         StringBuffer sb = new StringBuffer(super.toString());
         sb.append("<code=").append(code).append(",data=").append(data).append(">");
         return sb.toString();
      }
   }
   // End of FieldData class definition

   /**
    * パーサー処理を行います。
    * <p>
    * パーサーからの通知イベントを受け、イベントの種別ごとにトランザクション構造を復元します。
    * 
    * @see ItemData
    */
   
   protected class DCParserBase extends TransactionBaseImpl.BaseParser
   {
      /**
       * Element depth, raised on every start tag and lowered on every end tag, including elements
       * passed to the base parser.
       */
      int nest = 0;
      /**
       * True until the first element, which must be DC.
       */
      boolean startTx;
      /**
       * currentField and currentItem are non-null while that element is open; startElement uses
       * them to reject misplaced tags.
       */
      FieldData currentField;
      StringBuffer currentBuff; // buff for Field characters
      ItemData currentItem;
      /**
       * The item finished just before the current one; a Markdown item requires it to be an
       * MdItem.
       */
      ItemData priorItem;
      /**
       * Terminal ID, transaction ID and calendar taken from reentry, correction and void items; -1
       * or null means none was found, and cleanUp then uses the header values.
       */
      int term = -1;
      int txid = -1;
      Calendar cal;

      protected DCParserBase() {}
      
      /**
       * Resets both parser state and the outer transaction, so the same object can parse another
       * document; initItems clears items, cache and flags.
       */
      protected void initNew()
      { 
         super.initNew();
         startTx = true;
         currentField = null;
         currentBuff = null;
         currentItem = null;
         priorItem = null;
         reentryItem = null;
         initItems();
         txid = -1;
         term = -1;
         cal = null;
         itemTerminalInfo.initNew();
         entriedTerminalInfo.initNew();
         aError.clear();
         bError.clear();
         headerMaps.clear();
      }

      protected void cleanUp()
      { 
         super.cleanUp();
         // Values still unset after the document fall back to the transaction header getters.
         if (term < 0)  term = getTerminalID();
         if (txid < 0)  txid = getTransactionID();
         if (cal == null)  cal = getCalendar();
         // itemTerminalInfo may hold the IDs read from reentry, correction or void items, while
         // entriedTerminalInfo is always set from the header getters.
         itemTerminalInfo.set(getStoreID(), term, txid, cal);
         entriedTerminalInfo.set(getStoreID(), getTerminalID(), getTransactionID(), getCalendar());
         // Loading text through setData marked every field dirty; clearing here makes a freshly
         // parsed transaction report isDirty false.
         setDirty(false);
      }

      // Override
      /**
       * 開始タグ処理を行います。
       * <p>
       * SAXのイベントは、DC＞Item＞Field要素の階層となるので、 順序に反するイベントを受けた場合は例外を発生します。
       * 
       * @param uri
       * @param localName
       * @param qName
       * @param attributes
       * @exception SAXException
       */
      public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
      {
         // Raised for every element, even ones passed on to the base parser, so it stays balanced
         // with endElement.
         nest++;
         if (startTx) {
             // Only the first element is checked; a later DC tag goes to the base parser.
             if (!qName.equals("DC"))  throw new SAXException("開始要素がDCではない");
             startTx = false;
         }
         
         if (qName.equals("Item")) {
             // Items may not nest and may not start inside a Field.
             if (currentField != null || currentItem != null)  throw new SAXException("アイテムコード　シーケンスエラー");
             int code;
             try {
                 // A missing code gives a null value, and Integer.parseInt(null) also throws
                 // NumberFormatException, so both cases end in the same SAXException.
                 code = Integer.parseInt(attributes.getValue("code"));
             }
             catch (NumberFormatException e) {
                 throw new SAXException("アイテムコードエラー(code無し又は数字では無い)");
             }
             int attr;
             try {
                 attr = Integer.parseInt(attributes.getValue("attr"));
             }
             catch (NumberFormatException e) {
                 // A missing or non-numeric attr becomes 0 instead of being rejected.
                 attr = 0;
             }
             // Flags are set from the code before the item exists, so a flag is already raised
             // even if createItem then throws.
             setTransactionAttribute(code);
             // createItem throws IllegalArgumentException, not SAXException, for a Markdown item
             // without an MD item just before it.
             currentItem = createItem(code, attr);
         }
         else if (qName.equals("Field")) {
             if (currentItem == null || currentField != null) {
                  throw new SAXException("フィールドコード　シーケンスエラー");
             }
             int code;
             try {
                 code = Integer.parseInt(attributes.getValue("code"));
             }
             catch (NumberFormatException e) {
                 // A missing or non-numeric field code becomes 0.
                 code = 0;
             }
             currentField = new FieldData(code);
             // currentField and currentBuff are set and cleared together, so the check above
             // already implies a null buffer here.
             assert currentBuff == null : currentBuff.toString();  // for Debugging
             currentBuff = new StringBuffer();
         }
         else super.startElement(uri, localName, qName, attributes);
      }
  
      /**
       * 文字列のデータを取得します。<br>
       * Field要素の中にある場合のみ、データとして蓄積します。
       * @param ch 文字の配列
       * @param start 配列開始位置
       * @param length 使用する文字数
       * @exception SAXException
      */
      public void characters(char[] ch, int start, int length) throws SAXException
      {
         if (currentField != null) {
             // SAX may split one text node over several calls, so text is appended; whitespace
             // between Item and Field tags is dropped because no field is open then.
             currentBuff.append(ch, start, length);
         }
      }
      
      public void endElement(String uri, String localName, String qName) throws SAXException
      {
         // Lowered for every end tag, matching the raise in startElement.
         --nest;
         // A Markdown item is not added to the list. It is attached to the previous item, which
         // createItem has checked is an MdItem, and output and visitors reach it through that MD
         // item.
         if (qName.equals("Item")) {
            if (currentItem instanceof MdItem) {
               // MdItem's own isTaxItem returns false, so the swap happens only for an MdItem
               // subclass that overrides it, e.g. one built by an overridden createMdItem.
               if (((MdItem)currentItem).isTaxItem()) 
                  currentItem = new TaxItem(currentItem);
                // Because currentItem was replaced first, the list gets the TaxItem copy whenever
                // a swap happened.
                addItem(currentItem, false);
            }
            else if (currentItem instanceof MarkdownItem) {
               ((MdItem)priorItem).setMarkdownItem((MarkdownItem)currentItem);
            }
            else if (currentItem instanceof CorrectionItem) {
               // Correction items are read only now, because their fields arrive after createItem;
               // the MMDD in field 4 is resolved against the header calendar.
               term = ((CorrectionItem)currentItem).getTerminalID();
               cal = ((CorrectionItem)currentItem).getCalendar(getCalendar());
               addItem(currentItem, false);
            }
            else if (currentItem instanceof CorrectionDateItem) {
               // A correction date item sets only the calendar, from field 1.
               cal = ((CorrectionDateItem)currentItem).getCalendar(getCalendar());
               addItem(currentItem, false);
            }
            else addItem(currentItem, false);
            // This second check runs after the fields are in, so reentry and void items replace
            // the -1 that createItem read from the still empty item with their real IDs.
            if (currentItem instanceof ReentryItem) {
               term = ((ReentryItem)currentItem).getTerminalID();
               txid = ((ReentryItem)currentItem).getTransactionID();
            }
            else if (currentItem instanceof VoidItem) {
               txid = ((VoidItem)currentItem).getTransactionID();
            }
            // The next item's Markdown check reads this. After a Markdown or a TaxItem swap it is
            // no longer an MdItem, so a Markdown right after either is rejected.
            priorItem = currentItem;
            currentItem = null;
         }
         else if (qName.equals("Field")) {
             // The buffer holds all text since the Field started; setData marks the field dirty
             // until cleanUp clears it.
             assert currentBuff != null;
             currentField.setData(currentBuff);
             // false keeps the item clean while parsing.
             currentItem.addField(currentField, false);
             currentField = null;
             currentBuff = null;
         }
         else  super.endElement(uri, localName, qName);
      }
      
      protected void setTransactionAttribute(int ic)
      {
         // Only codes with a flag are listed, and other codes such as MD, tax or tender set
         // nothing. Flags are never cleared here, so one matching item anywhere sets them for the
         // whole transaction.
         switch(ic) {
         case DCTransactionBase.ITEM_REENTRY:
            txReentry = true;
            break;
         case DCTransactionBase.ITEM_DISCOUNT:
            txDiscount = true;
            break;
         case DCTransactionBase.ITEM_MARKDOWN:
            txMarkdown = true;
            break;
         case DCTransactionBase.ITEM_CORRECTION:
            txCorrection = true;
            break;
         case DCTransactionBase.ITEM_VOID:
            txVoid = true;
            break;
         case DCTransactionBase.ITEM_ABORT:
            txAbort = true;
            break;
         default:
         }
      }
      
      /**
       * Parser version of newItem: it builds the same class for each code, plus ID bookkeeping and
       * an order check for Markdown.
       */
      protected ItemData createItem(int ic, int attr)
      {
         ItemData item = null;
         switch (ic) {
         case DCTransactionBase.ITEM_STARTUP:
            item = new StartupItem(ic, attr);
            break;
         case DCTransactionBase.ITEM_REENTRY:
            item = new ReentryItem(ic, attr);
            // The new item has no fields yet, so both reads give -1; endElement takes the real
            // values.
            term = ((ReentryItem)item).getTerminalID();
            txid = ((ReentryItem)item).getTransactionID();
            // Only the latest reentry item is kept.
            reentryItem = (ReentryItem)item;
            break;
         case DCTransactionBase.ITEM_CORRECTION_DATE:
            item = new CorrectionDateItem(ic, attr);
            break;
         case DCTransactionBase.ITEM_MD:
         {
            item = createMdItem(attr);
            break;
         }
         case DCTransactionBase.ITEM_DISCOUNT:
            item = new DiscountItem(ic, attr);
            break;
         case DCTransactionBase.ITEM_MARKDOWN:
            // 値下げは直前のMdItemに付随する
            if (priorItem != null && priorItem instanceof MdItem) {
               item = new MarkdownItem(ic, attr);
            }
            else throw new IllegalArgumentException("異常な値引きアイテムの出現");
            break;
         case DCTransactionBase.ITEM_TENDER:
            item = new TenderItem(ic, attr);
            break;
         case DCTransactionBase.ITEM_CARD:
            item = new CardItem(ic, attr);
            break;
         case DCTransactionBase.ITEM_CHECKOUT:
            item = new CheckOutItem(ic, attr);
            break;
         case DCTransactionBase.ITEM_DEPOSIT:
            item = new DepositItem(ic, attr);
            break;
         case DCTransactionBase.ITEM_CHECKIN:
            item = new CheckInItem(ic, attr);
            break;
         case DCTransactionBase.ITEM_CORRECTION:
        	// Like the reentry case, this reads an empty item and gives -1; endElement sets term
        	// again from the filled item.
        	term = ((CorrectionItem)(item = new CorrectionItem(ic, attr))).getTerminalID();
            break;
         case DCTransactionBase.ITEM_VOID:
        	// txid becomes -1 here and is replaced in endElement once the void item's fields are
        	// read.
        	txid = ((VoidItem)(item = new VoidItem(ic, attr))).getTransactionID();
            break;
         case DCTransactionBase.ITEM_ABORT:
        	item = new AbortItem(ic, attr);
            break;
         default:
            item = new ItemData(ic, attr);
            break;
         }
         return item;
      }
      
      protected ItemData getCurrentItem()
      {
         // These protected accessors give subclasses the open item and field while they override
         // the element handlers.
         return currentItem;
      }
      
      protected void setCurrentItem(ItemData item)
      {
         currentItem = item;
      }
      
      protected FieldData getCurrentField()
      {
         return currentField;
      }
   }
   // End of DCParserBase class definition
   
   //----------------- START OF POPULAR (ITEM-NAMED) ITEM IMPL CLASES
   public static class DiscountItem extends ItemData { 
      public  DiscountItem(int ic, int attr) {
         super(ic, attr);
      }
   }
   
   public static class MdItem extends ItemData implements Cloneable {
      /**
       * getPrice prefers field 1 and uses this value only when that field is missing.
       */
      private long price;
      private String janCode;
      /**
       * Lazy cache of fields 4 to 6 as first read.
       */
      private String[] storeHierarchy = null;
      /**
       * Codes for update, filled by the setter or, on the first get, from fields 4 to 6.
       */
      private String[] newStoreHierarchy;
      private MarkdownItem markDown = null;
      public MdItem(int ic, int attr) {
         super(ic, attr);
         FieldData fld = findField(1);
         if (fld != null) {
            price = Long.parseLong(fld.getData());
         }
      }
      
      public Object clone() throws CloneNotSupportedException {
         // The cached original codes are dropped so the copy rebuilds them from its own fields;
         // the update codes and the markdown item are copied so the copy does not share them.
         MdItem item = (MdItem) super.clone();
         item.storeHierarchy = null;
         if (newStoreHierarchy != null) {
            item.newStoreHierarchy = (String[])newStoreHierarchy.clone();
         }
         if (markDown != null) {
            item.markDown = (MarkdownItem)markDown.clone();
         }
         return item;
      }
      
      void setMarkdownItem(MarkdownItem md) { markDown = md; }
      public MarkdownItem getMarkdownItem() { return markDown; }
      public boolean isMarkdowned() {  return markDown != null;  }
      public long getPrice() {
         FieldData fld = findField(1);
         // Field 1 is parsed as a decimal long on each call, so a changed field shows at once.
         return fld != null ? Long.parseLong(fld.getData()) : price;
      }
      public String[] getOriginalHierarchyCodes() {
         // Cached after the first call, so later field changes are not seen; the returned array is
         // the cache itself.
         if (storeHierarchy == null) {
            storeHierarchy = new String[3];
            for (int i = 0; i < storeHierarchy.length; i++) {
               String s = findField(4+i).getData();
               storeHierarchy[i] = (s == null ? "" : s);
            }
         }
         return storeHierarchy;
      }
      
      public void setHierarchyCodesForUpdate(CharSequence fc4, CharSequence fc5, CharSequence fc6) {
         if (newStoreHierarchy == null) {
            newStoreHierarchy = new String[3];
         }
         // A null argument becomes an empty string, the same value the getter stores for null
         // field data.
         newStoreHierarchy[0] = (fc4 == null ? "" : fc4.toString());
         newStoreHierarchy[1] = (fc5 == null ? "" : fc5.toString());
         newStoreHierarchy[2] = (fc6 == null ? "" : fc6.toString());
      }
      
      public String[] getHierarchyCodesForUpdate() {
         if (newStoreHierarchy == null) {
            newStoreHierarchy = new String[3];
            for (int i = 0; i < newStoreHierarchy.length; i++) {
               String s = findField(4+i).getData();
               newStoreHierarchy[i] = (s == null ? "" : s);
            }
         }
         return newStoreHierarchy;
      }
   
      
      /**
       * The markdown item is visited right after its MD item, and its result decides whether the
       * walk goes on.
       */
      boolean accept(ItemVisitor vi)
      { 
         boolean b = super.accept(vi);
         if (b && markDown != null)  return markDown.accept(vi);
         else return b;
      }
      
      boolean accept(FieldVisitor vi)
      { 
         boolean b = super.accept(vi);
         if (b && markDown != null)  return markDown.accept(vi);
         else return b;
      }
      
      public String toString()
      {
         StringBuffer sb = new StringBuffer(super.toString());
         if (markDown != null) {
            sb.append('\n').append(markDown.toString());
         }
         return sb.toString();
      }
      
      /**
       * Plain MD items are never tax items; the parser swaps in a TaxItem only when an override
       * returns true.
       */
      protected boolean isTaxItem() {
         return false;
      }
   }

   /**
    * 端末ID、取引ID、月日のフィールドを持つアイテムの基底クラスです。
    */
   protected static class ExtremityItem extends ItemData
   {
      ExtremityItem(int ic, int attr) {
         super(ic, attr);
      }

      protected int getTerminalID() {
         // Field 1 parsed as decimal, or -1 when the field is missing.
         FieldData fld = findField(1);
         return fld == null ? -1 : Integer.parseInt(fld.getData());
      }

      protected int getTxID() {
         FieldData fld = findField(2);
         return fld == null ? -1 : Integer.parseInt(fld.getData());
      }

      /** 指定フィールドのMMDDと基準日から年を補ったカレンダーを返します。 */
      protected Calendar getMMDD(Calendar today, int fc) {
         // The MMDD text has no year, so today's year is used unless that day would fall after
         // today, in which case the previous year is used. With today in month 3 on day 10: 0415
         // gives last year, 0305 this year, 0320 last year. The data needs at least four digits.
         FieldData fld = findField(fc);
         if (fld == null) {
            throw new IllegalArgumentException("No MMDD Field");
         }
         Calendar cal = Calendar.getInstance();
         // clear() zeroes every field, so the result is midnight in the default time zone.
         cal.clear();
         int y = today.get(Calendar.YEAR);
         int m = today.get(Calendar.MONTH) + 1;
         int d = today.get(Calendar.DAY_OF_MONTH);
         int mm = Integer.parseInt(fld.getData().substring(0, 2));
         int dd = Integer.parseInt(fld.getData().substring(2, 4));
         if (m == mm) {
            if (d < dd) {
               y--;
            }
         }
         else if (m < mm) {
            y--;
         }
         // Calendar months start at 0, hence mm - 1.
         cal.set(y, mm - 1, dd);
         return cal;
      }
   }
   
   public static class ReentryItem extends ExtremityItem  { 
      /**
       * Not read from any field; only the setter changes it.
       */
      private char txIdCdv = 0; // TxID  for check digit value;
      public ReentryItem(int ic, int attr) {
         super(ic, attr);
      }
      public int getTerminalID() 
      { 
         return super.getTerminalID(); 
      }
      
      public int getTransactionID() 
      { 
         return super.getTxID(); 
      }
      
      public char getTxIdCheckDigitValue() { 
         return txIdCdv; 
      }
      
      public void setTxIdCheckDigitValue(char data) { 
         txIdCdv = data; 
      }
   }
   
   public static class CorrectionDateItem extends ExtremityItem
   {
      public CorrectionDateItem(int ic, int attr) {
         super(ic, attr);
      }
      public Calendar getCalendar(Calendar toDay) { 
         // Here field 1 holds the MMDD, the same field ExtremityItem.getTerminalID reads.
         return super.getMMDD(toDay, 1);    
      }
   }
   
   public static class StartupItem extends ItemData  {
      public  StartupItem(int ic, int attr) {
         super(ic, attr);
      }
   }
   
   public static class CheckOutItem extends ItemData  {
      public  CheckOutItem(int ic, int attr) {
         super(ic, attr);
      }
   }
   
   public static class TenderItem extends ItemData  {
      public TenderItem(int ic, int attr) {
         super(ic, attr);
      }
      public long getTotalAmount() { 
         // Field 3 parsed as a decimal long; there is no fallback when the field is missing.
         return Long.parseLong(findField(3).getData(), 10); 
      }
   }
   
   public static class CardItem extends ItemData  {
      public CardItem(int ic, int attr) {
         super(ic, attr);
      }
   }
   
   public static class AbortItem extends ItemData  {
      public AbortItem(int ic, int attr) {
         super(ic, attr);
      }
   }

   public static class CheckInItem extends ItemData  { 
      public CheckInItem(int ic, int attr) {
         super(ic, attr);
      }
   }
   
   public static class DepositItem extends ItemData  { 
      public DepositItem(int ic, int attr) {
         super(ic, attr);
      }
   }
   
   public static class VoidItem extends ExtremityItem
   {
      public VoidItem(int ic, int attr) {
         super(ic, attr);
      }
      /**
       * Reads field 2, or gives -1 when it is missing.
       */
      public int getTransactionID() { return super.getTxID(); }
   }
   
   public static class CorrectionItem extends ExtremityItem
   {
      public CorrectionItem(int ic, int attr) {
         super(ic, attr);
      }
      public int getTerminalID() { return super.getTerminalID(); }
      public Calendar getCalendar(Calendar toDay) { 
         // The MMDD comes from field 4, while field 1 still gives the terminal ID.
         return super.getMMDD(toDay, 4);     
      }
   }
   
   public static class MarkdownItem extends ItemData { 
      public MarkdownItem(int ic, int attr) {
         super(ic, attr);
      }
   }
   
   public static class TaxItem extends ItemData
   {
      public TaxItem(int ic, int attr) { super(ic, attr); }
      public TaxItem(ItemData item) {
         // Copies the MD item's fields, accessor and map through the ItemData copy constructor, so
         // the result is not an MdItem. The tax initialiser runs right after super(item), before
         // this lookup, so the value read from field 1 is kept.
         super(item);
         FieldData fld = findField(1);             
         if (fld != null) {
            tax = Long.parseLong(fld.getData());
         }
      }

      private long tax = 0;
      /**
       * Fixed at construction; later changes to field 1 are not reflected.
       */
      public long getTaxAmount() { return tax; }
   }
   //----------------- END OF POPULAR (ITEM-NAMED) ITEM IMPL CLASES
}
