/*
 * Holds one company naming row, keyed by the internal company ID and scoped by corporate and store
 * ID. Each row carries an inward code, a master code, two names and a closing date. CompanyIdTable
 * stores the company ID as the item's single sub-key. compareTo reads the other item's key through
 * getSubKey(0) and then breaks ties by corporate and store ID.
 */
package ncr.realgate.platform.credit;

import ncr.realgate.platform.sinfo.InfoItemBase;

/** 各会社の名称IDを表す。
 */

public class CompanyIdItem extends InfoItemBase {
	/** ユニークな会社コードを示す。InternalCompanyId
	 */
	int internalCompanyId;

	/** 入金先コードを示す。InwardCompanyCode
	 */
	String inwardCode;

	/** ＭＴ信用会社マスタのコードを示す。MtCrCompanyCode
	 */
	int mtCompanyCode;

	/** 購買用会社略称を示す。Name
	 */
	String name;

	/** Gold用会社名を示す。AltName
	 */
	String alternateName;

	/** 締め日 ClosingDate
	 */
	int closingDate;

	public CompanyIdItem() {
	}

	/**
	 * Builds a probe that sets only the company and its scope; the descriptive fields stay null or
	 * zero.
	 */
	CompanyIdItem(int company, long corp, int store) {
		this.internalCompanyId = company;
		this.corpID = corp;
		this.storeID = store;
	}

	/**
	 * Position 0 comes from keyItems, and positions 1 to 5 come from the fields in declaration
	 * order. A negative position throws, and any position above 5 gives null.
	 */
	public Object getSubKey(int pos) {
	    if (pos < 0)
		throw new IndexOutOfBoundsException("bad index");
	    
	    switch (pos) {
	    case 0: return keyItems[0];
	    case 1: return inwardCode;
	    case 2: return new Integer(mtCompanyCode);
	    case 3: return name;
	    case 4: return alternateName;
	    case 5: return new Integer(closingDate);
	    default:
		return null;
	    }
	}

	public void setInternalCompanyId(int newid)
	{
		this.internalCompanyId = newid;
	}
	
	/** ユニークな会社コードを示す。InternalCompanyId
	 @return ユニークな会社コードを示す。InternalCompanyId
	 */
	public int getInternalCompanyId() {
		return internalCompanyId;
	}

	public void setInwardCode(String newcode)
	{
		this.inwardCode = newcode;
	}
	
	/** 入金先コードを示す。InwardCompanyCode
	 @return 入金先コードを示す。InwardCompanyCode
	 */
	public String getInwardCode() {
		return inwardCode;
	}

	public void setMtCompanyCode(int newcode) {
		this.mtCompanyCode = newcode;
	}

	/** ＭＴ信用会社マスタのコードを示す。MtCrCompanyCode
	 @return ＭＴ信用会社マスタのコードを示す。MtCrCompanyCode
	 */
	public int getMtCompanyCode() {
		return mtCompanyCode;
	}

	public void setName(String newname)
	{
		this.name = newname;
	}
	
	/** 購買用会社名を示す。Name
	 @return 購買用会社名を示す。Name
	 */
	public String getName() {
		return name;
	}

	public void setAlternateName(String newname)
	{
		this.alternateName = newname;
	}
	
	/** Gold用会社名を示す。AltName
	 @return Gold用会社名を示す。AltName
	 */
	public String getAlternateName() {
		return alternateName;
	}

	public void setClosingDate(int newdate)
	{
		this.closingDate = newdate;
	}
	
	/** 締め日 ClosingDate
	 @return 締め日 ClosingDate
	 */
	public int getClosingDate() {
		return closingDate;
	}

	/**
	 * Works against any InfoItemBase whose getSubKey(0) returns an Integer, reading only that
	 * value and the corporate and store IDs; names and codes play no part in the order.
	 */
	public int compareTo(Object o) {
		assert keyItems != null;

		if (o == null) return 1;

		if (o == this) return 0;

		InfoItemBase ib = (InfoItemBase)o;

		// For example, with this company 5 and the other company 5, equal corporate IDs, and
		// stores 3 and 7, the result is -4.
		if (this.internalCompanyId == ((Integer)ib.getSubKey(0)).intValue()) {
			// Corporate IDs are long, so they are compared with < rather than subtracted.
			if (this.corpID < ib.getCorporateID())
				return -1;
			else if (ib.getCorporateID() < this.corpID)
				return 1;

			int st = this.storeID - ib.getStoreID();
			if (st != 0)
				return st;
			
			return 0;
		}
		else if (this.internalCompanyId < ((Integer)ib.getSubKey(0)).intValue())
			return -1;
		else
			return 1;
	}

	/**
	 * Joins, in order, the company, corporate ID, store ID, inward code, master code, name,
	 * alternate name and closing date.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(200);

		sb.append(internalCompanyId).append(",");
		sb.append(corpID).append(",").append(storeID).append(",");
		sb.append(inwardCode).append(",").append(mtCompanyCode).append(",");
		sb.append(name).append(",").append(alternateName).append(",");
		sb.append(closingDate);

		return sb.toString();
	}
}
