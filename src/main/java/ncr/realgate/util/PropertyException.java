package ncr.realgate.util;

/**
 * <p>{@link PropertyManager}の操作に失敗したことを示します。</p>
 */
public class PropertyException extends Exception {
}
