/*
 * Serializable header record holding TqCd and RegSyinCd, which TxConvertor.setupTrJh sets from the
 * TrJh header accessor.
 */
package ncr.realgate.tools.aiwlog;

import java.io.Serializable;

class TrJh implements Serializable {
    int tqCd;
    String regSyinCd;
    
    public TrJh() {}
    
    public int getTqCd(){ return tqCd; }
    public void setTqCd(int newVal){ tqCd = newVal; }
    public String getRegSyinCd(){ return regSyinCd; }
    public void setRegSyinCd(String newVal){ regSyinCd = newVal; }
    
}
