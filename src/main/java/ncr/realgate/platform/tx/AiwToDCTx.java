package ncr.realgate.platform.tx;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.TransactionBase;

import org.xml.sax.Attributes;

/**
 * AIWJ's data capture: the POS data of an AIW message (the Data element that HostTransaction
 * reads) as a DC with items, by the definition file that the entry "AiwToDC" names. A POS item
 * is its 2-byte length, item code (BCD), attribute and fields: inIC is matched with its code, and
 * its attribute is the item's modifier.
 */
public class AiwToDCTx extends AsfToDCTx {

    public String getTransactionName() {
        return "AiwToDC";
    }

    protected DCItemInfo createDCItemInfo(Attributes attrs) {
        return new DCItemInfo(attrs.getValue("id"), Integer.parseInt(attrs.getValue("inIC")),
                Integer.parseInt(attrs.getValue("newIC")), Integer.parseInt(attrs.getValue("length"))) {
            public boolean isMatchItem(String asfItems) {
                return inIC == Integer.parseInt(asfItems.substring(4, 6));
            }
            public int getModifier(String asfItem) {
                return Integer.parseInt(asfItem.substring(6, 8), 16);
            }
        };
    }

    /**
     * The items go on in a SimpleDCTransaction with the original header, whose text holds them as
     * the Item and Field elements that TxLog keeps and MakeRsfDc reads (a DCTransaction's text
     * names its accessors' targets instead).
     */
    protected boolean addTransaction(AppContext env, DCTransaction genDC, TransactionBase orgTx) {
        SimpleDCTransaction dc = new SimpleDCTransaction();
        dc.copyFrom(orgTx);
        DCTransactionBase.ItemData[] items = genDC.getAllItems();
        for (int i = 0; i < items.length; i++)
            dc.addItem(items[i]);
        env.replaceTransaction(orgTx, dc);
        return true;
    }
}
