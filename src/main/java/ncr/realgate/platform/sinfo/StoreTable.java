/*
 * Table of store rows, each ordered by store ID and then corporate ID. Each row becomes a
 * StoreItem that is keyed by store ID alone.
 */
package ncr.realgate.platform.sinfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;

public class StoreTable extends InfoTableBase {
	public static StoreTable getInstance(StoreInfo si) {
		return (StoreTable)si.table(StoreTable.class);
	}
	
	// アクセスメソッド
	public StoreItem getStore(int storeID) {
		// Corporate ID -1, an empty sub-key array and a null connection match the keys given to
		// every item in createInfoItem.
		return (StoreItem)findBy(-1L, storeID, new Object[0], null);
	}
	public Iterator storeIterator(int storeID) {
		return iterator(-1L, storeID, new Object[0], null);
	}
	
	
	// オーバーライドメソッド
	protected String getSql() {
		return "Select DISTINCT CORPID, STOREID, NAME, ALTNAME from MST_SYS_STORE "
				+" order by STOREID ASC, CORPID ASC";
	}

	protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item)
	throws SQLException {
		// The item key uses -1, so lookups ignore the corporation; the row's actual corporate ID
		// is kept on the StoreItem.
		item.setCorporateID(-1L);
		item.setStoreID(rs.getInt(2));
		StoreItem store = (StoreItem)item;
		store.setCorpID(rs.getLong(1));
		String name = rs.getString(3);
		store.setName(name);
		String altName = rs.getString(4);
		store.setAltName(altName);
		item.setSubKeys(new Object[0]);
	}
}
