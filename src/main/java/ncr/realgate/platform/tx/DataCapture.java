/*
 * Gives access to every captured data item and every Md item as arrays.
 */
package ncr.realgate.platform.tx;

public interface DataCapture
{
    DataItem[] getAllItems();

    MdDataItem[] getAllMdItems();
}
