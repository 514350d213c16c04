/*
 * Source of messages for TxDataSender: setArguments receives the command line, then next is called
 * until it returns null.
 */
package ncr.realgate.tools;

/*
 * TxDataSenderに送信する文字列を取得するためのインタフェース
 */
public interface TxDataReader {
  public String next() throws java.io.IOException;
  public void setArguments(String[] args) throws java.io.IOException;
}
