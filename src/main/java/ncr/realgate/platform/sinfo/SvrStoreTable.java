/*
 * Loads distinct corporation, store and CCID rows from PRM_SYS_SVRSTORE into SvrStoreItem entries
 * of a table obtained through StoreInfo. Each row gets an empty subkey array, so lookups match on
 * corporation and store alone and pass an empty array too.
 */
package ncr.realgate.platform.sinfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;

public class SvrStoreTable extends InfoTableBase {

    public static SvrStoreTable getInstance(StoreInfo si) {
        // The Class object is resolved once and kept in tableClass; StoreInfo.table then supplies
        // the table instance for that class.
        return (SvrStoreTable) si.table(tableClass == null ? ((tableClass = classForName("ncr.realgate.platform.sinfo.SvrStoreTable"))) : ((tableClass)));
    }

    public SvrStoreItem getSysSvrStore(long corpID, int storeID) {
        return (SvrStoreItem) findBy(corpID, storeID, new Object[0], null);
    }

    public Iterator sysSvrStoreIterator(long corpID, int storeID) {
        return iterator(corpID, storeID, new Object[0], null);
    }

    protected String getSql() {
        return "Select DISTINCT CORPID, STOREID, CCID from PRM_SYS_SVRSTORE " + " order by CORPID ASC, STOREID ASC, CCID ASC";
    }

    protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item) throws SQLException {
        item.setCorporateID(rs.getLong(1));
        item.setStoreID(rs.getInt(2));
        SvrStoreItem i = (SvrStoreItem) item;
        String ccid = rs.getString(3);
        i.setCCID(ccid);
        item.setSubKeys(new Object[0]);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked NoClassDefFoundError with the original
            // exception as its cause, so getInstance declares no checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class tableClass;
}
