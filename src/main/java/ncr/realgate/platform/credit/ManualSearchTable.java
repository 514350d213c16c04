/*
 * Loads manual search parameter rows and gives per-store access to them. getInstance fetches the
 * instance held by a StoreInfo. The SQL keeps only rows with a positive manual input position,
 * ordered by search sequence and then position. createInfoItem turns each row into a
 * ManualSearchItem keyed on those two values, and iterator walks the items that match a given
 * sequence and position.
 */
package ncr.realgate.platform.credit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.sinfo.InfoItemBase;
import ncr.realgate.platform.sinfo.InfoTableBase;

/**
 * Manual Search Parameter Table
 */

public class ManualSearchTable extends InfoTableBase {

    /**
     * Get static instance of ManualSearchTable object
 */
    public static ManualSearchTable getInstance (StoreInfo sinfo) {
        return (ManualSearchTable) sinfo.table (ManualSearchTable.class);
    }

    /**
     * Create Iterator to access data
     * @param searchSequence
     * @param manualPosition
     */
    public Iterator iterator (int searchSequence, int manualPosition) {
        // Passes -1 for corporation and store, matching the -1 IDs every ManualSearchItem is built
        // with. The two-element key array must list sequence before position, as in the sub-keys
        // set in createInfoItem.
        return iterator (-1l, -1, new Object[] {
            new Integer (searchSequence),
            new Integer (manualPosition)
        }, null);
    }

    /**
     * retrieve manual search parameter table sort by SearchSeq and ManInputPosition
     */
    protected String getSql () {
        return "select SearchSeq, "
                + "\tManInputPosition, "
                + "\ttrim(BeginCardNum), "
                + "\ttrim(EndCardNum), "
                + "\tSamplingCode "
                + "from"
                + "\tPRM_CRE_Search "
                + "where"
                + "\tManInputPosition is not null and"
                + "\tManInputPosition > 0 "
                + "order"
                + "\tby SearchSeq, ManInputPosition";
    }

    /**
     * Read data as ManualSearchItem format
     */
    protected void createInfoItem (AppContext env, ResultSet rs, InfoItemBase item) throws SQLException {
        ManualSearchItem man = (ManualSearchItem) item;

        // Column numbers follow the select-list order in getSql, so changing either one means
        // changing both.
        man.setSearchSequence (rs.getInt (1));
        man.setManualPosition (rs.getInt (2));
        man.setBeginCardNumber (rs.getString (3));
        man.setEndCardNumber (rs.getString (4));
        man.setSamplingCode (rs.getInt (5));
        man.setSubKeys (new Object[] {
            new Integer (man.getSearchSequence ()),
            new Integer (man.getManualPosition ())
        });
    }
}
