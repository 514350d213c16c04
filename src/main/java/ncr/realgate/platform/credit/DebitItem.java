package ncr.realgate.platform.credit;

import ncr.realgate.platform.sinfo.InfoItemBase;

/**
 * Debit interface entry for one corp and store. It has no sub keys, so corp and store alone
 * identify it. DebitTable falls back to wildcard entries when no exact entry exists.
 */
public class DebitItem 
    extends InfoItemBase
{

    /**
     * DebitTable loads a null member code as seven spaces and a null sub code as four spaces, so
     * both keep their fixed widths.
     */
    private String memberCode;// 会員コード
    private String memberSubCode;// 会員コードサブ
    private String fixedPrint;// 定型印字欄のアイテム
    private String optionPrint;// 任意印字欄のアイテム
    /**
     * A null replacement item column loads as seven spaces. The same holds for both cashability
     * replacement items.
     */
    private String txTotalRepItem;// 取引合計置換アイテム
    /**
     * Limits load as 0 when the column is null.
     */
    private long txTotalLimit;// 取引合計限度額
    private String cashability1RepItem;// キャッシュアビリティ1回置換アイテム
    private long cashability1Limit;// キャッシュアビリティ1回限度額
    private String cashability2RepItem;// キャッシュアビリティ2回置換アイテム
    private long cashability2Limit;// キャッシュアビリティ2回限度額

    public DebitItem() 
    {
        super();
    }

    /**
     * <p>Comment for <code>setMemberCode</code>
     * @param  newmemberCode The memberCode to set.
     */
    public void setMemberCode(String newmemberCode) 
    {
        this.memberCode = newmemberCode;
    }

    /**
     * <p>Comment for <code>getMemberCode</code>
     * @return Returns the memberCode.
     */
    public String getMemberCode() 
    {
        return memberCode;
    }

    /**
     * <p>Comment for <code>setMemberSubCode</code>
     * @param  newmemberSubCode The memberSubCode to set.
     */
    public void setMemberSubCode(String newmemberSubCode) 
    {
        this.memberSubCode = newmemberSubCode;
    }

    /**
     * <p>Comment for <code>getMemberSubCode</code>
     * @return Returns the memberSubCode.
     */
    public String getMemberSubCode() 
    {
        return memberSubCode;
    }

    /**
     * <p>Comment for <code>setFixedPrint</code>
     * @param  newfixedPrint The fixedPrint to set.
     */
    public void setFixedPrint(String newfixedPrint) 
    {
        this.fixedPrint = newfixedPrint;
    }

    /**
     * <p>Comment for <code>getFixedPrint</code>
     * @return Returns the fixedPrint.
     */
    public String getFixedPrint() 
    {
        return fixedPrint;
    }

    /**
     * <p>Comment for <code>setOptionPrint</code>
     * @param  newoptionPrint The optionPrint to set.
     */
    public void setOptionPrint(String newoptionPrint) 
    {
        this.optionPrint = newoptionPrint;
    }

    /**
     * <p>Comment for <code>getOptionPrint</code>
     * @return Returns the optionPrint.
     */
    public String getOptionPrint() 
    {
        return optionPrint;
    }

    /**
     * <p>Comment for <code>setTxTotalRepItem</code>
     * @param  newtxTotalRepItem The txTotalRepItem to set.
     */
    public void setTxTotalRepItem(String newtxTotalRepItem) 
    {
        this.txTotalRepItem = newtxTotalRepItem;
    }

    /**
     * <p>Comment for <code>getTxTotalRepItem</code>
     * @return Returns the txTotalRepItem.
     */
    public String getTxTotalRepItem() 
    {
        return txTotalRepItem;
    }

    /**
     * <p>Comment for <code>setTxTotalLimit</code>
     * @param  newtxTotalLimit The txTotalLimit to set.
     */
    public void setTxTotalLimit(long newtxTotalLimit) 
    {
        this.txTotalLimit = newtxTotalLimit;
    }

    /**
     * <p>Comment for <code>getTxTotalLimit</code>
     * @return Returns the txTotalLimit.
     */
    public long getTxTotalLimit() 
    {
        return txTotalLimit;
    }

    /**
     * <p>Comment for <code>setCashability1RepItem</code>
     * @param  newcashability1RepItem The cashability1RepItem to set.
     */
    public void setCashability1RepItem(String newcashability1RepItem) 
    {
        this.cashability1RepItem = newcashability1RepItem;
    }

    /**
     * <p>Comment for <code>getCashability1RepItem</code>
     * @return Returns the cashability1RepItem.
     */
    public String getCashability1RepItem() 
    {
        return cashability1RepItem;
    }

    /**
     * <p>Comment for <code>setCashability1Limit</code>
     * @param  newcashability1Limit The cashability1Limit to set.
     */
    public void setCashability1Limit(long newcashability1Limit) 
    {
        this.cashability1Limit = newcashability1Limit;
    }

    /**
     * <p>Comment for <code>getCashability1Limit</code>
     * @return Returns the cashability1Limit.
     */
    public long getCashability1Limit() 
    {
        return cashability1Limit;
    }

    /**
     * <p>Comment for <code>setCashability2RepItem</code>
     * @param  newcashability2RepItem The cashability2RepItem to set.
     */
    public void setCashability2RepItem(String newcashability2RepItem) 
    {
        this.cashability2RepItem = newcashability2RepItem;
    }

    /**
     * <p>Comment for <code>getCashability2RepItem</code>
     * @return Returns the cashability2RepItem.
     */
    public String getCashability2RepItem() 
    {
        return cashability2RepItem;
    }

    /**
     * <p>Comment for <code>setCashability2Limit</code>
     * @param  newcashability2Limit The cashability2Limit to set.
     */
    public void setCashability2Limit(long newcashability2Limit) 
    {
        this.cashability2Limit = newcashability2Limit;
    }

    /**
     * <p>Comment for <code>getCashability2Limit</code>
     * @return Returns the cashability2Limit.
     */
    public long getCashability2Limit() 
    {
        return cashability2Limit;
    }
    
    /**
     * Comma-separated values, starting with corp and store and then the fields in the order
     * DebitTable selects them. A null field prints as "null".
     */
    public String toString(){

    	// 200 is only the starting capacity; the buffer grows for longer values.
    	StringBuffer sb = new StringBuffer(200);
        sb.append(corpID).append(",").append(storeID).append(",");
        sb.append(memberCode).append(",").append(memberSubCode).append(",");
        sb.append(fixedPrint).append(",").append(optionPrint).append(",");
        sb.append(txTotalRepItem).append(",").append(txTotalLimit);
        sb.append(",").append(cashability1RepItem).append(",");
        sb.append(cashability1Limit).append(",");
        sb.append(cashability2RepItem).append(",");
        sb.append(cashability2Limit);

        return sb.toString();
    
    }
    

}
