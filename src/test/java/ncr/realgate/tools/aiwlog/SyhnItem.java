/*
 * Serializable line-item record with two integer and two string fields, each set by
 * TxConvertor.setupSyhnItem from the accessor field of the same name.
 */
package ncr.realgate.tools.aiwlog;

import java.io.Serializable;

class SyhnItem implements Serializable {
    int hnbnCd;
    int unitCd;
    String skuCd;
    String hsoDpNo;
    
    public SyhnItem() {}
    
    public int getHnbnCd(){ return hnbnCd; }
    public void setHnbnCd(int newVal){ hnbnCd = newVal; }
    public int getUnitCd(){ return unitCd; }
    public void setUnitCd(int newVal){ unitCd = newVal; }
    public String getSkuCd(){ return skuCd; }
    public void setSkuCd(String newVal){ skuCd = newVal; }
    public String getHsoDpNo(){ return hsoDpNo; }
    public void setHsoDpNo(String newVal){ hsoDpNo = newVal; }
    
}
