/*
 * Logger-style handler whose top element name is "DC".
 */
package ncr.realgate.aiwj;

/**
 *　AiwjDcは、CAE機能下請け管理機能のAiwjクラスです。<br>
 */

public class AiwjDc extends AiwjLogger {

  protected String getTopElementName() {
    return "DC";
  }

}
