/*
 * Loads timezone rows per corporation from PRM_SYS_TIMEZONE into SysTimezoneItem entries with
 * store ID -1 and the timezone code as subkey. Both lookups scan itemTable directly instead of
 * calling the inherited findBy or iterator, so an item marked as inter-corporation matches any
 * corporation ID.
 */
package ncr.realgate.platform.sinfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;

public class SysTimezoneTable extends InfoTableBase {

    public static SysTimezoneTable getInstance(StoreInfo si) {
        return (SysTimezoneTable) si.table(tableClass == null ? ((tableClass = classForName("ncr.realgate.platform.sinfo.SysTimezoneTable"))) : ((tableClass)));
    }

    public SysTimezoneItem getSysTimezone(long corpID, int timeZoneCode) {
        // Linear scan returning the first item in itemTable order that either belongs to corpID or
        // is inter-corporation and whose code equals timeZoneCode, or null if none does. Example:
        // for corp 5 and code 3, an inter-corporation item with code 3 at index 0 is returned
        // ahead of corp 5's own code 3 item at index 4.
        for (int i = 0; i < itemTable.length; i++) {
            SysTimezoneItem tzItem = (SysTimezoneItem) itemTable[i];
            if ((tzItem.getCorporateID() != corpID) && !tzItem.isInterCorporation()) {
                continue;
            }
            if (tzItem.getTimezoneCode() == timeZoneCode) {
                return tzItem;
            }
        }
        return null;
    }

    /**
     * Returns every qualifying item in table order, whether or not the qualifying rows are
     * adjacent. With no match, the iterator is empty.
     */
    public Iterator SysTimezoneIterator(long corp) {
        int len = itemTable.length;
        List matches = new ArrayList();
        long corpID;
        boolean inCorp;
        for (int i = 0; i < len; i++) {
            SysTimezoneItem tzItem = (SysTimezoneItem) itemTable[i];
            corpID = tzItem.getCorporateID();
            inCorp = tzItem.isInterCorporation();
            if (inCorp || corpID == corp) {
                matches.add(tzItem);
            }
        }
        return matches.iterator();
    }

    protected String getSql() {
        return "Select DISTINCT CORPID, TIMEZONECODE, STARTTIME, ENDTIME From PRM_SYS_TIMEZONE " + " order by CORPID ASC, TIMEZONECODE ASC";
    }

    protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item) throws SQLException {
        item.setCorporateID(rs.getLong(1));
        // Timezone rows carry no store column, so the store ID is fixed at -1.
        item.setStoreID(-1);
        SysTimezoneItem i = (SysTimezoneItem) item;
        int timezoneCode = rs.getInt(2);
        i.setTimezoneCode(timezoneCode);
        int startTime = rs.getInt(3);
        i.setStartTime(startTime);
        int endTime = rs.getInt(4);
        i.setEndTime(endTime);
        // The timezone code is the only subkey.
        item.setSubKeys(new Object[]{new Integer(timezoneCode)});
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
