/*
 * Serializable holder for the ShriKbn integer, which TxConvertor fills from the CrdtJh header.
 */
package ncr.realgate.tools.aiwlog;

import java.io.Serializable;

class CrdtJh implements Serializable {
    int shriKbn;
    
    public CrdtJh() {}
    
    public int getShriKbn(){ return shriKbn; }
    public void setShriKbn(int newVal){ shriKbn = newVal; }
    
}
