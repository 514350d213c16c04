package ncr.realgate.platform.credit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.sinfo.InfoItemBase;
import ncr.realgate.platform.sinfo.InfoTableBase;

/**
 * Response Message Error Table
 */
public class RspErrorTable extends InfoTableBase {
    
    /**
     * Get static instance of RspErrorTable object
     */
    public static RspErrorTable getInstance(StoreInfo si) {
        // The cast holds only because si.table is asked for this exact class.
        RspErrorTable t;    
	    t = (RspErrorTable)si.table(RspErrorTable.class);
	    return t;
    }

    /**
     * Get RspErrorItem object from table instance.
     * @param progid     progrm id
     * @param status     search status
     * @param code       field code
     */
    public RspErrorItem findBy(String progid, String status, int code) {
        checkValidity();
        // The key order (program ID, status, field code) must match both the sub keys and the
        // ORDER BY. A different order would break the sorted search.
        return (RspErrorItem)findBy(-1L, -1, 
                new Object[] {
                    progid,
                    status, 
                    new Integer(code)}, 
                null);
    }

    /**
     * Create Iterator to access Object.
     * @param progid     progrm id
     * @param status     search status
     * @param code       field code
     */
    public Iterator iterator(String progid, String status, int code) {
        checkValidity();
        // The keys are the same as findBy's, and the call returns every row matching them.
        return iterator(-1L, -1, 
                    new Object[] {
                        progid, 
                        status, 
                        new Integer(code)}, 
                    null); 
    }
    
    /**
     * retrieve  Response Message Error Table
     */
    protected String getSql() {
	    // It sorts by the trimmed program ID because that trimmed value is what is stored and
	    // compared.
	    return 
            "select trim(ProgramID)," +
            "\tSearchStatus," + 
            "\tFieldCode," +
            "\ttrim(Data) from" +
            "\tPRM_RSP_Error order" +
            "\tby trim(ProgramID), SearchStatus, FieldCode";
    }

    /**
     * Read data as RspErrorItem format
     */
    protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item)
    throws SQLException {
        RspErrorItem err;
	    err = (RspErrorItem)item;
        // Fields are written directly, by column position in the select list.
        err.programID = rs.getString(1);
        err.searchStatus = rs.getString(2);
        err.fieldCode = rs.getInt(3);
        err.data = rs.getString(4);
        // Sub key order must follow the SQL ORDER BY: program ID, status, field code.
        err.setSubKeys(new Object[] {
            err.programID,
            err.searchStatus,
            new Integer(err.fieldCode)
        });
    }
}
