package ncr.realgate.platform.tx;

import ncr.realgate.platform.DataAccessor;
import ncr.realgate.platform.DataAccessorBase;

/**
 * Accessor Container.
 */
public interface AccessorContainer {

    /**
     * return HEADER Accessor by name
     * @param name is tag(or segment) name
     * @return HEADER Accessor specified by name.
     */
    DataAccessor getHeaderAccessor(String name);

    /**
     * return Accessor by name
     * @param name is tag(or segment) name
     * @return Accessor specified by name
     */
    DataAccessorBase getAccessor(String name);

    /**
     * return item store by name.
     */
    DCTransactionBase.ItemData[] getItems(String name);

    /**
     * return all item data.
     * @return DCTransactionBase.ItemData[] instance array, which contains
     *         all item data.
     */
    DCTransactionBase.ItemData[] getAllItems();
}
