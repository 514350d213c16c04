/*
 * Holds one check-digit rule row, keyed only by its CDV code, along with the position, check kind,
 * modulus, method, skip count and weight string that describe it. Both constructors set the
 * corporate and store IDs to -1. compareTo, equals and hashCode all use the code alone, so two
 * items with the same code count as the same entry whatever their other fields hold.
 */
package ncr.realgate.platform.credit;

import ncr.realgate.platform.sinfo.InfoItemBase;

/**
 * カードのCdvコードのチェック方法などの情報を提供するテーブルであるCdvTableに対する
 * 個々のアイテムで、Cdvコードがキーになっている。
 */

public class CdvItem extends InfoItemBase {
	/** ユニークなコードを示す。CdvCode
	 */
	int cdvCode;

	/** チェックリストを取得または取得する位置を表す。1...奇数反復部、2...偶数反復部 CdvPosition
	 */
	int cdvPosition;

	/** セルフチェック桁の検証法 CheckKind
	 */
	int checkKind;

	/** モジュラス Modulus
	 */
	int modulus;

	/** 検証法 Method
	 */
	int method;

	/** スキップ回数 Skip
	 */
	int skip;

	/** ウェイト Weight
	 */
	String weight;

	/**
	 * Corporate and store IDs are set to -1 rather than left at 0; CdvTable's query selects no
	 * corporate or store column, so nothing overwrites them.
	 */
	public CdvItem() {
                storeID = -1;
                corpID = -1;
	}

	/**
	 * Builds a probe that holds only the code, used by CdvTable.findBy and CdvTable.iterator.
	 */
	CdvItem(int code) {
                storeID = -1;
                corpID = -1;
		this.cdvCode = code;
	}

	/**
	 * Position 0 reads the cdvCode field directly instead of keyItems. Positions 1 to 6 follow
	 * field order, a negative position throws, and any position above 6 gives null.
	 */
	public Object getSubKey(int pos) {
	    if (pos < 0)
		throw new IndexOutOfBoundsException("bad index");
	    
	    switch (pos) {
	    case 0: return new Integer(cdvCode);
	    case 1: return new Integer(cdvPosition);
	    case 2: return new Integer(checkKind);
	    case 3: return new Integer(modulus);
	    case 4: return new Integer(method);
	    case 5: return new Integer(skip);
	    case 6: return weight;
	    default:
		return null;
	    }
	}

	public void setCdvCode(int newcode)
	{
		cdvCode = newcode;
	}
	
	/** ユニークなコードを示す。CdvCode
	 @return ユニークなコードを示す。CdvCode
	 */
	public int getCdvCode() {
		return cdvCode;
	}

	public void setCdvPosition(int newpos)
	{
		cdvPosition = newpos;
	}
	
	/** チェックリストを取得または取得する位置を表す。1...奇数反復部、2...偶数反復部 CdvPosition
	 @return チェックリストを取得または取得する位置を表す。1...奇数反復部、2...偶数反復部 CdvPosition
	 */
	public int getCdvPosition() {
		return cdvPosition;
	}

	public void setCheckKind(int newkind) {
		checkKind = newkind;
	}

	/** セルフチェック桁の検証法 CheckKind
	 @return セルフチェック桁の検証法 CheckKind
	 */
	public int getCheckKind() {
		return checkKind;
	}

	public void setModulus(int newmodulus)
	{
		modulus = newmodulus;
	}
	
	/** モジュラス Modulus
	 @return モジュラス Modulus
	 */
	public int getModulus() {
		return modulus;
	}

	public void setMethod(int newmethod)
	{
		method = newmethod;
	}
	
	/** 検証法 Method
	 @return 検証法 Method
	 */
	public int getMethod() {
		return method;
	}

	public void setSkip(int newskip)
	{
		skip = newskip;
	}
	
	/** スキップ回数 Skip
	 @return スキップ回数 Skip
	 */
	public int getSkip() {
		return skip;
	}

	public void setWeight(String newweight)
	{
		weight = newweight;
	}
	
	/** ウェイト Weight
	 @return ウェイト Weight
	 */
	public String getWeight() {
		return weight;
	}

	/**
	 * Sorts by code only and returns the code difference; for example, 12 against 7 gives 5.
	 */
	public int compareTo(Object o) {
		if (o == null) return 1;

		if (o == this) return 0;

		CdvItem cdv = (CdvItem)o;

		return this.cdvCode - cdv.cdvCode;
	}

	/**
	 * Matches compareTo by checking only cdvCode, so hash lookups and sorted lookups treat the
	 * same items as equal.
	 */
	public boolean equals(Object obj) {
		if (obj == this) return true;

		if (obj instanceof CdvItem)
			return this.cdvCode == ((CdvItem)obj).cdvCode;
		else
			return false;
	}

	/**
	 * Uses the code itself as the hash, which keeps it consistent with equals.
	 */
	public int hashCode() {
		return this.cdvCode;
	}

	/**
	 * Joins the fields with commas in declaration order; a null weight prints as "null".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(200);

		sb.append(cdvCode).append(",").append(cdvPosition).append(",");
		sb.append(checkKind).append(",").append(modulus).append(",");
		sb.append(method).append(",").append(skip).append(",").append(weight);

		return sb.toString();
	}
}
