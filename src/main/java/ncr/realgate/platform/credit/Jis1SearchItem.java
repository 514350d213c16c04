/*
 * Carries one search row for the first lookup kind: a card number range, a position, a search
 * sequence and a sampling code, all filled by Jis1SearchTable. getSubKey exposes these as
 * positional keys, and toString prints them comma-separated.
 */
package ncr.realgate.platform.credit;

import ncr.realgate.platform.sinfo.InfoItemBase;

//------------------------------------------------
// Jis1の検索システム構築に必要な全データを保持する
//------------------------------------------------
public class Jis1SearchItem extends InfoItemBase {

	String beginCardNumber;
	String endCardNumber;
	int jis1Position;
	int searchSequence;
	int samplingCode;

	public Jis1SearchItem() {
		storeID = -1;
		corpID = -1;
	}
	
	public Object getSubKey(int index) {
		if (index < 0) {
			throw new IndexOutOfBoundsException("bad index");
		}
		// Indexes 0 and 1 come from keyItems in the base class, 2 and 3 give the card number
		// range, and 4 boxes the sampling code. Any higher index gives null, and a negative one
		// throws.
		switch (index) {
			case 0 :
				return keyItems[0];
			case 1 :
				return keyItems[1];
			case 2 :
				return beginCardNumber;
			case 3 :
				return endCardNumber;
			case 4 :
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

	public void setJis1Position(int newposition) {
		jis1Position = newposition;
	}

	public int getJis1Position() {
		return jis1Position;
	}

	public void setSearchSequence(int newseq) {
		searchSequence = newseq;
	}

	public int getSearchSequence() {
		return searchSequence;
	}

	public void setSamplingCode(int newid) {
		samplingCode = newid;
	}

	public int getSamplingCode() {
		return samplingCode;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer(100);
		// Fields print in the order begin, end, position, sequence, sampling code, which differs
		// from the SQL column order.
		sb.append(beginCardNumber).append(",");
		sb.append(endCardNumber).append(",");
		sb.append(jis1Position).append(",");
		sb.append(searchSequence).append(",");
		sb.append(samplingCode);
		return sb.toString();
	}
}
