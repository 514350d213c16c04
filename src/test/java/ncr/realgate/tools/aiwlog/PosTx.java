/*
 * Serializable container that TxConvertor fills with one TrJh header, one CrdtJh header and an
 * ordered array of SyhnItem rows.
 */
package ncr.realgate.tools.aiwlog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

class PosTx implements Serializable {
    TrJh trJh;
    CrdtJh crdtJh;
    SyhnItem[] syhnItem;
    
    public PosTx() {}
    
    public TrJh getTrJh(){ return trJh; }
    public void setTrJh(TrJh newVal){ trJh = newVal; }
    public CrdtJh getCrdtJh(){ return crdtJh; }
    public void setCrdtJh(CrdtJh newVal){ crdtJh = newVal; }
    /**
     * Throws ArrayIndexOutOfBoundsException both before any item is added and for an index out of
     * range.
     */
    public SyhnItem getSyhnItem(int index) {
        if(syhnItem == null) {
            throw new ArrayIndexOutOfBoundsException("SyhnItemが未設定。指定されたインデックス:" + index);
        }
        return syhnItem[index];
    }
    /**
     * Grows the array by one for each call, copying it through a list. Null is refused, so the
     * array never holds null.
     */
    public void addSyhnItem(SyhnItem newVal) {
        if(newVal == null)
            throw new NullPointerException("null value is supplied");
        if(syhnItem == null)
            syhnItem = new SyhnItem[0];
        ArrayList tmp = new ArrayList(Arrays.asList(syhnItem));
        tmp.add(newVal);
        syhnItem = (SyhnItem[])tmp.toArray(new SyhnItem[syhnItem.length]);
    }
}
