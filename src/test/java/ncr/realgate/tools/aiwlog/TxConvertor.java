/*
 * Converts a platform transaction into a PosTx. The argument is cast to DCTransaction, and the
 * TrJh and CrdtJh headers are read through their DataAccessors into new records. Each SyhnItem
 * item is wrapped in a value object whose accessor fills a new SyhnItem, which is appended in
 * order. The setup methods copy each field by name, and any TxException from an accessor
 * propagates out of convert.
 */
package ncr.realgate.tools.aiwlog;

import ncr.realgate.platform.DataAccessor;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.TxException;
import ncr.realgate.platform.tx.DCTransaction;
import ncr.realgate.platform.tx.DCTransactionBase;

class TxConvertor implements ncr.realgate.platform.TxConvertor {
    public TxConvertor() {}

    public Object convert(TransactionBase txBase) throws TxException {
        // A transaction of any other type fails here with ClassCastException.
        DCTransaction dc = (DCTransaction)txBase;
        PosTx tx = new PosTx();
        DataAccessor da;
        DataAccessor trJh = dc.getHeaderAccessor("TrJh");
        TrJh hd0 = new TrJh();
        setupTrJh(trJh, hd0);
        tx.setTrJh(hd0);
        DataAccessor crdtJh = dc.getHeaderAccessor("CrdtJh");
        CrdtJh hd1 = new CrdtJh();
        setupCrdtJh(crdtJh, hd1);
        tx.setCrdtJh(hd1);
        // An empty array yields a PosTx with no items, on which getSyhnItem then throws.
        DCTransactionBase.ItemData[] syhnItem = dc.getItems("SyhnItem");
        assert syhnItem != null : "null item array(specification violation)";
        for(int i = 0; i < syhnItem.length; i++) {
            DCTransactionBase.ValueObject vo = dc.createValueObject(syhnItem[i], dc);
            da = vo.getAccessor();
            SyhnItem item = new SyhnItem();
            setupSyhnItem(da, item);
            tx.addSyhnItem(item);
        }
        return tx;
    }
    
    void setupTrJh(DataAccessor da, TrJh item) throws TxException {
        assert da != null && item != null;
        item.setTqCd(da.getInt("TqCd"));
        item.setRegSyinCd(da.getString("RegSyinCd"));
    }

    void setupCrdtJh(DataAccessor da, CrdtJh item) throws TxException {
        assert da != null && item != null;
        item.setShriKbn(da.getInt("ShriKbn"));
    }

    void setupSyhnItem(DataAccessor da, SyhnItem item) throws TxException {
        assert da != null && item != null;
        item.setHnbnCd(da.getInt("HnbnCd"));
        item.setUnitCd(da.getInt("UnitCd"));
        item.setSkuCd(da.getString("SkuCd"));
        item.setHsoDpNo(da.getString("HsoDpNo"));
    }
}
