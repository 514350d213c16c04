/*
 * Loads terminal types from MST_TRM_Type into TermTypeItem entries keyed only by terminal type,
 * and looks them up with corporation and store fixed at -1. createInfoItem sets only the type
 * fields and the subkey, leaving the -1 IDs from the TermTypeItem constructors in place.
 */
package ncr.realgate.platform.sinfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;

public class TermTypeTable extends InfoTableBase {

    public static TermTypeTable getInstance(StoreInfo si) {
        TermTypeTable t = (TermTypeTable) si.table(tableClass == null ? ((tableClass = classForName("ncr.realgate.platform.sinfo.TermTypeTable"))) : ((tableClass)));
        return t;
    }

    public TermTypeItem findBy(int type) {
        // checkValidity runs before the inherited lookup in both public methods; the type is
        // wrapped as the single subkey.
        checkValidity();
        return (TermTypeItem) findBy(-1L, -1, new Object[]{new Integer(type)}, null);
    }

    public Iterator iterator(int type) {
        checkValidity();
        return iterator(-1L, -1, new Object[]{new Integer(type)}, null);
    }

    protected String getSql() {
        // nvl supplies 0 for null flags and an empty string for null names, the names are trimmed,
        // and the tabs act as plain whitespace in the SQL.
        return "select TermType,\tnvl(NonNqcFlag, 0),\tnvl(GrossFlag, 0),\tnvl(OutputFlag, 0),\ttrim(nvl(Name, '')),\ttrim(nvl(AltName, ''))" + " from\tMST_TRM_Type" + " order\tby TermType";
    }

    protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item) throws SQLException {
        TermTypeItem tt = (TermTypeItem) item;
        tt.terminalType = rs.getInt(1);
        tt.nonNqcFlag = rs.getInt(2);
        tt.grossFlag = rs.getInt(3);
        tt.outputType = rs.getInt(4);
        tt.name = rs.getString(5);
        tt.alternateName = rs.getString(6);
        item.setSubKeys(new Object[]{new Integer(tt.terminalType)});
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
