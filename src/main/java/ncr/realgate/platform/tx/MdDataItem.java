package ncr.realgate.platform.tx;

/**
 * <B>説明</B>
 * 取引アプリケーションの編集に利用するデータ項目。
 *
 * <B>構造</B>
 * RetailApplicationの操作対象
 */
public interface MdDataItem extends DataItem {

}
