/*
 * Store record holding a corporate ID, a name and an alternate name, on top of the base item
 * fields.
 */
package ncr.realgate.platform.sinfo;

public class StoreItem extends InfoItemBase {
	private long corp;
	private String name;
	private String altName;

	public void setCorpID(long newcorp) {
		this.corp = newcorp;
	}
	public long getCorpID() {
		return this.corp;
	}


	public void setName(String newname) {
		this.name = newname;
	}
	public String getName() {
		return this.name;
	}

	public void setAltName(String newaltName) {
		this.altName = newaltName;
	}
	public String getAltName() {
		return this.altName;
	}

}
