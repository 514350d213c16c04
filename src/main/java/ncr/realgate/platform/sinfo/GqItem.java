package ncr.realgate.platform.sinfo;

/** Data holder of GQ data in store info.
 */
public class GqItem extends InfoItemBase {
	int gqCode, receivedOrYet, cashOrCredit, salesRefundKind,
		transactionKind, creditKind;
	String	name, alternateName;
	/**
	 * Corporate and store IDs are -1 because GQ rows are not per store; GqTable looks them up with
	 * -1 too.
	 */
	public GqItem() {
		this.storeID = -1;
		this.corpID = -1;
	}
	GqItem(int code) {
		this.storeID = -1;
		this.corpID = -1;
		this.gqCode = code;
	}
	/** Returns the sub key at the given index.
	 * @param index 0 for the GQ code key, 1 to 7 for the other fields.
	 * @return The field value, or null for an index past the last field.
	 */
	public Object getSubKey(int index) {
		// Indexes above 7 return null rather than throwing.
		if(index < 0) throw new IndexOutOfBoundsException("bad index");
		switch(index) {
		case 0: return keyItems[0];
		// Each call boxes a new Integer.
		case 1: return new Integer(receivedOrYet);
		case 2: return new Integer(cashOrCredit);
		case 3: return new Integer(salesRefundKind);
		case 4: return new Integer(transactionKind);
		case 5: return new Integer(creditKind);
		case 6: return name;
		case 7: return alternateName;
		}
		return null;
	}
	public int getGqCode() {
		return gqCode;
	}
	public int getReceivedOrYet() {
		return receivedOrYet;
	}
	public int getCashOrCredit() {
		return cashOrCredit;
	}
	public int getSalesRefundKind() {
		return salesRefundKind;
	}
	public int getTransactionKind() {
		return transactionKind;
	}
	public int getCreditKind() {
		return creditKind;
	}
	public String getName() {
		return name;
	}
	public String getAlternateName() {
		return alternateName;
	}
	public String toString() {
		// Fields are joined with commas in sub key order; a null name prints as "null".
		StringBuffer sb = new StringBuffer(200);
		sb.append(gqCode).append(",").append(receivedOrYet).append(",");
		sb.append(cashOrCredit).append(",").append(salesRefundKind);
		sb.append(",").append(transactionKind).append(",").append(creditKind);
		sb.append(",").append(name).append(",").append(alternateName);
		return sb.toString();
	}
}
