/*
 * Accessor for item data that adds a check rejecting, with IllegalArgumentException, any object
 * that is not a DCTransactionBase.ItemData.
 */
package ncr.realgate.platform.tx;

/**
 * カードチェック対応版ItemDataのアクセッサです。
 */
public class DCItemAccessor extends DCTxAccessor {
    /**
     * 対象オブジェクトがDCTransactionBase.ItemDataか検査します。
     */
    private void checkDCItem(Object target) {
        if (!(target instanceof DCTransactionBase.ItemData)) {
            throw new IllegalArgumentException("指定されたオブジェクトがDCTransactionBase.ItemDataではありません。(" + target.getClass().getName() + ")");
        }
    }
}
