package ncr.realgate.platform.credit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.sinfo.InfoItemBase;
import ncr.realgate.platform.sinfo.InfoTableBase;

/**
 * Response Message Data Set Information Table
 *
 */
public class RspTxTable extends InfoTableBase {

    /**
     * Get static instance of RspTxTable Object.
     */
    public static RspTxTable getInstance(StoreInfo si) {
        // The cast holds only because si.table is asked for this exact class.
        RspTxTable t;
        t = (RspTxTable)si.table(RspTxTable.class);
        return t;
    }

    /**
     * Get RspTxItem object from table instance.
     * @param name     Tx Item name
     */
    public RspTxItem findBy(String name) {
        checkValidity();
        // The name is the only key, matching the single sub key. -1L, -1 match the fixed IDs of
        // every RspTxItem.
        return (RspTxItem)findBy(-1L, -1, new Object[] {name}, null);
    }

    /**
     * Create Iterator to access Object.
     * @param name     Tx Item name
     */
    public Iterator iterator(String name) {
        checkValidity();
        return iterator(-1L, -1, new Object[] {name}, null);
    }

    /**
     * retrieve contents of the Response Message Data Item Table
     */
    protected String getSql() {
        // Names are trimmed for both the sort and the stored key, and a null DataType becomes ''.
        return
            "select trim(TxItemName)," + 
            "\ttrim(TxGetMethod)," + 
            "\ttrim(nvl(DataType,'')) from" + 
            "\tPRM_RSP_TxInfo order"+
            "\tby trim(TxItemName)";
    }

    /**
     * Read data as RspTxItem format
     */
    protected void createInfoItem(AppContext env, 
                                    ResultSet rs, 
                                    InfoItemBase item)
    throws SQLException {
        RspTxItem tx;
	    tx = (RspTxItem)item;
        tx.txItemName = rs.getString(1);
        try {
            // TxGetMethod holds a class name, and one instance is made per row through its
            // no-argument constructor. Any failure aborts the load as an unchecked exception.
            tx.txGetMethod = Class.forName(rs.getString(2)).newInstance();
	    } catch (Exception ex) {
            throw new RuntimeException(ex.toString());
	    }
        tx.dataType = rs.getString(3);
        // The trimmed name is the only sub key, and RspTxItem.compareTo reads it back as a String.
        tx.setSubKeys(new Object[] {tx.txItemName});
	}
}
