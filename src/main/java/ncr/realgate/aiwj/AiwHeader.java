/*
 * Makes the platform AIW message header class available in this package; the private constructor
 * keeps it from being instantiated.
 */
package ncr.realgate.aiwj;

/**
 *　AiwHeaderは、AIWと対応するメッセージヘッダNクラスです。<br>
 */

public class AiwHeader extends ncr.realgate.platform.aiwlog.AiwHeader {

  private AiwHeader() { }

}
