/*
 * Extends the DC transaction accessor with three location types that read an item's markdown data.
 * One reads or writes a field chosen by function code, one tests a modifier bit, and one tests
 * whether a field exists. The nested LocationInfo picks one of them from the location's type
 * attribute while the SAX attributes are parsed, and createLocationInfo makes the accessor use
 * that subclass. Each getValue accepts either a ValueObject wrapping an MdItem or an MdItem
 * itself, and reaches the markdown through isMarkdowned and getMarkdownItem.
 */
package ncr.realgate.platform.tx;

import ncr.realgate.platform.TxException;
import ncr.realgate.platform.tx.DCTransactionBase.ItemData;
import ncr.realgate.platform.tx.DCTransactionBase.MarkdownItem;
import ncr.realgate.platform.tx.DCTransactionBase.MdItem;
import ncr.realgate.platform.tx.DCTransactionBase.ValueObject;

import org.xml.sax.Attributes;

public class DCMdItemAccessor extends DCTxAccessor {
		
	/**
	 * The base class parses the attributes first, then a markdown location type replaces its type
	 * for the three MARKDOWN type names; any other type keeps what the base set.
	 */
	protected class LocationInfo extends DCTxAccessor.LocationInfo {
		public LocationInfo(Attributes attrs) {
			super(attrs);
			String ltype = getType();
			if (ltype.equals("MARKDOWN_FC")) {
				setTypeBase(createMarkdownFCType(attrs));
			} else if (ltype.equals("MARKDOWN_IM")) {
				setTypeBase(createMarkdownModifierType(attrs));
			} else if (ltype.equals("MARKDOWN_FC_EXIST")) {
				setTypeBase(createMarkdownFCExistType(attrs));
			}
		}
	}
	
	protected DCAccessorBase.LocationInfo createLocationInfo(Attributes attrs) {
		return new LocationInfo(attrs);
	}

	
	protected class MarkdownFCType  extends DCLocationTypeBase.FCType
	{
		
		protected MarkdownFCType(int fc, String def) {
			super(fc, def);
		}
		
		/**
		 * The value comes from the markdown item's field for fc. When the check below passes, the
		 * result becomes null unless a default was configured. A default is also written back,
		 * into the existing markdown item or a newly attached one, so the item holds it
		 * afterwards.
		 */
		public String getValue(Object obj) {
			// obj must be a ValueObject holding an MdItem or an MdItem itself; any other object
			// leaves item null.
			MdItem item = null;
			if (obj instanceof ValueObject) {
				ItemData item_d = ((ValueObject) obj).getItem();
				item = (MdItem)item_d;
			}else if (obj instanceof MdItem){
				item = (MdItem) obj;
			}
			
			MarkdownItem mdItem = null;
			String value = "";
			if (item.isMarkdowned()) {
				mdItem = item.getMarkdownItem();
				value = mdItem.findFieldData(fc);
			}
			
			/* 指定されたFCのフィールドが存在しない場合にはデフォルト値を利用 */
			if ( value == "" ) {
				value = null;
				if ( dflt != null ) {
					value = dflt;
					if ( mdItem != null ) {
						setFieldData(mdItem,fc,value);
					}else {
						setMarkdownItem(item,fc,value);
					}
				}
			}
			
			return value;
		}

		/**
		 * Writes into the existing markdown item, or first attaches a new one through
		 * setMarkdownItem when the item has none.
		 */
		public void setValue(Object obj, String value) {
			MdItem item = null;
			if (obj instanceof ValueObject) {
				ItemData item_d = ((ValueObject) obj).getItem();
				item = (MdItem)item_d;
			}else if (obj instanceof MdItem){
				item = (MdItem) obj;
			}
			
			if (item.isMarkdowned()) {
				MarkdownItem mdItem = item.getMarkdownItem();
				setFieldData(mdItem,fc,value);
			}else {
				setMarkdownItem(item,fc,value);
			}
		}
	}

