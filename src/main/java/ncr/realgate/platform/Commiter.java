/*
 * Commits the work done on the context's JDBC connection as an application step, turning SQL
 * failure into a DbException.
 */
package ncr.realgate.platform;

import java.sql.Connection;
import java.sql.SQLException;


public class Commiter implements RetailApplication {

  /**
   * Nothing to prepare before execute.
   */
  public void initialize(AppContext para) throws DbException {
  }

  public boolean execute(AppContext para,TransactionBase tx)
      throws DbException,TxException {
    assert para!=null: "AppContext";
    Connection con = para.getConnection();
    assert con!=null: para;
    try {
      con.commit();
      // Success always returns true; a failed commit throws instead of returning false.
      return true;
    }
    catch (SQLException e) {
      throw new DbException("コミット失敗",e);
    }
  }

}
