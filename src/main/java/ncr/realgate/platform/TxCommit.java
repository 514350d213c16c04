/*
 * Marks a transaction as committed by setting Status to 1 on its row in the TXL_TXLOG log table,
 * matched by the transaction's unique ID, using the connection supplied by the application
 * context; initialize does nothing.
 */
package ncr.realgate.platform;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * トランザクションのコミットを行う。
 * トランザクションログテーブルの更新を行います。
 */

public class TxCommit implements  RetailApplication{
    /**
     * コミットを行う
     */
    public TxCommit() {}

    /*
     * 初期化処理
     * @see ncr.realgate.platform.RetailApplication#initialize(ncr.realgate.platform.AppContext)
     */
   
    public void initialize(AppContext env) throws DbException {}
    
    /*
     * トランザクションログテーブルを更新する
     * @see ncr.realgate.platform.RetailApplication#execute(ncr.realgate.platform.AppContext, ncr.realgate.platform.TransactionBase)
     */
    public boolean execute(AppContext env, TransactionBase tx)
        throws DbException, TxException {

        assert env != null: "AppContext";
        assert tx != null: "Transaction";

        Connection con = env.getConnection();
        assert con != null: env;

        PreparedStatement ps          = null;
        boolean           res         = true;

        try {
            ps = con.prepareStatement("Update TXL_TXLOG set Status = 1  where GUID = ?");
            ps.setBytes(1, tx.getUniqueID());
            // Exactly one row must change; zero rows (no log entry) or several are reported
            // through writeIoW, and the method returns false instead of throwing.
            int resCnt = ps.executeUpdate();
            if (resCnt != 1) {
                env.writeIoW(' ', "TXCOMMIT", "01",
                    tx.createIoWMessage("テーブル更新エラー"));
                res = false;
            }

        } catch (SQLException e) {
            // SQL failures become DbException; the finally block closes the statement in either
            // case.
            throw new DbException("コミット失敗", e);
        } finally {
            if (ps != null)
                try {
                    ps.close();
                } catch (SQLException e) {
                    assert false;
                }
        }

        return res;
    }
}
