/*
 * Implements the DC transaction: it parses DC XML into items and header fields through configured
 * data accessors, and rebuilds that XML from current values. initialize must run first. It loads
 * the accessor builder and configuration and fills the header accessor map, which getAccessor,
 * findItemCode and the parser rely on. execute replaces the context's transaction with a new
 * DCTransaction that shares these three objects and copies the original's content. Items are
 * matched to accessors through the configuration's Item elements, either by accessor ID or by item
 * code.
 */
package ncr.realgate.platform.tx;

import java.util.Iterator;
import java.util.LinkedHashMap;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.DataAccessor;
import ncr.realgate.platform.DataAccessorBase;
import ncr.realgate.platform.DbException;
import ncr.realgate.platform.RetailApplication;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxAccessorBuilder;
import ncr.realgate.platform.TxConfigReader;
import ncr.realgate.platform.TxConfigReader.AccessorInfo;
import ncr.realgate.platform.TxConfigReader.AttributeInfo;
import ncr.realgate.platform.TxConfigReader.ConfigurationInfo;
import ncr.realgate.platform.TxConfigReader.ElementInfo;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.tx.DCAccessorBase.TargetInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 *	取引データクラス。
 *	この取引データクラス用のアクセサには、DCAccessorBaseから
 *	派生したクラスを利用しています。
 */
