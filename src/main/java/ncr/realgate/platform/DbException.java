/*
 * Checked exception for database failures, carrying a message and optional cause.
 */
package ncr.realgate.platform;

public class DbException extends Exception {

  public DbException(String msg) {
    super(msg);
  }

  public DbException(String msg, Exception ex) {
    super(msg,ex);
  }

  /**
   * Private, so every caller must supply a message.
   */
  private DbException() {
  }

  private DbException(Exception ex) {
    super(ex);
  }

}
