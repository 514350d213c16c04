/*
 * Provides accessor types that read and write single values inside transaction data, each
 * implementing TypeBase with getValue and setValue. Every getValue first resolves its argument to
 * either an ItemData or a DCTransactionBase, unwrapping a ValueObject where accepted, and then
 * reads a field by code, a bit of the modifier or status word, whether an item or field exists, an
 * error flag, or a transaction attribute. The bit-based types return the upper-case hex of
 * 2^(onBit-1) when their condition holds, otherwise "0". The read-only types throw TxException
 * from setValue. The create methods build each type from SAX Attributes, parsing the numeric
 * attributes as integers.
 */
package ncr.realgate.platform.tx;

import java.util.LinkedHashMap;

import ncr.realgate.platform.TxException;
import ncr.realgate.platform.tx.DCTransactionBase.ItemData;
import ncr.realgate.platform.tx.DCTransactionBase.ValueObject;

import org.xml.sax.Attributes;

/**
 * The nested types are inner classes, so each instance belongs to an enclosing accessor and calls
 * its inherited helpers setFieldData, getFieldData, isExistsField and isExistsItem.
 */
abstract public  class DCLocationTypeBase extends DCAccessorBase {
/**
 * TypeBaseの実装.
 * FCTypeの所在型を扱う。<br/>
 */
protected class FCType implements TypeBase {
	/**
	 * fc selects the field inside one item; dflt stays null when no default was configured, which
	 * turns off the write-back in getValue.
	 */
	int     fc   = 0;
	String  dflt = null;
	protected FCType() {
		super();
	}
	protected FCType(int fc, String dflt) {
		super();
		this.fc        = fc;
		this.dflt      = dflt;
	}
	public int getFieldCode() {
		return fc;
	}
	public void setFieldCode(int fc) {
		this.fc = fc;
	}
	public String getDefault() {
		return dflt;
	}
	public void setDefault(String dflt) {
		this.dflt = dflt;
	}
	public String getValue(Object obj) {
		//オブジェクトを取得
		ItemData item = null;
		// A null obj matches neither instanceof test and reaches the else branch, where
		// obj.getClass() throws NullPointerException instead of the IllegalArgumentException.
		if (obj instanceof ValueObject) {
			//ValueObjectの場合は内部のItemDataを取り出す
			item = ((ValueObject)obj).getItem();
		} else if (obj instanceof ItemData) {
			//ItemDataの場合はそのまま利用する
			item = (ItemData)obj;
		} else {
			//想定外のクラスの場合、即時例外発生
			throw new IllegalArgumentException("objに予期しないインスタンスが設定されています。("+obj.getClass().getName()+")");
		}
		//フィールドからデータを取得
		String value = item.findFieldData(fc);
		// When the lookup yields the empty literal, the result becomes null, or the default if one
		// is set.
		if (value == "") {
			//処理対象が無い場合
			value = null;
			if (dflt != null) {
				//デフォルト値が設定されている場合
				value = dflt;
				// Writing the default back changes the item during a read, so later reads and
				// anything else that inspects the item see the default as real field data.
				setFieldData(item,fc,value);
			}
		}
		return value;
	}
	public void setValue(Object obj, String value) {
		//オブジェクトを取得
		ItemData item = null;
		if (obj instanceof ValueObject) {
			//ValueObjectの場合は内部のItemDataを取り出す
			item = ((ValueObject)obj).getItem();
		} else if (obj instanceof ItemData) {
			//ItemDataの場合はそのまま利用する
			item = (ItemData)obj;
		} else {
			//想定外のクラスの場合、即時例外発生
			throw new IllegalArgumentException("objに予期しないインスタンスが設定されています。("+obj.getClass().getName()+")");
		}
		//フィールドにデータを設定
		setFieldData(item,fc,value);
	}
}
/**
 * TypeBaseの実装.
 * ModifireFlgの所在型を扱う。<br/>
 */
protected class ModifierType implements TypeBase {
	/**
	 * Both positions are 1-based: chkBit 1 tests mask 1 and chkBit 3 tests mask 4, and onBit picks
	 * the power of two that is reported.
	 */
	int     chkBit   = 1;        //チェック対象のビット位置
	int     onBit    = 1;        //設定値の位置とビット位置
	protected ModifierType() {
		super();
	}
	protected ModifierType(int chkBit, int onBit) {
		super();
		setCheckBit(chkBit);
		setOnBit(onBit);
	}
	public int getCheckBit() {
		return chkBit;
	}
	public void setCheckBit(int chkBit) {
		this.chkBit = chkBit;
	}
	public int getOnBit() {
		return onBit;
	}
	public void setOnBit(int onBit) {
		this.onBit = onBit;
	}
	public String getValue(Object obj) {
		//オブジェクトを取得
		ItemData item = null;
		if (obj instanceof ValueObject) {
			//ValueObjectの場合は内部のItemDataを取り出す
			item = ((ValueObject)obj).getItem();
		} else if (obj instanceof ItemData) {
			//ItemDataの場合はそのまま利用する
			item = (ItemData)obj;
		} else {
			//想定外のクラスの場合、即時例外発生
			throw new IllegalArgumentException("objに予期しないインスタンスが設定されています。("+obj.getClass().getName()+")");
		}
		String result = null;
		// The mask is 2^(chkBit-1), computed in double and cast to int. For example, modifier 6
		// (binary 110) with chkBit 2 gives mask 2, and 6 & 2 = 2 > 0, so the flag counts as set.
		if ((item.getModifier() & (int)(Math.pow(2, chkBit-1)))>0) {
			// The reported value is 2^(onBit-1) in upper-case hex: onBit 4 gives 8 and "8", onBit
			// 5 gives 16 and "10".
			result = Integer.toString((int)(Math.pow(2, onBit-1)),16).toUpperCase();
		} else {
			result = "0";
		}
		return result;
	}
	public void setValue(Object obj, String value) 
	throws TxException
	{
		// This type is read-only: any attempt to assign through it fails with TxException,
		// whatever the value.
		throw new TxException("ModifierTypeへの設定は許可されません。");
	}
}
/**
 * TypeBaseの実装.
 * ICFCExistTypeの所在型を扱う。<br/>
 */
protected class ICFCExistType implements TypeBase {
	/**
	 * ic names the item within the transaction, fc a field within that item, and onBit the power
	 * of two reported when that field exists.
	 */
	int     ic = 0;
	int     fc = 0;
	int     onBit = 1;
	protected ICFCExistType() {
		super();
	}
	protected ICFCExistType(int ic, int fc, int onBit) {
		super();
		this.ic        = ic;
		this.fc        = fc;
		this.onBit     = onBit;
	}
	public int getItemCode() {
		return ic;
	}
	public void setItemCode(int ic) {
		this.ic = ic;
	}
	public int getFieldCode() {
		return fc;
	}
	public void setFieldCode(int fc) {
		this.fc = fc;
	}
	public int getOnBit() {
		return onBit;
	}
	public void setOnBit(int onBit) {
		this.onBit = onBit;
	}
	public String getValue(Object obj) {
		//オブジェクトを取得
		DCTransactionBase dcTx = null;
		// Unlike FCType, this type works at transaction level, so a ValueObject supplies its
		// DCTransactionBase through getDcTx and an ItemData is rejected.
		if (obj instanceof ValueObject) {
			//ValueObjectの場合は内部のTransactionDataを取り出す
			dcTx = ((ValueObject)obj).getDcTx();
		} else if (obj instanceof DCTransactionBase) {
			//TransactionDataの場合はそのまま利用する
			dcTx = (DCTransactionBase)obj;
		} else {
			//想定外のクラスの場合、即時例外発生
			throw new IllegalArgumentException("objに予期しないインスタンスが設定されています。("+obj.getClass().getName()+")");
		}
		// The result is "0" when isExistsField reports no such item/field pair. Otherwise it is
		// the hex of 2^(onBit-1), for example "1" for onBit 1 or "4" for onBit 3.
		return isExistsField(dcTx,ic,fc)?Integer.toString((int)(Math.pow(2, onBit-1)),16).toUpperCase():"0";
	}
	public void setValue(Object obj, String value) throws TxException {
		throw new TxException("ICFCExistTypeへの設定は許可されません。");
	}
}
/**
 * TypeBaseの実装.
 * FCExistTypeの所在型を扱う。<br/>
 */
protected class FCExistType implements TypeBase {
	int     fc = 0;
	int     onBit = 1;
	protected FCExistType() {
		super();
	}
	protected FCExistType(int fc, int onBit) {
		super();
		this.fc        = fc;
		this.onBit     = onBit;
	}
	public int getFieldCode() {
		return fc;
	}
	public void setFieldCode(int fc) {
		this.fc = fc;
	}
	public int getOnBit() {
		return onBit;
	}
	public void setOnBit(int onBit) {
		this.onBit = onBit;
	}
	public String getValue(Object obj) {
		//オブジェクトを取得
		ItemData item = null;
		if (obj instanceof ValueObject) {
			//ValueObjectの場合は内部のItemDataを取り出す
			item = ((ValueObject)obj).getItem();
		} else if (obj instanceof ItemData) {
			//ItemDataの場合はそのまま利用する
			item = (ItemData)obj;
		} else {
			//想定外のクラスの場合、即時例外発生
			throw new IllegalArgumentException("objに予期しないインスタンスが設定されています。("+obj.getClass().getName()+")");
		}
		// Only whether findField returns a non-null object matters here; the field's data is never
		// read.
		return (item.findField(fc)!=null)?Integer.toString((int)(Math.pow(2, onBit-1)),16).toUpperCase():"0";
	}
	public void setValue(Object obj, String value) throws TxException {
		throw new TxException("FCExistTypeへの設定は許可されません。");
	}
}
/**
 * TypeBaseの実装.
 * ICExistTypeの所在型を扱う。<br/>
 */
protected class ICExistType implements TypeBase {
	int     ic = 0;
	int     onBit = 1;
	protected ICExistType() {
		super();
	}
	protected ICExistType(int ic, int onBit) {
		super();
		this.ic        = ic;
		this.onBit     = onBit;
	}
	public int getItemCode() {
		return ic;
	}
	public void setItemCode(int ic) {
		this.ic = ic;
	}
	public int getOnBit() {
		return onBit;
	}
	public void setOnBit(int onBit) {
		this.onBit = onBit;
	}
	public String getValue(Object obj) {
		//オブジェクトを取得
		DCTransactionBase dcTx = null;
		if (obj instanceof ValueObject) {
			//ValueObjectの場合は内部のTransactionDataを取り出す
			dcTx = ((ValueObject)obj).getDcTx();
		} else if (obj instanceof DCTransactionBase) {
			//TransactionDataの場合はそのまま利用する
			dcTx = (DCTransactionBase)obj;
		} else {
			//想定外のクラスの場合、即時例外発生
			throw new IllegalArgumentException("objに予期しないインスタンスが設定されています。("+obj.getClass().getName()+")");
		}
		// The result is the same as in ICFCExistType, but only the presence of the item code is
		// checked, so no field code is involved.
		return isExistsItem(dcTx,ic)?Integer.toString((int)(Math.pow(2, onBit-1)),16).toUpperCase():"0";
	}
	public void setValue(Object obj, String value) throws TxException {
		throw new TxException("ICExistTypeへの設定は許可されません。");
	}
}
/**
 * TypeBaseの実装.
 * ICFCTypeの所在型を扱う。<br/>
 */
protected class ICFCType implements TypeBase {
	/**
	 * This is the transaction-level counterpart of FCType: ic and fc together locate the field,
	 * and dflt is optional.
	 */
	int     ic   = 0;
	int     fc   = 0;
	String  dflt = null;
	protected ICFCType() {
		super();
	}
	protected ICFCType(int ic, int fc, String dflt) {
		super();
		this.ic        = ic;
		this.fc        = fc;
		this.dflt      = dflt;
	}
	public int getItemCode() {
		return ic;
	}
	public void setItemCode(int ic) {
		this.ic = ic;
	}
	public int getFieldCode() {
		return fc;
	}
	public void setFieldCode(int fc) {
		this.fc = fc;
	}
	public String getDefault() {
		return dflt;
	}
	public void setDefault(String dflt) {
		this.dflt = dflt;
	}
	public String getValue(Object obj) {
		//オブジェクトを取得
		DCTransactionBase dcTx = null;
		if (obj instanceof ValueObject) {
			//ValueObjectの場合は内部のTransactionDataを取り出す
			dcTx = ((ValueObject)obj).getDcTx();
		} else if (obj instanceof DCTransactionBase) {
			//TransactionDataの場合はそのまま利用する
			dcTx = (DCTransactionBase)obj;
		} else {
			//想定外のクラスの場合、即時例外発生
			throw new IllegalArgumentException("objに予期しないインスタンスが設定されています。("+obj.getClass().getName()+")");
		}
		//フィールドからデータを取得
		String value = getFieldData(dcTx,ic,fc);
		// Here absence is signalled by null, not by an empty string. A configured default is
		// written back into the transaction through the four-argument setFieldData, so later reads
		// find it stored.
		if (value == null) {
			//処理対象が無い場合
			if (dflt != null) {
				//デフォルト値が設定されている場合
				value = dflt;
				setFieldData(dcTx,ic,fc,value);
			}
		}
		return value;
	}
	public void setValue(Object obj, String value) {
		//オブジェクトを取得
		DCTransactionBase dcTx = null;
		if (obj instanceof ValueObject) {
			//ValueObjectの場合は内部のTransactionDataを取り出す
			dcTx = ((ValueObject)obj).getDcTx();
		} else if (obj instanceof DCTransactionBase) {
			//TransactionDataの場合はそのまま利用する
			dcTx = (DCTransactionBase)obj;
		} else {
			//想定外のクラスの場合、即時例外発生
			throw new IllegalArgumentException("objに予期しないインスタンスが設定されています。("+obj.getClass().getName()+")");
		}
		//フィールドにデータを設定
		setFieldData(dcTx,ic,fc,value);
	}
}
/**
 * TypeBaseの実装.
 * StatusTypeの所在型を扱う。<br/>
 */
protected class StatusType implements TypeBase {
	/**
	 * The bit scheme is the same as in ModifierType, applied to the transaction's status word
	 * instead of an item's modifier.
	 */
	int     chkBit   = 1;        //チェック対象のビット位置
	int     onBit    = 1;        //設定値の位置とビット位置
	protected StatusType() {
		super();
	}
	protected StatusType(int chkBit, int onBit) {
		super();
		setCheckBit(chkBit);
		setOnBit(onBit);
	}
	public int getCheckBit() {
		return chkBit;
	}
	public void setCheckBit(int chkBit) {
		this.chkBit = chkBit;
	}
	public int getOnBit() {
		return onBit;
	}
	public void setOnBit(int onBit) {
		this.onBit = onBit;
	}
	public String getValue(Object obj) {
		//オブジェクトを取得
		DCTransactionBase dcTx = null;
		if (obj instanceof ValueObject) {
			//ValueObjectの場合は内部のTransactionDataを取り出す
			dcTx = ((ValueObject)obj).getDcTx();
		} else if (obj instanceof DCTransactionBase) {
			//TransactionDataの場合はそのまま利用する
			dcTx = (DCTransactionBase)obj;
		} else {
			//想定外のクラスの場合、即時例外発生
			throw new IllegalArgumentException("objに予期しないインスタンスが設定されています。("+obj.getClass().getName()+")");
		}
		// Example: status 5 (binary 101) with chkBit 3 gives mask 4, and 5 & 4 = 4 > 0, so with
		// onBit 2 the result is "2". With chkBit 2 the mask is 2, 5 & 2 = 0, and the result is
		// "0".
		return (dcTx.getStatus() & (int)(Math.pow(2, chkBit-1)))>0?Integer.toString((int)(Math.pow(2, onBit-1)),16).toUpperCase():"0";
	}
	public void setValue(Object obj, String value) 
	throws TxException
	{
		throw new TxException("StatusTypeへの設定は許可されません。");
	}
}
/**
 * TypeBaseの実装.
 * ErrorInfoTypeの所在型を扱う。<br/>
 */
protected class ErrorInfoType extends DCAccessorBase.ErrorInfoType {
	/**
	 * errorType and bit go to the superclass, which supplies the bit field and isAErrorType,
	 * getCheckBit and isTrueValue used below.
	 */
	protected ErrorInfoType(String errorType, int bit) {
		super(errorType, bit);
	}
	public String getValue(Object obj) {
		// Only ItemData and DCTransactionBase are accepted here. A ValueObject is not unwrapped,
		// unlike in the other types, and ends in IllegalArgumentException.
		boolean result = false;
		//オブジェクトを取得
		if (obj instanceof ItemData) {
			//ItemDataの場合はそのまま利用する
			ItemData item = (ItemData)obj;
			// With bit 0 the question is whether any error of the configured kind exists.
			// Otherwise the single flag at getCheckBit() is tested.
			if (isAErrorType()) {
				//AError型の場合
				if (bit == 0) {
					//bit==0を指定した場合、エラーの有無を返す
					result = item.isAError();
				} else {
					//bitを指定した場合は、
					//指定したerror種別のon/offを返す
					result = item.getAError().get(getCheckBit());
				}
			} else {
				//BError型の場合
				if (bit == 0) {
					//bit==0を指定した場合、エラーの有無を返す
					result = item.isBError();
				} else {
					//bitを指定した場合は、
					//指定したerror種別のon/offを返す
					result = item.getBError().get(getCheckBit());
				}
			}
		} else if (obj instanceof DCTransactionBase) {
			//TransactionDataの場合はそのまま利用する
			DCTransactionBase dcTx = (DCTransactionBase)obj;
			if (isAErrorType()) {
				//AError型の場合
				if (bit == 0) {
					//bit==0を指定した場合、エラーの有無を返す
					result = dcTx.isAError();
				} else {
					//bitを指定した場合は、
					//指定したerror種別のon/offを返す
					result = dcTx.getAError().get(getCheckBit());
				}
			} else {
				//BError型の場合
				if (bit == 0) {
					//bit==0を指定した場合、エラーの有無を返す
					result = dcTx.isBError();
				} else {
					//bitを指定した場合は、
					//指定したerror種別のon/offを返す
					result = dcTx.getBError().get(getCheckBit());
				}
			}
		} else {
			//想定外のクラスの場合、即時例外発生
			throw new IllegalArgumentException("objに予期しないインスタンスが設定されています。("+obj.getClass().getName()+")");
		}
		// A true result gives "1" and a false one gives an empty string, not the "0" that the
		// bit-based types return.
		return result?"1":"";
	}
	/**
	 * The ItemData and DCTransactionBase branches mirror each other. In both, a check bit of 0
	 * makes setValue do nothing, so the "any error" view cannot be written.
	 */
	public void setValue(Object obj, String value) {
		//オブジェクトを取得
		if (obj instanceof ItemData) {
			//ItemDataの場合はそのまま利用する
			if (getCheckBit() != 0) {
				//フラグ指定が有る場合のみ処理する
				ItemData item = (ItemData)obj;
				if (isAErrorType()) {
					//AError型の場合
					if (isTrueValue(value)) {
						// isTrueValue decides between setting and clearing one flag; flags other
						// than getCheckBit() are left untouched.
						item.setAError(getCheckBit());
					} else {
						item.getAError().clear(getCheckBit());
					}
				} else {
					//BError型の場合
					if (isTrueValue(value)) {
						item.setBError(getCheckBit());
					} else {
						item.getBError().clear(getCheckBit());
					}
				}
			}
		} else if (obj instanceof DCTransactionBase) {
			//TransactionDataの場合はそのまま利用する
			if (getCheckBit() != 0) {
				//フラグ指定が有る場合のみ処理する
				DCTransactionBase dcTx = (DCTransactionBase)obj;
				if (isAErrorType()) {
					//AError型の場合
					if (isTrueValue(value)) {
						// For a transaction the flag is set on the transaction's own error
						// collection, separately from the flags of its items.
						dcTx.setAError(getCheckBit());
					} else {
						dcTx.getAError().clear(getCheckBit());
					}
				} else {
					//BError型の場合
					if (isTrueValue(value)) {
						dcTx.setBError(getCheckBit());
					} else {
						dcTx.getBError().clear(getCheckBit());
					}
				}
			}
		} else {
			//想定外のクラスの場合、即時例外発生
			throw new IllegalArgumentException("objに予期しないインスタンスが設定されています。("+obj.getClass().getName()+")");
		}
	}
}
/**
 * TypeBaseの実装.
 * TransactionAttrTypeの所在型を扱う。<br/>
 */
protected class TransactionAttrType implements TypeBase {
	/**
	 * attr is the key looked up in the transaction's attribute map.
	 */
	String  attr = null;
	protected TransactionAttrType() {
		super();
	}
	protected TransactionAttrType(String attr) {
		super();
		setAttributeName(attr);
	}
	public String getAttributeName() {
		return attr;
	}
	public void setAttributeName(String attr) {
		// The assert is checked only when assertions are enabled. Otherwise a null name is stored,
		// and lookups then use a null key.
		assert attr != null;
		this.attr = attr;
	}
	public String getValue(Object obj) {
		//オブジェクトを取得
		DCTransactionBase dcTx = null;
		if (obj instanceof ValueObject) {
			//ValueObjectの場合は内部のTransactionDataを取り出す
			dcTx = ((ValueObject)obj).getDcTx();
		} else if (obj instanceof DCTransactionBase) {
			//TransactionDataの場合はそのまま利用する
			dcTx = (DCTransactionBase)obj;
		} else {
			//想定外のクラスの場合、即時例外発生
			throw new IllegalArgumentException("objに予期しないインスタンスが設定されています。("+obj.getClass().getName()+")");
		}
		LinkedHashMap  attrs = dcTx.getAttributes();
		// A missing key gives null from LinkedHashMap.get. A stored value that is not a String
		// fails the cast with ClassCastException.
		return (String)attrs.get(attr);
	}
	public void setValue(Object obj, String value) 
	throws TxException
	{
		throw new TxException("TransactionAttrTypeへの設定は許可されません。");
	}
}

/**
 * A missing or non-numeric "fc" attribute makes Integer.valueOf throw NumberFormatException. A
 * missing "default" simply leaves the type without a default.
 */
protected FCType             createFCType(Attributes attrs) {
	FCType item = new FCType(
			Integer.valueOf(attrs.getValue("fc")).intValue(),
			attrs.getValue("default")
		);
	return item;
}

/**
 * Both "chkBit" and "onBit" are required here and must parse as integers.
 */
protected ModifierType       createModifierType(Attributes attrs) {
	ModifierType item = new ModifierType(
			Integer.valueOf(attrs.getValue("chkBit")).intValue(),
			Integer.valueOf(attrs.getValue("onBit")).intValue()
		);
	return item;
}

protected ICFCType           createICFCType(Attributes attrs) {
	ICFCType item = new ICFCType(
			Integer.valueOf(attrs.getValue("ic")).intValue(),
			Integer.valueOf(attrs.getValue("fc")).intValue(),
			attrs.getValue("default")
		);
	return item;
}

protected FCExistType        createFCExistType(Attributes attrs) {
	FCExistType item = new FCExistType(
			Integer.valueOf(attrs.getValue("fc")).intValue(),
			Integer.valueOf(attrs.getValue("onBit")).intValue()
		);
	return item;
}

protected ICExistType        createICExistType(Attributes attrs) {
	ICExistType item = new ICExistType(
			Integer.valueOf(attrs.getValue("ic")).intValue(),
			Integer.valueOf(attrs.getValue("onBit")).intValue()
		);
	return item;
}

/**
 * All three of "ic", "fc" and "onBit" are required integers.
 */
protected ICFCExistType        createICFCExistType(Attributes attrs) {
	ICFCExistType item = new ICFCExistType(
			Integer.valueOf(attrs.getValue("ic")).intValue(),
			Integer.valueOf(attrs.getValue("fc")).intValue(),
			Integer.valueOf(attrs.getValue("onBit")).intValue()
		);
	return item;
}

/**
 * The declared return type is the superclass, but the object is this class's ErrorInfoType, so its
 * getValue and setValue are the ones used. A missing "bit" attribute throws NumberFormatException.
 */
protected DCAccessorBase.ErrorInfoType      createErrorInfoType(Attributes attrs) {
	ErrorInfoType item = new ErrorInfoType(
			attrs.getValue("type"),
			Integer.valueOf(attrs.getValue("bit")).intValue()
		);
	return item;
}

protected StatusType         createStatusType(Attributes attrs) {
	StatusType item = new StatusType(
			Integer.valueOf(attrs.getValue("chkBit")).intValue(),
			Integer.valueOf(attrs.getValue("onBit")).intValue()
		);
	return item;
}

/**
 * The "attr" value is passed unchecked to setAttributeName, where only the assertion guards
 * against null.
 */
protected TransactionAttrType createTransactionAttrType(Attributes attrs) {
	TransactionAttrType item = new TransactionAttrType(
			attrs.getValue("attr")
		);
	return item;
}

static  Class class$ncr$realgate$platform$tx$DCLocationTypeBase;  // 実装用メンバ変数

/**
 * The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError carrying the
 * original exception as its cause, so callers need no try/catch.
 */
static  Class loadClass(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
	}
}
}
