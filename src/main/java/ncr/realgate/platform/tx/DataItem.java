/*
 * Marker type for captured data items; it declares no methods.
 */
package ncr.realgate.platform.tx;

public interface DataItem
{
}
