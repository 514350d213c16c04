/*
 * Carries one search row for the second lookup kind: a sequence, a position, a card number range,
 * an id mark, a business category code, a company code and a sampling code, all filled by
 * Jis2SearchTable. getSubKey exposes them as positional keys, and toString prints them
 * comma-separated.
 */
package ncr.realgate.platform.credit;

import ncr.realgate.platform.sinfo.InfoItemBase;

//------------------------------------------------
// Jis2の検索システム構築に必要な全データを保持する
//------------------------------------------------

public class Jis2SearchItem extends InfoItemBase {

	int searchSequence;
	/**
	 * Can be 0, since the table also loads rows that have only an IdMark.
	 */
	int jis2Position;
	String beginCardNumber;
	String endCardNumber;
	String idMark;
	String bizCategoryCode;
	String companyCode;
	int samplingCode;

	public Jis2SearchItem() {
		storeID = -1;
		corpID = -1;
	}
	
	public Object getSubKey(int index) {
		if (index < 0) {
			throw new IndexOutOfBoundsException("bad index");
		}
		// Indexes 0 and 1 come from keyItems in the base class, 2 to 6 give the string fields, and
		// 7 boxes the sampling code. Above 7 the result is null, and below 0 it throws.
		switch (index) {
			case 0 :
				return keyItems[0];
			case 1 :
				return keyItems[1];
			case 2:
				return beginCardNumber;
			case 3 :
				return endCardNumber;
			case 4 :
				return idMark;
			case 5 :
				return bizCategoryCode;
			case 6 :
				return companyCode;
			case 7 :
				return new Integer(samplingCode);
		}
		return null;
	}

	public void setBeginCardNumber(String newnumber) {
		beginCardNumber = newnumber;
	}
	
	public String getBeginCardNumber() {
		return beginCardNumber;
	}
	
	public void setEndCardNumber(String newnumber) {
		endCardNumber = newnumber;
	}
	
	public String getEndCardNumber() {
		return endCardNumber;
	}

	public void setJis2Position(int newposition) {
		jis2Position = newposition;
	}

	public int getJis2Position() {
		return jis2Position;
	}

	public void setIdMark(String newid) {
		idMark = newid;
	}

	public String getIdMark() {
		return idMark;
	}

	public void setBizCategoryCode(String newcode) {
		bizCategoryCode = newcode;
	}

	public String getBizCategoryCode() {
		return bizCategoryCode;
	}

	public void setCompanyCode(String newcode) {
		companyCode = newcode;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setSearchSequence(int newseq) {
		searchSequence = newseq;
	}

	public int getSearchSequence() {
		return searchSequence;
	}

	public void setSamplingCode(int newcode) {
		samplingCode = newcode;
	}

	public int getSamplingCode() {
		return samplingCode;
	}
	
	public String toString() {
		// Prints begin, end, position, id mark, category, company, sequence and sampling code, an
		// order that differs from both the fields and the SQL.
		StringBuffer sb = new StringBuffer(100);
		sb.append(beginCardNumber).append(",");
		sb.append(endCardNumber).append(",");
		sb.append(jis2Position).append(",");
		sb.append(idMark).append(",");
		sb.append(bizCategoryCode).append(",");
		sb.append(companyCode).append(",");
		sb.append(searchSequence).append(",");
		sb.append(samplingCode);
		return sb.toString();
	}
}
