/*
 * Rebuilds the WRK_SVR_Status table from the enterprise and store server entries in a server table
 * XML file. main reads system properties for the file path, the JDBC defaults and optional Node,
 * ServerID and CCID filters, and builds a batch context. It truncates the table first only when
 * none of the three filters is set. It then walks each enterprise entry and each store server
 * under it, and calls insert for every combination that passes the filters; insert deletes any row
 * with the same three keys before inserting. A context failure is printed to stderr, and any SQL
 * or parse failure is written to the IoW log with an exception snap; each ends the run.
 */
package ncr.realgate.tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.BatchContext;
import ncr.realgate.platform.BatchContextBuilder;
import ncr.realgate.platform.tx.ServerTable;
import ncr.realgate.util.Snap;
import ncr.realgate.util.Trace;

import org.xml.sax.SAXException;

/**
 *
 * <p>タイトル: WRK_SVR_Statusテーブルメンテナンスユーティリティ</p>
 * <p>説明: ServerTable.xmlに記述されたエンタープライズ配下の店舗サーバについて、
 *         Node、ServerID、CCIDの組合せをWRK_SVR_Statusテーブルに登録する。
 *</p>
 *
 */
public class SvrStatInitializer {
   /**
    * Source name used in every IoW message and in the stderr message when no context can be built.
    */
   private static String iowName = "SvrStatI";
   /**
    * Trace printer name shared by main and delete, so their debug output appears under one name.
    */
   private static String dbgName = "SvrStatIni";
   /**
    * このユーティリティはコマンドで実行する。
    * 対象はシステムプロパティ svrIni.node、svrIni.serverID、svrIni.ccid で指定する。
    * 1)NodeもServerIDもCCIDも指定されていないときは、既存のWRK_SVR_Status
    *   テーブルをトランケートし、ServerTable.xmlの全組合せで作り直す。
    * 2)いずれかが指定されているときは、指定に一致する組合せの行だけが
    *   削除後に再登録される。
    * @param args String[] コマンドラインパラメータ(未使用)
    */
   public static void main(String[] args) {
      //
      // パラメータ取得
      //
      String svrTblPath = null;
      String node       = null;
      String serverID   = null;
      String ccid       = null;

      // The default path is used only when svrIni.serverTable is not given.
      svrTblPath = System.getProperty("svrIni.serverTable",
                                      "/home/entsvr_ADMI/share/para/ServerTable.xml");
      // Each JDBC default is set only when the property is absent, so a value given with -D on the
      // command line wins. All four are in place before BatchContextBuilder is created with the
      // same svrIni prefix.
      if (System.getProperty("svrIni.jdbc")     == null) {
         System.setProperty("svrIni.jdbc",     "jdbc:oracle:thin:@localhost:10010:A010");
      }
      if (System.getProperty("svrIni.driver")   == null) {
         System.setProperty("svrIni.driver",   "oracle.jdbc.OracleDriver");
      }
      if (System.getProperty("svrIni.user")     == null) {
         System.setProperty("svrIni.user",     "entsvr");
      }
      if (System.getProperty("svrIni.password") == null) {
         System.setProperty("svrIni.password", "PASSWORD_PLACEHOLDER");
      }

      // A null value means no filter on that key, and any non-null value, even an empty one, must
      // match exactly.
      node       = System.getProperty("svrIni.node");
      serverID   = System.getProperty("svrIni.serverID");
      ccid       = System.getProperty("svrIni.ccid");
      // 対象範囲初期化
      BatchContextBuilder builder = BatchContextBuilder.newInstance("svrIni");
      BatchContext ctxt = builder.newContext();
      Trace.Printer debug = null;
      // Without a context there is no IoW writer or trace printer, so the error can only go to
      // stderr.
      if (ctxt == null) {
        // コンテキストが無いのでIoWには出力できない
        System.err.println(iowName + " 01 コンテキスト作成エラー");
        return;
      }
      debug = ctxt.createPrinter(dbgName);
      if (ctxt.isDebugging()) {
         debug.println("入力Node", node);
         debug.println("入力ServerID", serverID);
         debug.println("入力CCID", ccid);
      }
      // isAll becomes true only when all three filters are null. For example, giving only
      // -DsvrIni.ccid=X skips the truncate and replaces just the rows whose CCID is X.
      boolean isAll = false;
      if (node == null) {
         if (serverID == null) {
            if (ccid == null) {
               // 全サーバを対象としてテーブルを初期化
               isAll = true;
               try {
                  if (ctxt.isDebugging()) debug.println("truncate", "実行");
                  truncate(ctxt);
               }
               catch (SQLException ex) {
                  // エラー
                  ctxt.writeIoW(' ',
                                iowName,
                                "02",
                                "WRK_SVR_Statusテーブルのトランケートに失敗",
                                new Snap.SnapInfo[] {
                     ctxt.writeSnap("例外情報", ex)
                  });
                  debug.methodExit();
                  return;
               }
            }
         }
      }


      //それぞれのserverID,CCIDの組合せ分だけ登録追加

      // ServerTableを構築する
      ServerTable svrTbl = new ServerTable();
      // In the isAll case the table has already been truncated, so a parse failure here leaves it
      // empty.
      try {
         svrTbl.setParameterFile(svrTblPath);
      }
      catch (SAXException ex) {
         // エラー
         ctxt.writeIoW(' ',
                       iowName,
                       "03",
                       "サーバーテーブルの設定に失敗[" + svrTblPath + "]",
                       new Snap.SnapInfo[] {
            ctxt.writeSnap("例外情報", ex)
         });
         debug.methodExit();
         return;
      }
      //
      // ServerTableの情報をもとにWRK_SVR_Statusテーブルに書き込む
      //
      ServerTable.EnterprizeInfo[] ents;
      ents = svrTbl.getAllEnterprizeInfos();
      // Each enterprise's name and ServerID are checked against the filters before its store
      // servers are read.
      for(int i=0; i<ents.length; i++) {
        ServerTable.EnterprizeInfo ent = ents[i];
        // 比較用のNode、ServerID
        String  curNode = ent.getName();
        String curServer = ent.getServerID();
        if (ctxt.isDebugging()) {
           debug.println("ServerTable Node", curNode);
           debug.println("ServerTable ServerID", curServer);
        }

        // 指定されたNode、ServerIDとの一致判断
        if ( !(   isAll
               || (node == null || node.equals(curNode))
               && (serverID == null || serverID.equals(curServer)) ) ) {
           // 対象外
           continue;
        }
        ServerTable.StoreServerInfo[] stores;
        stores = ent.getUnderStoreServerInfos();
        // The CCID filter is applied per store, so an enterprise that passes may still contribute
        // only some of its stores.
        for (int j=0; j<stores.length; j++) {
          ServerTable.StoreServerInfo store = stores[j];
          String curCcid = store.getCCID();
          if (ctxt.isDebugging()) {
             debug.println("ServerTable CCID", curCcid);
          }
          // ＣＣＩＤの一致判断
          if (!(isAll || (ccid == null || ccid.equals(curCcid)))) {
             // 本ＣＣＩＤの対象外
             continue;
          }
          // DBに対して書き込み
          try {
             // insert receives the enterprise's Node and ServerID with the store's CCID, so each
             // row pairs one store with its parent enterprise.
             insert(ctxt, curNode, curServer,curCcid);
          }
          catch (SQLException ex) {
             // エラー
             ctxt.writeIoW(' ',
                           iowName,
                           "04",
                           "WRK_SVR_Statusテーブルのインサートに失敗 "
                           + "n[" + curNode + "] "
                           + "s[" + curServer + "] "
                           + "c[" + curCcid + "]",
                           new Snap.SnapInfo[] {
               ctxt.writeSnap("例外情報", ex)
            });
            // The first insert failure ends the run, and later combinations are not attempted.
            debug.methodExit();
            return;
          }
        }
      }

      debug.methodExit();
   }
   /**
    * WRK_SVR_Statusテーブルをトランケートする。
    * @param env AppContext
    * @throws SQLException
    */
   static void truncate(AppContext env)
      throws SQLException {
      //SQL Query 関連
      Connection conn = env.getConnection();
      Statement  stmt = null;
      try {
         stmt = conn.createStatement();
         // Removes every row regardless of the filters; main calls this only in the isAll case.
         stmt.executeUpdate("TRUNCATE TABLE WRK_SVR_Status");
      }
      catch (SQLException ex) {
         throw ex;
      }
      finally {
         // ステートメントはクローズする
         if (stmt != null) {
            stmt.close();
         }
      }
   }
   /**
    * キーの指定したパラメータに従って指定行を削除する。
    * @param env AppContext
    * @param nodeName String
    * @param serverID String
    * @param ccid String
    * @throws SQLException
    */
   static void delete(AppContext env, String nodeName,
                      String serverID,
                      String ccid) throws SQLException {
     Trace.Printer debug = env.createPrinter(dbgName);
     // With no key at all the method returns before building a query, so it never issues an
     // unconditioned DELETE.
     if (nodeName == null && serverID == null && ccid == null) return;
     StringBuffer query = new StringBuffer(100);
     // The WHERE clause joins only the non-null keys with AND. For example, nodeName "N1",
     // serverID null and ccid "C1" give "Node = ? AND CCID = ?".
     query.append("DELETE FROM WRK_SVR_Status WHERE ");
     if (nodeName != null) {
        query.append("Node = ?");
     }
     if (serverID != null) {
        if (nodeName != null) query.append(" AND ");
        query.append("ServerID = ?");
     }
     if (ccid != null) {
        if (nodeName != null || serverID != null) query.append(" AND ");
        query.append("CCID = ?");
     }
     //SQL Query関連
     Connection conn = env.getConnection();
     PreparedStatement stmt = null;
     try {
        if (env.isDebugging()) debug.println("delete query", query.toString());
        stmt = conn.prepareStatement(query.toString());
        // Indexes advance in the same order the placeholders were appended, so the example above
        // binds N1 to 1 and C1 to 2.
        int paramIndex = 0;
        if (nodeName != null) {
           paramIndex++;
           stmt.setString(paramIndex, nodeName);
        }
        if (serverID != null) {
           paramIndex++;
           stmt.setString(paramIndex, serverID);
        }
        if (ccid != null) {
           paramIndex++;
           stmt.setString(paramIndex, ccid);
        }
        stmt.executeUpdate();
     }
     catch (SQLException ex) {
        throw ex;
     }
     finally {
        // ステートメントはクローズする
        if (stmt != null) stmt.close();
     }
     debug.methodExit();
   }
   /**
    * 引数の指定した値をKEYにして、WRK_SVR_Statusにインサートする
    * @param env AppContext
    * @param nodeName String
    * @param serverID String
    * @param ccid String
    * @throws SQLException
    */
   static void insert(AppContext env, String nodeName, String serverID, String ccid) throws SQLException {
     // Checked only when assertions are enabled; otherwise a null key reaches the SQL unchanged.
     assert nodeName != null && serverID != null && ccid != null;
     // 同じキーの既存行を先に削除しておく
     delete(env, nodeName, serverID, ccid);
     //SQL Query関連
     Connection conn = env.getConnection();
     PreparedStatement stmt = null;
     try {
        stmt = conn.prepareStatement("INSERT INTO WRK_SVR_Status "
                                     + "(Node, ServerID, CCID) "
                                     + "VALUES (?, ?, ?)");
        // Indexes 1 to 3 follow the column list Node, ServerID, CCID.
        int colIndex = 0;
        colIndex++;
        stmt.setString(colIndex, nodeName);
        colIndex++;
        stmt.setString(colIndex, serverID);
        colIndex++;
        stmt.setString(colIndex, ccid);
        stmt.executeUpdate();
     }
     catch (SQLException ex) {
        throw ex;
     }
     finally {
        // ステートメントはクローズする
        if (stmt != null) stmt.close();
     }
   }
}
