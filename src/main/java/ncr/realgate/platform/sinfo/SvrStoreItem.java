/*
 * Store item carrying one string value that is read and set as CCID.
 */
package ncr.realgate.platform.sinfo;

public class SvrStoreItem extends InfoItemBase{
	private String ccid;
	
	public void setCCID(String newccid) {
		this.ccid = newccid;
	}
	public String getCCID() {
		return this.ccid;
	}

}
