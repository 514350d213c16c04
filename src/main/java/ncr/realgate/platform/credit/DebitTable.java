/*
 * Loads debit interface settings from PRM_DBT_INTERFACE into DebitItem objects keyed only by corp
 * and store, and resolves one item for a corp and store. The base class runs getSql and passes
 * each row to createInfoItem, which copies the columns and sets an empty sub key array.
 * getDebitItem then tries up to four findBy lookups, widening the corp and store to their common
 * values until one matches.
 */
package ncr.realgate.platform.credit;

import java.sql.ResultSet;
import java.sql.SQLException;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.sinfo.InfoItemBase;
import ncr.realgate.platform.sinfo.InfoTableBase;

public class DebitTable 
    extends InfoTableBase
{

    public DebitTable() 
    {
        super();
    }

    /**
     * @return the DebitTable
     **/
    public static DebitTable getInstance(final StoreInfo si){
        return (DebitTable)si.table(DebitTable.class);
    }

    /**
     * return the debit item for the corp/store, falling back to the
     * wildcard corp (9999999999) and store (9999) entries
     */

    public DebitItem getDebitItem(long corpId, int storeID)
    {
        checkValidity();
        // For corp 100 and store 5 the lookup order is (100, 5), (100, common), (common, 5),
        // (common, common). The first non-null result wins, so a corp-wide row beats a common-corp
        // row for the same store.
        DebitItem db = (DebitItem)findBy(corpId, storeID, new Object[] {}, null);
        if (db == null) {
            db = (DebitItem)findBy(corpId, StoreInfo.COMMON_STOREID, new Object[] {}, null);
        }
        if (db == null) {
            db = (DebitItem)findBy(StoreInfo.COMMON_CORPID, storeID, new Object[] {}, null);
        }
        if (db == null) {
            db = (DebitItem)findBy(StoreInfo.COMMON_CORPID, StoreInfo.COMMON_STOREID, new Object[] {}, null);
        }
        // Null when not even the fully common entry exists.
        return db;
    }

    /*
     * --- Accessor：SQL文
     */
    @Override
    protected String getSql() 
    {
        // Null member, sub and replacement-item codes become fixed runs of spaces, and null limits
        // become 0. Columns 1 to 12 line up with the getString and getLong indexes in
        // createInfoItem.
        return "Select CORPID, \tSTOREID, \tnvl(MEMBERCODE, '       '), " +
        "\tnvl(MEMBERSUBCODE, '    '), \tnvl(FIXEDPRINT, ''), " +
        "\tnvl(OPTIONPRINT, ''), \tnvl(TXTOTALREPITEM, '       '), " +
        "\tnvl(TXTOTALLIMIT, 0), \tnvl(CASHABILITY1REPITEM, '       '), " +
        "\tnvl(CASHABILITY1LIMIT, 0), \tnvl(CASHABILITY2REPITEM, '       '), " +
        "\tnvl(CASHABILITY2LIMIT, 0) " +
        "from\tPRM_DBT_INTERFACE " +
        "order by CORPID ASC, STOREID ASC";
    }

    /*
     * --- createInfoItem
     */
    @Override
    protected void createInfoItem(AppContext env, ResultSet rs, InfoItemBase item)
            throws SQLException 
    {
        item.setCorporateID(rs.getLong(1));
        item.setStoreID(rs.getInt(2));
        DebitItem debit = (DebitItem)item;
        String memberCode = rs.getString(3);
        debit.setMemberCode(memberCode);
        String memberSubCode = rs.getString(4);
        debit.setMemberSubCode(memberSubCode);
        String fixedPrint = rs.getString(5);
        debit.setFixedPrint(fixedPrint);
        String optionPrint = rs.getString(6);
        debit.setOptionPrint(optionPrint);
        String txTotalRepItem = rs.getString(7);
        debit.setTxTotalRepItem(txTotalRepItem);
        long txTotalLimit = rs.getLong(8);
        debit.setTxTotalLimit(txTotalLimit);
        String cashability1RepItem = rs.getString(9);
        debit.setCashability1RepItem(cashability1RepItem);
        long cashability1Limit = rs.getLong(10);
        debit.setCashability1Limit(cashability1Limit);
        String cashability2RepItem = rs.getString(11);
        debit.setCashability2RepItem(cashability2RepItem);
        long cashability2Limit = rs.getLong(12);
        debit.setCashability2Limit(cashability2Limit);

        // The empty array matches the empty sub key array that getDebitItem passes to findBy.
        item.setSubKeys(new Object[] {});
    }

}
