/*
 * Contract for name-based resource resolution, implemented by MapLookup.
 */
package ncr.realgate.platform.context;

public interface ResourceLookup {
    Object lookup(CharSequence resource);
    ResourceLookup newInstance();
}
