package ncr.realgate.platform.credit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.sinfo.InfoItemBase;
import ncr.realgate.platform.sinfo.InfoTableBase;

/**
 * Payment Table
 *
 */
public class PaymentTable extends InfoTableBase {

    /**
     * Get static instance of Payment Table object
     */
    public static PaymentTable getInstance(StoreInfo si) {
        return (PaymentTable) si.table (PaymentTable.class);
    }

    /**
     * Get item object from table instance.
     * @param company internal company ID
     * @param payment payment method
     * @param corp Corporate ID
     * @param store Store ID
     */
    public PaymentItem getPaymentItem (int company, int payment, long corp, int store) {
        // The first match wins, in this order: exact corp and store, corp with store 9999, corp
        // 9999999999 with the exact store, then both defaults. For corp 12 and store 34 that is
        // (12,34), (12,9999), (9999999999,34), (9999999999,9999). The result is null if none
        // match.
        PaymentItem py;
        checkValidity();

        py = (PaymentItem) findBy (corp, store, new Object[] {
            new Integer (company),
            new Integer (payment)
        }, null);

        if (py == null) {
            // search default storeID
            py = (PaymentItem) findBy (corp, StoreInfo.COMMON_STOREID, new Object[] {
                new Integer (company),
                new Integer (payment)
            }, null);
        }

        if (py == null) {
            // search default corp
            py = (PaymentItem) findBy (StoreInfo.COMMON_CORPID, store, new Object[] {
                new Integer (company),
                new Integer (payment)
            }, null);
        }

        if (py == null) {
            // search default corp and store
            py = (PaymentItem) findBy (StoreInfo.COMMON_CORPID, StoreInfo.COMMON_STOREID, new Object[] {
                new Integer (company),
                new Integer (payment)
            }, null);
        }
        return py;
     }

    /**
     * Create Iterator to access Object.
     * @param company internal company ID
     * @param payment payment method
     * @param corp Corporate ID
     * @param store Store ID
     */
    public Iterator iterator (int company, int payment, long corp, int store) {
        checkValidity();

        // Unlike getPaymentItem, this matches only the exact corp and store and does not fall back
        // to 9999 or 9999999999.
        return iterator (corp, store, new Object[] {
            new Integer (company),
            new Integer (payment)
        }, null);
    }

    /**
     * retrieve payment table
     */
    protected String getSql () {
        // nvl turns a null CAFIS method or amount into 0 and a null name into ''. The ORDER BY
        // must match PaymentItem.compareTo.
        return "select InternalCompanyID,"
                + "\tPaymentMethod,"
                + "\tCorpID,"
                + "\tStoreID,"
                + "\tnvl(CafisPaymentMethod,0),"
                + "\tnvl(MinAmount,0),"
                + "\ttrim(nvl(Name, '')),"
                + "\ttrim(nvl(AltName, '')) "
                + "from"
                + "\tPRM_CRE_Payment "
                + "order"
                + "\tby InternalCompanyID,PaymentMethod,CorpID,StoreID";
    }

    /**
     * Read data as PaymentItem format
     */
    protected void createInfoItem (AppContext env, ResultSet rs, InfoItemBase item) throws SQLException {
        // Column numbers follow the select list. Corp and store are set on the base item, apart
        // from the sub keys.
        item.setCorporateID (rs.getLong (3));
        item.setStoreID (rs.getInt (4));
        PaymentItem pay = (PaymentItem) item;
        pay.setInternalCompanyId (rs.getInt (1));     // InternalCompanyId
        pay.setPaymentMethod (rs.getInt (2));         // PaymentMethod
        pay.setCafisPaymentMethod (rs.getInt (5));    // CafisPaymentMethod
        pay.setMinimumAmount (rs.getLong (6));        // MinAmount
        pay.setName (rs.getString (7));               // Name
        pay.setAlternateName (rs.getString (8));      // AltName
        // Sub keys are company and payment method as Integer, and PaymentItem.getSubKey and
        // compareTo rely on that type.
        item.setSubKeys (new Object[] {
            new Integer (pay.getInternalCompanyId ()),
            new Integer (pay.getPaymentMethod ())
        });
    }

}
