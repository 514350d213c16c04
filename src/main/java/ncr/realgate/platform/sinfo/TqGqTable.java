/*
 * Loads distinct TQ-to-GQ rows per corporation and store from PRM_IRT_TQGQ into TqGqItem entries
 * whose single subkey is the TQ. Lookups go through the inherited findBy and iterator with
 * corporation, store and TQ.
 */
package ncr.realgate.platform.sinfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;

public class TqGqTable extends InfoTableBase {

    public static TqGqTable getInstance(StoreInfo si) {
        return (TqGqTable) si.table(tableClass == null ? ((tableClass = classForName("ncr.realgate.platform.sinfo.TqGqTable"))) : ((tableClass)));
    }

    public TqGqItem getGQ(long corpID, int storeID, int tq) {
        // Returns the item found for the TQ, not the GQ number itself; callers read getGQ from it.
        return (TqGqItem) findBy(corpID, storeID, new Object[]{new Integer(tq)}, null);
    }

    public Iterator tqgqIterator(long corpID, int storeID, int tq) {
        return iterator(corpID, storeID, new Object[]{new Integer(tq)}, null);
    }

    protected String getSql() {
        return "Select DISTINCT CORPID, STOREID, TQ, GQ from PRM_IRT_TQGQ " + " order by CORPID ASC, STOREID ASC, TQ ASC";
    }

    protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item) throws SQLException {
        item.setCorporateID(rs.getLong(1));
        item.setStoreID(rs.getInt(2));
        TqGqItem i = (TqGqItem) item;
        int tq = rs.getInt(3);
        i.setTQ(tq);
        int gq = rs.getInt(4);
        i.setGQ(gq);
        // DISTINCT covers GQ too, so two rows with the same corporation, store and TQ but
        // different GQ both become items.
        item.setSubKeys(new Object[]{new Integer(tq)});
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class tableClass;
}