	/**
	 * fc must be a decimal number, or Integer.valueOf throws NumberFormatException; a missing
	 * default attribute yields null, which means no default.
	 */
	protected MarkdownFCType createMarkdownFCType(Attributes attrs) {
		return new MarkdownFCType(
				Integer.valueOf(attrs.getValue("fc")),
				attrs.getValue("default"));
	}
	
	
	
	protected class MarkdownModifierType extends DCLocationTypeBase.ModifierType {
		protected MarkdownModifierType (int chkBit, int onBit) {
			super(chkBit,onBit);
		}
		
		public String getValue(Object obj){
			MdItem item = null;
			if (obj instanceof ValueObject) {
				ItemData item_d = ((ValueObject) obj).getItem();
				item = (MdItem)item_d;
			}else if (obj instanceof MdItem){
				item = (MdItem) obj;
			}
			
			if (item.isMarkdowned()) {
				MarkdownItem mdItem = item.getMarkdownItem();
				int modifier = mdItem.getModifier();
				// Bit numbers count from 1: chkBit 3 gives mask 4, and onBit 5 gives 16, returned
				// as hex "10". When the checked bit is clear or there is no markdown, the result
				// is "0".
				int chk = (int)Math.pow(2,chkBit-1);
				int on = (int)Math.pow(2,onBit-1);
				if ((modifier & chk) > 0) {
					return Integer.toString(on,16).toUpperCase();
				}
			}
			return "0";
		}

		/**
		 * Read-only type: every set attempt throws TxException.
		 */
		public void setValue(Object obj, String value) throws TxException {
			throw new TxException("MarkdownModifierTypeへの設定は許可されません。");
		}
	}
	
	protected MarkdownModifierType createMarkdownModifierType(Attributes attrs) {
		return new MarkdownModifierType(
				Integer.valueOf(attrs.getValue("chkBit")),
				Integer.valueOf(attrs.getValue("onBit")));
	}
	
	
    protected class MarkdownFCExistType extends DCLocationTypeBase.FCExistType {
		
    	protected MarkdownFCExistType (int fc, int onBit) {
    		super(fc, onBit);
    	}
		
    	public String getValue(Object obj){
			MdItem item = null;
			if (obj instanceof ValueObject) {
				ItemData item_d = ((ValueObject) obj).getItem();
				item = (MdItem)item_d;
			}else if (obj instanceof MdItem){
				item = (MdItem) obj;
			}
			if (item.isMarkdowned()) {
				MarkdownItem mdItem = item.getMarkdownItem();
				// Only presence counts, not content: onBit 5 gives "10" when field fc exists,
				// otherwise "0".
				if (mdItem.findField(fc) != null) {
					int on  = (int)Math.pow(2,onBit-1);
					return Integer.toString(on,16).toUpperCase();
				}
			}
			return "0";
		}

		public void setValue(Object obj, String value) throws TxException {
			throw new TxException("MarkdownFCExistTypeへの設定は許可されません。");
		}
	}
    
    protected MarkdownFCExistType createMarkdownFCExistType(Attributes attrs) {
		return new MarkdownFCExistType(
				Integer.valueOf(attrs.getValue("fc")),
				Integer.valueOf(attrs.getValue("onBit")));
	}

    private void checkDCMdItem(Object obj) {
    	if (!(obj instanceof MdItem)) {
    		throw new IllegalArgumentException("指定されたオブジェクトがDCTransactionBase.MdItemではありません。(" + obj.getClass().getName() + ")");
    	}
    }
    
    /** マークダウンアイテムを新規に生成しマークダウンアイテムをセットする */
    protected void setMarkdownItem(MdItem item, int fc, String value) {
		// マークダウンアイテム生成
		MarkdownItem mdItem = new MarkdownItem(47, 0);
		setFieldData(mdItem, fc, value);
		item.setMarkdownItem(mdItem);
    }
}