public class DCTransaction extends DCTransactionBase 
	implements RetailApplication, AccessorContainer
{
	/**
	 * The builder, config reader and header map stay null until initialize or the setters supply
	 * them; execute hands the same objects to each new instance.
	 */
	TxAccessorBuilder accsBuilder = null;
	TxConfigReader txConfig = null;
	/**
	 * Insertion order follows the configuration's transaction accessor list, so
	 * reconstructTransaction emits header sections in that order.
	 */
	LinkedHashMap headerAccessors = null;
	
	/**
	 * The builder must exist before setHeaderAccessors runs, because that step resolves IDs
	 * through getAccessor. A setup failure resets the field to null and is rethrown as
	 * DbException.
	 */
	public void initialize(AppContext env)
		throws DbException
	{
		this.accsBuilder = new TxAccessorBuilder();
		try {
			this.accsBuilder.setup(env, "DCAccessor");
		} catch (IllegalArgumentException ex) {
			this.accsBuilder = null;
			throw new DbException(ex.getMessage());
		}
		this.txConfig = new TxConfigReader();
		try {
			this.txConfig.setup(env, "DCConfig");
		} catch (IllegalArgumentException ex) {
			this.txConfig = null;
			throw new DbException(ex.getMessage());
		}
		this.headerAccessors = new LinkedHashMap();
		setHeaderAccessors(this.headerAccessors, this.txConfig);
	}
	
    /**
     * Accessor IDs that the builder cannot resolve are left out of the map.
     */
    protected void setHeaderAccessors(LinkedHashMap accs, TxConfigReader conf) {
		Iterator it = conf.getTransactionInfo().getAccessorInfos();
		while (it.hasNext()) {
			String id = ((AccessorInfo)it.next()).getID();
			DataAccessorBase ab = getAccessor(id);
			if (ab != null) {
				accs.put(id, ab);
			}
		}
    }
    
    protected LinkedHashMap getHeaderAccessors() {
    	return this.headerAccessors;
    }

    /**
     * Stores the given map itself, so instances set up by execute share one header map with their
     * source.
     */
    public void setHeaderAccessors(LinkedHashMap headerAccessors) {
    	this.headerAccessors = headerAccessors;
    }

	/**
	 * Each call wraps the shared accessor in a new DataAccessor bound to this transaction; unknown
	 * IDs give null.
	 */
	public DataAccessor getHeaderAccessor(String accessorID) {
		DataAccessorBase ab = (DataAccessorBase) this.headerAccessors.get(accessorID);
		return (ab != null) ? new DataAccessor(ab, this) : null;
	}

	/**
	 * The new instance reuses this instance's XMLReader and shared setup, and copyFrom brings over
	 * tx's content before the context swap. The result is always true.
	 */
	public boolean execute(AppContext env, TransactionBase tx)
		throws DbException, TxException
	{
		//新しい取引インスタンスを生成し、元の取引インスタンスと置き換える。
		DCTransaction newTx = (DCTransaction) new DCTransaction(getXMLReader());
		newTx.setTxAccessorBuilder(this.getTxAccessorBuilder());
		newTx.setTxConfigReader(this.getTxConfigReader());
		newTx.setHeaderAccessors(this.getHeaderAccessors());
		newTx.copyFrom(tx);
		env.replaceTransaction(tx, newTx);
		return true;
	}
	
	public DCTransaction(XMLReader reader)
	{
		super(reader);
	}
	
	public DCTransaction()
	{
		super();
	}
	
	/**
	 * The returned instance has no builder or configuration until initialize or the setters run.
	 */
	public TransactionBase newInstance()
	{
		return new DCTransaction();
	}
	
	protected TransactionBaseImpl.BaseParser getInstance()
	{
		return new DCParser();
	}
	
	public DataAccessorBase getAccessor(String id)
	{
		assert this.accsBuilder != null;
		return this.accsBuilder.getAccessor(id);
	}
	
	public TxAccessorBuilder getTxAccessorBuilder()
	{
		return this.accsBuilder;
	}
	
	public void setTxAccessorBuilder(TxAccessorBuilder accsBuilder)
	{
		this.accsBuilder = accsBuilder;
	}
	
	public TxConfigReader getTxConfigReader()
	{
		return this.txConfig;
	}
	
	public void setTxConfigReader(TxConfigReader txConfig)
	{
		this.txConfig = txConfig;
	}
	
	/**
	 * The first call for an ID scans all items for a matching accessor ID and stores the array in
	 * itemsMap; later calls for that ID return the stored array without rescanning.
	 */
	public ItemData[] getItems(final String accessorID)
	{
		ItemData[] ids = (ItemData[])this.itemsMap.get(accessorID);
		if (ids == null) {
			ids = (ItemData[])
			visitItems(
			new ItemArrayVisitor() {
				protected void visit(ItemData item) {
					DataAccessor accs = item.getAccessor();
					if ((accs != null) && (accs.getID().equals(accessorID))) {
						this.list.add(item);
					}
				}
			});
			this.itemsMap.put(accessorID, ids);
		}
		return ids;
	}
	
	/**
	 * Only items with code below 100 are returned, and nothing is cached, so getItemCount rescans
	 * on every call.
	 */
	public ItemData[] getAllItems()
	{
		ItemData[] ids = (ItemData[])
		visitItems(
			new ItemArrayVisitor() {		
			protected void visit(ItemData item) {
				if (item.getCode() < 100) { //コード100未満のアイテムのみ
					this.list.add(item);
				}
			}
		});
		return ids;
	}
	
	public int getItemCount()
	{
		return getAllItems().length;
	}
	
	/**
	 * If the builder does not know accessorID, the item gets a null accessor.
	 */
	public ItemData newAccessoredItem(int ic, String accessorID, int attr)
	{
		assert accessorID != null && accessorID.length() != 0;
		ItemData item = super.newItem(ic, attr);
		if (item != null) {
			item.setAccessor(getAccessor(accessorID));
		}
		return item;
	}
	
	/**
	 * Returns null when the accessor is unknown or the configuration gives no code for it. A
	 * non-numeric code makes Integer.parseInt throw.
	 */
	public ItemData newAccessoredItem(String accessorID, int attr)
	{
		ItemData item = null;
		DataAccessorBase accs = getAccessor(accessorID);
		if (accs != null) {
			String ic = findItemCode(accessorID); //item code
			if (ic != null && ic.length() != 0) {
				item = super.newItem(Integer.parseInt(ic), attr);
				if (item != null) {
					item.setAccessor(accs);
				}
			}
		}
		return item;
	}
	
	/**
	 * Searches Item elements in configuration order and stops at the first one listing accessorID.
	 * It returns that element's code attribute, or "" when that element has no code or no element
	 * lists the ID.
	 */
	protected String findItemCode(String accessorID)
	{
		assert this.txConfig != null;
		Iterator elems = this.txConfig.getElementInfos();
		while (elems.hasNext()) {
			ElementInfo elem = (ElementInfo)elems.next();
			if (elem.getName().equals("Item")) {
				ConfigurationInfo conf = elem.getConfigurationInfo();
				Iterator accss = conf.getAccessorInfos();
				while (accss.hasNext()) {
					AccessorInfo accs = (AccessorInfo)accss.next();
					if (accs.getID().equals(accessorID)) {
						Iterator attrs = conf.getAttributeInfos();
						while (attrs.hasNext()) {
							AttributeInfo attr = (AttributeInfo)attrs.next();
							if (attr.getName().equals("code")) {
								return attr.getValue();
							}
						}
						return "";
					}
				}
			}
		}
		return "";
	}
	
	public ItemData newAccessoredItem(int ic, int attr)
	{
		ItemData item = super.newItem(ic, attr);
		if (item != null) {
			item.setAccessor(getAccessor(ic));
		}
		return item;
	}
	
	/**
	 * The code is compared as text, so ic 7 matches code "7" but not "07". The first matching
	 * element decides: its first accessor that the builder resolves is returned, and null is
	 * returned if none resolve, even when later elements could match.
	 */
	protected DataAccessorBase getAccessor(int ic)
	{
		assert this.txConfig != null;
		Iterator elems = this.txConfig.getElementInfos();
		while (elems.hasNext()) {
			ElementInfo elem = (ElementInfo)elems.next();
			if (elem.getName().equals("Item")) {
				ConfigurationInfo conf = elem.getConfigurationInfo();
				Iterator attrs = conf.getAttributeInfos();
				while (attrs.hasNext()) {
					AttributeInfo attr = (AttributeInfo)attrs.next();
					if (attr.getName().equals("code") && 
						attr.getValue().equals(String.valueOf(ic))) {
						Iterator accss = conf.getAccessorInfos();
						while (accss.hasNext()) {
							DataAccessorBase accs = 
								getAccessor(((AccessorInfo)accss.next()).getID());
							if (accs != null) {
								return accs;
							}
						}
						return null;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Header sections go into a temporary buffer first, so an accessor whose fields are all empty
	 * emits no wrapper tags. Items follow as Item elements with code, modifier and accessor ID.
	 * Items without an accessor, or whose accessor the builder no longer resolves, are dropped.
	 */
	protected void reconstructTransaction(StringBuffer sb)
	{
		sb.append("<DC>\r\n");
		sb.append(getTransactionString());
		Iterator it = getHeaderAccessors().values().iterator();
		while (it.hasNext()) {
			DCAccessorBase dcAccs = (DCAccessorBase)it.next();
			if (dcAccs == null) {
				continue;
			}
			DataAccessor da = getHeaderAccessor(dcAccs.getID());
			if (da != null) {
				StringBuffer s = new StringBuffer(1000);
				setAccessorString(s, dcAccs, da, "    ");
				if (s.length() > 0) {
					sb.append("  <").append(da.getID()).append(">\r\n");
					sb.append(s);
					sb.append("  </").append(da.getID()).append(">\r\n");
				}
			}
		}
		ItemData[] items = getAllItems();
		for (int i = 0; i < items.length; i++) {
			ItemData item = items[i];
			DataAccessor da = item.getAccessor();
			if (da != null) {
				DCAccessorBase dcAccs = (DCAccessorBase)getAccessor(da.getID());
				if (dcAccs != null) {
					sb.append("  <Item code=\"").append(item.getCode()).append("\"").
						append(" attr=\"").append(item.getModifier()).append("\"").
						append(" id=\"").append(da.getID()).append("\"").append(">\r\n");
					setAccessorString(sb, dcAccs, da, "    ");
					sb.append("  </Item>\r\n");
				}
			}
		}
		sb.append("</DC>\r\n");
	}
	
	/**
	 * Fields are written in the order of the accessor's target map, each as one element named
	 * after its target.
	 */
	protected void setAccessorString(StringBuffer sb, DCAccessorBase dcAccs, DataAccessor da, String indent)
	{
		Iterator it = dcAccs.getAllTargetInfos().values().iterator();
		while (it.hasNext()) {
			String targetName = ((TargetInfo)it.next()).getName();
			String value = da.getString(targetName);
			// Skips empty values and values whose first character is NUL.
			if ((value != null) && 
			    (value.length() > 0) && (value.charAt(0) != 0)) {
				sb.append(indent).append("<").append(targetName).append(">").
					append(escapeText(value)).
					append("</").append(targetName).append(">\r\n");
			}
		}
	}
	
	/**
	 * Only &, < and > are replaced, which is enough for element text; quotes pass through
	 * unchanged because values never go into attributes.
	 */
	private static String escapeText(String s)
	{
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') {
				b.append("&amp;");
			} else if (c == '<') {
				b.append("&lt;");
			} else if (c == '>') {
				b.append("&gt;");
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Marks the transaction dirty on every call before delegating to super.
	 */
	public String getText()
	{
		setDirty(true);
		return super.getText();
	}

	/**
	 * Parser state is per document: curAccs is the accessor receiving field values, curQName is
	 * the open element, and curBuff gathers its text.
	 */
	protected class DCParser extends DCParserBase
	{
		TxConfigReader.ElementInfo curElem;
		DataAccessor curAccs;
		String curQName;
		String storeid;
		String termid;
		String txid;
		StringBuffer curBuff;

		protected DCParser()
		{
			super();
		}

		public void startDocument() throws SAXException
		{
			assert DCTransaction.this.txConfig != null;
			super.startDocument();
			this.curElem = null;
			this.curAccs = null;
			this.curQName = "";
			this.curBuff = null;
		}

		/**
		 * For Item, the configuration element is found from the name and attributes, and its first
		 * listed accessor is attached to the current item. Outside any item and accessor, an
		 * element's name is taken as a header accessor ID; an unknown name leaves curAccs null.
		 */
		public void startElement(String uri, String localName, String qName, Attributes attributes)
		    throws SAXException
		{
			super.startElement(uri, localName, qName, attributes);
			this.curQName = qName;
			if (qName.equals("Item")) {
				this.curElem = 
					DCTransaction.this.txConfig.findElementInfo(qName, attributes);
				ItemData item = getCurrentItem();
				if ((this.curElem != null) && (item != null)) {
					Iterator it = this.curElem.getAccessorInfos();
					if (it.hasNext()) {
						item.setAccessor(
							DCTransaction.this.getAccessor(((AccessorInfo)it.next()).getID()));
					}
				}
				this.curAccs = (item != null) ? item.getAccessor() : null;
			}
			else if ((this.curAccs == null) && (getCurrentItem() == null)) {
				this.curAccs = DCTransaction.this.getHeaderAccessor(qName);
			}
		}

		/**
		 * Text is gathered only for field elements, never for Item or the accessor's own wrapper
		 * element. The buffer appends because SAX may split one text node across several calls.
		 */
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			super.characters(ch, start, length);
			if ((this.curAccs != null) && (this.curQName != null)) {
				if ((length != 0) && (getCurrentField() == null)) {
					if (!this.curQName.equals("Item") &&
						!this.curQName.equals(this.curAccs.getID())) {
						if (this.curBuff == null) {
							this.curBuff = new StringBuffer(new String(ch, start, length));
						} else {
							this.curBuff.append(new String(ch, start, length));
						}
					}
				}
			}
		}

		/**
		 * Closing Item or the header wrapper ends that accessor. Closing a field stores its
		 * buffered text under curQName. Clearing curQName stops whitespace after a closing tag
		 * from being collected before the next element opens.
		 */
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			super.endElement(uri, localName, qName);
			if (qName.equals("Item")) {
				this.curElem = null;
				this.curAccs = null;
			}
			else if ((this.curAccs != null) && qName.equals(this.curAccs.getID())) {
				this.curAccs = null;
			}
			else if ((this.curAccs != null) && (this.curBuff != null)) {
				this.curAccs.setString(this.curQName, this.curBuff.toString());	
				this.curBuff = null;
			}
			this.curQName = null;
		}
		
		protected ElementInfo getCurrentElementInfo()
		{
			return this.curElem;
		}

		protected void setCurrentElementInfo(ElementInfo elem)
		{
			this.curElem = elem;
		}
	}
}
