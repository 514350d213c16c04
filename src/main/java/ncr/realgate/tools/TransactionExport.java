/*
 * Writes each transaction CLOB in TXL_TXLOG to its own file, TXLOG.<n>.xml, in the working
 * directory. Files are numbered from 1 in BIZDATE, LOGTIME order. Connection settings and an
 * optional SQL clause come from txExp.* system properties. export walks the query result and hands
 * each CLOB to write, which counts files in fileNo; main prints that count at the end.
 */
package ncr.realgate.tools;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import oracle.jdbc.driver.OracleDriver;

/*
 * XMLトランザクションを１トランザクション＝１ファイルとして取り出す
 */
public class TransactionExport{

  public static void main(String[] args) throws Exception{
    // oracleドライバの登録
    DriverManager.registerDriver( new OracleDriver() );
    String user = System.getProperty("txExp.user","entsvr");
    String password= System.getProperty("txExp.password","YOUR_PASSWORD");
    String constring = System.getProperty("txExp.jdbc","jdbc:oracle:thin:@db.example:10010:A120");
    String driver = System.getProperty("txExp.driver","oracle.jdbc.OracleDriver");
    // 読み込み条件
    query = System.getProperty("txExp.query","");
    // SQLドライバのロード
    DriverManager.registerDriver((java.sql.Driver) Class.forName(driver).newInstance());
    Connection conn = null;

    conn = DriverManager.getConnection ( constring,user,password);
    conn.setAutoCommit (false);

    export(conn);
    System.out.println(fileNo+"件の取引をファイル出力に出力しました");
  }

  /**
   * The raw txExp.query text goes between the table name and ORDER BY. A non-empty clause must end
   * with a space, since none is added before ORDER BY.
   */
  private static String getClause() {
    return query;
  }

  private static String getSQL(){
    return "SELECT tx FROM TXL_TXLOG "+getClause() + "ORDER BY BIZDATE, LOGTIME ASC";
  }

  private static void export(Connection conn){
    Statement stmt;
    ResultSet rs;
    try{
      stmt = conn.createStatement();
      rs = stmt.executeQuery(getSQL());
      while(rs.next()){
        java.sql.Clob c = rs.getClob(1);
        // The whole CLOB is read into one String; getSubString is 1-based, and the length is cast
        // to int.
        long l = c.length();
        String tx = c.getSubString(1,(int)l);
        write(tx);
      }
    } catch(Exception ex){
      System.out.println("例外が発生しました:"+ex.getMessage());
    }
  }

  // 出力回数（ファイル番号のピリオドと数字の間に入る値となる）
  static long fileNo=0;

  private static void write(String tx){
    // fileNo is incremented before writing, so the first file is TXLOG.1.xml, and a failed write
    // still uses up a number and counts in the printed total.
    fileNo++;
    try{
      PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter("TXLOG."+fileNo+".xml")));
      pw.print(tx);
      pw.close();
    } catch(Exception e){
      System.out.println("ファイル書き込みで失敗:"+e.getMessage());
    }
  }

  static String query;
}
