/*
 * Loads terminals in force on a given date from MST_TRM_Info into TerminalItem entries keyed by
 * corporation, store and terminal ID. The SQL has two placeholders that setupStatement fills with
 * the same date, selecting rows whose begin date is on or before it and whose end date is on or
 * after it.
 */
package ncr.realgate.platform.sinfo;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;

public class TerminalTable extends InfoTableBase {

    public static TerminalTable getInstance(StoreInfo si) {
        TerminalTable t = (TerminalTable) si.table(tableClass == null ? ((tableClass = classForName("ncr.realgate.platform.sinfo.TerminalTable"))) : ((tableClass)));
        return t;
    }

    public TerminalItem getTerminal(long corpID, int storeID, int termID) {
        return (TerminalItem) findBy(corpID, storeID, new Integer(termID), null);
    }

    public Iterator terminalIterator(long corpID, int storeID, int termID) {
        return iterator(corpID, storeID, new Integer(termID), null);
    }

    protected String getSql() {
        // Ordering by TermBeginDate ascending puts several active periods of one terminal in start
        // order.
        return "select DISTINCT CorpID, StoreID, TermID, TermBeginDate, TermType, FloorCode" + " from MST_TRM_Info" + " where TermBeginDate <= ?" + " and TermEndDate >= ?" + " order by CorpID, StoreID, TermID, TermBeginDate ASC";
    }

    protected void setupStatement(PreparedStatement stm, AppContext env, Date today) throws SQLException {
        stm.setDate(1, today);
        stm.setDate(2, today);
    }

    protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item) throws SQLException {
        item.setCorporateID(rs.getLong(1));
        item.setStoreID(rs.getInt(2));
        TerminalItem ti = (TerminalItem) item;
        ti.setTerminalID(rs.getInt(3));
        // TermBeginDate is not null here, because a null begin date fails the where comparison and
        // the row is not returned; getTime gives milliseconds since the epoch.
        ti.setBeginTime(rs.getDate(4).getTime());
        ti.setType(rs.getInt(5));
        ti.setFloorCode(rs.getInt(6));
        item.setSubKeys(new Object[]{new Integer(ti.getTerminalID())});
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
