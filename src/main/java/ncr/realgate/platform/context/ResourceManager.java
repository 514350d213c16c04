/*
 * Contract for owning one database connection per unit of work. prepareConnection opens it,
 * getConnection hands it out, closeConnection commits or rolls back, and destroy releases
 * everything.
 */
package ncr.realgate.platform.context;

import java.sql.Connection;
import java.sql.SQLException;

import ncr.realgate.platform.SpmInfo;

public interface ResourceManager {

    void destroy();
    
    Connection getConnection();
    
    // コネクションを取得する
    void prepareConnection() throws SQLException;

    void setRequiredStackTrace(boolean newValue);
    
    boolean getRequiredStackTrace();
    
    void setSpmInfo(SpmInfo newItem);

    void releaseSpmInfo(SpmInfo newItem);

    boolean checkConnection(String app);
    
    void closeConnection(boolean commitable);
}
