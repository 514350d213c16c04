/*
 * Loads response message format rows and iterates them by lookup key. getInstance takes the
 * instance held by a StoreInfo. getSql selects the rows ordered by trimmed program ID, search
 * status, output type, ca type and output sequence. createInfoItem builds an RspFormatItem from
 * each row with its sub-keys in that same order, and iterator calls checkValidity before searching
 * with those five keys.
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
 * Response Message Format Table definition
 */
public class RspFormatTable extends InfoTableBase {

    /**
     * Get static instance of RspFormatTable object.
     */
    public static RspFormatTable getInstance(StoreInfo si) {
        RspFormatTable t;

        t = (RspFormatTable)si.table(RspFormatTable.class);
        return t;
     }

    /**
     * Create Iterator to access Object.
     * @param progid     progrm id
     * @param catype     ca type
     * @param optype     output type
     * @param stat       search status
     * @param opseq      output sequence
     */
    public Iterator iterator(String progid, 
                                int catype, 
                                int optype, 
                                String stat, 
                                int opseq) {
        checkValidity();

        // The key array is ordered program, status, output type, ca type, sequence, which differs
        // from the parameter order, because it must follow the sub-key order set in createInfoItem
        // and the SQL sort. Example: iterator("P1", 2, 1, "S", 3) searches with keys {"P1", "S",
        // 1, 2, 3}. Corporation and store are -1, as set in every RspFormatItem.
        return iterator(-1L, -1, 
                        new Object[] {progid, 
                                    stat, 
                                    new Integer(optype),
                                    new Integer(catype), 
	                                new Integer(opseq)},
                        null);
    }

    /**
     * retrieve contents of the Response Message Format Table
     */
    protected String getSql() {
        return 
            "select trim(ProgramID)," +
            "\tCaType," + 
            "\tOutputType," + 
            "\tSearchStatus," + 
            "\tOutputSeq," + 
            "\tFieldCode," + 
            "\tFieldLength," + 
            "\ttrim(DataType)," + 
            "\ttrim(TxItemName)," + 
            "\ttrim(InfoID) from" +
            "\tPRM_RSP_Format order" +
            "\tby trim(ProgramID), SearchStatus, "+
            "\t   OutputType, CaType, OutputSeq";
    }

    /**
     * Read data as RspFormatItem format
     */
    protected void createInfoItem(AppContext env, 
                                    ResultSet rs, 
                                    InfoItemBase item)
    throws SQLException {
        RspFormatItem fmt;
	    fmt = (RspFormatItem)item;
        // Column indexes follow the select list, so caType is read from column 2 even though it is
        // the fourth sub-key.
        fmt.programID = rs.getString(1);
        fmt.caType = rs.getInt(2);
        fmt.outputType = rs.getInt(3);
        fmt.searchStatus = rs.getString(4);
        fmt.outputSequence = rs.getInt(5);
        fmt.fieldCode =rs.getInt(6);
        fmt.fieldLength = rs.getInt(7);
        fmt.dataType = rs.getString(8);
        fmt.txItemName = rs.getString(9);
        fmt.infoID = rs.getString(10);
        fmt.setSubKeys(new Object[] {
                fmt.programID,
                fmt.searchStatus,
                new Integer(fmt.outputType),
                new Integer(fmt.caType),
                new Integer(fmt.outputSequence)});
	}
}
