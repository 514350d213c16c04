package ncr.realgate.platform.credit;

import ncr.realgate.platform.sinfo.InfoItemBase;

/**
 * Credit interface entry keyed by internal company id, corp and store. Only the internal company
 * id is stored as a sub key; the kinds, limits and replacement items are data.
 */
public class InterfaceItem 
    extends InfoItemBase 
{

    /**
     * The fields are package-private, so classes in this package can set them without going
     * through the setters.
     */
    int      internalCompanyId;// 企業ＩＤ
    int      nqcComovementKind; // ＮＱＣ商品券混合券種
    int      pcaComovementKind; // ＰＣＡ商品券混合券種
    long     txTotalLimit;      // 取引合計限度額
    long     cashability1Limit; // キャッシュアビリティ１回限度額
    long     cashability2Limit; // キャッシュアビリティ２回以上限度額
    String   cfsTxTotalRepItem; // ＣＦＳ取引合計置換アイテム
    long     cfsTxTotalLimit;   // ＣＦＳ取引合計限度額
    String  cfsCashability1RepItem;// ＣＦＳキャッシュアビリティ１回置換アイテム
    long     cfsCashability1Limit;// ＣＦＳキャッシュアビリティ１回限度額
    String  cfsCashability2RepItem;// ＣＦＳキャッシュアビリティ２回以上置換アイテム
    long     cfsCashability2Limit;// ＣＦＳキャッシュアビリティ２回以上限度額

    public InterfaceItem() 
    {
        super();
    }

    /**
     * create with your keys.
     */
    InterfaceItem(int internalCompanyId, long aCorpID, int aStoreID)
    {
        // Builds a search probe from the three keys. keyItems is not assigned here.
        super();
        this.internalCompanyId = internalCompanyId;
        corpID = aCorpID;
        storeID = aStoreID;
    }

    /**
     * getSubKey
     */
    @Override
    public Object getSubKey(int keyNumber) 
    {
        // Only index 0 reads keyItems, which holds the single internal company id set when
        // loading; a search probe without keyItems returns its internalCompanyId field instead.
        // Indexes 1 to 11 are built from the current fields on each call, so they reflect
        // later setter changes. Past 11 the result is null.
        if (keyNumber < 0) {
            throw new IndexOutOfBoundsException("bad index");
        }
        switch (keyNumber) {
        case 0:
            return keyItems == null ? new Integer(internalCompanyId) : keyItems[0];
        case 1:
            return new Integer(nqcComovementKind);
        case 2:
            return new Integer(pcaComovementKind);
        case 3:
            return new Long(txTotalLimit);
        case 4:
            return new Long(cashability1Limit);
        case 5:
            return new Long(cashability2Limit);
        case 6:
            return cfsTxTotalRepItem;
        case 7:
            return new Long(cfsTxTotalLimit);
        case 8:
            return cfsCashability1RepItem;
        case 9:
            return new Long(cfsCashability1Limit);
        case 10:
            return cfsCashability2RepItem;
        case 11:
            return new Long(cfsCashability2Limit);
        default:
            return null;
        }
    }

    /**
     * @param newcode The internalCompanyId to set.
     */
    public void setInternalCompanyId(int newcode) 
    {
        this.internalCompanyId = newcode;
    }

    /**
     * @return Returns the internalCompanyId.
     */
    public int getInternalCompanyId() 
    {
        return internalCompanyId;
    }

    /**
     * @param nqcComovementKind The nqcComovementKind to set.
     */
    public void setNqcComovementKind(int nqcComovementKind) 
    {
        this.nqcComovementKind = nqcComovementKind;
    }

    /**
     * @return Returns the nqcComovementKind.
     */
    public int getNqcComovementKind() 
    {
        return nqcComovementKind;
    }

    /**
     * @return Returns the pcaComovementKind.
     */
    public int getPcaComovementKind() 
    {
        return pcaComovementKind;
    }

    /**
     * @param pcaComovementKind The pcaComovementKind to set.
     */
    public void setPcaComovementKind(int pcaComovementKind) 
    {
        this.pcaComovementKind = pcaComovementKind;
    }

    /**
     * @return Returns the txTotalLimit.
     */
    public long getTxTotalLimit() 
    {
        return txTotalLimit;
    }

    /**
     * @param newlimit The txTotalLimit to set.
     */
    public void setTxTotalLimit(long newlimit) 
    {
        this.txTotalLimit = newlimit;
    }

    /**
     * @return Returns the cashability1Limit.
     */
    public long getCashability1Limit() 
    {
        return cashability1Limit;
    }

    /**
     * @param newlimit The cashability1Limit to set.
     */
    public void setCashability1Limit(long newlimit) 
    {
        this.cashability1Limit = newlimit;
    }

    /**
     * @return Returns the cashability2Limit.
     */
    public long getCashability2Limit() 
    {
        return cashability2Limit;
    }

    /**
     * @param newlimit The cashability2Limit to set.
     */
    public void setCashability2Limit(long newlimit) 
    {
        this.cashability2Limit = newlimit;
    }

    /**
     * @return Returns the cfsTxTotalRepItem.
     */
    public String getCfsTxTotalRepItem() 
    {
        return cfsTxTotalRepItem;
    }

    /**
     * @param newitem The cfsTxTotalRepItem to set.
     */
    public void setCfsTxTotalRepItem(String newitem) 
    {
        this.cfsTxTotalRepItem = newitem;
    }

    /**
     * @return Returns the cfsTxTotalLimit.
     */
    public long getCfsTxTotalLimit() 
    {
        return cfsTxTotalLimit;
    }

    /**
     * @param newlimit The cfsTxTotalLimit to set.
     */
    public void setCfsTxTotalLimit(long newlimit) 
    {
        this.cfsTxTotalLimit = newlimit;
    }

    /**
     * @return Returns the cfsCashability1RepItem.
     */
    public String getCfsCashability1RepItem() 
    {
        return cfsCashability1RepItem;
    }

    /**
     * @param newitem The cfsCashability1RepItem to set.
     */
    public void setCfsCashability1RepItem(String newitem) 
    {
        this.cfsCashability1RepItem = newitem;
    }

    /**
     * @return Returns the cfsCashability1Limit.
     */
    public long getCfsCashability1Limit() 
    {
        return cfsCashability1Limit;
    }

    /**
     * @param newlimit The cfsCashability1Limit to set.
     */
    public void setCfsCashability1Limit(long newlimit) 
    {
        this.cfsCashability1Limit = newlimit;
    }

    /**
     * @return Returns the cfsCashability2RepItem.
     */
    public String getCfsCashability2RepItem() 
    {
        return cfsCashability2RepItem;
    }

    /**
     * @param newitem The cfsCashability2RepItem to set.
     */
    public void setCfsCashability2RepItem(String newitem) 
    {
        this.cfsCashability2RepItem = newitem;
    }

    /**
     * @return Returns the cfsCashability2Limit.
     */
    public long getCfsCashability2Limit() 
    {
        return cfsCashability2Limit;
    }

    /**
     * @param newlimit The cfsCashability2Limit to set.
     */
    public void setCfsCashability2Limit(long newlimit) 
    {
        this.cfsCashability2Limit = newlimit;
    }

    /**
     * compareTo
     */
    @Override
    public int compareTo(Object obj) 
    {
        // Orders by internal company id, then corp, then store, the same order as the
        // InterfaceTable query. The other side's id is read through getSubKey(0), which must
        // return an Integer or the cast fails. Limits and replacement items are ignored, so two
        // entries that differ only in them compare equal.
        assert keyItems != null;
        if (obj == null) {
            return 1;
        }
        if (obj == this) {
            return 0;
        }
        
        InfoItemBase ib = (InfoItemBase)obj;

        if (internalCompanyId == ((Integer)ib.getSubKey(0)).intValue()) 
        {
            // corpID is a long, so it is compared instead of subtracted.
            if (this.corpID < ib.getCorporateID()) {
                return -1;
            } else if (ib.getCorporateID() < this.corpID) {
                return 1;
            }
            int st = this.storeID - ib.getStoreID();
            if (st != 0) {
                return st;
            }
            return 0;
        }
        if (internalCompanyId < ((Integer)ib.getSubKey(0)).intValue()) {
            return -1;
        }
        return 1;
    }

    /**
     * Comma-separated values: the three keys first, then the data fields in select order. Null
     * replacement items print as "null".
     */
    public String toString(){
        StringBuffer sb = new StringBuffer(200);

        sb.append(internalCompanyId).append(",");
        sb.append(corpID).append(",").append(storeID).append(",");
        sb.append(nqcComovementKind).append(",");
        sb.append(pcaComovementKind).append(",");
        sb.append(txTotalLimit).append(",").append(cashability1Limit);
        sb.append(",").append(cashability2Limit).append(",");
        sb.append(cfsTxTotalRepItem).append(",").append(cfsTxTotalLimit);
        sb.append(",").append(cfsCashability1RepItem).append(",");
        sb.append(cfsCashability1Limit).append(",");
        sb.append(cfsCashability2RepItem).append(",");
        sb.append(cfsCashability2Limit);

        return sb.toString();
    }

}
